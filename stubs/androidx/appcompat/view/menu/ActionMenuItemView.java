package androidx.appcompat.view.menu;

import android.content.Context;
import android.widget.TextView;

import app.popup.GattConnection;
import app.popup.ItemInvoker;

/**
 * Stand-in for appcompat's view.menu.ActionMenuItemView (appcompat ships only as an AAR): an
 * action bar item with its menu item, the invoker that runs it and the callback that finds its
 * popup.
 */
public class ActionMenuItemView extends TextView {
    /** Finds the popup that a drag from this item opens. */
    public abstract static class PopupCallback {
    }

    public GattConnection mItemData;
    public ItemInvoker mItemInvoker;
    public PopupCallback mPopupCallback;

    public ActionMenuItemView(Context context) {
        super(context);
    }
}
