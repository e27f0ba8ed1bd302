/*
 * Dispatches small plugin tasks by an integer action code fixed at construction. Every task reads
 * or updates shared static state in DeviceFlowManager, DeviceSession, DualSharedPrefs,
 * EqPayloadResult or ActivityLauncher. The codes attach and detach the global custom-command and
 * OTA status listeners, query the LE host name, and release the manager and cancel the pending
 * job. Others push the current connection state over the plugin channel, report a serialization
 * error to a stored result callback, or reset the FOTA status payload. Several branches catch and
 * drop every exception.
 */
package lorvevel.plugin;

import android.bluetooth.BluetoothDevice;

import app.lorvevel.control.DeviceFlowManager;
import app.lorvevel.control.SdkBaseControl;
import app.device2.DeviceSession;
import app.device2.DeviceStatusHandler;
import app.device2.FotaProgressListener;
import callback.ResultCallback;
import bridge.PluginChannel;
import app.channels.ActivityLauncher;
import app.prefs.DualSharedPrefs;
import app.result.EqPayloadResult;
import kotlinx.coroutines.Job;

import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$DeviceStateResponse;
import com.velveza.lorvevel_dellaudio_plugin.Fota$FotaResponse;
import com.velveza.lorvevel_dellaudio_plugin.DeviceStateResponseBuilder;
import com.velveza.lorvevel_dellaudio_plugin.FotaResponseBuilder;

public final class PluginTaskRunnable implements Runnable {
    public final int action;

