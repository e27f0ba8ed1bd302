/*
 * Turns PEQ manager callbacks into replies for the running device flow through flow.updateResult.
 * The flow comes from the static DeviceFlowManager.runningFlow; working data such as
 * currentSettings and eqSettingList lives on the shared PeqControlImpl. onActionCompleted branches
 * on the finished command and, for reads, on the flow type; some cases reply at once, while others
 * queue stages on peqManager under its stageLock and start them with pollStageQueue, leaving the
 * reply to a later callback. onLoadPeqUiData must run before onLoadPeqUiExtData, which fills the
 * settings object the former creates. Most callbacks only log when no flow is running;
 * onActionError still reports failure.
 */
package app.lorvevel.control;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEQSettings;
import com.lorvevel.sdk.api.message.LorvevelEQStatusMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import app.peq.audio.SampleRate;
import app.peq.data.PeqConfig;
import app.peq.data.PeqFilterConfig;
import app.peq.data.PeqRecord;
import app.peq.data.PeqSettingsHeader;
import app.peq.manager.PeqCommand;
import app.peq.manager.PeqManager;
import app.peq.manager.PeqRole;
import app.peq.stage.PeqBaseCommand;
import app.peq.stage.PeqSaveTarget;
import app.peq.stage.PeqStageAction;
import app.peq.stage.PeqStageCheckVersion;
import app.peq.stage.PeqStageLoadUiExtData;
import app.peq.stage.PeqStageLoadUiExtDataCopy;
import app.peq.stage.PeqStageReclaimNvkey;
import app.peq.stage.PeqStageSaveNvkey;
import app.peq.stage.PeqStageSendCommand;
import util.ByteUtils;
import logging.LogHelper;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps no state of its own: every value it reads or changes sits on the PeqControlImpl given to
 * the constructor, so several handlers built on one control share the same data.
 */
public final class PeqFlowHandler {
    public final PeqControlImpl flow;

    public PeqFlowHandler(PeqControlImpl control) {
        this.flow = control;
    }

