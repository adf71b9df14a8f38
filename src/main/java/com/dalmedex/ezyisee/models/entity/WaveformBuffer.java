package com.dalmedex.ezyisee.models.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class WaveformBuffer extends codec.PacketCodec {
    public final ArrayList<DeviceFrame> packets;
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
            byte[] data = packet.data;
            float lead_one_8 = DeviceFrame.decodeScaledFloat(data[27], data[28]);
            byte[] data2 = packet.data;
            float lead_one_0 = DeviceFrame.decodeDefaultFloat(data2[29], data2[28]);
            byte[] data3 = packet.data;
            float lead_one_9 = DeviceFrame.decodeScaledFloat(data3[30], data3[31]);
            byte[] data4 = packet.data;
            float lead_one_1 = DeviceFrame.decodeDefaultFloat(data4[32], data4[31]);
            byte[] data5 = packet.data;
            float lead_one_10 = DeviceFrame.decodeScaledFloat(data5[33], data5[34]);
            byte[] data6 = packet.data;
            float lead_one_2 = DeviceFrame.decodeDefaultFloat(data6[35], data6[34]);
            byte[] data7 = packet.data;
            float lead_one_11 = DeviceFrame.decodeScaledFloat(data7[36], data7[37]);
            byte[] data8 = packet.data;
            float lead_one_3 = DeviceFrame.decodeDefaultFloat(data8[38], data8[37]);
            byte[] data9 = packet.data;
            float lead_one_12 = DeviceFrame.decodeScaledFloat(data9[39], data9[40]);
            byte[] data10 = packet.data;
            float lead_one_4 = DeviceFrame.decodeDefaultFloat(data10[41], data10[40]);
            byte[] data11 = packet.data;
            float lead_one_13 = DeviceFrame.decodeScaledFloat(data11[42], data11[43]);
            byte[] data12 = packet.data;
            float lead_one_5 = DeviceFrame.decodeDefaultFloat(data12[44], data12[43]);
            byte[] data13 = packet.data;
            float lead_one_14 = DeviceFrame.decodeScaledFloat(data13[45], data13[46]);
            byte[] data14 = packet.data;
            float lead_one_6 = DeviceFrame.decodeDefaultFloat(data14[47], data14[46]);
            byte[] data15 = packet.data;
            float lead_one_15 = DeviceFrame.decodeScaledFloat(data15[48], data15[49]);
            byte[] data16 = packet.data;
            float lead_one_7 = DeviceFrame.decodeDefaultFloat(data16[50], data16[49]);
            float[] lead_ones = new float[]{lead_one_8, lead_one_0, lead_one_9, lead_one_1,
                    lead_one_10, lead_one_2, lead_one_11, lead_one_3,
                    lead_one_12, lead_one_4, lead_one_13, lead_one_5,
                    lead_one_14, lead_one_6, lead_one_15, lead_one_7};
            byte[] data17 = packet.data;
            float lead_two_8 = DeviceFrame.decodeScaledFloat(data17[51], data17[52]);
            byte[] data18 = packet.data;
            float lead_two_0 = DeviceFrame.decodeDefaultFloat(data18[53], data18[52]);
            byte[] data19 = packet.data;
            float lead_two_9 = DeviceFrame.decodeScaledFloat(data19[54], data19[55]);
            byte[] data20 = packet.data;
            float lead_two_1 = DeviceFrame.decodeDefaultFloat(data20[56], data20[55]);
            byte[] data21 = packet.data;
            float lead_two_10 = DeviceFrame.decodeScaledFloat(data21[57], data21[58]);
            byte[] data22 = packet.data;
            float lead_two_2 = DeviceFrame.decodeDefaultFloat(data22[59], data22[58]);
            byte[] data23 = packet.data;
            float lead_two_11 = DeviceFrame.decodeScaledFloat(data23[60], data23[61]);
            byte[] data24 = packet.data;
            float lead_two_3 = DeviceFrame.decodeDefaultFloat(data24[62], data24[61]);
            byte[] data25 = packet.data;
            float lead_two_12 = DeviceFrame.decodeScaledFloat(data25[63], data25[64]);
            byte[] data26 = packet.data;
            float lead_two_4 = DeviceFrame.decodeDefaultFloat(data26[65], data26[64]);
            byte[] data27 = packet.data;
            float lead_two_13 = DeviceFrame.decodeScaledFloat(data27[66], data27[67]);
            byte[] data28 = packet.data;
            float lead_two_5 = DeviceFrame.decodeDefaultFloat(data28[68], data28[67]);
            byte[] data29 = packet.data;
            float lead_two_14 = DeviceFrame.decodeScaledFloat(data29[69], data29[70]);
            byte[] data30 = packet.data;
            float lead_two_6 = DeviceFrame.decodeDefaultFloat(data30[71], data30[70]);
            byte[] data31 = packet.data;
            float lead_two_15 = DeviceFrame.decodeScaledFloat(data31[72], data31[73]);
            byte[] data32 = packet.data;
            float lead_two_7 = DeviceFrame.decodeDefaultFloat(data32[74], data32[73]);
            float[] lead_twos = new float[]{lead_two_8, lead_two_0, lead_two_9, lead_two_1, lead_two_10, lead_two_2, lead_two_11, lead_two_3,
                    lead_two_12, lead_two_4, lead_two_13, lead_two_5, lead_two_14, lead_two_6, lead_two_15, lead_two_7};

            byte[] data33 = packet.data;
            float lead_three_8 = DeviceFrame.decodeScaledFloat(data33[75], data33[76]);
            byte[] data34 = packet.data;
            float lead_three_0 = DeviceFrame.decodeDefaultFloat(data34[77], data34[76]);
            byte[] data35 = packet.data;
            float lead_three_9 = DeviceFrame.decodeScaledFloat(data35[78], data35[79]);
            byte[] data36 = packet.data;
            float lead_three_1 = DeviceFrame.decodeDefaultFloat(data36[80], data36[79]);
            byte[] data37 = packet.data;
            float lead_three_10 = DeviceFrame.decodeScaledFloat(data37[81], data37[82]);
            byte[] data38 = packet.data;
            float lead_three_2 = DeviceFrame.decodeDefaultFloat(data38[83], data38[82]);
            byte[] data39 = packet.data;
            float lead_three_11 = DeviceFrame.decodeScaledFloat(data39[84], data39[85]);
            byte[] data40 = packet.data;
            float lead_three_3 = DeviceFrame.decodeDefaultFloat(data40[86], data40[85]);
            byte[] data41 = packet.data;
            float lead_three_12 = DeviceFrame.decodeScaledFloat(data41[87], data41[88]);
            byte[] data42 = packet.data;
            float lead_three_4 = DeviceFrame.decodeDefaultFloat(data42[89], data42[88]);
            byte[] data43 = packet.data;
            float lead_three_13 = DeviceFrame.decodeScaledFloat(data43[90], data43[91]);
            byte[] data44 = packet.data;
            float lead_three_5 = DeviceFrame.decodeDefaultFloat(data44[92], data44[91]);
            byte[] data45 = packet.data;
            float lead_three_14 = DeviceFrame.decodeScaledFloat(data45[93], data45[94]);
            byte[] data46 = packet.data;
            float lead_three_6 = DeviceFrame.decodeDefaultFloat(data46[95], data46[94]);
            byte[] data47 = packet.data;
            float lead_three_15 = DeviceFrame.decodeScaledFloat(data47[96], data47[97]);
            byte[] data48 = packet.data;
            float lead_three_7 = DeviceFrame.decodeDefaultFloat(data48[98], data48[97]);
            float[] lead_threes = new float[]{lead_three_8, lead_three_0, lead_three_9, lead_three_1, lead_three_10, lead_three_2, lead_three_11, lead_three_3,
                    lead_three_12, lead_three_4, lead_three_13, lead_three_5, lead_three_14, lead_three_6, lead_three_15, lead_three_7};

            for (int idx = 0; idx < 16; idx++) {
                List<Float> sample_data = Arrays.asList(lead_ones[idx], lead_twos[idx], lead_threes[idx]);
                this.samples.add(sample_data);
            }
        }

        this.packets.add(packet);
    }

    public final DeviceFrame getPacket(int index) {
        return index < this.packets.size() ? this.packets.get(index) : null;
    }

    public final boolean hasInvalidSample(int index) {
        return Float.compare(Float.MAX_VALUE, (samples.get(index).get(0))) == 0
                || Float.compare(Float.MAX_VALUE, (samples.get(index).get(1))) == 0
                || Float.compare(Float.MAX_VALUE, (samples.get(index).get(2))) == 0;
    }
}
