/*
 * Drives a headset or an earbud pair through queued requests. Each public API call packs its
 * arguments into a FlowRequest keyed by DeviceCommand and hands it to DeviceFlowManager. runFlow
 * later turns the running flow into stages queued on mmiManager, and the MmiListener callbacks
 * turn the device's answers into SDK messages. updateResult answers the running flow and starts
 * the next one, while updateGlobalResult pushes unsolicited notifications. Shared fields decide
 * which role's report finishes a flow, so the order in which runFlow queues queries matters; these
 * are chiefly partnerExisting, agentIsRight, the ancSettings cache and the static AdvertisingFlags
 * gesture lists. Many unsupported requests only log an error.
 */
package app.lorvevel.control;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncSettings.UI_ANC_FILTER;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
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
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;

import app.lorvevel.mmi.LorvevelMmiConnector;
import app.lorvevel.mmi.MmiListener;
import app.ble.flags.AdvertisingFlags;
import app.callback.MmiEventCallback;
import util.ByteUtils;
import app.device.ConnectionFactory;
import gesture.GestureEntry;
import connection.BleConnection;
import connection.EdrLinkCreator;
import app.mmi.MmiStage;
import app.mmi.MmiStageFindMe;
import app.mmi.MmiStageDispatch;
import app.mmi.MmiStageGetBdAddress;
import app.mmi.MmiStageSendData;
import app.mmi.MmiStageSetStatus;
import app.mmi.NvKeyWriteStage;
import app.mmi.RelayStatusStage;
import app.popup.StateUpdateTask;
import role.FotaRole;
import app.gartevik.DeviceLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import static com.lorvevel.sdk.api.utils.LorvevelStatusCode.STATUS_FAIL;
import static com.lorvevel.sdk.api.utils.LorvevelStatusCode.STATUS_SUCCESS;

/**
 * Acts both as the SDK-facing control object and as the listener of its own MMI connector, so
 * every reply path runs through this instance. Most callbacks first check
 * DeviceFlowManager.runningFlow and drop the event when no flow is running, because updateResult
 * can only answer the running flow.
 */
public final class AB155xDeviceControl extends SdkBaseControl implements LorvevelDeviceControl, MmiListener {
    /**
     * The agent is the device the connector was opened for. The partner is a blank device created
     * in the constructor and filled in only from reports whose role is not the agent's, so its
     * fields stay unset until a partner answers.
     */
    public final LorvevelDevice agentDevice;
    public final LorvevelDevice partnerDevice;

    /**
     * Connector built in the constructor over the agent's DeviceLink; runFlow queues every device
     * request on it, and it calls back into this object because it is registered under tag.
     */
    public final LorvevelMmiConnector mmiManager;
    public final LorvevelLogger logger = LorvevelLogger.getInstance();

    /**
     * Cache shared by the ANC callbacks and the SET_ANC_SETTINGS flow. notifyAncStatus and
     * onProgress write the device filter id and ANC gain, notifyGetPassThruGain writes the
     * pass-through gain and onBytes the raw NV bytes. runFlow reads them back, so the gain of the
     * filter family not being changed is kept when saving.
     */
    public final LorvevelAncSettings ancSettings = new LorvevelAncSettings();
    public final String tag = "AB155xDeviceControl";

    /**
     * Channel of the last find-me request the device acknowledged, stored by OnRespSuccess.
     * GET_FIND_MY_BUDS answers from this field and behavior without asking the device, so both
     * stay 0 until a set succeeds.
     */
    public volatile int targetDeviceChannel = 0;

    public volatile int behavior = 0;

    /**
     * Side of the agent as last reported by notifyAgentIsRight. It picks which NV byte is the left
     * or the right sealing value, and, through gesture id parity, which gestures belong to the
     * partner.
     */
    public volatile boolean agentIsRight = false;
    /**
     * Whether a partner is connected; written by notifyPartnerIsExisting and by a pushed
     * TWS_STATUS. Callbacks use it to decide whether the agent's report already completes a flow
     * (no partner) or whether they must wait for the partner's report.
     */
    public volatile boolean partnerExisting = false;
    /**
     * Set when the partner reports a successful NV reload during SET_MULTI_AI_STATUS; runFlow
     * clears it before queueing that flow's stages.
     */
    public volatile boolean multiAiPartnerReady = false;

    /**
     * multiAiIndex is the index requested by the running SET_MULTI_AI_STATUS flow and is echoed in
     * its reply. vaIndex holds the agent's reported index, so that notifyGetVaIndex can compare
     * the partner's report with it.
     */
    public volatile int multiAiIndex = 0;
    public volatile int vaIndex = 0;

    /**
     * Builds the control around the connector's device and link. The agent device is taken from
     * lorvevelMmiMgr.device, the DeviceLink is looked up by the agent's target address, and the
     * partner inherits the agent's preferred protocol. The connector field must hold a
     * ConnectionFactory, or the cast throws ClassCastException.
     */
    public AB155xDeviceControl(LorvevelMmiConnector lorvevelMmiMgr) {
        this.agentDevice = (LorvevelDevice) lorvevelMmiMgr.device;

        ConnectionFactory connectionFactory = (ConnectionFactory) lorvevelMmiMgr.connector;
        DeviceLink deviceLink = connectionFactory.getDeviceLink(this.agentDevice.getTargetAddr());

        this.partnerDevice = new LorvevelDevice();
        this.partnerDevice.setPreferredProtocol(this.agentDevice.getPreferredProtocol());
        if (agentDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) {
            new BleConnection(agentDevice.getTargetAddr());
        } else {
            new EdrLinkCreator(agentDevice.getTargetAddr());
        }

        // A fresh connector is built over the looked-up link rather than reusing lorvevelMmiMgr.
        // Registering this object under tag is what routes every MmiListener callback in this
        // class here.
        this.mmiManager = new LorvevelMmiConnector(deviceLink);
        this.mmiManager.addListener(tag, this);
        this.mmiManager.initialized = true;
    }

