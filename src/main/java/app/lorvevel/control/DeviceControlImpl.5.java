package app.lorvevel.control;

import android.media.MediaPlayer;
import app.lorvevel.control.AncEventListener;
import anccontrol.AncManager;
import app.anc.stage.AncStage2;
import app.lorvevel.control.AncCoefData;
import budrole.BudRole;
import app.lorvevel.control.ByteCodec;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import app.lorvevel.control.ControlEventListener;
import gesturerecord.GestureEntry;
import app.lorvevel.control.GestureInfoHolder;
import app.lorvevel.control.LogFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import app.lorvevel.control.CommandQueue;
import app.lorvevel.control.DeviceEventListener;
import app.lorvevel.control.FlowDispatcher;
import app.mmi3.LengthQueryCommand;
import mmistage.MmiQueryStage;
import mmistage.MmiStage;
import app.lorvevel.control.ConnectionListener;

// Device control: device notification handlers and the ANC, gesture and status request routines.
public final class DeviceControlImpl extends SdkBaseControl implements LorvevelDeviceControl, DeviceEventListener, ConnectionListener, ControlEventListener, AncEventListener {
    public final String logTag;
    public final LorvevelLogger logger;
    public MediaPlayer mediaPlayer;
    public volatile int ancModeIndex;
    public volatile int ancStatusFlags;
    /**
     * This decides which gesture-id parity belongs to the partner bud and which side's value comes
     * first in environment detection info.
     */
    public volatile boolean agentIsRight;
    /**
     * Written from notification callbacks and read by request routines, hence volatile.
     */
    public volatile boolean partnerExisting;
    public volatile int agentVaIndex;
    public int retryCount;
    public final LorvevelAncSettings ancSettings;
    public LorvevelEarCanalCompensationInfo earCanalInfo;
    public final ArrayList edrNameRaw;
    public final ArrayList listenerList;
    public int counterI;
    public int counterK;
    public boolean multiHostEnabled;
    public final CommandQueue agentFlowControl;
    public final FlowDispatcher agentTaskControl;
    public final CommandQueue bisController;
    public final AncManager adaptiveEqController;

    @Override
    public final void getSealingStatusWithMusic(String musicPath, LorvevelDeviceListener listener) {
        // The music path is passed to the flow under this key. Like the other getters, this only
        // enqueues a request, and the result arrives later through updateResult.
        HashMap map = new HashMap<>();
        map.put("SEALING_MUSIC_PATH", musicPath);
        FlowRequest request = new FlowRequest(DeviceCommand.GET_SEALING_STATUS_WITH_MUSIC, LorvevelMessageID.SEALING_STATUS, map, listener);
        DeviceFlowManager.INSTANCE.enqueue(request);
    }

    @Override
    public final void getShareModeState(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(DeviceCommand.GET_SHARE_MODE_STATE, LorvevelMessageID.SHARE_MODE_STATE, listener);
        DeviceFlowManager.INSTANCE.enqueue(request);
    }

    @Override
    public final void getSidetoneState(LorvevelDeviceListener listener) {
        logger.d(logTag, "function = getSidetoneStatus");
        FlowRequest request = new FlowRequest(DeviceCommand.GET_SIDETONE_STATUS, LorvevelMessageID.SIDETONE_STATUS, listener);
        DeviceFlowManager.INSTANCE.enqueue(request);
    }

    @Override
    public final void getSmartSwitchStatus(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(DeviceCommand.GET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, listener);
        DeviceFlowManager.INSTANCE.enqueue(request);
    }

    @Override
    public final void getTouchStatus(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(DeviceCommand.GET_TOUCH_STATUS, LorvevelMessageID.TOUCH_STATUS, listener);
        DeviceFlowManager.INSTANCE.enqueue(request);
    }

    @Override
    public final void getTwsConnectStatus(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(DeviceCommand.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, listener);
        DeviceFlowManager.INSTANCE.enqueue(request);
    }

    @Override
    public final void getWindInfo(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(DeviceCommand.GET_WIND_INFO, LorvevelMessageID.WIND_INFO, listener);
        DeviceFlowManager.INSTANCE.enqueue(request);
    }

