/*
 * Sends a three-byte request of header, paramA and paramB, then marks the queued command Success
 * or NotSend from the reply status. No listener is told and the reply's content is not checked.
 */
package app.mmi;

import logging.LogHelper;

import app.lorvevel.mmi.LorvevelMmiConnector;
import app.protocol.Command;
import app.protocol.SendState;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class MmiStageFindMe extends MmiStage {

    public byte header;
    public byte paramA;
    public byte paramB;

    public MmiStageFindMe(LorvevelMmiConnector mmiConnector) {
        super(mmiConnector);
    }

    @Override
    public void buildRequest() {
        Map cmds = this.commandMap;
        ConcurrentLinkedQueue que = this.queue;
        ByteArrayOutputStream byteout = new ByteArrayOutputStream();

        // The bytes go out in field order, and write keeps only the low eight bits of each value.
        byteout.write(this.header);
        byteout.write(this.paramA);
        byteout.write(this.paramB);

        byte[] cmdData = byteout.toByteArray();
        Command cm = new Command(cmdData, (byte) 90, this.commandId);
        que.offer(cm);
        cmds.put(this.name, cm);
    }

    @Override
    public void onResponse(int method, byte[] response, byte state, int stage) {
        this.logger.d(this.name, LogHelper.concat(state, "RACE_FIND_ME resp status: "));
        Map cmds = this.commandMap;
        Command cmd = (Command) cmds.get(this.name);

        // Any reply routed here updates the command, even one meant for another request; done and
        // resultIndex are left unchanged.
        if (state == 0) {
            cmd.state = SendState.Success;
        } else {
            cmd.state = SendState.NotSend;
        }
    }
}
