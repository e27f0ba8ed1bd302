package app.lorvevel.control;

import com.lorvevel.libNativeAnc158x.NativeAnc158x;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncPerformanceInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.DeviceType;
import agent.AgentTaskControl;
import anc.AncController;
import app.anc.AncListener;
import app.anc.AncListenerMgr;
import ancdata.AncUserTriggerData;
import app.anc2.EnvironmentDetectionData;
import ancdata.UserTriggerConfig;
import bis.BisStateStage;
import bytes.ByteUtils;
import app.fota.A2dpStateRunnable;
import app.lorvevel.control.ControlEventListener;
import helper.SdkHelper;
import mmi.MmiConnector;
import mmi.MmiListener;
import app.lorvevel.control.ConnectionListener;
import role.DeviceRole;
import stage.ByteParamMmiStage;
import stage.MmiStage;
import stage.SimpleMmiStage;
import text.StringHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Turns device callbacks into SDK results through updateResult. Most handlers act only when
 * DeviceFlowManager.runningFlow has the matching type, and several read their inputs from that
 * flow's params.
 */
public final class DeviceControlImpl extends SdkBaseControl implements LorvevelDeviceControl, MmiListener, ConnectionListener, ControlEventListener, AncListener {
    public final String logTag;
    public final LorvevelLogger logger2;
    public volatile boolean agentIsRight;
    public volatile boolean partnerExisting;
    public byte[] agentFilterCoef;
    /**
     * Must hold at least 1200 bytes: 640 from part 1 plus 560 from part 2.
     */
    public final byte[] agentResponseData;
    public byte[] partnerFilterCoef;
    /**
     * Same size rule as the agent response buffer.
     */
    public final byte[] partnerResponseData;
    public final LorvevelAncSettings ancSettings;
    public LorvevelEarCanalCompensationInfo earCanalInfo;
    public final ArrayList edrNameBytes;
    public final ArrayList edrNameWithLength;
    public int edrNameLength;
    public int edrNameResultLength;
    public boolean suppressEdrNameNotify;
    public final MmiConnector agentFlowControl;
    public final AgentTaskControl agentTaskControl;
    public final MmiConnector bisController;
    public final AncController ancController;

    public final void doGetLeAudioBisState() {
        LorvevelLogger logger = this.logger2;
        String tag = this.logTag;
        logger.d(tag, "doGetLeAudioBisState-begin");
        DeviceRole role = DeviceFlowManager.INSTANCE.busy ? DeviceRole.BOTH : DeviceRole.AGENT;
        MmiConnector connector = this.bisController;
        DeviceRole partner = DeviceRole.PARTNER;
        ConcurrentLinkedQueue queue = connector.stageQueue;
        if (role == partner) {
            // Relayed to the partner earbud
            BisStateStage stage = new BisStateStage(connector, 1);
            stage.raceId = 3329;
            stage.raceType = 93;
            stage.relayRaceId = 8712;
            stage.relayRaceType = 91;
            stage.isRelay = true;
            stage.name = "MmiStageGetLeAudioBisStateRelay";
            stage.role = partner;
            queue.offer(stage);
        } else {
            BisStateStage stage = new BisStateStage(connector, 0);
            stage.raceId = 8712;
            stage.name = "MmiStageGetLeAudioBisState";
            stage.role = DeviceRole.AGENT;
            queue.offer(stage);
        }
        connector.runStages();
        logger.d(tag, "doGetLeAudioBisState-end");
    }

