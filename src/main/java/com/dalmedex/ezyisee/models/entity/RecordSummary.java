/*
 * Plain holder for a recording's start and end times, text labels and untyped event-point list.
 */
package com.dalmedex.ezyisee.models.entity;

import java.util.List;

public final class RecordSummary {
    public String time;
    public long startTime;
    public long endTime;
    public String date;
    public List eventPoints;
}
