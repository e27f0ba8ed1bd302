package app.mmi;

import app.lorvevel.mmi.LorvevelMmiConnector;
import packet.CommandPacket;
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
     * nvKeyId and nvKeyData must be set before buildRequest().
     */
    public int nvKeyId;
    public byte[] nvKeyData;
    /**
     * Fixed at construction, so buildRequest() and onResponse() always take the same branch.
     */
    public final int writeMode;

    public NvKeyWriteStage(LorvevelMmiConnector connector, int writeMode) {
        super(connector);
        this.writeMode = writeMode;
    }

    /**
     * Both paths queue the packet and record it under name before raising the response timeout to
     * 5000 ms.
     */
    @Override
    public final void buildRequest() {
        switch (writeMode) {
            case MODE_RACE: {
                CommandPacket writeKeyPacket =
                        new CommandPacket(nvKeyId, 2, nvKeyData);

                queue.offer(writeKeyPacket);
                commandMap.put(name, writeKeyPacket);
                // longer response timeout while the key is written
                connector.connectionState = 5000;
                break;
            }

            default: {
                CommandPacket writeKeyPacket =
                        new CommandPacket(nvKeyId, 2, nvKeyData);
                // The write packet is wrapped for relay, and the wrapper is what gets queued and
                // tracked.
                CommandPacket relayCommandPacket = wrap(writeKeyPacket);

                queue.offer(relayCommandPacket);
                commandMap.put(name, relayCommandPacket);
                connector.connectionState = 5000;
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
                logger.d(name, LogHelper.format(status, "RACE_NVKEY_WRITEFULLKEY resp status: "));
                Command currentCommand = (Command) commandMap.get(name);
                if (status == 0) {
                    currentCommand.state = SendState.Success;
                } else {
                    currentCommand.state = SendState.NotSend;
                }
                // The timeout goes back to 1000 ms whatever the status, which undoes the 5000 ms
                // set in buildRequest().
                connector.connectionState = 1000;
                break;
            }

            default: {
                logger.d(name, LogHelper.format(status, "RACE_NVKEY_WRITEFULLKEY resp status: "));
                Command currentCommand = (Command) commandMap.get(name);
                if (status == 0) {
                    currentCommand.state = SendState.Success;
                } else {
                    currentCommand.state = SendState.NotSend;
                }
                connector.connectionState = 1000;
                break;
            }
        }
    }
}
