package com.dalmedex.ezyisee.models.entity;

import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService.Command;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService.CommandField;

import java.nio.charset.StandardCharsets;

/** Replies built as the device sends them: the head of the command answered, fields by the layout enums, checksum and footer. */
public final class DeviceReplies {
    private DeviceReplies() {
    }

    /** A signed reply to the command, of the given length, with the payload from byte 4. */
    public static byte[] reply(Command command, int length, int... payload) {
        byte[] packet = new byte[length];
        System.arraycopy(command.getCommand(), 0, packet, 0, 4);
        for (int i = 0; i < payload.length; i++) {
            packet[4 + i] = (byte) payload[i];
        }
        System.arraycopy(CommandField.FOOTER.getHex(), 0, packet, length - 2, 2);
        return sign(packet);
    }

    /** Writes the 8-bit sum of the bytes before the checksum (the third byte from the end). */
    public static byte[] sign(byte[] packet) {
        int at = packet.length - 3;
        packet[at] = 0;
        for (int i = 0; i < at; i++) {
            packet[at] += packet[i];
        }
        return packet;
    }

    private static void putText(byte[] packet, int start, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, packet, start, bytes.length);
    }

    /** UG02 device information: patient S/N, day version, clock (a number whose digits are yyMMddHHmmss). */
    public static byte[] ug02Info(String patientSn, int dayVersion, long rtcStamp) {
        byte[] packet = reply(Command.GET_DEVICE_INFORMATION, DataFieldLayout.Ble_Protocol_Version.endIndex + 3);
        putText(packet, DataFieldLayout.Patient_SN.startIndex, patientSn);
        packet[DataFieldLayout.Day_Version.startIndex] = (byte) dayVersion;
        for (int i = 0; i < 8; i++) {
            packet[DataFieldLayout.RTC_Stamp.startIndex + i] = (byte) (rtcStamp >> 8 * i);
        }
        return sign(packet);
    }

    /** UG03 device information: patient S/N, device mode byte (bit 0: one lead), duration in minutes. */
    public static byte[] ug03Info(String patientSn, int deviceMode, int durationMinutes) {
        byte[] packet = reply(Command.UG03_GET_DEVICE_INFORMATION, PacketField.Pairing_Mode_Residue_Time.endIndex + 3);
        putText(packet, PacketField.User_SN.startIndex, String.format("%-20s", patientSn));
        packet[PacketField.Device_Mode.startIndex] = (byte) deviceMode;
        packet[PacketField.Device_Duration_Time.startIndex] = (byte) durationMinutes;
        packet[PacketField.Device_Duration_Time.startIndex + 1] = (byte) (durationMinutes >> 8);
        return sign(packet);
    }
}
