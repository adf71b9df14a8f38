/*
 * Inclusive byte positions of a streaming data frame, stored with an exclusive endIndex of end +
 * 1. The Lead_1 to Lead_3 ranges, 27–98, match the literal indices WaveformBuffer reads.
 */
package com.dalmedex.ezyisee.models.entity;

public enum PacketLayout {
    Head(0, 3),
    RTC_Stamp(4, 9),
    Package_Counter(10, 10),
    Event_Status(11, 11),
    Pacemaker(12, 13),
    BAT_Voltage(14, 15),
    BLE_Residue_Time(16, 19),
    Device_Use_Time(20, 23),
    G_Sensor_X(24, 24),
    G_Sensor_Y(25, 25),
    G_Sensor_Z(26, 26),
    Lead_1(27, 50),
    Lead_2(51, 74),
    Lead_3(75, 98),
    Heart_Rate(99, 100),
    Payload_Checksum(116, 119),
    Backup_Payload(120, 235),
    Packet_Checksum(240, 241),
    Footer(242, 243);

    public final int startIndex;
    public final int endIndex;

    PacketLayout(int start, int end) {
        startIndex = start;
        endIndex = end + 1;
    }
}
