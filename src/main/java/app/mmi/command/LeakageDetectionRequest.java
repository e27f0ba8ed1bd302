/*
 * Sends a sealing check with sealingFlag and reads two result bytes from the reply. It reports
 * them as a SEALING_STATUS message to each listener while a flow is running. prepareRequest raises
 * the manager's response timeout to the caller's value, and onResponse sets it back to 2000 only
 * on success.
 */
package app.mmi.command;

import logging.LogHelper;
import app.lorvevel.control.Ab1562DeviceControl;
import app.lorvevel.control.DeviceFlowManager;
import app.lorvevel.control.FlowNotifier;
import app.mmi2.MmiListener;
import app.mmi2.MmiManager;
import app.protocol.Command;
import app.protocol.SendState;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;


public final class LeakageDetectionRequest extends BaseRequest {
	public int timeout;
	/**
	 * Supplied by the caller and sent as the command data. It needs at least 2 bytes, because
	 * bytes 0 and 1 are overwritten with 0 and sealingFlag.
	 */
	public byte[] buffer;
	public byte sealingFlag;

    public LeakageDetectionRequest(MmiManager mgr) {
        super(mgr);
    }

    @Override
    public final void prepareRequest() {
        buffer[0] = 0;
        buffer[1] = sealingFlag;

        final Command command = new Command(buffer, (byte) 90, expectedId);
        // The manager's response timeout takes this value before the command is queued.
        manager.rspTimeout = timeout;
        mQueue.offer(command);
        mPending.put(tag, command);
    }

    @Override
    public final void onResponse(int id, byte[] response, byte status, int index) {
        LogHelper.logValue("resp status: ", status, logger, tag);
        final Command command = (Command) mPending.get(tag);
        
        // Only id 3603 at index 93 with more than 20 bytes is parsed, so bytes 19 and 20 exist.
        // Byte 7 must then be 0.
        if(id == 3603 && index == 93 && response != null && response.length > 20) {
        	byte bStatus = response[7];
        	if(bStatus == 0) {
        		byte data[] = new byte[3];
        		data[0] = 1;
        		// Bytes 19 and 20 are the two sealing results; which side each one goes to is
        		// decided per listener below.
        		data[1] = response[19];
        		data[2] = response[20];
                for (MmiListener l : listenerManager.listeners.values()) {
                	if(l != null) {
                		FlowNotifier notifier = (FlowNotifier) l;
                		Ab1562DeviceControl control = notifier.control;
                		control.logger.d(control.logTag, "function = notifyLeakageDetectionStatus");
                		if (DeviceFlowManager.runningFlow == null) {
                			notifier.control.logger.d(notifier.control.logTag, "state = mRunningFlow is null");
                			continue;
                		}
                		if (bStatus != 0 || data[0] != 1) {
                			continue;
                		}
                		LorvevelSealingInfo info = new LorvevelSealingInfo();
                		// the side flag decides which earbud the first result byte belongs to
                		if (notifier.control.isAgentRight) {
                			info.setRightSealing(data[1] == 0 ? 0 : data[1]);
                			info.setLeftSealing(data[2] == 0 ? 0 : (int) data[2]);
                		} else {
                			info.setLeftSealing(data[1] == 0 ? 0 : data[1]);
                			info.setRightSealing(data[2] == 0 ? 0 : (int) data[2]);
                		}
                		LorvevelBaseMsg msg = new LorvevelBaseMsg();
                		msg.setMessageId(LorvevelMessageID.SEALING_STATUS);
                		msg.setMsgContent(info);
                		// Each listener that passes the checks gets its own SEALING_STATUS message
                		// through updateResult.
                		notifier.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                	} 
                }
                
                command.state = SendState.Success;
                isRespSuccess = true;
                statusCode = 0;
                manager.rspTimeout = 2000;
                return;
        	}
        }
        
        // Any other reply, including a null one, fails the request with statusCode -1.
        isRespSuccess = false;
        statusCode = -1;
        // On this path manager.rspTimeout keeps the value set in prepareRequest, because only the
        // success path resets it to 2000.
        command.state = SendState.NotSend;
    }
}
