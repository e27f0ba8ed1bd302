/*
 * Turns PEQ requests for one device into queued flows and carries them out against the shared
 * PeqConfig and PeqManager. Each public request method wraps its arguments in a FlowRequest and
 * queues it on DeviceFlowManager. runFlow is where the work happens: it reads and rewrites
 * PeqConfig, fills the manager's stage queue under stageLock and starts it with pollStageQueue.
 * Results and cancellations go through updateResult, which hands the running flow to a
 * StateUpdateTask thread and then asks DeviceFlowManager for the next flow. Fields such as
 * fromCategoryId, toPeqIndex, resetCategoryId, saveOrNot and currentSettings are set in runFlow
 * for the flow in progress, and eqSettingList caches the settings gathered for the get-all
 * request.
 */
package app.lorvevel.control;

import app.lorvevel.mmi.LorvevelMmiConnector;
import connection.ConnectionMode;
import app.device.ConnectionFactory;
import app.fota.HostConnectionListener;
import app.fota.HostPacketDispatcher;
import app.peq.audio.SampleRate;
import app.peq.data.PeqBand;
import app.peq.data.PeqConfig;
import app.peq.data.PeqFilterConfig;
import app.peq.data.PeqRecord;
import app.peq.data.PeqSettingsHeader;
import app.peq.manager.PeqListenerManager;
import app.peq.manager.PeqManager;
import app.peq.manager.PeqRole;
import app.peq.stage.PeqBaseCommand;
import app.peq.stage.PeqCommand;
import app.peq.stage.PeqStageReclaimNvkey;
import app.peq.stage.PeqStageSendCommand;
import util.ByteUtils;
import app.popup.StateUpdateTask;
import protocol.BtUuids;
import protocol.ProtocolType;
import app.gartevik.DeviceLink;
import logging.LogHelper;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.control.PEQControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEQPayload;
import com.lorvevel.sdk.api.message.LorvevelEQSettings;
import com.lorvevel.sdk.api.message.LorvevelEQStatusMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * By the time the constructor returns, the flow handler is registered with PeqListenerManager and
 * the PeqManager is marked active.
 */
public final class PeqControlImpl extends SdkBaseControl implements PEQControl {
    public final String tag = "LorvevelPEQControl";
    public final LorvevelLogger logger4 = LorvevelLogger.getInstance();
    public final LorvevelDevice device;

    /**
     * Category id of the running setting, -1 until set. convertToEqSettings and createEqSettings
     * compare against it to give a setting status 1 when it matches and 0 otherwise.
     */
    public volatile int activeCategoryId = -1;
    /**
     * fetchAllEqSettings keeps adding records while eqSettingList is shorter than this. With the
     * initial -1, no list size is smaller, so the cached list is reported at once.
     */
    public volatile int eqSettingsCount = -1;

    /**
     * Built in record order by fetchAllEqSettings and cleared at the start of GET_ALL_EQ_SETTINGS.
     * SET_EQ_SETTINGS reads entry peqIndex-1, so the order must match PeqConfig.records.
     */
    public final LinkedList<LorvevelEQSettings> eqSettingList = new LinkedList<>();

    public final PeqManager peqManager;
    /**
     * Settings object the latest set request applies to. It is reset to null at the start of each
     * SET_EQ_SETTINGS flow.
     */
    public LorvevelEQSettings currentSettings;
    public int fromCategoryId;
    /**
     * Offset of the source record in a replace; -1 until a replace has resolved it.
     */
    public int fromRecordId = -1;
    public int toCategoryId;
    /**
     * 1-based PeqConfig index of the replace target; -1 until a replace resolves it.
     */
    public int toPeqIndex = -1;
    public int resetCategoryId;
    /**
     * Save flag of the latest set request. When it is false, a 101..104 setting is applied but is
     * not stored and is not added to eqSettingList.
     */
    public boolean saveOrNot = false;

