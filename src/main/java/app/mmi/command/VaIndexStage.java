/*
 * Builds one of several small requests chosen by kind, from value or from a fixed single byte,
 * queues it with its command filed in mPending under tag, and on the reply sets that command's
 * state and passes value or reply bytes to a listener callback. The kinds form pairs that differ
 * only in how the command is sent (kinds 1 and 2, kinds 3 and 4), and each pair's reply handlers
 * are identical. Kind 0 also overrides the response match so only replies echoing its header are
 * accepted.
 */
package app.mmi.command;

import logging.LogHelper;
import app.mmi2.MmiManager;
import app.mmi2.MmiListenerManager;
import packet.CommandPacket;
import app.protocol.Command;
import app.protocol.SendState;
import role.FotaRole;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Several requests are selected by kind. Kinds 2 and 4 wrap the command using relayExpectedId; all
 * other kinds queue a bare Command keyed by expectedId.
 */
public final class VaIndexStage extends BaseRequest {
	/**
	 * Row kind for this request (switch case index). Behavior is implemented in the switch methods.
	 */
	public final int kind;
	/**
	 * Sent as the last byte by kinds 0, 1, 2 and the default, not sent by kinds 3 and 4, and
	 * handed back to listeners in the replies of kinds 0, 3, 4 and the default, so it must be set
	 * before prepareRequest and kept until the response.
	 */
	public byte value;

	public VaIndexStage(MmiManager owner, int type) {
		super(owner);
		this.kind = type;
	}

	@Override
	public final void prepareRequest() {
		final Map pendingMap = mPending;
		final ConcurrentLinkedQueue queue = mQueue;
		switch (kind) {
		case 0:
			// These first three bytes are the header that isExpectedResponse looks for at bytes
			// 7..9 of the reply.
			byte[] requestPayload = new byte[]{1, 3, 0, value};
			Command payload = new Command(requestPayload, (byte) 90, expectedId);
			queue.offer(payload);
			pendingMap.put(tag, payload);
			return;
		case 1:
			byte[] requestPayload2 = new byte[]{-22, -14, value};
			Command payload2 = new Command(requestPayload2, (byte) 90, expectedId);
			queue.offer(payload2);
			pendingMap.put(tag, payload2);
			return;
		case 2:
			byte[] requestPayload3 = new byte[]{-22, -14, value};
			CommandPacket commandPacket = toPacket(new Command(requestPayload3, (byte) 90, relayExpectedId));
			queue.offer(commandPacket);
			pendingMap.put(tag, commandPacket);
			return;
		case 3:
			byte[] requestPayload4 = new byte[]{0};
			payload = new Command(requestPayload4, (byte) 90, expectedId);
			queue.offer(payload);
			pendingMap.put(tag, payload);
			return;
		case 4:
			byte[] requestPayload5 = new byte[]{0};
			CommandPacket commandPacket2 = toPacket(new Command(requestPayload5, (byte) 90, relayExpectedId));
			queue.offer(commandPacket2);
			pendingMap.put(tag, commandPacket2);
			return;
		default:
			// The default kind sends value alone; its reply is only acted on when seq equals
			// expectedId.
			byte[] requestPayload6 = new byte[]{value};
			Command payload6 = new Command(requestPayload6, (byte) 90, expectedId);
			queue.offer(payload6);
			pendingMap.put(tag, payload6);
		}
	}

	/**
	 * Keeps the default behavior for every case except the overridden ones.
	 */
	@Override
	public boolean isExpectedResponse(int opcode, int status, byte[] payload) {
		switch (kind) {
		case 0:
			// payload bytes 7..9 echo the request header {1, 3, 0}
			return (status == this.expectedSeq) && (opcode == this.expectedId) && (payload.length >= 10) && (payload[7] == 1) && (payload[8] == 3) && (payload[9] == 0);
		default:
			return super.isExpectedResponse(opcode, status, payload);
		}
	}

