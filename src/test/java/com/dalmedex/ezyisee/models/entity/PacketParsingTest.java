/*
 * Builds device replies byte by byte from the start and end indices of the layout enums and checks
 * what the parsing classes read back: UG02 and UG03 device information, a UG02 ECG packet and a
 * UG03 ECG frame. Each test writes its fields into a zeroed packet that has the command head and
 * footer, signs it where a checksum applies, and parses it. It then breaks the checksum or the
 * head or footer to see checksumValid or valid turn false. Counts are written low byte first,
 * while the UG02 sample is written high byte first.
 */
package com.dalmedex.ezyisee.models.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService.Command;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService.CommandField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import codec.PacketCodec;
import lead.LeadType;

/** Device replies built byte by byte from the layout enums, as the device would send them. */
@RunWith(RobolectricTestRunner.class)
public class PacketParsingTest {

    /** A reply of the given length: the head of the command it answers, zeros, the footer. */
    private static byte[] reply(Command command, int length) {
        // Zeros fill every field not written later; the command's first four bytes head the packet
        // and the footer takes the last two.
        byte[] packet = new byte[length];
        System.arraycopy(command.getCommand(), 0, packet, 0, 4);
        System.arraycopy(CommandField.FOOTER.getHex(), 0, packet, length - 2, 2);
        return packet;
    }

    private static void put(byte[] packet, int start, int... values) {
        for (int i = 0; i < values.length; i++) {
            packet[start + i] = (byte) values[i];
        }
    }

    private static void putText(byte[] packet, int start, int end, String text) {
        // Pads the text with spaces to the field width, end - start; text longer than the field is
        // not cut and would run past end.
        byte[] padded = String.format("%-" + (end - start) + "s", text).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(padded, 0, packet, start, padded.length);
    }

    /** Writes the 8-bit sum of the bytes before index at. */
    private static void sign(byte[] packet, int at) {
        int sum = 0;
        for (int i = 0; i < at; i++) {
            // Bytes add as signed values, but only the low eight bits are stored, which equals an
            // unsigned sum modulo 256.
            sum += packet[i];
        }
        packet[at] = (byte) sum;
    }

    @Test
    public void ug02DeviceInformationIsParsedWithItsOwnLayout() {
        // The length is the last field's end plus three, for the checksum and the two footer
        // bytes.
        byte[] packet = reply(Command.GET_DEVICE_INFORMATION, DataFieldLayout.Ble_Protocol_Version.endIndex + 3);
        putText(packet, DataFieldLayout.Patient_SN.startIndex, DataFieldLayout.Patient_SN.endIndex, "P2024000042");
        // 1440 is written as a little-endian 32-bit value, and the parser is expected to give 90,
        // a sixteenth of it.
        put(packet, DataFieldLayout.Use_Time.startIndex, 1440 & 0xFF, 1440 >> 8, 0, 0);
        put(packet, DataFieldLayout.FW_Version.startIndex, '1', '.', '2', '.', '3', '.', '4', '.', '5');
        // The MAC comes back as hex with the byte order reversed: 66 55 44 33 22 11 reads as
        // 112233445566.
        put(packet, DataFieldLayout.MAC_Address.startIndex, 0x66, 0x55, 0x44, 0x33, 0x22, 0x11);
        // A time-limit value of 100 is expected to read as 200.
        put(packet, DataFieldLayout.Time_Limit.startIndex, 100, 0);
        sign(packet, packet.length - 3);

        DeviceStatusPacket info = new DeviceStatusPacket(packet);

        assertTrue(info.valid);
        assertTrue(info.checksumValid);
        assertEquals("P2024000042", info.patientSn);
        assertEquals(90, info.useTime);
        assertEquals("112233445566", info.macAddress);
        assertEquals(200, info.timeLimit);

        // Adding one to the checksum breaks only checksumValid; a wrong second head byte breaks
        // valid.
        packet[packet.length - 3]++;
        assertFalse(new DeviceStatusPacket(packet).checksumValid);
        packet[1] = CommandField.B01_PAIR_ACK.getHex()[0];
        assertFalse(new DeviceStatusPacket(packet).valid);
    }

