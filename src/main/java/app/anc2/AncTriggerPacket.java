/*
 * Plain holder for six public bytes: the five-argument constructor fills every field except
 * reserved, which it sets to zero, and the no-argument constructor leaves all six at zero.
 */
package app.anc2;

public final class AncTriggerPacket {
    public AncTriggerPacket() {}

    public byte firstByte;
    public byte secondByte;
    public byte thirdByte;
    public byte fourthByte;
    public byte reserved;
    public byte lastByte;

    public AncTriggerPacket(byte firstByte, byte secondByte, byte thirdByte, byte fourthByte, byte lastByte) {
        this.firstByte = firstByte;
        this.secondByte = secondByte;
        this.thirdByte = thirdByte;
        this.fourthByte = fourthByte;
        this.reserved = 0;
        this.lastByte = lastByte;
    }
}
