/*
 * Builds a request whose payload is requestLength cast to a short, and on the reply copies a
 * six-byte address out of the packet and hands it to every non-null listener through onBytes.
 * buildRequest stores the command in commandMap under name, which is where onResponse finds it to
 * set its state.
 */
package app.mmi;

import app.lorvevel.mmi.LorvevelMmiConnector;
import app.lorvevel.mmi.MmiListener;
import logging.LogHelper;
import app.protocol.Command;
import app.protocol.SendState;
import util.ByteUtils;

public final class MmiStageGetBdAddress extends MmiStage {

    public int requestLength;

    public MmiStageGetBdAddress(LorvevelMmiConnector connector) {
        super(connector);
    }

    @Override
    public final void onResponse(int type, byte[] packet, byte status, int length) {
        short responseLength = packet.length >= 8 ? ByteUtils.bytesToShort(packet[7], packet[6]) : 0;
        LogHelper.logValue("resp length: ", responseLength, logger, name);
        Command cmd = (Command) commandMap.get(name);
        // The reply length comes from packet[6] and packet[7], and is 0 for packets under 8 bytes.
        // The address fills bytes 8 to 13, so 14 bytes are needed; anything else marks the command
        // NotSend.
        if (responseLength == 6 && packet.length >= 14) {
            byte[] address = new byte[6];
            System.arraycopy(packet, 8, address, 0, 6);
            done = true;
            resultIndex = 0;
            cmd.state = SendState.Success;
            for (MmiListener listener : listenerManager.listeners.values()) {
                if (listener == null) {
                    continue;
                }
                listener.onBytes(address);
            }
        } else {
            cmd.state = SendState.NotSend;
        }
    }

    @Override
    public final void buildRequest() {
        short length = (short) requestLength;
        Command command = buildCommand(ByteUtils.shortToBytes(length));
        queue.offer(command);
        commandMap.put(name, command);
    }
}