    public final void doSetGestureStatus(FlowRequest flow) {
        logger.d(logTag, "function = doSetGestureStatus-begin");
        List gestureSettings =
            (List) flow.params.get("GESTURELIST");
        logger.d(logTag, "variable = From API: gesture info: " + gestureListToString(toGestureItems(gestureSettings)));
        logger.d(logTag, "variable = Got Before: gesture info: " + gestureListToString(GestureInfoHolder.previousGestures));
        // This replaces the current list with a fresh conversion of the API list. Previous entries
        // are merged into it below.
        GestureInfoHolder.currentGestures = toGestureItems(gestureSettings);
        // Without a partner, any entry aimed at the partner bud cancels the whole request before
        // anything is queued.
        if (!partnerExisting) {
            ArrayList arrayList = GestureInfoHolder.currentGestures;
            // Gesture ids with this parity belong to the partner bud
            int partnerParity = agentIsRight ? 1 : 0;
            boolean hasPartnerGesture = false;
            for (int i = 0; i < arrayList.size(); i++) {
                // For example, when the agent is the right bud, odd ids such as 1, 3 and 5 are the
                // partner's.
                if (((GestureEntry) arrayList.get(i)).gestureId % 2 == partnerParity) {
                    hasPartnerGesture = true;
                    break;
                }
            }
            if (hasPartnerGesture) {
                logger.d(logTag, "error = SetGestureStatus: SetGestureInfo to partner; but partner does not exist.");
                cancelFlow(flow, "SetGestureInfo to partner; but partner does not exist.");
                return;
            }
        }

        // Previous gestures whose id is absent from the API list are appended, so the set sent
        // covers both old and new entries. Ids present in both lists take the new setting.
        for (int i = 0; i < GestureInfoHolder.previousGestures.size(); i++) {
            boolean hasSameId = false;
            for (int j = 0; j < gestureSettings.size(); j++) {
                if (((LorvevelGestureSettings) gestureSettings.get(j)).getGestureId() == ((GestureEntry) GestureInfoHolder.previousGestures.get(i)).gestureId) {
                    hasSameId = true;
                    break;
                }
            }
            if (!hasSameId) {
                GestureEntry gestureEntry = (GestureEntry) GestureInfoHolder.previousGestures.get(i);
                GestureInfoHolder.currentGestures.add(gestureEntry);
            }
        }
        logger.d(logTag, "variable = To set after Combined: gesture info: " + gestureListToString(GestureInfoHolder.currentGestures));
        LogFormatter.logFlag(new StringBuilder("variable = mIsPartnerExisting: "), partnerExisting, logger, logTag);
        bisController.queueKeyMapSetup(partnerExisting);
        logger.d(logTag, "function = doSetGestureStatus-end");
    }

