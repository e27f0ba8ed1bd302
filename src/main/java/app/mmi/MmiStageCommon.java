package app.mmi;

import logging.LogHelper;

import mmi.MmiConnector;
import app.lorvevel.mmi.MmiListener;
import app.lorvevel.mmi.MmiListenerManager;
import app.protocol.Command;
import app.protocol.SendState;

import java.util.Collection;

/**
 * Sends payload and flags exactly as the caller set them.
 */
public final class MmiStageCommon extends MmiStage {

    public byte[] payload;
    public byte flags;

    public MmiStageCommon(MmiConnector mmiConnector) {
        super(mmiConnector);
    }

    @Override
    public void sendRequest() {
        int expId = this.expectedId;
        byte[] data = this.payload;
        byte fl = this.flags;
        Command cmd = new Command(data, fl, expId);
        this.queue.offer(cmd);
        this.commands.put(this.name, cmd);
    }

    @Override
    public void handleResponse(int method, byte[] response, byte state, int stage) {
        LogHelper.logHex(response, "", new StringBuilder("MmiStageCommon resp: "), this.logger, this.name);
        // Only a reply whose id equals expectedId completes the stage. It is marked Success
        // whatever state says, and the whole response goes to the listeners.
        if (this.expectedId != method) {
            return;
        }
        Command cmd = (Command) this.commands.get(this.name);
        cmd.state = SendState.Success;
        this.done = true;
        this.resultIndex = 0;
        MmiListenerManager lmgr = this.listenerManager;
        lmgr.logger.d("LorvevelMmiListenerMgr", LogHelper.appendHex(response, "", new StringBuilder("notifyCustomResp: ")));
        for (MmiListener listener : (Collection<MmiListener>) lmgr.listeners.values()) {
            if (listener != null) {
                listener.onPayload(response);
            }
        }
    }
}
