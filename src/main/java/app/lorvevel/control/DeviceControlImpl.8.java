package app.lorvevel.control;

import action.DelayedStateAction;
import app.anc.AncListener;
import anc.AncManager;
import app.anc2.AncTriggerPacket;
import app.anc2.EnvironmentDetectionData;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAdaptiveEqInfo;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioGroup;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroupBisInfo;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.message.LorvevelWindInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import app.lorvevel.control.ConnectionListener;
import gesture.GestureEntry;
import app.lorvevel.control.ControlEventListener;
import app.lorvevel.control.GestureInfoHolder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import app.lorvevel.control.LogFormatter;
import mmi.MmiConnector;
import mmi.MmiListener;
import app.mmi2.MmiManager;
import app.lorvevel.control.AncRoleType;
import app.anc.stage.AdaptiveEqStage;
import app.anc.stage.AncChannelStage;
import app.popup.StateUpdateTask;
import utils.ByteUtils;

/**
 * Links device callbacks to DeviceFlowManager. Answers to a running flow go through updateResult,
 * and unsolicited notifications go through updateGlobalResult.
 */
public final class DeviceControlImpl extends SdkBaseControl implements LorvevelDeviceControl, MmiListener, ConnectionListener, ControlEventListener, AncListener {
    public byte[] agentBuffer;
    public final MmiConnector agentFlowControl;
    public final byte[] agentPayloadBuffer;
    public final MmiManager agentTaskControl;
    public volatile boolean agentIsRight;
    public final AncManager adaptiveEqController;
    public byte[] bufferC;
    public final byte[] bufferD;
    public int retryCount;
    public final MmiConnector bisController;
    public int bisScanMode;
    public LorvevelLeAudioBroadcastSource broadcastSource;
    public final String logTag;
    public final LorvevelLogger logger2;
    public volatile boolean partnerExisting;

    /**
     * Raw payloads are reported as a successful SEND_CUSTOM_CMD result for whichever flow is
     * running.
     */
    @Override
    public final void onPayload(byte[] payload) {
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
        lorvevelBaseMsg.setMsgContent(payload);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    /**
     * The stage queue is shared, so this stage runs after any stages already waiting.
     */
    public final void queryAdaptiveEqRuntimeStatus() {
        this.logger2.d(this.logTag, "doGetAdaptiveEqDetectionRuntimeStatus-begin");
        AncManager ancManager = this.adaptiveEqController;
        ConcurrentLinkedQueue stageQueue = ancManager.stageQueue;
        AdaptiveEqStage stage = new AdaptiveEqStage(ancManager, 0);
        stage.commandType = 24;
        stage.tag = "AdvancedStageGetAdaptiveEqDetectionRuntimeStatus";
        stage.raceId = 2305;
        stage.raceType = 91;
        stageQueue.offer(stage);
        ancManager.startPollStageQueue();
        this.logger2.d(this.logTag, "doGetAdaptiveEqDetectionRuntimeStatus-end");
    }

    /**
     * The request supplies only the message id; the cancel result goes to whichever flow is
     * running inside updateResult.
     */
    public final void cancelFlow(FlowRequest request, String str) {
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(request.messageId);
        lorvevelBaseMsg.setMsgContent("CANCEL: " + str);
        updateResult(LorvevelStatusCode.STATUS_CANCEL, lorvevelBaseMsg);
    }

    @Override
    public final void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings settings, LorvevelDeviceListener lorvevelDeviceListener) {
        LorvevelLogger lorvevelLogger = this.logger2;
        HashMap params = LogFormatter.logAndCreateMap(lorvevelLogger, this.logTag, "updateAncUserTriggerCoef-begin");
        params.put("LEFT_USER_UNAWARE_THRESHOLD", settings.getLeftAncOffset());
        params.put("RIGHT_USER_UNAWARE_THRESHOLD", settings.getRightAncOffset());
        params.put("LEFT_USER_TRIGGER_COEF", settings.getLeftAncData());
        params.put("RIGHT_USER_TRIGGER_COEF", settings.getRightAncData());
        FlowRequest request = new FlowRequest(DeviceCommand.UPDATE_ANC_USER_TRIGGER_COEF, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, params, lorvevelDeviceListener);
        DeviceFlowManager.INSTANCE.addFlow(request);
        lorvevelLogger.d(this.logTag, "updateAncUserTriggerCoef-end");
    }