    public final void doSetAncSettings(FlowRequest flow) {
        logger.d(logTag, "function = doSetAncSettings-begin");
        // All four params must be present with exactly these boxed types. A missing key fails on
        // unboxing, and a wrong type fails on the cast.
        int filter = (Integer) flow.params.get("ANC_PASSTHRU_FILTER");
        double gain = (Double) flow.params.get("ANC_PASSTHRU_GAIN");
        boolean saveSetting = (Boolean) flow.params.get("ANC_SAVE_OR_NOT");
        int mode = (Integer) flow.params.get("ANC_FILTER_MODE");
        ancSettings.setSaveOrNot(saveSetting);
        ancSettings.setAncMode(mode);
        double ancGain = ancSettings.getAncGain();
        double passGain = ancSettings.getPassthruGain();
        int filterType = 0;
        // The filter index must be a valid ordinal of UI_ANC_FILTER, or values()[filter] throws.
        // ANC1-4 map to types 1-4 and update only the ANC gain. Hybrid passthrough maps to 5-7 and
        // plain passthrough to 9-11, and both update only the passthrough gain. Type 8 is never
        // produced.
        switch (LorvevelAncSettings.UI_ANC_FILTER.values()[filter]) {
            case ANC1: filterType = 1; ancGain = gain; break;
            case ANC2: filterType = 2; ancGain = gain; break;
            case ANC3: filterType = 3; ancGain = gain; break;
            case ANC4: filterType = 4; ancGain = gain; break;
            case HybridPassThrough1: filterType = 5; passGain = gain; break;
            case HybridPassThrough2: filterType = 6; passGain = gain; break;
            case HybridPassThrough3: filterType = 7; passGain = gain; break;
            case PassThrough1: filterType = 9; passGain = gain; break;
            case PassThrough2: filterType = 10; passGain = gain; break;
            case PassThrough3: filterType = 11; passGain = gain; break;
            default: filterType = 0; break;
        }
        ancSettings.setAncGain(ancGain);
        ancSettings.setPassthruGain(passGain);
        ancSettings.setAncPassthruFilter(filterType);
        ancSettings.setGain(gain);
        ancSettings.setFilter(filter);
        // Filter type 0 only clears the stage. Nothing is sent or saved even when saveSetting is
        // true, but ancSettings has already been overwritten.
        if (filterType == 0) {
            agentFlowControl.queueClearStage();
            return;
        }
        // The read stage is queued on the task controller, while the set and save commands go to
        // the flow-control queue.
        if (saveSetting) {
            logger.d(logTag, "function = readAncNV");
            FlowDispatcher taskController = agentTaskControl;
            ConcurrentLinkedQueue stageQueue = taskController.stageQueue;
            LengthQueryCommand readNvStage = new LengthQueryCommand(taskController);
            // This key equals the 0xE1E0 key that the payload below is written to.
            readNvStage.nvKey = 57824;
            BudRole role = BudRole.AGENT;
            readNvStage.stageName = "MmiStageReadAncNv1568";
            stageQueue.offer(readNvStage);
            taskController.pollStageQueue();
        }
        agentFlowControl.queueByteCommand((byte) filterType, (byte) mode);
        // The gain goes to the device in hundredths and is truncated toward zero, so 1.5 becomes
        // 150 and -2.345 becomes -234. A gain above 327.67 does not fit in a short and wraps, so
        // 400.0 becomes -25536.
        agentFlowControl.queueShortValueCommand((short) (gain * 100));
        if (saveSetting) {
            logger.d(logTag, "function = saveAncSettingToNv");
            // Payload layout: byte 0 is the enable flag, byte 1 the filter type, bytes 2-3 stay
            // zero, bytes 4-5 hold the ANC gain x100, bytes 6-7 hold the passthrough gain x100,
            // and bytes 8-11 hold the mode. Byte order is whatever ByteCodec produces.
            byte[] ancPayload = new byte[12];
            // These values are read back from ancSettings after the switch. For the gain the
            // filter does not select, the payload carries the previously stored value.
            int filterType2 = ancSettings.getAncPassthruFilter();
            double ancGainSnapshot = ancSettings.getAncGain();
            double passGainSnapshot = ancSettings.getPassthruGain();
            int ancMode = ancSettings.getAncMode();
            // Filter type 0 already returned above, so on this path byte 0 is 1 unless ancSettings
            // changes in between.
            if (filterType2 != 0) {
                ancPayload[0] = 1;
            } else {
                ancPayload[0] = 0;
            }
            ancPayload[1] = (byte) filterType2;
            byte[] ancGainBytes = ByteCodec.toShortBytes((short) (ancGainSnapshot * 100));
            ancPayload[4] = ancGainBytes[0];
            ancPayload[5] = ancGainBytes[1];
            byte[] passGainBytes = ByteCodec.toShortBytes((short) (passGainSnapshot * 100));
            ancPayload[6] = passGainBytes[0];
            ancPayload[7] = passGainBytes[1];
            byte[] ancModeBytes = ByteCodec.toIntBytes(ancMode);
            ancPayload[8] = ancModeBytes[0];
            ancPayload[9] = ancModeBytes[1];
            ancPayload[10] = ancModeBytes[2];
            ancPayload[11] = ancModeBytes[3];
            agentFlowControl.queueDataSend(ancPayload, partnerExisting, 0xE1E0);
        }
        logger.d(logTag, "function = doSetAncSettings-end");
    }

    public final void doSendCustomCmd(FlowRequest flow) {
        byte[] data = (byte[]) flow.params.get("SEND_CUSTOM_CMD");
        // Both params must be present. A missing response type fails on unboxing.
        byte respType = (Byte) flow.params.get("RESP_CUSTOM_TYPE");
        agentFlowControl.sendCustomCommand(data, respType);
    }

    public final void doGetWindInfo() {
        logger.d(logTag, "doGetWindInfo-begin");
        AncManager ancManager = adaptiveEqController;
        ConcurrentLinkedQueue queue = ancManager.queue;
        // Each query queues one stage and starts polling. The answer comes back through a device
        // notification, not a return value.
        AncStage2 stage = new AncStage2(ancManager, 2);
        stage.infoType = 2;
        stage.stageName = "AncStageGetWindInfo";
        stage.commandId = 3605;
        stage.commandType = 91;
        queue.offer(stage);
        ancManager.startPollStageQueue();
        logger.d(logTag, "doGetWindInfo-end");
    }

