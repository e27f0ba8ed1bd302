/*
 * Routes device replies and events to the device control behind every registered listener, and
 * turns each one into a status update for the flow held in DeviceFlowManager.runningFlow. One
 * shared instance, built lazily by getInstance, owns the listener map. Each notify method walks
 * that map, casts each value to FlowNotifier and reads or writes state on its control. Most
 * handlers skip a listener when no flow is running; otherwise they report through updateResult,
 * end the flow through failFlow, or only cache a value for a later reply. The partner flag set by
 * notifyPartnerIsExisting decides which VA index, firmware, battery and gesture reply reports, and
 * ANC values cached by notifyAncStatus are sent when an NV key write succeeds during a
 * SET_ANC_SETTINGS flow.
 */
package app.mmi2;

import logging.LogHelper;

import app.mmi.command.FindMyBudsRequest;
import app.mmi.command.NvKeyWriteStage;
import app.mmi.command.NvWriteQueuedRequest;
import app.mmi.command.NvWriteRequest;

import app.lorvevel.control.Ab1562DeviceControl;
import app.lorvevel.control.DeviceFlowManager;
import app.lorvevel.control.FlowNotifier;
import app.lorvevel.control.DeviceCommand;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import role.FotaRole;
import gesture.GestureEntry;
import app.ble.flags.AdvertisingFlags;
import util.ByteUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fans device notifications out to every registered listener and turns them into results for the
 * running flow. Every value in listeners is cast to FlowNotifier, so storing any other
 * MmiListener throws ClassCastException.
 */
public final class MmiListenerManager {
  /**
   * Shared instance; it is assigned only inside getInstance while LOCK is held, after its fields
   * are filled.
   */
  public static MmiListenerManager instance;
  /**
   * Monitor that serialises creation in getInstance, so concurrent first calls build only one
   * manager.
   */
  public static final Object LOCK = new Object();
  /**
   * Manager-level logger, used only for the pairing and share mode entry logs; per-listener logs
   * go to each control's own logger and tag.
   */
  public LorvevelLogger logger;
  /**
   * Registered listeners by string key. ConcurrentHashMap iteration is weakly consistent, so a
   * listener added or removed during a notify loop throws no ConcurrentModificationException and
   * may or may not be visited.
   */
  public ConcurrentHashMap<String, MmiListener> listeners;

  /**
   * Creates the manager on first call. The logger and map are assigned before the object is stored
   * in instance, so a caller that goes through the lock never gets a manager with a null map.
   */
  public static MmiListenerManager getInstance() {
    synchronized (LOCK) {
      if (instance == null) {
        MmiListenerManager manager = new MmiListenerManager();
        manager.logger = LorvevelLogger.getInstance();
        manager.listeners = new ConcurrentHashMap<>();
        instance = manager;
      }
    }

    return instance;
  }

  /**
   * Fails the running flow once per listener with STATUS_FAIL. The message carries the running
   * flow's own message id so the result is matched to that flow; for example errorMsg "link lost"
   * gives the content "FAIL: link lost".
   */
  public void notifyStopped(String errorMsg) {
    for (MmiListener listener : this.listeners.values()) {
      if (listener != null) {
        var notifier = (FlowNotifier) listener;

        notifier.control.logger.d(
            notifier.control.logTag,
            LogHelper.concat("onStopped: ", errorMsg));

        // runningFlow is a shared static that is read again for each listener; when it is null the
        // listener is only logged and skipped.
        var runningFlow = DeviceFlowManager.runningFlow;

        if (runningFlow == null) {
          notifier.control.logger.d(notifier.control.logTag, "state = mRunningFlow is null");
          continue;
        }

        notifier.control.logger.d(notifier.control.logTag, "onStopped: " + runningFlow.type);

        var info = new LorvevelBaseMsg();
        info.setMessageId(runningFlow.messageId);
        info.setMsgContent("FAIL: " + errorMsg);

        notifier.control.updateResult(LorvevelStatusCode.STATUS_FAIL, info);
      }
    }
  }

