package config;

import app.protocol.Command;

/**
 * A FOTA command frame that remembers whether its response has arrived. Its frames follow
 * Command.useFlags (the long-packet flag, 0x15 as first byte), which the FOTA code reads and
 * clears as FotaConfig.useFlags.
 */
public class FotaConfig extends Command {
    private volatile boolean responded;

    public FotaConfig(byte[] payload, byte type, int id) {
        super(payload, type, id);
    }

    public final byte[] toBytes() {
        return encode();
    }

    public final byte[] getBytes() {
        return encode();
    }

    public final boolean isResponded() {
        return responded;
    }

    public final void markResponded() {
        responded = true;
    }

    public final void setResponded() {
        responded = true;
    }
}
