/*
 * Byte ranges of the device-information reply, given as inclusive start and end positions. The
 * constructor stores end + 1, so endIndex is exclusive and goes straight into Arrays.copyOfRange.
 * For example, FW_Version(15, 23) gives startIndex 15 and endIndex 24, a nine-byte slice.
 */
package com.dalmedex.ezyisee.models.entity;

public enum PacketField {
    Head(0, 1),
    Data(4, 125),
    Protocol_Version(4, 8),
    RTC_Stamp(9, 14),
    FW_Version(15, 23),
    FW_ID(24, 31),
    Device_Mode(32, 34),
    PCBA_SN(35, 45),
    Battery_SN(46, 55),
    Device_SN(56, 66),
    User_SN(71, 90),
    BLE_Time_Limit(91, 92),
    BLE_Residue_Time(93, 96),
    BAT_Voltage(97, 98),
    Current_Data_Page_count(99, 106),
    Device_Error_Code(107, 110),
    HW_Version(111, 132),
    Usage_Count(133, 134),
    Humidity(135, 135),
    Temperature(136, 136),
    Device_Duration_Time(137, 138),
    Bin_Format_Version(139, 143),
    Usb_Protocol_Version(144, 148),
    Big_File_Page_Size(149, 150),
    Bradycardia_Threshold(151, 152),
    Tachycardia_Threshold(153, 154),
    Af_Threshold(155, 156),
    Long_Pass_Threshold(157, 158),
    Pairing_Mode_Residue_Time(159, 160);

    int startIndex;
    int endIndex;

    PacketField(int start, int end) {
        this.startIndex = start;
        this.endIndex = end + 1;
    }
}
