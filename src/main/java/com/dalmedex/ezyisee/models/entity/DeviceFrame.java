/*
 * Decodes fields of a received device packet held in the inherited data array: a packet counter, a
 * lead-off flag and sixteen 12-bit samples for lead one. Samples are packed two per three bytes.
 * Four static helpers turn each half into a signed value, either as an int or scaled to a float.
 * isLeadOff reads inSequence, so that field must be set before it is called.
 */
package com.dalmedex.ezyisee.models.entity;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.Locale;

import codec.PacketCodec;

public final class DeviceFrame
        extends PacketCodec {

    public boolean packetChecksumValid;
    public boolean threeLead;
    public boolean inSequence;

    // Signed 12-bit value (times 8) built from the low nibble of the high byte and the low byte
    public static float decodeLowNibbleFloat(byte lowByte, byte highByte) {
        // The nibble byte is 0..15, so BigInteger never reads the array as negative. The two bytes
        // give 0..4095, and the shift by 3 gives 0..32760, which the 15-bit mask leaves unchanged.
        BigInteger bi = new BigInteger(new byte[]{
                (byte) (highByte & 0x0F),
                lowByte
        }).shiftLeft(3);

        BigInteger one = BigInteger.ONE;
        BigInteger mask = one.shiftLeft(15).subtract(one);
        int masked = Integer.parseInt(mask.and(bi).toString(10));
        // Raw values of 2048 and above reach 16384 or more and wrap to negative. For example, high
        // 0x0A and low 0x05 give 0xA05 = 2565; times 8 is 20520, and minus 32768 is -12248, the
        // same as (2565 - 4096) * 8.
        int signed = masked >= 0x4000
                ? masked - 0x8000
                : masked;

        // The scaled result stays within about ±6.25 (16384 times the scale), so the English
        // formatter never inserts grouping commas that Float.parseFloat would reject.
        BigDecimal scale = new BigDecimal(0.000381469726562500);
        BigDecimal scaled = scale.multiply(new BigDecimal(signed));
        String scaledStr = scaled.toString();

        NumberFormat formatter = NumberFormat.getInstance(Locale.ENGLISH);
        formatter.setMaximumFractionDigits(15);
        String formatted = formatter.format(Double.parseDouble(scaledStr));
        return Float.parseFloat(formatted);
    }

    // Signed 12-bit value (times 8) built from the low nibble of the high byte and the low byte
    public static int decodeLowNibbleShort(byte lowByte, byte highByte) {
        BigInteger bi = new BigInteger(new byte[]{
                (byte) (highByte & 0x0F),
                lowByte
        }).shiftLeft(3);

        BigInteger one = BigInteger.ONE;
        BigInteger mask = one.shiftLeft(15).subtract(one);
        int masked = Integer.parseInt(mask.and(bi).toString(10));
        return masked >= 0x4000
                ? masked - 0x8000
                : masked;
    }

    // Signed 12-bit value (times 8) built from the high nibble of the high byte and the low byte
    public static float decodeHighNibbleFloat(byte lowByte, byte highByte) {
        // Shifting right by 4 and masking keeps the upper nibble of highByte and drops the sign
        // bits that >> copies in; the rest matches decodeLowNibbleFloat.
        BigInteger bi = new BigInteger(new byte[]{
                (byte) ((highByte >> 4) & 0x0F),
                lowByte
        }).shiftLeft(3);

        BigInteger one = BigInteger.ONE;
        BigInteger mask = one.shiftLeft(15).subtract(one);
        int masked = Integer.parseInt(mask.and(bi).toString(10));
        int signed = masked >= 0x4000
                ? masked - 0x8000
                : masked;

        BigDecimal scale = new BigDecimal(0.000381469726562500);
        BigDecimal scaled = scale.multiply(new BigDecimal(signed));
        String scaledStr = scaled.toString();

        NumberFormat formatter = NumberFormat.getInstance(Locale.ENGLISH);
        formatter.setMaximumFractionDigits(15);
        String formatted = formatter.format(Double.parseDouble(scaledStr));
        return Float.parseFloat(formatted);
    }

    // Signed 12-bit value (times 8) built from the high nibble of the high byte and the low byte
    public static int decodeHighNibbleShort(byte lowByte, byte highByte) {
        BigInteger bi = new BigInteger(new byte[]{
                (byte) ((highByte >> 4) & 0x0F),
                lowByte
        }).shiftLeft(3);

        BigInteger one = BigInteger.ONE;
        BigInteger mask = one.shiftLeft(15).subtract(one);
        int masked = Integer.parseInt(mask.and(bi).toString(10));
        return masked >= 0x4000
                ? masked - 0x8000
                : masked;
    }

    public final int getPacketCounter() {
        // Masking with 0xFF reads the byte unsigned, giving 0..255 instead of -128..127.
        byte raw = data[10];
        return raw & 0xFF;
    }

    public final int[] getLeadOneRawValues() {
        // Bytes 27..50 form eight groups of three. The middle byte of each group gives the low
        // nibble to the first byte's sample and the high nibble to the third byte's sample, so
        // data must hold at least 51 bytes.
        int[] channels = new int[16];

        channels[0] = decodeLowNibbleShort(data[27], data[28]);
        channels[1] = decodeHighNibbleShort(data[29], data[28]);
        channels[2] = decodeLowNibbleShort(data[30], data[31]);
        channels[3] = decodeHighNibbleShort(data[32], data[31]);
        channels[4] = decodeLowNibbleShort(data[33], data[34]);
        channels[5] = decodeHighNibbleShort(data[35], data[34]);
        channels[6] = decodeLowNibbleShort(data[36], data[37]);
        channels[7] = decodeHighNibbleShort(data[38], data[37]);
        channels[8] = decodeLowNibbleShort(data[39], data[40]);
        channels[9] = decodeHighNibbleShort(data[41], data[40]);
        channels[10] = decodeLowNibbleShort(data[42], data[43]);
        channels[11] = decodeHighNibbleShort(data[44], data[43]);
        channels[12] = decodeLowNibbleShort(data[45], data[46]);
        channels[13] = decodeHighNibbleShort(data[47], data[46]);
        channels[14] = decodeLowNibbleShort(data[48], data[49]);
        channels[15] = decodeHighNibbleShort(data[50], data[49]);

        return channels;
    }

    public final boolean isLeadOff() {
        byte statusByte = data[11];
        // Bit 2 of status byte 11 is always tested, and bit 1 is added only when inSequence is
        // set; either bit set reports the lead as off.
        boolean leadOff = ((statusByte & 0x04) >>> 2 & 0xFF) == 1;
        if (!inSequence) {
            return leadOff;
        }
        leadOff |= ((statusByte & 0x02) >>> 1 & 0xFF) == 1;
        return leadOff;
    }
}
