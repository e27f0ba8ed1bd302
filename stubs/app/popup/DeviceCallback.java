package app.popup;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for appcompat's CascadingMenuPopup (appcompat ships only as an AAR): the open menu
 * levels, first one outermost, the anchor they hang from, the layout listener that keeps them
 * there, and the flag that keeps the popup open while a submenu entry is closed.
 */
public class DeviceCallback extends Popup {
    public boolean suppressClose;
    public final List<MenuEntry> showingMenus = new ArrayList<>();
    public View shownAnchorView;
    public ViewTreeObserver treeObserver;
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    @Override
    public void show() {
        for (MenuEntry entry : showingMenus) {
            entry.menuPopup.show();
        }
    }

    @Override
    public void dismiss() {
        for (int i = showingMenus.size() - 1; i >= 0; i--) {
            showingMenus.get(i).menuPopup.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return showingMenus.size() > 0 && showingMenus.get(0).menuPopup.isShowing();
    }

    @Override
    public ListView getListView() {
        return showingMenus.isEmpty() ? null : showingMenus.get(showingMenus.size() - 1).menuPopup.getListView();
    }
}