    public PluginTaskRunnable(int action) {
        this.action = action;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                boolean initialized = LorvevelPlugin.initialized;
                LorvevelDeviceControl control = DeviceFlowManager.INSTANCE.getDeviceControl();
                // The cast throws ClassCastException if the control is not an SdkBaseControl.
                if (control != null) {
                    DeviceStatusHandler listener = DeviceStatusHandler.customCommandCallback;
                    ((SdkBaseControl) control).unregisterGlobalListener(listener);
                }
                return;
            }
            case 1:
                // getFotaControl is called with no null check here.
                DeviceFlowManager.INSTANCE.getFotaControl().registerOTAStatusListener(FotaProgressListener.INSTANCE);
                return;
            case 2: {
                DeviceFlowManager manager = DeviceFlowManager.INSTANCE;
                LorvevelDeviceControl control = manager.getDeviceControl();
                // Removing before adding keeps the listener attached once. getDeviceControl is
                // called a second time and null-checked separately.
                DeviceStatusHandler listener = DeviceStatusHandler.customCommandCallback;
                if (control != null) {
                    ((SdkBaseControl) control).unregisterGlobalListener(listener);
                }
                LorvevelDeviceControl newControl = manager.getDeviceControl();
                if (newControl != null) {
                    ((SdkBaseControl) newControl).registerGlobalListener(listener);
                }
                return;
            }
            case 3: {
                LorvevelDeviceControl control = DeviceFlowManager.INSTANCE.getDeviceControl();
                if (control != null) {
                    DeviceSession session = DeviceSession.INSTANCE;
                    DeviceSession.logMessage("plugin", "Get LE multihost");
                    // The answer arrives through DeviceStatusHandler.multiHostGetNameCallback, not
                    // as a return value.
                    control.GetLEHostName(DeviceStatusHandler.multiHostGetNameCallback);
                }
                return;
            }
            case 4: {
                DeviceFlowManager.INSTANCE.release();
                // Cancelling and then clearing the field means a later run finds no job to cancel
                // again. A null cause asks for the default cancellation.
                Job task = DeviceSession.pendingTask;
                if (task != null) {
                    task.cancel(null);
                    DeviceSession.pendingTask = null;
                }
                return;
            }
            case 5:
                // Unlike actions 4 and 7, this leaves DeviceSession.pendingTask running.
                DeviceFlowManager.INSTANCE.release();
                return;
            case 6: {
                BluetoothDevice device = DeviceSession.connectedDevice;
                // Nothing is sent while no device is connected.
                if (device != null) {
                    try {
                        // Hold back state events until the device reports it is initialized
                        if (DeviceSession.suppressStateEvent) {
                            if (DeviceSession.connectionState == LorvevelBluetooth$DeviceStateResponse.ConnectionState.ONINITIALIZED) {
                                // The run that clears the flag still returns below. The first
                                // state is sent on the next run.
                                DeviceSession.suppressStateEvent = false;
                            }
                            return;
                        }
                        DeviceSession session = DeviceSession.INSTANCE;
                        PluginChannel channel = DeviceSession.connectionMethodChannel;
                        String address = device.getAddress();
                        LorvevelBluetooth$DeviceStateResponse.ConnectionState state = DeviceSession.connectionState;
                        DeviceStateResponseBuilder builder = LorvevelBluetooth$DeviceStateResponse.newBuilder();
                        builder.setRemoteId(address);
                        builder.setState(state);
                        // Sends the serialized state, with the device address as remote id, under
                        // the method name DeviceState. Any exception is dropped.
                        channel.invokeMethod("DeviceState", builder.build().toByteArray(), null);
                    } catch (Exception e) {
                    }
                }
                return;
            }
            case 7: {
                DeviceFlowManager.INSTANCE.release();
                Job task = DeviceSession.pendingTask;
                if (task != null) {
                    task.cancel(null);
                    DeviceSession.pendingTask = null;
                }
                return;
            }
            case 8:
                try {
                    // Actions 8 to 11, 13, 14 and any code not matched above each report the same
                    // error to one stored callback if present, and swallow any exception it
                    // throws.
                    ResultCallback result = DualSharedPrefs.cancelPairingResult;
                    if (result != null) {
                        result.error("Serialization error", null, null);
                    }
                } catch (Exception e) {}
                return;
            case 9:
                try {
                    ResultCallback result = DualSharedPrefs.wearingExModeResult;
                    if (result != null) {
                        result.error("Serialization error", null, null);
                    }
                } catch (Exception e) {}
                return;
            case 10:
                try {
                    ResultCallback result = DualSharedPrefs.edrLauncher;
                    if (result != null) {
                        result.error("Serialization error", null, null);
                    }
                } catch (Exception e) {}
                return;
            case 11:
                try {
                    ResultCallback result = EqPayloadResult.resultSink;
                    if (result != null) {
                        result.error("Serialization error", null, null);
                    }
                } catch (Exception e) {}
                return;
            case 12: {
                // Both fields are reset before the builder reads them, so the payload always
                // carries the reset status and a percentage of 0.
                EqPayloadResult.fotaId = "";
                EqPayloadResult.fotaVersion = 0;
                // fotaResult must be non-null, or the payload assignment throws; its previous
                // payload is replaced.
                EqPayloadResult slot = EqPayloadResult.fotaResult;
                FotaResponseBuilder builder = Fota$FotaResponse.newBuilder();
                String status = EqPayloadResult.fotaId;
                builder.setFotaStatus(status);
                int progress = EqPayloadResult.fotaVersion;
                builder.setPercentage(progress);
                slot.payload = builder.build().toByteArray();
                return;
            }
            case 13:
                try {
                    ResultCallback result = ActivityLauncher.pendingResult;
                    if (result != null) {
                        result.error("Serialization error", null, null);
                    }
                } catch (Exception e) {}
                return;
            case 14:
                try {
                    ResultCallback result = DualSharedPrefs.leaLauncher;
                    if (result != null) {
                        result.error("Serialization error", null, null);
                    }
                } catch (Exception e) {}
                return;
            case 15: {
                // No try surrounds this call, so an exception from error leaves run.
                ResultCallback result = DualSharedPrefs.pendingResult;
                if (result != null) {
                    result.error("Serialization error", null, null);
                }
                return;
            }
            default:
                try {
                    // Reached by any code not matched above, negatives included.
                    ResultCallback result = DualSharedPrefs.flashWriteEqResult;
                    if (result != null) {
                        result.error("Serialization error", null, null);
                    }
                } catch (Exception e) {}
                return;
        }
    }
}