    /**
     * Builds the public settings object for a category from a filter config, or returns null when
     * PeqConfig holds no records. The record is fetched at position categoryId-1, so the category
     * id is used as a 1-based position. Only enabled bands (enabled == 1) become EQIDParams, so
     * bandCount always equals the size of the param list. For example, bands flagged 1, 0, 1 yield
     * two params and bandCount 2.
     */
    public static LorvevelEQSettings convertToEqSettings(PeqControlImpl ctrl, int categoryId, PeqFilterConfig settings) {
        LorvevelEQSettings ret = null;
        LorvevelEQPayload tmpEqPayload = null;

        if (ctrl.peqManager.peqData.records.size() != 0) {
            PeqRecord record = ctrl.peqManager.peqData.getRecord(categoryId-1);
            int tmpType = record.categoryId;
            ret = new LorvevelEQSettings();
            ret.setCategoryId(tmpType);

            // A setting is marked running only when the requested category equals
            // activeCategoryId.
            if (categoryId == ctrl.activeCategoryId)
                ret.setStatus(1);
            else
                ret.setStatus(0);

            final String TAG = ctrl.tag;
            final LorvevelLogger logger = ctrl.logger4;
            logger.d(TAG, "function = convertToEqPayload");
            if (settings != null) {
                tmpEqPayload = new LorvevelEQPayload();
                logger.d(TAG, "state = peqBandInfoList size: " + settings.bands.size());

                LinkedList<LorvevelEQPayload.EQIDParam> eqIDParams = new LinkedList<>();

                int bandCount = 0;
                for (int i = 0; i < settings.bands.size(); i++) {
                    PeqBand peqBandInfo = settings.bands.get(i);
                    if (peqBandInfo.enabled == 1) {

                        LorvevelEQPayload.EQIDParam eqidParam = new LorvevelEQPayload.EQIDParam();
                        eqidParam.setFrequency(peqBandInfo.freq);
                        eqidParam.setGainValue(peqBandInfo.gain);
                        eqidParam.setBandType(peqBandInfo.type);
                        eqidParam.setQValue(peqBandInfo.q);
                        eqIDParams.add(eqidParam);

                        if (peqBandInfo.enabled == 1)
                            bandCount++;
                    }
                }
                tmpEqPayload.setBandCount(bandCount);
                tmpEqPayload.setIirParams(eqIDParams);
            }

            // The sample-rate field holds either one rate of 8000 or more, or a smaller bitmask.
            // getSupportedSampleRates expands either form into the list stored as all sample
            // rates.
            int[] sampleRates = getSupportedSampleRates(tmpEqPayload.getSampleRate());

            tmpEqPayload.setAllSampleRates(sampleRates);

            // A bitmask value is replaced by a concrete rate. The default is 44100; when exactly
            // three rates were decoded, the first one that is neither 44100 nor 48000 is used
            // instead. For example, decoded rates 44100, 48000 and 96000 give 96000.
            if (tmpEqPayload.getSampleRate() < SampleRate.R8.getSampleRateValue()) {
                int tmpSampleRate = SampleRate.R441.getSampleRateValue();
                if (sampleRates.length == 3) {
                    for (int i : sampleRates) {
                        if (i != SampleRate.R441.getSampleRateValue() && i != SampleRate.R48.getSampleRateValue()) {
                            tmpSampleRate = i;
                            break;
                        }
                    }
                }
                tmpEqPayload.setSampleRate(tmpSampleRate);
            }

            ret.setEqPayload(tmpEqPayload);
        }

        return ret;
    }

    /**
     * Fills eqSettingList from PeqConfig.records, starting after the entries already cached, and
     * reports the full list through notifyGetAllEqPayload. Records with a category id up to 100
     * get a settings object with no payload. The first record above 100 starts a
     * PeqSettingLoadThread for that record's offset and ends the loop, so this call sends no
     * result. A null record ends the flow with STATUS_FAIL.
     */
    public static void fetchAllEqSettings(PeqControlImpl ctrl) {
        final String TAG = ctrl.tag;
        final LorvevelLogger logger = ctrl.logger4;

        logger.d(TAG, "function = getAllEqPayload()");
        int arrListSize = ctrl.eqSettingList.size();
        int count = ctrl.eqSettingsCount;

        // When the cache already holds eqSettingsCount entries, or the count is still -1, the
        // cached list is reported without touching the records.
        if (arrListSize < count) {
            for (int i = arrListSize; i < ctrl.peqManager.peqData.records.size(); i++) {
                PeqRecord record = ctrl.peqManager.peqData.getRecord(i);
                if (record != null) {
                    if (record.categoryId > 100) {
                        new PeqSettingLoadThread(ctrl, record.offset).start();
                        break;
                    }else {
                        LorvevelEQSettings desc = ctrl.createEqSettings(record.categoryId);
                        ctrl.eqSettingList.add(desc);
                        // The list is reported only when this call handled the last record. A loop
                        // stopped by a record above 100 or by a null record reports nothing here.
                        if (i == ctrl.peqManager.peqData.records.size() - 1) {
                            ctrl.notifyGetAllEqPayload();
                        }
                    }
                } else {
                    LorvevelBaseMsg lorvevelBaseMsg = LogHelper.logAndCreateMsg(ctrl.logger4, TAG, "variable = AudioPathRecord.record is null");

                    // The failure carries the running flow's message id so it answers the request
                    // that started the fetch.
                    lorvevelBaseMsg.setMessageId(DeviceFlowManager.runningFlow.messageId);

                    ctrl.updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
                    break;
                }


            }
        } else {
            ctrl.notifyGetAllEqPayload();
        }
    }


    /**
     * Converts the device's sample-rate field into an array of rates. A value of 8000 or more is
     * one rate: the result always starts with 44100 and 48000 and appends the value if it is
     * neither. For example, 96000 gives [44100, 48000, 96000] and 48000 gives [44100, 48000]. A
     * smaller value is a bitmask in which bit n selects the SampleRate with ordinal n, checked up
     * to R96's ordinal.
     */
    public static int[] getSupportedSampleRates(int sampleRates) {

        int[] sampleRateArray;
        LinkedList<Integer> global_sr = new LinkedList<>();
        if (sampleRates >= SampleRate.R8.getSampleRateValue()) {
            global_sr.add(SampleRate.R441.getSampleRateValue());
            global_sr.add(SampleRate.R48.getSampleRateValue());
            if (sampleRates != SampleRate.R441.getSampleRateValue() && sampleRates != SampleRate.R48.getSampleRateValue())
                global_sr.add(sampleRates);
        } else {
            // 小于 8000 时按位掩码解析
            for (short i = 0; i <= SampleRate.R96.ordinal(); i++) {
                if ((sampleRates & (1 << i)) != 0) {
                    global_sr.add(SampleRate.valueOf(i).getSampleRateValue());
                }
            }
        }

        // The boxed list is copied into a primitive array in the same order, so 44100 and 48000
        // stay first in the single-rate case.
        sampleRateArray = new int[global_sr.size()];
        for (int i = 0; i < global_sr.size(); i++) {
            sampleRateArray[i] = global_sr.get(i);
        }
        return sampleRateArray;
    }

