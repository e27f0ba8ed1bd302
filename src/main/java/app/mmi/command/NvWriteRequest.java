/*
 * Writes data behind the prefix bytes 0x03 0xF2 on expectedId and queues the bare Command. It
 * forwards each reply status to notifyFlowState, with the role taken from isRelay.
 */
package app.mmi.command;

import app.mmi2.MmiManager;
import app.protocol.Command;
import app.protocol.SendState;
import role.FotaRole;
import logging.LogHelper;

public final class NvWriteRequest extends BaseRequest {
	public byte[] data;

    public NvWriteRequest(MmiManager mgr) {
        super(mgr);
    }

    @Override
    public final void prepareRequest() {
        // data must be non-null; for example, 3 data bytes give a 5-byte payload.
        final byte[] dat = new byte[data.length + 2];
        dat[0] = 0x03;
        dat[1] = (byte) 0xf2;
        System.arraycopy(data, 0, dat, 2, data.length);
        final Command command = new Command(dat, (byte) 90, expectedId);

        mQueue.offer(command);
        mPending.put(tag, command);
    }

    @Override
    public final void onResponse(int id, byte[] response, byte status, int index) {
        logger.d(tag, LogHelper.compose(new StringBuilder(), isRelay? "Relay": "", " resp status: ", status));

        byte role_nv = (isRelay? FotaRole.PARTNER : FotaRole.AGENT).getId();
        listenerManager.notifyFlowState(role_nv,  status);

        final Command command = (Command) mPending.get(tag);
        // Only status 0 marks the command Success, and isRespSuccess and statusCode stay
        // untouched.
        if(status == 0) {
            command.state = SendState.Success;
        } else {
            command.state = SendState.NotSend;
        }
    }
}
