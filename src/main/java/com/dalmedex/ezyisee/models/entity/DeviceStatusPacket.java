/*
 * Decodes a device-information reply into public fields. The constructor sets valid by comparing
 * the two-byte head with the GET_DEVICE_INFORMATION command and the two-byte tail with the footer.
 * It then checks the checksum byte just before the tail, slices each field by its DataFieldLayout
 * bounds and converts it with inherited PacketCodec helpers. Each field is guarded on its own: one
 * that lies past the received length is logged as an error and left at its default, so a short
 * reply still gives a partly filled object.
 */
package com.dalmedex.ezyisee.models.entity;

import codec.PacketCodec;
import com.usvigilant.www.smartclipsdk.bluetooth.BluetoothService;
import logging.Logger;

import java.util.Arrays;

public final class DeviceStatusPacket extends PacketCodec {
    public String batterySn;
    public int batVoltage;
    public int deviceMode;
    public String deviceSn;
    public String dayVersion;
    public String fwId;
    public String fwVersion;
    public String macAddress;
    public String patientSn;
    public int useTime;
    /**
     * True only when both the two-byte head and the two-byte tail match; the checksum outcome is
     * kept apart in checksumValid and does not affect it.
     */
    public final boolean valid;
    /**
     * Raw Residue_Time value divided by 16, truncating; stays 0 when the reply is too short.
     */
    public int residueTime;
    /**
     * Twice the two-byte Time_Limit value; 0 when the reply is too short.
     */
    public int timeLimit;
    public long recordingDuration;
    public String pcbaSn;

