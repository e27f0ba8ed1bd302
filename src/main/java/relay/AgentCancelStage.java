package relay;

import app.protocol.Command;
import base.FotaCommand;
import constants.CommandAction;
import lorvevel.fota.LorvevelFotaManager;

import java.io.ByteArrayOutputStream;

/**
 * Stop request (0x1C03) for the partner, through the relay; the layout of StopCommand. The sent
 * relay packet is kept in cancelCommand.
 */
public final class AgentCancelStage extends FotaCommand {
    public final byte[] payload;
    public final byte reason;
    public Command cancelCommand;

    public AgentCancelStage(LorvevelFotaManager fota, byte[] payload, byte reason) {
        super(fota);
        this.payload = payload;
        this.reason = reason;
        this.name = "06_StopRelay";
        this.action = CommandAction.Cancel;
        setRole(1, 7171, 93);
    }

    @Override
    public final void enqueueRequest() {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        byteOutputStream.write(7);
        byteOutputStream.write(this.payload.length);
        for (int i = 0; i < this.payload.length; i++) {
            byteOutputStream.write(this.payload[i]);
            byteOutputStream.write(this.reason);
        }
        offer(this.name, new Command(byteOutputStream.toByteArray(), (byte) 90, 7171));
        this.cancelCommand = commands.get(this.name);
    }
}
