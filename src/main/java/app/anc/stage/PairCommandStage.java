/*
 * Sends firstByte and secondByte as a two-byte payload. A reply succeeds when its id equals opcode
 * and byte 7 echoes firstByte; the stage then reports byte 6 together with secondByte to the
 * listener manager.
 */
package app.anc.stage;

import logging.LogHelper;

import app.anc.AncManager;
import app.protocol.Command;
import app.protocol.SendState;

public final class PairCommandStage extends AncStage {
    public byte firstByte;
    public byte secondByte;

    @Override
    public final void enqueueCommand() {
        byte[] pl = new byte[]{firstByte, secondByte};
        Command c = new Command(pl, (byte) 90, opcode);
        cmdQueue.offer(c);
        pendingMap.put(tag, c);
    }

    @Override
    public final void handleResponse(int cmdId, byte[] payload, byte status, int flag) {
        LogHelper.logBytes(payload, "", new StringBuilder("resp packet: "), logger, tag);
        Command resp = (Command) pendingMap.get(tag);
        if (cmdId == opcode) {
            // At least eight bytes are required before byte 7 is read; a shorter or mismatched
            // reply falls through to the NotSend path.
            if (payload.length >= 8 && payload[7] == firstByte) {
                resp.state = SendState.Success;
                responseSuccess = true;
                statusCode = 0;
                listenerMgr.notifyAdaptiveEqDetectionStatus(payload[6], secondByte);
                return;
            }
        }
        responseSuccess = false;
        statusCode = -1;
        resp.state = SendState.NotSend;
    }

    public PairCommandStage(AncManager mgr) {
        super(mgr);
    }
}