    /**
     * Expects the whole reply from head to tail; the array is stored by reference in super.data
     * and is not modified here.
     */
    public DeviceStatusPacket(byte[] data) {
        DataFieldLayout headField = DataFieldLayout.Head;
        // Head covers bytes 0 and 1; for a reply shorter than two bytes copyOfRange pads with
        // zeros instead of throwing, and an empty array still works.
        byte[] headSlice = Arrays.copyOfRange(data, headField.startIndex, headField.endIndex);
        // Only the first two bytes of the command array are used, matching the Head width.
        byte[] expectedHead = Arrays.copyOf(BluetoothService.Command.GET_DEVICE_INFORMATION.getCommand(), 2);
        boolean headMatch = Arrays.equals(headSlice, expectedHead);

        boolean tailMatch = false;
        // Without this guard copyOfRange would get a negative start for replies under two bytes;
        // tailMatch then stays false.
        if (data.length >= 2) {
            byte[] tailSlice = Arrays.copyOfRange(data, data.length - 2, data.length);
            byte[] expectedTail = BluetoothService.CommandField.FOOTER.getHex();
            tailMatch = Arrays.equals(tailSlice, expectedTail);
        }

        this.valid = headMatch && tailMatch;

        // The checksum byte sits right before the two-byte tail
        if (data.length >= 3) {
            byte[] checksumCopy = Arrays.copyOfRange(data, data.length - 3, data.length - 2);
            // The summed range stops before the checksum byte: for a 10-byte reply it covers bytes
            // 0 to 6, the checksum is byte 7 and the tail is bytes 8 and 9.
            byte[] sumCopy = Arrays.copyOfRange(data, 0, data.length - 3);
            byte computedSum = computeChecksum(sumCopy);
            super.checksum = checksumCopy;
            // With fewer than three bytes neither checksum nor checksumValid is assigned by this
            // constructor.
            super.checksumValid = (computedSum == checksumCopy[0]);
        }
        super.data = data;

        // Fields that lie beyond the received data are reported and skipped
        DataFieldLayout rtField = DataFieldLayout.Residue_Time;
        // Residue_Time has exclusive end 39, so any reply of 38 bytes or fewer logs both numbers
        // and leaves residueTime at 0.
        if (data.length < rtField.endIndex) {
            StringBuilder sb = new StringBuilder();
            sb.append("data length: ").append(data.length).append(". residueTime endIdx: ");
            Logger.error(sb.append(rtField.endIndex).toString());
        } else {
            byte[] rtBytes = Arrays.copyOfRange(data, rtField.startIndex, rtField.endIndex);
            int rtVal = bytesToTime(rtBytes);
            // Integer division truncates: a raw value of 100 gives 6.
            this.residueTime = rtVal / 16;
        }

        DataFieldLayout utField = DataFieldLayout.Use_Time;
        // Same length check and divide-by-16 scaling as residue time, applied to bytes 39 to 42.
        if (data.length < utField.endIndex) {
            StringBuilder sb = new StringBuilder();
            sb.append("data length: ").append(data.length).append(". useTimeType endIdx: ");
            Logger.error(sb.append(utField.endIndex).toString());
        } else {
            byte[] utBytes = Arrays.copyOfRange(data, utField.startIndex, utField.endIndex);
            int utVal = bytesToTime(utBytes);
            this.useTime = utVal / 16;
        }

        DataFieldLayout fwvField = DataFieldLayout.FW_Version;
        if (data.length < fwvField.endIndex) {
            StringBuilder sb = new StringBuilder();
            sb.append("data length: ").append(data.length).append(". fwVersionType endIdx: ");
            Logger.error(sb.append(fwvField.endIndex).toString());
        } else {
            // FW_Version is nine bytes, positions 18 to 26, turned into text by the inherited
            // bytesToString.
            byte[] fwvBytes = Arrays.copyOfRange(data, fwvField.startIndex, fwvField.endIndex);
            String fwv = bytesToString(fwvBytes);
            this.fwVersion = fwv;
        }

        DataFieldLayout fidField = DataFieldLayout.FW_ID;
        if (data.length < fidField.endIndex) {
            StringBuilder sb = new StringBuilder();
            sb.append("data length: ").append(data.length).append(". fwIDType endIdx: ");
            Logger.error(sb.append(fidField.endIndex).toString());
        } else {
            byte[] fidBytes = Arrays.copyOfRange(data, fidField.startIndex, fidField.endIndex);
            String fid = bytesToString(fidBytes);
            this.fwId = fid;
        }

        DataFieldLayout dsnField = DataFieldLayout.Device_SN;
        if (data.length < dsnField.endIndex) {
            StringBuilder sb = new StringBuilder();
            sb.append("data length: ").append(data.length).append(". deviceSNType endIdx: ");
            Logger.error(sb.append(dsnField.endIndex).toString());
        } else {
            byte[] dsnBytes = Arrays.copyOfRange(data, dsnField.startIndex, dsnField.endIndex);
            String dsn = bytesToString(dsnBytes);
            this.deviceSn = dsn;
        }

        DataFieldLayout macField = DataFieldLayout.MAC_Address;
        // Passing this check means at least 112 bytes, so macBytes always holds six entries and
        // indices 0 to 5 are in range.
        if (data.length < macField.endIndex) {
            StringBuilder sb = new StringBuilder();
            sb.append("data length: ").append(data.length).append(". macAddressType endIdx: ");
            Logger.error(sb.append(macField.endIndex).toString());
        } else {
            byte[] macBytes = Arrays.copyOfRange(data, macField.startIndex, macField.endIndex);
            // The address bytes are stored in reverse order
            String mac = "" + BluetoothService.bytesToHex(new byte[]{macBytes[5]});
            mac = new StringBuilder(mac).append(BluetoothService.bytesToHex(new byte[]{macBytes[4]})).toString();
            mac = new StringBuilder(mac).append(BluetoothService.bytesToHex(new byte[]{macBytes[3]})).toString();
            mac = new StringBuilder(mac).append(BluetoothService.bytesToHex(new byte[]{macBytes[2]})).toString();
            mac = new StringBuilder(mac).append(BluetoothService.bytesToHex(new byte[]{macBytes[1]})).toString();
            // Each byte's hex string is appended with nothing between them, so for received bytes
            // b0 to b5 the text for b5 comes first and the text for b0 last.
            this.macAddress = new StringBuilder(mac).append(BluetoothService.bytesToHex(new byte[]{macBytes[0]})).toString();
        }

        DataFieldLayout pcbaField = DataFieldLayout.PCBA_SN;
        if (data.length < pcbaField.endIndex) {
            StringBuilder sb = new StringBuilder();
            sb.append("data length: ").append(data.length).append(". pcbaSNType endIdx: ");
            Logger.error(sb.append(pcbaField.endIndex).toString());
        } else {
            byte[] pcbaBytes = Arrays.copyOfRange(data, pcbaField.startIndex, pcbaField.endIndex);
            String pcbaSN = bytesToString(pcbaBytes);
            this.pcbaSn = pcbaSN;
        }

        DataFieldLayout batteryField = DataFieldLayout.Battery_SN;
        if (data.length < batteryField.endIndex) {
            StringBuilder sb = new StringBuilder();
            sb.append("data length: ").append(data.length).append(". parseBatteryType endIdx: ");
            Logger.error(sb.append(batteryField.endIndex).toString());
        } else {
            byte[] batteryBytes = Arrays.copyOfRange(data, batteryField.startIndex, batteryField.endIndex);
            String batterySn = bytesToString(batteryBytes);
            this.batterySn = batterySn;
        }

        DataFieldLayout patientField = DataFieldLayout.Patient_SN;
        if (data.length < patientField.endIndex) {
            StringBuilder sb = new StringBuilder();
            sb.append("data length: ").append(data.length).append(". patientSNType endIdx: ");
            Logger.error(sb.append(patientField.endIndex).toString());
        } else {
            byte[] patientBytes = Arrays.copyOfRange(data, patientField.startIndex, patientField.endIndex);
            String patientSn = bytesToString(patientBytes);
            this.patientSn = patientSn;
        }

        DataFieldLayout rtcField = DataFieldLayout.RTC_Stamp;
        if (data.length < rtcField.endIndex) {
            StringBuilder sb = new StringBuilder();
            sb.append("data length: ").append(data.length).append(". rtcStampType endIdx: ");
            Logger.error(sb.append(rtcField.endIndex).toString());
        } else {
            byte[] rtcBytes = Arrays.copyOfRange(data, rtcField.startIndex, rtcField.endIndex);
            // Eight bytes, positions 4 to 11, stored into the inherited rtcStamp rather than a
            // field of this class.
            long rtcStamp = bytesToLong(rtcBytes);
            this.rtcStamp = rtcStamp;
        }

        DataFieldLayout dvField = DataFieldLayout.Day_Version;
        if (data.length < dvField.endIndex) {
            StringBuilder sb = new StringBuilder();
            sb.append("data length: ").append(data.length).append(". dayVersionType endIdx: ");
            Logger.error(sb.append(dvField.endIndex).toString());
        } else {
            byte[] dvBytes = Arrays.copyOfRange(data, dvField.startIndex, dvField.endIndex);
            int dv = bytesToInt(dvBytes);
            // dayVersion holds the decimal text of the single byte at position 17, as bytesToInt
            // reads it.
            this.dayVersion = String.valueOf(dv);
        }

        // checksum again
        if (data.length >= 3) {
            byte[] checksumSlice2 = Arrays.copyOfRange(data, data.length - 3, data.length - 2);
            byte sum2 = computeChecksum(Arrays.copyOfRange(data, 0, data.length - 3));
            this.checksum = checksumSlice2;
            this.checksumValid = (checksumSlice2[0] == sum2);
        }

        DataFieldLayout vField = DataFieldLayout.BAT_Voltage;
        if (data.length < vField.endIndex) {
            StringBuilder sb = new StringBuilder();
            sb.append("data length: ").append(data.length).append(". parseBatVoltageType endIdx: ");
            Logger.error(sb.append(vField.endIndex).toString());
        } else {
            byte[] vBytes = Arrays.copyOfRange(data, vField.startIndex, vField.endIndex);
            // Stored as read from bytes 116 and 117, with no scaling.
            int vVal = bytesToInt(vBytes);
            this.batVoltage = vVal;
        }

        DataFieldLayout tlField = DataFieldLayout.Time_Limit;
        if (data.length < tlField.endIndex) {
            StringBuilder sb = new StringBuilder();
            sb.append("data length: ").append(data.length).append(". timeLimitType endIdx: ");
            Logger.error(sb.append(tlField.endIndex).toString());
        } else {
            byte[] tlBytes = Arrays.copyOfRange(data, tlField.startIndex, tlField.endIndex);
            int rawLimit = bytesToInt(tlBytes);
            // Shifting right 8, multiplying by 256 and adding the low byte rebuilds rawLimit
            // exactly, so the result is simply twice it: raw 258 gives hi 256, lo 2 and timeLimit
            // 516.
            int hi = (rawLimit >> 8) * 256;
            int lo = rawLimit & 0xFF;
            int timeLimit = (hi + lo) * 2;
            this.timeLimit = timeLimit;
        }

        DataFieldLayout dmField = DataFieldLayout.Device_Mode;
        if (data.length < dmField.endIndex) {
            StringBuilder sb = new StringBuilder();
            sb.append("data length: ").append(data.length).append(". deviceModeType endIdx: ");
            Logger.error(sb.append(dmField.endIndex).toString());
        } else {
            byte[] dmBytes = Arrays.copyOfRange(data, dmField.startIndex, dmField.endIndex);
            // Single byte at position 130; the value is also written to the log.
            int dm = bytesToInt(dmBytes);
            this.deviceMode = dm;
            StringBuilder s = new StringBuilder();
            s.append("Device mode: ").append(dm);
            Logger.log(s.toString());
        }

        DataFieldLayout rdField = DataFieldLayout.Recording_Duration;
        // Last field parsed; its exclusive end of 139 is the shortest reply length from which
        // every field here is filled.
        if (data.length < rdField.endIndex) {
            StringBuilder sb = new StringBuilder();
            sb.append("data length: ").append(data.length).append(". recordingDuration endIdx: ");
            Logger.error(sb.append(rdField.endIndex).toString());
        } else {
            byte[] rdBytes = Arrays.copyOfRange(data, rdField.startIndex, rdField.endIndex);
            // Eight bytes, positions 131 to 138, read as one long and logged.
            long rd = bytesToLong(rdBytes);
            this.recordingDuration = rd;
            StringBuilder s = new StringBuilder();
            s.append("Recording duration: ").append(rd);
            Logger.log(s.toString());
        }
    }
}
