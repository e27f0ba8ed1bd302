/*
 * Cleans up a popup controller's global layout listener when the watched view leaves its window.
 * Mode 0 treats the popup as a DeviceCallback and any other mode as a LEADeviceOrBuilder. Attach
 * events do nothing in either mode.
 */
package app.popup;

import android.view.View;
import android.view.ViewTreeObserver;

public final class PopupAttachListener implements View.OnAttachStateChangeListener {

    public final int mode;
    public final Popup popup;

    public PopupAttachListener(Popup menuPopupHelper, int i) {
        this.mode = i;
        this.popup = menuPopupHelper;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        switch (this.mode) {
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        // Both branches follow the same order: refresh a dead observer, remove the layout
        // listener, then unregister this listener so the cleanup runs once per registration.
        switch (mode) {
            case 0:
                DeviceCallback controller = (DeviceCallback) popup;
                ViewTreeObserver viewTreeObserver = controller.treeObserver;
                if (viewTreeObserver != null) {
                    // A ViewTreeObserver that is no longer alive throws when listeners are removed
                    // from it, so the view's current observer is stored and used instead.
                    if (!viewTreeObserver.isAlive()) {
                        controller.treeObserver = view.getViewTreeObserver();
                    }
                    controller.treeObserver.removeGlobalOnLayoutListener(controller.globalLayoutListener);
                }
                view.removeOnAttachStateChangeListener(this);
                return;

            default:
                LEADeviceOrBuilder controller2 = (LEADeviceOrBuilder) popup;
                ViewTreeObserver viewTreeObserver2 = controller2.treeObserver;
                if (viewTreeObserver2 != null) {
                    if (!viewTreeObserver2.isAlive()) {
                        controller2.treeObserver = view.getViewTreeObserver();
                    }
                    controller2.treeObserver.removeGlobalOnLayoutListener(controller2.globalLayoutListener);
                }
                view.removeOnAttachStateChangeListener(this);
        }
    }

    private void handleAttached(View view) {
    }

    private void handleDetached(View view) {
    }
}
