package priority;

/**
 * Scheduling priority of a TxData: GeneralHost.enqueue puts High, Middle and Low entries in the
 * scheduler's matching queue, and a Low entry frees the in-flight slot at once.
 */
public enum Priority {
    High,
    Middle,
    Low
}
