package lead;

/** The UG03 lead mode, bit 0 of the device-mode byte. */
public enum LeadType {
    lead_1,
    lead_3
}
