package usertrigger;

import android.content.Context;
import android.os.Message;
import android.os.Process;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import util.ByteUtils;

/**
 * Static helpers for permission checks, response packets and partition digests. Instances serve
 * as the base of one state of a state machine (UserTriggerState): by default a state does nothing
 * on enter and exit and handles no message.
 */
public class PermissionCompat {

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
}
