/*
 * Drives an earbud pair for the SDK control interface: an agent bud on the link and an optional
 * partner bud reached through relayed stages. Each public request becomes a FlowRequest whose
 * arguments sit under fixed string keys, and runFlow later turns the running request into stages
 * on one of the four controllers built in the constructor. Listener callbacks read
 * DeviceFlowManager.runningFlow and its params, update shared fields such as partnerExisting,
 * agentIsRight, ancSettings, earCanalInfo and the AdvertisingFlags gesture lists, and end the flow
 * through updateResult, cancelFlow or failFlow. Many answers need several replies in a fixed
 * order, such as agent before partner or state before level, and the first value waits in a field
 * until the last expected reply arrives. Notifications from onProgress and onModuleDataUpdate go
 * through updateGlobalResult, which pushes only a listed set of message ids.
 */
package app.lorvevel.control;

import android.media.MediaPlayer;
import android.util.Log;
import app.anc.AncListener;
import app.anc.AncListenerMgr;
import app.anc.AncManager;
import app.anc.stage.AdaptiveEqStage;
import app.anc.stage.AncChannelStage;
import app.anc.stage.AncStage2;
import app.anc.stage.PairCommandStage;
import app.anc.stage.ParamCommandStage;
import app.anc.stage.SingleParamStage;
import app.anc.stage.FullAdaptiveAncStage;
import app.anc.stage.FullAncPerformanceStage;
import app.anc2.AncCoefManager;
import app.anc2.AncTriggerPacket;
import app.anc2.AncUserTriggerSettings;
import app.anc2.EnvironmentDetectionData;
import app.fota.A2dpStateRunnable;
import app.fota.HostConnectionListener;
import app.fota.HostPacketDispatcher;
import app.gartevik.DeviceLink;
import app.popup.StateUpdateTask;
import com.lorvevel.libNativeAnc1568.NativeAnc1568;
import com.lorvevel.libNativeAnc158x.NativeAnc158x;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAdaptiveEqInfo;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelCodecConfig;
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncPerformanceInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioGroup;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroupBisInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelOTAInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelPBPInfo;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.message.LorvevelWindInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;
import connection.BleConnection;
import connection.EdrLinkCreator;
import app.device.ConnectionFactory;
import role.FotaRole;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import listener.GestureListener;
import listener.Mmi158xListenerMgr;
import app.lorvevel.mmi.LorvevelMmiConnector;
import app.lorvevel.mmi.MmiListener;
import app.mmi.MmiStageDispatch;
import app.mmi.MmiStageFindMe;
import app.mmi.MmiStageSendData;
import app.mmi.NvKeyWriteStage;
import app.mmi.RelayStatusStage;
import app.mmi2.MmiManager;
import app.mmi3.BytePicCommand;
import app.mmi3.DeviceNameStage;
import app.mmi3.LengthQueryCommand;
import app.mmi3.MmiStage;
import app.mmi3.ShortParamCommand;
import app.mmi.stage.ArrayCommand;
import app.mmi.stage.ByteCommand;
import app.mmi.stage.KeyMapStage;
import app.mmi.stage.ReversedArrayCommand;
import app.mmi.stage.RoleByteCommand;
import app.mmi.stage.StageCommand;
import app.callback.MmiEventCallback;
import action.DelayedStateAction;
import gesture.GestureEntry;
import app.ble.flags.AdvertisingFlags;
import logging.LogHelper;
import util.ByteUtils;

/**
 * Device control for an agent/partner earbud pair over one host link. Get* calls queue
 * FlowRequests on DeviceFlowManager. The on* callbacks turn device replies into results for the
 * running flow, and each ignores the reply when no flow is running.
 * <p>
 * Bridges the SDK control API to the MMI, gesture and ANC managers. Set calls queue flow requests.
 * Device notifications arrive through the listener interfaces and are turned into messages for the
 * running flow via updateResult. Most callbacks only log when no flow is running.
 * <p>
 * Turns device callbacks into SDK results through updateResult. Most handlers act only when
 * DeviceFlowManager.runningFlow has the matching type, and several read their inputs from that
 * flow's params.
 * <p>
 * Bridges device notifications from the MMI, notify, gesture and ANC listeners into
 * LorvevelDeviceControl results. Public getters only queue a FlowRequest. Answers arrive later
 * through the callbacks below.
 * <p>
 * Device control: device notification handlers and the ANC, gesture and status request routines.
 * <p>
 * Turns each FlowRequest into device commands: stages are queued on one of three controllers
 * (agentTaskControl, agentFlowControl/bisController, adaptiveEqController) and answers arrive
 * later through updateResult or cancelFlow.
 * <p>
 * Every setter copies its arguments into a parameter map under fixed string keys and queues a
 * FlowRequest on DeviceFlowManager.INSTANCE. The setter returns as soon as the request is queued,
 * and the listener is carried inside the request. The notify callbacks build a message with the
 * matching LorvevelMessageID and publish it through updateResult.
 * <p>
 * Links device callbacks to DeviceFlowManager. Answers to a running flow go through updateResult,
 * and unsolicited notifications go through updateGlobalResult.
 */