    @Test
    public void ug03DeviceInformationGivesPatientModeAndClock() {
        byte[] packet = reply(Command.UG03_GET_DEVICE_INFORMATION, PacketField.Pairing_Mode_Residue_Time.endIndex + 3);
        putText(packet, PacketField.User_SN.startIndex, PacketField.User_SN.endIndex, "A1234567890");
        // Bit 0 gives one lead, the other set bit (0x20) gives hasPacemaker, and MCT mode stays
        // off.
        put(packet, PacketField.Device_Mode.startIndex, 0b0010_0001);
        // The six clock bytes are read in reverse order, each as two decimal digits, which gives
        // 241231123456.
        put(packet, PacketField.RTC_Stamp.startIndex, 0x56, 0x34, 0x12, 0x31, 0x12, 0x24);
        put(packet, PacketField.Device_Duration_Time.startIndex, 4320 & 0xFF, 4320 >> 8);
        sign(packet, packet.length - 3);

        DeviceStatus status = new DeviceStatus(packet);

        assertTrue(status.valid);
        assertTrue(status.checksumValid);
        assertEquals("A1234567890", status.patientSn);
        assertEquals("A1234567890", PacketCodec.decodeSerial(status.rawSerial));
        assertEquals(LeadType.lead_1, status.deviceMode.leadType);
        assertTrue(status.deviceMode.hasPacemaker);
        assertFalse(status.deviceMode.isMctMode);
        assertEquals(241231123456L, status.rtcStamp);
        assertEquals(4320, status.durationMinutes);

        packet[packet.length - 3]++;
        assertFalse(new DeviceStatus(packet).checksumValid);
        // A zeroed last footer byte makes the packet invalid.
        packet[packet.length - 1] = 0;
        assertFalse(new DeviceStatus(packet).valid);
    }

    @Test
    public void ug02EcgPacketGivesSamplesCounterAndEvents() {
        byte[] packet = reply(Command.START_ECG_BURST_DATA, SensorFieldLayout.Footer.endIndex);
        put(packet, SensorFieldLayout.BAT_Voltage.startIndex, 3600 & 0xFF, 3600 >> 8);
        put(packet, SensorFieldLayout.Package_Counter.startIndex, 200);
        put(packet, SensorFieldLayout.Event_Status.startIndex, 0x04);
        // The sample is stored shifted left by 6 in three bytes, high byte first; the parser
        // returns -1000 and scales it by 0.000381469727 per unit.
        int sample = -1000 << 6;
        put(packet, SensorFieldLayout.Point1.startIndex, sample >> 16, sample >> 8, sample);
        sign(packet, SensorFieldLayout.Check_Sum.startIndex);

        SensorDataPacket ecg = new SensorDataPacket(packet);

        assertTrue(ecg.valid);
        assertTrue(ecg.checksumValid);
        assertEquals(3600, ecg.deviceVoltage);
        assertEquals(200, ecg.packageCounter);
        assertTrue(ecg.leadOff);
        assertFalse(ecg.eventBit1Set || ecg.eventBit2Set);
        assertEquals(-1000, (int) ecg.rawPointValues.get(0));
        assertEquals(-1000 * 0.000381469727f, (Float) ecg.pointValues.get(0), 1e-6f);
        // A UG02 packet carries 16 points.
        assertEquals(16, ecg.pointValues.size());

        packet[SensorFieldLayout.Check_Sum.startIndex]++;
        assertFalse(new SensorDataPacket(packet).checksumValid);
        // A STOP head in place of START makes the packet invalid.
        System.arraycopy(Command.STOP_ECG_BURST_DATA.getCommand(), 0, packet, 0, 4);
        assertFalse(new SensorDataPacket(packet).valid);
    }

    @Test
    public void ug03EcgFrameDecodesBothSamplesOfEachByteTriple() {
        byte[] packet = reply(Command.UG03_START_3LEAD_ECG, PacketLayout.Footer.endIndex);
        put(packet, PacketLayout.Package_Counter.startIndex, 254);
        put(packet, PacketLayout.Event_Status.startIndex, 0x04);
        // Samples 0x123 and -5 (0xFFB) as 12 bits each: low byte, shared nibbles, low byte
        put(packet, PacketLayout.Lead_1.startIndex, 0x23, 0xF1, 0xFB);

        DeviceFrame frame = new DeviceFrame();
        // DeviceFrame reads straight from its data array.
        frame.data = packet;

        // The UG03_START_3LEAD_ECG head counts as ECG; the device-information head written below
        // does not.
        assertFalse(PacketCodec.isNonEcgPacket(packet));
        assertEquals(254, frame.getPacketCounter());
        // Event status 0x04 means lead-off, as in the UG02 packet.
        assertTrue(frame.isLeadOff());
        int[] lead1 = frame.getLeadOneRawValues();
        // Raw values are the 12-bit samples times 8: 0x123 gives 2328 and -5 gives -40.
        assertArrayEquals(new int[]{0x123 * 8, -5 * 8}, new int[]{lead1[0], lead1[1]});
        // decodeHighNibbleFloat takes the low byte and the shared byte and returns the raw value
        // times 0.0003814697265625.
        assertEquals(-5 * 8 * 0.0003814697265625f, DeviceFrame.decodeHighNibbleFloat((byte) 0xFB, (byte) 0xF1), 1e-7f);

        System.arraycopy(Command.UG03_GET_DEVICE_INFORMATION.getCommand(), 0, packet, 0, 4);
        assertTrue(PacketCodec.isNonEcgPacket(packet));
    }
}