  /**
   * Same shape as notifyStopped, but it reports STATUS_TIMEOUT, and the content names the flow's
   * type instead of an error text, as "TIMEOUT: " followed by the type.
   */
  public void notifyResponseTimeout() {
    for (MmiListener listener : this.listeners.values()) {
      if (listener != null) {
        var notifier = (FlowNotifier) listener;

        var runningFlow = DeviceFlowManager.runningFlow;

        if (runningFlow == null) {
          notifier.control.logger.d(notifier.control.logTag, "state = mRunningFlow is null");
          continue;
        }

        notifier.control.logger.d(
            notifier.control.logTag,
            "onResponseTimeout: " + runningFlow.type);

        var info = new LorvevelBaseMsg();
        info.setMessageId(runningFlow.messageId);
        info.setMsgContent("TIMEOUT: " + runningFlow.type);

        notifier.control.updateResult(LorvevelStatusCode.STATUS_TIMEOUT, info);
      }
    }
  }

  /**
   * Logs once, then passes the raw state byte to each notifier's own notifyPairingModeState
   * without reading the running flow.
   */
  public void notifyPairingModeState(byte pairingState) {
    logger.d(
        "LorvevelMmiListenerMgr",
        "notifyPairingModeState: state= " + ByteUtils.byteToString(pairingState));
    for (MmiListener listener : this.listeners.values()) {
      if (listener != null) {
        ((FlowNotifier) listener).notifyPairingModeState(pairingState);
      }
    }
  }

