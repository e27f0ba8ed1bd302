/*
 * Drives the state steps of a firmware update: reading the audio channel and file-system version,
 * checking the partner's battery, starting and activating the update, committing, detaching or
 * resetting, suspending DSP, and finding the partner channel. Each step is one mode, and the
 * constructor sets its name, codes and relay fields. enqueueRequest builds the matching payload,
 * offers it to the shared queue and, for most modes, records it in the commands map under the
 * name. handleResponse later looks the request up by that name to set its state, and writes
 * versions, battery checks and cache data onto the LorvevelFotaManager. Relay modes wrap the inner
 * request with toPacket, and the commit modes override isCompleted to wait on a disconnect.
 */
package app.fota2;

import logging.LogHelper;
import lorvevel.fota.LorvevelFotaManager;
import lorvevel.fota.LorvevelFotaListener;
import app.peq.model.BytePair;
import app.protocol.Command;
import app.protocol.SendState;
import com.lorvevel.liblogger.LorvevelLogger;
import packet.CommandPacket;
import role.FotaRole;
import util.ByteUtils;
import constants.CommandAction;
import constants.ErrorCode;
import base.FotaCommand;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class FotaStateCommand extends FotaCommand {

    /**
     * Chooses the branch in the constructor, enqueueRequest, isCompleted and handleResponse; being
     * final, one instance serves one step.
     */
    public final int mode;
    private static final int QUERY_AUDIO_CHANNEL = 0;
    private static final int QUERY_FS_VERSION = 1;
    private static final int QUERY_ACTIVATETARGETCHANNEL = 2;
    private static final int COMMIT = 3;
    private static final int DETACH_OR_RESET = 4;
    private static final int DISABLE_AGENT_DSP = 5;
    private static final int START_FOTA = 6;
    private static final int GET_AUDIO_CHANNEL_RELAY = 7;
    private static final int QUERY_DST_CHANNEL = 8;
    private static final int QUERY_BATTERY_RELAY = 9; // 0x9
    private static final int QUERY_FS_VERSION_RELAY = 10; // 0xA
    private static final int FOTA_QUERY_ACTIVATETARGETCHANNEL_RELAY = 11; // 0xB
    private static final int FOTA_COMMIT_RELAY = 12; // 0xC
    private static final int FOTA_DETACH_OR_RESET_RELAY = 13; // 0xD
    private static final int FOTA_DISABLE_AGENT_DSP_RELAY = 14; // 0xE

    public FotaStateCommand(LorvevelFotaManager fota, int mode, boolean isRelay) {
        super(fota);
        this.mode = mode;
    }


    /**
     * Any mode without its own case takes the QUERY_AUDIO_CHANNEL branch through default, so it
     * runs under the name "00_GetAudioChannel". The name is the key used in the commands map.
     */
    public FotaStateCommand(LorvevelFotaManager fota, int mode) {
        super(fota);
        this.mode = mode;
        switch (mode) {
            case QUERY_AUDIO_CHANNEL:
            default:
                this.name = "00_GetAudioChannel";
                this.code = 2560;
                this.flags = 91;
                break;
            case GET_AUDIO_CHANNEL_RELAY:
                // Relay modes send outer code 3329 and keep the direct mode's code as relayCode,
                // here 2560 as in QUERY_AUDIO_CHANNEL.
                this.name = "00_GetAudioChannelRelay";
                this.code = 3329;
                this.flags = 93;
                this.relayCode = 2560;
                this.relayFlags = 91;
                this.relay = true;
                break;
            case QUERY_FS_VERSION:
                this.name = "00_GetFsVersion";
                // No flags are set for this mode, nor for QUERY_DST_CHANNEL and DETACH_OR_RESET,
                // so those keep the base class value.
                this.code = 7426;
                break;
            case QUERY_FS_VERSION_RELAY:
                this.name = "00_GetFsVersionRelay";
                this.code = 3329;
                this.flags = 93;
                this.relayCode = 7426;
                this.relay = true;
                break;
            case START_FOTA:
                this.name = "00_FotaStartRelay";
                this.code = 3329;
                this.flags = 93;
                this.relayCode = 7176;
                this.relayFlags = 93;
                this.relay = true;
                break;
            case QUERY_ACTIVATETARGETCHANNEL:
                this.name = "01_StartTranscation";
                this.code = 7178;
                this.flags = 93;
                break;
            case QUERY_DST_CHANNEL:
                this.name = "00_GetAvaDst";
                this.code = 3328;
                // Of these modes only this one sets timeoutMs: 3 * 1000 = 3000 ms.
                this.timeoutMs = 3 * 1000;
                break;
            case QUERY_BATTERY_RELAY:
                this.name = "00_GetBatteryRelay";
                FotaRole.PARTNER.getId();
                this.action = CommandAction.GetBatery;
                this.code = 3329;
                this.flags = 93;
                this.relayCode = 3286;
                this.relayFlags = 93;
                this.relay = true;
                break;
            case FOTA_QUERY_ACTIVATETARGETCHANNEL_RELAY:
                this.name = "01_StartTranscationRelay";
                this.code = 3329;
                this.flags = 93;
                this.relayCode = 7178;
                this.relayFlags = 93;
                this.relay = true;
                break;
            // Both commit modes and both detach modes set committed when their request is
            // enqueued; a failing commit response clears it again.
            case COMMIT:
                this.name = "05_Commit";
                this.code = 7170;
                this.flags = 91;
                break;
            case FOTA_COMMIT_RELAY:
                this.name = "05_CommitRelay";
                this.code = 3329;
                this.flags = 91;
                this.relayCode = 7170;
                this.relayFlags = 91;
                this.relay = true;
                break;
            case FOTA_DETACH_OR_RESET_RELAY:
                this.name = "05_DetachResetRelay";
                this.code = 3329;
                this.flags = 91;
                this.relayCode = 7173;
                this.relayFlags = 91;
                this.relay = false;
                break;
            case DETACH_OR_RESET:
                this.name = "05_DetachReset";
                this.code = 7173;
                break;
            case DISABLE_AGENT_DSP:
                this.name = "SuspendDsp";
                this.code = 3585;
                this.flags = 91;
                break;
            case FOTA_DISABLE_AGENT_DSP_RELAY:
                this.name = "SuspendDspRelay";
                this.code = 3329;
                this.flags = 93;
                this.relayCode = 3585;
                this.relayFlags = 91;
                this.relay = true;
                break;
        }
    }

    @Override
    public void enqueueRequest() {
        LorvevelLogger log = this.logger;
        CommandPacket packet = null;
        Command command = null;
        Map commands = this.commands;
        ConcurrentLinkedQueue queue = this.queue;

        // Every case except the two detach ones also puts the request in the commands map.
        // handleResponse reads it back by name, so for those modes enqueueRequest must run before
        // the response arrives.
        switch (mode) {
            case QUERY_AUDIO_CHANNEL:
                // The two fixed bytes are the whole payload of the direct audio channel query; the
                // relay form sends the same bytes under code 2560.
                command = createCommand(new byte[]{(byte)0xB5,(byte) 0xF2});
                queue.offer(command);
                commands.put(this.name, command);
                break;
            case QUERY_FS_VERSION:
                try {
                    // The payload is 10 bytes: a 2-byte short 0xFF00, then two 4-byte ints, 0 and
                    // 0x100, in the byte order ByteUtils uses. Closing a ByteArrayOutputStream has
                    // no effect, so toByteArray still works after close.
                    ByteArrayOutputStream btStream = new ByteArrayOutputStream();
                    btStream.write(ByteUtils.shortToBytes((short) 0xFF00));
                    btStream.write(ByteUtils.intToBytes(0));
                    btStream.write(ByteUtils.intToBytes(0x100));
                    btStream.close();
                    byte[] payload = btStream.toByteArray();

                    command = new Command(null, (byte) 90, 7426);
                    command.setPayload(payload);

                    queue.offer(command);
                    commands.put(this.name, command);
                } catch (Exception e) {
                    // Any failure is logged and the step is left unqueued.
                    log.e(e);
                }

                break;
            case START_FOTA:
                // The same request as the agent's start (ByteStage mode 0): all partitions.
                ByteArrayOutputStream startStream = new ByteArrayOutputStream();
                startStream.write(1);
                startStream.write(0xFF);
                command = new Command(startStream.toByteArray(), (byte) 90, 7176);
                // For relay modes both the queue and the map hold the packet that toPacket
                // returns, so handleResponse sets state on the queued object.
                packet = toPacket(command);
                queue.offer(packet);
                commands.put(this.name, packet);
                break;
            case GET_AUDIO_CHANNEL_RELAY:
                command = new Command(new byte[]{(byte) 0xB5, (byte) 0xF2}, (byte) 90, 2560);
                packet = toPacket(command);
                queue.offer(packet);
                commands.put(this.name, packet);
                break;
            case QUERY_BATTERY_RELAY:
                // The partner role's id is the one-byte payload of the relayed battery query.
                command = new CommandPacket(new byte[]{FotaRole.PARTNER.getId()}, (byte) 90, 3286);
                packet = toPacket(command);
                queue.offer(packet);
                commands.put(this.name, packet);
                break;
            case QUERY_ACTIVATETARGETCHANNEL:
                // A count byte followed by one id byte per entry of the static
                // FotaCommand.partitions; ids 0x01 and 0x02 give [0x02, 0x01, 0x02].
                ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

                byteOutputStream.write(FotaCommand.partitions.length);
                for (int i = 0; i < FotaCommand.partitions.length; i++) {
                    byteOutputStream.write(FotaCommand.partitions[i].id);
                }

                byte[] bytes = byteOutputStream.toByteArray();
                command = new Command(bytes, (byte) 90, 7178);
                queue.offer(command);
                commands.put(this.name, command);
                break;
            case QUERY_FS_VERSION_RELAY:
                try {
                    // Same 10-byte payload as QUERY_FS_VERSION, wrapped by toPacket so it goes out
                    // under code 3329.
                    ByteArrayOutputStream btStream = new ByteArrayOutputStream();
                    btStream.write(ByteUtils.shortToBytes((short) 0xFF00));
                    btStream.write(ByteUtils.intToBytes(0));
                    btStream.write(ByteUtils.intToBytes(0x100));
                    btStream.close();
                    byte[] payload = btStream.toByteArray();

                    command = new Command(null, (byte) 90, 7426);
                    command.setPayload(payload);

                    packet = toPacket(command);
                    queue.offer(packet);
                    commands.put(this.name, packet);

                } catch (Exception e) {
                    log.e(e);
                }
                break;
            case FOTA_QUERY_ACTIVATETARGETCHANNEL_RELAY:
                // Same count-and-ids layout as QUERY_ACTIVATETARGETCHANNEL, sent as 7178 inside
                // the relay packet.
                ByteArrayOutputStream byteOutputStream_1 = new ByteArrayOutputStream();

                byteOutputStream_1.write(FotaCommand.partitions.length);
                for (int i = 0; i < FotaCommand.partitions.length; i++) {
                    byteOutputStream_1.write(FotaCommand.partitions[i].id);
                }

                byte[] bytes_1 = byteOutputStream_1.toByteArray();
                command = new Command(bytes_1, (byte) 90, 7178);
                packet = toPacket(command);
                queue.offer(packet);
                commands.put(this.name, packet);
                break;
            case FOTA_COMMIT_RELAY:
                // The commit payload uses the count-and-ids layout too, under code 7170.
                ByteArrayOutputStream byteOutputStream_7 = new ByteArrayOutputStream();

                byteOutputStream_7.write(FotaCommand.partitions.length);
                for (int i = 0; i < FotaCommand.partitions.length; i++) {
                    byteOutputStream_7.write(FotaCommand.partitions[i].id);
                }

                byte[] bytes_7 = byteOutputStream_7.toByteArray();
                command = new Command(bytes_7, (byte) 90, 7170);
                packet = toPacket(command);
                queue.offer(packet);
                commands.put(this.name, packet);

                committed = true;
                break;
            case FOTA_DETACH_OR_RESET_RELAY:

                // A request with a null payload goes only to the queue, with nothing stored under
                // the name, and committed is set as for the commit modes.
                command = new Command(null, (byte) 90, 7173);
                packet = toPacket(command);
                queue.offer(packet);
                committed = true;
                break;
            case FOTA_DISABLE_AGENT_DSP_RELAY:
                command = new CommandPacket(1);
                packet = toPacket(command);
                queue.offer(packet);
                commands.put(this.name, packet);
                break;
            case COMMIT:
                // The variables declared in the QUERY_ACTIVATETARGETCHANNEL case share the switch
                // block's scope and are reused here. Java's definite-assignment rule requires new
                // values, because that case's initialisers do not run on this path.
                byteOutputStream = new ByteArrayOutputStream();

                byteOutputStream.write(FotaCommand.partitions.length);
                for (int i = 0; i < FotaCommand.partitions.length; i++) {
                    byteOutputStream.write(FotaCommand.partitions[i].id);
                }

                bytes = byteOutputStream.toByteArray();
                command = new Command(bytes, (byte) 90, 7170);
                queue.offer(command);
                commands.put(this.name, command);
                committed = true;
                break;
            case DETACH_OR_RESET:
                // As with the relay detach, this request is queued without a map entry.
                command = new Command(null, (byte) 90, 7173);
                queue.offer(command);
                committed = true;
                break;
            case DISABLE_AGENT_DSP:
                command = new CommandPacket(1);
                queue.offer(command);
                commands.put(this.name, command);
                break;
            case QUERY_DST_CHANNEL:
                command = new CommandPacket(3);
                queue.offer(command);
                commands.put(this.name, command);
                break;
        }
    }

    @Override
    public boolean isCompleted() {
        switch (mode) {
            // Only the two commit modes override completion. While not yet completed, each call
            // runs fota.waitForDisconnect(15000) and then returns completed as it stands after
            // that call.
            case COMMIT:
                // after a commit the device is expected to disconnect
                if (!this.completed) {
                    this.logger.d(this.name, "wait for disconnected event with timeout 15 sec");
                    fota.waitForDisconnect(15000);
                }
                return this.completed;
            case FOTA_COMMIT_RELAY:
                if (!this.completed) {
                    this.logger.d(this.name, "wait for disconnected event with timeout 15 sec");
                    fota.waitForDisconnect(15000);
                }
                return this.completed;
            default:
                return super.isCompleted();
        }
    }

    @Override
    public SendState handleResponse(byte[] payload, byte packetStatus, int size) {
        LorvevelLogger log = this.logger;
        Command command = null;

        // Modes with no case here (start, both activate, both detach and both DSP-suspend modes)
        // go to the base class at the end.
        switch (mode) {
            case QUERY_AUDIO_CHANNEL:
                log.d(this.name, LogHelper.concat(packetStatus, "resp status: "));
                // The lookup needs enqueueRequest to have stored the request under this name;
                // otherwise command is null and setting its state throws.
                command = this.commands.get(this.name);

                // A payload of at least 13 bytes carries the stop reason at index 9: reason 2 sets
                // isCommitPending, any other value clears it, and the whole payload is cached on
                // the manager. A shorter payload sets stopReason to -1 and clears the flag.
                // packetStatus is only logged, and both paths report Success with result 0.
                if (payload.length >= 13) {
                    byte reason = payload[9];
                    fota.stopReason = reason;
                    if (reason == 2) {
                        fota.isCommitPending = true;
                    } else {
                        fota.isCommitPending = false;
                    }
                    fota.setFotaCache(!this.relay, payload);
                    command.state = SendState.Success;
                    this.result = 0;
                    return command.state;
                } else {
                    fota.stopReason = -1;
                    fota.isCommitPending = false;
                    command.state = SendState.Success;
                    this.result = 0;
                    return command.state;
                }
            case QUERY_FS_VERSION:
                log.d(this.name, LogHelper.concat(packetStatus, "resp status: "));

                // On status 0 the version is the run of bytes from index 7 up to the first 0x00 or
                // 0xFF, or to the end; bytes 0x41, 0x42, 0x00 at index 7 collect two bytes. Any
                // other status leaves the list empty, which gives "Empty".
                List<Byte> deviceNameBytes = new LinkedList<>();
                if (packetStatus == 0) {
                    for (int i = 7; i < payload.length; i++) {
                        byte oneByte = payload[i];
                        if (oneByte != 0 && oneByte != (byte)0xFF) {
                            deviceNameBytes.add(oneByte);
                        } else {
                            break;
                        }
                    }
                }
                this.result = 0;
                // toArray yields boxed Byte objects, which the cast unboxes into the primitive
                // array.
                Object[] bytes = deviceNameBytes.toArray();
                byte []nameBytes = null;
                try {
                    nameBytes = new byte[bytes.length];
                    for (int i = 0; i < bytes.length; i++) {
                        nameBytes[i] = (byte) bytes[i];
                    }
                }catch (Exception e){
                    log.e(e);
                }

                if (nameBytes.length == 0) {
                    fota.rofsVersionAgent = "Empty";
                } else {
                    // The collected bytes are turned into hex and back into a string through
                    // ByteUtils, with spaces stripped from the hex in between.
                    fota.rofsVersionAgent = ByteUtils.hexToString(ByteUtils.bytesToHex("", nameBytes).replace(" ", ""));
                }
                fota.logger.d("Airoha1562FotaMgr", "mAgentFsVersion= " + fota.rofsVersionAgent);
                String agentFsVersion = fota.rofsVersionAgent;
                // Each non-null listener gets the agent role and version; the step then completes
                // with status 0 whatever the response status was.
                for (LorvevelFotaListener listener : fota.callbacks.listeners.values()) {
                    if (listener != null) {
                        listener.onFsVersion(FotaRole.AGENT, agentFsVersion);
                    }
                }
                return complete((byte) 0);
            case QUERY_FS_VERSION_RELAY:
                log.d(this.name, LogHelper.concat(packetStatus, "resp status: "));
                // Read as the agent's version above, from the partner's frame.
                List<Byte> partnerNameBytes = new LinkedList<>();
                if (packetStatus == 0) {
                    for (int i = 7; i < payload.length; i++) {
                        byte oneByte = payload[i];
                        if (oneByte != 0 && oneByte != (byte)0xFF) {
                            partnerNameBytes.add(oneByte);
                        } else {
                            break;
                        }
                    }
                }
                this.result = 0;
                // Each boxed Byte from the list unboxes into the array by index.
                byte[] partnerBytes = new byte[partnerNameBytes.size()];
                for (int i = 0; i < partnerBytes.length; i++) {
                    partnerBytes[i] = partnerNameBytes.get(i);
                }
                if (partnerBytes.length == 0) {
                    fota.rofsVersionPartner = "Empty";
                } else {
                    fota.rofsVersionPartner = ByteUtils.hexToString(ByteUtils.bytesToHex("", partnerBytes).replace(" ", ""));
                }
                fota.logger.d("Airoha1562FotaMgr", "mPartnerFsVersion= " + fota.rofsVersionPartner);
                // Listeners receive the partner role here, and completion again uses status 0.
                for (LorvevelFotaListener listener : fota.callbacks.listeners.values()) {
                    if (listener != null) {
                        listener.onFsVersion(FotaRole.PARTNER, fota.rofsVersionPartner);
                    }
                }
                return complete((byte) 0);
            case QUERY_BATTERY_RELAY:
                log.d(this.name, LogHelper.concat(packetStatus, "resp status: "));
                // The partner's level, checked as BatteryCommand checks the agent's.
                int partnerLevel = payload[8] & 0xFF;
                log.d(this.name, "agentOrClient: " + FotaRole.PARTNER.getId() + ", battery level: " + partnerLevel);
                // A low level both replaces the status passed to complete and marks the step
                // completed with BATTERY_LOW.
                if (partnerLevel < fota.dualParams.threshold) {
                    log.d(this.name, "battery level is lower than threshold");
                    packetStatus = (byte) ErrorCode.BATTERY_LOW.ordinal();
                    fota.isFlashAllowed = false;
                    this.completed = true;
                    this.errorCode = ErrorCode.BATTERY_LOW;
                } else {
                    fota.isFlashAllowed = true;
                }
                return complete(packetStatus);
            case GET_AUDIO_CHANNEL_RELAY:
                log.d(this.name, LogHelper.concat(packetStatus, "resp status: "));
                command = this.commands.get(this.name);

                // The relayed answer leaves stopReason and isCommitPending untouched. Only a
                // payload of 13 or more bytes is cached, with !relay, which is false for this
                // mode, as the first argument.
                if (payload.length >= 13) {
                    fota.setFotaCache(!this.relay, payload);
                    command.state = SendState.Success;
                    this.result = 0;
                } else {
                    command.state = SendState.Success;
                    this.result = 0;
                }
                return command.state;
            case FOTA_COMMIT_RELAY:
                log.d(this.name, LogHelper.concat(packetStatus, "resp status: "));
                command = this.commands.get(this.name);
                // Statuses 0, 0xD0 and 0xD1 count as success. The hex values are cast to byte
                // because packetStatus is signed: (byte)0xD0 is -48, while the int 0xD0 is 208 and
                // would never match. Any other status is an Error and clears committed, and 0x15
                // also ends the step with BATTERY_LOW.
                if (packetStatus == 0 || packetStatus == (byte)0xD0 || packetStatus == (byte)0xD1) {
                    command.state = SendState.Success;
                } else {
                    command.state = SendState.Error;
                    this.committed = false;
                    if (packetStatus == 0x15) {
                        this.completed = true;
                        this.errorCode = ErrorCode.BATTERY_LOW;
                    }
                }
                return command.state;
            case COMMIT:
                log.d(this.name, LogHelper.concat(packetStatus, "resp status: "));
                command = this.commands.get(this.name);
                // Same rule as the relay commit: 0, 0xD0 and 0xD1 succeed, anything else clears
                // committed, and 0x15 ends the step as BATTERY_LOW.
                if (packetStatus == 0 || packetStatus == (byte)0xD0 || packetStatus == (byte)0xD1) {
                    command.state = SendState.Success;
                } else {
                    command.state = SendState.Error;
                    this.committed = false;
                    if (packetStatus == 0x15) {
                        this.completed = true;
                        this.errorCode = ErrorCode.BATTERY_LOW;
                    }
                }
                return command.state;
            case QUERY_DST_CHANNEL:
                List<BytePair> list = new ArrayList<>();
                // Pairs start at index 6 and step by two. The bound payload.length - 1 keeps i + 1
                // inside the array, so a trailing odd byte is dropped; with 11 bytes, pairs come
                // from 6-7 and 8-9 and index 10 is ignored.
                for (int i =  6; i < payload.length - 1; i = i + 2) {
                    final BytePair pair = new BytePair();
                    pair.first = payload[i];
                    pair.second= payload[i + 1];
                    list.add(pair);
                }

                BytePair storagePair = null;
                // The first pair whose first byte is 0x05 is kept, and later matches are ignored.
                for (final BytePair pair : list) {
                    if (pair.first == 0x05) {
                        storagePair = pair;
                        break;
                    }
                }

                command = this.commands.get(this.name);
                // No matching pair fails the step with PARTNER_NOT_FOUND and result -1; a match is
                // stored on the manager as fotaStorage. packetStatus is not checked in this mode.
                if (storagePair == null) {
                    this.errorCode = ErrorCode.PARTNER_NOT_FOUND;
                    this.result = -1;
                    command.state = SendState.Error;
                } else {
                    this.fota.fotaStorage = storagePair;
                    command.state = SendState.Success;
                    this.result = 0;
                }
                return command.state;
        }


        return super.handleResponse(payload, packetStatus, size);
    }
}
