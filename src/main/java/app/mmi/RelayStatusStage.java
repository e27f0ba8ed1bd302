package app.mmi;

import role.FotaRole;
import app.mmi.core.MmiConnector;
import app.packet.CommandPacket;
import app.protocol.Command;
import app.protocol.SendState;
import logging.LogHelper;

/**
 * MMI Relay Status stage.
 */
public final class RelayStatusStage extends MmiStage {

    public byte[] dataSend;

    public RelayStatusStage(MmiConnector connector) {
        super(connector);
    }

    /**
     * Builds the relay frame as dataSend with two fixed header bytes in front. For example, 4
     * payload bytes give a 6-byte frame. dataSend must be set before send() is called.
     */
    @Override
    public final void send() {
        int lenRelayCmd = dataSend.length + 2;
        byte[] dataRelayCmd = new byte[lenRelayCmd];
        dataRelayCmd[0] = (byte) 0x03;
        dataRelayCmd[1] = (byte) 0xF2;
        System.arraycopy(dataSend, 0, dataRelayCmd, 2, dataSend.length);
        Command commandPacket = new Command(dataRelayCmd, (byte) 90, mSendFlag);
        CommandPacket pendingCommandPacket = wrapCommand(commandPacket);
        mCommandQueue.offer(pendingCommandPacket);
        mPendingCommandMap.put(TAG, pendingCommandPacket);
    }

    @Override
    public final void onResponse(int raceId, byte[] payload, byte status, int raceType) {
        mLogger.d(TAG, LogHelper.join(new StringBuilder(), mIsRelay ? "Relay" : "", " resp status: ", status));
        // Relay responses are reported for the partner role and direct ones for the agent role.
        byte role = (mIsRelay ? FotaRole.PARTNER : FotaRole.AGENT).getId();
        mListenerMgr.notifyStatus(role, status);

        Command currentCommand = (Command) mPendingCommandMap.get(TAG);
        // Only status 0 counts as success. Any other value marks the pending command NotSend.
        if (status == 0) {
            currentCommand.state = SendState.Success;
        } else {
            currentCommand.state = SendState.NotSend;
        }
    }
}
