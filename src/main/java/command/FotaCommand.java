package command;

import config.FotaConfig;

import java.io.ByteArrayOutputStream;

/**
 * A FOTA request frame. The flash form asks about a range of one side's flash: payload role,
 * storage, address (4 bytes) and length (4 bytes), sent as 0x0431 (kind 0x0F, SHA-256 of the
 * range) or 0x0433 (kind 0x10, erase status of the range).
 */
public final class FotaCommand extends FotaConfig {
    public static final int HASH = 0x0F;
    public static final int ERASE_STATUS = 0x10;

    public FotaCommand(byte[] payload, byte type, int id) {
        super(payload, type, id);
    }

    public FotaCommand(byte role, byte storage, byte[] address, byte[] length, int kind) {
        super(rangePayload(role, storage, address, length), (byte) 0x5A, kind == HASH ? 0x0431 : 0x0433);
    }

    private static byte[] rangePayload(byte role, byte storage, byte[] address, byte[] length) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(role);
        stream.write(storage);
        stream.write(address, 0, address.length);
        stream.write(length, 0, length.length);
        return stream.toByteArray();
    }
}
