package app.task;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.DisInformationCallback;
import app.bluetooth.ErrorCallbackAdapter;
import app.bluetooth.InfoJobCallback;
import app.lorvevel.control.DeviceFlowManager;
import app.lorvevel.control.SdkBaseControl;
import app.lorvevel.mmi.LorvevelMmiConnector;
import app.result.PendingResult;
import callback.ResultCallback;
import lorvevel.plugin.LorvevelPlugin;

import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.velveza.lorvevel_dellaudio_plugin.AppInfo$LEAResult;

import java.util.List;

/**
 * One posted step of the plugin, chosen by kind: 4 connects a device for a job, 5 answers a
 * slot's first payload, 6 answers an address list, 7 answers an LEA result, 8 and 9 take a job's
 * listener off the device control once its flow has closed.
 */
public final class ConnectTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public ConnectTask(int kind, ErrorCallbackAdapter callback, BluetoothDevice device) {
        this.kind = kind;
        this.target = callback;
        this.value = device;
    }

    public ConnectTask(int kind, ResultCallback result, PendingResult slot) {
        this.kind = kind;
        this.target = result;
        this.value = slot;
    }

    public ConnectTask(int kind, ResultCallback result, List list) {
        this.kind = kind;
        this.target = result;
        this.value = list;
    }

    public ConnectTask(int kind, ResultCallback result, AppInfo$LEAResult leaResult) {
        this.kind = kind;
        this.target = result;
        this.value = leaResult;
    }

    public ConnectTask(int kind, LorvevelDeviceControl control, InfoJobCallback callback) {
        this.kind = kind;
        this.target = control;
        this.value = callback;
    }

    public ConnectTask(LorvevelDeviceControl control, DisInformationCallback callback) {
        this.kind = 9;
        this.target = control;
        this.value = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4: {
                // The job's callback hears this connection's events until its flow closes.
                LorvevelMmiConnector connector = DeviceFlowManager.INSTANCE.mLorvevelConnector;
                connector.registerConnectionListener((ErrorCallbackAdapter) target);
                connector.connect(LorvevelPlugin.toLorvevelDevice((BluetoothDevice) value));
                return;
            }
            case 5:
                ((ResultCallback) target).success(((PendingResult) value).payload);
                return;
            case 6:
                ((ResultCallback) target).success(value);
                return;
            case 7:
                ((ResultCallback) target).success(((AppInfo$LEAResult) value).toByteArray());
                return;
            case 8:
                ((LorvevelDeviceControl) target).unregisterGlobalListener((InfoJobCallback) value);
                return;
            default:
                ((SdkBaseControl) target).unregisterGlobalListener((DisInformationCallback) value);
        }
    }
}
