package flow;

/**
 * Action of a dual (agent and partner) FOTA run, decided from the two queried states.
 */
public enum FotaState {
    UNKNOWN,
    StartFota,
    RoleSwitch,
    TwsCommit,
    Commit
}
