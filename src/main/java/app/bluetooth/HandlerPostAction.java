/*
 * Delays starting a ConnectTask until invoke is called. Each instance captures a device control
 * and a listener, and invoke posts the ConnectTask built from them to LorvevelPlugin.handler.
 */
package app.bluetooth;

import android.os.Handler;
import app.lorvevel.control.SdkBaseControl;
import app.device2.DeviceListenerBase;
import lorvevel.plugin.LorvevelPlugin;
import app.task.ConnectTask;
import com.lorvevel.sdk.api.control.LorvevelBaseControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Posts a ConnectTask for the given control and callback on LorvevelPlugin's handler. kind selects
 * which ConnectTask constructor is used.
 */
public final class HandlerPostAction implements Function0<Unit> {
    public final LorvevelBaseControl control;
    public final DeviceListenerBase callback;
    public final int kind;

    /**
     * An InfoJobCallback gives kind 0, which invoke turns into a ConnectTask whose first argument
     * is 8.
     */
    public HandlerPostAction(LorvevelDeviceControl control, InfoJobCallback callback) {
        this.kind = 0;
        this.control = control;
        this.callback = callback;
    }

    /**
     * A DisInformationCallback gives kind 1, which invoke turns into the two-argument ConnectTask.
     */
    public HandlerPostAction(LorvevelDeviceControl control, DisInformationCallback callback) {
        this.kind = 1;
        this.control = (SdkBaseControl) control;
        this.callback = (DeviceListenerBase) callback;
    }

    @Override
    public Unit invoke() {
        switch (kind) {
            case 0:
                Handler handler = LorvevelPlugin.handler;
                // While the plugin handler is null the task is dropped, and invoke still returns
                // Unit.
                if (handler != null) {
                    handler.post(new ConnectTask(8, (LorvevelDeviceControl) control, (InfoJobCallback) callback));
                }
                break;
            // Any kind other than 0 lands here; the constructors set only 0 or 1.
            default:
                handler = LorvevelPlugin.handler;
                if (handler != null) {
                    handler.post(new ConnectTask((LorvevelDeviceControl) (SdkBaseControl) control, (DisInformationCallback) callback));
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
