/*
 * Holds a shared Gson instance; the int constructor leaves it null.
 */
package com.dalmedex.ezyisee.models.entity;

public final class ConfigHolder {
    public com.google.gson.Gson gson;

    public ConfigHolder() {
        gson = new com.google.gson.Gson();
    }

    public ConfigHolder(int ignored) {}
}
