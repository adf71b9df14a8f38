package com.dalmedex.ezyisee.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class QRSUtilTest {
    private static final double MV_PER_UNIT = 0.000381469726562500;
    // P, Q, R, S and T waves: time from the R peak (s), height (mV), width (s)
    private static final double[][] WAVES = {
            {-0.16, 0.15, 0.025}, {-0.025, -0.1, 0.008}, {0, 1.2, 0.01}, {0.025, -0.3, 0.008}, {0.25, 0.3, 0.04}};

    /** A raw patch sample at time t of an ECG with R peaks at first + k * rr, on a wandering baseline. */
    private static int ecg(double t, double first, double rr) {
        double mv = 0.4 + 0.2 * Math.sin(2 * Math.PI * 0.25 * t);
        long nearest = Math.round((t - first) / rr);
        for (long k = Math.max(0, nearest - 1); k <= nearest + 1; k++) {
            for (double[] wave : WAVES) {
                double d = (t - first - k * rr - wave[0]) / wave[2];
                mv += wave[1] * Math.exp(-d * d / 2);
            }
        }
        return (int) Math.round(mv / MV_PER_UNIT);
    }

    @Test
    public void detectsEveryBeatAtTwoRates() {
        for (int bpm : new int[]{60, 120}) {
            double rr = 60.0 / bpm;
            double first = 0.3;
            int beats = 30;
            QRSUtil.QRSDet(0, 1);
            List<Integer> detections = new ArrayList<>();
            for (int n = 0; n < (first + beats * rr) * 256; n++) {
                if (QRSUtil.QRSDet(ecg(n / 256.0, first, rr), 0) != 0) detections.add(n);
            }
            // Past the 2-s learning: from half a beat after the first R peak after 2.5 s
            long fromBeat = (long) Math.ceil((2.5 - first) / rr);
            double from = first + (fromBeat + 0.5) * rr;
            long found = detections.stream().filter(n -> n >= from * 256).count();
            assertEquals(bpm + " bpm", beats - fromBeat - 1, found);
            // The rate the screens compute from the last 8 beat positions
            int oldest = detections.get(detections.size() - QRSUtil.bufferLength);
            int newest = detections.get(detections.size() - 1);
            assertEquals(bpm, Math.round((QRSUtil.bufferLength - 1) / ((newest - oldest) / 256F) * 60));
        }
    }
}
