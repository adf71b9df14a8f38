/*
 * Decodes streaming frames into three-lead samples and keeps both the frames and the decoded rows.
 * addPacket unpacks sixteen samples per lead from bytes 27–98 of a frame's data and appends
 * sixteen rows of [lead one, lead two, lead three] to samples. It then appends the frame itself to
 * packets. A null frame adds no rows but is still appended, so sample row i maps to packets index
 * i / 16 only while no null frame has been added. hasInvalidSample works on sample rows, and
 * getPacket works on frame positions.
 */
package com.dalmedex.ezyisee.models.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class WaveformBuffer extends codec.PacketCodec {
    /**
     * May hold null entries, since addPacket appends null frames too.
     */
    public final ArrayList<DeviceFrame> packets;
    /**
     * Each row is a fixed-size list of three floats built by Arrays.asList, one per lead.
     */
    public final ArrayList<List<Float>> samples;
    public final signal.SampleBuffer leadOneBuffer;
    public final signal.SampleBuffer leadTwoBuffer;
    public final signal.SampleBuffer leadThreeBuffer;

    public WaveformBuffer() {
        this.packets = new ArrayList<>();
        this.samples = new ArrayList<>();
        this.leadOneBuffer = new signal.SampleBuffer();
        this.leadTwoBuffer = new signal.SampleBuffer();
        this.leadThreeBuffer = new signal.SampleBuffer();
    }

    public final void addPacket(DeviceFrame packet) {
        if (packet != null) {
            // The data array must reach index 98. A shorter array throws on the first read past
            // its end, and then neither samples nor packets change.
            byte[] data = packet.data;
            // Each lead occupies 24 bytes read as eight groups of three, and each group yields two
            // samples. The middle byte goes to both decode calls, first with the group's first
            // byte and then with its third. Here bytes 27, 28 and 29 give lead one's samples 0 and
            // 1.
            float lead_one_0 = DeviceFrame.decodeLowNibbleFloat(data[27], data[28]);
            float lead_one_1 = DeviceFrame.decodeHighNibbleFloat(data[29], data[28]);
            float lead_one_2 = DeviceFrame.decodeLowNibbleFloat(data[30], data[31]);
            float lead_one_3 = DeviceFrame.decodeHighNibbleFloat(data[32], data[31]);
            float lead_one_4 = DeviceFrame.decodeLowNibbleFloat(data[33], data[34]);
            float lead_one_5 = DeviceFrame.decodeHighNibbleFloat(data[35], data[34]);
            float lead_one_6 = DeviceFrame.decodeLowNibbleFloat(data[36], data[37]);
            float lead_one_7 = DeviceFrame.decodeHighNibbleFloat(data[38], data[37]);
            float lead_one_8 = DeviceFrame.decodeLowNibbleFloat(data[39], data[40]);
            float lead_one_9 = DeviceFrame.decodeHighNibbleFloat(data[41], data[40]);
            float lead_one_10 = DeviceFrame.decodeLowNibbleFloat(data[42], data[43]);
            float lead_one_11 = DeviceFrame.decodeHighNibbleFloat(data[44], data[43]);
            float lead_one_12 = DeviceFrame.decodeLowNibbleFloat(data[45], data[46]);
            float lead_one_13 = DeviceFrame.decodeHighNibbleFloat(data[47], data[46]);
            float lead_one_14 = DeviceFrame.decodeLowNibbleFloat(data[48], data[49]);
            float lead_one_15 = DeviceFrame.decodeHighNibbleFloat(data[50], data[49]);
            float[] lead_ones = new float[]{lead_one_0, lead_one_1, lead_one_2, lead_one_3,
                    lead_one_4, lead_one_5, lead_one_6, lead_one_7,
                    lead_one_8, lead_one_9, lead_one_10, lead_one_11,
                    lead_one_12, lead_one_13, lead_one_14, lead_one_15};
            // Lead two uses the same grouping over bytes 51–74.
            float lead_two_0 = DeviceFrame.decodeLowNibbleFloat(data[51], data[52]);
            float lead_two_1 = DeviceFrame.decodeHighNibbleFloat(data[53], data[52]);
            float lead_two_2 = DeviceFrame.decodeLowNibbleFloat(data[54], data[55]);
            float lead_two_3 = DeviceFrame.decodeHighNibbleFloat(data[56], data[55]);
            float lead_two_4 = DeviceFrame.decodeLowNibbleFloat(data[57], data[58]);
            float lead_two_5 = DeviceFrame.decodeHighNibbleFloat(data[59], data[58]);
            float lead_two_6 = DeviceFrame.decodeLowNibbleFloat(data[60], data[61]);
            float lead_two_7 = DeviceFrame.decodeHighNibbleFloat(data[62], data[61]);
            float lead_two_8 = DeviceFrame.decodeLowNibbleFloat(data[63], data[64]);
            float lead_two_9 = DeviceFrame.decodeHighNibbleFloat(data[65], data[64]);
            float lead_two_10 = DeviceFrame.decodeLowNibbleFloat(data[66], data[67]);
            float lead_two_11 = DeviceFrame.decodeHighNibbleFloat(data[68], data[67]);
            float lead_two_12 = DeviceFrame.decodeLowNibbleFloat(data[69], data[70]);
            float lead_two_13 = DeviceFrame.decodeHighNibbleFloat(data[71], data[70]);
            float lead_two_14 = DeviceFrame.decodeLowNibbleFloat(data[72], data[73]);
            float lead_two_15 = DeviceFrame.decodeHighNibbleFloat(data[74], data[73]);
            float[] lead_twos = new float[]{lead_two_0, lead_two_1, lead_two_2, lead_two_3, lead_two_4, lead_two_5, lead_two_6, lead_two_7,
                    lead_two_8, lead_two_9, lead_two_10, lead_two_11, lead_two_12, lead_two_13, lead_two_14, lead_two_15};

            // Lead three uses the same grouping over bytes 75–98.
            float lead_three_0 = DeviceFrame.decodeLowNibbleFloat(data[75], data[76]);
            float lead_three_1 = DeviceFrame.decodeHighNibbleFloat(data[77], data[76]);
            float lead_three_2 = DeviceFrame.decodeLowNibbleFloat(data[78], data[79]);
            float lead_three_3 = DeviceFrame.decodeHighNibbleFloat(data[80], data[79]);
            float lead_three_4 = DeviceFrame.decodeLowNibbleFloat(data[81], data[82]);
            float lead_three_5 = DeviceFrame.decodeHighNibbleFloat(data[83], data[82]);
            float lead_three_6 = DeviceFrame.decodeLowNibbleFloat(data[84], data[85]);
            float lead_three_7 = DeviceFrame.decodeHighNibbleFloat(data[86], data[85]);
            float lead_three_8 = DeviceFrame.decodeLowNibbleFloat(data[87], data[88]);
            float lead_three_9 = DeviceFrame.decodeHighNibbleFloat(data[89], data[88]);
            float lead_three_10 = DeviceFrame.decodeLowNibbleFloat(data[90], data[91]);
            float lead_three_11 = DeviceFrame.decodeHighNibbleFloat(data[92], data[91]);
            float lead_three_12 = DeviceFrame.decodeLowNibbleFloat(data[93], data[94]);
            float lead_three_13 = DeviceFrame.decodeHighNibbleFloat(data[95], data[94]);
            float lead_three_14 = DeviceFrame.decodeLowNibbleFloat(data[96], data[97]);
            float lead_three_15 = DeviceFrame.decodeHighNibbleFloat(data[98], data[97]);
            float[] lead_threes = new float[]{lead_three_0, lead_three_1, lead_three_2, lead_three_3, lead_three_4, lead_three_5, lead_three_6, lead_three_7,
                    lead_three_8, lead_three_9, lead_three_10, lead_three_11, lead_three_12, lead_three_13, lead_three_14, lead_three_15};

            // Transposes the three sixteen-sample arrays so that row idx holds the idx-th sample
            // of every lead; each non-null frame adds exactly sixteen rows.
            for (int idx = 0; idx < 16; idx++) {
                List<Float> sample_data = Arrays.asList(lead_ones[idx], lead_twos[idx], lead_threes[idx]);
                this.samples.add(sample_data);
            }
        }

        // Reached for null frames as well, which keeps packets counting every call.
        this.packets.add(packet);
    }

    public final DeviceFrame getPacket(int index) {
        // Returns null both past the end and for a stored null frame. A negative index is passed
        // to ArrayList.get, which throws.
        return index < this.packets.size() ? this.packets.get(index) : null;
    }

    /**
     * Row index counts samples, not frames. The result is true when any of the three leads in that
     * row equals Float.MAX_VALUE under Float.compare. An index outside samples throws.
     */
    public final boolean hasInvalidSample(int index) {
        return Float.compare(Float.MAX_VALUE, (samples.get(index).get(0))) == 0
                || Float.compare(Float.MAX_VALUE, (samples.get(index).get(1))) == 0
                || Float.compare(Float.MAX_VALUE, (samples.get(index).get(2))) == 0;
    }
}
