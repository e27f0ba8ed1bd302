/*
 * Sends command id 0x0a00 with the caller's bytes as payload, and turns a reply of at least 21
 * bytes into a PeqFilterConfig built from everything after byte 8. That config goes to the
 * listener manager and the stage is marked done. Shorter replies count as retries.
 */
package app.peq.stage;

import logging.LogHelper;
import app.peq.manager.PeqManager;
import app.peq.data.PeqFilterConfig;
import app.protocol.Command;

import java.util.Arrays;

public class PeqStageLoadUiData extends PeqBaseCommand {
    public final byte[] data;
    public int retryCount = 0; // 重試次數;

    public PeqStageLoadUiData(PeqManager sessionManager, byte[] data) {
        super(sessionManager);
        this.tag = "PeqStageLoadUiData";
        this.data = data;
        this.commandId = 0x0a00;
    }

    @Override
    public final Command buildCommand() {
        return createCommand(data);
    }

    @Override
    public final void onResponse(int commandId, byte[] commandPacket, byte status, int flag) {
        String str = LogHelper.appendBytes(commandPacket, "", new StringBuilder("rx packet: "));
        this.logger.d(this.tag, str);

        try {
            if (commandPacket.length >= 21) {
                byte[] peqData = Arrays.copyOfRange(commandPacket, 8, commandPacket.length);
                final PeqFilterConfig uiData = new PeqFilterConfig(peqData);
                this.logger.d(this.tag, uiData.describe());

                this.listenerManager.notifyEvent(uiData);
                this.done = true;
            } else {
                this.logger.d(this.tag, "packet.length < 21");
                this.retryCount++;
                this.logger.d(this.tag, "mRetryCount = " + this.retryCount);
                // The first three short replies are tolerated; the fourth notifies listeners with
                // null and still ends the stage as done.
                if (this.retryCount > 3) {
                    this.logger.d(this.tag, "mRetryCount > 3, skip");
                    this.listenerManager.notifyEvent(null);
                    this.done = true;
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged; done is not set here, so the stage stays open.
            this.logger.e(e);
        }
    }
}
