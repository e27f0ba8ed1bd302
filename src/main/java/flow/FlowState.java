package flow;

/**
 * Action of a single-device FOTA run.
 */
public enum FlowState {
    UNKNOWN,
    StartFota,
    Commit
}
