/*
 * Receives Bluetooth profile proxy connect and disconnect callbacks and routes them by profileType
 * to one owner. For the LE Audio profile (22) with BLUETOOTH_CONNECT granted, the factory owner
 * stores the proxy and logs connected addresses. The GATT owner instead calls
 * notifyConnectableAfterDelay for connected devices matching its configured address. The SPP owner
 * keeps an A2DP proxy in a static field and rechecks A2DP state, and disconnects clear whichever
 * proxy was stored.
 */
package app.device;

import logging.LogHelper;

import app.spp.LorvevelSppConnection;

import lorvevel.gatt.GattConnection;

import usertrigger.PermissionCompat;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothProfile;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.List;

/**
 * profileType picks the target's type: 0 ConnectionFactory, 1 GattConnection, otherwise
 * LorvevelSppConnection; a mismatch throws ClassCastException.
 */
public final class ProfileServiceListener implements BluetoothProfile.ServiceListener{
    public final int profileType;
    public final Object target;

    /**
     * The profile argument is the owner selector, not a Bluetooth profile id; obj is only cast
     * when a callback arrives, so a mismatch fails then, not here.
     */
    public ProfileServiceListener( int profile, Object obj) {
        this.profileType = profile;
        this.target = obj;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile bluetoothProfile) {
        switch (this.profileType) {
            case 0:
                ConnectionFactory target = (ConnectionFactory) this.target;
                // The proxy is kept only when it is LE Audio and checkSelfPermission returns 0
                // (granted); any other profile or a denied permission returns with nothing
                // changed.
                if (profile == 22 && PermissionCompat.checkSelfPermission(target.context, "android.permission.BLUETOOTH_CONNECT") == 0) {
                    // The stored proxy stays set until onServiceDisconnected reports profile 22
                    // and nulls it.
                    target.leAudio = (BluetoothLeAudio) bluetoothProfile;
                    List<BluetoothDevice> connectedDevices = ((BluetoothLeAudio) bluetoothProfile).getConnectedDevices();
                    int size =  connectedDevices.size();
                    for (int i = 0; i<size; i++) {
                        target.logger.d("LorvevelLinker", "LEA_ADDR=" + connectedDevices.get(i).getAddress());
                    }
                    return;
                }
                return;
            case 1:
                GattConnection self = (GattConnection) this.target;

                if (profile == 22 && PermissionCompat.checkSelfPermission(self.context, "android.permission.BLUETOOTH_CONNECT") == 0) {
                    List<BluetoothDevice> connectedDevices = ((BluetoothLeAudio) bluetoothProfile).getConnectedDevices();
                    int size =  connectedDevices.size();
                    for (int i = 0; i<size; i++) {
                        ((LorvevelLogger) self.logger).d("LorvevelGATT", "LEA_device = " + connectedDevices.get(i).getName() + ", LEA_address=" + connectedDevices.get(i).getAddress());
                        // Matching is exact String.equals on the address, and every matching
                        // device gets its own notifyConnectableAfterDelay call.
                        if (connectedDevices.get(i).getAddress().equals(self.linkParams.address)) {
                            self.notifyConnectableAfterDelay(connectedDevices.get(i));
                        }
                    }
                    return;
                }
                return;
            default:
                LorvevelSppConnection connection = (LorvevelSppConnection) this.target;
                LorvevelLogger logger = (LorvevelLogger) connection.logger;
                // Every profile id is logged, including ones this owner then ignores.
                LogHelper.logValue("function = onServiceConnected, variable = profile is ", profile, logger, "LorvevelSPP");
                if (profile == BluetoothProfile.A2DP) {
                    // a2dp is static, so all LorvevelSppConnection instances share one proxy and
                    // the latest callback overwrites it.
                    LorvevelSppConnection.a2dp = (BluetoothA2dp) bluetoothProfile;
                    LorvevelSppConnection.checkA2dpState(connection, connection.config.address);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        switch (this.profileType) {
            case 0:
                ConnectionFactory self = (ConnectionFactory) this.target;
                // Only an LE Audio disconnect clears the factory's stored proxy.
                if (profile == 22) {
                    self.leAudio = null;
                    return;
                }
                return;
            case 1:
                GattConnection manager = (GattConnection) this.target;
                if (profile == 22) {
                    manager.getClass();
                    return;
                }
                return;
            default:
                LorvevelSppConnection connection = (LorvevelSppConnection) this.target;
                LorvevelLogger logger = (LorvevelLogger) connection.logger;
                LogHelper.logValue("function = onServiceDisconnected, variable = profile is ", profile, logger, "LorvevelSPP");
                if (profile == BluetoothProfile.A2DP) {
                    // Clearing the static field drops the proxy for every connection, not just
                    // this one.
                    LorvevelSppConnection.a2dp = null;
                }
        }
    }

}
