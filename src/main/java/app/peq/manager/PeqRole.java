/*
 * PeqManager queues fewer stages for AGENT or CLIENT; DUAL passes both role checks.
 */
package app.peq.manager;

public enum PeqRole {
    AGENT,
    CLIENT,
    DUAL,
}
