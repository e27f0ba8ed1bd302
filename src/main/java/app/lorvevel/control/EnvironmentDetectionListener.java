/*
 * Turns ANC environment-detection callbacks from the device into results on Ab1562DeviceControl.
 * Each handler first checks the shared static DeviceFlowManager.runningFlow. A reply is passed to
 * control.updateResult only when that flow's command matches. The module update in
 * onModuleDataUpdate goes through updateGlobalResult whatever flow is running. For an info flow,
 * onEnvironmentDetectionStatus only reports errors and onEnvironmentDetectionInfo delivers the
 * data. Timeouts and stops close whichever flow is running, using that flow's own message ID.
 */
package app.lorvevel.control;

import app.anc.AncListener;
import app.anc2.AncTriggerPacket;
import app.anc2.AncUserTriggerSettings;
import app.anc2.EnvironmentDetectionData;
import logging.LogHelper;
import role.FotaRole;

import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

/**
 * Holds no state of its own; every decision reads the control passed in and the static running
 * flow.
 */
public final class EnvironmentDetectionListener implements AncListener {
    public final Ab1562DeviceControl control;

    public EnvironmentDetectionListener(Ab1562DeviceControl ab1562DeviceControl) {
        this.control = ab1562DeviceControl;
    }

    @Override
    public final void OnRespSuccess(String str) {
        // A success acknowledgement never completes a flow here: with a flow running it does
        // nothing, and without one it only logs.
        if (DeviceFlowManager.runningFlow == null) {
            this.control.logger.d(this.control.logTag, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void onEnvironmentDetectionInfo(EnvironmentDetectionData environmentDetectionData) {
        Ab1562DeviceControl ab1562DeviceControl = this.control;
        ab1562DeviceControl.logger.d(ab1562DeviceControl.logTag, "function = notifyEnvironmentDetectionInfo");
        FlowRequest runningFlow = DeviceFlowManager.runningFlow;
        // Data that arrives while no flow, or a flow for another command, is running is dropped
        // rather than broadcast.
        if (runningFlow != null && runningFlow.type == DeviceCommand.GET_ENVIRONMENT_DETECTION_INFO) {
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            // agent and partner values swap places when the agent is the right earbud
            LorvevelEnvironmentDetectionInfo lorvevelEnvironmentDetectionInfo = this.control.isAgentRight ? new LorvevelEnvironmentDetectionInfo(environmentDetectionData.status, environmentDetectionData.type, environmentDetectionData.level, environmentDetectionData.partnerValue, environmentDetectionData.agentValue) : new LorvevelEnvironmentDetectionInfo(environmentDetectionData.status, environmentDetectionData.type, environmentDetectionData.level, environmentDetectionData.agentValue, environmentDetectionData.partnerValue);
            lorvevelBaseMsg.setMsgContent(lorvevelEnvironmentDetectionInfo);
            // Completes the running GET_ENVIRONMENT_DETECTION_INFO request with the values,
            // ordered by earbud side.
            this.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    @Override
    public final void onModuleDataUpdate(int i, Object obj) {
        // Only the environment-detection module ID is handled; updates for any other module are
        // ignored.
        if (i == LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_INFO.getValue()) {
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            // For this module ID, obj must be an EnvironmentDetectionData; any other type throws
            // ClassCastException here.
            EnvironmentDetectionData environmentDetectionData = (EnvironmentDetectionData) obj;
            // Applies the same agent and partner swap as onEnvironmentDetectionInfo.
            LorvevelEnvironmentDetectionInfo lorvevelEnvironmentDetectionInfo = this.control.isAgentRight ? new LorvevelEnvironmentDetectionInfo(environmentDetectionData.status, environmentDetectionData.type, environmentDetectionData.level, environmentDetectionData.partnerValue, environmentDetectionData.agentValue) : new LorvevelEnvironmentDetectionInfo(environmentDetectionData.status, environmentDetectionData.type, environmentDetectionData.level, environmentDetectionData.agentValue, environmentDetectionData.partnerValue);
            lorvevelBaseMsg.setMsgContent(lorvevelEnvironmentDetectionInfo);
            // Sent through the static updateGlobalResult, so it reaches listeners whether or not a
            // flow is running.
            Ab1562DeviceControl.updateGlobalResult(this.control, LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    @Override
    public final void onResponseTimeout() {
        FlowRequest runningFlow = DeviceFlowManager.runningFlow;
        // With no running flow there is no message ID to answer with, so the timeout is only
        // logged.
        if (runningFlow == null) {
            this.control.logger.d(this.control.logTag, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg lorvevelBaseMsg;
        if (runningFlow != null) {
            this.control.logger.d(this.control.logTag, "onResponseTimeout: " + DeviceFlowManager.runningFlow.type);
            lorvevelBaseMsg = new LorvevelBaseMsg();
            // Reusing the running flow's message ID lets the waiting caller match the timeout to
            // its own request; the content names the flow's command type.
            lorvevelBaseMsg.setMessageId(DeviceFlowManager.runningFlow.messageId);
            lorvevelBaseMsg.setMsgContent("TIMEOUT: " + DeviceFlowManager.runningFlow.type);
        } else {
            lorvevelBaseMsg = null;
        }
        this.control.updateResult(LorvevelStatusCode.STATUS_TIMEOUT, lorvevelBaseMsg);
    }

    @Override
    public final void onStopped(String str) {
        // Logged before the flow check, so the stop reason is recorded even when nothing is
        // running.
        LogHelper.logConcat("onStopped: ", str, this.control.logger, this.control.logTag);
        FlowRequest runningFlow = DeviceFlowManager.runningFlow;
        if (runningFlow == null) {
            this.control.logger.d(this.control.logTag, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg lorvevelBaseMsg;
        if (runningFlow != null) {
            this.control.logger.d(this.control.logTag, "onStopped: " + DeviceFlowManager.runningFlow.type);
            lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(DeviceFlowManager.runningFlow.messageId);
            // The stop reason str reaches the caller inside the FAIL content and is reported with
            // STATUS_FAIL.
            lorvevelBaseMsg.setMsgContent("FAIL: " + str);
        } else {
            lorvevelBaseMsg = null;
        }
        this.control.updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
    }

    /**
     * This and the following callbacks up to onFullAdaptiveAncStatus have empty bodies, so this
     * listener ignores those events.
     */
    @Override
    public final void onUserTriggerCoefUpdate(AncUserTriggerSettings ancUserTriggerSettings) {
    }

    @Override
    public final void onAdaptiveEqIndex(FotaRole fotaRole, byte b) {
    }

    @Override
    public final void onAdaptiveEqValue(byte b, short s) {
    }

    @Override
    public final void onFullAdaptiveAncPerformanceData(FotaRole fotaRole, byte b, byte[] bytes) {
    }

    @Override
    public final void onAdaptiveEqOutOfEarDetectionStatus(FotaRole fotaRole, byte b) {
    }

    @Override
    public final void onEarCanalCompensationStatus(byte first, byte second, byte third) {
    }

    @Override
    public final void onAdaptiveEqDetectionRuntimeStatus(byte first, byte second) {
    }

    @Override
    public final void onAdaptiveEqDetectionStatus(byte first, byte second) {
    }

    @Override
    public final void onWindInfo(byte[] bytes, byte b) {
    }

    @Override
    public final void onIdle() {
    }

    @Override
    public final void onAdaptiveEqSuspendUpdateStatus(byte first, byte second) {
    }

    @Override
    public final void onAdaptiveEqStatus(byte first, byte second) {
    }

    @Override
    public final void onFullAdaptiveAncStatus(byte b, AncTriggerPacket ancTriggerPacket) {
    }

    @Override
    public final void onEnvironmentDetectionStatus(byte result, byte status) {
        FlowRequest runningFlow = DeviceFlowManager.runningFlow;
        // Replies to the get and set status commands are handled the same way.
        if (runningFlow != null && (runningFlow.type == DeviceCommand.GET_ENVIRONMENT_DETECTION_STATUS || DeviceFlowManager.runningFlow.type == DeviceCommand.SET_ENVIRONMENT_DETECTION_STATUS)) {
            LorvevelBaseMsg lorvevelBaseMsg2 = new LorvevelBaseMsg();
            lorvevelBaseMsg2.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
            // A result of 0 takes the success path. The status byte becomes the content, widened
            // to int with sign extension, so byte 1 gives 1 and byte 0xFF gives -1.
            if (result == 0) {
                lorvevelBaseMsg2.setMsgContent((int) status);
                this.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg2);
            } else {
                // Any nonzero result is turned into text by getAncErrorMessage and fails the flow.
                lorvevelBaseMsg2.setMsgContent(Ab1562DeviceControl.getAncErrorMessage(this.control, result));
                this.control.updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg2);
            }
        } else {
            FlowRequest currentFlow = DeviceFlowManager.runningFlow;
            if (currentFlow != null && currentFlow.type == DeviceCommand.GET_ENVIRONMENT_DETECTION_INFO) {
                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
                // For an info request, only a failure ends the flow here. On success the flow
                // stays open for onEnvironmentDetectionInfo to deliver the data.
                if (result != 0) {
                    lorvevelBaseMsg.setMsgContent(Ab1562DeviceControl.getAncErrorMessage(this.control, result));
                    this.control.updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
                }
            }
        }
    }
}
