package state;

/**
 * The flow a dual (agent and partner) 1562 FOTA runs next.
 */
public enum DualAction {
    UNKNOWN,
    StartFota,
    TwsCommit,
    Reset,
    Cancel,
    FotaComplete,
    RestoreNewFileSystem,
    UpdateNvr
}
