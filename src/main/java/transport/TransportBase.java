/*
 * Cuts a received byte stream into whole packets and queues them. In mode 0, parseInput queues its
 * input unchanged. In other modes it appends the bytes to the shared pending list and then cuts
 * either length-prefixed frames, chosen by their first byte, or frames that end at a two-byte
 * terminator. Bytes that do not yet form a whole frame stay in pending for the next call. Each
 * complete frame goes through enqueuePacket into packetQueue, which removeFirstPacket drains from
 * the front, while addPacket feeds the separate rawQueue. Each queue is locked on itself, but
 * pending is used without a lock.
 */
package transport;

import logging.LogHelper;

import buffer.BoundedByteQueue;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.ArrayList;

import util.ByteUtils;

public final class TransportBase {
    public static String TAG = "AbstractTransport";
    public final BoundedByteQueue packetQueue;
    /**
     * Bytes that are not yet part of a complete frame. Frames are always taken from its front, and
     * leftover bytes wait for the next parseInput call.
     */
    public final ArrayList<Byte> pending;
    public LorvevelLogger logger = LorvevelLogger.getInstance();
    /**
     * Selects the framing in parseInput: 0 passes data through, 1 splits by the leading byte, and
     * any other value cuts at terminators.
     */
    public int mode;
    /**
     * Outgoing packets, cut by the host to its packet size; packetQueue holds the received ones.
     */
    public final BoundedByteQueue rawQueue;

    /**
     * Both queues get the same size argument of 500, and pending starts empty.
     */
    public TransportBase(int i) {
        this.mode = i;
        this.rawQueue = new BoundedByteQueue(500);
        this.packetQueue = new BoundedByteQueue(500);
        this.pending = new ArrayList<>();
    }

    // Mode 0 passes the data through; mode 1 splits HCI event, ACL and RACE frames;
    // other modes cut the packets ending in CR LF or 0xAA 0x44.
    public final boolean parseInput(byte[] bArr) {
        switch (this.mode) {
            case 0:
                enqueuePacket(bArr);
                return true;
            case 1: {
                int i = 0;
                // The loop index comes from the return value of appendByte, so that value decides
                // how far each step advances.
                while (i < bArr.length) {
                    i = LogHelper.appendByte(bArr[i], this.pending, i, 1);
                }
                // Becomes true once at least one frame is cut during this call; dropping noise
                // bytes does not set it.
                boolean z = false;
                // Each pass looks at the first pending byte: 4 starts an event frame, 2 an ACL
                // frame, and 5, 21 or 7 a RACE frame; any other byte is dropped. A single leftover
                // byte is kept until more input arrives.
                while (this.pending.size() >= 2) {
                    if (this.pending.get(0).byteValue() == 4) {
                        if (this.pending.size() > 1) {
                            byte byteValue = this.pending.get(1).byteValue();
                            // An event frame needs 0xFF, 0x0E or 0x0F as its second byte.
                            // Otherwise one byte is dropped and the scan goes on with the rest.
                            if (byteValue != -1 && byteValue != 14 && byteValue != 15) {
                                this.logger.e(TAG, "error = <<Noise?>> parsing_hci_event");
                                this.pending.remove(0);
                                continue;
                            }
                        }
                        // The length byte has not arrived yet.
                        if (this.pending.size() < 3) {
                            return z;
                        }
                        // The frame length is the third byte, read unsigned, plus 3 header bytes;
                        // for example 04 0E 04 gives 4 + 3 = 7 bytes.
                        int i2 = (this.pending.get(2).byteValue() & 255) + 3;
                        // The frame is incomplete, so its bytes are kept and the result so far is
                        // returned.
                        if (this.pending.size() < i2) {
                            return z;
                        }
                        byte[] bArr2 = new byte[i2];
                        // Each byte is removed from index 0, so afterwards pending starts at the
                        // next frame.
                        for (int i3 = 0; i3 < i2; i3++) {
                            bArr2[i3] = this.pending.get(0).byteValue();
                            this.pending.remove(0);
                        }
                        enqueuePacket(bArr2);
                    } else if (this.pending.get(0).byteValue() == 2) {
                        // An ACL frame must start with 02 00 0F; this is checked only once three
                        // bytes are present.
                        if (this.pending.size() > 2 && (this.pending.get(1).byteValue() != 0 || this.pending.get(2).byteValue() != 15)) {
                            this.logger.e(TAG, "error = <<Noise?>> parsing_acl");
                            this.pending.remove(0);
                            continue;
                        }
                        if (this.pending.size() < 5) {
                            return z;
                        }
                        // combineBytes builds the body length from bytes 3 and 4, and the 5 header
                        // bytes are added to it; a body of 10 gives a 15-byte frame.
                        int combineBytes = ByteUtils.combineBytes(this.pending.get(4), this.pending.get(3));
                        int i4 = combineBytes + 5;
                        // A length over 2000 or an empty body counts as noise: one byte is dropped
                        // and the scan starts again at the next byte.
                        if (i4 > 2000) {
                            this.logger.e(TAG, "error = <<Noise?>> ACL lenght > 2000");
                            this.pending.remove(0);
                            continue;
                        }
                        if (combineBytes == 0) {
                            this.logger.e(TAG, "error = <<Noise?>> ACL body_len == 0");
                            this.pending.remove(0);
                            continue;
                        }
                        if (this.pending.size() < i4) {
                            return z;
                        }
                        byte[] bArr3 = new byte[i4];
                        for (int i5 = 0; i5 < i4; i5++) {
                            bArr3[i5] = this.pending.get(0).byteValue();
                            this.pending.remove(0);
                        }
                        enqueuePacket(bArr3);
                    } else if (this.pending.get(0).byteValue() != 5 && this.pending.get(0).byteValue() != 21) {
                        if (this.pending.get(0).byteValue() != 7) {
                            this.pending.remove(0);
                            continue;
                        }
                        // parseRace returns false both for an incomplete frame and after dropping
                        // a noise byte. In either case this call stops, and the remaining bytes
                        // wait for the next input.
                        if (!parseRace()) {
                            return z;
                        }
                    } else if (!parseRace()) {
                        return z;
                    }
                    z = true;
                }
                return z;
            }
            default: {
                int i6 = 0;
                while (i6 < bArr.length) {
                    i6 = LogHelper.appendByte(bArr[i6], this.pending, i6, 1);
                }
                boolean z2 = false;
                // The scan position of a possible terminator's first byte within pending.
                int i7 = 0;
                while (this.pending.size() >= 2) {
                    // If the scan passes 2000 positions without a terminator, all pending bytes
                    // are discarded.
                    if (i7 > 2000) {
                        LorvevelLogger lorvevelLogger = this.logger;
                        String str = TAG;
                        lorvevelLogger.d(str, "error = pattern not found; length is " + this.pending.size() + " > 2000");
                        this.pending.clear();
                        break;
                    }
                    int i;
                    // Reaching the last byte without a match leaves i at 0, which ends the scan
                    // and keeps the bytes.
                    if (i7 >= this.pending.size() - 1) {
                        i = 0;
                    } else {
                        if ((this.pending.get(i7).byteValue() != 13 || this.pending.get(i7 + 1).byteValue() != 10)
                                && (this.pending.get(i7).byteValue() != (byte) 0xAA || this.pending.get(i7 + 1).byteValue() != 68)) {
                            i7++;
                            continue;
                        }
                        // The frame includes the terminator; a match at position 5 gives a 7-byte
                        // frame.
                        i = i7 + 2;
                    }
                    if (i != 0) {
                        byte[] bArr4 = new byte[i];
                        for (int i8 = 0; i8 < i; i8++) {
                            bArr4[i8] = this.pending.get(0).byteValue();
                            this.pending.remove(0);
                        }
                        enqueuePacket(bArr4);
                        z2 = true;
                        // The front bytes were removed, so scanning starts again at 0.
                        i7 = 0;
                        continue;
                    }
                    // No terminator was found, so the scan stops.
                    break;
                }
                return z2;
            }
        }
    }