    /**
     * Requests this control does not handle only log an error. No FlowRequest is queued and the
     * listener is never called, so callers get no reply. The same holds for each other method in
     * this class whose body is a single logger.e call.
     */
    @Override
    public void DPEMReset(LorvevelDeviceListener deviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void GetAutoPowerOff(LorvevelDeviceListener deviceListener) {

    }

    @Override
    public void GetBusyLightStatus(LorvevelDeviceListener deviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void GetDisInformation(byte b, LorvevelDeviceListener deviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void GetDownlinkNR(LorvevelDeviceListener deviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void GetEDRHostName(LorvevelDeviceListener deviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void GetLEHostName(LorvevelDeviceListener deviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void GetMicFlipAction(LorvevelDeviceListener deviceListener) {

    }

    @Override
    public void GetMultiHostName(LorvevelDeviceListener deviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void GetNotificationActivation(byte b, LorvevelDeviceListener deviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void GetNotificationMap(LorvevelDeviceListener deviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void GetTelemetryData(byte b, LorvevelDeviceListener deviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void GetUcAppStatus(LorvevelDeviceListener deviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void GetUcProfile(LorvevelDeviceListener deviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void GetVoiceGuidanceStatus(LorvevelDeviceListener deviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void GetWearDetection(LorvevelDeviceListener deviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void SetAutoPowerOff(short b, LorvevelDeviceListener deviceListener) {

    }

    @Override
    public void SetBusyLightStatus(byte b, LorvevelDeviceListener deviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void SetDownlinkNR(byte b, LorvevelDeviceListener deviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void SetMicFlipAction(byte b, LorvevelDeviceListener deviceListener) {

    }

    @Override
    public void SetNotificationActivation(byte b, short i, LorvevelDeviceListener deviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void SetUcProfile(byte b, LorvevelDeviceListener deviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void SetVoiceGuidanceStatus(byte b, LorvevelDeviceListener deviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void SetWearDetection(short i, LorvevelDeviceListener deviceListener) {
        logger.e(tag, "error = Not Support");
    }

    /**
     * Sends the ANC status message. The filter and ANC gain it uses must already have been stored
     * by notifyAncStatus.
     */
    @Override
    public void notifyGetPassThruGain(short value) {
        logger.d(tag, "function = notifyGetPassThruGain");
        // Replies only make sense inside a flow, because updateResult answers
        // DeviceFlowManager.runningFlow; events that arrive outside a flow are dropped.
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        // The device reports gain in hundredths, so a value of 150 is cached as 1.5.
        ancSettings.setPassthruGain(((double) value) / 100);

        LinkedList<LorvevelAncSettings> ancSettingsList = new LinkedList<>();

        // currentAncFilter converts the cached device id into a UI ordinal, and queryGain looks up
        // that filter's gain. Both are written back into the cache object itself, which is the
        // single entry of the reply.
        int filter = currentAncFilter();
        double gain = ancSettings.queryGain(filter);

        ancSettings.setFilter(filter);
        ancSettings.setGain(gain);
        ancSettingsList.add(ancSettings);

        LorvevelAncStatusMsg lorvevelAncStatusMsg = new LorvevelAncStatusMsg(ancSettingsList);
        updateResult(STATUS_SUCCESS, lorvevelAncStatusMsg);
    }

    /**
     * Stores the filter id and the ANC gain in hundredths (250 becomes 2.5) without replying. The
     * ANC status message is built later in notifyGetPassThruGain.
     */
    @Override
    public void notifyAncStatus(byte data1, short data2) {
        logger.d(tag, "function = notifyAncStatus");
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        ancSettings.setAncGain(((double) data2) / 100);
        ancSettings.setAncPassthruFilter((int) data1);
    }

    /**
     * Handles notifications the device pushes on its own. Each known module id becomes a message
     * sent through updateGlobalResult, which marks it as a push instead of answering a flow, so no
     * running flow is needed here. Unknown ids are ignored.
     */
    @Override
    public void onProgress(int id, int data) {
        logger.d(tag, "function = notifyUpdateDeviceStatus");

        if (id == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
            // The pushed data is the device filter id; it is cached first, so that
            // currentAncFilter can read it back as a UI filter ordinal.
            ancSettings.setAncPassthruFilter(data);
            int filter = currentAncFilter();

            LinkedList<LorvevelAncSettings> ancSettingsList = new LinkedList<>();
            // Gain starts at 0.0 and stays there for OFF or any unmapped filter. ANC filters
            // report the cached ANC gain and pass-through filters the cached pass-through gain;
            // for example, device id 6 maps to PassThrough2 and reports getPassthruGain(). A new
            // settings object is sent, so the cache's own filter and gain fields are left alone.
            double gain = 0.0D;
            LorvevelAncSettings newAncSettings = new LorvevelAncSettings();
            newAncSettings.setFilter(filter);
            if (filter == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal() ||
                filter == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal() ||
                filter == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal() ||
                filter == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()
            ) {
                gain = ancSettings.getAncGain();
                newAncSettings.setGain(gain);
            }else if (
                filter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal() ||
                    filter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal() ||
                    filter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()
            ) {
                gain = ancSettings.getPassthruGain();
                newAncSettings.setGain(gain);
            } else {
                newAncSettings.setGain(gain);
            }
            ancSettingsList.add(newAncSettings);

            LorvevelAncStatusMsg lorvevelAncStatusMsg = new LorvevelAncStatusMsg(ancSettingsList);
            updateGlobalResult(STATUS_SUCCESS, lorvevelAncStatusMsg);
        } else if (id == LorvevelNotifyModuleId.NOTIFY_AGENT_BATTERY.getValue()) {
            // Only the reported level is known, so the other two are set to -1 and receivers must
            // read -1 as not reported. The partner and box branches below follow the same pattern.
            LorvevelBatteryInfo lorvevelBatteryInfo = new LorvevelBatteryInfo();
            lorvevelBatteryInfo.setMasterLevel(data);
            lorvevelBatteryInfo.setSlaveLevel(-1);
            lorvevelBatteryInfo.setBoxLevel(-1);

            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            lorvevelBaseMsg.setMsgContent(lorvevelBatteryInfo);

            updateGlobalResult(STATUS_SUCCESS, lorvevelBaseMsg);
        } else if (id == LorvevelNotifyModuleId.NOTIFY_PARTNER_BATTERY.getValue()) {
            LorvevelBatteryInfo lorvevelBatteryInfo = new LorvevelBatteryInfo();
            lorvevelBatteryInfo.setMasterLevel(-1);
            lorvevelBatteryInfo.setSlaveLevel(data);
            lorvevelBatteryInfo.setBoxLevel(-1);

            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            lorvevelBaseMsg.setMsgContent(lorvevelBatteryInfo);

            updateGlobalResult(STATUS_SUCCESS, lorvevelBaseMsg);
        } else if (id == LorvevelNotifyModuleId.NOTIFY_BOX_BATTERY.getValue()) {
            LorvevelBatteryInfo lorvevelBatteryInfo = new LorvevelBatteryInfo();
            lorvevelBatteryInfo.setMasterLevel(-1);
            lorvevelBatteryInfo.setSlaveLevel(-1);
            lorvevelBatteryInfo.setBoxLevel(data);

            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            lorvevelBaseMsg.setMsgContent(lorvevelBatteryInfo);

            updateGlobalResult(STATUS_SUCCESS, lorvevelBaseMsg);
        } else if (id == LorvevelNotifyModuleId.NOTIFY_AWS_STATE.getValue()) {
            // updateGlobalResult reads this boolean content to update partnerExisting, with
            // nonzero data meaning true. A connect-status flow with a null listener is then queued
            // to query the link again.
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
            lorvevelBaseMsg.setMsgContent(data != 0);

            updateGlobalResult(STATUS_SUCCESS, lorvevelBaseMsg);
            getTwsConnectStatus(null);
        } else if (id == LorvevelNotifyModuleId.NOTIFY_TOUCH_STATE.getValue()) {
            // The touch state is forwarded as the raw int from the notification.
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.TOUCH_STATUS);
            lorvevelBaseMsg.setMsgContent(data);

            updateGlobalResult(STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    /**
     * Answers GET_DEVICE_INFO once the last expected role has reported its ids. An agent report
     * finishes the flow only when no partner exists; otherwise the partner's report sends both
     * devices. data2 is stored as the VID, and data3 as both PID and MID.
     */
    @Override
    public void onNamedPair(byte data1, String data2, String data3) {
        logger.d(tag, "function = notifyFwInfo: role: " + data1);

        if (data1 == FotaRole.AGENT.getId()) {
            agentDevice.setDeviceVid(data2);
            agentDevice.setDevicePid(data3);
            agentDevice.setDeviceMid(data3);

            // With a partner present, the agent's ids are held until the partner report arrives;
            // the reply list then has two devices, agent first.
            if (!partnerExisting) {
                LinkedList<LorvevelDevice> lorvevelDeviceList = new LinkedList<>();
                lorvevelDeviceList.add(agentDevice);
                LorvevelDeviceInfoMsg lorvevelDeviceInfoMsg = new LorvevelDeviceInfoMsg(lorvevelDeviceList);
                updateResult(STATUS_SUCCESS, lorvevelDeviceInfoMsg);
            }
        } else {
            // Any role id other than the agent's is treated as the partner here.
            partnerDevice.setDeviceVid(data2);
            partnerDevice.setDevicePid(data3);
            partnerDevice.setDeviceMid(data3);

            LinkedList<LorvevelDevice> lorvevelDeviceList = new LinkedList<>();
            lorvevelDeviceList.add(agentDevice);
            lorvevelDeviceList.add(partnerDevice);

            LorvevelDeviceInfoMsg lorvevelDeviceInfoMsg = new LorvevelDeviceInfoMsg(lorvevelDeviceList);
            updateResult(STATUS_SUCCESS, lorvevelDeviceInfoMsg);
        }
    }

    /**
     * Stores the raw bytes as the cache's ANC data. The save branch of SET_ANC_SETTINGS reads them
     * through getAncData and keeps the upper seven bits of their first byte when it builds the NV
     * record.
     */
    @Override
    public void onBytes(byte[] value) {
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        ancSettings.setAncData(value);
    }

    /**
     * Returns the custom command's response bytes unchanged as the SEND_CUSTOM_CMD reply. There is
     * no running-flow check here, but updateResult makes that check itself.
     */
    @Override
    public void onPayload(byte[] data1) {
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
        lorvevelBaseMsg.setMsgContent(data1);

        updateResult(STATUS_SUCCESS, lorvevelBaseMsg);
    }

    /**
     * 0xFF from the device fails the flow with a message that has no content. Any other byte is
     * reported as enabled when it is nonzero.
     */
    @Override
    public void onIrOnOff(byte data) {
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.AUTO_PAUSE);

        if (data == (byte) 0xFF) {
            updateResult(STATUS_FAIL, lorvevelBaseMsg);
        } else {
            lorvevelBaseMsg.setMsgContent(data != 0);
            updateResult(STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    /**
     * Maps the boolean onto the smart-switch status that setSmartSwitchStatus uses: enabled gives
     * 2 and disabled gives 1. These are the same 2 and 1 that runFlow turns into
     * sendEnableCommand(true) and sendEnableCommand(false).
     */
    @Override
    public void onGameModeStateChanged(boolean enabled) {
        logger.d(tag, "function = onGameModeStateChanged");
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        lorvevelBaseMsg.setMsgContent(enabled ? 2 : 1);

        updateResult(STATUS_SUCCESS, lorvevelBaseMsg);
    }

    /**
     * Answers GET_SEALING_STATUS. A reply is built only when the error byte is 0 and the value has
     * three bytes whose first byte is 1; every other shape is ignored without a reply.
     */
    @Override
    public void notifyLeakageDetectionStatus(byte[] value, byte error) {
        logger.d(tag, "function = notifyLeakageDetectionStatus");
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        if (error == 0) {
            if (value[0] == 1 && value.length == 3) {
                LorvevelSealingInfo lorvevelSealingInfo = new LorvevelSealingInfo();

                // Byte 1 belongs to the agent and byte 2 to the partner, so the side each one goes
                // to follows agentIsRight. For example, [1, 40, 60] with the agent on the right
                // gives right 40 and left 60.
                if (agentIsRight) {
                    lorvevelSealingInfo.setRightSealing((value[1] == 0) ? 0 : value[1]);
                    lorvevelSealingInfo.setLeftSealing((value[2] == 0) ? 0 : value[2]);
                } else {
                    lorvevelSealingInfo.setLeftSealing((value[1] == 0) ? 0 : value[1]);
                    lorvevelSealingInfo.setRightSealing((value[2] == 0) ? 0 : value[2]);
                }

                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.SEALING_STATUS);
                lorvevelBaseMsg.setMsgContent(lorvevelSealingInfo);

                updateResult(STATUS_SUCCESS, lorvevelBaseMsg);
            }
        }
    }

    /**
     * Answers GET_GESTURE_STATUS from the shared AdvertisingFlags.flagsAll list. A reply is built
     * only on the last expected report: the agent's when no partner exists, otherwise the
     * partner's. Earlier reports return without answering.
     */
    @Override
    public void notifyGetKeyMap(byte data1) {
        logger.d(tag, "function = notifyGetKeyMap");
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        FlowRequest flowObj = DeviceFlowManager.runningFlow;
        if (flowObj.type == DeviceCommand.GET_GESTURE_STATUS) {
            boolean isAgent = (data1 == FotaRole.AGENT.getId()) ? !partnerExisting : ((data1 == FotaRole.PARTNER.getId()));

            // The GESTURE parameter must be a boxed Integer. It holds either a single gesture id
            // or one of the selectors 255 (all), 254 (even ids) or 253 (odd ids).
            final int gestureID = (int) flowObj.params.get("GESTURE");
            ArrayList<GestureEntry> gestureInfo = new ArrayList<>();

            if (isAgent) {
                switch (gestureID) {
                    // Returns every entry except ids 9 and 10 and reuses the list's own entry
                    // objects; for example, ids 1, 2, 9 and 10 give 1 and 2. An empty list still
                    // gives a success reply with no gestures.
                    case 255:
                        for (int k = 0; k < AdvertisingFlags.flagsAll.size(); k++) {
                            // Gestures 9 and 10 are not returned.
                            if (AdvertisingFlags.flagsAll.get(k).gestureId == 9 || AdvertisingFlags.flagsAll.get(k).gestureId == 10) {
                                continue;
                            }
                            gestureInfo.add(AdvertisingFlags.flagsAll.get(k));
                        }
                        logger.d(tag, "state = GetGestureInfo: return all gesture info: " + describeGestureInfo(gestureInfo));
                        LorvevelGestureMsg lorvevelGestureMsg = new LorvevelGestureMsg(toGestureSettingsList(gestureInfo));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelGestureMsg);
                        break;
                    case 253:
                    case 254:
                        {
                            // 254 selects even gesture ids, 253 odd ones.
                            int channel = (gestureID == 254) ? 0 : 1;
                            // Copies the matching entries instead of sharing them. With ids 1, 2,
                            // 3, 4 and 9, selector 254 returns 2 and 4, and selector 253 returns 1
                            // and 3; id 9 is skipped by both.
                            for (int k = 0; k < AdvertisingFlags.flagsAll.size(); k++) {
                                if (AdvertisingFlags.flagsAll.get(k).gestureId != 9
                                        && AdvertisingFlags.flagsAll.get(k).gestureId != 10
                                        && AdvertisingFlags.flagsAll.get(k).gestureId % 2 == channel) {
                                    GestureEntry entry = new GestureEntry();
                                    entry.gestureId = AdvertisingFlags.flagsAll.get(k).gestureId;
                                    entry.actionId = AdvertisingFlags.flagsAll.get(k).actionId;
                                    gestureInfo.add(entry);
                                }
                            }
                        }

                        // Unlike the 255 case, an empty selection fails the flow.
                        if (gestureInfo.size() > 0) {
                            logger.d(tag, "variable = GetGestureInfo: total gesture info: " + describeGestureInfo(AdvertisingFlags.flagsAll));
                            logger.d(tag, "variable = GetGestureInfo: returned gesture info: " + describeGestureInfo(gestureInfo));
                            LorvevelGestureMsg sideGestureMsg = new LorvevelGestureMsg(toGestureSettingsList(gestureInfo));
                            updateResult(LorvevelStatusCode.STATUS_SUCCESS, sideGestureMsg);
                        } else {
                            logger.d(tag, "error = notifyGetGestureInfo: It can't get corresponding gesture action id.");
                            failFlow(DeviceFlowManager.runningFlow, "It can't get corresponding gesture action id.");
                        }
                        break;
                    default:
                        // A single id returns only its first matching entry and stops. Ids 9 and
                        // 10 are not filtered in this branch, and no match fails the flow.
                        for (int k = 0; k < AdvertisingFlags.flagsAll.size(); k++) {
                            if (AdvertisingFlags.flagsAll.get(k).gestureId == gestureID) {
                                GestureEntry entry = new GestureEntry();
                                entry.gestureId = AdvertisingFlags.flagsAll.get(k).gestureId;
                                entry.actionId = AdvertisingFlags.flagsAll.get(k).actionId;
                                gestureInfo.add(entry);
                                logger.d(tag, "variable = GetGestureInfo: total gesture info: " + describeGestureInfo(AdvertisingFlags.flagsAll));
                                logger.d(tag, "variable = GetGestureInfo: returned gesture info: " + describeGestureInfo(gestureInfo));
                                LorvevelGestureMsg singleGestureMsg = new LorvevelGestureMsg(toGestureSettingsList(gestureInfo));
                                updateResult(LorvevelStatusCode.STATUS_SUCCESS, singleGestureMsg);

                                return;
                            }
                        }
                        logger.d(tag, "error = notifyGetGestureInfo: It can't get corresponding gesture action id.");
                        failFlow(DeviceFlowManager.runningFlow, "It can't get corresponding gesture action id.");
                        break;
                }
            }
        }
    }

    /**
     * Answers GET_MULTI_AI_STATUS. An agent report stores its index in vaIndex and replies at once
     * only when there is no partner; with a partner, the partner's report must equal that stored
     * index. For example, agent 1 and partner 1 reply 1, while agent 1 and partner 2 fail the
     * flow. Reports with other role ids are ignored.
     */
    @Override
    public void notifyGetVaIndex(byte data1, byte data2) {
        logger.d(tag, "function = notifyGetVaIndex");
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        if (data1 == FotaRole.AGENT.getId()) {
            if (!partnerExisting) {
                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                lorvevelBaseMsg.setMsgContent((int) data2);

                updateResult(STATUS_SUCCESS, lorvevelBaseMsg);
            }

            vaIndex = data2;
        } else if (data1 == FotaRole.PARTNER.getId()) {
            if (data2 == vaIndex) {
                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                lorvevelBaseMsg.setMsgContent((int) data2);

                updateResult(STATUS_SUCCESS, lorvevelBaseMsg);
            } else {
                logger.d(tag, "error = notifyGetVaIndex: Agent and Partner have the different AI setting.");
                failFlow(DeviceFlowManager.runningFlow, "Agent and Partner have the different AI setting.");
            }
        }
    }

    /**
     * Converts SDK gesture settings into GestureEntry pairs in the same order; runFlow uses it to
     * fill AdvertisingFlags.flagsExtra and to log requests.
     */
    public ArrayList<GestureEntry> toGestureInfoList(List<LorvevelGestureSettings> gestureSettingsList) {
        ArrayList<GestureEntry> gestureInfoList = new ArrayList<>();

        for (int i = 0; i < gestureSettingsList.size(); i++) {
            GestureEntry gestureInfoEntry = new GestureEntry(gestureSettingsList.get(i).getGestureId(),gestureSettingsList.get(i).getActionId());
            gestureInfoList.add(gestureInfoEntry);
        }
        return gestureInfoList;
    }

    /**
     * Reverse of toGestureInfoList; every LorvevelGestureMsg reply in this class is built with it.
     */
    public ArrayList<LorvevelGestureSettings> toGestureSettingsList(ArrayList<GestureEntry> gestureInfoList) {
        ArrayList<LorvevelGestureSettings> gestureSettingsList = new ArrayList<>();

        for (int i = 0; i < gestureInfoList.size(); i++) {
            LorvevelGestureSettings gestureSettings = new LorvevelGestureSettings(gestureInfoList.get(i).gestureId, gestureInfoList.get(i).actionId);
            gestureSettingsList.add(gestureSettings);
        }
        return gestureSettingsList;
    }

    /**
     * Only logs; no reply is sent from here.
     */
    @Override
    public void notifySetVaIndex() {
        logger.d(tag, "function = notifySetVaIndex");
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
        }
    }

    /**
     * onStart, onIdle and onFinished log when no flow is running and do nothing else.
     */
    @Override
    public void onStart() {
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
        }
    }

    @Override
    public void onIdle() {
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
        }
    }

    @Override
    public void onFinished() {
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
        }
    }

    /**
     * Stores the partner flag and copies it into DeviceFlowManager.INSTANCE.busy before the
     * running-flow check, so both stay current even for unsolicited reports. A reply carrying the
     * same flag goes only to a running GET_TWS_CONNECT_STATUS flow.
     */
    @Override
    public void notifyPartnerIsExisting(boolean enable) {
        logger.d(tag, "function = notifyPartnerIsExisting");
        partnerExisting = enable;
        DeviceFlowManager.INSTANCE.busy = partnerExisting;
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        FlowRequest flowObj = DeviceFlowManager.runningFlow;
        if (flowObj.type == DeviceCommand.GET_TWS_CONNECT_STATUS) {
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
            lorvevelBaseMsg.setMsgContent(partnerExisting);
            updateResult(STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    /**
     * Answers GET_BATTERY_INFO once the last expected level arrives. With a partner, agent 80 is
     * only stored, and a later partner 70 replies with master 80 and slave 70. Without a partner,
     * agent 80 sets the partner level to -1 and replies with master 80 and slave -1.
     */
    @Override
    public void onBattery(byte data1, byte data2) {
        logger.d(tag, "function = OnBattery: role: " + data1 + "; level: " + data2);
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        boolean partnerBatteryInfo = (data1 == FotaRole.AGENT.getId()) ? !partnerExisting : ((data1 == FotaRole.PARTNER.getId()));

        if (data1 == FotaRole.AGENT.getId()) {
            agentDevice.setBatteryInfo(data2);

            if (partnerBatteryInfo) {
                partnerDevice.setBatteryInfo(-1);
            }
        } else {
            partnerDevice.setBatteryInfo(data2);
        }

        // Levels are stored even while another command is running, but a reply is sent only for
        // GET_BATTERY_INFO.
        if (partnerBatteryInfo) {
            if (DeviceFlowManager.runningFlow.type == DeviceCommand.GET_BATTERY_INFO) {
                LorvevelBatteryInfo lorvevelBatteryInfo = new LorvevelBatteryInfo();
                lorvevelBatteryInfo.setMasterLevel(agentDevice.getBatteryInfo());
                lorvevelBatteryInfo.setSlaveLevel(partnerDevice.getBatteryInfo());

                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                lorvevelBaseMsg.setMsgContent(lorvevelBatteryInfo);

                updateResult(STATUS_SUCCESS, lorvevelBaseMsg);
            }
        }
    }

    /**
     * Only logs; SET_GESTURE_STATUS and RESET_GESTURE_STATUS are answered in notifyReloadNv
     * instead.
     */
    @Override
    public void notifySetKeyMap() {
        logger.d(tag, "function = notifySetKeyMap");
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
        }
    }

    /**
     * Only stores the version on the matching device. It reaches the caller as part of the device
     * objects that onNamedPair puts in its GET_DEVICE_INFO reply.
     */
    @Override
    public void notifyFwVersion(byte data1, String data2) {
        logger.d(tag, "function = notifyFwVersion: role: " + data1 + "; version: " + data2);
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        if (data1 == FotaRole.AGENT.getId()) {
            agentDevice.setFirmwareVer(data2);
        } else {
            partnerDevice.setFirmwareVer(data2);
        }
    }

    /**
     * Completes flows whose last step is an NV reload. For a gesture set or reset, the same
     * last-report rule as onBattery applies: success replaces the cached gesture list and replies
     * with it, and failure fails the flow.
     */
    @Override
    public void notifyReloadNv(boolean enabled, byte role) {
        logger.d(tag, "function = notifyReloadNv");
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        if (DeviceFlowManager.runningFlow.type == DeviceCommand.SET_GESTURE_STATUS ||
            DeviceFlowManager.runningFlow.type == DeviceCommand.RESET_GESTURE_STATUS) {
            logger.d(tag, "function = notifyReloadNv: SetGestureInfo status: " + enabled + "; role: " + role);
            boolean needNotify = (role == FotaRole.AGENT.getId()) ? !partnerExisting : (role == FotaRole.PARTNER.getId());

            if (needNotify) {
                if (enabled) {
                    // After this assignment, flagsAll and flagsExtra refer to the same list
                    // object. A later clear or add through either name changes both until one of
                    // them is reassigned.
                    AdvertisingFlags.flagsAll = AdvertisingFlags.flagsExtra;
                    LorvevelGestureMsg lorvevelGestureMsg = new LorvevelGestureMsg(toGestureSettingsList(AdvertisingFlags.flagsExtra));
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelGestureMsg);
                } else {
                    String errorDesc = "SetGestureInfo has wrong status =" + enabled;
                    logger.d(tag, "error = notifySetGestureInfo: " + errorDesc);
                    failFlow(DeviceFlowManager.runningFlow, errorDesc);
                }
            }
        } else if (DeviceFlowManager.runningFlow != null &&
            DeviceFlowManager.runningFlow.type == DeviceCommand.SET_MULTI_AI_STATUS
        ) {
            // With a partner, its success must arrive before the agent's. The partner's success
            // only sets multiAiPartnerReady. The agent's success replies with multiAiIndex when no
            // partner exists or the partner is ready. Any failure, or an agent success that
            // arrives first while a partner exists, fails the flow.
            if (role == FotaRole.PARTNER.getId() && enabled) {
                multiAiPartnerReady = true;
            } else if (role == FotaRole.AGENT.getId() && enabled && (!partnerExisting || multiAiPartnerReady)) {
                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                lorvevelBaseMsg.setMsgContent(multiAiIndex);
                updateResult(STATUS_SUCCESS, lorvevelBaseMsg);
            } else {
                logger.d(tag, "error = notifyReloadNv: Set AI setting then reload Nv failed.");
                failFlow(DeviceFlowManager.runningFlow, "Set AI setting then reload Nv failed.");
            }
        }
    }

    /**
     * Answers SET_ANC_SETTINGS with the cache that runFlow filled in, but only when the settings
     * are not being saved.
     */
    @Override
    public void notifySetAncPassThruGain() {
        logger.d(tag, "function = notifySetAncPassThruGain");
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        LinkedList<LorvevelAncSettings> ancSettingsList = new LinkedList<>();
        boolean isSave = ancSettings.getSaveOrNot();

        if (!isSave) {
            ancSettingsList.add(ancSettings);
            LorvevelAncStatusMsg lorvevelAncStatusMsg = new LorvevelAncStatusMsg(ancSettingsList);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelAncStatusMsg);
        }
    }

    @Override
    public void notifyDeviceName(byte role, boolean isFromNvKey, String devName) {
        logger.d(tag, "function = notifyDeviceName: role: " + role + "; deviceName: " + devName + "; isDefault: " + isFromNvKey);
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        // An empty name is stored only when isFromNvKey is true; otherwise the device keeps the
        // name it already had.
        if (devName.length() == 0 && !isFromNvKey) {
            return;
        }

        if (role == FotaRole.AGENT.getId()) {
            agentDevice.setDeviceName(devName);
        } else {
            partnerDevice.setDeviceName(devName);
        }
    }

    /**
     * Stores the side and copies it into DeviceFlowManager.INSTANCE.debugEnabled before the
     * running-flow check, so unsolicited reports still update both. Channels are assigned only
     * during a flow, and the partner always gets the stereo channel opposite the agent's.
     */
    @Override
    public void notifyAgentIsRight(boolean isAgentRight) {
        logger.d(tag, "function = notifyAgentIsRight: " + isAgentRight);
        agentIsRight = isAgentRight;
        DeviceFlowManager.INSTANCE.debugEnabled = isAgentRight;
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        if (agentIsRight) {
            agentDevice.setChannel(AudioChannel.STEREO_RIGHT);
            partnerDevice.setChannel(AudioChannel.STEREO_LEFT);
        } else {
            agentDevice.setChannel(AudioChannel.STEREO_LEFT);
            partnerDevice.setChannel(AudioChannel.STEREO_RIGHT);
        }
    }

    /**
     * The device byte is shifted by one to give the smart-switch status, so 0 reports 1 and 1
     * reports 2, the same values onGameModeStateChanged uses.
     */
    @Override
    public void notifyGameModeState(byte data) {
        logger.d(tag, "function = notifyGameModeState");
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        lorvevelBaseMsg.setMsgContent(data + 1);

        updateResult(STATUS_SUCCESS, lorvevelBaseMsg);
    }

    /**
     * Fails the running flow with the stop reason, using that flow's own message id, so the
     * listener sees the id of its own request.
     */
    @Override
    public void onStopped(String reason) {
        logger.d(tag, "function = onStopped: " + reason);
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
        } else {
            logger.d(tag, "onStopped: " + DeviceFlowManager.runningFlow.type);
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(DeviceFlowManager.runningFlow.messageId);
            lorvevelBaseMsg.setMsgContent("FAIL: " + reason);
            updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
        }
    }

    /**
     * Reports STATUS_TIMEOUT for the running flow; the content names the command type that got no
     * answer.
     */
    @Override
    public void onResponseTimeout() {
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
        } else {
            logger.d(tag, "error = onResponseTimeout: " + DeviceFlowManager.runningFlow.type);
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(DeviceFlowManager.runningFlow.messageId);
            lorvevelBaseMsg.setMsgContent("TIMEOUT: " + DeviceFlowManager.runningFlow.type);
            updateResult(LorvevelStatusCode.STATUS_TIMEOUT, lorvevelBaseMsg);
        }
    }

    /**
     * Finds the finished stage by its class's simple name, so renaming a stage class changes which
     * branch runs. Only four stages lead to a reply. For the device-name reply, MmiStageSendData
     * counts only without a partner and RelayStatusStage only with one.
     */
    @Override
    public void OnRespSuccess(String stageName) {
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        if(stageName.equals(MmiStageFindMe.class.getSimpleName())){
            logger.d(tag, "state = OnRespSuccess - MmiStageFindMe");

            LorvevelMyBudsInfo lorvevelMyBudsInfo = new LorvevelMyBudsInfo();
            if(DeviceFlowManager.runningFlow != null){
                // Stores the API's own channel and behaviour numbers rather than the bytes runFlow
                // sent, so GET_FIND_MY_BUDS returns what the caller passed. Both params must be
                // boxed Integers.
                targetDeviceChannel = (Integer) DeviceFlowManager.runningFlow.params.get("DEVICE_CHANNEL");
                behavior = (Integer) DeviceFlowManager.runningFlow.params.get("BEHAVIOR");
                lorvevelMyBudsInfo.setTargetDeviceChannel(targetDeviceChannel);
                lorvevelMyBudsInfo.setBehavior(behavior);
            }
            LorvevelMyBudsMsg lorvevelMyBudsMsg = new LorvevelMyBudsMsg(lorvevelMyBudsInfo);
            updateResult(STATUS_SUCCESS, lorvevelMyBudsMsg);

        } else if( !partnerExisting && stageName.equals(MmiStageSendData.class.getSimpleName())){
            logger.d(tag, "state = OnRespSuccess - SetClassicDeviceName");

            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.DEVICE_NAME);
            if(DeviceFlowManager.runningFlow != null) {
                // The reply carries the requested name, read back from the flow's params rather
                // than from the device.
                String agentNewDevName = (String) DeviceFlowManager.runningFlow.params.get("DEVICE_NAME");
                lorvevelBaseMsg.setMsgContent(agentNewDevName);
            }
            updateResult(STATUS_SUCCESS, lorvevelBaseMsg);
        } else if ( partnerExisting && stageName.equals(RelayStatusStage.class.getSimpleName())){
            logger.d(tag, "state = OnRespSuccess - SetClassicDeviceNameRelay");

            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.DEVICE_NAME);
            if(DeviceFlowManager.runningFlow != null) {
                String partnerNewDevName = (String) DeviceFlowManager.runningFlow.params.get("DEVICE_NAME");
                lorvevelBaseMsg.setMsgContent(partnerNewDevName);
            }
            updateResult(STATUS_SUCCESS, lorvevelBaseMsg);

        } else if(stageName.equals(NvKeyWriteStage.class.getSimpleName())){
            logger.d(tag, "state = OnRespSuccess - MmiStage_WriteNV");

            // Saved ANC settings are reported here, after the NV key write, instead of in notifySetAncPassThruGain.
            if(DeviceFlowManager.runningFlow.type == DeviceCommand.SET_ANC_SETTINGS){
                LinkedList<LorvevelAncSettings> ancSettingsList = new LinkedList<LorvevelAncSettings>();
                ancSettingsList.add(ancSettings);
                LorvevelAncStatusMsg lorvevelAncStatusMsg = new LorvevelAncStatusMsg(ancSettingsList);
                updateResult(STATUS_SUCCESS, lorvevelAncStatusMsg);
            }
        }
    }

    /**
     * Returns the connector created in the constructor, not the one passed to it.
     */
    @Override
    public MmiEventCallback getLorvevelMmiMgr() {
        return mmiManager;
    }

    /**
     * Queues an ANC read; runFlow then queries the status before the gain, and
     * notifyGetPassThruGain sends the reply.
     */
    @Override
    public void getAncSetting(LorvevelDeviceListener deviceListener) {
        logger.d(tag, "function = getAncSetting-begin");
        FlowRequest flowObj = new FlowRequest(DeviceCommand.GET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, deviceListener);
        DeviceFlowManager.INSTANCE.addFlow(flowObj);
        logger.d(tag, "function = getAncSetting-end");
    }

    /**
     * Packs the request under the keys that runFlow reads back with casts: filter and mode as int,
     * gain as double, and force as the save flag. force decides whether the result is also written
     * to NV, and so which callback replies.
     */
    @Override
    public void setAncSetting(LorvevelAncSettings lorvevelAncSettings, boolean force, LorvevelDeviceListener deviceListener) {
        logger.d(tag, "function = setAncSetting-begin");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ANC_PASSTHRU_FILTER", lorvevelAncSettings.getFilter());
        params.put("ANC_PASSTHRU_GAIN", lorvevelAncSettings.getGain());
        params.put("ANC_SAVE_OR_NOT", force);
        params.put("ANC_FILTER_MODE", lorvevelAncSettings.getAncMode());
        FlowRequest flowObj = new FlowRequest(DeviceCommand.SET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, params, deviceListener);
        DeviceFlowManager.INSTANCE.addFlow(flowObj);
        logger.d(tag, "function = setAncSetting-end");
    }

    /**
     * Queues a device info read; runFlow queues per-role queries, and onNamedPair sends the device
     * list.
     */
    @Override
    public void getDeviceInfo(LorvevelDeviceListener deviceListener) {

        FlowRequest flowObj = new FlowRequest(DeviceCommand.GET_DEVICE_INFO, LorvevelMessageID.DEVICE_INFO, deviceListener);
        DeviceFlowManager.INSTANCE.addFlow(flowObj);
    }

    /**
     * Answered by onBattery.
     */
    @Override
    public void getBatteryInfo(LorvevelDeviceListener deviceListener) {
        FlowRequest flowObj = new FlowRequest(DeviceCommand.GET_BATTERY_INFO, LorvevelMessageID.BATTERY_STATUS, deviceListener);
        DeviceFlowManager.INSTANCE.addFlow(flowObj);
    }

    /**
     * runFlow answers this from the last acknowledged find-me values, with no device round trip.
     */
    @Override
    public void getFindMyBuds(LorvevelDeviceListener deviceListener) {
        FlowRequest flowObj = new FlowRequest(DeviceCommand.GET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, deviceListener);
        DeviceFlowManager.INSTANCE.addFlow(flowObj);
    }

    /**
     * runFlow maps API values 0 to 3 of both arguments onto device bytes, and OnRespSuccess keeps
     * the raw values for later reads.
     */
    @Override
    public void setFindMyBuds(int deviceChannel, int behavior, LorvevelDeviceListener lorvevelDeviceListener) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DEVICE_CHANNEL", deviceChannel);
        params.put("BEHAVIOR", behavior);

        FlowRequest flowObj = new FlowRequest(DeviceCommand.SET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, params, lorvevelDeviceListener);
        DeviceFlowManager.INSTANCE.addFlow(flowObj);
    }

    /**
     * runFlow cancels this when no partner exists or the device is a headset; otherwise
     * notifyLeakageDetectionStatus answers.
     */
    @Override
    public void getSealingStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowRequest flowObj = new FlowRequest(DeviceCommand.GET_SEALING_STATUS, LorvevelMessageID.SEALING_STATUS, lorvevelDeviceListener);
        DeviceFlowManager.INSTANCE.addFlow(flowObj);
    }

    @Override
    public void getSealingStatusWithMusic(String s, LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void getAutoPowerOffStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void setAutoPowerOffStatus(int i, LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void getEnvironmentDetectionStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void setEnvironmentDetectionStatus(int i, LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void getShareModeState(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void setShareMode(byte b, LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void getTouchStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void setTouchStatus(int i, LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void getEnvironmentDetectionInfo(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void getAinrStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void setAinrStatus(byte b, LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void getAdvancedPassthroughStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void setAdvancedPassthroughStatus(int i, LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void getWindInfo(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void restoreAncUserTriggerCoef(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "Not Support");
    }

    /**
     * Answered by onIrOnOff.
     */
    @Override
    public void getAutoPlayPauseStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.d(tag, "function = getAutoPlayPauseStatus");
        FlowRequest flowObj = new FlowRequest(DeviceCommand.GET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, lorvevelDeviceListener);
        DeviceFlowManager.INSTANCE.addFlow(flowObj);
    }

    /**
     * runFlow turns the flag into a single on/off byte, and onIrOnOff answers.
     */
    @Override
    public void setAutoPlayPauseStatus(boolean enableOrNot, LorvevelDeviceListener lorvevelDeviceListener) {
        logger.d(tag, "function = setAutoPlayPauseStatus: enableOrNot:" + enableOrNot);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("AUTO_PAUSE_ONOFF", enableOrNot);

        FlowRequest flowObj = new FlowRequest(DeviceCommand.SET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, params, lorvevelDeviceListener);
        DeviceFlowManager.INSTANCE.addFlow(flowObj);
    }

    @Override
    public void startAncUserTrigger(LorvevelAncUserTriggerSettings lorvevelAncUserTriggerSettings, LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "Not Support");
    }

    @Override
    public void stopAncUserTrigger(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "Not Support");
    }

    @Override
    public void getAudioFeatureCapability(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "Not Support");
    }

    @Override
    public void getEarCanalCompensationStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "Not Support");
    }

    @Override
    public void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo lorvevelEarCanalCompensationInfo,
                                              LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "Not Support");
    }

    @Override
    public void getAdaptiveEqDetectionStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "Not Support");
    }

    @Override
    public void getAdaptiveEqDetectionRuntimeStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "Not Support");
    }

    @Override
    public void setAdaptiveEqDetectionStatus(int i, LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "Not Support");
    }

    @Override
    public void getAdaptiveEqOutOfEarDetectionStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "Not Support");
    }

    @Override
    public void setAdaptiveEqOutOfEarDetectionStatus(int i, LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "Not Support");
    }

    @Override
    public void getAdaptiveEqInfo(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "Not Support");
    }

    @Override
    public void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "Not Support");
    }

    @Override
    public void setAdaptiveEqSuspendedUpdateStatus(int i, LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "Not Support");
    }

