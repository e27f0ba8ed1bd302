package app.fota2;

import base.FotaCommand;
import lorvevel.fota.LorvevelFotaManager;

import app.protocol.Command;

/**
 * Resumes the DSP (0x0E02) that the start suspended (0x0E01) on the agent (role 0) or, through
 * the relay, the partner. cancelRoleCommand is the request as sent.
 */
public final class CancelRoleStage extends FotaCommand {
    public final int role;
    public Command cancelRoleCommand;

    public CancelRoleStage(LorvevelFotaManager fota, int role) {
        super(fota);
        this.role = role;
        this.name = role == 0 ? "ResumeDsp" : "ResumeDspRelay";
        setRole(role, 3586, 91);
    }

    @Override
    public final void enqueueRequest() {
        offer(this.name, new Command(null, (byte) 90, 3586));
        this.cancelRoleCommand = commands.get(this.name);
    }
}
