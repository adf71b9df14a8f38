package com.dalmedex.ezyisee.utils;

import java.util.Arrays;

/**
 * QRS detection on one ECG lead at 256 Hz, one raw sample at a time, and the state the live screens
 * keep for the heart rate: the ring of the last beat positions, the lead-off history and the motion
 * level.
 *
 * The detector takes the slope over 4 samples (16 ms), squares it and sums it over 150 ms. Each hump
 * of that sum, once it has fallen to half its peak, is a beat when the peak passes a threshold a
 * quarter of the way from the running noise-peak level to the running beat-peak level and comes
 * over 200 ms after the last beat. The first 2 s only learn the beat level.
 */
public final class QRSUtil {
    public static final int bufferLength = 8;
    /** Sample positions of the last beats, written by the screens at bufferIndex. */
    public static final int[] buffer = new int[bufferLength];
    public static int bufferIndex;
    /** One bit per second, set while the leads are off; -1 means off for the last 8 seconds. */
    public static byte leadOffHistory;
    /** Smoothed motion (g-force) level. */
    public static double motionLevel;

    private static final int SLOPE = 4;
    private static final int WINDOW = 38;
    private static final int LEARNING = 512;
    private static final int REFRACTORY = 51;
    private static final int[] recent = new int[SLOPE];
    private static final long[] squares = new long[WINDOW];
    private static long integral;
    private static long peak;
    private static double beatLevel;
    private static double noiseLevel;
    private static int count;
    private static int lastBeat;

    private QRSUtil() {
    }

    /** Returns 1 when the sample ends a detected beat, else 0; a non-zero init restarts the detector. */
    public static int QRSDet(int sample, int init) {
        if (init != 0) {
            Arrays.fill(squares, 0);
            integral = peak = count = lastBeat = 0;
            beatLevel = noiseLevel = 0;
            return 0;
        }
        if (count == 0) Arrays.fill(recent, sample);
        long slope = sample - recent[count % SLOPE];
        recent[count % SLOPE] = sample;
        integral += slope * slope - squares[count % WINDOW];
        squares[count % WINDOW] = slope * slope;
        count++;
        if (count <= LEARNING) {
            beatLevel = Math.max(beatLevel, integral);
            return 0;
        }
        if (integral > peak) peak = integral;
        if (integral * 2 > peak) return 0;
        boolean beat = peak > noiseLevel + (beatLevel - noiseLevel) / 4 && count - lastBeat > REFRACTORY;
        if (beat) {
            beatLevel = 0.125 * peak + 0.875 * beatLevel;
            lastBeat = count;
        } else {
            noiseLevel = 0.125 * peak + 0.875 * noiseLevel;
        }
        peak = integral;
        return beat ? 1 : 0;
    }
}