    /**
     * Earbuds use the DUAL role and every other device type uses AGENT. The role is passed to
     * replacePeqSetting and to the save steps of the set flow.
     */
    public static PeqRole getPeqRole() {
        PeqRole role;

        if (DeviceFlowManager.INSTANCE.deviceType == DeviceType.EARBUDS)
            role = PeqRole.DUAL;
        else
            role = PeqRole.AGENT;

        return role;
    }

    /**
     * Builds the PeqManager for this device and binds it to the device link under the name
     * "LorvevelPeqMgr".
     */
    private PeqManager createDevice(LorvevelMmiConnector connector) {
        // connector.connector must be a ConnectionFactory; any other type makes this cast throw
        // ClassCastException.
        final ConnectionFactory factory = (ConnectionFactory) connector.connector;
        // The same name is used for both registrations on the link below.
        final String chatName = "LorvevelPeqMgr";
        DeviceLink link;

        // 创建 DeviceLink
        link = factory.getDeviceLink(device.getTargetAddr());

        if (device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) {
            // BLE
            device.getTargetAddr();
            ProtocolType protocolType = ProtocolType.SPP;
            ConnectionMode connectionMode = ConnectionMode.AUTO;
            UUID uuid = BtUuids.DEFAULT_UUID;
        } else {
            // SPP
            device.getTargetAddr();
            ProtocolType protocolType = ProtocolType.SPP;
            UUID uuid = BtUuids.DEFAULT_UUID;
        }

        // pendingCount starts at 2000, the same response timeout runFlow sets for most flows.
        // active stays false until the constructor has registered the flow handler.
        PeqManager manager = new PeqManager();
        manager.logger = LorvevelLogger.getInstance();
        manager.listenerManager = PeqListenerManager.getInstance();
        manager.pendingCount = 2000;
        manager.active = false;
        // stageLock guards the building of the stage queue in runFlow; each flow tries it at once
        // and then waits up to 5 seconds.
        manager.stageLock = new ReentrantLock();
        manager.timerLock = new ReentrantLock();

        // 将连接注册到监听器
        HostPacketDispatcher dispatcher = new HostPacketDispatcher(7, manager);
        HostConnectionListener listener = new HostConnectionListener(7, manager);

        // Default rate map holds 44100 and 48000. SET_EQ_SETTINGS replaces it with a payload's
        // rate list, or adds a single rate to it.
        manager.peqMap = new Hashtable();
        manager.peqMap.put(SampleRate.R441, 44100.0);
        manager.peqMap.put(SampleRate.R48, 48000.0);
        // Replacing the shared PeqConfig under its lock gives this control fresh records and
        // content. A manager built earlier keeps its reference to the previous instance.
        synchronized (PeqConfig.instanceLock) {
            PeqConfig.instance = new PeqConfig();
        }
        manager.peqData = PeqConfig.getInstance();

        // The listeners are registered last, so any data or connection event reaching the manager
        // finds every field above already set.
        manager.transport = link;
        link.registerConnectionListener(chatName, listener);
        link.addDataListener(chatName, dispatcher);

        return manager;
    }

    /**
     * The flow handler is created first, then the manager is built. The handler is registered
     * under this control's tag unless already present, and only then is the manager marked active.
     */
    public PeqControlImpl(LorvevelMmiConnector connector) {
        PeqFlowHandler flowHandler = new PeqFlowHandler(this);
        this.device = (LorvevelDevice)connector.device;

        this.peqManager = this.createDevice(connector);

        PeqListenerManager listenerManager = this.peqManager.listenerManager;
        String tagName = this.tag;

        // 将 PeqFlowHandler 注册为 PEQ 状态监听器
        synchronized (listenerManager) {
            if (!listenerManager.listeners.contains(tagName)) {
                listenerManager.logger.d("LorvevelPeqListenerMgr", "addListener: tag = ".concat(tagName));
                listenerManager.listeners.put(tagName, flowHandler);
            }
        }
        this.peqManager.active = true;
    }

    @Override
    public final PeqManager getLorvevelPeqMgr() {
        return this.peqManager;
    }

    @Override
    public final void getAllEQSettings(LorvevelDeviceListener listener) {
        // Only queues the request; the work runs later in runFlow when DeviceFlowManager starts
        // this flow. The reply carries PEQ_INFO.
        FlowRequest flow = new FlowRequest(DeviceCommand.GET_ALL_EQ_SETTINGS, LorvevelMessageID.PEQ_INFO, listener);
        DeviceFlowManager.INSTANCE.addFlow(flow);
    }

    @Override
    public final void getRunningEQSetting(LorvevelDeviceListener listener) {
        FlowRequest flow = new FlowRequest(DeviceCommand.GET_RUNNING_EQ_SETTINGS, LorvevelMessageID.RUNNING_PEQ_STATUS, listener);
        DeviceFlowManager.INSTANCE.addFlow(flow);
    }

