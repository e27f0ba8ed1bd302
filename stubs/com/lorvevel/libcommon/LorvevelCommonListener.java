package com.lorvevel.libcommon;

/**
 * Stand-in for the listener of the SDK's common-read library (not available here): the results of
 * LorvevelCommonMgr's reads. The boolean of the notify callbacks is true when the device answered
 * with status 0.
 */
public interface LorvevelCommonListener {

    void OnRespSuccess(String stageName);

    void onNotifyAvailableDstId(byte type, byte id);

    void onNotifyReadChipName(boolean success, String chipName);

    void onNotifyReadDeviceRole(boolean success, byte role);

    void onNotifyReadDeviceType(byte tws, byte channel);

    void onNotifyReadNvdmVersion(boolean success, byte version);

    void onResponseTimeout();

    void onStopped(String stageName);
}
