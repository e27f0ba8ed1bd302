package app.peq.data;

import app.peq.stage.PeqBaseCommand;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The PEQ state shared by PeqManager and its stages: the stage queue and the stage in progress,
 * the EQ records of the PEQ path, the NV key buffers and the payloads the save stages write.
 * There is one instance, made by getInstance (PeqControlImpl replaces it for a new manager).
 */
public final class PeqConfig {
    public static final Object instanceLock = new Object();
    public static PeqConfig instance = null;

    /** NV key of the UI extra data of slot 0; slot n is this plus n. */
    public static final int uiExtDataBaseCode = 61200;
    /** NV key of the backup (factory) PEQ path. */
    public static final int backupPathCode = 61216;
    /** Largest NV data length a read asks for. */
    public static final short readLength = 1000;

    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public final ConcurrentLinkedQueue<PeqBaseCommand> stageQueue = new ConcurrentLinkedQueue<>();
    public volatile PeqBaseCommand currentCommand;

    /** EQ records in PEQ path order, as parseEqRecordList reads them. */
    public LinkedList<PeqRecord> records = new LinkedList<>();
    /** 1-based PEQ index of the running EQ (0: none), as the device reports it. */
    public int activeCategoryId;

    /** NV key (bytes 0-1) and read length (bytes 2-3) of the UI data. */
    public final byte[] uiBuffer = {0, 0, (byte) (readLength & 0xFF), (byte) (readLength >> 8)};
    /** NV key (bytes 0-1, set by selectGroup) and read length (bytes 2-3) of the UI extra data. */
    public final byte[] uiExtBuffer = {0, 0, (byte) (readLength & 0xFF), (byte) (readLength >> 8)};
    /** NV key of the coefficients being saved. */
    public final byte[] coefBuffer = new byte[2];
    public byte[] coefPayload = new byte[0];
    public byte[] uiPayload = new byte[0];
    public byte[] uiExtPayload = new byte[0];
    public PeqSettingsHeader uiExtData;
    /** Content of the audio path NV key, written back unchanged when a save is applied. */
    public byte[] audioPath = new byte[0];
    /** Backup (factory) PEQ path, read for a reset. */
    public byte[] backupData = new byte[0];

    /**
     * PEQ path: a 2-byte little-endian record count, then per record a 2-byte word count and
     * that many 4-byte words (sample rate code, coefficient NV key).
     */
    private byte[] peqContent = new byte[0];

    public static PeqConfig getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new PeqConfig();
            }
            return instance;
        }
    }

    /**
     * Drops the stage in progress and every queued stage.
     */
    public final void reset() {
        PeqBaseCommand command = this.currentCommand;
        if (command != null) {
            command.stopped = true;
        }
        this.currentCommand = null;
        clearStages();
    }

    public final void clearStages() {
        this.stageQueue.clear();
    }

    /** Points the UI extra data buffer at the NV key of slot groupIdx. */
    public final void selectGroup(int groupIdx) {
        int code = uiExtDataBaseCode + groupIdx;
        this.uiExtBuffer[0] = (byte) (code & 0xFF);
        this.uiExtBuffer[1] = (byte) ((code >> 8) & 0xFF);
    }

    /** 1-based position of the first record with this category, or -1. */
    public final int getPeqIndex(int categoryId) {
        for (int i = 0; i < this.records.size(); i++) {
            if (this.records.get(i).categoryId == categoryId) {
                return i + 1;
            }
        }
        return -1;
    }

    /** The record at a 0-based position, or null outside the list. */
    public final PeqRecord getRecord(int index) {
        if (index < 0 || index >= this.records.size()) {
            return null;
        }
        return this.records.get(index);
    }

    public final byte[] getPeqContent() {
        return this.peqContent;
    }

    public final void setPeqContent(byte[] content) {
        this.peqContent = content;
    }
}