    @Override
    public final void replaceEQSetting(int categoryId, int categoryIdTo, LorvevelDeviceListener listener) {
        final HashMap<String, Object> map = new HashMap<>();
        map.put("CategoryId", categoryId);
        map.put("CategoryIdTo", categoryIdTo);

        FlowRequest flow = new FlowRequest(DeviceCommand.REPLACE_EQ_SETTINGS, LorvevelMessageID.REPLACE_EQ_STATUS, map, listener);
        DeviceFlowManager.INSTANCE.addFlow(flow);
    }

    @Override
    public final void resetEQSetting(int categoryId, LorvevelDeviceListener listener) {
        final HashMap<String, Object> map = new HashMap<>();
        map.put("CategoryId", categoryId);

        FlowRequest flow = new FlowRequest(DeviceCommand.RESET_EQ_SETTINGS, LorvevelMessageID.RESET_EQ_STATUS, map, listener);
        DeviceFlowManager.INSTANCE.addFlow(flow);
    }

    @Override
    public final void setEQSetting(int categoryId, LorvevelEQPayload payload, boolean saveOrNot, LorvevelDeviceListener listener) {
        final HashMap<String, Object> map = new HashMap<>();

        map.put("CategoryId", categoryId);
        map.put("Payload", payload);
        map.put("SaveOrNot", saveOrNot);

        FlowRequest flow = new FlowRequest(DeviceCommand.SET_EQ_SETTINGS, LorvevelMessageID.PEQ_INFO, map, listener);
        DeviceFlowManager.INSTANCE.addFlow(flow);
    }

