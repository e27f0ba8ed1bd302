package app.callback;

/**
 * Marker for the MMI managers a device control hands out through getLorvevelMmiMgr():
 * LorvevelMmiConnector, MmiManager and AncManager. It declares no methods.
 */
public interface MmiEventCallback {
}
