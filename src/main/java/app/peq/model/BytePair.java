/*
 * Two mutable bytes; PeqManager keeps its partnerInfo in one.
 */
package app.peq.model;

public final class BytePair {
    public byte first;
    public byte second;
}
