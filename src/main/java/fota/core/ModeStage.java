package fota.core;

import app.fota.FotaDevice;
import image.FotaImage;
import role.FotaRole;
import stage.BaseFotaStage;
import command.FotaCommand;

import java.io.ByteArrayOutputStream;

/**
 * Sends the transfer mode of the images (0x1C08): per role the power mode, the FOTA level and the
 * packet delay (ms, LE); the partner's image too when both earbuds are updated.
 */
public final class ModeStage extends BaseFotaStage {
    public final boolean tws;

    public ModeStage(FotaDevice device, boolean tws) {
        super(device);
        this.tws = tws;
        commandId = 0x1C08;
        raceType = 0x5D;
        stageName = tws ? "FotaStage_TwsSetMode" : "FotaStage_SetMode";
    }

    @Override
    public final void begin() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(tws ? 2 : 1);
        writeImage(stream, FotaRole.AGENT.getId(), device.getLeaConnection());
        if (tws) {
            writeImage(stream, FotaRole.PARTNER.getId(), device.getLinkDevice());
        }
        FotaCommand command = new FotaCommand(stream.toByteArray(), (byte) 0x5A, commandId);
        queue.offer(command);
        commands.put(stageName, command);
    }

    private static void writeImage(ByteArrayOutputStream stream, byte role, FotaImage image) {
        stream.write(role);
        stream.write(image.powerMode.getValue());
        stream.write(image.role);
        stream.write(image.delayMs & 0xFF);
        stream.write((image.delayMs >> 8) & 0xFF);
    }
}
