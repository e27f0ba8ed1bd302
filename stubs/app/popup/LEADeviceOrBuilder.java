package app.popup;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import app.widget.MenuListPopup;

/**
 * Stand-in for appcompat's view.menu.StandardMenuPopup (appcompat ships only as an AAR): one menu
 * in one popup window, kept at its anchor by a layout listener.
 */
public class LEADeviceOrBuilder extends Popup {
    public MenuListPopup popupWindow = new MenuListPopup();
    public View shownAnchorView;
    public ViewTreeObserver treeObserver;
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    @Override
    public void show() {
        popupWindow.show();
    }

    @Override
    public void dismiss() {
        popupWindow.dismiss();
    }

    @Override
    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    @Override
    public ListView getListView() {
        return popupWindow.getListView();
    }
}
