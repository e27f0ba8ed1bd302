package com.lorvevel.libcommon;

import app.gartevik.DeviceLink;
import app.gartevik.HostCallback;
import app.gartevik.TxData;
import app.protocol.Command;
import connection.ConnectParams;
import priority.Priority;

import com.lorvevel.liblogger.LorvevelLogger;

import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the SDK's common-read library (com.lorvevel.libcommon, not available here). Reads
 * the chip name, NVDM version, device role and device type of one device over its DeviceLink, one
 * read at a time, and reports each reply to the listeners.
 * <p>
 * Each read is a 0x5A command without payload; the device answers 0x5B with the status at byte 6
 * and the value after it. The tree gives no race ids for these reads; these are chosen here:
 * 0x0301 chip name (ASCII), 0x0302 NVDM version (one byte), 0x0303 device role (one byte), 0x0304
 * device type (two bytes: tws flag, channel). A read not answered within 2000 ms reports
 * onResponseTimeout; a nonzero status stops the queued reads and reports onStopped when the manager
 * stops on failure, otherwise it is reported with success false.
 */
public class LorvevelCommonMgr {
    public static final int RACE_READ_CHIP_NAME = 0x0301;
    public static final int RACE_READ_NVDM_VERSION = 0x0302;
    public static final int RACE_READ_DEVICE_ROLE = 0x0303;
    public static final int RACE_READ_DEVICE_TYPE = 0x0304;

    private static final String TAG = "LorvevelCommonMgr";
    private static final String LOCKER_KEY = "LorvevelCommon";
    private static final int RESPONSE_TIMEOUT_MS = 2000;

    private final String address;
    private final DeviceLink link;
    private final LorvevelLogger logger = LorvevelLogger.getInstance();
    private final ConcurrentHashMap<String, LorvevelCommonListener> listeners = new ConcurrentHashMap<>();
    private final ConcurrentLinkedQueue<Integer> reads = new ConcurrentLinkedQueue<>();
    private boolean stopWhenFail;
    /**
     * Chip type name the flow manager last gave; logged with each read.
     */
    private String chipType;
    /**
     * Race id of the read in flight, or 0.
     */
    private int current;
    private Timer timer;

    public LorvevelCommonMgr(String address, DeviceLink link, ConnectParams params) {
        this.address = address;
        this.link = link;
        link.addDataListener(TAG, new HostCallback() {
            @Override
            public boolean onHostPacketReceived(byte[] data) {
                return onPacket(data);
            }

            @Override
            public void onHostScheduleTimeout(TxData data) {
            }
        });
    }

    public void addListener(String tag, LorvevelCommonListener listener) {
        listeners.put(tag, listener);
    }

    public void setMgrStopWhenFail(boolean stop) {
        this.stopWhenFail = stop;
    }

    public void setChipType(String chipType) {
        this.chipType = chipType;
    }

    /**
     * Leaves the link: no more replies are taken and a read in flight is dropped.
     */
    public synchronized void destroy() {
        link.removeDataListener(TAG);
        if (timer != null) {
            timer.cancel();
        }
        if (current != 0) {
            current = 0;
            link.unlockScheduler(LOCKER_KEY);
        }
        reads.clear();
        listeners.clear();
    }

    public void readChipName() {
        request(RACE_READ_CHIP_NAME);
    }

    public void getNvdmVersion() {
        request(RACE_READ_NVDM_VERSION);
    }

    public void getDeviceRole() {
        request(RACE_READ_DEVICE_ROLE);
    }

    public void getDeviceType() {
        request(RACE_READ_DEVICE_TYPE);
    }

    private synchronized void request(int raceId) {
        logger.d(TAG, address + " (" + chipType + "): read 0x" + Integer.toHexString(raceId));
        reads.offer(raceId);
        sendNext();
    }

    private synchronized void sendNext() {
        if (current != 0 || reads.isEmpty()) {
            return;
        }
        current = reads.poll();
        final byte[] frame = new Command(current).toBytes((byte) 0);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onTimeout();
            }
        }, RESPONSE_TIMEOUT_MS);
        link.submit(new TxData() {
            @Override
            public String getLockerKey() {
                return LOCKER_KEY;
            }

            @Override
            public Priority getPriority() {
                return Priority.High;
            }

            @Override
            public byte[] getData() {
                return frame;
            }
        });
    }

    private boolean onPacket(byte[] packet) {
        int raceId;
        synchronized (this) {
            if (current == 0 || packet.length < 7 || packet[1] != 0x5B) {
                return false;
            }
            raceId = (packet[4] & 0xFF) | (packet[5] & 0xFF) << 8;
            if (raceId != current) {
                return false;
            }
            timer.cancel();
            current = 0;
            link.unlockScheduler(LOCKER_KEY);
        }
        boolean success = packet[6] == 0;
        if (!success && stopWhenFail) {
            reads.clear();
            for (LorvevelCommonListener listener : listeners.values()) {
                listener.onStopped(readName(raceId));
            }
            return true;
        }
        for (LorvevelCommonListener listener : listeners.values()) {
            switch (raceId) {
                case RACE_READ_CHIP_NAME:
                    listener.onNotifyReadChipName(success, new String(packet, 7, packet.length - 7, StandardCharsets.US_ASCII));
                    break;
                case RACE_READ_NVDM_VERSION:
                    listener.onNotifyReadNvdmVersion(success, valueAt(packet, 7));
                    break;
                case RACE_READ_DEVICE_ROLE:
                    listener.onNotifyReadDeviceRole(success, valueAt(packet, 7));
                    break;
                default:
                    listener.onNotifyReadDeviceType(valueAt(packet, 7), valueAt(packet, 8));
                    break;
            }
        }
        sendNext();
        return true;
    }

    private void onTimeout() {
        synchronized (this) {
            if (current == 0) {
                return;
            }
            logger.d(TAG, address + ": " + readName(current) + " timeout");
            current = 0;
            reads.clear();
            link.unlockScheduler(LOCKER_KEY);
        }
        for (LorvevelCommonListener listener : listeners.values()) {
            listener.onResponseTimeout();
        }
    }

    private static byte valueAt(byte[] packet, int index) {
        return index < packet.length ? packet[index] : 0;
    }

    private static String readName(int raceId) {
        switch (raceId) {
            case RACE_READ_CHIP_NAME:
                return "ReadChipName";
            case RACE_READ_NVDM_VERSION:
                return "ReadNvdmVersion";
            case RACE_READ_DEVICE_ROLE:
                return "ReadDeviceRole";
            default:
                return "ReadDeviceType";
        }
    }
}
