package app.anc.stage;

import logging.LogHelper;

import app.anc.AncManager;
import app.anc2.AncUserTriggerSettings;
import app.protocol.Command;
import app.protocol.SendState;
import packet.CommandPacket;
import util.ByteUtils;

import java.io.ByteArrayOutputStream;

/**
 * Writes the user trigger coefficient (3604). The payload is mode, then 1 with the unaware
 * threshold (two bytes, little-endian) and the coefficient page when customCoef is set, or 0 to
 * restore the default coefficient. Variant 0 is for the agent and uses the first threshold and
 * payload of the settings; variant 1 sends the same command to the partner through the relay and
 * uses the second ones. The reply echoes mode in byte 7 and carries the filter index in byte 8.
 */
public final class CoefUpdateStage extends AncStage {
    public final int variant;
    public CoefUpdateStage(AncManager mgr, int variant) {
        super(mgr);
        this.variant = variant;
    }

    public int mode;
    public boolean customCoef;
    public AncUserTriggerSettings ancUserTriggerSetting;

    @Override
    public final void enqueueCommand() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(mode);
        if (customCoef) {
            baos.write(1);
            int threshold = variant == 0 ? ancUserTriggerSetting.thresholdHigh : ancUserTriggerSetting.holdTime;
            byte[] coef = variant == 0 ? ancUserTriggerSetting.firstPayload : ancUserTriggerSetting.secondPayload;
            baos.write(ByteUtils.shortToBytes((short) threshold), 0, 2);
            if (coef != null) {
                baos.write(coef, 0, coef.length);
            }
        } else {
            baos.write(0);
        }
        byte[] pl = baos.toByteArray();
        switch (variant) {
            case 0: {
                Command c = new Command(pl, (byte) 90, opcode);
                cmdQueue.offer(c);
                pendingMap.put(tag, c);
                break;
            }
            default: {
                // The inner command carries expectedCmdId; the wrapped packet is queued and kept.
                Command c = new Command(pl, (byte) 90, expectedCmdId);
                CommandPacket cp = wrapCommand(c);
                cmdQueue.offer(cp);
                pendingMap.put(tag, cp);
                break;
            }
        }
    }

    @Override
    public final void handleResponse(int cmdId, byte[] payload, byte status, int flag) {
        LogHelper.logBytes(payload, "", new StringBuilder("resp packet: "), logger, tag);
        Command resp = (Command) pendingMap.get(tag);
        int expected = variant == 0 ? opcode : expectedCmdId;
        if (cmdId == expected && payload.length >= 9 && payload[7] == (byte) mode && status == 0) {
            LogHelper.logValue("filter index = ", payload[8], logger, tag);
            resp.state = SendState.Success;
            return;
        }
        if (status == 0) {
            statusCode = -1;
        }
        resp.state = SendState.NotSend;
    }
}
