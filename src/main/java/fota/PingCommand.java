package fota;

import app.fota.FotaDevice;
import stage.BaseFotaStage;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps the link of a finished transfer alive until the commit (0x1C1B, payload flag and 0). The
 * managers' ping timer counts each ping in noRespCount; an answer resets the count.
 */
public final class PingCommand extends BaseFotaStage {
    public static final AtomicInteger noRespCount = new AtomicInteger(0);
    public final byte flag;

    public PingCommand(FotaDevice device, byte flag) {
        super(device);
        this.flag = flag;
        commandId = 0x1C1B;
        stageName = "FotaStage_Ping";
    }

    @Override
    public final void begin() {
        config.FotaConfig frame = new command.FotaCommand(new byte[]{flag, 0}, (byte) 0x5A, commandId);
        queue.offer(frame);
        commands.put(stageName, frame);
    }

    @Override
    public final boolean onResponse(byte[] packet, byte status, int raceType) {
        if (!super.onResponse(packet, status, raceType)) {
            return false;
        }
        noRespCount.set(0);
        return true;
    }
}
