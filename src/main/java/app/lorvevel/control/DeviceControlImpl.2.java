package app.lorvevel.control;

import app.anc.AncListener;
import anc.AncManager;
import ancstages.AncQueryStage;
import ancstages.FullAncPerformanceStage;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import app.lorvevel.mmi.LorvevelMmiConnector;
import connector.MmiListener;
import gesture.GestureListener;
import gesturestore.GestureStore;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;
import app.mmi.stage.KeyMapStage;
import keymap.KeyMapStageBase;
import logutil.LogHelper;
import app.mmi.MmiStageFindMe;
import app.mmi.MmiStageSendData;
import app.mmi.NvKeyWriteStage;
import app.mmi.RelayStatusStage;
import mmievents.DeviceMmiListener;
import app.mmi2.MmiManager;
import app.mmi3.BytePicCommand;
import app.mmi3.DeviceNameStage;
import mmiquery.MmiStage;
import role.FotaRole;

/**
 * Bridges the SDK control API to the MMI, gesture and ANC managers. Set calls queue flow requests.
 * Device notifications arrive through the listener interfaces and are turned into messages for the
 * running flow via updateResult. Most callbacks only log when no flow is running.
 */
public final class DeviceControlImpl extends SdkBaseControl implements LorvevelDeviceControl, MmiListener, DeviceMmiListener, GestureListener, AncListener {
    public final String logTag;
    public final LorvevelLogger logger2;
    public volatile int ancStatusFlags;
    public volatile int ancModeIndex;
    public volatile boolean agentIsRight;
    public volatile boolean partnerExisting;
    public volatile boolean multiAiPending;
    public volatile int multiAiStatus;
    public boolean sidetoneOn;
    public int retryCount;
    public final LorvevelAncSettings ancSettings;
    public LorvevelEarCanalCompensationInfo earCanalInfo;
    public int counterJ;
    public int counterK;
    public boolean multiHostEnabled;
    public final LorvevelDevice agentDevice;
    public final LorvevelDevice partnerDevice;
    public final MmiManager agentTaskControl;
    public final LorvevelMmiConnector bisController;
    public final AncManager adaptiveEqController;

    /**
     * Sends the byte from KEY_DIS_INFORMATION as the payload of a single stage on the agent queue.
     */
    public final void getDisInformation(FlowRequest flowRequest) {
        LorvevelLogger logger = this.logger2;
        String tag = this.logTag;
        logger.d(tag, "function = doGetDisInformation-begin");
        // The cast unboxes directly. A missing KEY_DIS_INFORMATION entry or a non-Byte value
        // throws before anything is queued.
        byte byteValue = (Byte) flowRequest.mParams.get("KEY_DIS_INFORMATION");
        MmiManager manager = this.agentTaskControl;
        ConcurrentLinkedQueue queue = manager.stageQueue;
        BytePicCommand stage = new BytePicCommand(manager, 0);
        stage.stageName = "MmiStageGetDisInformation";
        stage.raceId = 99;
        stage.raceType = 91;
        stage.payload = byteValue;
        // Queued before polling so this poll can pick up the stage.
        queue.offer(stage);
        manager.pollStageQueue();
        logger.d(tag, "function = doGetDisInformation-end");
    }

