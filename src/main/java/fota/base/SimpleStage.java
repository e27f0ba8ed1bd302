package fota.base;

import app.fota.FotaDevice;
import app.fota.FotaResultCode;
import image.FotaImage;
import role.FotaRole;
import stage.BaseFotaStage;
import command.FotaCommand;
import config.FotaConfig;
import util.ByteUtils;

import java.util.Arrays;

/**
 * One-command stages, picked by n:
 * 0 partition info of agent and partner (0x1C00): start addresses and lengths of the images;
 * 1/7 lock the FOTA partition of the agent / of both earbuds (0x0430);
 * 2/9 FOTA state of the agent / of both earbuds (0x1C0D), handed to handleQueriedStates / handleTwsQueriedStates;
 * 3/10 transmit interval of the agent / the partner (0x1C1C);
 * 4/6 commit on the agent / on both earbuds (0x1C02);
 * 8 partner lookup (0x0D00): a dual run needs the partner earbud.
 * Requests name their earbuds by role (0 agent, 1 partner); a reply lists an entry per role.
 */
public final class SimpleStage extends BaseFotaStage {
    public final int n;

    public SimpleStage(FotaDevice device, int n) {
        super(device);
        this.n = n;
        raceType = 0x5D;
        switch (n) {
            case 0:
                commandId = 0x1C00;
                stageName = "FotaStage_QueryPartitionInfo";
                break;
            case 1:
            case 7:
                commandId = 0x0430;
                stageName = n == 1 ? "FotaStage_LockPartition" : "FotaStage_TwsLockPartition";
                break;
            case 2:
            case 9:
                commandId = 0x1C0D;
                stageName = n == 2 ? "FotaStage_QueryState" : "FotaStage_TwsQueryState";
                break;
            case 3:
            case 10:
                commandId = 0x1C1C;
                stageName = n == 3 ? "FotaStage_QueryTransmitInterval" : "FotaStage_QueryTransmitIntervalPartner";
                break;
            case 4:
            case 6:
                commandId = 0x1C02;
                raceType = 0x5B;
                stageName = n == 4 ? "FotaStage_Commit" : "FotaStage_TwsCommit";
                break;
            default:
                commandId = 0x0D00;
                raceType = 0x5B;
                stageName = "FotaStage_GetAvaDst";
                break;
        }
    }

    @Override
    public final void begin() {
        byte agent = FotaRole.AGENT.getId();
        byte partner = FotaRole.PARTNER.getId();
        byte[] payload;
        switch (n) {
            case 1:
            case 2:
            case 4:
                payload = new byte[]{1, agent};
                break;
            case 0:
            case 6:
            case 7:
            case 9:
                payload = new byte[]{2, agent, partner};
                break;
            case 3:
                payload = new byte[]{agent};
                break;
            case 10:
                payload = new byte[]{partner};
                break;
            default:
                payload = null;
                break;
        }
        FotaCommand command = new FotaCommand(payload, (byte) 0x5A, commandId);
        queue.offer(command);
        commands.put(stageName, command);
    }

    @Override
    public final boolean onResponse(byte[] packet, byte status, int raceType) {
        FotaConfig command = commands.get(stageName);
        if (command.isResponded()) {
            return false;
        }
        switch (n) {
            case 4:
            case 6:
                // 0x00, 0xD0 and 0xD1 accept the commit; 0x15 is a battery too low for it
                if (status == 0x15) {
                    error = FotaResultCode.BATTERY_LEVEL_LOW;
                } else if (status != 0 && status != (byte) 0xD0 && status != (byte) 0xD1) {
                    error = FotaResultCode.COMMIT_FAIL;
                }
                command.markResponded();
                return true;
            case 8:
                // (type, id) pairs from byte 6, no status; type 5 is the partner earbud
                boolean partnerFound = false;
                for (int i = 6; i + 1 < packet.length; i += 2) {
                    if (packet[i] == 0x05) {
                        partnerFound = true;
                    }
                }
                logger.d(stageName, "variable = partner found: " + partnerFound);
                if (!partnerFound) {
                    error = FotaResultCode.Device_Cancelled_PartnerLoss;
                }
                command.markResponded();
                return true;
            default:
                break;
        }
        if (status != 0) {
            logger.d(stageName, "state = resp status: " + ByteUtils.byteToHex(status));
            return false;
        }
        switch (n) {
            case 0:
                readPartitions(packet);
                break;
            case 2:
            case 9:
                readStates(packet);
                break;
            case 3:
            case 10:
                // status, role, mode, interval (LE)
                if (packet.length < 11) {
                    return false;
                }
                device.notifyTransmitInterval(packet[8], (short) ByteUtils.bytesToInt(packet[10], packet[9]));
                break;
            default:
                break;
        }
        command.markResponded();
        return true;
    }

    /**
     * status, count, then per role: role, start address (4, LE), length (4, LE).
     */
    public final void readPartitions(byte[] packet) {
        int count = packet[7];
        for (int i = 0; i < count && 8 + i * 9 + 9 <= packet.length; i++) {
            int offset = 8 + i * 9;
            byte role = packet[offset];
            int address = ByteUtils.bytesToInt(Arrays.copyOfRange(packet, offset + 1, offset + 5));
            int length = ByteUtils.bytesToInt(Arrays.copyOfRange(packet, offset + 5, offset + 9));
            logger.d(stageName, "variable = role: " + role + ", partition address: " + Integer.toHexString(address) + ", length: " + length);
            if (role == FotaRole.AGENT.getId()) {
                device.setPhase(address);
                FotaImage image = device.getLeaConnection();
                image.address = address;
                image.length = length;
            } else {
                device.setTimeout(address);
                FotaImage image = device.getLinkDevice();
                image.address = address;
                image.length = length;
            }
        }
    }

    /**
     * status, count, then per role: role, state (2, LE). A partner the device does not list is
     * reported as 0xFFFF (unknown).
     */
    public final void readStates(byte[] packet) {
        byte[] agentState = new byte[]{(byte) 0xFF, (byte) 0xFF};
        byte[] partnerState = new byte[]{(byte) 0xFF, (byte) 0xFF};
        int count = packet[7];
        for (int i = 0; i < count && 8 + i * 3 + 3 <= packet.length; i++) {
            int offset = 8 + i * 3;
            byte[] state = new byte[]{packet[offset + 1], packet[offset + 2]};
            if (packet[offset] == FotaRole.AGENT.getId()) {
                agentState = state;
            } else {
                partnerState = state;
            }
        }
        if (n == 2) {
            device.handleQueriedStates(agentState);
        } else {
            device.handleTwsQueriedStates(agentState, partnerState);
        }
    }
}
