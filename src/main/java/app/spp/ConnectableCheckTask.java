/*
 * Runs on a java.util.Timer thread for one LorvevelSppConnection and does one of two jobs chosen
 * by mode. Mode 0 is the repeating connectable check that startCheckConnectable schedules. Each
 * tick raises the connection's shared errorCounter and asks for the A2DP state, and the check
 * gives up once the counter reaches maxCheckCount. Any other mode is the one-shot
 * stable-connection timeout armed by doPostActionOfA2dpConnected, which clears the counter and
 * drops the stable timer under the connection's lock.
 */
package app.spp;

import logging.LogHelper;

import app.device.ProfileServiceListener;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.TimerTask;

public final class ConnectableCheckTask  extends TimerTask {
    public final int mode;
    public final LorvevelSppConnection owner;

    public ConnectableCheckTask(LorvevelSppConnection mConnection, int mode) {
        this.mode = mode;
        owner = mConnection;
    }
    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {

        switch (mode) {
            case 0:
                // With no adapter, or a disabled one, the tick does nothing and leaves the counter
                // alone, so the check can only time out while Bluetooth is on.
                if (owner.bluetoothAdapter != null && owner.bluetoothAdapter.isEnabled()) {
                    LogHelper.logIntValue(new StringBuilder("variable = PERIOD_MS_TO_CHECK_PROFILE: "), owner.periodMs, (LorvevelLogger) owner.logger, "LorvevelSPP");
                    LogHelper.logIntValue(new StringBuilder("variable = MAX_COUNT_OF_PROFILE_CHECK: "), owner.maxCheckCount, (LorvevelLogger) owner.logger, "LorvevelSPP");
                    LogHelper.logIntValue(new StringBuilder("variable = mConnectionErrorCounter: "), owner.errorCounter, (LorvevelLogger) owner.logger, "LorvevelSPP");
                    // Example with maxCheckCount 3 and a counter starting at 0: ticks one to three
                    // raise it to 3, and the fourth tick takes this branch about four periods
                    // after scheduling.
                    if (owner.errorCounter >= owner.maxCheckCount) {
                        ((LorvevelLogger) owner.logger).d("LorvevelSPP", "state = Check Connectable Timeout!!");
                        owner.stopCheckConnectable();
                        owner.registry.onSppStateChanged();
                        owner.errorCounter = 0;
                        break;
                    } else {
                        int i = owner.bluetoothAdapter.getScanMode();
                        // Maps the three Android scan-mode constants to names; any other value
                        // logs an empty name.
                        String scanModeText = i != 20 ? i != 21 ? i != 23 ? "" : "SCAN_MODE_CONNECTABLE_DISCOVERABLE" : "SCAN_MODE_CONNECTABLE" : "SCAN_MODE_NONE";
                        ((LorvevelLogger) owner.logger).d("LorvevelSPP", "variable = BluetoothAdapter scanMode: " + scanModeText);

                        owner.errorCounter = owner.errorCounter + 1;
                        // Without a cached static proxy, this tick only requests one and skips the
                        // state check.
                        if (LorvevelSppConnection.a2dp == null) {
                            ((LorvevelLogger) owner.logger).d("LorvevelSPP", "state = getProfileProxy: A2DP");
                            owner.bluetoothAdapter.getProfileProxy(owner.context, new ProfileServiceListener(2, owner), 2);
                            break;
                        } else {
                            LorvevelSppConnection.checkA2dpState(owner, owner.config.address);
                            break;
                        }
                    }
                }
                break;
            default:
                // After this reset, a later startCheckConnectable no longer counts a restart as an error.
                synchronized (owner.lock) {
                    owner.errorCounter = 0;
                    owner.stableTimer.cancel();
                    owner.stableTimer = null;
                }
                break;
        }
    }
}
