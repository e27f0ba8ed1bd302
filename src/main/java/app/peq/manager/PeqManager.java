/*
 * Turns PEQ settings into device payloads and schedules the device work as stage objects in
 * peqData.stageQueue. pollStageQueue starts those stages one at a time, and only while
 * peqData.currentCommand is null. applyPeqSettings runs the NativePeq library once per sample rate
 * in peqMap to fill coefMap, which enqueueSaveCoef then serializes, so it must run first. The
 * public commands take stageLock (waiting up to 5 seconds), reset peqData, record currentStage and
 * queue stages chosen by PeqRole and the dual flag. Results reach handlers through
 * listenerManager, and the response timer is guarded separately by timerLock.
 */
package app.peq.manager;

import logging.LogHelper;

import app.gartevik.DeviceLink;
import app.gartevik.ScheduleTimeoutTask;

import app.peq.stage.PeqBaseCommand;
import app.peq.stage.PeqSaveTarget;
import app.peq.stage.PeqStageAction;
import app.peq.stage.PeqStageCheckVersion;
import app.peq.stage.PeqStageHostAudioSaveStatus;
import app.peq.stage.PeqStageLoadAudioPath;
import app.peq.stage.PeqStageLoadPeqPath;
import app.peq.stage.PeqStageLoadUiData;
import app.peq.stage.PeqStageLoadUiDataCopy;
import app.peq.stage.PeqStageLoadUiExtData;
import app.peq.stage.PeqStageLoadUiExtDataCopy;
import app.peq.stage.PeqStageReclaimNvkey;
import app.peq.stage.PeqStageSaveNvkey;
import app.peq.stage.PeqStageSaveUiExtDataRelay;
import app.peq.stage.PeqStageSendCommand;

import com.lorvevel.libNativePeq.NativePeq;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import app.peq.audio.SampleRate;

import app.peq.data.NvkeyEntry;
import app.peq.data.PeqBand;
import app.peq.data.PeqConfig;
import app.peq.data.PeqFilterConfig;
import app.peq.data.PeqRecord;
import app.peq.data.PeqSettingsHeader;
import app.peq.model.BytePair;

import util.ByteUtils;

public final class PeqManager {
    /**
     * Base of the record ids. parseEqRecordList treats base+28 to base+31 as fixed categories, and
     * enqueueSaveCoef writes base+28+coefId into coefBuffer; for example, coefId 0 gives 62076
     * (0xF27C).
     */
    public static int recordBaseCode = 62048;
    public static int cmdCodeA = 62003;
    public static int cmdCodeB = 62004;
    /**
     * Link to the device. destroy unlocks its "LorvevelPEQ" scheduler and removes the host and
     * data listeners registered under "LorvevelPeqMgr".
     */
    public DeviceLink transport;
    public LorvevelLogger logger = null;
    public String peqTag;
    public PeqConfig peqData;
    /**
     * Held while a command resets peqData and fills stageQueue. pollStageQueue takes it again from
     * the same thread, which works because ReentrantLock counts nested holds.
     */
    public ReentrantLock stageLock;
    /**
     * Guards rspTimer and rspTask; stopRspTimer waits up to 3 seconds for it.
     */
    public ReentrantLock timerLock;
    /**
     * The command being run, reported to listeners on failure. It is separate from
     * peqData.currentCommand, which is the stage object in progress.
     */
    public PeqCommand currentStage;
    public int pendingCount;
    /**
     * Sample rates to compute coefficients for. Each Double value is passed to NativePeq.setParam
     * for its rate.
     */
    public Map<SampleRate, Double> peqMap;
    /**
     * Rebuilt by every applyPeqSettings call, with one entry per rate that had an enabled band.
     * enqueueSaveCoef calls size() on it, so applyPeqSettings must have run first.
     */
    public HashMap<SampleRate, NvkeyEntry> coefMap;
    public PeqListenerManager listenerManager;
    /**
     * The response timer and its task; stopRspTimer cancels and clears both.
     */
    public Timer rspTimer;
    public ScheduleTimeoutTask rspTask;
    public boolean active;
    /** The partner earbud found by the 0x0D00 stage; relay stages send to it. */
    public BytePair partnerInfo;

