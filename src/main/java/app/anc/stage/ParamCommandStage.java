/*
 * Sends moduleId followed by the low byte of param and, when the device confirms success for the
 * same module, reports param for the configured channel as an out-of-ear detection status. Variant
 * 0 queues a plain Command under opcode. Every other variant forces command id 0x900 and queues
 * the CommandPacket produced by wrapCommand. Both response branches accept only id 0x900 with at
 * least nine bytes, a zero byte 8 and a matching module id.
 */
package app.anc.stage;

import logging.LogHelper;

import app.anc.AncManager;
import app.protocol.Command;
import app.protocol.SendState;
import role.FotaRole;
import packet.CommandPacket;
import util.ByteUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class ParamCommandStage extends AncStage {
    public final int variant;
    public ParamCommandStage(AncManager mgr, int variant) {
        super(mgr);
        this.variant = variant;
    }

    /**
     * Not sent in the request; it only labels the status passed to the listener manager.
     */
    public FotaRole channel;
    /**
     * Only the low eight bits are sent and reported. For example, 300 becomes (byte) 44.
     */
    public int param;
    public short moduleId;

    @Override
    public final void enqueueCommand() {
        switch (variant) {
            case 0: {
                Map map = pendingMap;
                ConcurrentLinkedQueue queue = cmdQueue;
                byte[] bytes = ByteUtils.shortToBytes(moduleId);
                // Three-byte payload: the two moduleId bytes from shortToBytes, then the truncated
                // param.
                byte[] pl = new byte[]{bytes[0], bytes[1], (byte) param};
                Command c = new Command(pl, (byte) 90, opcode);
                queue.offer(c);
                map.put(tag, c);
                break;
            }
            default: {
                Map map = pendingMap;
                ConcurrentLinkedQueue queue = cmdQueue;
                byte[] bytes = ByteUtils.shortToBytes(moduleId);
                byte[] pl = new byte[]{bytes[0], bytes[1], (byte) param};
                // The command id is fixed at 0x900 here regardless of opcode, which matches the id
                // that handleResponse accepts.
                Command c = new Command(pl, (byte) 90, 0x900);
                CommandPacket cp = wrapCommand(c);
                queue.offer(cp);
                map.put(tag, cp);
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
                if (cmdId == 0x900) {
                    // Nine bytes are enough here because only bytes 6 through 8 are read.
                    if (payload.length >= 9 && payload[8] == 0x00) {
                        short moduleId = ByteUtils.bytesToShort(payload[7], payload[6]);
                        LogHelper.logValue("module id = ", moduleId, logger, tag);
                        if (moduleId != this.moduleId) {
                            responseSuccess = false;
                            statusCode = -1;
                            resp.state = SendState.NotSend;
                        } else {
                            statusCode = 0;
                            resp.state = SendState.Success;
                            responseSuccess = true;
                            // Reports the value the stage sent, not a byte read from the reply.
                            listenerMgr.notifyAdaptiveEqOutOfEarDetectionStatus(channel, (byte) param);
                        }
                        return;
                    }
                }
                // Taken for any id other than 0x900, a payload under nine bytes, or a non-zero
                // byte 8.
                responseSuccess = false;
                statusCode = -1;
                resp.state = SendState.NotSend;
                break;
            }
            default: {
                LogHelper.logBytes(payload, "", new StringBuilder("resp packet: "), logger, tag);
                Command resp = (Command) pendingMap.get(tag);
                if (cmdId == 0x900) {
                    if (payload.length >= 9 && payload[8] == 0x00) {
                        short moduleId = ByteUtils.bytesToShort(payload[7], payload[6]);
                        LogHelper.logValue("module id = ", moduleId, logger, tag);
                        if (moduleId != this.moduleId) {
                            responseSuccess = false;
                            statusCode = -1;
                            resp.state = SendState.NotSend;
                        } else {
                            statusCode = 0;
                            resp.state = SendState.Success;
                            responseSuccess = true;
                            listenerMgr.notifyAdaptiveEqOutOfEarDetectionStatus(channel, (byte) param);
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
