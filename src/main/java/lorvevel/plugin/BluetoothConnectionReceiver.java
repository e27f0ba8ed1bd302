/*
 * Logs Bluetooth LE Audio and A2DP connection-state broadcasts and forwards them to a shared
 * Dispatcher as posted ContextSingletonSupplier objects. For each profile, a connected or
 * disconnected state reads the device extra. When both the device and its address are non-null, it
 * posts a supplier carrying the context, the address and a code for the profile and direction. A
 * disconnect lookup that throws instead sets an empty payload on the shared pending result and
 * flushes it.
 */
package lorvevel.plugin;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.device2.DeviceSession;
import app.result.EqPayloadResult;
import dispatch.Dispatcher;

public final class BluetoothConnectionReceiver extends BroadcastReceiver {

    /**
     * Static, so every instance of this receiver posts to the same Dispatcher.
     */
    public static final Dispatcher dispatcher = new Dispatcher(5);

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DeviceSession.INSTANCE.logMessage("RxBluetooth", "Bluetooth connected received " + action + " ");

        // A failed disconnect lookup reports through this pending result with an empty payload.
        // Named in full: BroadcastReceiver's own PendingResult type hides an import.
        app.result.PendingResult pending = EqPayloadResult.sentinelV;
        if ("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED".equals(action)) {
            DeviceSession.INSTANCE.logMessage("RxBluetooth", "Bluetooth connected LE audio state changed 1");
            Dispatcher append = dispatcher;
            // A missing state extra reads as 0, which is BluetoothProfile.STATE_DISCONNECTED, so
            // it is handled as a disconnect; 2 is STATE_CONNECTED.
            switch (intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0)) {
                case 0:
                    try {
                        // From API 33 the device extra is read through AndroidApiCompat; older
                        // versions use the untyped getParcelableExtra.
                        BluetoothDevice device = Build.VERSION.SDK_INT >= 33 ? (BluetoothDevice) AndroidApiCompat.getBluetoothDeviceExtra(intent) : (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                        DeviceSession.INSTANCE.logMessage("RxBluetooth", "Bluetooth connected LE audio state changed to disconnect address:" + (device != null ? device.getAddress() : null));
                        if (device != null) {
                            String address = device.getAddress();
                            if (address != null) {
                                // Codes posted: LE Audio disconnect 1, LE Audio connect 0, A2DP
                                // disconnect 3, A2DP connect 2.
                                append.post(new ContextSingletonSupplier(context, address, 1));
                            }
                        }
                    } catch (Exception e) {
                        pending.payload = "";
                        pending.flush();
                    }
                    break;
                case 2:
                    // The connect path has no try, so an exception from reading the extra is not
                    // reported through the pending result.
                    BluetoothDevice device2 = Build.VERSION.SDK_INT >= 33 ? (BluetoothDevice) AndroidApiCompat.getBluetoothDeviceExtra(intent) : (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    DeviceSession.INSTANCE.logMessage("RxBluetooth", "Bluetooth connected LE audio state changed to connect address " + (device2 != null ? device2.getAddress() : null));
                    if (device2 != null) {
                        String address2 = device2.getAddress();
                        if (address2 != null) {
                            append.post(new ContextSingletonSupplier(context, address2, 0));
                            break;
                        }
                    }
                    break;
                // Other states, such as connecting or disconnecting, are only logged; nothing is
                // posted.
                default:
                    DeviceSession.INSTANCE.logMessage("RxBluetooth", "Bluetooth LE audio other state changed");
                    break;
            }
        }
        // A separate if, not else-if; the two action strings differ, so at most one branch runs
        // per broadcast.
        if ("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
            DeviceSession.INSTANCE.logMessage("RxBluetooth", "Bluetooth connected state changed 1");
            Dispatcher a2dpDispatcher = dispatcher;
            // This switch has no default, so states other than 0 and 2 do nothing here, not even
            // log.
            switch (intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0)) {
                case 0:
                    try {
                        BluetoothDevice device3 = Build.VERSION.SDK_INT >= 33 ? (BluetoothDevice) AndroidApiCompat.getBluetoothDeviceExtra(intent) : (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                        DeviceSession.INSTANCE.logMessage("RxBluetooth", "Bluetooth connected state changed to disconnect address:" + (device3 != null ? device3.getAddress() : null));
                        if (device3 != null) {
                            String address3 = device3.getAddress();
                            if (address3 != null) {
                                a2dpDispatcher.post(new ContextSingletonSupplier(context, address3, 3));
                            }
                        }
                    } catch (Exception e2) {
                        // Same empty-payload report as the LE Audio disconnect path, through the
                        // same pending object.
                        pending.payload = "";
                        pending.flush();
                    }
                    break;
                case 2:
                    BluetoothDevice device4 = Build.VERSION.SDK_INT >= 33 ? (BluetoothDevice) AndroidApiCompat.getBluetoothDeviceExtra(intent) : (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    DeviceSession.INSTANCE.logMessage("RxBluetooth", "Bluetooth connected state changed to connect address " + (device4 != null ? device4.getAddress() : null));
                    if (device4 != null) {
                        String address4 = device4.getAddress();
                        if (address4 != null) {
                            a2dpDispatcher.post(new ContextSingletonSupplier(context, address4, 2));
                            break;
                        }
                    }
                    break;
            }
        }
    }
}
