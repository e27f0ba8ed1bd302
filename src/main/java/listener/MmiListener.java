package listener;

/**
 * Receives the replies of the app.mmi3 stages run by the 1568 MMI manager (app.mmi2.MmiManager).
 * The stages call most methods directly on every registered listener; the rest are fanned out by
 * ListenerRegistry. Every registered listener gets every event, so an implementation must ignore
 * the ones it does not handle.
 */
public interface MmiListener {
    void OnRespSuccess(String stageName);
    void onResponseTimeout();
    void onStopped(String reason);
    void onDeviceStatus(int moduleId, byte status);

    // DeviceNameStage, by stage id.
    void onStatusReported(byte status);
    void onValueReported(byte value);
    void onShortValueReported(short value);
    void onLevelReported(byte level);
    void onStateReported(byte state);
    void onEdrDeviceNames(int length, byte[] names);
    void onLeDeviceNames(int length, byte[] names);
    void onModeReported(byte mode);
    void onRawDataReported(byte[] data);
    void onSubCommandResult(byte result);
    void onFlagReported(byte flag);
    void onIndexReported(byte index);
    void onSettingReported(byte setting);
    void onCountReported(short value);

    // BytePicCommand, by kind.
    void onByteParamData(byte[] data);
    void onSubIdData(byte[] data);
    void onTelIdData(byte[] data);
    void onByteParamSet(byte value);
    void onByteParamUpdated(byte value);
    void onSetShareModeStatus(byte status);
    void onByteParamChanged(byte value);

    // Fanned out by ListenerRegistry.
    void notifyAdvancedPassthroughStatus(byte status);
    void notifyAutoPowerOffStatus(int time);
    void onIrOnOff(byte state);
    void onShareModeState(byte state);
    void notifySidetoneLevel(short level);
    void notifyTouchStatus(byte status);
    void notifySetAutoPowerOffStatus();
    void notifySetNotificationActivation(byte status);

    // Replies only some controls report on; ignored unless an implementation overrides them.
    default void onByteParamApplied(byte value) {
    }
    default void onByteParamSaved(byte value) {
    }
    default void onModuleByteParamSet(byte value) {
    }
    default void onByteParamStored(byte value) {
    }
    default void onLengthQueryData(byte[] data) {
    }
    default void onShortParamSet(short value) {
    }
    default void onShortParamChanged(short value) {
    }
}
