package app.lorvevel.control;

import app.anc.AncListener;
import callback.MmiEventCallback;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.message.LorvevelWindInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import gesture.GestureListener;
import app.lorvevel.control.LogFormatter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;
import app.mmi2.MmiManager;
import app.lorvevel.mmi.LorvevelMmiConnector;
import mmi.MmiListener;
import mmistage.TwsConnectStatusStage;
import notify.DeviceNotifyListener;
import app.lorvevel.control.AncRoleType;
import stage.MmiStage;
import stage.SidetoneStage;
import stage.TelemetryStage;
import util.ByteUtils;

/**
 * Bridges device notifications from the MMI, notify, gesture and ANC listeners into
 * LorvevelDeviceControl results. Public getters only queue a FlowRequest. Answers arrive later
 * through the callbacks below.
 */
public final class DeviceControlImpl extends SdkBaseControl
        implements LorvevelDeviceControl, MmiListener, DeviceNotifyListener, GestureListener, AncListener {
  public final LorvevelLogger logger2;
  public final String logTag;
  public final LorvevelMmiConnector agentFlowControl;
  public final MmiManager agentTaskControl;
  /**
   * Volatile so that callbacks on other threads see the latest value. It decides whether battery
   * and firmware replies wait for the partner earbud before being reported.
   */
  public volatile boolean partnerExisting;
  public final LorvevelAncSettings ancSettings;
  public final LorvevelDevice agentDevice;
  public final LorvevelDevice partnerDevice;

  @Override
  public final void onProgress(int i, int i2) {
    // i is an LorvevelNotifyModuleId value and i2 is its payload. These are unsolicited
    // notifications, so they go out through updateGlobalResult rather than updateResult, and
    // unknown ids are ignored.
    if (i == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
      ancSettings.setAncPassthruFilter(i2);

      int id = getAncFilterIndex();

      LinkedList<LorvevelAncSettings> lorvevelAncList = new LinkedList<>();
      LorvevelAncSettings ancSettings2 = new LorvevelAncSettings();
      ancSettings2.setFilter(id);

      // ANC1 to ANC4 carry the ANC gain and PassThrough1 to PassThrough3 the passthrough gain. Any
      // other filter index, such as off, is reported with gain 0.0. The status message always
      // holds exactly one entry.
      if (id == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()
          || id == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()
          || id == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()
          || id == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
        ancSettings2.setGain(ancSettings.getAncGain());
      } else if ((id == LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal())
          || (id == LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal())
          || (id == LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal())) {
        double gain = ancSettings.getPassthruGain();
        ancSettings2.setGain(gain);
      } else {
        ancSettings2.setGain(0.0);
      }

      lorvevelAncList.add(ancSettings2);

      LorvevelAncStatusMsg message = new LorvevelAncStatusMsg(lorvevelAncList);
      updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, message);
    } else if (i == LorvevelNotifyModuleId.NOTIFY_AGENT_BATTERY.getValue()) {
      LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
      batteryInfo.setMasterLevel(i2);
      // Each battery notification carries one level only. -1 marks the levels this message does
      // not report.
      batteryInfo.setSlaveLevel(-1);
      batteryInfo.setBoxLevel(-1);

      LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
      lorvevelBaseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
      lorvevelBaseMsg.setMsgContent(batteryInfo);
      updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    } else if (i == LorvevelNotifyModuleId.NOTIFY_PARTNER_BATTERY.getValue()) {
      LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
      batteryInfo.setMasterLevel(-1);
      batteryInfo.setSlaveLevel(i2);
      batteryInfo.setBoxLevel(-1);

      LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
      lorvevelBaseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
      lorvevelBaseMsg.setMsgContent(batteryInfo);
      updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    } else if (i == LorvevelNotifyModuleId.NOTIFY_BOX_BATTERY.getValue()) {
      LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
      batteryInfo.setMasterLevel(-1);
      batteryInfo.setSlaveLevel(-1);
      batteryInfo.setBoxLevel(i2);

      LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
      lorvevelBaseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
      lorvevelBaseMsg.setMsgContent(batteryInfo);
      updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    } else if (i == LorvevelNotifyModuleId.NOTIFY_AWS_STATE.getValue()) {
      LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
      lorvevelBaseMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
      // Any nonzero state counts as TWS connected.
      lorvevelBaseMsg.setMsgContent(i2 != 0);
      updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);

      // Also refreshes the TWS connect status with no listener, so nothing is called back for this
      // query.
      getTwsConnectStatus(null);
    } else if (i == LorvevelNotifyModuleId.NOTIFY_TOUCH_STATE.getValue()) {
      LorvevelBaseMsg message = new LorvevelBaseMsg();
      LogFormatter.fillMessage(message, LorvevelMessageID.TOUCH_STATUS, i2);
      updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, message);
    } else if (i == LorvevelNotifyModuleId.NOTIFY_ADVANCED_PASSTHROUGH.getValue()) {
      LorvevelBaseMsg message = new LorvevelBaseMsg();
      LogFormatter.fillMessage(message, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, i2);
      updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, message);
    } else if (i == LorvevelNotifyModuleId.NOTIFY_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS.getValue()) {
      LorvevelBaseMsg message = new LorvevelBaseMsg();
      LogFormatter.fillMessage(message, LorvevelMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS, i2);
      updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, message);
    }
  }

  @Override
  public final void notifyShareModeState(byte b) {
    logger2.d(logTag, "function = notifyShareModeState: " + ByteUtils.byteToString(b));
    LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(b);

    LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
    lorvevelBaseMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
    lorvevelBaseMsg.setMsgContent(shareModeInfo);
    // With no running flow there is no request to answer, so the state is broadcast as a global
    // result instead.
    if (DeviceFlowManager.runningFlow == null) {
      logger2.d(logTag, "error = mRunningFlow is null");
      updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    } else {
      updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }
  }

  /**
   * Queues two sidetone stages on the same MMI queue, state (11) then level (10). Both use command
   * 11395 of type 91, and processing is kicked after each offer.
   */
  public final void doGetSidetoneStatus() {
    logger2.d(logTag, "function = doGetSidetoneStatus-begin");
    MmiManager control = agentTaskControl;
    ConcurrentLinkedQueue stateQueue = control.stageQueue;
    MmiStage stateStage = new SidetoneStage(control, 11, false);
    stateStage.tag = "MmiStageGetSidetoneState";
    stateStage.commandId = 11395;
    stateStage.commandType = 91;
    stateQueue.offer(stateStage);
    control.processNextStage();

    ConcurrentLinkedQueue levelQueue = control.stageQueue;
    MmiStage levelStage = new SidetoneStage(control, 10, false);
    levelStage.tag = "MmiStageGetSidetoneLevel";
    levelStage.commandId = 11395;
    levelStage.commandType = 91;
    levelQueue.offer(levelStage);
    control.processNextStage();
    logger2.d(logTag, "function = doGetSidetoneStatus-end");
  }

  @Override
  public final void onIrOnOff(byte b) {
    LorvevelBaseMsg message = new LorvevelBaseMsg();
    message.setMessageId(LorvevelMessageID.AUTO_PAUSE);
    // 0xFF from the device means the query failed
    if (b == -1) {
      updateResult(LorvevelStatusCode.STATUS_FAIL, message);
      return;
    }
    // Any value other than 0 and 0xFF means auto pause is on.
    message.setMsgContent(b != 0);
    updateResult(LorvevelStatusCode.STATUS_SUCCESS, message);
  }

  @Override
  public final void onSecondary(byte b) {
    logger2.d(logTag, "function = notifyGameModeState");
    if (DeviceFlowManager.runningFlow == null) {
      logger2.d(logTag, "state = mRunningFlow is null");
    } else {
      LorvevelBaseMsg message = new LorvevelBaseMsg();
      message.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
      // The device value is shifted up by one, for example 0 becomes 1. Because b is a signed
      // byte, 0xFF arrives as -1 and is reported as 0.
      message.setMsgContent(b + 1);
      updateResult(LorvevelStatusCode.STATUS_SUCCESS, message);
    }
  }

  public final void doGetSmartSwitchStatus() {
    logger2.d(logTag, "function = doGetSmartSwitchStatus-begin");
    agentFlowControl.queuePassThruQuery();
    logger2.d(logTag, "function = doGetSmartSwitchStatus-end");
  }

  @Override
  public final void onBytes(byte[] data) {
    // ANC data arriving outside a running flow is dropped rather than stored.
    if (DeviceFlowManager.runningFlow == null) {
      logger2.d(logTag, "state = mRunningFlow is null");
    } else {
      ancSettings.setAncData(data);
    }
  }

  @Override
  public final void onRawData(byte[] payload, byte window) {
    logger2.d(logTag, "notifyWindInfo");
    if (DeviceFlowManager.runningFlow == null) {
      logger2.d(logTag, "state = mRunningFlow is null");
    } else {
      LorvevelBaseMsg message = new LorvevelBaseMsg();
      message.setMessageId(LorvevelMessageID.WIND_INFO);
      if (window == 0) {
        // payload holds the value little-endian, in hundredths
        double windSpeed = ByteUtils.combineBytes(payload[1], payload[0]) / 100.0;
        LorvevelWindInfo windInfo = new LorvevelWindInfo(windSpeed);
        message.setMsgContent(windInfo);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, message);
      } else {
        // A nonzero window is an error code. It is turned into a message and reported as a
        // failure.
        message.setMsgContent(errorMessageOf(window));
        updateResult(LorvevelStatusCode.STATUS_FAIL, message);
      }
    }
  }

  public final void doGetTelemetryData(FlowRequest flowRequest) {
    logger2.d(logTag, "function = doGetTelemetryData-begin");

    // The request must carry KEY_TELEMETRY_ID as a Byte. A missing key fails on unboxing with a
    // NullPointerException, and another type throws ClassCastException.
    byte telemetryId = (Byte) flowRequest.params.get("KEY_TELEMETRY_ID");

    MmiManager control = agentTaskControl;
    ConcurrentLinkedQueue queue = control.stageQueue;
    TelemetryStage stage = new TelemetryStage(control, 2);
    stage.tag = "MmiStageGetTelemetryData";
    stage.commandId = 112;
    stage.commandType = 91;
    stage.param = telemetryId;
    queue.offer(stage);
    control.processNextStage();
    logger2.d(logTag, "function = doGetTelemetryData-end");
  }

  @Override
  public final void onValue(short s) {
    // Unlike the other handlers, this one answers without checking for a running flow.
    LorvevelBaseMsg lorvevelBaseMsg = LogFormatter.logAndCreateMsg(logger2, logTag, "function = notifyWearDetectionState");
    lorvevelBaseMsg.setMessageId(LorvevelMessageID.WERA_DETECTION_STATUS);
    lorvevelBaseMsg.setMsgContent(s);
    updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
  }

  @Override
  public final void onPairFlags(byte b, byte b2) {
    logger2.d(logTag, LogFormatter.formatPair(b, b2, "function = OnBattery: role: ", "; level: "));

    if (DeviceFlowManager.runningFlow == null) {
      logger2.d(logTag, "state = mRunningFlow is null");
    } else {
      // levels are complete once the partner reports, or the agent reports without a partner
      boolean agentInRole = (b == AncRoleType.AGENT.getId()) ? !partnerExisting :
          ((b == AncRoleType.PARTNER.getId()));

      if (b == AncRoleType.AGENT.getId()) {
        agentDevice.setBatteryInfo(b2);
        // With no partner, the partner level is reset to -1 so that a value from an earlier
        // connection is not reported.
        if (agentInRole) {
          partnerDevice.setBatteryInfo(-1);
        }
      } else {
        partnerDevice.setBatteryInfo(b2);
      }

      // Levels are always stored, but a result is produced only when a GET_BATTERY_INFO flow is
      // running and the set is complete. The box level is left unset here.
      if (agentInRole
          && (DeviceFlowManager.runningFlow.type == FlowType.GET_BATTERY_INFO)) {
        LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
        batteryInfo.setMasterLevel(agentDevice.getBatteryInfo());
        batteryInfo.setSlaveLevel(partnerDevice.getBatteryInfo());

        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
        msg.setMsgContent(batteryInfo);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
      }
    }
  }

  public final void doGetTouchStatus() {
    logger2.d(logTag, "function = doGetTouchStatus-begin");
    agentTaskControl.getTouchEnableStatus();
    logger2.d(logTag, "function = doGetTouchStatus-end");
  }

  @Override
  public final void notifyNotificationMap(byte[] arr) {
    LorvevelBaseMsg lorvevelBaseMsg = LogFormatter.logAndCreateMsg(logger2, logTag, "function = notifyNotificationMap");
    lorvevelBaseMsg.setMessageId(LorvevelMessageID.NOTIFICATION_MAP);
    lorvevelBaseMsg.setMsgContent(arr);
    updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
  }

  @Override
  public final void onNamedPair(byte b, String str, String str2) {
    LogFormatter.logWithByte("function = notifyFwInfo: role: ", b, logger2, logTag);
    // str is stored as the VID. str2 is used for both PID and MID.
    if (b == AncRoleType.AGENT.getId()) {
      agentDevice.setDeviceVid(str);
      agentDevice.setDevicePid(str2);
      agentDevice.setDeviceMid(str2);

      // With a partner present, nothing is reported yet; the partner's report later sends both
      // devices together.
      if (!partnerExisting) {
        LinkedList<LorvevelDevice> list = new LinkedList<>();
        list.add(agentDevice);

        LorvevelDeviceInfoMsg deviceInfoMsg = new LorvevelDeviceInfoMsg(list);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, deviceInfoMsg);
      }
    } else {
      partnerDevice.setDeviceVid(str);
      partnerDevice.setDevicePid(str2);
      partnerDevice.setDeviceMid(str2);

      // The agent is always first in the list and the partner second.
      LinkedList<LorvevelDevice> deviceList = new LinkedList<>();
      deviceList.add(agentDevice);
      deviceList.add(partnerDevice);
      LorvevelDeviceInfoMsg deviceInfoMsg = new LorvevelDeviceInfoMsg(deviceList);
      updateResult(LorvevelStatusCode.STATUS_SUCCESS, deviceInfoMsg);
    }
  }

  public final void doGetTwsConnectStatus() {
    logger2.d(logTag, "function = doGetTwsConnectStatus-begin");

    // The connector's queue is reset before the TWS stage is offered, so this stage is what runs
    // next.
    LorvevelMmiConnector agent = agentFlowControl;
    agent.resetStageQueue();
    agent.pendingStages.offer(new TwsConnectStatusStage(agent));
    agent.runQueuedStages();

    logger2.d(logTag, "function = doGetTwsConnectStatus-end");
  }

  @Override
  public final void getAdaptiveEqDetectionRuntimeStatus(LorvevelDeviceListener deviceListener) {
    // Like the getters below, this only queues a flow. The answer reaches the listener later, once
    // the device replies.
    FlowRequest request = new FlowRequest(FlowType.GET_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS,
        LorvevelMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS, deviceListener);
    DeviceFlowManager.INSTANCE.addFlow(request);
  }

  @Override
  public final void getAdaptiveEqDetectionStatus(LorvevelDeviceListener deviceListener) {
    FlowRequest request = new FlowRequest(FlowType.GET_ADAPTIVE_EQ_DETECTION_STATUS,
            LorvevelMessageID.ADAPTIVE_EQ_DETECTION_STATUS, deviceListener);
    DeviceFlowManager.INSTANCE.addFlow(request);
  }

  @Override
  public final void getAdaptiveEqInfo(LorvevelDeviceListener listener) {
    HashMap<String, Object> map = new HashMap<>();
    // The partner flag is taken at request time. A later change in partner presence does not
    // affect this flow.
    map.put("PARTNER_EXIST", partnerExisting);

    FlowRequest request = new FlowRequest(FlowType.GET_ADAPTIVE_EQ_INDEX,
            LorvevelMessageID.ADAPTIVE_EQ_INDEX, map, listener);
    DeviceFlowManager.INSTANCE.addFlow(request);
  }

  @Override
  public final void getAdaptiveEqOutOfEarDetectionStatus(LorvevelDeviceListener deviceListener) {
    FlowRequest request = new FlowRequest(FlowType.GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS,
        LorvevelMessageID.ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS, deviceListener);
    DeviceFlowManager.INSTANCE.addFlow(request);
  }

  @Override
  public final void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener deviceListener) {
    FlowRequest request = new FlowRequest(FlowType.GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS,
        LorvevelMessageID.ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS, deviceListener);
    DeviceFlowManager.INSTANCE.addFlow(request);
  }

  @Override
  public final void getAdvancedPassthroughStatus(LorvevelDeviceListener deviceListener) {
    FlowRequest request = new FlowRequest(FlowType.GET_ADVANCED_PASSTHROUGH_STATUS,
        LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, deviceListener);
    DeviceFlowManager.INSTANCE.addFlow(request);
  }

  @Override
  public final void getAinrStatus(LorvevelDeviceListener lorvevelDeviceListener) {
    logger2.d(logTag, "function = getAinrStatus");
    FlowRequest flowRequest = new FlowRequest(FlowType.GET_AINR_STATE, LorvevelMessageID.AINR_STATE, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(flowRequest);
  }

  @Override
  public final MmiEventCallback getLorvevelMmiMgr() {
    return agentFlowControl;
  }

  @Override
  public final void getAncSetting(LorvevelDeviceListener lorvevelDeviceListener) {
    logger2.d(logTag, "function = getAncSetting-begin");
    FlowRequest ancSETTINGS = new FlowRequest(FlowType.GET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(ancSETTINGS);
    logger2.d(logTag, "function = getAncSetting-end");
  }

  @Override
  public final void getAudioFeatureCapability(LorvevelDeviceListener lorvevelDeviceListener) {
    FlowRequest flowRequest = new FlowRequest(FlowType.GET_AUDIO_FEATURE_CAPABILITY, LorvevelMessageID.LORVEVEL_FEATURE_CAPABILITIES, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(flowRequest);
  }

  @Override
  public final void getAutoPlayPauseStatus(LorvevelDeviceListener lorvevelDeviceListener) {
    logger2.d(logTag, "function = getAutoPlayPauseStatus");
    FlowRequest flowRequest = new FlowRequest(FlowType.GET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(flowRequest);
  }

  @Override
  public final void getAutoPowerOffStatus(LorvevelDeviceListener lorvevelDeviceListener) {
    logger2.d(logTag, "function = getAutoPowerOffStatus");
    FlowRequest flowRequest = new FlowRequest(FlowType.GET_AUTO_POWER_OFF_STATUS, LorvevelMessageID.AUTO_POWER_OFF, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(flowRequest);
  }

  @Override
  public final void getBatteryInfo(LorvevelDeviceListener lorvevelDeviceListener) {
    FlowRequest flowRequest = new FlowRequest(FlowType.GET_BATTERY_INFO, LorvevelMessageID.BATTERY_STATUS, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(flowRequest);
  }

  @Override
  public final void getDeviceInfo(LorvevelDeviceListener lorvevelDeviceListener) {
    FlowRequest flowRequest = new FlowRequest(FlowType.GET_DEVICE_INFO, LorvevelMessageID.DEVICE_INFO, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(flowRequest);
  }

  @Override
  public final void getEarCanalCompensationStatus(LorvevelDeviceListener lorvevelDeviceListener) {
    logger2.d(logTag, "getEarCanalCompensationStatus-begin");
    FlowRequest flowRequest = new FlowRequest(FlowType.GET_EAR_CANAL_COMPENSATION_STATUS, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(flowRequest);
    logger2.d(logTag, "getEarCanalCompensationStatus-end");
  }

  @Override
  public final void getEnvironmentDetectionInfo(LorvevelDeviceListener lorvevelDeviceListener) {
    logger2.d(logTag, "function = getEnvironmentDetectionInfo");
    FlowRequest flowRequest = new FlowRequest(FlowType.GET_ENVIRONMENT_DETECTION_INFO, LorvevelMessageID.ENVIRONMENT_DETECTION_INFO, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(flowRequest);
  }

  @Override
  public final void getEnvironmentDetectionStatus(LorvevelDeviceListener lorvevelDeviceListener) {
    logger2.d(logTag, "function = getEnvironmentDetectionStatus");
    FlowRequest flowRequest = new FlowRequest(FlowType.GET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(flowRequest);
  }

  @Override
  public final void getFindMyBuds(LorvevelDeviceListener lorvevelDeviceListener) {
    FlowRequest flowRequest = new FlowRequest(FlowType.GET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(flowRequest);
  }

  @Override
  public final void getFullAdaptiveAncPerformance(int i, LorvevelDeviceListener lorvevelDeviceListener) {
    HashMap<String, Object> map = new HashMap<>();
    // The index travels as a flow parameter under KEY_FULL_ADAPTIVE_ANC_INDEX.
    map.put("KEY_FULL_ADAPTIVE_ANC_INDEX", i);

    FlowRequest request = new FlowRequest(FlowType.GET_FULL_ADAPTIVE_ANC_PERFORMANCE, LorvevelMessageID.FULL_ADAPTIVE_ANC_PERFORMANCE, map, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(request);
  }

  @Override
  public final void getFullAdaptiveAncStatus(LorvevelDeviceListener lorvevelDeviceListener) {
    FlowRequest request = new FlowRequest(FlowType.GET_FULL_ADAPTIVE_ANC_STATUS, LorvevelMessageID.FULL_ADAPTIVE_ANC_STATUS, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(request);
  }

  @Override
  public final void getGestureStatus(int i, LorvevelDeviceListener lorvevelDeviceListener) {
    HashMap<String, Object> map = new HashMap<>();
    // The gesture id is passed to the flow under the key GESTURE.
    map.put("GESTURE", i);

    FlowRequest flowRequest = new FlowRequest(FlowType.GET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, map, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(flowRequest);
  }

  @Override
  public final void getLeAudioBisState(LorvevelDeviceListener deviceListener) {
    FlowRequest request = new FlowRequest(FlowType.GET_BIS_STATE, LorvevelMessageID.LEAUDIO_GET_BIS_STATE, deviceListener);
    DeviceFlowManager.INSTANCE.addFlow(request);
  }

  /**
   * Only logs. No flow is queued and the listener is never called.
   */
  @Override
  public final void getLinkHistory(LorvevelDeviceListener deviceListener) {
    logger2.e(logTag, "error = Not Support");
  }

  @Override
  public final void getMultiAIStatus(LorvevelDeviceListener listener) {
    logger2.d(logTag, "function = getMultiAIStatus-begin");
    FlowRequest request = new FlowRequest(FlowType.GET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, listener);
    DeviceFlowManager.INSTANCE.addFlow(request);
    logger2.d(logTag, "function = getMultiAIStatus-end");
  }

  @Override
  public final void getPairingModeState(LorvevelDeviceListener listener) {
    // Only logs. No flow is queued and the listener is never called.
    logger2.e(logTag, "error = Not Support");
  }

  @Override
  public final void getRunningOTAInfo(LorvevelDeviceListener listener) {
    FlowRequest request = new FlowRequest(FlowType.GET_RUNNING_OTA_INFO, LorvevelMessageID.FOTA_STATUS, listener);
    DeviceFlowManager.INSTANCE.addFlow(request);
  }

  @Override
  public final void getSealingStatus(LorvevelDeviceListener listener) {
    FlowRequest request = new FlowRequest(FlowType.GET_SEALING_STATUS, LorvevelMessageID.SEALING_STATUS, listener);
    DeviceFlowManager.INSTANCE.addFlow(request);
  }
}
