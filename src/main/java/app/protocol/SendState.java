/*
 * Send states of a command; Command starts each one at NotSend.
 */
package app.protocol;

public enum SendState {
    NotSend,
    Sent,
    Success,
    Error
}
