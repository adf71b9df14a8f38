/*
 * Parses one device-information reply frame into public fields. The constructor first checks the
 * frame. The two head bytes must equal the first two bytes of the UG03 command, and the last two
 * bytes must equal the footer. The byte just before the footer must equal computeChecksum over
 * every earlier byte. Each field is then sliced by its PacketField range. If the frame ends before
 * a field's exclusive endIndex, an error is logged and that field keeps its default of null or 0,
 * so a short frame still yields a partly filled object. The decode helpers come from
 * codec.PacketCodec, along with the checksum, checksumValid, data and rtcStamp fields.
 */
package com.dalmedex.ezyisee.models.entity;

import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService;
import lead.LeadType;
import logging.Logger;

import java.util.Arrays;

public final class DeviceStatus extends codec.PacketCodec {
    /**
     * True only when both head and footer match; the checksum outcome is kept apart in
     * checksumValid, so a frame can be valid yet fail its checksum.
     */
    public final boolean valid;
    public String fwVersion;
    public String fwId;
    public String deviceSn;
    /**
     * Stays null when the frame is too short to reach Device_Mode.
     */
    public DeviceMode deviceMode;
    public int durationMinutes;
    public String pcbaSn;
    public String batterySn;
    public String patientSn;
    /**
     * The untrimmed User_SN bytes (indices 71–90, twenty bytes), kept alongside the trimmed
     * patientSn text.
     */
    public byte[] rawSerial;
    /**
     * Hex text of bytes 107–110, rendered by BluetoothService.bytesToHex.
     */
    public String deviceErrorCode;
    public String hwVersion;
    public int bleResidueTime;
    public int currentDataPageCount;
    public int bleTimeLimit;
    public int batVoltage;
    // Read by EcgFragment; the device-information layout holds no such fields, so they stay 0
    public int chargeState;
    public int leadOffSeconds;

