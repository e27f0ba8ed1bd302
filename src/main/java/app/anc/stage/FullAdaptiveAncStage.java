package app.anc.stage;

import logging.LogHelper;

import app.anc.AncManager;
import app.anc2.AncTriggerPacket;
import app.protocol.Command;
import app.protocol.SendState;

/**
 * Sets the full adaptive ANC status. The payload is 0, ancMode (0x0C full adaptive on 3622, 0x0A
 * and 0x0B on 3590), ancIndex, power saving mode, active rate, passive rate, freeze mode and
 * coefficient update time. The reply is recognised by its byte 7 echoing ancMode, and the
 * listeners are told the values that were sent.
 */
public final class FullAdaptiveAncStage extends AncStage {
    public FullAdaptiveAncStage(AncManager mgr) {
        super(mgr);
    }

    public byte ancIndex;
    public byte ancMode;
    public byte powerSavingMode;
    public byte activeRate;
    public byte passiveRate;
    public byte freezeMode;
    public byte coefUpdateTime;

    @Override
    public final void enqueueCommand() {
        byte[] pl = new byte[]{0x00, ancMode, ancIndex, powerSavingMode, activeRate, passiveRate, freezeMode, coefUpdateTime};
        Command c = new Command(pl, (byte) 90, opcode);
        cmdQueue.offer(c);
        pendingMap.put(tag, c);
    }

    @Override
    public final void handleResponse(int cmdId, byte[] payload, byte status, int flag) {
        if (cmdId != opcode || payload.length < 8 || payload[7] != ancMode) {
            statusCode = -1;
            return;
        }
        logger.d(tag, LogHelper.prefixed(status, "AncStageSetFullAdaptiveAnc resp status: "));
        Command resp = (Command) pendingMap.get(tag);
        resp.state = status == 0 ? SendState.Success : SendState.NotSend;
        listenerMgr.notifyFullAdaptiveAncStatus(status, new AncTriggerPacket(ancMode, powerSavingMode, activeRate, passiveRate, coefUpdateTime));
        // The status has been passed on, so the exchange itself counts as done.
        statusCode = 0;
    }
}
