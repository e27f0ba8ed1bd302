package app.mmi.command;

import logging.LogHelper;
import app.mmi2.MmiManager;
import app.protocol.Command;
import app.protocol.SendState;

/**
 * Starts or stops find-my-buds: {flag, behavior, channel}. The result is reported by
 * MmiListenerManager.notifyResponseSuccess, which matches this class's simple name.
 */
public final class FindMyBudsRequest extends BaseRequest {
    public byte flag;
    public byte behavior;
    public byte channel;

    public FindMyBudsRequest(MmiManager mgr) {
        super(mgr);
    }

    @Override
    public final void prepareRequest() {
        final Command command = buildCommand(new byte[]{flag, behavior, channel});
        mQueue.offer(command);
        mPending.put(tag, command);
    }

    @Override
    public final void onResponse(int id, byte[] response, byte status, int index) {
        logger.d(tag, LogHelper.concat(status, "RACE_FIND_ME resp status: "));
        final Command command = (Command) mPending.get(tag);
        if (status == 0) {
            command.state = SendState.Success;
        } else {
            command.state = SendState.NotSend;
        }
    }
}
