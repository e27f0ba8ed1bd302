package app.lorvevel.control;

import android.util.Log;

import com.lorvevel.libNativeAnc1568.NativeAnc1568;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.DeviceType;
import java.util.ArrayList;

/**
 * Turns each FlowRequest into device commands: stages are queued on one of three controllers
 * (agentTaskControl, agentFlowControl/bisController, adaptiveEqController) and answers arrive
 * later through updateResult or cancelFlow.
 */
public final class DeviceControlImpl extends SdkBaseControl implements LorvevelDeviceControl, LeAudioControl.DeviceEventListener, MultiAiControl.ConnectionListener, GestureControl.ControlEventListener, AncControl.AncEventListener {

    public final String logTag;

    public final LorvevelLogger logger2;

    public final MmiControl.FlowDispatcher agentTaskControl;

    public final LeAudioControl.CommandQueue agentFlowControl;

    public final LeAudioControl.CommandQueue bisController;

    public final AncControl.AncManager adaptiveEqController;

    /**
     * volatile, so a write on any thread is seen by the next read in runFlow.
     */
    public volatile boolean partnerExisting;

    /**
     * Holds the index from the SET_MULTI_AI_STATUS request.
     */
    public volatile int ancModeIndex;

    /**
     * Decides which reset gesture code (0xFD or 0xFE) refers to the partner's side.
     */
    public volatile boolean agentIsRight;

    /**
     * Read by STOP_ANC_USER_TRIGGER to decide between success and cancel.
     */
    public boolean ancUserTriggerRunning;

    public LorvevelLeAudioBroadcastSource broadcastSource;

    public LorvevelLeAudioSubGroup broadcastSubGroup;

    /**
     * The last broadcast code requested, stored as the caller's array.
     */
    public byte[] broadcastCode;

    /**
     * The last scan mode requested through SCAN_BROADCAST_SOURCE_BIS.
     */
    public int bisScanMode;

    public boolean sidetoneOn;

    /**
     * Must be non-null before SET_EAR_CANAL_COMPENSATION_STATUS runs, because its on/off flag is
     * written in place.
     */
    public LorvevelEarCanalCompensationInfo earCanalInfo;

    /**
     * Cleared each time multi-AI role stages are queued.
     */
    public volatile boolean multiAiPending;

