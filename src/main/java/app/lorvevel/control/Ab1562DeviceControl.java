/*
 * Adapts the SDK device-control interface to one earbud family. Each supported request method
 * packs its arguments into a FlowRequest and adds it to the shared DeviceFlowManager. runFlow
 * turns such a request into MMI or ANC stages sent over the agent's DeviceLink. Stages are offered
 * to the MmiManager or AncManager stage queue and then started by a poll call; when a partner
 * earbud is connected, many requests also add relay stages so the partner gets the same change.
 * Results come back through updateResult, which hands the running flow its result on a new thread
 * and then asks the flow manager for the next flow. isPartnerExisting, isAgentRight and the static
 * gesture lists in AdvertisingFlags are the state these flows share.
 */
package app.lorvevel.control;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelOTAInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;

import app.lorvevel.mmi.LorvevelMmiConnector;
import app.anc.AncManager;
import app.anc.stage.AncStage2;
import connection.ConnectionMode;
import app.device.ConnectionFactory;
import role.FotaRole;
import app.ble.flags.AdvertisingFlags;
import gesture.GestureEntry;
import app.fota.HostConnectionListener;
import app.fota.HostPacketDispatcher;
import app.callback.MmiEventCallback;
import app.mmi.command.AncDataRequest;
import app.mmi.command.BaseRequest;
import app.mmi.command.CustomCommandRequest;
import app.mmi.command.DeviceNameRequest;
import app.mmi.command.FindMyBudsRequest;
import app.mmi.command.GameModeStage;
import app.mmi.command.LeakageDetectionRequest;
import app.mmi.command.MmiStageTask;
import app.mmi.command.NvKeyWriteStage;
import app.mmi.command.NvWriteQueuedRequest;
import app.mmi.command.NvWriteRequest;
import app.mmi.command.VaIndexStage;
import app.mmi2.MmiListenerManager;
import app.mmi2.MmiManager;
import app.popup.StateUpdateTask;
import action.DelayedStateAction;
import protocol.BtUuids;
import protocol.ProtocolType;
import app.gartevik.DeviceLink;
import util.ByteUtils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class Ab1562DeviceControl extends SdkBaseControl implements LorvevelDeviceControl {
   /**
    * Last known share mode. SET_SHARE_MODE compares the requested value with it and answers
    * STATUS_CANCEL without any device traffic when they match. It is volatile because flows and
    * result callbacks can run on different threads.
    */
   public volatile byte shareModeState;
   /**
    * Last known pairing mode. SET_PAIRING_MODE_STATE compares the requested int with it, and an
    * equal value is answered with STATUS_CANCEL instead of a command to the device.
    */
   public volatile byte pairingModeState;
   public final String logTag;
   public final LorvevelLogger logger;
   /**
    * GET_FIND_MY_BUDS reports this field and behavior exactly as they hold at that moment, without
    * querying the device.
    */
   public volatile int targetDeviceChannel;
   public volatile int behavior;
   /**
    * Decides which gesture-id parity belongs to the partner. When true, odd ids are the partner's
    * in SET_GESTURE_STATUS and reset id 253 names the partner's side. When false, even ids and
    * reset id 254 do.
    */
   public volatile boolean isAgentRight;
   /**
    * Updated from TWS_STATUS messages in updateGlobalResult. While false, flows skip their relay
    * stages, and partner-only requests are cancelled with "Partner is not found.".
    */
   public volatile boolean isPartnerExisting;
   /**
    * Written by SET_MULTI_AI_STATUS before its partner check, so it holds the requested index even
    * when that flow is then cancelled.
    */
   public volatile int multiAiIndex;
   public volatile int pendingCount;
   public ArrayList gestureCache;
   /**
    * The device handed in by the connector. Its target address selects the DeviceLink that both
    * managers send over.
    */
   public final LorvevelDevice agentDevice;
   /**
    * Created here rather than taken from the connector. GET_DEVICE_INFO gives it a role, an
    * address and a connectable flag only when a partner exists.
    */
   public final LorvevelDevice partnerDevice;
   /**
    * Holds the last requested ANC state. SET_ANC_SETTINGS writes into it before sending anything,
    * and getAncFilterOrdinal reads its device filter id back.
    */
   public final LorvevelAncSettings ancSettings;
   /**
    * MMI stage queue owner. Most flows offer stages to its stageQueue, and getLorvevelMmiMgr
    * returns this same instance.
    */
   public final MmiManager flowController;
   /**
    * ANC stage queue owner, built on the same link. The environment-detection flows use it.
    */
   public final AncManager ancFlowController;

   /**
    * client.device must be an LorvevelDevice and client.connector a ConnectionFactory, otherwise the
    * casts throw ClassCastException.
    */
   public Ab1562DeviceControl(LorvevelMmiConnector client) {
      // These defaults treat the partner as absent, so partner stages are skipped and partner-only
      // flows are cancelled until a TWS_STATUS message reports a partner.
      this.logTag = "AB1562DeviceControl";
      this.logger = LorvevelLogger.getInstance();
      this.targetDeviceChannel = 0;
      this.behavior = 0;
      this.isAgentRight = false;
      this.isPartnerExisting = false;
      this.multiAiIndex = 0;
      this.pendingCount = 0;
      this.gestureCache = null;
      // Both listeners keep a reference to this control. The first is registered with the MMI
      // listener registry below, the second with the AncManager.
      FlowNotifier mmiListener = new FlowNotifier(this);
      EnvironmentDetectionListener ancListener = new EnvironmentDetectionListener(this);
      this.agentDevice = (LorvevelDevice)client.device;
      String agentAddr = this.agentDevice.getTargetAddr();
      // The link is looked up by the agent's target address, and every stage from both managers
      // travels over this one link.
      DeviceLink connection = ((ConnectionFactory)client.connector).getDeviceLink(agentAddr);
      this.partnerDevice = new LorvevelDevice();
      // The partner shares the agent's preferred protocol because the partner is reached through
      // the agent's link.
      this.partnerDevice.setPreferredProtocol(this.agentDevice.getPreferredProtocol());
      this.ancSettings = new LorvevelAncSettings();
      if (this.agentDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) {
         this.agentDevice.getTargetAddr();
         ProtocolType protocolType = ProtocolType.SPP;
         ConnectionMode connectionMode = ConnectionMode.AUTO;
         UUID serviceUuid = BtUuids.DEFAULT_UUID;
         UUID readUuid = BtUuids.DEFAULT_UUID;
         UUID writeUuid = BtUuids.DEFAULT_UUID;
      } else {
         this.agentDevice.getTargetAddr();
         ProtocolType protocolType = ProtocolType.SPP;
         UUID serviceUuid = BtUuids.DEFAULT_UUID;
      }

      // The MmiManager is configured field by field: the shared listener registry, a response
      // timeout of 2000, stageRunning false, an empty concurrent stage queue, and a separate lock
      // object for the response timer.
      MmiManager manager = new MmiManager();
      MmiListenerManager listenerManager = MmiListenerManager.getInstance();
      manager.listenerRegistry = listenerManager;
      manager.logger = LorvevelLogger.getInstance();
      manager.rspTimeout = 2000;
      manager.stageRunning = false;
      manager.stageQueue = new ConcurrentLinkedQueue<>();
      manager.rspTimerLock = new Object();
      // Both handlers take the same first argument, 4, and the new manager. They are then attached
      // to the link under the key LorvevelMmiMgr so that incoming packets and connection changes
      // reach the manager.
      HostConnectionListener stateHandler = new HostConnectionListener(4, manager);
      HostPacketDispatcher dataHandler = new HostPacketDispatcher(4, manager);
      manager.transport = connection;
      connection.addDataListener("LorvevelMmiMgr", dataHandler);
      connection.registerConnectionListener("LorvevelMmiMgr", stateHandler);
      this.flowController = manager;
      // The presence check and the put run while holding the registry's monitor, so another thread
      // registering at the same time cannot interleave between them.
      synchronized (listenerManager) {
         if (!listenerManager.listeners.contains("AB1562DeviceControl")) {
            listenerManager.listeners.put("AB1562DeviceControl", mmiListener);
         }
      }

      // stageRunning is switched on only after the handlers and the listener are attached. The
      // AncManager then gets its own listener and is marked busy.
      this.flowController.stageRunning = true;
      this.ancFlowController = new AncManager(connection);
      this.ancFlowController.addListener("AB1562DeviceControl", ancListener);
      this.ancFlowController.isBusy = true;
   }

   /**
    * Converts GestureEntry items into SDK gesture settings, keeping their order. Every element
    * must be a GestureEntry or the cast throws ClassCastException, and a null list throws
    * NullPointerException.
    */
   public static ArrayList toLorvevelGestureSettings(Ab1562DeviceControl control, ArrayList list) {
      ArrayList result = new ArrayList();

      for(int index = 0; index < list.size(); ++index) {
         result.add(new LorvevelGestureSettings(((GestureEntry)list.get(index)).gestureId, ((GestureEntry)list.get(index)).actionId));
      }

      return result;
   }

   /**
    * Maps the device filter id in ancSettings back to a UI_ANC_FILTER ordinal. Ids 1 to 4 give
    * ANC1 to ANC4, ids 9 to 11 give PassThrough1 to PassThrough3, id 0 gives OFF's ordinal, and
    * ids 5 to 8 or any other value return the literal 0. This is the reverse of the mapping in
    * SET_ANC_SETTINGS, so UI ANC3, stored as device filter 3, reads back as ANC3's ordinal.
    */
   public static int getAncFilterOrdinal(Ab1562DeviceControl control) {
      int filter = control.ancSettings.getAncPassthruFilter();
      switch(filter) {
      case 0:
         return LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
      case 1:
         return LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
      case 2:
         return LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
      case 3:
         return LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
      case 4:
         return LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
      case 5:
      case 6:
      case 7:
      case 8:
      default:
         return 0;
      case 9:
         return LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
      case 10:
         return LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
      case 11:
         return LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
      }
   }

   /**
    * Handles unsolicited device messages. TWS_STATUS updates the partner flag and the flow
    * manager's busy flag, then falls through into the listed ids. Those are marked as pushes and
    * passed to notifyChanged, and any other id is ignored. TWS_STATUS content must be a Boolean; a
    * null content throws NullPointerException on unboxing.
    */
   public static void updateGlobalResult(Ab1562DeviceControl control, LorvevelStatusCode code, LorvevelBaseMsg msg) {
      control.logger.d(control.logTag, "function = updateGlobalResult");
      switch (msg.getMsgID()) {
      case TWS_STATUS:
         control.isPartnerExisting = (Boolean)msg.getMsgContent();
         // The flow manager's busy flag mirrors the partner flag, so a TWS_STATUS of false clears
         // it.
         DeviceFlowManager.INSTANCE.busy = control.isPartnerExisting;
         control.logger.d(control.logTag, "variable = mIsPartnerExisting: " + control.isPartnerExisting);
      // Having no break after the TWS_STATUS block is what forwards the partner change to
      // listeners as a push, like the other ids listed here.
      case ANC_STATUS:
      case BATTERY_STATUS:
      case SHARE_MODE_STATE:
      case LINK_DEVICE_STATUS:
      case PAIRING_MODE_STATE:
      case ENVIRONMENT_DETECTION_INFO:
         msg.setPush(true);
         control.notifyChanged(code, msg);
         break;
      default:
         break;
      }
   }

   /**
    * Turns an ANC error code into a hint for the user. Codes 1 to 4 each have their own message,
    * and any other byte, including 0 and negative values, gives "unknown error".
    */
   public static String getAncErrorMessage(Ab1562DeviceControl control, byte code) {
      String message = "unknown error";
      switch(code) {
      case 1:
         message = "Please turn on ANC.";
         break;
      case 2:
         message = "Please check partner status.";
         break;
      case 3:
         message = "Please check feature enable status.";
         break;
      case 4:
         message = "Please turn off PassThrough.";
         break;
      default:
         break;
      }

      return message;
   }

   /**
    * Formats a GestureEntry list for logs. For example, entries (1,5) and (2,6) give
    * "<GestureID,ActionID> <1,5> <2,6> " with a trailing space. Null and empty lists both give
    * "null". Elements must be GestureEntry or the loop's cast throws.
    */
   public static String gestureListToString(ArrayList list) {
      String text = "null";
      if (list != null && list.size() != 0) {
         text = "<GestureID,ActionID> ";

         for(GestureEntry entry : (ArrayList<GestureEntry>)list) {
            text = text + "<" + entry.gestureId + "," + entry.actionId + "> ";
         }
      }

      return text;
   }

   /**
    * Hands a result to the running flow and then moves the queue on. The lock is tried once
    * without waiting, then again with a wait of 3000 ms. If both tries fail, or if no flow is
    * running, the result is dropped, but the next flow is still started. The StateUpdateTask runs
    * on its own thread, so the listener may be called after this method has returned and the lock
    * is released.
    */
   public final void updateResult(LorvevelStatusCode code, LorvevelBaseMsg msg) {
      this.logger.d(this.logTag, "function = updateResult");
      ReentrantLock lock = DeviceFlowManager.lock;

      try {
         // The timed tryLock throws InterruptedException if the thread is interrupted while
         // waiting; the catch below logs it, and the finally block only unlocks a lock this thread
         // holds.
         if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
            FlowRequest runningFlow = DeviceFlowManager.runningFlow;
            if (runningFlow != null) {
               (new Thread(new StateUpdateTask(this, runningFlow, code, msg, 2))).start();
            }
         }
      } catch (Exception e) {
         this.logger.e(e);
      } finally {
         // release only what was acquired above
         if (lock.isHeldByCurrentThread()) {
            lock.unlock();
         }
      }

      // Runs outside the lock and whether or not the result was delivered, so a cancelled or
      // failed flow does not hold up the flows queued behind it.
      DeviceFlowManager.INSTANCE.runNextFlow();
   }

   /**
    * Returns the same MmiManager that runFlow offers its stages to.
    */
   @Override
   public final MmiEventCallback getLorvevelMmiMgr() {
      return this.flowController;
   }

   /**
    * Turns one queued request into device work. It returns true for every command it handles,
    * including the touch commands that do nothing and requests cancelled for a missing partner;
    * only the default branch returns false. Most cases offer stages that carry the response id and
    * sequence they expect, then call a poll method to start them. The answer reaches the caller
    * later, through updateResult.
    */
   @Override
   public final boolean runFlow(FlowRequest request) {
      this.logger.d(this.logTag, "function = execFlow");
      switch (request.type) {
      // Queries channel, status, firmware version and firmware info for the agent, and repeats the
      // status and firmware queries for the partner when one exists. Roles are set locally from
      // isPartnerExisting: TWS master and slave with a partner, plain master without one.
      case GET_DEVICE_INFO: {
         this.logger.d(this.logTag, "function = doGetDeviceInfo-begin");
         this.flowController.getAudioChannel();
         FotaRole agentRole = FotaRole.AGENT;
         this.flowController.getDeviceStatus(agentRole);
         this.agentDevice.setDeviceMAC(this.agentDevice.getTargetAddr());
         this.flowController.getFwVersion(agentRole);
         this.flowController.getFwInfo(agentRole);
         if (this.isPartnerExisting) {
            FotaRole partnerRole = FotaRole.PARTNER;
            this.flowController.getDeviceStatus(partnerRole);
            this.flowController.getFwVersion(partnerRole);
            this.flowController.getFwInfo(partnerRole);
            this.agentDevice.setRole(DeviceRole.TWS_MASTER);
            this.agentDevice.setConnectable(true);
            // The partner is given the agent's target address as its MAC, because it has no link
            // of its own here.
            this.partnerDevice.setDeviceMAC(this.agentDevice.getTargetAddr());
            this.partnerDevice.setRole(DeviceRole.TWS_SLAVE);
            this.partnerDevice.setConnectable(false);
         } else {
            this.agentDevice.setRole(DeviceRole.MASTER);
            this.agentDevice.setConnectable(true);
         }

         this.logger.d(this.logTag, "function = doGetDeviceInfo-end");
         break;
      }
      // Offers two MmiStageTask stages, built with 1 and 9, that expect the same response id and
      // sequence. Each is started with the legacy poll right after it is offered.
      case GET_ANC_SETTINGS: {
         LorvevelLogger logger = this.logger;
         String tag = this.logTag;
         logger.d(tag, "function = doGetAncSettings-begin");
         MmiManager manager = this.flowController;
         ConcurrentLinkedQueue queue = manager.stageQueue;
         BaseRequest stage = new MmiStageTask(manager, 1);
         stage.expectedId = 2305;
         stage.expectedSeq = 91;
         queue.offer(stage);
         manager.pollLegacyStageQueue();
         ConcurrentLinkedQueue nextQueue = manager.stageQueue;
         BaseRequest nextStage = new MmiStageTask(manager, 9);
         nextStage.expectedId = 2305;
         nextStage.expectedSeq = 91;
         nextQueue.offer(nextStage);
         manager.pollLegacyStageQueue();
         logger.d(tag, "function = doGetAncSettings-end");
         break;
      }
      // One stage tagged MmiStage_IR_GetOnOff reads the auto play/pause setting. Unlike the ANC
      // read, it is started with pollStageQueue.
      case GET_AUTO_PLAY_PAUSE_STATUS: {
         LorvevelLogger logger = this.logger;
         String tag = this.logTag;
         logger.d(tag, "function = doGetAutoPlayPauseStatus-begin");
         MmiManager manager = this.flowController;
         ConcurrentLinkedQueue queue = manager.stageQueue;
         BaseRequest stage = new MmiStageTask(manager, 15);
         stage.tag = "MmiStage_IR_GetOnOff";
         stage.expectedId = 11281;
         stage.expectedSeq = 91;
         queue.offer(stage);
         manager.pollStageQueue();
         logger.d(tag, "function = doGetAutoPlayPauseStatus-end");
         break;
      }
      // Needs a partner. The agent query is followed by a relay stage whose outer expected id is
      // 3329 and whose inner relay id repeats the agent stage's 2560; both stages start with one
      // poll.
      case GET_MULTI_AI_STATUS: {
         this.logger.d(this.logTag, "function = doGetMultiAiStatus-begin");
         if (!this.isPartnerExisting) {
            this.cancelFlow(request, "Partner is not found.");
            this.logger.d(this.logTag, "error = doGetMultiAiStatus: Partner is not found.");
            this.logger.d(this.logTag, "function = doGetMultiAiStatus-end");
            break;
         }

         MmiManager manager = this.flowController;
         ConcurrentLinkedQueue queue = manager.stageQueue;
         BaseRequest stage = new MmiStageTask(manager, 11);
         stage.expectedId = 2560;
         stage.expectedSeq = 91;
         queue.offer(stage);
         BaseRequest relayStage = new MmiStageTask(manager, 12);
         relayStage.expectedId = 3329;
         relayStage.expectedSeq = 93;
         relayStage.relayExpectedId = 2560;
         relayStage.relayExpectedSeq = 91;
         relayStage.isRelay = true;
         queue.offer(relayStage);
         manager.pollStageQueue();
         this.logger.d(this.logTag, "function = doGetMultiAiStatus-end");
         break;
      }
      // Answers STATUS_SUCCESS at once from the cached channel and behavior fields; no stage is
      // queued.
      case GET_FIND_MY_BUDS: {
         this.logger.d(this.logTag, "function = doGetFindMyBuds-begin");
         LorvevelMyBudsInfo info = new LorvevelMyBudsInfo();
         info.setTargetDeviceChannel(this.targetDeviceChannel);
         info.setBehavior(this.behavior);
         LorvevelBaseMsg msg = new LorvevelMyBudsMsg(info);
         msg.setMsgContent(info);
         this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
         this.logger.d(this.logTag, "function = doGetFindMyBuds-end");
         break;
      }
      // flagsAll is cleared first so that entries from an earlier read do not remain. The
      // partner's relay stage is added only when a partner exists, and one poll starts both
      // stages.
      case GET_GESTURE_STATUS: {
         this.logger.d(this.logTag, "function = doGetGestureStatus-begin");
         AdvertisingFlags.flagsAll.clear();
         this.logger.d(this.logTag, "variable = mIsPartnerExisting: " + this.isPartnerExisting);
         MmiManager manager = this.flowController;
         boolean partnerExisting = this.isPartnerExisting;
         ConcurrentLinkedQueue queue = manager.stageQueue;
         BaseRequest stage = new MmiStageTask(manager, 5);
         stage.tag = "MmiStageGetKeyActionFromRam";
         stage.expectedId = 2571;
         stage.expectedSeq = 93;
         queue.offer(stage);
         if (partnerExisting) {
            BaseRequest relayStage = new MmiStageTask(manager, 6);
            relayStage.tag = "MmiStageGetKeyActionFromRamRelay";
            relayStage.expectedId = 3329;
            relayStage.expectedSeq = 93;
            relayStage.relayExpectedId = 2571;
            relayStage.relayExpectedSeq = 93;
            relayStage.isRelay = true;
            queue.offer(relayStage);
         }

         manager.pollStageQueue();
         this.logger.d(this.logTag, "function = doGetGestureStatus-end");
         break;
      }
      // Earbuds without a partner are cancelled. Otherwise the flow manager's current FOTA status
      // is reported at once with STATUS_SUCCESS, and nothing is sent to the device.
      case GET_RUNNING_OTA_INFO: {
         this.logger.d(this.logTag, "function = doGetRunningOTAInfo-begin");
         DeviceFlowManager flowManager = DeviceFlowManager.INSTANCE;
         if (flowManager.deviceType == DeviceType.EARBUDS && !this.isPartnerExisting) {
            this.cancelFlow(request, "Partner is not found.");
            this.logger.d(this.logTag, "error = doGetRunningOTAInfo: Partner is not found.");
            this.logger.d(this.logTag, "function = doGetRunningOTAInfo-end");
            break;
         }

         LorvevelOTAInfo info = new LorvevelOTAInfo();
         info.setFotaStatus(flowManager.fotaStatus);
         LorvevelOTAInfoMsg msg = new LorvevelOTAInfoMsg(info);
         this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
         this.logger.d(this.logTag, "function = doGetRunningOTAInfo-end");
         break;
      }
      // Reads the audio channel and then offers a default MmiStageTask, which is started by the
      // legacy poll.
      case GET_TWS_CONNECT_STATUS: {
         LorvevelLogger logger = this.logger;
         String tag = this.logTag;
         logger.d(tag, "function = doGetTwsConnectStatus-begin");
         MmiManager manager = this.flowController;
         manager.getAudioChannel();
         manager.stageQueue.offer(new MmiStageTask(manager));
         manager.pollLegacyStageQueue();
         logger.d(tag, "function = doGetTwsConnectStatus-end");
         break;
      }
      // The sealing check uses a LeakageDetectionRequest with a timeout of 10000, a two-byte
      // buffer and sealingFlag 1, started with pollStageQueue.
      case GET_SEALING_STATUS: {
         LorvevelLogger logger = this.logger;
         String tag = this.logTag;
         logger.d(tag, "function = doGetSealingStatus-begin");
         MmiManager manager = this.flowController;
         ConcurrentLinkedQueue queue = manager.stageQueue;
         LeakageDetectionRequest stage = new LeakageDetectionRequest(manager);
         stage.timeout = 10000;
         stage.buffer = new byte[2];
         stage.expectedId = 3603;
         stage.expectedSeq = 93;
         stage.sealingFlag = 1;
         queue.offer(stage);
         manager.pollStageQueue();
         logger.d(tag, "function = doGetSealingStatus-end");
         break;
      }
      // Asks for the agent's battery by role id, and for the partner's only when a partner exists.
      case GET_BATTERY_INFO:
         this.logger.d(this.logTag, "function = doGetBatteryInfo-begin");
         this.flowController.getBatteryStatus(FotaRole.AGENT.getId());
         if (this.isPartnerExisting) {
            this.flowController.getBatteryStatus(FotaRole.PARTNER.getId());
         }

         this.logger.d(this.logTag, "function = doGetBatteryInfo-end");
         break;
      // Reads the game-mode state with a stage tagged GetGameMode, started by the legacy poll.
      case GET_SMART_SWITCH_STATUS: {
         LorvevelLogger logger = this.logger;
         String tag = this.logTag;
         logger.d(tag, "function = doGetSmartSwitchStatus-begin");
         MmiManager manager = this.flowController;
         ConcurrentLinkedQueue queue = manager.stageQueue;
         BaseRequest stage = new MmiStageTask(manager, 4);
         stage.tag = "GetGameMode";
         stage.expectedId = 2305;
         stage.expectedSeq = 91;
         queue.offer(stage);
         manager.pollLegacyStageQueue();
         logger.d(tag, "function = doGetSmartSwitchStatus-end");
         break;
      }
      // The share-mode read is one stage tagged MmiStageGetShareMode. setShareMode queues this
      // flow ahead of the set request.
      case GET_SHARE_MODE_STATE: {
         LorvevelLogger logger = this.logger;
         String tag = this.logTag;
         logger.d(tag, "function = doGetShareModeState-begin");
         MmiManager manager = this.flowController;
         ConcurrentLinkedQueue queue = manager.stageQueue;
         BaseRequest stage = new MmiStageTask(manager, 10);
         stage.tag = "MmiStageGetShareMode";
         stage.expectedId = 5121;
         stage.expectedSeq = 91;
         queue.offer(stage);
         manager.pollStageQueue();
         logger.d(tag, "function = doGetShareModeState-end");
         break;
      }
      // The pairing-mode read expects the same response id, 11398, as the link-history read and
      // the device-link write; the stage kinds (8, 7 and the NvKeyWriteStage) and their tags are
      // what differ.
      case GET_PAIRING_MODE_STATE: {
         LorvevelLogger logger = this.logger;
         String tag = this.logTag;
         logger.d(tag, "function = doGetPairingModeState-begin");
         MmiManager manager = this.flowController;
         ConcurrentLinkedQueue queue = manager.stageQueue;
         BaseRequest stage = new MmiStageTask(manager, 8);
         stage.tag = "MmiStageGetPairingModeState";
         stage.expectedId = 11398;
         stage.expectedSeq = 91;
         queue.offer(stage);
         manager.pollStageQueue();
         logger.d(tag, "function = doGetPairingModeState-end");
         break;
      }
      // The link-history read is a single stage, built with 7, that shares its expected id and
      // sequence with the pairing-mode read.
      case GET_LINK_HISTORY: {
         LorvevelLogger logger = this.logger;
         String tag = this.logTag;
         logger.d(tag, "function = doGetLinkHistory-begin");
         MmiManager manager = this.flowController;
         ConcurrentLinkedQueue queue = manager.stageQueue;
         BaseRequest stage = new MmiStageTask(manager, 7);
         stage.tag = "MmiStageGetLinkHistory";
         stage.expectedId = 11398;
         stage.expectedSeq = 91;
         queue.offer(stage);
         manager.pollStageQueue();
         logger.d(tag, "function = doGetLinkHistory-end");
         break;
      }
      // The command bytes are split by position. Bytes 5 and 4 go to ByteUtils.bytesToInt to form
      // the expected response id, byte 1 is the sub-command, and the caller's response type
      // becomes the expected sequence. A command shorter than six bytes throws
      // ArrayIndexOutOfBoundsException when byte 5 is read, and exactly six bytes give an empty
      // payload.
      case SEND_CUSTOM_CMD: {
         byte[] command = (byte[])request.params.get("SEND_CUSTOM_CMD");
         // The parameter must be a Byte, because it is unboxed directly and a null throws
         // NullPointerException.
         byte respType = (Byte)request.params.get("RESP_CUSTOM_TYPE");
         MmiManager manager = this.flowController;
         ConcurrentLinkedQueue queue = manager.stageQueue;
         CustomCommandRequest stage = new CustomCommandRequest(manager);
         stage.expectedId = ByteUtils.bytesToInt(command[5], command[4]);
         stage.subCmd = command[1];
         stage.expectedSeq = respType;
         // the payload follows the 6-byte command header
         int payloadLength = command.length - 6;
         stage.payload = new byte[payloadLength];
         // For example, a 9-byte command gives a 3-byte payload copied from indexes 6 to 8.
         System.arraycopy(command, 6, stage.payload, 0, payloadLength);
         queue.offer(stage);
         manager.pollStageQueue();
         break;
      }
      // The environment status query is queued first, then an AncStage2 with infoType 3, opcode
      // 3608 and expected flag 91 is offered. A single startPollStageQueue call follows them.
      case GET_ENVIRONMENT_DETECTION_INFO: {
         LorvevelLogger logger = this.logger;
         String tag = this.logTag;
         logger.d(tag, "function = doGetEnvironmentDetectionInfo-begin");
         AncManager ancManager = this.ancFlowController;
         ancManager.queueEnvironmentStatusQuery();
         ConcurrentLinkedQueue queue = ancManager.stageQueue;
         AncStage2 stage = new AncStage2(ancManager, 0);
         stage.infoType = 3;
         stage.tag = "AncStageGetEnvironmentDetectionInfo1562";
         stage.opcode = 3608;
         stage.expectedFlag = 91;
         queue.offer(stage);
         ancManager.startPollStageQueue();
         logger.d(tag, "function = doGetEnvironmentDetectionInfo-end");
         break;
      }
      // Only the environment status query is queued; no AncStage2 follows, unlike the info request
      // above.
      case GET_ENVIRONMENT_DETECTION_STATUS: {
         LorvevelLogger logger = this.logger;
         String tag = this.logTag;
         logger.d(tag, "function = doGetEnvironmentDetectionStatus-begin");
         this.ancFlowController.queueEnvironmentStatusQuery();
         logger.d(tag, "function = doGetEnvironmentDetectionStatus-end");
         break;
      }
      // Earbuds without a partner are cancelled. Otherwise the name is encoded as UTF-8 and may
      // take at most 30 bytes: ten three-byte characters (30 bytes) pass, while eleven (33 bytes)
      // fail.
      case SET_DEVICE_NAME:
         this.logger.d(this.logTag, "function = setDeviceName-begin");
         if (DeviceFlowManager.INSTANCE.deviceType == DeviceType.EARBUDS && !this.isPartnerExisting) {
            this.cancelFlow(request, "Partner is not found.");
            this.logger.e(this.logTag, "error = setDeviceName: Partner is not found.");
         } else {
            String deviceName = (String)request.params.get("DEVICE_NAME");
            MmiManager manager = this.flowController;
            boolean partnerExisting = this.isPartnerExisting;
            ConcurrentLinkedQueue queue = manager.stageQueue;

            // A name over the limit, or a null name (getBytes then throws NullPointerException),
            // ends in the catch below. The catch starts a DelayedStateAction with 9 on a new
            // thread, and the queue is not polled.
            try {
               NvWriteRequest stage = new NvWriteRequest(manager);
               Charset charset = StandardCharsets.UTF_8;
               byte[] nameBytes = deviceName.getBytes(charset);
               stage.data = nameBytes;
               if (nameBytes == null || nameBytes.length > 30) {
                  throw new Exception("invalid device name");
               }

               stage.expectedId = 2561;
               stage.expectedSeq = 91;
               queue.offer(stage);
               // The partner copy is encoded and checked the same way, so it passes whenever the
               // agent copy passed. It goes out as a relay with outer id 3329 and inner id 2561.
               if (partnerExisting) {
                  NvWriteQueuedRequest relayStage = new NvWriteQueuedRequest(manager);
                  byte[] relayNameBytes = deviceName.getBytes(charset);
                  relayStage.data = relayNameBytes;
                  if (relayNameBytes == null || relayNameBytes.length > 30) {
                     throw new Exception("invalid device name");
                  }

                  relayStage.expectedId = 3329;
                  relayStage.expectedSeq = 93;
                  relayStage.relayExpectedId = 2561;
                  relayStage.relayExpectedSeq = 91;
                  relayStage.isRelay = true;
                  queue.offer(relayStage);
               }

               manager.pollStageQueue();
            } catch (Exception e) {
               (new Thread(new DelayedStateAction(9, manager))).start();
            }
         }

         this.logger.d(this.logTag, "function = setDeviceName-end");
         break;
      // The four parameters must box to Integer, Double, Boolean and Integer. The save flag and
      // the filter mode are stored in ancSettings before anything is sent.
      case SET_ANC_SETTINGS: {
         this.logger.d(this.logTag, "function = doSetAncSettings-begin");
         int filter = (Integer)request.params.get("ANC_PASSTHRU_FILTER");
         double gain = (Double)request.params.get("ANC_PASSTHRU_GAIN");
         boolean saveOrNot = (Boolean)request.params.get("ANC_SAVE_OR_NOT");
         int filterMode = (Integer)request.params.get("ANC_FILTER_MODE");
         this.ancSettings.setSaveOrNot(saveOrNot);
         this.ancSettings.setAncMode(filterMode);
         LorvevelAncSettings settings = this.ancSettings;
         double ancGain = settings.getAncGain();
         double passthruGain = settings.getPassthruGain();
         // map the UI filter to the device filter id; ANC filters use the ANC gain, pass-through filters the pass-through gain
         int deviceFilter;
         // values()[filter] throws ArrayIndexOutOfBoundsException for a filter outside the enum
         // range. Only the gain of the chosen family changes: PassThrough2 with gain 0.35 gives
         // device filter 10 and passthruGain 0.35, and the stored ancGain stays as it was. OFF
         // gives filter 0 and keeps both stored gains.
         switch (LorvevelAncSettings.UI_ANC_FILTER.values()[filter]) {
         case ANC1:
            ancGain = gain;
            deviceFilter = 1;
            break;
         case ANC2:
            ancGain = gain;
            deviceFilter = 2;
            break;
         case ANC3:
            deviceFilter = 3;
            ancGain = gain;
            break;
         case ANC4:
            ancGain = gain;
            deviceFilter = 4;
            break;
         case PassThrough1:
            deviceFilter = 9;
            passthruGain = gain;
            break;
         case PassThrough2:
            deviceFilter = 10;
            passthruGain = gain;
            break;
         case PassThrough3:
            deviceFilter = 11;
            passthruGain = gain;
            break;
         default:
            deviceFilter = 0;
            break;
         }

         settings.setAncGain(ancGain);
         settings.setPassthruGain(passthruGain);
         settings.setAncPassthruFilter(deviceFilter);
         settings.setGain(gain);
         settings.setFilter(filter);
         // Filter 0 sends stage 0, sets the device setting to 0 and leaves the switch, so
         // saveOrNot does nothing on this path.
         if (deviceFilter == 0) {
            MmiManager manager = this.flowController;
            ConcurrentLinkedQueue queue = manager.stageQueue;
            BaseRequest stage = new MmiStageTask(manager, 0);
            stage.expectedId = 3590;
            stage.expectedSeq = 91;
            queue.offer(stage);
            manager.pollLegacyStageQueue();
            this.flowController.setDeviceSetting((short)0);
            break;
         }

         // When saving, an AncDataRequest with ancMode 57824 is offered and started before the
         // filter and gain commands below.
         if (saveOrNot) {
            MmiManager manager = this.flowController;
            ConcurrentLinkedQueue queue = manager.stageQueue;
            AncDataRequest stage = new AncDataRequest(manager);
            stage.ancMode = 57824;
            FotaRole role = FotaRole.AGENT;
            queue.offer(stage);
            manager.pollStageQueue();
         }

         // Pass-through filters 9 to 11 are always sent with mode 4, while ANC filters carry the
         // requested filter mode.
         switch (deviceFilter) {
         case 9:
         case 10:
         case 11:
            this.flowController.setPairedParams((byte)deviceFilter, (byte)4);
            break;
         default:
            this.flowController.setPairedParams((byte)deviceFilter, (byte)filterMode);
            break;
         }

         // The gain is multiplied by 100, truncated toward zero and narrowed to 16 bits: 0.5 gives
         // 50, 1.237 gives 123 and -3.25 gives -325.
         short gainValue = (short)(int)(gain * 100.0);
         this.flowController.setDeviceSetting(gainValue);
         // Builds a 12-byte NV record. Byte 0 flags an active filter, and on this path the filter
         // is never 0, so it is 1. Byte 1 is the device filter id, and bytes 2 and 3 stay 0. Bytes
         // 4-5 and 6-7 hold the ANC and pass-through gains, scaled by 100 as above. Bytes 8-11
         // hold the ANC mode, in whatever byte order ByteUtils produces.
         if (saveOrNot) {
            this.logger.d(this.logTag, "function = saveAncSettingToNv");
            byte[] nvData = new byte[12];
            LorvevelAncSettings savedSettings = this.ancSettings;
            int ancPassthruFilter = savedSettings.getAncPassthruFilter();
            double savedAncGain = savedSettings.getAncGain();
            double savedPassthruGain = savedSettings.getPassthruGain();
            int ancMode = savedSettings.getAncMode();
            if (ancPassthruFilter != 0) {
               nvData[0] = 1;
            } else {
               nvData[0] = 0;
            }

            nvData[1] = (byte)ancPassthruFilter;
            byte[] ancGainBytes = ByteUtils.shortToBytes((short)(int)(savedAncGain * 100.0));
            nvData[4] = ancGainBytes[0];
            nvData[5] = ancGainBytes[1];
            byte[] passthruGainBytes = ByteUtils.shortToBytes((short)(int)(savedPassthruGain * 100.0));
            nvData[6] = passthruGainBytes[0];
            nvData[7] = passthruGainBytes[1];
            byte[] ancModeBytes = ByteUtils.intToBytes(ancMode);
            nvData[8] = ancModeBytes[0];
            nvData[9] = ancModeBytes[1];
            nvData[10] = ancModeBytes[2];
            nvData[11] = ancModeBytes[3];
            MmiManager manager = this.flowController;
            boolean partnerExisting = this.isPartnerExisting;
            ConcurrentLinkedQueue queue = manager.stageQueue;
            // The size stage, whose value of 12 matches the record length, is offered before the
            // write stage. Both set stopOnFail, and the write also sets retryLimit 3 and uses
            // index 57824.
            DeviceNameRequest sizeStage = new DeviceNameRequest(manager, 6);
            sizeStage.expectedId = 2563;
            sizeStage.expectedSeq = 91;
            sizeStage.value = (short)12;
            sizeStage.stopOnFail = true;
            queue.offer(sizeStage);
            NvKeyWriteStage writeStage = new NvKeyWriteStage(manager, 0);
            writeStage.expectedId = 2561;
            writeStage.expectedSeq = 91;
            writeStage.index = 57824;
            writeStage.payload = nvData;
            writeStage.stopOnFail = true;
            writeStage.retryLimit = 3;
            queue.offer(writeStage);
            // With a partner, a default MmiStageTask comes first. Relay copies of the size and
            // write stages follow, with outer id 3329 and the agent stages' ids as inner ids, and
            // they carry the same 12-byte record.
            if (partnerExisting) {
               queue.offer(new MmiStageTask(manager));
               BaseRequest relaySizeStage = new MmiStageTask(manager, 16);
               relaySizeStage.expectedId = 3329;
               relaySizeStage.expectedSeq = 93;
               relaySizeStage.relayExpectedId = 2563;
               relaySizeStage.relayExpectedSeq = 91;
               relaySizeStage.stopOnFail = true;
               relaySizeStage.isRelay = true;
               queue.offer(relaySizeStage);
               NvKeyWriteStage relayWriteStage = new NvKeyWriteStage(manager, 2);
               relayWriteStage.expectedId = 3329;
               relayWriteStage.expectedSeq = 93;
               relayWriteStage.relayExpectedId = 2561;
               relayWriteStage.relayExpectedSeq = 91;
               relayWriteStage.isRelay = true;
               relayWriteStage.index = 57824;
               relayWriteStage.payload = nvData;
               relayWriteStage.stopOnFail = true;
               relayWriteStage.retryLimit = 3;
               queue.offer(relayWriteStage);
            }
         }

         this.logger.d(this.logTag, "function = doSetAncSettings-end");
         break;
      }
      // The Boolean is sent as 1 or 0 in a stage that sets stopOnFail. A missing parameter throws
      // NullPointerException on unboxing.
      case SET_AUTO_PLAY_PAUSE_STATUS: {
         LorvevelLogger logger = this.logger;
         String tag = this.logTag;
         logger.d(tag, "function = doSetAutoPlayPauseStatus-begin");
         int onOff = ((Boolean)request.params.get("AUTO_PAUSE_ONOFF")).booleanValue() ? 1 : 0;
         MmiManager manager = this.flowController;
         ConcurrentLinkedQueue queue = manager.stageQueue;
         VaIndexStage stage = new VaIndexStage(manager, 5);
         stage.tag = "MmiStage_IR_SetOnOff";
         stage.value = (byte)onOff;
         stage.expectedId = 11280;
         stage.expectedSeq = 91;
         stage.stopOnFail = true;
         queue.offer(stage);
         manager.pollStageQueue();
         logger.d(tag, "function = doSetAutoPlayPauseStatus-end");
         break;
      }
      // The partner is required, and the index is logged and stored before that check.
      case SET_MULTI_AI_STATUS: {
         this.logger.d(this.logTag, "function = doSetMultiAiStatus-begin");
         this.multiAiIndex = (Integer)request.params.get("MULTIAI");
         this.logger.d(this.logTag, "variable = doSetMultiAiStatus: Ai index: " + this.multiAiIndex);
         if (!this.isPartnerExisting) {
            this.cancelFlow(request, "Partner is not found.");
            this.logger.d(this.logTag, "error = doSetMultiAiStatus: Partner is not found.");
            this.logger.d(this.logTag, "function = doSetMultiAiStatus-end");
            break;
         }

         // Stage order is: partner write by relay, agent write, partner NV reload by relay, then
         // agent NV reload; one poll starts them all. The index is narrowed to a byte, so 257 is
         // sent as 1.
         MmiManager manager = this.flowController;
         byte aiIndex = (byte)this.multiAiIndex;
         ConcurrentLinkedQueue queue = manager.stageQueue;
         VaIndexStage relayStage = new VaIndexStage(manager, 2);
         relayStage.expectedId = 3329;
         relayStage.expectedSeq = 93;
         relayStage.value = aiIndex;
         relayStage.relayExpectedId = 2561;
         relayStage.relayExpectedSeq = 91;
         relayStage.isRelay = true;
         queue.offer(relayStage);
         VaIndexStage stage = new VaIndexStage(manager, 1);
         stage.value = aiIndex;
         stage.expectedId = 2561;
         stage.expectedSeq = 91;
         queue.offer(stage);
         DeviceNameRequest reloadRelayStage = new DeviceNameRequest(manager, 5);
         reloadRelayStage.tag = "MmiStageReloadNvRelay";
         reloadRelayStage.value = -3350;
         reloadRelayStage.expectedId = 3329;
         reloadRelayStage.expectedSeq = 93;
         reloadRelayStage.relayExpectedId = 2569;
         reloadRelayStage.relayExpectedSeq = 91;
         reloadRelayStage.isRelay = true;
         queue.offer(reloadRelayStage);
         DeviceNameRequest reloadStage = new DeviceNameRequest(manager, 4);
         reloadStage.tag = "MmiStageReloadNv";
         reloadStage.value = -3350;
         reloadStage.expectedId = 2569;
         reloadStage.expectedSeq = 91;
         queue.offer(reloadStage);
         manager.pollStageQueue();
         this.logger.d(this.logTag, "function = doSetMultiAiStatus-end");
         break;
      }
      // Translates the API's channel and behavior values into the device's channel, behavior mode
      // and flag fields of a FindMyBudsRequest.
      case SET_FIND_MY_BUDS: {
         LorvevelLogger logger = this.logger;
         String tag = this.logTag;
         logger.d(tag, "function = doSetFindMyBuds-begin");
         int deviceChannel = (Integer)request.params.get("DEVICE_CHANNEL");
         int behaviorValue = (Integer)request.params.get("BEHAVIOR");
         int channel;
         // DEVICE_CHANNEL 0 and 3 both map to 2, 1 maps to 1, and 2 or any other value maps to 0.
         if (deviceChannel != 0) {
            if (deviceChannel == 1) {
               channel = 1;
            } else if (deviceChannel == 2 || deviceChannel != 3) {
               channel = 0;
            } else {
               channel = 2;
            }
         } else {
            channel = 2;
         }

         // BEHAVIOR maps to the pair (behaviorMode, flag): 1 gives (1,0), 2 gives (0,1), 3 gives
         // (1,1), and any other value gives (0,0).
         int flag = 0;
         int behaviorMode;
         if (behaviorValue != 1) {
            if (behaviorValue != 2) {
               if (behaviorValue != 3) {
                  behaviorMode = 0;
               } else {
                  behaviorMode = 1;
                  flag = 1;
               }
            } else {
               behaviorMode = 0;
               flag = 1;
            }
         } else {
            behaviorMode = 1;
         }

         MmiManager manager = this.flowController;
         ConcurrentLinkedQueue queue = manager.stageQueue;
         FindMyBudsRequest stage = new FindMyBudsRequest(manager);
         stage.expectedId = 11265;
         stage.expectedSeq = 91;
         stage.flag = (byte)flag;
         stage.behavior = (byte)behaviorMode;
         stage.channel = (byte)channel;
         queue.offer(stage);
         manager.pollStageQueue();
         logger.d(tag, "function = doSetFindMyBuds-end");
         break;
      }
      // The requested list replaces flagsExtra, which is used for both the partner check and the
      // merge below. Saved gestures that the request leaves untouched are then merged in, and the
      // result goes to setKeyActionToRam.
      case SET_GESTURE_STATUS: {
         this.logger.d(this.logTag, "function = doSetGestureStatus-begin");
         List gestureList = (List)request.params.get("GESTURELIST");
         this.logger.d(this.logTag, "variable = From API: gesture info: " + gestureListToString(toGestureInfoList(gestureList)));
         this.logger.d(this.logTag, "variable = Got Before: gesture info: " + gestureListToString(AdvertisingFlags.flagsAll));
         AdvertisingFlags.flagsExtra = toGestureInfoList(gestureList);
         if (!this.isPartnerExisting) {
            ArrayList currentGestures = AdvertisingFlags.flagsExtra;

            // a gesture on the partner's side cannot be set while no partner is connected
            boolean targetsPartner;
            // With isAgentRight true, an odd id counts as the partner's; otherwise an even id
            // does. For example, with the agent not on the right and requested ids 1 and 4, id 4
            // is even, so the flow is cancelled before anything is written.
            label333: {
               if (this.isAgentRight) {
                  for(int index = 0; index < currentGestures.size(); ++index) {
                     if (((GestureEntry)currentGestures.get(index)).gestureId % 2 == 1) {
                        targetsPartner = true;
                        break label333;
                     }
                  }
               } else {
                  for(int index = 0; index < currentGestures.size(); ++index) {
                     if (((GestureEntry)currentGestures.get(index)).gestureId % 2 == 0) {
                        targetsPartner = true;
                        break label333;
                     }
                  }
               }

               targetsPartner = false;
            }

            if (targetsPartner) {
               this.logger.d(this.logTag, "error = SetGestureStatus: SetGestureInfo to partner; but partner does not exist.");
               this.cancelFlow(request, "SetGestureInfo to partner; but partner does not exist.");
               break;
            }
         }

         // keep every saved gesture that the request does not replace
         for(int savedIndex = 0; savedIndex < AdvertisingFlags.flagsAll.size(); ++savedIndex) {
            // Scans the request for the saved entry's id. The saved entry is appended only when
            // the scan reaches the end without a match. For example, saved (1,a),(2,b),(3,c) and
            // requested (2,x) give flagsExtra (2,x),(1,a),(3,c).
            int listIndex = 0;

            while(true) {
               if (listIndex < gestureList.size()) {
                  if (((LorvevelGestureSettings)gestureList.get(listIndex)).getGestureId() != AdvertisingFlags.flagsAll.get(savedIndex).gestureId) {
                     ++listIndex;
                     continue;
                  }
               } else {
                  GestureEntry savedEntry = AdvertisingFlags.flagsAll.get(savedIndex);
                  AdvertisingFlags.flagsExtra.add(savedEntry);
               }

               break;
            }
         }

         this.logger.d(this.logTag, "state = To set after Combined: gesture info: " + gestureListToString(AdvertisingFlags.flagsExtra));
         this.logger.d(this.logTag, "variable = mIsPartnerExisting: " + this.isPartnerExisting);
         // The merged list is read from AdvertisingFlags.flagsExtra, and the partner flag is
         // passed alongside it.
         this.flowController.setKeyActionToRam(this.isPartnerExisting);
         this.logger.d(this.logTag, "function = doSetGestureStatus-end");
         break;
      }
      case SET_SMART_SWITCH_STATUS: {
         LorvevelLogger logger = this.logger;
         String tag = this.logTag;
         logger.d(tag, "function = doSetSmartSwitchStatus-begin");
         int switchStatus = (Integer)request.params.get("SMART_SWITCH_STATUS");
         MmiManager manager = this.flowController;
         if (switchStatus == 1) {
            manager.setGameMode(false);
         } else if (switchStatus == 2) {
            manager.setGameMode(true);
         }

         logger.d(tag, "function = doSetSmartSwitchStatus-end");
         break;
      }
      // Reset id 255 empties flagsExtra, so an empty gesture list is written.
      case RESET_GESTURE_STATUS: {
         this.logger.d(this.logTag, "function = doResetGestureStatus-begin");
         int resetId = (Integer)request.params.get("RESET_GESTURE");
         if (resetId == 255) {
            AdvertisingFlags.flagsExtra.clear();
         } else {
            this.logger.d(this.logTag, "variable = mIsAgentRight: " + this.isAgentRight);
            // Ids 253 and 254 each name one side. The reset is refused only when the named side is
            // the partner's and no partner is connected.
            if (!this.isPartnerExisting && this.isAgentRight && resetId == 253 || !this.isPartnerExisting && !this.isAgentRight && resetId == 254) {
               this.logger.d(this.logTag, "error = flowObj: ResetGestureInfo to partner; but partner does not exist.");
               this.cancelFlow(request, "ResetGestureInfo to partner; but partner does not exist.");
               break;
            }

            // gestures of the side being reset are dropped by their id parity
            int parity = resetId == 254 ? 0 : 1;
            this.logger.d(this.logTag, "variable = Reset gesture ID: " + resetId);
            this.logger.d(this.logTag, "variable = Got Before: gesture info: " + gestureListToString(AdvertisingFlags.flagsAll));
            // For example, reset 254 drops even ids, so saved ids 1, 2, 3 and 4 keep 1 and 3. Id
            // 253, and any id other than 254 and 255, drops the odd ids instead.
            ArrayList keptGestures = new ArrayList();

            for(int index = 0; index < AdvertisingFlags.flagsAll.size(); ++index) {
               if (AdvertisingFlags.flagsAll.get(index).gestureId % 2 != parity) {
                  keptGestures.add(AdvertisingFlags.flagsAll.get(index));
               }
            }

            AdvertisingFlags.flagsExtra = keptGestures;
         }

         this.logger.d(this.logTag, "variable = To set after Combined: gesture info: " + gestureListToString(AdvertisingFlags.flagsExtra));
         this.logger.d(this.logTag, "variable = mIsPartnerExisting: " + this.isPartnerExisting);
         this.flowController.setKeyActionToRam(this.isPartnerExisting);
         this.logger.d(this.logTag, "function = doResetGestureStatus-end");
         break;
      }
      // A request equal to shareModeState is answered with STATUS_CANCEL and the current state as
      // content, and no stage is queued.
      case SET_SHARE_MODE: {
         this.logger.d(this.logTag, "function = doSetShareMode-begin");
         byte shareMode = (Byte)request.params.get("SHARE_MODE_ONOFF");
         if (shareMode == this.shareModeState) {
            LorvevelShareModeInfo info = new LorvevelShareModeInfo(this.shareModeState);
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
            msg.setMsgContent(info);
            this.updateResult(LorvevelStatusCode.STATUS_CANCEL, msg);
            break;
         }

         // enable is true for a request of 2, or for a request of 0 while the current state is 2.
         // For example, request 1 with state 0 gives false, and request 0 with state 2 gives true.
         boolean enable = shareMode == 2 || shareMode == 0 && this.shareModeState == 2;
         MmiManager manager = this.flowController;
         ConcurrentLinkedQueue queue = manager.stageQueue;
         GameModeStage stage = new GameModeStage(manager, 1);
         stage.tag = "MmiStageSetShareMode";
         stage.enabled = enable;
         stage.expectedId = 4353;
         stage.expectedSeq = 91;
         queue.offer(stage);
         manager.pollStageQueue();
         this.logger.d(this.logTag, "function = doSetShareMode-end");
         break;
      }
      // A request equal to pairingModeState is answered with STATUS_CANCEL and a
      // LorvevelShareModeInfo holding the current state.
      case SET_PAIRING_MODE_STATE: {
         this.logger.d(this.logTag, "function = doSetPairingMode-begin");
         int pairingMode = (Integer)request.params.get("PAIRING_MODE_ONOFF");
         if (pairingMode == this.pairingModeState) {
            LorvevelShareModeInfo info = new LorvevelShareModeInfo(this.pairingModeState);
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.PAIRING_MODE_STATE);
            msg.setMsgContent(info);
            this.updateResult(LorvevelStatusCode.STATUS_CANCEL, msg);
            break;
         }

         MmiManager manager = this.flowController;
         // Any nonzero request is sent as 1, so 1 and 5 both switch pairing mode on.
         int onOff = pairingMode == 0 ? 0 : 1;
         ConcurrentLinkedQueue queue = manager.stageQueue;
         VaIndexStage stage = new VaIndexStage(manager, 0);
         stage.tag = "MmiStageSetPairingModeState";
         stage.value = (byte)onOff;
         stage.expectedId = 11398;
         stage.expectedSeq = 91;
         queue.offer(stage);
         manager.pollStageQueue();
         this.logger.d(this.logTag, "function = doSetPairingMode-end");
         break;
      }
      // The action is narrowed to a byte and used as the stage index, and the address bytes are
      // the payload, unchanged.
      case SET_DEVICE_LINK: {
         LorvevelLogger logger = this.logger;
         String tag = this.logTag;
         logger.d(tag, "function = doSetDeviceLink-begin");
         byte[] address = (byte[])request.params.get("DEVICE_OPERATION_ADDRESS");
         byte action = (byte)((Integer)request.params.get("DEVICE_OPERATION_ACTION")).intValue();
         MmiManager manager = this.flowController;
         ConcurrentLinkedQueue queue = manager.stageQueue;
         NvKeyWriteStage stage = new NvKeyWriteStage(manager, 1);
         stage.tag = "MmiStageSetDeviceLink";
         stage.expectedId = 11398;
         stage.expectedSeq = 91;
         stage.index = action;
         stage.payload = address;
         queue.offer(stage);
         manager.pollStageQueue();
         logger.d(tag, "function = doSetDeviceLink-end");
         break;
      }
      // Only 0 and 1 queue an ANC change. Any other value queues nothing, and runFlow still
      // returns true.
      case SET_ENVIRONMENT_DETECTION_STATUS: {
         LorvevelLogger logger = this.logger;
         String tag = this.logTag;
         logger.d(tag, "function = doSetEnvironmentDetectionStatus-begin");
         int detectionStatus = (Integer)request.params.get("KEY_ENVIRONMENT_DETECTION_STATUS");
         AncManager ancManager = this.ancFlowController;
         if (detectionStatus == 0) {
            ancManager.queueSetEnvironmentDetection(false);
         } else if (detectionStatus == 1) {
            ancManager.queueSetEnvironmentDetection(true);
         }

         logger.d(tag, "function = doSetEnvironmentDetectionStatus-end");
         break;
      }
      // Both touch commands are accepted and return true without queueing any stage.
      case GET_TOUCH_STATUS:
      case SET_TOUCH_STATUS:
         break;
      default:
         return false;
      }

      return true;
   }

   /**
    * Copies entries in order. Every element must be an LorvevelGestureSettings, and a null list
    * throws NullPointerException.
    */
   public static ArrayList toGestureInfoList(List list) {
      ArrayList result = new ArrayList();

      for(int index = 0; index < list.size(); ++index) {
         result.add(new GestureEntry(((LorvevelGestureSettings)list.get(index)).getGestureId(), ((LorvevelGestureSettings)list.get(index)).getActionId()));
      }

      return result;
   }

   /**
    * Reports STATUS_CANCEL for the request's message id, with the reason prefixed by "CANCEL: ".
    * Because it goes through updateResult, the next flow is started as well.
    */
   public final void cancelFlow(FlowRequest request, String reason) {
      LorvevelBaseMsg msg = new LorvevelBaseMsg();
      msg.setMessageId(request.messageId);
      msg.setMsgContent("CANCEL: ".concat(reason));
      this.updateResult(LorvevelStatusCode.STATUS_CANCEL, msg);
   }

   /**
    * Same path as cancelFlow, but with STATUS_FAIL and a "FAIL: " prefix on the reason.
    */
   public final void failFlow(FlowRequest request, String reason) {
      LorvevelBaseMsg msg = new LorvevelBaseMsg();
      msg.setMessageId(request.messageId);
      msg.setMsgContent("FAIL: " + reason);
      this.updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
   }

   /**
    * Logs "Not Support" and returns. No flow is queued and the listener is not called.
    */
   @Override
   public final void getAudioFeatureCapability(LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }

   /**
    * The int is boxed as an Integer under PAIRING_MODE_ONOFF, which is the type runFlow unboxes
    * before comparing it with pairingModeState.
    */
   @Override
   public final void setPairingModeState(int state, LorvevelDeviceListener listener) {
      HashMap params = new HashMap();
      params.put("PAIRING_MODE_ONOFF", state);
      FlowRequest request = new FlowRequest(DeviceCommand.SET_PAIRING_MODE_STATE, LorvevelMessageID.PAIRING_MODE_STATE, params, listener);
      DeviceFlowManager.INSTANCE.addFlow(request);
   }

   /**
    * Queues the pairing-mode read, and the reply is reported under PAIRING_MODE_STATE.
    */
   @Override
   public final void getPairingModeState(LorvevelDeviceListener listener) {
      FlowRequest request = new FlowRequest(DeviceCommand.GET_PAIRING_MODE_STATE, LorvevelMessageID.PAIRING_MODE_STATE, listener);
      DeviceFlowManager.INSTANCE.addFlow(request);
   }

   /**
    * Logs an error and returns without queueing a flow or calling the listener.
    */
   @Override
   public final void setAutoPowerOffStatus(int status, LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "error = Not support");
   }

   @Override
   public final void getAutoPowerOffStatus(LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "error = Not support");
   }

   /**
    * Logs an error and returns; the sidetone info and the listener are not used.
    */
   @Override
   public final void setSidetoneState(LorvevelSidetoneInfo info, LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "error = Not support");
   }

   @Override
   public final void getSidetoneState(LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "error = Not support");
   }

   @Override
   public final void setAdvancedPassthroughStatus(int status, LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "error = Not support");
   }

   @Override
   public final void getAdvancedPassthroughStatus(LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "error = Not support");
   }

   /**
    * The flow reports under FOTA_STATUS, and runFlow answers it from the flow manager's state
    * without device traffic.
    */
   @Override
   public final void getRunningOTAInfo(LorvevelDeviceListener listener) {
      FlowRequest request = new FlowRequest(DeviceCommand.GET_RUNNING_OTA_INFO, LorvevelMessageID.FOTA_STATUS, listener);
      DeviceFlowManager.INSTANCE.addFlow(request);
   }

   /**
    * Reported under TWS_STATUS, the same id that updateGlobalResult uses to refresh
    * isPartnerExisting.
    */
   @Override
   public final void getTwsConnectStatus(LorvevelDeviceListener listener) {
      FlowRequest request = new FlowRequest(DeviceCommand.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, listener);
      DeviceFlowManager.INSTANCE.addFlow(request);
   }

   /**
    * The Boolean is stored under AUTO_PAUSE_ONOFF, which runFlow turns into 1 or 0.
    */
   @Override
   public final void setAutoPlayPauseStatus(boolean enableOrNot, LorvevelDeviceListener listener) {
      String message = "function = setAutoPlayPauseStatus: enableOrNot:" + enableOrNot;
      this.logger.d(this.logTag, message);
      HashMap params = new HashMap();
      params.put("AUTO_PAUSE_ONOFF", enableOrNot);
      FlowRequest request = new FlowRequest(DeviceCommand.SET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, params, listener);
      DeviceFlowManager.INSTANCE.addFlow(request);
   }

   @Override
   public final void getAutoPlayPauseStatus(LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.d(tag, "function = getAutoPlayPauseStatus");
      FlowRequest request = new FlowRequest(DeviceCommand.GET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, listener);
      DeviceFlowManager.INSTANCE.addFlow(request);
   }

   @Override
   public final void setTouchStatus(int status, LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "error = Not support");
   }

   @Override
   public final void getTouchStatus(LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "error = Not support");
   }

   /**
    * Only 1 and 2 have an effect when the flow runs: 1 turns game mode off and 2 turns it on.
    * Other values still complete the flow without a command.
    */
   @Override
   public final void setSmartSwitchStatus(int status, LorvevelDeviceListener listener) {
      HashMap params = new HashMap();
      params.put("SMART_SWITCH_STATUS", status);
      FlowRequest request = new FlowRequest(DeviceCommand.SET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, params, listener);
      DeviceFlowManager.INSTANCE.addFlow(request);
   }

   @Override
   public final void getSmartSwitchStatus(LorvevelDeviceListener listener) {
      FlowRequest request = new FlowRequest(DeviceCommand.GET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, listener);
      DeviceFlowManager.INSTANCE.addFlow(request);
   }

   /**
    * Adds two flows in this order: a share-mode read with no listener, then the set request. The
    * set request reuses the read's message id and carries the requested byte under
    * SHARE_MODE_ONOFF.
    */
   @Override
   public final void setShareMode(byte shareMode, LorvevelDeviceListener listener) {
      LorvevelMessageID messageId;
      FlowRequest stateRequest = new FlowRequest(DeviceCommand.GET_SHARE_MODE_STATE, messageId = LorvevelMessageID.SHARE_MODE_STATE, null);
      DeviceFlowManager flowManager = DeviceFlowManager.INSTANCE;
      flowManager.addFlow(stateRequest);
      HashMap params = new HashMap();
      params.put("SHARE_MODE_ONOFF", shareMode);
      flowManager.addFlow(new FlowRequest(DeviceCommand.SET_SHARE_MODE, messageId, params, listener));
   }

   @Override
   public final void getShareModeState(LorvevelDeviceListener listener) {
      FlowRequest request = new FlowRequest(DeviceCommand.GET_SHARE_MODE_STATE, LorvevelMessageID.SHARE_MODE_STATE, listener);
      DeviceFlowManager.INSTANCE.addFlow(request);
   }

   /**
    * Queues the ANC read, which is reported under ANC_STATUS.
    */
   @Override
   public final void getAncSetting(LorvevelDeviceListener listener) {
      LorvevelLogger logger = this.logger;
      String tag = this.logTag;
      logger.d(tag, "function = getAncSetting-begin");
      FlowRequest request = new FlowRequest(DeviceCommand.GET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, listener);
      DeviceFlowManager.INSTANCE.addFlow(request);
      logger.d(tag, "function = getAncSetting-end");
   }

   /**
    * runFlow unboxes these values as Integer, Double, Boolean and Integer, so the getters' results
    * must box to those types. The filter passed is the UI filter, which runFlow maps to a device
    * filter id.
    */
   @Override
   public final void setAncSetting(LorvevelAncSettings settings, boolean saveOrNot, LorvevelDeviceListener listener) {
      LorvevelLogger logger = this.logger;
      String tag = this.logTag;
      logger.d(tag, "function = setAncSetting-begin");
      HashMap params = new HashMap();
      params.put("ANC_PASSTHRU_FILTER", settings.getFilter());
      params.put("ANC_PASSTHRU_GAIN", settings.getGain());
      params.put("ANC_SAVE_OR_NOT", saveOrNot);
      params.put("ANC_FILTER_MODE", settings.getAncMode());
      FlowRequest request = new FlowRequest(DeviceCommand.SET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, params, listener);
      DeviceFlowManager.INSTANCE.addFlow(request);
      logger.d(tag, "function = setAncSetting-end");
   }

   /**
    * The int action is boxed as an Integer, and runFlow narrows it to a byte.
    */
   @Override
   public final void setDeviceLink(byte[] address, int action, LorvevelDeviceListener listener) {
      HashMap params = new HashMap();
      params.put("DEVICE_OPERATION_ADDRESS", address);
      params.put("DEVICE_OPERATION_ACTION", action);
      FlowRequest request = new FlowRequest(DeviceCommand.SET_DEVICE_LINK, LorvevelMessageID.LINK_DEVICE_STATUS, params, listener);
      DeviceFlowManager.INSTANCE.addFlow(request);
   }

   @Override
   public final void getLinkHistory(LorvevelDeviceListener listener) {
      FlowRequest request = new FlowRequest(DeviceCommand.GET_LINK_HISTORY, LorvevelMessageID.LINK_HISTORY, listener);
      DeviceFlowManager.INSTANCE.addFlow(request);
   }

   /**
    * The name is not checked here. The 30-byte UTF-8 limit and the partner check are applied when
    * the flow runs.
    */
   @Override
   public final void setDeviceName(String deviceName, LorvevelDeviceListener listener) {
      HashMap params = new HashMap();
      params.put("DEVICE_NAME", deviceName);
      FlowRequest request = new FlowRequest(DeviceCommand.SET_DEVICE_NAME, LorvevelMessageID.DEVICE_NAME, params, listener);
      DeviceFlowManager.INSTANCE.addFlow(request);
   }

   /**
    * Starts the leakage check, which runFlow gives a timeout of 10000.
    */
   @Override
   public final void getSealingStatus(LorvevelDeviceListener listener) {
      FlowRequest request = new FlowRequest(DeviceCommand.GET_SEALING_STATUS, LorvevelMessageID.SEALING_STATUS, listener);
      DeviceFlowManager.INSTANCE.addFlow(request);
   }

   @Override
   public final void getSealingStatusWithMusic(String music, LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "error = Not support");
   }

   /**
    * The partner's battery is asked for only if a partner is known when the flow runs.
    */
   @Override
   public final void getBatteryInfo(LorvevelDeviceListener listener) {
      FlowRequest request = new FlowRequest(DeviceCommand.GET_BATTERY_INFO, LorvevelMessageID.BATTERY_STATUS, listener);
      DeviceFlowManager.INSTANCE.addFlow(request);
   }

   /**
    * The roles written to agentDevice and partnerDevice depend on isPartnerExisting at the time
    * the flow runs.
    */
   @Override
   public final void getDeviceInfo(LorvevelDeviceListener listener) {
      FlowRequest request = new FlowRequest(DeviceCommand.GET_DEVICE_INFO, LorvevelMessageID.DEVICE_INFO, listener);
      DeviceFlowManager.INSTANCE.addFlow(request);
   }

   /**
    * The command bytes go unchanged to runFlow, which needs at least six of them. getRespType must
    * box to a Byte.
    */
   @Override
   public final void sendCustomCommand(LorvevelCmdSettings settings, LorvevelDeviceListener listener) {
      HashMap params = new HashMap();
      params.put("SEND_CUSTOM_CMD", settings.getCommand());
      params.put("RESP_CUSTOM_TYPE", settings.getRespType());
      FlowRequest request = new FlowRequest(DeviceCommand.SEND_CUSTOM_CMD, LorvevelMessageID.SEND_CUSTOM_CMD, params, listener);
      DeviceFlowManager.INSTANCE.addFlow(request);
   }

   @Override
   public final void getGestureStatus(int gestureId, LorvevelDeviceListener listener) {
      HashMap params = new HashMap();
      params.put("GESTURE", gestureId);
      FlowRequest request = new FlowRequest(DeviceCommand.GET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, params, listener);
      DeviceFlowManager.INSTANCE.addFlow(request);
   }

   /**
    * Elements must be LorvevelGestureSettings. runFlow converts them with toGestureInfoList and
    * merges them with the saved gestures.
    */
   @Override
   public final void setGestureStatus(List gestureList, LorvevelDeviceListener listener) {
      HashMap params = new HashMap();
      params.put("GESTURELIST", gestureList);
      FlowRequest request = new FlowRequest(DeviceCommand.SET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, params, listener);
      DeviceFlowManager.INSTANCE.addFlow(request);
   }

   /**
    * The id is 253, 254 or 255 as runFlow reads it, and any other id is treated like 253.
    */
   @Override
   public final void resetGestureStatus(int gestureId, LorvevelDeviceListener listener) {
      HashMap params = new HashMap();
      params.put("RESET_GESTURE", gestureId);
      FlowRequest request = new FlowRequest(DeviceCommand.RESET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, params, listener);
      DeviceFlowManager.INSTANCE.addFlow(request);
   }

   /**
    * The flow queues a status query ahead of the info stage in the ANC manager.
    */
   @Override
   public final void getEnvironmentDetectionInfo(LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.d(tag, "function = getEnvironmentDetectionInfo");
      FlowRequest request = new FlowRequest(DeviceCommand.GET_ENVIRONMENT_DETECTION_INFO, LorvevelMessageID.ENVIRONMENT_DETECTION_INFO, listener);
      DeviceFlowManager.INSTANCE.addFlow(request);
   }

   @Override
   public final void getEnvironmentDetectionStatus(LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.d(tag, "function = getEnvironmentDetectionStatus");
      FlowRequest request = new FlowRequest(DeviceCommand.GET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, listener);
      DeviceFlowManager.INSTANCE.addFlow(request);
   }

   /**
    * The status is boxed as an Integer, and only 0 and 1 lead to an ANC change.
    */
   @Override
   public final void setEnvironmentDetectionStatus(int status, LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.d(tag, "function = setEnvironmentDetectionStatus");
      HashMap params = new HashMap();
      params.put("KEY_ENVIRONMENT_DETECTION_STATUS", status);
      FlowRequest request = new FlowRequest(DeviceCommand.SET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, params, listener);
      DeviceFlowManager.INSTANCE.addFlow(request);
   }

   @Override
   public final void setFindMyBuds(int deviceChannel, int behavior, LorvevelDeviceListener listener) {
   }

   @Override
   public final void getFindMyBuds(LorvevelDeviceListener listener) {
   }

   @Override
   public final void setFactoryReset(LorvevelDeviceListener listener) {
   }

   /**
    * Logs "Not Support" and returns without queueing a flow or calling the listener.
    */
   @Override
   public final void getWindInfo(LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }

   @Override
   public final void scanLeAudioBroadcastSource(int scanTime, LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }

   @Override
   public final void selectLeAudioBroadcastSource(LorvevelLeAudioBroadcastSource source, LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }

   @Override
   public final void playLeAudioBisSubGroup(LorvevelLeAudioSubGroup group, LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }

   @Override
   public final void getLeAudioBisState(LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }

   @Override
   public final void stopLeAudioBis(LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }

   @Override
   public final void setLeAudioBroadcastCode(byte[] code, LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }

   @Override
   public final void resetLeAudioBis(LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }

   /**
    * Logs "Not Support" and returns; the status, the info and the listener are not used.
    */
   @Override
   public final void setFullAdaptiveAncStatus(int status, LorvevelFullAdaptiveAncInfo info, LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }

   @Override
   public final void getFullAdaptiveAncStatus(LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }

   @Override
   public final void getFullAdaptiveAncPerformance(int mode, LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }

   @Override
   public final void setAinrStatus(byte status, LorvevelDeviceListener listener) {
   }

   /**
    * Logs an error and returns without queueing a flow or calling the listener.
    */
   @Override
   public final void getAinrStatus(LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "error = Not Support");
   }

   @Override
   public final void setMultiAIStatus(int aiIndex, LorvevelDeviceListener listener) {
   }

   @Override
   public final void getMultiAIStatus(LorvevelDeviceListener listener) {
   }

   @Override
   public final void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo info, LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }

   @Override
   public final void getEarCanalCompensationStatus(LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }

   @Override
   public final void DPEMReset(LorvevelDeviceListener listener) {
   }

   @Override
   public final void SetAutoPowerOff(short time, LorvevelDeviceListener listener) {
   }

   @Override
   public final void GetAutoPowerOff(LorvevelDeviceListener listener) {
   }

   @Override
   public final void SetWearDetection(short status, LorvevelDeviceListener listener) {
   }

   @Override
   public final void GetWearDetection(LorvevelDeviceListener listener) {
   }

   @Override
   public final void GetBusyLightStatus(LorvevelDeviceListener listener) {
   }

   @Override
   public final void SetBusyLightStatus(byte status, LorvevelDeviceListener listener) {
   }

   @Override
   public final void GetDisInformation(byte type, LorvevelDeviceListener listener) {
   }

   /**
    * Logs an error and returns without queueing a flow or calling the listener.
    */
   @Override
   public final void GetDownlinkNR(LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "error = Not Support");
   }

   @Override
   public final void SetDownlinkNR(byte status, LorvevelDeviceListener listener) {
   }

   @Override
   public final void GetEDRHostName(LorvevelDeviceListener listener) {
   }

   @Override
   public final void GetLEHostName(LorvevelDeviceListener listener) {
   }

   @Override
   public final void GetMicFlipAction(LorvevelDeviceListener listener) {
   }

   @Override
   public final void SetMicFlipAction(byte action, LorvevelDeviceListener listener) {
   }

   @Override
   public final void GetMultiHostName(LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "error = Not Support");
   }

   @Override
   public final void GetNotificationActivation(byte type, LorvevelDeviceListener listener) {
   }

   @Override
   public final void SetNotificationActivation(byte type, short activation, LorvevelDeviceListener listener) {
   }

   @Override
   public final void GetNotificationMap(LorvevelDeviceListener listener) {
   }

   @Override
   public final void GetTelemetryData(byte type, LorvevelDeviceListener listener) {
   }

   @Override
   public final void GetUcAppStatus(LorvevelDeviceListener listener) {
   }

   @Override
   public final void GetUcProfile(LorvevelDeviceListener listener) {
   }

   @Override
   public final void SetUcProfile(byte profile, LorvevelDeviceListener listener) {
   }

   @Override
   public final void GetVoiceGuidanceStatus(LorvevelDeviceListener listener) {
   }

   @Override
   public final void SetVoiceGuidanceStatus(byte status, LorvevelDeviceListener listener) {
   }

   /**
    * Logs "Not Support" and returns; the trigger settings are not sent anywhere.
    */
   @Override
   public final void startAncUserTrigger(LorvevelAncUserTriggerSettings settings, LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }

   @Override
   public final void stopAncUserTrigger(LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }

   @Override
   public final void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings settings, LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }

   @Override
   public final void restoreAncUserTriggerCoef(LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }

   /**
    * Logs "Not Support" and returns without queueing a flow.
    */
   @Override
   public final void getAdaptiveEqInfo(LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }

   @Override
   public final void getAdaptiveEqDetectionStatus(LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }

   @Override
   public final void setAdaptiveEqDetectionStatus(int status, LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }

   @Override
   public final void getAdaptiveEqOutOfEarDetectionStatus(LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }

   @Override
   public final void setAdaptiveEqOutOfEarDetectionStatus(int status, LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }

   @Override
   public final void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }

   @Override
   public final void setAdaptiveEqSuspendedUpdateStatus(int status, LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }

   /**
    * Logs "Not Support" and returns without queueing a flow or calling the listener.
    */
   @Override
   public final void getAdaptiveEqDetectionRuntimeStatus(LorvevelDeviceListener listener) {
      String tag = this.logTag;
      this.logger.e(tag, "Not Support");
   }
}