public final class DeviceControlImpl
        extends SdkBaseControl
        implements LorvevelDeviceControl,
        MmiListener,
        listener.MmiListener,
        GestureListener,
        AncListener {

    /**
     * Log tag used by nearly every log call in this class; the constructor registers this object
     * with each controller and with the listener manager under the same text, so the logs and the
     * listener key match.
     */
    public final String logTag = "AB158xDeviceControl";
    public final String tag = logTag;
    /**
     * Logger taken once at construction; most request routines write a -begin and an -end line
     * through it, which shows in the log which routine ran last for a flow.
     */
    public final LorvevelLogger logger2 = LorvevelLogger.getInstance();
    /**
     * agentDevice and device name the same LorvevelDevice, the one carried by the connector passed
     * to the constructor; battery, firmware, names, IDs, role and channel are written into it as
     * replies arrive and it is the first entry of every device info report.
     */
    public final LorvevelDevice agentDevice;
    public final LorvevelDevice device;
    /**
     * Created empty in the constructor with only the agent's preferred protocol copied in; its
     * fields are filled from partner replies, and it is reported next to agentDevice only when a
     * partner reply completes a device info flow.
     */
    public final LorvevelDevice partnerDevice;

    /**
     * First connector on the shared link; the queue* helpers used by the request routines (status,
     * role, firmware, battery, ANC, name, sealing, find-me and custom commands) all go through it.
     */
    public final LorvevelMmiConnector agentFlowControl;
    /**
     * MmiManager on the same link: request routines put MmiStage objects on its stageQueue and
     * then call pollStageQueue, or call its get and set helpers directly for auto power off,
     * touch, in-ear, share mode, sidetone and similar settings.
     */
    public final MmiManager agentTaskControl;
    /**
     * Second connector, assembled field by field in the constructor with its own queue, locks,
     * packet dispatcher and connection listener; gesture key maps, feature capability, role setup
     * and every LE audio BIS command go through its queue.
     */
    public final LorvevelMmiConnector bisController;
    /**
     * AncManager on the link for adaptive EQ, environment detection, ear canal compensation, wind,
     * full adaptive ANC and user trigger stages; stages placed on its stageQueue are started with
     * startPollStageQueue, not pollStageQueue.
     */
    public final AncManager adaptiveEqController;

    /**
     * One settings object that ANC replies update piece by piece (ANC gain, pass-through gain,
     * filter code, raw data, save flag, mode) and that every ANC status answer reports as the
     * single element of its list, so each report carries whatever the latest replies left in it.
     */
    public final LorvevelAncSettings ancSettings;
    /**
     * Last subgroup passed to a PLAY_SUBGROUP_BIS flow; runFlow stores it before reading its
     * index, so it keeps the request even if the stage later fails.
     */
    public LorvevelLeAudioSubGroup broadcastSubGroup;
    /**
     * Last broadcast source passed to a SELECT_BROADCAST_SOURCE_BIS flow, stored by runFlow before
     * its address, address type and SID are read.
     */
    public LorvevelLeAudioBroadcastSource broadcastSource;
    /**
     * Broadcast code of the last SET_BROADCAST_CODE flow, stored by runFlow before the stage that
     * sends it is queued.
     */
    public byte[] broadcastCode;
    public MediaPlayer mediaPlayer;

    /**
     * Volatile so that callbacks on other threads see the latest value. It decides whether battery
     * and firmware replies wait for the partner earbud before being reported.
     * Written from notification callbacks and read by request routines, hence volatile.
     * volatile, so a write on any thread is seen by the next read in runFlow.
     */
    public volatile boolean partnerExisting;
    /**
     * Set when the partner reports a successful reload during SET_MULTI_AI_STATUS and cleared by
     * runFlow before new stages go out; with a partner, notifyReloadNv accepts the agent's success
     * only while this is set.
     */
    public volatile boolean multiAiPending;
    /**
     * Voice assistant index from the last agent reply to notifyGetVaIndex; the partner's reply is
     * compared against it, so with a partner the agent has to answer first.
     */
    public volatile int agentVaIndex;
    public volatile int ancState;
    /**
     * Channel and behavior of the last successful find-me response, reported by
     * GET_FIND_MY_BUDS without querying the device.
     */
    public volatile int ancStatusFlags;
    /**
     * Behavior kept together with ancStatusFlags by a successful find-me stage; it holds the
     * BEHAVIOR param exactly as the caller passed it, before runFlow splits it into two bits.
     */
    public volatile int ancModeIndex;
    /**
     * AI index asked for by the last SET_MULTI_AI_STATUS flow; notifyReloadNv reports this stored
     * value on success rather than a value read back from the device.
     */
    public volatile int multiAiIndex;
    /**
     * This decides which gesture-id parity belongs to the partner bud and which side's value comes
     * first in environment detection info.
     * Decides which reset gesture code (0xFD or 0xFE) refers to the partner's side.
     */
    public volatile boolean agentIsRight;
    /**
     * Only read when a sidetone level notification arrives, where it supplies the on/off half of
     * the reported LorvevelSidetoneInfo.
     */
    public boolean sidetoneOn;
    /**
     * Result of terminateUserTrigger, captured by stopAncUserTrigger at request time; the
     * STOP_ANC_USER_TRIGGER case in runFlow reports success when it is true and cancels the flow
     * when it is false.
     */
    public boolean ancUserTriggerRunning;
    public int retryCount;


    /**
     * Agent's coefficient block from part 0 of the full adaptive ANC performance data: 100 bytes,
     * replaced by a fresh copy each time the agent's part 0 arrives.
     */
    public byte[] agentBuffer;
    /**
     * Agent's 1200-byte response area, filled with 640 bytes from part 1 and 560 bytes from part
     * 2, then read as 300 four-byte floats once the data is complete.
     */
    public final byte[] agentPayloadBuffer;
    /**
     * Partner counterpart of agentBuffer, replaced when the partner's part 0 arrives.
     */
    public byte[] partnerBuffer;
    /**
     * Partner counterpart of agentPayloadBuffer, filled from the partner's parts 1 and 2.
     */
    public final byte[] partnerPayloadBuffer;
    /**
     * EDR host name bytes with no prefix: onEdrDeviceNames clears and refills it, and
     * onLeDeviceNames appends the LE bytes and then inserts the combined length at the front,
     * which builds the multi-host answer.
     */
    public final ArrayList edrNameRaw;
    /**
     * EDR host name with its length byte inserted at index 0, used only for the stand-alone EDR
     * answer.
     */
    public final ArrayList edrNameWithLength;
    /**
     * Length given by the last EDR name reply; the prefix byte of the EDR answer is this value
     * cast to a byte.
     */
    public int edrNameResultLength;


    public int agentAdaptiveEqIndex;
    /**
     * Running total of name lengths: onEdrDeviceNames sets it to the EDR length and
     * onLeDeviceNames adds the LE length, and the sum becomes the prefix byte of the multi-host
     * array.
     */
    public int counterI;
    public int counterJ;
    /**
     * LE name length from the last onLeDeviceNames call, used as the prefix byte of the LE answer.
     */
    public int counterK;
    /**
     * Scan mode of the last SCAN_BROADCAST_SOURCE_BIS flow, stored by runFlow in the same
     * statement that reads it for the stage.
     */
    public int bisScanMode;
    /**
     * Written when a host name request is queued, not when it runs: false for the EDR and LE
     * requests, true for the multi-host request; the two name callbacks read it to decide which
     * answer they send.
     */
    public boolean multiHostEnabled;
    /**
     * Ear canal compensation state shared by the GET and SET flows: replaced by a new object at
     * the start of a GET, filled by notifyAncStatus and onEarCanalCompensationStatus, and reported
     * by onEarCanalCompensationStatus or onIdle.
     */
    public LorvevelEarCanalCompensationInfo earCanalInfo;

    public final ArrayList deviceList;
    /**
     * Holds the LE host name bytes of the last onLeDeviceNames call, then that call's length
     * prefix at index 0.
     */
    public final ArrayList listenerList;


    /**
     * Builds all four controllers over the DeviceLink that the connector factory returns for the
     * agent's target address, and registers this object on each under the same tag so every reply
     * callback below arrives here. agentMgr must carry a LorvevelDevice as device and a
     * ConnectionFactory as connector, or the casts throw.
     */
    public DeviceControlImpl(LorvevelMmiConnector agentMgr) {
        super();
        this.partnerExisting = false;
        this.multiAiPending = false;
        this.ancState = 0;
        this.agentVaIndex = 0;
        this.sidetoneOn = false;
        this.ancUserTriggerRunning = false;
        // Buffers start at the sizes of the data they later take: 100 coefficient bytes and 1200
        // response bytes per bud.
        this.agentBuffer = new byte[100];
        this.agentPayloadBuffer = new byte[1200];
        this.partnerBuffer = new byte[100];
        this.partnerPayloadBuffer = new byte[1200];
        // -1 until an agent adaptive EQ index arrives; a partner reply that comes before any agent
        // reply reports -1 for the agent's side.
        this.agentAdaptiveEqIndex = -1;
        this.bisScanMode = 0;
        this.ancSettings = new LorvevelAncSettings();
        this.earCanalInfo = new LorvevelEarCanalCompensationInfo();
        this.edrNameRaw = new ArrayList<>();
        this.edrNameWithLength = new ArrayList<>();
        this.deviceList = new ArrayList<>();
        this.listenerList = new ArrayList<>();
        this.counterI = 0;
        this.counterJ = 0;
        this.counterK = 0;
        this.multiHostEnabled = false;

        LorvevelDevice dev = (LorvevelDevice) agentMgr.device;
        this.agentDevice = dev;
        this.device = dev;

        String targetAddr = dev.getTargetAddr();
        ConnectionFactory factory = (ConnectionFactory) agentMgr.connector;
        DeviceLink link = factory.getDeviceLink(targetAddr);

        this.partnerDevice = new LorvevelDevice();

        // Only the preferred protocol is copied from the agent to the partner; the matching BLE or
        // EDR connection object is built from the agent's address.
        this.partnerDevice.setPreferredProtocol(dev.getPreferredProtocol());
        if (dev.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) {
            new BleConnection(dev.getTargetAddr());
        } else {
            new EdrLinkCreator(dev.getTargetAddr());
        }

        // This connector wraps the link directly and is flagged initialized right after this
        // object is added as its listener.
        LorvevelMmiConnector flowMgr = new LorvevelMmiConnector(link);
        this.agentFlowControl = flowMgr;
        flowMgr.addListener("AB158xDeviceControl", this);
        flowMgr.initialized = true;

        // The task manager works on the same link and is registered under the same tag; its
        // stageRunning flag is set to true before the BIS connector is built.
        MmiManager taskMgr = new MmiManager(link);
        this.agentTaskControl = taskMgr;
        taskMgr.addListener("AB158xDeviceControl", this);
        taskMgr.stageRunning = true;

        // The BIS connector is filled field by field: its device slot holds the Mmi158xListenerMgr
        // singleton, it gets its own queue and two locks, and its initialized flag stays false
        // until its listeners are in place.
        LorvevelMmiConnector bisCtrl = new LorvevelMmiConnector();
        bisCtrl.logger = LorvevelLogger.getInstance();
        Mmi158xListenerMgr listenerMgr = Mmi158xListenerMgr.getInstance();

        bisCtrl.device = listenerMgr;
        bisCtrl.queue = new ConcurrentLinkedQueue<>();
        bisCtrl.connectionState = 2000;
        bisCtrl.initialized = false;
        bisCtrl.queueLock = new ReentrantLock();
        bisCtrl.timerLock = new ReentrantLock();

        // Dispatcher and connection listener are both built with the value 6 and this connector,
        // then registered on the link under one fixed key, so data and connection changes on the
        // link reach bisCtrl.
        HostPacketDispatcher host = new HostPacketDispatcher(6, bisCtrl);
        HostConnectionListener listener = new HostConnectionListener(6, bisCtrl);

        bisCtrl.connector = link;
        link.registerConnectionListener("AirohaMmiMgr158x", listener);
        link.addDataListener("AirohaMmiMgr158x", host);
        this.bisController = bisCtrl;

        // The contains check and the put run while holding listenerMgr's monitor, so two
        // constructions using the same manager cannot both see the tag missing and both insert.
        synchronized (listenerMgr) {
            if (!listenerMgr.listeners.contains("AB158xDeviceControl")) {
                LorvevelLogger logger = listenerMgr.logger;
                logger.d("LorvevelMmiListenerMgr", "addListener: tag = " + "AB158xDeviceControl");
                listenerMgr.listeners.put("AB158xDeviceControl", this);
            }
        }
        // Marked initialized only after its dispatcher and listener are on the link and this
        // object is in the listener manager.
        bisCtrl.initialized = true;
        // The ANC manager is the last controller built; it is registered under the same tag and
        // its isBusy flag is set to true before the constructor returns.
        AncManager ancCtrl = new AncManager(link);
        this.adaptiveEqController = ancCtrl;
        ancCtrl.addListener("AB158xDeviceControl", this);
        ancCtrl.isBusy = true;
    }

    /**
     * Reads codec settings from entries made of a length byte, a type byte and a value, where the
     * value size comes from the type: one byte for types 1 and 2, two for type 4. Trace {2,1,5,
     * 2,2,1, 3,4,0x78,0}: samplingRate 5 at index 2, frameDuration 1 at index 5, frameSize from
     * indexes 8 and 9, and idx ends at 10. A payload shorter than two bytes throws on the first
     * reads.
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
                // The two value bytes go to combineBytes in reverse payload order, second byte
                // first, the same order the wind replies use.
                config.frameSize = ByteUtils.combineBytes(param[1], param[0]);
                idx += 2;
            } else {
                // An unknown type moves idx past the end, so parsing stops there. Any field not
                // yet read keeps the default from the new LorvevelCodecConfig.
                idx += payload.length;
            }

            // 下一個子參數 type/length
            if (param != null && idx < payload.length) {
                // After each known entry the next two bytes are read as the next entry's header:
                // the first is read and dropped and the second becomes the next type, so the loop
                // never uses the length bytes.
                byte nextType = payload[idx];
                paramType = payload[idx + 1];
                idx += 2;
            }
        }
        return config;
    }

    /**
     * Maps a device filter code to a UI_ANC_FILTER ordinal: 0 to 4 for off and the four ANC
     * filters, 9 to 11 for the three plain pass-through filters. Codes 5 to 8 and anything else
     * give 0; unlike getAncFilterIndex, the hybrid pass-through codes 5 to 7 are not mapped here.
     * Used for the filters in ear canal compensation replies.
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

    /**
     * Finishes an unsaved SET_ANC_SETTINGS: while a flow runs and the save flag in ancSettings is
     * off, it reports ancSettings as doSetAncSettings left it. With the save flag on it reports
     * nothing, and a saved set is answered by the NvKeyWriteStage branch of OnRespSuccess.
     */
    @Override
    public final void notifySetAncPassThruGain() {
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
     * GET_AINR_STATE: one DeviceNameStage of kind 1 on agentTaskControl, with the reply ids it
     * expects; onValueReported reports AINR_STATE. Each DeviceNameStage built in this class has
     * its own kind number, 0 to 16 without 12, except 5 and 6, which the single and the multi host
     * name reads share.
     */
    public final void queryAinrStatus() {
        logger2.d(logTag, "function = doGetAinrStatus-begin");
        MmiManager agentCtrl = agentTaskControl;
        ConcurrentLinkedQueue stageQueue = agentCtrl.stageQueue;
        MmiStage stage = new DeviceNameStage(agentCtrl, 1, false);
        stage.tag = "MmiStageGetAinrStatus";
        stage.expectedId = 3839;
        stage.expectedSeq = 91;
        stageQueue.offer(stage);
        agentCtrl.pollStageQueue();
        logger2.d(logTag, "function = doGetAinrStatus-end");
    }

    /**
     * Answers GET_ADAPTIVE_EQ_INDEX from one or two replies. PARTNER_EXIST must be in the running
     * flow's params (getAdaptiveEqInfo and queryAdaptiveEqInfo put it there), or the unboxing
     * throws. Without a partner the agent's reply reports at once, with -1 for the other side;
     * with one, the partner's reply reports both. Example: agentIsRight false, agent 3, then
     * partner 5 reports left 3 and right 5. Replies from any other role are ignored.
     */
    @Override
    public final void onAdaptiveEqIndex(FotaRole role, byte adaptiveEqIndex) {
        logger2.d(logTag, "notifyAdaptiveEqIndex");
        FlowRequest flow = DeviceFlowManager.runningFlow;
        if (flow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }

        boolean existing = (Boolean) flow.params.get("PARTNER_EXIST");
        LorvevelAdaptiveEqInfo adaptiveEqInfo = null;
        if (role == FotaRole.AGENT) {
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
            // Stored on every agent reply, with or without a partner, so a partner reply later in
            // the same flow can be paired with it.
            agentAdaptiveEqIndex = adaptiveEqIndex;
        } else if (role == FotaRole.PARTNER) {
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
     * GET_ANC_SETTINGS: an audio query and then a pass-through gain query go on agentFlowControl.
     * notifyAncStatus only stores the ANC gain and filter code, while notifyGetPassThruGain stores
     * the pass-through gain and reports, so the report is complete when the replies arrive in
     * queue order.
     */
    public final void queryAncSettings() {
        logger2.d(logTag, "function = doGetAncSettings-begin");
        LorvevelMmiConnector agentCtrl = agentFlowControl;
        // 將指定的音訊查詢指令加入佇列
        agentCtrl.queueAudioQuery();
        // 將查詢 Pass Through 增益的指令加入佇列
        agentCtrl.queuePassThruGainQuery();
        // 3. 輸出操作結束日誌
        logger2.d(logTag, "function = doGetAncSettings-end");
    }

    /**
     * Stores a name reply in agentDevice or partnerDevice by role and reports nothing; the name
     * reaches the caller later inside the device objects of device info reports. An empty name
     * that is not flagged as the default is dropped, and any role other than the agent's id goes
     * to the partner.
     */
    @Override
    public final void notifyDeviceName(byte role, boolean blank, String newName) {
        logger2.d(logTag, "function = notifyDeviceName: role: " + role + "; deviceName: " + newName + "; isDefault: " + blank);

        FlowRequest currentFlow = DeviceFlowManager.runningFlow;
        if (currentFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        if (newName.length() == 0 && !blank) {
            return;
        }
        if (role == FotaRole.AGENT.getId()) {
            agentDevice.setDeviceName(newName);
        } else {
            partnerDevice.setDeviceName(newName);
        }
    }

    /**
     * GET_AUDIO_FEATURE_CAPABILITY: a KeyMapStage of kind 0 with only its expected command id set
     * goes on the BIS connector's queue rather than agentTaskControl's, and that connector's queue
     * is started.
     */
    public final void queryAudioFeatureCapability() {
        logger2.d(logTag, "doGetAudioFeatureCapability-begin");
        LorvevelMmiConnector bisCtrl = bisController;
        ConcurrentLinkedQueue msgQueue = bisCtrl.queue;
        KeyMapStage task = new KeyMapStage(bisCtrl, 0);
        task.expectedCmdId = 3632;
        task.logTag = "MmiStageGetAudioFeatureCapability";
        msgQueue.offer(task);
        bisCtrl.pollStageQueue();
        logger2.d(logTag, "doGetAudioFeatureCapability-end");
    }

    /**
     * Reports the busy light reply as BUSY_LIGHT_STATUS without checking for a running flow;
     * updateResult makes that check, drops the message when no flow runs, and still asks for the
     * next flow.
     */
    @Override
    public final void onLevelReported(byte status) {
        logger2.d(logTag, "function = notifyBusyLightStatus");
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.BUSY_LIGHT_STATUS);
        msg.setMsgContent(status);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * GET_AUTO_PLAY_PAUSE_STATUS is one manager call; the AUTO_PAUSE answer is built in onIrOnOff,
     * where 0xFF fails and every other value turns into a boolean.
     */
    public final void queryAutoPlayPauseStatus() {
        logger2.d(logTag, "function = doGetAutoPlayPauseStatus-begin");
        agentTaskControl.getInearEnableStatus();
        logger2.d(logTag, "function = doGetAutoPlayPauseStatus-end");
    }

    /**
     * Queues a DPEM_RESET request with no params; runFlow sends DeviceNameStage kind 0, and
     * onStatusReported reports success only for a zero status.
     */
    @Override
    public final void DPEMReset(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = DPEMReset");
        FlowRequest request = new FlowRequest(DeviceCommand.DPEM_RESET, LorvevelMessageID.DPEM_RESET, listener);
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    /**
     * Handles the environment detection status reply for three flows. For the GET and SET status
     * flows it is the answer: 0 reports the detection value as an int, any other code fails with
     * errorMessageOf text. GET_ENVIRONMENT_DETECTION_INFO queues this status read ahead of the
     * detection read, so here only a failure is reported and a good status leaves the answer to
     * onEnvironmentDetectionInfo. All other flows ignore the reply.
     */
    @Override
    public final void onEnvironmentDetectionStatus(byte errorCode, byte environmentDetection) {
        FlowRequest flow = DeviceFlowManager.runningFlow;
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

    /**
     * GET_AUTO_POWER_OFF_STATUS: the reply goes to notifyAutoPowerOffStatus, which divides the
     * device value by 60 and reports minutes, the unit setAutoPowerOffStatus takes.
     */
    public final void queryAutoPowerOffStatus() {
        logger2.d(logTag, "function = doGetAutoPowerOffStatus-begin");
        agentTaskControl.getAutoPowerOffStatus();
        logger2.d(logTag, "function = doGetAutoPowerOffStatus-end");
    }

    /**
     * Last reply of GET_ANC_SETTINGS. The raw gain is in hundredths, so 250 stores 2.5 as the
     * pass-through gain. The filter code that notifyAncStatus stored is mapped to its UI index,
     * queryGain returns the gain that belongs to that index, and both become the settings' current
     * filter and gain before the one-element list is reported.
     */
    @Override
    public final void notifyGetPassThruGain(short value) {

        logger2.d(logTag, "function = notifyGetPassThruGain");
        // 2. 檢查目前執行流程是否為 null
        FlowRequest currentFlow = DeviceFlowManager.runningFlow;
        if (currentFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }

        // 4. 準備回傳訊息物件
        ancSettings.setPassthruGain(value / 100.0);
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

    /**
     * GET_BATTERY_INFO: asks for the agent's level and, when partnerExisting is true at run time,
     * the partner's; onBattery reports once the last expected reply is in.
     */
    public final void queryBatteryInfo() {
        logger2.d(logTag, "function = doGetBatteryInfo-begin");
        LorvevelMmiConnector mgr = agentFlowControl;
        mgr.queueAgentId(FotaRole.AGENT.getId());

        if (partnerExisting) {
            mgr.queueAgentId(FotaRole.PARTNER.getId());
        }
        logger2.d(logTag, "function = doGetBatteryInfo-end");
    }

    /**
     * Records the agent's side and copies it into MmiStage.relayEnabled and DeviceFlowManager's
     * debugEnabled even when no flow is running. The device channels are set only while a flow
     * runs, and the two buds always get opposite sides.
     */
    @Override
    public final void notifyAgentIsRight(boolean agentIsRight) {
        logger2.d(logTag, "function = notifyAgentIsRight: " + agentIsRight);
        this.agentIsRight = agentIsRight;

        app.mmi.stage.MmiStage.relayEnabled = agentIsRight;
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

    /**
     * GET_BUSY_LIGHT_STATUS: DeviceNameStage kind 3 with its expected reply ids; onLevelReported
     * reports the value.
     */
    public final void queryBusyLightStatus() {
        logger2.d(logTag, "function = doGetBusyLightStatus-begin");

        MmiManager agentCtrl = agentTaskControl;
        ConcurrentLinkedQueue stageQueue = agentCtrl.stageQueue;
        MmiStage task = new DeviceNameStage(agentCtrl, 3, false);
        task.tag = "MmiStageGetBusyLightStatus";
        task.expectedId = 35;
        task.expectedSeq = 91;
        stageQueue.offer(task);
        agentCtrl.pollStageQueue();
        logger2.d(logTag, "function = doGetBusyLightStatus-end");
    }

    /**
     * Reads the short auto power off value, a different request from getAutoPowerOffStatus:
     * runFlow sends DeviceNameStage kind 2, and onShortValueReported reports the short as it
     * arrives.
     */
    @Override
    public final void GetAutoPowerOff(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetAutoPowerOff");
        FlowRequest request = new FlowRequest(DeviceCommand.GET_AUTO_POWER_OFF, LorvevelMessageID.AUTO_POWER_OFF, listener);
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    /**
     * runFlow answers this with queryBusyLightStatus; the request carries no params.
     */
    @Override
    public final void GetBusyLightStatus(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetBusyLightStatus");
        FlowRequest request = new FlowRequest(DeviceCommand.GET_BUSY_LIGHT_STATUS, LorvevelMessageID.BUSY_LIGHT_STATUS, listener);
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    /**
     * The type goes in boxed as a Byte under KEY_DIS_INFORMATION, and getDisInformation unboxes it
     * with a Byte cast, so the key and the boxed type must stay in step.
     */
    @Override
    public final void GetDisInformation(byte type, LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetDisInformation");
        HashMap params = new HashMap();
        params.put("KEY_DIS_INFORMATION", Byte.valueOf(type));
        FlowRequest request = new FlowRequest(DeviceCommand.GET_DIS_INFORMATION, LorvevelMessageID.DIS_INFORMATION, params, listener);
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    /**
     * runFlow answers this with DeviceNameStage kind 4; onStateReported reports the value as
     * DL_NR.
     */
    @Override
    public final void GetDownlinkNR(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetDownlinkNR");
        FlowRequest request = new FlowRequest(DeviceCommand.GET_DL_NR, LorvevelMessageID.DL_NR, listener);
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    /**
     * Clears multiHostEnabled when the request is queued, not when it runs, so onEdrDeviceNames
     * reports the EDR name alone; a multi host request queued later sets the flag again, even if
     * this flow has not finished.
     */
    @Override
    public final void GetEDRHostName(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetEDRHostName");
        multiHostEnabled = false;
        FlowRequest request = new FlowRequest(DeviceCommand.GET_EDR_HOST_NAME, LorvevelMessageID.BT_EDR_HOST_NAME, listener);
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    /**
     * Also clears multiHostEnabled at queue time, which makes onLeDeviceNames report the LE name
     * with its own length byte as BT_LE_HOST_NAME.
     */
    @Override
    public final void GetLEHostName(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetLEHostName");
        multiHostEnabled = false;
        FlowRequest request = new FlowRequest(DeviceCommand.GET_LE_HOST_NAME, LorvevelMessageID.BT_LE_HOST_NAME, listener);
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    /**
     * runFlow sends DeviceNameStage kind 7 for this; onModeReported reports the value as
     * MIC_FLIP_ACTION.
     */
    @Override
    public final void GetMicFlipAction(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetMicFlipAction");
        FlowRequest request = new FlowRequest(DeviceCommand.GET_MIC_FLIP_ACTION, LorvevelMessageID.MIC_FLIP_ACTION, listener);
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    /**
     * Sets multiHostEnabled at queue time, so onEdrDeviceNames only stores the EDR name and
     * onLeDeviceNames reports the combined EDR and LE bytes as BT_MULTI_HOST_NAME.
     */
    @Override
    public final void GetMultiHostName(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetMultiHostName");
        multiHostEnabled = true;
        // 2. 建立 FlowRequest 物件，指定命令類型與識別碼
        FlowRequest request = new FlowRequest(DeviceCommand.GET_MULTI_HOST_NAME, LorvevelMessageID.BT_MULTI_HOST_NAME, listener);
        // 3. 將 FlowRequest 加入流程管理器中
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    /**
     * The sub id goes in as a Byte under the same key SetNotificationActivation uses, and
     * doGetNotificationActivation reads it back with a Byte cast.
     */
    @Override
    public final void GetNotificationActivation(byte id, LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetNotificationActivation");
        HashMap<String, Object> params = new HashMap();
        params.put("KEY_NOTIFICATION_ACT_SUBID", Byte.valueOf(id));
        FlowRequest request = new FlowRequest(DeviceCommand.GET_NOTIFICATION_ACTIVATION, LorvevelMessageID.NOTIFICATION_ACTIVATION, params, listener);
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    /**
     * runFlow answers this through doGetNotificationMap, DeviceNameStage kind 8; onRawDataReported
     * reports the bytes as NOTIFICATION_MAP.
     */
    @Override
    public final void GetNotificationMap(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetNotificationMap");
        // 2. 建立 FlowRequest 物件，指定命令型態與識別碼
        FlowRequest request = new FlowRequest(DeviceCommand.GET_NOTIFICATION_MAP,
                LorvevelMessageID.NOTIFICATION_MAP, listener);
        // 3. 將 FlowRequest 加入流程管理器中
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    /**
     * The id is boxed as a Byte for doGetTelemetryData's Byte cast; onTelIdData reports the
     * returned bytes as TELEMETRY_DATA.
     */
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

    /**
     * runFlow answers this through doGetUcAppStatus, DeviceNameStage kind 13; onFlagReported
     * reports the status byte as UC_APP_STATUS.
     */
    @Override
    public final void GetUcAppStatus(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetUcAppStatus");
        // 2. 建立 FlowRequest 物件，指定命令類型與識別碼
        FlowRequest request = new FlowRequest(DeviceCommand.GET_UC_APP_STATUS, LorvevelMessageID.UC_APP_STATUS, listener);
        // 3. 將 FlowRequest 加入流程管理器中
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    /**
     * runFlow builds DeviceNameStage kind 14 inline for this type; onIndexReported reports the
     * profile byte as UC_PROFILE.
     */
    @Override
    public final void GetUcProfile(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetUcProfile");
        // 2. 建立 FlowRequest 物件，指定命令類型與識別碼
        FlowRequest request = new FlowRequest(DeviceCommand.GET_UC_PROFILE, LorvevelMessageID.UC_PROFILE, listener);
        // 3. 將 FlowRequest 加入流程管理器中
        DeviceFlowManager.INSTANCE.addFlow(request);
    }


    /**
     * runFlow answers this through doGetVoiceGuidanceStatus, kind 15; onSettingReported reports
     * the value as VOICE_GUIDANCE.
     */
    @Override
    public final void GetVoiceGuidanceStatus(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetVoiceGuidanceStatus");
        // 建立一個 FlowRequest 物件，設定命令型態與識別碼
        FlowRequest request = new FlowRequest(DeviceCommand.GET_VOICE_GUIDANCE, LorvevelMessageID.VOICE_GUIDANCE, listener);
        // 將 request 加入到裝置流程管理器中進行排程
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    /**
     * runFlow answers this through doGetWearDetection, kind 16; onCountReported reports the short
     * as WERA_DETECTION_STATUS.
     */
    @Override
    public final void GetWearDetection(LorvevelDeviceListener listener) {
        logger2.d(logTag, "function = GetWearDetection");
        // 2. 建立 FlowRequest 物件，指定命令類型與識別碼
        FlowRequest request = new FlowRequest(DeviceCommand.GET_WERA_DETECTION, LorvevelMessageID.WERA_DETECTION_STATUS, listener);
        // 3. 將 FlowRequest 加入流程管理器中
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    /**
     * AINR status reply, reported with no flow check of its own; a set of the same feature is
     * answered by onByteParamSet under the same message id.
     */
    @Override
    public final void onValueReported(byte status) {
        logger2.d(logTag, "function = notifyAinrStatus");
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.AINR_STATE);
        msg.setMsgContent(status);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * GET_DEVICE_INFO: queues status, role and firmware queries for the agent and, with a partner,
     * for the partner, and fills the fixed fields at once. The partner gets the agent's address as
     * its MAC and is marked not connectable. The replies run through notifyFwVersion, which queues
     * role setup on bisController after the last expected version, and end in onNamedPair, which
     * reports the device list.
     */
    public final void queryDeviceInfo() {
        logger2.d(logTag, "function = doGetDeviceInfo-begin");
        LorvevelMmiConnector flowControl = agentFlowControl;
        // 將狀態查詢指令加入佇列
        flowControl.queueStatusQuery();
        flowControl.queueRoleCommands(FotaRole.AGENT);

        agentDevice.setDeviceMAC(agentDevice.getTargetAddr());

        // 將韌體版本查詢指令加入佇列
        flowControl.queueGetFwVersion(FotaRole.AGENT);

        // partnerExisting is read when the flow runs, so roles follow the last TWS state seen, not
        // the state when the request was made.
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

    /**
     * First half of GET_SIDETONE_STATUS: only stores whether sidetone is on; the level reply that
     * follows builds the report in notifySidetoneLevel with this stored value.
     */
    @Override
    public final void onSubCommandResult(byte status) {
        logger2.d(logTag, "function = notifySidetoneState");
        // 5. 檢查側音狀態值
        sidetoneOn = status != 0;
    }

    /**
     * The sidetone on/off set: kept like the state read, for the level set that follows to report.
     */
    @Override
    public final void onModuleByteParamSet(byte status) {
        logger2.d(logTag, "function = notifySetSidetoneState");
        sidetoneOn = status != 0;
    }

    /**
     * GET_DIS_INFORMATION: a BytePicCommand of kind 0 carries the requested type byte;
     * onByteParamData reports the raw reply bytes as DIS_INFORMATION. A missing param makes the
     * Byte unboxing throw.
     */
    public final void getDisInformation(FlowRequest flowRequest) {
        LorvevelLogger logger = this.logger2;
        String tag = this.logTag;
        logger.d(tag, "function = doGetDisInformation-begin");
        byte byteValue = (Byte) flowRequest.params.get("KEY_DIS_INFORMATION");
        MmiManager manager = this.agentTaskControl;
        ConcurrentLinkedQueue queue = manager.stageQueue;
        BytePicCommand stage = new BytePicCommand(manager, 0);
        stage.tag = "MmiStageGetDisInformation";
        stage.expectedId = 99;
        stage.expectedSeq = 91;
        stage.byteParam = byteValue;
        queue.offer(stage);
        manager.pollStageQueue();
        logger.d(tag, "function = doGetDisInformation-end");
    }

    /**
     * Reports the smart switch state as 2 when enabled and 1 when disabled, the same pair that
     * notifyGameModeState produces from 0 and 1 and that SET_SMART_SWITCH_STATUS takes as off and
     * on.
     */
    @Override
    public final void onGameModeStateChanged(boolean enabled) {
        this.logger2.d(this.logTag, "function = onGameModeStateChanged");
        if (DeviceFlowManager.runningFlow == null) {
            this.logger2.d(this.logTag, "state = mRunningFlow is null");
        } else {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
            int state;
            if (enabled) {
                state = 2;
            } else {
                state = 1;
            }

            msg.setMsgContent(state);
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    /**
     * GET_DL_NR: DeviceNameStage kind 4 on agentTaskControl with its expected reply ids.
     */
    public final void getDownlinkNrStatus() {
        this.logger2.d(this.logTag, "function = doGetDownlinkNRStatus-begin");
        MmiManager manager = this.agentTaskControl;
        ConcurrentLinkedQueue queue = manager.stageQueue;
        MmiStage stage = new DeviceNameStage(manager, 4, false);
        stage.tag = "MmiStageGetDownlinkStatus";
        stage.expectedId = 68;
        stage.expectedSeq = 91;
        queue.offer(stage);
        manager.pollStageQueue();
        this.logger2.d(this.logTag, "function = doGetDownlinkNRStatus-end");
    }

    /**
     * Answers the sealing reads for a three-byte reply whose first byte is 1 and whose status is
     * 0; any other shape reports nothing and leaves the flow open. data[1] is the agent's seal and
     * data[2] the partner's, placed by agentIsRight: with the agent on the right, {1, 4, 7} gives
     * right 4 and left 7.
     */
    @Override
    public final void notifyLeakageDetectionStatus(byte[] data, byte status) {
        this.logger2.d(this.logTag, "function = notifyLeakageDetectionStatus");
        if (DeviceFlowManager.runningFlow == null) {
            this.logger2.d(this.logTag, "state = mRunningFlow is null");
        } else if (status == 0 && data[0] == 1 && data.length == 3) {
            LorvevelSealingInfo info = new LorvevelSealingInfo();
            int sealing;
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

    /**
     * GET_EDR_HOST_NAME: the two-argument DeviceNameStage constructor with kind 5, the same kind
     * doGetMultiHostName queues first.
     */
    public final void getEdrHostName() {
        this.logger2.d(this.logTag, "function = doGetEDRHostName-begin");
        MmiManager manager = this.agentTaskControl;
        manager.stageQueue.offer(new DeviceNameStage(manager, 5));
        manager.pollStageQueue();
        this.logger2.d(this.logTag, "function = doGetEDRHostName-end");
    }

    /**
     * DIS information reply, passed on as raw bytes with no flow check here.
     */
    @Override
    public final void onByteParamData(byte[] data) {
        LorvevelBaseMsg msg = LogHelper.newMsgWithLog(this.logger2, this.logTag, "function = notifyDisInformation");
        msg.setMessageId(LorvevelMessageID.DIS_INFORMATION);
        msg.setMsgContent(data);
        this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * GET_EAR_CANAL_COMPENSATION_STATUS: earCanalInfo is replaced first so values of an earlier
     * flow cannot show up. During this flow notifyAncStatus writes only the current filter into
     * it, and onEarCanalCompensationStatus compares that filter with the compensation filter
     * before reporting, so the filter reply has to come first.
     */
    public final void doGetEarCanalCompensationStatus() {
        this.logger2.d(this.logTag, "doGetEarCanalCompensationStatus-begin");
        this.earCanalInfo = new LorvevelEarCanalCompensationInfo();
        this.adaptiveEqController.queueCompensationQuery(true);
        this.logger2.d(this.logTag, "doGetEarCanalCompensationStatus-end");
    }

    /**
     * Status 0 reports the value as an int. A non-zero status always fails, but only a SET flow
     * gets the text for codes 1 to 4; a GET flow fails with no content. This table differs from
     * errorMessageOf: here 1 asks to turn on Adaptive EQ and 2 to turn off ANC, as in
     * onAdaptiveEqSuspendUpdateStatus.
     */
    @Override
    public final void onAdaptiveEqDetectionStatus(byte status, byte value) {
        this.logger2.d(this.logTag, "notifyAdaptiveEqDetectionStatus");
        if (DeviceFlowManager.runningFlow == null) {
            this.logger2.d(this.logTag, "state = mRunningFlow is null");
        } else {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_DETECTION_STATUS);
            if (status == 0) {
                msg.setMsgContent((int) value);
                this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            } else {
                if (DeviceFlowManager.runningFlow.type == DeviceCommand.SET_ADAPTIVE_EQ_DETECTION_STATUS) {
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

    /**
     * GET_ENVIRONMENT_DETECTION_INFO: the status query is queued ahead of the detection query, so
     * a status error fails the flow in onEnvironmentDetectionStatus before any info, and a good
     * status leaves the answer to onEnvironmentDetectionInfo.
     */
    public final void doGetEnvironmentDetectionInfo() {
        LorvevelLogger logger = this.logger2;
        String tag = this.logTag;
        logger.d(tag, "function = doGetEnvironmentDetectionInfo-begin");
        AncManager manager = this.adaptiveEqController;
        manager.queueEnvironmentStatusQuery();
        manager.queueEnvironmentDetectionQuery();
        logger.d(tag, "function = doGetEnvironmentDetectionInfo-end");
    }

    /**
     * Telemetry reply, reported as raw bytes with no flow check here.
     */
    @Override
    public final void onTelIdData(byte[] data) {
        LorvevelBaseMsg msg = LogHelper.newMsgWithLog(this.logger2, this.logTag, "function = notifyTelemetryData");
        msg.setMessageId(LorvevelMessageID.TELEMETRY_DATA);
        msg.setMsgContent(data);
        this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * GET_ENVIRONMENT_DETECTION_STATUS queues only the status query; onEnvironmentDetectionStatus
     * answers it.
     */
    public final void doGetEnvironmentDetectionStatus() {
        this.logger2.d(this.logTag, "function = doGetEnvironmentDetectionStatus-begin");
        this.adaptiveEqController.queueEnvironmentStatusQuery();
        this.logger2.d(this.logTag, "function = doGetEnvironmentDetectionStatus-end");
    }

    /**
     * 0 and 1 report success; any other byte fails, with the byte still set as content.
     */
    @Override
    public final void notifyAdvancedPassthroughStatus(byte status) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        LogHelper.fillMsg(msg, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, status);
        if (status != 0 && status != 1) {
            this.updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        } else {
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }

    }

    /**
     * Answers GET_FIND_MY_BUDS at once, inside runFlow, from the two cached fields; both stay 0
     * until some find-me stage has succeeded. The channel reported is the caller's DEVICE_CHANNEL,
     * not the remapped value runFlow sent.
     */
    public final void doGetFindMyBuds() {
        this.logger2.d(this.logTag, "function = doGetFindMyBuds-begin");
        LorvevelMyBudsInfo info = new LorvevelMyBudsInfo();
        info.setTargetDeviceChannel(this.ancStatusFlags);
        info.setBehavior(this.ancModeIndex);
        LorvevelMyBudsMsg msg = new LorvevelMyBudsMsg(info);
        msg.setMsgContent(info);
        this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        this.logger2.d(this.logTag, "function = doGetFindMyBuds-end");
    }

    /**
     * Turns stage success names into results for flows whose stages report nothing else. A find-me
     * success caches and reports the requested channel and behavior. A device name set reports on
     * MmiStageSendData without a partner and on RelayStatusStage with one, echoing DEVICE_NAME
     * from the params rather than a value read back. Names that match no branch are ignored.
     */
    @Override
    public final void OnRespSuccess(String stageName) {
        if (DeviceFlowManager.runningFlow == null) {
            this.logger2.d(this.logTag, "state = mRunningFlow is null");
            return;
        }
        // Stage names are compared with the simple names of the stage classes, so renaming those
        // classes changes which branch matches.
        if (stageName.equals(MmiStageFindMe.class.getSimpleName())) {
            this.logger2.d(this.logTag, "state = OnRespSuccess - MmiStageFindMe");
            LorvevelMyBudsInfo info = new LorvevelMyBudsInfo();
            FlowRequest runningFlow = DeviceFlowManager.runningFlow;
            if (runningFlow != null) {
                // These unboxing casts throw if the flow lacks DEVICE_CHANNEL or BEHAVIOR. The
                // values are kept in ancStatusFlags and ancModeIndex so doGetFindMyBuds can report
                // them later.
                this.ancStatusFlags = (Integer) runningFlow.params.get("DEVICE_CHANNEL");
                this.ancModeIndex = (Integer) DeviceFlowManager.runningFlow.params.get("BEHAVIOR");
                info.setTargetDeviceChannel(this.ancStatusFlags);
                info.setBehavior(this.ancModeIndex);
            }

            LorvevelMyBudsMsg msg = new LorvevelMyBudsMsg(info);
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else if (!this.partnerExisting && stageName.equals(MmiStageSendData.class.getSimpleName())) {
            LorvevelBaseMsg msg = LogHelper.newMsgWithLog(this.logger2, this.logTag, "state = OnRespSuccess - SetClassicDeviceName");
            msg.setMessageId(LorvevelMessageID.DEVICE_NAME);
            FlowRequest runningFlow = DeviceFlowManager.runningFlow;
            if (runningFlow != null) {
                msg.setMsgContent((String) runningFlow.params.get("DEVICE_NAME"));
            }

            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else if (this.partnerExisting && stageName.equals(RelayStatusStage.class.getSimpleName())) {
            LorvevelBaseMsg msg = LogHelper.newMsgWithLog(this.logger2, this.logTag, "state = OnRespSuccess - SetClassicDeviceNameRelay");
            msg.setMessageId(LorvevelMessageID.DEVICE_NAME);
            FlowRequest runningFlow = DeviceFlowManager.runningFlow;
            if (runningFlow != null) {
                msg.setMsgContent((String) runningFlow.params.get("DEVICE_NAME"));
            }

            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else if (stageName.equals(NvKeyWriteStage.class.getSimpleName())) {
            this.logger2.d(this.logTag, "state = OnRespSuccess - MmiStage_WriteNV");
            if (DeviceFlowManager.runningFlow.type == DeviceCommand.SET_ANC_SETTINGS) {
                LinkedList<LorvevelAncSettings> settingsList = new LinkedList<>();
                settingsList.add(this.ancSettings);
                LorvevelAncStatusMsg msg = new LorvevelAncStatusMsg(settingsList);
                this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        } else if (EnumSet.of(DeviceCommand.FACTORY_RESET, DeviceCommand.SCAN_BROADCAST_SOURCE_BIS, DeviceCommand.SELECT_BROADCAST_SOURCE_BIS,
                DeviceCommand.PLAY_SUBGROUP_BIS, DeviceCommand.STOP_BIS, DeviceCommand.RESET_BIS, DeviceCommand.SET_BROADCAST_CODE)
                .contains(DeviceFlowManager.runningFlow.type)
                && (stageName.equals("MmiStageSetFactoryReset") || stageName.contains("Bis") || stageName.contains("Broadcast"))) {
            // The factory reset and the LE audio commands report nothing but their stage's success:
            // their own stage's, as a stage of the flow before may report after this flow started.
            LorvevelBaseMsg msg = LogHelper.newMsgWithLog(this.logger2, this.logTag, "state = OnRespSuccess - " + stageName);
            msg.setMessageId(DeviceFlowManager.runningFlow.messageId);
            this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    @Override
    public final void onSubIdData(byte[] data) {
        LorvevelBaseMsg msg = LogHelper.newMsgWithLog(this.logger2, this.logTag, "function = notifyNotificationActivation");
        msg.setMessageId(LorvevelMessageID.NOTIFICATION_ACTIVATION);
        msg.setMsgContent(data);
        this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * Turns the UI ordinal in KEY_FULL_ADAPTIVE_ANC_INDEX into 1 to 4 for ANC1 to ANC4 and cancels
     * anything outside that range; a value that is not one of those four ordinals is kept and
     * passes only if it already lies between 1 and 4. PARTNER_EXIST is written into the params for
     * onFullAdaptiveAncPerformanceData, then three stages per bud are queued, the agent's first.
     */
    public final void doGetFullAdaptiveAncPerformance(FlowRequest flowRequest) {
        this.logger2.d(this.logTag, "doGetFullAdaptiveAncPerformance-begin");
        int ancIndex = (Integer) flowRequest.params.get("KEY_FULL_ADAPTIVE_ANC_INDEX");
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
        flowRequest.params.put("PARTNER_EXIST", this.partnerExisting);
        if (ancIndex <= 4 && ancIndex >= 1) {
            AncManager manager = this.adaptiveEqController;
            boolean partnerExists = this.partnerExisting;
            ConcurrentLinkedQueue queue = manager.stageQueue;
            // Part numbers 0, 1 and 2 match the parts onFullAdaptiveAncPerformanceData assembles;
            // the last argument is 0 for the three stages always queued and 1 for the three queued
            // only with a partner.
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

        String error = LogHelper.concatInt(ancIndex, "Unsupported ANC index = ");
        LogHelper.logConcat("error = doGetFullAdaptiveAncPerformance: ", error, this.logger2, this.logTag);
        this.cancelFlow(flowRequest, error);
    }

    /**
     * Reload replies finish two kinds of flows. For a gesture set or reset, the bud that reports
     * last (the agent alone, else the partner) commits flagsExtra as flagsAll on success and fails
     * the flow on failure. For SET_MULTI_AI_STATUS with a partner, the partner's success only sets
     * multiAiPending and the agent's later success reports multiAiIndex; an agent success before
     * the partner's, or any failure, fails the flow. Other flows ignore the reply.
     */
    @Override
    public final void notifyReloadNv(boolean success, byte role) {
        this.logger2.d(this.logTag, "function = notifyReloadNv");
        FlowRequest runningFlow = DeviceFlowManager.runningFlow;
        if (runningFlow == null) {
            this.logger2.d(this.logTag, "state = mRunningFlow is null");
            return;
        }
        if (runningFlow.type != DeviceCommand.SET_GESTURE_STATUS && DeviceFlowManager.runningFlow.type != DeviceCommand.RESET_GESTURE_STATUS) {
            FlowRequest currentFlow = DeviceFlowManager.runningFlow;
            if (currentFlow != null && currentFlow.type == DeviceCommand.SET_MULTI_AI_STATUS) {
                if (role == FotaRole.PARTNER.getId() && success) {
                    // Partner first: setting the pending flag lets the agent's success that
                    // follows complete the flow.
                    this.multiAiPending = true;
                } else if (role == FotaRole.AGENT.getId() && success && (!this.partnerExisting || this.multiAiPending)) {
                    LorvevelBaseMsg msg = new LorvevelBaseMsg();
                    msg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                    msg.setMsgContent(this.multiAiIndex);
                    this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                } else {
                    this.logger2.d(this.logTag, "error = notifyReloadNv: Set AI setting then reload Nv failed.");
                    this.failFlow(DeviceFlowManager.runningFlow, "Set AI setting then reload Nv failed.");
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
                    this.failFlow(DeviceFlowManager.runningFlow, error);
                    return;
                }
                // This assigns the reference, so both fields then name the same list object.
                // Clearing entries later, as doGetGestureStatus does, also empties
                // keyMapSettings.
                AdvertisingFlags.flagsAll = AdvertisingFlags.flagsExtra;
                // The reported list is converted from flagsExtra, which is now the same list
                // object as flagsAll.
                LorvevelGestureMsg msg = new LorvevelGestureMsg(this.toGestureSettings(AdvertisingFlags.flagsExtra));
                this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        }
    }

    /**
     * GET_FULL_ADAPTIVE_ANC_STATUS: one AncStage2 of kind 1 with info type 13;
     * onFullAdaptiveAncStatus answers this flow type and maps the device's mode byte back to 0 to
     * 2. The opcode matches the one SET_FULL_ADAPTIVE_ANC_STATUS uses for mode 0.
     */
    public final void doGetFullAdaptiveAncStatus() {
        LorvevelLogger logger = this.logger2;
        String tag = this.logTag;
        logger.d(tag, "doGetFullAdaptiveAncStatus-begin");
        AncManager manager = this.adaptiveEqController;
        ConcurrentLinkedQueue queue = manager.stageQueue;
        AncStage2 stage = new AncStage2(manager, 1);
        stage.infoType = 13;
        stage.tag = "AncStageGetFullAdaptiveAncStatus";
        stage.opcode = 3622;
        stage.expectedFlag = 91;
        queue.offer(stage);
        manager.startPollStageQueue();
        logger.d(tag, "doGetFullAdaptiveAncStatus-end");
    }

    /**
     * UC profile reply, reported with no flow check here.
     */
    @Override
    public final void onIndexReported(byte profile) {
        LorvevelBaseMsg msg = LogHelper.newMsgWithLog(this.logger2, this.logTag, "function = notifyUcAppProfile");
        msg.setMessageId(LorvevelMessageID.UC_PROFILE);
        msg.setMsgContent(profile);
        this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * GET_GESTURE_STATUS: after flagsAll is emptied, the agent's key map stage and, with a
     * partner, a relayed stage for the partner go on the BIS connector's queue. notifyGetKeyMap
     * answers on the last expected bud's reply and reads flagsAll only then, so selection by the
     * GESTURE param happens at reply time.
     */
    public final void doGetGestureStatus() {
        this.logger2.d(this.logTag, "function = doGetGestureStatus-begin");
        // Emptied before any key-map stage is queued. Because notifyReloadNv may make this the
        // same object as keyMapSettings, this empties that list too.
        AdvertisingFlags.flagsAll.clear();
        LogHelper.logAppendBoolean(new StringBuilder("variable = mIsPartnerExisting: "), this.partnerExisting, this.logger2, this.logTag);
        LorvevelMmiConnector connector = this.bisController;
        boolean partnerExists = this.partnerExisting;
        ConcurrentLinkedQueue queue = connector.queue;
        KeyMapStage agentStage = new KeyMapStage(connector, 1);
        agentStage.logTag = "MmiStageGetKeyMap";
        agentStage.expectedCmdId = 2560;
        agentStage.expectedSubId = 91;
        queue.offer(agentStage);
        if (partnerExists) {
            KeyMapStage relayStage = new KeyMapStage(connector, 2);
            relayStage.logTag = "MmiStageGetKeyMapRelay";
            relayStage.expectedCmdId = 3329;
            relayStage.expectedSubId = 93;
            relayStage.expectedMagic = 2560;
            relayStage.expectedFlag = 91;
            relayStage.isRelay = true;
            queue.offer(relayStage);
        }
        connector.pollStageQueue();
        this.logger2.d(this.logTag, "function = doGetGestureStatus-end");
    }

    /**
     * For a SET, the agent stage goes out before the relay stage, so only the partner's reply
     * reports and the agent's is dropped. For a GET, which queues only the agent stage, that reply
     * reports. Both report the status byte as an int; other flows ignore the reply.
     */
    @Override
    public final void onAdaptiveEqOutOfEarDetectionStatus(FotaRole role, byte status) {
        this.logger2.d(this.logTag, "notifyAdaptiveEqOutOfEarDetectionStatus");
        if (DeviceFlowManager.runningFlow == null) {
            this.logger2.d(this.logTag, "state = mRunningFlow is null");
        } else {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS);
            if (DeviceFlowManager.runningFlow.type == DeviceCommand.SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS) {
                if (role == FotaRole.PARTNER) {
                    msg.setMsgContent((int) status);
                    this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                }
            } else if (DeviceFlowManager.runningFlow.type == DeviceCommand.GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS) {
                msg.setMsgContent((int) status);
                this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        }

    }

    /**
     * GET_LE_HOST_NAME: the two-argument DeviceNameStage constructor with kind 6, the same kind
     * doGetMultiHostName queues second.
     */
    public final void getLeHostName() {
        this.logger2.d(this.logTag, "function = doGetLEHostName-begin");
        MmiManager manager = this.agentTaskControl;
        manager.stageQueue.offer(new DeviceNameStage(manager, 6));
        manager.pollStageQueue();
        this.logger2.d(this.logTag, "function = doGetLEHostName-end");
    }

    /**
     * Stores a short under KEY_AUTO_POWER_OFF, which runFlow reads back with a short cast and
     * sends in a ShortParamCommand of kind 3; onShortParamSet reports the short. This is separate
     * from setAutoPowerOffStatus, which takes minutes.
     */
    @Override
    public final void SetAutoPowerOff(short value, LorvevelDeviceListener listener) {
        HashMap params = LogHelper.newMapWithLog(this.logger2, this.logTag, "function = SetAutoPowerOff");
        params.put("KEY_AUTO_POWER_OFF", value);
        FlowRequest flowRequest = new FlowRequest(DeviceCommand.SET_AUTO_POWER_OFF, LorvevelMessageID.AUTO_POWER_OFF, params, listener);
        DeviceFlowManager.INSTANCE.addFlow(flowRequest);
    }

    /**
     * runFlow passes the byte to agentTaskControl.setBusyLightStatus with a byte cast;
     * onByteParamApplied reports it back as BUSY_LIGHT_STATUS.
     */
    @Override
    public final void SetBusyLightStatus(byte status, LorvevelDeviceListener listener) {
        HashMap params = LogHelper.newMapWithLog(this.logger2, this.logTag, "function = SetBusyLightStatus");
        params.put("KEY_BUSY_LIGHT_STATUS", status);
        FlowRequest flowRequest = new FlowRequest(DeviceCommand.SET_BUSY_LIGHT_STATUS, LorvevelMessageID.BUSY_LIGHT_STATUS, params, listener);
        DeviceFlowManager.INSTANCE.addFlow(flowRequest);
    }

    /**
     * runFlow sends the byte in a BytePicCommand of kind 5; onByteParamUpdated reports it as
     * DL_NR.
     */
    @Override
    public final void SetDownlinkNR(byte status, LorvevelDeviceListener listener) {
        HashMap params = LogHelper.newMapWithLog(this.logger2, this.logTag, "function = SetDownlinkNR");
        params.put("KEY_DL_NR_STATUS", status);
        FlowRequest flowRequest = new FlowRequest(DeviceCommand.SET_DL_NR, LorvevelMessageID.DL_NR, params, listener);
        DeviceFlowManager.INSTANCE.addFlow(flowRequest);
    }

    /**
     * runFlow sends the action in a BytePicCommand of kind 6; onByteParamSaved reports it as
     * MIC_FLIP_ACTION.
     */
    @Override
    public final void SetMicFlipAction(byte action, LorvevelDeviceListener listener) {
        HashMap params = LogHelper.newMapWithLog(this.logger2, this.logTag, "function = SetMicFlipAction");
        params.put("KEY_MIC_FLIP_ACTION", action);
        FlowRequest flowRequest = new FlowRequest(DeviceCommand.SET_MIC_FLIP_ACTION, LorvevelMessageID.MIC_FLIP_ACTION, params, listener);
        DeviceFlowManager.INSTANCE.addFlow(flowRequest);
    }

    /**
     * Both values keep their boxed types, Byte and Short, which runFlow's casts need; the stage
     * sends them as sub id and activation map, and notifySetNotificationActivation reports the
     * status.
     */
    @Override
    public final void SetNotificationActivation(byte subId, short activationMap, LorvevelDeviceListener listener) {
        HashMap params = LogHelper.newMapWithLog(this.logger2, this.logTag, "function = SetNotificationActivation");
        params.put("KEY_NOTIFICATION_ACT_SUBID", subId);
        params.put("KEY_NOTIFICATION_ACT_MAP", activationMap);
        FlowRequest flowRequest = new FlowRequest(DeviceCommand.SET_NOTIFICATION_ACTIVATION, LorvevelMessageID.NOTIFICATION_ACTIVATION, params, listener);
        DeviceFlowManager.INSTANCE.addFlow(flowRequest);
    }

    /**
     * runFlow hands the byte to setUcProfile; onByteParamStored reports it as UC_PROFILE.
     */
    @Override
    public final void SetUcProfile(byte profile, LorvevelDeviceListener listener) {
        HashMap params = LogHelper.newMapWithLog(this.logger2, this.logTag, "function = SetUcProfile");
        params.put("KEY_UC_APP", profile);
        FlowRequest flowRequest = new FlowRequest(DeviceCommand.SET_UC_PROFILE, LorvevelMessageID.UC_PROFILE, params, listener);
        DeviceFlowManager.INSTANCE.addFlow(flowRequest);
    }

    /**
     * runFlow sends the status in a BytePicCommand of kind 10; onByteParamChanged reports it as
     * VOICE_GUIDANCE.
     */
    @Override
    public final void SetVoiceGuidanceStatus(byte status, LorvevelDeviceListener listener) {
        HashMap params = LogHelper.newMapWithLog(this.logger2, this.logTag, "function = SetVoiceGuidanceStatus");
        params.put("KEY_VOICE_GUIDANCE_STATUS", status);
        FlowRequest flowRequest = new FlowRequest(DeviceCommand.SET_VOICE_GUIDANCE, LorvevelMessageID.VOICE_GUIDANCE, params, listener);
        DeviceFlowManager.INSTANCE.addFlow(flowRequest);
    }

    /**
     * A short, not a byte, so runFlow's short cast matches; setWearDetectionOnOff sends it and
     * onShortParamChanged reports it as WERA_DETECTION_STATUS.
     */
    @Override
    public final void SetWearDetection(short status, LorvevelDeviceListener listener) {
        HashMap params = LogHelper.newMapWithLog(this.logger2, this.logTag, "function = SetWearDetection");
        params.put("KEY_WEAR_DETECTION_STATUS", status);
        FlowRequest flowRequest = new FlowRequest(DeviceCommand.SET_WERA_DETECTION, LorvevelMessageID.WERA_DETECTION_STATUS, params, listener);
        DeviceFlowManager.INSTANCE.addFlow(flowRequest);
    }

    /**
     * Stores each bud's firmware version and, once the last expected version is in, queues role
     * setup on bisController: the agent's alone without a partner, or both the agent's and the
     * partner's after the partner's version. With a partner, the agent's own version triggers
     * nothing.
     */
    @Override
    public final void notifyFwVersion(byte role, String version) {
        this.logger2.d(this.logTag, "function = notifyFwVersion: role: " + (int) role + "; version: " + version);
        if (DeviceFlowManager.runningFlow == null) {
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

    /**
     * GET_BIS_STATE: builds a BIS state stage on bisController and starts that queue. The role is
     * BOTH while DeviceFlowManager.INSTANCE.busy is set and AGENT otherwise; busy mirrors
     * partnerExisting, written in notifyPartnerIsExisting and updateGlobalResult.
     */
    public final void doGetLeAudioBisState() {
        LorvevelLogger logger = this.logger2;
        String tag = this.logTag;
        logger.d(tag, "doGetLeAudioBisState-begin");
        FotaRole role = DeviceFlowManager.INSTANCE.busy ? FotaRole.BOTH : FotaRole.AGENT;
        LorvevelMmiConnector connector = this.bisController;
        FotaRole partner = FotaRole.PARTNER;
        ConcurrentLinkedQueue queue = connector.queue;
        if (role == partner) {
            // Relayed to the partner earbud
            StageCommand stage = new StageCommand(connector, 1);
            stage.expectedCmdId = 3329;
            stage.expectedSubId = 93;
            stage.expectedMagic = 8712;
            stage.expectedFlag = 91;
            stage.isRelay = true;
            stage.logTag = "MmiStageGetLeAudioBisStateRelay";
            stage.role = partner;
            queue.offer(stage);
        } else {
            StageCommand stage = new StageCommand(connector, 0);
            stage.expectedCmdId = 8712;
            stage.logTag = "MmiStageGetLeAudioBisState";
            stage.role = FotaRole.AGENT;
            queue.offer(stage);
        }
        connector.pollStageQueue();
        logger.d(tag, "doGetLeAudioBisState-end");
    }

    /**
     * Answers SET_AUTO_POWER_OFF_STATUS with the interval in minutes taken from the request's
     * params, not a value read back. While a flow of any other type runs, the key is absent and
     * the content is null.
     */
    @Override
    public final void notifySetAutoPowerOffStatus() {
        this.logger2.d(this.logTag, "function = notifySetAutoPowerOffStatus");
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

    /**
     * Earbuds without a partner are cancelled; a headset, or earbuds with a partner, get the
     * status flags query. notifyGetVaIndex then reports: from the agent alone, or only when the
     * partner's index matches the agent's.
     */
    public final void doGetMultiAiStatus(FlowRequest flowRequest) {
        this.logger2.d(this.logTag, "function = doGetMultiAiStatus-begin");
        if (DeviceFlowManager.INSTANCE.deviceType == DeviceType.EARBUDS && !this.partnerExisting) {
            cancelFlow(flowRequest, "Partner is not found.");
            this.logger2.d(this.logTag, "error = doGetMultiAiStatus: Partner is not found.");
            this.logger2.d(this.logTag, "function = doGetMultiAiStatus-end");
            return;
        }
        this.agentFlowControl.queueStatusFlagsQuery(this.partnerExisting);
        this.logger2.d(this.logTag, "function = doGetMultiAiStatus-end");
    }

    /**
     * During START_ANC_USER_TRIGGER, copies the coefficient update into the SDK settings: mode to
     * status, the low threshold to filter, the high threshold and first payload to the left offset
     * and data, hold time and second payload to the right ones, the same fields the UPDATE case of
     * runFlow fills from the caller. After reporting, a fixed EnvironmentDetectionData is sent to
     * module 300 through AncListenerMgr.
     */
    @Override
    public final void onUserTriggerCoefUpdate(AncUserTriggerSettings data) {
        FlowRequest runningFlow = DeviceFlowManager.runningFlow;
        if (runningFlow != null && runningFlow.type == DeviceCommand.START_ANC_USER_TRIGGER) {
            LorvevelAncUserTriggerSettings settings = new LorvevelAncUserTriggerSettings();
            settings.setStatus(data.mode);
            settings.setFilter(data.thresholdLow);
            settings.setLeftAncOffset(data.thresholdHigh);
            settings.setLeftAncData(data.firstPayload);
            settings.setRightAncOffset(data.holdTime);
            settings.setRightAncData(data.secondPayload);
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            msg.setMsgContent(settings);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            // The values sent to module 300 come from constant bytes, not from the reply.
            double firstValue = ByteUtils.toShort((byte) 0, (byte) 0) / 100.0;
            double secondValue = ByteUtils.toShort((byte) 0, (byte) 0) / 100.0;
            short firstRaw = ByteUtils.toShort((byte) 0, (byte) 0);
            short secondRaw = ByteUtils.toShort((byte) 32, (byte) -84);
            EnvironmentDetectionData deviceData = new EnvironmentDetectionData(0, firstValue, secondValue, firstRaw, secondRaw);
            this.logger2.d(this.logTag, "notifyUpdateDeviceData: module id = 300");
            AncListenerMgr.getInstance().notifyModuleData(300, deviceData);
        }
    }

    /**
     * GET_MULTI_HOST_NAME: kinds 5 and 6, EDR then LE, go out in one poll. onEdrDeviceNames resets
     * the name lists and counterI and onLeDeviceNames appends to them, so the combined array is
     * right only when the EDR reply comes first. Example: EDR "abc" and LE "xy" give
     * {5,'a','b','c','x','y'}.
     */
    public final void doGetMultiHostName() {
        this.logger2.d(this.logTag, "function = doGetMultiHostName-begin");
        MmiManager taskControl = this.agentTaskControl;
        ConcurrentLinkedQueue queue = taskControl.stageQueue;
        queue.offer(new DeviceNameStage(taskControl, 5));
        queue.offer(new DeviceNameStage(taskControl, 6));
        taskControl.pollStageQueue();
        this.logger2.d(this.logTag, "function = doGetMultiHostName-end");
    }

    /**
     * Short auto power off reply, reported as it arrives with no flow check here.
     */
    @Override
    public final void onShortValueReported(short s) {
        LorvevelBaseMsg msg = LogHelper.logAndCreateMsg(this.logger2, this.logTag, "function = notifyAutoPowerOff");
        msg.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        msg.setMsgContent(Short.valueOf(s));
        LorvevelStatusCode lorvevelStatusCode = LorvevelStatusCode.STATUS_SUCCESS;
        updateResult(lorvevelStatusCode, msg);
    }

    /**
     * GET_NOTIFICATION_ACTIVATION: a BytePicCommand of kind 1 carries the sub id; onSubIdData
     * reports the reply bytes. A missing param makes the Byte unboxing throw.
     */
    public final void doGetNotificationActivation(FlowRequest flowRequest) {
        this.logger2.d(this.logTag, "function = doGetNotificationActivation-begin");
        byte subId = (Byte) flowRequest.params.get("KEY_NOTIFICATION_ACT_SUBID");
        MmiManager taskControl = this.agentTaskControl;
        ConcurrentLinkedQueue queue = taskControl.stageQueue;
        BytePicCommand stage = new BytePicCommand(taskControl, 1);
        stage.tag = "MmiStageGetNotificationActivation";
        stage.expectedId = 97;
        stage.expectedSeq = 91;
        stage.byteParam = subId;
        queue.offer(stage);
        taskControl.pollStageQueue();
        this.logger2.d(this.logTag, "function = doGetNotificationActivation-end");
    }

    /**
     * DPEM reset reply: a zero byte succeeds and any other byte fails, both with no content.
     */
    @Override
    public final void onStatusReported(byte b) {
        LorvevelBaseMsg msg = LogHelper.logAndCreateMsg(this.logger2, this.logTag, "function = notifyDpemReset");
        msg.setMessageId(LorvevelMessageID.DPEM_RESET);
        if (b == 0) {
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else {
            updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        }
    }

    /**
     * GET_NOTIFICATION_MAP: DeviceNameStage kind 8 with its expected reply ids.
     */
    public final void doGetNotificationMap() {
        this.logger2.d(this.logTag, "function = doGetNotificationMap-begin");
        MmiManager taskControl = this.agentTaskControl;
        ConcurrentLinkedQueue queue = taskControl.stageQueue;
        MmiStage stage = new DeviceNameStage(taskControl, 8, false);
        stage.tag = "MmiStageGetNotificationMap";
        stage.expectedId = 98;
        stage.expectedSeq = 91;
        queue.offer(stage);
        taskControl.pollStageQueue();
        this.logger2.d(this.logTag, "function = doGetNotificationMap-end");
    }

    /**
     * Collects up to six parts and reports once the last expected one arrives: the agent's part 2
     * when no partner exists, otherwise the partner's part 2. The running flow and its
     * KEY_FULL_ADAPTIVE_ANC_INDEX and PARTNER_EXIST params are read with no null check, so this
     * may only run during GET_FULL_ADAPTIVE_ANC_PERFORMANCE. Here the UI ordinal becomes 0 to 3,
     * not 1 to 4.
     */
    @Override
    public final void onFullAdaptiveAncPerformanceData(FotaRole role, byte part, byte[] data) {
        this.logger2.d(this.logTag, "notifyFullAdaptiveAncPerformanceData");
        int filterIndex = (Integer) DeviceFlowManager.runningFlow.params.get("KEY_FULL_ADAPTIVE_ANC_INDEX");
        boolean partnerExist = (Boolean) DeviceFlowManager.runningFlow.params.get("PARTNER_EXIST");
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
        // Trace for filter index 1: the block starts at 103, the coefficients at 110, and part 0
        // copies bytes 110 to 209, exactly 100 bytes.
        int coefStart = blockOffset + 7;
        boolean complete;
        if (role == FotaRole.AGENT) {
            if (part == 0) {
                blockOffset += 107;
                // copyOfRange pads with zeros when the data ends before the end index, so a short
                // part 0 still yields 100 bytes.
                this.agentBuffer = Arrays.copyOfRange(data, coefStart, blockOffset);
                complete = false;
            } else if (part == 1) {
                // Part 1 fills the first 640 bytes from offset 4 of its data; part 2 takes the
                // same offset, but only the first 560 of its 640 bytes are copied, ending the area
                // at 1200.
                System.arraycopy(Arrays.copyOfRange(data, 4, 644), 0, this.agentPayloadBuffer, 0, 640);
                complete = false;
            } else if (part == 2) {
                System.arraycopy(Arrays.copyOfRange(data, 4, 644), 0, this.agentPayloadBuffer, 640, 560);
                complete = !partnerExist;
            } else {
                complete = false;
            }
        } else if (role == FotaRole.PARTNER) {
            if (part == 0) {
                blockOffset += 107;
                this.partnerBuffer = Arrays.copyOfRange(data, coefStart, blockOffset);
                complete = false;
            } else if (part == 1) {
                System.arraycopy(Arrays.copyOfRange(data, 4, 644), 0, this.partnerPayloadBuffer, 0, 640);
                complete = false;
            } else if (part == 2) {
                System.arraycopy(Arrays.copyOfRange(data, 4, 644), 0, this.partnerPayloadBuffer, 640, 560);
                complete = true;
            } else {
                complete = false;
            }
        } else {
            complete = false;
        }
        // The 1200 bytes are read as 300 floats, byte 3 of each group passed first, and go with
        // the coefficients and a fixed constant to the native response routine; results 2, 1 and 0
        // of each side are passed in that order.
        if (complete) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.FULL_ADAPTIVE_ANC_PERFORMANCE);
            byte[] agentCoef = this.agentBuffer;
            double[] response = new double[300];
            for (int index = 0; index < 300; index++) {
                byte[] agentData = this.agentPayloadBuffer;
                int byteIndex = index * 4;
                response[index] = ByteUtils.toFloat(agentData[byteIndex + 3], agentData[byteIndex + 2], agentData[byteIndex + 1], agentData[byteIndex]);
            }
            Object[] agentResult = NativeAnc158x.getParallelFFResponse(agentCoef, response, 1.566751070108149);
            LorvevelFullAdaptiveAncPerformanceInfo info;
            // Left side first: with the agent on the right, the partner's results fill the first
            // three arrays; without a partner the flag is false and the missing side gets three
            // nulls.
            if (partnerExist) {
                byte[] partnerCoef = this.partnerBuffer;
                for (int index = 0; index < 300; index++) {
                    byte[] partnerData = this.partnerPayloadBuffer;
                    int byteIndex = index * 4;
                    response[index] = ByteUtils.toFloat(partnerData[byteIndex + 3], partnerData[byteIndex + 2], partnerData[byteIndex + 1], partnerData[byteIndex]);
                }
                Object[] partnerResult = NativeAnc158x.getParallelFFResponse(partnerCoef, response, 1.566751070108149);
                info = agentIsRight ? new LorvevelFullAdaptiveAncPerformanceInfo(true, (double[]) partnerResult[2],
                        (double[]) partnerResult[1], (double[]) partnerResult[0],
                        (double[]) agentResult[2], (double[]) agentResult[1],
                        (double[]) agentResult[0])
                        : new LorvevelFullAdaptiveAncPerformanceInfo(true, (double[]) agentResult[2],
                        (double[]) agentResult[1], (double[]) agentResult[0],
                        (double[]) partnerResult[2], (double[]) partnerResult[1],
                        (double[]) partnerResult[0]);
            } else {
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

    /**
     * Answers at once with DeviceFlowManager's fotaStatus and sends nothing to the device; earbuds
     * without a partner are cancelled instead.
     */
    public final void doGetRunningOTAInfo(FlowRequest flowRequest) {
        this.logger2.d(this.logTag, "function = doGetRunningOTAInfo-begin");
        DeviceFlowManager deviceFlowManager = DeviceFlowManager.INSTANCE;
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

    /**
     * Keeps the EDR host name in two forms: raw bytes in edrNameRaw for the multi-host answer, and
     * in edrNameWithLength the same bytes behind a length byte. counterI is reset to this length,
     * the start of the total that onLeDeviceNames adds to.
     */
    @Override
    public final void onEdrDeviceNames(int length, byte[] name) {
        this.logger2.d(this.logTag, "function = notifyEdrDeviceName");
        ArrayList nameBytes = edrNameRaw;
        // Both lists are cleared first, so no earlier name leaks into this answer or into the
        // multi-host total.
        nameBytes.clear();
        ArrayList lengthAndName = edrNameWithLength;
        lengthAndName.clear();
        counterI = length;
        edrNameResultLength = length;
        int index = 0;
        if (length > 0) {
            for (byte b : name) {
                nameBytes.add(Byte.valueOf(b));
                lengthAndName.add(Byte.valueOf(b));
            }
        }
        // Result is the name prefixed with its length byte
        byte[] result = new byte[lengthAndName.size() + 1];
        // The array is sized before the prefix goes in, so it holds the name plus one byte.
        // Example: length 3 with "abc" gives {3,'a','b','c'}; a length of 0 or less adds no name
        // bytes and gives {0}. The prefix is the reported length, not the array's, cast to a byte.
        int resultLength = edrNameResultLength;
        if (resultLength > 0) {
            lengthAndName.add(0, Byte.valueOf((byte) resultLength));
            for (; index < lengthAndName.size(); index++) {
                result[index] = (Byte) lengthAndName.get(index);
            }
        } else {
            result[0] = 0;
        }
        // With multiHostEnabled on, nothing is reported here and the flow stays open for the LE
        // reply.
        if (!multiHostEnabled) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.BT_EDR_HOST_NAME);
            msg.setMsgContent(result);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    /**
     * Needs both buds and a device type other than HEADSET, checked in that order; otherwise
     * queueTimedRead starts the read that notifyLeakageDetectionStatus answers.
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
            this.agentFlowControl.queueTimedRead();
            this.logger2.d(this.logTag, "function = doGetSealingStatus-end");
        }
    }

    /**
     * During GET_EAR_CANAL_COMPENSATION_STATUS only the filter is kept, mapped to a UI ordinal in
     * earCanalInfo for the later comparison in onEarCanalCompensationStatus. Otherwise, while a
     * flow runs, the gain in hundredths and the raw filter code go into ancSettings without a
     * report: 1250 stores 12.5. notifyGetPassThruGain and onProgress later map that code with
     * getAncFilterIndex.
     */
    @Override
    public final void notifyAncStatus(byte filter, short gain) {
        this.logger2.d(this.logTag, "notifyAncStatus");
        FlowRequest runningFlow = DeviceFlowManager.runningFlow;
        if (runningFlow != null && runningFlow.type == DeviceCommand.GET_EAR_CANAL_COMPENSATION_STATUS) {
            earCanalInfo.setFilter(mapAncFilterOrdinal(filter));
        } else {
            this.logger2.d(this.logTag, "function = notifyAncStatus");
            if (DeviceFlowManager.runningFlow == null) {
                this.logger2.d(this.logTag, "state = mRunningFlow is null");
                return;
            }
            LorvevelAncSettings settings = ancSettings;
            settings.setAncGain(gain / 100.0);
            settings.setAncPassthruFilter(filter);
        }
    }

    /**
     * Same rule as the advanced pass-through reply: 0 and 1 succeed, any other byte fails with the
     * byte as content.
     */
    @Override
    public final void notifyTouchStatus(byte b) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        LogHelper.setIdAndContent(msg, LorvevelMessageID.TOUCH_STATUS, b);
        if (b != 0 && b != 1) {
            updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        } else {
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    /**
     * Same partner and headset checks as doGetSealingStatus, then the music path in the params
     * must name an existing file; otherwise the flow is cancelled with the path in the reason.
     * When it exists, an A2dpStateRunnable with the path starts on a new thread before the timed
     * read is queued, and updateResult starts one more thread for this flow type.
     */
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
        // The path is cast from the params with no null check, and a null path makes the File
        // constructor throw.
        String str = (String) flowRequest.params.get("SEALING_MUSIC_PATH");
        boolean exists = new File(str).exists();
        if (exists) {
            new Thread(new A2dpStateRunnable(8, this, (String) flowRequest.params.get("SEALING_MUSIC_PATH"))).start();
            LogHelper.logWithPrefix("state = start music for sealing status: ", str, this.logger2, this.logTag);
            this.agentFlowControl.queueTimedRead();
            this.logger2.d(this.logTag, "function = doGetSealingStatus-end");
            return;
        }
        String str2 = LogHelper.concat("Music file is not found: ", str);
        LogHelper.logWithPrefix("error = doGetSealingStatusWithMusic: ", str2, this.logger2, this.logTag);
        cancelFlow(flowRequest, str2);
    }

    /**
     * Finishes three ANC flows whose last stage reports only completion. RESTORE reports status 1
     * and UPDATE status 0 with the caller's thresholds and coefficient arrays echoed from the
     * params; both put AncCoefManager.retryCount in the filter field.
     * SET_EAR_CANAL_COMPENSATION_STATUS reports earCanalInfo with its filter set to the
     * compensation filter when on/off is 1, else the default filter.
     */
    @Override
    public final void onIdle() {
        LorvevelLogger logger = this.logger2;
        String tag = this.logTag;
        logger.d(tag, "OnAncTurnOn");
        FlowRequest runningFlow = DeviceFlowManager.runningFlow;
        if (runningFlow != null && runningFlow.type == DeviceCommand.RESTORE_ANC_USER_TRIGGER_COEF) {
            LorvevelAncUserTriggerSettings settings = new LorvevelAncUserTriggerSettings();
            settings.setStatus(1);
            settings.setFilter(AncCoefManager.retryCount);
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            msg.setMsgContent(settings);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else {
            FlowRequest updateFlow = DeviceFlowManager.runningFlow;
            if (updateFlow != null && updateFlow.type == DeviceCommand.UPDATE_ANC_USER_TRIGGER_COEF) {
                LorvevelAncUserTriggerSettings settings = new LorvevelAncUserTriggerSettings();
                settings.setStatus(0);
                settings.setFilter(AncCoefManager.retryCount);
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
                if (compensationFlow != null && compensationFlow.type == DeviceCommand.SET_EAR_CANAL_COMPENSATION_STATUS) {
                    LorvevelBaseMsg msg = new LorvevelBaseMsg();
                    msg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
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

    /**
     * Reply to a downlink set, reported as DL_NR with the byte boxed as content.
     */
    @Override
    public final void onByteParamUpdated(byte b) {
        LorvevelBaseMsg msg = LogHelper.logAndCreateMsg(this.logger2, this.logTag, "function = notifySetDownlinkStatus");
        msg.setMessageId(LorvevelMessageID.DL_NR);
        msg.setMsgContent(Byte.valueOf(b));
        LorvevelStatusCode lorvevelStatusCode = LorvevelStatusCode.STATUS_SUCCESS;
        updateResult(lorvevelStatusCode, msg);
    }

    /**
     * GET_SHARE_MODE_STATE: DeviceNameStage kind 9; onShareModeState answers.
     */
    public final void doGetShareModeState() {
        this.logger2.d(this.logTag, "function = doGetShareModeState-begin");
        MmiManager taskControl = this.agentTaskControl;
        ConcurrentLinkedQueue queue = taskControl.stageQueue;
        MmiStage stage = new DeviceNameStage(taskControl, 9, false);
        stage.tag = "MmiStageGetShareMode";
        stage.expectedId = 2305;
        stage.expectedSeq = 91;
        queue.offer(stage);
        taskControl.pollStageQueue();
        this.logger2.d(this.logTag, "function = doGetShareModeState-end");
    }

  @Override
  public final void onProgress(int i, int i2) {
    // i is an LorvevelNotifyModuleId value and i2 is its payload. These are unsolicited
    // notifications, so they go out through updateGlobalResult rather than updateResult, and
    // unknown ids are ignored.
    if (i == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
      // The shared ancSettings keeps the new code, so later filter reads see it, but the pushed
      // settings are a new object.
      ancSettings.setAncPassthruFilter(i2);

      int id = getAncFilterIndex();

      LinkedList<LorvevelAncSettings> lorvevelAncList = new LinkedList<>();
      LorvevelAncSettings ancSettings2 = new LorvevelAncSettings();
      ancSettings2.setFilter(id);

      if (id == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()
          || id == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()
          || id == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()
          || id == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
        // ANC1 to ANC4 report the ANC gain and the three plain pass-through filters the
        // pass-through gain; off, the hybrid filters and any other index report 0.0.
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
      // Each battery notification sets only its own level, with -1 in the other two fields.
      LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
      batteryInfo.setMasterLevel(i2);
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
      lorvevelBaseMsg.setMsgContent(i2 != 0);
      updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);

      // A TWS change also queues a GET_TWS_CONNECT_STATUS flow with a null listener, which reads
      // the partner state again through doGetTwsConnectStatus.
      getTwsConnectStatus(null);
    } else if (i == LorvevelNotifyModuleId.NOTIFY_TOUCH_STATE.getValue()) {
      LorvevelBaseMsg message = new LorvevelBaseMsg();
      LogHelper.fillMessage(message, LorvevelMessageID.TOUCH_STATUS, i2);
      updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, message);
    } else if (i == LorvevelNotifyModuleId.NOTIFY_ADVANCED_PASSTHROUGH.getValue()) {
      LorvevelBaseMsg message = new LorvevelBaseMsg();
      LogHelper.fillMessage(message, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, i2);
      updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, message);
    } else if (i == LorvevelNotifyModuleId.NOTIFY_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS.getValue()) {
      LorvevelBaseMsg message = new LorvevelBaseMsg();
      LogHelper.fillMessage(message, LorvevelMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS, i2);
      updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, message);
    }
  }

  /**
   * Reports the share mode byte to the running flow, or pushes it globally when no flow runs;
   * SHARE_MODE_STATE is one of the ids updateGlobalResult pushes.
   */
  @Override
  public final void onShareModeState(byte b) {
    logger2.d(logTag, "function = notifyShareModeState: " + ByteUtils.byteToString(b));
    LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(b);

    LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
    lorvevelBaseMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
    lorvevelBaseMsg.setMsgContent(shareModeInfo);
    if (DeviceFlowManager.runningFlow == null) {
      logger2.d(logTag, "error = mRunningFlow is null");
      updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    } else {
      updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }
  }

  /**
   * GET_SIDETONE_STATUS: the state stage, kind 11, is queued and polled before the level stage,
   * kind 10. onSubCommandResult stores the state in sidetoneOn and notifySidetoneLevel reports
   * with it, so the state reply must come first. Both stages expect the same reply id.
   */
  public final void doGetSidetoneStatus() {
    logger2.d(logTag, "function = doGetSidetoneStatus-begin");
    MmiManager control = agentTaskControl;
    ConcurrentLinkedQueue stateQueue = control.stageQueue;
    MmiStage stateStage = new DeviceNameStage(control, 11, false);
    stateStage.tag = "MmiStageGetSidetoneState";
    stateStage.expectedId = 11395;
    stateStage.expectedSeq = 91;
    stateQueue.offer(stateStage);
    control.pollStageQueue();

    ConcurrentLinkedQueue levelQueue = control.stageQueue;
    MmiStage levelStage = new DeviceNameStage(control, 10, false);
    levelStage.tag = "MmiStageGetSidetoneLevel";
    levelStage.expectedId = 11395;
    levelStage.expectedSeq = 91;
    levelQueue.offer(levelStage);
    control.pollStageQueue();
    logger2.d(logTag, "function = doGetSidetoneStatus-end");
  }

  /**
   * Any byte other than 0 and 0xFF reports true.
   */
  @Override
  public final void onIrOnOff(byte b) {
    LorvevelBaseMsg message = new LorvevelBaseMsg();
    message.setMessageId(LorvevelMessageID.AUTO_PAUSE);
    // 0xFF from the device means the query failed
    if (b == -1) {
      updateResult(LorvevelStatusCode.STATUS_FAIL, message);
      return;
    }
    message.setMsgContent(b != 0);
    updateResult(LorvevelStatusCode.STATUS_SUCCESS, message);
  }

  /**
   * The device's 0 and 1 become 1 and 2, reported as an int.
   */
  @Override
  public final void notifyGameModeState(byte b) {
    logger2.d(logTag, "function = notifyGameModeState");
    if (DeviceFlowManager.runningFlow == null) {
      logger2.d(logTag, "state = mRunningFlow is null");
    } else {
      LorvevelBaseMsg message = new LorvevelBaseMsg();
      message.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
      message.setMsgContent(b + 1);
      updateResult(LorvevelStatusCode.STATUS_SUCCESS, message);
    }
  }

  /**
   * GET_SMART_SWITCH_STATUS: a pass-through query on agentFlowControl; onGameModeStateChanged and
   * notifyGameModeState both report SMART_SWITCH_STATUS.
   */
  public final void doGetSmartSwitchStatus() {
    logger2.d(logTag, "function = doGetSmartSwitchStatus-begin");
    agentFlowControl.queuePassThruQuery();
    logger2.d(logTag, "function = doGetSmartSwitchStatus-end");
  }

  /**
   * Stores raw ANC data in ancSettings while a flow runs; nothing is reported, and the data goes
   * out with the next ANC status report.
   */
  @Override
  public final void onBytes(byte[] data) {
    if (DeviceFlowManager.runningFlow == null) {
      logger2.d(logTag, "state = mRunningFlow is null");
    } else {
      ancSettings.setAncData(data);
    }
  }

  /**
   * A window byte of 0 reports the speed; any other value fails with errorMessageOf text. Example:
   * payload {0x2C, 0x01} gives 300 and so 3.0 when combineBytes takes its first argument as the
   * high byte.
   */
  @Override
  public final void onWindInfo(byte[] payload, byte window) {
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
        message.setMsgContent(errorMessageOf(window));
        updateResult(LorvevelStatusCode.STATUS_FAIL, message);
      }
    }
  }

  /**
   * GET_TELEMETRY_DATA: a BytePicCommand of kind 2 carries the id; onTelIdData reports the reply
   * bytes.
   */
  public final void doGetTelemetryData(FlowRequest flowRequest) {
    logger2.d(logTag, "function = doGetTelemetryData-begin");

    byte telemetryId = (Byte) flowRequest.params.get("KEY_TELEMETRY_ID");

    MmiManager control = agentTaskControl;
    ConcurrentLinkedQueue queue = control.stageQueue;
    BytePicCommand stage = new BytePicCommand(control, 2);
    stage.tag = "MmiStageGetTelemetryData";
    stage.expectedId = 112;
    stage.expectedSeq = 91;
    stage.byteParam = telemetryId;
    queue.offer(stage);
    control.pollStageQueue();
    logger2.d(logTag, "function = doGetTelemetryData-end");
  }

  /**
   * Wear detection reply, reported as a short with no flow check here.
   */
  @Override
  public final void onCountReported(short s) {
    LorvevelBaseMsg lorvevelBaseMsg = LogHelper.logAndCreateMsg(logger2, logTag, "function = notifyWearDetectionState");
    lorvevelBaseMsg.setMessageId(LorvevelMessageID.WERA_DETECTION_STATUS);
    lorvevelBaseMsg.setMsgContent(s);
    updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
  }

  /**
   * Stores each bud's level as it arrives. Without a partner, the agent's reply also sets the
   * partner to -1 and completes; with one, the agent's level is only stored and the partner's
   * reply completes. Only GET_BATTERY_INFO is answered, and the box level is not set. Example with
   * a partner: agent 80, then partner 65, reports 80 and 65.
   */
  @Override
  public final void onBattery(byte b, byte b2) {
    logger2.d(logTag, LogHelper.formatPair(b, b2, "function = OnBattery: role: ", "; level: "));

    if (DeviceFlowManager.runningFlow == null) {
      logger2.d(logTag, "state = mRunningFlow is null");
    } else {
      // levels are complete once the partner reports, or the agent reports without a partner
      boolean agentInRole = (b == FotaRole.AGENT.getId()) ? !partnerExisting :
          ((b == FotaRole.PARTNER.getId()));

      if (b == FotaRole.AGENT.getId()) {
        agentDevice.setBatteryInfo(b2);
        if (agentInRole) {
          partnerDevice.setBatteryInfo(-1);
        }
      } else {
        partnerDevice.setBatteryInfo(b2);
      }

      if (agentInRole
          && (DeviceFlowManager.runningFlow.type == DeviceCommand.GET_BATTERY_INFO)) {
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

  /**
   * GET_TOUCH_STATUS: one manager call; notifyTouchStatus reports TOUCH_STATUS under its 0 and 1
   * rule.
   */
  public final void doGetTouchStatus() {
    logger2.d(logTag, "function = doGetTouchStatus-begin");
    agentTaskControl.getTouchEnableStatus();
    logger2.d(logTag, "function = doGetTouchStatus-end");
  }

  /**
   * Notification map reply, reported as raw bytes.
   */
  @Override
  public final void onRawDataReported(byte[] arr) {
    LorvevelBaseMsg lorvevelBaseMsg = LogHelper.logAndCreateMsg(logger2, logTag, "function = notifyNotificationMap");
    lorvevelBaseMsg.setMessageId(LorvevelMessageID.NOTIFICATION_MAP);
    lorvevelBaseMsg.setMsgContent(arr);
    updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
  }

  /**
   * Last reply of GET_DEVICE_INFO. The first string becomes the VID and the second both PID and
   * MID. The agent's reply reports a one-device list when no partner exists; any other role stores
   * into partnerDevice and reports agent and partner, so with a partner the partner's reply
   * completes the flow.
   */
  @Override
  public final void onNamedPair(byte b, String str, String str2) {
    LogHelper.logWithByte("function = notifyFwInfo: role: ", b, logger2, logTag);
    if (b == FotaRole.AGENT.getId()) {
      agentDevice.setDeviceVid(str);
      agentDevice.setDevicePid(str2);
      agentDevice.setDeviceMid(str2);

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

      LinkedList<LorvevelDevice> deviceList = new LinkedList<>();
      deviceList.add(agentDevice);
      deviceList.add(partnerDevice);
      LorvevelDeviceInfoMsg deviceInfoMsg = new LorvevelDeviceInfoMsg(deviceList);
      updateResult(LorvevelStatusCode.STATUS_SUCCESS, deviceInfoMsg);
    }
  }

  /**
   * MmiStageDispatch is put on the connector's queue after the status query that the helper
   * queued, and the queue is started once for both.
   */
  public final void doGetTwsConnectStatus() {
    logger2.d(logTag, "function = doGetTwsConnectStatus-begin");

    // The status query is queued before the TWS stage, so the answer arrives through notifyPartnerIsExisting
    // after it.
    LorvevelMmiConnector agent = agentFlowControl;
    agent.queueStatusQuery();
    agent.queue.offer(new MmiStageDispatch(agent));
    agent.pollStageQueue();

    logger2.d(logTag, "function = doGetTwsConnectStatus-end");
  }

  /**
   * runFlow answers this with queryAdaptiveEqRuntimeStatus; onAdaptiveEqDetectionRuntimeStatus
   * reports.
   */
  @Override
  public final void getAdaptiveEqDetectionRuntimeStatus(LorvevelDeviceListener deviceListener) {
    FlowRequest request = new FlowRequest(DeviceCommand.GET_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS,
        LorvevelMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS, deviceListener);
    DeviceFlowManager.INSTANCE.addFlow(request);
  }

  /**
   * runFlow answers this with queryAdaptiveEqStatus, which queues two stages;
   * onAdaptiveEqDetectionStatus reports the value.
   */
  @Override
  public final void getAdaptiveEqDetectionStatus(LorvevelDeviceListener deviceListener) {
    FlowRequest request = new FlowRequest(DeviceCommand.GET_ADAPTIVE_EQ_DETECTION_STATUS,
            LorvevelMessageID.ADAPTIVE_EQ_DETECTION_STATUS, deviceListener);
    DeviceFlowManager.INSTANCE.addFlow(request);
  }

  /**
   * PARTNER_EXIST is stored at request time so the params always hold it; queryAdaptiveEqInfo
   * overwrites it when the flow runs, and onAdaptiveEqIndex reads that run-time value.
   */
  @Override
  public final void getAdaptiveEqInfo(LorvevelDeviceListener listener) {
    HashMap<String, Object> map = new HashMap<>();
    map.put("PARTNER_EXIST", partnerExisting);

    FlowRequest request = new FlowRequest(DeviceCommand.GET_ADAPTIVE_EQ_INDEX,
            LorvevelMessageID.ADAPTIVE_EQ_INDEX, map, listener);
    DeviceFlowManager.INSTANCE.addFlow(request);
  }

  /**
   * runFlow answers this with queryAdaptiveEqOutOfEarStatus, which asks the agent only.
   */
  @Override
  public final void getAdaptiveEqOutOfEarDetectionStatus(LorvevelDeviceListener deviceListener) {
    FlowRequest request = new FlowRequest(DeviceCommand.GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS,
        LorvevelMessageID.ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS, deviceListener);
    DeviceFlowManager.INSTANCE.addFlow(request);
  }

  /**
   * runFlow answers this with querySuspendUpdateStatus; onAdaptiveEqSuspendUpdateStatus reports
   * the mode.
   */
  @Override
  public final void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener deviceListener) {
    FlowRequest request = new FlowRequest(DeviceCommand.GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS,
        LorvevelMessageID.ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS, deviceListener);
    DeviceFlowManager.INSTANCE.addFlow(request);
  }

  /**
   * runFlow answers this with queryAdvancedPassthroughStatus; notifyAdvancedPassthroughStatus
   * reports.
   */
  @Override
  public final void getAdvancedPassthroughStatus(LorvevelDeviceListener deviceListener) {
    FlowRequest request = new FlowRequest(DeviceCommand.GET_ADVANCED_PASSTHROUGH_STATUS,
        LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, deviceListener);
    DeviceFlowManager.INSTANCE.addFlow(request);
  }

  @Override
  public final void getAinrStatus(LorvevelDeviceListener lorvevelDeviceListener) {
    logger2.d(logTag, "function = getAinrStatus");
    FlowRequest flowRequest = new FlowRequest(DeviceCommand.GET_AINR_STATE, LorvevelMessageID.AINR_STATE, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(flowRequest);
  }

  @Override
  public final MmiEventCallback getLorvevelMmiMgr() {
    return agentFlowControl;
  }

  /**
   * runFlow answers this with queryAncSettings; cancel, fail and timeout messages reuse
   * ANC_STATUS.
   */
  @Override
  public final void getAncSetting(LorvevelDeviceListener lorvevelDeviceListener) {
    logger2.d(logTag, "function = getAncSetting-begin");
    FlowRequest ancSETTINGS = new FlowRequest(DeviceCommand.GET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(ancSETTINGS);
    logger2.d(logTag, "function = getAncSetting-end");
  }

  /**
   * Cancel, fail and timeout messages of this flow reuse LORVEVEL_FEATURE_CAPABILITIES as their
   * id.
   */
  @Override
  public final void getAudioFeatureCapability(LorvevelDeviceListener lorvevelDeviceListener) {
    FlowRequest flowRequest = new FlowRequest(DeviceCommand.GET_AUDIO_FEATURE_CAPABILITY, LorvevelMessageID.LORVEVEL_FEATURE_CAPABILITIES, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(flowRequest);
  }

  @Override
  public final void getAutoPlayPauseStatus(LorvevelDeviceListener lorvevelDeviceListener) {
    logger2.d(logTag, "function = getAutoPlayPauseStatus");
    FlowRequest flowRequest = new FlowRequest(DeviceCommand.GET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(flowRequest);
  }

  @Override
  public final void getAutoPowerOffStatus(LorvevelDeviceListener lorvevelDeviceListener) {
    logger2.d(logTag, "function = getAutoPowerOffStatus");
    FlowRequest flowRequest = new FlowRequest(DeviceCommand.GET_AUTO_POWER_OFF_STATUS, LorvevelMessageID.AUTO_POWER_OFF, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(flowRequest);
  }

  /**
   * runFlow answers this with queryBatteryInfo; onBattery reports when the last expected level is
   * in.
   */
  @Override
  public final void getBatteryInfo(LorvevelDeviceListener lorvevelDeviceListener) {
    FlowRequest flowRequest = new FlowRequest(DeviceCommand.GET_BATTERY_INFO, LorvevelMessageID.BATTERY_STATUS, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(flowRequest);
  }

  /**
   * runFlow answers this with queryDeviceInfo; onNamedPair reports the device list.
   */
  @Override
  public final void getDeviceInfo(LorvevelDeviceListener lorvevelDeviceListener) {
    FlowRequest flowRequest = new FlowRequest(DeviceCommand.GET_DEVICE_INFO, LorvevelMessageID.DEVICE_INFO, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(flowRequest);
  }

  /**
   * The request carries ANC_USER_TRIGGER_STATUS as its message id, which cancel, fail and timeout
   * messages reuse, while the success report of onEarCanalCompensationStatus uses
   * EAR_CANAL_COMPENSATION_STATUS.
   */
  @Override
  public final void getEarCanalCompensationStatus(LorvevelDeviceListener lorvevelDeviceListener) {
    logger2.d(logTag, "getEarCanalCompensationStatus-begin");
    FlowRequest flowRequest = new FlowRequest(DeviceCommand.GET_EAR_CANAL_COMPENSATION_STATUS, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(flowRequest);
    logger2.d(logTag, "getEarCanalCompensationStatus-end");
  }

  @Override
  public final void getEnvironmentDetectionInfo(LorvevelDeviceListener lorvevelDeviceListener) {
    logger2.d(logTag, "function = getEnvironmentDetectionInfo");
    FlowRequest flowRequest = new FlowRequest(DeviceCommand.GET_ENVIRONMENT_DETECTION_INFO, LorvevelMessageID.ENVIRONMENT_DETECTION_INFO, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(flowRequest);
  }

  @Override
  public final void getEnvironmentDetectionStatus(LorvevelDeviceListener lorvevelDeviceListener) {
    logger2.d(logTag, "function = getEnvironmentDetectionStatus");
    FlowRequest flowRequest = new FlowRequest(DeviceCommand.GET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(flowRequest);
  }

  /**
   * Answered from cached values without a device query; see doGetFindMyBuds.
   */
  @Override
  public final void getFindMyBuds(LorvevelDeviceListener lorvevelDeviceListener) {
    FlowRequest flowRequest = new FlowRequest(DeviceCommand.GET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(flowRequest);
  }

  /**
   * i is a UI_ANC_FILTER ordinal; doGetFullAdaptiveAncPerformance cancels any value that does not
   * end up between 1 and 4.
   */
  @Override
  public final void getFullAdaptiveAncPerformance(int i, LorvevelDeviceListener lorvevelDeviceListener) {
    HashMap<String, Object> map = new HashMap<>();
    map.put("KEY_FULL_ADAPTIVE_ANC_INDEX", i);

    FlowRequest request = new FlowRequest(DeviceCommand.GET_FULL_ADAPTIVE_ANC_PERFORMANCE, LorvevelMessageID.FULL_ADAPTIVE_ANC_PERFORMANCE, map, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(request);
  }

  @Override
  public final void getFullAdaptiveAncStatus(LorvevelDeviceListener lorvevelDeviceListener) {
    FlowRequest request = new FlowRequest(DeviceCommand.GET_FULL_ADAPTIVE_ANC_STATUS, LorvevelMessageID.FULL_ADAPTIVE_ANC_STATUS, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(request);
  }

  /**
   * GESTURE selects what notifyGetKeyMap returns: 255 all entries, 254 the even ids, 253 the odd
   * ids, any other value that single id.
   */
  @Override
  public final void getGestureStatus(int i, LorvevelDeviceListener lorvevelDeviceListener) {
    HashMap<String, Object> map = new HashMap<>();
    map.put("GESTURE", i);

    FlowRequest flowRequest = new FlowRequest(DeviceCommand.GET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, map, lorvevelDeviceListener);
    DeviceFlowManager.INSTANCE.addFlow(flowRequest);
  }

  @Override
  public final void getLeAudioBisState(LorvevelDeviceListener deviceListener) {
    FlowRequest request = new FlowRequest(DeviceCommand.GET_BIS_STATE, LorvevelMessageID.LEAUDIO_GET_BIS_STATE, deviceListener);
    DeviceFlowManager.INSTANCE.addFlow(request);
  }

  /**
   * Not supported: only logs an error and never calls the listener.
   */
  @Override
  public final void getLinkHistory(LorvevelDeviceListener deviceListener) {
    logger2.e(logTag, "error = Not Support");
  }

  @Override
  public final void getMultiAIStatus(LorvevelDeviceListener listener) {
    logger2.d(logTag, "function = getMultiAIStatus-begin");
    FlowRequest request = new FlowRequest(DeviceCommand.GET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, listener);
    DeviceFlowManager.INSTANCE.addFlow(request);
    logger2.d(logTag, "function = getMultiAIStatus-end");
  }

  /**
   * Not supported: only logs an error and never calls the listener.
   */
  @Override
  public final void getPairingModeState(LorvevelDeviceListener listener) {
    logger2.e(logTag, "error = Not Support");
  }

  /**
   * runFlow answers this at once with DeviceFlowManager's fotaStatus.
   */
  @Override
  public final void getRunningOTAInfo(LorvevelDeviceListener listener) {
    FlowRequest request = new FlowRequest(DeviceCommand.GET_RUNNING_OTA_INFO, LorvevelMessageID.FOTA_STATUS, listener);
    DeviceFlowManager.INSTANCE.addFlow(request);
  }

  @Override
  public final void getSealingStatus(LorvevelDeviceListener listener) {
    FlowRequest request = new FlowRequest(DeviceCommand.GET_SEALING_STATUS, LorvevelMessageID.SEALING_STATUS, listener);
    DeviceFlowManager.INSTANCE.addFlow(request);
  }

    /**
     * The path must name an existing file when the flow runs, or the flow is cancelled.
     */
    @Override
    public final void getSealingStatusWithMusic(String musicPath, LorvevelDeviceListener listener) {
        HashMap map = new HashMap<>();
        map.put("SEALING_MUSIC_PATH", musicPath);
        FlowRequest request = new FlowRequest(DeviceCommand.GET_SEALING_STATUS_WITH_MUSIC, LorvevelMessageID.SEALING_STATUS, map, listener);
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    @Override
    public final void getShareModeState(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(DeviceCommand.GET_SHARE_MODE_STATE, LorvevelMessageID.SHARE_MODE_STATE, listener);
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    @Override
    public final void getSidetoneState(LorvevelDeviceListener listener) {
        logger.d(logTag, "function = getSidetoneStatus");
        FlowRequest request = new FlowRequest(DeviceCommand.GET_SIDETONE_STATUS, LorvevelMessageID.SIDETONE_STATUS, listener);
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    @Override
    public final void getSmartSwitchStatus(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(DeviceCommand.GET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, listener);
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    @Override
    public final void getTouchStatus(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(DeviceCommand.GET_TOUCH_STATUS, LorvevelMessageID.TOUCH_STATUS, listener);
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    /**
     * onProgress calls this with a null listener on every TWS state notification.
     */
    @Override
    public final void getTwsConnectStatus(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(DeviceCommand.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, listener);
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    @Override
    public final void getWindInfo(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(DeviceCommand.GET_WIND_INFO, LorvevelMessageID.WIND_INFO, listener);
        DeviceFlowManager.INSTANCE.addFlow(request);
    }

    /**
     * Builds the full key map to write: the caller's entries first, then every flagsAll entry
     * whose id the caller did not give. Example: flagsAll <0,5>,<1,6>,<2,7> and request <1,9> give
     * <1,9>,<0,5>,<2,7>. Without a partner, any requested id of the partner's parity cancels
     * before anything is sent. The merged list waits in flagsExtra until notifyReloadNv commits
     * it.
     */
    public final void doSetGestureStatus(FlowRequest flow) {
        logger.d(logTag, "function = doSetGestureStatus-begin");
        List gestureSettings =
            (List) flow.params.get("GESTURELIST");
        logger.d(logTag, "variable = From API: gesture info: " + gestureListToString(toGestureItems(gestureSettings)));
        logger.d(logTag, "variable = Got Before: gesture info: " + gestureListToString(AdvertisingFlags.flagsAll));
        // flagsExtra is replaced by a new list converted from the request, so the merge below
        // appends only to that new list.
        AdvertisingFlags.flagsExtra = toGestureItems(gestureSettings);
        if (!partnerExisting) {
            ArrayList arrayList = AdvertisingFlags.flagsExtra;
            // Gesture ids with this parity belong to the partner bud
            int partnerParity = agentIsRight ? 1 : 0;
            // One id of the partner's parity is enough to cancel; the scan stops at the first.
            boolean hasPartnerGesture = false;
            for (int i = 0; i < arrayList.size(); i++) {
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

        // When flagsAll is empty, only the caller's entries are written.
        for (int i = 0; i < AdvertisingFlags.flagsAll.size(); i++) {
            boolean hasSameId = false;
            for (int j = 0; j < gestureSettings.size(); j++) {
                if (((LorvevelGestureSettings) gestureSettings.get(j)).getGestureId() == AdvertisingFlags.flagsAll.get(i).gestureId) {
                    hasSameId = true;
                    break;
                }
            }
            if (!hasSameId) {
                GestureEntry gestureEntry = AdvertisingFlags.flagsAll.get(i);
                AdvertisingFlags.flagsExtra.add(gestureEntry);
            }
        }
        logger.d(logTag, "variable = To set after Combined: gesture info: " + gestureListToString(AdvertisingFlags.flagsExtra));
        LogHelper.logFlag(new StringBuilder("variable = mIsPartnerExisting: "), partnerExisting, logger, logTag);
        // queueKeyMapSetup takes partnerExisting as its only input; the reload replies that follow
        // are handled by notifyReloadNv.
        bisController.queueKeyMapSetup(partnerExisting);
        logger.d(logTag, "function = doSetGestureStatus-end");
    }

    /**
     * Turns the UI filter ordinal and gain into a device filter code and stores everything in
     * ancSettings. The gain replaces the ANC gain for ANC1 to ANC4 and the pass-through gain for
     * hybrid and plain pass-through, leaving the other gain as it was. Example: PassThrough2 with
     * gain 3.5 gives code 10, pass-through gain 3.5 and an unchanged ANC gain. Code 0, for OFF or
     * any unlisted ordinal, only queues the clear stage, which onQuit answers.
     */
    public final void doSetAncSettings(FlowRequest flow) {
        logger.d(logTag, "function = doSetAncSettings-begin");
        int filter = (Integer) flow.params.get("ANC_PASSTHRU_FILTER");
        double gain = (Double) flow.params.get("ANC_PASSTHRU_GAIN");
        boolean saveSetting = (Boolean) flow.params.get("ANC_SAVE_OR_NOT");
        int mode = (Integer) flow.params.get("ANC_FILTER_MODE");
        // Save flag and mode are stored before the switch, so they are kept even on the OFF path.
        ancSettings.setSaveOrNot(saveSetting);
        ancSettings.setAncMode(mode);
        double ancGain = ancSettings.getAncGain();
        double passGain = ancSettings.getPassthruGain();
        int filterType = 0;
        // values()[filter] throws for an ordinal outside the enum.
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
        // The OFF path returns before the NV read and before any command carrying a gain.
        if (filterType == 0) {
            agentFlowControl.queueClearStage();
            return;
        }
        // With saving on, the read of the ANC NV area is queued on agentTaskControl before the
        // commands are queued on agentFlowControl.
        if (saveSetting) {
            logger.d(logTag, "function = readAncNV");
            MmiManager taskController = agentTaskControl;
            ConcurrentLinkedQueue stageQueue = taskController.stageQueue;
            LengthQueryCommand readNvStage = new LengthQueryCommand(taskController);
            readNvStage.length = 57824;
            FotaRole role = FotaRole.AGENT;
            readNvStage.tag = "MmiStageReadAncNv1568";
            stageQueue.offer(readNvStage);
            taskController.pollStageQueue();
        }
        // The filter code and mode go out as two bytes, then the gain times 100 as a short; the
        // cast truncates toward zero, so 1.5 sends 150 and a product just below a whole number
        // loses one.
        agentFlowControl.queueByteCommand((byte) filterType, (byte) mode);
        agentFlowControl.queueShortValueCommand((short) (gain * 100));
        if (saveSetting) {
            logger.d(logTag, "function = saveAncSettingToNv");
            // Payload layout: byte 0 is the enable flag, byte 1 the filter type, bytes 2-3 stay
            // zero, bytes 4-5 hold the ANC gain x100, bytes 6-7 hold the passthrough gain x100,
            // and bytes 8-11 hold the mode. Byte order is whatever ByteUtils produces.
            byte[] ancPayload = new byte[12];
            // The payload is built from ancSettings after the switch, so a pass-through set still
            // writes the unchanged ANC gain next to the new pass-through gain.
            int filterType2 = ancSettings.getAncPassthruFilter();
            double ancGainSnapshot = ancSettings.getAncGain();
            double passGainSnapshot = ancSettings.getPassthruGain();
            int ancMode = ancSettings.getAncMode();
            if (filterType2 != 0) {
                ancPayload[0] = 1;
            } else {
                ancPayload[0] = 0;
            }
            ancPayload[1] = (byte) filterType2;
            byte[] ancGainBytes = ByteUtils.toShortBytes((short) (ancGainSnapshot * 100));
            ancPayload[4] = ancGainBytes[0];
            ancPayload[5] = ancGainBytes[1];
            byte[] passGainBytes = ByteUtils.toShortBytes((short) (passGainSnapshot * 100));
            ancPayload[6] = passGainBytes[0];
            ancPayload[7] = passGainBytes[1];
            byte[] ancModeBytes = ByteUtils.toIntBytes(ancMode);
            ancPayload[8] = ancModeBytes[0];
            ancPayload[9] = ancModeBytes[1];
            ancPayload[10] = ancModeBytes[2];
            ancPayload[11] = ancModeBytes[3];
            // The payload goes to queueDataSend with partnerExisting and a fixed id; a saved flow
            // is answered when OnRespSuccess sees NvKeyWriteStage succeed.
            agentFlowControl.queueDataSend(ancPayload, partnerExisting, 0xE1E0);
        }
        logger.d(logTag, "function = doSetAncSettings-end");
    }

    /**
     * Sends the caller's bytes with the expected response type; onPayload reports the reply as
     * SEND_CUSTOM_CMD. A missing RESP_CUSTOM_TYPE makes the Byte unboxing throw.
     */
    public final void doSendCustomCmd(FlowRequest flow) {
        byte[] data = (byte[]) flow.params.get("SEND_CUSTOM_CMD");
        byte respType = (Byte) flow.params.get("RESP_CUSTOM_TYPE");
        agentFlowControl.sendCustomCommand(data, respType);
    }

    /**
     * GET_WIND_INFO: an AncStage2 of kind 2 with info type 2; onWindInfo reports the speed.
     */
    public final void doGetWindInfo() {
        logger.d(logTag, "doGetWindInfo-begin");
        AncManager ancManager = adaptiveEqController;
        ConcurrentLinkedQueue queue = ancManager.stageQueue;
        AncStage2 stage = new AncStage2(ancManager, 2);
        stage.infoType = 2;
        stage.tag = "AncStageGetWindInfo";
        stage.opcode = 3605;
        stage.expectedFlag = 91;
        queue.offer(stage);
        ancManager.startPollStageQueue();
        logger.d(logTag, "doGetWindInfo-end");
    }

    /**
     * GET_VOICE_GUIDANCE: DeviceNameStage kind 15 on agentTaskControl.
     */
    public final void doGetVoiceGuidanceStatus() {
        logger.d(logTag, "function = doGetVoiceGuidanceStatus-begin");
        MmiManager taskController = agentTaskControl;
        ConcurrentLinkedQueue stageQueue = taskController.stageQueue;
        MmiStage stage = new DeviceNameStage(taskController, 15, false);
        stage.tag = "MmiStageGetVoiceGuidance";
        stage.expectedId = 37;
        stage.expectedSeq = 91;
        stageQueue.offer(stage);
        taskController.pollStageQueue();
        logger.d(logTag, "function = doGetVoiceGuidanceStatus-end");
    }

    /**
     * GET_UC_APP_STATUS: DeviceNameStage kind 13 on agentTaskControl.
     */
    public final void doGetUcAppStatus() {
        logger.d(logTag, "function = doGetUcAppStatus-begin");
        MmiManager taskController = agentTaskControl;
        ConcurrentLinkedQueue stageQueue = taskController.stageQueue;
        MmiStage stage = new DeviceNameStage(taskController, 13, false);
        stage.tag = "MmiStageGetUcAppStatus";
        stage.expectedId = 66;
        stage.expectedSeq = 91;
        stageQueue.offer(stage);
        taskController.pollStageQueue();
        logger.d(logTag, "function = doGetUcAppStatus-end");
    }

    /**
     * GET_WERA_DETECTION: DeviceNameStage kind 16 on agentTaskControl.
     */
    public final void doGetWearDetection() {
        logger.d(logTag, "function = doGetWearDetection-begin");
        MmiManager taskController = agentTaskControl;
        ConcurrentLinkedQueue stageQueue = taskController.stageQueue;
        MmiStage stage = new DeviceNameStage(taskController, 16, false);
        stage.tag = "MmiStageGetWearDetectionOnOff";
        stage.expectedId = 33;
        stage.expectedSeq = 91;
        stageQueue.offer(stage);
        taskController.pollStageQueue();
        logger.d(logTag, "function = doGetWearDetection-end");
    }

    /**
     * Left value first: with the agent on the right the partner's value leads, as in the
     * NOTIFY_ENVIRONMENT_DETECTION_INFO push in onModuleDataUpdate. Only
     * GET_ENVIRONMENT_DETECTION_INFO is answered.
     */
    @Override
    public final void onEnvironmentDetectionInfo(EnvironmentDetectionData coef) {
        logger.d(logTag, "function = notifyEnvironmentDetectionInfo");
        if (DeviceFlowManager.runningFlow != null && DeviceFlowManager.runningFlow.type == DeviceCommand.GET_ENVIRONMENT_DETECTION_INFO) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            LorvevelEnvironmentDetectionInfo info = agentIsRight
                ? new LorvevelEnvironmentDetectionInfo(coef.status, coef.type, coef.level, coef.partnerValue, coef.agentValue)
                : new LorvevelEnvironmentDetectionInfo(coef.status, coef.type, coef.level, coef.agentValue, coef.partnerValue);
            msg.setMsgContent(info);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    /**
     * A zero first byte reports the second byte as an int; any other value fails with no content.
     */
    @Override
    public final void onAdaptiveEqDetectionRuntimeStatus(byte tfGain, byte combGain) {
        logger.d(logTag, "notifyAdaptiveEqDetectionRuntimeStatus");
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS);
        if (tfGain == 0) {
            msg.setMsgContent((int) combGain);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else {
            updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        }
    }

    /**
     * Same rules as onAdaptiveEqDetectionStatus: 0 reports the mode as an int, other codes fail,
     * and only the SET flow gets the text.
     */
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

    /**
     * For a GET, fills earCanalInfo and reports it; on/off is 1 only when the status is 1 and the
     * filter stored earlier by notifyAncStatus equals this compensation filter. Example: status 1,
     * current ANC2, compensation ANC2 gives 1; current ANC1 gives 0. For a SET, on/off already
     * holds the caller's choice: on with a status other than 1 fails, otherwise the adaptive mode
     * is queued and onIdle reports.
     */
    @Override
    public final void onEarCanalCompensationStatus(byte status, byte filter, byte mode) {
        logger.d(logTag, "notifyEarCanalCompensationStatus");
        if (DeviceFlowManager.runningFlow != null && DeviceFlowManager.runningFlow.type == DeviceCommand.GET_EAR_CANAL_COMPENSATION_STATUS) {
            earCanalInfo.setEarCanalCompensationStatus(status);
            earCanalInfo.setEarCanalCompensationFilter(mapAncFilterOrdinal(filter));
            earCanalInfo.setDefaultFilter(mapAncFilterOrdinal(mode));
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
            if (earCanalInfo.getEarCanalCompensationOnOff() == 1 && status != 0x01) {
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
                msg.setMsgContent("Please do ear canal testing first.");
                updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
            } else if (earCanalInfo.getEarCanalCompensationOnOff() == 1) {
                // On uses the raw compensation filter byte and off the raw default byte, not the
                // mapped ordinals.
                adaptiveEqController.queueAdaptiveMode(filter);
            } else {
                adaptiveEqController.queueAdaptiveMode(mode);
            }
        }
    }

    /**
     * Never reports a result; only logs a warning when the state is 0 and the mode is not 0x01.
     */
    @Override
    public final void onAdaptiveEqStatus(byte state, byte mode) {
        logger.d(logTag, "notifyAdaptiveEqStatus");
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
            return;
        }
        if (state == 0 && mode != 0x01) {
            logger.e(logTag, "warning = adaptive EQ status is not on (0x01).");
        }
    }

    /**
     * Only logs; no result comes from this callback.
     */
    @Override
    public final void onFinished() {
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
        }
    }

    /**
     * Only logs; no result comes from this callback.
     */
    @Override
    public final void onStart() {
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
        }
    }

    /**
     * With multiHostEnabled on, the combined EDR and LE array is reported as BT_MULTI_HOST_NAME;
     * otherwise only the LE name with its own length byte is reported as BT_LE_HOST_NAME. Example:
     * LE length 2 with "xy" gives {2,'x','y'}. edrNameRaw is cleared only by onEdrDeviceNames, so
     * the LE bytes are appended to whatever it holds.
     */
    @Override
    public final void onLeDeviceNames(int nameType, byte[] data) {
        logger.d(logTag, "function = notifyLeDeviceName");
        // counterI adds nameType to the EDR reply's count, and counterK holds only this value. Both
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
        // Each array is sized before its prefix is inserted, so it holds its bytes plus one.
        byte[] edrNameArray = new byte[edrNameRaw.size() + 1];
        if (counterI > 0) {
            edrNameRaw.add(0, (byte) counterI);
            for (int i = 0; i < edrNameRaw.size(); i++) {
                edrNameArray[i] = (Byte) edrNameRaw.get(i);
            }
        } else {
            edrNameArray[0] = (byte) 0;
        }
        byte[] leNameArray = new byte[listenerList.size() + 1];
        if (counterK > 0) {
            listenerList.add(0, (byte) counterK);
            for (int i = 0; i < listenerList.size(); i++) {
                leNameArray[i] = (Byte) listenerList.get(i);
            }
        } else {
            leNameArray[0] = (byte) 0;
        }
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

    /**
     * Reports the set status as NOTIFICATION_ACTIVATION with no flow check here.
     */
    @Override
    public final void notifySetNotificationActivation(byte status) {
        LorvevelBaseMsg lorvevelBaseMsg = LogHelper.newLoggedMsg(logger, logTag, "function = notifySetNotificationActivation");
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.NOTIFICATION_ACTIVATION);
        lorvevelBaseMsg.setMsgContent(status);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    /**
     * Only logs; a gesture write is answered by notifyReloadNv.
     */
    @Override
    public final void notifySetKeyMap() {
        logger.d(logTag, "function = notifySetKeyMap");
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
        }
    }

    /**
     * Updates partnerExisting and DeviceFlowManager's busy flag on every call, flow or not, so
     * later request routines see the new TWS state. Only a running GET_TWS_CONNECT_STATUS is
     * answered.
     */
    @Override
    public final void notifyPartnerIsExisting(boolean isExistingS) {
        logger.d(logTag, "function = notifyPartnerIsExisting");
        partnerExisting = isExistingS;
        DeviceFlowManager.INSTANCE.busy = partnerExisting;
        FlowRequest runningFlow = DeviceFlowManager.runningFlow;
        if (runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
            return;
        }
        if (runningFlow.type == DeviceCommand.GET_TWS_CONNECT_STATUS) {
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
            lorvevelBaseMsg.setMsgContent(partnerExisting);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    /**
     * Without a partner the agent's index is the answer. With one, the agent's index is stored and
     * the partner's reply reports only if it matches, failing the flow otherwise, so the agent
     * must reply first. Example: agent 2 then partner 2 reports 2; partner 1 fails.
     */
    @Override
    public final void notifyGetVaIndex(byte statusBuds, byte indexPair) {
        logger.d(logTag, "function = notifyGetVaIndex");
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
            return;
        }
        if (statusBuds == FotaRole.AGENT.getId()) {
            if (!partnerExisting) {
                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                LogHelper.fillIdValue(lorvevelBaseMsg, LorvevelMessageID.MULTI_AI_STATUS, indexPair);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            }
            // Stored on every agent reply, even when it has just been reported.
            agentVaIndex = indexPair;
        } else if (statusBuds == FotaRole.PARTNER.getId()) {
            if (indexPair == agentVaIndex) {
                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                LogHelper.fillIdValue(lorvevelBaseMsg, LorvevelMessageID.MULTI_AI_STATUS, indexPair);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            } else {
                logger.d(logTag, "error = notifyGetVaIndex: Agent and Partner have the different AI setting.");
                failFlow(DeviceFlowManager.runningFlow, "Agent and Partner have the different AI setting.");
            }
        }
    }

    /**
     * Reports the voice guidance set as VOICE_GUIDANCE, the id the read also uses.
     */
    @Override
    public final void onByteParamChanged(byte status) {
        LorvevelBaseMsg lorvevelBaseMsg = LogHelper.newLoggedMsg(logger, logTag, "function = notifySetVoiceGuidanceStatus");
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.VOICE_GUIDANCE);
        lorvevelBaseMsg.setMsgContent(status);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    /**
     * Reports the AINR set as AINR_STATE, the id the read also uses.
     */
    @Override
    public final void onByteParamSet(byte status) {
        LorvevelBaseMsg lorvevelBaseMsg = LogHelper.newLoggedMsg(logger, logTag, "function = notifySetAinrStatus");
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.AINR_STATE);
        lorvevelBaseMsg.setMsgContent(status);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    /**
     * The set replies below report the value set, under the message id its get reports.
     */
    @Override
    public final void onByteParamApplied(byte status) {
        LorvevelBaseMsg lorvevelBaseMsg = LogHelper.newLoggedMsg(logger, logTag, "function = notifySetBusyLightStatus");
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.BUSY_LIGHT_STATUS);
        lorvevelBaseMsg.setMsgContent(status);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    /**
     * Reports the mic flip set as MIC_FLIP_ACTION.
     */
    @Override
    public final void onByteParamSaved(byte status) {
        LorvevelBaseMsg lorvevelBaseMsg = LogHelper.newLoggedMsg(logger, logTag, "function = notifySetMicFlipAction");
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.MIC_FLIP_ACTION);
        lorvevelBaseMsg.setMsgContent(status);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    /**
     * Reports the UC profile set as UC_PROFILE.
     */
    @Override
    public final void onByteParamStored(byte status) {
        LorvevelBaseMsg lorvevelBaseMsg = LogHelper.newLoggedMsg(logger, logTag, "function = notifySetUcProfile");
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.UC_PROFILE);
        lorvevelBaseMsg.setMsgContent(status);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    /**
     * Reports the short auto power off set as AUTO_POWER_OFF.
     */
    @Override
    public final void onShortParamSet(short s) {
        LorvevelBaseMsg lorvevelBaseMsg = LogHelper.newLoggedMsg(logger, logTag, "function = notifySetAutoPowerOff");
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        lorvevelBaseMsg.setMsgContent(s);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    /**
     * Reports the wear detection set as WERA_DETECTION_STATUS.
     */
    @Override
    public final void onShortParamChanged(short s) {
        LorvevelBaseMsg lorvevelBaseMsg = LogHelper.newLoggedMsg(logger, logTag, "function = notifySetWearDetection");
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.WERA_DETECTION_STATUS);
        lorvevelBaseMsg.setMsgContent(s);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    /**
     * Only logs; a multi-AI set is answered by notifyReloadNv.
     */
    @Override
    public final void notifySetVaIndex() {
        logger.d(logTag, "function = notifySetVaIndex");
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(logTag, "state = mRunningFlow is null");
        }
    }

    /**
     * Reports STATUS_TIMEOUT for the running flow under its own message id, with the flow type
     * after "TIMEOUT: ".
     */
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
            msg.setMessageId(DeviceFlowManager.runningFlow.messageId);
            msg.setMsgContent("TIMEOUT: " + DeviceFlowManager.runningFlow.type);
        }
        updateResult(LorvevelStatusCode.STATUS_TIMEOUT, msg);
    }

    /**
     * Voice guidance read reply, reported as VOICE_GUIDANCE.
     */
    @Override
    public final void onSettingReported(byte status) {
        LorvevelBaseMsg lorvevelBaseMsg = LogHelper.newLoggedMsg(logger, logTag, "function = notifyVoiceGuidance");
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.VOICE_GUIDANCE);
        lorvevelBaseMsg.setMsgContent(status);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    /**
     * Integer division: 150 seconds reports 2 minutes. No flow check here.
     */
    @Override
    public final void notifyAutoPowerOffStatus(int time) {
        LorvevelBaseMsg msg = LogHelper.createMessage(logger2, logTag, "function = notifyAutoPowerOffStatus");
        msg.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        msg.setMsgContent(time/60);//return time (minute)

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * Fails the running flow under its own message id, with the reason after "FAIL: ".
     */
    @Override
    public final void onStopped(final String reason) {
        logger2.d(logTag, LogHelper.concat("function = onStopped: ", reason));

        if (DeviceFlowManager.runningFlow == null) {
            logger2.d(logTag, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg msg = null;
        if (DeviceFlowManager.runningFlow != null) {
            logger2.d(logTag, "onStopped: " + DeviceFlowManager.runningFlow.type);
            msg = new LorvevelBaseMsg();
            msg.setMessageId(DeviceFlowManager.runningFlow.messageId);
            msg.setMsgContent("FAIL: " + reason);
        }
        updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
    }

    /**
     * Starts the device work for one FlowRequest by its type and returns true for every type,
     * including requests cancelled here and types with no case. Each branch only queues stages,
     * calls a manager or answers at once through updateResult or cancelFlow; device answers come
     * later through the callbacks.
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
                doGetFindMyBuds();
                break;

            case GET_GESTURE_STATUS:
                doGetGestureStatus();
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
                doGetEnvironmentDetectionInfo();
                break;

            case GET_ENVIRONMENT_DETECTION_STATUS:
                doGetEnvironmentDetectionStatus();
                break;

            case GET_EAR_CANAL_COMPENSATION_STATUS:
                doGetEarCanalCompensationStatus();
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
                doGetFullAdaptiveAncStatus();
                break;

            case GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS:
                queryAdaptiveEqOutOfEarStatus();
                break;

            case GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS:
                querySuspendUpdateStatus();
                break;

            case GET_FULL_ADAPTIVE_ANC_PERFORMANCE:
                doGetFullAdaptiveAncPerformance(flowObj);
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
                // The stage is offered to the queue before pollStageQueue is called, so the call
                // finds it waiting. The same offer-then-process order is used for every stage
                // below.
                MmiStage stage = new DeviceNameStage(agentTaskControl, 14, false);
                stage.tag = "MmiStageGetUcProfile";
                stage.expectedId = 65;
                stage.expectedSeq = 91;
                agentTaskControl.stageQueue.offer(stage);
                agentTaskControl.pollStageQueue();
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
                MmiStage stage = new DeviceNameStage(agentTaskControl, 7, false);
                stage.tag = "MmiStageGetMicFlipAction";
                stage.expectedId = 41;
                stage.expectedSeq = 91;
                agentTaskControl.stageQueue.offer(stage);
                agentTaskControl.pollStageQueue();
                logger2.d(logTag, "function = doGetMicFlipAction-end");
                break;
            }

            case GET_AUTO_POWER_OFF: {
                logger2.d(logTag, "function = doGetAutoPowerOff-begin");
                MmiStage stage = new DeviceNameStage(agentTaskControl, 2, false);
                stage.tag = "MmiStageGetAutoPowerOff";
                stage.expectedId = 43;
                stage.expectedSeq = 91;
                agentTaskControl.stageQueue.offer(stage);
                agentTaskControl.pollStageQueue();
                logger2.d(logTag, "function = doGetAutoPowerOff-end");
                break;
            }

            // Earbuds without a partner are cancelled; otherwise the name goes out with
            // partnerExisting, and OnRespSuccess answers on the send-data or relay stage success.
            case SET_DEVICE_NAME: {
                logger2.d(logTag, "function = setDeviceName-begin");

                if (DeviceFlowManager.INSTANCE.deviceType == DeviceType.EARBUDS && !partnerExisting) {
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

            // The boolean cast needs a Boolean under AUTO_PAUSE_ONOFF, as setAutoPlayPauseStatus
            // stores it.
            case SET_AUTO_PLAY_PAUSE_STATUS: {
                logger2.d(logTag, "function = doSetAutoPlayPauseStatus-begin");

                boolean autoPause = (boolean) flowObj.params.get("AUTO_PAUSE_ONOFF");

                agentTaskControl.setInearEnableStatus(autoPause);

                logger2.d(logTag, "function = doSetAutoPlayPauseStatus-end");
                break;
            }

            // Minutes become seconds: 5 sends 300 with the enable flag on, and 0 or less sends
            // that value with the flag off. notifySetAutoPowerOffStatus reports the minutes back.
            case SET_AUTO_POWER_OFF_STATUS: {
                logger2.d(logTag, "function = doSetAutoPowerOffStatus-begin");

                int time = (int) flowObj.params.get("AUTO_POWER_OFF_INTERVAL");
                time = time * 60;
                boolean autoPowerOffOnOff = time > 0;

                agentTaskControl.setAutoPowerOffStatus(time, autoPowerOffOnOff);

                logger2.d(logTag, "function = doSetAutoPowerOffStatus-end");
                break;
            }

            case SET_MULTI_AI_STATUS: {
                logger2.d(logTag, "function = doSetMultiAiStatus-begin");
                // The index is stored before the partner check, so multiAiIndex keeps the new
                // value even when the flow is then cancelled.
                multiAiIndex = (int) flowObj.params.get("MULTIAI");
                LogHelper.logVariable(new StringBuilder("variable = Ai index: "), multiAiIndex, logger2, logTag);

                if (DeviceFlowManager.INSTANCE.deviceType == DeviceType.EARBUDS && !partnerExisting) {
                    cancelFlow(flowObj, "Partner is not found.");
                    logger2.d(logTag, "error = doSetMultiAiStatus: Partner is not found.");
                    logger2.d(logTag, "function = doSetMultiAiStatus-end");
                    break;
                }

                // Cleared before the stages go out, so a partner success from an earlier set
                // cannot count toward this one.
                multiAiPending = false;
                agentFlowControl.queueRoleStages(partnerExisting, (byte)multiAiIndex);

                logger2.d(logTag, "function = doSetMultiAiStatus-end");
                break;
            }

            // DEVICE_CHANNEL is remapped before sending: 0 and 3 become 2, 1 stays 1, 2 and
            // anything else become 0. BEHAVIOR is split into two bits, bit 0 into stage2_data and
            // bit 1 into stage3_data, so 2 sends 0 and 1, and values above 3 send 0 and 0. The
            // bytes go out as stage3_data, stage2_data, channel.
            case SET_FIND_MY_BUDS: {
                logger2.d(logTag, "function = doSetFindMyBuds-begin");

                int channel = (int) flowObj.params.get("DEVICE_CHANNEL");
                int behavior = (int) flowObj.params.get("BEHAVIOR");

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

                agentFlowControl.queueTripleByteCommand((byte)stage3_data, (byte)stage2_data, (byte)channel);

                logger2.d(logTag, "function = doSetFindMyBuds-end");
                break;
            }

            case SET_GESTURE_STATUS:
                doSetGestureStatus(flowObj);
                break;

            // A reset aimed at the missing partner's side cancels before anything changes. After
            // the list is changed, the key map is written as in a gesture set and notifyReloadNv
            // answers.
            case RESET_GESTURE_STATUS: {
                logger2.d(logTag, "function = doResetGestureStatus-begin");

                int reset = (int) flowObj.params.get("RESET_GESTURE");
                if (reset == 0xff) { // 0xff = 255
                    AdvertisingFlags.flagsExtra.clear();
                } else {
                    LogHelper.logBooleanVariable(new StringBuilder("variable = mIsAgentRight: "), agentIsRight, logger2, logTag);
                    if (partnerExisting == false && ((agentIsRight == true && reset == 0xfd) || (agentIsRight == false && reset == 0xfe))) {
                        logger2.d(logTag,"error = flowObj: ResetGestureInfo to partner; but partner does not exist.");
                        cancelFlow(flowObj, "ResetGestureInfo to partner; but partner does not exist.");
                        break;
                    }
                    // 0xFE drops the even gesture IDs, any other value drops the odd ones
                    int removedParity = reset == 0xfe ? 0 : 1;
                    LogHelper.logIntVariable("variable = Reset gesture ID: ", reset, logger2, logTag);
                    logger2.d(logTag, "variable = Got Before: gesture info: " + gestureListToString(AdvertisingFlags.flagsAll));
                    ArrayList<GestureEntry> afterRemove = new ArrayList<>();
                    for (int i = 0; i < AdvertisingFlags.flagsAll.size(); i++) {
                        if (AdvertisingFlags.flagsAll.get(i).gestureId % 2 != removedParity) {
                            afterRemove.add(AdvertisingFlags.flagsAll.get(i));
                        }
                    }
                    // The filtered list is built from entries, not from the current combined
                    // list, and replaces keyMapSettings outright. The 0xFF path instead
                    // empties the combined list in place.
                    AdvertisingFlags.flagsExtra = afterRemove;
                }
                logger2.d(logTag, "variable = To set after Combined: gesture info: " + gestureListToString(AdvertisingFlags.flagsExtra));
                LogHelper.logBooleanVariable(new StringBuilder("variable = mIsPartnerExisting: "), partnerExisting, logger2, logTag);

                bisController.queueKeyMapSetup(partnerExisting);

                logger2.d(logTag, "function = doResetGestureStatus-end");
                break;
            }

            // 1 disables and 2 enables; any other value sends nothing.
            case SET_SMART_SWITCH_STATUS: {
                logger2.d(logTag, "function = doSetSmartSwitchStatus-begin");

                int switchStatus = (int) flowObj.params.get("SMART_SWITCH_STATUS");
                if (switchStatus == 1) {
                    agentFlowControl.sendEnableCommand(false);
                } else if (switchStatus == 2) {
                    agentFlowControl.sendEnableCommand(true);
                }

                logger2.d(logTag, "function = doSetSmartSwitchStatus-end");
                break;
            }

            // 0 disables and 1 enables; any other value sends nothing.
            case SET_TOUCH_STATUS: {
                logger2.d(logTag, "function = doSetTouchStatus-begin");

                int selection = (int) flowObj.params.get("TOUCH_STATUS");
                if (selection == 0) {
                    agentTaskControl.setTouchEnableStatus(false);
                } else if (selection == 1) {
                    agentTaskControl.setTouchEnableStatus(true);
                }

                logger2.d(logTag, "function = doSetTouchStatus-end");
                break;
            }

            // The byte cast needs a Byte under SHARE_MODE_ONOFF; onSetShareModeStatus answers.
            case SET_SHARE_MODE: {
                logger2.d(logTag, "function = doSetShareMode-begin");

                byte selection = (byte) flowObj.params.get("SHARE_MODE_ONOFF");
                agentTaskControl.setShareMode(selection);

                logger2.d(logTag, "function = doSetShareMode-end");
                break;
            }

            // Sent as two calls, state before level, matching the order of the sidetone read.
            case SET_SIDETONE_STATUS: {
                logger2.d(logTag, "function = doSetSidetoneStatus-begin");

                LorvevelSidetoneInfo info = (LorvevelSidetoneInfo) flowObj.params.get("KEY_SIDETONE_INFO");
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

            // Cancels while the ANC manager is active and busy is false; busy mirrors
            // partnerExisting. Then AncCoefManager.init must succeed, and the native check of
            // utParaPath decides: 1 and 2 cancel with a parameter or version message, and any
            // other result, including the -1 left when the call throws, queues the user trigger
            // with partner state and side.
            case START_ANC_USER_TRIGGER: {
                logger2.d(logTag, "doStartAncUserTrigger-begin");
                String inputPath = (String) flowObj.params.get("ANC_USER_TRIGGER_INPUT_PATH");
                String outputPath = (String) flowObj.params.get("ANC_USER_TRIGGER_OUTPUT_PATH");

                if (adaptiveEqController.active && !DeviceFlowManager.INSTANCE.busy) {
                    logger2.d(logTag, "StartAncUserTrigger: ANC user trigger init fail, please check partner is connected.");
                    cancelFlow(flowObj, "ANC user trigger init fail, please check partner is connected.");
                    break;
                }

                // init prepares the input and output paths. On failure, its errorMessage is
                // appended to the reason given to cancelFlow.
                if (!AncCoefManager.init(inputPath, outputPath)) {
                    String reason = "ANC user trigger init fail, " + AncCoefManager.errorMessage;
                    LogHelper.logStringMessage("StartAncUserTrigger: ", reason, logger2, logTag);
                    cancelFlow(flowObj, reason);
                    break;
                }

                // The native library version is only logged.
                int lib_version = -1;
                try {
                    lib_version = NativeAnc1568.getLibVersion();
                } catch (Exception e) {
                    Log.e("b", e.getMessage());
                }
                LogHelper.logIntVariable("lib_version = ", lib_version, logger2, logTag);

                int check_file_status = -1;
                try {
                    check_file_status = NativeAnc1568.checkInputFile(AncCoefManager.utParaPath);
                } catch (Exception e) {
                    Log.e("b", e.getMessage());
                }
                LogHelper.logIntVariable("check_file_status = ", check_file_status, logger2, logTag);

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

            // Answers at once from the flag stored when the stop was requested.
            case STOP_ANC_USER_TRIGGER: {
                LorvevelBaseMsg msg = LogHelper.createMessage(logger2, logTag, "doStopAncUserTrigger-begin");
                msg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);

                if (ancUserTriggerRunning) {
                    msg.setMsgContent(true);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                }else{
                    cancelFlow(flowObj, "ANC user trigger isn't running.");
                }

                logger2.d(logTag, "doStopAncUserTrigger-end");
                break;
            }

            // onIdle answers this with status 1.
            case RESTORE_ANC_USER_TRIGGER_COEF:
                logger2.d(logTag, "doRestoreAncUserTriggerCoef-begin");

                adaptiveEqController.queueUpdateUserTriggerCoefDefault(partnerExisting);

                logger2.d(logTag, "doRestoreAncUserTriggerCoef-end");
                break;

            // The left threshold goes into thresholdHigh and the right into holdTime, with the two
            // coefficient arrays as first and second payload; onIdle echoes the caller's values
            // from the params.
            case UPDATE_ANC_USER_TRIGGER_COEF: {
                logger2.d(logTag, "doUpdateAncUserTriggerCoef-begin");
                AncUserTriggerSettings coef = new AncUserTriggerSettings();
                coef.thresholdHigh = (int) flowObj.params.get("LEFT_USER_UNAWARE_THRESHOLD");
                coef.holdTime = (int) flowObj.params.get("RIGHT_USER_UNAWARE_THRESHOLD");
                coef.firstPayload = (byte[]) flowObj.params.get("LEFT_USER_TRIGGER_COEF");
                coef.secondPayload = (byte[]) flowObj.params.get("RIGHT_USER_TRIGGER_COEF");

                adaptiveEqController.queueUpdateUserTriggerCoef(partnerExisting, coef);

                logger2.d(logTag, "doUpdateAncUserTriggerCoef-end");
                break;
            }

            // Only 0 and 1 send anything; onEnvironmentDetectionStatus answers the SET.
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

            // earCanalInfo is not replaced here, unlike in the GET; only on/off comes from the
            // caller, and onEarCanalCompensationStatus fills the rest.
            case SET_EAR_CANAL_COMPENSATION_STATUS: {
                logger2.d(logTag, "doSetEarCanalCompensationStatus-begin");
                LorvevelEarCanalCompensationInfo info = (LorvevelEarCanalCompensationInfo) flowObj.params.get("EAR_CANAL_COMPENSATION_STATUS");

                earCanalInfo.setEarCanalCompensationOnOff(info.getEarCanalCompensationOnOff());
                adaptiveEqController.queueCompensationQuery(false);

                logger2.d(logTag, "doSetEarCanalCompensationStatus-end");
                break;
            }

            // The second byte carries the caller's index cast to a byte; the first is fixed.
            case SET_ADAPTIVE_EQ_DETECTION_STATUS: {
                logger2.d(logTag, "doSetAdaptiveEqDetectionStatus-begin");
                int flowIndex = (int) flowObj.params.get("ADAPTIVE_EQ_DETECTION_STATUS");

                PairCommandStage stage = new PairCommandStage(adaptiveEqController);
                stage.firstByte = -3;
                stage.tag = "AdvancedStageSetAdaptiveEqDetectionStatus";
                stage.opcode = 3587;
                stage.expectedFlag = 91;
                stage.secondByte = (byte) flowIndex;
                adaptiveEqController.stageQueue.offer(stage);
                adaptiveEqController.startPollStageQueue();

                logger2.d(logTag, "doSetAdaptiveEqDetectionStatus-end");
                break;
            }

            // Checks the index (1 to 4 after mapping ANC1 to ANC4), mode 0 to 2, power saving mode
            // 0 to 2 and freeze mode 0 to 3, cancelling on the first failure; the two rates and
            // the update time go out unchecked. All six values are read with byte casts, so they
            // must be stored as Byte.
            case SET_FULL_ADAPTIVE_ANC_STATUS: {
                logger2.d(logTag, "doSetFullAdaptiveAncStatus-begin");

                int foliot_ANC_index = (int) flowObj.params.get("KEY_FULL_ADAPTIVE_ANC_INDEX");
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

                if (foliot_ANC_index > 4 || foliot_ANC_index < 1) {
                    String reason = LogHelper.formatMessage(foliot_ANC_index, "Unsupported ANC index = ");
                    LogHelper.logStringMessage("error = doSetFullAdaptiveAncStatus: ", reason, logger2, logTag);
                    cancelFlow(flowObj, reason);
                    break;
                }

                if (foliot_ANC_mode > 2 || foliot_ANC_mode < 0) {
                    String reason = LogHelper.formatMessage(foliot_ANC_mode, "Unsupported full adaptive ANC mode = ");
                    LogHelper.logStringMessage("error = doSetFullAdaptiveAncStatus: ", reason, logger2, logTag);
                    cancelFlow(flowObj, reason);
                    break;
                }

                if (foliot_power_mode > 2 || foliot_power_mode < 0) {
                    String reason = LogHelper.formatMessage(foliot_power_mode, "Unsupported full adaptive ANC operation mode = ");
                    LogHelper.logStringMessage("error = doSetFullAdaptiveAncStatus: ", reason, logger2, logTag);
                    cancelFlow(flowObj, reason);
                    break;
                }

                if (foliot_freeze_mode > 3 || foliot_freeze_mode < 0) {
                    String reason = LogHelper.formatMessage(foliot_freeze_mode, "Unsupported full adaptive ANC freeze engineering mode = ");
                    LogHelper.logStringMessage("error = doSetFullAdaptiveAncStatus: ", reason, logger2, logTag);
                    cancelFlow(flowObj, reason);
                    break;
                }

                // Caller modes 0, 1 and 2 become 0x0c, 0x0a and 0x0b, which
                // onFullAdaptiveAncStatus maps back from 12, 10 and 11. Mode 0 uses the status
                // read's opcode and the other two a second opcode.
                int extendedByte =0;
                if (foliot_ANC_mode == 0) {
                    extendedByte = 0x0c;
                } else if (foliot_ANC_mode==1) {
                    extendedByte = 0x0a;
                } else if (foliot_ANC_mode==2) {
                    extendedByte = 0x0b;
                }

                FullAdaptiveAncStage stage = new FullAdaptiveAncStage(adaptiveEqController);
                stage.ancIndex = 1;
                stage.ancMode = 0;
                stage.powerSavingMode = 0;
                stage.activeRate = 0;
                stage.passiveRate = 0;
                stage.freezeMode = 0;
                stage.coefUpdateTime = 0;
                stage.tag = "AncStageSetFullAdaptiveAncStatus";
                if (extendedByte == 0x0c) {
                    stage.opcode = 3622;
                } else {
                    stage.opcode = 3590;
                }
                stage.expectedFlag = 91;
                stage.ancIndex = (byte) foliot_ANC_index;
                stage.ancMode = (byte) extendedByte;
                stage.powerSavingMode = foliot_power_mode;
                stage.activeRate = foliot_active_rate;
                stage.passiveRate = foliot_passive_rate;
                stage.freezeMode = foliot_freeze_mode;
                stage.coefUpdateTime = foliot_update_time;
                adaptiveEqController.stageQueue.offer(stage);
                adaptiveEqController.startPollStageQueue();

                logger2.d(logTag, "doSetFullAdaptiveAncStatus-end");
                break;
            }

            // Needs a partner. The caller's 1 sends 1 and any other value 0, to both buds.
            case SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS: {
                logger2.d(logTag, "doSetAdaptiveEqOutOfEarDetectionStatus-begin");

                if (!partnerExisting) {
                    String reason = "partner does not exist.";
                    logger2.d(logTag, "error = doSetAdaptiveEqOutOfEarDetectionStatus: " + reason);
                    cancelFlow(flowObj, reason);
                    break;
                }

                int index = (int) flowObj.params.get("ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS");
                int param = index == 1 ? 1 : 0;

                ParamCommandStage agentStage = new ParamCommandStage(adaptiveEqController, 0);
                agentStage.moduleId = 25;
                agentStage.tag = "AdvancedStageSetAdaptiveEqOutOfEarDetectionStatus";
                agentStage.opcode = 2304;
                agentStage.expectedFlag = 91;
                agentStage.channel = FotaRole.AGENT;
                agentStage.param = param;
                adaptiveEqController.stageQueue.offer(agentStage);

                ParamCommandStage relayStage = new ParamCommandStage(adaptiveEqController, 1);
                relayStage.moduleId = 25;
                relayStage.tag = "AdvancedStageSetAdaptiveEqOutOfEarDetectionStatusRelay";
                relayStage.opcode = 3329;
                relayStage.expectedFlag = 93;
                relayStage.expectedCmdId = 2304;
                relayStage.expectedSubId = 91;
                relayStage.extendedProtocol = true;
                relayStage.channel = FotaRole.PARTNER;
                relayStage.param = param;
                adaptiveEqController.stageQueue.offer(relayStage);
                // startPollStageQueue runs once, after both stages are queued, so the agent command is
                // sent before the relayed one.
                adaptiveEqController.startPollStageQueue();

                logger2.d(logTag, "doSetAdaptiveEqOutOfEarDetectionStatus-end");
                break;
            }

            // Needs a partner, though only one stage is queued; 1 sends 1 and any other value 0.
            case SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS: {
                logger2.d(logTag, "doSetAdaptiveEqSuspendUpdateStatus-begin");

                if (!partnerExisting) {
                    String reason = "partner does not exist.";
                    logger2.d(logTag, "error = doSetAdaptiveEqSuspendUpdateStatus: " + reason);
                    cancelFlow(flowObj, reason);
                    break;
                }

                int index = (int) flowObj.params.get("ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS");
                int param = index == 1 ? 1 : 0;

                SingleParamStage stage = new SingleParamStage(adaptiveEqController);
                stage.moduleId = 26;
                stage.tag = "AdvancedStageSetAdaptiveEqSuspendUpdateStatus";
                stage.opcode = 2304;
                stage.expectedFlag = 91;
                stage.param = param;
                adaptiveEqController.stageQueue.offer(stage);
                adaptiveEqController.startPollStageQueue();

                logger2.d(logTag, "doSetAdaptiveEqSuspendUpdateStatus-end");
                break;
            }

            // The scan mode is kept in bisScanMode and sent as one byte. The stage's expected id
            // is the same number onModuleDataUpdate tests for broadcast source pushes, and
            // OnRespSuccess answers the flow.
            case SCAN_BROADCAST_SOURCE_BIS: {
                logger2.d(logTag, "doScanLeAudioBroadcastSource-begin");
                int scanMode = bisScanMode = (int) flowObj.params.get("KEY_BIS_SCAN_MODE");
                FotaRole role = FotaRole.AGENT;
                if (role == FotaRole.PARTNER) {
                    StageCommand relayStage = new StageCommand(bisController, 3);
                    relayStage.expectedCmdId = 3329;
                    relayStage.expectedSubId = 93;
                    relayStage.expectedMagic = 8704;
                    relayStage.expectedFlag = 91;
                    relayStage.isRelay = true;
                    relayStage.logTag = "MmiStageScanBroadcastSourceBisRelay";
                    bisController.queue.offer(relayStage);
                } else {
                    ByteCommand scanStage = new ByteCommand(bisController);
                    scanStage.expectedCmdId = 8704;
                    scanStage.value = (byte) scanMode;
                    scanStage.logTag = "MmiStageScanBroadcastSourceBis";
                    bisController.queue.offer(scanStage);
                }
                bisController.pollStageQueue();
                logger2.d(logTag, "doScanLeAudioBroadcastSource-end");
                break;
            }

            // Address, address type and advertising SID come from the source object the caller
            // passed.
            case SELECT_BROADCAST_SOURCE_BIS: {
                logger2.d(logTag, "doSelectLeAudioBroadcastSource-begin");
                broadcastSource = (LorvevelLeAudioBroadcastSource) flowObj.params.get("KEY_BIS_BROADCAST_SOURCE");
                FotaRole role = DeviceFlowManager.INSTANCE.busy ? FotaRole.BOTH : FotaRole.AGENT;
                byte[] address = broadcastSource.getAddr();
                byte addressType = broadcastSource.getAddrType();
                byte advertisingSid = broadcastSource.getAdvertisingSid();
                if (role == FotaRole.PARTNER) {
                    StageCommand relayStage = new StageCommand(bisController, 5);
                    relayStage.expectedCmdId = 3329;
                    relayStage.expectedSubId = 93;
                    relayStage.expectedMagic = 8705;
                    relayStage.expectedFlag = 91;
                    relayStage.isRelay = true;
                    relayStage.logTag = "MmiStageSelectLeAudioBroadcastSourceRelay";
                    relayStage.role = FotaRole.PARTNER;
                    bisController.queue.offer(relayStage);
                } else {
                    ReversedArrayCommand selectStage = new ReversedArrayCommand(bisController);
                    selectStage.expectedCmdId = 8705;
                    selectStage.data = address;
                    selectStage.suffixFirst = addressType;
                    selectStage.suffixSecond = advertisingSid;
                    selectStage.logTag = "MmiStageSelectLeAudioBroadcastSource";
                    selectStage.role = FotaRole.AGENT;
                    bisController.queue.offer(selectStage);
                }
                bisController.pollStageQueue();
                logger2.d(logTag, "doSelectLeAudioBroadcastSource-end");
                break;
            }

            // Sends the subgroup's index as one byte.
            case PLAY_SUBGROUP_BIS: {
                logger2.d(logTag, "doPlayLeAudioBisSubGroup-begin");
                broadcastSubGroup = (LorvevelLeAudioSubGroup) flowObj.params.get("KEY_BIS_PLAY_SBUGROUP");
                FotaRole role = DeviceFlowManager.INSTANCE.busy ? FotaRole.BOTH : FotaRole.AGENT;
                byte subGroupIndex = (byte) broadcastSubGroup.index;
                if (role == FotaRole.PARTNER) {
                    StageCommand relayStage = new StageCommand(bisController, 2);
                    relayStage.expectedCmdId = 3329;
                    relayStage.expectedSubId = 93;
                    relayStage.expectedMagic = 8706;
                    relayStage.expectedFlag = 91;
                    relayStage.isRelay = true;
                    relayStage.logTag = "MmiStagePlayLeAudioBisSubGroupRelay";
                    relayStage.role = FotaRole.PARTNER;
                    bisController.queue.offer(relayStage);
                } else {
                    RoleByteCommand playStage = new RoleByteCommand(bisController);
                    playStage.expectedCmdId = 8706;
                    playStage.value = subGroupIndex;
                    playStage.logTag = "MmiStageplayLeAudioBisSubGroup";
                    playStage.role = FotaRole.AGENT;
                    bisController.queue.offer(playStage);
                }
                bisController.pollStageQueue();
                logger2.d(logTag, "doPlayLeAudioBisSubGroup-end");
                break;
            }

            // No payload; OnRespSuccess answers.
            case STOP_BIS: {
                logger2.d(logTag, "doStopLeAudioBis-begin");
                FotaRole role = DeviceFlowManager.INSTANCE.busy ? FotaRole.BOTH : FotaRole.AGENT;
                if (role == FotaRole.PARTNER) {
                    StageCommand relayStage = new StageCommand(bisController, 7);
                    relayStage.expectedCmdId = 3329;
                    relayStage.expectedSubId = 93;
                    relayStage.expectedMagic = 8707;
                    relayStage.expectedFlag = 91;
                    relayStage.isRelay = true;
                    relayStage.logTag = "MmiStageStopLeAudioBisRelay";
                    relayStage.role = FotaRole.PARTNER;
                    bisController.queue.offer(relayStage);
                } else {
                    StageCommand stopStage = new StageCommand(bisController, 6);
                    stopStage.expectedCmdId = 8707;
                    stopStage.logTag = "MmiStageStopLeAudioBis";
                    stopStage.role = FotaRole.AGENT;
                    bisController.queue.offer(stopStage);
                }
                bisController.pollStageQueue();
                logger2.d(logTag, "doStopLeAudioBis-end");
                break;
            }

            // No payload; OnRespSuccess answers.
            case RESET_BIS: {
                logger2.d(logTag, "doResetLeAudioBis-begin");
                FotaRole role = DeviceFlowManager.INSTANCE.busy ? FotaRole.BOTH : FotaRole.AGENT;
                if (role == FotaRole.PARTNER) {
                    StageCommand relayStage = new StageCommand(bisController, 4);
                    relayStage.expectedCmdId = 3329;
                    relayStage.expectedSubId = 93;
                    relayStage.expectedMagic = 8708;
                    relayStage.expectedFlag = 91;
                    relayStage.isRelay = true;
                    relayStage.logTag = "MmiStageResetLeAudioBisRelay";
                    relayStage.role = FotaRole.PARTNER;
                    bisController.queue.offer(relayStage);
                } else {
                    StageCommand resetStage = new StageCommand(bisController, 3);
                    resetStage.expectedCmdId = 8708;
                    resetStage.logTag = "MmiStageResetLeAudioBis";
                    resetStage.role = FotaRole.AGENT;
                    bisController.queue.offer(resetStage);
                }
                bisController.pollStageQueue();
                logger2.d(logTag, "doResetLeAudioBis-end");
                break;
            }

            // The code bytes are stored and sent as given.
            case SET_BROADCAST_CODE: {
                logger2.d(logTag, "doSetLeAudioBroadcastCode-begin");
                byte[] broadcastCode = (byte[]) flowObj.params.get("KEY_BROADCAST_CODE");
                this.broadcastCode = broadcastCode;
                FotaRole role = DeviceFlowManager.INSTANCE.busy ? FotaRole.BOTH : FotaRole.AGENT;
                if (role == FotaRole.PARTNER) {
                    ArrayCommand relayStage = new ArrayCommand(bisController, 1);
                    relayStage.expectedCmdId = 3329;
                    relayStage.expectedSubId = 93;
                    relayStage.expectedMagic = 8713;
                    relayStage.expectedFlag = 91;
                    relayStage.isRelay = true;
                    relayStage.logTag = "MmiStageSetLeAudioBroadcastCodeRelay";
                    relayStage.role = FotaRole.PARTNER;
                    relayStage.data = broadcastCode;
                    bisController.queue.offer(relayStage);
                } else {
                    ArrayCommand codeStage = new ArrayCommand(bisController, 0);
                    codeStage.expectedCmdId = 8713;
                    codeStage.data = broadcastCode;
                    codeStage.logTag = "MmiStageSetLeAudioBroadcastCode";
                    codeStage.role = FotaRole.AGENT;
                    bisController.queue.offer(codeStage);
                }
                bisController.pollStageQueue();
                logger2.d(logTag, "doSetLeAudioBroadcastCode-end");
                break;
            }

            // The short cast needs the Short that SetWearDetection stores.
            case SET_WERA_DETECTION: {
                logger2.d(logTag, "function = doSetWearDetection-begin");

                short type = (short) flowObj.params.get("KEY_WEAR_DETECTION_STATUS");
                agentTaskControl.setWearDetectionOnOff(type);

                logger2.d(logTag, "function = doSetWearDetection-end");
                break;
            }

            case SET_BUSY_LIGHT_STATUS: {
                logger2.d(logTag, "function = doSetBusyLightStatus-begin");

                // The byte cast needs the Byte that SetBusyLightStatus stores.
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
                stage.expectedId = 96;
                stage.expectedSeq = 91;
                agentTaskControl.stageQueue.offer(stage);
                agentTaskControl.pollStageQueue();
                logger2.d(logTag, "function = doSetNotificationActivation-end");
                break;
            }

            case SET_VOICE_GUIDANCE: {
                logger2.d(logTag, "function = doSetVoiceGuidanceStatus-begin");
                byte status = (byte) flowObj.params.get("KEY_VOICE_GUIDANCE_STATUS");
                BytePicCommand stage = new BytePicCommand(agentTaskControl, 10);
                stage.tag = "MmiStageSetVoiceGuidance";
                stage.byteParam = status;
                stage.expectedId = 36;
                stage.expectedSeq = 91;
                agentTaskControl.stageQueue.offer(stage);
                agentTaskControl.pollStageQueue();
                logger2.d(logTag, "function = doSetVoiceGuidanceStatus-end");
                break;
            }

            case SET_AINR_STATE: {
                logger2.d(logTag, "function = doSetAinrStatus-begin");
                byte status = (byte) flowObj.params.get("KEY_AINR_STATE");
                BytePicCommand stage = new BytePicCommand(agentTaskControl, 3);
                stage.tag = "MmiStageSetAinrState";
                stage.expectedId = 3597;
                stage.expectedSeq = 91;
                stage.byteParam = status;
                agentTaskControl.stageQueue.offer(stage);
                agentTaskControl.pollStageQueue();
                logger2.d(logTag, "function = doSetAinrStatus-end");
                break;
            }

            // The tag equals the name OnRespSuccess compares for FACTORY_RESET, so the two must
            // change together.
            case FACTORY_RESET: {
                logger2.d(logTag, "function = doFactoryReset-begin");
                ShortParamCommand stage = new ShortParamCommand(agentTaskControl, 4);
                stage.shortParam = 149;
                stage.tag = "MmiStageSetFactoryReset";
                stage.expectedId = 4353;
                stage.expectedSeq = 91;
                agentTaskControl.stageQueue.offer(stage);
                agentTaskControl.pollStageQueue();
                logger2.d(logTag, "function = doFactoryReset-end");
                break;
            }

            case SET_DL_NR: {
                logger2.d(logTag, "function = doSetDownlinkNRStatus-begin");
                byte status = (byte) flowObj.params.get("KEY_DL_NR_STATUS");
                BytePicCommand stage = new BytePicCommand(agentTaskControl, 5);
                stage.tag = "MmiStageSetDownlinkStatus";
                stage.expectedId = 67;
                stage.expectedSeq = 91;
                stage.byteParam = status;
                agentTaskControl.stageQueue.offer(stage);
                agentTaskControl.pollStageQueue();
                logger2.d(logTag, "function = doSetDownlinkNRStatus-end");
                break;
            }

            case DPEM_RESET: {
                logger2.d(logTag, "function = doDpemReset-begin");
                MmiStage stage = new DeviceNameStage(agentTaskControl, 0, false);
                stage.tag = "MmiStageDpemReset";
                stage.expectedId = 38;
                stage.expectedSeq = 91;
                agentTaskControl.stageQueue.offer(stage);
                agentTaskControl.pollStageQueue();
                logger2.d(logTag, "function = doDpemReset-end");
                break;
            }

            case SET_MIC_FLIP_ACTION: {
                logger2.d(logTag, "function = doSetMicFlipAction-begin");
                byte action = (byte) flowObj.params.get("KEY_MIC_FLIP_ACTION");
                BytePicCommand stage = new BytePicCommand(agentTaskControl, 6);
                stage.tag = "MmiStageSetMicFlipAction";
                stage.byteParam = action;
                stage.expectedId = 40;
                stage.expectedSeq = 91;
                agentTaskControl.stageQueue.offer(stage);
                agentTaskControl.pollStageQueue();
                logger2.d(logTag, "function = doSetMicFlipAction-end");
                break;
            }

            case SET_AUTO_POWER_OFF: {
                logger2.d(logTag, "function = doSetAutoPowerOff-begin");
                // The short cast needs the Short that SetAutoPowerOff stores.
                short autoOff = (short) flowObj.params.get("KEY_AUTO_POWER_OFF");
                ShortParamCommand stage = new ShortParamCommand(agentTaskControl, 3);
                stage.tag = "MmiStageSetAutoPowerOff";
                stage.shortParam = autoOff;
                stage.expectedId = 42;
                stage.expectedSeq = 91;
                agentTaskControl.stageQueue.offer(stage);
                agentTaskControl.pollStageQueue();
                logger2.d(logTag, "function = doSetAutoPowerOff-end");
                break;
            }

            default:
                break;
        }
        return true;
    }

    @Override
    public void setFactoryReset(LorvevelDeviceListener l) {
        String logHead = "function = setFactoryReset";
        logger2.d(logTag,  logHead);
        FlowRequest curFlow = new FlowRequest(DeviceCommand.FACTORY_RESET, LorvevelMessageID.FACTORY_RESET, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    /**
     * Only the two paths are taken from the settings.
     */
    @Override
    public void startAncUserTrigger(LorvevelAncUserTriggerSettings settings, LorvevelDeviceListener l) {
        String logHead = "startAncUserTrigger-begin";
        logger2.d(logTag,  logHead);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("ANC_USER_TRIGGER_INPUT_PATH", settings.getInputPath());
        paraMap.put("ANC_USER_TRIGGER_OUTPUT_PATH", settings.getOutputPath());
        FlowRequest curFlow = new FlowRequest(DeviceCommand.START_ANC_USER_TRIGGER, LorvevelMessageID.ANC_USER_TRIGGER_STATUS , paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
        logger2.d(logTag,  "startAncUserTrigger-end");
    }

    @Override
    public void stopAncUserTrigger(LorvevelDeviceListener l) {
        logger2.d(logTag,  "stopAncUserTrigger-begin");
        DeviceFlowManager flowManager = DeviceFlowManager.INSTANCE;
        // Stores whether the user trigger was running before the stop request is queued, so the
        // state from before the stop is kept. terminateUserTrigger also stops a running trigger.
        ancUserTriggerRunning = ((DeviceControlImpl) flowManager.getDeviceControl()).adaptiveEqController.terminateUserTrigger();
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

    /**
     * isEnable becomes ANC_SAVE_OR_NOT, which decides whether doSetAncSettings writes NV and which
     * callback answers.
     */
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

    /**
     * The value is in minutes; runFlow turns it into seconds.
     */
    @Override
    public void setAutoPowerOffStatus(int autoPowerOff, LorvevelDeviceListener l) {
        String logHead = "function = setAutoPowerOffStatus: autoPowerOff: " + autoPowerOff;
        logger2.d(logTag,  logHead);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("AUTO_POWER_OFF_INTERVAL", autoPowerOff);
        FlowRequest curFlow = new FlowRequest(DeviceCommand.SET_AUTO_POWER_OFF_STATUS, LorvevelMessageID.AUTO_POWER_OFF, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

    /**
     * Not supported: only logs an error and never calls the listener.
     */
    @Override
    public void setDeviceLink(byte[] macAddress, int l, LorvevelDeviceListener l2) {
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

    /**
     * Cancel, fail and timeout messages reuse ANC_USER_TRIGGER_STATUS, while onIdle's success
     * report uses EAR_CANAL_COMPENSATION_STATUS.
     */
    @Override
    public void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo earInfo, LorvevelDeviceListener l) {
        logger2.d(logTag,  "setEarCanalCompensationStatus-begin");
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("EAR_CANAL_COMPENSATION_STATUS", earInfo);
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

    /**
     * index is a UI_ANC_FILTER ordinal; the getters' boxed types must suit runFlow's byte casts.
     */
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

    /**
     * The caller's list object is stored and read when the flow runs.
     */
    @Override
    public void setGestureStatus(List<LorvevelGestureSettings> gesturelist, LorvevelDeviceListener l) {
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("GESTURELIST", gesturelist);
        FlowRequest curFlow = new FlowRequest(DeviceCommand.SET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, paraMap, l);
        DeviceFlowManager.INSTANCE.addFlow(curFlow);
    }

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

    /**
     * Not supported: only logs an error and never calls the listener.
     */
    @Override
    public void setPairingModeState(int status, LorvevelDeviceListener l) {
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

    /**
     * 0xFF clears all, 0xFE and 0xFD clear one parity; see the RESET_GESTURE_STATUS case of
     * runFlow.
     */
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

        // idxCur points at the current type byte. Trace
        // {6,0x16,0x52,0x18,0xAA,0xBB,0xCC,4,0x30,'a','b','c'}: the value is bytes 2 to 6 and id
        // becomes {0xCC,0xBB,0xAA}; then length 4 and type 0x30 are read, idxCur becomes 8, the
        // name "abc" is bytes 9 to 11, and idxCur ends at 12.
        int idxCur = 1;//index for T
        while(idxCur < pbpInfoBytes.length){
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
                    // Service data counts only with length 6 and the two fixed leading bytes; the
                    // three bytes after them are stored in reverse as the id.
                    if ((L == 6) && (V[0] == (byte) 0x52) && (V[1] == (byte) 0x18)){
                        pbpInfo.id = new byte[]{V[4], V[3], V[2]};
                        logger2.d(logTag, "pbpInfo.id= " + ByteUtils.getHexString(pbpInfo.id, ""));
                    }
                    break;
                case (byte)0x30:
                    pbpInfo.name = ByteUtils.bytesToString(V);
                    break;
                default:
                    break;
            }

            // A length byte with no type byte after it ends the loop.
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

    /**
     * Downlink read reply, reported as DL_NR.
     */
    @Override
    public void onStateReported(byte downlinkValue) {
        String logHead = "function = notifyDownlinkStatus";
        logger2.d(logTag, logHead);
        LorvevelBaseMsg nsgDLStatus = new LorvevelBaseMsg();
        nsgDLStatus.setMessageId(LorvevelMessageID.DL_NR);
        nsgDLStatus.setMsgContent(downlinkValue);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, nsgDLStatus);
    }

    /**
     * Mic flip read reply, reported as MIC_FLIP_ACTION.
     */
    @Override
    public void onModeReported(byte status) {
        String logHead = "function = notifyMicFlipAction";
        logger2.d(logTag, logHead);
        LorvevelBaseMsg msgFlipMic = new LorvevelBaseMsg();
        msgFlipMic.setMessageId(LorvevelMessageID.MIC_FLIP_ACTION);
        msgFlipMic.setMsgContent(status);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msgFlipMic);
    }

    /**
     * Pairs the level with the sidetoneOn stored by the last state reply, from a read or a set.
     */
    @Override
    public void notifySidetoneLevel(short level) {
        logger2.d(logTag,  "function = notifySidetoneLevel");
        LorvevelSidetoneInfo outPutInfo = new LorvevelSidetoneInfo(sidetoneOn, level);
        LorvevelBaseMsg msgSidetoneInfo = new LorvevelBaseMsg();
        msgSidetoneInfo.setMessageId(LorvevelMessageID.SIDETONE_STATUS);
        msgSidetoneInfo.setMsgContent(outPutInfo);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msgSidetoneInfo);
    }

    /**
     * Maps the device filter code stored in ancSettings to a UI_ANC_FILTER ordinal, the reverse of
     * doSetAncSettings' switch; unlike mapAncFilterOrdinal it includes hybrid codes 5 to 7. Code 8
     * and unknown codes give 0.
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

    /**
     * Answers the OFF path of SET_ANC_SETTINGS, where doSetAncSettings only queued the clear
     * stage: a running flow whose ANC_PASSTHRU_FILTER is 0 gets ancSettings. The param is unboxed
     * without a check, so the running flow must carry it.
     */
    @Override
    public void onQuit() {
        FlowRequest runningFlow = DeviceFlowManager.runningFlow;
        if(runningFlow == null){
            String logHead = "state = mRunningFlow is null";
            logger2.d(logTag,  logHead);
            return;
        }
        int nCommand = ((Integer) runningFlow.params.get("ANC_PASSTHRU_FILTER")).intValue();
        if(nCommand == 0){
            LinkedList<LorvevelAncSettings> ancSettings = new LinkedList<>();
            ancSettings.add(this.ancSettings);
            LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(ancSettings);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
        }
    }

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
     * Builds new settings objects from each entry's gesture and action ids, in order.
     */
    public ArrayList<LorvevelGestureSettings> toGestureSettings(ArrayList<GestureEntry> uiList) {
        ArrayList<LorvevelGestureSettings> list = new ArrayList<>();
        for (int i = 0; i < uiList.size(); i++) {
            list.add(new LorvevelGestureSettings(uiList.get(i).gestureId, uiList.get(i).actionId));
        }

        return list;
    }

    /**
     * Builds new GestureEntry objects, so the result shares no entries with the input list.
     */
    public ArrayList<GestureEntry> toGestureItems(List<LorvevelGestureSettings> setList){
        ArrayList<GestureEntry> uiList = new ArrayList<>();

        for(int i = 0; i < setList.size(); i++)
        {
            uiList.add(new GestureEntry(setList.get(i).getGestureId(), setList.get(i).getActionId()));
        }
        return uiList;
    }

    /**
     * Returns "null" for a null or empty list, else a header followed by <gesture,action> pairs.
     */
    public String gestureListToString(ArrayList<GestureEntry> uiList){

        String str = "";

        if(uiList == null || uiList.size() == 0) return "null";

        str += "<GestureID,ActionID> ";

        for (GestureEntry entry: uiList) {
            str += ("<" + entry.gestureId + "," + entry.actionId + "> ");
        }

        return str;
    }

    /**
     * Texts for environment detection and wind replies: 1 ANC on, 2 partner, 3 feature enable, 4
     * pass-through off, anything else unknown. The adaptive EQ replies use their own table.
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

    /**
     * Custom command reply, reported as raw bytes.
     */
    @Override
    public final void onPayload(byte[] payload) {
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
        lorvevelBaseMsg.setMsgContent(payload);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    /**
     * GET_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS: AdaptiveEqStage kind 0 with module 24.
     */
    public final void queryAdaptiveEqRuntimeStatus() {
        this.logger2.d(this.logTag, "doGetAdaptiveEqDetectionRuntimeStatus-begin");
        AncManager ancManager = this.adaptiveEqController;
        ConcurrentLinkedQueue stageQueue = ancManager.stageQueue;
        AdaptiveEqStage stage = new AdaptiveEqStage(ancManager, 0);
        stage.moduleId = 24;
        stage.tag = "AdvancedStageGetAdaptiveEqDetectionRuntimeStatus";
        stage.opcode = 2305;
        stage.expectedFlag = 91;
        stageQueue.offer(stage);
        ancManager.startPollStageQueue();
        this.logger2.d(this.logTag, "doGetAdaptiveEqDetectionRuntimeStatus-end");
    }

    /**
     * Reports STATUS_CANCEL with the reason after "CANCEL: " and the given request's message id;
     * updateResult delivers it to whichever flow is running and then asks for the next flow.
     */
    public final void cancelFlow(FlowRequest request, String str) {
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(request.messageId);
        lorvevelBaseMsg.setMsgContent("CANCEL: " + str);
        updateResult(LorvevelStatusCode.STATUS_CANCEL, lorvevelBaseMsg);
    }

    /**
     * Copies thresholds and coefficient arrays into the keys that runFlow and onIdle read.
     */
    @Override
    public final void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings settings, LorvevelDeviceListener lorvevelDeviceListener) {
        LorvevelLogger lorvevelLogger = this.logger2;
        HashMap params = LogHelper.logAndCreateMap(lorvevelLogger, this.logTag, "updateAncUserTriggerCoef-begin");
        params.put("LEFT_USER_UNAWARE_THRESHOLD", settings.getLeftAncOffset());
        params.put("RIGHT_USER_UNAWARE_THRESHOLD", settings.getRightAncOffset());
        params.put("LEFT_USER_TRIGGER_COEF", settings.getLeftAncData());
        params.put("RIGHT_USER_TRIGGER_COEF", settings.getRightAncData());
        FlowRequest request = new FlowRequest(DeviceCommand.UPDATE_ANC_USER_TRIGGER_COEF, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, params, lorvevelDeviceListener);
        DeviceFlowManager.INSTANCE.addFlow(request);
        lorvevelLogger.d(this.logTag, "updateAncUserTriggerCoef-end");
    }

    /**
     * UC app status reply, reported as UC_APP_STATUS.
     */
    @Override
    public final void onFlagReported(byte b) {
        LorvevelBaseMsg lorvevelBaseMsg = LogHelper.logAndCreateMsg(this.logger2, this.logTag, "function = notifyUcAppStatus");
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.UC_APP_STATUS);
        lorvevelBaseMsg.setMsgContent(b);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    /**
     * Queues module 22 and then module 23 on the ANC manager and starts it once for both.
     */
    public final void queryAdaptiveEqStatus() {
        this.logger2.d(this.logTag, "doGetAdaptiveEqDetectionStatus-begin");
        AncManager ancManager = this.adaptiveEqController;
        ConcurrentLinkedQueue stageQueue = ancManager.stageQueue;
        AdaptiveEqStage statusStage = new AdaptiveEqStage(ancManager, 2);
        statusStage.moduleId = 22;
        statusStage.tag = "AdvancedStageGetAdaptiveEqStatus";
        statusStage.opcode = 2305;
        statusStage.expectedFlag = 91;
        stageQueue.offer(statusStage);
        AdaptiveEqStage detectionStage = new AdaptiveEqStage(ancManager, 1);
        detectionStage.moduleId = 23;
        detectionStage.tag = "AdvancedStageGetAdaptiveEqDetectionStatus";
        detectionStage.opcode = 2305;
        detectionStage.expectedFlag = 91;
        stageQueue.offer(detectionStage);
        ancManager.startPollStageQueue();
        this.logger2.d(this.logTag, "doGetAdaptiveEqDetectionStatus-end");
    }

    /**
     * Same as cancelFlow but reports STATUS_FAIL with "FAIL: ".
     */
    public final void failFlow(FlowRequest request, String str) {
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(request.messageId);
        lorvevelBaseMsg.setMsgContent("FAIL: " + str);
        updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
    }

    /**
     * Any non-zero status fails with its hex value; 0 reports STATE_SET_SUCCESS, not the requested
     * mode.
     */
    @Override
    public final void onSetShareModeStatus(byte b) {
        String message = "function = notifySetShareModeStatus: " + ByteUtils.byteToHex(b);
        LorvevelLogger lorvevelLogger = this.logger2;
        String str = this.logTag;
        lorvevelLogger.d(str, message);
        FlowRequest request = DeviceFlowManager.runningFlow;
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
     * PARTNER_EXIST is refreshed to the run-time state before the stages go out, so
     * onAdaptiveEqIndex waits for a partner reply exactly when a partner stage was queued.
     */
    public final void queryAdaptiveEqInfo(FlowRequest request) {
        this.logger2.d(this.logTag, "doGetAdaptiveEqInfo-begin");
        LogHelper.appendAndLog(new StringBuilder("mIsPartnerExisting = "), this.partnerExisting, this.logger2, this.logTag);
        request.params.put("PARTNER_EXIST", this.partnerExisting);
        AncManager ancManager = this.adaptiveEqController;
        boolean bool = this.partnerExisting;
        ConcurrentLinkedQueue stageQueue = ancManager.stageQueue;
        AncChannelStage agentStage = new AncChannelStage(ancManager, 0);
        agentStage.moduleId = 21;
        agentStage.tag = "AdvancedStageGetAdaptiveEqIndex";
        agentStage.opcode = 2305;
        agentStage.expectedFlag = 91;
        agentStage.channel = FotaRole.AGENT;
        stageQueue.offer(agentStage);
        if (bool) {
            // the partner is queried through a relayed command
            AncChannelStage partnerStage = new AncChannelStage(ancManager, 1);
            partnerStage.moduleId = 21;
            partnerStage.tag = "AdvancedStageGetAdaptiveEqIndexRelay";
            partnerStage.opcode = 3329;
            partnerStage.expectedFlag = 93;
            partnerStage.expectedCmdId = 2305;
            partnerStage.expectedSubId = 91;
            partnerStage.extendedProtocol = true;
            partnerStage.channel = FotaRole.PARTNER;
            stageQueue.offer(partnerStage);
        }
        ancManager.startPollStageQueue();
        this.logger2.d(this.logTag, "doGetAdaptiveEqInfo-end");
    }

    /**
     * Handles pushes with no flow behind them. Only the listed ids are marked as push and handed
     * to notifyChanged; any other id is dropped. TWS_STATUS also updates partnerExisting and busy,
     * and its content must be a Boolean.
     */
    public final void updateGlobalResult(LorvevelStatusCode lorvevelStatusCode, LorvevelBaseMsg lorvevelBaseMsg) {
        this.logger2.d(this.logTag, "function = updateGlobalResult");
        switch (lorvevelBaseMsg.getMsgID()) {
            case TWS_STATUS:
                this.partnerExisting = (Boolean) lorvevelBaseMsg.getMsgContent();
                DeviceFlowManager.INSTANCE.busy = this.partnerExisting;
                LogHelper.appendAndLog(new StringBuilder("variable = mIsPartnerExisting: "), this.partnerExisting, this.logger2, this.logTag);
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

    /**
     * Decodes module data by id (environment detection, adaptive EQ index, wind, and LE audio
     * packets 8704 to 8707 and 8713) and pushes each through updateGlobalResult. Other ids are
     * ignored.
     */
    @Override
    public final void onModuleDataUpdate(int i, Object obj) {
        if (i == LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_INFO.getValue()) {
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            EnvironmentDetectionData environmentDetectionData = (EnvironmentDetectionData) obj;
            lorvevelBaseMsg.setMsgContent(this.agentIsRight ? new LorvevelEnvironmentDetectionInfo(environmentDetectionData.status, environmentDetectionData.type, environmentDetectionData.level, environmentDetectionData.partnerValue, environmentDetectionData.agentValue) : new LorvevelEnvironmentDetectionInfo(environmentDetectionData.status, environmentDetectionData.type, environmentDetectionData.level, environmentDetectionData.agentValue, environmentDetectionData.partnerValue));
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            return;
        }
        if (i == LorvevelNotifyModuleId.NOTIFY_ADAPTIVE_EQ_INDEX.getValue()) {
            byte[] bArr = (byte[]) obj;
            if (bArr.length < 2) {
                return;
            }
            // Byte 0 is the agent's index and byte 1 the partner's: with the agent on the left
            // {3,5} gives left 3, right 5; on the right, left 5, right 3.
            LorvevelAdaptiveEqInfo lorvevelAdaptiveEqInfo = new LorvevelAdaptiveEqInfo(!this.agentIsRight ? (int) bArr[0] : (int) bArr[1], this.agentIsRight ? (int) bArr[0] : (int) bArr[1]);
            LorvevelBaseMsg lorvevelBaseMsg2 = new LorvevelBaseMsg();
            lorvevelBaseMsg2.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_INDEX);
            lorvevelBaseMsg2.setMsgContent(lorvevelAdaptiveEqInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg2);
            return;
        }
        if (i == LorvevelNotifyModuleId.NOTIFY_WIND_INFO.getValue()) {
            byte[] bArr2 = (byte[]) obj;
            // Fewer than two bytes are dropped without a push.
            if (bArr2.length < 2) {
                return;
            }
            // Same layout as the wind reply: second byte passed first, value in hundredths.
            double windLevel = ByteUtils.bytesToInt(bArr2[1], bArr2[0]) / 100.0;
            LorvevelWindInfo lorvevelWindInfo = new LorvevelWindInfo(windLevel);
            LorvevelBaseMsg lorvevelBaseMsg3 = new LorvevelBaseMsg();
            lorvevelBaseMsg3.setMessageId(LorvevelMessageID.WIND_INFO);
            lorvevelBaseMsg3.setMsgContent(lorvevelWindInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg3);
            return;
        }
        if (i == 8704) {
            byte[] bArr3 = (byte[]) obj;
            LorvevelBaseMsg lorvevelBaseMsg4 = new LorvevelBaseMsg();
            lorvevelBaseMsg4.setMessageId(LorvevelMessageID.LEAUDIO_BROADCAST_SOURCE);
            String str = this.logTag;
            LorvevelLogger lorvevelLogger = this.logger2;
            LorvevelLeAudioBroadcastSource lorvevelLeAudioBroadcastSource = new LorvevelLeAudioBroadcastSource();
            // Layout: byte 6 scan status, 7 address type, 8 to 13 address, 14 SID, 15 RSSI, 16
            // data length, then data. An exception from a short packet is logged and the source is
            // still pushed with the fields set so far.
            try {
                byte scanStatus = bArr3[6];
                byte addrType = bArr3[7];
                byte[] addr = Arrays.copyOfRange(bArr3, 8, 14);
                // reverse the address bytes
                int length = addr.length - 1;
                // i2 walks up while length walks down, so {1,2,3,4,5,6} becomes {6,5,4,3,2,1}.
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
                // A positive length byte passes everything from byte 17 to the end to
                // parsePbpInfo; the length itself does not limit the copy.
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
        if (i == 8705) {
            byte[] bArr4 = (byte[]) obj;
            LorvevelBaseMsg lorvevelBaseMsg5 = new LorvevelBaseMsg();
            lorvevelBaseMsg5.setMessageId(LorvevelMessageID.LEAUDIO_SUBGROUP);
            LorvevelLeAudioGroup lorvevelLeAudioGroup = new LorvevelLeAudioGroup();
            // From byte 8, each subgroup holds index, five codec id bytes, a codec config length
            // and config, then a byte that when positive is followed by a BIS count and that many
            // entries of index, codec length and codec bytes. offset carries across subgroups.
            try {
                lorvevelLeAudioGroup.syncStatus = bArr4[6];
                byte subGroupCount = bArr4[7];
                // A count above 127 reads as negative, the allocation throws, and the catch pushes
                // the group with what was set before.
                lorvevelLeAudioGroup.subGroups = new LorvevelLeAudioSubGroup[subGroupCount];
                int offset = 8;
                for (int i4 = 0; i4 < subGroupCount; i4++) {
                    LorvevelLeAudioSubGroup lorvevelLeAudioSubGroup = new LorvevelLeAudioSubGroup();
                    lorvevelLeAudioSubGroup.index = bArr4[offset];
                    int codecConfigLengthIndex = offset + 6;
                    lorvevelLeAudioSubGroup.codecId = Arrays.copyOfRange(bArr4, offset + 1, codecConfigLengthIndex);
                    byte codecConfigLength = bArr4[codecConfigLengthIndex];
                    offset += 7;
                    if (codecConfigLength > 0) {
                        int codecConfigEnd = codecConfigLength + offset;
                        // The config bytes are decoded by parseCodecConfig.
                        lorvevelLeAudioSubGroup.codecConfig = parseCodecConfig(Arrays.copyOfRange(bArr4, offset, codecConfigEnd));
                        offset = codecConfigEnd;
                    }
                    byte bisFlag = bArr4[offset];
                    int next = offset + 1;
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
            // BIG sync reports byte 7 as an Integer.
            lorvevelBaseMsg6.setMsgContent(Integer.valueOf(bArr5[7]));
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg6);
            return;
        }
        if (i == 8707) {
            byte[] bArr6 = (byte[]) obj;
            LorvevelBaseMsg lorvevelBaseMsg7 = new LorvevelBaseMsg();
            lorvevelBaseMsg7.setMessageId(LorvevelMessageID.LEAUDIO_BIS_TERMINATED);
            // BIS termination reports byte 6 as an Integer.
            lorvevelBaseMsg7.setMsgContent(Integer.valueOf(bArr6[6]));
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg7);
            return;
        }
        if (i == 8713) {
            byte[] bArr7 = (byte[]) obj;
            LorvevelBaseMsg lorvevelBaseMsg8 = new LorvevelBaseMsg();
            lorvevelBaseMsg8.setMessageId(LorvevelMessageID.LEAUDIO_BIG_INFO);
            // BIG info reports whether byte 6 is non-zero.
            lorvevelBaseMsg8.setMsgContent(Boolean.valueOf(bArr7[6] != 0));
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg8);
        }
    }

    /**
     * GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS: one agent stage, module 25.
     */
    public final void queryAdaptiveEqOutOfEarStatus() {
        this.logger2.d(this.logTag, "doGetAdaptiveEqOutOfEarDetectionStatus-begin");
        AncManager ancManager = this.adaptiveEqController;
        ConcurrentLinkedQueue stageQueue = ancManager.stageQueue;
        AncChannelStage stage = new AncChannelStage(ancManager, 2);
        stage.moduleId = 25;
        stage.tag = "AdvancedStageGetAdaptiveEqOutOfEarDetectionStatus";
        stage.opcode = 2305;
        stage.expectedFlag = 91;
        stage.channel = FotaRole.AGENT;
        stageQueue.offer(stage);
        ancManager.startPollStageQueue();
        this.logger2.d(this.logTag, "doGetAdaptiveEqOutOfEarDetectionStatus-end");
    }

    /**
     * Delivers a result to the running flow: with the DeviceFlowManager lock and a running flow, a
     * StateUpdateTask on a new thread carries flow, status and message, and a sealing-with-music
     * flow also starts a DelayedStateAction thread. Without the lock or a flow the message is
     * dropped. runNextFlow is called afterwards either way.
     */
    public final void updateResult(LorvevelStatusCode lorvevelStatusCode, LorvevelBaseMsg lorvevelBaseMsg) {
        String str = this.logTag;
        LorvevelLogger lorvevelLogger = this.logger2;
        lorvevelLogger.d(str, "function = updateResult");
        ReentrantLock reentrantLock = DeviceFlowManager.lock;
        try {
            // tryLock succeeds at once when the lock is free or already held by this thread;
            // otherwise the timed try waits up to 3000 ms.
            if (reentrantLock.tryLock() || reentrantLock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                FlowRequest request = DeviceFlowManager.runningFlow;
                if (request != null) {
                    new Thread(new StateUpdateTask(this, request, lorvevelStatusCode, lorvevelBaseMsg, 4)).start();
                    DeviceCommand deviceCommand = DeviceFlowManager.runningFlow.type;
                    if (deviceCommand != null && deviceCommand == DeviceCommand.GET_SEALING_STATUS_WITH_MUSIC) {
                        new Thread(new DelayedStateAction(19, this)).start();
                    }
                }
            }
        } catch (Exception e) {
            lorvevelLogger.e(e);
        } finally {
            // The guard covers the cases where the timed try failed or threw.
            if (reentrantLock.isHeldByCurrentThread()) {
                reentrantLock.unlock();
            }
        }
        DeviceFlowManager.INSTANCE.runNextFlow();
    }

    /**
     * Answers the GET and SET full adaptive ANC status flows: a non-zero first byte fails with no
     * content, 0 reports the packet's six fields.
     */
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
        if (b != 0) {
            updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
        } else {
            // device values 10, 11 and 12 map to 1, 2 and 0; others pass through
            lorvevelBaseMsg.setMsgContent(new LorvevelFullAdaptiveAncInfo(ancTriggerPacket.firstByte == 12 ? 0 : ancTriggerPacket.firstByte == 10 ? 1 : ancTriggerPacket.firstByte == 11 ? 2 : ancTriggerPacket.firstByte, ancTriggerPacket.secondByte, ancTriggerPacket.thirdByte, ancTriggerPacket.fourthByte, ancTriggerPacket.reserved, ancTriggerPacket.lastByte));
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    /**
     * GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS: AdaptiveEqStage kind 3, module 26.
     */
    public final void querySuspendUpdateStatus() {
        this.logger2.d(this.logTag, "doGetAdaptiveEqSuspendUpdateStatus-begin");
        AncManager ancManager = this.adaptiveEqController;
        ConcurrentLinkedQueue stageQueue = ancManager.stageQueue;
        AdaptiveEqStage stage = new AdaptiveEqStage(ancManager, 3);
        stage.moduleId = 26;
        stage.tag = "AdvancedStageGetAdaptiveEqSuspendUpdateStatus";
        stage.opcode = 2305;
        stage.expectedFlag = 91;
        FotaRole role = FotaRole.AGENT;
        stageQueue.offer(stage);
        ancManager.startPollStageQueue();
        this.logger2.d(this.logTag, "doGetAdaptiveEqSuspendUpdateStatus-end");
    }

    /**
     * Answers GET_GESTURE_STATUS from flagsAll once the last expected bud replies (the agent
     * alone, else the partner). GESTURE picks all, one parity or one id; an empty parity or id
     * selection fails the flow, while 255 reports flagsAll even when empty.
     */
    @Override
    public final void notifyGetKeyMap(byte b) {
        this.logger2.d(this.logTag, "function = notifyGetKeyMap");
        FlowRequest request = DeviceFlowManager.runningFlow;
        if (request == null) {
            this.logger2.d(this.logTag, "state = mRunningFlow is null");
            return;
        }
        if (request.type == DeviceCommand.GET_GESTURE_STATUS) {
            byte id = FotaRole.AGENT.getId();
            int parity = 0;
            boolean shouldReply = true;
            if (b == id ? this.partnerExisting : b != FotaRole.PARTNER.getId()) {
                shouldReply = false;
            }
            // GESTURE is unboxed on every reply of this flow type, so the flow must carry it.
            int gestureId = (Integer) DeviceFlowManager.runningFlow.params.get("GESTURE");
            ArrayList arrayList = new ArrayList();
            // 255 requests all gestures, 254 and 253 the even and odd ids, anything else one id
            if (gestureId == 255) {
                if (shouldReply) {
                    this.logger2.d(this.logTag, "state = GetGestureInfo: return all gesture info: " + gestureListToString(AdvertisingFlags.flagsAll));
                    LorvevelGestureMsg lorvevelGestureMsg = new LorvevelGestureMsg(toGestureSettings(AdvertisingFlags.flagsAll));
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelGestureMsg);
                    return;
                }
                return;
            }
            if (gestureId == 254 || gestureId == 253) {
                if (shouldReply) {
                    if (gestureId != 254) {
                        parity = 1;
                    }
                    for (GestureEntry gestureEntry : AdvertisingFlags.flagsAll) {
                        int entryId = gestureEntry.gestureId;
                        if (entryId % 2 == parity) {
                            // Matching entries are copied, so the reply shares no GestureEntry
                            // objects with GestureStore.
                            GestureEntry gestureEntry2 = new GestureEntry();
                            gestureEntry2.gestureId = entryId;
                            gestureEntry2.actionId = gestureEntry.actionId;
                            arrayList.add(gestureEntry2);
                        }
                    }
                    if (arrayList.size() > 0) {
                        this.logger2.d(this.logTag, "state = GetGestureInfo: total gesture info: " + gestureListToString(AdvertisingFlags.flagsAll));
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
            // Single id: the first matching entry is copied and reported; no match fails the flow.
            if (shouldReply) {
                for (GestureEntry gestureEntry3 : AdvertisingFlags.flagsAll) {
                    int entryId = gestureEntry3.gestureId;
                    if (entryId == gestureId) {
                        GestureEntry gestureEntry4 = new GestureEntry();
                        gestureEntry4.gestureId = entryId;
                        gestureEntry4.actionId = gestureEntry3.actionId;
                        arrayList.add(gestureEntry4);
                        this.logger2.d(this.logTag, "state = GetGestureInfo: total gesture info: " + gestureListToString(AdvertisingFlags.flagsAll));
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

    /**
     * GET_ADVANCED_PASSTHROUGH_STATUS: one manager call; notifyAdvancedPassthroughStatus reports.
     */
    public final void queryAdvancedPassthroughStatus() {
        this.logger2.d(this.logTag, "function = doGetAdvancedPassthroughStatus-begin");
        this.agentTaskControl.getAdvancedPassthroughStatus();
        this.logger2.d(this.logTag, "function = doGetAdvancedPassthroughStatus-end");
    }

    /**
     * The ANC manager reports the filter and gain pair under this name; it is handled like the
     * MMI report in notifyAncStatus.
     */
    @Override
    public final void onAdaptiveEqValue(byte index, short value) {
        notifyAncStatus(index, value);
    }

    /**
     * Module status updates from the 1568 MMI manager and from the 158x connector carry the
     * module id already offset by 200; both are handled like the MMI progress report.
     */
    @Override
    public final void onDeviceStatus(int moduleId, byte status) {
        onProgress(moduleId, status);
    }

    /**
     * Same forwarding as onDeviceStatus.
     */
    public final void onDeviceStatusUpdate(int moduleId, byte status) {
        onProgress(moduleId, status);
    }

    /**
     * LE audio notifications (0x2200 to 0x2203 and 8713) arrive with the whole packet and are
     * parsed by onModuleDataUpdate.
     */
    public final void onLeAudioNotify(int opcode, byte[] packet) {
        onModuleDataUpdate(opcode, packet);
    }

    /**
     * Results reported by the connector and the 158x stages: with a running flow they answer
     * it, without one they go to the global listeners.
     */
    public final void notifyWithFlow(LorvevelStatusCode lorvevelStatusCode, LorvevelBaseMsg lorvevelBaseMsg) {
        updateResult(lorvevelStatusCode, lorvevelBaseMsg);
    }

    /**
     * Goes to updateGlobalResult, which pushes only its listed ids.
     */
    public final void notifyWithoutFlow(LorvevelStatusCode lorvevelStatusCode, LorvevelBaseMsg lorvevelBaseMsg) {
        updateGlobalResult(lorvevelStatusCode, lorvevelBaseMsg);
    }

    /**
     * Same as notifyWithFlow: straight to updateResult.
     */
    public final void notifyResult(LorvevelStatusCode lorvevelStatusCode, LorvevelBaseMsg lorvevelBaseMsg) {
        updateResult(lorvevelStatusCode, lorvevelBaseMsg);
    }
}
