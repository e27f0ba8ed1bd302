package app.gartevik;

import app.spp.LorvevelSppConnection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvevel.liblogger.LorvevelLogger;

/**
 * Bluetooth broadcasts. kind 0 serves a GeneralHost (A2DP, LE audio and adapter state, logged);
 * kind 1 serves a LorvevelSppConnection, which reconnects once A2DP to its device is connected
 * while its connectable check runs.
 */
public final class BluetoothStateReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public BluetoothStateReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (kind) {
            case 0: {
                GeneralHost host = (GeneralHost) target;
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    host.logger.d("GeneralHost", "variable = adapter state: " + intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1));
                } else {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    host.logger.d("GeneralHost", "variable = " + action + ": " + (device == null ? null : device.getAddress())
                            + " state " + intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1));
                }
                return;
            }
            default: {
                LorvevelSppConnection connection = (LorvevelSppConnection) target;
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                ((LorvevelLogger) connection.logger).d("LorvevelSPP", "variable = A2DP state: " + state);
                if (device != null && connection.config != null && device.getAddress().equalsIgnoreCase(connection.config.address)
                        && state == BluetoothProfile.STATE_CONNECTED) {
                    // doPostActionOfA2dpConnected sleeps, so it runs off the main thread.
                    new Thread(connection::doPostActionOfA2dpConnected).start();
                }
                return;
            }
        }
    }
}
