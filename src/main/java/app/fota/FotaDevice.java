/*
 * Declares the operations a FOTA device object exposes to the update flow: raw byte reads and
 * writes plus input streams, link and role state, timers and delays, retry and commit counters,
 * progress, battery and transmit-interval notices, and failure reporting. Only the implementing
 * class decides what each call does.
 */
package app.fota;

import app.gartevik.DeviceLink;
import image.FotaImage;
import role.FotaRole;
import stage.SkipType;

import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

public interface FotaDevice {
    byte readByte();

    void writeBytes(byte[] bytes);

    int getPacketSize();

    FotaImage getLeaConnection();

    void setLinkReady(boolean value);

    boolean isConnected();

    void handleQueriedStates(byte[] data);

    void startLongPacketTimer();

    int getBatteryThrd();

    void setTimeout(int timeout);

    InputStream getResponseStream();

    void notifyAgentIsRight(boolean value);

    void setCurrentPacket(SkipType skipType);

    int getMaxLength();

    void sendOpcode(byte opcode);

    InputStream openInputStream();

    int getRetryLimit();

    void notifyTransmitInterval(byte command, short param);

    void setState(FotaRole role);

    SkipType getCurrentPacket();

    void setCommitting(boolean value);

    void setPhase(int phase);

    boolean isDoingRoleSwitch();

    void reset();

    void notifyBatteryStatus(byte frameType, int length);

    void setProgress(int progress);

    void handleTwsQueriedStates(byte[] key1, byte[] key2);

    boolean startRespTimer();

    FotaImage getLinkDevice();

    ReentrantLock getLock();

    int getCommitCount();

    /**
     * Takes the same FotaResultCode values the timer and host-listener paths pass to
     * FotaManager.setFailure and notifyError.
     */
    void setFailure(FotaResultCode error);

    boolean isAvailable();

    void logError(String message);

    void onDataReceived(byte[] data);

    DeviceLink getHostStatus();

    int getCounter();

    void setDelay(int delay);
}
