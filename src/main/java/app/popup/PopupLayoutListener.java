/*
 * Keeps a showing popup in step with layout changes. On each global layout it either dismisses the
 * popup, when its anchor is missing or hidden, or shows it again so it can follow the anchor. Mode
 * 0 handles a DeviceCallback with a list of menus, and other modes a LEADeviceOrBuilder with a
 * single window.
 */
package app.popup;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Iterator;

public final class PopupLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final int mode;
    public final Popup popup;

    public PopupLayoutListener(Popup menuPopupHelper, int i) {
        this.mode = i;
        this.popup = menuPopupHelper;
    }

    @Override
    public final void onGlobalLayout() {
        switch (mode) {
            case 0:
                DeviceCallback deviceCallback = (DeviceCallback) popup;
                // Nothing happens while the popup is closed, when it has no menus, or when the
                // first menu popup is modal.
                if (!deviceCallback.isShowing() || deviceCallback.showingMenus.size() <= 0 || deviceCallback.showingMenus.get(0).menuPopup.modal) {
                    return;
                }
                View view = deviceCallback.shownAnchorView;
                if (view == null || !view.isShown()) {
                    deviceCallback.dismiss();
                    return;
                }
                // Every open menu is shown again, not just the first one.
                Iterator it = deviceCallback.showingMenus.iterator();
                while (it.hasNext()) {
                    ((MenuEntry) it.next()).menuPopup.show();
                }
                return;

            default:
                LEADeviceOrBuilder controller = ((LEADeviceOrBuilder) popup);
                if (!controller.isShowing() || controller.popupWindow.modal) {
                    return;
                }
                View view2 = controller.shownAnchorView;
                if (view2 == null || !view2.isShown()) {
                    controller.dismiss();
                    return;
                } else {
                    controller.popupWindow.show();
                    return;
                }
        }
    }
}
