/*
 * Checks that SampleBuffer removes a steady offset while keeping the R-wave height, and that reset
 * clears its state.
 */
package signal;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SampleBufferTest {
    @Test
    public void removesTheOffsetAndKeepsTheQrs() {
        // One beat a second at 256 Hz: a 1.2 mV R wave 40 ms wide, on a 3 mV offset
        double[] ecg = new double[256 * 6];
        for (int n = 0; n < ecg.length; n++) {
            ecg[n] = 3 + Math.max(0, 1.2 - Math.abs(n % 256 - 128) * 0.12);
        }
        SampleBuffer buffer = new SampleBuffer();
        // The first second only primes the filter; only the next five are checked.
        buffer.filter(Arrays.copyOf(ecg, 256));
        double[] filtered = buffer.filter(Arrays.copyOfRange(ecg, 256, ecg.length));

        assertEquals(0, Arrays.stream(filtered).average().getAsDouble(), 0.01);
        assertEquals(1.2, Arrays.stream(filtered).max().getAsDouble(), 0.05);

        buffer.reset();
        // After reset the first sample gives 0 whatever its value.
        assertEquals(0, buffer.filter(new double[]{5})[0], 1e-9);
    }
}
