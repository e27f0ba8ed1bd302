package app.popup;

/**
 * Stand-in for appcompat's view.menu.MenuPopupHelper (appcompat ships only as an AAR): holds the
 * popup that shows a menu for an anchor.
 */
public class DeviceTypeVerifier {
    public Popup popup;

    public Popup getPopup() {
        return popup;
    }
}
