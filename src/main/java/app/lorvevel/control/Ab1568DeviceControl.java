/*
 * Turns the device control API calls for one earbud or headset into queued device commands, and
 * turns the device's replies back into result messages. Most request methods only wrap their
 * arguments in a FlowRequest and add it to DeviceFlowManager. When that flow becomes the running
 * flow, runFlow hands it to one of three managers (mmiFlow, mmiMgr, ancFlow), which all share one
 * DeviceLink. The managers call back into this object, and each callback checks
 * DeviceFlowManager.runningFlow to decide whether the reply finishes the current request. If it
 * does, updateResult hands the message to a new thread and starts the next flow. Unsolicited
 * notifications come in through onProgress, onDeviceStatus and onModuleDataUpdate and are pushed
 * through updateGlobalResult without touching the queue; fields and the static gesture lists in
 * AdvertisingFlags carry state between callbacks, so several flows rely on replies arriving in the
 * order their stages were queued.
 */
package app.lorvevel.control;

import android.util.Log;

import app.anc.AncListener;
import app.anc.AncListenerMgr;
import app.anc.AncManager;
import app.anc2.AncCoefManager;
import app.anc2.AncTriggerPacket;
import app.anc2.AncUserTriggerSettings;
import app.anc2.EnvironmentDetectionData;
import connection.BleConnection;
import connection.EdrLinkCreator;
import app.device.ConnectionFactory;
import gesture.GestureEntry;
import app.ble.flags.AdvertisingFlags;
import logging.LogHelper;
import app.gartevik.DeviceLink;
import app.lorvevel.mmi.LorvevelMmiConnector;
import app.lorvevel.mmi.MmiListener;
import app.callback.MmiEventCallback;
import app.mmi2.MmiManager;
import app.mmi3.DeviceNameStage;
import app.mmi3.MmiStage;
import app.mmi3.LengthQueryCommand;
import role.FotaRole;
import app.mmi.MmiStageFindMe;
import app.mmi.MmiStageSendData;
import app.mmi.NvKeyWriteStage;
import app.mmi.RelayStatusStage;
import app.mmi.MmiStageDispatch;
import app.popup.StateUpdateTask;
import util.ByteUtils;

import com.lorvevel.libNativeAnc1568.NativeAnc1568;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelOTAInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One object receives the callbacks of all three managers created in the constructor, because it
 * implements each of their listener interfaces. Replies from the MMI connector, the MMI manager
 * and the ANC manager therefore share the fields below, and they are told apart only through the
 * running flow's type.
 */
public final class Ab1568DeviceControl extends SdkBaseControl implements LorvevelDeviceControl, MmiListener, listener.MmiListener, AncListener {
    public final String TAG = "AB1568DeviceControl";
    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    /**
     * Last find-me channel and behavior, copied from the request params when the find-me stage
     * succeeds. GET_FIND_MY_BUDS answers from these without asking the device, so both read 0
     * until a set has succeeded. volatile makes writes from callback threads visible to other
     * threads.
     */
    public volatile int mChannel = 0;
    public volatile int mBehavior = 0;
    /**
     * True when the agent bud is the right one, as reported by notifyAgentIsRight. It decides
     * which payload byte is the right ear in sealing results and swaps agent and partner values in
     * environment messages. It also decides which gesture parity belongs to the partner in the
     * gesture set and reset flows.
     */
    public volatile boolean mIsAgentRight = false;
    /**
     * Cached partner presence, written by notifyPartnerIsExisting and by pushed TWS_STATUS
     * messages, and mirrored into DeviceFlowManager.INSTANCE.busy. Flows read it to decide whether
     * to queue partner commands, which callback is the last expected reply, and whether to cancel
     * with a partner error.
     */
    public volatile boolean mIsPartnerExisting = false;
    /**
     * Multi-AI bookkeeping. The multi-AI set branch of runFlow clears mIsCommandNV and records the
     * requested index in AiIndex. notifyReloadNv sets mIsCommandNV when the partner's reload
     * succeeds, and only then, or when there is no partner, does the agent's reload finish the
     * flow. VaIndex holds the agent's reported index so the partner's reply can be compared with
     * it.
     */
    public volatile boolean mIsCommandNV = false;
    public volatile int AiIndex = 0;
    public volatile int VaIndex = 0;
    /**
     * Sidetone state from onSubCommandResult, held until notifySidetoneLevel combines it with the
     * level.
     */
    public boolean mIsSidetoneOn = false;
    /**
     * Result of terminateUserTrigger, taken when stopAncUserTrigger is called. The queued stop
     * flow reports success only if this is true.
     */
    public boolean mUserTriggerOn = false;
    /**
     * A single cached settings object that notifyAncStatus, notifyGetPassThruGain, onProgress,
     * onBytes and the ANC set flow all write. Flow results put this same instance into their list,
     * so a listener that keeps it sees later changes.
     */
    public final LorvevelAncSettings ancSettings = new LorvevelAncSettings();
    /**
     * Ear canal state for the current get or set flow. The get flow replaces it with a new object,
     * the set flow writes only the requested on-off into it, and notifyAncStatus and
     * onEarCanalCompensationStatus fill in the filters. onIdle reads it to finish the set.
     */
    public LorvevelEarCanalCompensationInfo earCanalCompensationInfo = new LorvevelEarCanalCompensationInfo();
    /**
     * The agent comes from the connector passed in. The partner is created empty here and gets its
     * name, version, battery, role and ids only from device replies.
     */
    public final LorvevelDevice agentDevice;
    public final LorvevelDevice partnerDevice;
    /**
     * mmiFlow and mmiMgr carry MMI commands and ancFlow carries ANC commands. All three are built
     * on the same DeviceLink and report back to this object.
     */
    public final LorvevelMmiConnector mmiFlow;
    public final MmiManager mmiMgr;
    public final AncManager ancFlow;

    /**
     * Looks up the DeviceLink for the agent's target address through the connector, which must be
     * a ConnectionFactory, and builds the three managers on it. The partner copies the agent's
     * preferred protocol, so both entries describe the same connection type.
     */
    public Ab1568DeviceControl(LorvevelMmiConnector curInstance) {
        this.agentDevice = (LorvevelDevice) curInstance.device;
        String targetAddr = this.agentDevice.getTargetAddr();
        DeviceLink linkMgr = ((ConnectionFactory) curInstance.connector).getDeviceLink(targetAddr);
        this.partnerDevice = new LorvevelDevice();
        this.partnerDevice.setPreferredProtocol(this.agentDevice.getPreferredProtocol());
        if (this.agentDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) {
            BleConnection bleFlow = new BleConnection(this.agentDevice.getTargetAddr());
        } else {
            EdrLinkCreator edrCreator = new EdrLinkCreator(this.agentDevice.getTargetAddr());
        }
        this.mmiFlow = new LorvevelMmiConnector(linkMgr);
        // Each manager registers this object as its listener under one shared key, so every reply
        // on this link comes back to the callbacks below.
        this.mmiFlow.addListener("AB1568DeviceControl", this);
        this.mmiFlow.initialized = true;
        this.mmiMgr = new MmiManager(linkMgr);
        this.mmiMgr.addListener("AB1568DeviceControl", this);
        this.mmiMgr.stageRunning = true;
        this.ancFlow = new AncManager(linkMgr);
        this.ancFlow.addListener("AB1568DeviceControl", this);
        this.ancFlow.isBusy = true;
    }

    /**
     * Adaptive EQ events are ignored; the matching request methods only log that the feature is
     * not supported.
     */
    @Override
    public void onAdaptiveEqIndex(FotaRole role, byte status) {
    }

    /**
     * Turns a leakage-detection reply into a SEALING_STATUS result for the running flow, which the
     * sealing get branch starts with queueTimedRead. Nothing is sent unless status is 0 and the
     * payload is exactly three bytes starting with 1.
     */
    @Override
    public void notifyLeakageDetectionStatus(byte[] payload, byte status) {
        this.logger.d(this.TAG, "function = notifyLeakageDetectionStatus");
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
            return;
        }
        if (status != 0) {
            return;
        }
        // Byte 1 is the agent's value and byte 2 the partner's, and mIsAgentRight maps them to
        // ears. Example: with the agent on the right, payload {1, 40, 55} gives right 40 and left
        // 55. With the agent on the left, the same payload gives left 40 and right 55.
        if (payload[0] == 1 && payload.length == 3) {
            LorvevelSealingInfo sealingInfo = new LorvevelSealingInfo();
            if (this.mIsAgentRight) {
                sealingInfo.setRightSealing(payload[1] != 0 ? payload[1] : (byte) 0);
                sealingInfo.setLeftSealing(payload[2] != 0 ? payload[2] : (byte) 0);
            } else {
                sealingInfo.setLeftSealing(payload[1] != 0 ? payload[1] : (byte) 0);
                sealingInfo.setRightSealing(payload[2] != 0 ? payload[2] : (byte) 0);
            }
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.SEALING_STATUS);
            baseMsg.setMsgContent(sealingInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    /**
     * Reports STATUS_TIMEOUT for the running flow, using the flow's messageId and a "TIMEOUT: "
     * text that names its command. Through updateResult the queue then moves on to the next flow.
     */
    @Override
    public void onResponseTimeout() {
        LorvevelBaseMsg baseMsg;
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
            return;
        }
        if (DeviceFlowManager.runningFlow != null) {
            this.logger.d(this.TAG, "error = onResponseTimeout: " + DeviceFlowManager.runningFlow.type);
            LorvevelBaseMsg baseMsg2 = new LorvevelBaseMsg();
            baseMsg2.setMessageId(DeviceFlowManager.runningFlow.messageId);
            baseMsg2.setMsgContent("TIMEOUT: " + DeviceFlowManager.runningFlow.type);
            baseMsg = baseMsg2;
        } else {
            baseMsg = null;
        }
        updateResult(LorvevelStatusCode.STATUS_TIMEOUT, baseMsg);
    }