    /**
     * Builds the coefficient payload from coefMap and queues the save sequence, without taking
     * stageLock or calling pollStageQueue. With dual set, non-AGENT roles get the save and relay
     * blocks and non-CLIENT roles get the reclaim blocks; DUAL passes both checks, so it runs them
     * interleaved in the order shown. AGENT gets the same queue whatever dual is, and CLIENT
     * without dual gets only actions 3 and 5.
     */
    public final void enqueueSaveCoef(int coefId, PeqRole role, boolean dual) {
        // The two code bytes go in low byte first. For example, coefId 1 gives 62077 = 0xF27D,
        // stored as 0x7D then 0xF2.
        int saveCmdCode = recordBaseCode + 28 + coefId;
        PeqConfig peqData = this.peqData;
        byte[] coefBuffer = peqData.coefBuffer;
        coefBuffer[0] = (byte) (saveCmdCode & 0xFF);
        coefBuffer[1] = (byte) ((saveCmdCode >> 8) & 0xFF);
        ArrayList<Byte> payloadBytes = new ArrayList<>();
        // The payload starts with the entry count as a 2-byte short, then two zero bytes. With two
        // rates in coefMap, the count is 2 and two NvkeyEntry blocks follow.
        byte[] countBytes = ByteUtils.shortToBytes((short) this.coefMap.size());
        byte[] reserved = {0, 0};
        // appendByte adds the byte to the list and returns the next index
        for (int idx = 0; idx < 2; idx = LogHelper.appendByte(countBytes[idx], payloadBytes, idx, 1)) {}
        for (int idx = 0; idx < 2; idx = LogHelper.appendByte(reserved[idx], payloadBytes, idx, 1)) {}
        // Entries follow HashMap iteration order, which is not sorted by sample rate.
        for (NvkeyEntry nvEntry : this.coefMap.values()) {
            byte[] entryBytes = nvEntry.toBytes();
            int length = entryBytes.length;
            for (int idx = 0; idx < length; idx = LogHelper.appendByte(entryBytes[idx], payloadBytes, idx, 1)) {}
        }
        byte[] payload = new byte[payloadBytes.size()];
        for (int idx = 0; idx < payloadBytes.size(); idx++) {
            payload[idx] = payloadBytes.get(idx);
        }
        String content = LogHelper.appendHex(payload, "", new StringBuilder("genSaveCoefPayload payload: "));
        this.logger.d("LorvevelPeqMgr", content);
        // The payload is kept on peqData rather than passed to the stage constructors.
        peqData.coefPayload = payload;
        // Actions 3 and 5 are queued for every role and dual value.
        peqData.stageQueue.offer(new PeqStageAction(this, 3));
        peqData.stageQueue.offer(new PeqStageAction(this, 5));
        // Relay block: a local action 0, a coefficient NVkey save, then a peq path load flagged
        // relay so it goes to the partner.
        if (role != PeqRole.AGENT && dual) {
            peqData.stageQueue.offer(new PeqStageAction(this, 0));
            peqData.stageQueue.offer(new PeqStageSaveNvkey(this, PeqSaveTarget.SaveCoef));
            PeqBaseCommand relayStage = new PeqStageLoadPeqPath(this, 6);
            relayStage.relay = true;
            peqData.stageQueue.offer(relayStage);
        }

        // Local block: reclaim the coefficient NVkey, then action 6.
        if (role != PeqRole.CLIENT) {
            peqData.stageQueue.offer(new PeqStageReclaimNvkey(this, PeqSaveTarget.SaveCoef));
            peqData.stageQueue.offer(new PeqStageAction(this, 6));
        }

        // Saves the peq path, checks the version, then saves the audio path, in that order.
        if (role != PeqRole.AGENT && dual) {
            peqData.stageQueue.offer(new PeqStageSaveNvkey(this, PeqSaveTarget.SavePeqPath));
            peqData.stageQueue.offer(new PeqStageCheckVersion(this));
            peqData.stageQueue.offer(new PeqStageSaveNvkey(this, PeqSaveTarget.SaveAudioPath));
        }

        if (role != PeqRole.CLIENT) {
            peqData.stageQueue.offer(new PeqStageReclaimNvkey(this, PeqSaveTarget.SavePeqPath));
            peqData.stageQueue.offer(new PeqStageAction(this, 9));
            peqData.stageQueue.offer(new PeqStageReclaimNvkey(this, PeqSaveTarget.SaveAudioPath));
        }

        // The last relay stage reports the host audio save status. Its tag is changed so logs name
        // it as the relay variant.
        if (role != PeqRole.AGENT && dual) {
            PeqBaseCommand statusStage = new PeqStageHostAudioSaveStatus(this, 2);
            statusStage.tag = "PeqStageHostAudioSaveStatusRelay";
            statusStage.relay = true;
            peqData.stageQueue.offer(statusStage);
        }

        // Action 2 closes the non-CLIENT sequence.
        if (role != PeqRole.CLIENT) {
            peqData.stageQueue.offer(new PeqStageAction(this, 2));
        }

    }

