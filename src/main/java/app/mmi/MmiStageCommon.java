package app.mmi;

import logging.LogHelper;

import app.lorvevel.mmi.LorvevelMmiConnector;
import app.lorvevel.mmi.MmiListener;
import app.lorvevel.mmi.MmiListenerManager;
import app.protocol.Command;
import app.protocol.SendState;


/**
 * Sends payload and flags exactly as the caller set them.
 */
public final class MmiStageCommon extends MmiStage {

    public byte[] payload;
    public byte flags;
    /**
     * Set by the connector for a command the caller framed itself.
     */
    public boolean isCustom;

    public MmiStageCommon(LorvevelMmiConnector mmiConnector) {
        super(mmiConnector);
    }

    @Override
    public void buildRequest() {
        int expId = this.commandId;
        byte[] data = this.payload;
        byte fl = this.flags;
        Command cmd = new Command(data, fl, expId);
        this.queue.offer(cmd);
        this.commandMap.put(this.name, cmd);
    }

    @Override
    public void onResponse(int method, byte[] response, byte state, int stage) {
        LogHelper.logHex(response, "", new StringBuilder("MmiStageCommon resp: "), this.logger, this.name);
        // Only a reply whose id equals commandId completes the stage. It is marked Success
        // whatever state says, and the whole response goes to the listeners.
        if (this.commandId != method) {
            return;
        }
        Command cmd = (Command) this.commandMap.get(this.name);
        cmd.state = SendState.Success;
        this.done = true;
        this.resultIndex = 0;
        MmiListenerManager lmgr = this.listenerManager;
        lmgr.logger.d("LorvevelMmiListenerMgr", LogHelper.appendHex(response, "", new StringBuilder("notifyCustomResp: ")));
        for (MmiListener listener : lmgr.listeners.values()) {
            if (listener != null) {
                listener.onPayload(response);
            }
        }
    }
}
