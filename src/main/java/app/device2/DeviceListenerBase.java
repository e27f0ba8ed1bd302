/*
 * Adapts the SDK device listener's two callbacks into a success/failure pair. onChanged and onRead
 * both send STATUS_SUCCESS to onSuccess and every other status code to onFailure. Subclasses can
 * only tell which callback fired from the isRead flag given to onSuccess: it is true for reads and
 * false for change notifications.
 */
package app.device2;

import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

public abstract class DeviceListenerBase implements LorvevelDeviceListener {
    public abstract void onFailure(LorvevelStatusCode statusCode, LorvevelBaseMsg baseMessage);

    public abstract void onSuccess(LorvevelStatusCode statusCode, LorvevelBaseMsg baseMessage, boolean isRead);

    @Override
    public final void onChanged(LorvevelStatusCode statusCode, LorvevelBaseMsg baseMessage) {
        if (statusCode == LorvevelStatusCode.STATUS_SUCCESS) {
            onSuccess(statusCode, baseMessage, false);
        } else {
            onFailure(statusCode, baseMessage);
        }
    }

    @Override
    public final void onRead(LorvevelStatusCode statusCode, LorvevelBaseMsg baseMessage) {
        if (statusCode == LorvevelStatusCode.STATUS_SUCCESS) {
            onSuccess(statusCode, baseMessage, true);
        } else {
            onFailure(statusCode, baseMessage);
        }
    }
}
