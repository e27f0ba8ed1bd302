package app.popup;

/**
 * Stand-in for appcompat's MenuBuilder (appcompat ships only as an AAR): closing the menu and
 * running an item's action, which opens the item's submenu.
 */
public class ProfileResult {
    public boolean closed;

    public void close(boolean allMenusAreClosing) {
        closed = true;
    }

    public boolean performItemAction(GattConnection item, Object preferredPresenter, int flags) {
        return item != null && item.isEnabled() && item.hasSubMenu();
    }
}
