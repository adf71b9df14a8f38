package com.dalmedex.ezyisee.models.entity;

import java.util.ArrayList;

public final class ParseResult {
    public RecordSummary packet;
    public ArrayList records;
}