    @Override
    public final void notifySetAutoPowerOffStatus() {
        this.logger2.d(this.logTag, "function = notifySetAutoPowerOffStatus");
        // Without a running flow, no result is reported at all. The interval comes from the flow's
        // params and is null if the key is absent.
        if (DeviceFlowManager.runningFlow == null) {
            this.logger2.d(this.logTag, "error = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        Integer interval = (Integer) DeviceFlowManager.runningFlow.params.get("AUTO_POWER_OFF_INTERVAL");
        msg.setMsgContent(interval);
        LorvevelStatusCode lorvevelStatusCode = LorvevelStatusCode.STATUS_SUCCESS;
        updateResult(lorvevelStatusCode, msg);
    }

    public final void doGetMultiAiStatus(FlowRequest flowRequest) {
        this.logger2.d(this.logTag, "function = doGetMultiAiStatus-begin");
        // Only earbuds need a partner here. A headset goes ahead even without one, and the flag is
        // passed on as is.
        if (DeviceFlowManager.INSTANCE.deviceType == DeviceType.EARBUDS && !this.partnerExisting) {
            cancelFlow(flowRequest, "Partner is not found.");
            this.logger2.d(this.logTag, "error = doGetMultiAiStatus: Partner is not found.");
            this.logger2.d(this.logTag, "function = doGetMultiAiStatus-end");
            return;
        }
        this.agentFlowControl.getMultiAiStatus(this.partnerExisting);
        this.logger2.d(this.logTag, "function = doGetMultiAiStatus-end");
    }

    @Override
    public final void notifyAncUserTrigger(AncUserTriggerData data) {
        FlowRequest runningFlow = DeviceFlowManager.runningFlow;
        // Data arriving outside a START_ANC_USER_TRIGGER flow is dropped without a result.
        if (runningFlow != null && runningFlow.type == FlowType.START_ANC_USER_TRIGGER) {
            LorvevelAncUserTriggerSettings settings = new LorvevelAncUserTriggerSettings();
            settings.setStatus(data.status);
            settings.setFilter(data.filter);
            settings.setLeftAncOffset(data.leftOffset);
            settings.setLeftAncData(data.leftData);
            settings.setRightAncOffset(data.rightOffset);
            settings.setRightAncData(data.rightData);
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            msg.setMsgContent(settings);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            double firstValue = ByteUtils.toShort((byte) 0, (byte) 0) / 100.0;
            double secondValue = ByteUtils.toShort((byte) 0, (byte) 0) / 100.0;
            short firstRaw = ByteUtils.toShort((byte) 0, (byte) 0);
            short secondRaw = ByteUtils.toShort((byte) 32, (byte) -84);
            EnvironmentDetectionData deviceData = new EnvironmentDetectionData(0, firstValue, secondValue, firstRaw, secondRaw);
            this.logger2.d(this.logTag, "notifyUpdateDeviceData: module id = 300");
            // The device-data update is sent only after the trigger result has been reported.
            AncListenerMgr.getInstance().notifyUpdateDeviceData(300, deviceData);
        }
    }

    public final void doGetMultiHostName() {
        this.logger2.d(this.logTag, "function = doGetMultiHostName-begin");
        AgentTaskControl taskControl = this.agentTaskControl;
        ConcurrentLinkedQueue queue = taskControl.stageQueue;
        // Stages 5 and 6 are queued in this order before the queue runs.
        queue.offer(new SimpleMmiStage(taskControl, 5));
        queue.offer(new SimpleMmiStage(taskControl, 6));
        taskControl.runStages();
        this.logger2.d(this.logTag, "function = doGetMultiHostName-end");
    }

    @Override
    public final void notifyAutoPowerOff(short s) {
        LorvevelBaseMsg msg = SdkHelper.logAndCreateMsg(this.logger2, this.logTag, "function = notifyAutoPowerOff");
        msg.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        msg.setMsgContent(Short.valueOf(s));
        LorvevelStatusCode lorvevelStatusCode = LorvevelStatusCode.STATUS_SUCCESS;
        updateResult(lorvevelStatusCode, msg);
    }

    public final void doGetNotificationActivation(FlowRequest flowRequest) {
        this.logger2.d(this.logTag, "function = doGetNotificationActivation-begin");
        // The sub id must be stored as a Byte; a missing key fails on unboxing.
        byte subId = (Byte) flowRequest.params.get("KEY_NOTIFICATION_ACT_SUBID");
        AgentTaskControl taskControl = this.agentTaskControl;
        ConcurrentLinkedQueue queue = taskControl.stageQueue;
        ByteParamMmiStage stage = new ByteParamMmiStage(taskControl, 1);
        stage.name = "MmiStageGetNotificationActivation";
        stage.raceId = 97;
        stage.raceType = 91;
        stage.param = subId;
        queue.offer(stage);
        taskControl.runStages();
        this.logger2.d(this.logTag, "function = doGetNotificationActivation-end");
    }

    @Override
    public final void notifyDpemReset(byte b) {
        LorvevelBaseMsg msg = SdkHelper.logAndCreateMsg(this.logger2, this.logTag, "function = notifyDpemReset");
        msg.setMessageId(LorvevelMessageID.DPEM_RESET);
        // Only 0 counts as success; any other byte reports failure.
        if (b == 0) {
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else {
            updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        }
    }

    public final void doGetNotificationMap() {
        this.logger2.d(this.logTag, "function = doGetNotificationMap-begin");
        AgentTaskControl taskControl = this.agentTaskControl;
        ConcurrentLinkedQueue queue = taskControl.stageQueue;
        MmiStage stage = new SimpleMmiStage(taskControl, 8, false);
        stage.name = "MmiStageGetNotificationMap";
        stage.raceId = 98;
        stage.raceType = 91;
        queue.offer(stage);
        taskControl.runStages();
        this.logger2.d(this.logTag, "function = doGetNotificationMap-end");
    }

    @Override
    public final void notifyFullAdaptiveAncPerformanceData(DeviceRole role, byte part, byte[] data) {
        this.logger2.d(this.logTag, "notifyFullAdaptiveAncPerformanceData");
        // Needs a running flow holding both keys. A missing flow or key fails when the value is
        // unboxed.
        int filterIndex = (Integer) DeviceFlowManager.runningFlow.params.get("KEY_FULL_ADAPTIVE_ANC_INDEX");
        boolean partnerExist = (Boolean) DeviceFlowManager.runningFlow.params.get("PARTNER_EXIST");
        // UI filter ordinals map to block indexes 0 to 3. Any other value is used unchanged as the
        // block index.
        if (filterIndex == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()) {
            filterIndex = 0;
        } else if (filterIndex == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()) {
            filterIndex = 1;
        } else if (filterIndex == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()) {
            filterIndex = 2;
        } else if (filterIndex == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
            filterIndex = 3;
        }
        // Each filter block is 103 bytes; its coefficients start 7 bytes in
        int blockOffset = filterIndex * 103;
        int coefStart = blockOffset + 7;
        boolean complete;
        if (role == DeviceRole.AGENT) {
            if (part == 0) {
                // The end index is coefStart + 100, so exactly 100 coefficient bytes are kept. For
                // filter index 1 that is bytes 110 up to 210.
                blockOffset += 107;
                this.agentFilterCoef = Arrays.copyOfRange(data, coefStart, blockOffset);
                complete = false;
            } else if (part == 1) {
                // Part 1 fills the first 640 bytes of the response buffer from payload bytes 4 to
                // 643. copyOfRange pads a shorter payload with zeros.
                System.arraycopy(Arrays.copyOfRange(data, 4, 644), 0, this.agentResponseData, 0, 640);
                complete = false;
            } else if (part == 2) {
                // Part 2 supplies the last 560 bytes, so the buffer holds 1200 bytes, which is 300
                // four-byte values. Without a partner, this is the last piece.
                System.arraycopy(Arrays.copyOfRange(data, 4, 644), 0, this.agentResponseData, 640, 560);
                complete = !partnerExist;
            } else {
                complete = false;
            }
        } else if (role == DeviceRole.PARTNER) {
            if (part == 0) {
                blockOffset += 107;
                this.partnerFilterCoef = Arrays.copyOfRange(data, coefStart, blockOffset);
                complete = false;
            } else if (part == 1) {
                System.arraycopy(Arrays.copyOfRange(data, 4, 644), 0, this.partnerResponseData, 0, 640);
                complete = false;
            } else if (part == 2) {
                System.arraycopy(Arrays.copyOfRange(data, 4, 644), 0, this.partnerResponseData, 640, 560);
                // With a partner, the result is built only here, from whatever agent data is held
                // at that moment. The agent's three parts must arrive before the partner's part 2.
                complete = true;
            } else {
                complete = false;
            }
        } else {
            complete = false;
        }
        if (complete) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.FULL_ADAPTIVE_ANC_PERFORMANCE);
            byte[] agentCoef = this.agentFilterCoef;
            double[] response = new double[300];
            for (int index = 0; index < 300; index++) {
                byte[] agentData = this.agentResponseData;
                int byteIndex = index * 4;
                // Each value's four bytes are passed to toFloat from the highest offset down.
                // Value 2 reads bytes 11, 10, 9, 8.
                response[index] = ByteUtils.toFloat(agentData[byteIndex + 3], agentData[byteIndex + 2], agentData[byteIndex + 1], agentData[byteIndex]);
            }
            Object[] agentResult = NativeAnc158x.getParallelFFResponse(agentCoef, response, 1.566751070108149);
            LorvevelFullAdaptiveAncPerformanceInfo info;
            if (partnerExist) {
                byte[] partnerCoef = this.partnerFilterCoef;
                // The response array is reused for the partner. The agent result has already been
                // computed from it.
                for (int index = 0; index < 300; index++) {
                    byte[] partnerData = this.partnerResponseData;
                    int byteIndex = index * 4;
                    response[index] = ByteUtils.toFloat(partnerData[byteIndex + 3], partnerData[byteIndex + 2], partnerData[byteIndex + 1], partnerData[byteIndex]);
                }
                Object[] partnerResult = NativeAnc158x.getParallelFFResponse(partnerCoef, response, 1.566751070108149);
                // When the agent is right, the first three arrays belong to the partner; otherwise
                // they belong to the agent. Each side passes its results in the order 2, 1, 0.
                info = agentIsRight ? new LorvevelFullAdaptiveAncPerformanceInfo(true, (double[]) partnerResult[2],
                        (double[]) partnerResult[1], (double[]) partnerResult[0],
                        (double[]) agentResult[2], (double[]) agentResult[1],
                        (double[]) agentResult[0])
                        : new LorvevelFullAdaptiveAncPerformanceInfo(true, (double[]) agentResult[2],
                        (double[]) agentResult[1], (double[]) agentResult[0],
                        (double[]) partnerResult[2], (double[]) partnerResult[1],
                        (double[]) partnerResult[0]);
            } else {
                // With no partner, the flag is false and the missing side's three arrays are null.
                info = agentIsRight ? new LorvevelFullAdaptiveAncPerformanceInfo(false, null, null, null,
                        (double[]) agentResult[2], (double[]) agentResult[1],
                        (double[]) agentResult[0])
                        : new LorvevelFullAdaptiveAncPerformanceInfo(false, (double[]) agentResult[2],
                        (double[]) agentResult[1], (double[]) agentResult[0], null, null, null);
            }
            msg.setMsgContent(info);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    public final void doGetRunningOTAInfo(FlowRequest flowRequest) {
        this.logger2.d(this.logTag, "function = doGetRunningOTAInfo-begin");
        DeviceFlowManager deviceFlowManager = DeviceFlowManager.INSTANCE;
        // Same partner rule as the multi-AI query: only earbuds without a partner are cancelled.
        if (deviceFlowManager.deviceType == DeviceType.EARBUDS && !this.partnerExisting) {
            cancelFlow(flowRequest, "Partner is not found.");
            this.logger2.d(this.logTag, "error = doGetRunningOTAInfo: Partner is not found.");
            this.logger2.d(this.logTag, "function = doGetRunningOTAInfo-end");
            return;
        }
        LorvevelOTAInfo lorvevelOTAInfo = new LorvevelOTAInfo();
        lorvevelOTAInfo.setFotaStatus(deviceFlowManager.fotaStatus);
        LorvevelOTAInfoMsg lorvevelOTAInfoMsg = new LorvevelOTAInfoMsg(lorvevelOTAInfo);
        LorvevelStatusCode lorvevelStatusCode = LorvevelStatusCode.STATUS_SUCCESS;
        updateResult(lorvevelStatusCode, lorvevelOTAInfoMsg);
        this.logger2.d(this.logTag, "function = doGetRunningOTAInfo-end");
    }

    @Override
    public final void notifyEdrDeviceName(int length, byte[] name) {
        this.logger2.d(this.logTag, "function = notifyEdrDeviceName");
        ArrayList nameBytes = edrNameBytes;
        // Both lists are cleared so bytes from an earlier name never carry over.
        nameBytes.clear();
        ArrayList lengthAndName = edrNameWithLength;
        lengthAndName.clear();
        edrNameLength = length;
        edrNameResultLength = length;
        int index = 0;
        // Every byte of the name array is taken, whatever length says; the prefix still carries
        // length.
        if (length > 0) {
            for (byte b : name) {
                nameBytes.add(Byte.valueOf(b));
                lengthAndName.add(Byte.valueOf(b));
            }
        }
        // Result is the name prefixed with its length byte
        byte[] result = new byte[lengthAndName.size() + 1];
        // The array is sized before the length byte is prepended, so after the insert the list
        // fills it exactly. A name "ab" with length 2 gives {2, 'a', 'b'}.
        int resultLength = edrNameResultLength;
        if (resultLength > 0) {
            // The length is cast to a byte, so values above 127 turn negative and values above 255
            // are truncated.
            lengthAndName.add(0, Byte.valueOf((byte) resultLength));
            for (; index < lengthAndName.size(); index++) {
                result[index] = (Byte) lengthAndName.get(index);
            }
        } else {
            // With a length of zero or less, the result is the single byte 0 and the name is
            // dropped.
            result[0] = 0;
        }
        // The stored name and lengths are updated even when the notification is suppressed.
        if (!suppressEdrNameNotify) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.BT_EDR_HOST_NAME);
            msg.setMsgContent(result);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    /**
     * The partner check runs first, so a headset without a partner is cancelled with the
     * missing-earbud message, not the headset one.
     */
    public final void doGetSealingStatus(FlowRequest flowRequest) {
        this.logger2.d(this.logTag, "function = doGetSealingStatus-begin");
        if (!this.partnerExisting) {
            this.logger2.d(this.logTag, "error = doGetSealingStatus: Please check both of earbuds exist.");
            cancelFlow(flowRequest, "Please check both of earbuds exist.");
        } else if (DeviceFlowManager.INSTANCE.deviceType == DeviceType.HEADSET) {
            this.logger2.d(this.logTag, "error = doGetSealingStatus: Headset doesn't support getSealingStatus. Please use Earbuds instead.");
            cancelFlow(flowRequest, "Headset doesn't support getSealingStatus. Please use Earbuds instead.");
        } else {
            this.agentFlowControl.getSealingStatus();
            this.logger2.d(this.logTag, "function = doGetSealingStatus-end");
        }
    }

    @Override
    public final void notifyAncStatus(byte filter, short gain) {
        this.logger2.d(this.logTag, "notifyAncStatus");
        FlowRequest runningFlow = DeviceFlowManager.runningFlow;
        // During an ear canal compensation query, only the filter is recorded and the gain is
        // ignored.
        if (runningFlow != null && runningFlow.type == FlowType.GET_EAR_CANAL_COMPENSATION_STATUS) {
            earCanalInfo.setFilter(toUiFilter(filter));
        } else {
            this.logger2.d(this.logTag, "function = notifyAncStatus");
            if (DeviceFlowManager.runningFlow == null) {
                this.logger2.d(this.logTag, "state = mRunningFlow is null");
                return;
            }
            LorvevelAncSettings settings = ancSettings;
            // Gain arrives in hundredths, so 250 becomes 2.5. Nothing is reported here; the values
            // wait in the shared settings.
            settings.setAncGain(gain / 100.0);
            settings.setAncPassthruFilter(filter);
        }
    }

    @Override
    public final void notifyTouchStatus(byte b) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        SdkHelper.setIdAndContent(msg, LorvevelMessageID.TOUCH_STATUS, b);
        // Only 0 and 1 are valid. Other values still go out as content, with a failure status.
        if (b != 0 && b != 1) {
            updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        } else {
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    public final void doGetSealingStatusWithMusic(FlowRequest flowRequest) {
        this.logger2.d(this.logTag, "function = doGetSealingStatus-begin");
        if (!this.partnerExisting) {
            this.logger2.d(this.logTag, "error = doGetSealingStatusWithMusic: Please check both of earbuds exist.");
            cancelFlow(flowRequest, "Please check both of earbuds exist.");
            return;
        }
        if (DeviceFlowManager.INSTANCE.deviceType == DeviceType.HEADSET) {
            this.logger2.d(this.logTag, "error = doGetSealingStatusWithMusic: Headset doesn't support getSealingStatusWithMusic. Please use Earbuds instead.");
            cancelFlow(flowRequest, "Headset doesn't support getSealingStatusWithMusic. Please use Earbuds instead.");
            return;
        }
        // The path must be present; a null path makes the File constructor throw.
        String str = (String) flowRequest.params.get("SEALING_MUSIC_PATH");
        boolean exists = new File(str).exists();
        // Music starts on its own thread before the sealing request, so playback runs while the
        // status is measured.
        if (exists) {
            new Thread(new A2dpStateRunnable(8, this, (String) flowRequest.params.get("SEALING_MUSIC_PATH"))).start();
            SdkHelper.logWithPrefix("state = start music for sealing status: ", str, this.logger2, this.logTag);
            this.agentFlowControl.getSealingStatus();
            this.logger2.d(this.logTag, "function = doGetSealingStatus-end");
            return;
        }
        String str2 = StringHelper.concat("Music file is not found: ", str);
        SdkHelper.logWithPrefix("error = doGetSealingStatusWithMusic: ", str2, this.logger2, this.logTag);
        cancelFlow(flowRequest, str2);
    }

    @Override
    public final void onAncTurnOn() {
        LorvevelLogger logger = this.logger2;
        String tag = this.logTag;
        logger.d(tag, "OnAncTurnOn");
        FlowRequest runningFlow = DeviceFlowManager.runningFlow;
        // Each flow type gets its own result. Any other running flow is ignored without a log.
        if (runningFlow != null && runningFlow.type == FlowType.RESTORE_ANC_USER_TRIGGER_COEF) {
            LorvevelAncUserTriggerSettings settings = new LorvevelAncUserTriggerSettings();
            // Restore reports status 1 with the configured filter only, with no offsets or
            // coefficients.
            settings.setStatus(1);
            settings.setFilter(UserTriggerConfig.filter);
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            msg.setMsgContent(settings);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else {
            FlowRequest updateFlow = DeviceFlowManager.runningFlow;
            if (updateFlow != null && updateFlow.type == FlowType.UPDATE_ANC_USER_TRIGGER_COEF) {
                LorvevelAncUserTriggerSettings settings = new LorvevelAncUserTriggerSettings();
                // Update reports status 0 and echoes the thresholds and coefficients taken from
                // the flow's params.
                settings.setStatus(0);
                settings.setFilter(UserTriggerConfig.filter);
                settings.setLeftAncOffset((Integer) DeviceFlowManager.runningFlow.params.get("LEFT_USER_UNAWARE_THRESHOLD"));
                settings.setRightAncOffset((Integer) DeviceFlowManager.runningFlow.params.get("RIGHT_USER_UNAWARE_THRESHOLD"));
                settings.setLeftAncData((byte[]) DeviceFlowManager.runningFlow.params.get("LEFT_USER_TRIGGER_COEF"));
                settings.setRightAncData((byte[]) DeviceFlowManager.runningFlow.params.get("RIGHT_USER_TRIGGER_COEF"));
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
                msg.setMsgContent(settings);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            } else {
                FlowRequest compensationFlow = DeviceFlowManager.runningFlow;
                if (compensationFlow != null && compensationFlow.type == FlowType.SET_EAR_CANAL_COMPENSATION_STATUS) {
                    LorvevelBaseMsg msg = new LorvevelBaseMsg();
                    msg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
                    // With compensation on, its own filter is reported; otherwise the default
                    // filter is.
                    int filter = earCanalInfo.getEarCanalCompensationOnOff() == 1 ? earCanalInfo.getEarCanalCompensationFilter()
                            : earCanalInfo.getDefaultFilter();
                    earCanalInfo.setFilter(filter);
                    msg.setMsgContent(earCanalInfo);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                } else if (DeviceFlowManager.runningFlow == null) {
                    logger.d(tag, "state = mRunningFlow is null");
                }
            }
        }
    }

    @Override
    public final void notifySetDownlinkStatus(byte b) {
        LorvevelBaseMsg msg = SdkHelper.logAndCreateMsg(this.logger2, this.logTag, "function = notifySetDownlinkStatus");
        msg.setMessageId(LorvevelMessageID.DL_NR);
        msg.setMsgContent(Byte.valueOf(b));
        LorvevelStatusCode lorvevelStatusCode = LorvevelStatusCode.STATUS_SUCCESS;
        updateResult(lorvevelStatusCode, msg);
    }

    public final void doGetShareModeState() {
        this.logger2.d(this.logTag, "function = doGetShareModeState-begin");
        AgentTaskControl taskControl = this.agentTaskControl;
        ConcurrentLinkedQueue queue = taskControl.stageQueue;
        MmiStage stage = new SimpleMmiStage(taskControl, 9, false);
        stage.name = "MmiStageGetShareMode";
        stage.raceId = 2305;
        stage.raceType = 91;
        queue.offer(stage);
        taskControl.runStages();
        this.logger2.d(this.logTag, "function = doGetShareModeState-end");
    }
}
