/*
 * Sends value as a one-byte command payload and records the device's answer for role.
 * buildCommands queues the command and stores it under logTag; handleResp fetches that entry, so
 * buildCommands must run first, marks it Success or NotSend, and on success passes role to
 * keyMapManager.onGestureSetReceived.
 */
package app.mmi.stage;

import java.io.ByteArrayOutputStream;

import app.lorvevel.mmi.LorvevelMmiConnector;
import app.protocol.Command;
import app.protocol.SendState;
import util.ByteUtils;
import role.FotaRole;
import logging.LogHelper;

public final class RoleByteCommand extends MmiStage {
  public FotaRole role;
  public byte value;

  @Override
  public final void buildCommands() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(value);
    byte[] payload = out.toByteArray();
    Command payloadCommand = new Command(payload, (byte) 0x5A, expectedCmdId);
    cmdQueue.offer(payloadCommand);
    cmdByName.put(logTag, payloadCommand);
  }

  @Override
  public final void handleResp(int msgId, byte[] resp, byte respStatus, int connectionHandle) {
    // resp must hold at least four bytes for this length read.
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
  }

  public RoleByteCommand(LorvevelMmiConnector mmiConnector) {
    super(mmiConnector);
  }
}
