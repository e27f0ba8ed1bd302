package app.mmi3;

import logging.LogHelper;

import app.mmi2.MmiManager;
import app.protocol.Command;
import app.protocol.SendState;
import listener.MmiListener;

/**
 * Sets a switch together with a time: {module, 0, on/off, 0, time low, time high} on 11394, the
 * layout the auto power off get (ShortParamCommand kind 1) reads back. timeout is in seconds.
 */
public final class IntBooleanStage extends MmiStage {
    public int caseIndex;
    public boolean enabled;
    public int timeout;

    public IntBooleanStage(MmiManager mmiManager) {
        super(mmiManager);
    }

    @Override
    public final void prepareQueue() {
        int i = this.timeout;
        Command command = new Command(new byte[]{(byte) (this.caseIndex & 255), 0, (byte) (this.enabled ? 1 : 0), 0, (byte) (i & 255), (byte) ((i >> 8) & 255)}, (byte) 90, this.expectedId);
        this.queue.offer(command);
        this.commandMap.put(tag, command);
    }

    @Override
    public final void onResponse(int i, byte[] bArr, byte b, int i2) {
        LogHelper.logBytes(bArr, "", new StringBuilder("resp packet: "), this.logger, tag);
        Command command = this.commandMap.get(tag);
        // The module must be echoed at offsets 7 and 8; the status is at offset 6.
        if (i != this.expectedId || bArr.length < 9 || bArr[7] != (byte) (this.caseIndex & 255) || bArr[8] != 0) {
            command.state = SendState.NotSend;
            this.respSuccess = false;
            this.mnotifyCode = -1;
        } else if (bArr[6] != 0) {
            LogHelper.logByte(bArr[6], new StringBuilder("status= "), this.logger, tag);
            command.state = SendState.Error;
            this.mnotifyCode = -1;
        } else {
            command.state = SendState.Success;
            for (MmiListener mmiListener : this.scheduler.listeners.values()) {
                if (mmiListener != null) {
                    mmiListener.notifySetAutoPowerOffStatus();
                }
            }
        }
    }
}