    /**
     * Adds a frame while holding the packetQueue lock. An exception from the queue is logged and
     * swallowed, and the frame is not retried.
     */
    public final void enqueuePacket(byte[] bArr) {
        synchronized (this.packetQueue) {
            try {
                this.packetQueue.add(bArr);
            } catch (Exception e) {
                this.logger.e(e);
            }
        }
    }

    /**
     * Same pattern as enqueuePacket, but for rawQueue.
     */
    public final void addPacket(byte[] bArr) {
        synchronized (this.rawQueue) {
            try {
                this.rawQueue.add(bArr);
            } catch (Exception e) {
                this.logger.e(e);
            }
        }
    }

    // Cuts one RACE frame (4-byte header, body length in bytes 2 and 3) off the pending bytes.
    public boolean parseRace() {
        // The whole 4-byte header is needed before the length is known.
        if (this.pending.size() < 4) {
            return false;
        }
        // The frame length is the body length plus the 4 header bytes; a body of 6 gives a 10-byte
        // frame.
        int combineBytes = ByteUtils.combineBytes(this.pending.get(3), this.pending.get(2));
        int i = combineBytes + 4;
        // Each rejection drops one leading byte and returns false, just as for an incomplete
        // frame, so the caller cannot tell the two cases apart.
        if (i > 2000) {
            this.logger.e(TAG, "error = <<Noise?>> ACL lenght > 2000");
            this.pending.remove(0);
            return false;
        }
        // A frame shorter than 6 bytes means a body shorter than 2 bytes.
        if (i < 6) {
            this.logger.e(TAG, "error = <<Noise?>> RACE lenght < 6, wrong format");
            this.pending.remove(0);
            return false;
        }
        if (combineBytes == 0) {
            this.logger.e(TAG, "error = <<Noise?>> RACE body_len == 0");
            this.pending.remove(0);
            return false;
        }
        if (this.pending.size() < i) {
            return false;
        }
        byte[] bArr = new byte[i];
        for (int i2 = 0; i2 < i; i2++) {
            bArr[i2] = this.pending.get(0).byteValue();
            this.pending.remove(0);
        }
        enqueuePacket(bArr);
        return true;
    }

    /**
     * Drops the oldest queued frame; any exception from the queue is logged and swallowed.
     */
    public final void removeFirstPacket() {
        synchronized (this.packetQueue) {
            try {
                this.packetQueue.remove(0);
            } catch (Exception e) {
                this.logger.e(e);
            }
        }
    }
}
