/*
 * Queues the storage integrity check for each partition in the static FotaCommand.partitions
 * array, which QueryPartitionCommand's response fills, so that response must be handled before
 * enqueueRequest runs.
 */
package app.fota2;

import app.protocol.Command;
import base.FotaCommand;
import lorvevel.fota.LorvevelFotaManager;

import java.io.ByteArrayOutputStream;

public final class IntegrityCheckCommand extends FotaCommand {

	public IntegrityCheckCommand(LorvevelFotaManager context) {
		super(context);
		this.name = "04_CheckIntegrityStorage";
		this.code = 7169;
		this.flags = 93;
	}

	@Override
	public final void enqueueRequest() {
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

		// Layout: a count byte, then id and role per partition; two partitions give 5 bytes.
		byteOutputStream.write(FotaCommand.partitions.length);

		for (int i = 0; i < FotaCommand.partitions.length; i++) {
			byteOutputStream.write(FotaCommand.partitions[i].id);
			byteOutputStream.write(FotaCommand.partitions[i].role);
		}

		byte[] bytes = byteOutputStream.toByteArray();

		Command command = new Command(bytes, (byte) 90, 7169);
		this.queue.offer(command);
		this.commands.put(this.name, command);
	}

}
