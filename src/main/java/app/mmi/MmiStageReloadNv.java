/*
 * Runs one of several NV key operations chosen by stage: reading the default device name (stages 0
 * and 1), reading the user device name (2 and 3), a key operation reported through notifyEnabled
 * (4 and 5), a gain setting (6), and a key request sent as command 2563 (7 and others). Stages 1,
 * 3 and 5, and stages outside 0 to 7, wrap their command before queueing it; the rest queue it
 * directly. Each request is stored in commandMap under name so onResponse can set its state.
 * Results go to listenerManager tagged PARTNER when relay is set and AGENT otherwise.
 */
package app.mmi;

import app.lorvevel.mmi.LorvevelMmiConnector;
import app.lorvevel.mmi.MmiListener;
import logging.LogHelper;
import packet.CommandPacket;
import app.protocol.Command;
import app.protocol.SendState;
import role.FotaRole;
import util.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class MmiStageReloadNv extends MmiStage {

    /**
     * Fixed at construction. It chooses both the request that is built and how the reply is read.
     */
    public final int stage;
    /**
     * The key sent in every request. It stays 0 when the two-argument constructor is used and
     * nothing assigns it.
     */
    public short nvKey;

    /**
     * Does not set name, the command ids, the message type or relay; only stage is fixed here.
     */
    public MmiStageReloadNv(LorvevelMmiConnector connector, int stage) {
        super(connector);
        this.stage = stage;
    }

    /**
     * Sets nvKey and derives name, command ids and message type from stage, so all of them are in
     * place before buildRequest runs.
     */
    public MmiStageReloadNv(LorvevelMmiConnector connector, short nvKey, int stage) {
        super(connector);
        this.stage = stage;
        this.nvKey = nvKey;
        // Only stage 5 turns relay on. Every other stage uses commandId 2569 and messageType 91,
        // and relay keeps whatever MmiStage gave it.
        switch (stage) {
            case 5: {
                this.name = "MmiStageReloadNvRelay";
                this.commandId = 3329;
                this.messageType = 93;
                this.responseCommandId = 2569;
                this.responseType = 91;
                this.relay = true;
                break;
            }
            default: {
                this.name = "MmiStageReloadNv";
                this.commandId = 2569;
                this.messageType = 91;
                break;
            }
        }
    }

    @Override
    public final void onResponse(int type, byte[] packet, byte status, int opCode) {
        // Starts empty. Stages 0 to 3 report this when the name length in the reply is zero or
        // less.
        String DeviceName = "";
        switch (stage) {
            case 0: {
                logger.d(name, LogHelper.packetMessage(new StringBuilder("GetDefaultDeviceName "), relay ? "Relay" : "", " resp packet: ", packet, ""));
                // Type 2560 matches the command id that buildRequest uses for stages 0 to 3. The
                // name length is read from packet[6] and packet[7].
                if (type == 2560 && packet.length >= 8) {
                    Command command = (Command) commandMap.get(name);
                    short length = ByteUtils.bytesToShort(packet[7], packet[6]);
                    logger.d(name, LogHelper.build(new StringBuilder("GetDefaultDeviceName "), !relay ? "" : "Relay", " resp length: ", length));
                    // The copy stops at the end of the packet. For example, length 10 in a 15-byte
                    // packet gives bytes 8 to 14, which is seven bytes.
                    if (length > 0) {
                        DeviceName = ByteUtils.bytesToString(Arrays.copyOfRange(packet, 8, Math.min(packet.length, 8 + length)));
                    }
                    byte targetRole = (relay ? FotaRole.PARTNER : FotaRole.AGENT).getId();
                    // Stages 0 and 1 pass true here, while stages 2 and 3 pass false.
                    listenerManager.notifyResult(targetRole, true, DeviceName);
                    command.state = SendState.Success;
                    // Stages 0 to 3 never set done, unlike stages 4 and 5 on status 0.
                    resultIndex = 0;
                }
                break;
            }
            case 1: {
                // Same handling as stage 0.
                logger.d(name, LogHelper.packetMessage(new StringBuilder("GetDefaultDeviceName "), relay ? "Relay" : "", " resp packet: ", packet, ""));
                if (type == 2560 && packet.length >= 8) {
                    Command command = (Command) commandMap.get(name);
                    short length = ByteUtils.bytesToShort(packet[7], packet[6]);
                    logger.d(name, LogHelper.build(new StringBuilder("GetDefaultDeviceName "), !relay ? "" : "Relay", " resp length: ", length));
                    if (length > 0) {
                        DeviceName = ByteUtils.bytesToString(Arrays.copyOfRange(packet, 8, Math.min(packet.length, 8 + length)));
                    }
                    byte targetRole = (relay ? FotaRole.PARTNER : FotaRole.AGENT).getId();
                    listenerManager.notifyResult(targetRole, true, DeviceName);
                    command.state = SendState.Success;
                    resultIndex = 0;
                }
                break;
            }
            case 2: {
                logger.d(name, LogHelper.packetMessage(new StringBuilder("GetUserDeviceName "), relay ? "Relay" : "", " resp packet: ", packet, ""));
                // Same checks as stage 0. Only the decoding and the flag passed to notifyResult
                // differ.
                if (type == 2560 && packet.length >= 8) {
                    short length = ByteUtils.bytesToShort(packet[7], packet[6]);
                    logger.d(name, LogHelper.build(new StringBuilder("GetUserDeviceName "), !relay ? "" : "Relay", " resp length: ", length));
                    Command command = (Command) commandMap.get(name);
                    if (length > 0) {
                        byte[] data = Arrays.copyOfRange(packet, 8, Math.min(packet.length, 8 + length));
                        // User names are decoded as UTF-8, falling back to ByteUtils.bytesToString
                        // if that throws.
                        try {
                            DeviceName = new String(data, StandardCharsets.UTF_8);
                        } catch (Exception e) {
                            logger.e(e);
                            DeviceName = ByteUtils.bytesToString(data);
                        }
                    }
                    byte targetRole = (relay ? FotaRole.PARTNER : FotaRole.AGENT).getId();
                    listenerManager.notifyResult(targetRole, false, DeviceName);
                    command.state = SendState.Success;
                    resultIndex = 0;
                }
                break;
            }
            case 3: {
                logger.d(name, LogHelper.packetMessage(new StringBuilder("GetUserDeviceName "), relay ? "Relay" : "", " resp packet: ", packet, ""));
                // Same handling as stage 2.
                if (type == 2560 && packet.length >= 8) {
                    short length = ByteUtils.bytesToShort(packet[7], packet[6]);
                    logger.d(name, LogHelper.build(new StringBuilder("GetUserDeviceName "), !relay ? "" : "Relay", " resp length: ", length));
                    Command command = (Command) commandMap.get(name);
                    if (length > 0) {
                        byte[] data = Arrays.copyOfRange(packet, 8, Math.min(packet.length, 8 + length));
                        try {
                            DeviceName = new String(data, StandardCharsets.UTF_8);
                        } catch (Exception e) {
                            logger.e(e);
                            DeviceName = ByteUtils.bytesToString(data);
                        }
                    }
                    byte targetRole = (relay ? FotaRole.PARTNER : FotaRole.AGENT).getId();
                    listenerManager.notifyResult(targetRole, false, DeviceName);
                    command.state = SendState.Success;
                    resultIndex = 0;
                }
                break;
            }
            // Listeners get the status whether or not it is zero. Only status 0 sets done;
            // any other status leaves done as it was.
            case 4:
            case 5: {
                // relay, which only the stage 5 constructor turns on, decides whether
                // notifyEnabled gets the PARTNER or the AGENT id.
                logger.d(name, LogHelper.build(new StringBuilder("MmiStageReloadNv "), relay ? "Relay" : "", " resp status: ", status));
                Command command = (Command) commandMap.get(name);
                byte targetRole = (relay ? FotaRole.PARTNER : FotaRole.AGENT).getId();
                listenerManager.notifyEnabled(targetRole, status);
                if (status == 0) {
                    command.state = SendState.Success;
                    done = true;
                    resultIndex = 0;
                } else {
                    command.state = SendState.NotSend;
                }
                break;
            }
            // Here status 0 marks the command Success and any other status marks it NotSend, as
            // in stages 4 and 5. Case 6 sits below default but is still matched by value,
            // so only stages outside 0 to 7 reach default.
            case 7:
            default: {
                logger.d(name, LogHelper.statusMessage(status, "RACE_NVKEY_RECLAIM resp status: "));
                Command command = (Command) commandMap.get(name);
                if (status == 0) {
                    command.state = SendState.Success;
                    resultIndex = 0;
                } else {
                    command.state = SendState.NotSend;
                }
                break;
            }
            case 6: {
                LogHelper.logPacket(packet, "", new StringBuilder("MmiStageSetAncPassThruGain resp packet: "), logger, name);
                Command command = (Command) commandMap.get(name);
                // The reply must be of type commandId and at least 10 bytes long. It must also
                // echo the 0 and 0x0F that buildRequest puts in config bytes 0 and 1.
                if (type == commandId && packet.length >= 10 && packet[6] == 0 && packet[7] == 15) {
                    byte leftGain = packet[9];
                    byte rightGain = packet[8];
                    for (MmiListener listener : listenerManager.listeners.values()) {
                        if (listener == null) {
                            continue;
                        }
                        listener.notifySetAncPassThruGain();
                    }
                    // On a matching response only the state follows the status, and done and
                    // resultIndex are not touched.
                    if (status == 0) {
                        command.state = SendState.Success;
                    } else {
                        command.state = SendState.NotSend;
                    }
                } else {
                    // Any other reply clears done and sets resultIndex to -1 as well as marking
                    // the command NotSend.
                    done = false;
                    resultIndex = -1;
                    command.state = SendState.NotSend;
                }
                break;
            }
        }
    }

    @Override
    public final void buildRequest() {
        // The size every name read asks for. Stages 0 to 3 send it after the key.
        short length = 100;
        ConcurrentLinkedQueue queue = this.queue;
        Map commandMap = this.commandMap;
        switch (stage) {
            case 0: {
                byte[] keyBytes = ByteUtils.shortToBytes(nvKey);
                byte[] lengthBytes = ByteUtils.shortToBytes(length);
                // The payload is the two key bytes followed by the two bytes of 100, sent under
                // command 2560.
                Command command = new Command(new byte[]{keyBytes[0], keyBytes[1], lengthBytes[0], lengthBytes[1]}, (byte) 90, 2560);
                queue.offer(command);
                commandMap.put(name, command);
                break;
            }
            case 1: {
                byte[] keyBytes = ByteUtils.shortToBytes(nvKey);
                byte[] lengthBytes = ByteUtils.shortToBytes(length);
                // Stages 1 and 3 wrap the same four-byte payload that stages 0 and 2 send
                // directly.
                CommandPacket packet = wrap(new Command(new byte[]{keyBytes[0], keyBytes[1], lengthBytes[0], lengthBytes[1]}, (byte) 90, 2560));
                queue.offer(packet);
                commandMap.put(name, packet);
                break;
            }
            case 2: {
                byte[] keyBytes = ByteUtils.shortToBytes(nvKey);
                byte[] lengthBytes = ByteUtils.shortToBytes(length);
                Command command = new Command(new byte[]{keyBytes[0], keyBytes[1], lengthBytes[0], lengthBytes[1]}, (byte) 90, 2560);
                queue.offer(command);
                commandMap.put(name, command);
                break;
            }
            case 3: {
                byte[] keyBytes = ByteUtils.shortToBytes(nvKey);
                byte[] lengthBytes = ByteUtils.shortToBytes(length);
                CommandPacket packet = wrap(new Command(new byte[]{keyBytes[0], keyBytes[1], lengthBytes[0], lengthBytes[1]}, (byte) 90, 2560));
                queue.offer(packet);
                commandMap.put(name, packet);
                break;
            }
            case 4: {
                // Stage 4 sends only the key, under commandId, which the three-argument
                // constructor sets to 2569 for this stage.
                byte[] data = ByteUtils.shortToBytes(nvKey);
                Command command = new Command(data, (byte) 90, commandId);
                queue.offer(command);
                commandMap.put(name, command);
                break;
            }
            case 5: {
                byte[] data = ByteUtils.shortToBytes(nvKey);
                // The inner command uses responseCommandId (2569), not the commandId set for stage 5.
                CommandPacket packet = wrap(new Command(data, (byte) 90, responseCommandId));
                queue.offer(packet);
                commandMap.put(name, packet);
                break;
            }
            case 7: {
                byte[] data = ByteUtils.shortToBytes(nvKey);
                // Command 2563 is built with no data, and the key is attached through setPayload.
                Command command = new Command(null, (byte) 90, 2563);
                command.setPayload(data);
                queue.offer(command);
                commandMap.put(name, command);
                break;
            }
            case 6: {
                // Four bytes: 0, then 0x0F, then the two key bytes. onResponse looks for the same
                // first two bytes in the reply.
                byte[] config = new byte[4];
                config[0] = 0;
                config[1] = 0xf;
                System.arraycopy(ByteUtils.shortToBytes(nvKey), 0, config, 2, 2);
                Command command = new Command(config, (byte) 90, commandId);
                queue.offer(command);
                commandMap.put(name, command);
                break;
            }
            default: {
                // Same request as stage 7, but wrapped before it is queued.
                byte[] data = ByteUtils.shortToBytes(nvKey);
                Command command = new Command(null, (byte) 90, 2563);
                command.setPayload(data);
                CommandPacket packet = wrap(command);
                queue.offer(packet);
                commandMap.put(name, packet);
                break;
            }
        }
    }
}