    /**
     * Called once a manager command has finished. It either sends a reply built from cached state,
     * or starts the next chain of stages, whose own completion comes back through this method or
     * the load callbacks below.
     */
    public final void onActionCompleted(PeqCommand action) {
        this.flow.logger.d(this.flow.tag, "function = OnActionCompleted");
        if (action == null) {
            this.flow.logger.d(this.flow.tag, "state = action is null");
            return;
        }
        PeqControlImpl peqControlImpl = this.flow;
        peqControlImpl.logger.d(peqControlImpl.tag, "state = OnActionCompleted: " + action);
        // With no running flow there is no request to answer, so the method returns without
        // calling updateResult.
        if (DeviceFlowManager.runningFlow == null) {
            this.flow.logger.d(this.flow.tag, "state = LorvevelSDK.mRunningFlow is null");
            return;
        }
        switch (action) {
            case GetEqSetting:
                // Parse the records first, so the record count and active category cached below
                // come from fresh data.
                this.flow.peqManager.parseEqRecordList();
                PeqControlImpl peqControlImpl2 = this.flow;
                // The record count and active category are cached on the control so that later
                // calls can read them without parsing again.
                peqControlImpl2.eqSettingsCount = peqControlImpl2.peqManager.peqData.records.size();
                PeqControlImpl peqControlImpl3 = this.flow;
                peqControlImpl3.activeCategoryId = peqControlImpl3.peqManager.peqData.activeCategoryId;
                FlowRequest flowRequestInfo = DeviceFlowManager.runningFlow;
                switch (flowRequestInfo.type) {
                    case GET_RUNNING_EQ_SETTINGS:
                        // activeCategoryId counts from 1 while getRecord takes a 0-based index, so
                        // category 3 reads the record at index 2.
                        int lastCategoryIndex = this.flow.activeCategoryId - 1;
                        PeqRecord peqRecord = this.flow.peqManager.peqData.getRecord(lastCategoryIndex);
                        // No stored record for that category, so the reply is built from the
                        // category id alone and sent at once.
                        if (peqRecord == null) {
                            LorvevelEQSettings eqSetting = this.flow.createEqSettings(this.flow.activeCategoryId);
                            LinkedList<LorvevelEQSettings> settingsList = new LinkedList<>();
                            settingsList.add(eqSetting);
                            LorvevelEQStatusMsg msg = new LorvevelEQStatusMsg(settingsList);
                            msg.setMessageId(LorvevelMessageID.RUNNING_PEQ_STATUS);
                            this.flow.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                            return;
                        }
                        int categoryId = peqRecord.categoryId;
                        // Ids above 100 are loaded on a background thread from the record's offset
                        // and no reply is sent here. Records built from backup keys in
                        // onLoadBackupPeqSubContent get ids 101 to 104, so they take this path.
                        if (categoryId > 100) {
                            new PeqSettingLoadThread(this.flow, peqRecord.offset).start();
                            return;
                        }
                        LorvevelEQSettings eqSetting2 = this.flow.createEqSettings(categoryId);
                        LinkedList<LorvevelEQSettings> settingsList2 = new LinkedList<>();
                        settingsList2.add(eqSetting2);
                        LorvevelEQStatusMsg msg2 = new LorvevelEQStatusMsg(settingsList2);
                        msg2.setMessageId(LorvevelMessageID.RUNNING_PEQ_STATUS);
                        this.flow.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg2);
                        return;
                    case GET_ALL_EQ_SETTINGS:
                        // For the all-settings flow the work passes to
                        // PeqControlImpl.fetchAllEqSettings and no reply is sent here.
                        PeqControlImpl.fetchAllEqSettings(this.flow);
                        return;
                    default:
                        return;
                }
            // By now currentSettings has been filled by onLoadPeqUiData and onLoadPeqUiExtData, so
            // it is sent as it stands.
            case LoadUiData:
                FlowRequest flowRequestInfo2 = DeviceFlowManager.runningFlow;
                switch (flowRequestInfo2.type) {
                    case GET_RUNNING_EQ_SETTINGS:
                        LinkedList<LorvevelEQSettings> settingsList3 = new LinkedList<>();
                        settingsList3.add(this.flow.currentSettings);
                        LorvevelEQStatusMsg msg3 = new LorvevelEQStatusMsg(settingsList3);
                        if (DeviceFlowManager.runningFlow.type == DeviceCommand.SET_EQ_SETTINGS) {
                            msg3.setMessageId(LorvevelMessageID.PEQ_INFO);
                        } else {
                            msg3.setMessageId(LorvevelMessageID.RUNNING_PEQ_STATUS);
                        }
                        this.flow.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg3);
                        return;
                    case GET_ALL_EQ_SETTINGS:
                        PeqControlImpl.fetchAllEqSettings(this.flow);
                        return;
                    default:
                        return;
                }
            // Both commands change the stored records, so the list is parsed again and the count
            // and active category are refreshed before currentSettings goes back as PEQ_INFO.
            case UpdateAndSave:
            case SetPEQGroupIdx:
                this.flow.peqManager.parseEqRecordList();
                PeqControlImpl peqControlImpl4 = this.flow;
                peqControlImpl4.eqSettingsCount = peqControlImpl4.peqManager.peqData.records.size();
                PeqControlImpl peqControlImpl5 = this.flow;
                peqControlImpl5.activeCategoryId = peqControlImpl5.peqManager.peqData.activeCategoryId;
                LinkedList<LorvevelEQSettings> settingsList4 = new LinkedList<>();
                settingsList4.add(this.flow.currentSettings);
                LorvevelEQStatusMsg msg4 = new LorvevelEQStatusMsg(settingsList4);
                msg4.setMessageId(LorvevelMessageID.PEQ_INFO);
                this.flow.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg4);
                return;
            // A reset carries no settings data; the reply holds only the status and message id.
            case ResetPEQSetting:
                LorvevelBaseMsg msg5 = new LorvevelBaseMsg();
                msg5.setMessageId(LorvevelMessageID.REPLACE_EQ_STATUS);
                this.flow.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg5);
                return;
            // Starts a chain that reads the UI extension data of group fromRecordId. currentStage
            // is set to ReadUiExtData, the case handled just below.
            case ReplacePEQSetting: {
                PeqManager peqManager = this.flow.peqManager;
                int nvOffset = this.flow.fromRecordId;
                PeqRole role = PeqControlImpl.getPeqRole();
                PeqConfig peqData = peqManager.peqData;
                ReentrantLock lock = peqManager.stageLock;
                LorvevelLogger logger = peqManager.logger;
                // Only groups 0 to 3 are accepted; any other offset is logged, and no reply is
                // sent.
                if (nvOffset >= 0 && nvOffset <= 3) {
                    try {
                        // The first tryLock returns at once; if another thread holds the stage
                        // lock the second waits up to 5 seconds. If both fail nothing is queued
                        // and no reply is sent.
                        if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                            peqManager.currentStage = PeqCommand.ReadUiExtData;
                            // Stages left over from an earlier command are dropped before the
                            // group changes, so they cannot run against the new group.
                            peqData.clearStages();
                            peqData.selectGroup(nvOffset);
                            // A CLIENT queues the copy variant of the load stage, tagged and
                            // flagged as a relay; any other role queues the plain load stage.
                            if (role != PeqRole.CLIENT) {
                                peqData.stageQueue.offer(new PeqStageLoadUiExtData(peqManager, peqData.uiExtBuffer, 0));
                            } else {
                                ConcurrentLinkedQueue stageQueue = peqData.stageQueue;
                                PeqBaseCommand stage = new PeqStageLoadUiExtDataCopy(peqManager, peqData.uiExtBuffer, 0);
                                stage.tag = "PeqStageLoadUiExtDataRelay";
                                stage.relay = true;
                                stageQueue.offer(stage);
                            }
                            // Polling starts while the lock is still held, so no other command can
                            // clear or fill the queue between setup and start.
                            peqManager.pollStageQueue();
                        }
                    } catch (Exception e) {
                        logger.e(e);
                    } finally {
                        // The unlock is guarded because the lock may never have been taken when
                        // both tryLock calls fail or the wait is interrupted; unlocking it then
                        // would throw IllegalMonitorStateException.
                        if (lock.isHeldByCurrentThread()) lock.unlock();
                    }
                    return;
                }
                logger.d("LorvevelPeqMgr", "peqNvOffset should be 0~3");
                return;
            }
            case ReadUiExtData: {
                PeqManager peqManager = this.flow.peqManager;
                PeqSettingsHeader uiExtData = peqManager.peqData.uiExtData;
                // The header read by the previous stage is given the target index toPeqIndex
                // before it is queued for saving.
                uiExtData.index = this.flow.toPeqIndex;
                int nvOffset = this.flow.fromRecordId;
                PeqRole role = PeqControlImpl.getPeqRole();
                // The busy flag is read once here and passed to the manager as a snapshot.
                boolean busy = DeviceFlowManager.INSTANCE.busy;
                PeqConfig peqData = peqManager.peqData;
                ReentrantLock lock = peqManager.stageLock;
                LorvevelLogger logger = peqManager.logger;
                if (nvOffset >= 0 && nvOffset <= 3) {
                    try {
                        if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                            peqManager.currentStage = PeqCommand.UpdateUiExtData;
                            peqData.clearStages();
                            peqData.selectGroup(nvOffset);
                            peqManager.enqueueSaveUiExtData(nvOffset, uiExtData, role, busy);
                            peqManager.pollStageQueue();
                        }
                    } catch (Exception e) {
                        logger.e(e);
                    } finally {
                        if (lock.isHeldByCurrentThread()) lock.unlock();
                    }
                    return;
                }
                logger.d("LorvevelPeqMgr", "peqNvOffset should be 0~3");
                return;
            }
            // Moves the settings entry for fromCategoryId into the slot of toCategoryId in the
            // local eqSettingList, then replies.
            case UpdateUiExtData:
                int fromIndex = 0;
                int fromCategoryId = this.flow.fromCategoryId;
                // Linear search for the first entry with fromCategoryId; fromIndex ends as -1 when
                // there is no match.
                while (true) {
                    if (fromIndex >= this.flow.eqSettingList.size()) {
                        fromIndex = -1;
                        break;
                    }
                    if (this.flow.eqSettingList.get(fromIndex).getCategoryId() == fromCategoryId) {
                        break;
                    }
                    fromIndex++;
                }
                int toIndex = -1;
                int toCategoryId = this.flow.toCategoryId;
                for (int i = 0; i < this.flow.eqSettingList.size(); i++) {
                    if (this.flow.eqSettingList.get(i).getCategoryId() == toCategoryId) {
                        toIndex = i;
                        break;
                    }
                }
                // Example: with category ids [1, 2, 3], moving 3 to 1 gives fromIndex 2 and
                // toIndex 0.
                LorvevelEQSettings srcEqSetting = this.flow.eqSettingList.get(fromIndex);
                LorvevelEQSettings desEqSetting = this.flow.eqSettingList.get(toIndex);
                // If the replaced entry had status 1, the moved entry takes over that status.
                if (desEqSetting.getStatus() == 1) {
                    srcEqSetting.setStatus(1);
                }
                // The payload index counts from 1, so slot 0 is stored as index 1.
                srcEqSetting.getEqPayload().setIndex(toIndex + 1);
                this.flow.eqSettingList.set(toIndex, srcEqSetting);
                // The set happens before the remove, so fromIndex still points at the old copy. In
                // the example [1, 2, 3] becomes [3, 2, 3] and then [3, 2], and the list shrinks by
                // one.
                this.flow.eqSettingList.remove(fromIndex);
                LinkedList<LorvevelEQSettings> tmpEqSettingsList = new LinkedList<>();
                tmpEqSettingsList.addAll(this.flow.eqSettingList);
                LorvevelBaseMsg msg6 = new LorvevelBaseMsg();
                msg6.setMessageId(LorvevelMessageID.RESET_EQ_STATUS);
                this.flow.updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg6);
                return;
            default:
                return;
        }
    }

    /**
     * Reports failure for the running flow, echoing its message id. With no flow the failure is
     * still sent, with a null message.
     */
    public final void onActionError(PeqCommand action) {
        this.flow.logger.d(this.flow.tag, "function = OnActionError: " + action);
        LorvevelBaseMsg msg = null;
        if (DeviceFlowManager.runningFlow == null) {
            this.flow.logger.d(this.flow.tag, "state = LorvevelSDK.mRunningFlow is null");
        } else {
            this.flow.logger.d(this.flow.tag, "state = RunningFlow: " + DeviceFlowManager.runningFlow.type);
            msg = new LorvevelBaseMsg();
            msg.setMessageId(DeviceFlowManager.runningFlow.messageId);
        }
        this.flow.updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
    }

    /**
     * Unlike onActionError, nothing is reported when no flow is running; otherwise a timeout
     * status goes out with the flow's message id.
     */
    public final void onResponseTimeout(String msg) {
        LogHelper.logWithValue("function = onResponseTimeout: ", msg, this.flow.logger, this.flow.tag);
        if (DeviceFlowManager.runningFlow == null) {
            this.flow.logger.d(this.flow.tag, "state = LorvevelSDK.mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(DeviceFlowManager.runningFlow.messageId);
        PeqControlImpl peqControlImpl = this.flow;
        peqControlImpl.logger.d(peqControlImpl.tag, "state = RunningFlow: " + DeviceFlowManager.runningFlow.type);
        this.flow.updateResult(LorvevelStatusCode.STATUS_TIMEOUT, lorvevelBaseMsg);
    }

    /**
     * Restores one category's record from the backup bytes. Both the backup and the current
     * content are split into records, the chosen one is swapped in, the content is rebuilt and
     * stored, and stages are queued to persist and apply it. The reply comes from a later
     * callback.
     */
    public final void onLoadBackupPeqSubContent() {
        this.flow.logger.d(this.flow.tag, "function = OnLoadBackupPeqSubContent");
        if (DeviceFlowManager.runningFlow == null) {
            this.flow.logger.d(this.flow.tag, "state = LorvevelSDK.mRunningFlow is null");
            return;
        }
        PeqManager peqManager = this.flow.peqManager;
        int categoryId = this.flow.resetCategoryId;
        PeqRole role = PeqControlImpl.getPeqRole();
        ReentrantLock lock = peqManager.stageLock;
        PeqConfig peqData = peqManager.peqData;
        try {
            // Same lock pattern as above: an immediate try, then a wait of up to 5 seconds. If
            // both fail, nothing is changed.
            if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                peqManager.currentStage = PeqCommand.ResetPEQSetting;
                if (peqData.stageQueue != null) {
                    peqData.clearStages();
                }
                String backupHex = ByteUtils.toHexString("", peqData.backupData);
                peqData.logger.d("getBackup: ", backupHex);
                byte[] backup = peqData.backupData;
                // With no backup bytes nothing is queued and no reply is sent; the finally block
                // still releases the lock.
                if (backup != null && backup.length != 0) {
                    LinkedList<PeqRecord> backupRecords = new LinkedList<>();
                    LinkedList<byte[]> backupSegments = new LinkedList<>();
                    LinkedList<byte[]> currentSegments = new LinkedList<>();

                    // Split the backup into per-record segments and derive each record's offset and category
                    int backupCount = ByteUtils.toInt(backup[1], backup[0]);
                    int end = 2;
                    int start = 2;
                    for (int i = 0; i < backupCount; i++) {
                        PeqRecord record = new PeqRecord();
                        // Each record starts with a two-byte band count at its start and a
                        // two-byte key id 4 bytes in, followed by 4 bytes per band.
                        int bandCount = ByteUtils.toInt(backup[end + 1], backup[end]);
                        int keyId = ByteUtils.toInt(backup[end + 5], backup[end + 4]);
                        int base = PeqManager.recordBaseCode;
                        // Keys 28 to 31 above recordBaseCode give offsets 0 to 3 and category ids
                        // 101 to 104; for example base + 30 gives offset 2 and category 103.
                        if (keyId == base + 28 || keyId == base + 29 || keyId == base + 30 || keyId == base + 31) {
                            int keyOffset = keyId - base;
                            record.offset = keyOffset - 28;
                            record.categoryId = keyOffset + 73;
                        } else {
                            // Any other key is numbered by its position, so the first such record
                            // is category 1.
                            record.offset = 0;
                            record.categoryId = backupRecords.size() + 1;
                        }
                        // A record's length is bandCount * 4 + 2; with 5 bands the next record
                        // starts 22 bytes later.
                        end += bandCount * 4 + 2;
                        int length = end - start;
                        byte[] segment = new byte[length];
                        System.arraycopy(backup, start, segment, 0, length);
                        backupSegments.add(segment);
                        backupRecords.add(record);
                        start = end;
                    }

                    // Split the current content the same way
                    byte[] current = peqData.getPeqContent();
                    // The current content has the same layout, but only its segment bounds are
                    // needed, so key ids are not read.
                    int currentCount = ByteUtils.toInt(current[1], current[0]);
                    int currentEnd = 2;
                    int currentStart = 2;
                    for (int i = 0; i < currentCount; i++) {
                        currentEnd += ByteUtils.toInt(current[currentEnd + 1], current[currentEnd]) * 4 + 2;
                        int length = currentEnd - currentStart;
                        byte[] segment = new byte[length];
                        System.arraycopy(current, currentStart, segment, 0, length);
                        currentSegments.add(segment);
                        currentStart = currentEnd;
                    }

                    // Replace the selected record with its backup and rebuild the content
                    int index = categoryId - 1;
                    LinkedList<PeqRecord> records = peqData.records;
                    records.set(index, backupRecords.get(index));
                    peqData.records = records;
                    currentSegments.set(index, backupSegments.get(index));
                    // The new length is the 2-byte header plus every segment; segments of 22, 22
                    // and 30 bytes give 76.
                    int totalLength = 2;
                    for (byte[] segment : currentSegments) {
                        totalLength += segment.length;
                    }
                    byte[] content = new byte[totalLength];
                    // Only the low header byte gets the record count; byte 1 keeps the 0 it had
                    // when the array was created.
                    content[0] = (byte) currentSegments.size();
                    int position = 2;
                    for (byte[] segment : currentSegments) {
                        System.arraycopy(segment, 0, content, position, segment.length);
                        position += segment.length;
                    }
                    peqData.setPeqContent(content);
                    // subContent is the same array as backupData, so this zeroes the stored
                    // backup's record count in place.
                    byte[] subContent = peqData.backupData;
                    subContent[0] = 0;
                    subContent[1] = 0;

                    // Stage order depends on role: non-CLIENT roles first reclaim the key and run
                    // action 9, non-AGENT roles run action 0, save and check the version, and
                    // every role then runs actions 3 and 5 and sends the category.
                    ConcurrentLinkedQueue stageQueue = peqData.stageQueue;
                    if (role != PeqRole.CLIENT) {
                        stageQueue.offer(new PeqStageReclaimNvkey(peqManager, PeqSaveTarget.SavePeqPath));
                        stageQueue.offer(new PeqStageAction(peqManager, 9));
                    }
                    if (role != PeqRole.AGENT) {
                        stageQueue.offer(new PeqStageAction(peqManager, 0));
                        stageQueue.offer(new PeqStageSaveNvkey(peqManager, PeqSaveTarget.SavePeqPath));
                        stageQueue.offer(new PeqStageCheckVersion(peqManager));
                    }
                    stageQueue.offer(new PeqStageAction(peqManager, 3));
                    stageQueue.offer(new PeqStageAction(peqManager, 5));
                    // The category id is sent as a single byte.
                    stageQueue.offer(new PeqStageSendCommand(peqManager, (byte) categoryId));
                    peqManager.pollStageQueue();
                }
            }
        } catch (Exception e) {
            peqManager.logger.e(e);
            peqManager.listenerManager.notifyFailed(peqManager.currentStage);
        } finally {
            if (lock.isHeldByCurrentThread()) lock.unlock();
        }
    }

    /**
     * Builds currentSettings from the loaded filter data. With no data a failure is sent; if
     * conversion gives null, a failure carrying the flow's message id is sent instead.
     */
    public final void onLoadPeqUiData(PeqFilterConfig peqUiData) {
        this.flow.logger.d(this.flow.tag, "function = OnLoadPeqUiData");
        FlowRequest flowRequest = DeviceFlowManager.runningFlow;
        if (flowRequest == null) {
            this.flow.logger.d(this.flow.tag, "state = LorvevelSDK.mRunningFlow is null");
        } else if (peqUiData == null) {
            this.flow.updateResult(LorvevelStatusCode.STATUS_FAIL, null);
        } else if (flowRequest.type == DeviceCommand.GET_ALL_EQ_SETTINGS) {
            // While all settings are being collected, each result is numbered by the list size
            // plus one and appended, so the first entry is 1 and the list grows one call at a
            // time.
            this.flow.currentSettings = PeqControlImpl.convertToEqSettings(this.flow, this.flow.eqSettingList.size() + 1, peqUiData);
            if (this.flow.currentSettings == null) {
                LorvevelBaseMsg msg = LogHelper.logAndCreateMsg(this.flow.logger, this.flow.tag, "variable = mTmpEqSettings is null");
                msg.setMessageId(DeviceFlowManager.runningFlow.messageId);
                this.flow.updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
                return;
            }
            this.flow.eqSettingList.add(this.flow.currentSettings);
        } else {
            // For any other flow the result belongs to the active category and is marked with
            // status 1.
            this.flow.currentSettings = PeqControlImpl.convertToEqSettings(this.flow, this.flow.activeCategoryId, peqUiData);
            if (this.flow.currentSettings == null) {
                LorvevelBaseMsg msg2 = LogHelper.logAndCreateMsg(this.flow.logger, this.flow.tag, "variable = mTmpEqSettings is null");
                msg2.setMessageId(DeviceFlowManager.runningFlow.messageId);
                this.flow.updateResult(LorvevelStatusCode.STATUS_FAIL, msg2);
                return;
            }
            this.flow.currentSettings.setStatus(1);
        }
    }

    /**
     * Fills the header fields of currentSettings. It needs currentSettings to be set already, as
     * onLoadPeqUiData does; otherwise the first setter throws NullPointerException.
     */
    public final void onLoadPeqUiExtData(PeqSettingsHeader peqInfoData) {
        this.flow.logger.d(this.flow.tag, "function = OnLoadPeqUiExtData");
        if (DeviceFlowManager.runningFlow == null) {
            this.flow.logger.d(this.flow.tag, "state = LorvevelSDK.mRunningFlow is null");
        } else if (peqInfoData == null) {
            this.flow.updateResult(LorvevelStatusCode.STATUS_FAIL, null);
        } else {
            this.flow.currentSettings.setCategoryId(peqInfoData.categoryId);
            this.flow.currentSettings.getEqPayload().setIndex(peqInfoData.index);
            this.flow.currentSettings.getEqPayload().setSampleRate(peqInfoData.sampleRate);
            // The supported-rate list is derived from the rate just stored, before any fallback
            // below changes that rate.
            int[] allSampleRate = PeqControlImpl.getSupportedSampleRates(this.flow.currentSettings.getEqPayload().getSampleRate());
            this.flow.currentSettings.getEqPayload().setAllSampleRates(allSampleRate);
            // A rate below the R8 value falls back to the R441 value, unless exactly three rates
            // are supported; then the first rate that is neither R441 nor R48 is used instead.
            if (peqInfoData.sampleRate < SampleRate.R8.getSampleRateValue()) {
                int defaultValue = SampleRate.R441.getSampleRateValue();
                if (allSampleRate.length == 3) {
                    int length = allSampleRate.length;
                    int i = 0;
                    while (true) {
                        if (i < length) {
                            int sampleRate = allSampleRate[i];
                            if (sampleRate != SampleRate.R441.getSampleRateValue() && sampleRate != SampleRate.R48.getSampleRateValue()) {
                                defaultValue = sampleRate;
                                break;
                            }
                            i++;
                        } else {
                            break;
                        }
                    }
                }
                this.flow.currentSettings.getEqPayload().setSampleRate(defaultValue);
            }
            this.flow.currentSettings.getEqPayload().setBandCount(peqInfoData.bandCount);
            // The header gain is in hundredths, so 250 becomes 2.5, and the same value goes to
            // both channels.
            this.flow.currentSettings.getEqPayload().setLeftGain((float) (((double) peqInfoData.gain) / 100.0d));
            this.flow.currentSettings.getEqPayload().setRightGain((float) (((double) peqInfoData.gain) / 100.0d));
            // Calibration is always reset to 0 here rather than read from the header.
            this.flow.currentSettings.getEqPayload().setCalibration(0.0f);
            this.flow.logger.d(this.flow.tag, "state = CategoryId: " + this.flow.currentSettings.getCategoryId());
            this.flow.logger.d(this.flow.tag, "state = BandCount: " + this.flow.currentSettings.getEqPayload().getBandCount());
            this.flow.logger.d(this.flow.tag, "state = LeftGain: " + this.flow.currentSettings.getEqPayload().getLeftGain());
        }
    }
}
