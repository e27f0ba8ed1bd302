package state;

/**
 * What a dual query found: the firmware version and the FOTA state of each earbud. A state is the
 * 16-bit word the device reports (0xFFFF until queried).
 */
public final class FotaEvents {
    public String agentVersion;
    public String partnerVersion;
    public int agentState = 0xFFFF;
    public int partnerState = 0xFFFF;
}
