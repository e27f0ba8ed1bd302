package listener;

/**
 * Receives what Mmi158xListenerMgr fans out for the 158x MMI manager (the app.mmi.stage stages):
 * key map reads and writes, device names, the NV reload after a key map write, and the stage
 * outcome. Every registered listener gets every event.
 */
public interface GestureListener {
    void notifyGetKeyMap(byte role);
    void notifySetKeyMap();
    void notifyReloadNv(boolean success, byte role);
    void onNamedPair(byte role, String first, String second);
    void OnRespSuccess(String stageName);
    void onResponseTimeout();
    void onStopped(String reason);
}