    /**
     * The payload is category id, index, sample rate, a 2-byte band count and gain, concatenated
     * in that order.
     */
    public final void enqueueSaveUiExtData(int groupIdx, PeqSettingsHeader uiExtData, PeqRole role, boolean dual) {
        PeqConfig peqData = this.peqData;
        // selectGroup runs before the payload is built. Like the other enqueue methods, this one
        // neither locks nor starts the queue.
        peqData.selectGroup(groupIdx);
        ArrayList<Byte> payloadBytes = new ArrayList<>();
        ArrayList<Byte> headerBytes = new ArrayList<>();
        byte[] titleBytes = ByteUtils.intToBytes(uiExtData.categoryId);
        int titleLength = titleBytes.length;
        for (int idx = 0; idx < titleLength; idx = LogHelper.appendByte(titleBytes[idx], headerBytes, idx, 1)) {}
        byte[] authorBytes = ByteUtils.intToBytes(uiExtData.index);
        int authorLength = authorBytes.length;
        for (int idx = 0; idx < authorLength; idx = LogHelper.appendByte(authorBytes[idx], headerBytes, idx, 1)) {}
        byte[] versionBytes = ByteUtils.intToBytes(uiExtData.sampleRate);
        int versionLength = versionBytes.length;
        for (int idx = 0; idx < versionLength; idx = LogHelper.appendByte(versionBytes[idx], headerBytes, idx, 1)) {}
        // bandCount is the only 2-byte field; the others take whatever length ByteUtils.intToBytes
        // returns.
        byte[] revisionBytes = ByteUtils.shortToBytes(uiExtData.bandCount);
        for (int idx = 0; idx < 2; idx = LogHelper.appendByte(revisionBytes[idx], headerBytes, idx, 1)) {}
        byte[] extraBytes = ByteUtils.intToBytes(uiExtData.gain);
        int extraLength = extraBytes.length;
        for (int idx = 0; idx < extraLength; idx = LogHelper.appendByte(extraBytes[idx], headerBytes, idx, 1)) {}
        int headerSize = headerBytes.size();
        byte[] header = new byte[headerSize];
        for (int idx = 0; idx < headerBytes.size(); idx++) {
            header[idx] = headerBytes.get(idx);
        }
        // The header is copied into the payload unchanged, so uiExtPayload holds exactly the
        // header bytes.
        for (int idx = 0; idx < headerSize; idx = LogHelper.appendByte(header[idx], payloadBytes, idx, 1)) {}
        byte[] uiExtPayload = new byte[payloadBytes.size()];
        for (int idx = 0; idx < payloadBytes.size(); idx++) {
            uiExtPayload[idx] = payloadBytes.get(idx);
        }
        String content = LogHelper.appendHex(uiExtPayload, "", new StringBuilder("genSaveUiExtDataPayload payload: "));
        this.logger.d("LorvevelPeqMgr", content);
        peqData.uiExtPayload = uiExtPayload;
        // Non-AGENT roles with dual set run local action 0, save the ext data, then relay stage 8
        // to the partner. Non-CLIENT roles reclaim the key and run action 8.
        if (role != PeqRole.AGENT && dual) {
            peqData.stageQueue.offer(new PeqStageAction(this, 0));
            peqData.stageQueue.offer(new PeqStageSaveNvkey(this, PeqSaveTarget.SaveUiExtData));
            PeqBaseCommand relayStage = new PeqStageSaveUiExtDataRelay(this, 8);
            relayStage.tag = "PeqStageSaveUiExtDataRelay";
            relayStage.relay = true;
            peqData.stageQueue.offer(relayStage);
        }

        if (role != PeqRole.CLIENT) {
            peqData.stageQueue.offer(new PeqStageReclaimNvkey(this, PeqSaveTarget.SaveUiExtData));
            peqData.stageQueue.offer(new PeqStageAction(this, 8));
        }
    }

