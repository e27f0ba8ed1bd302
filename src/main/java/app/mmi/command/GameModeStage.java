/*
 * Builds a two-byte request whose first byte is picked by kind and by enabled, queues it, and on
 * the reply updates the pending command and tells listeners the outcome. prepareRequest files the
 * command in mPending under tag and onResponse fetches it from there, so the request must be
 * prepared before its reply is handled.
 */
package app.mmi.command;

import logging.LogHelper;
import app.mmi2.MmiListenerManager;
import app.mmi2.MmiManager;
import app.protocol.Command;
import app.protocol.SendState;

import java.io.ByteArrayOutputStream;

public final class GameModeStage extends BaseRequest {
	public final int kind;
	/**
	 * Read when the request is built and, for kind 0, again when the reply arrives, so set it
	 * before prepareRequest and leave it unchanged until the response.
	 */
	public boolean enabled;

	public GameModeStage(MmiManager owner, int type) {
		super(owner);
		this.kind = type;
	}

	@Override
	public final void prepareRequest() {
		// Kind 0 uses one pair of first bytes and every other kind the second pair; the second
		// byte is always 0.
		switch (kind) {
		case 0:
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			if (enabled) {
				outputStream.write(-92);
				outputStream.write(0);
			} else {
				outputStream.write(-91);
				outputStream.write(0);
			}

			byte[] payload = outputStream.toByteArray();
			Command command = new Command(payload, (byte) 90, expectedId);
			mQueue.offer(command);
			mPending.put(tag, command);
			return;
		default:
			ByteArrayOutputStream outputStream2 = new ByteArrayOutputStream();
			if (enabled) {
				outputStream2.write(-74);
				outputStream2.write(0);
			} else {
				outputStream2.write(-75);
				outputStream2.write(0);
			}
			byte[] payload2 = outputStream2.toByteArray();
			Command command2 = new Command(payload2, (byte) 90, expectedId);
			mQueue.offer(command2);
			mPending.put(tag, command2);
		}
	}

	@Override
	public final void onResponse(int seq, byte[] payload, byte status, int ptrContext) {
		switch (kind) {
		case 0:
			logger.d(tag, LogHelper.appendBytes(payload, "", new StringBuilder("MmiStageGetGameMode resp packet: ")));
			// A response with a different expectedId is only logged; no state changes and no
			// listener is told.
			if (seq == expectedId) {
				Command commandObj = (Command) mPending.get(tag);
				boolean expected = enabled;
				MmiListenerManager mgr = listenerManager;
				// On failure listeners get the opposite of the requested setting: with enabled
				// true and status 3 they are told false, and the command is marked Error.
				if (status == 0) {
					mgr.notifyGameModeStateChanged(expected);
					commandObj.state = SendState.Success;
				} else {
					mgr.notifyGameModeStateChanged(!expected);
					commandObj.state = SendState.Error;
				}
			}
			return;
		default:
			logger.d(tag, LogHelper.appendBytes(payload, "", new StringBuilder("resp packet: ")));
			if (seq == expectedId) {
				Command commandObj = (Command) mPending.get(tag);
				// Byte 6 of the reply goes to listeners whatever its value; only zero marks the
				// command Success, otherwise its state is left as it was.
				byte modeStatus = payload[6];
				MmiListenerManager mgr = listenerManager;
				if (modeStatus == 0) {
					mgr.notifySetShareModeStatus(modeStatus);
					commandObj.state = SendState.Success;
				} else {
					mgr.notifySetShareModeStatus(modeStatus);
				}
			}
		}
	}
}
