/*
 * Sends index and payload as a write request in one of three forms chosen by kind, and on the
 * reply sets the pending command's state. Kinds other than 1 build a CommandPacket and raise
 * manager.rspTimeout to 5000 while waiting, and their reply handler drops it back to 1000, so the
 * longer wait covers only this write. Kind 1 packs the data into a fixed ten-byte Command instead
 * and, on success, reports a link-device status change to the registered listeners.
 */
package app.mmi.command;

import app.lorvevel.control.FlowNotifier;
import logging.LogHelper;
import app.mmi2.MmiListener;
import app.mmi2.MmiListenerManager;
import app.mmi2.MmiManager;
import packet.CommandPacket;
import app.protocol.Command;
import app.protocol.SendState;
import util.ByteUtils;

import com.lorvevel.liblogger.LorvevelLogger;


public final class NvKeyWriteStage extends BaseRequest {
	public final int kind;
	/**
	 * Kind 1 keeps only its low 8 bits in the request, and its reply handler uses 1 versus any
	 * other value to pick the reported status pair.
	 */
	public int index;
	/**
	 * Must be set before prepareRequest; kind 1 copies it after a four-byte header into ten bytes,
	 * so at most 6 bytes fit there.
	 */
	public byte[] payload;

	public NvKeyWriteStage(MmiManager owner, int type) {
		super(owner);
		this.kind = type;
	}

	@Override
	public final void prepareRequest() {
		switch (kind) {
		case 0:
			CommandPacket commandPacket = new CommandPacket(index, 2, payload);
			mQueue.offer(commandPacket);
			mPending.put(tag, commandPacket);
			manager.rspTimeout = 5000;
			return;
		case 1:
			byte[] requestPayload = new byte[10];
			requestPayload[0] = 1;
			requestPayload[1] = 2;
			requestPayload[2] = 0;
			requestPayload[3] = (byte) index;
			// Example: a 3-byte payload fills bytes 4..6 and leaves 7..9 zero; 7 or more bytes run
			// past the array and throw ArrayIndexOutOfBoundsException.
			for (int i = 0; i < payload.length; i++) {
				requestPayload[i + 4] = payload[i];
			}
			Command command = new Command(requestPayload, (byte) 90, expectedId);
			mQueue.offer(command);
			mPending.put(tag, command);
			return;
		default:
			CommandPacket commandPacket3 = new CommandPacket(index, 2, payload);
			commandPacket3 = toPacket(commandPacket3);
			mQueue.offer(commandPacket3);
			mPending.put(tag, commandPacket3);
			manager.rspTimeout = 5000;
		}
	}

	@Override
	public boolean isExpectedResponse(int opcode, int status, byte[] payload) {
		switch (kind) {
		case 1:
			// payload bytes 7..9 echo the request header {1, 2, 0}
			return (status == this.expectedSeq) && (opcode == this.expectedId) && (payload.length >= 10) && (payload[7] == 1) && (payload[8] == 2) && (payload[9] == 0);
		default:
			return super.isExpectedResponse(opcode, status, payload);
		}
	}

	@Override
	public final void onResponse(int seq, byte[] payload, byte status, int ptrContext) {
		switch (kind) {
		case 0: {
			String fmt = "RACE_NVKEY_WRITEFULLKEY resp status: ";
			String tagName = tag;
			logger.d(tagName, LogHelper.prefixByte(status, fmt));
			Command commandObj = (Command) mPending.get(tagName);
			SendState newState;
			// Any nonzero status marks NotSend rather than Error.
			if (status == 0) {
				newState = SendState.Success;
			} else {
				newState = SendState.NotSend;
			}
			commandObj.state = newState;
			manager.rspTimeout = 1000;
			return;
		}
		case 1: {
			String withPrefix = "";
			LorvevelLogger lorvevelLogger = logger;
			StringBuilder prefix = new StringBuilder("resp packet: ");
			String tagName = tag;
			LogHelper.logAppendedBytes(payload, withPrefix, prefix, lorvevelLogger, tagName);
			Command commandObj = (Command) mPending.get(tagName);
			SendState newState;
			int oldStatus, newStatus;
			if (status == 0) {
				// Index 1 reports a change from 0 to 1; any other index reports 2 to 3.
				if (index == 1) {
					oldStatus = 0;
					newStatus = 1;
				} else {
					oldStatus = 2;
					newStatus = 3;
				}

				newState = SendState.Success;
				commandObj.state = newState;
				isRespSuccess = true;
				MmiListenerManager mgr = listenerManager;

				// Listeners receive the data that was written (the field), not the reply bytes
				// held in the parameter of the same name.
				byte[] payloadFwd = this.payload;
				{
					String oldStatusB = ByteUtils.toText((byte) oldStatus);
					String newStatusB = ByteUtils.toText((byte) newStatus);

					String msg = "notifyLinkDeviceStatus: oldStatus= " + oldStatusB + ", newStatus= " + newStatusB;
					mgr.logger.d("LorvevelMmiListenerMgr", msg);

					// Null entries are skipped. Every other listener is cast to FlowNotifier,
					// so a different implementation throws ClassCastException.
					for (MmiListener listener : mgr.listeners.values()) {
						if (listener != null) {
							((FlowNotifier) listener).notifyLinkDeviceStatus((byte) oldStatus, (byte) newStatus, payloadFwd, null);
						}
					}
				}
			} else {
				// On failure no listener is told and isRespSuccess is not set.
				newState = SendState.NotSend;
				commandObj.state = newState;
			}

			return;
		}
		default: {
			String fmt = "RACE_NVKEY_WRITEFULLKEY resp status: ";
			String tagName = tag;
			logger.d(tagName, LogHelper.prefixByte(status, fmt));
			Command commandObj2 = (Command) mPending.get(tagName);
			SendState newState;
			if (status == 0) {
				newState = SendState.Success;
			} else {
				newState = SendState.NotSend;
			}
			commandObj2.state = newState;
			manager.rspTimeout = 1000;
		}
		}
	}

}
