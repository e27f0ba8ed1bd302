/*
 * Sends the same 0x0a00 command as the UI data stage with the caller's bytes, but accepts only a
 * reply of exactly 26 bytes. It decodes that reply into a PeqSettingsHeader and stores it on the
 * session's peqData.uiExtData. The two-argument constructor also notifies listeners of the result
 * or of a null failure; the three-argument one stays silent.
 */
package app.peq.stage;

import app.peq.manager.PeqManager;
import app.peq.data.PeqSettingsHeader;
import app.protocol.Command;
import util.ByteUtils;

import java.util.Arrays;

public class PeqStageLoadUiExtData extends PeqBaseCommand {
    public final byte[] data;
    public int retryCount = 0;
    /**
     * True only for the two-argument constructor; it gates both the success and the give-up
     * notification.
     */
    public final boolean notify;

    public PeqStageLoadUiExtData(PeqManager sessionManager, byte[] data) {
        super(sessionManager);
        notify = true;
        this.tag = "PeqStageLoadUiExtData";
        this.data = data;
        this.commandId = 0x0a00;
    }

    public PeqStageLoadUiExtData(PeqManager sessionManager, byte[] data, int retryCount) {
        super(sessionManager);
        this.tag = "PeqStageLoadUiExtData";
        this.data = data;
        this.notify = false;
        this.commandId = 0x0a00;
    }

    @Override
    public final Command buildCommand() {
        return createCommand(data);
    }

    @Override
    public final void onResponse(int commandId, byte[] commandPacket, byte status, int flag) {
        try {
            this.logger.d(this.tag, "rx packet: " + (ByteUtils.toHexString("", commandPacket)));

            // A reply longer than 26 bytes neither finishes the stage nor counts as a retry.
            if (commandPacket.length > 26) {
                this.logger.d(this.tag, "packet length > 26");
                return;
            }

            if (commandPacket.length < 26) {
                this.logger.d(this.tag, "packet length < 26");
                this.retryCount++;
                this.logger.d(this.tag, "mRetryCount = " + this.retryCount);
                // As in the UI data stage, the fourth short reply gives up and marks the stage
                // done.
                if (this.retryCount > 3) {
                    this.logger.d(this.tag, "mRetryCount > 3, skip");
                    if (this.notify)
                        this.listenerManager.notifyResponse(null);
                    this.done = true;
                }
                return;
            }

            final PeqSettingsHeader peqExtData = new PeqSettingsHeader();
            // After the 8-byte header the layout is: bytes 8-11 categoryId, 12-15 index, 16-19
            // sampleRate, 20-21 bandCount, 22-25 gain.
            byte[] data1 = Arrays.copyOfRange(commandPacket, 8, 12);
            byte[] data2 = Arrays.copyOfRange(commandPacket, 12, 16);
            byte[] data3 = Arrays.copyOfRange(commandPacket, 16, 20);
            byte[] data4 = Arrays.copyOfRange(commandPacket, 20, 22);
            byte[] data5 = Arrays.copyOfRange(commandPacket, 22, 26);

            peqExtData.categoryId = ByteUtils.bytesToInt(data1);
            peqExtData.index = ByteUtils.bytesToInt(data2);
            peqExtData.sampleRate = ByteUtils.bytesToInt(data3);
            // The two bandCount bytes are passed in reverse, index 1 before index 0.
            peqExtData.bandCount = ByteUtils.bytesToShort(data4[1], data4[0]);
            // gain, in hundredths
            double percent = ByteUtils.bytesToInt(data5) / 100.0;
            // Dividing by 100 and multiplying back with rounding keeps the raw value: raw 1234
            // gives 12.34, then 1234 again.
            peqExtData.gain = (int) Math.round(percent * 100);

            if (this.notify) {
                this.listenerManager.notifyResponse(peqExtData);
            }

            // Stored whether or not listeners were notified, so both constructors update the
            // session.
            this.sessionManager.peqData.uiExtData = peqExtData;

            this.done = true;
        } catch (Exception e) {
            this.logger.e(e);
        }
    }
}
