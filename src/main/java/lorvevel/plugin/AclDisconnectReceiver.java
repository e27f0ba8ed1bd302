/*
 * Turns the address of a classic or dual-mode device named in an ACL disconnect broadcast into a
 * short MD5-based hex identifier and publishes it as the payload of a shared pending result. Any
 * exception publishes an empty payload instead.
 */
package lorvevel.plugin;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.result.EqPayloadResult;
import usertrigger.PermissionCompat;
import util.ByteUtils;
import text.StringUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

public final class AclDisconnectReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String id;
        // Named in full: BroadcastReceiver's own PendingResult type hides an import.
        app.result.PendingResult pending = EqPayloadResult.sentinelV;
        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
            try {
                BluetoothDevice device = Build.VERSION.SDK_INT >= 33 ? (BluetoothDevice) AndroidApiCompat.getBluetoothDeviceExtra(intent) : (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                // From API 31 BLUETOOTH_CONNECT must be granted (0 is PERMISSION_GRANTED); device
                // types 1 and 3 are classic and dual-mode. If any check fails nothing is flushed.
                if ((Build.VERSION.SDK_INT < 31 || PermissionCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == 0) && (((device != null && device.getType() == 3) || (device != null && device.getType() == 1)) && (id = device.getAddress()) != null)) {
                    // Address parts joined in reverse order
                    List parts = StringUtils.split(id, new String[]{":"});
                    int size = parts.size();
                    String input = "";
                    for (int i = 0; i < size; i++) {
                        // Prepending reverses the piece order: pieces A, B, C give CBA.
                        input = parts.get(i) + input;
                    }
                    try {
                        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                        byte[] it = ByteUtils.toBytes(input);
                        byte[] digest = messageDigest.digest(it);
                        // Signum 1 reads the digest as a positive number; toString(16) drops
                        // leading zeros, so the hex may be shorter than 32 characters.
                        id = StringUtils.formatHexDigest(new BigInteger(1, digest).toString(16));
                    } catch (Exception e) {
                        id = "";
                    }
                    // Math.min keeps substring in range for strings under 16 characters, including
                    // the empty one left by a failed hash.
                    String substring = id.substring(0, Math.min(id.length(), 16));
                    pending.payload = substring;
                    pending.flush();
                }
            } catch (Exception e2) {
                pending.payload = "";
                pending.flush();
            }
        }
    }
}
