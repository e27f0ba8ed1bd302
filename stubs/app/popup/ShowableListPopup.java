package app.popup;

import android.widget.ListView;

/**
 * Stand-in for appcompat's view.menu.ShowableListMenu (appcompat ships only as an AAR): a popup
 * that shows a list.
 */
public interface ShowableListPopup {
    void show();

    void dismiss();

    boolean isShowing();

    ListView getListView();
}
