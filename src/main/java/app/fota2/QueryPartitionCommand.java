/*
 * Asks the device for its partition table, directly or through relay code 3329, and turns the
 * answer into the static FotaCommand.partitions array that the lock, activate, commit and
 * integrity steps read. enqueueRequest builds the query from the partition list given to the
 * constructor. handleResponse replaces the static array with PartitionEntry.parse of the payload
 * and decides whether the file system needs updating. It then checks each file-system partition's
 * size against the manager's fileSystemSize before completing.
 */
package app.fota2;

import logging.LogHelper;
import lorvevel.fota.LorvevelFotaManager;
import app.protocol.Command;
import app.protocol.SendState;
import com.lorvevel.liblogger.LorvevelLogger;
import packet.CommandPacket;
import util.ByteUtils;
import constants.ErrorCode;
import base.FotaCommand;
import partition.PartitionEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class QueryPartitionCommand extends FotaCommand {


    public final int mode;
    /**
     * The entries whose ids are requested; only enqueueRequest reads it, while responses write the
     * static array instead.
     */
    public final PartitionEntry[] partitions;
    /**
     * The same manager passed to super; handleResponse reads fileSystemSize from it.
     */
    public final LorvevelFotaManager context;
    private static final int QUERY_PARTITION_INFO = 0;
    private static final int QUERY_PARTITION_INFO_RELAY = 1;

    public QueryPartitionCommand(LorvevelFotaManager context, PartitionEntry[] partitions, int mode) {
        super(context);
        this.mode = mode;

        // Values other than 1 take the default and get the direct query's name and codes.
        switch (mode) {
            case QUERY_PARTITION_INFO:
            default:
                this.name = "00_QueryPartitionInfo";
                this.code = 7168;
                this.flags = 93;

                this.partitions = partitions;
                this.context = context;
                break;

            case QUERY_PARTITION_INFO_RELAY:
                this.name = "00_QueryPartitionInfoRelay";
                this.code = 3329;
                this.flags = 93;

                this.relayCode = 7168;
                this.relayFlags = 93;

                this.relay = true;
                this.partitions = partitions;
                this.context = context;
                break;
        }
    }

    @Override
    public final void enqueueRequest() {
        Map commands = this.commands;
        ConcurrentLinkedQueue queue = this.queue;
        Command command = null;
        CommandPacket packet = null;

        // Any mode other than 0 takes the relay branch here.
        switch (mode) {
            case QUERY_PARTITION_INFO:
                try {
                    ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

                    // Payload: a count byte, then 0xFF and the id for each entry; two entries give
                    // 1 + 4 = 5 bytes.
                    byteOutputStream.write(partitions.length);

                    for (int i = 0; i < partitions.length; i++) {
                        byteOutputStream.write(new byte[]{(byte) 0xFF, partitions[i].id});
                    }

                    byte[] bytes = byteOutputStream.toByteArray();
                    command = new Command(bytes, (byte) 90, 7168);

                } catch (IOException e) {
                    // write(byte[]) is declared to throw IOException; on failure the method
                    // returns without queuing.
                    e.printStackTrace();
                    return;
                }

                queue.offer(command);
                commands.put(this.name, command);
                break;

            case QUERY_PARTITION_INFO_RELAY:
            default:
                try {
                    ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

                    byteOutputStream.write(partitions.length);

                    for (int i = 0; i < partitions.length; i++) {
                        byteOutputStream.write(new byte[]{(byte) 0xFF, partitions[i].id});
                    }

                    byte[] bytes = byteOutputStream.toByteArray();
                    command = new Command(bytes, (byte) 90, 7168);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                packet = toPacket(command);
                queue.offer(packet);
                commands.put(this.name, packet);
                break;
        }
    }

    @Override
    public final SendState handleResponse(byte[] payload, byte packetStatus, int size) {
        LorvevelLogger log = this.logger;

        switch (mode) {
            case QUERY_PARTITION_INFO:
                log.d(this.name, LogHelper.concat(packetStatus, "resp status: "));
                // The parsed table replaces the static array that every FotaCommand reads, not a
                // field of this instance.
                FotaCommand.partitions = PartitionEntry.parse(payload);

                // Only a two-entry table changes the flag. Both ids 0xFF with equal start
                // addresses set it, any other two-entry table clears it, and any other count
                // leaves the manager's previous value.
                if (FotaCommand.partitions.length == 2) {
                    PartitionEntry partitionE = FotaCommand.partitions[0];
                    PartitionEntry partitionF = FotaCommand.partitions[1];
                    if (partitionE.id == (byte) 0xFF && partitionF.id == (byte) 0xFF &&
                            ByteUtils.bytesToInt(partitionE.startAddr) == ByteUtils.bytesToInt(partitionF.startAddr)) {
                        fota.setNeedToUpdateFileSystem(true);
                    } else {
                        fota.setNeedToUpdateFileSystem(false);
                    }
                }

                // check that the file system fits into its partition
                for (int i = 0; i < FotaCommand.partitions.length; i++) {
                    PartitionEntry entry = FotaCommand.partitions[i];
                    // Type 1 entries are compared with the manager's fileSystemSize; a
                    // 0x200000-byte file system against a 0x180000-byte partition fails. Each
                    // failing entry sets the status to the FILESYSTEM_SIZE_FAIL ordinal, so
                    // complete reports it; if none fail, the status stays as received.
                    if (entry.type == 1) {
                        int flashSz = ByteUtils.bytesToInt(entry.size);
                        if (context.fileSystemSize > flashSz) {
                            log.d(this.name, "mFotaFileSystemInputStreamSize size " + context.fileSystemSize + " > " + flashSz);
                            packetStatus = (byte) ErrorCode.FILESYSTEM_SIZE_FAIL.ordinal();
                            this.errorCode = ErrorCode.FILESYSTEM_SIZE_FAIL;
                        }
                    }
                }
                return complete(packetStatus);
            case QUERY_PARTITION_INFO_RELAY:
            default:
                log.d(this.name, LogHelper.concat(packetStatus, "resp status: "));
                // The relayed answer is handled in the same steps: the table replaces the static
                // array, then the update flag and the size checks run.
                FotaCommand.partitions = PartitionEntry.parse(payload);

                if (FotaCommand.partitions.length == 2) {
                    PartitionEntry partitionE = FotaCommand.partitions[0];
                    PartitionEntry partitionF = FotaCommand.partitions[1];
                    if (partitionE.id == (byte) 0xFF && partitionF.id == (byte) 0xFF &&
                            ByteUtils.bytesToInt(partitionE.startAddr) == ByteUtils.bytesToInt(partitionF.startAddr)) {
                        fota.setNeedToUpdateFileSystem(true);
                    } else {
                        fota.setNeedToUpdateFileSystem(false);
                    }
                }

                // check that the file system fits into its partition
                for (int i = 0; i < FotaCommand.partitions.length; i++) {
                    PartitionEntry entry = FotaCommand.partitions[i];
                    if (entry.type == 1) {
                        int flashSz = ByteUtils.bytesToInt(entry.size);
                        if (context.fileSystemSize > flashSz) {
                            log.d(this.name, "mFotaFileSystemInputStreamSize size " + context.fileSystemSize + " > " + flashSz);
                            packetStatus = (byte) ErrorCode.FILESYSTEM_SIZE_FAIL.ordinal();
                            this.errorCode = ErrorCode.FILESYSTEM_SIZE_FAIL;
                        }
                    }
                }
                return complete(packetStatus);
        }
    }
}
