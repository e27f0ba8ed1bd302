/*
 * Sends command 0x0900 with a payload of a zero short's two bytes followed by the internal command
 * byte, and logs that payload. A reply finishes the stage only when it carries id 0x0900 and byte
 * 8 of the packet is zero; other replies are logged and leave the stage pending.
 */
package app.peq.stage;

import logging.LogHelper;
import app.peq.manager.PeqManager;
import app.protocol.Command;
import util.ByteUtils;

public final class PeqStageSendCommand extends PeqBaseCommand {
    public final byte mInternalCommand;

    public PeqStageSendCommand(PeqManager sessionManager, byte internalCommand) {
        super(sessionManager);
        this.mInternalCommand = internalCommand;
        this.commandId = 0x0900;
    }

    @Override
    public final Command buildCommand() {
        Command command = new Command(null, (byte) 90, this.commandId);

        byte[] payloadBytes = ByteUtils.shortToBytes((short) 0);
        byte[] payload = new byte[]{payloadBytes[0], payloadBytes[1], this.mInternalCommand};
        command.setPayload(payload);

        this.logger.d(this.tag, LogHelper.appendBytes(payload, "", new StringBuilder("cmd: ")));

        return command;
    }

    @Override
    public final void onResponse(int commandId, byte[] commandPacket, byte status, int flag) {
        String str = LogHelper.appendBytes(commandPacket, "", new StringBuilder("rx packet: "));
        this.logger.d(this.tag, str);

        // Replies for other ids are logged but leave the stage open.
        if (commandId != 0x0900) {
            return;
        }

        // Byte 8 is read as the status; packets shorter than 9 bytes make this access throw.
        byte packetStatus = commandPacket[8];
        if (packetStatus != 0) {
            this.logger.d(this.tag, "status is not success");
            // A non-zero status leaves done unset rather than marking the stage failed.
            return;
        }

        this.done = true;
    }
}
