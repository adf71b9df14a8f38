package com.dalmedex.ezyisee.models.entity;

import java.util.List;

public final class RecordSummary {
    public String version;
    public long startTime;
    public long endTime;
    public String serialNumber;
    public List entries;
}
