package state;

/**
 * Kind of update the FOTA parameters are for.
 */
public enum FotaMode {
    Fota
}
