package app.anc.stage;

import logging.LogHelper;

import app.anc.AncListener;
import app.anc.AncManager;
import app.anc2.AncTriggerPacket;
import app.anc2.EnvironmentDetectionData;
import app.protocol.Command;
import app.protocol.SendState;
import util.ByteUtils;

import java.util.Iterator;

/**
 * Information query: the payload is the single infoType byte, and the reply echoes it in byte 7
 * with the information from byte 8. Variant 0 reads the environment detection info, variant 1 the
 * full adaptive ANC status and variant 2 the wind info.
 */
public final class AncStage2 extends AncStage {
    public final int variant;
    public AncStage2(AncManager mgr, int variant) {
        super(mgr);
        this.variant = variant;
    }

    public int infoType;

    @Override
    public final void enqueueCommand() {
        byte[] pl = new byte[]{(byte) infoType};
        Command c = new Command(pl, (byte) 90, opcode);
        cmdQueue.offer(c);
        pendingMap.put(tag, c);
    }

    @Override
    public final void handleResponse(int cmdId, byte[] payload, byte status, int flag) {
        LogHelper.logBytes(payload, "", new StringBuilder("resp packet: "), logger, tag);
        Command resp = (Command) pendingMap.get(tag);
        if (cmdId != opcode || payload.length < 8 || payload[7] != (byte) infoType) {
            responseSuccess = false;
            statusCode = -1;
            resp.state = SendState.NotSend;
            return;
        }
        switch (variant) {
            case 0: {
                // Same fields as the module 300 notification, one byte later because of the
                // status: the gains are hundredths, then the bud status and the values of both
                // earbuds.
                if (status != 0 || payload.length < 17) {
                    resp.state = SendState.NotSend;
                    if (status == 0) {
                        statusCode = -1;
                    }
                    return;
                }
                double gainLFF = ByteUtils.toShort(payload[9], payload[8]) / 100.0;
                double gainLFB = ByteUtils.toShort(payload[11], payload[10]) / 100.0;
                byte budStatus = payload[12];
                short agentValue = ByteUtils.toShort(payload[14], payload[13]);
                short partnerValue = ByteUtils.toShort(payload[16], payload[15]);
                listenerMgr.notifyEnvironmentDetectionInfo(new EnvironmentDetectionData(budStatus, gainLFF, gainLFB, agentValue, partnerValue));
                break;
            }
            case 1: {
                // Mode, power saving mode, active rate, passive rate and coefficient update time;
                // the freeze mode is not reported.
                AncTriggerPacket packet = payload.length >= 13
                        ? new AncTriggerPacket(payload[8], payload[9], payload[10], payload[11], payload[12])
                        : new AncTriggerPacket();
                listenerMgr.notifyFullAdaptiveAncStatus(status, packet);
                break;
            }
            default: {
                // The wind level, little-endian hundredths, goes out with the status.
                byte[] wind = payload.length >= 10 ? new byte[]{payload[8], payload[9]} : new byte[]{0, 0};
                Iterator it = listenerMgr.listeners.values().iterator();
                while (it.hasNext()) {
                    AncListener listener = (AncListener) it.next();
                    if (listener != null) {
                        listener.onWindInfo(wind, status);
                    }
                }
                break;
            }
        }
        // The status byte has been passed on, so the exchange itself counts as done.
        resp.state = SendState.Success;
        statusCode = 0;
    }
}