    public final void doGetVoiceGuidanceStatus() {
        logger.d(logTag, "function = doGetVoiceGuidanceStatus-begin");
        FlowDispatcher taskController = agentTaskControl;
        ConcurrentLinkedQueue stageQueue = taskController.stageQueue;
        MmiStage stage = new MmiQueryStage(taskController, 15, false);
        stage.stageName = "MmiStageGetVoiceGuidance";
        stage.commandId = 37;
        stage.commandType = 91;
        stageQueue.offer(stage);
        taskController.pollStageQueue();
        logger.d(logTag, "function = doGetVoiceGuidanceStatus-end");
    }

    public final void doGetUcAppStatus() {
        logger.d(logTag, "function = doGetUcAppStatus-begin");
        FlowDispatcher taskController = agentTaskControl;
        ConcurrentLinkedQueue stageQueue = taskController.stageQueue;
        MmiStage stage = new MmiQueryStage(taskController, 13, false);
        stage.stageName = "MmiStageGetUcAppStatus";
        stage.commandId = 66;
        stage.commandType = 91;
        stageQueue.offer(stage);
        taskController.pollStageQueue();
        logger.d(logTag, "function = doGetUcAppStatus-end");
    }

    public final void doGetWearDetection() {
        logger.d(logTag, "function = doGetWearDetection-begin");
        FlowDispatcher taskController = agentTaskControl;
        ConcurrentLinkedQueue stageQueue = taskController.stageQueue;
        MmiStage stage = new MmiQueryStage(taskController, 16, false);
        stage.stageName = "MmiStageGetWearDetectionOnOff";
        stage.commandId = 33;
        stage.commandType = 91;
        stageQueue.offer(stage);
        taskController.pollStageQueue();
        logger.d(logTag, "function = doGetWearDetection-end");
    }

