package app.popup;

/**
 * Stand-in for appcompat's view.menu.MenuPopup (appcompat ships only as an AAR): the base of the
 * cascading (DeviceCallback) and the single (LEADeviceOrBuilder) menu popup.
 */
public abstract class Popup implements ShowableListPopup {
}
