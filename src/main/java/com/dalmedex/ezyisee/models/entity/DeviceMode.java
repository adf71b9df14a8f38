/*
 * Holds a UG03 device's mode as a lead type and three feature flags.
 */
package com.dalmedex.ezyisee.models.entity;

import lead.LeadType;

/** The UG03 device-mode byte (DeviceStatus.deviceMode). */
public final class DeviceMode {
    /**
     * When lead_1, the live screen draws lead 1 only, whatever the check boxes say.
     */
    public LeadType leadType;
    public boolean hasAnalysis;
    public boolean hasPacemaker;
    public boolean isMctMode;
}
