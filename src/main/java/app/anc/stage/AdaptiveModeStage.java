package app.anc.stage;

import logging.LogHelper;

import app.anc.AncListener;
import app.anc.AncManager;
import app.protocol.Command;
import app.protocol.SendState;

import java.util.Iterator;

/**
 * ANC on request (0x0A) with adaptiveMode as the filter; 0 keeps the filter the device has
 * selected, for example the one a coefficient update just wrote. The reply is recognised by its
 * byte 7 echoing 0x0A, and a success tells the listeners through onIdle.
 */
public final class AdaptiveModeStage extends AncStage {
    public final int variant;
    public AdaptiveModeStage(AncManager mgr, int variant) {
        super(mgr);
        this.variant = variant;
        opcode = 3590;
        expectedFlag = 91;
    }

    public byte adaptiveMode;

    @Override
    public final void enqueueCommand() {
        byte[] pl = new byte[]{0x00, 0x0A, adaptiveMode};
        Command c = new Command(pl, (byte) 90, opcode);
        cmdQueue.offer(c);
        pendingMap.put(tag, c);
    }

    @Override
    public final void handleResponse(int cmdId, byte[] payload, byte status, int flag) {
        if (payload.length < 8 || payload[7] != 0x0A) {
            statusCode = -1;
            return;
        }
        logger.d(tag, LogHelper.prefixed(status, "AncStageAdaptiveMode resp status: "));
        Command resp = (Command) pendingMap.get(tag);
        if (status != 0) {
            resp.state = SendState.NotSend;
            return;
        }
        resp.state = SendState.Success;
        Iterator it = listenerMgr.listeners.values().iterator();
        while (it.hasNext()) {
            AncListener listener = (AncListener) it.next();
            if (listener != null) {
                listener.onIdle();
            }
        }
    }
}
