package com.dalmedex.ezyisee.models.entity;

public final class ConfigHolder {
    public com.google.gson.f_2 gson;

    public ConfigHolder() {
        gson = new com.google.gson.f_2();
    }

    public ConfigHolder(int ignored) {}
}
