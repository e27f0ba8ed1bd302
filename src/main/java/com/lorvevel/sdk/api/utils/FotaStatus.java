package com.lorvevel.sdk.api.utils;

/**
 * The status of a firmware update, as reported to LorvevelFOTAStatusListener.
 * Ordinals 0 to 31 follow the FOTA result codes of the managers (app.fota.FotaResultCode), so a
 * result code maps to the status of the same ordinal. Listeners switch on the ordinal: keep the
 * order.
 */
public enum FotaStatus {
    STATUS_SUCCEED, // 0
    EXCEPTION, // 1
    INTERRUPTED, // 2
    ERROR_STATUS, // 3
    RESPONSE_TIMEOUT, // 4
    BATTERY_LOW, // 5
    WRONG_PARTITION_ADDR, // 6
    FOTA_BIN_FILE_NOT_FOUND, // 7
    ABNORMALLY_DISCONNECTED, // 8
    USER_CANCELLED, // 9
    DEVICE_CANCELLED, // 10
    Device_Cancelled_PartnerLoss, // 11
    Device_Cancelled_FOTA_FAIL, // 12
    Device_Cancelled_FOTA_TIMEOUT, // 13
    Device_Cancelled_FOTA_NOT_ALLOWED, // 14
    RESERVED_0, // 15
    RESERVED_1, // 16
    RESERVED_2, // 17
    RESERVED_3, // 18
    RESERVED_4, // 19
    FotaCanceled_ByDevice_UnKnownReason, // 20
    RESERVED_5, // 21
    FOTA_BIN_FILE_SIZE_TOO_LARGE, // 22
    PING_FAIL, // 23
    RHO_FAIL, // 24
    RESERVED_6, // 25
    RESERVED_7, // 26
    RESERVED_8, // 27
    COMMIT_FAIL, // 28
    CMD_RETRY_FAIL, // 29
    FOTA_START_FAIL, // 30
    UNEXPECTED_RHO, // 31
    /**
     * No update has run yet.
     */
    STATUS_UNKNOWN, // 32
    /**
     * The transfer has started.
     */
    STATUS_STARTED, // 33
    /**
     * The transfer is complete; the device reboots into the new firmware.
     */
    STATUS_REBOOT // 34
}
