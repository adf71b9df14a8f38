/*
 * Describes where each field of a device-information reply lies in the byte array, as inclusive
 * start and end positions; DeviceStatusPacket slices replies with these, so Residue_Time(35, 38)
 * becomes startIndex 35 and endIndex 39, a four-byte slice.
 */
package com.dalmedex.ezyisee.models.entity;

public enum DataFieldLayout {
    Head(0, 1),
    /**
     * Data covers positions 4 through 118 and overlaps the narrower fields listed after it.
     */
    Data(4, 118),
    RTC_Stamp(4, 11),
    Correction_Stamp(12, 15),
    BAT_Level(16, 16),
    Day_Version(17, 17),
    FW_Version(18, 26),
    FW_ID(27, 34),
    Residue_Time(35, 38),
    Use_Time(39, 42),
    PCBA_SN(43, 53),
    Device_SN(54, 64),
    Patient_SN(65, 75),
    Battery_SN(76, 85),
    Device_Error_Code(86, 89),
    Main_Board_Version(90, 97),
    Carry_Board_Version(98, 105),
    MAC_Address(106, 111),
    BLE_FW(112, 115),
    BAT_Voltage(116, 117),
    Usage_Count(118, 119),
    Current_Data_Page_count(120, 127),
    Time_Limit(128, 129),
    Device_Mode(130, 130),
    Recording_Duration(131, 138),
    Ble_Protocol_Version(139, 143);

    final int endIndex;
    final int startIndex;

    DataFieldLayout(int start, int end) {
        this.startIndex = start;
        // Stored as an exclusive bound for Arrays.copyOfRange
        this.endIndex = end + 1;
    }
}
