/*
 * Stores the outcome of a successful read in DeviceFlowManager's busy flag; other results and
 * change notifications are ignored.
 */
package app.lorvevel.control;

import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

public final class ReadFlagListener implements LorvevelDeviceListener {
    public ReadFlagListener() {
    }

    @Override
    public final void onChanged(LorvevelStatusCode lorvevelStatusCode, LorvevelBaseMsg msg) {
    }

    @Override
    public final void onRead(LorvevelStatusCode lorvevelStatusCode, LorvevelBaseMsg msg) {
        if (lorvevelStatusCode == LorvevelStatusCode.STATUS_SUCCESS) {
            // The cast and unboxing require non-null Boolean content. A failed read leaves busy as
            // it was.
            DeviceFlowManager.INSTANCE.busy = ((Boolean) msg.getMsgContent()).booleanValue();
        }
    }
}