    public final void enqueueSaveUiData(int groupIdx, PeqFilterConfig uiData, PeqRole role, boolean dual) {
        PeqConfig peqData = this.peqData;
        // The group code is 61184 (0xEF00) plus groupIdx, the same code loadUiData uses to read.
        // For example, group 2 gives 0xEF02, written as 0x02 then 0xEF.
        int saveCmdCode = groupIdx + 61184;
        byte[] uiBuffer = peqData.uiBuffer;
        uiBuffer[0] = (byte) (saveCmdCode & 0xFF);
        uiBuffer[1] = (byte) ((saveCmdCode >> 8) & 0xFF);
        ArrayList<Byte> payloadBytes = new ArrayList<>();
        ArrayList<Byte> dataBytes = new ArrayList<>();
        // Layout is a mode byte, the reserved bytes, then for each band: enabled, type, freq,
        // gain, bw and q bytes.
        dataBytes.add(uiData.mode);
        byte[] header = uiData.reserved;
        int headerLength = header.length;
        for (int idx = 0; idx < headerLength; idx = LogHelper.appendByte(header[idx], dataBytes, idx, 1)) {}
        // Each band's four byte arrays are appended at their own lengths, so a band's size depends
        // on how those arrays were filled.
        for (PeqBand band : uiData.bands) {
            ArrayList<Byte> bandBytes = new ArrayList<>();
            bandBytes.add(band.enabled);
            bandBytes.add(band.type);
            byte[] freqBytes = band.freqBytes;
            int freqLength = freqBytes.length;
            for (int idx = 0; idx < freqLength; idx = LogHelper.appendByte(freqBytes[idx], bandBytes, idx, 1)) {}
            byte[] gainBytes = band.gainBytes;
            int gainLength = gainBytes.length;
            for (int idx = 0; idx < gainLength; idx = LogHelper.appendByte(gainBytes[idx], bandBytes, idx, 1)) {}
            byte[] bwBytes = band.bwBytes;
            int bwLength = bwBytes.length;
            for (int idx = 0; idx < bwLength; idx = LogHelper.appendByte(bwBytes[idx], bandBytes, idx, 1)) {}
            byte[] qBytes = band.qBytes;
            int qLength = qBytes.length;
            for (int idx = 0; idx < qLength; idx = LogHelper.appendByte(qBytes[idx], bandBytes, idx, 1)) {}
            int bandSize = bandBytes.size();
            byte[] bandData = new byte[bandSize];
            for (int idx = 0; idx < bandBytes.size(); idx++) {
                bandData[idx] = bandBytes.get(idx);
            }
            for (int idx = 0; idx < bandSize; idx = LogHelper.appendByte(bandData[idx], dataBytes, idx, 1)) {}
        }
        int dataSize = dataBytes.size();
        byte[] data = new byte[dataSize];
        for (int idx = 0; idx < dataBytes.size(); idx++) {
            data[idx] = dataBytes.get(idx);
        }
        // As with ext data, the assembled bytes are copied to uiPayload unchanged.
        for (int idx = 0; idx < dataSize; idx = LogHelper.appendByte(data[idx], payloadBytes, idx, 1)) {}
        byte[] uiPayload = new byte[payloadBytes.size()];
        for (int idx = 0; idx < payloadBytes.size(); idx++) {
            uiPayload[idx] = payloadBytes.get(idx);
        }
        String content = LogHelper.appendHex(uiPayload, "", new StringBuilder("genSaveUiDataPayload payload: "));
        this.logger.d("LorvevelPeqMgr", content);
        peqData.uiPayload = uiPayload;
        // The relay path queues a PeqStageLoadAudioPath of kind 7 after saving UI data. Non-CLIENT
        // roles reclaim the key and run action 7.
        if (role != PeqRole.AGENT && dual) {
            peqData.stageQueue.offer(new PeqStageAction(this, 0));
            peqData.stageQueue.offer(new PeqStageSaveNvkey(this, PeqSaveTarget.SaveUiData));
            PeqBaseCommand relayStage = new PeqStageLoadAudioPath(this, 7);
            relayStage.relay = true;
            peqData.stageQueue.offer(relayStage);
        }

        if (role != PeqRole.CLIENT) {
            peqData.stageQueue.offer(new PeqStageReclaimNvkey(this, PeqSaveTarget.SaveUiData));
            peqData.stageQueue.offer(new PeqStageAction(this, 7));
        }

    }

