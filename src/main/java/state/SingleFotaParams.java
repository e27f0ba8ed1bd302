package state;

/**
 * Parameters of a single 1562 FOTA: commands in flight per stage, the battery level the agent
 * needs, the delay before a stage sends on, and the action posted to run next.
 */
public final class SingleFotaParams {
    public int retryLimit;
    public int threshold;
    public int delayMs;
    public SingleAction action;
}
