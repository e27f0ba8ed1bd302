package app.mmi3;

import logging.LogHelper;

import app.mmi2.MmiManager;
import app.protocol.Command;
import app.protocol.SendState;

/**
 * Turns one app common setting on or off. caseIndex is the module id of the setting; the request
 * is {module, 0, on/off} on 11394 and the reply echoes the module at offsets 7 and 8. The kind
 * picks how a successful set is reported: 0 as the advanced passthrough state, 1 as the in-ear
 * (auto play/pause) state, the same callbacks the matching get reports through.
 */
public final class BooleanStage extends MmiStage {
    public final int kind;
    public int caseIndex;
    public boolean enabled;

    public BooleanStage(MmiManager mmiManager, int i) {
        super(mmiManager);
        this.kind = i;
    }

    @Override
    public final void prepareQueue() {
        Command command = new Command(new byte[]{(byte) (this.caseIndex & 255), 0, (byte) (this.enabled ? 1 : 0)}, (byte) 90, this.expectedId);
        this.queue.offer(command);
        this.commandMap.put(tag, command);
    }

    @Override
    public final void onResponse(int i, byte[] bArr, byte b, int i2) {
        LogHelper.logBytes(bArr, "", new StringBuilder("resp packet: "), this.logger, tag);
        Command command = this.commandMap.get(tag);
        // The module must be echoed at offsets 7 and 8 before the status at offset 6 counts.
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
            byte state = (byte) (this.enabled ? 1 : 0);
            switch (this.kind) {
                case 0:
                    this.scheduler.notifyByteResponse(state);
                    break;
                default:
                    this.scheduler.notifyByteResult(state);
                    break;
            }
        }
    }
}
