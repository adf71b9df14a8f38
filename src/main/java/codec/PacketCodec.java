package codec;

import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService;

import java.nio.charset.StandardCharsets;

/**
 * Base of the packet models: the received bytes and their checksum, plus the byte helpers. Numbers
 * are little-endian. A device reply starts with the head of the command it answers (the first bytes
 * of BluetoothService.Command.getCommand()) and ends with BluetoothService.CommandField.FOOTER.
 */
public abstract class PacketCodec {
    public byte[] data;
    public byte[] rawHeader;
    public byte[] checksum;
    public boolean checksumValid;
    public long rtcStamp;

    /** 8-bit sum of the bytes. */
    public static byte computeChecksum(byte[] bytes) {
        byte sum = 0;
        for (byte b : bytes) {
            sum += b;
        }
        return sum;
    }

    public static long bytesToLong(byte[] bytes) {
        long value = 0;
        for (int i = bytes.length - 1; i >= 0; i--) {
            value = value << 8 | (bytes[i] & 0xFF);
        }
        return value;
    }

    public static int bytesToUnsigned(byte[] bytes) {
        return (int) bytesToLong(bytes);
    }

    /** Signed: the top bit of the last byte is the sign. */
    public static int bytesToInt(byte[] bytes) {
        int shift = 64 - 8 * bytes.length;
        return (int) (bytesToLong(bytes) << shift >> shift);
    }

    /** Device times are unsigned counts. */
    public static int bytesToTime(byte[] bytes) {
        return bytesToUnsigned(bytes);
    }

    /** RTC bytes in BCD, least significant first; the decimal digits of the result are the date (yyMMddHHmmss). */
    public static long bytesToTimestamp(byte[] bytes) {
        long value = 0;
        for (int i = bytes.length - 1; i >= 0; i--) {
            value = value * 100 + (bytes[i] >> 4 & 0x0F) * 10 + (bytes[i] & 0x0F);
        }
        return value;
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    /** The patient serial number held in the bytes. */
    public static String decodeSerial(byte[] bytes) {
        return bytesToString(bytes).trim();
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    /** True unless the packet is UG02 or UG03 ECG data (the head of a start-ECG command). */
    public static boolean isNonEcgPacket(byte[] packet) {
        return !BluetoothService.CommandField.B01_START_ECG_BURST_DATA.isB01CommandHead(packet)
                && !BluetoothService.Ug03CommandId.UG03_START_1LEAD_ECG_ID.isB01CommandHead(packet)
                && !BluetoothService.Ug03CommandId.UG03_START_3LEAD_ECG_ID.isB01CommandHead(packet);
    }
}
