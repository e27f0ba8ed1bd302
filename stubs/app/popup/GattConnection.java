package app.popup;

/**
 * Stand-in for appcompat's MenuItemImpl (appcompat ships only as an AAR): an item's enabled state
 * and its submenu.
 */
public class GattConnection {
    public boolean enabled = true;
    public Object subMenu;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean hasSubMenu() {
        return subMenu != null;
    }
}
