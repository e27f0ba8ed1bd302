package app.io;

/**
 * Stand-in of the baseline-profile installer's per-dex profile data (a library served only as an
 * AAR); the reader only holds an array of them.
 */
public final class ResponseMessage {
}
