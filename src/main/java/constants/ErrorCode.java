package constants;

/**
 * Errors of the 1562 and 155x FOTA managers. The order up to BATTERY_LOW follows
 * app.fota.FotaResultCode; a stage may report an error as a status byte through its ordinal, so
 * SUCCESS stays first.
 */
public enum ErrorCode {
    SUCCESS,
    EXCEPTION,
    INTERRUPTED,
    ERROR_STATUS,
    RESPONSE_TIMEOUT,
    BATTERY_LOW,
    ABNORMALLY_DISCONNECTED,
    CONNECTION_ERROR,
    PARTNER_NOT_FOUND,
    FILESYSTEM_SIZE_FAIL,
    DEVICE_CANCELLED_FOTA_FAIL
}