    public DeviceStatus(byte[] data) {
        // frame checks
        boolean head = Arrays.equals(Arrays.copyOfRange(data, PacketField.Head.startIndex, PacketField.Head.endIndex), Arrays.copyOf(BluetoothService.Command.UG03_GET_DEVICE_INFORMATION.getCommand(), 2));
        // Because of the &&, the footer is compared only when the head matched.
        valid = head && Arrays.equals(Arrays.copyOfRange(data, data.length - 2, data.length), BluetoothService.CommandField.FOOTER.getHex());

        // The checksum is the single byte third from the end, and it covers everything before it.
        // In a 100-byte frame, index 97 is compared with computeChecksum of indices 0–96. A frame
        // of fewer than three bytes makes this slice throw before any field is read.
        byte[] checksumBytes = Arrays.copyOfRange(data, data.length - 3, data.length - 2);
        byte computedChecksum = computeChecksum(Arrays.copyOfRange(data, 0, data.length - 3));
        this.checksum = checksumBytes;
        checksumValid = checksumBytes[0] == computedChecksum;

        this.data = data;

        PacketField bleResidueTimeType = PacketField.BLE_Residue_Time;
        // Every field uses the same guard against the exclusive endIndex. For example,
        // BLE_Residue_Time (93–96) has endIndex 97, so a 96-byte frame logs an error here while a
        // 97-byte frame decodes it.
        if (data.length < PacketField.BLE_Residue_Time.endIndex) {
            Logger.error(new StringBuilder("data length: ").append(data.length).append(". bleResidueTime endIdx: ")
                    .append(PacketField.BLE_Residue_Time.endIndex).toString());
        } else {
            byte[] bleResidueTimeByte = Arrays.copyOfRange(data, bleResidueTimeType.startIndex, bleResidueTimeType.endIndex);
            // Four bytes (93–96) decoded with bytesToInt.
            bleResidueTime = bytesToInt(bleResidueTimeByte);
        }

        PacketField BLETimeLimitType = PacketField.BLE_Time_Limit;
        if (data.length < PacketField.BLE_Time_Limit.endIndex) {
            Logger.error(new StringBuilder("data length: ").append(data.length).append(". bleTimeLimitType endIdx: ")
                    .append(PacketField.BLE_Time_Limit.endIndex).toString());
        } else {
            byte[] bleTimeLimitByte = Arrays.copyOfRange(data, BLETimeLimitType.startIndex, BLETimeLimitType.endIndex);
            // Two bytes, 91–92.
            bleTimeLimit = bytesToInt(bleTimeLimitByte);
        }

        PacketField fwVersionType = PacketField.FW_Version;
        if (data.length < PacketField.FW_Version.endIndex) {
            Logger.error(new StringBuilder("data length: ").append(data.length).append(". fwVersionType endIdx: ")
                    .append(PacketField.FW_Version.endIndex).toString());
        } else {
            // Nine bytes, 15–23, kept untrimmed, unlike deviceSn and patientSn.
            fwVersion = bytesToString(Arrays.copyOfRange(data, fwVersionType.startIndex, fwVersionType.endIndex));
        }

        PacketField fwIDType = PacketField.FW_ID;
        if (data.length < PacketField.FW_ID.endIndex) {
            Logger.error(new StringBuilder("data length: ").append(data.length).append(". fwIDType endIdx: ")
                    .append(PacketField.FW_ID.endIndex).toString());
        } else {
            fwId = bytesToString(Arrays.copyOfRange(data, fwIDType.startIndex, fwIDType.endIndex));
        }

        PacketField deviceSNType = PacketField.Device_SN;
        if (data.length < PacketField.Device_SN.endIndex) {
            Logger.error(new StringBuilder("data length: ").append(data.length).append(". deviceSNType endIdx: ")
                    .append(PacketField.Device_SN.endIndex).toString());
        } else {
            // trim removes leading and trailing characters at or below U+0020, so padding around
            // the serial is dropped.
            deviceSn = bytesToString(Arrays.copyOfRange(data, deviceSNType.startIndex, deviceSNType.endIndex)).trim();
        }

        PacketField deviceModeType = PacketField.Device_Mode;
        if (data.length < PacketField.Device_Mode.endIndex) {
            Logger.error(new StringBuilder("data length ").append(data.length).append(". deviceModeType endIdx: ")
                    .append(PacketField.Device_Mode.endIndex).toString());
        } else {
            Logger.log("Device mode");
            // Device_Mode spans bytes 32–34, but only the first of the three bytes is decoded.
            byte[] deviceModeByte = Arrays.copyOfRange(data, deviceModeType.startIndex, deviceModeType.endIndex);
            // Masking keeps the value in 0–255, so each shifted value % 2 below is exactly 0 or 1.
            int decoded = deviceModeByte[0] & 0xFF;

            // Example: a mode byte of 73 (binary 1001001) has bit 0 set, giving lead_1. It has bit
            // 3 set, so hasAnalysis is true. Bit 5 is clear, so hasPacemaker is false. Bit 6 is
            // set, so isMctMode is true.
            DeviceMode mode = new DeviceMode();

            // bit 0: lead type, bit 3: analysis, bit 5: pacemaker, bit 6: MCT mode
            mode.leadType = decoded % 2 == 0 ? LeadType.lead_3 : LeadType.lead_1;
            Logger.log("Device mode lead type " + mode.leadType);
            mode.hasAnalysis = ((decoded >> 3) % 2 != 0);
            Logger.log("Device mode hasAnalysis " + mode.hasAnalysis);
            mode.hasPacemaker = (((decoded >> 5) % 2 != 0));
            Logger.log("Device mode hasPacemaker " + mode.hasPacemaker);
            mode.isMctMode = (((decoded >> 6) % 2 != 0));
            Logger.log("Device mode isMctMode " + mode.isMctMode);

            deviceMode = mode;
        }

        PacketField deviceDurationTimeType = PacketField.Device_Duration_Time;
        if (data.length < PacketField.Device_Duration_Time.endIndex) {
            Logger.error(new StringBuilder("data length ").append(data.length).append(". deviceDurationTimeType endIdx: ")
                    .append(PacketField.Device_Duration_Time.endIndex).toString());
        } else {
            byte[] deviceDurationByte = Arrays.copyOfRange(data, deviceDurationTimeType.startIndex, deviceDurationTimeType.endIndex);
            // Two bytes, 137–138, read as unsigned; a frame shorter than 139 bytes leaves
            // durationMinutes at 0.
            durationMinutes = bytesToUnsigned(deviceDurationByte);
            Logger.log("Device mode duration "+ durationMinutes);
        }

        PacketField PCBASNType = PacketField.PCBA_SN;
        if (data.length < PacketField.PCBA_SN.endIndex) {
            Logger.error(new StringBuilder("data length: ").append(data.length).append(". pcbaSNType endIdx: ")
                    .append(PacketField.PCBA_SN.endIndex).toString());
        } else {
            pcbaSn = bytesToString(Arrays.copyOfRange(data, PCBASNType.startIndex, PCBASNType.endIndex));
        }

        PacketField batterySnType = PacketField.Battery_SN;
        if (data.length < PacketField.Battery_SN.endIndex) {
            Logger.error(new StringBuilder("data length: ").append(data.length).append(". parseBatteryType endIdx: ")
                    .append(PacketField.Battery_SN.endIndex).toString());
        } else {
            batterySn = bytesToString(Arrays.copyOfRange(data, batterySnType.startIndex, batterySnType.endIndex));
        }

        PacketField userSNType = PacketField.User_SN;
        if (data.length < PacketField.User_SN.endIndex) {
            Logger.error(new StringBuilder("data length: ").append(data.length).append(". userSNType endIdx: ")
                    .append(PacketField.User_SN.endIndex).toString());
        } else {
            // Stored before the trim so the exact bytes stay available.
            this.rawSerial = Arrays.copyOfRange(data, userSNType.startIndex, userSNType.endIndex);
            patientSn = bytesToString(rawSerial).trim();
        }

        PacketField rtcStampType = PacketField.RTC_Stamp;
        if (data.length < PacketField.RTC_Stamp.endIndex) {
            Logger.error(new StringBuilder("data length: ").append(data.length).append(". rtcStampType endIdx: ")
                    .append(PacketField.RTC_Stamp.endIndex).toString());
        } else {
            byte[] rtcStampData = Arrays.copyOfRange(data, rtcStampType.startIndex, rtcStampType.endIndex);
            // Six bytes (9–14) converted by bytesToTimestamp into the inherited rtcStamp.
            rtcStamp = bytesToTimestamp(rtcStampData);
        }

        // Packet checksum
        byte[] checksum = Arrays.copyOfRange(data, data.length - 3, data.length - 2);
        // Repeats the comparison from the frame checks over the same unchanged bytes, so checksum
        // and checksumValid end with the same values as before.
        byte calculatedCheckSum = computeChecksum(Arrays.copyOfRange(data, 0, data.length - 3));
        this.checksum = checksum;
        checksumValid =checksum[0] == calculatedCheckSum;

        PacketField parseBatVoltageType = PacketField.BAT_Voltage;
        if (data.length < PacketField.BAT_Voltage.endIndex) {
            Logger.error(new StringBuilder("data length: ").append(data.length).append(". parseBatVoltageType endIdx: ")
                    .append(PacketField.BAT_Voltage.endIndex).toString());
        } else {
            byte[] subBatVoltageData = Arrays.copyOfRange(data, parseBatVoltageType.startIndex, parseBatVoltageType.endIndex);
            // Two bytes, 97–98, unsigned.
            batVoltage = bytesToUnsigned(subBatVoltageData);
        }

        PacketField protocolVersionType = PacketField.Protocol_Version;
        if (data.length < PacketField.Protocol_Version.endIndex) {
            Logger.error(new StringBuilder("data length: ").append(data.length).append(". protocolVersionType endIdx: ")
                    .append(PacketField.Protocol_Version.endIndex).toString());
        } else {
            byte[] protocolVersion = Arrays.copyOfRange(data, protocolVersionType.startIndex, protocolVersionType.endIndex);
            String pV = bytesToString(protocolVersion);
        }

        PacketField currentDataPageCountType = PacketField.Current_Data_Page_count;
        if (data.length < PacketField.Current_Data_Page_count.endIndex) {
            Logger.error(new StringBuilder("data length: ").append(data.length).append(". currentDataPageCountType endIdx: ")
                    .append(PacketField.Current_Data_Page_count.endIndex).toString());
        } else {
            byte[] currentDataPageCountByte = Arrays.copyOfRange(data, currentDataPageCountType.startIndex, currentDataPageCountType.endIndex);
            // Eight bytes, 99–106, decoded by bytesToUnsigned into an int.
            currentDataPageCount = bytesToUnsigned(currentDataPageCountByte);
            Logger.log("currentDataPageCount: " + currentDataPageCount);
        }

        PacketField deviceErrorCodeType = PacketField.Device_Error_Code;
        if (data.length < PacketField.Device_Error_Code.endIndex) {
            Logger.error(new StringBuilder("data length: ").append(data.length).append(". deviceErrorCodeType endIdx: ")
                    .append(PacketField.Device_Error_Code.endIndex).toString());
        } else {
            // Four bytes, 107–110.
            deviceErrorCode = BluetoothService.bytesToHex(Arrays.copyOfRange(data, deviceErrorCodeType.startIndex, deviceErrorCodeType.endIndex));
            Logger.log("Device Error code: " + deviceErrorCode);
        }

        PacketField hwVersionType = PacketField.HW_Version;
        if (data.length < PacketField.HW_Version.endIndex) {
            Logger.error(new StringBuilder("data length: ").append(data.length).append(". hwVersionType endIdx: ")
                    .append(PacketField.HW_Version.endIndex).toString());
        } else {
            // Twenty-two bytes (111–132); frames shorter than 133 bytes leave hwVersion null.
            hwVersion = bytesToString(Arrays.copyOfRange(data, hwVersionType.startIndex, hwVersionType.endIndex));
            Logger.log("HW Version: " + hwVersion);
        }
    }
}
