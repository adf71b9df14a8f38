package com.dalmedex.ezyisee.models.entity;

import java.util.ArrayList;
import java.util.List;

public final class WaveformSeries {
    public long id;
    public long signalId;
    public List values = new ArrayList();

    public final double[] toDoubleArray() {
        // Transform object to double primitive
        List source = this.values;
        double[] result = new double[source.size()];
        for(int i = 0; i < result.length; ++i) {
            result[i] = ((Float) source.get(i)).floatValue();
        }
        return result;
    }
}
