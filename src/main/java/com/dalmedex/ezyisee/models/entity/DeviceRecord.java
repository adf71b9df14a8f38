package com.dalmedex.ezyisee.models.entity;

public final class DeviceRecord extends base.RecordBase {}
