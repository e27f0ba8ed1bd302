package stage;

import app.fota.FotaDevice;
import app.fota.FotaResultCode;
import command.FotaCommand;

/**
 * Tells the device the user cancelled the update (0x1C03: 7, 3 for both earbuds or 1 for one,
 * reason 0); once it is answered the run ends as USER_CANCELED.
 */
public final class CancelCommand extends BaseFotaStage {
    public final boolean dual;

    public CancelCommand(FotaDevice device, boolean dual) {
        super(device);
        this.dual = dual;
        commandId = 0x1C03;
        stageName = "FotaStage_Cancel";
    }

    @Override
    public final void begin() {
        FotaCommand command = new FotaCommand(new byte[]{0x07, (byte) (dual ? 3 : 1), 0x00}, (byte) 0x5A, commandId);
        queue.offer(command);
        commands.put(stageName, command);
    }

    @Override
    public final void processResult() {
        super.processResult();
        if (isCompleted()) {
            device.logError("FOTA Cancelled by User");
            device.setFailure(FotaResultCode.USER_CANCELED);
        }
    }
}
