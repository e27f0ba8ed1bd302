package app.lorvevel.control;

import app.lorvevel.event.GestureListener;
import app.lorvevel.gesture.GestureEntry;
import app.lorvevel.mmi.MmiConnector;
import app.lorvevel.mmi.MmiListener;
import app.lorvevel.notify.NotifyListener;
import app.lorvevel.util.ByteUtils;
import app.anc.AncListener;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.message.LorvevelPBPInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Every setter copies its arguments into a parameter map under fixed string keys and queues a
 * FlowRequest on DeviceFlowManager.INSTANCE. The setter returns as soon as the request is queued,
 * and the listener is carried inside the request. The notify callbacks build a message with the
 * matching LorvevelMessageID and always publish it with STATUS_SUCCESS through updateResult.
 */
public final class DeviceControlImpl extends SdkBaseControl implements LorvevelDeviceControl, MmiListener, NotifyListener, GestureListener, AncListener {
    /**
     * Only read when a sidetone level notification arrives, where it supplies the on/off half of
     * the reported LorvevelSidetoneInfo.
     */
    public boolean sidetoneOn;
    public volatile int ancState;
    public volatile int agentVaIndex;
    public boolean ancUserTriggerRunning;
    /**
     * The cached settings that onQuit reports back as the ANC status when the filter value is 0.
     */
    public final LorvevelAncSettings ancSettings;
    public final MmiConnector bisController;

    public final LorvevelLogger logger2;
    public final String logTag;


