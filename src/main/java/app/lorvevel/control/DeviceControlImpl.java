package app.lorvevel.control;

import android.media.MediaPlayer;
import app.anc.AncListener;
import anc.AncManager;
import app.fota.HostConnectionListener;
import app.fota.HostPacketDispatcher;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAdaptiveEqInfo;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelCodecConfig;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;
import connection.BleConnection;
import connection.EdrLinkCreator;
import app.device.ConnectionFactory;
import app.lorvevel.control.DeviceEventListener;
import fota.FotaRole;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;
import link.HostLink;
import listener.GestureListener;
import listener.Mmi158xListenerMgr;
import mmi.MmiConnector;
import mmi.MmiListener;
import app.mmi2.MmiManager;
import app.mmi3.DeviceNameStage;
import stage.MmiStage;
import app.mmi.stage.KeyMapStage;
import stage158x.Mmi158xStage;
import util.ByteConverter;

/**
 * Device control for an agent/partner earbud pair over one host link. Get* calls queue
 * FlowRequests on DeviceFlowManager. The on* callbacks turn device replies into results for the
 * running flow, and each ignores the reply when no flow is running.
 */
public final class DeviceControlImpl
        extends SdkBaseControl
        implements LorvevelDeviceControl,
        MmiListener,
        DeviceEventListener,
        GestureListener,
        AncListener {

    public final String logTag = "AB158xDeviceControl";
    public final LorvevelLogger logger2 = LorvevelLogger.getInstance();
    public final LorvevelDevice agentDevice;
    public final LorvevelDevice partnerDevice;

    public final MmiConnector agentFlowControl;
    public final MmiManager agentTaskControl;
    public final MmiConnector bisController;
    public final AncManager adaptiveEqController;

    public final LorvevelAncSettings ancSettings;
    public LorvevelLeAudioSubGroup broadcastSubGroup;
    public LorvevelLeAudioBroadcastSource broadcastSource;
    public byte[] broadcastCode;
    public MediaPlayer mediaPlayer;

    public volatile boolean partnerExisting;
    public volatile boolean multiAiPending;
    public volatile int agentVaIndex;
    public volatile int ancState;
    public volatile int ancModeIndex;
    public volatile boolean agentIsRight;
    public boolean sidetoneOn;
    public boolean ancUserTriggerRunning;
    public volatile int ancStatusFlags;


    public byte[] agentBuffer;
    public final byte[] agentPayloadBuffer;
    public byte[] partnerBuffer;
    public final byte[] partnerPayloadBuffer;
    public final ArrayList edrNameRaw;


    /**
     * Starts at -1 and holds the last index the agent reported. It is read when the partner's
     * index arrives.
     */
    public int agentAdaptiveEqIndex;
    public int counterI;
    public int counterJ;
    public int counterK;
    public int bisScanMode;
    public boolean multiHostEnabled;
    public LorvevelEarCanalCompensationInfo earCanalInfo;

    public final ArrayList deviceList;
    public final ArrayList listenerList;


    public DeviceControlImpl(MmiConnector agentMgr) {
        super();
        this.partnerExisting = false;
        this.multiAiPending = false;
        this.ancState = 0;
        this.agentVaIndex = 0;
        this.sidetoneOn = false;
        this.ancUserTriggerRunning = false;
        // Agent and partner each get a 100-byte buffer and a 1200-byte payload buffer.
        this.agentBuffer = new byte[100];
        this.agentPayloadBuffer = new byte[1200];
        this.partnerBuffer = new byte[100];
        this.partnerPayloadBuffer = new byte[1200];
        this.agentAdaptiveEqIndex = -1;
        this.bisScanMode = 0;
        this.ancSettings = new LorvevelAncSettings();
        this.earCanalInfo = new LorvevelEarCanalCompensationInfo();
        this.edrNameRaw = new ArrayList<>();
        this.deviceList = new ArrayList<>();
        this.listenerList = new ArrayList<>();
        this.counterI = 0;
        this.counterJ = 0;
        this.counterK = 0;
        this.multiHostEnabled = false;

        LorvevelDevice dev = (LorvevelDevice) agentMgr.device;
        this.agentDevice = dev;

        String targetAddr = dev.getTargetAddr();
        ConnectionFactory factory = (ConnectionFactory) agentMgr.connector;
        HostLink link = factory.createLink(targetAddr);

        this.partnerDevice = new LorvevelDevice();

        // The partner inherits the agent's preferred protocol, because both are reached over the
        // same link.
        this.partnerDevice.setPreferredProtocol(dev.getPreferredProtocol());
        if (dev.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) {
            new BleConnection(dev.getTargetAddr());
        } else {
            new EdrLinkCreator(dev.getTargetAddr());
        }

        MmiConnector flowMgr = new MmiConnector(link);
        this.agentFlowControl = flowMgr;
        // Each manager is given this instance as listener before its running flag is set.
        flowMgr.addListener("AB158xDeviceControl", this);
        flowMgr.initialized = true;

        MmiManager taskMgr = new MmiManager(link);
        this.agentTaskControl = taskMgr;
        taskMgr.addListener("AB158xDeviceControl", this);
        taskMgr.stageRunning = true;

        // The BIS connector is built by hand rather than from the link. Its queue and locks must
        // exist before the dispatcher and listener below are created around it and registered on
        // the link.
        MmiConnector bisCtrl = new MmiConnector();
        bisCtrl.logger = LorvevelLogger.getInstance();
        Mmi158xListenerMgr listenerMgr = Mmi158xListenerMgr.getInstance();

        bisCtrl.device = listenerMgr;
        bisCtrl.queue = new ConcurrentLinkedQueue<>();
        bisCtrl.connectionState = 2000;
        bisCtrl.initialized = false;
        bisCtrl.queueLock = new ReentrantLock();
        bisCtrl.timerLock = new ReentrantLock();

        HostPacketDispatcher host = new HostPacketDispatcher(6, bisCtrl);
        HostConnectionListener listener = new HostConnectionListener(6, bisCtrl);

        bisCtrl.connector = link;
        link.registerConnectionListener("AirohaMmiMgr158x", listener);
        link.registerPacketHandler("AirohaMmiMgr158x", host);
        this.bisController = bisCtrl;

        // Registration happens under the manager's lock, so a check-then-put from another thread
        // cannot interleave. This instance is added only when the tag test fails.
        synchronized (listenerMgr) {
            if (!listenerMgr.listeners.contains("AB158xDeviceControl")) {
                LorvevelLogger logger = listenerMgr.logger;
                logger.d("LorvevelMmiListenerMgr", "addListener: tag = " + "AB158xDeviceControl");
                listenerMgr.listeners.put("AB158xDeviceControl", this);
            }
        }
        // Marked initialized only after the link handlers and the listener manager entry are in
        // place.
        bisCtrl.initialized = true;
        AncManager ancCtrl = new AncManager(link);
        this.adaptiveEqController = ancCtrl;
        ancCtrl.addListener("AB158xDeviceControl", this);
        ancCtrl.isBusy = true;
    }

    /**
     * Reads a codec payload. Byte 0 is the version and byte 1 is the type of the first parameter,
     * so the payload needs at least two bytes. Type 1 and type 2 each carry one byte, and type 4
     * carries two. Each later parameter is preceded by two bytes, and the second of them gives its
     * type. For example, {0x01, 0x01, 0x08, 0x02, 0x04, 0x28, 0x00} gives samplingRate 8 at index
     * 2. The type is then read from index 4 (value 4), and frameSize is built from 0x28 and 0x00,
     * which ends the loop at index 7.
     */
    public static LorvevelCodecConfig parseCodecConfig(byte[] payload) {
        LorvevelCodecConfig config = new LorvevelCodecConfig();
        byte version = payload[0];
        byte paramType = payload[1];
        byte[] param = null;
        int idx = 2;

        while (idx < payload.length) {
            // 解析子參數
            if (paramType == 1) {
                param = Arrays.copyOfRange(payload, idx, idx + 1);
                config.samplingRate = param[0];
                idx += 1;
            } else if (paramType == 2) {
                param = Arrays.copyOfRange(payload, idx, idx + 1);
                config.frameDuration = param[0];
                idx += 1;
            } else if (paramType == 4) {
                param = Arrays.copyOfRange(payload, idx, idx + 2);
                // The two bytes are passed in reverse order, second byte first.
                config.frameSize = ByteConverter.combineBytes(param[1], param[0]);
                idx += 2;
            } else {
                // An unknown type moves idx past the end, so parsing stops there. Any field not
                // yet read keeps the default from the new LorvevelCodecConfig.
                idx += payload.length;
            }

            // 下一個子參數 type/length
            if (param != null && idx < payload.length) {
                byte nextType = payload[idx];
                paramType = payload[idx + 1];
                idx += 2;
            }
        }
        return config;
    }

    /**
     * Firmware codes 0 to 4 and 9 to 11 map to filter ordinals. Any other code, including 5 to 8,
     * yields 0.
     */
    public static int mapAncFilterOrdinal(int ancType) {
        return switch (ancType) {
            case 0 -> LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
            case 1 -> LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
            case 2 -> LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
            case 3 -> LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
            case 4 -> LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
            case 9 -> LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
            case 10 -> LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
            case 11 -> LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
            default -> 0;
        };
    }

    @Override
    public final void onPassThruGainSet() {
        logger2.d(logTag, "function = notifySetAncPassThruGain");
        // 1. 取得目前流程
        FlowRequest currentFlow = DeviceFlowManager.runningFlow;
        if (currentFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }

        // 2. 依據 ANC 設定建立清單與訊息
        if (!ancSettings.getSaveOrNot()) {
            LinkedList<LorvevelAncSettings> list = new LinkedList<>();
            list.add(ancSettings);
            LorvevelAncStatusMsg statusMsg = new LorvevelAncStatusMsg(list);
            // 3. 回報結果
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, statusMsg);
        }
    }

    /**
     * Queues a single stage on the agent task manager and starts polling it.
     */
    public final void queryAinrStatus() {
        logger2.d(logTag, "function = doGetAinrStatus-begin");
        MmiManager agentCtrl = agentTaskControl;
        ConcurrentLinkedQueue stageQueue = agentCtrl.stageQueue;
        MmiStage stage = new DeviceNameStage(agentCtrl, 1, false);
        stage.stageName = "MmiStageGetAinrStatus";
        stage.expectedId = 3839;
        stage.expectedSeq = 91;
        // The stage is queued before pollStageQueue runs, so the poll finds it.
        stageQueue.offer(stage);
        agentCtrl.pollStageQueue();
        logger2.d(logTag, "function = doGetAinrStatus-end");
    }

    @Override
    public final void onAdaptiveEqIndex(FotaRole role, byte adaptiveEqIndex) {
        logger2.d(logTag, "notifyAdaptiveEqIndex");
        FlowRequest flow = DeviceFlowManager.runningFlow;
        if (flow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }

        // The running flow must carry PARTNER_EXIST. A missing entry throws when it is unboxed to
        // boolean.
        boolean existing = (Boolean) flow.params.get("PARTNER_EXIST");
        LorvevelAdaptiveEqInfo adaptiveEqInfo = null;
        if (role == FotaRole.AGENT) {
            // With no partner, the agent's index is reported at once. The other side is sent as
            // -1, and the side is chosen by agentIsRight.
            if (!existing) {
                int rightIndex = -1;
                int leftIndex = -1;
                if (!agentIsRight) {
                    leftIndex = adaptiveEqIndex;
                } else {
                    rightIndex = adaptiveEqIndex;
                }
                adaptiveEqInfo = new LorvevelAdaptiveEqInfo(leftIndex, rightIndex);
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_INDEX);
                msg.setMsgContent(adaptiveEqInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
            // Always stored, even with a partner present, so the partner's later report can be
            // paired with it.
            agentAdaptiveEqIndex = adaptiveEqIndex;
        } else if (role == FotaRole.PARTNER) {
            // The partner's report completes the pair. If no agent report came first, the agent
            // side is still the initial -1.
            int rightIndex;
            int leftIndex;
            if (!agentIsRight) {
                leftIndex = agentAdaptiveEqIndex;
                rightIndex = adaptiveEqIndex;
            } else {
                rightIndex = agentAdaptiveEqIndex;
                leftIndex = adaptiveEqIndex;
            }
            adaptiveEqInfo = new LorvevelAdaptiveEqInfo(leftIndex, rightIndex);
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_INDEX);
            msg.setMsgContent(adaptiveEqInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    /**
     * Queues the audio query and then the pass-through gain query, in that order.
     */
    public final void queryAncSettings() {
        logger2.d(logTag, "function = doGetAncSettings-begin");
        MmiConnector agentCtrl = agentFlowControl;
        // 將指定的音訊查詢指令加入佇列
        agentCtrl.queueAudioQuery();
        // 將查詢 Pass Through 增益的指令加入佇列
        agentCtrl.queuePassThruGainQuery();
        // 3. 輸出操作結束日誌
        logger2.d(logTag, "function = doGetAncSettings-end");
    }

    @Override
    public final void onDeviceName(byte role, boolean blank, String newName) {
        logger2.d(logTag, "function = notifyDeviceName: role: " + role + "; deviceName: " + newName + "; isDefault: " + blank);

        FlowRequest currentFlow = DeviceFlowManager.runningFlow;
        if (currentFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        // An empty name is dropped unless the device flags it as the default, so an empty default
        // name is still stored.
        if (newName.length() == 0 && !blank) {
            return;
        }
        // Only the agent id goes to the agent. Any other role value updates the partner.
        if (role == FotaRole.AGENT.getId()) {
            agentDevice.setDeviceName(newName);
        } else {
            partnerDevice.setDeviceName(newName);
        }
    }

    /**
     * Uses the BIS connector's own queue rather than the agent task manager's.
     */
    public final void queryAudioFeatureCapability() {
        logger2.d(logTag, "doGetAudioFeatureCapability-begin");
        MmiConnector bisCtrl = bisController;
        ConcurrentLinkedQueue msgQueue = bisCtrl.queue;
        Mmi158xStage task = new KeyMapStage(bisCtrl, 0);
        task.expectedCmdId = 3632;
        task.logTag = "MmiStageGetAudioFeatureCapability";
        msgQueue.offer(task);
        bisCtrl.pollStageQueue();
        logger2.d(logTag, "doGetAudioFeatureCapability-end");
    }

    @Override
    public final void onBusyLightStatus(byte status) {
        logger2.d(logTag, "function = notifyBusyLightStatus");
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.BUSY_LIGHT_STATUS);
        msg.setMsgContent(status);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    public final void queryAutoPlayPauseStatus() {
        logger2.d(logTag, "function = doGetAutoPlayPauseStatus-begin");
        agentTaskControl.getInearEnableStatus();
        logger2.d(logTag, "function = doGetAutoPlayPauseStatus-end");
    }

    @Override
    public final void DPEMReset(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = DPEMReset");
        FlowRequest request = new FlowRequest(DeviceCommand.DPEM_RESET, LorvevelMessageID.DPEM_RESET, listener);
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    @Override
    public final void onEnvironmentDetection(byte errorCode, byte environmentDetection) {
        FlowRequest flow = DeviceFlowManager.runningFlow;
        // Status get and set share one message id. A nonzero errorCode reports a failure with the
        // mapped message instead of the value.
        if (flow != null && (flow.type == DeviceCommand.GET_ENVIRONMENT_DETECTION_STATUS || DeviceFlowManager.runningFlow.type == DeviceCommand.SET_ENVIRONMENT_DETECTION_STATUS)) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
            if (errorCode == 0) {
                msg.setMsgContent((int) environmentDetection);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            } else {
                msg.setMsgContent(errorMessageOf(errorCode));
                updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
            }
        } else {
            // For the info query, only failures are reported from this callback. A zero errorCode
            // sends nothing here.
            FlowRequest infoFlow = DeviceFlowManager.runningFlow;
            if (infoFlow != null && infoFlow.type == DeviceCommand.GET_ENVIRONMENT_DETECTION_INFO) {
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
                if (errorCode != 0) {
                    msg.setMsgContent(errorMessageOf(errorCode));
                    updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
                }
            }
        }
    }

    public final void queryAutoPowerOffStatus() {
        logger2.d(logTag, "function = doGetAutoPowerOffStatus-begin");
        agentTaskControl.getAutoPowerOffStatus();
        logger2.d(logTag, "function = doGetAutoPowerOffStatus-end");
    }

    @Override
    public final void onPassThruGain(short value) {

        logger2.d(logTag, "function = notifyGetPassThruGain");
        // 2. 檢查目前執行流程是否為 null
        FlowRequest currentFlow = DeviceFlowManager.runningFlow;
        if (currentFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }

        // 4. 準備回傳訊息物件
        ancSettings.setPassthruGain(value / 100.0);
        // The filter and its gain are refreshed from the current filter index before the settings
        // are sent, so the message carries a consistent filter/gain pair.
        int ordinalIndex = getAncFilterIndex();

        double filterValue = ancSettings.queryGain(ordinalIndex);
        ancSettings.setFilter(ordinalIndex);
        ancSettings.setGain(filterValue);

        LinkedList<LorvevelAncSettings> list = new LinkedList<>();
        list.add(ancSettings);
        LorvevelAncStatusMsg statusMsg = new LorvevelAncStatusMsg(list);

        // 5. 回報結果
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, statusMsg);
    }

    public final void queryBatteryInfo() {
        logger2.d(logTag, "function = doGetBatteryInfo-begin");
        MmiConnector mgr = agentFlowControl;
        mgr.queueAgentId(FotaRole.AGENT.getId());

        // The partner is queried only when one is known to exist. Otherwise the result holds the
        // agent alone.
        if (partnerExisting) {
            mgr.queueAgentId(FotaRole.PARTNER.getId());
        }
        logger2.d(logTag, "function = doGetBatteryInfo-end");
    }

    @Override
    public final void onAgentRightChanged(boolean agentIsRight) {
        logger2.d(logTag, "function = notifyAgentIsRight: " + agentIsRight);
        this.agentIsRight = agentIsRight;

        // These static flags are updated before the running-flow check, so they change even when
        // no flow is running. Every instance shares them.
        Mmi158xStage.relayEnabled = agentIsRight;
        DeviceFlowManager.INSTANCE.debugEnabled = agentIsRight;
        // 5. 取得目前執行流程
        FlowRequest currentFlow = DeviceFlowManager.runningFlow;
        // 6. 檢查目前執行流程是否為 null
        if (currentFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }

        // 7. 如果是右聲道，設置聲道為右與左
        if (agentIsRight) {
            // 設置聲道為右
            agentDevice.setChannel(AudioChannel.STEREO_RIGHT);
            // 設置聲道為左
            partnerDevice.setChannel(AudioChannel.STEREO_LEFT);
        } else {
            // 設置聲道為左
            agentDevice.setChannel(AudioChannel.STEREO_LEFT);
            // 設置聲道為右
            partnerDevice.setChannel(AudioChannel.STEREO_RIGHT);
        }
    }

    public final void queryBusyLightStatus() {
        logger2.d(logTag, "function = doGetBusyLightStatus-begin");

        MmiManager agentCtrl = agentTaskControl;
        ConcurrentLinkedQueue stageQueue = agentCtrl.stageQueue;
        // Built the same way as the AINR query, but with its own stage name, id and sequence
        // values.
        MmiStage task = new DeviceNameStage(agentCtrl, 3, false);
        task.stageName = "MmiStageGetBusyLightStatus";
        task.expectedId = 35;
        task.expectedSeq = 91;
        stageQueue.offer(task);
        agentCtrl.pollStageQueue();
        logger2.d(logTag, "function = doGetBusyLightStatus-end");
    }

    @Override
    public final void GetAutoPowerOff(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetAutoPowerOff");
        FlowRequest request = new FlowRequest(DeviceCommand.GET_AUTO_POWER_OFF, LorvevelMessageID.AUTO_POWER_OFF, listener);
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    @Override
    public final void GetBusyLightStatus(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetBusyLightStatus");
        FlowRequest request = new FlowRequest(DeviceCommand.GET_BUSY_LIGHT_STATUS, LorvevelMessageID.BUSY_LIGHT_STATUS, listener);
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    @Override
    public final void GetDisInformation(byte type, LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetDisInformation");
        HashMap params = new HashMap();
        params.put("KEY_DIS_INFORMATION", Byte.valueOf(type));
        FlowRequest request = new FlowRequest(DeviceCommand.GET_DIS_INFORMATION, LorvevelMessageID.DIS_INFORMATION, params, listener);
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    @Override
    public final void GetDownlinkNR(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetDownlinkNR");
        FlowRequest request = new FlowRequest(DeviceCommand.GET_DL_NR, LorvevelMessageID.DL_NR, listener);
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    @Override
    public final void GetEDRHostName(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetEDRHostName");
        // Cleared so this request is not handled as a multi-host query.
        multiHostEnabled = false;
        FlowRequest request = new FlowRequest(DeviceCommand.GET_EDR_HOST_NAME, LorvevelMessageID.BT_EDR_HOST_NAME, listener);
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    @Override
    public final void GetLEHostName(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetLEHostName");
        multiHostEnabled = false;
        FlowRequest request = new FlowRequest(DeviceCommand.GET_LE_HOST_NAME, LorvevelMessageID.BT_LE_HOST_NAME, listener);
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    @Override
    public final void GetMicFlipAction(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetMicFlipAction");
        FlowRequest request = new FlowRequest(DeviceCommand.GET_MIC_FLIP_ACTION, LorvevelMessageID.MIC_FLIP_ACTION, listener);
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    @Override
    public final void GetMultiHostName(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetMultiHostName");
        // Set before the flow is queued, so it is already in place when the flow runs. The EDR and
        // LE host name requests clear it the same way.
        multiHostEnabled = true;
        // 2. 建立 FlowRequest 物件，指定命令類型與識別碼
        FlowRequest request = new FlowRequest(DeviceCommand.GET_MULTI_HOST_NAME, LorvevelMessageID.BT_MULTI_HOST_NAME, listener);
        // 3. 將 FlowRequest 加入流程管理器中
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    @Override
    public final void GetNotificationActivation(byte id, LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetNotificationActivation");
        HashMap<String, Object> params = new HashMap();
        params.put("KEY_NOTIFICATION_ACT_SUBID", Byte.valueOf(id));
        FlowRequest request = new FlowRequest(DeviceCommand.GET_NOTIFICATION_ACTIVATION, LorvevelMessageID.NOTIFICATION_ACTIVATION, params, listener);
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    @Override
    public final void GetNotificationMap(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetNotificationMap");
        // 2. 建立 FlowRequest 物件，指定命令型態與識別碼
        FlowRequest request = new FlowRequest(DeviceCommand.GET_NOTIFICATION_MAP,
                LorvevelMessageID.NOTIFICATION_MAP, listener);
        // 3. 將 FlowRequest 加入流程管理器中
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    @Override
    public final void GetTelemetryData(byte id, LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetTelemetryData");
        // 2. 建立參數映射表
        // 3. 將遙測資料ID放入參數表
        HashMap<String, Object> params = new HashMap();
        params.put("KEY_TELEMETRY_ID", Byte.valueOf(id));

        // 4. 建立流程請求物件
        FlowRequest request = new FlowRequest(DeviceCommand.GET_TELEMETRY_DATA, LorvevelMessageID.TELEMETRY_DATA, params, listener);
        // 5. 將流程請求加入流程管理器中
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    @Override
    public final void GetUcAppStatus(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetUcAppStatus");
        // 2. 建立 FlowRequest 物件，指定命令類型與識別碼
        FlowRequest request = new FlowRequest(DeviceCommand.GET_UC_APP_STATUS, LorvevelMessageID.UC_APP_STATUS, listener);
        // 3. 將 FlowRequest 加入流程管理器中
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    @Override
    public final void GetUcProfile(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetUcProfile");
        // 2. 建立 FlowRequest 物件，指定命令類型與識別碼
        FlowRequest request = new FlowRequest(DeviceCommand.GET_UC_PROFILE, LorvevelMessageID.UC_PROFILE, listener);
        // 3. 將 FlowRequest 加入流程管理器中
        DeviceFlowManager.INSTANCE.addFlow(request);
    }


    @Override
    public final void GetVoiceGuidanceStatus(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetVoiceGuidanceStatus");
        // 建立一個 FlowRequest 物件，設定命令型態與識別碼
        FlowRequest request = new FlowRequest(DeviceCommand.GET_VOICE_GUIDANCE, LorvevelMessageID.VOICE_GUIDANCE, listener);
        // 將 request 加入到裝置流程管理器中進行排程
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    @Override
    public final void GetWearDetection(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetWearDetection");
        // 2. 建立 FlowRequest 物件，指定命令類型與識別碼
        FlowRequest request = new FlowRequest(DeviceCommand.GET_WERA_DETECTION, LorvevelMessageID.WERA_DETECTION_STATUS, listener);
        // 3. 將 FlowRequest 加入流程管理器中
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    @Override
    public final void onAinrStatus(byte status) {
        logger2.d(logTag, "function = notifyAinrStatus");
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.AINR_STATE);
        msg.setMsgContent(status);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    public final void queryDeviceInfo() {
        logger2.d(logTag, "function = doGetDeviceInfo-begin");
        MmiConnector flowControl = agentFlowControl;
        // 將狀態查詢指令加入佇列
        flowControl.queueStatusQuery();
        // Queries are queued in order: status, then agent role commands and agent firmware
        // version, then the same for the partner if present.
        flowControl.queueRoleCommands(FotaRole.AGENT);

        agentDevice.setDeviceMAC(agentDevice.getTargetAddr());

        // 將韌體版本查詢指令加入佇列
        flowControl.queueGetFwVersion(FotaRole.AGENT);

        // Both earbuds are given the agent's target address, because the host reaches the partner
        // through the agent. Only the agent is marked connectable.
        if (partnerExisting) {
            flowControl.queueRoleCommands(FotaRole.PARTNER);
            flowControl.queueGetFwVersion(FotaRole.PARTNER);
            agentDevice.setRole(DeviceRole.TWS_MASTER);
            agentDevice.setConnectable(true);
            partnerDevice.setDeviceMAC(agentDevice.getTargetAddr());
            partnerDevice.setRole(DeviceRole.TWS_SLAVE);
            partnerDevice.setConnectable(false);
        } else {
            agentDevice.setRole(DeviceRole.MASTER);
            agentDevice.setConnectable(true);
        }
        logger2.d(logTag, "function = doGetDeviceInfo-end");
    }

    @Override
    public final void onSidetoneState(byte status) {
        logger2.d(logTag, "function = notifySidetoneState");
        // 5. 檢查側音狀態值
        sidetoneOn = status != 0;
    }
}
