package app.mmi3;

import logging.LogHelper;

import app.mmi2.MmiManager;
import app.protocol.Command;
import app.protocol.SendState;

/**
 * Turns touch control on or off: {0, 0, on/off} on 11394, module 0 being the touch setting. A
 * successful set is reported as the touch state, as the get does.
 */
public final class TouchEnableStage extends MmiStage {
    public boolean enabled;

    public TouchEnableStage(MmiManager mmiManager) {
        super(mmiManager);
    }

    @Override
    public final void prepareQueue() {
        Command command = new Command(new byte[]{0, 0, (byte) (this.enabled ? 1 : 0)}, (byte) 90, this.expectedId);
        this.queue.offer(command);
        this.commandMap.put(tag, command);
    }

    @Override
    public final void onResponse(int i, byte[] bArr, byte b, int i2) {
        LogHelper.logBytes(bArr, "", new StringBuilder("resp packet: "), this.logger, tag);
        Command command = this.commandMap.get(tag);
        // The reply must echo module 0 at offsets 7 and 8; the status is at offset 6.
        if (i != this.expectedId || bArr.length < 9 || bArr[7] != 0 || bArr[8] != 0) {
            command.state = SendState.NotSend;
            this.respSuccess = false;
            this.mnotifyCode = -1;
        } else if (bArr[6] != 0) {
            LogHelper.logByte(bArr[6], new StringBuilder("status= "), this.logger, tag);
            command.state = SendState.Error;
            this.mnotifyCode = -1;
        } else {
            command.state = SendState.Success;
            this.scheduler.onSubCommandState((byte) (this.enabled ? 1 : 0));
        }
    }
}
