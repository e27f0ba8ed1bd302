package app.mmi.command;

import logging.LogHelper;
import app.lorvevel.control.DeviceFlowManager;
import app.lorvevel.control.FlowNotifier;
import app.mmi2.MmiListener;
import app.mmi2.MmiManager;
import app.protocol.Command;
import app.protocol.SendState;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;


/**
 * Sends a command the caller framed itself: payload with type subCmd on expectedId. The reply of
 * type expectedSeq on the same id is passed whole to the running flow as SEND_CUSTOM_CMD.
 */
public final class CustomCommandRequest extends BaseRequest {
    public byte subCmd;
    public byte[] payload;

    public CustomCommandRequest(MmiManager mgr) {
        super(mgr);
    }

    @Override
    public final void prepareRequest() {
        final Command command = new Command(payload, subCmd, expectedId);
        mQueue.offer(command);
        mPending.put(tag, command);
    }

    @Override
    public final void onResponse(int id, byte[] response, byte status, int index) {
        LogHelper.logBytes(response, "", new StringBuilder("MmiStageCommon resp: "), logger, tag);
        if (id != expectedId) {
            return;
        }
        // Any status completes the request; the caller reads the status from the reply itself.
        final Command command = (Command) mPending.get(tag);
        command.state = SendState.Success;
        isRespSuccess = true;
        statusCode = 0;
        for (MmiListener l : listenerManager.listeners.values()) {
            if (l != null) {
                FlowNotifier notifier = (FlowNotifier) l;
                if (DeviceFlowManager.runningFlow == null) {
                    notifier.control.logger.d(notifier.control.logTag, "state = mRunningFlow is null");
                    continue;
                }
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
                msg.setMsgContent(response);
                notifier.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        }
    }
}
