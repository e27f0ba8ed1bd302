/*
 * Callback contract for the listeners that MmiListenerManager holds, keyed by string. Each notify
 * method in that manager calls one of these callbacks, sometimes under another name: for example,
 * notifyList calls notifyGetKeyMap and notifyStarted calls onFinished.
 */
package app.lorvevel.mmi;

public interface MmiListener {
    void notifyGetKeyMap(byte code);
    void notifyLeakageDetectionStatus(byte[] data, byte code);
    void onPayload(byte[] data);
    void notifySetVaIndex();
    /**
     * The manager passes enabled as true only when the device's value byte is 0.
     */
    void notifyReloadNv(boolean enabled, byte code);
    void onQuit();
    void onFinished();
    void notifySetKeyMap();
    void onIdle();
    void onResponseTimeout();
    void onProgress(int first, int second);
    void onGameModeStateChanged(boolean flag);
    void notifyDeviceName(byte code, boolean flag, String text);
    void OnRespSuccess(String text);
    void notifyAgentIsRight(boolean flag);
    void notifyFwVersion(byte code, String text);
    void notifySetAncPassThruGain();
    void notifyGetVaIndex(byte code, byte value);
    void onBattery(byte code, byte value);
    void notifyAncStatus(byte code, short value);
    void notifyGameModeState(byte value);
    void onIrOnOff(byte state);
    void notifyPartnerIsExisting(boolean flag);
    void onNamedPair(byte code, String first, String second);
    void onStopped(String text);
    void onStart();
    void onBytes(byte[] data);
    void notifyGetPassThruGain(short value);
}
