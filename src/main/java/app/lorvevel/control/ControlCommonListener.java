/*
 * Adapts the common manager's callbacks to the flow machinery. Each read result, timeout or stop
 * becomes one CommonControl.updateResult call, which publishes it for DeviceFlowManager's running
 * flow and then starts the next flow. Timeout and stop reuse the running flow's message ID, so the
 * failure is tied to the request that was pending.
 */
package app.lorvevel.control;

import com.lorvevel.libcommon.LorvevelCommonListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.DeviceType;

/**
 * Turns LorvevelCommonMgr callbacks into CommonControl.updateResult calls. Each value is wrapped in
 * an LorvevelBaseMsg with the matching message ID. Notify callbacks always report success; their
 * boolean flag is ignored.
 */
public final class ControlCommonListener implements LorvevelCommonListener {
    public final CommonControl control;

    public ControlCommonListener(CommonControl commonControl) {
        this.control = commonControl;
    }

    /**
     * Generic response acknowledgements produce no result; only the notify callbacks, timeout and
     * stop advance the flow.
     */
    @Override
    public final void OnRespSuccess(String str) {
    }

    @Override
    public final void onNotifyAvailableDstId(byte b, byte b2) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.AVAILABLE_DST_ID);
        // Only the second byte is carried; the first argument is dropped.
        msg.setMsgContent(b2);
        CommonControl.updateResult(this.control, LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void onNotifyReadChipName(boolean z, String str) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.GET_CHIP_SETTING);
        // The name is passed unchanged; step 0 of ReadStepListener uppercases it before matching.
        msg.setMsgContent(str);
        CommonControl.updateResult(this.control, LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void onNotifyReadDeviceRole(boolean z, byte b) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.DEVICE_ROLE);
        msg.setMsgContent(b);
        CommonControl.updateResult(this.control, LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void onNotifyReadDeviceType(byte b, byte b2) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.DEVICE_TYPE);
        // The result is EARBUDS only when the first byte is non-zero and the second is 0 or 2. For
        // example, (1, 2) gives EARBUDS, while (1, 1) and (0, 0) give HEADSET.
        if (b != 0 && (b2 == 0 || b2 == 2)) {
            msg.setMsgContent(DeviceType.EARBUDS);
        } else {
            msg.setMsgContent(DeviceType.HEADSET);
        }
        CommonControl.updateResult(this.control, LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void onNotifyReadNvdmVersion(boolean z, byte b) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.NVDM_VERSION);
        msg.setMsgContent(b);
        CommonControl.updateResult(this.control, LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void onResponseTimeout() {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        // Read without DeviceFlowManager.lock. When no flow is running, setMessageId is skipped
        // and the timeout is still reported.
        FlowRequest flowRequest = DeviceFlowManager.runningFlow;
        if (flowRequest != null) {
            msg.setMessageId(flowRequest.messageId);
        }
        CommonControl.updateResult(this.control, LorvevelStatusCode.STATUS_TIMEOUT, msg);
    }

    @Override
    public final void onStopped(String str) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        FlowRequest flowRequest = DeviceFlowManager.runningFlow;
        if (flowRequest != null) {
            msg.setMessageId(flowRequest.messageId);
        }
        // A stop is always reported as STATUS_FAIL, whatever reason string arrives.
        CommonControl.updateResult(this.control, LorvevelStatusCode.STATUS_FAIL, msg);
    }
}
