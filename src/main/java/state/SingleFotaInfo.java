package state;

/**
 * What a single query found on the agent: its firmware version, the earbud it names and the low
 * byte of its FOTA state.
 */
public final class SingleFotaInfo {
    public String version;
    public String name;
    public byte state;
}
