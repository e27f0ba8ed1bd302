/*
 * Sends a caller-supplied byte array as one command payload and records whether the device
 * accepted it. Callers set role and data first; buildCommands copies data, queues the command and
 * stores it under logTag, and handleResp fetches that entry and marks it Success or NotSend from
 * the status byte. Variant 0 sends a bare Command keyed by expectedCmdId; any other variant keys
 * it by expectedMagic and wraps it via wrapCommand.
 */
package app.mmi.stage;

import java.io.ByteArrayOutputStream;

import app.lorvevel.mmi.LorvevelMmiConnector;
import app.protocol.Command;
import app.protocol.SendState;
import util.ByteUtils;
import packet.CommandPacket;
import role.FotaRole;
import logging.LogHelper;

public final class ArrayCommand extends MmiStage {
  public FotaRole role;
  /**
   * Read only in buildCommands; a null array fails in the copy loop, and an empty one yields an
   * empty payload.
   */
  public byte[] data;
  public final int variant;

  public ArrayCommand(LorvevelMmiConnector mmiConnector, int variant) {
    super(mmiConnector);
    this.variant = variant;
  }

  @Override
  public final void buildCommands() {
    switch (variant) {
    case 0: {
      // toByteArray returns a new array, so later changes to data do not alter this payload; data
      // {0x01, 0x02} becomes payload {0x01, 0x02}.
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] payload = data;
      for (byte datum : payload) {
        out.write(datum);
      }
      byte[] rawPayload = out.toByteArray();
      Command payloadCommand = new Command(rawPayload, (byte) 0x5A, expectedCmdId);
      cmdQueue.offer(payloadCommand);
      cmdByName.put(logTag, payloadCommand);
      break; }
    default: {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] payload = data;
      for (byte datum : payload) {
        out.write(datum);
      }
      byte[] rawPayload = out.toByteArray();
      Command payloadCommand = new Command(rawPayload, (byte) 0x5A, expectedMagic);
      CommandPacket packet = wrapCommand(payloadCommand);
      cmdQueue.offer(packet);
      cmdByName.put(logTag, packet);
      break; }
    }
  }

  @Override
  public final void handleResp(int msgId, byte[] resp, byte respStatus, int connectionHandle) {
    // Both branches handle the response the same way; only buildCommands differs by variant.
    switch (variant) {
    case 0: {
      // The logged length is built from bytes 3 and 2 of resp, so resp must hold at least four
      // bytes.
      LogHelper.logValue("resp length: ", ByteUtils.bytesToInt(resp[3], resp[2]), logger, logTag);
      // This is the entry buildCommands stored under the same logTag, so buildCommands must have
      // run first.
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
    default: {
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
    }
  }
}