    @Override
    public final boolean runFlow(FlowRequest flow) {
        final String TAG = this.tag;
        final LorvevelLogger logger = this.logger4;
        logger.d(TAG, "function = execFlow");

        final PeqManager manager = this.peqManager;
        final LinkedList list = this.eqSettingList;

        switch(flow.type) {
            case REPLACE_EQ_SETTINGS: {
                logger.d(TAG, "function = doReplaceEQSettings-begin");

                manager.pendingCount = 2000;
                logger.d(TAG,"state = setRespTimeout:" + 2000);
                DeviceFlowManager manager1 = DeviceFlowManager.INSTANCE;
                // On earbuds, the flow is cancelled when DeviceFlowManager.busy is false, which
                // the log reports as a missing partner.
                if (manager1.deviceType == DeviceType.EARBUDS && !manager1.busy) {
                    logger.d(TAG, "error = doReplaceEQSettings: partner is not exist.");
                    this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                } else {
                    Map params = (Map<?, ?>) flow.params;
                    this.fromCategoryId = (Integer) params.get("CategoryId");
                    this.toCategoryId = (Integer) params.get("CategoryIdTo");
                    // Both category ids must resolve to a PeqConfig index; a negative index
                    // cancels the flow. Indexes are 1-based: index n refers to records position
                    // n-1.
                    int fromPeqIndex = manager.peqData.getPeqIndex(this.fromCategoryId);
                    this.toPeqIndex = manager.peqData.getPeqIndex(this.toCategoryId);
                    if (fromPeqIndex < 0 || this.toPeqIndex < 0) {
                        logger.d(TAG, "error = EQ index is invalid");
                        this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                        break;
                    }
                    this.fromRecordId = manager.peqData.getRecord(fromPeqIndex - 1).offset;

                    int toIndex = this.toPeqIndex;
                    int fromId = this.fromCategoryId;
                    PeqConfig config = manager.peqData;

                    try {
                        // Stored content starts with a 2-byte little-endian block count. Each
                        // block that follows holds a 2-byte little-endian word count, then that
                        // many 4-byte words.
                        byte[] bigTuneData = config.getPeqContent();
                        if (bigTuneData != null && bigTuneData.length != 0) {
                            LinkedList<byte[]> block_list = new LinkedList<>();
                            int offset = 2;
                            int number = ByteUtils.toUnsignedShort(bigTuneData[1], bigTuneData[0]);

                            int byteNum = offset;
                            for(int i = 0; i < number; ++i) {
                                byte bh = bigTuneData[byteNum + 1];
                                byte bl = bigTuneData[byteNum];

                                int block_size = ByteUtils.toUnsignedShort(bh, bl);

                                // 每个区块：2 字节长度 + block_size 个 4 字节数据
                                byteNum = block_size * 4 + 2 + byteNum;

                                // Each extracted block keeps its own 2-byte length prefix. For
                                // example, a first block with size 3 moves byteNum from 2 to 16
                                // and yields 14 bytes.
                                byte[] result = new byte[byteNum - offset];
                                System.arraycopy(bigTuneData, offset, result, 0, result.length);
                                block_list.add(result);
                                offset = byteNum;
                            }

                            // The target slot receives the source record and block, then the
                            // source slot is removed, so both lists shrink by one. For example,
                            // moving index 3 to index 1 among records A..E gives C, B, D, E.
                            int toBlock = toIndex - 1;
                            int fromBlock = config.getPeqIndex(fromId) - 1;
                            LinkedList<PeqRecord> records = config.records;
                            records.set(toBlock, records.get(fromBlock));
                            block_list.set(toBlock, block_list.get(fromBlock));
                            records.remove(fromBlock);
                            block_list.remove(fromBlock);

                            // Starts at 2 to leave room for the block-count header in front of the
                            // joined blocks.
                            int totalLength = 2;
                            Iterator<byte[]> it = block_list.iterator();
                            while (it.hasNext()) {
                                totalLength += it.next().length;
                            }

                            byte[] newData = new byte[totalLength];
                            // Only the low byte of the count is written; byte 1 stays 0 from array
                            // creation.
                            newData[0] = (byte) block_list.size();
                            it = block_list.iterator();

                            int pos = 2;
                            while (it.hasNext()) {
                                byte[] block = it.next();
                                System.arraycopy(block, 0, newData, pos, block.length);
                                pos += block.length;
                            }

                            config.records = records;
                            config.setPeqContent(newData);
                            // The rewritten records and content are already stored in PeqConfig
                            // when the manager is told to replace at the target index.
                            manager.replacePeqSetting(getPeqRole(), (byte) toIndex);
                        }
                    } catch(Exception e) {
                        // An exception while splitting or rebuilding the content is reported
                        // through notifyFailed with the current stage, not through updateResult.
                        manager.logger.e(e);
                        manager.listenerManager.notifyFailed(manager.currentStage);
                    }

                    if (fromPeqIndex > 100) {
                        this.logger4.d(TAG, "error = EQ index range is 0~104; and the eqPayload should not be null if index is 101~104");
                        this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                    }

                    logger.d(TAG, "function = doReplaceEQSettings-end");
                }
                break;
            }
            case RESET_EQ_SETTINGS: {
                DeviceFlowManager manager1 = DeviceFlowManager.INSTANCE;
                // Uses the same partner check as the replace flow: on earbuds, a false busy flag
                // cancels the reset.
                if (manager1.deviceType == DeviceType.EARBUDS && !manager1.busy) {
                    logger.d(TAG, "error = doResetEQSettings: partner is not exist.");
                    this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                } else {
                    this.peqManager.pendingCount = 2000;
                    logger.d(TAG, "state = setRespTimeout:" + 2000);
                    Map map = (Map<?, ?>) flow.params;
                    this.resetCategoryId = (Integer) map.get("CategoryId");

                    PeqConfig data = manager.peqData;
                    ReentrantLock lock = manager.stageLock;
                    try {
                        // tryLock() takes the lock at once if it is free; otherwise the timed call
                        // waits up to 5 seconds. If the lock is still not obtained, no stage is
                        // queued and no result is sent.
                        if (lock.tryLock() || lock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                            if (data.stageQueue != null) {
                                // Stages left in the queue are dropped so that the reset command
                                // runs on its own.
                                data.clearStages();
                            }

                            manager.currentStage = null;

                            // A single command of kind 4, tagged PeqStageReadBackupSubsetContent
                            // with id 0xa00, is queued and started. resetCategoryId is stored on
                            // this object, not passed to the command.
                            PeqBaseCommand cmd = (PeqBaseCommand) new PeqCommand(manager, 4);
                            cmd.tag = "PeqStageReadBackupSubsetContent";
                            cmd.commandId = 0xa00;
                            data.stageQueue.offer(cmd);
                            manager.pollStageQueue();
                        }
                    } catch (Exception e) {
                        manager.logger.e(e);
                        manager.listenerManager.notifyFailed(manager.currentStage);
                    } finally {
                        // Unlocking only when the lock is held avoids IllegalMonitorStateException
                        // after a timed-out tryLock.
                        if (lock.isHeldByCurrentThread()) {
                            lock.unlock();
                        }
                    }
                }
                break;
            }
            case SET_EQ_SETTINGS: {
                logger.d(TAG, "function = setAndEnable-begin");
                // Set uses a 10000 response timeout, five times the value the other flows use.
                manager.pendingCount = 10000;
                logger.d(TAG, "state = setRespTimeout:" + 10000);
                Map map = (Map<?, ?>) flow.params;
                this.saveOrNot = (Boolean) map.get("SaveOrNot");

                int categoryId = (Integer) map.get("CategoryId");
                LorvevelEQPayload eqPayload = (LorvevelEQPayload) map.get("Payload");
                // Clearing currentSettings lets the lookup below tell whether eqSettingList
                // already has an entry for the category.
                this.currentSettings = null;

                PeqConfig config = manager.peqData;

                // Ids 0..100 select a setting: 0 selects none, with group index 0 and a status-1
                // object, and 1..100 select a stored preset by its PeqConfig index. Ids 101..104
                // either carry a payload to compute and optionally save, or carry none to select a
                // saved one. Ids above 104 are cancelled.
                if (categoryId <= 100) {
                    LorvevelEQSettings desc;
                    if (categoryId != 0) {
                        int peqIndex = config.getPeqIndex(categoryId);
                        if (peqIndex >= 0 && peqIndex <= list.size()) {
                            logger.d(TAG, "state = peqIndex is " + peqIndex);
                            logger.d(TAG, "state = mEqSettingList size is " + list.size());
                            // peqIndex n picks eqSettingList entry n-1, so this relies on the
                            // cache order matching the records.
                            this.currentSettings = (LorvevelEQSettings) list.get(peqIndex-1);
                            // Selecting a stored preset only sets the group index. No result is
                            // sent here.
                            manager.setPeqGroupIdx((byte) peqIndex);
                        } else {
                            logger.d(TAG, "error = EQ index is invalid");
                            this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                            break;
                        }
                    } else {
                        desc = new LorvevelEQSettings();
                        desc.setCategoryId(0);
                        desc.setStatus(1);
                        this.currentSettings = desc;

                        manager.setPeqGroupIdx((byte) 0);
                    }
                } else if (categoryId > 100 && categoryId < 105 && eqPayload != null) {
                    // The filter has 10 bands (see below), so a payload with more cancels.
                    if (eqPayload.getIirParams().size() > 10) {
                        this.logger4.d(TAG, "error = at most 10 bands are supported.");
                        this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                        return true;
                    }
                    // Frequency and Q must be positive, because Q divides the frequency in the
                    // bandwidth computed below.
                    for (Object obj : eqPayload.getIirParams()) {
                        obj = (LorvevelEQPayload.EQIDParam) obj;
                        if (((LorvevelEQPayload.EQIDParam) obj).getFrequency() <= 0.0f || ((LorvevelEQPayload.EQIDParam) obj).getQValue() <= 0.0f) {
                            this.logger4.d(TAG, "error = the value of Freq and Q should be larger than 0.");
                            this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                            return true;
                        }
                    }
                    SampleRate sampleRateEnum;
                    // With a rate list, peqMap is replaced by exactly those rates. Any unsupported
                    // rate cancels the flow before peqMap changes.
                    if (eqPayload.getAllSampleRates() != null) {
                        HashMap tmpPeqMap = new HashMap();
                        for (final int sampleRate : eqPayload.getAllSampleRates()) {
                            sampleRateEnum = toSampleRateEnum(sampleRate);
                            if (sampleRateEnum != null) {
                                tmpPeqMap.put(sampleRateEnum, (double) sampleRate);
                            } else {
                                LogHelper.logWithValue("error = SampleRate not support: ", sampleRate, this.logger4, TAG);
                                this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                                return true;
                            }
                        }
                        manager.peqMap = tmpPeqMap;
                    } else {
                        // A single rate is added to the existing peqMap only if it is absent and
                        // the map holds fewer than four entries. For example, the default 44100
                        // and 48000 plus 96000 gives three entries.
                        sampleRateEnum = toSampleRateEnum(eqPayload.getSampleRate());
                        if (sampleRateEnum != null) {
                            Double d = (double) eqPayload.getSampleRate();
                            Iterator<SampleRate> it = manager.peqMap.keySet().iterator();
                            while (true) {

                                if (!it.hasNext()) {
                                    if (manager.peqMap.size() < 4)
                                        manager.peqMap.put(sampleRateEnum, d);
                                    break;
                                }
                                SampleRate key = it.next();
                                if (key == sampleRateEnum) {

                                    break;
                                }
                            }
                        } else {
                            this.logger4.d(TAG, "error = SampleRate not support: " + eqPayload.getSampleRate());
                            this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                            break;
                        }
                    }
                    // The cached entry with the same category id is reused. Otherwise a new
                    // status-0 entry is made, and it joins eqSettingList only when saving.
                    Iterator itList = list.iterator();

                    while (itList.hasNext()) {
                        LorvevelEQSettings eqSettings = (LorvevelEQSettings) itList.next();
                        if (eqSettings.getCategoryId() == categoryId) {
                            this.currentSettings = eqSettings;
                            break;
                        }
                    }

                    if (this.currentSettings == null) {
                        LorvevelEQSettings desc = new LorvevelEQSettings();
                        desc.setCategoryId(categoryId);
                        desc.setStatus(0);
                        this.currentSettings = desc;
                        if (this.saveOrNot) {
                            list.add(desc);
                        }
                    }

                    // When the entry came from eqSettingList, the cached object itself now carries
                    // the new payload.
                    this.currentSettings.setEqPayload(eqPayload);

                    // Categories 101..104 map to slots 0..3, the only range the stage building
                    // below accepts.
                    int peqIndex = categoryId - 101;
                    // 尚未保存的类别使用记录数 + 1 作为索引
                    byte mtkEqIndex = (byte) config.getPeqIndex(categoryId);
                    // For example, an unsaved category with three records gives index 4.
                    if (mtkEqIndex == -1)
                        mtkEqIndex = (byte) (config.records.size()+1);

                    LogHelper.logWithValue("state = doSetEQSettings: categoryId: ", categoryId, logger, TAG);
                    // The device filter always has ten bands. The first getBandCount params become
                    // enabled bands. Remaining params, and padding up to ten, become disabled
                    // type-2 bands with zero values.
                    PeqBand[] bands = new PeqBand[10];
                    List iirParams = (List) eqPayload.getIirParams();

                    int i;
                    for (i = 0; i < iirParams.size(); ++i) {
                        float freq = ((LorvevelEQPayload.EQIDParam) iirParams.get(i)).getFrequency();
                        float q = ((LorvevelEQPayload.EQIDParam) iirParams.get(i)).getQValue();
                        // Bandwidth is derived from the centre frequency, e.g. 1000 with Q 2 gives
                        // 500.
                        float bandWidth = freq / q;

                        float gain = ((LorvevelEQPayload.EQIDParam) iirParams.get(i)).getGainValue();
                        byte type = (byte) ((LorvevelEQPayload.EQIDParam) iirParams.get(i)).getBandType();

                        if (i < eqPayload.getBandCount()) {
                            bands[i] = new PeqBand(type, freq, bandWidth, gain, (byte) 1);
                        } else {
                            bands[i] = new PeqBand((byte) 2, 0.0f, 0.0f, 0.0f, (byte) 0);
                        }
                    }


                    if (iirParams.size() < 10) {
                        for (i = iirParams.size(); i < 10; i++) {
                            bands[i] = new PeqBand((byte) 2, 0.0f, 0.0f, 0.0f, (byte) 0);
                        }
                    }

                    // Defaults are set first, then gain and autoRescale are overwritten from the
                    // payload, so only mode and reserved keep fixed values.
                    PeqFilterConfig filterConfig = new PeqFilterConfig();
                    filterConfig.gain = -12.0;
                    filterConfig.mode = 1;
                    filterConfig.reserved = new byte[]{0, 0, 0, 0};
                    filterConfig.autoRescale = false;
                    filterConfig.logger = LorvevelLogger.getInstance();
                    filterConfig.bands = Arrays.asList(bands);
                    filterConfig.gain = eqPayload.getLeftGain();
                    filterConfig.autoRescale = eqPayload.getAutoRescale();


                    PeqSettingsHeader header = new PeqSettingsHeader();
                    header.categoryId = categoryId;
                    header.index = eqPayload.getIndex();
                    // The header's sampleRate uses the same encoding that getSupportedSampleRates
                    // decodes: with a rate list it is a bitmask of SampleRate ordinals, otherwise
                    // the single rate. For example, ordinals 3 and 4 give 24. The rates were
                    // already validated above, so toSampleRateEnum does not return null here.
                    if (eqPayload.getAllSampleRates() != null) {
                        int ram = 0;
                        for (int sampleRate : eqPayload.getAllSampleRates()) {
                            ram |= 1 << toSampleRateEnum(sampleRate).ordinal();
                        }
                        header.sampleRate = ram;
                    } else {
                        header.sampleRate = eqPayload.getSampleRate();
                    }

                    header.bandCount = (short) eqPayload.getBandCount();
                    // Gain is stored in hundredths, rounded, e.g. -3.5 becomes -350.
                    header.gain = (int) Math.round(eqPayload.getLeftGain() * 100.0);


                    PeqRole peqRole = getPeqRole();

                    boolean save = saveOrNot;
                    // busy is read once so that every save step sees the same value.
                    boolean busy = DeviceFlowManager.INSTANCE.busy;

                    PeqListenerManager sm;
                    sm = manager.listenerManager;
                    ReentrantLock lock = manager.stageLock;
                    if (peqIndex >= 0 && peqIndex <= 3) {
                        try {
                            if (lock.tryLock() || lock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                                manager.currentStage = app.peq.manager.PeqCommand.UpdateAndSave;
                                // applyPeqSettings must succeed before anything is queued. If it
                                // fails, notifyFailed is called and the queue is left as it was.
                                if (manager.applyPeqSettings(filterConfig)) {
                                    // The cleared queue gets the 0xe03 reclaim stage carrying
                                    // manager.coefMap. When saving, the three enqueueSave calls
                                    // follow, then commands 3 and 5, a send stage with mtkEqIndex,
                                    // and command 1. pollStageQueue then starts the first stage.
                                    config.clearStages();

                                    ConcurrentLinkedQueue q = config.stageQueue;

                                    PeqStageReclaimNvkey reclaimStage = new PeqStageReclaimNvkey(manager);
                                    reclaimStage.mParams = manager.coefMap;
                                    reclaimStage.commandId = 0xe03;
                                    q.offer(reclaimStage);

                                    if (save) {
                                        manager.enqueueSaveUiData(peqIndex, filterConfig, peqRole, busy);
                                        manager.enqueueSaveUiExtData(peqIndex, header, peqRole, busy);
                                        manager.enqueueSaveCoef(peqIndex, peqRole, busy);
                                        // Commands 3, 5 and 1 are the same trio the get flows
                                        // queue.
                                        q.offer(new PeqCommand(manager, 3));
                                        q.offer(new PeqCommand(manager, 5));

                                        q.offer(new PeqStageSendCommand(manager, mtkEqIndex));

                                        q.offer(new PeqCommand(manager, 1));
                                    }

                                    manager.pollStageQueue();
                                } else {
                                    manager.logger.d("LorvevelPeqMgr", "failed to generate PEQ coef");
                                    sm.notifyFailed(manager.currentStage);
                                }
                            }
                        } catch (Exception e) {
                            manager.logger.e(e);

                            sm.notifyFailed(manager.currentStage);
                        } finally {
                            if (lock.isHeldByCurrentThread()) {
                                lock.unlock();
                            }
                        }
                    } else {
                        manager.logger.d("LorvevelPeqMgr", "peqIndex should be 0~3");
                    }

                } else if (categoryId > 100 && categoryId < 105 && eqPayload == null) {
                    // Without a payload, a saved 101..104 setting can only be selected. A request
                    // to save with no payload is cancelled.
                    if (!this.saveOrNot) {
                        int mtkEqIndex = config.getPeqIndex(categoryId);

                        if (mtkEqIndex != -1) {
                            byte peqIndex = (byte) config.getPeqIndex(categoryId);
                            logger.d(TAG, "state = peqIndex is " + peqIndex);
                            logger.d(TAG, "state = mEqSettingList size is " + list.size());

                            // As in the 1..100 case, the cached entry at peqIndex-1 becomes the
                            // current setting before the group index is set.
                            this.currentSettings = (LorvevelEQSettings) list.get(peqIndex-1);

                            manager.setPeqGroupIdx(peqIndex);
                        } else {
                            logger.d(TAG, "error = EQ index is not exist; please save EQ data first.");
                            this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                        }
                    } else {
                        logger.d(TAG, "error = EQ index range is 0~104; and the eqPayload should not be null if index is 101~104");
                        this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                    }
                } else {
                    logger.d(TAG, "error = EQ index range is 0~104; and the eqPayload should not be null if index is 101~104");
                    this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                }

                logger.d(TAG, "function = setAndEnable-end");

                break;
            }
            case GET_ALL_EQ_SETTINGS:
            case GET_RUNNING_EQ_SETTINGS: {
                logger.d(TAG, "function = doGetEQSettings-begin");
                manager.pendingCount = 2000;
                logger.d(TAG, "state = setRespTimeout:" + 2000);

                if(flow.type == DeviceCommand.GET_ALL_EQ_SETTINGS) {
                    // Only GET_ALL clears the cache and PeqConfig records. GET_RUNNING keeps both.
                    list.clear();
                    manager.peqData.records.clear();
                }
                PeqConfig config = manager.peqData;
                ReentrantLock lock = manager.stageLock;
                manager.logger.d("LorvevelPeqMgr", "updateGroupFlow");

                try {
                    if (lock.tryLock() || lock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                        // Unlike reset and set, this flow does not clear the queue: commands 3, 5
                        // and 1 are appended to whatever is already queued.
                        manager.currentStage = app.peq.manager.PeqCommand.GetEqSetting;
                        ConcurrentLinkedQueue q = config.stageQueue;
                        q.offer(new PeqCommand(manager, 3));
                        q.offer(new PeqCommand(manager, 5));
                        q.offer(new PeqCommand(manager, 1));

                        manager.pollStageQueue();
                    }
                } catch (Exception e) {
                    manager.logger.e(e);
                    manager.listenerManager.notifyFailed(manager.currentStage);
                } finally {
                    if (lock.isHeldByCurrentThread()) {
                        lock.unlock();
                    }
                }

                logger.d(TAG, "function = doGetEQSettings-end");
                break;
            }
            default:
                // Flow types not handled here are left untouched and reported with false.
                return false;
        }

        return true;
    }

