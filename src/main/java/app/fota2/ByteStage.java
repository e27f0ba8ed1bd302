package app.fota2;

import app.protocol.Command;
import app.protocol.SendState;
import base.FotaCommand;
import logging.LogHelper;
import lorvevel.fota.LorvevelFotaManager;
import role.FotaRole;
import util.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The one-request steps of the 1562 query and start. Mode 0 starts the FOTA (0x1C08) for the
 * partitions in payload (0xFF: all); modes 1 and 4 read the firmware version (0x1C07) of the agent
 * and the partner; modes 2 and 5 read their FOTA state (0x1C0D); modes 3 and 6 read it again at
 * the end of a query or a transfer and hand the states to the manager, which decides what runs
 * next. Modes 4 to 6 go through the partner relay.
 */
public final class ByteStage extends FotaCommand {
    private static final int FOTA_START = 0;
    private static final int GET_VERSION = 1;
    private static final int QUERY_STATE = 2;
    private static final int QUERY_STATE_END = 3;
    private static final int GET_VERSION_RELAY = 4;
    private static final int QUERY_STATE_RELAY = 5;
    private static final int QUERY_STATE_END_RELAY = 6;

    public final byte[] payload;
    public final int mode;

    public ByteStage(LorvevelFotaManager fota, byte[] payload, int mode) {
        super(fota);
        this.payload = payload;
        this.mode = mode;
        switch (mode) {
            case FOTA_START:
            default:
                this.name = "00_FotaStart";
                setRole(0, 7176, 93);
                break;
            case GET_VERSION:
                this.name = "00_GetVersion";
                setRole(0, 7175, 93);
                break;
            case GET_VERSION_RELAY:
                this.name = "00_GetVersionRelay";
                setRole(1, 7175, 93);
                break;
            case QUERY_STATE:
            case QUERY_STATE_END:
                this.name = "00_QueryState";
                setRole(0, 7181, 93);
                break;
            case QUERY_STATE_RELAY:
            case QUERY_STATE_END_RELAY:
                this.name = "00_QueryStateRelay";
                setRole(1, 7181, 93);
                break;
        }
    }

    @Override
    public final void enqueueRequest() {
        byte[] request;
        switch (mode) {
            case FOTA_START:
                // count, then the partition ids
                request = new byte[payload.length + 1];
                request[0] = (byte) payload.length;
                System.arraycopy(payload, 0, request, 1, payload.length);
                break;
            case GET_VERSION:
            case GET_VERSION_RELAY:
                // the role id of the earbud asked
                request = new byte[]{relay ? FotaRole.PARTNER.getId() : FotaRole.AGENT.getId()};
                break;
            default:
                // one earbud: the one the frame reaches
                request = new byte[]{1, 0};
                break;
        }
        offer(this.name, new Command(request, (byte) 90, relay ? relayCode : code));
    }

    /**
     * A version reply carries the role at 7, the length at 8 and the text from 9; a state reply
     * the count at 7, then the role at 8 and the state word from 9, little-endian.
     */
    @Override
    public final SendState handleResponse(byte[] payload, byte status, int raceType) {
        logger.d(this.name, LogHelper.concat(status, "resp status: "));
        if (status != 0) {
            return complete(status);
        }
        LorvevelFotaManager fota = this.fota;
        switch (mode) {
            case GET_VERSION:
            case GET_VERSION_RELAY: {
                int length = payload.length > 8 ? payload[8] & 0xFF : 0;
                String version = new String(Arrays.copyOfRange(payload, 9, Math.min(payload.length, 9 + length)), StandardCharsets.US_ASCII);
                logger.d(this.name, "version= " + version);
                if (mode == GET_VERSION) {
                    fota.agentStateInfo.agentVersion = version;
                } else {
                    fota.agentStateInfo.partnerVersion = version;
                }
                break;
            }
            case QUERY_STATE:
            case QUERY_STATE_END:
            case QUERY_STATE_RELAY:
            case QUERY_STATE_END_RELAY: {
                int state = payload.length > 10 && payload[7] > 0 ? ByteUtils.bytesToInt(payload[10], payload[9]) : 0xFFFF;
                logger.d(this.name, "state= " + String.format("%04X", state));
                if (!relay) {
                    fota.agentFotaState = state;
                    fota.agentStateInfo.agentState = state;
                    fota.singleFotaState = (byte) state;
                } else {
                    fota.partnerFotaState = state;
                    fota.agentStateInfo.partnerState = state;
                }
                SendState sendState = complete(status);
                if (mode == QUERY_STATE_END && !fota.isDual) {
                    fota.notifySingleFotaInfo(fota.agentStateInfo.agentVersion, FotaRole.AGENT.name());
                    fota.handleQueriedStates(state);
                } else if (mode == QUERY_STATE_END_RELAY) {
                    fota.notifyDualFotaInfo();
                    fota.handleQueriedDualStates(fota.agentStateInfo.agentState, state);
                }
                return sendState;
            }
            default:
                break;
        }
        return complete(status);
    }
}
