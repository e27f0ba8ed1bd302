package app.fota.race.stage;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.fota.race.RaceFotaManager;
import app.peq.model.BytePair;
import app.protocol.Command;
import constants.CommandAction;
import constants.ErrorCode;
import lorvevel.fota.LorvevelFotaListener;
import partition.PartitionEntry;
import role.FotaRole;
import util.ByteUtils;

/**
 * The 155x queries of one earbud (role: 0 agent, 1 partner through the relay), by mode: 0 the
 * firmware version (0x1C07, reported to the listeners), 1 the battery level (0x0CD6, below the
 * manager's threshold fails), 2 the FOTA state word (0x1C0D; the last one queried hands the states
 * to the manager), 3 the FOTA partition (0x1C00, its start address), 4 the relay destination of
 * the partner (0x0D00, agent only).
 */
public final class FwVersionCommand extends RaceCommandStage {
    public final int mode;

    public FwVersionCommand(RaceFotaManager manager, byte role, int mode) {
        super(manager, role, raceIdOf(mode), mode == 4 ? 0x5B : 0x5D);
        this.mode = mode;
        this.action = mode == 1 ? CommandAction.GetBatery : CommandAction.None;
    }

    private static int raceIdOf(int mode) {
        switch (mode) {
            case 1:
                return 3286;
            case 2:
                return 7181;
            case 3:
                return 7168;
            case 4:
                return 3328;
            default:
                return 7175;
        }
    }

    @Override
    public final void prepare() {
        byte[] payload;
        if (mode == 3) {
            // one partition: any role (0xFF), id 0
            payload = new byte[]{1, (byte) 0xFF, 0};
        } else if (mode == 4) {
            payload = null;
        } else if (mode == 2) {
            // one earbud: the one the frame reaches
            payload = new byte[]{1, 0};
        } else {
            payload = new byte[]{role};
        }
        offer(tag, new Command(payload, (byte) 0x5A, raceIdOf(mode)));
    }

    /**
     * Version reply: role at 7, length at 8, text from 9. Battery: level at 8. State: count at 7,
     * role at 8, the word from 9, little-endian. Partition: the entries of PartitionEntry.parse.
     */
    @Override
    public final boolean handle(byte[] payload, byte status) {
        if (mode == 4) {
            // (type, id) pairs from byte 6, no status; type 0x05 is the partner
            if (!complete(tag, (byte) 0)) {
                return false;
            }
            for (int i = 6; i < payload.length - 1; i += 2) {
                if (payload[i] == 0x05) {
                    BytePair dst = new BytePair();
                    dst.first = payload[i];
                    dst.second = payload[i + 1];
                    manager.partnerDst = dst;
                    return true;
                }
            }
            error = ErrorCode.PARTNER_NOT_FOUND;
            return true;
        }
        if (!complete(tag, status)) {
            return false;
        }
        if (status != 0) {
            return true;
        }
        FotaRole fotaRole = role == 0 ? FotaRole.AGENT : FotaRole.PARTNER;
        switch (mode) {
            case 1: {
                int level = payload.length > 8 ? payload[8] & 0xFF : 0;
                logger.d(tag, "battery level: " + level + ", threshold: " + manager.retryDelay.first);
                if (level < manager.retryDelay.first) {
                    error = ErrorCode.BATTERY_LOW;
                }
                break;
            }
            case 2: {
                int state = payload.length > 10 && payload[7] > 0 ? ByteUtils.bytesToInt(payload[10], payload[9]) : 0xFFFF;
                logger.d(tag, "state: " + String.format("%04X", state));
                if (role == 0) {
                    manager.agentState = state;
                } else {
                    manager.partnerState = state;
                }
                if (role == 1 || !manager.dual) {
                    manager.onStatesQueried();
                }
                break;
            }
            case 3: {
                PartitionEntry[] entries = PartitionEntry.parse(payload);
                int start = entries.length > 0 ? ByteUtils.bytesToInt(entries[0].startAddr) : 0;
                if (role == 0) {
                    manager.agentPartition = start;
                } else {
                    manager.partnerPartition = start;
                }
                manager.partitionQueried = true;
                break;
            }
            default: {
                int length = payload.length > 8 ? payload[8] & 0xFF : 0;
                String version = new String(Arrays.copyOfRange(payload, 9, Math.min(payload.length, 9 + length)), StandardCharsets.US_ASCII);
                logger.d(tag, "version: " + version);
                for (LorvevelFotaListener listener : manager.callbacks.listeners.values()) {
                    if (listener != null) {
                        listener.onFwVersion(fotaRole, version);
                    }
                }
                break;
            }
        }
        return true;
    }
}