    @Override
    public void setFactoryReset(LorvevelDeviceListener l) {
        String logHead = "function = setFactoryReset";
        logger2.d(logTag,  logHead);
        FlowRequest curFlow = new FlowRequest(DeviceCommand.FACTORY_RESET, LorvevelMessageID.FACTORY_RESET, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    @Override
    public void startAncUserTrigger(LorvevelAncUserTriggerSettings settings, LorvevelDeviceListener l) {
        String logHead = "startAncUserTrigger-begin";
        logger2.d(logTag,  logHead);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("ANC_USER_TRIGGER_INPUT_PATH", settings.getInputPath());
        paraMap.put("ANC_USER_TRIGGER_OUTPUT_PATH", settings.getOutputPath());
        // Start, stop and restore all share ANC_USER_TRIGGER_STATUS as their reply message id.
        FlowRequest curFlow = new FlowRequest(DeviceCommand.START_ANC_USER_TRIGGER, LorvevelMessageID.ANC_USER_TRIGGER_STATUS , paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
        logger2.d(logTag,  "startAncUserTrigger-end");
    }

    @Override
    public void stopAncUserTrigger(LorvevelDeviceListener l) {
        logger2.d(logTag,  "stopAncUserTrigger-begin");
        DeviceFlowManager flowManager = DeviceFlowManager.INSTANCE;
        // Stores whether the user trigger was running before the stop request is queued, so the
        // state from before the stop is kept. This requires the device control held by
        // DeviceFlowManager to be an Ab1568DeviceControl, or the cast throws.
        ancUserTriggerRunning = ((Ab1568DeviceControl) flowManager.getDeviceControl()).ancFlow.isUserTriggerRunning();
        FlowRequest curFlow = new FlowRequest(DeviceCommand.STOP_ANC_USER_TRIGGER, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, l);
        flowManager.addFlow(curFlow);
        logger2.d(logTag,  "stopAncUserTrigger-end");
    }

    @Override
    public void restoreAncUserTriggerCoef(LorvevelDeviceListener l) {
        logger2.d(logTag,  "restoreAncUserTriggerCoef-begin");
        FlowRequest curFlow = new FlowRequest(DeviceCommand.RESTORE_ANC_USER_TRIGGER_COEF, LorvevelMessageID.ANC_USER_TRIGGER_STATUS , l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
        logger2.d(logTag,  "restoreAncUserTriggerCoef-end");
    }

    @Override
    public void setAdaptiveEqDetectionStatus(int status, LorvevelDeviceListener l) {
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("ADAPTIVE_EQ_DETECTION_STATUS", status);
        FlowRequest curFlow = new FlowRequest(DeviceCommand.SET_ADAPTIVE_EQ_DETECTION_STATUS, LorvevelMessageID.ADAPTIVE_EQ_DETECTION_STATUS, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    @Override
    public void setAdaptiveEqOutOfEarDetectionStatus(int status, LorvevelDeviceListener l) {
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS", status);
        FlowRequest curFlow = new FlowRequest(DeviceCommand.SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS, LorvevelMessageID.ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    @Override
    public void setAdaptiveEqSuspendedUpdateStatus(int status, LorvevelDeviceListener l) {
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS", status);
        FlowRequest curFlow = new FlowRequest(DeviceCommand.SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS, LorvevelMessageID.ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    @Override
    public void setAdvancedPassthroughStatus(int status, LorvevelDeviceListener l) {
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("ADVANCED_PASSTHROUGH_STATUS", status);
        FlowRequest curFlow = new FlowRequest(DeviceCommand.SET_ADVANCED_PASSTHROUGH_STATUS, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    @Override
    public void setAinrStatus(byte enableOrNot, LorvevelDeviceListener l) {
        String logHead = "function = setAinrStatus";
        logger2.d(logTag,  logHead);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("KEY_AINR_STATE", enableOrNot);
        FlowRequest curFlow = new FlowRequest(DeviceCommand.SET_AINR_STATE, LorvevelMessageID.AINR_STATE, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    @Override
    public void setAncSetting(LorvevelAncSettings settings, boolean isEnable, LorvevelDeviceListener l) {
        String logHead = "function = setAncSetting-begin";
        logger2.d(logTag,  logHead);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("ANC_PASSTHRU_FILTER", settings.getFilter());
        paraMap.put("ANC_PASSTHRU_GAIN", settings.getGain());
        paraMap.put("ANC_SAVE_OR_NOT", isEnable);
        paraMap.put("ANC_FILTER_MODE", settings.getAncMode());
        FlowRequest curFlow = new FlowRequest(DeviceCommand.SET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
        logHead = "function = setAncSetting-end";
        logger2.d(logTag,  logHead);
    }

    @Override
    public void setAutoPlayPauseStatus(boolean onOff, LorvevelDeviceListener l) {
        String logHead = "function = setAutoPlayPauseStatus: enableOrNot: " + onOff;
        logger2.d(logTag,  logHead);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("AUTO_PAUSE_ONOFF", onOff);
        FlowRequest curFlow = new FlowRequest(DeviceCommand.SET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    @Override
    public void setAutoPowerOffStatus(int autoPowerOff, LorvevelDeviceListener l) {
        String logHead = "function = setAutoPowerOffStatus: autoPowerOff: " + autoPowerOff;
        logger2.d(logTag,  logHead);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("AUTO_POWER_OFF_INTERVAL", autoPowerOff);
        FlowRequest curFlow = new FlowRequest(DeviceCommand.SET_AUTO_POWER_OFF_STATUS, LorvevelMessageID.AUTO_POWER_OFF, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    @Override
    public void setDeviceLink(byte[] macAddress, int l, LorvevelDeviceListener l2) {
        // No flow is queued and l is never called, so a caller waiting on this listener gets no
        // reply.
        String logHead = "error = Not Support";
        logger2.e(logTag,  logHead);
    }

    @Override
    public void setDeviceName(String deviceName, LorvevelDeviceListener l) {
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("DEVICE_NAME", deviceName);
        FlowRequest curFlow = new FlowRequest(DeviceCommand.SET_DEVICE_NAME, LorvevelMessageID.DEVICE_NAME, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    @Override
    public void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo earInfo, LorvevelDeviceListener l) {
        logger2.d(logTag,  "setEarCanalCompensationStatus-begin");
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("EAR_CANAL_COMPENSATION_STATUS", earInfo);
        // Replies for this flow are tagged with ANC_USER_TRIGGER_STATUS, the same message id the
        // user-trigger start, stop and restore flows use.
        FlowRequest curFlow = new FlowRequest(DeviceCommand.SET_EAR_CANAL_COMPENSATION_STATUS, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
        logger2.d(logTag,  "setEarCanalCompensationStatus-end");
    }

    @Override
    public void setEnvironmentDetectionStatus(int status, LorvevelDeviceListener l) {
        String logHead = "function = setEnvironmentDetectionStatus";
        logger2.d(logTag,  logHead);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("KEY_ENVIRONMENT_DETECTION_STATUS", status);
        FlowRequest curFlow = new FlowRequest(DeviceCommand.SET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    @Override
    public void setFindMyBuds(int deviceChannel, int behavior, LorvevelDeviceListener l) {
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("DEVICE_CHANNEL", deviceChannel);
        paraMap.put("BEHAVIOR", behavior);
        FlowRequest curFlow = new FlowRequest(DeviceCommand.SET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    @Override
    public void setFullAdaptiveAncStatus(int index, LorvevelFullAdaptiveAncInfo info, LorvevelDeviceListener l) {
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("KEY_FULL_ADAPTIVE_ANC_INDEX", index);
        paraMap.put("KEY_FULL_ADAPTIVE_ANC_MODE", info.getMode());
        paraMap.put("KEY_FULL_ADAPTIVE_ANC_POWER_SAVING_MODE", info.getPowerSavingMode());
        paraMap.put("KEY_FULL_ADAPTIVE_ANC_ACTIVE_RATE", info.getActiveRate());
        paraMap.put("KEY_FULL_ADAPTIVE_ANC_PASSIVE_RATE", info.getPassiveRate());
        paraMap.put("KEY_FULL_ADAPTIVE_ANC_FREEZE_ENGINEERING_MODE", info.getFreezeEngineeringMode());
        paraMap.put("KEY_FULL_ADAPTIVE_ANC_COEF_UPDATE_TIME", info.getCoefficientUpdateTime());
        FlowRequest curFlow = new FlowRequest(DeviceCommand.SET_FULL_ADAPTIVE_ANC_STATUS, LorvevelMessageID.FULL_ADAPTIVE_ANC_STATUS, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    @Override
    public void setGestureStatus(List<LorvevelGestureSettings> gesturelist, LorvevelDeviceListener l) {
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("GESTURELIST", gesturelist);
        FlowRequest curFlow = new FlowRequest(DeviceCommand.SET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    /**
     * The broadcast code bytes are put into the map as they are, with no length check here.
     */
    @Override
    public void setLeAudioBroadcastCode(byte[] broadcast_code, LorvevelDeviceListener l) {
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("KEY_BROADCAST_CODE", broadcast_code);
        FlowRequest curFlow = new FlowRequest(DeviceCommand.SET_BROADCAST_CODE, LorvevelMessageID.LEAUDIO_SET_BROADCAST_CODE, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    @Override
    public void setMultiAIStatus(int agentVaId, LorvevelDeviceListener l) {
        logger2.d(logTag,  "function = setMultiAIStatus-begin");
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("MULTIAI", agentVaId);
        FlowRequest curFlow = new FlowRequest(DeviceCommand.SET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
        logger2.d(logTag,  "function = setMultiAIStatus-end");
    }

    @Override
    public void setPairingModeState(int status, LorvevelDeviceListener l) {
        // Only logs. No request is queued and l is never called.
        logger2.e(logTag,  "error = Not Support");
    }

    @Override
    public void setShareMode(byte pairingModeOnOff, LorvevelDeviceListener l) {
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("SHARE_MODE_ONOFF", pairingModeOnOff);
        FlowRequest curFlow = new FlowRequest(DeviceCommand.SET_SHARE_MODE, LorvevelMessageID.SHARE_MODE_STATE, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    @Override
    public void setSidetoneState(LorvevelSidetoneInfo info, LorvevelDeviceListener l) {
        String logHead = "function = setSidetoneStatus: isOn: " + info.isOn() + "; level: " + info.getLevel();
        logger2.d(logTag,  logHead);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("KEY_SIDETONE_INFO", info);
        FlowRequest curFlow = new FlowRequest(DeviceCommand.SET_SIDETONE_STATUS, LorvevelMessageID.SIDETONE_STATUS, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    @Override
    public void setSmartSwitchStatus(int commandArg, LorvevelDeviceListener l) {
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("SMART_SWITCH_STATUS", commandArg);
        FlowRequest curFlow = new FlowRequest(DeviceCommand.SET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    @Override
    public void setTouchStatus(int commandArg, LorvevelDeviceListener l) {
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("TOUCH_STATUS", commandArg);
        FlowRequest curFlow = new FlowRequest(DeviceCommand.SET_TOUCH_STATUS, LorvevelMessageID.TOUCH_STATUS, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    @Override
    public void resetGestureStatus(int commandArg, LorvevelDeviceListener l) {
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("RESET_GESTURE", commandArg);
        FlowRequest curFlow = new FlowRequest(DeviceCommand.RESET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    /**
     * Parses length-type-value entries in which each length byte counts the type byte plus the
     * value bytes. A bad length stops parsing but keeps whatever was already filled in, so the
     * caller always gets an LorvevelPBPInfo, possibly with no fields set.
     */
    public LorvevelPBPInfo parsePbpInfo(byte[] pbpInfoBytes) {
        LorvevelPBPInfo pbpInfo = new LorvevelPBPInfo();
        // Fewer than 2 bytes cannot hold even one length and type pair, so an empty LorvevelPBPInfo
        // comes back.
        if (pbpInfoBytes == null || pbpInfoBytes.length < 2) {
            return pbpInfo;
        }
        byte L = pbpInfoBytes[0];
        byte T = pbpInfoBytes[1];
        byte[] V= null;

        int idxCur = 1;//index for T
        while(idxCur < pbpInfoBytes.length){
            // Each entry runs from its type byte at idxCur through idxCur + L - 1, so it must end
            // inside the array. L is a signed byte, so a length above 0x7F reads as negative and
            // is rejected together with 0. For example, {03, 30, 41, 42} gives L = 3, T = 0x30 and
            // V = {41, 42}, and idxCur moves to 4, which ends the loop.
            if (L < 1 || idxCur + L > pbpInfoBytes.length) {
                logger2.d(logTag, "invalid L= " + L);
                break;
            }
            // L counts the type byte, so V holds L - 1 bytes
            V= Arrays.copyOfRange(pbpInfoBytes, idxCur + 1, idxCur += L);//index for V
            logger2.d(logTag, "L= "+L);
            logger2.d(logTag, "T= "+ByteUtils.byteToHex(T));
            logger2.d(logTag, "V= " + ByteUtils.getHexString(V, ""));

            switch (T) {
                case (byte)0x16://Service Data, 16-bit UUID
                    // L == 6 means V holds 5 bytes: a 16-bit UUID stored low byte first (52 18 is
                    // 0x1852), then 3 id bytes. The id bytes are stored in reverse order, so V =
                    // {52, 18, 01, 02, 03} gives id = {03, 02, 01}. Service data with another UUID
                    // or length is ignored.
                    if ((L == 6) && (V[0] == (byte) 0x52) && (V[1] == (byte) 0x18)){
                        // The id is built in the opposite byte order from the one it has in V.
                        pbpInfo.id = new byte[]{V[4], V[3], V[2]};
                        logger2.d(logTag, "pbpInfo.id= " + ByteUtils.getHexString(pbpInfo.id, ""));
                    }
                    break;
                case (byte)0x30:
                    // The whole value becomes the name. If the same type appears again, the later
                    // entry overwrites the earlier one.
                    pbpInfo.name = ByteUtils.bytesToString(V);
                    break;
                default:
                    break;
            }

            // Moves to the next entry. This reads its length at idxCur and leaves idxCur on its
            // type byte, matching the "index for T" rule the loop starts with. If a length byte is
            // the last byte in the array, it has no type and parsing stops there.
            if(idxCur < pbpInfoBytes.length ) {
                L = pbpInfoBytes[idxCur];
                if (idxCur + 1 >= pbpInfoBytes.length) {
                    break;
                }
                T = pbpInfoBytes[++idxCur];
            }
        }
        return pbpInfo;
    }

    @Override
    public void notifyDownlinkStatus(byte downlinkValue) {
        String logHead = "function = notifyDownlinkStatus";
        logger2.d(logTag, logHead);
        LorvevelBaseMsg nsgDLStatus = new LorvevelBaseMsg();
        nsgDLStatus.setMessageId(LorvevelMessageID.DL_NR);
        nsgDLStatus.setMsgContent(downlinkValue);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, nsgDLStatus);
    }

    @Override
    public void notifyMicFlipAction(byte status) {
        String logHead = "function = notifyMicFlipAction";
        logger2.d(logTag, logHead);
        LorvevelBaseMsg msgFlipMic = new LorvevelBaseMsg();
        msgFlipMic.setMessageId(LorvevelMessageID.MIC_FLIP_ACTION);
        msgFlipMic.setMsgContent(status);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msgFlipMic);
    }

    @Override
    public void notifySidetoneLevel(short level) {
        logger2.d(logTag,  "function = notifySidetoneLevel");
        // The notification carries only the level, so the on/off part comes from the sidetoneOn
        // field as it is at that moment.
        LorvevelSidetoneInfo outPutInfo = new LorvevelSidetoneInfo(sidetoneOn, level);
        LorvevelBaseMsg msgSidetoneInfo = new LorvevelBaseMsg();
        msgSidetoneInfo.setMessageId(LorvevelMessageID.SIDETONE_STATUS);
        msgSidetoneInfo.setMsgContent(outPutInfo);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msgSidetoneInfo);
    }

    /**
     * Maps the raw filter value from ancSettings to a UI_ANC_FILTER ordinal. Value 8 has no case,
     * and neither do negative values or values above 11; all of these return 0 without an enum
     * lookup.
     */
    public int getAncFilterIndex() {
        int index = 0;
        int ancPassthruFilter = ancSettings.getAncPassthruFilter();
        switch (ancPassthruFilter) {
            case 0:
                index = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;
            case 1:
                index = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;
            case 2:
                index = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;
            case 3:
                index = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;
            case 4:
                index = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;
            case 5:
                index = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough1.ordinal();
                break;
            case 6:
                index = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough2.ordinal();
                break;
            case 7:
                index = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough3.ordinal();
                break;
            case 9:
                index = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;
            case 10:
                index = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;
            case 11:
                index = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;
        }
        return index;
    }

    @Override
    public void onQuit() {
        FlowRequest runningFlow = DeviceFlowManager.runningFlow;
        // With no running flow there is nothing to report, so quitting only logs.
        if(runningFlow == null){
            String logHead = "state = mRunningFlow is null";
            logger2.d(logTag,  logHead);
            return;
        }
        // The running flow's params must hold an Integer under ANC_PASSTHRU_FILTER, because the
        // cast and unboxing depend on it. Only a value of 0 reports the cached ancSettings back as
        // a successful ANC status.
        int nCommand = ((Integer) runningFlow.params.get("ANC_PASSTHRU_FILTER")).intValue();
        if(nCommand == 0){
            LinkedList<LorvevelAncSettings> ancSettings = new LinkedList<>();
            ancSettings.add(this.ancSettings);
            LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(ancSettings);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
        }
    }

    /**
     * Scan, select, play, stop and reset each queue their own flow. They run in the order they are
     * added to DeviceFlowManager.
     */
    @Override
    public void scanLeAudioBroadcastSource(int scan_mode, LorvevelDeviceListener l) {
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("KEY_BIS_SCAN_MODE",scan_mode);

        FlowRequest curFlow = new FlowRequest(DeviceCommand.SCAN_BROADCAST_SOURCE_BIS, LorvevelMessageID.LEAUDIO_SCAN_BROADCAST_SOURCE, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    @Override
    public void selectLeAudioBroadcastSource(LorvevelLeAudioBroadcastSource broadcast_source, LorvevelDeviceListener l) {
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("KEY_BIS_BROADCAST_SOURCE",broadcast_source);

        FlowRequest curFlow = new FlowRequest(DeviceCommand.SELECT_BROADCAST_SOURCE_BIS, LorvevelMessageID.LEAUDIO_SELECT_BROADCAST_SOURCE, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);

    }

    @Override
    public void playLeAudioBisSubGroup(LorvevelLeAudioSubGroup subGroup, LorvevelDeviceListener l) {
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("KEY_BIS_PLAY_SBUGROUP",subGroup);

        FlowRequest curFlow = new FlowRequest(DeviceCommand.PLAY_SUBGROUP_BIS, LorvevelMessageID.LEAUDIO_PLAY_BIS, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    @Override
    public void stopLeAudioBis(LorvevelDeviceListener l) {
        FlowRequest curFlow = new FlowRequest(DeviceCommand.STOP_BIS, LorvevelMessageID.LEAUDIO_STOP_BIS, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    @Override
    public void resetLeAudioBis(LorvevelDeviceListener l) {
        FlowRequest curFlow = new FlowRequest(DeviceCommand.RESET_BIS, LorvevelMessageID.LEAUDIO_BIS_RESET, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    @Override
    public void sendCustomCommand(LorvevelCmdSettings commandSettings, LorvevelDeviceListener l) {
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("SEND_CUSTOM_CMD", commandSettings.getCommand());
        paraMap.put("RESP_CUSTOM_TYPE", commandSettings.getRespType());
        FlowRequest curFlow = new FlowRequest(DeviceCommand.SEND_CUSTOM_CMD, LorvevelMessageID.SEND_CUSTOM_CMD, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    /**
     * Builds one settings object per entry, in the same order, using each entry's gestureId and
     * actionId.
     */
    public ArrayList<LorvevelGestureSettings> toGestureSettings(ArrayList<GestureEntry> uiList) {
        ArrayList<LorvevelGestureSettings> list = new ArrayList<>();
        for (int i = 0; i < uiList.size(); i++) {
            list.add(new LorvevelGestureSettings(uiList.get(i).gestureId, uiList.get(i).actionId));
        }

        return list;
    }

    /**
     * The reverse of toGestureSettings. The order and the id pairs are kept as they are.
     */
    public ArrayList<GestureEntry> toGestureItems(List<LorvevelGestureSettings> setList){
        ArrayList<GestureEntry> uiList = new ArrayList<>();

        for(int i = 0; i < setList.size(); i++)
        {
            uiList.add(new GestureEntry(setList.get(i).getGestureId(), setList.get(i).getActionId()));
        }
        return uiList;
    }

    public String gestureListToString(ArrayList<GestureEntry> uiList){

        String str = "";

        // Returns the literal text "null" for both a null list and an empty one, so the output
        // cannot tell those two cases apart.
        if(uiList == null || uiList.size() == 0) return "null";

        str += "<GestureID,ActionID> ";

        for (GestureEntry entry: uiList) {
            str += ("<" + entry.gestureId + "," + entry.actionId + "> ");
        }

        return str;
    }

    /**
     * Only codes 0x01 to 0x04 have a message. Any other byte, including 0, gives "unknown error".
     */
    public String errorMessageOf(byte errorCode) {
        String errorMessage = "unknown error";

        switch (errorCode) {
            case 0X01:
                errorMessage = "Please turn on ANC.";
                break;
            case 0X02:
                errorMessage = "Please check partner status.";
                break;
            case 0X03:
                errorMessage = "Please check feature enable status.";
                break;
            case 0X04:
                errorMessage = "Please turn off PassThrough.";
                break;
        }

        return errorMessage;
    }
}
