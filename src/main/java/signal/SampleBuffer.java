package signal;

/**
 * The online ECG filter of one lead, fed sample by sample (256 Hz, mV). It removes the baseline,
 * the offset and slow wander, by subtracting the mean of the last 256 samples (1 s): the window the
 * screens prime it with before they plot. The QRS, some 100 ms, barely moves that mean.
 */
public final class SampleBuffer {
    private static final int WINDOW = 256;
    private final double[] window = new double[WINDOW];
    private int count;
    private int next;
    private double sum;

    /** Filters the samples in order and returns the filtered values. */
    public double[] filter(double[] samples) {
        double[] filtered = new double[samples.length];
        for (int i = 0; i < samples.length; i++) {
            if (count == WINDOW) sum -= window[next];
            else count++;
            window[next] = samples[i];
            sum += samples[i];
            next = (next + 1) % WINDOW;
            filtered[i] = samples[i] - sum / count;
        }
        return filtered;
    }

    public void reset() {
        count = 0;
        next = 0;
        sum = 0;
    }
}
