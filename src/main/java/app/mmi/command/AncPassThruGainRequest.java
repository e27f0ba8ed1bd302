/*
 * Sets the ANC pass-through gain with a five-byte command. On a matching reply with status zero,
 * it reports the control's current ANC settings to each listener through updateResult. A reply
 * matches by its id, its length and the echoed 0x00 0x0f pair, and that match together with the
 * status decides the command state.
 */
package app.mmi.command;

import logging.LogHelper;
import app.lorvevel.control.DeviceFlowManager;
import app.lorvevel.control.FlowNotifier;
import app.mmi2.MmiListener;
import app.mmi2.MmiManager;
import app.protocol.Command;
import app.protocol.SendState;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import util.ByteUtils;

import java.util.LinkedList;

public final class AncPassThruGainRequest extends BaseRequest {
	public short gain;
	public byte saveFlag;
	
    public AncPassThruGainRequest(MmiManager mgr) {
        super(mgr);
    }

    @Override
    public final void prepareRequest() {
    	// Payload layout: bytes 0 and 1 are the fixed pair 0x00 0x0f, bytes 2 and 3 are the two
    	// bytes ByteUtils.shortToBytes gives for gain, and byte 4 is saveFlag.
    	final byte[] data = new byte[5];
        data[0] = 0;
        data[1] = 0x0f;
        
        final byte[] gains = ByteUtils.shortToBytes(gain);
        System.arraycopy(gains, 0, data, 2, 2);
        data[4] = saveFlag;

        // Type byte 90 on expectedId; onResponse checks the reply id against the same expectedId.
        final Command command = new Command(data, (byte) 90, expectedId);
        mQueue.offer(command);
        mPending.put(tag, command);
    }

    @Override
    public final void onResponse(int id, byte[] response, byte status, int index) {
        LogHelper.logPacket(response, "", new StringBuilder("MmiStageSetAncPassThruGain resp packet: "), logger, tag);
        final Command command = (Command) mPending.get(tag);

        // A reply matches only when its id is expectedId, it has at least 10 bytes so that bytes 8
        // and 9 exist, and bytes 6 and 7 echo the 0x00 0x0f pair sent by prepareRequest.
        if (id == expectedId && response.length >= 10 && response[6] == 0x00 && response[7] == 0x0f) {
        	final byte state = response[9];
        	final byte gain = response[8];
            // Listeners are notified only when the status is zero. Only settings with the save
            // flag off are reported, as a one-element list.
            if (status == 0) for (MmiListener l : listenerManager.listeners.values()) {
            	if(l != null) {
            		FlowNotifier notifier = (FlowNotifier) l;
            		notifier.control.logger.d(notifier.control.logTag, "function = notifySetAncPassThruGain");
            		if (DeviceFlowManager.runningFlow == null) {
            		  notifier.control.logger.d(notifier.control.logTag, "state = mRunningFlow is null");
            		} else {
	            		// The reported settings are the ones already held in the control's
	            		// ancSettings, not values decoded from this reply.
	            		LorvevelAncSettings setting = notifier.control.ancSettings;
            			
            			if(!setting.getSaveOrNot()) {
	            			LinkedList<LorvevelAncSettings> list = new LinkedList<>();
	            			list.add(setting);
	            			LorvevelAncStatusMsg msg = new LorvevelAncStatusMsg(list);
	            			
	            			notifier.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
	            		}
            		}
                }
            }

            // A matching reply leaves isRespSuccess and statusCode as they were. Only a non-matching reply
            // sets them to false and -1.
            if (status == 0) {
                command.state = SendState.Success;
            } else {
                command.state = SendState.NotSend;
            }
        } else {
            isRespSuccess = false;
            statusCode = -1;
            command.state = SendState.NotSend;
        }
    }
}