    /**
     * Maps exact rates in Hz to SampleRate constants. Any other value, e.g. 22050, gives null,
     * which the set flow treats as unsupported and cancels.
     */
    public static SampleRate toSampleRateEnum(int sampleRate) {
        switch (sampleRate) {
            case 8000:
                return SampleRate.R8;
            case 16000:
                return SampleRate.R16;
            case 32000:
                return SampleRate.R32;
            case 44100:
                return SampleRate.R441;
            case 48000:
                return SampleRate.R48;
            case 88200:
                return SampleRate.R882;
            case 96000:
                return SampleRate.R96;
            default:
                return null;
        }
    }

    /**
     * Makes a settings object with no payload for a stored category. Its status is 1 only when the
     * id equals activeCategoryId.
     */
    public final LorvevelEQSettings createEqSettings(int tmpType) {
        LorvevelEQSettings desc = new LorvevelEQSettings();
        desc.setCategoryId(tmpType);
        if (tmpType == this.activeCategoryId)
            desc.setStatus(1);
        else
            desc.setStatus(0);
        return desc;
    }

    /**
     * Sends a new list holding the cached entries, so clearing eqSettingList later leaves the sent
     * list intact.
     */
    public final void notifyGetAllEqPayload() {
        final String TAG = this.tag;
        logger4.d(TAG, "function = notifyGetAllEqPayload()");
        LinkedList lorvevelEQSettings = new LinkedList();
        lorvevelEQSettings.addAll(this.eqSettingList);

        final LorvevelBaseMsg baseMsg = new LorvevelEQStatusMsg(lorvevelEQSettings);
        baseMsg.setMessageId(LorvevelMessageID.PEQ_INFO);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }


    /**
     * Delivers a result for whichever flow DeviceFlowManager is running. Under the manager's lock,
     * tried at once and then for up to 3 seconds, it starts a StateUpdateTask thread for the
     * running flow. It then always calls runNextFlow, even when the lock was not obtained or no
     * flow was running.
     */
    public final void updateResult(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        String TAG = tag;
        LorvevelLogger logger = this.logger4;
        logger.d(TAG, "function = updateResult");

        ReentrantLock lock = DeviceFlowManager.lock;

        try {
            if (lock.tryLock() || lock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                FlowRequest runningFlow = DeviceFlowManager.runningFlow;
                if (runningFlow != null) {
                    // The result is handed over on a new thread, so the caller does not wait for
                    // its delivery.
                    Thread thread = new Thread(new StateUpdateTask(this, runningFlow, code, msg, 6));
                    thread.start();
                }
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
        // Called outside the lock and after the result thread has started, so the next flow begins
        // whether or not a result was sent.
        DeviceFlowManager.INSTANCE.runNextFlow();
    }

}
