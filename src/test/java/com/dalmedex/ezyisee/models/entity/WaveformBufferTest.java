package com.dalmedex.ezyisee.models.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class WaveformBufferTest {
    /** The 12-bit sample i of lead 0, 1 or 2, in device counts (8 x 0.00038147 mV each). */
    private static int count(int lead, int i) {
        return (lead + 1) * 100 - i * 37;
    }

    @Test
    public void ug03FrameGivesSixteenSamplesOfThreeLeads() {
        byte[] data = new byte[PacketLayout.Footer.endIndex];
        PacketLayout[] leads = {PacketLayout.Lead_1, PacketLayout.Lead_2, PacketLayout.Lead_3};
        for (int lead = 0; lead < 3; lead++) {
            for (int pair = 0; pair < 8; pair++) {
                // Two samples in three bytes: low byte of the first, both high nibbles, low byte of the second
                int first = count(lead, 2 * pair);
                int second = count(lead, 2 * pair + 1);
                int at = leads[lead].startIndex + 3 * pair;
                data[at] = (byte) first;
                data[at + 1] = (byte) ((second >> 8 & 0x0F) << 4 | first >> 8 & 0x0F);
                data[at + 2] = (byte) second;
            }
        }
        DeviceFrame frame = new DeviceFrame();
        frame.data = data;
        WaveformBuffer buffer = new WaveformBuffer();

        buffer.addPacket(frame);

        assertEquals(16, buffer.samples.size());
        for (int i = 0; i < 16; i++) {
            for (int lead = 0; lead < 3; lead++) {
                assertEquals(count(lead, i) * 8 * 0.0003814697265625, buffer.samples.get(i).get(lead), 1e-6);
            }
        }
        assertFalse(buffer.hasInvalidSample(15));
        buffer.samples.add(Arrays.asList(0f, Float.MAX_VALUE, 0f));
        assertTrue(buffer.hasInvalidSample(16));
    }
}
