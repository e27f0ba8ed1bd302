/*
 * Sends a fixed request whose layout depends on variant and maps the reply onto the pending
 * command's SendState. Variant 0 sends three literal bytes and reacts only to replies whose byte 7
 * is 0x0B, setting Success or NotSend from the status argument. Every other variant sends the
 * short 5 as a module id. A reply for module 5 with a zero byte 8 forwards byte 9, together with a
 * ratio that is either decoded or defaults to 100, to every listener.
 */
package app.anc.stage;

import logging.LogHelper;

import app.anc.AncListener;
import app.anc.AncManager;
import app.protocol.Command;
import app.protocol.SendState;
import util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

public final class AncOffStage extends AncStage {
    public final int variant;
    public AncOffStage(AncManager mgr, int variant) {
        super(mgr);
        this.variant = variant;
        // Every variant except 1 gets opcode 3590 and expectedFlag 0x5b; variant 1 keeps the
        // AncStage defaults of 0 and 91.
        switch (variant) {
            case 1:
                break;
            default:
                opcode = 3590;
                expectedFlag = (byte) 0x5b;
                break;
        }
    }

    @Override
    public final void enqueueCommand() {
        switch (variant) {
            case 0: {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The payload is 00 0B 01, and its middle byte is the 0x0B that handleResponse
                // looks for at payload[7].
                baos.write(0x00);
                baos.write(0x0B);
                baos.write(0x01);
                byte[] pl = baos.toByteArray();
                Command c = new Command(pl, (byte) 90, opcode);
                cmdQueue.offer(c);
                pendingMap.put(tag, c);
                break;
            }
            default: {
                // The module id 5 sent here is the same value handleResponse requires in the
                // reply.
                byte[] pl = ByteUtils.shortToBytes((short) 5);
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
                // Only byte 7 decides whether this branch acts; a reply with any other value
                // leaves the command state untouched.
                if (payload[7] == 0x0B) {
                    String msg = LogHelper.prefixed(status, "AncStageAncOff resp status: ");
                    logger.d(tag, msg);
                    Command resp = (Command) pendingMap.get(tag);
                    // status is the statusCode that onPacketReceived extracted, so zero marks the
                    // command Success.
                    if (status == 0) {
                        resp.state = SendState.Success;
                    } else {
                        resp.state = SendState.NotSend;
                    }
                }
                break;
            }
            default: {
                LogHelper.logBytes(payload, "", new StringBuilder("resp packet: "), logger, tag);
                // Requires the reply id to equal opcode (3590 unless variant is 1) and byte 8 to
                // be zero.
                if (cmdId == opcode && payload[8] == 0x00) {
                    short moduleId = ByteUtils.bytesToShort(payload[7], payload[6]);
                    LogHelper.logValue("module id = ", moduleId, logger, tag);
                    if (moduleId == 5) {
                        Command resp = (Command) pendingMap.get(tag);
                        // A non-zero status marks the command NotSend but leaves responseSuccess
                        // and statusCode as they were, and listeners are still notified below.
                        if (status == 0) {
                            resp.state = SendState.Success;
                            responseSuccess = true;
                            statusCode = 0;
                        } else {
                            resp.state = SendState.NotSend;
                        }
                        byte suspendStage = payload[9];
                        // With at least twelve bytes, bytes 10 and 11 are decoded as a short
                        // ratio; shorter replies report 100 instead. For example, a 10-byte reply
                        // yields onAdaptiveEqValue(payload[9], 100).
                        if (payload.length >= 12) {
                            short suspendRatio = ByteUtils.bytesToShort(payload[11], payload[10]);
                            Iterator it = listenerMgr.listeners.values().iterator();
                            while (it.hasNext()) {
                                AncListener listener = (AncListener) it.next();
                                if (listener != null) {
                                    listener.onAdaptiveEqValue(suspendStage, suspendRatio);
                                }
                            }
                        } else {
                            Iterator it = listenerMgr.listeners.values().iterator();
                            while (it.hasNext()) {
                                AncListener listener = (AncListener) it.next();
                                if (listener != null) {
                                    listener.onAdaptiveEqValue(suspendStage, (short) 100);
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
    }
}