    @Override
    public void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings lorvevelAncUserTriggerSettings, LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "Not Support");
    }

    @Override
    public void setFullAdaptiveAncStatus(int i, LorvevelFullAdaptiveAncInfo lorvevelFullAdaptiveAncInfo, LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "Not Support");
    }

    @Override
    public void getFullAdaptiveAncStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "Not Support");
    }

    @Override
    public void getFullAdaptiveAncPerformance(int i, LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "Not Support");
    }

    /**
     * Answered by notifyGameModeState or onGameModeStateChanged, both with 1 or 2.
     */
    @Override
    public void getSmartSwitchStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowRequest flowObj = new FlowRequest(DeviceCommand.GET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, lorvevelDeviceListener);
        DeviceFlowManager.INSTANCE.addFlow(flowObj);
    }

    /**
     * Only 1 and 2 lead to a device command in runFlow; any other value sends nothing.
     */
    @Override
    public void setSmartSwitchStatus(int switchStatus, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("SMART_SWITCH_STATUS", switchStatus);

        FlowRequest flowObj = new FlowRequest(DeviceCommand.SET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, params, lorvevelDeviceListener);
        DeviceFlowManager.INSTANCE.addFlow(flowObj);
    }

    /**
     * Answered by notifyReloadNv once the NV reload succeeds on each present role; runFlow cancels
     * it for earbuds without a partner.
     */
    @Override
    public void setMultiAIStatus(int aiIndex, LorvevelDeviceListener lorvevelDeviceListener) {
        logger.d(tag, "function = setMultiAIStatus-begin");

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("MULTIAI", aiIndex);

        FlowRequest flowObj = new FlowRequest(DeviceCommand.SET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, params, lorvevelDeviceListener);
        DeviceFlowManager.INSTANCE.addFlow(flowObj);
        logger.d(tag, "function = setMultiAIStatus-end");
    }

    /**
     * Answered by notifyGetVaIndex; runFlow cancels it for earbuds without a partner.
     */
    @Override
    public void getMultiAIStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.d(tag, "function = getMultiAIStatus-begin");
        FlowRequest flowObj = new FlowRequest(DeviceCommand.GET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, lorvevelDeviceListener);
        DeviceFlowManager.INSTANCE.addFlow(flowObj);
        logger.d(tag, "function = getMultiAIStatus-end");
    }

    /**
     * keyGestureId is a gesture id or one of the selectors 255, 254 and 253 that notifyGetKeyMap
     * reads.
     */
    @Override
    public void getGestureStatus(int keyGestureId, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("GESTURE", keyGestureId);

        FlowRequest flowObj = new FlowRequest(DeviceCommand.GET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, params, lorvevelDeviceListener);
        DeviceFlowManager.INSTANCE.addFlow(flowObj);
    }

    /**
     * runFlow merges the list with the cached gestures and rejects partner-side ids when no
     * partner exists.
     */
    @Override
    public void setGestureStatus(List<LorvevelGestureSettings> gestureSettings, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("GESTURELIST", gestureSettings);

        FlowRequest flowObj = new FlowRequest(DeviceCommand.SET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, params, lorvevelDeviceListener);
        DeviceFlowManager.INSTANCE.addFlow(flowObj);
    }

    /**
     * 255 clears all gestures, while 254 and 253 drop the even or the odd ids from the cache
     * before the rest is sent.
     */
    @Override
    public void resetGestureStatus(int keyGestureId, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("RESET_GESTURE", keyGestureId);

        FlowRequest flowObj = new FlowRequest(DeviceCommand.RESET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, params, lorvevelDeviceListener);
        DeviceFlowManager.INSTANCE.addFlow(flowObj);
    }

    /**
     * onProgress also calls this with a null listener after a pushed TWS change.
     */
    @Override
    public void getTwsConnectStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowRequest flowObj = new FlowRequest(DeviceCommand.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, lorvevelDeviceListener);
        DeviceFlowManager.INSTANCE.addFlow(flowObj);

    }

    /**
     * runFlow answers from DeviceFlowManager's fotaStatus without asking the device, or cancels
     * for earbuds with no partner.
     */
    @Override
    public void getRunningOTAInfo(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowRequest flowObj = new FlowRequest(DeviceCommand.GET_RUNNING_OTA_INFO, LorvevelMessageID.FOTA_STATUS, lorvevelDeviceListener);
        DeviceFlowManager.INSTANCE.addFlow(flowObj);
    }

    @Override
    public void getLinkHistory(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void getSidetoneState(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void setSidetoneState(LorvevelSidetoneInfo lorvevelSidetoneInfo, LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void getPairingModeState(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void setPairingModeState(int i, LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "error = Not Support");
    }

    /**
     * OnRespSuccess answers with the requested name; runFlow cancels the request for earbuds
     * without a partner.
     */
    @Override
    public void setDeviceName(String name, LorvevelDeviceListener deviceListener) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DEVICE_NAME", name);

        FlowRequest flowObj = new FlowRequest(DeviceCommand.SET_DEVICE_NAME, LorvevelMessageID.DEVICE_NAME, params, deviceListener);
        DeviceFlowManager.INSTANCE.addFlow(flowObj);
    }

    /**
     * runFlow casts the response type back to byte, so getRespType must yield a value boxed as
     * Byte. onPayload sends the reply.
     */
    @Override
    public void sendCustomCommand(LorvevelCmdSettings cmdSettings, LorvevelDeviceListener deviceListener) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("SEND_CUSTOM_CMD", cmdSettings.getCommand());
        params.put("RESP_CUSTOM_TYPE", cmdSettings.getRespType());

        FlowRequest flowObj = new FlowRequest(DeviceCommand.SEND_CUSTOM_CMD, LorvevelMessageID.SEND_CUSTOM_CMD, params, deviceListener);
        DeviceFlowManager.INSTANCE.addFlow(flowObj);
    }

    @Override
    public void setDeviceLink(byte[] data, int mode, LorvevelDeviceListener deviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void setFactoryReset(LorvevelDeviceListener deviceListener) {
        logger.e(tag, "error = Not Support");
    }

    @Override
    public void scanLeAudioBroadcastSource(int optMode, LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "Not Support");
    }

    @Override
    public void playLeAudioBisSubGroup(LorvevelLeAudioSubGroup lorvevelLeAudioSubGroup, LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "Not Support");
    }

    @Override
    public void setLeAudioBroadcastCode(byte[] bytes, LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "Not Support");
    }

    @Override
    public void selectLeAudioBroadcastSource(LorvevelLeAudioBroadcastSource lorvevelLeAudioBroadcastSource, LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "Not Support");
    }

    @Override
    public void stopLeAudioBis(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "Not Support");
    }

    @Override
    public void resetLeAudioBis(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "Not Support");
    }

    @Override
    public void getLeAudioBisState(LorvevelDeviceListener lorvevelDeviceListener) {
        logger.e(tag, "Not Support");
    }

    /**
     * Answers the running flow with the cached ANC settings when its ANC_PASSTHRU_FILTER parameter
     * is 0. The running flow must carry that parameter as an Integer.
     */
    @Override
    public void onQuit() {
        if (DeviceFlowManager.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        int filter = (Integer) DeviceFlowManager.runningFlow.params.get("ANC_PASSTHRU_FILTER");

        if (filter == 0) {
            LinkedList<LorvevelAncSettings> ancSettingsList = new LinkedList<LorvevelAncSettings>();
            ancSettingsList.add(ancSettings);

            LorvevelAncStatusMsg lorvevelAncStatusMsg = new LorvevelAncStatusMsg(ancSettingsList);
            updateResult(STATUS_SUCCESS, lorvevelAncStatusMsg);
        }
    }
    /**
     * Executes the running flow. Each handled command queues its device stages, or answers or
     * cancels at once, and returns true; unknown commands return false. Parameters are read with
     * the same keys and boxed types that the public methods stored.
     */
    @Override
    public boolean runFlow(FlowRequest flowObj){
        logger.d(tag, "function = execFlow");

        switch (flowObj.type) {
            case GET_DEVICE_INFO:
                logger.d(tag, "function = doGetDeviceInfo-begin");
                // The agent channel check goes first, so the channels are known when the names
                // arrive.
                mmiManager.queueStatusQuery();

                // Agent queries are queued before partner queries. Roles are assigned from
                // partnerExisting as it stands now, before any reply, and the partner's MAC is set
                // to the agent's target address.
                mmiManager.queueRoleCommands(FotaRole.AGENT);
                agentDevice.setDeviceMAC(agentDevice.getTargetAddr());

                mmiManager.queueGetFwVersion(FotaRole.AGENT);
                mmiManager.queueRoleSetup(FotaRole.AGENT);

                if (partnerExisting) {
                    mmiManager.queueRoleCommands(FotaRole.PARTNER);

                    mmiManager.queueGetFwVersion(FotaRole.PARTNER);
                    mmiManager.queueRoleSetup(FotaRole.PARTNER);

                    agentDevice.setRole(DeviceRole.TWS_MASTER);
                    agentDevice.setConnectable(true);

                    partnerDevice.setDeviceMAC(agentDevice.getTargetAddr());
                    partnerDevice.setRole(DeviceRole.TWS_SLAVE);
                    partnerDevice.setConnectable(false);

                } else {
                    agentDevice.setRole(DeviceRole.MASTER);
                    agentDevice.setConnectable(true);
                }
                logger.d(tag, "function = doGetDeviceInfo-end");

                return true;
            case GET_BATTERY_INFO:
                logger.d(tag, "function = doGetBatteryInfo-begin");
                // The partner level is requested only when a partner is known, which matches the
                // completion rule in onBattery.
                mmiManager.queueAgentId(FotaRole.AGENT.getId());
                if(partnerExisting)
                    mmiManager.queueAgentId(FotaRole.PARTNER.getId());
                logger.d(tag, "function = doGetBatteryInfo-end");
                return true;
            case GET_ANC_SETTINGS:
                logger.d(tag, "function = doGetAncSettings-begin");
                LorvevelMmiConnector lorvevelMmiConnector = mmiManager;
                // The status is requested before the gain, because notifyGetPassThruGain sends the result using
                // the filter and ANC gain stored before it.
                lorvevelMmiConnector.queueAudioQuery();
                lorvevelMmiConnector.queuePassThruGainQuery();
                logger.d(tag, "function = doGetAncSettings-end");
                return true;
            case GET_SMART_SWITCH_STATUS:
                logger.d(tag, "function = doGetSmartSwitchStatus-begin");
                mmiManager.queuePassThruQuery();
                logger.d(tag, "function = doGetSmartSwitchStatus-end");
                return true;
            case SET_SMART_SWITCH_STATUS:
                {
                    logger.d(tag, "function = doSetSmartSwitchStatus-begin");
                    int switchStatus = (int) flowObj.params.get("SMART_SWITCH_STATUS");
                    // 1 disables and 2 enables; any other status sends nothing.
                    if (switchStatus == 1) {
                        mmiManager.sendEnableCommand(false);
                    } else if (switchStatus == 2) {
                        mmiManager.sendEnableCommand(true);
                    }
                    logger.d(tag, "function = doSetSmartSwitchStatus-end");
                    return true;
                }
            case SET_MULTI_AI_STATUS:
                logger.d(tag, "function = doSetMultiAiStatus-begin");
                multiAiIndex = (int) flowObj.params.get("MULTIAI");
                logger.d(tag, "variable = Ai index: " + multiAiIndex);

                // Earbuds without a partner are cancelled before any stage is queued; headsets,
                // and earbuds that have a partner, go on.
                if (DeviceFlowManager.INSTANCE.deviceType == DeviceType.EARBUDS && !partnerExisting) {
                    cancelFlow(flowObj, "Partner is not found.");
                    logger.d(tag, "error = doSetMultiAiStatus: Partner is not found.");
                } else {
                    // The partner-ready flag is cleared before the stages go out, so a success
                    // left over from an earlier run cannot let the agent's reply through in
                    // notifyReloadNv.
                    multiAiPartnerReady = false;

                    LorvevelMmiConnector lorvevelMmiConnector1 = mmiManager;
                    boolean hasPartner = partnerExisting;
                    byte aiIndex = (byte) multiAiIndex;
                    lorvevelMmiConnector1.queueRoleStages(hasPartner, aiIndex);
                }
                logger.d(tag, "function = doSetMultiAiStatus-end");
                return true;
            case GET_MULTI_AI_STATUS:
                logger.d(tag, "function = doGetMultiAiStatus-begin");
                if (DeviceFlowManager.INSTANCE.deviceType == DeviceType.EARBUDS && !partnerExisting) {
                    cancelFlow(flowObj, "Partner is not found.");
                    logger.d(tag, "error = doGetMultiAiStatus: Partner is not found.");
                } else {
                    mmiManager.queueStatusFlagsQuery(partnerExisting);
                }
                logger.d(tag, "function = doGetMultiAiStatus-end");
                return true;
            case GET_FIND_MY_BUDS:
                {
                    logger.d(tag, "function = doGetFindMyBuds-begin");
                    // Answered at once from the fields OnRespSuccess stored, and nothing is sent
                    // to the device. The message content is set again to the same info object.
                    LorvevelMyBudsInfo lorvevelMyBudsInfo = new LorvevelMyBudsInfo();
                    lorvevelMyBudsInfo.setTargetDeviceChannel(targetDeviceChannel);
                    lorvevelMyBudsInfo.setBehavior(behavior);
                    LorvevelBaseMsg lorvevelMyBudsMsg = new LorvevelMyBudsMsg(lorvevelMyBudsInfo);
                    lorvevelMyBudsMsg.setMsgContent(lorvevelMyBudsInfo);
                    updateResult(STATUS_SUCCESS, lorvevelMyBudsMsg);
                    logger.d(tag, "function = doGetFindMyBuds-end");
                    return true;
                }
            case GET_GESTURE_STATUS:
                logger.d(tag, "function = doGetGestureStatus-begin");
                // The shared list is emptied before the key-map query is queued, and
                // notifyGetKeyMap later answers from that list.
                AdvertisingFlags.flagsAll.clear();
                logger.d(tag, "variable = mIsPartnerExisting: " + partnerExisting);
                mmiManager.queueKeyMapQuery(partnerExisting);
                logger.d(tag, "function = doGetGestureStatus-end");
                return true;
            case GET_RUNNING_OTA_INFO:
                {
                    logger.d(tag, "function = doGetRunningOTAInfo-begin");
                    DeviceFlowManager flowManager = DeviceFlowManager.INSTANCE;
                    // Reports the flow manager's stored fotaStatus; nothing is sent to the device.
                    if (flowManager.deviceType == DeviceType.EARBUDS && !partnerExisting) {
                        cancelFlow(flowObj, "Partner is not found.");
                        logger.d(tag, "error = doGetRunningOTAInfo: Partner is not found.");
                    } else {
                        LorvevelOTAInfo lorvevelOTAInfo = new LorvevelOTAInfo();
                        lorvevelOTAInfo.setFotaStatus(flowManager.fotaStatus);
                        LorvevelOTAInfoMsg lorvevelOTAInfoMsg = new LorvevelOTAInfoMsg(lorvevelOTAInfo);
                        updateResult(STATUS_SUCCESS, lorvevelOTAInfoMsg);
                    }
                    logger.d(tag, "function = doGetRunningOTAInfo-end");
                    return true;
                }
            case GET_TWS_CONNECT_STATUS:
                {
                    logger.d(tag, "function = doGetTwsConnectStatus-begin");
                    LorvevelMmiConnector twsConnector = mmiManager;
                    twsConnector.queueStatusQuery();
                    // The agent channel check is queued before the partner query. The result is
                    // reported by notifyPartnerIsExisting while this flow is running.
                    twsConnector.queue.offer(new MmiStageDispatch(twsConnector));
                    twsConnector.pollStageQueue();
                    logger.d(tag, "function = doGetTwsConnectStatus-end");
                    return true;
                }
            case GET_SEALING_STATUS:
                logger.d(tag, "function = doGetSealingStatus-begin");
                // Both checks cancel before any stage is queued: a missing partner first, then a
                // headset device type.
                if (!partnerExisting) {
                    logger.d(tag, "error = doGetSealingStatus: Please check both of earbuds exist.");
                    cancelFlow(flowObj, "Please check both of earbuds exist.");
                    return true;
                }
                if (DeviceFlowManager.INSTANCE.deviceType == DeviceType.HEADSET) {
                    logger.d(tag, "error = doGetSealingStatus: Headset doesn't support getSealingStatus. Please use Earbuds instead.");
                    cancelFlow(flowObj, "Headset doesn't support getSealingStatus. Please use Earbuds instead.");
                    return true;
                }
                mmiManager.queueTimedRead();
                logger.d(tag, "function = doGetSealingStatus-end");
                return true;
            case SET_AUTO_PLAY_PAUSE_STATUS:
                {
                    final String callFuncFormat = "function = doSetAutoPlayPauseStatus-%s";
                    logger.d(tag, String.format(Locale.US, callFuncFormat, "begin"));
                    // The boolean becomes 0x01 or 0x00 and travels in the stage's agentId field.
                    // After the stage is offered, pollStageQueue is called to run the queue.
                    byte ONOFF = ((boolean) flowObj.params.get("AUTO_PAUSE_ONOFF")) ? (byte) 0x01 : (byte) 0x00;
                    LorvevelMmiConnector setIrConnector = mmiManager;
                    ConcurrentLinkedQueue<MmiStage> setIrQueue = setIrConnector.queue;
                    MmiStageSetStatus setOnOffStage = new MmiStageSetStatus(setIrConnector, 4);
                    setOnOffStage.name = "MmiStage_IR_SetOnOff";
                    setOnOffStage.agentId = ONOFF;
                    setOnOffStage.commandId = 10;
                    setOnOffStage.messageType = 91;
                    setOnOffStage.awaitingResponse = true;
                    setIrQueue.offer(setOnOffStage);
                    setIrConnector.pollStageQueue();
                    logger.d(tag, String.format(Locale.US, callFuncFormat, "end"));
                    return true;
                }
            case GET_AUTO_PLAY_PAUSE_STATUS:
                {
                    final String callFuncFormat1 = "function = doGetAutoPlayPauseStatus-%s";
                    logger.d(tag, String.format(Locale.US, callFuncFormat1, "begin"));
                    LorvevelMmiConnector getIrConnector = mmiManager;
                    ConcurrentLinkedQueue<MmiStage> getIrQueue = getIrConnector.queue;
                    // Built by hand like the set case, but as a dispatch stage; onIrOnOff answers.
                    MmiStage getOnOffStage = new MmiStageDispatch(getIrConnector, 14);
                    getOnOffStage.name = "MmiStage_IR_GetOnOff";
                    getOnOffStage.commandId = 2560;
                    getOnOffStage.messageType = 91;
                    getOnOffStage.awaitingResponse = true;
                    getIrQueue.offer(getOnOffStage);
                    getIrConnector.pollStageQueue();
                    logger.d(tag, String.format(Locale.US, callFuncFormat1, "end"));
                    return true;
                }
            case SET_DEVICE_NAME:
                logger.d(tag, "function = setDeviceName-begin");
                // partnerExisting is passed on. OnRespSuccess answers from MmiStageSendData when
                // there is no partner and from RelayStatusStage when there is one.
                if (DeviceFlowManager.INSTANCE.deviceType == DeviceType.EARBUDS && !partnerExisting) {
                    cancelFlow(flowObj, "Partner is not found.");
                    logger.d(tag, "error = setDeviceName: Partner is not found.");
                } else {
                    String devName = (String) flowObj.params.get("DEVICE_NAME");
                    mmiManager.setDeviceName(devName, partnerExisting);
                }
                logger.d(tag, "function = setDeviceName-end");
                return true;
            // Translates a UI filter ordinal and a gain into device commands and, when the save
            // flag is set, into an NV record. All four params must be present with their boxed
            // types.
            case SET_ANC_SETTINGS:
                {
                    logger.d(tag, "function = doSetAncSettings-begin");
                    int filter = (int) flowObj.params.get("ANC_PASSTHRU_FILTER");
                    double gain = (double) flowObj.params.get("ANC_PASSTHRU_GAIN");
                    boolean isSaveOrNot = (boolean) flowObj.params.get("ANC_SAVE_OR_NOT");
                    int filterMode = (int) flowObj.params.get("ANC_FILTER_MODE");

                    ancSettings.setSaveOrNot(isSaveOrNot);
                    ancSettings.setAncMode(filterMode);

                    double ancGain = ancSettings.getAncGain();
                    double pathGain = ancSettings.getPassthruGain();
                    int anc_passthru_filter = 0;

                    // filter must be a valid UI_ANC_FILTER ordinal, or indexing values() throws.
                    // ANC1 to ANC4 map to device ids 1 to 4 and take the new gain as the ANC gain.
                    // PassThrough1 to PassThrough3 map to 5 to 7 and take it as the pass-through
                    // gain. Any other filter maps to 0 and leaves both cached gains as they were.
                    final UI_ANC_FILTER uiFilter = UI_ANC_FILTER.values()[filter];
                    switch (uiFilter) {
                        default:
                            break;
                        case ANC1:
                            anc_passthru_filter = 1;
                            ancGain = gain;
                            break;
                        case ANC2:
                            anc_passthru_filter = 2;
                            ancGain = gain;
                            break;
                        case ANC3:
                            anc_passthru_filter = 3;
                            ancGain = gain;
                            break;
                        case ANC4:
                            anc_passthru_filter = 4;
                            ancGain = gain;
                            break;
                        case PassThrough1:
                            anc_passthru_filter = 5;
                            pathGain = gain;
                            break;
                        case PassThrough2:
                            anc_passthru_filter = 6;
                            pathGain = gain;
                            break;
                        case PassThrough3:
                            anc_passthru_filter = 7;
                            pathGain = gain;
                            break;
                    }

                    // Both gains are written back, so the family not being changed keeps its
                    // cached value. For example, PassThrough2 at 1.2 keeps the cached ANC gain,
                    // stores 1.2 as the pass-through gain and sets device id 6.
                    ancSettings.setAncGain(ancGain);
                    ancSettings.setPassthruGain(pathGain);
                    ancSettings.setAncPassthruFilter(anc_passthru_filter);
                    ancSettings.setGain(gain);
                    ancSettings.setFilter(filter);

                    // Device id 0 only queues the clear stage; no filter, gain or NV commands
                    // follow.
                    if (anc_passthru_filter == 0) {
                        mmiManager.queueClearStage();
                    } else {
                        int nvKeyId = 57740;
                        // For a save, a read stage carrying nvKeyId in its requestLength field is
                        // queued first, and the queue is polled at once.
                        if (isSaveOrNot) {
                            logger.d(tag, "function = readAncNV");
                            LorvevelMmiConnector lorvevelMmiConnector2 = mmiManager;
                            ConcurrentLinkedQueue<MmiStage> nvQueue = lorvevelMmiConnector2.queue;
                            MmiStageGetBdAddress readStage = new MmiStageGetBdAddress(lorvevelMmiConnector2);
                            readStage.requestLength = nvKeyId;
                            nvQueue.offer(readStage);
                            lorvevelMmiConnector2.pollStageQueue();
                        }

                        // Filter id and mode go out as one command, then the gain in hundredths as
                        // a short.
                        byte ancFilter = (byte) anc_passthru_filter;
                        byte ancMode = (byte) filterMode;
                        mmiManager.queueByteCommand(ancFilter, ancMode);

                        // The cast truncates toward zero, so 1.25 becomes 125 and 0.999 becomes
                        // 99.
                        int offset = (int) (gain * 100);
                        mmiManager.queueShortValueCommand((short) offset);

                        if (isSaveOrNot) {
                            logger.d(tag, "function = saveAncSettingToNv");
                            // The NV record is built from the cache that was just updated, so it
                            // holds both gains: the new one, and the cached one of the other
                            // filter family.
                            int anc_passthru_filter2 = ancSettings.getAncPassthruFilter();
                            double ancGain2 = ancSettings.getAncGain();
                            double pathGain2 = ancSettings.getPassthruGain();

                            byte[] tempNv = ancSettings.getAncData();
                            // NV layout: byte 0 holds flags, byte 1 the device filter id, bytes
                            // 2-3 the ANC gain ×100 and bytes 4-5 the pass-through gain ×100. Each
                            // short is split by ByteUtils.shortToBytes. For example, an ANC gain
                            // of 2.5 is stored as 250.
                            byte[] data = new byte[6];
                            final int offset1 = 100;
                            // Bit 0 of the first byte switches the filter on or off.
                            if (anc_passthru_filter2 != 0) {
                                data[0] = (byte) (tempNv[0] | 0x01);
                            } else {
                                data[0] = (byte) (tempNv[0] & 0xFE);
                            }

                            data[1] = (byte) anc_passthru_filter2;
                            // Gains are scaled by 100 and narrowed to short, so 2.5 becomes 250;
                            // values above 327.67 wrap because of the narrowing cast.
                            short shortHexAncGain = (short) (ancGain2 * offset1);
                            byte[] buffer = ByteUtils.shortToBytes(shortHexAncGain);

                            data[2] = buffer[0];
                            data[3] = buffer[1];

                            short shortHexPathGain = (short) (pathGain2 * offset1);
                            byte[] tempbuffer = ByteUtils.shortToBytes(shortHexPathGain);

                            data[4] = tempbuffer[0];
                            data[5] = tempbuffer[1];
                            // The six bytes go out under nvKeyId together with partnerExisting,
                            // and OnRespSuccess answers once the NV write stage succeeds.
                            mmiManager.queueDataSend(data, partnerExisting, nvKeyId);
                        }
                        logger.d(tag, "function = doSetAncSettings-end");
                    }
                    return true;
                }
            case SEND_CUSTOM_CMD:{
                // Both params are forwarded unchanged, and onPayload returns the response bytes.
                byte[] command = (byte[]) flowObj.params.get("SEND_CUSTOM_CMD");
                byte resp_type = (byte) flowObj.params.get("RESP_CUSTOM_TYPE");
                mmiManager.sendCustomCommand(command, resp_type);
                return true;
            }
            case SET_FIND_MY_BUDS:
                logger.d(tag, "function = doSetFindMyBuds-begin");

                // API channels 0 and 3 both become device channel 2, 1 stays 1 and 2 becomes 0; an
                // unlisted value leaves 0.
                int deviceChannel = (int) flowObj.params.get("DEVICE_CHANNEL");
                int behaviorTag = (int) flowObj.params.get("BEHAVIOR");
                int devChannel = 0;
                int behavior2 = 0;
                int playMode = 0;
                switch (deviceChannel) {
                    case 0:
                        devChannel = 2;
                        break;
                    case 1:
                        devChannel = 1;
                        break;
                    case 2:
                        devChannel = 0;
                        break;
                    case 3:
                        devChannel = 2;
                        break;
                }
                // Behaviour 1 sets the behaviour byte, 2 sets the play-mode byte, 3 sets both, and
                // 0 or any other value sets neither.
                switch (behaviorTag) {
                    case 0:
                        break;
                    case 1:
                        behavior2 = 1;
                        break;
                    case 2:
                        playMode = 1;
                        break;
                    case 3:
                        playMode = 1;
                        behavior2 = 1;
                        break;
                }
                // The bytes go out as play mode, behaviour, channel. For example, channel 1 with
                // behaviour 3 sends 1, 1, 1, and channel 0 with behaviour 2 sends 1, 0, 2.
                mmiManager.queueTripleByteCommand((byte) playMode, (byte) behavior2, (byte) devChannel);

                logger.d(tag, "function = doSetFindMyBuds-end");
                return true;
            case SET_GESTURE_STATUS:
                logger.d(tag, "function = doSetGestureStatus-begin");

                List<LorvevelGestureSettings> toSetGestureList = (List<LorvevelGestureSettings>) flowObj.params.get("GESTURELIST");

                {
                    String s1 = describeGestureInfo(toGestureInfoList(toSetGestureList));
                    logger.d(tag, "variable = From API: gesture info: " + s1);
                }

                {
                    String s2 = describeGestureInfo(AdvertisingFlags.flagsAll);
                    logger.d(tag, "variable = Got Before: gesture info: " + s2);
                }

                // flagsExtra starts as the requested entries and is later extended with the
                // untouched cached ones, so requested entries come first in the combined list.
                AdvertisingFlags.flagsExtra = toGestureInfoList(toSetGestureList);

                String warningDesc = "";
                if (!partnerExisting) {
                    boolean isHasGestureToPartner = false;

                    // Without a partner, gestures of the partner's side cannot be set.
                    if (agentIsRight) {
                        // Together the two loops treat even ids as right-side gestures and odd ids
                        // as left-side ones. With the agent on the right, any odd id is for the
                        // missing partner; with the agent on the left, any even id is.
                        for (int i = 0; i < AdvertisingFlags.flagsExtra.size(); i++) {
                            if (AdvertisingFlags.flagsExtra.get(i).gestureId % 2 == 1) {
                                isHasGestureToPartner = true;
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i < AdvertisingFlags.flagsExtra.size(); i++) {
                            if (AdvertisingFlags.flagsExtra.get(i).gestureId % 2 == 0) {
                                isHasGestureToPartner = true;
                                break;
                            }
                        }
                    }

                    if (isHasGestureToPartner) {
                        logger.d(tag, "error = SetGestureStatus: SetGestureInfo to partner; but partner does not exist.");
                        cancelFlow(flowObj, "SetGestureInfo to partner; but partner does not exist.");
                        return true;
                    }
                }

                // Gesture ids 9 and 10 and action ids 210 and 211 cancel the whole request. The
                // first such entry ends the loop, and this check runs after the partner check.
                for (int i = 0; i <  AdvertisingFlags.flagsExtra.size(); i++) {
                    if (AdvertisingFlags.flagsExtra.get(i).gestureId == 9 || AdvertisingFlags.flagsExtra.get(i).gestureId == 10) {
                        warningDesc = "AB155x doesn't support gesture (DLONG)";
                    }

                    else if (AdvertisingFlags.flagsExtra.get(i).actionId == 210 || AdvertisingFlags.flagsExtra.get(i).actionId == 211) {
                        warningDesc = "AB155x doesn't support gesture action (SHARE_MODE_SWITCH/SHARE_MODE_FOLLOWER_SWITCH)";
                    }

                    if (!warningDesc.equals("")) {
                        logger.d(tag, "error = SetGestureStatus: " + warningDesc);
                        cancelFlow(flowObj, warningDesc);
                        return true;
                    }
                }

                // Keep the current gestures that the request does not change.
                for (int i = 0; i < AdvertisingFlags.flagsAll.size(); i++) {
                    boolean hasGesture = false;
                    for (int j = 0; j < toSetGestureList.size(); j++) {
                        if (toSetGestureList.get(j).getGestureId() == AdvertisingFlags.flagsAll.get(i).gestureId) {
                            hasGesture = true;
                            break;
                        }
                    }
                    // For example, cached ids 1, 2 and 3 with a request for id 2 give flagsExtra
                    // with the requested 2 followed by the cached 1 and 3.
                    if (!hasGesture) {
                        GestureEntry entry = AdvertisingFlags.flagsAll.get(i);
                        AdvertisingFlags.flagsExtra.add(entry);
                    }
                }

                {
                    String s3 = describeGestureInfo(AdvertisingFlags.flagsExtra);
                    logger.d(tag, "state = To set after Combined: gesture info: " + s3);
                }

                logger.d(tag, "variable = mIsPartnerExisting: " + partnerExisting);
                // The combined list becomes the cache only when notifyReloadNv reports success.
                mmiManager.queueKeyMapSetup(partnerExisting);

                logger.d(tag, "function = doSetGestureStatus-end");
                return true;
            case RESET_GESTURE_STATUS:
                logger.d(tag, "function = doResetGestureStatus-begin");

                int reset_gesture = (int) flowObj.params.get("RESET_GESTURE");
                // 255 clears flagsExtra, so an empty list is set up. Other ids keep only the
                // cached entries of the side that is not being reset.
                if (reset_gesture == 255) {
                    AdvertisingFlags.flagsExtra.clear();
                } else {
                    logger.d(tag, "variable = mIsAgentRight: " + agentIsRight);
                    // Without a partner, resetting the partner's side is cancelled: 253 (odd ids)
                    // when the agent is right, 254 (even ids) when it is left.
                    boolean isNoPartnerCase = (
                        (!partnerExisting && agentIsRight && reset_gesture == 253) ||
                                (!partnerExisting && !agentIsRight && reset_gesture == 254)
                    );
                    if (isNoPartnerCase) {
                        logger.d(tag, "error = flowObj: ResetGestureInfo to partner; but partner does not exist.");
                        cancelFlow(flowObj, "ResetGestureInfo to partner; but partner does not exist.");
                        return true;
                    }


                    // 254 drops even ids, and every other value drops odd ids, so 253 and any
                    // unlisted id behave alike. For example, cached ids 1, 2, 3 and 4 give 1 and 3
                    // for 254, and 2 and 4 for 253.
                    boolean isAgent = (reset_gesture != 254);
                    logger.d(tag, "variable = Reset gesture ID: " + reset_gesture);
                    {
                        String s3 = describeGestureInfo(AdvertisingFlags.flagsAll);
                        logger.d(tag, "variable = Got Before: gesture info: " + s3);
                    }
                    ArrayList<GestureEntry> tempGestureInfo = new ArrayList<>();
                    for (int i = 0; i < AdvertisingFlags.flagsAll.size(); i++) {
                        if ((AdvertisingFlags.flagsAll.get(i).gestureId % 2) != (isAgent ? 1 : 0)) {
                            tempGestureInfo.add(AdvertisingFlags.flagsAll.get(i));
                        }
                    }
                    AdvertisingFlags.flagsExtra = tempGestureInfo;
                }
                {
                    String s3 = describeGestureInfo(AdvertisingFlags.flagsExtra);
                    logger.d(tag, "variable = To set after Combined: gesture info: " + s3);
                }

                logger.d(tag, "variable = mIsPartnerExisting: " + partnerExisting);
                mmiManager.queueKeyMapSetup(partnerExisting);

                logger.d(tag, "function = doResetGestureStatus-end");
                return true;
            // false tells the caller that this control has no handler for the command.
            default:
                return false;
        }
    }

    /**
     * Formats gesture pairs for the logs, and a null or empty list gives the text null. For
     * example, two entries give <GestureID,ActionID> <1,5> <2,6>.
     */
    public String describeGestureInfo(ArrayList<GestureEntry> gestureInfo) {
        String description = "null";
        if (gestureInfo == null || gestureInfo.size() == 0) {
            return description;
        }

        description = "<GestureID,ActionID> ";
        for (GestureEntry item : gestureInfo) {
            description += "<" + item.gestureId + "," + item.actionId + "> ";
        }
        return description;
    }

    /**
     * Answers with the given flow's message id, STATUS_CANCEL and a reason prefixed with CANCEL.
     * Like failFlow, it goes through updateResult, which answers whichever flow is running and
     * then starts the next one.
     */
    public void cancelFlow(FlowRequest flowObj, String reason) {
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(flowObj.messageId);
        lorvevelBaseMsg.setMsgContent("CANCEL: " + reason);

        updateResult(LorvevelStatusCode.STATUS_CANCEL, lorvevelBaseMsg);
    }

    /**
     * Takes the same path as cancelFlow, but with STATUS_FAIL and a FAIL prefix. Callbacks use it
     * when a device reply arrived but cannot be accepted.
     */
    public void failFlow(FlowRequest flowObj, String reason) {
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(flowObj.messageId);
        lorvevelBaseMsg.setMsgContent("FAIL: " + reason);

        updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
    }

    /**
     * Pushes notifications whose message id is in the listed set: each is marked as a push and
     * handed to notifyChanged, and other ids are dropped. It neither answers the running flow nor
     * starts the next one.
     */
    public void updateGlobalResult(LorvevelStatusCode status, LorvevelBaseMsg result) {
        logger.d(tag, "function = updateGlobalResult");
        switch (result.getMsgID()) {
            // TWS_STATUS has no break. It first updates partnerExisting and the busy flag from its
            // content, which must be a Boolean, and then falls through to be pushed like the
            // others.
            case TWS_STATUS:
                partnerExisting = (boolean) result.getMsgContent();
                DeviceFlowManager.INSTANCE.busy = partnerExisting;
                logger.d(tag, "variable = mIsPartnerExisting: " + partnerExisting);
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
                result.setPush(true);
                notifyChanged(status, result);
                break;
            default:
                break;
        }
    }

    /**
     * Hands the reply for the running flow to a new StateUpdateTask thread while holding
     * DeviceFlowManager.lock. It then always asks for the next flow, even when the lock was not
     * obtained or no flow was running.
     */
    public void updateResult(LorvevelStatusCode status, final LorvevelBaseMsg result) {
        logger.d(tag, "function = updateResult");

        ReentrantLock my_lock = DeviceFlowManager.lock;
        try {
            // A free lock is taken at once; otherwise the call waits up to 3000 ms. If both
            // attempts fail, the reply is dropped, but runNextFlow still runs.
            if (my_lock.tryLock() || my_lock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                FlowRequest runningFlow = DeviceFlowManager.runningFlow;
                if (runningFlow != null) {
                    // The flow read under the lock is passed to the task as an argument rather
                    // than read again later.
                    Thread t = new Thread(new StateUpdateTask(this, runningFlow, status, result, 1));
                    t.start();
                }
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            // Unlocks only when this thread holds the lock, since both tryLock calls may have
            // failed. An interrupt during the timed wait lands in the catch block and is logged.
            if (my_lock.isHeldByCurrentThread()) {
                my_lock.unlock();
            }
        }
        // Runs after the lock has been released.
        DeviceFlowManager.INSTANCE.runNextFlow();
    }

    // Maps the device's ANC/pass-through filter id to the UI filter ordinal.
    public int currentAncFilter() {
        int uiFilter = 0;

        switch (ancSettings.getAncPassthruFilter()) {
            // Any device id outside 0 to 7 gives 0.
            default:
                uiFilter = 0;
                break;

            case 0:
                uiFilter = UI_ANC_FILTER.OFF.ordinal();
                break;

            case 1:
                uiFilter = UI_ANC_FILTER.ANC1.ordinal();
                break;

            case 2:
                uiFilter = UI_ANC_FILTER.ANC2.ordinal();
                break;

            case 3:
                uiFilter = UI_ANC_FILTER.ANC3.ordinal();
                break;

            case 4:
                uiFilter = UI_ANC_FILTER.ANC4.ordinal();
                break;

            case 5:
                uiFilter = UI_ANC_FILTER.PassThrough1.ordinal();
                break;

            case 6:
                uiFilter = UI_ANC_FILTER.PassThrough2.ordinal();
                break;

            case 7:
                uiFilter = UI_ANC_FILTER.PassThrough3.ordinal();
                break;
        }
        return uiFilter;
    }
}
