package packet;

import app.peq.model.BytePair;
import app.protocol.Command;

/**
 * Commands the stages build ready-made: the relay of a command to the partner earbud (0x0D01, the
 * partner's (type, id) pair then the whole inner frame), preset commands by kind (1 SuspendDsp
 * 0x0E01, 3 GetAvaDst 0x0D00, neither with payload) and the NV key write (0x0A01, the key id in
 * keyIdLength little-endian bytes, then the data).
 */
public class CommandPacket extends Command {

    public CommandPacket(BytePair dst, Command inner) {
        super(relayPayload(dst, inner), (byte) 0x5A, 0x0D01);
    }

    public CommandPacket(int kind) {
        super(null, (byte) 0x5A, kind == 1 ? 0x0E01 : 0x0D00);
    }

    public CommandPacket(byte[] payload, byte type, int id) {
        super(payload, type, id);
    }

    public CommandPacket(int nvKeyId, int keyIdLength, byte[] data) {
        super(nvKeyPayload(nvKeyId, keyIdLength, data), (byte) 0x5A, 0x0A01);
    }

    private static byte[] relayPayload(BytePair dst, Command inner) {
        byte[] frame = inner.toBytes((byte) 0);
        byte[] payload = new byte[2 + frame.length];
        payload[0] = dst.first;
        payload[1] = dst.second;
        System.arraycopy(frame, 0, payload, 2, frame.length);
        return payload;
    }

    private static byte[] nvKeyPayload(int nvKeyId, int keyIdLength, byte[] data) {
        int dataLength = data == null ? 0 : data.length;
        byte[] payload = new byte[keyIdLength + dataLength];
        for (int i = 0; i < keyIdLength; i++) {
            payload[i] = (byte) (nvKeyId >> (8 * i));
        }
        if (data != null) {
            System.arraycopy(data, 0, payload, keyIdLength, dataLength);
        }
        return payload;
    }
}
