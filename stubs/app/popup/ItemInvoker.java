package app.popup;

/**
 * Stand-in for appcompat's MenuBuilder.ItemInvoker (appcompat ships only as an AAR): runs a menu
 * item, true when it was run.
 */
public interface ItemInvoker {
    boolean invokeItem(GattConnection item);
}