    /**
     * Stops the timer first, then detaches from transport and empties the handler map. The map is
     * cleared while holding the listener manager's monitor, the one every notify method holds, so
     * no delivery is in progress during the clear. Any exception, including one from a null
     * listenerManager, is logged and the remaining steps are skipped.
     */
    public final void destroy() {
        this.logger.d("LorvevelPeqMgr", "destroy()");

        try {
            this.stopRspTimer();
            DeviceLink transport = this.transport;
            if (transport != null) {
                transport.unlockScheduler("LorvevelPEQ");
                this.transport.removeHostListener("LorvevelPeqMgr");
                this.transport.removeDataListener("LorvevelPeqMgr");
            }

            PeqListenerManager listenerManager = this.listenerManager;
            listenerManager.logger.d("LorvevelPeqListenerMgr", "clearListener");
            synchronized (listenerManager) {
                listenerManager.listeners.clear();
                listenerManager.logger.d("LorvevelPeqListenerMgr", "cleared");
            }
        } catch (Exception e) {
            this.logger.e(e);
        }

    }

    /**
     * Computes coefficients per sample rate with the native library and rebuilds coefMap. For each
     * rate it sets the parameters, adds one point per enabled band, generates and rescales the
     * coefficients, and stores them as an NvkeyEntry. A rate with no enabled bands gets no entry.
     * Returns false at the first rate whose generateCofe result is nonzero, leaving coefMap with
     * only the rates done earlier; otherwise returns true, even when every band is disabled.
     */
    public final boolean applyPeqSettings(PeqFilterConfig peqData) {
        this.coefMap = new HashMap<>();
        for (SampleRate samplingObj : (Set<SampleRate>) ((Map) this.peqMap).keySet()) {
            // The enabled-band list is rebuilt for every rate, so each rate gets the same points.
            ArrayList<PeqBand> activeBands = new ArrayList<>();
            for (PeqBand item : peqData.bands) {
                if (item.enabled == 1) {
                    activeBands.add(item);
                }
            }

            LorvevelLogger logger = this.logger;
            // autoRescale true selects mode 0 and false selects mode 1 for setParam.
            int rescaleMode;
            if (peqData.autoRescale) {
                logger.d("LorvevelPeqMgr", "auto rescale enable");
                rescaleMode = 0;
            } else {
                logger.d("LorvevelPeqMgr", "auto rescale disable");
                rescaleMode = 1;
            }

            LogHelper.logInt("auto rescale mode: ", rescaleMode, logger, "LorvevelPeqMgr");
            NativePeq.setParam(0, (Double) ((Map) this.peqMap).get(samplingObj), activeBands.size(), rescaleMode, 0, 0);
            int pointIdx = 0;
            for (PeqBand band : activeBands) {
                if (band.enabled == 1) {
                    double freq = band.freq;
                    double gain = band.gain;
                    float bw = band.bw;
                    double q = band.q;
                    byte type = band.type;
                    logger.d("LorvevelPeqMgr", "setPeqPoint type: " + (int) type);
                    logger.d("LorvevelPeqMgr", "setPeqPoint freq: " + freq);
                    logger.d("LorvevelPeqMgr", "setPeqPoint gain: " + gain);
                    logger.d("LorvevelPeqMgr", "setPeqPoint bw: " + (double) bw);
                    logger.d("LorvevelPeqMgr", "setPeqPoint q: " + q);
                    // Types 0 and 1 both call setXpfPoint, with final argument 2 and 1
                    // respectively. Types 2, 3 and 4 pass q to setPeqPoint, setLsfPoint and
                    // setHsfPoint. bw is only logged.
                    if (type == 0) {
                        NativePeq.setXpfPoint(0, pointIdx, freq, gain, 2);
                    } else if (type == 1) {
                        NativePeq.setXpfPoint(0, pointIdx, freq, gain, 1);
                    } else if (type == 2) {
                        NativePeq.setPeqPoint(0, pointIdx, freq, gain, q);
                    } else if (type == 3) {
                        NativePeq.setLsfPoint(0, pointIdx, freq, gain, q);
                    } else if (type == 4) {
                        NativePeq.setHsfPoint(0, pointIdx, freq, gain, q);
                    }
                    pointIdx++;
                }
            }

            // pointIdx counts the enabled bands; with none, the rate is skipped entirely.
            if (pointIdx > 0) {
                logger.d("LorvevelPeqMgr", "sampling rate: " + samplingObj.toString());
                int generateCofe = NativePeq.generateCofe(0);
                LogHelper.logInt("generateCofe returnCode: ", generateCofe, logger, "LorvevelPeqMgr");
                if (generateCofe != 0) {
                    return false;
                }

                // Only the changeRescaleCofe return code is logged; unlike generateCofe, it cannot
                // stop the method.
                logger.d("LorvevelPeqMgr", "changeRescaleCofe returnCode: " + NativePeq.changeRescaleCofe(0, peqData.rescaleCode));
                short cofeCount = (short) NativePeq.getCofeCount(0);
                logger.d("LorvevelPeqMgr", "getCofeCount: " + (int) cofeCount);
                short[] cofeParam = NativePeq.getCofeParam(0);
                StringBuilder builder = new StringBuilder("getCofeParam(shorts): ");
                char[] hexChars = ByteUtils.hexChars;
                StringBuilder values = new StringBuilder();
                for (int idx = 0; idx < cofeParam.length; idx++) {
                    values.append(cofeParam[idx]);
                    values.append(',');
                }
                logger.d("LorvevelPeqMgr", builder.append(values.toString().trim()).toString());
                // Each short becomes two bytes at idx*2, so 3 coefficients give a 6-byte array.
                byte[] coefs = new byte[cofeParam.length * 2];
                for (int idx = 0; idx < cofeParam.length; idx++) {
                    System.arraycopy(ByteUtils.shortToBytes(cofeParam[idx]), 0, coefs, idx * 2, 2);
                }

                logger.d("LorvevelPeqMgr", "getCofeParam(bytes): " + ByteUtils.bytesToHex("", coefs));
                short rateValue = samplingObj.getValue();
                NvkeyEntry nvEntry = new NvkeyEntry();
                // The entry is keyed by the rate's short value and carries the coefficient count
                // alongside the bytes.
                nvEntry.key = ByteUtils.shortToBytes(rateValue);
                nvEntry.count = ByteUtils.shortToBytes(cofeCount);
                nvEntry.coefs = coefs;
                this.coefMap.put(samplingObj, nvEntry);
            }
        }

        return true;
    }