	@Override
	public final void onResponse(int seq, byte[] payload, byte status, int ptrContext) {
		switch (kind) {
		case 0:
			logger.d(tag, LogHelper.appendBytes(payload, "", new StringBuilder("resp packet: ")));
			Command s = (Command) mPending.get(tag);
			// Byte 6 holds the reply status. A nonzero value marks Error and sets statusCode to -1
			// without notifying listeners.
			if (payload[6] != 0) {
				LogHelper.logAppendedByte(payload[6], new StringBuilder("status= "), logger, tag);
				s.state = SendState.Error;
				statusCode = -1;
			} else {
				s.state = SendState.Success;
				listenerManager.notifyPairingModeState(value);
			}
			return;
		case 1:
			// The reply status is not checked here: the command is marked Success and statusCode 0
			// whatever it is, and the status goes to listeners with the role id, PARTNER when
			// isRelay is set and AGENT otherwise.
			logger.d(tag, LogHelper.append(new StringBuilder("MmiStageSetVaIndex "), isRelay ? "Relay" : "", " resp status: ", status));
			listenerManager.notifySetVaIndex((isRelay ? FotaRole.PARTNER : FotaRole.AGENT).getId(), status);
			((Command) mPending.get(tag)).state = SendState.Success;
			isRespSuccess = true;
			statusCode = 0;
			return;
		case 2:
			logger.d(tag, LogHelper.append(new StringBuilder("MmiStageSetVaIndex "), isRelay ? "Relay" : "", " resp status: ", status));
			listenerManager.notifySetVaIndex((isRelay ? FotaRole.PARTNER : FotaRole.AGENT).getId(), status);
			((Command) mPending.get(tag)).state = SendState.Success;
			isRespSuccess = true;
			statusCode = 0;
			return;
		case 3:
			LorvevelLogger log = logger;
			String fmt = "resp status: ";
			String tagName = tag;
			LogHelper.logWithByte(fmt, status, log, tagName);
			Command commandObj = (Command) mPending.get(tagName);
			// With no pending command under tag, nothing is updated or notified; a nonzero status
			// marks NotSend without telling listeners.
			if (commandObj != null) {
				if (status != 0) {
					commandObj.state = SendState.NotSend;
				} else {
					// Byte 8 of the reply is logged and reported to listeners together with value.
					byte batteryLevel = payload[8];
					LorvevelLogger log2 = logger;
					String tagName2 = tag;
					Locale locale = java.util.Locale.US;
					log2.d(tagName2, LogHelper.formatTwoBytes(value, batteryLevel, "agentOrClient: ", ", batteryStatus: "));
					isRespSuccess = true;
					statusCode = 0;
					commandObj.state = SendState.Success;
					listenerManager.notifyBatteryInfo(value, batteryLevel);
				}
			}
			return;
		case 4:
			LorvevelLogger log3 = logger;
			String fmt2 = "resp status: ";
			String tagName3 = tag;
			LogHelper.logWithByte(fmt2, status, log3, tagName3);
			Command commandObj2 = (Command) mPending.get(tagName3);
			if (commandObj2 != null) {
				if (status != 0) {
					commandObj2.state = SendState.NotSend;
				} else {
					byte batteryLevel2 = payload[8];
					LorvevelLogger log4 = logger;
					String tagName4 = tag;
					Locale locale2 = java.util.Locale.US;
					log4.d(tagName4, LogHelper.formatTwoBytes(value, batteryLevel2, "agentOrClient: ", ", batteryStatus: "));
					isRespSuccess = true;
					statusCode = 0;
					commandObj2.state = SendState.Success;
					listenerManager.notifyBatteryInfo(value, batteryLevel2);
				}
			}
			return;
		default:
			logger.d(tag, LogHelper.appendBytes(payload, "", new StringBuilder("MmiStage_IR_SetOnOff resp packet: ")));
			if (seq == expectedId) {
				Command commandObj3 = (Command) mPending.get(tag);
				MmiListenerManager mgr = listenerManager;
				// On failure listeners get -1 instead of value, e.g. value 1 with status 2 reports
				// -1 and marks NotSend; a reply whose seq differs from expectedId changes nothing.
				if (status == 0) {
					mgr.notifyAutoPause(value);
					commandObj3.state = SendState.Success;
				} else {
					mgr.notifyAutoPause((byte) -1);
					commandObj3.state = SendState.NotSend;
				}
			}
		}
	}
}
