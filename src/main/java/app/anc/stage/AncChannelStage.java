/*
 * Requests data for one module and, on a matching reply, forwards byte 9 of the payload to the
 * listener manager along with the FotaRole channel held by the stage. Variant 0 and the default
 * queue a plain Command under opcode. Variant 1 addresses the command to expectedCmdId and queues
 * the CommandPacket produced by wrapCommand. Every handleResponse branch accepts only command id
 * 2305 with at least ten payload bytes, a zero byte 8 and bytes 6 and 7 equal to moduleId;
 * variants 0 and 1 report an index, and the default reports an out-of-ear detection status.
 */
package app.anc.stage;

import logging.LogHelper;

import app.anc.AncManager;
import app.protocol.Command;
import app.protocol.SendState;
import role.FotaRole;
import packet.CommandPacket;
import util.ByteUtils;

public final class AncChannelStage extends AncStage {
    public final int variant;
    public AncChannelStage(AncManager mgr, int variant) {
        super(mgr);
        this.variant = variant;
    }

    /**
     * Not sent in the request. It is passed unchanged to the listener notification so that
     * receivers know which side the reported value belongs to.
     */
    public FotaRole channel;
    /**
     * Forms the request payload and must equal the module id decoded from bytes 6 and 7 of the
     * reply.
     */
    public short moduleId;

    @Override
    public final void enqueueCommand() {
        switch (variant) {
            case 0: {
                byte[] pl = ByteUtils.shortToBytes(moduleId);
                Command c = new Command(pl, (byte) 90, opcode);
                cmdQueue.offer(c);
                pendingMap.put(tag, c);
                break;
            }
            case 1: {
                byte[] pl = ByteUtils.shortToBytes(moduleId);
                // Uses expectedCmdId instead of opcode as the command id. The wrapped packet, not
                // the bare Command, is what gets queued and recorded in pendingMap.
                Command c = new Command(pl, (byte) 90, expectedCmdId);
                // wrapCommand adds the manager's partner info, or a fixed fallback pair when there
                // is none.
                CommandPacket cp = wrapCommand(c);
                cmdQueue.offer(cp);
                pendingMap.put(tag, cp);
                break;
            }
            default: {
                byte[] pl = ByteUtils.shortToBytes(moduleId);
                Command c = new Command(pl, (byte) 90, opcode);
                cmdQueue.offer(c);
                pendingMap.put(tag, c);
                break;
            }
        }
    }

    @Override
    public final void handleResponse(int cmdId, byte[] payload, byte status, int flag) {
        switch (variant) {
            case 0: {
                LogHelper.logBytes(payload, "", new StringBuilder("resp packet: "), logger, tag);
                Command resp = (Command) pendingMap.get(tag);
                // The reply id is checked against the literal 2305 in every branch, independent of
                // opcode and expectedCmdId.
                if (cmdId == 2305) {
                    if (payload.length >= 10 && payload[8] == 0x00) {
                        short moduleId = ByteUtils.bytesToShort(payload[7], payload[6]);
                        LogHelper.logValue("module id = ", moduleId, logger, tag);
                        if (moduleId != this.moduleId) {
                            responseSuccess = false;
                            statusCode = -1;
                            resp.state = SendState.NotSend;
                        } else {
                            // Byte 8 has already been required to be zero, so byte 9 is the only
                            // payload value reported.
                            byte index = payload[9];
                            resp.state = SendState.Success;
                            responseSuccess = true;
                            statusCode = 0;
                            listenerMgr.notifyAdaptiveEqIndex(channel, index);
                        }
                        // The early return keeps the failure assignments below from overwriting a
                        // success.
                        return;
                    }
                }
                // Taken for a wrong command id, a payload under ten bytes, or a non-zero byte 8.
                responseSuccess = false;
                statusCode = -1;
                resp.state = SendState.NotSend;
                break;
            }
            case 1: {
                LogHelper.logBytes(payload, "", new StringBuilder("resp packet: "), logger, tag);
                Command resp = (Command) pendingMap.get(tag);
                if (cmdId == 2305) {
                    if (payload.length >= 10 && payload[8] == 0x00) {
                        short moduleId = ByteUtils.bytesToShort(payload[7], payload[6]);
                        LogHelper.logValue("module id = ", moduleId, logger, tag);
                        if (moduleId != this.moduleId) {
                            responseSuccess = false;
                            statusCode = -1;
                            resp.state = SendState.NotSend;
                        } else {
                            byte index = payload[9];
                            resp.state = SendState.Success;
                            responseSuccess = true;
                            statusCode = 0;
                            listenerMgr.notifyAdaptiveEqIndex(channel, index);
                        }
                        return;
                    }
                }
                responseSuccess = false;
                statusCode = -1;
                resp.state = SendState.NotSend;
                break;
            }
            default: {
                LogHelper.logBytes(payload, "", new StringBuilder("resp packet: "), logger, tag);
                Command resp = (Command) pendingMap.get(tag);
                if (cmdId == 2305) {
                    if (payload.length >= 10 && payload[8] == 0x00) {
                        short moduleId = ByteUtils.bytesToShort(payload[7], payload[6]);
                        LogHelper.logValue("module id = ", moduleId, logger, tag);
                        if (moduleId != this.moduleId) {
                            responseSuccess = false;
                            statusCode = -1;
                            resp.state = SendState.NotSend;
                        } else {
                            resp.state = SendState.Success;
                            responseSuccess = true;
                            statusCode = 0;
                            // The default variant reports byte 9 as an out-of-ear detection status
                            // for the channel instead of as an index.
                            listenerMgr.notifyAdaptiveEqOutOfEarDetectionStatus(channel, payload[9]);
                        }
                        return;
                    }
                }
                responseSuccess = false;
                statusCode = -1;
                resp.state = SendState.NotSend;
                break;
            }
        }
    }
}
