/*
 * Writes data behind a two-byte 0x03 0xF2 prefix, reports each reply status to listeners through
 * notifyFlowState, and marks the command from that status.
 */
package app.mmi.command;

import app.mmi2.MmiManager;
import app.protocol.Command;
import app.protocol.SendState;
import packet.CommandPacket;
import role.FotaRole;
import logging.LogHelper;

/**
 * Same payload and status handling as NvWriteRequest, but sent on relayExpectedId and queued
 * through toPacket.
 */
public final class NvWriteQueuedRequest extends BaseRequest {
	public byte[] data;

    public NvWriteQueuedRequest(MmiManager mgr) {
        super(mgr);
    }

    @Override
    public final void prepareRequest() {
        // data must be non-null. The payload is data.length + 2 bytes: 0x03, 0xF2, then data, so 4
        // data bytes make 6.
        final byte[] dat = new byte[data.length + 2];
        dat[0] = 0x03;
        dat[1] = (byte) 0xf2;
        System.arraycopy(data, 0, dat, 2, data.length);
        final Command command = new Command(dat, (byte) 90, relayExpectedId);
        final CommandPacket request = toPacket(command);

        mQueue.offer(request);
        mPending.put(tag, request);
    }

    @Override
    public final void onResponse(int id, byte[] response, byte status, int index) {
        logger.d(tag, LogHelper.compose(new StringBuilder(), isRelay? "Relay": "", " resp status: ", status));

        byte role_nv = (isRelay? FotaRole.PARTNER : FotaRole.AGENT).getId();
        // Listeners hear every status, failures included, before the command state is set.
        // isRespSuccess and statusCode are never changed here.
        listenerManager.notifyFlowState(role_nv,  status);

        final Command command = (Command) mPending.get(tag);
        if(status == 0) {
            command.state = SendState.Success;
        } else {
            command.state = SendState.NotSend;
        }
    }
}