    @Override
    public final void notifyAutoPowerOffStatus(int time) {
        LorvevelBaseMsg msg = ControlHelpers.LogFormatter.createMessage(logger2, logTag, "function = notifyAutoPowerOffStatus");
        msg.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        // Integer division truncates: a report of 150 seconds is returned as 2 minutes.
        msg.setMsgContent(time/60);//return time (minute)

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void onStopped(final String reason) {
        logger2.d(logTag, StringHelpers.Concat.concat("function = onStopped: ", reason));

        // With no running flow there is nothing to fail, so no result is reported at all.
        if (DeviceFlowManager.runningFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg msg = null;
        if (DeviceFlowManager.runningFlow != null) {
            logger2.d(logTag, "onStopped: " + DeviceFlowManager.runningFlow.type);
            msg = new LorvevelBaseMsg();
            msg.setMessageId(DeviceFlowManager.runningFlow.messageId);
            // The failure result carries the running flow's message ID, so the caller can match it
            // to its request. The reason is prefixed with "FAIL: ".
            msg.setMsgContent("FAIL: " + reason);
        }
        updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
    }

    /**
     * Always returns true, even when the flow is cancelled or its type has no case below. Failures
     * reach the caller only through cancelFlow or updateResult, never through this return value.
     */
    @Override
    public final boolean runFlow(FlowRequest flowObj) {

        logger2.d(logTag, "function = execFlow");

        switch (flowObj.type) {

            case GET_DEVICE_INFO:
                queryDeviceInfo();
                break;

            case GET_ANC_SETTINGS:
                queryAncSettings();
                break;

            case GET_AUTO_PLAY_PAUSE_STATUS:
                queryAutoPlayPauseStatus();
                break;

            case GET_AUTO_POWER_OFF_STATUS:
                queryAutoPowerOffStatus();
                break;

            case GET_MULTI_AI_STATUS:
                doGetMultiAiStatus(flowObj);
                break;

            case GET_FIND_MY_BUDS:
                getFindMyBuds2();
                break;

            case GET_GESTURE_STATUS:
                getGestureStatus2();
                break;

            case GET_RUNNING_OTA_INFO:
                doGetRunningOTAInfo(flowObj);
                break;

            case GET_TWS_CONNECT_STATUS:
                doGetTwsConnectStatus();
                break;

            case GET_SEALING_STATUS:
                doGetSealingStatus(flowObj);
                break;

            case GET_SEALING_STATUS_WITH_MUSIC:
                doGetSealingStatusWithMusic(flowObj);
                break;

            case GET_BATTERY_INFO:
                queryBatteryInfo();
                break;

            case GET_SMART_SWITCH_STATUS:
                doGetSmartSwitchStatus();
                break;

            case GET_TOUCH_STATUS:
                doGetTouchStatus();
                break;

            case SEND_CUSTOM_CMD:
                doSendCustomCmd(flowObj);
                break;

            case GET_SHARE_MODE_STATE:
                doGetShareModeState();
                break;

            case GET_SIDETONE_STATUS:
                doGetSidetoneStatus();
                break;

            case GET_ADVANCED_PASSTHROUGH_STATUS:
                queryAdvancedPassthroughStatus();
                break;

            case GET_ENVIRONMENT_DETECTION_INFO:
                getEnvironmentDetectionInfo2();
                break;

            case GET_ENVIRONMENT_DETECTION_STATUS:
                getEnvironmentDetectionStatus2();
                break;

            case GET_EAR_CANAL_COMPENSATION_STATUS:
                getEarCanalCompensationStatus2();
                break;

            case GET_ADAPTIVE_EQ_DETECTION_STATUS:
                queryAdaptiveEqStatus();
                break;

            case GET_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS:
                queryAdaptiveEqRuntimeStatus();
                break;

            case GET_ADAPTIVE_EQ_INDEX:
                queryAdaptiveEqInfo(flowObj);
                break;

            case GET_FULL_ADAPTIVE_ANC_STATUS:
                getFullAdaptiveAncStatus2();
                break;

            case GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS:
                queryAdaptiveEqOutOfEarStatus();
                break;

            case GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS:
                querySuspendUpdateStatus();
                break;

            case GET_FULL_ADAPTIVE_ANC_PERFORMANCE:
                getFullAdaptiveAncPerformance2(flowObj);
                break;

            case GET_WIND_INFO:
                doGetWindInfo();
                break;

            case GET_AUDIO_FEATURE_CAPABILITY:
                queryAudioFeatureCapability();
                break;

            case GET_BIS_STATE:
                doGetLeAudioBisState();
                break;

            case GET_WERA_DETECTION:
                doGetWearDetection();
                break;

            case GET_BUSY_LIGHT_STATUS:
                queryBusyLightStatus();
                break;

            case GET_UC_APP_STATUS:
                doGetUcAppStatus();
                break;

            case GET_UC_PROFILE: {
                logger2.d(logTag, "function = doGetUcProfile-begin");
                // The stage is offered to the queue before processQueue is called, so the call
                // finds it waiting. The same offer-then-process order is used for every stage
                // below.
                MmiStages.MmiStage stage = new MmiStages.GenericStage(agentTaskControl, 14, false);
                stage.tag = "MmiStageGetUcProfile";
                stage.commandId = 65;
                stage.commandType = 91;
                agentTaskControl.stageQueue.offer(stage);
                agentTaskControl.processQueue();
                logger2.d(logTag, "function = doGetUcProfile-end");
                break;
            }

            case GET_NOTIFICATION_ACTIVATION:
                doGetNotificationActivation(flowObj);
                break;

            case GET_NOTIFICATION_MAP:
                doGetNotificationMap();
                break;

            case GET_TELEMETRY_DATA:
                doGetTelemetryData(flowObj);
                break;

            case GET_VOICE_GUIDANCE:
                doGetVoiceGuidanceStatus();
                break;

            case GET_MULTI_HOST_NAME:
                doGetMultiHostName();
                break;

            case GET_AINR_STATE:
                queryAinrStatus();
                break;

            case GET_DL_NR:
                getDownlinkNrStatus();
                break;

            case GET_DIS_INFORMATION:
                getDisInformation(flowObj);
                break;

            case GET_LE_HOST_NAME:
                getLeHostName();
                break;

            case GET_EDR_HOST_NAME:
                getEdrHostName();
                break;

            case GET_MIC_FLIP_ACTION: {
                logger2.d(logTag, "function = doGetMicFlipAction-begin");
                MmiStages.MmiStage stage = new MmiStages.GenericStage(agentTaskControl, 7, false);
                stage.tag = "MmiStageGetMicFlipAction";
                stage.commandId = 41;
                stage.commandType = 91;
                agentTaskControl.stageQueue.offer(stage);
                agentTaskControl.processQueue();
                logger2.d(logTag, "function = doGetMicFlipAction-end");
                break;
            }

            case GET_AUTO_POWER_OFF: {
                logger2.d(logTag, "function = doGetAutoPowerOff-begin");
                MmiStages.MmiStage stage = new MmiStages.GenericStage(agentTaskControl, 2, false);
                stage.tag = "MmiStageGetAutoPowerOff";
                stage.commandId = 43;
                stage.commandType = 91;
                agentTaskControl.stageQueue.offer(stage);
                agentTaskControl.processQueue();
                logger2.d(logTag, "function = doGetAutoPowerOff-end");
                break;
            }

            case SET_DEVICE_NAME: {
                logger2.d(logTag, "function = setDeviceName-begin");

                // Earbuds need their partner before the name can be set. Other device types go
                // ahead and pass partnerExisting along.
                if (DeviceFlowManager.deviceState.deviceType == DeviceType.EARBUDS && !partnerExisting) {
                    cancelFlow(flowObj, "Partner is not found.");
                    logger2.d(logTag, "error = setDeviceName: Partner is not found.");
                } else {
                    final String deviceName = (String) flowObj.params.get("DEVICE_NAME");
                    agentFlowControl.setDeviceName(deviceName, partnerExisting);
                }

                logger2.d(logTag, "function = setDeviceName-end");
                break;
            }

            case SET_ANC_SETTINGS:
                doSetAncSettings(flowObj);
                break;

            case SET_AUTO_PLAY_PAUSE_STATUS: {
                logger2.d(logTag, "function = doSetAutoPlayPauseStatus-begin");

                // params holds boxed values. This cast needs a Boolean, and a missing key throws
                // NullPointerException on unboxing rather than using a default.
                boolean autoPause = (boolean) flowObj.params.get("AUTO_PAUSE_ONOFF");

                agentTaskControl.setInearEnableStatus(autoPause);

                logger2.d(logTag, "function = doSetAutoPlayPauseStatus-end");
                break;
            }

            case SET_AUTO_POWER_OFF_STATUS: {
                logger2.d(logTag, "function = doSetAutoPowerOffStatus-begin");

                int time = (int) flowObj.params.get("AUTO_POWER_OFF_INTERVAL");
                // The API gives minutes and the device takes seconds, so 15 becomes 900. Zero or a
                // negative interval turns auto power off off, and the value is still sent.
                time = time * 60;
                boolean autoPowerOffOnOff = time > 0;

                agentTaskControl.setAutoPowerOffStatus(time, autoPowerOffOnOff);

                logger2.d(logTag, "function = doSetAutoPowerOffStatus-end");
                break;
            }

            case SET_MULTI_AI_STATUS: {
                logger2.d(logTag, "function = doSetMultiAiStatus-begin");
                // The index is stored before the partner check, so ancModeIndex keeps the new
                // value even when the flow is then cancelled.
                ancModeIndex = (int) flowObj.params.get("MULTIAI");
                ControlHelpers.LogFormatter.logVariable(new StringBuilder("variable = Ai index: "), ancModeIndex, logger2, logTag);

                if (DeviceFlowManager.deviceState.deviceType == DeviceType.EARBUDS && !partnerExisting) {
                    cancelFlow(flowObj, "Partner is not found.");
                    logger2.d(logTag, "error = doSetMultiAiStatus: Partner is not found.");
                    logger2.d(logTag, "function = doSetMultiAiStatus-end");
                    break;
                }

                // Cleared before the role stages are queued, so a value set later by their
                // callbacks is not overwritten here.
                multiAiPending = false;
                // The byte cast keeps only the low 8 bits, so an index of 300 would be sent as 44.
                agentFlowControl.queueRoleStages(partnerExisting, (byte)ancModeIndex);

                logger2.d(logTag, "function = doSetMultiAiStatus-end");
                break;
            }

            case SET_FIND_MY_BUDS: {
                logger2.d(logTag, "function = doSetFindMyBuds-begin");

                int channel = (int) flowObj.params.get("DEVICE_CHANNEL");
                int behavior = (int) flowObj.params.get("BEHAVIOR");

                // Maps the API channel to the device channel: 0 and 3 become 2, 1 stays 1, 2
                // becomes 0, and any other value becomes 0.
                switch (channel) {
                    case 0:
                        channel = 2;
                        break;
                    case 1:
                        channel = 1;
                        break;
                    case 2:
                        channel = 0;
                        break;
                    case 3:
                        channel = 2;
                        break;
                    default:
                        channel = 0;
                        break;
                }

                int stage2_data;
                int stage3_data;

                // The behavior is a two-bit value. Bit 0 feeds stage2_data and bit 1 feeds
                // stage3_data, so behavior 3 sets both to 1 and behavior 2 sets only stage3_data.
                // Values outside 0..3 clear both.
                switch (behavior) {
                    case 0:
                        stage2_data = 0;
                        stage3_data = 0;
                        break;
                    case 1:
                        stage2_data = 1;
                        stage3_data = 0;
                        break;
                    case 2:
                        stage2_data = 0;
                        stage3_data = 1;
                        break;
                    case 3:
                        stage2_data = 1;
                        stage3_data = 1;
                        break;
                    default:
                        stage2_data = 0;
                        stage3_data = 0;
                        break;
                }

                // Argument order is stage3_data, stage2_data, then channel. For example, behavior
                // 1 on channel 0 queues (0, 1, 2).
                agentFlowControl.queueTripleByteCommand((byte)stage3_data, (byte)stage2_data, (byte)channel);

                logger2.d(logTag, "function = doSetFindMyBuds-end");
                break;
            }

            case SET_GESTURE_STATUS:
                doSetGestureStatus(flowObj);
                break;

            case RESET_GESTURE_STATUS: {
                logger2.d(logTag, "function = doResetGestureStatus-begin");

                int reset = (int) flowObj.params.get("RESET_GESTURE");
                if (reset == 0xff) { // 0xff = 255
                    GestureState.GestureInfoHolder.combinedGestureInfos.clear();
                } else {
                    ControlHelpers.LogFormatter.logBooleanVariable(new StringBuilder("variable = mIsAgentRight: "), agentIsRight, logger2, logTag);
                    // A reset aimed at the partner's side (0xFD while the agent is right, 0xFE
                    // while it is left) needs the partner. Without it the flow is cancelled before
                    // either gesture list changes and no key map setup is queued.
                    if (partnerExisting == false && ((agentIsRight == true && reset == 0xfd) || (agentIsRight == false && reset == 0xfe))) {
                        logger2.d(logTag,"error = flowObj: ResetGestureInfo to partner; but partner does not exist.");
                        cancelFlow(flowObj, "ResetGestureInfo to partner; but partner does not exist.");
                        break;
                    }
                    // 0xFE drops the even gesture IDs, any other value drops the odd ones
                    int removedParity = reset == 0xfe ? 0 : 1;
                    ControlHelpers.LogFormatter.logIntVariable("variable = Reset gesture ID: ", reset, logger2, logTag);
                    logger2.d(logTag, "variable = Got Before: gesture info: " + gestureListToString(GestureState.GestureInfoHolder.gestureInfos));
                    ArrayList<GestureRecord.GestureEntry> afterRemove = new ArrayList<>();
                    for (int i = 0; i < GestureState.GestureInfoHolder.gestureInfos.size(); i++) {
                        // Java's % keeps the sign of the ID, so a negative odd ID yields -1,
                        // matches neither parity value and is always kept; a negative even ID
                        // yields 0 and is dropped under 0xFE.
                        if (((GestureRecord.GestureEntry) GestureState.GestureInfoHolder.gestureInfos.get(i)).gestureId % 2 != removedParity) {
                            afterRemove.add((GestureRecord.GestureEntry) GestureState.GestureInfoHolder.gestureInfos.get(i));
                        }
                    }
                    // The filtered list is built from gestureInfos, not from the current combined
                    // list, and replaces combinedGestureInfos outright. The 0xFF path instead
                    // empties the combined list in place.
                    GestureState.GestureInfoHolder.combinedGestureInfos = afterRemove;
                }
                logger2.d(logTag, "variable = To set after Combined: gesture info: " + gestureListToString(GestureState.GestureInfoHolder.combinedGestureInfos));
                ControlHelpers.LogFormatter.logBooleanVariable(new StringBuilder("variable = mIsPartnerExisting: "), partnerExisting, logger2, logTag);

                // Every reset that was not cancelled ends here, 0xFF included, so each accepted
                // reset queues exactly one key map setup.
                bisController.queueKeyMapSetup(partnerExisting);

                logger2.d(logTag, "function = doResetGestureStatus-end");
                break;
            }

            case SET_SMART_SWITCH_STATUS: {
                logger2.d(logTag, "function = doSetSmartSwitchStatus-begin");

                int switchStatus = (int) flowObj.params.get("SMART_SWITCH_STATUS");
                // Only 1 (disable) and 2 (enable) send a command. Any other status sends nothing,
                // yet the flow still returns true.
                if (switchStatus == 1) {
                    agentFlowControl.sendEnableCommand(false);
                } else if (switchStatus == 2) {
                    agentFlowControl.sendEnableCommand(true);
                }

                logger2.d(logTag, "function = doSetSmartSwitchStatus-end");
                break;
            }

            case SET_TOUCH_STATUS: {
                logger2.d(logTag, "function = doSetTouchStatus-begin");

                int selection = (int) flowObj.params.get("TOUCH_STATUS");
                // Only 0 and 1 send a command; other selections are ignored.
                if (selection == 0) {
                    agentTaskControl.setTouchEnableStatus(false);
                } else if (selection == 1) {
                    agentTaskControl.setTouchEnableStatus(true);
                }

                logger2.d(logTag, "function = doSetTouchStatus-end");
                break;
            }

            case SET_SHARE_MODE: {
                logger2.d(logTag, "function = doSetShareMode-begin");

                // Needs a boxed Byte under this key; an Integer stored there throws
                // ClassCastException on this cast.
                byte selection = (byte) flowObj.params.get("SHARE_MODE_ONOFF");
                agentTaskControl.setShareMode(selection);

                logger2.d(logTag, "function = doSetShareMode-end");
                break;
            }

            case SET_SIDETONE_STATUS: {
                logger2.d(logTag, "function = doSetSidetoneStatus-begin");

                LorvevelSidetoneInfo info = (LorvevelSidetoneInfo) flowObj.params.get("KEY_SIDETONE_INFO");
                // The on/off state is queued before the level. A null info throws
                // NullPointerException before either is queued.
                agentTaskControl.setSidetoneState(info.isOn());
                agentTaskControl.setSidetoneLevel(info.getLevel());

                logger2.d(logTag, "function = doSetSidetoneStatus-end");
                break;
            }

            case SET_ADVANCED_PASSTHROUGH_STATUS: {
                logger2.d(logTag, "function = doSetAdvancedPassthroughStatus-begin");

                int selection = (int) flowObj.params.get("ADVANCED_PASSTHROUGH_STATUS");
                if (selection == 0) {
                    agentTaskControl.setAdvancedPassthroughStatus(false); // 0 for disable
                } else if (selection == 1) {
                    agentTaskControl.setAdvancedPassthroughStatus(true); // 1 for enable
                }

                logger2.d(logTag, "function = doSetAdvancedPassthroughStatus-end");
                break;
            }

            case START_ANC_USER_TRIGGER: {
                logger2.d(logTag, "doStartAncUserTrigger-begin");
                String inputPath = (String) flowObj.params.get("ANC_USER_TRIGGER_INPUT_PATH");
                String outputPath = (String) flowObj.params.get("ANC_USER_TRIGGER_OUTPUT_PATH");

                // An active adaptive EQ controller while the device is not busy ends the flow
                // here, before any file is read.
                if (adaptiveEqController.active && !DeviceFlowManager.deviceState.busy) {
                    logger2.d(logTag, "StartAncUserTrigger: ANC user trigger init fail, please check partner is connected.");
                    cancelFlow(flowObj, "ANC user trigger init fail, please check partner is connected.");
                    break;
                }

                // init3 prepares the input and output paths. On failure, its errorMessage is
                // appended to the reason given to cancelFlow.
                if (!AncTriggerUtil.AncFilterConstants.init3(inputPath, outputPath)) {
                    String reason = "ANC user trigger init fail, " + AncTriggerUtil.AncFilterConstants.errorMessage;
                    ControlHelpers.LogFormatter.logStringMessage("StartAncUserTrigger: ", reason, logger2, logTag);
                    cancelFlow(flowObj, reason);
                    break;
                }

                int lib_version = -1;
                try {
                    lib_version = NativeAnc1568.getLibVersion();
                } catch (Exception e) {
                    Log.e("b", e.getMessage());
                }
                ControlHelpers.LogFormatter.logIntVariable("lib_version = ", lib_version, logger2, logTag);

                int check_file_status = -1;
                try {
                    check_file_status = NativeAnc1568.checkInputFile(AncTriggerUtil.AncFilterConstants.utParaPath);
                } catch (Exception e) {
                    Log.e("b", e.getMessage());
                }
                ControlHelpers.LogFormatter.logIntVariable("check_file_status = ", check_file_status, logger2, logTag);

                // Only status 1 (parameter error) and 2 (version error) cancel. If checkInputFile
                // threw, the status stays -1 and the trigger is still queued.
                if (check_file_status == 1){
                    cancelFlow(flowObj, "ANC user trigger init fail, parameters error in ut_para.txt file.");
                }else if(check_file_status == 2){
                    cancelFlow(flowObj, "ANC user trigger init fail, version error in ut_para.txt file.");
                }else{

                    adaptiveEqController.queueUserTrigger(partnerExisting, agentIsRight);

                    logger2.d(logTag, "doStartAncUserTrigger-end");
                }
                break;
            }

            case STOP_ANC_USER_TRIGGER: {
                LorvevelBaseMsg msg = ControlHelpers.LogFormatter.createMessage(logger2, logTag, "doStopAncUserTrigger-begin");
                msg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);

                // Success, with content true, is reported only while ancUserTriggerRunning is set;
                // otherwise the flow is cancelled.
                if (ancUserTriggerRunning) {
                    msg.setMsgContent(true);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                }else{
                    cancelFlow(flowObj, "ANC user trigger isn't running.");
                }

                logger2.d(logTag, "doStopAncUserTrigger-end");
                break;
            }

            case RESTORE_ANC_USER_TRIGGER_COEF:
                logger2.d(logTag, "doRestoreAncUserTriggerCoef-begin");

                adaptiveEqController.queueUpdateUserTriggerCoefDefault(partnerExisting);

                logger2.d(logTag, "doRestoreAncUserTriggerCoef-end");
                break;

            case UPDATE_ANC_USER_TRIGGER_COEF: {
                logger2.d(logTag, "doUpdateAncUserTriggerCoef-begin");
                AncTriggerUtil.AncTriggerCoef coef = new AncTriggerUtil.AncTriggerCoef();
                // LEFT_* keys fill the first threshold and coefficients, and RIGHT_* keys fill the
                // second.
                coef.firstThreshold = (int) flowObj.params.get("LEFT_USER_UNAWARE_THRESHOLD");
                coef.secondThreshold = (int) flowObj.params.get("RIGHT_USER_UNAWARE_THRESHOLD");
                coef.firstCoef = (byte[]) flowObj.params.get("LEFT_USER_TRIGGER_COEF");
                coef.secondCoef = (byte[]) flowObj.params.get("RIGHT_USER_TRIGGER_COEF");

                adaptiveEqController.queueUpdateUserTriggerCoef(partnerExisting, coef);

                logger2.d(logTag, "doUpdateAncUserTriggerCoef-end");
                break;
            }

            case SET_ENVIRONMENT_DETECTION_STATUS: {
                logger2.d(logTag, "function = doSetEnvironmentDetectionStatus-begin");

                int index = (int) flowObj.params.get("KEY_ENVIRONMENT_DETECTION_STATUS");
                if (index == 0) {
                    adaptiveEqController.queueSetEnvironmentDetection(false); // 0 for disable
                } else if (index == 1) {
                    adaptiveEqController.queueSetEnvironmentDetection(true); // 1 for enable
                }

                logger2.d(logTag, "function = doSetEnvironmentDetectionStatus-end");
                break;
            }

            case SET_EAR_CANAL_COMPENSATION_STATUS: {
                logger2.d(logTag, "doSetEarCanalCompensationStatus-begin");
                LorvevelEarCanalCompensationInfo info = (LorvevelEarCanalCompensationInfo) flowObj.params.get("EAR_CANAL_COMPENSATION_STATUS");

                // Only the on/off flag is copied from the request into earCanalInfo, so that field
                // must already be set. The query is queued afterwards so it runs with the updated
                // flag.
                earCanalInfo.setEarCanalCompensationOnOff(info.getEarCanalCompensationOnOff());
                adaptiveEqController.queueCompensationQuery(false);

                logger2.d(logTag, "doSetEarCanalCompensationStatus-end");
                break;
            }

            case SET_ADAPTIVE_EQ_DETECTION_STATUS: {
                logger2.d(logTag, "doSetAdaptiveEqDetectionStatus-begin");
                int flowIndex = (int) flowObj.params.get("ADAPTIVE_EQ_DETECTION_STATUS");

                AncStages.AdaptiveEqDetectionStage stage = new AncStages.AdaptiveEqDetectionStage(adaptiveEqController);
                stage.featureId = -3;
                stage.tag = "AdvancedStageSetAdaptiveEqDetectionStatus";
                stage.commandId = 3587;
                stage.commandType = 91;
                // The status is cast to a byte, so only its low 8 bits reach the device.
                stage.status = (byte) flowIndex;
                adaptiveEqController.stageQueue.offer(stage);
                adaptiveEqController.processQueue();

                logger2.d(logTag, "doSetAdaptiveEqDetectionStatus-end");
                break;
            }

            case SET_FULL_ADAPTIVE_ANC_STATUS: {
                logger2.d(logTag, "doSetFullAdaptiveAncStatus-begin");

                int foliot_ANC_index = (int) flowObj.params.get("KEY_FULL_ADAPTIVE_ANC_INDEX");
                // Maps the UI filter ordinal to the device index 1..4. A value that matches none
                // of the ANC1..ANC4 ordinals is kept as given, so it passes only if it already
                // lies in 1..4.
                foliot_ANC_index = (foliot_ANC_index == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()) ? 1:
                        (foliot_ANC_index == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()) ? 2:
                                (foliot_ANC_index == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()) ? 3:
                                        (foliot_ANC_index == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) ? 4: foliot_ANC_index;

                byte foliot_ANC_mode         = (byte) flowObj.params.get("KEY_FULL_ADAPTIVE_ANC_MODE");
                byte foliot_power_mode       = (byte) flowObj.params.get("KEY_FULL_ADAPTIVE_ANC_POWER_SAVING_MODE");
                byte foliot_active_rate      = (byte) flowObj.params.get("KEY_FULL_ADAPTIVE_ANC_ACTIVE_RATE");
                byte foliot_passive_rate     = (byte) flowObj.params.get("KEY_FULL_ADAPTIVE_ANC_PASSIVE_RATE");
                byte foliot_freeze_mode      = (byte) flowObj.params.get("KEY_FULL_ADAPTIVE_ANC_FREEZE_ENGINEERING_MODE");
                byte foliot_update_time      = (byte) flowObj.params.get("KEY_FULL_ADAPTIVE_ANC_COEF_UPDATE_TIME");

                // The checks run in this order, and the first failure cancels the flow with a
                // reason naming that value. The byte fields are signed, so a caller value of 0x80
                // reads as -128 and is rejected by the < 0 test.
                if (foliot_ANC_index > 4 || foliot_ANC_index < 1) {
                    String reason = ControlHelpers.LogFormatter.formatMessage(foliot_ANC_index, "Unsupported ANC index = ");
                    ControlHelpers.LogFormatter.logStringMessage("error = doSetFullAdaptiveAncStatus: ", reason, logger2, logTag);
                    cancelFlow(flowObj, reason);
                    break;
                }

                if (foliot_ANC_mode > 2 || foliot_ANC_mode < 0) {
                    String reason = ControlHelpers.LogFormatter.formatMessage(foliot_ANC_mode, "Unsupported full adaptive ANC mode = ");
                    ControlHelpers.LogFormatter.logStringMessage("error = doSetFullAdaptiveAncStatus: ", reason, logger2, logTag);
                    cancelFlow(flowObj, reason);
                    break;
                }

                if (foliot_power_mode > 2 || foliot_power_mode < 0) {
                    String reason = ControlHelpers.LogFormatter.formatMessage(foliot_power_mode, "Unsupported full adaptive ANC operation mode = ");
                    ControlHelpers.LogFormatter.logStringMessage("error = doSetFullAdaptiveAncStatus: ", reason, logger2, logTag);
                    cancelFlow(flowObj, reason);
                    break;
                }

                if (foliot_freeze_mode > 3 || foliot_freeze_mode < 0) {
                    String reason = ControlHelpers.LogFormatter.formatMessage(foliot_freeze_mode, "Unsupported full adaptive ANC freeze engineering mode = ");
                    ControlHelpers.LogFormatter.logStringMessage("error = doSetFullAdaptiveAncStatus: ", reason, logger2, logTag);
                    cancelFlow(flowObj, reason);
                    break;
                }

                // The UI mode is translated to the byte the device expects: mode 0 becomes 0x0C, 1
                // becomes 0x0A and 2 becomes 0x0B. The validation above guarantees one of these
                // branches is taken.
                int extendedByte =0;
                if (foliot_ANC_mode == 0) {
                    extendedByte = 0x0c;
                } else if (foliot_ANC_mode==1) {
                    extendedByte = 0x0a;
                } else if (foliot_ANC_mode==2) {
                    extendedByte = 0x0b;
                }

                AncStages.FullAdaptiveAncStage stage = new AncStages.FullAdaptiveAncStage(adaptiveEqController);
                // These zero defaults are all overwritten further down, before the stage is
                // queued.
                stage.ancIndex = 1;
                stage.ancMode = 0;
                stage.powerSavingMode = 0;
                stage.activeRate = 0;
                stage.passiveRate = 0;
                stage.freezeMode = 0;
                stage.coefUpdateTime = 0;
                stage.tag = "AncStageSetFullAdaptiveAncStatus";
                // Only mode 0 (0x0C) uses command 3622; modes 1 and 2 use 3590. Changing the mode
                // mapping above also changes which command is sent.
                if (extendedByte == 0x0c) {
                    stage.commandId = 3622;
                } else {
                    stage.commandId = 3590;
                }
                stage.commandType = 91;
                stage.ancIndex = (byte) foliot_ANC_index;
                stage.ancMode = (byte) extendedByte;
                stage.powerSavingMode = foliot_power_mode;
                // The active rate, passive rate and coefficient update time are sent as given,
                // with no range check.
                stage.activeRate = foliot_active_rate;
                stage.passiveRate = foliot_passive_rate;
                stage.freezeMode = foliot_freeze_mode;
                stage.coefUpdateTime = foliot_update_time;
                adaptiveEqController.stageQueue.offer(stage);
                adaptiveEqController.processQueue();

                logger2.d(logTag, "doSetFullAdaptiveAncStatus-end");
                break;
            }

            case SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS: {
                logger2.d(logTag, "doSetAdaptiveEqOutOfEarDetectionStatus-begin");

                // The setting is applied to both earbuds, so it is refused outright when there is
                // no partner.
                if (!partnerExisting) {
                    String reason = "partner does not exist.";
                    logger2.d(logTag, "error = doSetAdaptiveEqOutOfEarDetectionStatus: " + reason);
                    cancelFlow(flowObj, reason);
                    break;
                }

                int index = (int) flowObj.params.get("ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS");
                // Only 1 enables; any other index, negative ones included, is sent as 0.
                int param = index == 1 ? 1 : 0;

                // The agent stage carries command 2304 directly. The partner stage below sends the
                // same 2304 wrapped in relay command 3329 (type 93).
                AncStages.OutOfEarDetectionStage agentStage = new AncStages.OutOfEarDetectionStage(adaptiveEqController, 0);
                agentStage.featureId = 25;
                agentStage.tag = "AdvancedStageSetAdaptiveEqOutOfEarDetectionStatus";
                agentStage.commandId = 2304;
                agentStage.commandType = 91;
                agentStage.role = AncRole.AncRoleType.AGENT;
                agentStage.status = param;
                adaptiveEqController.stageQueue.offer(agentStage);

                AncStages.OutOfEarDetectionStage relayStage = new AncStages.OutOfEarDetectionStage(adaptiveEqController, 1);
                relayStage.featureId = 25;
                relayStage.tag = "AdvancedStageSetAdaptiveEqOutOfEarDetectionStatusRelay";
                relayStage.commandId = 3329;
                relayStage.commandType = 93;
                relayStage.relayCommandId = 2304;
                relayStage.relayCommandType = 91;
                relayStage.isRelay = true;
                relayStage.role = AncRole.AncRoleType.PARTNER;
                relayStage.status = param;
                adaptiveEqController.stageQueue.offer(relayStage);
                // processQueue runs once, after both stages are queued, so the agent command is
                // sent before the relayed one.
                adaptiveEqController.processQueue();

                logger2.d(logTag, "doSetAdaptiveEqOutOfEarDetectionStatus-end");
                break;
            }

            case SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS: {
                logger2.d(logTag, "doSetAdaptiveEqSuspendUpdateStatus-begin");

                if (!partnerExisting) {
                    String reason = "partner does not exist.";
                    logger2.d(logTag, "error = doSetAdaptiveEqSuspendUpdateStatus: " + reason);
                    cancelFlow(flowObj, reason);
                    break;
                }

                int index = (int) flowObj.params.get("ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS");
                // Only 1 enables; any other index is sent as 0.
                int param = index == 1 ? 1 : 0;

                AncStages.SuspendUpdateStage stage = new AncStages.SuspendUpdateStage(adaptiveEqController);
                stage.featureId = 26;
                stage.tag = "AdvancedStageSetAdaptiveEqSuspendUpdateStatus";
                stage.commandId = 2304;
                stage.commandType = 91;
                stage.status = param;
                adaptiveEqController.stageQueue.offer(stage);
                adaptiveEqController.processQueue();

                logger2.d(logTag, "doSetAdaptiveEqSuspendUpdateStatus-end");
                break;
            }

            case SCAN_BROADCAST_SOURCE_BIS: {
                logger2.d(logTag, "doScanLeAudioBroadcastSource-begin");
                // The scan mode is also kept in bisScanMode for later use. The byte cast below
                // keeps only its low 8 bits.
                int scanMode = bisScanMode = (int) flowObj.params.get("KEY_BIS_SCAN_MODE");
                AncRole.AncRoleType role = AncRole.AncRoleType.AGENT;
                if (role == AncRole.AncRoleType.PARTNER) {
                    LeAudioStages.LeAudioStage relayStage = new LeAudioStages.GenericStage(bisController, 3);
                    relayStage.commandId = 3329;
                    relayStage.commandType = 93;
                    relayStage.relayCommandId = 8704;
                    relayStage.relayCommandType = 91;
                    relayStage.isRelay = true;
                    relayStage.tag = "MmiStageScanBroadcastSourceBisRelay";
                    bisController.stageQueue.offer(relayStage);
                } else {
                    LeAudioStages.ScanSourceStage scanStage = new LeAudioStages.ScanSourceStage(bisController);
                    scanStage.commandId = 8704;
                    scanStage.scanMode = (byte) scanMode;
                    scanStage.tag = "MmiStageScanBroadcastSourceBis";
                    bisController.stageQueue.offer(scanStage);
                }
                bisController.processQueue();
                logger2.d(logTag, "doScanLeAudioBroadcastSource-end");
                break;
            }

            case SELECT_BROADCAST_SOURCE_BIS: {
                logger2.d(logTag, "doSelectLeAudioBroadcastSource-begin");
                // The selected source is kept in broadcastSource. A missing source throws
                // NullPointerException at getAddr before any stage is queued.
                broadcastSource = (LorvevelLeAudioBroadcastSource) flowObj.params.get("KEY_BIS_BROADCAST_SOURCE");
                AncRole.AncRoleType role = DeviceFlowManager.deviceState.busy ? AncRole.AncRoleType.BOTH : AncRole.AncRoleType.AGENT;
                byte[] address = broadcastSource.getAddr();
                byte addressType = (byte) broadcastSource.getAddrType();
                byte advertisingSid = (byte) broadcastSource.getAdvertisingSid();
                if (role == AncRole.AncRoleType.PARTNER) {
                    LeAudioStages.RoleStage relayStage = new LeAudioStages.RoleStage(bisController, 5);
                    relayStage.commandId = 3329;
                    relayStage.commandType = 93;
                    relayStage.relayCommandId = 8705;
                    relayStage.relayCommandType = 91;
                    relayStage.isRelay = true;
                    relayStage.tag = "MmiStageSelectLeAudioBroadcastSourceRelay";
                    relayStage.role = AncRole.AncRoleType.PARTNER;
                    bisController.stageQueue.offer(relayStage);
                } else {
                    LeAudioStages.SelectSourceStage selectStage = new LeAudioStages.SelectSourceStage(bisController);
                    selectStage.commandId = 8705;
                    selectStage.address = address;
                    selectStage.addressType = addressType;
                    selectStage.advertisingSid = advertisingSid;
                    selectStage.tag = "MmiStageSelectLeAudioBroadcastSource";
                    selectStage.role = AncRole.AncRoleType.AGENT;
                    bisController.stageQueue.offer(selectStage);
                }
                bisController.processQueue();
                logger2.d(logTag, "doSelectLeAudioBroadcastSource-end");
                break;
            }

            case PLAY_SUBGROUP_BIS: {
                logger2.d(logTag, "doPlayLeAudioBisSubGroup-begin");
                // The subgroup is kept in broadcastSubGroup, and its index is cast to a byte.
                broadcastSubGroup = (LorvevelLeAudioSubGroup) flowObj.params.get("KEY_BIS_PLAY_SBUGROUP");
                AncRole.AncRoleType role = DeviceFlowManager.deviceState.busy ? AncRole.AncRoleType.BOTH : AncRole.AncRoleType.AGENT;
                byte subGroupIndex = (byte) broadcastSubGroup.index;
                if (role == AncRole.AncRoleType.PARTNER) {
                    LeAudioStages.RoleStage relayStage = new LeAudioStages.RoleStage(bisController, 2);
                    relayStage.commandId = 3329;
                    relayStage.commandType = 93;
                    relayStage.relayCommandId = 8706;
                    relayStage.relayCommandType = 91;
                    relayStage.isRelay = true;
                    relayStage.tag = "MmiStagePlayLeAudioBisSubGroupRelay";
                    relayStage.role = AncRole.AncRoleType.PARTNER;
                    bisController.stageQueue.offer(relayStage);
                } else {
                    LeAudioStages.PlaySubGroupStage playStage = new LeAudioStages.PlaySubGroupStage(bisController);
                    playStage.commandId = 8706;
                    playStage.subGroupIndex = subGroupIndex;
                    playStage.tag = "MmiStageplayLeAudioBisSubGroup";
                    playStage.role = AncRole.AncRoleType.AGENT;
                    bisController.stageQueue.offer(playStage);
                }
                bisController.processQueue();
                logger2.d(logTag, "doPlayLeAudioBisSubGroup-end");
                break;
            }

            case STOP_BIS: {
                logger2.d(logTag, "doStopLeAudioBis-begin");
                AncRole.AncRoleType role = DeviceFlowManager.deviceState.busy ? AncRole.AncRoleType.BOTH : AncRole.AncRoleType.AGENT;
                if (role == AncRole.AncRoleType.PARTNER) {
                    LeAudioStages.RoleStage relayStage = new LeAudioStages.RoleStage(bisController, 7);
                    relayStage.commandId = 3329;
                    relayStage.commandType = 93;
                    relayStage.relayCommandId = 8707;
                    relayStage.relayCommandType = 91;
                    relayStage.isRelay = true;
                    relayStage.tag = "MmiStageStopLeAudioBisRelay";
                    relayStage.role = AncRole.AncRoleType.PARTNER;
                    bisController.stageQueue.offer(relayStage);
                } else {
                    LeAudioStages.RoleStage stopStage = new LeAudioStages.RoleStage(bisController, 6);
                    stopStage.commandId = 8707;
                    stopStage.tag = "MmiStageStopLeAudioBis";
                    stopStage.role = AncRole.AncRoleType.AGENT;
                    bisController.stageQueue.offer(stopStage);
                }
                bisController.processQueue();
                logger2.d(logTag, "doStopLeAudioBis-end");
                break;
            }

            case RESET_BIS: {
                logger2.d(logTag, "doResetLeAudioBis-begin");
                AncRole.AncRoleType role = DeviceFlowManager.deviceState.busy ? AncRole.AncRoleType.BOTH : AncRole.AncRoleType.AGENT;
                if (role == AncRole.AncRoleType.PARTNER) {
                    LeAudioStages.RoleStage relayStage = new LeAudioStages.RoleStage(bisController, 4);
                    relayStage.commandId = 3329;
                    relayStage.commandType = 93;
                    relayStage.relayCommandId = 8708;
                    relayStage.relayCommandType = 91;
                    relayStage.isRelay = true;
                    relayStage.tag = "MmiStageResetLeAudioBisRelay";
                    relayStage.role = AncRole.AncRoleType.PARTNER;
                    bisController.stageQueue.offer(relayStage);
                } else {
                    LeAudioStages.RoleStage resetStage = new LeAudioStages.RoleStage(bisController, 3);
                    resetStage.commandId = 8708;
                    resetStage.tag = "MmiStageResetLeAudioBis";
                    resetStage.role = AncRole.AncRoleType.AGENT;
                    bisController.stageQueue.offer(resetStage);
                }
                bisController.processQueue();
                logger2.d(logTag, "doResetLeAudioBis-end");
                break;
            }

            case SET_BROADCAST_CODE: {
                logger2.d(logTag, "doSetLeAudioBroadcastCode-begin");
                byte[] broadcastCode = (byte[]) flowObj.params.get("KEY_BROADCAST_CODE");
                // The field holds the caller's array itself, not a copy, so later changes by the
                // caller are visible through it.
                this.broadcastCode = broadcastCode;
                AncRole.AncRoleType role = DeviceFlowManager.deviceState.busy ? AncRole.AncRoleType.BOTH : AncRole.AncRoleType.AGENT;
                if (role == AncRole.AncRoleType.PARTNER) {
                    LeAudioStages.BroadcastCodeStage relayStage = new LeAudioStages.BroadcastCodeStage(bisController, 1);
                    relayStage.commandId = 3329;
                    relayStage.commandType = 93;
                    relayStage.relayCommandId = 8713;
                    relayStage.relayCommandType = 91;
                    relayStage.isRelay = true;
                    relayStage.tag = "MmiStageSetLeAudioBroadcastCodeRelay";
                    relayStage.role = AncRole.AncRoleType.PARTNER;
                    relayStage.broadcastCode = broadcastCode;
                    bisController.stageQueue.offer(relayStage);
                } else {
                    LeAudioStages.BroadcastCodeStage codeStage = new LeAudioStages.BroadcastCodeStage(bisController, 0);
                    codeStage.commandId = 8713;
                    codeStage.broadcastCode = broadcastCode;
                    codeStage.tag = "MmiStageSetLeAudioBroadcastCode";
                    codeStage.role = AncRole.AncRoleType.AGENT;
                    bisController.stageQueue.offer(codeStage);
                }
                bisController.processQueue();
                logger2.d(logTag, "doSetLeAudioBroadcastCode-end");
                break;
            }

            case SET_WERA_DETECTION: {
                logger2.d(logTag, "function = doSetWearDetection-begin");

                // Needs a boxed Short; an Integer or Byte under this key throws
                // ClassCastException.
                short type = (short) flowObj.params.get("KEY_WEAR_DETECTION_STATUS");
                agentTaskControl.setWearDetectionOnOff(type);

                logger2.d(logTag, "function = doSetWearDetection-end");
                break;
            }

            case SET_BUSY_LIGHT_STATUS: {
                logger2.d(logTag, "function = doSetBusyLightStatus-begin");

                byte color = (byte) flowObj.params.get("KEY_BUSY_LIGHT_STATUS");
                agentTaskControl.setBusyLightStatus(color);

                logger2.d(logTag, "function = doSetBusyLightStatus-end");
                break;
            }

            case SET_UC_PROFILE: {
                logger2.d(logTag, "function = doSetUcProfile-begin");

                byte ucApp = (byte) flowObj.params.get("KEY_UC_APP");
                agentTaskControl.setUcProfile(ucApp);

                logger2.d(logTag, "function = doSetUcProfile-end");
                break;
            }

            case SET_NOTIFICATION_ACTIVATION: {
                logger2.d(logTag, "function = doSetNotificationActivation-begin");
                byte sub = (byte) flowObj.params.get("KEY_NOTIFICATION_ACT_SUBID");
                short data = (short) flowObj.params.get("KEY_NOTIFICATION_ACT_MAP");
                MmiStages.NotificationActivationStage stage = new MmiStages.NotificationActivationStage(agentTaskControl);
                stage.tag = "MmiStageSetNotificationActivation";
                stage.subId = sub;
                stage.activationMap = data;
                stage.commandId = 96;
                stage.commandType = 91;
                agentTaskControl.stageQueue.offer(stage);
                agentTaskControl.processQueue();
                logger2.d(logTag, "function = doSetNotificationActivation-end");
                break;
            }

            case SET_VOICE_GUIDANCE: {
                logger2.d(logTag, "function = doSetVoiceGuidanceStatus-begin");
                byte status = (byte) flowObj.params.get("KEY_VOICE_GUIDANCE_STATUS");
                MmiStages.ByteValueStage stage = new MmiStages.ByteValueStage(agentTaskControl, 10);
                stage.tag = "MmiStageSetVoiceGuidance";
                stage.value = status;
                stage.commandId = 36;
                stage.commandType = 91;
                agentTaskControl.stageQueue.offer(stage);
                agentTaskControl.processQueue();
                logger2.d(logTag, "function = doSetVoiceGuidanceStatus-end");
                break;
            }

            case SET_AINR_STATE: {
                logger2.d(logTag, "function = doSetAinrStatus-begin");
                byte status = (byte) flowObj.params.get("KEY_AINR_STATE");
                MmiStages.ByteValueStage stage = new MmiStages.ByteValueStage(agentTaskControl, 3);
                stage.tag = "MmiStageSetAinrState";
                stage.commandId = 3597;
                stage.commandType = 91;
                stage.value = status;
                agentTaskControl.stageQueue.offer(stage);
                agentTaskControl.processQueue();
                logger2.d(logTag, "function = doSetAinrStatus-end");
                break;
            }

            case FACTORY_RESET: {
                logger2.d(logTag, "function = doFactoryReset-begin");
                MmiStages.ShortValueStage stage = new MmiStages.ShortValueStage(agentTaskControl, 4);
                stage.value = 149;
                stage.tag = "MmiStageSetFactoryReset";
                stage.commandId = 4353;
                stage.commandType = 91;
                agentTaskControl.stageQueue.offer(stage);
                agentTaskControl.processQueue();
                logger2.d(logTag, "function = doFactoryReset-end");
                break;
            }

            case SET_DL_NR: {
                logger2.d(logTag, "function = doSetDownlinkNRStatus-begin");
                byte status = (byte) flowObj.params.get("KEY_DL_NR_STATUS");
                MmiStages.ByteValueStage stage = new MmiStages.ByteValueStage(agentTaskControl, 5);
                stage.tag = "MmiStageSetDownlinkStatus";
                stage.commandId = 67;
                stage.commandType = 91;
                stage.value = status;
                agentTaskControl.stageQueue.offer(stage);
                agentTaskControl.processQueue();
                logger2.d(logTag, "function = doSetDownlinkNRStatus-end");
                break;
            }

            case DPEM_RESET: {
                logger2.d(logTag, "function = doDpemReset-begin");
                MmiStages.MmiStage stage = new MmiStages.GenericStage(agentTaskControl, 0, false);
                stage.tag = "MmiStageDpemReset";
                stage.commandId = 38;
                stage.commandType = 91;
                agentTaskControl.stageQueue.offer(stage);
                agentTaskControl.processQueue();
                logger2.d(logTag, "function = doDpemReset-end");
                break;
            }

            case SET_MIC_FLIP_ACTION: {
                logger2.d(logTag, "function = doSetMicFlipAction-begin");
                byte action = (byte) flowObj.params.get("KEY_MIC_FLIP_ACTION");
                MmiStages.ByteValueStage stage = new MmiStages.ByteValueStage(agentTaskControl, 6);
                stage.tag = "MmiStageSetMicFlipAction";
                stage.value = action;
                stage.commandId = 40;
                stage.commandType = 91;
                agentTaskControl.stageQueue.offer(stage);
                agentTaskControl.processQueue();
                logger2.d(logTag, "function = doSetMicFlipAction-end");
                break;
            }

            case SET_AUTO_POWER_OFF: {
                logger2.d(logTag, "function = doSetAutoPowerOff-begin");
                // Unlike SET_AUTO_POWER_OFF_STATUS, this value is a Short passed to the device as
                // is, with no minute-to-second conversion.
                short autoOff = (short) flowObj.params.get("KEY_AUTO_POWER_OFF");
                MmiStages.ShortValueStage stage = new MmiStages.ShortValueStage(agentTaskControl, 3);
                stage.tag = "MmiStageSetAutoPowerOff";
                stage.value = autoOff;
                stage.commandId = 42;
                stage.commandType = 91;
                agentTaskControl.stageQueue.offer(stage);
                agentTaskControl.processQueue();
                logger2.d(logTag, "function = doSetAutoPowerOff-end");
                break;
            }

            default:
                break;
        }
        return true;
    }
}
