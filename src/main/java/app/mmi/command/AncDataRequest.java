/*
 * Sends an ANC data request whose two-byte parameter comes from ancMode, then copies the reply's
 * 12-byte data block into each listener's ANC settings while a device flow is running.
 * prepareRequest must run first, because onResponse looks up the command it stored under tag.
 */
package app.mmi.command;

import logging.LogHelper;
import app.lorvevel.control.DeviceFlowManager;
import app.lorvevel.control.FlowNotifier;
import app.lorvevel.control.FlowRequest;
import app.mmi2.MmiListener;
import app.mmi2.MmiManager;
import app.protocol.Command;
import app.protocol.SendState;
import util.ByteUtils;


public final class AncDataRequest extends BaseRequest {
    public int ancMode;
    public AncDataRequest(MmiManager mgr) {
        super(mgr);
    }

    @Override
    public final void prepareRequest() {
        // The int ancMode is narrowed to a short, so only its low 16 bits are sent.
        final byte[] param = ByteUtils.shortToBytes((short) ancMode);
        final Command command = buildCommand(param);
        mQueue.offer(command);
        mPending.put(tag, command);
    }

    @Override
    public final void onResponse(int id, byte[] response, byte status, int index) {
        // Bytes 6 and 7 hold the payload length. A reply shorter than 8 bytes yields 0, which the
        // check below rejects.
        short union = response.length >= 8 ? ByteUtils.bytesToShort(response[7], response[6]) : 0;
        LogHelper.logValue("resp length: ", union, logger, tag);

        final Command command = (Command) mPending.get(tag);
        // Only a length of exactly 12 is accepted, with all 12 bytes present from offset 8, so the
        // reply needs at least 20 bytes. Anything else marks the command NotSend and leaves
        // isRespSuccess and statusCode unchanged.
        if (union == 12 && response.length >= 8 + union) {
            final byte[] data = new byte[union];
            System.arraycopy(response, 8, data, 0, data.length);

            isRespSuccess = true;
            statusCode = 0;
            command.state = SendState.Success;
            
            for (MmiListener l : listenerManager.listeners.values()) {
            	if(l != null) {
            		FlowNotifier notifier = (FlowNotifier) l;
            		FlowRequest runningFlow = DeviceFlowManager.runningFlow;
            		if (runningFlow == null) {
            		  notifier.control.logger.d(notifier.control.logTag, "state = mRunningFlow is null");
            		} else {
            		notifier.control.ancSettings.setAncData(data);
            		}
                }
            }
        } else {
            command.state = SendState.NotSend;
        }
    }
}
