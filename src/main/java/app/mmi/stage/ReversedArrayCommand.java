/*
 * Sends data in reverse byte order followed by two suffix bytes as one command, then records the
 * device's answer. handleResp looks up the command that buildCommands stored under logTag, sets
 * its state from the status, and on success passes role to keyMapManager.onGestureConfigReceived.
 */
package app.mmi.stage;

import java.io.ByteArrayOutputStream;

import app.lorvevel.mmi.LorvevelMmiConnector;
import app.protocol.Command;
import app.protocol.SendState;
import util.ByteUtils;
import role.FotaRole;
import logging.LogHelper;

public final class ReversedArrayCommand extends MmiStage {
  public FotaRole role;
  public byte[] data;
  public byte suffixFirst;
  public byte suffixSecond;

  @Override
  public final void buildCommands() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] payload = data;
    // Walks from the last index down to zero: data {0x01, 0x02, 0x03} with suffixes 0xA0 and 0xB0
    // gives {0x03, 0x02, 0x01, 0xA0, 0xB0}, always data.length + 2 bytes.
    for (int idx = payload.length - 1; idx >= 0; idx--) {
      out.write(payload[idx]);
    }
    out.write(suffixFirst);
    out.write(suffixSecond);
    byte[] rawPayload = out.toByteArray();
    Command payloadCommand = new Command(rawPayload, (byte) 0x5A, expectedCmdId);
    cmdQueue.offer(payloadCommand);
    cmdByName.put(logTag, payloadCommand);
  }

  @Override
  public final void handleResp(int msgId, byte[] resp, byte respStatus, int connectionHandle) {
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
  }

  public ReversedArrayCommand(LorvevelMmiConnector mmiConnector) {
    super(mmiConnector);
  }
}
