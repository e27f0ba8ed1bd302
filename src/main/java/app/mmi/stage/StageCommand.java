/*
 * Sends a command with no caller data and routes the device's answer to a keyMapManager callback,
 * both chosen by the variant passed to the constructor. buildCommands queues one command and
 * stores it under logTag; handleResp fetches that entry, sets Success or NotSend from the status,
 * and on success notifies the variant's callback. Variants 0, 3 and 6 send a bare Command keyed by
 * expectedCmdId; 1, 2, 4 and any unlisted value wrap it with wrapCommand and key it by
 * expectedMagic. Variant 0 instead reports byte 7 of the response to the registered controls.
 */
package app.mmi.stage;

import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.io.ByteArrayOutputStream;

import app.lorvevel.control.DeviceControlImpl;
import app.lorvevel.control.DeviceFlowManager;
import app.lorvevel.mmi.LorvevelMmiConnector;
import app.protocol.Command;
import app.protocol.SendState;
import util.ByteUtils;
import listener.GestureListener;
import listener.Mmi158xListenerMgr;
import packet.CommandPacket;
import role.FotaRole;
import logging.LogHelper;

public final class StageCommand extends MmiStage {
  public FotaRole role;
  /**
   * Fixed at construction, so one instance always builds and handles the same kind of command.
   */
  public final int variant;

  public StageCommand(LorvevelMmiConnector mmiConnector, int variant) {
    super(mmiConnector);
    this.variant = variant;
  }

  @Override
  public final void buildCommands() {
    // Only variant 2 supplies payload bytes, a single zero byte; every other building branch
    // passes null as the payload.
    switch (variant) {
    case 0: {
      Command payloadCommand = new Command(null, (byte) 0x5A, expectedCmdId);
      cmdQueue.offer(payloadCommand);
      cmdByName.put(logTag, payloadCommand);
      break; }
    case 1: {
      Command payloadCommand = new Command(null, (byte) 0x5A, expectedMagic);
      CommandPacket packet = wrapCommand(payloadCommand);
      cmdQueue.offer(packet);
      cmdByName.put(logTag, packet);
      break; }
    case 2: {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      out.write(0x00);
      byte[] payload = out.toByteArray();
      Command payloadCommand = new Command(payload, (byte) 0x5A, expectedMagic);
      CommandPacket packet = wrapCommand(payloadCommand);
      cmdQueue.offer(packet);
      cmdByName.put(logTag, packet);
      break; }
    case 3: {
      Command payloadCommand = new Command(null, (byte) 0x5A, expectedCmdId);
      cmdQueue.offer(payloadCommand);
      cmdByName.put(logTag, payloadCommand);
      break; }
    case 4: {
      Command payloadCommand = new Command(null, (byte) 0x5A, expectedMagic);
      CommandPacket packet = wrapCommand(payloadCommand);
      cmdQueue.offer(packet);
      cmdByName.put(logTag, packet);
      break; }
    case 5: {
      // this variant has no command to build
      new ByteArrayOutputStream();
      throw null;
    }
    case 6: {
      Command payloadCommand = new Command(null, (byte) 0x5A, expectedCmdId);
      cmdQueue.offer(payloadCommand);
      cmdByName.put(logTag, payloadCommand);
      break; }
    default: {
      Command payloadCommand = new Command(null, (byte) 0x5A, expectedMagic);
      CommandPacket packet = wrapCommand(payloadCommand);
      cmdQueue.offer(packet);
      cmdByName.put(logTag, packet);
      break; }
    }
  }

