/*
 * Gives the byte positions of each field in a 100-byte sensor packet as inclusive start and end
 * values; SensorDataPacket slices with these, so Point1(49, 51) becomes startIndex 49 and endIndex
 * 52, three bytes.
 */
package com.dalmedex.ezyisee.models.entity;

public enum SensorFieldLayout {
    Head(0, 3),
    /**
     * Start_Command and Package_Label overlap Head and the fields after RTC_Stamp rather than
     * occupying their own bytes.
     */
    Start_Command(1, 1),
    RTC_Stamp(4, 9),
    BAT_Voltage(12, 13),
    BAT_Level(14, 14),
    Residue_Time(15, 18),
    Use_Time(19, 22),
    Package_Counter(23, 23),
    Package_Label(4, 24),
    Event_Status(24, 24),
    G_Sensor_X(44, 44),
    G_Sensor_Y(46, 46),
    G_Sensor_Z(48, 48),
    Point1(49, 51),
    Point2(52, 54),
    Point3(55, 57),
    Point4(58, 60),
    Point5(61, 63),
    Point6(64, 66),
    Point7(67, 69),
    Point8(70, 72),
    Point9(73, 75),
    Point10(76, 78),
    Point11(79, 81),
    Point12(82, 84),
    Point13(85, 87),
    Point14(88, 90),
    Point15(91, 93),
    Point16(94, 96),
    Check_Sum(97, 97),
    Footer(98, 99);

    public final int endIndex;
    public final int startIndex;

    SensorFieldLayout(int start, int end) {
        this.startIndex = start;
        // Stored as an exclusive bound for Arrays.copyOfRange
        this.endIndex = end + 1;
    }
}
