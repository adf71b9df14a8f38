package com.dalmedex.ezyisee.models.entity;

import com.google.android.material.internal.i0_2;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService;
import lead.LeadType;
import logging.Logger;

import java.util.Arrays;

public final class DeviceStatus extends codec.PacketCodec {
    public final boolean framingValid;
    public String fwVersion;
    public String fwId;
    public String deviceSn;
    public i0_2 deviceMode;
    public int deviceDuration;
    public String pcbaSn;
    public String batterySn;
    public String userSn;
    public byte[] userSnBytes;
    public String deviceErrorCode;
    public String hwVersion;
    public int bleResidueTime;
    public int currentDataPageCount;
    public int bleTimeLimit;
    public int batVoltage;

    public DeviceStatus(byte[] data) {
        // frame checks
        boolean head = Arrays.equals(Arrays.copyOfRange(data, PacketField.Head.startIndex, PacketField.Head.endIndex), new byte[]{});
        framingValid = head && Arrays.equals(Arrays.copyOfRange(data, data.length - 2, data.length), new byte[]{});

        byte[] subData = Arrays.copyOfRange(data, data.length - 3, data.length - 2);
        byte current_checksum = computeChecksum(Arrays.copyOfRange(data, 0, data.length - 3));
        this.checksum = subData;
        checksumValid = subData[0] == current_checksum;

        this.data = data;

        PacketField bleResidueTimeType = PacketField.BLE_Residue_Time;
        if (data.length < PacketField.BLE_Residue_Time.endIndex) {
            androidx.privacysandbox.ads.adservices.java.internal.a_2.t(PacketField.BLE_Residue_Time.endIndex,
                    new StringBuilder("data length: ").append(data.length).append(". bleResidueTime endIdx: "));
        } else {
            byte[] bleResidueTimeByte = Arrays.copyOfRange(data, bleResidueTimeType.startIndex, bleResidueTimeType.endIndex);
            bleResidueTime = bytesToInt(bleResidueTimeByte);
        }

        PacketField BLETimeLimitType = PacketField.BLE_Time_Limit;
        if (data.length < PacketField.BLE_Time_Limit.endIndex) {
            androidx.privacysandbox.ads.adservices.java.internal.a_2.t(PacketField.BLE_Time_Limit.endIndex,
                    new StringBuilder("data length: ").append(data.length).append(". bleTimeLimitType endIdx: "));
        } else {
            byte[] bleTimeLimitByte = Arrays.copyOfRange(data, BLETimeLimitType.startIndex, BLETimeLimitType.endIndex);
            bleTimeLimit = bytesToInt(bleTimeLimitByte);
        }

        PacketField fwVersionType = PacketField.FW_Version;
        if (data.length < PacketField.FW_Version.endIndex) {
            androidx.privacysandbox.ads.adservices.java.internal.a_2.t(PacketField.FW_Version.endIndex,
                    new StringBuilder("data length: ").append(data.length).append(". fwVersionType endIdx: "));
        } else {
            fwVersion = bytesToString(Arrays.copyOfRange(data, fwVersionType.startIndex, fwVersionType.endIndex));
        }

        PacketField fwIDType = PacketField.FW_ID;
        if (data.length < PacketField.FW_ID.endIndex) {
            androidx.privacysandbox.ads.adservices.java.internal.a_2.t(PacketField.FW_ID.endIndex,
                    new StringBuilder("data length: ").append(data.length).append(". fwIDType endIdx: "));
        } else {
            fwId = bytesToString(Arrays.copyOfRange(data, fwIDType.startIndex, fwIDType.endIndex));
        }

        PacketField deviceSNType = PacketField.Device_SN;
        if (data.length < PacketField.Device_SN.endIndex) {
            androidx.privacysandbox.ads.adservices.java.internal.a_2.t(PacketField.Device_SN.endIndex,
                    new StringBuilder("data length: ").append(data.length).append(". deviceSNType endIdx: "));
        } else {
            deviceSn = bytesToString(Arrays.copyOfRange(data, deviceSNType.startIndex, deviceSNType.endIndex)).trim();
        }

        PacketField deviceModeType = PacketField.Device_Mode;
        if (data.length < PacketField.Device_Mode.endIndex) {
            androidx.privacysandbox.ads.adservices.java.internal.a_2.t(PacketField.Device_Mode.endIndex,
                    new StringBuilder("data length ").append(data.length).append(". deviceModeType endIdx: "));
        } else {
            Logger.log("Device mode");
            byte[] deviceModeByte = Arrays.copyOfRange(data, deviceModeType.startIndex, deviceModeType.endIndex);
            int decoded = deviceModeByte[0] & 0xFF;

            i0_2 mode = new i0_2();

            // bit 0: lead type, bit 3: analysis, bit 5: pacemaker, bit 6: MCT mode
            mode.q = decoded % 2 == 0 ? LeadType.lead_3 : LeadType.lead_1;
            Logger.log("Device mode lead type " + mode.q);
            mode.c = ((decoded >> 3) % 2 != 0);
            Logger.log("Device mode hasAnalysis " + mode.c);
            mode.o = (((decoded >> 5) % 2 != 0));
            Logger.log("Device mode hasPacemaker " + mode.o);
            mode.p = (((decoded >> 6) % 2 != 0));
            Logger.log("Device mode isMctMode " + mode.p);

            deviceMode = mode;
        }

        PacketField deviceDurationTimeType = PacketField.Device_Duration_Time;
        if (data.length < PacketField.Device_Duration_Time.endIndex) {
            androidx.privacysandbox.ads.adservices.java.internal.a_2.t(PacketField.Device_Duration_Time.endIndex,
                    new StringBuilder("data length ").append(data.length).append(". deviceDurationTimeType endIdx: "));
        } else {
            byte[] deviceDurationByte = Arrays.copyOfRange(data, deviceDurationTimeType.startIndex, deviceDurationTimeType.endIndex);
            deviceDuration = bytesToUnsigned(deviceDurationByte);
            Logger.log("Device mode duration "+ deviceDuration);
        }

        PacketField PCBASNType = PacketField.PCBA_SN;
        if (data.length < PacketField.PCBA_SN.endIndex) {
            androidx.privacysandbox.ads.adservices.java.internal.a_2.t(PacketField.PCBA_SN.endIndex,
                    new StringBuilder("data length: ").append(data.length).append(". pcbaSNType endIdx: "));
        } else {
            pcbaSn = bytesToString(Arrays.copyOfRange(data, PCBASNType.startIndex, PCBASNType.endIndex));
        }

        PacketField batterySnType = PacketField.Battery_SN;
        if (data.length < PacketField.Battery_SN.endIndex) {
            androidx.privacysandbox.ads.adservices.java.internal.a_2.t(PacketField.Battery_SN.endIndex,
                    new StringBuilder("data length: ").append(data.length).append(". parseBatteryType endIdx: "));
        } else {
            batterySn = bytesToString(Arrays.copyOfRange(data, batterySnType.startIndex, batterySnType.endIndex));
        }

        PacketField userSNType = PacketField.User_SN;
        if (data.length < PacketField.User_SN.endIndex) {
            androidx.privacysandbox.ads.adservices.java.internal.a_2.t(PacketField.User_SN.endIndex,
                    new StringBuilder("data length: ").append(data.length).append(". userSNType endIdx: "));
        } else {
            this.userSnBytes = Arrays.copyOfRange(data, userSNType.startIndex, userSNType.endIndex);
            userSn = bytesToString(userSnBytes).trim();
        }

        PacketField rtcStampType = PacketField.RTC_Stamp;
        if (data.length < PacketField.RTC_Stamp.endIndex) {
            androidx.privacysandbox.ads.adservices.java.internal.a_2.t(PacketField.RTC_Stamp.endIndex,
                    new StringBuilder("data length: ").append(data.length).append(". rtcStampType endIdx: "));
        } else {
            byte[] rtcStampData = Arrays.copyOfRange(data, rtcStampType.startIndex, rtcStampType.endIndex);
            rtcStamp = bytesToTimestamp(rtcStampData);
        }

        // Packet checksum
        byte[] checksum = Arrays.copyOfRange(data, data.length - 3, data.length - 2);
        byte calculatedCheckSum = computeChecksum(Arrays.copyOfRange(data, 0, data.length - 3));
        this.checksum = checksum;
        checksumValid =checksum[0] == calculatedCheckSum;

        PacketField parseBatVoltageType = PacketField.BAT_Voltage;
        if (data.length < PacketField.BAT_Voltage.endIndex) {
            androidx.privacysandbox.ads.adservices.java.internal.a_2.t(PacketField.BAT_Voltage.endIndex,
                    new StringBuilder("data length: ").append(data.length).append(". parseBatVoltageType endIdx: "));
        } else {
            byte[] subBatVoltageData = Arrays.copyOfRange(data, parseBatVoltageType.startIndex, parseBatVoltageType.endIndex);
            batVoltage = bytesToUnsigned(subBatVoltageData);
        }

        PacketField protocolVersionType = PacketField.Protocol_Version;
        if (data.length < PacketField.Protocol_Version.endIndex) {
            androidx.privacysandbox.ads.adservices.java.internal.a_2.t(PacketField.Protocol_Version.endIndex,
                    new StringBuilder("data length: ").append(data.length).append(". protocolVersionType endIdx: "));
        } else {
            byte[] protocolVersion = Arrays.copyOfRange(data, protocolVersionType.startIndex, protocolVersionType.endIndex);
            String pV = bytesToString(protocolVersion);
        }

        PacketField currentDataPageCountType = PacketField.Current_Data_Page_count;
        if (data.length < PacketField.Current_Data_Page_count.endIndex) {
            androidx.privacysandbox.ads.adservices.java.internal.a_2.t(PacketField.Current_Data_Page_count.endIndex,
                    new StringBuilder("data length: ").append(data.length).append(". currentDataPageCountType endIdx: "));
        } else {
            byte[] currentDataPageCountByte = Arrays.copyOfRange(data, currentDataPageCountType.startIndex, currentDataPageCountType.endIndex);
            currentDataPageCount = bytesToUnsigned(currentDataPageCountByte);
            Logger.log("currentDataPageCount: " + currentDataPageCount);
        }

        PacketField deviceErrorCodeType = PacketField.Device_Error_Code;
        if (data.length < PacketField.Device_Error_Code.endIndex) {
            androidx.privacysandbox.ads.adservices.java.internal.a_2.t(PacketField.Device_Error_Code.endIndex,
                    new StringBuilder("data length: ").append(data.length).append(". deviceErrorCodeType endIdx: "));
        } else {
            deviceErrorCode = BluetoothService.bytesToHex(Arrays.copyOfRange(data, deviceErrorCodeType.startIndex, deviceErrorCodeType.endIndex));
            Logger.log("Device Error code: " + deviceErrorCode);
        }

        PacketField hwVersionType = PacketField.HW_Version;
        if (data.length < PacketField.HW_Version.endIndex) {
            androidx.privacysandbox.ads.adservices.java.internal.a_2.t(PacketField.HW_Version.endIndex,
                    new StringBuilder("data length: ").append(data.length).append(". hwVersionType endIdx: "));
        } else {
            hwVersion = bytesToString(Arrays.copyOfRange(data, hwVersionType.startIndex, hwVersionType.endIndex));
            Logger.log("HW Version: " + hwVersion);
        }
    }
}
