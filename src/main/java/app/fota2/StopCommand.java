/*
 * Queues the cancel request and keeps the sent command in sentPacket.
 */
package app.fota2;

import lorvevel.fota.LorvevelFotaManager;
import app.protocol.Command;
import constants.CommandAction;
import base.FotaCommand;

import java.io.ByteArrayOutputStream;

public final class StopCommand extends FotaCommand {

	public final byte[] payload;
	public final byte tag;
	public Command sentPacket;

	public StopCommand(LorvevelFotaManager context, byte[] payload, byte tag) {
		super(context);
		this.name = "06_Stop";
		this.code = 7171;
		this.flags = 93;

		this.payload = payload;
		this.tag = tag;
		this.action = CommandAction.Cancel;
	}

	@Override
	public final void enqueueRequest() {
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		// Payload: 7, the entry count, then each payload byte paired with tag; {1, 2} with tag
		// 0x10 gives [7, 2, 1, 0x10, 2, 0x10]. A null payload throws NullPointerException here.
		byteOutputStream.write(7);
		byteOutputStream.write(this.payload.length);
		for (int i = 0; i < this.payload.length; i = i + 1) {
			byteOutputStream.write(this.payload[i]);
			byteOutputStream.write(this.tag);
		}
		byte[] bytes = byteOutputStream.toByteArray();

		this.sentPacket = new Command(null, (byte) 90, 7171);
		this.sentPacket.setPayload(bytes);
		this.queue.offer(this.sentPacket);
		this.commands.put(this.name, this.sentPacket);
	}
}
