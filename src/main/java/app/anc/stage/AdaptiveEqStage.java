/*
 * Builds a request whose two-byte payload is moduleId and interprets the matching reply; the
 * variant chosen at construction decides which listener notification a successful reply triggers.
 * enqueueCommand puts one Command into cmdQueue and also into pendingMap under tag, and
 * handleResponse fetches it back from pendingMap to set its SendState. A reply succeeds only when
 * its command id matches, the payload has at least ten bytes, byte 8 is zero and bytes 6 and 7
 * decode to the stored moduleId. Every other reply sets statusCode to -1 and marks the command
 * NotSend.
 */
package app.anc.stage;

import logging.LogHelper;

import app.anc.AncListener;
import app.anc.AncListenerMgr;
import app.anc.AncManager;
import app.protocol.Command;
import app.protocol.SendState;
import util.ByteUtils;


public final class AdaptiveEqStage extends AncStage {
    /**
     * Selects the switch branch in both enqueueCommand and handleResponse: 0, 1 and 2 have their
     * own branches, and any other value takes the default branch.
     */
    public final int variant;
    public AdaptiveEqStage(AncManager mgr, int variant) {
        super(mgr);
        this.variant = variant;
    }

    /**
     * Must be set before enqueueCommand runs, because it is the whole request payload and is
     * compared with the module id echoed in the reply.
     */
    public short moduleId;

    @Override
    public final void enqueueCommand() {
        // Every branch builds the same request, so the variants differ only in how handleResponse
        // reports a success.
        switch (variant) {
            case 0: {
                byte[] pl = ByteUtils.shortToBytes(moduleId);
                // The payload is the two bytes of moduleId, and (byte) 90 is the same second
                // argument that every stage in this package passes to Command.
                Command c = new Command(pl, (byte) 90, opcode);
                cmdQueue.offer(c);
                // Storing under tag means a later enqueue replaces the earlier entry, so
                // handleResponse always sees the most recent command.
                pendingMap.put(tag, c);
                break;
            }
            case 1: {
                byte[] pl = ByteUtils.shortToBytes(moduleId);
                Command c = new Command(pl, (byte) 90, opcode);
                cmdQueue.offer(c);
                pendingMap.put(tag, c);
                break;
            }
            case 2: {
                byte[] pl = ByteUtils.shortToBytes(moduleId);
                Command c = new Command(pl, (byte) 90, opcode);
                cmdQueue.offer(c);
                pendingMap.put(tag, c);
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
                // The command is fetched before any check because both the success and failure
                // paths set its state; enqueueCommand must therefore have run first for this tag.
                Command resp = (Command) pendingMap.get(tag);
                if (cmdId == opcode) {
                    // The length check guards the reads of indexes 6 through 9. For example, a
                    // 9-byte reply fails here and falls through to the NotSend block.
                    if (payload.length >= 10 && payload[8] == 0x00) {
                        short moduleId = ByteUtils.bytesToShort(payload[7], payload[6]);
                        LogHelper.logValue("module id = ", moduleId, logger, tag);
                        // A reply for another module counts as a failure, but it still returns
                        // early and skips the shared failure block below.
                        if (moduleId != this.moduleId) {
                            responseSuccess = false;
                            statusCode = -1;
                            resp.state = SendState.NotSend;
                        } else {
                            statusCode = 0;
                            resp.state = SendState.Success;
                            responseSuccess = true;
                            // Walks the manager's listener map directly instead of calling a
                            // notify method, and skips null entries.
                            AncListenerMgr mgr = listenerMgr;
                            mgr.logger.d("LorvevelAncListenerMgr", "notifyAdaptiveEqDetectionRuntimeStatus");
                            for (AncListener listener : mgr.listeners.values()) {
                                if (listener != null) {
                                    listener.onAdaptiveEqDetectionRuntimeStatus(payload[8], payload[9]);
                                }
                            }
                        }
                        // Returning here keeps the shared failure assignments after the if blocks
                        // from overwriting the state set above.
                        return;
                    }
                }
                // Reached when the command id differs from opcode, the payload is shorter than ten
                // bytes, or byte 8 is non-zero.
                responseSuccess = false;
                statusCode = -1;
                resp.state = SendState.NotSend;
                break;
            }
            case 1: {
                LogHelper.logBytes(payload, "", new StringBuilder("resp packet: "), logger, tag);
                Command resp = (Command) pendingMap.get(tag);
                if (cmdId == opcode) {
                    if (payload.length >= 10 && payload[8] == 0x00) {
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
                            // Variant 1 hands the same two bytes to the manager's detection-status
                            // notifier instead of looping over listeners itself.
                            listenerMgr.notifyAdaptiveEqDetectionStatus(payload[8], payload[9]);
                        }
                        return;
                    }
                }
                responseSuccess = false;
                statusCode = -1;
                resp.state = SendState.NotSend;
                break;
            }
            case 2: {
                LogHelper.logBytes(payload, "", new StringBuilder("resp packet: "), logger, tag);
                Command resp = (Command) pendingMap.get(tag);
                if (cmdId == opcode) {
                    if (payload.length >= 10 && payload[8] == 0x00) {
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
                            AncListenerMgr mgr = listenerMgr;
                            mgr.logger.d("LorvevelAncListenerMgr", "notifyAdaptiveEqStatus");
                            for (AncListener listener : mgr.listeners.values()) {
                                if (listener != null) {
                                    // Variant 2 delivers bytes 8 and 9 through onAdaptiveEqStatus
                                    // to every non-null listener.
                                    listener.onAdaptiveEqStatus(payload[8], payload[9]);
                                }
                            }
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
                // Unlike the numbered variants, this branch compares the reply id with the literal
                // 2305 rather than with opcode.
                if (cmdId == 2305) {
                    if (payload.length >= 10 && payload[8] == 0x00) {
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
                            // The default variant reports a success as a suspend-update status.
                            listenerMgr.notifyAdaptiveEqSuspendUpdateStatus(payload[8], payload[9]);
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
