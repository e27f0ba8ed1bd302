package usertrigger;

import android.content.Context;
import android.os.Message;
import android.os.Process;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.lorvevel.sdk.api.utils.FotaStatus;

import constants.ErrorCode;
import statemachine.State;
import util.ByteUtils;

/**
 * Static helpers for permission checks, response packets and partition digests. Instances serve
 * as the base of one state of a state machine (UserTriggerState): enter and exit run onEnter and
 * onExit, and by default a state does nothing on enter and exit and handles no message.
 */
public class PermissionCompat extends State {

    public PermissionCompat() {
        super(0);
    }

    @Override
    public void enter() {
        onEnter();
    }

    @Override
    public void exit() {
        onExit();
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    /** Returns true when the state handled the message. */
    public boolean processMessage(Message msg) {
        return false;
    }

    /** PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1) for this process. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static int compareInts(int a, int b) {
        return Integer.compare(a, b);
    }

    /** Command id of a frame, little-endian at bytes 4-5. */
    public static int readCommandId(byte[] packet) {
        return ByteUtils.bytesToInt(packet[5], packet[4]);
    }

    public static int readMagic(byte[] packet) {
        return readCommandId(packet);
    }

    /** Status byte of a response: byte 8 for ids 0x0900 and 0x0901 (module id first), else byte 6. */
    public static byte readStatus(int commandId, byte[] packet) {
        if (commandId == 0x0900 || commandId == 0x0901) {
            return packet[8];
        }
        return packet[6];
    }

    public static byte[] concat(byte[] first, byte[] second) {
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static byte[] concatBytes(byte[] first, byte[] second) {
        return concat(first, second);
    }

    /** SHA-256 of the data, the 32-byte hash the device reports for a partition range. */
    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The status a control reports for a 1562 or 155x FOTA error; errors without a status of
     * their own report the nearest one.
     */
    public static FotaStatus fotaStatusOf(ErrorCode error) {
        if (error == null) {
            return FotaStatus.EXCEPTION;
        }
        switch (error) {
            case SUCCESS:
                return FotaStatus.STATUS_SUCCEED;
            case INTERRUPTED:
                return FotaStatus.INTERRUPTED;
            case ERROR_STATUS:
                return FotaStatus.ERROR_STATUS;
            case RESPONSE_TIMEOUT:
                return FotaStatus.RESPONSE_TIMEOUT;
            case BATTERY_LOW:
                return FotaStatus.BATTERY_LOW;
            case ABNORMALLY_DISCONNECTED:
            case CONNECTION_ERROR:
                return FotaStatus.ABNORMALLY_DISCONNECTED;
            case PARTNER_NOT_FOUND:
                return FotaStatus.Device_Cancelled_PartnerLoss;
            case FILESYSTEM_SIZE_FAIL:
                return FotaStatus.FOTA_BIN_FILE_SIZE_TOO_LARGE;
            case DEVICE_CANCELLED_FOTA_FAIL:
                return FotaStatus.Device_Cancelled_FOTA_FAIL;
            default:
                return FotaStatus.EXCEPTION;
        }
    }
}
