/*
 * Builds one outgoing frame from a flags byte, the opcode, a two-byte little-endian length, the
 * two-byte little-endian size field and the payload bytes.
 */
package app.protocol;

import logging.LogHelper;

import java.util.ArrayList;

public class Command {
    public static boolean useFlags = false;
    public final byte opcode;
    public byte flags = (byte) 16;
    public int length;
    public final byte[] header = new byte[2];   // holds the length
    public byte[] sizeBytes = new byte[2];
    public byte[] payload;
    public SendState state = SendState.NotSend;
    public int sequence;
    public byte[] reserved1 = new byte[4];
    public byte[] reserved2 = new byte[4];

    public Command(byte[] payload, byte opcode, int size) {
        this.opcode = opcode;
        // Little-endian: size 0x0102 becomes {0x02, 0x01}.
        this.sizeBytes = new byte[]{(byte) (size & 0xff), (byte) ((size >> 8) & 0xff)};
        setPayload(payload);
    }

    public Command(int size) {
        // Opcode 0x5A (90) is the value isLegacy checks for.
        this(null, (byte) (0x5A), size);
        this.flags = 0;
    }

    public final byte[] encode() {
        // The flags field is used only while the static useFlags is set; otherwise the first byte
        // is just 5.
        return useFlags ? toBytes(flags) : toBytes((byte) 0);
    }

    public final byte[] toBytes(byte flags) {
        ArrayList<Byte> bytes = new ArrayList<Byte>();
        // Bits 0 and 2 are always set: flags 0 gives 0x05, and flags 16 gives 0x15.
        bytes.add((byte) (flags | 5));
        bytes.add(opcode);
        bytes.add(header[0]);
        bytes.add(header[1]);
        bytes.add(sizeBytes[0]);
        bytes.add(sizeBytes[1]);
        if (payload != null) {
            // The loop body is empty; the next index comes from the return value of
            // LogHelper.addByte.
            for (int i = 0, len = payload.length; i < len; i = LogHelper.addByte(payload[i], bytes, i, 1)) {
            }
        }
        Byte[] bAry = bytes.toArray(new Byte[bytes.size()]);
        byte[] buf = new byte[bAry.length];
        for (int i = 0, len = bAry.length; i < len; i++) {
            buf[i] = bAry[i];
        }
        return buf;
    }

    public final boolean isLegacy() {
        boolean z = false;
        if (this.opcode == 90) {
            z = true;
        }
        return z;
    }

    public final void setPayload(byte[] newPayload) {
        payload = newPayload;
        // Length counts the two size bytes plus the payload: a 3-byte payload gives 5, stored as
        // {0x05, 0x00}, and a null payload gives 2.
        length = sizeBytes.length;
        if (newPayload != null) {
            length += newPayload.length;
            payload = newPayload;
        }
        header[0] = (byte) (length & 0xff);
        header[1] = (byte) ((length >> 8) & 0xff);
    }

    public int count;
    public int index = 0;
}
