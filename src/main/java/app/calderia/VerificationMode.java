/*
 * How a failed check reacts when its value is read: throw, log, or stay silent.
 */
package app.calderia;

public enum VerificationMode {
    STRICT,
    LOG,
    QUIET;
}
