/*
 * Queries a device status and reports it to listeners as leakage detection data. buildRequest
 * writes infoValue into buffer, sets connector.connectionState to timeout and queues the command.
 * A matching reply notifies listeners, marks the command Success and sets connectionState to 2000.
 */
package app.mmi;

import app.lorvevel.mmi.LorvevelMmiConnector;
import app.lorvevel.mmi.MmiListener;
import logging.LogHelper;
import app.protocol.Command;
import app.protocol.SendState;

public final class MmiStageQueryInfo extends MmiStage {

    public int timeout;
    public byte[] buffer;
    public byte infoValue;

    public MmiStageQueryInfo(LorvevelMmiConnector connector) {
        super(connector);
    }

    @Override
    public final void onResponse(int type, byte[] packet, byte opCode, int length) {
        LogHelper.logValue("resp status: ", opCode, logger, name);
        // Only a reply of type 3603 and length 93, exactly 21 bytes long and with a zero byte at
        // index 7, is handled. Anything else changes neither the command state nor done.
        if (type == 3603) {
            if (length == 93) {
                if (packet.length == 21) {
                    if (packet[7] == 0) {
                        byte deviceId = packet[19];
                        byte status = packet[20];
                        byte[] deviceStatus = new byte[]{(byte) 0x01, deviceId, status};
                        for (MmiListener listener : listenerManager.listeners.values()) {
                            if (listener == null) {
                                continue;
                            }
                            listener.notifyLeakageDetectionStatus(deviceStatus, packet[7]);
                        }
                        ((Command) commandMap.get(name)).state = SendState.Success;
                        done = true;
                        resultIndex = 0;
                        connector.connectionState = 2000;
                    }
                }
            }
        }
    }

    @Override
    public final void buildRequest() {
        // buffer must be set to an array of at least two bytes before this call. Only its first
        // two bytes are written.
        buffer[0] = 0;
        buffer[1] = infoValue;
        Command command = new Command(this.buffer, (byte) 90, commandId);
        connector.connectionState = timeout;
        queue.offer(command);
        commandMap.put(name, command);
    }
}