  @Override
  public final void handleResp(int msgId, byte[] resp, byte respStatus, int connectionHandle) {
    // All branches share the same success and failure bookkeeping and differ only in what they
    // notify on success.
    switch (variant) {
    case 0: {
      // Variant 0 also reads resp[7], so its response must be at least eight bytes long.
      LogHelper.logValue("resp length: ", ByteUtils.bytesToInt(resp[3], resp[2]), logger, logTag);
      Command command = (Command) cmdByName.get(logTag);
      if(respStatus == 0) {
        respSuccess = true;
        statusCode = 0;
        command.state = SendState.Success;
        // Byte 7 is the value forwarded in each LEAUDIO_GET_BIS_STATE message.
        byte data = resp[7];
        Mmi158xListenerMgr listenerMgr = keyMapManager;
        FotaRole role = this.role;
        // report the received state to every registered control
        for (GestureListener listener : listenerMgr.listeners.values()) {
          if (listener != null) {
            // The cast requires every non-null registered listener to be a DeviceControlImpl; any
            // other type throws ClassCastException.
            DeviceControlImpl control = (DeviceControlImpl) listener;
            // With no running flow the control only logs and is skipped, so nothing is reported
            // until DeviceFlowManager.runningFlow is set.
            if (DeviceFlowManager.runningFlow == null) {
              control.logger.d(control.tag, "state = mRunningFlow is null");
              continue;
            }
            // This branch only runs when respStatus is 0, so any role other than AGENT is skipped
            // and only the agent side is notified.
            if (respStatus == 0 && role != FotaRole.AGENT) {
              continue;
            }
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            LogHelper.fillMessage(msg, LorvevelMessageID.LEAUDIO_GET_BIS_STATE, data);
            // Inside this branch respStatus is always 0, so the reported status is STATUS_SUCCESS.
            control.notifyResult(respStatus == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, msg);
          }
        }
      } else {
        // On failure no control is notified.
        respSuccess = false;
        statusCode = -1;
        command.state = SendState.NotSend;
      }
      break; }
    case 1: {
      LogHelper.logValue("resp length: ", ByteUtils.bytesToInt(resp[3], resp[2]), logger, logTag);
      Command command = (Command) cmdByName.get(logTag);
      if(respStatus == 0) {
        respSuccess = true;
        statusCode = 0;
        command.state = SendState.Success;
        keyMapManager.onGestureReceived(role, respStatus);
      } else {
        respSuccess = false;
        statusCode = -1;
        command.state = SendState.NotSend;
      }
      break; }
    case 2: {
      LogHelper.logValue("resp length: ", ByteUtils.bytesToInt(resp[3], resp[2]), logger, logTag);
      Command command = (Command) cmdByName.get(logTag);
      if(respStatus == 0) {
        respSuccess = true;
        statusCode = 0;
        command.state = SendState.Success;
        keyMapManager.onGestureSetReceived(role, respStatus);
      } else {
        respSuccess = false;
        statusCode = -1;
        command.state = SendState.NotSend;
      }
      break; }
    case 3: {
      LogHelper.logValue("resp length: ", ByteUtils.bytesToInt(resp[3], resp[2]), logger, logTag);
      Command command = (Command) cmdByName.get(logTag);
      if(respStatus == 0) {
        respSuccess = true;
        statusCode = 0;
        command.state = SendState.Success;
        // Variants 3 and 4 differ only in framing and report through the same
        // onGestureDoubleTapReceived callback.
        keyMapManager.onGestureDoubleTapReceived(role, respStatus);
      } else {
        respSuccess = false;
        statusCode = -1;
        command.state = SendState.NotSend;
      }
      break; }
    case 4: {
      LogHelper.logValue("resp length: ", ByteUtils.bytesToInt(resp[3], resp[2]), logger, logTag);
      Command command = (Command) cmdByName.get(logTag);
      if(respStatus == 0) {
        respSuccess = true;
        statusCode = 0;
        command.state = SendState.Success;
        keyMapManager.onGestureDoubleTapReceived(role, respStatus);
      } else {
        respSuccess = false;
        statusCode = -1;
        command.state = SendState.NotSend;
      }
      break; }
    case 5: {
      LogHelper.logValue("resp length: ", ByteUtils.bytesToInt(resp[3], resp[2]), logger, logTag);
      Command command = (Command) cmdByName.get(logTag);
      if(respStatus == 0) {
        respSuccess = true;
        statusCode = 0;
        command.state = SendState.Success;
        keyMapManager.onGestureConfigReceived(role, respStatus);
      } else {
        respSuccess = false;
        statusCode = -1;
        command.state = SendState.NotSend;
      }
      break; }
    case 6: {
      LogHelper.logValue("resp length: ", ByteUtils.bytesToInt(resp[3], resp[2]), logger, logTag);
      Command command = (Command) cmdByName.get(logTag);
      if(respStatus == 0) {
        respSuccess = true;
        statusCode = 0;
        command.state = SendState.Success;
        // Variant 6 and the default likewise share onGestureLongPressReceived and differ only in
        // framing.
        keyMapManager.onGestureLongPressReceived(role, respStatus);
      } else {
        respSuccess = false;
        statusCode = -1;
        command.state = SendState.NotSend;
      }
      break; }
    default: {
      LogHelper.logValue("resp length: ", ByteUtils.bytesToInt(resp[3], resp[2]), logger, logTag);
      Command command = (Command) cmdByName.get(logTag);
      if(respStatus == 0) {
        respSuccess = true;
        statusCode = 0;
        command.state = SendState.Success;
        keyMapManager.onGestureLongPressReceived(role, respStatus);
      } else {
        respSuccess = false;
        statusCode = -1;
        command.state = SendState.NotSend;
      }
      break; }
    }
  }
}
