/*
 * Pairs a RecordSummary with a raw, untyped chunks list.
 */
package com.dalmedex.ezyisee.models.entity;

import java.util.ArrayList;

public final class ParseResult {
    public RecordSummary summary;
    public ArrayList chunks;
}
