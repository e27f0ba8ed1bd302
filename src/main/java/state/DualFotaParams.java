package state;

/**
 * Parameters of a dual 1562 FOTA: the battery level an earbud needs, and the action posted to run
 * next.
 */
public final class DualFotaParams {
    public int threshold;
    public DualAction action;
}