    @Override
    public final void onEnvironmentDetectionInfo(AncCoefData coef) {
        logger.d(logTag, "function = notifyEnvironmentDetectionInfo");
        // A report is delivered only while an environment-detection request is running. Otherwise
        // it is dropped.
        if (DeviceFlowManager.runningFlow != null && DeviceFlowManager.runningFlow.type == DeviceCommand.GET_ENVIRONMENT_DETECTION_INFO) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            // The fourth argument is always the left bud's value. When the agent is right, the
            // partner is the left bud, so the values swap.
            LorvevelEnvironmentDetectionInfo info = agentIsRight
                ? new LorvevelEnvironmentDetectionInfo(coef.detectionMode, coef.detectionState, coef.detectionLevel, coef.partnerValue, coef.agentValue)
                : new LorvevelEnvironmentDetectionInfo(coef.detectionMode, coef.detectionState, coef.detectionLevel, coef.agentValue, coef.partnerValue);
            msg.setMsgContent(info);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    @Override
    public final void onEarCompensationStatus(byte tfGain, byte combGain) {
        logger.d(logTag, "notifyAdaptiveEqDetectionRuntimeStatus");
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS);
        if (tfGain == 0) {
            // A zero tfGain means success. combGain widens with its sign, so a byte of 0xFF is
            // reported as -1.
            msg.setMsgContent((int) combGain);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else {
            updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        }
    }

    @Override
    public final void onAdaptiveEqSuspendUpdateStatus(byte status, byte mode) {
        logger.d(logTag, "notifyAdaptiveEqSuspendUpdateStatus");
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS);
        if (status == 0) {
            msg.setMsgContent((int) mode);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else {
            // Error text is attached only for the set-suspend request. Other running flows get a
            // failure with no content.
            if (DeviceFlowManager.runningFlow != null && DeviceFlowManager.runningFlow.type == DeviceCommand.SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS) {
                String errorMsg;
                switch (status) {
                    case 1:
                        errorMsg = "Please turn on Adaptive EQ.";
                        break;
                    case 2:
                        errorMsg = "Please turn off ANC.";
                        break;
                    case 3:
                        errorMsg = "Please check partner status.";
                        break;
                    case 4:
                        errorMsg = "Please check feature enable status.";
                        break;
                    default:
                        errorMsg = "unknown error";
                        break;
                }
                msg.setMsgContent(errorMsg);
            }
            updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        }
    }

    @Override
    public final void onAncParamUpdate(byte status, byte filter, byte mode) {
        logger.d(logTag, "notifyEarCanalCompensationStatus");
        if (DeviceFlowManager.runningFlow != null && DeviceFlowManager.runningFlow.type == DeviceCommand.GET_EAR_CANAL_COMPENSATION_STATUS) {
            // earCanalInfo is not final and must be set before either compensation request runs.
            earCanalInfo.setEarCanalCompensationStatus(status);
            earCanalInfo.setEarCanalCompensationFilter(mapAncFilterOrdinal(filter));
            earCanalInfo.setDefaultFilter(mapAncFilterOrdinal(mode));
            // The on/off flag is 1 only when the stored filter equals the reported filter and the
            // status is 1.
            if (earCanalInfo.getFilter() == mapAncFilterOrdinal(filter) && status == 0x01) {
                earCanalInfo.setEarCanalCompensationOnOff(1);
            } else {
                earCanalInfo.setEarCanalCompensationOnOff(0);
            }
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
            msg.setMsgContent(earCanalInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            return;
        }
        if (DeviceFlowManager.runningFlow != null && DeviceFlowManager.runningFlow.type == DeviceCommand.SET_EAR_CANAL_COMPENSATION_STATUS) {
            earCanalInfo.setEarCanalCompensationStatus(status);
            earCanalInfo.setEarCanalCompensationFilter(mapAncFilterOrdinal(filter));
            earCanalInfo.setDefaultFilter(mapAncFilterOrdinal(mode));
            // When compensation is on, a status other than 1 fails the request. Otherwise the
            // reported filter is queued when compensation is on, and the default mode when it is
            // off. This branch reports no success itself.
            if (earCanalInfo.getEarCanalCompensationOnOff() == 1 && status != 0x01) {
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
                msg.setMsgContent("Please do ear canal testing first.");
                updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
            } else if (earCanalInfo.getEarCanalCompensationOnOff() == 1) {
                adaptiveEqController.queueAdaptiveMode(filter);
            } else {
                adaptiveEqController.queueAdaptiveMode(mode);
            }
        }
    }

    @Override
    public final void onAncModeStatus(byte state, byte mode) {
        logger.d(logTag, "notifyAdaptiveEqStatus");
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
            return;
        }
        if (state == 0 && mode != 0x01) {
            // This only logs. The running request is neither completed nor failed here.
            logger.e(logTag, "warning = adaptive EQ status is not on (0x01).");
        }
    }

    @Override
    public final void onFinished() {
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void onCompleted() {
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void notifyLeDeviceName(int nameType, byte[] data) {
        logger.d(logTag, "function = notifyLeDeviceName");
        // counterI sums nameType over every call, and counterK holds only the latest value. Both
        // are cast to a byte for the prefix, so values above 127 turn negative.
        counterI += nameType;
        counterK = nameType;
        listenerList.clear();
        if (nameType > 0) {
            for (byte b: data) {
                edrNameRaw.add(b);
                listenerList.add(b);
            }
        }
        // The array is sized before the count byte is inserted, so after insertion the list and
        // the array have the same length.
        byte[] edrNameArray = new byte[edrNameRaw.size() + 1];
        if (counterI > 0) {
            edrNameRaw.add(0, (byte) counterI);
            for (int i = 0; i < edrNameRaw.size(); i++) {
                edrNameArray[i] = (Byte) edrNameRaw.get(i);
            }
        } else {
            edrNameArray[0] = (byte) 0;
        }
        // The LE name holds only this call's bytes, with nameType in front. For example, nameType
        // 3 with data {a, b, c} gives {3, a, b, c}. A nameType of 0 or less gives the single byte
        // {0}.
        byte[] leNameArray = new byte[listenerList.size() + 1];
        if (counterK > 0) {
            listenerList.add(0, (byte) counterK);
            for (int i = 0; i < listenerList.size(); i++) {
                leNameArray[i] = (Byte) listenerList.get(i);
            }
        } else {
            leNameArray[0] = (byte) 0;
        }
        // Only one of the two names is reported, chosen by multiHostEnabled.
        if (multiHostEnabled) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.BT_MULTI_HOST_NAME);
            msg.setMsgContent(edrNameArray);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.BT_LE_HOST_NAME);
            msg.setMsgContent(leNameArray);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    @Override
    public final void notifySetNotificationActivation(byte status) {
        LorvevelBaseMsg lorvevelBaseMsg = LogFormatter.newLoggedMsg(logger, logTag, "function = notifySetNotificationActivation");
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.NOTIFICATION_ACTIVATION);
        lorvevelBaseMsg.setMsgContent(status);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    @Override
    public final void onReset() {
        logger.d(logTag, "function = notifySetKeyMap");
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void onChecked(boolean isExistingS) {
        logger.d(logTag, "function = notifyPartnerIsExisting");
        partnerExisting = isExistingS;
        // The busy flag mirrors the partner state on every report, even when no request is
        // running.
        DeviceFlowManager.INSTANCE.busy = partnerExisting;
        FlowRequest runningFlow = DeviceFlowManager.runningFlow;
        if (runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
            return;
        }
        // A partner report reaches the caller only while a TWS status request is running.
        if (runningFlow.type == DeviceCommand.GET_TWS_CONNECT_STATUS) {
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
            lorvevelBaseMsg.setMsgContent(partnerExisting);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    @Override
    public final void onStatusPair(byte statusBuds, byte indexPair) {
        logger.d(logTag, "function = notifyGetVaIndex");
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
            return;
        }
        if (statusBuds == BudRole.AGENT.getId()) {
            // With a partner present, the result waits for the partner report, which checks that
            // both buds agree.
            if (!partnerExisting) {
                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                LogFormatter.fillIdValue(lorvevelBaseMsg, LorvevelMessageID.MULTI_AI_STATUS, indexPair);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            }
            agentVaIndex = indexPair;
        } else if (statusBuds == BudRole.PARTNER.getId()) {
            // The partner report succeeds only if it matches the index stored from the agent
            // report. The agent report therefore has to arrive first, or the comparison uses a
            // stale value (0 before any agent report).
            if (indexPair == agentVaIndex) {
                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                LogFormatter.fillIdValue(lorvevelBaseMsg, LorvevelMessageID.MULTI_AI_STATUS, indexPair);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            } else {
                logger.d(logTag, "error = notifyGetVaIndex: Agent and Partner have the different AI setting.");
                failFlow(DeviceFlowManager.runningFlow, "Agent and Partner have the different AI setting.");
            }
        }
    }

    @Override
    public final void notifySetVoiceGuidanceStatus(byte status) {
        LorvevelBaseMsg lorvevelBaseMsg = LogFormatter.newLoggedMsg(logger, logTag, "function = notifySetVoiceGuidanceStatus");
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.VOICE_GUIDANCE);
        lorvevelBaseMsg.setMsgContent(status);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    @Override
    public final void notifySetAinrStatus(byte status) {
        LorvevelBaseMsg lorvevelBaseMsg = LogFormatter.newLoggedMsg(logger, logTag, "function = notifySetAinrStatus");
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.AINR_STATE);
        lorvevelBaseMsg.setMsgContent(status);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    @Override
    public final void onDone() {
        logger.d(logTag, "function = notifySetVaIndex");
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void onResponseTimeout() {
        LorvevelLogger aiAudioManager = logger;
        String str = logTag;
        if (DeviceFlowManager.runningFlow == null) {
            aiAudioManager.d(str, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg msg = null;
        if (DeviceFlowManager.runningFlow != null) {
            aiAudioManager.d(str, "error = onResponseTimeout: " + DeviceFlowManager.runningFlow.type);
            msg = new LorvevelBaseMsg();
            // The timeout is reported under the running request's own message id, so the caller's
            // listener for that id receives it.
            msg.setMessageId(DeviceFlowManager.runningFlow.messageId);
            msg.setMsgContent("TIMEOUT: " + DeviceFlowManager.runningFlow.type);
        }
        updateResult(LorvevelStatusCode.STATUS_TIMEOUT, msg);
    }

    @Override
    public final void notifyVoiceGuidance(byte status) {
        LorvevelBaseMsg lorvevelBaseMsg = LogFormatter.newLoggedMsg(logger, logTag, "function = notifyVoiceGuidance");
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.VOICE_GUIDANCE);
        lorvevelBaseMsg.setMsgContent(status);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

}
