package app.widget;

import app.popup.DeviceTypeVerifier;
import app.popup.Popup;

/**
 * Stand-in for appcompat's widget.ActionMenuPresenter (appcompat ships only as an AAR): the popup
 * helpers of an action item's submenu and of the overflow menu, and the overflow menu open that is
 * still to run.
 */
public class OverflowPresenter {
    public DeviceTypeVerifier actionButtonPopup;
    public DeviceTypeVerifier overflowPopup;
    public Runnable pendingOpenRunnable;

    public boolean showOverflowMenu() {
        if (overflowPopup == null || pendingOpenRunnable != null) {
            return false;
        }
        Popup popup = overflowPopup.getPopup();
        if (popup == null || popup.isShowing()) {
            return false;
        }
        popup.show();
        return true;
    }

    public boolean hideOverflowMenu() {
        if (pendingOpenRunnable != null) {
            pendingOpenRunnable = null;
            return true;
        }
        Popup popup = overflowPopup == null ? null : overflowPopup.getPopup();
        if (popup != null) {
            popup.dismiss();
            return true;
        }
        return false;
    }
}