    /**
     * Splits the device's PEQ content into PeqRecord entries and replaces peqData.records. A null
     * or empty response leaves records as they were.
     */
    public final void parseEqRecordList() {
        PeqConfig peqData = this.peqData;
        byte[] response = peqData.getPeqContent();
        if (response != null && response.length != 0) {
            LinkedList<PeqRecord> records = new LinkedList<>();
            // The first two bytes give the record count, combined by ByteUtils.toInt with byte 1
            // passed first. Records start at offset 2.
            int recordCount = ByteUtils.toInt(response[1], response[0]);
            int offset = 2;
            for (int idx = 0; idx < recordCount; idx++) {
                PeqRecord record = new PeqRecord();
                // Each entry begins with a 2-byte length field. The nvkey id sits at offset+4 and
                // offset+5 and is combined the same way as the count.
                int entryLength = ByteUtils.toInt(response[offset + 1], response[offset]);
                byte[] idBytes = {response[offset + 5], response[offset + 4]};
                int nvkeyId = ByteUtils.toInt(idBytes[0], idBytes[1]);
                int baseCode = recordBaseCode;
                // ids base+28 .. base+31 map to a fixed category, others are numbered in order
                if (nvkeyId == baseCode + 28 || nvkeyId == baseCode + 29 || nvkeyId == baseCode + 30 || nvkeyId == baseCode + 31) {
                    // The four ids map to categories 101 to 104. For example, id 62077 gives
                    // relativeId 29, offset 1 and categoryId 102.
                    int relativeId = ByteUtils.toInt(idBytes[0], idBytes[1]) - recordBaseCode;
                    record.offset = relativeId - 28;
                    record.categoryId = relativeId + 73;
                } else {
                    record.offset = 0;
                    // records.size()+1 counts every earlier record, fixed ones included, so after
                    // two records the next one gets category 3.
                    record.categoryId = records.size() + 1;
                }

                // The length counts 4-byte units, plus 2 bytes for the length field; a length of 3
                // advances offset by 14.
                offset += entryLength * 4 + 2;
                records.add(record);
                String content = "eqRecordList add record.catID=" + record.categoryId;
                this.logger.d("LorvevelPeqMgr", content);
            }

            peqData.records = records;
        }

    }

