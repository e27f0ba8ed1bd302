package app.fota2;

import base.FotaCommand;
import lorvevel.fota.LorvevelFotaManager;

import app.protocol.Command;

/**
 * Writes the FOTA state word of an earbud (0x1C06, little-endian), e.g. 0x0311 once the dual
 * transfer is in. Role 1 goes through the partner relay.
 */
public final class DeviceTypeVerifier extends FotaCommand {
    public final int state;
    public final int role;

    public DeviceTypeVerifier(LorvevelFotaManager fota, int state, int role) {
        super(fota);
        this.state = state;
        this.role = role;
        this.name = role == 0 ? "03_WriteState" : "03_WriteStateRelay";
        setRole(role, 7174, 91);
    }

    @Override
    public final void enqueueRequest() {
        byte[] data = new byte[]{(byte) (state & 0xFF), (byte) ((state >> 8) & 0xFF)};
        offer(this.name, new Command(data, (byte) 90, 7174));
    }
}
