/*
 * Builds the battery query and the partition lock requests for a firmware update, and reads the
 * battery answer; the mode given at construction picks one of three request shapes. The
 * constructor fixes the name, codes and agent id for that mode. enqueueRequest then offers the
 * request to the shared queue and records it in the commands map under the name. handleResponse
 * reads the answer only for the battery mode and hands every other mode to the base class. The
 * lock payloads read the static FotaCommand.partitions array, so they carry whatever partition
 * list is held there when enqueueRequest runs.
 */
package app.fota2;

import logging.LogHelper;
import lorvevel.fota.LorvevelFotaManager;
import lorvevel.fota.LorvevelFotaListener;
import app.protocol.Command;
import app.protocol.SendState;
import com.lorvevel.liblogger.LorvevelLogger;
import packet.CommandPacket;
import role.FotaRole;
import constants.CommandAction;
import constants.ErrorCode;
import base.FotaCommand;
import partition.PartitionEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class BatteryCommand extends FotaCommand {

    public final int mode;
    private static final int QUERY_BATTERY = 0;
    private static final int LOCK_OR_UNLOCK_PARTITION = 1;
    private static final int LOCK_OR_UNLOCK_PARTITION_RELAY = 2;
    /**
     * Written as the third byte of each partition entry in the lock payloads; the agent role's id
     * for the battery query, 0 for both lock modes.
     */
    public final byte agentId;

    public BatteryCommand(LorvevelFotaManager fota, int mode) {
        super(fota);
        this.mode = mode;
        // Values other than 1 and 2 fall to default and get the battery-query name, codes and
        // agent id.
        switch (mode) {
            case QUERY_BATTERY:
            default:
                this.name = "00_GetBattery";
                this.agentId = FotaRole.AGENT.getId();
                this.action = CommandAction.GetBatery;

                this.code = 3286;
                this.flags = 93;
                break;

            case LOCK_OR_UNLOCK_PARTITION:
                this.name = "01_Lock_Unlock";
                this.agentId = (byte) 0;

                this.code = 1072;
                this.flags = 93;
                break;

            case LOCK_OR_UNLOCK_PARTITION_RELAY:
                this.name = "01_Lock_UnlockRelay";
                this.agentId = (byte) 0;

                this.code = 3329;
                this.flags = 93;

                // The relay mode goes out under code 3329 and keeps 1072, the code the lock
                // payload builders put in their command, as relayCode.
                this.relayCode = 1072;
                this.relayFlags = 93;

                this.relay = true;
                break;

        }
    }

    @Override
    public final void enqueueRequest() {

        Command command = null;
        Map commands = this.commands;
        ConcurrentLinkedQueue queue = this.queue;
        switch (mode) {
            case QUERY_BATTERY:
                // A single zero byte is the whole battery query payload.
                final byte[] payload = new byte[]{0};
                command = new CommandPacket(payload, (byte) 90, 3286);
                queue.offer(command);
                commands.put(this.name, command);
                break;

            case LOCK_OR_UNLOCK_PARTITION:
                // ByteArrayOutputStream.write(byte[]) is inherited from OutputStream, which
                // declares IOException, hence the catch; on failure nothing is queued or recorded.
                try {
                    command = buildLockRequest();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                queue.offer(command);
                commands.put(this.name, command);
                break;

            default:
                CommandPacket packet_1 = null;
                try {
                    command = buildUnlockRequest();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    return;
                }

                // Only the queue receives the wrapped packet; the map keeps the unwrapped command
                // under the name.
                packet_1 = toPacket(command);
                queue.offer(packet_1);
                commands.put(this.name, command);
                break;
        }
    }

    @Override
    public SendState handleResponse(byte[] payload, byte packetStatus, int size) {
        LorvevelLogger log = this.logger;

        switch (mode) {

            case QUERY_BATTERY:
                log.d(this.name, LogHelper.concat(packetStatus, "resp status: "));
                // Index 8 of the response holds the level, so a payload shorter than 9 bytes
                // throws ArrayIndexOutOfBoundsException.
                byte batteryLevel = payload[8];

                LogHelper.logValue("target battery threshold: ", fota.dualParams.threshold, log, this.name);
                log.d(this.name, "agentOrClient: " + (int) agentId + ", battery level: " + batteryLevel);

                // Masking reads the byte as unsigned, so 0xC8 becomes 200 rather than -56 before
                // the threshold comparison.
                int level = batteryLevel & 0xFF;
                // the listeners are only walked through, none of them is called
                for (LorvevelFotaListener l : this.listenerManager.listeners.values()) {
                }

                // Below the threshold, the status passed to complete becomes the BATTERY_LOW
                // ordinal and the step is marked completed with that error code, so the failure
                // shows in both; isFlashAllowed records the outcome on the manager either way.
                if (level < fota.dualParams.threshold) {
                    log.d(this.name, "battery level is lower than threshold");
                    packetStatus = (byte) ErrorCode.BATTERY_LOW.ordinal();
                    fota.isFlashAllowed = false;
                    this.completed = true;
                    this.errorCode = ErrorCode.BATTERY_LOW;
                }else {
                    fota.isFlashAllowed = true;
                }
                return complete(packetStatus);

        }
        return super.handleResponse(payload, packetStatus, size);
    }

    public Command buildLockRequest() throws IOException {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

        // Layout: one count byte, then three bytes per partition (id, role, agentId); two
        // partitions give 1 + 6 = 7 bytes. write(int) keeps only the low 8 bits of the count.
        byteOutputStream.write(FotaCommand.partitions.length);

        for (int i = 0; i < FotaCommand.partitions.length; i++) {
            final PartitionEntry entry = FotaCommand.partitions[i];
            byteOutputStream.write(new byte[]{entry.id, entry.role, agentId});
        }

        byte[] bytes = byteOutputStream.toByteArray();
        Command command = new Command(null, (byte) 90, 1072);
        command.setPayload(bytes);

        return command;
    }

    public Command buildUnlockRequest() throws IOException {

        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

        // Same layout as buildLockRequest: the count, then id, role and agentId per entry, under
        // code 1072.
        byteOutputStream.write(FotaCommand.partitions.length);

        for (int i = 0; i < FotaCommand.partitions.length; i++) {
            final PartitionEntry entry = FotaCommand.partitions[i];
            byteOutputStream.write(new byte[]{entry.id, entry.role, agentId});
        }

        byte[] bytes = byteOutputStream.toByteArray();
        Command command = new Command(null, (byte) 90, 1072);
        command.setPayload(bytes);

        return command;
    }

}