    /**
     * Called when a named stage has got its expected reply. The stage's simple class name picks
     * which flow result to build. Stages not listed here finish nothing, and their flows end
     * through other callbacks.
     */
    @Override
    public void OnRespSuccess(String stage) {
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
            return;
        }
        // Find-me success: the requested channel and behavior are kept in fields so a later
        // getFindMyBuds can report them, and the same values are returned now.
        if (stage.equals(MmiStageFindMe.class.getSimpleName())) {
            this.logger.d(this.TAG, "state = OnRespSuccess - MmiStageFindMe");
            LorvevelMyBudsInfo budsInfo = new LorvevelMyBudsInfo();
            if (DeviceFlowManager.runningFlow != null) {
                this.mChannel = (Integer) DeviceFlowManager.runningFlow.params.get("DEVICE_CHANNEL");
                this.mBehavior = (Integer) DeviceFlowManager.runningFlow.params.get("BEHAVIOR");
                budsInfo.setTargetDeviceChannel(this.mChannel);
                budsInfo.setBehavior(this.mBehavior);
            }
            LorvevelMyBudsMsg baseMsg2 = new LorvevelMyBudsMsg(budsInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg2);
        } else if (!this.mIsPartnerExisting && stage.equals(MmiStageSendData.class.getSimpleName())) {
            LorvevelBaseMsg baseMsg3 = LogHelper.createMsg(this.logger, this.TAG, "state = OnRespSuccess - SetClassicDeviceName");
            baseMsg3.setMessageId(LorvevelMessageID.DEVICE_NAME);
            if (DeviceFlowManager.runningFlow != null) {
                baseMsg3.setMsgContent((String) DeviceFlowManager.runningFlow.params.get("DEVICE_NAME"));
            }
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg3);
        } else if (this.mIsPartnerExisting && stage.equals(RelayStatusStage.class.getSimpleName())) {
            LorvevelBaseMsg baseMsg4 = LogHelper.createMsg(this.logger, this.TAG, "state = OnRespSuccess - SetClassicDeviceNameRelay");
            baseMsg4.setMessageId(LorvevelMessageID.DEVICE_NAME);
            if (DeviceFlowManager.runningFlow != null) {
                baseMsg4.setMsgContent((String) DeviceFlowManager.runningFlow.params.get("DEVICE_NAME"));
            }
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg4);
        } else if (stage.equals(NvKeyWriteStage.class.getSimpleName())) {
            this.logger.d(this.TAG, "state = OnRespSuccess - MmiStage_WriteNV");
            if (DeviceFlowManager.runningFlow.type == DeviceCommand.SET_ANC_SETTINGS) {
                LinkedList<LorvevelAncSettings> ancSettingsList = new LinkedList<>();
                ancSettingsList.add(this.ancSettings);
                LorvevelAncStatusMsg baseMsg5 = new LorvevelAncStatusMsg(ancSettingsList);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg5);
            }
        }
    }

    /**
     * A stopped stage fails the running flow with STATUS_FAIL and "FAIL: " plus the reason.
     * Without a running flow, only the log line remains.
     */
    @Override
    public void onStopped(String reason) {
        LorvevelBaseMsg baseMsg;
        String msg = LogHelper.format("function = onStopped: ", reason);
        this.logger.d(this.TAG, msg);
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
            return;
        }
        if (DeviceFlowManager.runningFlow != null) {
            this.logger.d(this.TAG, "onStopped: " + DeviceFlowManager.runningFlow.type);
            LorvevelBaseMsg baseMsg2 = new LorvevelBaseMsg();
            baseMsg2.setMessageId(DeviceFlowManager.runningFlow.messageId);
            baseMsg2.setMsgContent("FAIL: " + reason);
            baseMsg = baseMsg2;
        } else {
            baseMsg = null;
        }
        updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }

    /**
     * Auto-pause reply. No running-flow check is made here, so when nothing is running
     * updateResult drops the message and only advances the queue. Any status other than the
     * failure value becomes true unless it is 0.
     */
    @Override
    public void onIrOnOff(byte status) {
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.AUTO_PAUSE);
        // 0xFF reports a failed query
        if (status == -1) {
            updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
        } else {
            baseMsg.setMsgContent(Boolean.valueOf(status != 0));
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    @Override
    public void onAdaptiveEqOutOfEarDetectionStatus(FotaRole roleType, byte status) {
    }

    /**
     * Handles replies to the environment-detection status query. For the status get and set flows,
     * status 0 finishes the flow with isOn as an Integer. Other codes become a failure text,
     * starting from the "Please turn on ANC." default that code 1 keeps. Example: status 4 fails
     * with "Please turn off PassThrough.", and status 7 fails with "unknown error".
     */
    @Override
    public void onEnvironmentDetectionStatus(byte status, byte isOn) {
        String errorMsg = "Please turn on ANC.";
        if (DeviceFlowManager.runningFlow != null && (DeviceFlowManager.runningFlow.type == DeviceCommand.GET_ENVIRONMENT_DETECTION_STATUS || DeviceFlowManager.runningFlow.type == DeviceCommand.SET_ENVIRONMENT_DETECTION_STATUS)) {
            LorvevelBaseMsg baseMsg2 = new LorvevelBaseMsg();
            baseMsg2.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
            if (status == 0) {
                baseMsg2.setMsgContent(Integer.valueOf(isOn));
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg2);
            } else {
                switch (status) {
                    case 1:
                        break;
                    case 2:
                        errorMsg = "Please check partner status.";
                        break;
                    case 3:
                        errorMsg = "Please check feature enable status.";
                        break;
                    case 4:
                        errorMsg = "Please turn off PassThrough.";
                        break;
                    default:
                        errorMsg = "unknown error";
                        break;
                }
                baseMsg2.setMsgContent(errorMsg);
                updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg2);
            }
        } else if (DeviceFlowManager.runningFlow != null && DeviceFlowManager.runningFlow.type == DeviceCommand.GET_ENVIRONMENT_DETECTION_INFO) {
            // During an info get, the status query runs before the detection query, so only an
            // error is reported here. A status of 0 sends nothing, and the flow waits for
            // onEnvironmentDetectionInfo.
            LorvevelBaseMsg baseMsg3 = new LorvevelBaseMsg();
            baseMsg3.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            if (status != 0) {
                switch (status) {
                    case 1:
                        break;
                    case 2:
                        errorMsg = "Please check partner status.";
                        break;
                    case 3:
                        errorMsg = "Please check feature enable status.";
                        break;
                    case 4:
                        errorMsg = "Please turn off PassThrough.";
                        break;
                    default:
                        errorMsg = "unknown error";
                        break;
                }
                baseMsg3.setMsgContent(errorMsg);
                updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg3);
            }
        }
    }

    /**
     * Called when the ANC manager goes idle. Whatever the log text says, it finishes three ANC
     * flows chosen by type; other flow types get nothing here.
     */
    @Override
    public void onIdle() {
        this.logger.d(this.TAG, "OnAncTurnOn");
        if (DeviceFlowManager.runningFlow != null && DeviceFlowManager.runningFlow.type == DeviceCommand.RESTORE_ANC_USER_TRIGGER_COEF) {
            // Restore reports status 1 and update reports status 0. Both put
            // AncCoefManager.retryCount, read at this moment, into the filter field.
            LorvevelAncUserTriggerSettings ancUserTriggerSettings = new LorvevelAncUserTriggerSettings();
            ancUserTriggerSettings.setStatus(1);
            ancUserTriggerSettings.setFilter(AncCoefManager.retryCount);
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            baseMsg.setMsgContent(ancUserTriggerSettings);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else if (DeviceFlowManager.runningFlow != null && DeviceFlowManager.runningFlow.type == DeviceCommand.UPDATE_ANC_USER_TRIGGER_COEF) {
            // The update result echoes the thresholds and coefficient arrays from the request
            // params, not values read from the device.
            LorvevelAncUserTriggerSettings ancUserTriggerSettings2 = new LorvevelAncUserTriggerSettings();
            ancUserTriggerSettings2.setStatus(0);
            ancUserTriggerSettings2.setFilter(AncCoefManager.retryCount);
            ancUserTriggerSettings2.setLeftAncOffset((Integer) DeviceFlowManager.runningFlow.params.get("LEFT_USER_UNAWARE_THRESHOLD"));
            ancUserTriggerSettings2.setRightAncOffset((Integer) DeviceFlowManager.runningFlow.params.get("RIGHT_USER_UNAWARE_THRESHOLD"));
            ancUserTriggerSettings2.setLeftAncData((byte[]) DeviceFlowManager.runningFlow.params.get("LEFT_USER_TRIGGER_COEF"));
            ancUserTriggerSettings2.setRightAncData((byte[]) DeviceFlowManager.runningFlow.params.get("RIGHT_USER_TRIGGER_COEF"));
            LorvevelBaseMsg baseMsg2 = new LorvevelBaseMsg();
            baseMsg2.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            baseMsg2.setMsgContent(ancUserTriggerSettings2);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg2);
        } else if (DeviceFlowManager.runningFlow != null && DeviceFlowManager.runningFlow.type == DeviceCommand.SET_EAR_CANAL_COMPENSATION_STATUS) {
            LorvevelBaseMsg baseMsg3 = new LorvevelBaseMsg();
            // The shared earCanalCompensationInfo object has its filter field overwritten and is
            // then sent as it is.
            baseMsg3.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
            // Reports the compensation filter when compensation was requested on, else the default
            // filter. Both are UI ordinals from onEarCanalCompensationStatus.
            int ancFilter = this.earCanalCompensationInfo.getEarCanalCompensationOnOff() == 1 ? this.earCanalCompensationInfo.getEarCanalCompensationFilter() : this.earCanalCompensationInfo.getDefaultFilter();
            this.earCanalCompensationInfo.setFilter(ancFilter);
            baseMsg3.setMsgContent(this.earCanalCompensationInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg3);
        } else if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
        }
    }

    /**
     * Logs only; flows finish through the reply callbacks, not here.
     */
    @Override
    public void onFinished() {
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
        }
    }

    @Override
    public void onTelIdData(byte[] payload) {
    }

    @Override
    public void onLengthQueryData(byte[] payload) {
    }

    /**
     * Reports the coefficients from a running user trigger, but only while a
     * START_ANC_USER_TRIGGER flow runs. Field mapping: mode goes to status and thresholdLow to
     * filter. thresholdHigh and firstPayload go to the left offset and data, and holdTime and
     * secondPayload to the right ones. The coefficient update branch of runFlow uses the same
     * pairing in reverse.
     */
    @Override
    public void onUserTriggerCoefUpdate(AncUserTriggerSettings coef) {
        if (DeviceFlowManager.runningFlow == null || DeviceFlowManager.runningFlow.type != DeviceCommand.START_ANC_USER_TRIGGER) {
            return;
        }
        LorvevelAncUserTriggerSettings ancUserTriggerSettings = new LorvevelAncUserTriggerSettings();
        ancUserTriggerSettings.setStatus(coef.mode);
        ancUserTriggerSettings.setFilter(coef.thresholdLow);
        ancUserTriggerSettings.setLeftAncOffset(coef.thresholdHigh);
        ancUserTriggerSettings.setLeftAncData(coef.firstPayload);
        ancUserTriggerSettings.setRightAncOffset(coef.holdTime);
        ancUserTriggerSettings.setRightAncData(coef.secondPayload);
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
        baseMsg.setMsgContent(ancUserTriggerSettings);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        // After the result is sent, an EnvironmentDetectionData built from constant bytes is
        // published through AncListenerMgr under module id 300. Keep these constants as they are.
        double _userTriggerVer = ByteUtils.toShortValue((byte) 0, (byte) 0) / 100.0d;
        double _engV = ByteUtils.toShortValue((byte) 0, (byte) 0) / 100.0d;
        short _headerPar = ByteUtils.toShortValue((byte) 0, (byte) 0);
        short _userParMkii = ByteUtils.toShortValue((byte) 32, (byte) -84);
        EnvironmentDetectionData environmentDetectionData = new EnvironmentDetectionData(0, _userTriggerVer, _engV, _headerPar, _userParMkii);
        this.logger.d(this.TAG, "notifyUpdateDeviceData: module id = 300");
        AncListenerMgr.getInstance().notifyModuleData(300, environmentDetectionData);
    }

    @Override
    public void onWindInfo(byte[] nRawData, byte nChannel) {
    }

    /**
     * Stores each bud's level and finishes GET_BATTERY_INFO on the last expected reply: the
     * agent's when there is no partner, the partner's otherwise. Example with a partner: agent 80
     * is stored and no message is sent, then partner 65 sends master 80 and slave 65. Levels are
     * cached even while another flow runs.
     */
    @Override
    public void onBattery(byte role, byte level) {
        this.logger.d(this.TAG, LogHelper.formatBatteryLog(role, level, "function = OnBattery: role: ", "; level: "));
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
            return;
        }
        FotaRole agent = FotaRole.AGENT;
        // isNeedToSyncInfo marks the final reply of the query. It is true for an agent reply only
        // when there is no partner, and true for a partner reply.
        boolean isNeedToSyncInfo = role == agent.getId() ? !this.mIsPartnerExisting : role == FotaRole.PARTNER.getId();
        if (role == agent.getId()) {
            this.agentDevice.setBatteryInfo(level);
            if (isNeedToSyncInfo) {
                // Without a partner, the slave level is set to -1 so no stale partner value is
                // reported.
                this.partnerDevice.setBatteryInfo(-1);
            }
        } else {
            this.partnerDevice.setBatteryInfo(level);
        }
        if (isNeedToSyncInfo && DeviceFlowManager.runningFlow.type == DeviceCommand.GET_BATTERY_INFO) {
            LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
            batteryInfo.setMasterLevel(this.agentDevice.getBatteryInfo());
            batteryInfo.setSlaveLevel(this.partnerDevice.getBatteryInfo());
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            baseMsg.setMsgContent(batteryInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    @Override
    public void notifySetNotificationActivation(byte role) {
    }

    /**
     * Answers GET_GESTURE_STATUS from AdvertisingFlags.flagsAll, which the gesture get branch
     * cleared and the key-map query has refilled. Only the final expected role answers (the same
     * rule as onBattery); earlier replies do nothing. The GESTURE param picks the answer: 255
     * returns all entries, 254 or 253 one parity, and any other value a single id.
     */
    @Override
    public void notifyGetKeyMap(byte role) {
        this.logger.d(this.TAG, "function = notifyGetKeyMap");
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "error = mRunningFlow is null");
            return;
        }
        if (DeviceFlowManager.runningFlow.type == DeviceCommand.GET_GESTURE_STATUS) {
            byte agentId = FotaRole.AGENT.getId();
            int parity = 0;
            boolean isNeedToSyncInfo = role == agentId ? !this.mIsPartnerExisting : role == FotaRole.PARTNER.getId();
            int targetGestureId = (Integer) DeviceFlowManager.runningFlow.params.get("GESTURE");
            ArrayList<GestureEntry> selectInfo = new ArrayList<>();
            if (targetGestureId == 255) {
                if (isNeedToSyncInfo) {
                    // All entries are returned as they are; an empty list still finishes with
                    // success.
                    this.logger.d(this.TAG, "state = GetGestureInfo: return all gesture info: " + toGestureInfoString(AdvertisingFlags.flagsAll));
                    LorvevelGestureMsg baseMsg = new LorvevelGestureMsg(toGestureSettingsList(AdvertisingFlags.flagsAll));
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
                }
            } else if (targetGestureId != 254 && targetGestureId != 253) {
                if (isNeedToSyncInfo) {
                    // Each match is copied into a new GestureEntry, so the result does not share
                    // entries with flagsAll. The first match ends the search.
                    for (GestureEntry data : AdvertisingFlags.flagsAll) {
                        int gestureId = data.gestureId;
                        if (gestureId == targetGestureId) {
                            GestureEntry newData = new GestureEntry();
                            newData.gestureId = gestureId;
                            newData.actionId = data.actionId;
                            selectInfo.add(newData);
                            this.logger.d(this.TAG, "state = GetGestureInfo: total gesture info: " + toGestureInfoString(AdvertisingFlags.flagsAll));
                            this.logger.d(this.TAG, "state = GetGestureInfo: returned gesture info: " + toGestureInfoString(selectInfo));
                            LorvevelGestureMsg baseMsg2 = new LorvevelGestureMsg(toGestureSettingsList(selectInfo));
                            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg2);
                            return;
                        }
                    }
                    // No entry has the requested id, so the flow fails with STATUS_FAIL.
                    this.logger.d(this.TAG, "error = notifyGetGestureInfo: It can't get corresponding gesture action id.");
                    failFlow(DeviceFlowManager.runningFlow, "It can't get corresponding gesture action id.");
                }
            } else if (isNeedToSyncInfo) {
                // 254 selects even gesture ids, 253 odd ones
                if (targetGestureId != 254) {
                    parity = 1;
                }
                // Example: entries with ids 0, 1, 2 and 3 and target 254 give ids 0 and 2; target
                // 253 gives 1 and 3. An empty selection fails the same way as a missing id.
                for (GestureEntry data2 : AdvertisingFlags.flagsAll) {
                    int gestureId = data2.gestureId;
                    if (gestureId % 2 == parity) {
                        GestureEntry newData2 = new GestureEntry();
                        newData2.gestureId = gestureId;
                        newData2.actionId = data2.actionId;
                        selectInfo.add(newData2);
                    }
                }
                if (selectInfo.size() > 0) {
                    this.logger.d(this.TAG, "state = GetGestureInfo: total gesture info: " + toGestureInfoString(AdvertisingFlags.flagsAll));
                    this.logger.d(this.TAG, "state = GetGestureInfo: returned gesture info: " + toGestureInfoString(selectInfo));
                    LorvevelGestureMsg baseMsg3 = new LorvevelGestureMsg(toGestureSettingsList(selectInfo));
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg3);
                    return;
                }
                this.logger.d(this.TAG, "error = notifyGetGestureInfo: It can't get corresponding gesture action id.");
                failFlow(DeviceFlowManager.runningFlow, "It can't get corresponding gesture action id.");
            }
        }
    }

    /**
     * Builds a log string of gesture and action pairs; null or an empty list gives "null".
     * Example: entries (1,5) and (2,7) give "<GestureID,ActionID> <1,5> <2,7> ".
     */
    public final String toGestureInfoString(ArrayList<GestureEntry> flagsAll) {
        String result;
        if (flagsAll != null && flagsAll.size() != 0) {
            result = "<GestureID,ActionID> ";
            for (GestureEntry data : flagsAll) {
                result = result + "<" + data.gestureId + "," + data.actionId + "> ";
            }
        } else {
            result = "null";
        }
        return result;
    }

    /**
     * Copies API gesture settings into GestureEntry objects, keeping the order. The list must not
     * be null. toGestureSettingsList below does the reverse.
     */
    public final ArrayList<GestureEntry> toGestureInfoList(List<LorvevelGestureSettings> gestureSettingsList) {
        ArrayList<GestureEntry> gestureInfoList = new ArrayList<>();
        for (int i = 0; i < gestureSettingsList.size(); i++) {
            gestureInfoList.add(new GestureEntry(gestureSettingsList.get(i).getGestureId(), gestureSettingsList.get(i).getActionId()));
        }
        return gestureInfoList;
    }

    /**
     * Builds API settings from entries, keeping the order. Every gesture result sent to listeners
     * goes through this.
     */
    public final ArrayList<LorvevelGestureSettings> toGestureSettingsList(ArrayList<GestureEntry> gestureInfoList) {
        ArrayList<LorvevelGestureSettings> gestureSettingsList = new ArrayList<>();
        for (int i = 0; i < gestureInfoList.size(); i++) {
            gestureSettingsList.add(new LorvevelGestureSettings(gestureInfoList.get(i).gestureId, gestureInfoList.get(i).actionId));
        }
        return gestureSettingsList;
    }

    /**
     * Finishes the gesture set and reset flows and the multi-AI set flow after the device reloads
     * its NV; other flow types are ignored. For gestures the final-role rule of onBattery applies,
     * and a final reply with enabled false fails the flow.
     */
    @Override
    public void notifyReloadNv(boolean enabled, byte status) {
        this.logger.d(this.TAG, "function = notifyReloadNv");
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
            return;
        }
        if (DeviceFlowManager.runningFlow.type == DeviceCommand.SET_GESTURE_STATUS || DeviceFlowManager.runningFlow.type == DeviceCommand.RESET_GESTURE_STATUS) {
            LogHelper.logRoleGesture(status, new StringBuilder().append("function = notifyReloadNv: SetGestureInfo status: ").append(enabled).append("; role: "), this.logger, this.TAG);
            if (status == FotaRole.AGENT.getId() ? !this.mIsPartnerExisting : status == FotaRole.PARTNER.getId()) {
                if (!enabled) {
                    String msg = "SetGestureInfo has wrong status =" + enabled;
                    LogHelper.logError("error = notifySetGestureInfo: ", msg, this.logger, this.TAG);
                    failFlow(DeviceFlowManager.runningFlow, msg);
                    return;
                }
                // On success, the list just written becomes the read cache. After this assignment
                // both static fields refer to the same list object, so clearing one empties the
                // other until a new list is assigned.
                AdvertisingFlags.flagsAll = AdvertisingFlags.flagsExtra;
                LorvevelGestureMsg baseMsg = new LorvevelGestureMsg(toGestureSettingsList(AdvertisingFlags.flagsExtra));
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            }
        } else if (DeviceFlowManager.runningFlow != null && DeviceFlowManager.runningFlow.type == DeviceCommand.SET_MULTI_AI_STATUS) {
            // When a partner exists, multi-AI needs the partner's success first. The partner reply
            // sets mIsCommandNV, and the agent reply then finishes the flow with AiIndex. Any
            // other order, or a reply with enabled false, fails the flow. Example without a
            // partner: one agent reply with enabled true finishes at once.
            if (status == FotaRole.PARTNER.getId() && enabled) {
                this.mIsCommandNV = true;
            } else if (status == FotaRole.AGENT.getId() && enabled && (!this.mIsPartnerExisting || this.mIsCommandNV)) {
                LorvevelBaseMsg baseMsg2 = new LorvevelBaseMsg();
                baseMsg2.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                baseMsg2.setMsgContent(Integer.valueOf(this.AiIndex));
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg2);
            } else {
                this.logger.d(this.TAG, "error = notifyReloadNv: Set AI setting then reload Nv failed.");
                failFlow(DeviceFlowManager.runningFlow, "Set AI setting then reload Nv failed.");
            }
        }
    }

    /**
     * Stores the version on the matching device without sending a result; the device-info flow
     * finishes later in onNamedPair.
     */
    @Override
    public void notifyFwVersion(byte role, String version) {
        String msg = "function = notifyFwVersion: role: " + ((int) role) + "; version: " + version;
        this.logger.d(this.TAG, msg);
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
            return;
        }
        if (role == FotaRole.AGENT.getId()) {
            this.agentDevice.setFirmwareVer(version);
        } else {
            this.partnerDevice.setFirmwareVer(version);
        }
    }

    /**
     * The cache and DeviceFlowManager.INSTANCE.busy are updated before the running-flow check, so
     * the value is kept even when no request is waiting. Only a TWS status flow gets a result.
     */
    @Override
    public void notifyPartnerIsExisting(boolean isExisting) {
        this.logger.d(this.TAG, "function = notifyPartnerIsExisting");
        this.mIsPartnerExisting = isExisting;
        DeviceFlowManager.INSTANCE.busy = this.mIsPartnerExisting;
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
            return;
        }
        if (DeviceFlowManager.runningFlow.type == DeviceCommand.GET_TWS_CONNECT_STATUS) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
            baseMsg.setMsgContent(Boolean.valueOf(this.mIsPartnerExisting));
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    /**
     * Custom command response: the raw payload is sent under SEND_CUSTOM_CMD without checking the
     * flow type.
     */
    @Override
    public void onPayload(byte[] payload) {
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
        baseMsg.setMsgContent(payload);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    /**
     * A nonzero status fails the share-mode set with the status text; 0 reports STATE_SET_SUCCESS.
     */
    @Override
    public void onSetShareModeStatus(byte status) {
        this.logger.d(this.TAG, "function = notifySetShareModeStatus: " + ByteUtils.statusToString(status));
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "error = mRunningFlow is null");
        } else if (status != 0) {
            failFlow(DeviceFlowManager.runningFlow, "Failed to set share mode: status= " + ByteUtils.statusToString(status));
        } else {
            LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(LorvevelShareModeInfo.ShareModeState.STATE_SET_SUCCESS);
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
            baseMsg.setMsgContent(shareModeInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    /**
     * Delivers a flow result, then always starts the next flow. The lock is tried at once, then
     * for up to 3000 ms. Once it is held, the running flow gets a StateUpdateTask on a new thread,
     * so the listener runs outside this call and possibly after runNextFlow has begun the next
     * flow. If the lock is not acquired, no flow is running, or an exception occurs, the message
     * is dropped but the queue still advances.
     */
    public final void updateResult(LorvevelStatusCode statusCode, LorvevelBaseMsg baseMsg) {
        this.logger.d(this.TAG, "function = updateResult");
        boolean isLocked = false;
        try {
            ReentrantLock lock = DeviceFlowManager.lock;
            isLocked = lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS);
            if (isLocked) {
                // runningFlow is read once under the lock, so the null check and the task see the
                // same flow.
                FlowRequest runningFlow = DeviceFlowManager.runningFlow;
                if (runningFlow != null) {
                    new Thread(new StateUpdateTask(this, runningFlow, statusCode, baseMsg, 3)).start();
                }
            }
        } catch (Exception e) {
            this.logger.e(e);
        } finally {
            // The lock is released only if it was acquired, because unlocking a ReentrantLock that
            // this thread does not hold throws IllegalMonitorStateException.
            if (isLocked) {
                DeviceFlowManager.lock.unlock();
            }
        }
        // This call sits outside the lock and the try block, so the queue advances even when
        // delivery failed.
        DeviceFlowManager.INSTANCE.runNextFlow();
    }

    /**
     * Handles unsolicited module notifications. type is compared with LorvevelNotifyModuleId
     * values, and each known type is pushed through updateGlobalResult, which does not end a flow.
     * Unknown types are ignored.
     */
    @Override
    public void onProgress(int type, int data) {
        if (type == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
            // ANC status: data is the firmware filter index. It is cached, mapped to a UI ordinal,
            // and sent in a new settings object. The gain is the cached ANC gain for ANC1 to ANC4,
            // the cached passthrough gain for PassThrough1 to 3, and 0.0 otherwise. Example: data
            // 10 maps to PassThrough2 and carries the passthrough gain; data 5 maps to
            // HybridPassThrough1 and carries 0.0.
            this.ancSettings.setAncPassthruFilter(data);
            int index = currentAncFilterOrdinal();
            LinkedList<LorvevelAncSettings> list = new LinkedList<>();
            LorvevelAncSettings setting = new LorvevelAncSettings();
            setting.setFilter(index);
            if (index == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal() || index == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal() || index == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal() || index == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
                setting.setGain(this.ancSettings.getAncGain());
            } else if (index == LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal() || index == LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal() || index == LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()) {
                setting.setGain(this.ancSettings.getPassthruGain());
            } else {
                setting.setGain(0.0d);
            }
            list.add(setting);
            LorvevelAncStatusMsg baseMsg = new LorvevelAncStatusMsg(list);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else if (type == LorvevelNotifyModuleId.NOTIFY_AGENT_BATTERY.getValue()) {
            // Each battery notification carries only one level; the other two fields are set to
            // -1.
            LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
            batteryInfo.setMasterLevel(data);
            batteryInfo.setSlaveLevel(-1);
            batteryInfo.setBoxLevel(-1);
            LorvevelBaseMsg baseMsg2 = new LorvevelBaseMsg();
            baseMsg2.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            baseMsg2.setMsgContent(batteryInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg2);
        } else if (type == LorvevelNotifyModuleId.NOTIFY_PARTNER_BATTERY.getValue()) {
            LorvevelBatteryInfo batteryInfo2 = new LorvevelBatteryInfo();
            batteryInfo2.setMasterLevel(-1);
            batteryInfo2.setSlaveLevel(data);
            batteryInfo2.setBoxLevel(-1);
            LorvevelBaseMsg baseMsg3 = new LorvevelBaseMsg();
            baseMsg3.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            baseMsg3.setMsgContent(batteryInfo2);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg3);
        } else if (type == LorvevelNotifyModuleId.NOTIFY_BOX_BATTERY.getValue()) {
            LorvevelBatteryInfo batteryInfo3 = new LorvevelBatteryInfo();
            batteryInfo3.setMasterLevel(-1);
            batteryInfo3.setSlaveLevel(-1);
            batteryInfo3.setBoxLevel(data);
            LorvevelBaseMsg baseMsg4 = new LorvevelBaseMsg();
            baseMsg4.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            baseMsg4.setMsgContent(batteryInfo3);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg4);
        } else if (type == LorvevelNotifyModuleId.NOTIFY_AWS_STATE.getValue()) {
            LorvevelBaseMsg baseMsg5 = new LorvevelBaseMsg();
            baseMsg5.setMessageId(LorvevelMessageID.TWS_STATUS);
            baseMsg5.setMsgContent(Boolean.valueOf(data != 0));
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg5);
            // An AWS change also queues a TWS status query with no listener, so the cached partner
            // state is refreshed through notifyPartnerIsExisting.
            getTwsConnectStatus(null);
        } else if (type == LorvevelNotifyModuleId.NOTIFY_TOUCH_STATE.getValue()) {
            // LogHelper.putValue sets the message id and the value in one call.
            LorvevelBaseMsg baseMsg6 = new LorvevelBaseMsg();
            LogHelper.putValue(baseMsg6, LorvevelMessageID.TOUCH_STATUS, data);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg6);
        } else if (type == LorvevelNotifyModuleId.NOTIFY_ADVANCED_PASSTHROUGH.getValue()) {
            LorvevelBaseMsg baseMsg7 = new LorvevelBaseMsg();
            LogHelper.putValue(baseMsg7, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, data);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg7);
        }
    }

    /**
     * Module status updates from the MMI manager carry the module id already offset by 200; they
     * are handled like the MMI progress report.
     */
    @Override
    public void onDeviceStatus(int moduleId, byte status) {
        // The byte status is widened to int with its sign, so a status above 127 arrives in
        // onProgress as a negative number.
        onProgress(moduleId, status);
    }

    /**
     * Only environment-detection data is handled. The data object must be an
     * EnvironmentDetectionData, or the cast throws ClassCastException.
     */
    @Override
    public void onModuleDataUpdate(int type, Object data) {
        if (type == LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_INFO.getValue()) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            EnvironmentDetectionData environment = (EnvironmentDetectionData) data;
            // agentValue and partnerValue are swapped when the agent is the right bud, so the message
            // keeps one side order whichever bud is the agent.
            baseMsg.setMsgContent(this.mIsAgentRight ? new LorvevelEnvironmentDetectionInfo(environment.status, environment.type, environment.level, environment.partnerValue, environment.agentValue) : new LorvevelEnvironmentDetectionInfo(environment.status, environment.type, environment.level, environment.agentValue, environment.partnerValue));
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    /**
     * Pushes notifications that are not replies to a request. The listed ids are marked as push
     * and passed to notifyChanged; every other id is dropped. Example: BATTERY_STATUS is pushed,
     * AUTO_PAUSE is not. The running flow and the queue are not touched.
     */
    public final void updateGlobalResult(LorvevelStatusCode statusCode, LorvevelBaseMsg baseMsg) {
        this.logger.d(this.TAG, "function = updateGlobalResult");
        switch (baseMsg.getMsgID()) {
            case TWS_STATUS:
                // A TWS message's content must be a Boolean. It refreshes the partner cache and
                // the busy mirror the same way notifyPartnerIsExisting does.
                this.mIsPartnerExisting = (Boolean) baseMsg.getMsgContent();
                DeviceFlowManager.INSTANCE.busy = this.mIsPartnerExisting;
                LogHelper.logBoolean(new StringBuilder("variable = mIsPartnerExisting: "), this.mIsPartnerExisting, this.logger, this.TAG);
                // falls through: TWS changes are pushed like the other notifications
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
            case LEAUDIO_SET_BROADCAST_CODE:
            case CUSTOM_NOTIFICATION:
                baseMsg.setPush(true);
                notifyChanged(statusCode, baseMsg);
                break;
            default:
                break;
        }
    }

    /**
     * No flow is queued, so the listener passed here is never called.
     */
    @Override
    public void DPEMReset(final LorvevelDeviceListener listener) {
    }

    /**
     * The request methods below follow one pattern. Each builds a FlowRequest with a
     * DeviceCommand, the message id used for its results and failures, optional params and the
     * listener, then adds it to DeviceFlowManager. runFlow carries it out once it becomes the
     * running flow.
     */
    @Override
    public void GetWearDetection(LorvevelDeviceListener listener) {
        this.logger.d(this.TAG, "function = GetWearDetection");
        FlowRequest newFlow = new FlowRequest(DeviceCommand.GET_WERA_DETECTION, LorvevelMessageID.WERA_DETECTION_STATUS, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void SetWearDetection(short data, LorvevelDeviceListener listener) {
        HashMap<String, Object> args = LogHelper.createParamMap(this.logger, this.TAG, "function = SetWearDetection");
        // The Short stored under this key is read back by runFlow's wear-detection set branch; the
        // key and the type must match there.
        args.put("KEY_WEAR_DETECTION_STATUS", Short.valueOf(data));
        FlowRequest newFlow = new FlowRequest(DeviceCommand.SET_WERA_DETECTION, LorvevelMessageID.WERA_DETECTION_STATUS, args, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void GetBusyLightStatus(LorvevelDeviceListener listener) {
        this.logger.d(this.TAG, "function = GetBusyLightStatus");
        FlowRequest newFlow = new FlowRequest(DeviceCommand.GET_BUSY_LIGHT_STATUS, LorvevelMessageID.BUSY_LIGHT_STATUS, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void SetBusyLightStatus(byte data, LorvevelDeviceListener listener) {
        HashMap<String, Object> args = LogHelper.createParamMap(this.logger, this.TAG, "function = SetBusyLightStatus");
        // Read back as a Byte by the busy-light set branch of runFlow.
        args.put("KEY_BUSY_LIGHT_STATUS", Byte.valueOf(data));
        FlowRequest newFlow = new FlowRequest(DeviceCommand.SET_BUSY_LIGHT_STATUS, LorvevelMessageID.BUSY_LIGHT_STATUS, args, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void GetUcProfile(LorvevelDeviceListener listener) {
        this.logger.d(this.TAG, "function = GetUcProfile");
        FlowRequest newFlow = new FlowRequest(DeviceCommand.GET_UC_PROFILE, LorvevelMessageID.UC_PROFILE, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void SetUcProfile(byte data, LorvevelDeviceListener listener) {
        HashMap<String, Object> args = LogHelper.createParamMap(this.logger, this.TAG, "function = SetUcProfile");
        // Read back as a Byte by the UC profile set branch of runFlow.
        args.put("KEY_UC_APP", Byte.valueOf(data));
        FlowRequest newFlow = new FlowRequest(DeviceCommand.SET_UC_PROFILE, LorvevelMessageID.UC_PROFILE, args, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void getSmartSwitchStatus(LorvevelDeviceListener listener) {
        FlowRequest newFlow = new FlowRequest(DeviceCommand.GET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void setSmartSwitchStatus(int data, LorvevelDeviceListener listener) {
        HashMap<String, Object> args = new HashMap<>();
        // Only 1 and 2 send a command in runFlow: 1 disables and 2 enables. onGameModeStateChanged
        // and notifyGameModeState report back with the same encoding.
        args.put("SMART_SWITCH_STATUS", Integer.valueOf(data));
        FlowRequest newFlow = new FlowRequest(DeviceCommand.SET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, args, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void getMultiAIStatus(LorvevelDeviceListener listener) {
        this.logger.d(this.TAG, "function = getMultiAIStatus-begin");
        FlowRequest newFlow = new FlowRequest(DeviceCommand.GET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
        this.logger.d(this.TAG, "function = getMultiAIStatus-end");
    }

    @Override
    public void setMultiAIStatus(int index, LorvevelDeviceListener listener) {
        HashMap<String, Object> args = LogHelper.createParamMap(this.logger, this.TAG, "function = setMultiAIStatus-begin");
        // When the flow runs, the index is copied into AiIndex, and it is reported back on
        // success.
        args.put("MULTIAI", Integer.valueOf(index));
        FlowRequest newFlow = new FlowRequest(DeviceCommand.SET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, args, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
        this.logger.d(this.TAG, "function = setMultiAIStatus-end");
    }

    @Override
    public void getSidetoneState(LorvevelDeviceListener listener) {
        this.logger.d(this.TAG, "function = getSidetoneStatus");
        FlowRequest newFlow = new FlowRequest(DeviceCommand.GET_SIDETONE_STATUS, LorvevelMessageID.SIDETONE_STATUS, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void setSidetoneState(LorvevelSidetoneInfo sidetoneInfo, LorvevelDeviceListener listener) {
        String msg = "function = setSidetoneStatus: isOn: " + sidetoneInfo.isOn() + "; level: " + ((int) sidetoneInfo.getLevel());
        this.logger.d(this.TAG, msg);
        HashMap<String, Object> args = new HashMap<>();
        // The whole info object is stored; runFlow sends its state and its level as two separate
        // commands.
        args.put("KEY_SIDETONE_INFO", sidetoneInfo);
        FlowRequest newFlow = new FlowRequest(DeviceCommand.SET_SIDETONE_STATUS, LorvevelMessageID.SIDETONE_STATUS, args, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void getSealingStatus(LorvevelDeviceListener listener) {
        FlowRequest newFlow = new FlowRequest(DeviceCommand.GET_SEALING_STATUS, LorvevelMessageID.SEALING_STATUS, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void getAutoPowerOffStatus(LorvevelDeviceListener listener) {
        this.logger.d(this.TAG, "function = getAutoPowerOffStatus");
        FlowRequest newFlow = new FlowRequest(DeviceCommand.GET_AUTO_POWER_OFF_STATUS, LorvevelMessageID.AUTO_POWER_OFF, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void setAutoPowerOffStatus(int autoPowerOff, LorvevelDeviceListener listener) {
        String msg = "function = setAutoPowerOffStatus: autoPowerOff: " + autoPowerOff;
        this.logger.d(this.TAG, msg);
        HashMap<String, Object> args = new HashMap<>();
        // The interval is in minutes. runFlow converts it to seconds, and notifyAutoPowerOffStatus
        // divides the seconds by 60 again.
        args.put("AUTO_POWER_OFF_INTERVAL", Integer.valueOf(autoPowerOff));
        FlowRequest newFlow = new FlowRequest(DeviceCommand.SET_AUTO_POWER_OFF_STATUS, LorvevelMessageID.AUTO_POWER_OFF, args, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void getShareModeState(LorvevelDeviceListener listener) {
        FlowRequest newFlow = new FlowRequest(DeviceCommand.GET_SHARE_MODE_STATE, LorvevelMessageID.SHARE_MODE_STATE, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void setShareMode(byte shareMode, LorvevelDeviceListener listener) {
        HashMap<String, Object> args = new HashMap<>();
        // Read back as a Byte by the share-mode set branch, which passes it to
        // mmiMgr.setShareMode.
        args.put("SHARE_MODE_ONOFF", Byte.valueOf(shareMode));
        FlowRequest newFlow = new FlowRequest(DeviceCommand.SET_SHARE_MODE, LorvevelMessageID.SHARE_MODE_STATE, args, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void getTwsConnectStatus(LorvevelDeviceListener listener) {
        // onProgress also calls this with a null listener, to refresh the partner cache after an
        // AWS change.
        FlowRequest newFlow = new FlowRequest(DeviceCommand.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void getFindMyBuds(LorvevelDeviceListener listener) {
        FlowRequest newFlow = new FlowRequest(DeviceCommand.GET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void setFindMyBuds(int channel, int behavior, LorvevelDeviceListener listener) {
        HashMap<String, Object> args = new HashMap<>();
        // runFlow maps these to device bytes, and OnRespSuccess copies them into mChannel and
        // mBehavior on success.
        args.put("DEVICE_CHANNEL", Integer.valueOf(channel));
        args.put("BEHAVIOR", Integer.valueOf(behavior));
        FlowRequest newFlow = new FlowRequest(DeviceCommand.SET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, args, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void getAutoPlayPauseStatus(LorvevelDeviceListener listener) {
        this.logger.d(this.TAG, "function = getAutoPlayPauseStatus");
        FlowRequest newFlow = new FlowRequest(DeviceCommand.GET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void setAutoPlayPauseStatus(boolean enableOrDisable, LorvevelDeviceListener listener) {
        this.logger.d(this.TAG, "function = setAutoPlayPauseStatus: enableOrNot: " + enableOrDisable);
        HashMap<String, Object> args = new HashMap<>();
        // Read back as a Boolean and passed to mmiMgr.setInearEnableStatus; the device's reply
        // arrives through onIrOnOff.
        args.put("AUTO_PAUSE_ONOFF", Boolean.valueOf(enableOrDisable));
        FlowRequest newFlow = new FlowRequest(DeviceCommand.SET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, args, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void getTouchStatus(LorvevelDeviceListener listener) {
        FlowRequest newFlow = new FlowRequest(DeviceCommand.GET_TOUCH_STATUS, LorvevelMessageID.TOUCH_STATUS, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void setTouchStatus(int touchEnable, LorvevelDeviceListener listener) {
        HashMap<String, Object> args = new HashMap<>();
        // Only 0 and 1 send a command in runFlow, and notifyTouchStatus treats any reply other
        // than 0 or 1 as a failure.
        args.put("TOUCH_STATUS", Integer.valueOf(touchEnable));
        FlowRequest newFlow = new FlowRequest(DeviceCommand.SET_TOUCH_STATUS, LorvevelMessageID.TOUCH_STATUS, args, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void getAinrStatus(LorvevelDeviceListener listener) {
    }

    @Override
    public void setAinrStatus(byte enableOrDisable, LorvevelDeviceListener listener) {
    }

    /**
     * Not supported here: logs an error and returns without queuing a flow, so the listener
     * receives no result. The other "Not Support" methods below behave the same way.
     */
    @Override
    public void getFullAdaptiveAncStatus(LorvevelDeviceListener listener) {
        this.logger.e(this.TAG, "Not Support");
    }

    @Override
    public void setFullAdaptiveAncStatus(int onOrOff, LorvevelFullAdaptiveAncInfo lorvevelFullAdaptiveAncInfo, LorvevelDeviceListener listener) {
        this.logger.e(this.TAG, "Not Support");
    }

    @Override
    public void getSealingStatusWithMusic(String filePath, LorvevelDeviceListener listener) {
        this.logger.e(this.TAG, "error = Not Support");
    }

    @Override
    public void getFullAdaptiveAncPerformance(int gantry, LorvevelDeviceListener listener) {
        this.logger.e(this.TAG, "Not Support");
    }

    @Override
    public void getWindInfo(LorvevelDeviceListener listener) {
        this.logger.e(this.TAG, "error = Not Support");
    }

    @Override
    public void setDeviceLink(byte[] macAddr, int type, LorvevelDeviceListener listener) {
        this.logger.e(this.TAG, "error = Not Support");
    }

    @Override
    public void getLinkHistory(LorvevelDeviceListener listener) {
        this.logger.e(this.TAG, "error = Not Support");
    }

    @Override
    public void getDeviceInfo(LorvevelDeviceListener listener) {
        // Finishes in onNamedPair after the agent and, when present, the partner have answered.
        FlowRequest newFlow = new FlowRequest(DeviceCommand.GET_DEVICE_INFO, LorvevelMessageID.DEVICE_INFO, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void setAncSetting(LorvevelAncSettings ancSettings, boolean isSave, LorvevelDeviceListener listener) {
        HashMap<String, Object> args = LogHelper.createParamMap(this.logger, this.TAG, "function = setAncSetting-begin");
        // filter is a UI_ANC_FILTER ordinal. runFlow maps it to a firmware index and picks which
        // cached gain the value replaces. isSave adds an NV read and an NV write.
        args.put("ANC_PASSTHRU_FILTER", Integer.valueOf(ancSettings.getFilter()));
        args.put("ANC_PASSTHRU_GAIN", Double.valueOf(ancSettings.getGain()));
        args.put("ANC_SAVE_OR_NOT", Boolean.valueOf(isSave));
        args.put("ANC_FILTER_MODE", Integer.valueOf(ancSettings.getAncMode()));
        FlowRequest newFlow = new FlowRequest(DeviceCommand.SET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, args, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
        this.logger.d(this.TAG, "function = setAncSetting-end");
    }

    @Override
    public void getAncSetting(LorvevelDeviceListener listener) {
        this.logger.d(this.TAG, "function = getAncSetting-begin");
        FlowRequest newFlow = new FlowRequest(DeviceCommand.GET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
        this.logger.d(this.TAG, "function = getAncSetting-end");
    }

    @Override
    public void getGestureStatus(int gestureId, LorvevelDeviceListener listener) {
        HashMap<String, Object> args = new HashMap<>();
        // 255 asks for all gestures, 254 and 253 for one parity of ids, and any other value for a
        // single id; notifyGetKeyMap applies these rules.
        args.put("GESTURE", Integer.valueOf(gestureId));
        FlowRequest newFlow = new FlowRequest(DeviceCommand.GET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, args, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void setGestureStatus(List gestureInfoList, LorvevelDeviceListener listener) {
        HashMap<String, Object> args = new HashMap<>();
        // The raw List is cast back to List<LorvevelGestureSettings> in runFlow, so callers must
        // pass that element type.
        args.put("GESTURELIST", gestureInfoList);
        FlowRequest newFlow = new FlowRequest(DeviceCommand.SET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, args, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void resetGestureStatus(int gestureId, LorvevelDeviceListener listener) {
        HashMap<String, Object> args = new HashMap<>();
        // 255 resets every gesture and 254 resets even ids. Any other value removes odd ids, the
        // same as 253, but the missing-partner check runs only for 253 and 254.
        args.put("RESET_GESTURE", Integer.valueOf(gestureId));
        FlowRequest newFlow = new FlowRequest(DeviceCommand.RESET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, args, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void setDeviceName(String deviceName, LorvevelDeviceListener listener) {
        HashMap<String, Object> args = new HashMap<>();
        // Read by runFlow and again by OnRespSuccess, which reports this requested name as the
        // result.
        args.put("DEVICE_NAME", deviceName);
        FlowRequest newFlow = new FlowRequest(DeviceCommand.SET_DEVICE_NAME, LorvevelMessageID.DEVICE_NAME, args, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    /**
     * Empty: no flow is queued and the listener gets no result; the same holds for the other empty
     * request methods below.
     */
    @Override
    public void setFactoryReset(LorvevelDeviceListener listener) {
    }

    @Override
    public void getBatteryInfo(LorvevelDeviceListener listener) {
        // Finishes in onBattery once the last expected bud has answered.
        FlowRequest newFlow = new FlowRequest(DeviceCommand.GET_BATTERY_INFO, LorvevelMessageID.BATTERY_STATUS, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void setAdaptiveEqDetectionStatus(int onOrOff, LorvevelDeviceListener listener) {
        this.logger.e(this.TAG, "Not Support");
    }

    @Override
    public void getAdaptiveEqDetectionStatus(LorvevelDeviceListener listener) {
        this.logger.e(this.TAG, "Not Support");
    }

    @Override
    public void getAdaptiveEqDetectionRuntimeStatus(LorvevelDeviceListener listener) {
        this.logger.e(this.TAG, "Not Support");
    }

    @Override
    public void getAdaptiveEqInfo(LorvevelDeviceListener listener) {
        this.logger.e(this.TAG, "Not Support");
    }

    @Override
    public void setAdaptiveEqSuspendedUpdateStatus(int suspended, LorvevelDeviceListener listener) {
        this.logger.e(this.TAG, "Not Support");
    }

    @Override
    public void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener listener) {
        this.logger.e(this.TAG, "Not Support");
    }

    @Override
    public void getAdaptiveEqOutOfEarDetectionStatus(LorvevelDeviceListener listener) {
        this.logger.e(this.TAG, "Not Support");
    }

    @Override
    public void setAdaptiveEqOutOfEarDetectionStatus(int onOrOff, LorvevelDeviceListener listener) {
        this.logger.e(this.TAG, "Not Support");
    }

    @Override
    public void scanLeAudioBroadcastSource(int timeInSec, LorvevelDeviceListener listener) {
        this.logger.e(this.TAG, "Not Support");
    }

    @Override
    public void selectLeAudioBroadcastSource(LorvevelLeAudioBroadcastSource broadcastSource, LorvevelDeviceListener listener) {
        this.logger.e(this.TAG, "Not Support");
    }

    @Override
    public void playLeAudioBisSubGroup(LorvevelLeAudioSubGroup subGroup, LorvevelDeviceListener listener) {
        this.logger.e(this.TAG, "Not Support");
    }

    @Override
    public void resetLeAudioBis(LorvevelDeviceListener listener) {
        this.logger.e(this.TAG, "Not Support");
    }

    @Override
    public void stopLeAudioBis(LorvevelDeviceListener listener) {
        this.logger.e(this.TAG, "Not Support");
    }

    @Override
    public void setLeAudioBroadcastCode(byte[] code, LorvevelDeviceListener listener) {
        this.logger.e(this.TAG, "Not Support");
    }

    @Override
    public void getLeAudioBisState(LorvevelDeviceListener listener) {
        this.logger.e(this.TAG, "Not Support");
    }

    @Override
    public void sendCustomCommand(LorvevelCmdSettings cmdSettings, LorvevelDeviceListener listener) {
        HashMap<String, Object> args = new HashMap<>();
        // The command bytes and the response type are passed unchanged to
        // mmiFlow.sendCustomCommand; the reply comes back through onPayload.
        args.put("SEND_CUSTOM_CMD", cmdSettings.getCommand());
        args.put("RESP_CUSTOM_TYPE", Byte.valueOf(cmdSettings.getRespType()));
        FlowRequest newFlow = new FlowRequest(DeviceCommand.SEND_CUSTOM_CMD, LorvevelMessageID.SEND_CUSTOM_CMD, args, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void GetUcAppStatus(LorvevelDeviceListener listener) {
    }

    @Override
    public void getRunningOTAInfo(LorvevelDeviceListener listener) {
        // runFlow answers this from DeviceFlowManager's fotaStatus without sending a device
        // command.
        FlowRequest newFlow = new FlowRequest(DeviceCommand.GET_RUNNING_OTA_INFO, LorvevelMessageID.FOTA_STATUS, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void getAudioFeatureCapability(LorvevelDeviceListener listener) {
        this.logger.e(this.TAG, "Not Support");
    }

    @Override
    public void GetDisInformation(byte disInfoType, LorvevelDeviceListener listener) {
    }

    @Override
    public void GetTelemetryData(byte dataType, LorvevelDeviceListener listener) {
    }

    @Override
    public void GetVoiceGuidanceStatus(LorvevelDeviceListener listener) {
    }

    @Override
    public void SetVoiceGuidanceStatus(byte voiceGuidanceStatus, LorvevelDeviceListener listener) {
    }

    @Override
    public void GetNotificationMap(LorvevelDeviceListener listener) {
    }

    @Override
    public void GetNotificationActivation(byte notificationType, LorvevelDeviceListener listener) {
    }

    @Override
    public void SetNotificationActivation(byte isActive, short eventId, LorvevelDeviceListener listener) {
    }

    @Override
    public void GetMultiHostName(LorvevelDeviceListener listener) {
    }

    @Override
    public void GetEDRHostName(LorvevelDeviceListener listener) {
    }

    @Override
    public void GetLEHostName(LorvevelDeviceListener listener) {
    }

    @Override
    public void GetDownlinkNR(LorvevelDeviceListener listener) {
    }

    @Override
    public void SetDownlinkNR(byte NROnOff, LorvevelDeviceListener listener) {
    }

    @Override
    public void GetMicFlipAction(LorvevelDeviceListener listener) {
    }

    @Override
    public void SetMicFlipAction(byte micAction, LorvevelDeviceListener listener) {
    }

    @Override
    public void GetAutoPowerOff(LorvevelDeviceListener listener) {
    }

    @Override
    public void SetAutoPowerOff(short time, LorvevelDeviceListener listener) {
    }

    @Override
    public void setPairingModeState(int duration, LorvevelDeviceListener listener) {
        this.logger.e(this.TAG, "error = Not Support");
    }

    @Override
    public void startAncUserTrigger(LorvevelAncUserTriggerSettings settings, LorvevelDeviceListener listener) {
        HashMap<String, Object> args = LogHelper.createParamMap(this.logger, this.TAG, "startAncUserTrigger-begin");
        // The two paths go to AncCoefManager.init when the flow runs; if init fails, the flow is
        // cancelled with AncCoefManager.errorMessage.
        args.put("ANC_USER_TRIGGER_INPUT_PATH", settings.getInputPath());
        args.put("ANC_USER_TRIGGER_OUTPUT_PATH", settings.getOutputPath());
        FlowRequest newFlow = new FlowRequest(DeviceCommand.START_ANC_USER_TRIGGER, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, args, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
        this.logger.d(this.TAG, "startAncUserTrigger-end");
    }

    @Override
    public void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings settings, LorvevelDeviceListener listener) {
        HashMap<String, Object> args = LogHelper.createParamMap(this.logger, this.TAG, "updateAncUserTriggerCoef-begin");
        // runFlow stores the left threshold in thresholdHigh and the right one in holdTime, and
        // onIdle echoes these params back when the flow finishes.
        args.put("LEFT_USER_UNAWARE_THRESHOLD", Integer.valueOf(settings.getLeftAncOffset()));
        args.put("RIGHT_USER_UNAWARE_THRESHOLD", Integer.valueOf(settings.getRightAncOffset()));
        args.put("LEFT_USER_TRIGGER_COEF", settings.getLeftAncData());
        args.put("RIGHT_USER_TRIGGER_COEF", settings.getRightAncData());
        FlowRequest newFlow = new FlowRequest(DeviceCommand.UPDATE_ANC_USER_TRIGGER_COEF, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, args, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
        this.logger.d(this.TAG, "updateAncUserTriggerCoef-end");
    }

    @Override
    public void stopAncUserTrigger(LorvevelDeviceListener listener) {
        this.logger.d(this.TAG, "stopAncUserTrigger-begin");
        // The trigger is stopped at once, before the flow is queued, through the control held by
        // DeviceFlowManager, which must be an Ab1568DeviceControl. The result is stored in this
        // object's mUserTriggerOn and reported when the queued flow runs.
        DeviceFlowManager flowManager = DeviceFlowManager.INSTANCE;
        this.mUserTriggerOn = ((Ab1568DeviceControl) flowManager.getDeviceControl()).ancFlow.terminateUserTrigger();
        flowManager.addFlow(new FlowRequest(DeviceCommand.STOP_ANC_USER_TRIGGER, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, listener));
        this.logger.d(this.TAG, "stopAncUserTrigger-end");
    }

    @Override
    public void restoreAncUserTriggerCoef(LorvevelDeviceListener listener) {
        this.logger.d(this.TAG, "restoreAncUserTriggerCoef-begin");
        // Finishes in onIdle with status 1.
        FlowRequest newFlow = new FlowRequest(DeviceCommand.RESTORE_ANC_USER_TRIGGER_COEF, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
        this.logger.d(this.TAG, "restoreAncUserTriggerCoef-end");
    }

    /**
     * Stores the sidetone state reply without sending a result. The sidetone get flow queues the
     * state read before the level read, and notifySidetoneLevel then finishes the flow.
     */
    @Override
    public void onSubCommandResult(byte status) {
        this.logger.d(this.TAG, "function = notifySidetoneState");
        this.mIsSidetoneOn = status != 0;
    }

    @Override
    public void notifySidetoneLevel(short level) {
        this.logger.d(this.TAG, "function = notifySidetoneLevel");
        // Combines the level with the state stored by onSubCommandResult. If the state reply did not
        // come first, the previous state is reported.
        LorvevelSidetoneInfo sidetoneInfo = new LorvevelSidetoneInfo(this.mIsSidetoneOn, level);
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.SIDETONE_STATUS);
        baseMsg.setMsgContent(sidetoneInfo);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    /**
     * Logs only; nothing changes when a stage starts.
     */
    @Override
    public void onStart() {
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
        }
    }

    @Override
    public void setAdvancedPassthroughStatus(int status, LorvevelDeviceListener listener) {
        HashMap<String, Object> args = new HashMap<>();
        // runFlow acts only on 0 and 1; replies come through notifyAdvancedPassthroughStatus.
        args.put("ADVANCED_PASSTHROUGH_STATUS", Integer.valueOf(status));
        FlowRequest newFlow = new FlowRequest(DeviceCommand.SET_ADVANCED_PASSTHROUGH_STATUS, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, args, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void getAdvancedPassthroughStatus(LorvevelDeviceListener listener) {
        FlowRequest newFlow = new FlowRequest(DeviceCommand.GET_ADVANCED_PASSTHROUGH_STATUS, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void getPairingModeState(LorvevelDeviceListener lorvevelDeviceListener) {
        this.logger.e(this.TAG, "error = Not Support");
    }

    @Override
    public void getEnvironmentDetectionInfo(LorvevelDeviceListener lorvevelDeviceListener) {
        this.logger.d(this.TAG, "function = getEnvironmentDetectionInfo");
        // Runs the status query and then the detection query. Errors arrive in
        // onEnvironmentDetectionStatus and the data in onEnvironmentDetectionInfo.
        FlowRequest newFlow = new FlowRequest(DeviceCommand.GET_ENVIRONMENT_DETECTION_INFO, LorvevelMessageID.ENVIRONMENT_DETECTION_INFO, lorvevelDeviceListener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void getEnvironmentDetectionStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        this.logger.d(this.TAG, "function = getEnvironmentDetectionStatus");
        FlowRequest newFlow = new FlowRequest(DeviceCommand.GET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, lorvevelDeviceListener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void setEnvironmentDetectionStatus(int environmentDetectionStatus, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> map = LogHelper.createParamMap(this.logger, this.TAG, "function = setEnvironmentDetectionStatus");
        // runFlow acts only on 0 and 1, and the result comes from onEnvironmentDetectionStatus.
        map.put("KEY_ENVIRONMENT_DETECTION_STATUS", Integer.valueOf(environmentDetectionStatus));
        FlowRequest newFlow = new FlowRequest(DeviceCommand.SET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, map, lorvevelDeviceListener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
    }

    @Override
    public void onRawDataReported(byte[] sidetoneInfo) {
    }

    @Override
    public void onByteParamData(byte[] leakageInfo) {
    }

    @Override
    public void onSubIdData(byte[] extraBytes) {
    }

    /**
     * Maps the cached firmware filter index to a UI_ANC_FILTER ordinal; it is the reverse of the
     * ANC set branch's mapping. Unlike toUiAncFilterOrdinal, it also maps 5 to 7 to the hybrid
     * passthrough filters. Indexes not listed, such as 8 or 12, give ordinal 0. Example: 10 gives
     * PassThrough2.ordinal().
     */
    public final int currentAncFilterOrdinal() {
        int ordinal;
        switch (this.ancSettings.getAncPassthruFilter()) {
            case 0:
                ordinal = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;
            case 1:
                ordinal = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;
            case 2:
                ordinal = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;
            case 3:
                ordinal = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;
            case 4:
                ordinal = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;
            case 5:
                ordinal = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough1.ordinal();
                break;
            case 6:
                ordinal = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough2.ordinal();
                break;
            case 7:
                ordinal = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough3.ordinal();
                break;
            case 9:
                ordinal = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;
            case 10:
                ordinal = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;
            case 11:
                ordinal = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;
            default:
                ordinal = 0;
                break;
        }
        return ordinal;
    }

    /**
     * Finishes an ANC set that turned the filter off, for which runFlow queued only the clear
     * stage. The requested UI filter is read from the running flow's params, so this reply must
     * arrive while that set flow runs. Any other requested filter sends nothing here.
     */
    @Override
    public void onQuit() {
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
        } else if (((Integer) DeviceFlowManager.runningFlow.params.get("ANC_PASSTHRU_FILTER")).intValue() == 0) {
            LinkedList<LorvevelAncSettings> list = new LinkedList<>();
            list.add(this.ancSettings);
            LorvevelAncStatusMsg baseMsg = new LorvevelAncStatusMsg(list);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    /**
     * Finishes an ANC set only when saving was not requested. runFlow stored the saveOrNot flag
     * before queuing any command, so a saved set is reported through the NV write instead.
     */
    @Override
    public void notifySetAncPassThruGain() {
        this.logger.d(this.TAG, "function = notifySetAncPassThruGain");
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
            return;
        }
        boolean saveOrNot = this.ancSettings.getSaveOrNot();
        if (!saveOrNot) {
            LinkedList<LorvevelAncSettings> list = new LinkedList<>();
            list.add(this.ancSettings);
            LorvevelAncStatusMsg baseMsg = new LorvevelAncStatusMsg(list);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    @Override
    public void onAdaptiveEqDetectionRuntimeStatus(byte curPayload, byte totalPayload) {
    }

    /**
     * Reports the game mode as the smart-switch value: 2 when on and 1 when off, the same encoding
     * the set flow accepts.
     */
    @Override
    public void onGameModeStateChanged(boolean isOn) {
        this.logger.d(this.TAG, "function = onGameModeStateChanged");
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        baseMsg.setMsgContent(Integer.valueOf(isOn ? 2 : 1));
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    @Override
    public void onEarCanalCompensationStatus(byte isOn, byte curFilter, byte defaultFilter) {
        this.logger.d(this.TAG, "notifyEarCanalCompensationStatus");
        // During a get, notifyAncStatus has already stored the active filter. Compensation counts as on
        // only when that filter equals the compensation filter and the device reports isOn == 1.
        if (DeviceFlowManager.runningFlow != null && DeviceFlowManager.runningFlow.type == DeviceCommand.GET_EAR_CANAL_COMPENSATION_STATUS) {
            this.earCanalCompensationInfo.setEarCanalCompensationStatus(isOn);
            // Filters are stored as UI ordinals through toUiAncFilterOrdinal, so a hybrid index
            // from the device becomes ordinal 0.
            this.earCanalCompensationInfo.setEarCanalCompensationFilter(toUiAncFilterOrdinal(curFilter));
            this.earCanalCompensationInfo.setDefaultFilter(toUiAncFilterOrdinal(defaultFilter));
            // Example: with the filter stored earlier as ANC2's ordinal, curFilter 2 and isOn 1
            // give on-off 1; the same values with isOn 0 give 0.
            if (this.earCanalCompensationInfo.getFilter() == toUiAncFilterOrdinal(curFilter) && isOn == 1) {
                this.earCanalCompensationInfo.setEarCanalCompensationOnOff(1);
            } else {
                this.earCanalCompensationInfo.setEarCanalCompensationOnOff(0);
            }
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
            baseMsg.setMsgContent(this.earCanalCompensationInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            return;
        }
        if (DeviceFlowManager.runningFlow != null && DeviceFlowManager.runningFlow.type == DeviceCommand.SET_EAR_CANAL_COMPENSATION_STATUS) {
            // Set flow: the on-off came from the request in runFlow, and the filters come from
            // this reply.
            this.earCanalCompensationInfo.setEarCanalCompensationStatus(isOn);
            this.earCanalCompensationInfo.setEarCanalCompensationFilter(toUiAncFilterOrdinal(curFilter));
            this.earCanalCompensationInfo.setDefaultFilter(toUiAncFilterOrdinal(defaultFilter));
            // Turning compensation on needs the device to report isOn 1; otherwise the set fails
            // and asks for the ear canal test first. Example: requested 1 and reported 0 fails,
            // while a requested 0 always goes ahead.
            if (this.earCanalCompensationInfo.getEarCanalCompensationOnOff() == 1 && isOn != 1) {
                LorvevelBaseMsg baseMsg2 = new LorvevelBaseMsg();
                baseMsg2.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
                baseMsg2.setMsgContent("Please do ear canal testing first.");
                updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg2);
                return;
            }
            // The raw firmware filter from the device is queued, not the UI ordinal. The flow then
            // completes in onIdle.
            if (this.earCanalCompensationInfo.getEarCanalCompensationOnOff() == 1) {
                this.ancFlow.queueAdaptiveMode(curFilter);
            } else {
                this.ancFlow.queueAdaptiveMode(defaultFilter);
            }
        }
    }

    @Override
    public void onFullAdaptiveAncStatus(byte param, AncTriggerPacket amsg) {
    }

    @Override
    public void onFullAdaptiveAncPerformanceData(FotaRole roleType, byte status, byte[] performanceData) {
    }

    @Override
    public void getEarCanalCompensationStatus(LorvevelDeviceListener listener) {
        this.logger.d(this.TAG, "getEarCanalCompensationStatus-begin");
        // Finishes in onEarCanalCompensationStatus after notifyAncStatus has stored the active
        // filter.
        FlowRequest newFlow = new FlowRequest(DeviceCommand.GET_EAR_CANAL_COMPENSATION_STATUS, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
        this.logger.d(this.TAG, "getEarCanalCompensationStatus-end");
    }

    @Override
    public void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo earCanalCompensationInfo, LorvevelDeviceListener listener) {
        this.logger.d(this.TAG, "setEarCanalCompensationStatus-begin");
        HashMap<String, Object> args = new HashMap<>();
        // Only this object's on-off is used; runFlow copies it into the cached info.
        args.put("EAR_CANAL_COMPENSATION_STATUS", earCanalCompensationInfo);
        FlowRequest newFlow = new FlowRequest(DeviceCommand.SET_EAR_CANAL_COMPENSATION_STATUS, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, args, listener);
        DeviceFlowManager.INSTANCE.addFlow(newFlow);
        this.logger.d(this.TAG, "setEarCanalCompensationStatus-end");
    }

    @Override
    public void onFlagReported(byte b) {
    }

    @Override
    public void onIndexReported(byte b) {
    }

    @Override
    public void onSettingReported(byte b) {
    }

    @Override
    public void onByteParamSet(byte b) {
    }

    @Override
    public void onByteParamUpdated(byte b) {
    }

    @Override
    public void onValueReported(byte b) {
    }

    @Override
    public void onLevelReported(byte b) {
    }

    @Override
    public void onByteParamChanged(byte b) {
    }

    @Override
    public void onStatusReported(byte b) {
    }

    @Override
    public void onModeReported(byte b) {
    }

    @Override
    public void onStateReported(byte b) {
    }

    @Override
    public void onShortValueReported(short shortdata) {
    }

    @Override
    public void onCountReported(short shortdata) {
    }

    @Override
    public void onAdaptiveEqDetectionStatus(byte first, byte second) {
    }

    @Override
    public void onAdaptiveEqSuspendUpdateStatus(byte first, byte second) {
    }

    @Override
    public void onEdrDeviceNames(int typeByte, byte[] data) {
    }

    /**
     * Converts seconds from the device to minutes with integer division: 600 gives 10 and 90 gives
     * 1. There is no running-flow check, so when nothing is running the result is dropped and the
     * queue advances.
     */
    @Override
    public void notifyAutoPowerOffStatus(int time) {
        LorvevelBaseMsg baseMsg = LogHelper.createMsg(this.logger, this.TAG, "function = notifyAutoPowerOffStatus");
        baseMsg.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        baseMsg.setMsgContent(Integer.valueOf(time / 60));
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    /**
     * 0 and 1 are valid states and report success. Any other value reports failure but still
     * carries the value.
     */
    @Override
    public void notifyTouchStatus(byte status) {
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        LogHelper.putValue(baseMsg, LorvevelMessageID.TOUCH_STATUS, status);
        if (status == 0 || status == 1) {
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else {
            updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }

    /**
     * Same rule as notifyTouchStatus: only 0 and 1 succeed.
     */
    @Override
    public void notifyAdvancedPassthroughStatus(byte status) {
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        LogHelper.putValue(baseMsg, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, status);
        if (status == 0 || status == 1) {
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else {
            updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }

    @Override
    public void onLeDeviceNames(int typeByte, byte[] data) {
    }

    /**
     * Finishes an environment-detection info flow, swapping agent and partner values the same way
     * onModuleDataUpdate does. Data that arrives outside that flow is ignored here.
     */
    @Override
    public void onEnvironmentDetectionInfo(EnvironmentDetectionData environmentDetectionData) {
        this.logger.d(this.TAG, "function = notifyEnvironmentDetectionInfo");
        if (DeviceFlowManager.runningFlow != null && DeviceFlowManager.runningFlow.type == DeviceCommand.GET_ENVIRONMENT_DETECTION_INFO) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            baseMsg.setMsgContent(this.mIsAgentRight ? new LorvevelEnvironmentDetectionInfo(environmentDetectionData.status, environmentDetectionData.type, environmentDetectionData.level, environmentDetectionData.partnerValue, environmentDetectionData.agentValue) : new LorvevelEnvironmentDetectionInfo(environmentDetectionData.status, environmentDetectionData.type, environmentDetectionData.level, environmentDetectionData.agentValue, environmentDetectionData.partnerValue));
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    /**
     * Carries out the running flow, either by queuing commands on the managers or, for a few
     * commands, by answering at once from cached state. Every branch returns true, including the
     * default for ordinals without a case, which queues nothing. Because the switch compares
     * ordinals, the case numbers follow the declaration order of DeviceCommand, and reordering
     * that enum changes which branch runs.
     */
    @Override
    public boolean runFlow(FlowRequest flowObj) {
        this.logger.d(this.TAG, "function = execFlow");
        // Flows are dispatched by the ordinal of their command
        switch (flowObj.type.ordinal()) {
            // Agent commands are queued before the partner's. onNamedPair completes the flow on
            // the agent's info alone without a partner, or on the partner's info with both
            // devices.
            case 5: {
                this.logger.d(this.TAG, "function = doGetDeviceInfo-begin");
                // For the agent, a status query, role commands, the firmware version and role
                // setup are queued, and the agent's MAC is set to its target address. With a
                // partner, the same three role requests follow for the partner, and the roles and
                // connectable flags are set now, before any reply arrives.
                this.mmiFlow.queueStatusQuery();
                this.mmiFlow.queueRoleCommands(FotaRole.AGENT);
                this.agentDevice.setDeviceMAC(this.agentDevice.getTargetAddr());
                this.mmiFlow.queueGetFwVersion(FotaRole.AGENT);
                this.mmiFlow.queueRoleSetup(FotaRole.AGENT);
                if (this.mIsPartnerExisting) {
                    this.mmiFlow.queueRoleCommands(FotaRole.PARTNER);
                    this.mmiFlow.queueGetFwVersion(FotaRole.PARTNER);
                    this.mmiFlow.queueRoleSetup(FotaRole.PARTNER);
                    this.agentDevice.setRole(DeviceRole.TWS_MASTER);
                    this.agentDevice.setConnectable(true);
                    // The partner entry reuses the agent's target address as its MAC, and only the
                    // agent is marked connectable.
                    this.partnerDevice.setDeviceMAC(this.agentDevice.getTargetAddr());
                    this.partnerDevice.setRole(DeviceRole.TWS_SLAVE);
                    this.partnerDevice.setConnectable(false);
                } else {
                    this.agentDevice.setRole(DeviceRole.MASTER);
                    this.agentDevice.setConnectable(true);
                }
                this.logger.d(this.TAG, "function = doGetDeviceInfo-end");
                return true;
            }
            case 6: {
                this.logger.d(this.TAG, "function = setDeviceName-begin");
                // Earbuds without the partner are cancelled, while a headset goes ahead on its
                // own.
                if (DeviceFlowManager.INSTANCE.deviceType == DeviceType.EARBUDS && !this.mIsPartnerExisting) {
                    failCancel(flowObj, "Partner is not found.");
                    this.logger.d(this.TAG, "error = setDeviceName: Partner is not found.");
                } else {
                    String deviceName = (String) flowObj.params.get("DEVICE_NAME");
                    // The partner flag decides which stage finishes the rename, matching the
                    // checks in OnRespSuccess.
                    this.mmiFlow.setDeviceName(deviceName, this.mIsPartnerExisting);
                }
                this.logger.d(this.TAG, "function = setDeviceName-end");
                return true;
            }
            case 7: {
                this.logger.d(this.TAG, "function = doGetAncSettings-begin");
                // Order matters: the audio query fills the filter and ANC gain through notifyAncStatus, and
                // the passthrough query's reply then completes the flow.
                this.mmiFlow.queueAudioQuery();
                this.mmiFlow.queuePassThruGainQuery();
                this.logger.d(this.TAG, "function = doGetAncSettings-end");
                return true;
            }
            case 8: {
                this.logger.d(this.TAG, "function = doSetAncSettings-begin");
                // Params stored by setAncSetting; filter is a UI ordinal.
                int filter = (Integer) flowObj.params.get("ANC_PASSTHRU_FILTER");
                double gain = (Double) flowObj.params.get("ANC_PASSTHRU_GAIN");
                boolean isSave = (Boolean) flowObj.params.get("ANC_SAVE_OR_NOT");
                int ancMode = (Integer) flowObj.params.get("ANC_FILTER_MODE");
                // Stored first, because notifySetAncPassThruGain reads saveOrNot to decide whether
                // it finishes this flow.
                this.ancSettings.setSaveOrNot(isSave);
                this.ancSettings.setAncMode(ancMode);
                LorvevelAncSettings lorvevelAncSettings = this.ancSettings;
                int filterIndex = 0;
                // Both cached gains are kept, and only the one for the requested family is
                // replaced. Example: ANC2 with gain 0.5 gives firmware index 2 and ANC gain 0.5,
                // with the passthrough gain unchanged. PassThrough1 with 1.5 gives index 9 and
                // passthrough gain 1.5.
                double ancGain = lorvevelAncSettings.getAncGain();
                double ptGain = lorvevelAncSettings.getPassthruGain();
                // filter must be a valid UI_ANC_FILTER ordinal, or values()[filter] throws
                // ArrayIndexOutOfBoundsException. A filter not listed, such as OFF, leaves the
                // index at 0.
                switch (LorvevelAncSettings.UI_ANC_FILTER.values()[filter]) {
                    case PassThrough1:
                        filterIndex = 9;
                        double ptGain2 = gain;
                        ptGain = ptGain2;
                        break;
                    case PassThrough2:
                        filterIndex = 10;
                        double ptGain3 = gain;
                        ptGain = ptGain3;
                        break;
                    case PassThrough3:
                        filterIndex = 11;
                        double ptGain4 = gain;
                        ptGain = ptGain4;
                        break;
                    case HybridPassThrough1:
                        filterIndex = 5;
                        double ptGain5 = gain;
                        ptGain = ptGain5;
                        break;
                    case HybridPassThrough2:
                        filterIndex = 6;
                        double ptGain6 = gain;
                        ptGain = ptGain6;
                        break;
                    case HybridPassThrough3:
                        filterIndex = 7;
                        double ptGain7 = gain;
                        ptGain = ptGain7;
                        break;
                    case ANC1:
                        filterIndex = 1;
                        double ancGain2 = gain;
                        ancGain = ancGain2;
                        break;
                    case ANC2:
                        filterIndex = 2;
                        double ancGain3 = gain;
                        ancGain = ancGain3;
                        break;
                    case ANC3:
                        filterIndex = 3;
                        double ancGain4 = gain;
                        ancGain = ancGain4;
                        break;
                    case ANC4:
                        filterIndex = 4;
                        double ancGain5 = gain;
                        ancGain = ancGain5;
                        break;
                    default:
                        break;
                }
                lorvevelAncSettings.setAncGain(ancGain);
                lorvevelAncSettings.setPassthruGain(ptGain);
                lorvevelAncSettings.setAncPassthruFilter(filterIndex);
                lorvevelAncSettings.setGain(gain);
                lorvevelAncSettings.setFilter(filter);
                // Index 0 turns the filter off with a single clear stage, and the flow finishes in
                // onQuit; no gain or NV commands are sent.
                if (filterIndex == 0) {
                    this.mmiFlow.queueClearStage();
                    return true;
                }
                // When saving, an NV length read tagged MmiStageReadAncNv1568 goes onto mmiMgr's
                // queue before the set commands go onto mmiFlow. Keep the length constant as it
                // is.
                if (isSave) {
                    this.logger.d(this.TAG, "function = readAncNV");
                    MmiManager mmiManager4 = this.mmiMgr;
                    ConcurrentLinkedQueue stageQueue = mmiManager4.stageQueue;
                    LengthQueryCommand readNvStage = new LengthQueryCommand(mmiManager4);
                    readNvStage.length = 57824;
                    FotaRole role = FotaRole.AGENT;
                    readNvStage.tag = "MmiStageReadAncNv1568";
                    stageQueue.offer(readNvStage);
                    mmiManager4.pollStageQueue();
                }
                // Filter and mode go out as one two-byte command, then the gain in hundredths as a
                // short. The cast truncates toward zero: 0.75 gives 75.
                this.mmiFlow.queueByteCommand((byte) filterIndex, (byte) ancMode);
                this.mmiFlow.queueShortValueCommand((short) (int) (gain * 100.0d));
                if (isSave) {
                    this.logger.d(this.TAG, "function = saveAncSettingToNv");
                    // Builds a 12-byte NV record. Byte 0 is 1 when a filter is active and byte 1
                    // is the firmware index; bytes 2 and 3 stay 0. Bytes 4-5 and 6-7 hold the ANC
                    // and passthrough gains in hundredths, and bytes 8-11 the mode, in ByteUtils
                    // byte order. Example: index 9, ANC gain 0.5 and passthrough 1.5 give 1, 9, 0,
                    // 0, then 50 and 150 as shorts.
                    byte[] data = new byte[12];
                    LorvevelAncSettings lorvevelAncSettings2 = this.ancSettings;
                    int mode = lorvevelAncSettings2.getAncPassthruFilter();
                    double ancGain7 = lorvevelAncSettings2.getAncGain();
                    double ptGain8 = lorvevelAncSettings2.getPassthruGain();
                    int ancMode2 = lorvevelAncSettings2.getAncMode();
                    if (mode != 0) {
                        data[0] = 1;
                    } else {
                        data[0] = 0;
                    }
                    data[1] = (byte) mode;
                    byte[] ancGainPayload = ByteUtils.shortToBytes((short) (int) (ancGain7 * 100.0d));
                    data[4] = ancGainPayload[0];
                    data[5] = ancGainPayload[1];
                    byte[] ptGainPayload = ByteUtils.shortToBytes((short) (int) (ptGain8 * 100.0d));
                    data[6] = ptGainPayload[0];
                    data[7] = ptGainPayload[1];
                    byte[] ancMode3 = ByteUtils.intToBytes(ancMode2);
                    data[8] = ancMode3[0];
                    data[9] = ancMode3[1];
                    data[10] = ancMode3[2];
                    data[11] = ancMode3[3];
                    // With a partner the record is written for both buds. The flow then completes
                    // through OnRespSuccess for NvKeyWriteStage, not through notifySetAncPassThruGain.
                    this.mmiFlow.queueDataSend(data, this.mIsPartnerExisting, 57824);
                }
                this.logger.d(this.TAG, "function = doSetAncSettings-end");
                return true;
            }
            // Auto play-pause get; the reply arrives through onIrOnOff as AUTO_PAUSE.
            case 9: {
                this.logger.d(this.TAG, "function = doGetAutoPlayPauseStatus-begin");
                this.mmiMgr.getInearEnableStatus();
                this.logger.d(this.TAG, "function = doGetAutoPlayPauseStatus-end");
                return true;
            }
            case 10: {
                this.logger.d(this.TAG, "function = doSetAutoPlayPauseStatus-begin");
                boolean enableOrNot = (Boolean) flowObj.params.get("AUTO_PAUSE_ONOFF");
                this.mmiMgr.setInearEnableStatus(enableOrNot);
                this.logger.d(this.TAG, "function = doSetAutoPlayPauseStatus-end");
                return true;
            }
            case 11: {
                this.logger.d(this.TAG, "function = doGetAutoPowerOffStatus-begin");
                this.mmiMgr.getAutoPowerOffStatus();
                this.logger.d(this.TAG, "function = doGetAutoPowerOffStatus-end");
                return true;
            }
            case 12: {
                this.logger.d(this.TAG, "function = doSetAutoPowerOffStatus-begin");
                // Minutes from the request become seconds, and a positive time enables the
                // feature. Example: 10 gives 600 and true; 0 gives 0 and false.
                int time = ((Integer) flowObj.params.get("AUTO_POWER_OFF_INTERVAL")).intValue() * 60;
                boolean isAutoPowerOnEnabled = time > 0;
                this.mmiMgr.setAutoPowerOffStatus(time, isAutoPowerOnEnabled);
                this.logger.d(this.TAG, "function = doSetAutoPowerOffStatus-end");
                return true;
            }
            case 13: {
                this.logger.d(this.TAG, "function = doGetMultiAiStatus-begin");
                // Earbuds without a partner are cancelled. Otherwise the agent, and the partner
                // when present, report through notifyGetVaIndex.
                if (DeviceFlowManager.INSTANCE.deviceType == DeviceType.EARBUDS && !this.mIsPartnerExisting) {
                    failCancel(flowObj, "Partner is not found.");
                    this.logger.d(this.TAG, "error = doGetMultiAiStatus: Partner is not found.");
                    this.logger.d(this.TAG, "function = doGetMultiAiStatus-end");
                    return true;
                }
                this.mmiFlow.queueStatusFlagsQuery(this.mIsPartnerExisting);
                this.logger.d(this.TAG, "function = doGetMultiAiStatus-end");
                return true;
            }
            case 14: {
                this.logger.d(this.TAG, "function = doSetMultiAiStatus-begin");
                // AiIndex is set before the partner check, so even a cancelled request replaces
                // it.
                this.AiIndex = (Integer) flowObj.params.get("MULTIAI");
                LogHelper.logInteger(new StringBuilder("variable = Ai index: "), this.AiIndex, this.logger, this.TAG);
                if (DeviceFlowManager.INSTANCE.deviceType == DeviceType.EARBUDS && !this.mIsPartnerExisting) {
                    failCancel(flowObj, "Partner is not found.");
                    this.logger.d(this.TAG, "error = doSetMultiAiStatus: Partner is not found.");
                    this.logger.d(this.TAG, "function = doSetMultiAiStatus-end");
                    return true;
                }
                // Cleared so that a partner success left over from an earlier request cannot
                // finish this one in notifyReloadNv.
                this.mIsCommandNV = false;
                this.mmiFlow.queueRoleStages(this.mIsPartnerExisting, (byte) this.AiIndex);
                this.logger.d(this.TAG, "function = doSetMultiAiStatus-end");
                return true;
            }
            // Answered from cached fields without a device command; both read 0 until a find-me
            // set has succeeded.
            case 15: {
                this.logger.d(this.TAG, "function = doGetFindMyBuds-begin");
                LorvevelMyBudsInfo championsLeagueInfo = new LorvevelMyBudsInfo();
                championsLeagueInfo.setTargetDeviceChannel(this.mChannel);
                championsLeagueInfo.setBehavior(this.mBehavior);
                LorvevelBaseMsg baseMsg = new LorvevelMyBudsMsg(championsLeagueInfo);
                baseMsg.setMsgContent(championsLeagueInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
                this.logger.d(this.TAG, "function = doGetFindMyBuds-end");
                return true;
            }
            case 16: {
                this.logger.d(this.TAG, "function = doSetFindMyBuds-begin");
                int channel = (Integer) flowObj.params.get("DEVICE_CHANNEL");
                int behavior = (Integer) flowObj.params.get("BEHAVIOR");
                byte cmd_byte = 0;
                byte operation = 0;
                byte device;
                // Channel to device byte: 0 and 3 give 2, 1 gives 1, anything else 0. Behavior: 1
                // sets operation, 2 sets cmd_byte, 3 sets both, anything else neither. Example:
                // channel 1 with behavior 3 sends (1, 1, 1). The flow finishes through
                // OnRespSuccess for MmiStageFindMe.
                if (channel == 0) {
                    device = 2;
                } else if (channel == 1) {
                    device = 1;
                } else if (channel == 3) {
                    device = 2;
                } else {
                    device = 0;
                }
                if (behavior == 1) {
                    operation = 1;
                } else if (behavior == 2) {
                    cmd_byte = 1;
                } else if (behavior == 3) {
                    operation = 1;
                    cmd_byte = 1;
                }
                this.mmiFlow.queueTripleByteCommand(cmd_byte, operation, device);
                this.logger.d(this.TAG, "function = doSetFindMyBuds-end");
                return true;
            }
            case 17: {
                this.logger.d(this.TAG, "function = doGetGestureStatus-begin");
                // The previous read is cleared, so notifyGetKeyMap answers only from what this query
                // collects.
                AdvertisingFlags.flagsAll.clear();
                LogHelper.logBoolean(new StringBuilder().append("variable = mIsPartnerExisting: "), this.mIsPartnerExisting, this.logger, this.TAG);
                this.mmiFlow.queueKeyMapQuery(this.mIsPartnerExisting);
                this.logger.d(this.TAG, "function = doGetGestureStatus-end");
                return true;
            }
            case 18: {
                this.logger.d(this.TAG, "function = doSetGestureStatus-begin");
                List<LorvevelGestureSettings> gestureSettingsList = (List) flowObj.params.get("GESTURELIST");
                this.logger.d(this.TAG, "state = From API: gesture info: " + toGestureInfoString(toGestureInfoList(gestureSettingsList)));
                this.logger.d(this.TAG, "state = Got Before: gesture info: " + toGestureInfoString(AdvertisingFlags.flagsAll));
                // The request list becomes flagsExtra, the list to write. It is a new list, so
                // flagsAll stays separate from it.
                AdvertisingFlags.flagsExtra = toGestureInfoList(gestureSettingsList);
                boolean isNeedToAbort = false;
                // Example: with the agent on the left and no partner, a request for gesture id 2
                // is cancelled, because even ids then belong to the partner. With the agent on the
                // right, odd ids are refused.
                if (!this.mIsPartnerExisting) {
                    // Without a partner, gestures of the partner's side cannot be set
                    if (this.mIsAgentRight) {
                        Iterator<GestureEntry> it = AdvertisingFlags.flagsExtra.iterator();
                        while (it.hasNext()) {
                            GestureEntry entry = it.next();
                            if (entry.gestureId % 2 == 1) {
                                isNeedToAbort = true;
                                break;
                            }
                        }
                    } else {
                        Iterator<GestureEntry> it2 = AdvertisingFlags.flagsExtra.iterator();
                        while (it2.hasNext()) {
                            GestureEntry entry2 = it2.next();
                            if (entry2.gestureId % 2 == 0) {
                                isNeedToAbort = true;
                                break;
                            }
                        }
                    }
                    if (isNeedToAbort) {
                        this.logger.d(this.TAG, "error = SetGestureStatus: SetGestureInfo to partner; but partner does not exist.");
                        failCancel(flowObj, "SetGestureInfo to partner; but partner does not exist.");
                        return true;
                    }
                }
                // Keep previously read gestures that the request does not override
                for (int i = 0; i < AdvertisingFlags.flagsAll.size(); i++) {
                    GestureEntry entry3 = AdvertisingFlags.flagsAll.get(i);
                    boolean isFound = false;
                    for (int j = 0; j < gestureSettingsList.size(); j++) {
                        if (gestureSettingsList.get(j).getGestureId() == entry3.gestureId) {
                            isFound = true;
                            break;
                        }
                    }
                    if (!isFound) {
                        AdvertisingFlags.flagsExtra.add(entry3);
                    }
                }
                this.logger.d(this.TAG, "state = To set after Combined: gesture info: " + toGestureInfoString(AdvertisingFlags.flagsExtra));
                LogHelper.logBoolean(new StringBuilder().append("state = mIsPartnerExisting: "), this.mIsPartnerExisting, this.logger, this.TAG);
                // The flow finishes in notifyReloadNv, which copies flagsExtra into flagsAll.
                this.mmiFlow.queueKeyMapSetup(this.mIsPartnerExisting);
                this.logger.d(this.TAG, "function = doSetGestureStatus-end");
                return true;
            }
            case 19: {
                this.logger.d(this.TAG, "function = doResetGestureStatus-begin");
                // 255 writes an empty list; any other value removes one side, chosen by parity.
                int gestureId = (Integer) flowObj.params.get("RESET_GESTURE");
                if (gestureId == 255) {
                    AdvertisingFlags.flagsExtra.clear();
                } else {
                    LogHelper.logBoolean(new StringBuilder().append("variable = mIsAgentRight: "), this.mIsAgentRight, this.logger, this.TAG);
                    // Without a partner, a reset of the partner's side is cancelled: 253 when the
                    // agent is right, 254 when it is left.
                    if ((!this.mIsPartnerExisting && this.mIsAgentRight && gestureId == 253) || (!this.mIsPartnerExisting && !this.mIsAgentRight && gestureId == 254)) {
                        this.logger.d(this.TAG, "error = flowObj: ResetGestureInfo to partner; but partner does not exist.");
                        failCancel(flowObj, "ResetGestureInfo to partner; but partner does not exist.");
                        return true;
                    }
                    // 254 removes even ids and any other value removes odd ids. Example: flagsAll
                    // ids 0, 1, 2 with 254 keep only 1.
                    int resetParity = gestureId == 254 ? 0 : 1;
                    LogHelper.logValue("variable = Reset gesture ID: ", gestureId, this.logger, this.TAG);
                    this.logger.d(this.TAG, "variable = Got Before: gesture info: " + toGestureInfoString(AdvertisingFlags.flagsAll));
                    ArrayList<GestureEntry> flagsExtra = new ArrayList<>();
                    for (int i2 = 0; i2 < AdvertisingFlags.flagsAll.size(); i2++) {
                        if (AdvertisingFlags.flagsAll.get(i2).gestureId % 2 != resetParity) {
                            flagsExtra.add(AdvertisingFlags.flagsAll.get(i2));
                        }
                    }
                    AdvertisingFlags.flagsExtra = flagsExtra;
                }
                this.logger.d(this.TAG, "variable = To set after Combined: gesture info: " + toGestureInfoString(AdvertisingFlags.flagsExtra));
                LogHelper.logBoolean(new StringBuilder().append("variable = mIsPartnerExisting: "), this.mIsPartnerExisting, this.logger, this.TAG);
                this.mmiFlow.queueKeyMapSetup(this.mIsPartnerExisting);
                this.logger.d(this.TAG, "function = doResetGestureStatus-end");
                return true;
            }
            case 20: {
                this.logger.d(this.TAG, "function = doGetRunningOTAInfo-begin");
                // Earbuds without a partner are cancelled; otherwise DeviceFlowManager's
                // fotaStatus is reported at once.
                DeviceFlowManager flowManager = DeviceFlowManager.INSTANCE;
                if (flowManager.deviceType == DeviceType.EARBUDS && !this.mIsPartnerExisting) {
                    failCancel(flowObj, "Partner is not found.");
                    this.logger.d(this.TAG, "error = doGetRunningOTAInfo: Partner is not found.");
                    this.logger.d(this.TAG, "function = doGetRunningOTAInfo-end");
                    return true;
                }
                LorvevelOTAInfo otaInfo = new LorvevelOTAInfo();
                otaInfo.setFotaStatus(flowManager.fotaStatus);
                LorvevelOTAInfoMsg OTAInfoMsg = new LorvevelOTAInfoMsg(otaInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, OTAInfoMsg);
                this.logger.d(this.TAG, "function = doGetRunningOTAInfo-end");
                return true;
            }
            case 21: {
                this.logger.d(this.TAG, "function = doGetTwsConnectStatus-begin");
                LorvevelMmiConnector mmiConnector = this.mmiFlow;
                // The status query is queued before the TWS stage, so the answer arrives through
                // notifyPartnerIsExisting.
                mmiConnector.queueStatusQuery();
                // The dispatch stage is put directly on the connector's queue, and the queue is
                // polled to start it.
                mmiConnector.queue.offer(new MmiStageDispatch(mmiConnector));
                mmiConnector.pollStageQueue();
                this.logger.d(this.TAG, "function = doGetTwsConnectStatus-end");
                return true;
            }
            case 23: {
                this.logger.d(this.TAG, "function = doGetSealingStatus-begin");
                // Sealing needs both buds, and the partner check runs first, so a headset without
                // a partner gets the partner message. The result arrives in
                // notifyLeakageDetectionStatus.
                if (!this.mIsPartnerExisting) {
                    this.logger.d(this.TAG, "error = doGetSealingStatus: Please check both of earbuds exist.");
                    failCancel(flowObj, "Please check both of earbuds exist.");
                    return true;
                }
                if (DeviceFlowManager.INSTANCE.deviceType == DeviceType.HEADSET) {
                    this.logger.d(this.TAG, "error = doGetSealingStatus: Headset doesn't support getSealingStatus. Please use Earbuds instead.");
                    failCancel(flowObj, "Headset doesn't support getSealingStatus. Please use Earbuds instead.");
                    return true;
                }
                this.mmiFlow.queueTimedRead();
                this.logger.d(this.TAG, "function = doGetSealingStatus-end");
                return true;
            }
            case 25: {
                this.logger.d(this.TAG, "function = doGetBatteryInfo-begin");
                // Agent first, then partner. onBattery depends on this order to report both levels
                // once.
                this.mmiFlow.queueAgentId(FotaRole.AGENT.getId());
                if (this.mIsPartnerExisting) {
                    this.mmiFlow.queueAgentId(FotaRole.PARTNER.getId());
                }
                this.logger.d(this.TAG, "function = doGetBatteryInfo-end");
                return true;
            }
            case 29: {
                this.logger.d(this.TAG, "function = doGetSmartSwitchStatus-begin");
                this.mmiFlow.queuePassThruQuery();
                this.logger.d(this.TAG, "function = doGetSmartSwitchStatus-end");
                return true;
            }
            case 30: {
                this.logger.d(this.TAG, "function = doSetSmartSwitchStatus-begin");
                // 1 sends disable and 2 sends enable; other values send no command.
                int smartSwitchStatus = (Integer) flowObj.params.get("SMART_SWITCH_STATUS");
                if (smartSwitchStatus == 1) {
                    this.mmiFlow.sendEnableCommand(false);
                } else if (smartSwitchStatus == 2) {
                    this.mmiFlow.sendEnableCommand(true);
                }
                this.logger.d(this.TAG, "function = doSetSmartSwitchStatus-end");
                return true;
            }
            case 31: {
                this.logger.d(this.TAG, "function = doGetTouchStatus-begin");
                this.mmiMgr.getTouchEnableStatus();
                this.logger.d(this.TAG, "function = doGetTouchStatus-end");
                return true;
            }
            case 32: {
                this.logger.d(this.TAG, "function = doSetTouchStatus-begin");
                // Only 0 and 1 send a command; other values send none.
                int enableOrNot2 = (Integer) flowObj.params.get("TOUCH_STATUS");
                if (enableOrNot2 == 0) {
                    this.mmiMgr.setTouchEnableStatus(false);
                } else if (enableOrNot2 == 1) {
                    this.mmiMgr.setTouchEnableStatus(true);
                }
                this.logger.d(this.TAG, "function = doSetTouchStatus-end");
                return true;
            }
            case 33: {
                byte[] command = (byte[]) flowObj.params.get("SEND_CUSTOM_CMD");
                byte type = (Byte) flowObj.params.get("RESP_CUSTOM_TYPE");
                // The response comes back through onPayload, which reports it for whatever
                // flow is running.
                this.mmiFlow.sendCustomCommand(command, type);
                return true;
            }
            case 35: {
                this.logger.d(this.TAG, "function = doGetShareModeState-begin");
                // Builds a read stage by hand on mmiMgr's queue: a tag and the expected reply id
                // and sequence, then a poll to start it. The constants must match what the device
                // returns. The sidetone, wear-detection, busy-light and UC profile reads use the
                // same pattern, and this reply arrives in onShareModeState.
                MmiManager mmiManager3 = this.mmiMgr;
                ConcurrentLinkedQueue stageQueue = mmiManager3.stageQueue;
                MmiStage stage = new DeviceNameStage(mmiManager3, 9, false);
                stage.tag = "MmiStageGetShareMode";
                stage.expectedId = 2305;
                stage.expectedSeq = 91;
                stageQueue.offer(stage);
                mmiManager3.pollStageQueue();
                this.logger.d(this.TAG, "function = doGetShareModeState-end");
                return true;
            }
            case 36: {
                this.logger.d(this.TAG, "function = doSetShareMode-begin");
                byte shareMode = (Byte) flowObj.params.get("SHARE_MODE_ONOFF");
                this.mmiMgr.setShareMode(shareMode);
                this.logger.d(this.TAG, "function = doSetShareMode-end");
                return true;
            }
            case 38: {
                this.logger.d(this.TAG, "function = doGetSidetoneStatus-begin");
                // Two reads with the same expected id, state first and then level.
                // onSubCommandResult stores the state, and notifySidetoneLevel finishes the flow
                // with both values.
                MmiManager mmiManager = this.mmiMgr;
                ConcurrentLinkedQueue stageQueue = mmiManager.stageQueue;
                MmiStage stateStage = new DeviceNameStage(mmiManager, 11, false);
                stateStage.tag = "MmiStageGetSidetoneState";
                stateStage.expectedId = 11395;
                stateStage.expectedSeq = 91;
                stageQueue.offer(stateStage);
                mmiManager.pollStageQueue();
                ConcurrentLinkedQueue stageQueue2 = mmiManager.stageQueue;
                MmiStage levelStage = new DeviceNameStage(mmiManager, 10, false);
                levelStage.tag = "MmiStageGetSidetoneLevel";
                levelStage.expectedId = 11395;
                levelStage.expectedSeq = 91;
                stageQueue2.offer(levelStage);
                mmiManager.pollStageQueue();
                this.logger.d(this.TAG, "function = doGetSidetoneStatus-end");
                return true;
            }
            case 39: {
                this.logger.d(this.TAG, "function = doSetSidetoneStatus-begin");
                LorvevelSidetoneInfo sidetoneInfo = (LorvevelSidetoneInfo) flowObj.params.get("KEY_SIDETONE_INFO");
                // State and level are sent as two separate manager calls, in that order.
                boolean isSidetoneOn = sidetoneInfo.isOn();
                this.mmiMgr.setSidetoneState(isSidetoneOn);
                this.mmiMgr.setSidetoneLevel(sidetoneInfo.getLevel());
                this.logger.d(this.TAG, "function = doSetSidetoneStatus-end");
                return true;
            }
            case 44: {
                this.logger.d(this.TAG, "function = doGetAdvancedPassthroughStatus-begin");
                this.mmiMgr.getAdvancedPassthroughStatus();
                this.logger.d(this.TAG, "function = doGetAdvancedPassthroughStatus-end");
                return true;
            }
            case 45: {
                this.logger.d(this.TAG, "function = doSetAdvancedPassthroughStatus-begin");
                int advancedPassthroughStatus = (Integer) flowObj.params.get("ADVANCED_PASSTHROUGH_STATUS");
                // Only 0 and 1 send a command.
                if (advancedPassthroughStatus == 0) {
                    this.mmiMgr.setAdvancedPassthroughStatus(false);
                } else if (advancedPassthroughStatus == 1) {
                    this.mmiMgr.setAdvancedPassthroughStatus(true);
                }
                this.logger.d(this.TAG, "function = doSetAdvancedPassthroughStatus-end");
                return true;
            }
            case 46: {
                this.logger.d(this.TAG, "doStartAncUserTrigger-begin");
                String inputPath = (String) flowObj.params.get("ANC_USER_TRIGGER_INPUT_PATH");
                String outputPath = (String) flowObj.params.get("ANC_USER_TRIGGER_OUTPUT_PATH");
                // Init is refused when the ANC manager is active while
                // DeviceFlowManager.INSTANCE.busy is false; this class sets busy to the partner
                // presence.
                if (this.ancFlow.active && !DeviceFlowManager.INSTANCE.busy) {
                    this.logger.d(this.TAG, "StartAncUserTrigger: ANC user trigger init fail, please check partner is connected.");
                    failCancel(flowObj, "ANC user trigger init fail, please check partner is connected.");
                    return true;
                }
                // AncCoefManager.init must succeed before the native checks run, and its
                // errorMessage becomes the cancel text.
                if (!AncCoefManager.init(inputPath, outputPath)) {
                    String initError = "ANC user trigger init fail, " + AncCoefManager.errorMessage;
                    LogHelper.logError("StartAncUserTrigger: ", initError, this.logger, this.TAG);
                    failCancel(flowObj, initError);
                    return true;
                }
                int checkFile = -1;
                int libRet;
                // The native library version is only logged; -1 stands for a call that threw.
                try {
                    libRet = NativeAnc1568.getLibVersion();
                } catch (Exception e) {
                    Log.e("b", e.getMessage());
                    libRet = -1;
                }
                LogHelper.logValue("lib_version = ", libRet, this.logger, this.TAG);
                try {
                    checkFile = NativeAnc1568.checkInputFile(AncCoefManager.utParaPath);
                } catch (Exception e) {
                    Log.e("b", e.getMessage());
                }
                LogHelper.logValue("check_file_status = ", checkFile, this.logger, this.TAG);
                // The native file check cancels on 1 (parameter error) and on 2 (version error).
                // Any other result, including the -1 left when the call throws, lets the trigger
                // start.
                if (checkFile == 1) {
                    failCancel(flowObj, "ANC user trigger init fail, parameters error in ut_para.txt file.");
                    return true;
                }
                if (checkFile == 2) {
                    failCancel(flowObj, "ANC user trigger init fail, version error in ut_para.txt file.");
                    return true;
                }
                // Results arrive through onUserTriggerCoefUpdate while this flow runs.
                this.ancFlow.queueUserTrigger(this.mIsPartnerExisting, this.mIsAgentRight);
                this.logger.d(this.TAG, "doStartAncUserTrigger-end");
                return true;
            }
            case 47: {
                LorvevelBaseMsg baseMsg2 = LogHelper.createMsg(this.logger, this.TAG, "doStopAncUserTrigger-begin");
                baseMsg2.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
                // Reported from the stop result recorded in stopAncUserTrigger; no command is sent
                // here.
                if (this.mUserTriggerOn) {
                    baseMsg2.setMsgContent(Boolean.TRUE);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg2);
                } else {
                    failCancel(flowObj, "ANC user trigger isn't running.");
                }
                this.logger.d(this.TAG, "doStopAncUserTrigger-end");
                return true;
            }
            case 48: {
                this.logger.d(this.TAG, "doRestoreAncUserTriggerCoef-begin");
                // Finishes in onIdle with status 1.
                this.ancFlow.queueUpdateUserTriggerCoefDefault(this.mIsPartnerExisting);
                this.logger.d(this.TAG, "doRestoreAncUserTriggerCoef-end");
                return true;
            }
            case 49: {
                this.logger.d(this.TAG, "doUpdateAncUserTriggerCoef-begin");
                AncUserTriggerSettings coef = new AncUserTriggerSettings();
                // The left threshold goes to thresholdHigh and the right one to holdTime, the
                // pairing that onUserTriggerCoefUpdate reverses; onIdle echoes the params.
                coef.thresholdHigh = (Integer) flowObj.params.get("LEFT_USER_UNAWARE_THRESHOLD");
                coef.holdTime = (Integer) flowObj.params.get("RIGHT_USER_UNAWARE_THRESHOLD");
                coef.firstPayload = (byte[]) flowObj.params.get("LEFT_USER_TRIGGER_COEF");
                coef.secondPayload = (byte[]) flowObj.params.get("RIGHT_USER_TRIGGER_COEF");
                this.ancFlow.queueUpdateUserTriggerCoef(this.mIsPartnerExisting, coef);
                this.logger.d(this.TAG, "doUpdateAncUserTriggerCoef-end");
                return true;
            }
            case 50: {
                this.logger.d(this.TAG, "doGetEarCanalCompensationStatus-begin");
                // A new info object drops values left from any earlier get or set before the
                // replies fill it in.
                this.earCanalCompensationInfo = new LorvevelEarCanalCompensationInfo();
                this.ancFlow.queueCompensationQuery(true);
                this.logger.d(this.TAG, "doGetEarCanalCompensationStatus-end");
                return true;
            }
            case 51: {
                this.logger.d(this.TAG, "doSetEarCanalCompensationStatus-begin");
                // Only the requested on-off is taken from the argument. The filters are filled
                // from the device reply in onEarCanalCompensationStatus.
                this.earCanalCompensationInfo.setEarCanalCompensationOnOff(((LorvevelEarCanalCompensationInfo) flowObj.params.get("EAR_CANAL_COMPENSATION_STATUS")).getEarCanalCompensationOnOff());
                this.ancFlow.queueCompensationQuery(false);
                this.logger.d(this.TAG, "doSetEarCanalCompensationStatus-end");
                return true;
            }
            case 52: {
                this.logger.d(this.TAG, "function = doGetEnvironmentDetectionInfo-begin");
                // Status comes first. An error status fails the flow in
                // onEnvironmentDetectionStatus; with status 0, the data finishes it in
                // onEnvironmentDetectionInfo.
                this.ancFlow.queueEnvironmentStatusQuery();
                this.ancFlow.queueEnvironmentDetectionQuery();
                this.logger.d(this.TAG, "function = doGetEnvironmentDetectionInfo-end");
                return true;
            }
            case 53: {
                this.logger.d(this.TAG, "function = doGetEnvironmentDetectionStatus-begin");
                // The result comes from onEnvironmentDetectionStatus, with isOn on success.
                this.ancFlow.queueEnvironmentStatusQuery();
                this.logger.d(this.TAG, "function = doGetEnvironmentDetectionStatus-end");
                return true;
            }
            case 54: {
                this.logger.d(this.TAG, "function = doSetEnvironmentDetectionStatus-begin");
                int environmentDetectionStatus = (Integer) flowObj.params.get("KEY_ENVIRONMENT_DETECTION_STATUS");
                // Only 0 and 1 queue a command.
                if (environmentDetectionStatus == 0) {
                    this.ancFlow.queueSetEnvironmentDetection(false);
                } else if (environmentDetectionStatus == 1) {
                    this.ancFlow.queueSetEnvironmentDetection(true);
                }
                this.logger.d(this.TAG, "function = doSetEnvironmentDetectionStatus-end");
                return true;
            }
            case 124: {
                this.logger.d(this.TAG, "function = doSetWearDetection-begin");
                // The Short stored by SetWearDetection is passed to the manager unchanged.
                short wearDetection = (Short) flowObj.params.get("KEY_WEAR_DETECTION_STATUS");
                this.mmiMgr.setWearDetectionOnOff(wearDetection);
                this.logger.d(this.TAG, "function = doSetWearDetection-end");
                return true;
            }
            case 125: {
                this.logger.d(this.TAG, "function = doGetWearDetection-begin");
                MmiManager mmiManager5 = this.mmiMgr;
                ConcurrentLinkedQueue stageQueue = mmiManager5.stageQueue;
                MmiStage stage = new DeviceNameStage(mmiManager5, 16, false);
                stage.tag = "MmiStageGetWearDetectionOnOff";
                stage.expectedId = 33;
                stage.expectedSeq = 91;
                stageQueue.offer(stage);
                mmiManager5.pollStageQueue();
                this.logger.d(this.TAG, "function = doGetWearDetection-end");
                return true;
            }
            case 126: {
                this.logger.d(this.TAG, "function = doSetBusyLightStatus-begin");
                byte busyLightStatus = (Byte) flowObj.params.get("KEY_BUSY_LIGHT_STATUS");
                this.mmiMgr.setBusyLightStatus(busyLightStatus);
                this.logger.d(this.TAG, "function = doSetBusyLightStatus-end");
                return true;
            }
            case 127: {
                this.logger.d(this.TAG, "function = doGetBusyLightStatus-begin");
                MmiManager mmiManager6 = this.mmiMgr;
                ConcurrentLinkedQueue stageQueue = mmiManager6.stageQueue;
                MmiStage stage = new DeviceNameStage(mmiManager6, 3, false);
                stage.tag = "MmiStageGetBusyLightStatus";
                stage.expectedId = 35;
                stage.expectedSeq = 91;
                stageQueue.offer(stage);
                mmiManager6.pollStageQueue();
                this.logger.d(this.TAG, "function = doGetBusyLightStatus-end");
                return true;
            }
            case 128: {
                this.logger.d(this.TAG, "function = doSetUcProfile-begin");
                byte ucProfile = (Byte) flowObj.params.get("KEY_UC_APP");
                this.mmiMgr.setUcProfile(ucProfile);
                this.logger.d(this.TAG, "function = doSetUcProfile-end");
                return true;
            }
            case 129: {
                this.logger.d(this.TAG, "function = doGetUcProfile-begin");
                MmiManager mmiManager7 = this.mmiMgr;
                ConcurrentLinkedQueue stageQueue = mmiManager7.stageQueue;
                MmiStage stage = new DeviceNameStage(mmiManager7, 14, false);
                stage.tag = "MmiStageGetUcProfile";
                stage.expectedId = 65;
                stage.expectedSeq = 91;
                stageQueue.offer(stage);
                mmiManager7.pollStageQueue();
                this.logger.d(this.TAG, "function = doGetUcProfile-end");
                return true;
            }
            // Ordinals without a case queue nothing and still return true.
            default:
                return true;
        }
    }

    /**
     * Raw ANC data is stored in the cached settings, but only while a flow runs.
     */
    @Override
    public void onBytes(byte[] b) {
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
        } else {
            this.ancSettings.setAncData(b);
        }
    }

    /**
     * The side is cached, and mirrored into DeviceFlowManager.INSTANCE.debugEnabled, before the
     * running-flow check. The audio channels of both devices are set only while a flow runs; agent
     * right means partner left.
     */
    @Override
    public void notifyAgentIsRight(boolean enabled) {
        this.logger.d(this.TAG, "function = notifyAgentIsRight: " + enabled);
        this.mIsAgentRight = enabled;
        DeviceFlowManager.INSTANCE.debugEnabled = enabled;
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
        } else if (enabled) {
            this.agentDevice.setChannel(AudioChannel.STEREO_RIGHT);
            this.partnerDevice.setChannel(AudioChannel.STEREO_LEFT);
        } else {
            this.agentDevice.setChannel(AudioChannel.STEREO_LEFT);
            this.partnerDevice.setChannel(AudioChannel.STEREO_RIGHT);
        }
    }

    @Override
    public void onAdaptiveEqStatus(byte eventId, byte param) {
    }

    /**
     * During an ear canal get, only the UI filter is stored, for onEarCanalCompensationStatus to
     * compare. Otherwise the ANC gain (given in hundredths) and the firmware filter are cached
     * without sending a result; in the ANC get, the later passthrough gain reply finishes the
     * flow. Example: data 150 stores gain 1.5.
     */
    @Override
    public void notifyAncStatus(byte filter, short data) {
        this.logger.d(this.TAG, "notifyAncStatus");
        if (DeviceFlowManager.runningFlow != null && DeviceFlowManager.runningFlow.type == DeviceCommand.GET_EAR_CANAL_COMPENSATION_STATUS) {
            this.earCanalCompensationInfo.setFilter(toUiAncFilterOrdinal(filter));
            return;
        }
        this.logger.d(this.TAG, "function = notifyAncStatus");
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
            return;
        }
        LorvevelAncSettings lorvevelAncSettings = this.ancSettings;
        lorvevelAncSettings.setAncGain(data / 100.0d);
        lorvevelAncSettings.setAncPassthruFilter(filter);
    }

    /**
     * Maps a firmware filter index to a UI_ANC_FILTER ordinal for ear canal values. Hybrid indexes
     * 5 to 7 are not mapped and, like any unlisted value, give 0. Byte arguments are widened with
     * their sign, so negative bytes also give 0.
     */
    public static int toUiAncFilterOrdinal(int firmwareMode) {
        int ordinal;
        switch (firmwareMode) {
            case 0:
                ordinal = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;
            case 1:
                ordinal = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;
            case 2:
                ordinal = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;
            case 3:
                ordinal = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;
            case 4:
                ordinal = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;
            case 9:
                ordinal = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;
            case 10:
                ordinal = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;
            case 11:
                ordinal = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;
            default:
                ordinal = 0;
                break;
        }
        return ordinal;
    }

    /**
     * Returns the MMI connector built in the constructor.
     */
    @Override
    public MmiEventCallback getLorvevelMmiMgr() {
        return this.mmiFlow;
    }

    /**
     * Stores a name reply on the agent or partner entry; the device-info flow sends these entries
     * later. An empty name is stored only when isDefault is true. Example: ("", false) is ignored,
     * while ("", true) clears the stored name.
     */
    @Override
    public void notifyDeviceName(byte role, boolean isDefault, String deviceName) {
        String msg = "function = notifyDeviceName: role: " + ((int) role) + "; deviceName: " + deviceName + "; isDefault: " + isDefault;
        this.logger.d(this.TAG, msg);
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
            return;
        }
        if (deviceName.length() == 0 && !isDefault) {
            return;
        }
        if (role == FotaRole.AGENT.getId()) {
            this.agentDevice.setDeviceName(deviceName);
        } else {
            this.partnerDevice.setDeviceName(deviceName);
        }
    }

    /**
     * Last reply of the ANC get. The passthrough gain is cached from hundredths (120 gives 1.2),
     * the active UI filter is derived from the index that notifyAncStatus stored, and the shared
     * settings object is sent.
     */
    @Override
    public void notifyGetPassThruGain(short gain) {
        this.logger.d(this.TAG, "function = notifyGetPassThruGain");
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
            return;
        }
        LorvevelAncSettings lorvevelAncSettings = this.ancSettings;
        lorvevelAncSettings.setPassthruGain(gain / 100.0d);
        int filter = currentAncFilterOrdinal();
        // The reported gain is the one for the active filter, taken from the values stored by
        // notifyAncStatus and this call.
        double queryGain = lorvevelAncSettings.queryGain(filter);
        lorvevelAncSettings.setFilter(filter);
        lorvevelAncSettings.setGain(queryGain);
        LinkedList<LorvevelAncSettings> list = new LinkedList<>();
        list.add(lorvevelAncSettings);
        LorvevelAncStatusMsg baseMsg = new LorvevelAncStatusMsg(list);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    /**
     * Confirms an auto power-off set by echoing the requested minutes from the params, not a value
     * read from the device.
     */
    @Override
    public void notifySetAutoPowerOffStatus() {
        this.logger.d(this.TAG, "function = notifySetAutoPowerOffStatus");
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "error = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        Integer interval = (Integer) DeviceFlowManager.runningFlow.params.get("AUTO_POWER_OFF_INTERVAL");
        baseMsg.setMsgContent(interval);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    /**
     * With a running flow, the state answers the request; without one, it is pushed as a
     * SHARE_MODE_STATE notification.
     */
    @Override
    public void onShareModeState(byte state) {
        String msg = "function = notifyShareModeState: " + ByteUtils.statusToString(state);
        this.logger.d(this.TAG, msg);
        LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(state);
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
        baseMsg.setMsgContent(shareModeInfo);
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "error = mRunningFlow is null");
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else {
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    /**
     * The device state plus one gives the smart-switch value: 0 becomes 1 (off) and 1 becomes 2
     * (on), matching onGameModeStateChanged.
     */
    @Override
    public void notifyGameModeState(byte state) {
        this.logger.d(this.TAG, "function = notifyGameModeState");
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        baseMsg.setMsgContent(Integer.valueOf(state + 1));
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    /**
     * Stores the vendor and product ids; the mid field is set from pid as well. An agent reply
     * finishes the device-info flow only when there is no partner. A partner reply always finishes
     * it with both entries, so the agent's ids must have arrived first, which the queuing order in
     * runFlow provides.
     */
    @Override
    public void onNamedPair(byte role, String vid, String pid) {
        LogHelper.logValue("function = notifyFwInfo: role: ", role, this.logger, this.TAG);
        if (role == FotaRole.AGENT.getId()) {
            this.agentDevice.setDeviceVid(vid);
            this.agentDevice.setDevicePid(pid);
            this.agentDevice.setDeviceMid(pid);
            if (!this.mIsPartnerExisting) {
                LinkedList<LorvevelDevice> list = new LinkedList<>();
                list.add(this.agentDevice);
                LorvevelDeviceInfoMsg baseMsg = new LorvevelDeviceInfoMsg(list);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            }
        } else {
            this.partnerDevice.setDeviceVid(vid);
            this.partnerDevice.setDevicePid(pid);
            this.partnerDevice.setDeviceMid(pid);
            LinkedList<LorvevelDevice> list = new LinkedList<>();
            list.add(this.agentDevice);
            list.add(this.partnerDevice);
            LorvevelDeviceInfoMsg baseMsg = new LorvevelDeviceInfoMsg(list);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    /**
     * Logs only; gesture writes finish in notifyReloadNv.
     */
    @Override
    public void notifySetKeyMap() {
        this.logger.d(this.TAG, "function = notifySetKeyMap");
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
        }
    }

    /**
     * An agent reply finishes the flow at once when there is no partner, and its index is stored
     * either way. A partner reply must equal the stored agent index. Example: agent 2 then partner
     * 2 succeeds with 2; agent 2 then partner 3 fails.
     */
    @Override
    public void notifyGetVaIndex(byte role, byte vaIndex) {
        this.logger.d(this.TAG, "function = notifyGetVaIndex");
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
            return;
        }
        if (role == FotaRole.AGENT.getId()) {
            if (!this.mIsPartnerExisting) {
                LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                LogHelper.putValue(baseMsg, LorvevelMessageID.MULTI_AI_STATUS, (int) vaIndex);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            }
            this.VaIndex = vaIndex;
        } else if (role == FotaRole.PARTNER.getId()) {
            if (vaIndex == this.VaIndex) {
                LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                LogHelper.putValue(baseMsg, LorvevelMessageID.MULTI_AI_STATUS, (int) vaIndex);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            } else {
                this.logger.d(this.TAG, "error = notifyGetVaIndex: Agent and Partner have the different AI setting.");
                failFlow(DeviceFlowManager.runningFlow, "Agent and Partner have the different AI setting.");
            }
        }
    }

    /**
     * Logs only; the multi-AI set finishes in notifyReloadNv.
     */
    @Override
    public void notifySetVaIndex() {
        this.logger.d(this.TAG, "function = notifySetVaIndex");
        if (DeviceFlowManager.runningFlow == null) {
            this.logger.d(this.TAG, "state = mRunningFlow is null");
        }
    }

    /**
     * Ends a flow that runFlow refused before sending anything: STATUS_CANCEL with "CANCEL: " and
     * the reason, under the flow's own message id. Like every result, it goes through
     * updateResult, which starts the next flow.
     */
    public final void failCancel(FlowRequest flowObj, String reason) {
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(flowObj.messageId);
        baseMsg.setMsgContent("CANCEL: " + reason);
        updateResult(LorvevelStatusCode.STATUS_CANCEL, baseMsg);
    }

    /**
     * Fails a flow after device replies: STATUS_FAIL with "FAIL: " and the reason, under the
     * flow's own message id, and then the next flow starts.
     */
    public final void failFlow(FlowRequest flowObj, String reason) {
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(flowObj.messageId);
        baseMsg.setMsgContent("FAIL: " + reason);
        updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }
}
