/*
 * Decodes a 100-byte sensor burst packet. The constructor pads a short packet with zeros, then
 * reads the timestamp, checksum, battery voltage, residue time, package counter, event bits and
 * three accelerometer bytes at their SensorFieldLayout positions. It converts sixteen 3-byte
 * samples into raw and scaled values and finally checks the head and footer. valid needs the full
 * length plus a matching head and footer, and checksumValid also needs the full length.
 */
package com.dalmedex.ezyisee.models.entity;

import codec.PacketCodec;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService;
import logging.Logger;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public final class SensorDataPacket extends PacketCodec {

    /**
     * Scaled samples as Float, one per point in Point1 to Point16 order.
     */
    public final ArrayList pointValues;
    public final ArrayList<Integer> rawPointValues;
    public final int residueTime;
    /**
     * Bit 2 (mask 4) of the Event_Status byte; bits 1 and 0 feed the two eventBit fields.
     */
    public final boolean leadOff;
    public final boolean eventBit2Set;
    public final boolean eventBit1Set;
    public final int deviceVoltage;
    public final int packageCounter;
    public boolean inSequence;
    /**
     * Rounded magnitude of the three axes at 0.03125 per count; stays 0 when every axis reads
     * -127.
     */
    public long gForce;
    public final boolean valid;

    public SensorDataPacket(byte[] data) {
        this.pointValues = new ArrayList();
        this.rawPointValues = new ArrayList();
        // Keeps the caller's unpadded array, so data.length in the superclass shows how much was
        // received.
        this.data = data;

        // A packet shorter than the layout is read from a zero-padded copy and marked invalid
        boolean complete = data.length >= SensorFieldLayout.Footer.endIndex;
        if (!complete) {
            // Footer ends at exclusive index 100, so any packet under 100 bytes is padded with
            // zeros before slicing.
            data = Arrays.copyOf(data, SensorFieldLayout.Footer.endIndex);
        }

        SensorFieldLayout rtcField = SensorFieldLayout.RTC_Stamp;
        byte[] rtcBytes = Arrays.copyOfRange(data, rtcField.startIndex, rtcField.endIndex);
        super.rtcStamp = PacketCodec.bytesToLong(rtcBytes);

        SensorFieldLayout checksumField = SensorFieldLayout.Check_Sum;
        byte[] checksumBytes = Arrays.copyOfRange(data, checksumField.startIndex, checksumField.endIndex);
        super.checksum = checksumBytes;
        byte[] sumBytes = Arrays.copyOfRange(data, 0, checksumField.startIndex);
        int computedSum = PacketCodec.computeChecksum(sumBytes);
        // complete is required so that a padded packet never reports a good checksum, even if its
        // zeros happen to match.
        super.checksumValid = complete && computedSum == checksumBytes[0];

        SensorFieldLayout voltageField = SensorFieldLayout.BAT_Voltage;
        byte[] voltageBytes = Arrays.copyOfRange(data, voltageField.startIndex, voltageField.endIndex);
        int voltage = PacketCodec.bytesToInt(voltageBytes);
        this.deviceVoltage = voltage;
        StringBuilder sb = new StringBuilder();
        sb.append("device voltage: ");
        sb.append(voltage);
        Logger.log(sb.toString());

        SensorFieldLayout residueField = SensorFieldLayout.Residue_Time;
        byte[] residueBytes = Arrays.copyOfRange(data, residueField.startIndex, residueField.endIndex);
        int residue = PacketCodec.bytesToTime(residueBytes);
        this.residueTime = residue / 16;

        SensorFieldLayout useTimeField = SensorFieldLayout.Use_Time;
        byte[] useTimeBytes = Arrays.copyOfRange(data, useTimeField.startIndex, useTimeField.endIndex);
        PacketCodec.bytesToTime(useTimeBytes);

        SensorFieldLayout counterField = SensorFieldLayout.Package_Counter;
        byte[] counterBytes = Arrays.copyOfRange(data, counterField.startIndex, counterField.endIndex);
        String counterHex = BluetoothService.bytesToHex(counterBytes);
        // Parsing the hex text as base 16 gives a non-negative counter, so a byte of 0xFF becomes
        // 255 rather than -1.
        this.packageCounter = (int) Long.valueOf(counterHex, 16).longValue(); // hex → counter

        SensorFieldLayout statusField = SensorFieldLayout.Event_Status;
        byte[] statusBytes = Arrays.copyOfRange(data, statusField.startIndex, statusField.endIndex);
        this.leadOff = 0L < (statusBytes[0] & 4);
        this.eventBit2Set = 0L < (statusBytes[0] & 2);
        this.eventBit1Set = 0L < (statusBytes[0] & 1);

        SensorFieldLayout xField = SensorFieldLayout.G_Sensor_X;
        // Each axis is one signed byte at position 44, 46 or 48; the bytes between them are not
        // read.
        byte gx = Arrays.copyOfRange(data, xField.startIndex, xField.endIndex)[0];
        SensorFieldLayout yField = SensorFieldLayout.G_Sensor_Y;
        byte gy = Arrays.copyOfRange(data, yField.startIndex, yField.endIndex)[0];
        SensorFieldLayout zField = SensorFieldLayout.G_Sensor_Z;
        byte gz = Arrays.copyOfRange(data, zField.startIndex, zField.endIndex)[0];

        // -127 on all three axes means no sensor reading
        if (gx != -127 || gy != -127 || gz != -127) {
            // Axes of 32, 0 and 0 give sqrt(1.0) = 1, and 16 on all three gives sqrt(0.75), about
            // 0.87, which rounds to 1.
            double xSquared = Math.pow(0.03125d * gx, 2.0d);
            double ySquared = Math.pow(0.03125d * gy, 2.0d);
            double zSquared = Math.pow(0.03125d * gz, 2.0d);
            this.gForce = Math.round(Math.sqrt(zSquared + (ySquared + xSquared)));
        }

        SensorFieldLayout[] points = {
                SensorFieldLayout.Point1, SensorFieldLayout.Point2, SensorFieldLayout.Point3,
                SensorFieldLayout.Point4, SensorFieldLayout.Point5, SensorFieldLayout.Point6,
                SensorFieldLayout.Point7, SensorFieldLayout.Point8, SensorFieldLayout.Point9,
                SensorFieldLayout.Point10, SensorFieldLayout.Point11, SensorFieldLayout.Point12,
                SensorFieldLayout.Point13, SensorFieldLayout.Point14, SensorFieldLayout.Point15,
                SensorFieldLayout.Point16
        };

        for (int i = 0; i < 16; i++) {
            SensorFieldLayout pt = points[i];
            byte[] rawPt = Arrays.copyOfRange(data, pt.startIndex, pt.endIndex);
            // BigInteger reads the three bytes as a signed big-endian number and the shift drops
            // six low bits, giving an 18-bit sample: bytes 00 01 00 are 256 and give 4, and bytes
            // FF FF C0 are -64 and give -1.
            BigInteger bigInt = new BigInteger(rawPt);
            int rawVal = bigInt.shiftRight(6).intValue();
            this.rawPointValues.add(rawVal);

            BigInteger bigInt2 = new BigInteger(rawPt);
            String str = bigInt2.shiftRight(6).toString(10);
            // Each step is 0.000381469727, so a sample of 4 gives 0.001525878908.
            double scaled = Integer.parseInt(str) * 0.000381469727d;
            // ENGLISH locale gives a dot that Float.parseFloat accepts; the largest magnitude,
            // 131072 steps, is about 50, so no grouping comma appears.
            NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
            nf.setMaximumFractionDigits(15);
            String fmt = nf.format(scaled);
            float fVal = Float.parseFloat(fmt);
            this.pointValues.add(fVal);
        }

        byte[] headCopy = Arrays.copyOfRange(data, SensorFieldLayout.Head.startIndex, SensorFieldLayout.Head.endIndex);
        // Head spans bytes 0 to 3, so the first four bytes of the START_ECG_BURST_DATA command are
        // compared.
        byte[] headExpected = Arrays.copyOf(BluetoothService.Command.START_ECG_BURST_DATA.getCommand(), 4);
        boolean headEq = Arrays.equals(headCopy, headExpected);

        byte[] footerCopy = Arrays.copyOfRange(data, SensorFieldLayout.Footer.startIndex, SensorFieldLayout.Footer.endIndex);
        byte[] footerExpected = BluetoothService.CommandField.FOOTER.getHex();
        boolean footerEq = Arrays.equals(footerCopy, footerExpected);

        // The checksum is not part of valid; callers read checksumValid for that.
        this.valid = complete && headEq && footerEq;
    }
}
