package com.lorvevel.sdk.api.ota;

import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.utils.FotaStatus;

/**
 * Firmware update of the connected device. Each chip family has its own control; the status and
 * the progress reach the listener given to startDataTransfer and every registered listener.
 */
public interface LorvevelFOTAControl {
    /**
     * Queries the firmware versions; blocks until they are read or the wait ends.
     *
     * @return The versions, or null when none were read
     */
    FotaInfo requestDFUInfo();

    FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum target);

    /**
     * @return The file system versions, or null where the chip has none
     */
    RofsInfo requestROFSVersion(FotaSettings.FotaTargetEnum target);

    boolean startDataTransfer(FotaSettings fotaSettings, LorvevelFOTAStatusListener listener);

    boolean stopDataTransfer();

    /**
     * Commits the transferred firmware, if the battery level is at least batteryLevelThrd.
     */
    boolean applyNewFirmware(int batteryLevelThrd);

    void registerOTAStatusListener(LorvevelFOTAStatusListener listener);

    void unregisterOTAStatusListener(LorvevelFOTAStatusListener listener);

    FotaStatus getOTAStatus();

    int getCurrentProgress();

    LorvevelDevice getDevice();

    void destroy();

    void preTransferInit();

    void postTransferCleanup();

    /**
     * Receives the status and the progress (0 to 100) of a firmware update.
     */
    interface LorvevelFOTAStatusListener {
        void onFotaStatusChanged(FotaStatus status);

        void onFotaProgressChanged(int progress);
    }
}
