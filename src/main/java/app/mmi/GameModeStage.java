/*
 * Sends a two-byte request that turns game mode on or off and reports the outcome to MMI
 * listeners. buildRequest queues the Command and stores it in commandMap under name, and
 * onResponse looks it up there again before reading the result byte.
 */
package app.mmi;

import app.lorvevel.mmi.LorvevelMmiConnector;
import app.lorvevel.mmi.MmiListener;
import app.protocol.Command;
import app.protocol.SendState;
import logging.LogHelper;

import java.io.ByteArrayOutputStream;

public final class GameModeStage extends MmiStage {

    public boolean mEnable;

    public GameModeStage(LorvevelMmiConnector connector) {
        super(connector);
    }

    @Override
    public final void buildRequest() {
        // -92 turns game mode on, -91 turns it off
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (mEnable) {
            byteArrayOutputStream.write(-92);
            byteArrayOutputStream.write(0);
        } else {
            byteArrayOutputStream.write(-91);
            byteArrayOutputStream.write(0);
        }

        byte[] dataSendCmd = byteArrayOutputStream.toByteArray();
        Command commandPacket = new Command(dataSendCmd, (byte) 90, commandId);

        queue.offer(commandPacket);
        commandMap.put(name, commandPacket);
    }

    @Override
    public final void onResponse(int raceId, byte[] payload, byte status, int raceType) {
        // Byte 6 of the reply is taken as the result; zero means the device accepted the change.
        int cmdLow = payload[6];

        logger.d(name, LogHelper.format(status, "MmiStageSetGameMode resp status: "));

        Command currentCommand = (Command) commandMap.get(name);
        boolean gameMode = mEnable;
        // On success, listeners get the requested state and the command is marked Success.
        // Otherwise they get the opposite state, and this method leaves the command state
        // unchanged.
        if (cmdLow == 0) {
            for (MmiListener listener : listenerManager.listeners.values()) {
                if (listener != null) {
                    listener.onGameModeStateChanged(gameMode);
                }
            }
            currentCommand.state = SendState.Success;
        } else {
            for (MmiListener listener : listenerManager.listeners.values()) {
                if (listener != null) {
                    listener.onGameModeStateChanged(!gameMode);
                }
            }
        }
    }
}
