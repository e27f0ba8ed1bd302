package app.mmi;

import app.mmi.core.MmiConnector;
import app.packet.CommandPacket;
import app.protocol.Command;
import app.protocol.SendState;
import logging.LogHelper;

/**
 * MMI NV key write stage.
 */
public final class NvKeyWriteStage extends MmiStage {

    /**
     * Only writeMode 0 sends the packet directly. Every other value takes the relayed path through
     * wrapCommand.
     */
    private static final int MODE_RACE = 0;

    /**
     * nvKeyId and nvKeyData must be set before send().
     */
    public int nvKeyId;
    public byte[] nvKeyData;
    /**
     * Fixed at construction, so send() and onResponse() always take the same branch.
     */
    public final int writeMode;

    public NvKeyWriteStage(MmiConnector connector, int writeMode) {
        super(connector);
        this.writeMode = writeMode;
    }

    /**
     * Both paths queue the packet and record it under TAG before raising the response timeout to
     * 5000 ms.
     */
    @Override
    public final void send() {
        switch (writeMode) {
            case MODE_RACE: {
                CommandPacket writeKeyPacket =
                        new CommandPacket(nvKeyId, 2, nvKeyData);

                mCommandQueue.offer(writeKeyPacket);
                mPendingCommandMap.put(TAG, writeKeyPacket);
                // longer response timeout while the key is written
                mHost.rspTimeoutMs = 5000;
                break;
            }

            default: {
                CommandPacket writeKeyPacket =
                        new CommandPacket(nvKeyId, 2, nvKeyData);
                // The write packet is wrapped for relay, and the wrapper is what gets queued and
                // tracked.
                CommandPacket relayCommandPacket = wrapCommand(writeKeyPacket);

                mCommandQueue.offer(relayCommandPacket);
                mPendingCommandMap.put(TAG, relayCommandPacket);
                mHost.rspTimeoutMs = 5000;
                break;
            }
        }

    }

    /**
     * Both modes treat the response the same way: status 0 is Success and anything else is
     * NotSend.
     */
    @Override
    public final void onResponse(int raceId, byte[] payload, byte status, int raceType) {
        switch (writeMode) {
            case MODE_RACE: {
                mLogger.d(TAG, LogHelper.format(status, "RACE_NVKEY_WRITEFULLKEY resp status: "));
                Command currentCommand = (Command) mPendingCommandMap.get(TAG);
                if (status == 0) {
                    currentCommand.state = SendState.Success;
                } else {
                    currentCommand.state = SendState.NotSend;
                }
                // The timeout goes back to 1000 ms whatever the status, which undoes the 5000 ms
                // set in send().
                mHost.rspTimeoutMs = 1000;
                break;
            }

            default: {
                mLogger.d(TAG, LogHelper.format(status, "RACE_NVKEY_WRITEFULLKEY resp status: "));
                Command currentCommand = (Command) mPendingCommandMap.get(TAG);
                if (status == 0) {
                    currentCommand.state = SendState.Success;
                } else {
                    currentCommand.state = SendState.NotSend;
                }
                mHost.rspTimeoutMs = 1000;
                break;
            }
        }
    }
}