    /**
     * Queues the reads of one group's UI data and ext data, then starts them. Only groupIdx 0 to 4
     * is accepted; any other value logs an error and queues nothing. If stageLock cannot be had
     * within 5 seconds, nothing is queued and nothing is reported.
     */
    public final void loadUiData(int groupIdx, PeqRole role, boolean dual) {
        ReentrantLock stageLock = this.stageLock;
        PeqConfig peqData = this.peqData;
        LorvevelLogger logger = this.logger;

        if (groupIdx >= 0 && groupIdx <= 4) {
            try {
                // The untimed tryLock takes a free lock at once; otherwise the timed call waits up
                // to 5 seconds.
                if (stageLock.tryLock() || stageLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                    this.currentStage = PeqCommand.LoadUiData;
                    // This is the same 61184+groupIdx code that enqueueSaveUiData writes; for
                    // example, group 4 gives 0xEF04.
                    int loadCmdCode = 61184 + groupIdx;
                    byte[] uiBuffer = peqData.uiBuffer;
                    uiBuffer[0] = (byte) (loadCmdCode & 0xFF);
                    uiBuffer[1] = (byte) ((loadCmdCode >> 8) & 0xFF);
                    peqData.selectGroup(groupIdx);
                    peqData.reset();
                    // Non-CLIENT roles read locally, and a CLIENT reads relayed copies only when
                    // dual is set. A CLIENT without dual queues nothing, and the poll below then
                    // logs the exception from an empty queue.
                    if (role != PeqRole.CLIENT) {
                        peqData.stageQueue.offer(new PeqStageLoadUiData(this, peqData.uiBuffer));
                        peqData.stageQueue.offer(new PeqStageLoadUiExtData(this, peqData.uiExtBuffer));
                    } else if (dual) {
                        PeqBaseCommand uiDataCopy = new PeqStageLoadUiDataCopy(this, peqData.uiBuffer);
                        uiDataCopy.relay = true;
                        peqData.stageQueue.offer(uiDataCopy);
                        PeqBaseCommand uiExtDataCopy = new PeqStageLoadUiExtDataCopy(this, peqData.uiExtBuffer);
                        uiExtDataCopy.tag = "PeqStageLoadUiExtDataRelay";
                        uiExtDataCopy.relay = true;
                        peqData.stageQueue.offer(uiExtDataCopy);
                    }

                    // This call is made while stageLock is held. The nested tryLock in
                    // pollStageQueue succeeds because the lock is reentrant, and the finally here
                    // releases this method's own hold.
                    this.pollStageQueue();
                }
            } catch (Exception e) {
                logger.e(e);
            } finally {
                if (stageLock.isHeldByCurrentThread()) {
                    stageLock.unlock();
                }
            }
            return;
        }

        logger.e("LorvevelPeqMgr", "input 1~4");
    }

    /**
     * Queues sending the group index, then action 1, and starts the queue. Errors are only logged;
     * unlike replacePeqSetting, it tells no listener of a failure.
     */
    public final void setPeqGroupIdx(byte groupIdx) {
        PeqConfig peqData = this.peqData;
        ReentrantLock stageLock = this.stageLock;

        try {
            if (stageLock.tryLock() || stageLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                this.currentStage = PeqCommand.SetPEQGroupIdx;
                peqData.reset();
                peqData.stageQueue.offer(new PeqStageSendCommand(this, groupIdx));
                peqData.stageQueue.offer(new PeqStageAction(this, 1));
                this.pollStageQueue();
            }
        } catch (Exception e) {
            this.logger.e(e);
        } finally {
            if (stageLock.isHeldByCurrentThread()) {
                stageLock.unlock();
            }
        }

    }

