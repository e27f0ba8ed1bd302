package app.widget;

import android.widget.ListView;

import app.popup.ShowableListPopup;

/**
 * Stand-in for appcompat's MenuPopupWindow (appcompat ships only as an AAR); held by a cascading
 * menu entry and by a single menu popup: whether it is modal, whether it shows, and its list.
 */
public class MenuListPopup implements ShowableListPopup {
    public boolean modal;
    public boolean showing;
    public ListView listView;

    @Override
    public void show() {
        showing = true;
    }

    @Override
    public void dismiss() {
        showing = false;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public ListView getListView() {
        return listView;
    }
}