    @Override
    public final void notifyUcAppStatus(byte b) {
        LorvevelBaseMsg lorvevelBaseMsg = LogFormatter.logAndCreateMsg(this.logger2, this.logTag, "function = notifyUcAppStatus");
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.UC_APP_STATUS);
        lorvevelBaseMsg.setMsgContent(b);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    /**
     * Status stage goes before detection stage, and both are queued before polling starts, so they
     * run in that order.
     */
    public final void queryAdaptiveEqStatus() {
        this.logger2.d(this.logTag, "doGetAdaptiveEqDetectionStatus-begin");
        AncManager ancManager = this.adaptiveEqController;
        ConcurrentLinkedQueue stageQueue = ancManager.stageQueue;
        AdaptiveEqStage statusStage = new AdaptiveEqStage(ancManager, 2);
        statusStage.commandType = 22;
        statusStage.tag = "AdvancedStageGetAdaptiveEqStatus";
        statusStage.raceId = 2305;
        statusStage.raceType = 91;
        stageQueue.offer(statusStage);
        AdaptiveEqStage detectionStage = new AdaptiveEqStage(ancManager, 1);
        detectionStage.commandType = 23;
        detectionStage.tag = "AdvancedStageGetAdaptiveEqDetectionStatus";
        detectionStage.raceId = 2305;
        detectionStage.raceType = 91;
        stageQueue.offer(detectionStage);
        ancManager.startPollStageQueue();
        this.logger2.d(this.logTag, "doGetAdaptiveEqDetectionStatus-end");
    }

    /**
     * Like cancelFlow, the request supplies only the message id; the result goes to the flow
     * running at that moment.
     */
    public final void failFlow(FlowRequest request, String str) {
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(request.messageId);
        lorvevelBaseMsg.setMsgContent("FAIL: " + str);
        updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
    }

