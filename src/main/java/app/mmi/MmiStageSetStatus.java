/*
 * Sends agentId to the device, and mode chooses both the request and how its reply is handled.
 * Mode 0 reads a firmware version string, modes 1 and 2 report a finished status, mode 3 reads
 * battery data, and any other mode reports an IR on or off result. Each request is stored in
 * commandMap under name, and onResponse fetches it from there to set its state. Modes 1 and 2 put
 * 0xEA and 0xF2 before agentId, and only mode 2 wraps its request.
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

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class MmiStageSetStatus extends MmiStage {

    /**
     * Fixed at construction. It chooses both the request form and the reply parsing.
     */
    public final int mode;
    /**
     * Sent in every request. On a successful IR reply in the default mode, listeners get it back
     * through notifyIrOnOff.
     */
    public byte agentId;

    public MmiStageSetStatus(LorvevelMmiConnector connector, int mode) {
        super(connector);
        this.mode = mode;
    }

    @Override
    public final void onResponse(int type, byte[] packet, byte opCode, int length) {
        switch (mode) {
            case 0: {
                logger.d(name, LogHelper.statusMessage(opCode, "resp status: "));
                Command command = (Command) commandMap.get(name);
                if (opCode != 0) {
                    command.state = SendState.NotSend;
                } else {
                    command.state = SendState.Success;
                    // On status 0, byte 7 names the role and byte 8 gives the string length. A
                    // packet too short for either reads that value as 0, and then nothing is
                    // reported.
                    byte agentOrClient = packet.length > 7 ? packet[7] : 0;
                    byte state = packet.length > 8 ? packet[8] : 0;
                    // state is a signed byte, so lengths above 127 are negative and skipped. The
                    // packet must also hold state bytes after offset 9; for example, state 5 needs
                    // at least 14 bytes.
                    if (state > 0 && packet.length - 9 >= state) {
                        byte[] nameBytes = new byte[state];
                        System.arraycopy(packet, 9, nameBytes, 0, nameBytes.length);
                        // A role byte that matches neither AGENT nor PARTNER reports nothing,
                        // though the command is already marked Success.
                        if (agentOrClient == FotaRole.AGENT.getId()) {
                            String name = ByteUtils.bytesToString(nameBytes);
                            for (MmiListener listener : listenerManager.listeners.values()) {
                                if (listener == null) {
                                    continue;
                                }
                                listener.notifyFwVersion(FotaRole.AGENT.getId(), name);
                            }
                        } else if (agentOrClient == FotaRole.PARTNER.getId()) {
                            String name = ByteUtils.bytesToString(nameBytes);
                            for (MmiListener listener : listenerManager.listeners.values()) {
                                if (listener == null) {
                                    continue;
                                }
                                listener.notifyFwVersion(FotaRole.PARTNER.getId(), name);
                            }
                        }
                    }
                }
                break;
            }
            case 1: {
                logger.d(name, LogHelper.build(new StringBuilder("MmiStageSetVaIndex "), relay ? "Relay" : "", " resp status: ", opCode));
                byte targetRole = (relay ? FotaRole.PARTNER : FotaRole.AGENT).getId();
                // Listeners get opCode as it is. The command is marked Success and done whatever
                // the status.
                listenerManager.notifyFinished(targetRole, opCode);
                Command command = (Command) commandMap.get(name);
                command.state = SendState.Success;
                done = true;
                resultIndex = 0;
                break;
            }
            case 2: {
                // Same as mode 1.
                logger.d(name, LogHelper.build(new StringBuilder("MmiStageSetVaIndex "), relay ? "Relay" : "", " resp status: ", opCode));
                byte targetRole = (relay ? FotaRole.PARTNER : FotaRole.AGENT).getId();
                listenerManager.notifyFinished(targetRole, opCode);
                Command command = (Command) commandMap.get(name);
                command.state = SendState.Success;
                done = true;
                resultIndex = 0;
                break;
            }
            // Case 3 sits below default but is still matched by value, so only modes outside 0 to
            // 3 reach default.
            default: {
                logger.d(name, LogHelper.appendPacket(packet, "", new StringBuilder("MmiStage_IR_SetOnOff resp packet: ")));
                // Replies of any other type are ignored. On status 0 listeners get agentId,
                // otherwise -1, and the command state follows the status.
                if (type == commandId) {
                    Command command = (Command) commandMap.get(name);
                    if (opCode == 0) {
                        listenerManager.notifyIrOnOff(agentId);
                        command.state = SendState.Success;
                    } else {
                        listenerManager.notifyIrOnOff((byte) -1);
                        command.state = SendState.NotSend;
                    }
                }
                break;
            }
            case 3: {
                logger.d(name, LogHelper.statusMessage(opCode, "resp status: "));
                Command command = (Command) commandMap.get(name);
                // Only this mode checks for a missing command, and a null skips all handling.
                if (command != null) {
                    if (opCode != 0) {
                        command.state = SendState.NotSend;
                    } else {
                        command.state = SendState.Success;
                        // Bytes 7 and 8 are read with no length check, so the reply must hold at
                        // least 9 bytes.
                        byte agentOrClient = packet[7];
                        // The battery byte is passed to onBattery as its flags argument.
                        byte battery = packet[8];
                        logger.d(name, LogHelper.pairMessage(agentOrClient, battery, "agentOrClient: ", ", batteryStatus: "));
                        byte state = battery;
                        for (MmiListener listener : this.listenerManager.listeners.values()) {
                            if (listener == null) {
                                continue;
                            }
                            listener.onBattery(agentOrClient, state);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void buildRequest() {
        Map command = commandMap;
        ConcurrentLinkedQueue queue = this.queue;
        switch (mode) {
            case 0: {
                // Modes 0 and 3, and modes outside 0 to 3, send agentId alone under commandId.
                Command command1 = new Command(new byte[]{agentId}, (byte) 90, commandId);
                queue.offer(command1);
                command.put(name, command1);
                break;
            }
            case 3: {
                Command command1 = new Command(new byte[]{agentId}, (byte) 90, commandId);
                queue.offer(command1);
                command.put(name, command1);
                break;
            }
            case 2: {
                // Modes 1 and 2 put 0xEA, 0xF2 before agentId. Mode 2 wraps the request and uses
                // responseCommandId, so that field must be set first.
                CommandPacket packets = wrap(new Command(new byte[]{(byte) 0xea, (byte) 0xf2, agentId}, (byte) 90, responseCommandId));
                queue.offer(packets);
                command.put(name, packets);
                break;
            }
            case 1: {
                // Mode 1 sends the prefixed payload directly under commandId.
                Command command1 = new Command(new byte[]{(byte) 0xea, (byte) 0xf2, agentId}, (byte) 90, commandId);
                queue.offer(command1);
                command.put(name, command1);
                break;
            }
            default: {
                Command command1 = new Command(new byte[]{agentId}, (byte) 90, commandId);
                queue.offer(command1);
                command.put(name, command1);
                break;
            }
        }
    }
}
