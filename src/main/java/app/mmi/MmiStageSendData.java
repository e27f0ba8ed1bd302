/*
 * Sends payload prefixed by 3 and 0xF2 under commandId. It reports the reply status to listeners
 * through notifyStarted, tagged PARTNER when relay is set and AGENT otherwise.
 */
package app.mmi;

import app.lorvevel.mmi.LorvevelMmiConnector;
import app.protocol.Command;
import app.protocol.SendState;
import role.FotaRole;
import logging.LogHelper;

public final class MmiStageSendData extends MmiStage {

    public byte[] payload;

    public MmiStageSendData(LorvevelMmiConnector connector) {
        super(connector);
    }

    @Override
    public final void onResponse(int type, byte[] packet, byte status, int length) {
        logger.d(name, LogHelper.build(new StringBuilder(), relay ? "Relay" : "", " resp status: ", status));
        byte targetRole = (relay ? FotaRole.PARTNER : FotaRole.AGENT).getId();
        listenerManager.notifyStarted(targetRole, status);
        Command command = (Command) commandMap.get(name);
        // done is never set here. Status 0 gives Success and any other status gives NotSend.
        if (status == 0) {
            command.state = SendState.Success;
        } else {
            command.state = SendState.NotSend;
        }
    }

    @Override
    public final void buildRequest() {
        byte[] buf = payload;
        // payload must be non-null. A 4-byte payload gives a 6-byte request, with the prefix in
        // bytes 0 and 1.
        byte[] data = new byte[buf.length + 2];
        data[0] = (byte) 3;
        data[1] = (byte) 0xf2;
        System.arraycopy(buf, 0, data, 2, buf.length);
        Command command = new Command(data, (byte) 90, commandId);
        queue.offer(command);
        commandMap.put(name, command);
    }
}