    @Override
    public final void onFlag(boolean enabled) {
        this.logger2.d(this.logTag, "function = onGameModeStateChanged");
        // With no running flow, the callback only logs and reports nothing.
        if (DeviceFlowManager.mRunningFlow == null) {
            this.logger2.d(this.logTag, "state = mRunningFlow is null");
        } else {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
            int state;
            // Enabled maps to 2 and disabled maps to 1; 0 is never sent.
            if (enabled) {
                state = 2;
            } else {
                state = 1;
            }

            msg.setMsgContent(state);
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    public final void getDownlinkNrStatus() {
        this.logger2.d(this.logTag, "function = doGetDownlinkNRStatus-begin");
        MmiManager manager = this.agentTaskControl;
        ConcurrentLinkedQueue queue = manager.stageQueue;
        MmiStage stage = new DeviceNameStage(manager, 4, false);
        stage.stageName = "MmiStageGetDownlinkStatus";
        stage.raceId = 68;
        stage.raceType = 91;
        queue.offer(stage);
        manager.pollStageQueue();
        this.logger2.d(this.logTag, "function = doGetDownlinkNRStatus-end");
    }

    @Override
    public final void onData(byte[] data, byte status) {
        this.logger2.d(this.logTag, "function = notifyLeakageDetectionStatus");
        if (DeviceFlowManager.mRunningFlow == null) {
            this.logger2.d(this.logTag, "state = mRunningFlow is null");
        } else if (status == 0 && data[0] == 1 && data.length == 3) {
            LorvevelSealingInfo info = new LorvevelSealingInfo();
            int sealing;
            // Byte 1 belongs to the agent's side and byte 2 to the other side, so the mapping
            // flips with agentIsRight. Example: agentIsRight true and data {1, 5, 7} give right 5
            // and left 7, while false gives left 5 and right 7. Bytes are signed, so a raw value
            // above 127 arrives as a negative int.
            if (this.agentIsRight) {
                if (data[1] == 0) {
                    sealing = 0;
                } else {
                    sealing = data[1];
                }

                info.setRightSealing(sealing);
                if (data[2] == 0) {
                    sealing = 0;
                } else {
                    sealing = data[2];
                }

                info.setLeftSealing(sealing);
            } else {
                if (data[1] == 0) {
                    sealing = 0;
                } else {
                    sealing = data[1];
                }

                info.setLeftSealing(sealing);
                if (data[2] == 0) {
                    sealing = 0;
                } else {
                    sealing = data[2];
                }

                info.setRightSealing(sealing);
            }

            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.SEALING_STATUS);
            msg.setMsgContent(info);
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }

    }

    public final void getEdrHostName() {
        this.logger2.d(this.logTag, "function = doGetEDRHostName-begin");
        MmiManager manager = this.agentTaskControl;
        manager.stageQueue.offer(new DeviceNameStage(manager, 5));
        manager.pollStageQueue();
        this.logger2.d(this.logTag, "function = doGetEDRHostName-end");
    }

    @Override
    public final void notifyDisInformation(byte[] data) {
        LorvevelBaseMsg msg = LogHelper.newMsgWithLog(this.logger2, this.logTag, "function = notifyDisInformation");
        msg.setMessageId(LorvevelMessageID.DIS_INFORMATION);
        msg.setMsgContent(data);
        this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    public final void getEarCanalCompensationStatus2() {
        this.logger2.d(this.logTag, "doGetEarCanalCompensationStatus-begin");
        // A fresh info object replaces any earlier one before the new query is sent.
        this.earCanalInfo = new LorvevelEarCanalCompensationInfo();
        this.adaptiveEqController.queryEarCanalCompensation(true);
        this.logger2.d(this.logTag, "doGetEarCanalCompensationStatus-end");
    }

    @Override
    public final void notifyAdaptiveEqDetectionStatus(byte status, byte value) {
        this.logger2.d(this.logTag, "notifyAdaptiveEqDetectionStatus");
        if (DeviceFlowManager.mRunningFlow == null) {
            this.logger2.d(this.logTag, "state = mRunningFlow is null");
        } else {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_DETECTION_STATUS);
            // Status 0 is success, and the value is sent widened to int. Any other status fails.
            // An error text is attached only while SET_ADAPTIVE_EQ_DETECTION_STATUS runs;
            // otherwise the failure carries no content.
            if (status == 0) {
                msg.setMsgContent((int) value);
                this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            } else {
                if (DeviceFlowManager.mRunningFlow.mCommand == DeviceCommand.SET_ADAPTIVE_EQ_DETECTION_STATUS) {
                    // Codes 1 to 4 each map to a hint for the user. Any other nonzero code is
                    // reported as unknown.
                    String error;
                    if (status != 1) {
                        if (status != 2) {
                            if (status != 3) {
                                if (status != 4) {
                                    error = "unknown error";
                                } else {
                                    error = "Please check feature enable status.";
                                }
                            } else {
                                error = "Please check partner status.";
                            }
                        } else {
                            error = "Please turn off ANC.";
                        }
                    } else {
                        error = "Please turn on Adaptive EQ.";
                    }

                    msg.setMsgContent(error);
                }

                this.updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
            }
        }

    }

    public final void getEnvironmentDetectionInfo2() {
        LorvevelLogger logger = this.logger2;
        String tag = this.logTag;
        logger.d(tag, "function = doGetEnvironmentDetectionInfo-begin");
        AncManager manager = this.adaptiveEqController;
        // Status is queued before info, so the two queries go out in that order.
        manager.queryEnvironmentDetectionStatus();
        manager.queryEnvironmentDetectionInfo();
        logger.d(tag, "function = doGetEnvironmentDetectionInfo-end");
    }

    @Override
    public final void notifyTelemetryData(byte[] data) {
        LorvevelBaseMsg msg = LogHelper.newMsgWithLog(this.logger2, this.logTag, "function = notifyTelemetryData");
        msg.setMessageId(LorvevelMessageID.TELEMETRY_DATA);
        msg.setMsgContent(data);
        this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    public final void getEnvironmentDetectionStatus2() {
        this.logger2.d(this.logTag, "function = doGetEnvironmentDetectionStatus-begin");
        this.adaptiveEqController.queryEnvironmentDetectionStatus();
        this.logger2.d(this.logTag, "function = doGetEnvironmentDetectionStatus-end");
    }

    @Override
    public final void notifyAdvancedPassthroughStatus(byte status) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        LogHelper.fillMsg(msg, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, status);
        // Only 0 and 1 count as valid states. Any other value is reported as a failure but still
        // carries the raw status.
        if (status != 0 && status != 1) {
            this.updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        } else {
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }

    }

    /**
     * Reports the channel and behavior saved by the last successful find-me response instead of
     * querying the device. Before any such response both are 0.
     */
    public final void getFindMyBuds2() {
        this.logger2.d(this.logTag, "function = doGetFindMyBuds-begin");
        LorvevelMyBudsInfo info = new LorvevelMyBudsInfo();
        info.setTargetDeviceChannel(this.ancStatusFlags);
        info.setBehavior(this.ancModeIndex);
        LorvevelMyBudsMsg msg = new LorvevelMyBudsMsg(info);
        msg.setMsgContent(info);
        this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        this.logger2.d(this.logTag, "function = doGetFindMyBuds-end");
    }

    @Override
    public final void OnRespSuccess(String stageName) {
        if (DeviceFlowManager.mRunningFlow == null) {
            this.logger2.d(this.logTag, "state = mRunningFlow is null");
            return;
        }
        // Stages are matched by simple class name. Renaming MmiStageFindMe, MmiStageSendData,
        // RelayStatusStage or NvKeyWriteStage stops the matching branch from firing, with no
        // compile error.
        if (stageName.equals(MmiStageFindMe.class.getSimpleName())) {
            this.logger2.d(this.logTag, "state = OnRespSuccess - MmiStageFindMe");
            LorvevelMyBudsInfo info = new LorvevelMyBudsInfo();
            FlowRequest runningFlow = DeviceFlowManager.mRunningFlow;
            if (runningFlow != null) {
                // These unboxing casts throw if the flow lacks DEVICE_CHANNEL or BEHAVIOR. The
                // values are kept in ancStatusFlags and ancModeIndex so getFindMyBuds2 can report
                // them later.
                this.ancStatusFlags = (Integer) runningFlow.mParams.get("DEVICE_CHANNEL");
                this.ancModeIndex = (Integer) DeviceFlowManager.mRunningFlow.mParams.get("BEHAVIOR");
                info.setTargetDeviceChannel(this.ancStatusFlags);
                info.setBehavior(this.ancModeIndex);
            }

            LorvevelMyBudsMsg msg = new LorvevelMyBudsMsg(info);
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else if (!this.partnerExisting && stageName.equals(MmiStageSendData.class.getSimpleName())) {
            LorvevelBaseMsg msg = LogHelper.newMsgWithLog(this.logger2, this.logTag, "state = OnRespSuccess - SetClassicDeviceName");
            msg.setMessageId(LorvevelMessageID.DEVICE_NAME);
            FlowRequest runningFlow = DeviceFlowManager.mRunningFlow;
            if (runningFlow != null) {
                msg.setMsgContent((String) runningFlow.mParams.get("DEVICE_NAME"));
            }

            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else if (this.partnerExisting && stageName.equals(RelayStatusStage.class.getSimpleName())) {
            LorvevelBaseMsg msg = LogHelper.newMsgWithLog(this.logger2, this.logTag, "state = OnRespSuccess - SetClassicDeviceNameRelay");
            msg.setMessageId(LorvevelMessageID.DEVICE_NAME);
            FlowRequest runningFlow = DeviceFlowManager.mRunningFlow;
            if (runningFlow != null) {
                msg.setMsgContent((String) runningFlow.mParams.get("DEVICE_NAME"));
            }

            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else if (stageName.equals(NvKeyWriteStage.class.getSimpleName())) {
            this.logger2.d(this.logTag, "state = OnRespSuccess - MmiStage_WriteNV");
            // An NV write success completes the flow only during SET_ANC_SETTINGS. It then reports
            // the stored ancSettings wrapped in a one-item list.
            if (DeviceFlowManager.mRunningFlow.mCommand == DeviceCommand.SET_ANC_SETTINGS) {
                LinkedList<LorvevelAncSettings> settingsList = new LinkedList<>();
                settingsList.add(this.ancSettings);
                LorvevelAncStatusMsg msg = new LorvevelAncStatusMsg(settingsList);
                this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        }
    }

    @Override
    public final void notifyNotificationActivation(byte[] data) {
        LorvevelBaseMsg msg = LogHelper.newMsgWithLog(this.logger2, this.logTag, "function = notifyNotificationActivation");
        msg.setMessageId(LorvevelMessageID.NOTIFICATION_ACTIVATION);
        msg.setMsgContent(data);
        this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    public final void getFullAdaptiveAncPerformance2(FlowRequest flowRequest) {
        this.logger2.d(this.logTag, "doGetFullAdaptiveAncPerformance-begin");
        int ancIndex = (Integer) flowRequest.mParams.get("KEY_FULL_ADAPTIVE_ANC_INDEX");
        // This is an else-if chain, so only the first matching ordinal is mapped to 1 to 4. An
        // index matching none of them is kept as given and must already lie in 1 to 4 to pass the
        // check below.
        if (ancIndex == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()) {
            ancIndex = 1;
        } else if (ancIndex == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()) {
            ancIndex = 2;
        } else if (ancIndex == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()) {
            ancIndex = 3;
        } else if (ancIndex == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
            ancIndex = 4;
        }

        LogHelper.logAppendBoolean(new StringBuilder("mIsPartnerExisting = "), this.partnerExisting, this.logger2, this.logTag);
        // The partner flag is stored in the request when the stages are built. The request then
        // carries the same value that decided how many stages were queued.
        flowRequest.mParams.put("PARTNER_EXIST", this.partnerExisting);
        if (ancIndex <= 4 && ancIndex >= 1) {
            AncManager manager = this.adaptiveEqController;
            boolean partnerExists = this.partnerExisting;
            ConcurrentLinkedQueue queue = manager.stageQueue;
            // Three stages per set, with byte pairs (0,0), (1,1) and (1,2). The last argument is 0
            // for the first set and 1 for the set added only when a partner exists. Example: with
            // a partner, six stages are queued, all first-set stages before any second-set ones.
            queue.offer(new FullAncPerformanceStage(manager, (byte) 0, (byte) 0, 0));
            queue.offer(new FullAncPerformanceStage(manager, (byte) 1, (byte) 1, 0));
            queue.offer(new FullAncPerformanceStage(manager, (byte) 1, (byte) 2, 0));
            if (partnerExists) {
                queue.offer(new FullAncPerformanceStage(manager, (byte) 0, (byte) 0, 1));
                queue.offer(new FullAncPerformanceStage(manager, (byte) 1, (byte) 1, 1));
                queue.offer(new FullAncPerformanceStage(manager, (byte) 1, (byte) 2, 1));
            }
            manager.startPollStageQueue();
            this.logger2.d(this.logTag, "doGetFullAdaptiveAncPerformance-end");
            return;
        }

        // An index outside 1 to 4 queues no stage and cancels the flow with a message naming the
        // index.
        String error = LogHelper.concatInt(ancIndex, "Unsupported ANC index = ");
        LogHelper.logConcat("error = doGetFullAdaptiveAncPerformance: ", error, this.logger2, this.logTag);
        this.cancelFlow(flowRequest, error);
    }

    @Override
    public final void notifyReloadNv(boolean success, byte role) {
        this.logger2.d(this.logTag, "function = notifyReloadNv");
        FlowRequest runningFlow = DeviceFlowManager.mRunningFlow;
        if (runningFlow == null) {
            this.logger2.d(this.logTag, "state = mRunningFlow is null");
            return;
        }
        // Gesture set and reset commands go to the else branch, and SET_MULTI_AI_STATUS is handled
        // here. Reloads during any other command are ignored.
        if (runningFlow.mCommand != DeviceCommand.SET_GESTURE_STATUS && DeviceFlowManager.mRunningFlow.mCommand != DeviceCommand.RESET_GESTURE_STATUS) {
            FlowRequest currentFlow = DeviceFlowManager.mRunningFlow;
            if (currentFlow != null && currentFlow.mCommand == DeviceCommand.SET_MULTI_AI_STATUS) {
                // Order matters here. A partner success only sets multiAiPending. An agent success
                // completes the flow only when there is no partner or the partner has already
                // succeeded. With a partner present, an agent success that arrives first, any
                // failure, or a role matching neither id falls through to the error branch.
                if (role == FotaRole.PARTNER.getId() && success) {
                    this.multiAiPending = true;
                } else if (role == FotaRole.AGENT.getId() && success && (!this.partnerExisting || this.multiAiPending)) {
                    LorvevelBaseMsg msg = new LorvevelBaseMsg();
                    msg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                    msg.setMsgContent(this.multiAiStatus);
                    this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                } else {
                    this.logger2.d(this.logTag, "error = notifyReloadNv: Set AI setting then reload Nv failed.");
                    this.notifyFlowError(DeviceFlowManager.mRunningFlow, "Set AI setting then reload Nv failed.");
                }
            }
        } else {
            LogHelper.logAppendByte(role,
                    new StringBuilder("function = notifyReloadNv: SetGestureInfo status: ").append(success).append("; role: "),
                    this.logger2, this.logTag);
            // The result is reported by the agent when it is alone, otherwise by the partner.
            if (role == FotaRole.AGENT.getId() ? !this.partnerExisting : role == FotaRole.PARTNER.getId()) {
                if (!success) {
                    String error = "SetGestureInfo has wrong status:" + success;
                    LogHelper.logConcat("error = notifySetGestureInfo: ", error, this.logger2, this.logTag);
                    this.notifyFlowError(DeviceFlowManager.mRunningFlow, error);
                    return;
                }
                // This assigns the reference, so both fields then name the same list object.
                // Clearing mUnsavedList later, as getGestureStatus2 does, also empties
                // mPendingList.
                GestureStore.mUnsavedList = GestureStore.mPendingList;
                LorvevelGestureMsg msg = new LorvevelGestureMsg(this.convertGestureList(GestureStore.mPendingList));
                this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        }
    }

    public final void getFullAdaptiveAncStatus2() {
        LorvevelLogger logger = this.logger2;
        String tag = this.logTag;
        logger.d(tag, "doGetFullAdaptiveAncStatus-begin");
        AncManager manager = this.adaptiveEqController;
        ConcurrentLinkedQueue queue = manager.stageQueue;
        AncQueryStage stage = new AncQueryStage(manager, 1);
        stage.subCommand = 13;
        stage.stageName = "AncStageGetFullAdaptiveAncStatus";
        stage.raceId = 3622;
        stage.raceType = 91;
        queue.offer(stage);
        manager.startPollStageQueue();
        logger.d(tag, "doGetFullAdaptiveAncStatus-end");
    }

    @Override
    public final void notifyUcAppProfile(byte profile) {
        LorvevelBaseMsg msg = LogHelper.newMsgWithLog(this.logger2, this.logTag, "function = notifyUcAppProfile");
        msg.setMessageId(LorvevelMessageID.UC_PROFILE);
        msg.setMsgContent(profile);
        this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    public final void getGestureStatus2() {
        this.logger2.d(this.logTag, "function = doGetGestureStatus-begin");
        // Emptied before any key-map stage is queued. Because notifyReloadNv may make this the
        // same object as mPendingList, this empties that list too.
        GestureStore.mUnsavedList.clear();
        LogHelper.logAppendBoolean(new StringBuilder("variable = mIsPartnerExisting: "), this.partnerExisting, this.logger2, this.logTag);
        LorvevelMmiConnector connector = this.bisController;
        boolean partnerExists = this.partnerExisting;
        ConcurrentLinkedQueue queue = connector.stageQueue;
        KeyMapStageBase agentStage = new KeyMapStage(connector, 1);
        agentStage.stageName = "MmiStageGetKeyMap";
        agentStage.raceId = 2560;
        agentStage.raceType = 91;
        queue.offer(agentStage);
        // The relay stage wraps the agent query's id 2560 and type 91 inside a 3329/93 relay, so
        // the partner answers the same key-map query through the agent. The agent stage is always
        // queued first.
        if (partnerExists) {
            KeyMapStageBase relayStage = new KeyMapStage(connector, 2);
            relayStage.stageName = "MmiStageGetKeyMapRelay";
            relayStage.raceId = 3329;
            relayStage.raceType = 93;
            relayStage.relayRaceId = 2560;
            relayStage.relayRaceType = 91;
            relayStage.isRelay = true;
            queue.offer(relayStage);
        }
        connector.startPollStageQueue();
        this.logger2.d(this.logTag, "function = doGetGestureStatus-end");
    }

    @Override
    public final void notifyAdaptiveEqOutOfEarDetectionStatus(FotaRole role, byte status) {
        this.logger2.d(this.logTag, "notifyAdaptiveEqOutOfEarDetectionStatus");
        if (DeviceFlowManager.mRunningFlow == null) {
            this.logger2.d(this.logTag, "state = mRunningFlow is null");
        } else {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS);
            // For the set command only the partner's notification completes the flow, and the
            // agent's is ignored. For the get command a notification from either role does.
            // Notifications during any other command are dropped.
            if (DeviceFlowManager.mRunningFlow.mCommand == DeviceCommand.SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS) {
                if (role == FotaRole.PARTNER) {
                    msg.setMsgContent((int) status);
                    this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                }
            } else if (DeviceFlowManager.mRunningFlow.mCommand == DeviceCommand.GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS) {
                msg.setMsgContent((int) status);
                this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        }

    }

    public final void getLeHostName() {
        this.logger2.d(this.logTag, "function = doGetLEHostName-begin");
        MmiManager manager = this.agentTaskControl;
        manager.stageQueue.offer(new DeviceNameStage(manager, 6));
        manager.pollStageQueue();
        this.logger2.d(this.logTag, "function = doGetLEHostName-end");
    }

    /**
     * Each Set method below only builds a FlowRequest and hands it to DeviceFlowManager. Its
     * argument goes under a fixed string key, which must match the key read when the flow runs.
     * The listener travels with the request.
     */
    @Override
    public final void SetAutoPowerOff(short value, LorvevelDeviceListener listener) {
        HashMap params = LogHelper.newMapWithLog(this.logger2, this.logTag, "function = SetAutoPowerOff");
        params.put("KEY_AUTO_POWER_OFF", value);
        FlowRequest flowRequest = new FlowRequest(DeviceCommand.SET_AUTO_POWER_OFF, LorvevelMessageID.AUTO_POWER_OFF, params, listener);
        DeviceFlowManager.INSTANCE.addFlow(flowRequest);
    }

    @Override
    public final void SetBusyLightStatus(byte status, LorvevelDeviceListener listener) {
        HashMap params = LogHelper.newMapWithLog(this.logger2, this.logTag, "function = SetBusyLightStatus");
        params.put("KEY_BUSY_LIGHT_STATUS", status);
        FlowRequest flowRequest = new FlowRequest(DeviceCommand.SET_BUSY_LIGHT_STATUS, LorvevelMessageID.BUSY_LIGHT_STATUS, params, listener);
        DeviceFlowManager.INSTANCE.addFlow(flowRequest);
    }

    @Override
    public final void SetDownlinkNR(byte status, LorvevelDeviceListener listener) {
        HashMap params = LogHelper.newMapWithLog(this.logger2, this.logTag, "function = SetDownlinkNR");
        params.put("KEY_DL_NR_STATUS", status);
        FlowRequest flowRequest = new FlowRequest(DeviceCommand.SET_DL_NR, LorvevelMessageID.DL_NR, params, listener);
        DeviceFlowManager.INSTANCE.addFlow(flowRequest);
    }

    @Override
    public final void SetMicFlipAction(byte action, LorvevelDeviceListener listener) {
        HashMap params = LogHelper.newMapWithLog(this.logger2, this.logTag, "function = SetMicFlipAction");
        params.put("KEY_MIC_FLIP_ACTION", action);
        FlowRequest flowRequest = new FlowRequest(DeviceCommand.SET_MIC_FLIP_ACTION, LorvevelMessageID.MIC_FLIP_ACTION, params, listener);
        DeviceFlowManager.INSTANCE.addFlow(flowRequest);
    }

    @Override
    public final void SetNotificationActivation(byte subId, short activationMap, LorvevelDeviceListener listener) {
        HashMap params = LogHelper.newMapWithLog(this.logger2, this.logTag, "function = SetNotificationActivation");
        params.put("KEY_NOTIFICATION_ACT_SUBID", subId);
        params.put("KEY_NOTIFICATION_ACT_MAP", activationMap);
        FlowRequest flowRequest = new FlowRequest(DeviceCommand.SET_NOTIFICATION_ACTIVATION, LorvevelMessageID.NOTIFICATION_ACTIVATION, params, listener);
        DeviceFlowManager.INSTANCE.addFlow(flowRequest);
    }

    @Override
    public final void SetUcProfile(byte profile, LorvevelDeviceListener listener) {
        HashMap params = LogHelper.newMapWithLog(this.logger2, this.logTag, "function = SetUcProfile");
        params.put("KEY_UC_APP", profile);
        FlowRequest flowRequest = new FlowRequest(DeviceCommand.SET_UC_PROFILE, LorvevelMessageID.UC_PROFILE, params, listener);
        DeviceFlowManager.INSTANCE.addFlow(flowRequest);
    }

    @Override
    public final void SetVoiceGuidanceStatus(byte status, LorvevelDeviceListener listener) {
        HashMap params = LogHelper.newMapWithLog(this.logger2, this.logTag, "function = SetVoiceGuidanceStatus");
        params.put("KEY_VOICE_GUIDANCE_STATUS", status);
        FlowRequest flowRequest = new FlowRequest(DeviceCommand.SET_VOICE_GUIDANCE, LorvevelMessageID.VOICE_GUIDANCE, params, listener);
        DeviceFlowManager.INSTANCE.addFlow(flowRequest);
    }

    @Override
    public final void SetWearDetection(short status, LorvevelDeviceListener listener) {
        HashMap params = LogHelper.newMapWithLog(this.logger2, this.logTag, "function = SetWearDetection");
        params.put("KEY_WEAR_DETECTION_STATUS", status);
        FlowRequest flowRequest = new FlowRequest(DeviceCommand.SET_WERA_DETECTION, LorvevelMessageID.WERA_DETECTION_STATUS, params, listener);
        DeviceFlowManager.INSTANCE.addFlow(flowRequest);
    }

    @Override
    public final void onNamed(byte role, String version) {
        // Any role other than the agent's id is taken as the partner. Without a partner, the
        // agent's version queues agent setup at once. With a partner, nothing is queued until the
        // partner's version arrives, and then agent setup is queued before partner setup.
        this.logger2.d(this.logTag, "function = notifyFwVersion: role: " + (int) role + "; version: " + version);
        if (DeviceFlowManager.mRunningFlow == null) {
            this.logger2.d(this.logTag, "state = mRunningFlow is null");
            return;
        }
        FotaRole agentRole = FotaRole.AGENT;
        if (role == agentRole.getId()) {
            this.agentDevice.setFirmwareVer(version);
            if (!this.partnerExisting) {
                this.bisController.queueRoleSetup(agentRole);
            }
        } else {
            this.partnerDevice.setFirmwareVer(version);
            if (this.partnerExisting) {
                this.bisController.queueRoleSetup(agentRole);
                this.bisController.queueRoleSetup(FotaRole.PARTNER);
            }
        }
    }
}
