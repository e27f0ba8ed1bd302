package app.anc;

import app.anc2.AncTriggerPacket;
import app.anc2.AncUserTriggerSettings;
import app.anc2.EnvironmentDetectionData;
import role.FotaRole;

/**
 * AncListenerMgr calls these on every registered listener, in no fixed order, and skips null
 * entries.
 * The adaptive EQ callbacks come from stages only the 158x controls queue, so they default to
 * doing nothing.
 */
public interface AncListener {

    void OnRespSuccess(String opCode);

    void onResponseTimeout();

    void onStopped(String cause);

    void onModuleDataUpdate(int moduleId, Object info);

    void onEarCanalCompensationStatus(byte enable, byte currentMode, byte flag);

    default void onAdaptiveEqDetectionRuntimeStatus(byte status, byte option) {
    }

    void onUserTriggerCoefUpdate(AncUserTriggerSettings settings);

    void onEnvironmentDetectionInfo(EnvironmentDetectionData info);

    void onEnvironmentDetectionStatus(byte status, byte option);

    default void onAdaptiveEqDetectionStatus(byte writeAprState, byte writeAprAction) {
    }

    default void onAdaptiveEqSuspendUpdateStatus(byte writeAprState, byte writeAprAction) {
    }

    default void onAdaptiveEqIndex(FotaRole partnerRole, byte index) {
    }

    default void onAdaptiveEqOutOfEarDetectionStatus(FotaRole partnerRole, byte status) {
    }

    default void onAdaptiveEqStatus(byte mode, byte category) {
    }

    void onFullAdaptiveAncStatus(byte status, AncTriggerPacket packet);

    void onFullAdaptiveAncPerformanceData(FotaRole partnerRole, byte checksum, byte[] data);

    default void onAdaptiveEqValue(byte index, short value) {
    }

    /**
     * data holds the wind level, little-endian, in hundredths; status is the reply's status byte.
     */
    void onWindInfo(byte[] data, byte status);

    void onIdle();
}
