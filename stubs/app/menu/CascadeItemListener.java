package app.menu;

/**
 * Stand-in for the submenu hover listener of appcompat's CascadingMenuPopup (appcompat ships only
 * as an AAR): it keeps the popup it belongs to.
 */
public class CascadeItemListener {
    public Object popup;
}
