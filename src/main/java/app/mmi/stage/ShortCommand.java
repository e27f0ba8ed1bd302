/*
 * Sends a 16-bit value, converted by ByteUtils.shortToBytes, as a command payload and reports the
 * device's answer as a reload-NV result. Variant 0 queues a bare Command keyed by expectedCmdId;
 * any other variant uses expectedMagic and wrapCommand. handleResp treats both variants the same,
 * fetching the command buildCommands stored under logTag.
 */
package app.mmi.stage;

import app.lorvevel.mmi.LorvevelMmiConnector;
import app.protocol.Command;
import app.protocol.SendState;
import util.ByteUtils;
import packet.CommandPacket;
import role.FotaRole;
import logging.LogHelper;

public final class ShortCommand extends MmiStage {
  public short value;
  public final int variant;

  public ShortCommand(LorvevelMmiConnector mmiConnector, int variant) {
    super(mmiConnector);
    this.variant = variant;
  }

  @Override
  public final void buildCommands() {
    switch (variant) {
    case 0: {
      byte[] payload = ByteUtils.shortToBytes(value);
      Command payloadCommand = new Command(payload, (byte) 0x5A, expectedCmdId);
      cmdQueue.offer(payloadCommand);
      cmdByName.put(logTag, payloadCommand);
      break; }
    default: {
      byte[] payload = ByteUtils.shortToBytes(value);
      Command payloadCommand = new Command(payload, (byte) 0x5A, expectedMagic);
      CommandPacket packet = wrapCommand(payloadCommand);
      cmdQueue.offer(packet);
      cmdByName.put(logTag, packet);
      break; }
    }
  }

  @Override
  public final void handleResp(int msgId, byte[] resp, byte respStatus, int connectionHandle) {
    switch (variant) {
    case 0: {
      logger.d(logTag, LogHelper.concat(new StringBuilder("MmiStageReloadNv "), isRelay ? "Relay" : "", " resp status: ", respStatus));
      Command command = (Command) cmdByName.get(logTag);
      // isRelay selects the partner side, otherwise the agent; its id goes to onReloadNvReceived
      // before the status check, so the listener hears failures as well as successes.
      FotaRole role = isRelay ? FotaRole.PARTNER : FotaRole.AGENT;
      keyMapManager.onReloadNvReceived(role.getId(), respStatus);
      if(respStatus == 0) {
        command.state = SendState.Success;
        respSuccess = true;
        statusCode = 0;
      } else {
        // A nonzero status leaves respSuccess and statusCode as they were; only the command state
        // changes.
        command.state = SendState.NotSend;
      }
      break; }
    default: {
      logger.d(logTag, LogHelper.concat(new StringBuilder("MmiStageReloadNv "), isRelay ? "Relay" : "", " resp status: ", respStatus));
      Command command = (Command) cmdByName.get(logTag);
      FotaRole role = isRelay ? FotaRole.PARTNER : FotaRole.AGENT;
      keyMapManager.onReloadNvReceived(role.getId(), respStatus);
      if(respStatus == 0) {
        command.state = SendState.Success;
        respSuccess = true;
        statusCode = 0;
      } else {
        command.state = SendState.NotSend;
      }
      break; }
    }
  }
}
