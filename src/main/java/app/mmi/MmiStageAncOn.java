/*
 * Sends a three- or four-byte request built from level and an optional extra byte. On a matching
 * reply it tells every listener onIdle or onStart, depending on level, and marks the queued
 * command Success or NotSend by status. buildRequest and onResponse share that command through
 * commandMap under name.
 */
package app.mmi;

import logging.LogHelper;

import app.lorvevel.mmi.LorvevelMmiConnector;
import app.lorvevel.mmi.MmiListener;
import app.lorvevel.mmi.MmiListenerManager;
import app.protocol.Command;
import app.protocol.SendState;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class MmiStageAncOn extends MmiStage {

    public byte level;
    public byte extra;
    public boolean hasExtra;

    public MmiStageAncOn(LorvevelMmiConnector mmiConnector) {
        super(mmiConnector);
    }

    @Override
    public void buildRequest() {
        Map cmds = this.commandMap;
        ConcurrentLinkedQueue que = this.queue;
        ByteArrayOutputStream byteout = new ByteArrayOutputStream();

        byteout.write(0);
        byteout.write(10);
        // The payload is 0, 10, level, then extra only when hasExtra is set; for example level 3
        // without extra gives the bytes 0, 10, 3.
        byteout.write(this.level);
        if (this.hasExtra) {
            byteout.write(this.extra);
        }

        byte[] cmdData = byteout.toByteArray();
        Command cm = new Command(cmdData, (byte) 90, this.commandId);
        que.offer(cm);
        cmds.put(this.name, cm);
    }

    @Override
    public void onResponse(int method, byte[] response, byte state, int stage) {
        // Byte 7 must echo the 10 sent in the request, or the reply is ignored; the array must
        // hold at least eight bytes.
        if (response[7] != 10) {
            return;
        }

        this.logger.d(this.name, LogHelper.concat(state, "MmiStageAncOn resp status: "));

        MmiListenerManager lmgr = this.listenerManager;

        // Listeners hear onIdle (level 5 or more) or onStart (below 5) before status is checked,
        // so they are told even when status is nonzero.
        if (this.level >= 5) {
            for (MmiListener listener : lmgr.listeners.values()) {
                if (listener != null) {
                    listener.onIdle();
                }
            }
        } else {
            for (MmiListener listener : lmgr.listeners.values()) {
                if (listener != null) {
                    listener.onStart();
                }
            }
        }

        Map cmds = this.commandMap;
        Command cmd = (Command) cmds.get(this.name);

        if (state == 0) {
            cmd.state = SendState.Success;
        } else {
            cmd.state = SendState.NotSend;
        }
    }
}
