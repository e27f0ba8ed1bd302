package app.anc.stage;

import logging.LogHelper;

import app.anc.AncManager;
import app.protocol.Command;
import app.protocol.SendState;
import packet.CommandPacket;
import role.FotaRole;

import java.util.Arrays;

/**
 * Reads one part of the full adaptive ANC performance data (3622). The payload is dataType then
 * part: type 0 part 0 is the filter coefficient table (a 4-byte header, then four 103-byte blocks
 * whose coefficients start 3 bytes in), type 1 parts 1 and 2 are the two halves of the measured
 * response. role 1 reads the partner through the relay. The reply echoes both bytes in bytes 7
 * and 8, and the data after the status byte goes to the listeners with the part number.
 */
public final class FullAncPerformanceStage extends AncStage {
    public final byte dataType;
    public final byte part;
    public final FotaRole role;

    public FullAncPerformanceStage(AncManager mgr, byte dataType, byte part, int role) {
        super(mgr);
        this.dataType = dataType;
        this.part = part;
        this.role = role == 0 ? FotaRole.AGENT : FotaRole.PARTNER;
        this.tag = role == 0 ? "AncStageGetFullAdaptiveAncPerformance" : "AncStageGetFullAdaptiveAncPerformanceRelay";
        this.expectedFlag = 91;
        if (role == 0) {
            this.opcode = 3622;
        } else {
            this.opcode = 3329;
            this.expectedFlag = 93;
            this.expectedCmdId = 3622;
            this.expectedSubId = 91;
            this.extendedProtocol = true;
        }
    }

    @Override
    public final void enqueueCommand() {
        byte[] pl = new byte[]{dataType, part};
        if (role == FotaRole.AGENT) {
            Command c = new Command(pl, (byte) 90, opcode);
            cmdQueue.offer(c);
            pendingMap.put(tag, c);
        } else {
            CommandPacket cp = wrapCommand(new Command(pl, (byte) 90, expectedCmdId));
            cmdQueue.offer(cp);
            pendingMap.put(tag, cp);
        }
    }

    @Override
    public final void handleResponse(int cmdId, byte[] payload, byte status, int flag) {
        Command resp = (Command) pendingMap.get(tag);
        if (cmdId != 3622 || payload.length < 9 || payload[7] != dataType || payload[8] != part || status != 0) {
            LogHelper.logValue("unexpected performance reply, status = ", status, logger, tag);
            if (status == 0) {
                statusCode = -1;
            }
            resp.state = SendState.NotSend;
            return;
        }
        resp.state = SendState.Success;
        listenerMgr.notifyFullAdaptiveAncPerformanceData(role, part, Arrays.copyOfRange(payload, 7, payload.length));
    }
}
