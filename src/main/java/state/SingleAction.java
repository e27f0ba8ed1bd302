package state;

/**
 * The flow a single (agent only) 1562 FOTA runs next.
 */
public enum SingleAction {
    UNKNOWN,
    StartFota,
    Commit,
    Reset,
    Cancel,
    FotaComplete,
    RestoreNewFileSystem
}
