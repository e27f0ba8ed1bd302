package app.mmi;

import role.FotaRole;
import app.lorvevel.mmi.LorvevelMmiConnector;
import packet.CommandPacket;
import app.protocol.Command;
import app.protocol.SendState;
import logging.LogHelper;

/**
 * MMI Relay Status stage.
 */
public final class RelayStatusStage extends MmiStage {

    public byte[] dataSend;

    public RelayStatusStage(LorvevelMmiConnector connector) {
        super(connector);
    }

    /**
     * Builds the relay frame as dataSend with two fixed header bytes in front. For example, 4
     * payload bytes give a 6-byte frame. dataSend must be set before buildRequest() is called.
     */
    @Override
    public final void buildRequest() {
        int lenRelayCmd = dataSend.length + 2;
        byte[] dataRelayCmd = new byte[lenRelayCmd];
        dataRelayCmd[0] = (byte) 0x03;
        dataRelayCmd[1] = (byte) 0xF2;
        System.arraycopy(dataSend, 0, dataRelayCmd, 2, dataSend.length);
        Command commandPacket = new Command(dataRelayCmd, (byte) 90, responseCommandId);
        CommandPacket pendingCommandPacket = wrap(commandPacket);
        queue.offer(pendingCommandPacket);
        commandMap.put(name, pendingCommandPacket);
    }

    @Override
    public final void onResponse(int raceId, byte[] payload, byte status, int raceType) {
        logger.d(name, LogHelper.join(new StringBuilder(), relay ? "Relay" : "", " resp status: ", status));
        // Relay responses are reported for the partner role and direct ones for the agent role.
        byte role = (relay ? FotaRole.PARTNER : FotaRole.AGENT).getId();
        listenerManager.notifyStarted(role, status);

        Command currentCommand = (Command) commandMap.get(name);
        // Only status 0 counts as success. Any other value marks the pending command NotSend.
        if (status == 0) {
            currentCommand.state = SendState.Success;
        } else {
            currentCommand.state = SendState.NotSend;
        }
    }
}