    /**
     * Uses both this monitor and stageLock. A new stage starts only when peqData.currentCommand is
     * null, so calls made while a stage runs only log.
     */
    public final synchronized void pollStageQueue() {
        this.logger.d("LorvevelPeqMgr", "startPollStagetQueue");

        try {
            // If the lock cannot be had within 5 seconds, the call returns without starting
            // anything.
            if (this.stageLock.tryLock() || this.stageLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                PeqConfig peqData = this.peqData;
                if (peqData.currentCommand == null) {
                    // On an empty queue poll gives null and start() throws; the exception is
                    // logged and currentCommand stays null.
                    peqData.currentCommand = peqData.stageQueue.poll();
                    this.peqData.currentCommand.start();
                } else {
                    // A running stage is left alone. The next queued stage starts only on a later
                    // call made while currentCommand is null.
                    this.logger.d("LorvevelPeqMgr", "gMgrPeqData.mCurrentStage = " + this.peqData.currentCommand.tag);
                }
            }
        } catch (Exception e) {
            this.logger.e(e);
        } finally {
            if (this.stageLock.isHeldByCurrentThread()) {
                this.stageLock.unlock();
            }
        }

    }

    /**
     * Cancels and clears the response timer and task under timerLock. When both are already null,
     * only the log line runs; if the lock cannot be had within 3 seconds, nothing is cancelled.
     */
    public final void stopRspTimer() {
        ReentrantLock timerLock = this.timerLock;
        LorvevelLogger logger = this.logger;
        logger.d("LorvevelPeqMgr", "stopRspTimer()");

        try {
            if (timerLock.tryLock() || timerLock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                Timer rspTimer = this.rspTimer;
                if (rspTimer != null) {
                    rspTimer.cancel();
                    this.rspTimer = null;
                }

                TimerTask rspTask = this.rspTask;
                if (rspTask != null) {
                    rspTask.cancel();
                    this.rspTask = null;
                }
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (timerLock.isHeldByCurrentThread()) {
                timerLock.unlock();
            }
        }

    }

    /**
     * Queues the stages that replace a group's PEQ setting and starts them. Non-CLIENT roles
     * reclaim the peq path NVkey and run action 9. Non-AGENT roles run action 0, save the peq path
     * and check the version. Every role then sends groupIdx. There is no dual flag here, and DUAL
     * passes both checks, so it runs the reclaim block first.
     */
    public final void replacePeqSetting(PeqRole role, byte groupIdx) {
        ReentrantLock stageLock = this.stageLock;
        PeqConfig peqData = this.peqData;

        try {
            if (stageLock.tryLock() || stageLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                // reset runs before currentStage is set, so an exception thrown by reset makes
                // notifyFailed below report the previous command.
                peqData.reset();
                this.currentStage = PeqCommand.ReplacePEQSetting;
                if (role != PeqRole.CLIENT) {
                    peqData.stageQueue.offer(new PeqStageReclaimNvkey(this, PeqSaveTarget.SavePeqPath));
                    peqData.stageQueue.offer(new PeqStageAction(this, 9));
                }

                if (role != PeqRole.AGENT) {
                    peqData.stageQueue.offer(new PeqStageAction(this, 0));
                    peqData.stageQueue.offer(new PeqStageSaveNvkey(this, PeqSaveTarget.SavePeqPath));
                    peqData.stageQueue.offer(new PeqStageCheckVersion(this));
                }

                peqData.stageQueue.offer(new PeqStageSendCommand(this, groupIdx));
                this.pollStageQueue();
            }
        } catch (Exception e) {
            this.logger.e(e);
            // Of the commands here, only this one reports failures to listeners from its catch
            // block.
            this.listenerManager.notifyFailed(this.currentStage);
        } finally {
            if (stageLock.isHeldByCurrentThread()) {
                stageLock.unlock();
            }
        }

    }
}
