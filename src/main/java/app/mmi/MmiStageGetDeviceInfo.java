/*
 * Asks the device for a pair of 20-byte names and passes them, with the id of target, to each
 * non-null listener through onNamedPair. mode picks the request form: mode 0 sends requestValue
 * through buildCommand, and any other mode wraps a four-byte request under command 2560. Both
 * modes read the reply the same way, finding the command in commandMap under the name buildRequest
 * stored it with. target must be set before a reply arrives, since each listener call reads its
 * id.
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

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class MmiStageGetDeviceInfo extends MmiStage {

    public final int mode;
    public int requestValue;
    public FotaRole target;

    public MmiStageGetDeviceInfo(LorvevelMmiConnector connector, int mode) {
        super(connector);
        this.mode = mode;
    }

    @Override
    public final void onResponse(int type, byte[] packet, byte status, int opCode) {
        switch (mode) {
            case 0: {
                // The reply length comes from packet[2] and packet[3]. Any value other than 44
                // leaves the command state and done unchanged.
                short length = ByteUtils.bytesToShort(packet[3], packet[2]);
                LogHelper.logValue("resp length: ", length, logger, name);
                if (length == 44) {
                    Command command = (Command) commandMap.get(name);
                    // With length fixed at 44 here, only the packet size decides. 48 bytes are
                    // needed to hold two 20-byte names at offsets 8 and 28.
                    if (length > 40 && packet.length >= 48) {
                        byte[] agentNameBytes = Arrays.copyOfRange(packet, 8, 8 + 20);
                        byte[] partnerNameBytes = Arrays.copyOfRange(packet, 28, 28 + 20);
                        String agentName = ByteUtils.bytesToString(agentNameBytes);
                        String partnerName = ByteUtils.bytesToString(partnerNameBytes);
                        done = true;
                        resultIndex = 0;
                        command.state = SendState.Success;
                        for (MmiListener listener : listenerManager.listeners.values()) {
                            if (listener == null) {
                                continue;
                            }
                            // Listeners are called in the order listenerManager.listeners yields
                            // its values, and null entries are skipped.
                            listener.onNamedPair(target.getId(), agentName, partnerName);
                        }
                    } else {
                        command.state = SendState.NotSend;
                    }
                }
                break;
            }
            default: {
                // Same parsing as mode 0.
                short length = ByteUtils.bytesToShort(packet[3], packet[2]);
                LogHelper.logValue("resp length: ", length, logger, name);
                if (length == 44) {
                    Command command = (Command) commandMap.get(name);
                    if (length > 40 && packet.length >= 48) {
                        byte[] agentNameBytes = Arrays.copyOfRange(packet, 8, 8 + 20);
                        byte[] partnerNameBytes = Arrays.copyOfRange(packet, 28, 28 + 20);
                        String agentName = ByteUtils.bytesToString(agentNameBytes);
                        String partnerName = ByteUtils.bytesToString(partnerNameBytes);
                        done = true;
                        resultIndex = 0;
                        command.state = SendState.Success;
                        for (MmiListener listener : listenerManager.listeners.values()) {
                            if (listener == null) {
                                continue;
                            }
                            listener.onNamedPair(target.getId(), agentName, partnerName);
                        }
                    } else {
                        command.state = SendState.NotSend;
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void buildRequest() {
        Map commandMap = this.commandMap;
        ConcurrentLinkedQueue queue = this.queue;
        switch (mode) {
            case 0: {
                // Only requestValue is sent. The cast keeps its low 16 bits, so for example 70000
                // becomes 4464.
                short length = (short) requestValue;
                Command command = buildCommand(ByteUtils.shortToBytes(length));
                queue.offer(command);
                commandMap.put(name, command);
                break;
            }
            default: {
                // The payload is the two bytes of requestValue followed by the two bytes of the
                // size 1000.
                byte[] valueBytes = ByteUtils.shortToBytes((short) requestValue);
                byte[] sizeBytes = ByteUtils.shortToBytes((short) 1000);
                CommandPacket packet = wrap(new Command(new byte[]{valueBytes[0], valueBytes[1], sizeBytes[0], sizeBytes[1]}, (byte) 90, 2560));
                queue.offer(packet);
                commandMap.put(name, packet);
                break;
            }
        }
    }
}
