package app.anc;

import app.anc2.AncTriggerPacket;
import app.anc2.AncUserTriggerSettings;
import app.anc2.EnvironmentDetectionData;
import role.FotaRole;

/**
 * AncListenerMgr calls these on every registered listener, in no fixed order, and skips null
 * entries.
 */
public interface AncListener {

    void OnRespSuccess(String opCode);

    void onResponseTimeout();

    void onStopped(String cause);

    void onModuleDataUpdate(int moduleId, Object info);

    void onAncParamUpdate(byte enable, byte currentMode, byte flag);

    void onEarCompensationStatus(byte status, byte option);

    void onUserTriggerCoefUpdate(AncUserTriggerSettings settings);

    void onEnvironmentDetectionInfo(EnvironmentDetectionData info);

    void onEnvironmentDetectionStatus(byte status, byte option);

    void onAdaptiveEqDetectionStatus(byte writeAprState, byte writeAprAction);

    void onAdaptiveEqSuspendUpdateStatus(byte writeAprState, byte writeAprAction);

    void onAdaptiveEqIndex(FotaRole partnerRole, byte index);

    void onAdaptiveEqOutOfEarDetectionStatus(FotaRole partnerRole, byte status);

    void onAncModeStatus(byte mode, byte category);

    void onFullAdaptiveAncStatus(byte status, AncTriggerPacket packet);

    void onFullAdaptiveAncPerformanceData(FotaRole partnerRole, byte checksum, byte[] data);

    void onAdaptiveEqValue(byte index, short value);

    /**
     * length is a signed byte, so lengths above 127 arrive negative.
     */
    void onRawData(byte[] data, byte length);

    void onIdle();
}
