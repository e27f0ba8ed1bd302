/*
 * Sends the two moduleId bytes plus the low byte of param under opcode. On a reply with id 2304,
 * at least nine bytes, a zero byte 8 and a matching module id, it marks the command Success and
 * reports byte 8 with param as a suspend-update status.
 */
package app.anc.stage;

import logging.LogHelper;

import app.anc.AncManager;
import app.protocol.Command;
import app.protocol.SendState;
import util.ByteUtils;

public final class SingleParamStage extends AncStage {
    public short moduleId;
    public int param;

    @Override
    public final void enqueueCommand() {
        byte[] bytes = ByteUtils.shortToBytes(moduleId);
        byte[] pl = new byte[]{bytes[0], bytes[1], (byte) param};
        Command c = new Command(pl, (byte) 90, opcode);
        cmdQueue.offer(c);
        pendingMap.put(tag, c);
    }

    @Override
    public final void handleResponse(int cmdId, byte[] payload, byte status, int flag) {
        LogHelper.logBytes(payload, "", new StringBuilder("resp packet: "), logger, tag);
        Command resp = (Command) pendingMap.get(tag);
        if (cmdId == 2304) {
            // Only bytes 6 through 8 are read, so nine bytes suffice; a shorter reply or a
            // non-zero byte 8 falls through to the failure block.
            if (payload.length >= 9 && payload[8] == 0x00) {
                short moduleId = ByteUtils.bytesToShort(payload[7], payload[6]);
                LogHelper.logValue("module id = ", moduleId, logger, tag);
                // A reply for a different module marks the command NotSend and returns without
                // notifying listeners.
                if (moduleId != this.moduleId) {
                    responseSuccess = false;
                    statusCode = -1;
                    resp.state = SendState.NotSend;
                    return;
                }
                resp.state = SendState.Success;
                responseSuccess = true;
                statusCode = 0;
                // param is reported as sent, truncated to a byte, rather than read back from the
                // reply.
                listenerMgr.notifyAdaptiveEqSuspendUpdateStatus(payload[8], (byte) param);
                return;
            }
        }
        responseSuccess = false;
        statusCode = -1;
        resp.state = SendState.NotSend;
    }

    public SingleParamStage(AncManager mgr) {
        super(mgr);
    }
}