  public void notifyShareModeState(byte shareState) {
    LogHelper.logWithByte(
        shareState,
        new StringBuilder("notifyShareModeState: state= "),
        logger,
        "LorvevelMmiListenerMgr");
    for (MmiListener listener : this.listeners.values()) {
      if (listener != null) {
        FlowNotifier notifier = (FlowNotifier) listener;
        LogHelper.logWithByte(
            shareState,
            new StringBuilder("function = notifyShareModeState: state: "),
            notifier.control.logger,
            notifier.control.logTag);

        // The state is cached on the control before any reporting, so it is kept even when no flow
        // runs.
        notifier.control.shareModeState = shareState;

        LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(shareState);
        LorvevelBaseMsg updateInfo = new LorvevelBaseMsg();
        updateInfo.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
        updateInfo.setMsgContent(shareModeInfo);

        // Unlike most handlers here, a missing flow does not drop the event: the share mode state
        // is pushed through updateGlobalResult instead of the flow result.
        if (DeviceFlowManager.runningFlow == null) {
          notifier.control.logger.d(notifier.control.logTag, "state = mRunningFlow is null");
          Ab1562DeviceControl.updateGlobalResult(
              notifier.control, LorvevelStatusCode.STATUS_SUCCESS, updateInfo);
          continue;
        }

        // With a flow running, the same SHARE_MODE_STATE message goes to the flow result instead.
        notifier.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, updateInfo);

      }
    }
  }

  /**
   * Maps the connect state to the reload flag given to notifyReloadNv: state 0 gives true and any
   * other value gives false. For example, state 1 for device 0 calls notifyReloadNv(false, 0).
   */
  public void notifyConnectState(byte device, byte state) {
    for (MmiListener listener : this.listeners.values()) {
      if (listener != null) {
        if (state == 0) {
          ((FlowNotifier) listener).notifyReloadNv(true, device);
        } else {
          ((FlowNotifier) listener).notifyReloadNv(false, device);
        }
      }
    }
  }

  /**
   * The state only selects between two branches that do the same thing: each listener is logged
   * when no flow runs, and no result is reported.
   */
  public void notifyFlowState(byte device, byte state) {
    for (MmiListener listener : this.listeners.values()) {
      if (listener != null) {
        if (state == 0) {
          FlowNotifier notifier = (FlowNotifier) listener;
          if (DeviceFlowManager.runningFlow == null) {
            notifier.control.logger.d(notifier.control.logTag, "state = mRunningFlow is null");
          }
        } else {
          FlowNotifier notifier = (FlowNotifier) listener;
          if (DeviceFlowManager.runningFlow == null) {
            notifier.control.logger.d(notifier.control.logTag, "state = mRunningFlow is null");
          }
        }
      }
    }
  }

  /**
   * Ends the running flow. A non-zero status fails it with the status in the message, and zero
   * reports STATE_SET_SUCCESS under SHARE_MODE_STATE.
   */
  public void notifySetShareModeStatus(byte status) {
    logger.d(
        "LorvevelMmiListenerMgr",
        "notifySetShareModeStatus: status= " + ByteUtils.byteToString(status));

    for (MmiListener listener : this.listeners.values()) {
      if (listener != null) {

        FlowNotifier notifier = (FlowNotifier) listener;
        notifier.control.logger.d(
            notifier.control.logTag,
            "function = notifySetShareModeStatus: " + ByteUtils.byteToString(status));

        var runningFlow = DeviceFlowManager.runningFlow;

        if (runningFlow == null) {
          notifier.control.logger.d(notifier.control.logTag, "state = mRunningFlow is null");
          continue;
        }
        // For example, status 0x02 calls failFlow, while status 0 reaches the success branch
        // below.
        if (status != 0) {
          notifier.control.failFlow(
              runningFlow,
              "Failed to set share mode: status= " + ByteUtils.byteToString(status));
        }
        else {
          var shareModeInfo = new LorvevelShareModeInfo(LorvevelShareModeInfo.ShareModeState.STATE_SET_SUCCESS);
          var updateInfo = new LorvevelBaseMsg();
          updateInfo.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
          updateInfo.setMsgContent(shareModeInfo);

          notifier.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, updateInfo);


        }
      }
    }
  }

  /**
   * Logs only. As in notifyFlowState, the status picks between two identical branches and no
   * result is reported.
   */
  public void notifySetVaIndex(byte device, byte status) {
    for (MmiListener listener : this.listeners.values()) {
      if (listener != null) {
        if (status == 0) {
          ((FlowNotifier) listener).control.logger.d(((FlowNotifier) listener).control.logTag, "function = notifySetVaIndex");
          if (DeviceFlowManager.runningFlow == null) {
            ((FlowNotifier) listener).control.logger.d(((FlowNotifier) listener).control.logTag, "state = mRunningFlow is null");
          }
        } else {
          ((FlowNotifier) listener).control.logger.d(((FlowNotifier) listener).control.logTag, "function = notifySetVaIndex");
          if (DeviceFlowManager.runningFlow == null) {
            ((FlowNotifier) listener).control.logger.d(((FlowNotifier) listener).control.logTag, "state = mRunningFlow is null");
          }
        }
      }
    }
  }

  /**
   * The flag is stored on the control and mirrored into DeviceFlowManager.busy before the
   * running-flow check, so it is updated even with no flow running. The VA index, firmware,
   * battery and gesture handlers read this flag to decide which reply reports. It therefore has to
   * be current before their replies arrive.
   */
  public void notifyPartnerIsExisting(boolean status) {
    for (MmiListener listener : this.listeners.values()) {
      if (listener != null) {
        FlowNotifier notifier = (FlowNotifier) listener;
        notifier.control.logger.d(notifier.control.logTag, "function = notifyPartnerIsExisting");

        notifier.control.isPartnerExisting = status;
        DeviceFlowManager.INSTANCE.busy = notifier.control.isPartnerExisting;

        var runningFlow = DeviceFlowManager.runningFlow;

        if (runningFlow == null) {
          notifier.control.logger.d(notifier.control.logTag, "state = mRunningFlow is null");
          continue;
        }

        // Only a TWS connect status flow gets a result; for any other flow the flag update above
        // is the whole effect.
        if (runningFlow.type == DeviceCommand.GET_TWS_CONNECT_STATUS) {

          var updateInfo = new LorvevelBaseMsg();
          updateInfo.setMessageId(LorvevelMessageID.TWS_STATUS);
          updateInfo.setMsgContent(notifier.control.isPartnerExisting);

          notifier.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, updateInfo);
        }
      }
    }
  }

  /**
   * Checks that agent and partner agree on the VA index. The agent reply stores its index in
   * multiAiIndex and, when there is no partner, reports it at once. The partner reply compares its
   * index with that stored value. For example, agent 3 then partner 3 reports 3, while agent 3
   * then partner 2 fails the flow.
   */
  public void notifyGetVaIndex(byte device, boolean exist, byte index) {
    for (MmiListener listener : this.listeners.values()) {
      if (listener != null) {
        FlowNotifier notifier = (FlowNotifier) listener;
        notifier.control.logger.d(notifier.control.logTag, "function = notifyGetVaIndex");

        if (DeviceFlowManager.runningFlow == null) {
          notifier.control.logger.d(notifier.control.logTag, "state = mRunningFlow is null");
          continue;
        }

        // A device id that matches neither role falls through both branches and is ignored.
        if (device == FotaRole.AGENT.getId()) {
          if (!exist) {
            notifier.control.logger.d(
                notifier.control.logTag, "notifyGetVaIndex: Agent doesn't exist AI setting.");
          } else {
            // With a partner, the agent reply only stores the index; reporting waits for the
            // partner reply to confirm a match.
            if (!notifier.control.isPartnerExisting) {
              var updateInfo = new LorvevelBaseMsg();
              LogHelper.fillMsg(updateInfo, LorvevelMessageID.MULTI_AI_STATUS, index);
              notifier.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, updateInfo);
            }
            // Stored even when already reported, so a later partner reply still has a value to
            // compare against.
            notifier.control.multiAiIndex = index;

          }
        } else if (device == FotaRole.PARTNER.getId()) {
          if (!exist) {
            notifier.control.logger.d(
                notifier.control.logTag, "notifyGetVaIndex: Partner doesn't exist AI setting.");
            notifier.control.failFlow(
                DeviceFlowManager.runningFlow, "Partner doesn't exist AI setting.");
          } else {
            if (index == notifier.control.multiAiIndex) {
              var updateInfo = new LorvevelBaseMsg();
              LogHelper.fillMsg(updateInfo, LorvevelMessageID.MULTI_AI_STATUS, index);
              notifier.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, updateInfo);
            } else {
              notifier.control.logger.d(
                  notifier.control.logTag,
                  "notifyGetVaIndex: Agent and Partner have the different AI setting.");
              notifier.control.failFlow(
                  DeviceFlowManager.runningFlow, "Agent and Partner have the different AI setting.");
            }
          }
        }
      }
    }
  }

  /**
   * Fills VID, PID and MID (the MID is set from the PID) on the matching device record and reports
   * the device list. An agent reply reports only the agent, and only when there is no partner. Any
   * other role is treated as the partner and reports the agent and partner records as they stand,
   * so the agent fields hold whatever an earlier agent reply set.
   */
  public void notifyFwInfo(FotaRole role, String vid, String pid) {
    for (MmiListener listener : this.listeners.values()) {
      if (listener != null) {
        byte device = role.getId();
        FlowNotifier notifier = (FlowNotifier) listener;
        LogHelper.logWithValue(
            "function = notifyFwInfo, variable = role: ",
            device,
            notifier.control.logger,
            notifier.control.logTag);

        if (device == FotaRole.AGENT.getId()) {
          notifier.control.agentDevice.setDeviceVid(vid);
          notifier.control.agentDevice.setDevicePid(pid);
          notifier.control.agentDevice.setDeviceMid(pid);
          if (!notifier.control.isPartnerExisting) {
            var devices = new LinkedList<LorvevelDevice>();
            devices.add(notifier.control.agentDevice);

            var deviceInfo = new LorvevelDeviceInfoMsg(devices);
            notifier.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, deviceInfo);
          }
        } else {
          notifier.control.partnerDevice.setDeviceVid(vid);
          notifier.control.partnerDevice.setDevicePid(pid);
          notifier.control.partnerDevice.setDeviceMid(pid);
          var devices = new LinkedList<LorvevelDevice>();
          devices.add(notifier.control.agentDevice);
          devices.add(notifier.control.partnerDevice);

          var deviceInfo = new LorvevelDeviceInfoMsg(devices);
          notifier.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, deviceInfo);
        }
      }
    }
  }

  /**
   * Reports the game mode flag as an int under SMART_SWITCH_STATUS: enabled gives 2 and disabled
   * gives 1.
   */
  public void notifyGameModeStateChanged(boolean enabled) {
    for (MmiListener listener : this.listeners.values()) {
      if (listener != null) {
        var notifier = (FlowNotifier) listener;
        notifier.control.logger.d(notifier.control.logTag, "onGameModeStateChanged");

        if (DeviceFlowManager.runningFlow == null) {
          notifier.control.logger.d(notifier.control.logTag, "state = mRunningFlow is null");
          continue;
        }

        var updateInfo = new LorvevelBaseMsg();
        updateInfo.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        updateInfo.setMsgContent(enabled ? 2 : 1);
        notifier.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, updateInfo);
      }
    }
  }

  /**
   * Only caches the name on the device record; no result is reported here.
   */
  public void notifyDeviceName(byte device, boolean isTemporaryName, String deviceName) {
    for (MmiListener listener : this.listeners.values()) {
      if (listener != null) {
        FlowNotifier notifier = (FlowNotifier) listener;
        notifier.control.logger.d(
            notifier.control.logTag,
            "function = notifyDeviceName, variable = role: "
                + device
                + "; deviceName: "
                + deviceName
                + "; isDefault: "
                + isTemporaryName);

        if (DeviceFlowManager.runningFlow == null) {
          notifier.control.logger.d(
              notifier.control.logTag, "state = mRunningFlow is null");
          continue;
        }

        // An empty name is stored only when marked temporary; for example, "" with isTemporaryName
        // false keeps the old name. Any device id other than the agent's updates the partner
        // record.
        if (deviceName.length() != 0 || isTemporaryName) {
          if (device == FotaRole.AGENT.getId()) {
            notifier.control.agentDevice.setDeviceName(deviceName);
          } else {
            notifier.control.partnerDevice.setDeviceName(deviceName);
          }
        }
      }
    }
  }

  /**
   * Caches each bud's level, then reports both levels when the deciding reply arrives, and only
   * for a GET_BATTERY_INFO flow.
   */
  public void notifyBatteryInfo(byte device, byte level) {
    for (MmiListener listener : this.listeners.values()) {
      if (listener != null) {
        FlowNotifier notifier = (FlowNotifier) listener;
        notifier.control.logger.d(
            notifier.control.logTag,
            LogHelper.concatBytes(
                device,
                level,
                "function = OnBattery, variable = role: ",
                "; level: "));

        if (DeviceFlowManager.runningFlow == null) {
          notifier.control.logger.d(notifier.control.logTag, "state = mRunningFlow is null");
          continue;
        }

        // The result is reported by the agent alone, or by the partner when one exists
        boolean status =
            device == FotaRole.AGENT.getId()
                ? !notifier.control.isPartnerExisting
                : device == FotaRole.PARTNER.getId();

        // The level is stored even when this reply does not report, so the partner reply can
        // include the agent's level. With a partner, the agent reply stores its level and reports
        // nothing, and the partner reply then reports master as the agent and slave as the
        // partner. Any id other than the agent's is stored on the partner record.
        if (device == FotaRole.AGENT.getId()) {
          notifier.control.agentDevice.setBatteryInfo(level);
        } else {
          notifier.control.partnerDevice.setBatteryInfo(level);
        }

        if (status && DeviceFlowManager.runningFlow.type == DeviceCommand.GET_BATTERY_INFO) {
          var info = new LorvevelBatteryInfo();
          info.setMasterLevel(notifier.control.agentDevice.getBatteryInfo());
          info.setSlaveLevel(notifier.control.partnerDevice.getBatteryInfo());

          var updateInfo = new LorvevelBaseMsg();
          updateInfo.setMessageId(LorvevelMessageID.BATTERY_STATUS);
          updateInfo.setMsgContent(info);

          notifier.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, updateInfo);
        }
      }
    }
  }

  public void notifyAutoPause(byte status) {
    for (MmiListener listener : this.listeners.values()) {
      if (listener != null) {
        var notifier = (FlowNotifier) listener;
        var updateInfo = new LorvevelBaseMsg();

        updateInfo.setMessageId(LorvevelMessageID.AUTO_PAUSE);
        // The mask compares the byte unsigned, so a status of -1 counts as 0xFF and is sent as a
        // failure with no content. Any other value is sent as a boolean, with zero as false. This
        // handler reports without checking for a running flow.
        if ((status & 0xFF) == 0xFF) {
          notifier.control.updateResult(LorvevelStatusCode.STATUS_FAIL, updateInfo);
        } else {
          updateInfo.setMsgContent(status != 0);
          notifier.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, updateInfo);
        }
      }
    }
  }

  /**
   * The device reply only decides which reply reports. The gesture data itself always comes from
   * AdvertisingFlags.flagsAll, filtered by the flow's GESTURE parameter. Replies are ignored unless
   * the running flow is GET_GESTURE_STATUS.
   */
  public void notifyGetKeyMap(byte device) {
    for (MmiListener listener : this.listeners.values()) {
      if (listener != null) {
        var notifier = (FlowNotifier) listener;
        notifier.control.logger.d(
            notifier.control.logTag,
            "function = notifyGetKeyMap");

        if (DeviceFlowManager.runningFlow == null) {
          notifier.control.logger.d(notifier.control.logTag, "state = mRunningFlow is null");
          continue;
        }
        // The reporting flag works as in notifyBatteryInfo: only the reply that decides reporting
        // goes on, and the other is dropped without a result.
        if (DeviceFlowManager.runningFlow.type == DeviceCommand.GET_GESTURE_STATUS) {
          var status =
              device == FotaRole.AGENT.getId()
                  ? !notifier.control.isPartnerExisting
                  : device == FotaRole.PARTNER.getId();

          // The flow must carry an Integer GESTURE parameter; if it is missing, the unboxing
          // throws NullPointerException. 0xFF asks for all gestures, 0xFE and 0xFD for the even or
          // odd ids, and any other value for that single id.
          int gestureNum = (int) DeviceFlowManager.runningFlow.params.get("GESTURE");
          var temp = new ArrayList<GestureEntry>();
          // When this reply is not the reporting one, the request for all gestures returns
          // nothing.
          if (gestureNum == 0xFF) {
            if (status) {
              notifier.control.logger.d(
                  notifier.control.logTag,
                  "GetGestureInfo: return all gesture info = "
                      + Ab1562DeviceControl.gestureListToString(AdvertisingFlags.flagsAll));
              var deviceInfo =
                  new LorvevelGestureMsg(
                      Ab1562DeviceControl.toLorvevelGestureSettings(notifier.control, AdvertisingFlags.flagsAll));
              notifier.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, deviceInfo);
            }
          } else if (gestureNum == 0xFE || gestureNum == 0xFD) {
            if (status) {
              // 0xFE selects the even gesture ids, 0xFD the odd ones
              boolean isEven = gestureNum == 0xFE;
              // Copies matching entries into new GestureEntry objects, so the reported list holds
              // no entries from flagsAll itself; for example, ids 1, 2 and 4 give 2 and 4 for 0xFE
              // and 1 for 0xFD.
              for (var elem : AdvertisingFlags.flagsAll) {
                if (elem.gestureId % 2 == (isEven ? 0 : 1)) {
                  var g = new GestureEntry();
                  g.gestureId = elem.gestureId;
                  g.actionId = elem.actionId;
                  temp.add(g);
                }
              }
              // An empty selection fails the flow instead of reporting an empty gesture list.
              if (temp.size() > 0) {
                notifier.control.logger.d(
                    notifier.control.logTag,
                    "GetGestureInfo: total gesture info = "
                        + Ab1562DeviceControl.gestureListToString(AdvertisingFlags.flagsAll));
                notifier.control.logger.d(
                    notifier.control.logTag,
                    "GetGestureInfo: returned gesture info = "
                        + Ab1562DeviceControl.gestureListToString(temp));
                var deviceInfo =
                    new LorvevelGestureMsg(Ab1562DeviceControl.toLorvevelGestureSettings(notifier.control, temp));
                notifier.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, deviceInfo);
              } else {
                notifier.control.logger.d(
                    notifier.control.logTag,
                    "notifyGetGestureInfo: It can't get corresponding gesture action id.");
                notifier.control.failFlow(
                    DeviceFlowManager.runningFlow, "It can't get corresponding gesture action id.");
              }
            }
          } else {
            if (status) {
              // Reports on the first entry with that id and stops, so duplicates in flagsAll give
              // a single entry; for example, gestureNum 4 over ids 1, 4, 4 reports one entry for
              // id 4.
              for (var elem : AdvertisingFlags.flagsAll) {
                if (elem.gestureId == gestureNum) {
                  var g = new GestureEntry();
                  g.gestureId = elem.gestureId;
                  g.actionId = elem.actionId;
                  temp.add(g);

                  notifier.control.logger.d(
                      notifier.control.logTag,
                      "GetGestureInfo: total gesture info = "
                          + Ab1562DeviceControl.gestureListToString(AdvertisingFlags.flagsAll));
                  notifier.control.logger.d(
                      notifier.control.logTag,
                      "GetGestureInfo: returned gesture info = "
                          + Ab1562DeviceControl.gestureListToString(temp));
                  var deviceInfo =
                      new LorvevelGestureMsg(Ab1562DeviceControl.toLorvevelGestureSettings(notifier.control, temp));
                  notifier.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, deviceInfo);
                  break;
                }
              }
              // temp stays empty only when no entry matched, and that ends the flow with a
              // failure.
              if (temp.size() == 0) {
                notifier.control.logger.d(
                    notifier.control.logTag,
                    "notifyGetGestureInfo: It can't get corresponding gesture action id.");
                notifier.control.failFlow(
                    DeviceFlowManager.runningFlow, "It can't get corresponding gesture action id.");
              }
            }
          }
        }
      }
    }
  }

  /**
   * Dispatches a success reply by the simple name of its request class. Branches are tried in
   * order and at most one runs. A name that matches none of them, or a name write whose request
   * type does not fit the partner state, reports nothing.
   */
  public void notifyResponseSuccess(String respClass) {
    for (MmiListener listener : this.listeners.values()) {
      if (listener != null) {
        var notifier = (FlowNotifier) listener;
        if (DeviceFlowManager.runningFlow == null) {
          notifier.control.logger.d(
              notifier.control.logTag,
              "state = mRunningFlow is null");
          continue;
        }

        if (respClass.equals(FindMyBudsRequest.class.getSimpleName())) {
          notifier.control.logger.d(
              notifier.control.logTag,
              "OnRespSuccess - MmiStageFindMe");
          // With no running flow the message is sent with an empty LorvevelMyBudsInfo.
          var findMeInfo = new LorvevelMyBudsInfo();
          var runningFlow = DeviceFlowManager.runningFlow;
          if (runningFlow != null) {
            // The channel and behavior are read from the flow's params, kept on the control and
            // echoed into the reply.
            notifier.control.targetDeviceChannel =
                (Integer) runningFlow.params.get("DEVICE_CHANNEL");
            notifier.control.behavior =
                (Integer) DeviceFlowManager.runningFlow.params.get("BEHAVIOR");
            findMeInfo.setTargetDeviceChannel(notifier.control.targetDeviceChannel);
            findMeInfo.setBehavior(notifier.control.behavior);
          }

          var myBudsCase = new LorvevelMyBudsMsg(findMeInfo);
          notifier.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, myBudsCase);
        } else if (!notifier.control.isPartnerExisting
            && respClass.equals(NvWriteRequest.class.getSimpleName())) {
          // Single-device name write: the reported name is the DEVICE_NAME the flow asked for, not
          // a name read back from the device.
          LorvevelBaseMsg deviceName =
              LogHelper.logAndCreateMsg(
                  notifier.control.logger,
                  notifier.control.logTag,
                  "OnRespSuccess - SetClassicDeviceName");
          deviceName.setMessageId(LorvevelMessageID.DEVICE_NAME);
          var runningFlow = DeviceFlowManager.runningFlow;
          if (runningFlow != null) {
            deviceName.setMsgContent((String) runningFlow.params.get("DEVICE_NAME"));
          }

          notifier.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, deviceName);
        } else if (notifier.control.isPartnerExisting
            && respClass.equals(NvWriteQueuedRequest.class.getSimpleName())) {
          // With a partner, the name write goes through the queued request, so only its reply
          // reports the name.
          LorvevelBaseMsg deviceName =
              LogHelper.logAndCreateMsg(
                  notifier.control.logger,
                  notifier.control.logTag,
                  "OnRespSuccess - SetClassicDeviceNameRelay");
          deviceName.setMessageId(LorvevelMessageID.DEVICE_NAME);
          var runningFlow = DeviceFlowManager.runningFlow;
          if (runningFlow != null) {
            deviceName.setMsgContent((String) runningFlow.params.get("DEVICE_NAME"));
          }

          notifier.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, deviceName);
        } else if (respClass.equals(NvKeyWriteStage.class.getSimpleName())) {
          notifier.control.logger.d(
              notifier.control.logTag,
              "OnRespSuccess - MmiStage_WriteNV");
          // The NV key write reports only for a SET_ANC_SETTINGS flow, and it sends the ANC
          // settings that notifyAncStatus cached on the control.
          if (DeviceFlowManager.runningFlow.type == DeviceCommand.SET_ANC_SETTINGS) {
            var ancSettingsList = new LinkedList<LorvevelAncSettings>();

            ancSettingsList.add(notifier.control.ancSettings);

            var ancSettingsEvent = new LorvevelAncStatusMsg(ancSettingsList);
            notifier.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, ancSettingsEvent);
          }
        }
      }
    }
  }

  /**
   * Only caches ANC values on the control while a flow runs; they are reported later, when the NV
   * key write succeeds. The gain is the raw value divided by 100, so 250 becomes 2.5, and the
   * state byte is stored as the passthrough filter.
   */
  public void notifyAncStatus(byte state, short value) {
    for (MmiListener listener : this.listeners.values()) {
      if (listener != null) {
        var notifier = (FlowNotifier) listener;

        notifier.control.logger.d(notifier.control.logTag, "function = notifyAncStatus");

        if (DeviceFlowManager.runningFlow == null) {
          notifier.control.logger.d(
              notifier.control.logTag,
              "state = mRunningFlow is null");
          continue;
        }
        notifier.control.ancSettings.setAncGain(value / 100.0);
        notifier.control.ancSettings.setAncPassthruFilter(state);
      }
    }
  }
}