    @Override
    public final void notifySetShareModeStatus(byte b) {
        String message = "function = notifySetShareModeStatus: " + ByteUtils.byteToHex(b);
        LorvevelLogger lorvevelLogger = this.logger2;
        String str = this.logTag;
        lorvevelLogger.d(str, message);
        FlowRequest request = DeviceFlowManager.runningFlow;
        // Without a running flow the notification is only logged.
        if (request == null) {
            lorvevelLogger.d(str, "error = mRunningFlow is null");
            return;
        }
        if (b != 0) {
            failFlow(request, "Failed to set share mode: status= " + ByteUtils.byteToHex(b));
            return;
        }
        LorvevelShareModeInfo lorvevelShareModeInfo = new LorvevelShareModeInfo(LorvevelShareModeInfo.ShareModeState.STATE_SET_SUCCESS);
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
        lorvevelBaseMsg.setMsgContent(lorvevelShareModeInfo);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    /**
     * Stores PARTNER_EXIST in the request so the result handler can tell whether a partner reply
     * is expected.
     */
    public final void queryAdaptiveEqInfo(FlowRequest request) {
        this.logger2.d(this.logTag, "doGetAdaptiveEqInfo-begin");
        LogFormatter.appendAndLog(new StringBuilder("mIsPartnerExisting = "), this.partnerExisting, this.logger2, this.logTag);
        request.params.put("PARTNER_EXIST", this.partnerExisting);
        AncManager ancManager = this.adaptiveEqController;
        // The stage decision uses this snapshot of the volatile flag.
        boolean bool = this.partnerExisting;
        ConcurrentLinkedQueue stageQueue = ancManager.stageQueue;
        AncChannelStage agentStage = new AncChannelStage(ancManager, 0);
        agentStage.commandType = 21;
        agentStage.tag = "AdvancedStageGetAdaptiveEqIndex";
        agentStage.raceId = 2305;
        agentStage.raceType = 91;
        agentStage.role = AncRoleType.AGENT;
        stageQueue.offer(agentStage);
        if (bool) {
            // the partner is queried through a relayed command
            AncChannelStage partnerStage = new AncChannelStage(ancManager, 1);
            partnerStage.commandType = 21;
            partnerStage.tag = "AdvancedStageGetAdaptiveEqIndexRelay";
            partnerStage.raceId = 3329;
            partnerStage.raceType = 93;
            // The relay stage carries the agent stage's race id and type as its inner command.
            partnerStage.relayRaceId = 2305;
            partnerStage.relayRaceType = 91;
            partnerStage.isRelay = true;
            partnerStage.role = AncRoleType.PARTNER;
            stageQueue.offer(partnerStage);
        }
        // Polling starts only after every stage for this query has been queued.
        ancManager.startPollStageQueue();
        this.logger2.d(this.logTag, "doGetAdaptiveEqInfo-end");
    }

    /**
     * Only the listed message ids reach listeners; all others are dropped without notice.
     */
    public final void updateGlobalResult(LorvevelStatusCode lorvevelStatusCode, LorvevelBaseMsg lorvevelBaseMsg) {
        this.logger2.d(this.logTag, "function = updateGlobalResult");
        switch (lorvevelBaseMsg.getMsgID()) {
            case TWS_STATUS:
                // Content must be a Boolean; null throws on unboxing. The value is also copied to
                // DeviceFlowManager, and later adaptive EQ queries read it to decide whether to
                // ask the partner.
                this.partnerExisting = (Boolean) lorvevelBaseMsg.getMsgContent();
                DeviceFlowManager.INSTANCE.partnerExisting = this.partnerExisting;
                LogFormatter.appendAndLog(new StringBuilder("variable = mIsPartnerExisting: "), this.partnerExisting, this.logger2, this.logTag);
                // falls through: the TWS status is pushed as well
            case ANC_STATUS:
            case BATTERY_STATUS:
            case SHARE_MODE_STATE:
            case TOUCH_STATUS:
            case ADVANCED_PASSTHROUGH_STATUS:
            case ENVIRONMENT_DETECTION_INFO:
            case ADAPTIVE_EQ_INDEX:
            case ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS:
            case WIND_INFO:
            case LEAUDIO_BROADCAST_SOURCE:
            case LEAUDIO_SUBGROUP:
            case LEAUDIO_BIG_SYNC:
            case LEAUDIO_BIS_TERMINATED:
            case LEAUDIO_BIG_INFO:
            case CUSTOM_NOTIFICATION:
                lorvevelBaseMsg.setPush(true);
                notifyChanged(lorvevelStatusCode, lorvevelBaseMsg);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onModuleDataUpdate(int i, Object obj) {
        if (i == LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_INFO.getValue()) {
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            EnvironmentDetectionData environmentDetectionData = (EnvironmentDetectionData) obj;
            // Ordered by side rather than role: when the agent is the right earbud, the partner
            // value goes first.
            lorvevelBaseMsg.setMsgContent(this.agentIsRight ? new LorvevelEnvironmentDetectionInfo(environmentDetectionData.status, environmentDetectionData.type, environmentDetectionData.level, environmentDetectionData.partnerValue, environmentDetectionData.agentValue) : new LorvevelEnvironmentDetectionInfo(environmentDetectionData.status, environmentDetectionData.type, environmentDetectionData.level, environmentDetectionData.agentValue, environmentDetectionData.partnerValue));
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            return;
        }
        if (i == LorvevelNotifyModuleId.NOTIFY_ADAPTIVE_EQ_INDEX.getValue()) {
            byte[] bArr = (byte[]) obj;
            // Payloads shorter than two bytes are dropped without any push.
            if (bArr.length < 2) {
                return;
            }
            // Byte 0 is the agent's value and byte 1 the partner's. They are swapped on
            // agentIsRight so the first argument always comes from the same side. The int cast
            // sign-extends, so 0xFF becomes -1.
            LorvevelAdaptiveEqInfo lorvevelAdaptiveEqInfo = new LorvevelAdaptiveEqInfo(!this.agentIsRight ? (int) bArr[0] : (int) bArr[1], this.agentIsRight ? (int) bArr[0] : (int) bArr[1]);
            LorvevelBaseMsg lorvevelBaseMsg2 = new LorvevelBaseMsg();
            lorvevelBaseMsg2.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_INDEX);
            lorvevelBaseMsg2.setMsgContent(lorvevelAdaptiveEqInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg2);
            return;
        }
        if (i == LorvevelNotifyModuleId.NOTIFY_WIND_INFO.getValue()) {
            byte[] bArr2 = (byte[]) obj;
            if (bArr2.length < 2) {
                return;
            }
            // The device value is in hundredths; a decoded 250 gives a wind level of 2.5.
            double windLevel = ByteUtils.bytesToInt(bArr2[1], bArr2[0]) / 100.0;
            LorvevelWindInfo lorvevelWindInfo = new LorvevelWindInfo(windLevel);
            LorvevelBaseMsg lorvevelBaseMsg3 = new LorvevelBaseMsg();
            lorvevelBaseMsg3.setMessageId(LorvevelMessageID.WIND_INFO);
            lorvevelBaseMsg3.setMsgContent(lorvevelWindInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg3);
            return;
        }
        // Layout: byte 6 scan status, 7 address type, 8 to 13 address, 14 advertising SID, 15
        // RSSI, 16 data length, then data from 17.
        if (i == 8704) {
            byte[] bArr3 = (byte[]) obj;
            LorvevelBaseMsg lorvevelBaseMsg4 = new LorvevelBaseMsg();
            lorvevelBaseMsg4.setMessageId(LorvevelMessageID.LEAUDIO_BROADCAST_SOURCE);
            String str = this.logTag;
            LorvevelLogger lorvevelLogger = this.logger2;
            LorvevelLeAudioBroadcastSource lorvevelLeAudioBroadcastSource = new LorvevelLeAudioBroadcastSource();
            try {
                byte scanStatus = bArr3[6];
                byte addrType = bArr3[7];
                byte[] addr = Arrays.copyOfRange(bArr3, 8, 14);
                // reverse the address bytes
                int length = addr.length - 1;
                // Swaps from both ends toward the middle; six bytes need three swaps, so addrStr
                // shows the bytes in reverse of their payload order.
                for (int i2 = 0; i2 < length; i2++) {
                    byte tmp = addr[i2];
                    addr[i2] = addr[length];
                    addr[length] = tmp;
                    length--;
                }
                lorvevelLeAudioBroadcastSource.scanStatus = scanStatus;
                lorvevelLogger.d(str, "scanStatus= " + lorvevelLeAudioBroadcastSource.scanStatus);
                lorvevelLeAudioBroadcastSource.addrType = addrType;
                lorvevelLogger.d(str, "addrType= " + lorvevelLeAudioBroadcastSource.addrType);
                lorvevelLeAudioBroadcastSource.addr = addr;
                String addrStr = ByteUtils.bytesToHex(":", addr);
                lorvevelLeAudioBroadcastSource.addrStr = addrStr;
                lorvevelLogger.d(str, "addrStr= " + addrStr);
                lorvevelLeAudioBroadcastSource.advertisingSid = bArr3[14];
                lorvevelLogger.d(str, "advertisingSid= " + lorvevelLeAudioBroadcastSource.advertisingSid);
                lorvevelLeAudioBroadcastSource.rssi = bArr3[15];
                lorvevelLogger.d(str, "rssi= " + lorvevelLeAudioBroadcastSource.rssi);
                lorvevelLogger.d(str, "data length= " + ((int) bArr3[16]));
                // The length byte only acts as a flag: data runs to the end of the array. Being
                // signed, a length of 0x80 or more counts as no data and leaves pbpInfo null.
                if (bArr3[16] > 0) {
                    byte[] data = Arrays.copyOfRange(bArr3, 17, bArr3.length);
                    lorvevelLogger.d(str, "data= " + ByteUtils.bytesToHex("", data));
                    lorvevelLeAudioBroadcastSource.pbpInfo = parsePbpInfo(data);
                } else {
                    lorvevelLeAudioBroadcastSource.pbpInfo = null;
                }
            } catch (Exception e) {
                lorvevelLogger.e(e);
            }
            lorvevelBaseMsg4.setMsgContent(lorvevelLeAudioBroadcastSource);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg4);
            return;
        }
        // Layout: byte 6 is sync status and byte 7 the subgroup count. Each subgroup holds index,
        // a five-byte codec id, a config length and the config, then a BIS flag. When the flag is
        // set, a BIS count follows, and each BIS has an index, a length and its data.
        if (i == 8705) {
            byte[] bArr4 = (byte[]) obj;
            LorvevelBaseMsg lorvevelBaseMsg5 = new LorvevelBaseMsg();
            lorvevelBaseMsg5.setMessageId(LorvevelMessageID.LEAUDIO_SUBGROUP);
            LorvevelLeAudioGroup lorvevelLeAudioGroup = new LorvevelLeAudioGroup();
            try {
                lorvevelLeAudioGroup.syncStatus = bArr4[6];
                byte subGroupCount = bArr4[7];
                // The count is a signed byte, so 0x80 or more makes a negative size. That throws,
                // is caught, and leaves subGroups null.
                lorvevelLeAudioGroup.subGroups = new LorvevelLeAudioSubGroup[subGroupCount];
                int offset = 8;
                for (int i4 = 0; i4 < subGroupCount; i4++) {
                    LorvevelLeAudioSubGroup lorvevelLeAudioSubGroup = new LorvevelLeAudioSubGroup();
                    lorvevelLeAudioSubGroup.index = bArr4[offset];
                    // First subgroup: index at 8, codec id 9 to 13, config length at 14, config
                    // from 15.
                    int codecConfigLengthIndex = offset + 6;
                    lorvevelLeAudioSubGroup.codecId = Arrays.copyOfRange(bArr4, offset + 1, codecConfigLengthIndex);
                    byte codecConfigLength = bArr4[codecConfigLengthIndex];
                    // Skips index, codec id and length byte, seven bytes in all.
                    offset += 7;
                    // A zero or negative config length leaves codecConfig unset and consumes no
                    // bytes.
                    if (codecConfigLength > 0) {
                        int codecConfigEnd = codecConfigLength + offset;
                        lorvevelLeAudioSubGroup.codecConfig = parseCodecConfig(Arrays.copyOfRange(bArr4, offset, codecConfigEnd));
                        offset = codecConfigEnd;
                    }
                    byte bisFlag = bArr4[offset];
                    int next = offset + 1;
                    // With the flag clear, bisInfos stays unset and only the flag byte is
                    // consumed.
                    if (bisFlag > 0) {
                        byte bisCount = bArr4[next];
                        offset += 2;
                        lorvevelLeAudioSubGroup.bisInfos = new LorvevelLeAudioSubGroupBisInfo[bisCount];
                        for (int i6 = 0; i6 < bisCount; i6++) {
                            LorvevelLeAudioSubGroupBisInfo lorvevelLeAudioSubGroupBisInfo = new LorvevelLeAudioSubGroupBisInfo();
                            lorvevelLeAudioSubGroupBisInfo.index = bArr4[offset];
                            byte channelCodecLength = bArr4[offset + 1];
                            offset += 2;
                            if (channelCodecLength > 0) {
                                int channelCodecEnd = channelCodecLength + offset;
                                lorvevelLeAudioSubGroupBisInfo.channelCodecData = Arrays.copyOfRange(bArr4, offset, channelCodecEnd);
                                offset = channelCodecEnd;
                            }
                            lorvevelLeAudioSubGroup.bisInfos[i6] = lorvevelLeAudioSubGroupBisInfo;
                        }
                    } else {
                        offset = next;
                    }
                    lorvevelLeAudioGroup.subGroups[i4] = lorvevelLeAudioSubGroup;
                }
            } catch (Exception e2) {
                this.logger2.e(e2);
            }
            lorvevelBaseMsg5.setMsgContent(lorvevelLeAudioGroup);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg5);
            return;
        }
        if (i == 8706) {
            byte[] bArr5 = (byte[]) obj;
            LorvevelBaseMsg lorvevelBaseMsg6 = new LorvevelBaseMsg();
            lorvevelBaseMsg6.setMessageId(LorvevelMessageID.LEAUDIO_BIG_SYNC);
            // The byte is widened with its sign, so 0xFF arrives as -1.
            lorvevelBaseMsg6.setMsgContent(Integer.valueOf(bArr5[7]));
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg6);
            return;
        }
        if (i == 8707) {
            byte[] bArr6 = (byte[]) obj;
            LorvevelBaseMsg lorvevelBaseMsg7 = new LorvevelBaseMsg();
            lorvevelBaseMsg7.setMessageId(LorvevelMessageID.LEAUDIO_BIS_TERMINATED);
            lorvevelBaseMsg7.setMsgContent(Integer.valueOf(bArr6[6]));
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg7);
            return;
        }
        if (i == 8713) {
            byte[] bArr7 = (byte[]) obj;
            LorvevelBaseMsg lorvevelBaseMsg8 = new LorvevelBaseMsg();
            lorvevelBaseMsg8.setMessageId(LorvevelMessageID.LEAUDIO_BIG_INFO);
            // Any nonzero byte reads as true.
            lorvevelBaseMsg8.setMsgContent(Boolean.valueOf(bArr7[6] != 0));
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg8);
        }
    }

    /**
     * Only the agent is asked; no relay stage is queued for the partner.
     */
    public final void queryAdaptiveEqOutOfEarStatus() {
        this.logger2.d(this.logTag, "doGetAdaptiveEqOutOfEarDetectionStatus-begin");
        AncManager ancManager = this.adaptiveEqController;
        ConcurrentLinkedQueue stageQueue = ancManager.stageQueue;
        AncChannelStage stage = new AncChannelStage(ancManager, 2);
        stage.commandType = 25;
        stage.tag = "AdvancedStageGetAdaptiveEqOutOfEarDetectionStatus";
        stage.raceId = 2305;
        stage.raceType = 91;
        stage.role = AncRoleType.AGENT;
        stageQueue.offer(stage);
        ancManager.startPollStageQueue();
        this.logger2.d(this.logTag, "doGetAdaptiveEqOutOfEarDetectionStatus-end");
    }

    /**
     * Reports against whichever flow is running when the lock is taken, not a flow passed in.
     * Delivery happens on a new thread, so this returns before listeners see the result.
     * runNextFlow is always called afterwards, even when no flow was running or the lock was not
     * obtained.
     */
    public final void updateResult(LorvevelStatusCode lorvevelStatusCode, LorvevelBaseMsg lorvevelBaseMsg) {
        String str = this.logTag;
        LorvevelLogger lorvevelLogger = this.logger2;
        lorvevelLogger.d(str, "function = updateResult");
        ReentrantLock reentrantLock = DeviceFlowManager.lock;
        try {
            // Tries the lock at once, then waits up to 3000 ms before skipping delivery.
            if (reentrantLock.tryLock() || reentrantLock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                FlowRequest request = DeviceFlowManager.runningFlow;
                if (request != null) {
                    new Thread(new StateUpdateTask(this, request, lorvevelStatusCode, lorvevelBaseMsg, 4)).start();
                    DeviceCommand deviceCommand = DeviceFlowManager.runningFlow.type;
                    // A sealing-status-with-music flow also starts a DelayedStateAction thread
                    // beside the normal result.
                    if (deviceCommand != null && deviceCommand == DeviceCommand.GET_SEALING_STATUS_WITH_MUSIC) {
                        new Thread(new DelayedStateAction(19, this)).start();
                    }
                }
            }
        } catch (Exception e) {
            lorvevelLogger.e(e);
        } finally {
            DeviceFlowManager.lock.unlock();
        }
        DeviceFlowManager.INSTANCE.runNextFlow();
    }

    @Override
    public final void onFullAdaptiveAncStatus(byte b, AncTriggerPacket ancTriggerPacket) {
        String str = this.logTag;
        LorvevelLogger lorvevelLogger = this.logger2;
        lorvevelLogger.d(str, "notifyFullAdaptiveAncStatus");
        FlowRequest request = DeviceFlowManager.runningFlow;
        if (request == null || !(request.type == DeviceCommand.GET_FULL_ADAPTIVE_ANC_STATUS || DeviceFlowManager.runningFlow.type == DeviceCommand.SET_FULL_ADAPTIVE_ANC_STATUS)) {
            return;
        }
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.FULL_ADAPTIVE_ANC_STATUS);
        // A nonzero status fails the flow with no content attached.
        if (b != 0) {
            updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
        } else {
            // device values 10, 11 and 12 map to 1, 2 and 0; others pass through
            lorvevelBaseMsg.setMsgContent(new LorvevelFullAdaptiveAncInfo((byte) (ancTriggerPacket.firstByte == 12 ? 0 : ancTriggerPacket.firstByte == 10 ? 1 : ancTriggerPacket.firstByte == 11 ? 2 : ancTriggerPacket.firstByte), ancTriggerPacket.secondByte, ancTriggerPacket.thirdByte, ancTriggerPacket.fourthByte, ancTriggerPacket.reserved, ancTriggerPacket.lastByte));
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    public final void querySuspendUpdateStatus() {
        this.logger2.d(this.logTag, "doGetAdaptiveEqSuspendUpdateStatus-begin");
        AncManager ancManager = this.adaptiveEqController;
        ConcurrentLinkedQueue stageQueue = ancManager.stageQueue;
        AdaptiveEqStage stage = new AdaptiveEqStage(ancManager, 3);
        stage.commandType = 26;
        stage.tag = "AdvancedStageGetAdaptiveEqSuspendUpdateStatus";
        stage.raceId = 2305;
        stage.raceType = 91;
        AncRoleType role = AncRoleType.AGENT;
        stageQueue.offer(stage);
        ancManager.startPollStageQueue();
        this.logger2.d(this.logTag, "doGetAdaptiveEqSuspendUpdateStatus-end");
    }

    @Override
    public final void onCode(byte b) {
        this.logger2.d(this.logTag, "function = notifyGetKeyMap");
        FlowRequest request = DeviceFlowManager.runningFlow;
        if (request == null) {
            this.logger2.d(this.logTag, "state = mRunningFlow is null");
            return;
        }
        if (request.type == DeviceCommand.GET_GESTURE_STATUS) {
            byte id = AncRoleType.AGENT.getId();
            int parity = 0;
            boolean shouldReply = true;
            // If the agent id is given and partnerExisting is true, or the id is neither agent nor
            // partner, the code stays silent and the flow keeps waiting.
            if (b == id ? this.partnerExisting : b != AncRoleType.PARTNER.getId()) {
                shouldReply = false;
            }
            // The running flow must carry an Integer under "GESTURE"; a missing value throws on
            // unboxing.
            int gestureId = (Integer) DeviceFlowManager.runningFlow.params.get("GESTURE");
            ArrayList arrayList = new ArrayList();
            // 255 requests all gestures, 254 and 253 the even and odd ids, anything else one id
            if (gestureId == 255) {
                if (shouldReply) {
                    this.logger2.d(this.logTag, "state = GetGestureInfo: return all gesture info: " + gestureListToString(GestureInfoHolder.gestureInfos));
                    LorvevelGestureMsg lorvevelGestureMsg = new LorvevelGestureMsg(toGestureSettings(GestureInfoHolder.gestureInfos));
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelGestureMsg);
                    return;
                }
                return;
            }
            // 254 keeps even ids and 253 keeps odd ids; with ids 1 to 4 stored, 254 returns 2 and
            // 4.
            if (gestureId == 254 || gestureId == 253) {
                if (shouldReply) {
                    if (gestureId != 254) {
                        parity = 1;
                    }
                    for (GestureEntry gestureEntry : (ArrayList<GestureEntry>) GestureInfoHolder.gestureInfos) {
                        int entryId = gestureEntry.gestureId;
                        if (entryId % 2 == parity) {
                            // Matching entries are copied, so the reply shares no GestureEntry
                            // objects with GestureInfoHolder.
                            GestureEntry gestureEntry2 = new GestureEntry();
                            gestureEntry2.gestureId = entryId;
                            gestureEntry2.actionId = gestureEntry.actionId;
                            arrayList.add(gestureEntry2);
                        }
                    }
                    // An empty selection fails the flow instead of returning an empty list.
                    if (arrayList.size() > 0) {
                        this.logger2.d(this.logTag, "state = GetGestureInfo: total gesture info: " + gestureListToString(GestureInfoHolder.gestureInfos));
                        this.logger2.d(this.logTag, "state = GetGestureInfo: returned gesture info: " + gestureListToString(arrayList));
                        LorvevelGestureMsg lorvevelGestureMsg2 = new LorvevelGestureMsg(toGestureSettings(arrayList));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelGestureMsg2);
                        return;
                    }
                    this.logger2.d(this.logTag, "error = notifyGetGestureInfo: It can't get corresponding gesture action id.");
                    failFlow(DeviceFlowManager.runningFlow, "It can't get corresponding gesture action id.");
                    return;
                }
                return;
            }
            // The first entry with the requested id answers; no match fails the flow.
            if (shouldReply) {
                for (GestureEntry gestureEntry3 : (ArrayList<GestureEntry>) GestureInfoHolder.gestureInfos) {
                    int entryId = gestureEntry3.gestureId;
                    if (entryId == gestureId) {
                        GestureEntry gestureEntry4 = new GestureEntry();
                        gestureEntry4.gestureId = entryId;
                        gestureEntry4.actionId = gestureEntry3.actionId;
                        arrayList.add(gestureEntry4);
                        this.logger2.d(this.logTag, "state = GetGestureInfo: total gesture info: " + gestureListToString(GestureInfoHolder.gestureInfos));
                        this.logger2.d(this.logTag, "state = GetGestureInfo: returned gesture info: " + gestureListToString(arrayList));
                        LorvevelGestureMsg lorvevelGestureMsg3 = new LorvevelGestureMsg(toGestureSettings(arrayList));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelGestureMsg3);
                        return;
                    }
                }
                this.logger2.d(this.logTag, "error = notifyGetGestureInfo: It can't get corresponding gesture action id.");
                failFlow(DeviceFlowManager.runningFlow, "It can't get corresponding gesture action id.");
            }
        }
    }

    public final void queryAdvancedPassthroughStatus() {
        this.logger2.d(this.logTag, "function = doGetAdvancedPassthroughStatus-begin");
        this.agentTaskControl.getAdvancedPassthroughStatus();
        this.logger2.d(this.logTag, "function = doGetAdvancedPassthroughStatus-end");
    }
}
