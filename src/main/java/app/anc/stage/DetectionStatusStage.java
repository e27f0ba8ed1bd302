package app.anc.stage;

import logging.LogHelper;

import app.anc.AncListener;
import app.anc.AncManager;
import app.protocol.Command;
import app.protocol.SendState;

import java.util.Iterator;

/**
 * Detection status request: the payload is value then mode (value 2 reads, 0 and 1 set). Variant
 * 0 reads the ear canal compensation status; other variants read or set environment detection.
 * The reply echoes value and mode in bytes 7 and 8, and the status fields follow from byte 9.
 */
public final class DetectionStatusStage extends AncStage {
    public final int variant;
    public DetectionStatusStage(AncManager mgr, int variant) {
        super(mgr);
        this.variant = variant;
    }

    public int mode;
    public int value;

    @Override
    public final void enqueueCommand() {
        byte[] pl = new byte[]{(byte) value, (byte) mode};
        Command c = new Command(pl, (byte) 90, opcode);
        cmdQueue.offer(c);
        pendingMap.put(tag, c);
    }

    @Override
    public final void handleResponse(int cmdId, byte[] payload, byte status, int flag) {
        LogHelper.logBytes(payload, "", new StringBuilder("resp packet: "), logger, tag);
        Command resp = (Command) pendingMap.get(tag);
        // A reply for another mode is a failure.
        if (cmdId != opcode || payload.length < 9 || payload[8] != (byte) mode) {
            responseSuccess = false;
            statusCode = -1;
            resp.state = SendState.NotSend;
            return;
        }
        switch (variant) {
            case 0: {
                // A refused or short reply leaves the nonzero status, so the stage fails.
                if (status != 0 || payload.length < 12) {
                    resp.state = SendState.NotSend;
                    if (status == 0) {
                        statusCode = -1;
                    }
                    return;
                }
                // Compensation status, compensation filter and default filter.
                Iterator it = listenerMgr.listeners.values().iterator();
                while (it.hasNext()) {
                    AncListener listener = (AncListener) it.next();
                    if (listener != null) {
                        listener.onEarCanalCompensationStatus(payload[9], payload[10], payload[11]);
                    }
                }
                break;
            }
            default: {
                // The device's status goes to the listeners with the detection on/off state, so a
                // refusal is reported with its reason rather than as a stopped stage.
                byte detection = payload.length >= 10 ? payload[9] : 0;
                listenerMgr.notifyEnvironmentDetectionStatus(status, detection);
                break;
            }
        }
        resp.state = SendState.Success;
        statusCode = 0;
    }
}
