package app.fota.race.stage;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.utils.FotaStatus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.fota.race.RaceFotaManager;
import app.gartevik.TxData;
import app.peq.model.BytePair;
import app.protocol.Command;
import app.protocol.SendState;
import constants.CommandAction;
import constants.ErrorCode;
import logging.LogHelper;
import packet.CommandPacket;
import priority.Priority;
import role.FotaRole;
import util.ByteUtils;

/**
 * Base of the 155x FOTA stages. prepare fills pending with the stage's Commands (and commands
 * with them by key); finish sends as many as the manager's stageLimit leaves room for, count
 * being the ones awaiting a reply. A reply matches when its type is flags and its race id code,
 * and for a partner stage (relay, through 0x0D01) the inner frame's relayFlags and relayCode. A
 * reply the stage takes makes isRespStatusSuccess true; a failed one sets skipped and error, and
 * the router then aborts the update. The stage is completed once every command has succeeded.
 */
public abstract class RaceCommandStage implements RaceStage, TxData {
    public String tag = getClass().getSimpleName();
    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public final RaceFotaManager manager;
    /**
     * 0 the agent, 1 the partner.
     */
    public final byte role;

    public int code;
    public int flags = 0x5B;
    public int relayCode;
    public int relayFlags = 0x5B;
    public boolean relay = false;

    public final ConcurrentLinkedQueue<Command> pending = new ConcurrentLinkedQueue<>();
    public final LinkedHashMap<String, Command> commands = new LinkedHashMap<>();
    public int count = 0;

    public volatile boolean awaitingResponse = false;
    public boolean finished = false;
    public boolean skipped = false;
    public boolean respTaken = false;
    public CommandAction action = CommandAction.None;
    public ErrorCode error;
    public FotaStatus permission;
    public int progressValue = 0;
    public int progressMax = 0;
    public RaceSkipType skipType = RaceSkipType.None;
    public final HashMap<RaceSkipType, LinkedList<RaceStage>> skipStageMap = new HashMap<>();
    // Submissions the scheduler has not yet asked for data.
    private int submitted = 0;

    public RaceCommandStage(RaceFotaManager manager, byte role, int raceId, int raceType) {
        this.manager = manager;
        this.role = role;
        if (role == 0) {
            this.code = raceId;
            this.flags = raceType;
        } else {
            this.code = 3329;
            // the partner's commit reply comes back in a 0x5B relay frame, as the 1562 commit relay waits
            this.flags = raceId == 7170 ? 0x5B : 0x5D;
            this.relayCode = raceId;
            this.relayFlags = raceType;
            this.relay = true;
        }
    }

    /**
     * Queues the stage's Commands with offer.
     */
    public abstract void prepare();

    /**
     * Takes one reply (the partner's frame for a partner stage); returns false for a reply the
     * stage does not wait for.
     */
    public abstract boolean handle(byte[] payload, byte status);

    public final void offer(String key, Command command) {
        Command sent = command;
        if (relay) {
            BytePair dst = manager.partnerDst;
            if (dst == null) {
                dst = new BytePair();
                dst.first = 0x06;
                dst.second = (byte) 0xFF;
            }
            sent = new CommandPacket(dst, command);
        }
        pending.offer(sent);
        commands.put(key, sent);
    }

    public void start() {
        logger.d(tag, "start");
        manager.role = role == 0 ? FotaRole.AGENT : FotaRole.PARTNER;
        synchronized (this) {
            pending.clear();
            commands.clear();
            count = 0;
            submitted = 0;
            finished = false;
            skipped = false;
            error = null;
            prepare();
            progressValue = 0;
            progressMax = pending.size();
        }
        finish();
    }

    /**
     * Sends the pending commands the in-flight limit leaves room for.
     */
    public void finish() {
        synchronized (this) {
            while (!finished && submitted < pending.size() && count + submitted < manager.stageLimit) {
                submitted++;
                manager.hostLink.submit(this);
            }
        }
    }

    /**
     * Sends again the commands no reply came for.
     */
    public final void resend() {
        synchronized (this) {
            for (Command command : commands.values()) {
                if (command.state == SendState.Sent && !pending.contains(command)) {
                    pending.offer(command);
                }
            }
            count = 0;
        }
        finish();
    }

    public boolean isResponseMatch(int raceId, byte raceType, byte[] packet) {
        if (raceType != flags || raceId != code) {
            return false;
        }
        if (!relay) {
            return true;
        }
        return packet.length >= 14 && packet[9] == (byte) relayFlags && ByteUtils.bytesToInt(packet[13], packet[12]) == relayCode;
    }

    public final void onResponse(int raceId, byte[] packet, byte raceType) {
        byte[] payload = relay ? Arrays.copyOfRange(packet, 8, packet.length) : packet;
        byte status = payload.length > 6 ? payload[6] : (byte) 0xFF;
        LogHelper.logHex(payload, "", new StringBuilder("Rx packet: "), logger, tag);
        synchronized (this) {
            respTaken = handle(payload, status);
            if (respTaken) {
                if (count > 0) {
                    count--;
                }
                if (progressValue < progressMax) {
                    progressValue++;
                }
                if (error != null) {
                    skipped = true;
                }
            }
        }
    }

    /**
     * Default reply handling of a one-command stage: it succeeds on status 0.
     */
    public final boolean complete(String key, byte status) {
        Command command = commands.get(key);
        if (command == null || command.state == SendState.Success) {
            return false;
        }
        if (status == 0) {
            command.state = SendState.Success;
        } else {
            command.state = SendState.Error;
            if (error == null) {
                error = ErrorCode.ERROR_STATUS;
            }
        }
        return true;
    }

    @Override
    public final boolean isRespStatusSuccess() {
        return respTaken;
    }

    @Override
    public boolean isCompleted() {
        if (!pending.isEmpty()) {
            return false;
        }
        for (Command command : commands.values()) {
            if (command.state != SendState.Success) {
                return false;
            }
        }
        awaitingResponse = false;
        return true;
    }

    /**
     * Ends the stage: nothing more is sent and later replies are not taken.
     */
    public final void onSuccess() {
        synchronized (this) {
            finished = true;
            awaitingResponse = false;
            pending.clear();
        }
    }

    public final RaceSkipType getSkipType() {
        return skipType;
    }

    public final void addSkipStage(RaceSkipType type, RaceStage stage) {
        LinkedList<RaceStage> stages = skipStageMap.get(type);
        if (stages == null) {
            stages = new LinkedList<>();
            skipStageMap.put(type, stages);
        }
        stages.add(stage);
    }

    @Override
    public final String getLockerKey() {
        return "LorvevelFOTA";
    }

    @Override
    public final Priority getPriority() {
        return Priority.High;
    }

    @Override
    public final byte[] getData() {
        Command command;
        synchronized (this) {
            if (submitted > 0) {
                submitted--;
            }
            command = pending.poll();
            if (command != null) {
                count++;
            }
        }
        if (command == null) {
            logger.d(tag, "getData(): cmd is null");
            return null;
        }
        awaitingResponse = true;
        command.state = SendState.Sent;
        manager.startRspTimer();
        return command.toBytes((byte) 0);
    }
}
