package app.lorvevel.mmi;

/**
 * Receives the events MmiListenerManager fans out. Every registered listener gets every event, so
 * an implementation must ignore the ones it does not handle.
 */
public interface MmiListener {
    void onCode(byte code);
    void onData(byte[] data, byte code);
    void onPayload(byte[] data);
    void onDone();
    void onEnabledChanged(boolean enabled, byte code);
    void onQuit();
    void onFinished();
    void onReset();
    void onIdle();
    void onResponseTimeout();
    void onProgress(int first, int second);
    void onFlag(boolean flag);
    void onResult(byte code, boolean flag, String text);
    void OnRespSuccess(String text);
    void onToggle(boolean flag);
    void onNamed(byte code, String text);
    void onAck();
    void onStatusPair(byte code, byte value);
    void onPairFlags(byte code, byte value);
    void onPair(byte code, short value);
    void onByte(byte value);
    void onIrOnOff(byte state);
    void onChecked(boolean flag);
    void onNamedPair(byte code, String first, String second);
    void onStopped(String text);
    void onStart();
    void onBytes(byte[] data);
    void onValue(short value);
}
