/*
 * Declares the general device operations on top of LorvevelBaseControl. These cover device and
 * battery info, naming and reset, pairing and links, gestures and touch, LE Audio broadcast, ANC
 * and related audio features, and many status get/set pairs. Every method declared here ends with
 * a LorvevelDeviceListener, except getLorvevelMmiMgr. Arguments are ints, bytes, shorts, booleans,
 * byte arrays, strings, lists or message objects, and no ranges or constants for them are given.
 * Method names mix lower-case and capitalised forms, so callers must match each one exactly.
 */
package com.lorvevel.sdk.api.control;

import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;

import app.callback.MmiEventCallback;

import java.util.List;

/**
 * Every operation here returns void and takes an LorvevelDeviceListener. Results and errors
 * therefore reach the caller only through that listener, never as a return value.
 */
public interface LorvevelDeviceControl extends LorvevelBaseControl {
    void getDeviceInfo(LorvevelDeviceListener listener);
    void getBatteryInfo(LorvevelDeviceListener listener);
    void setDeviceName(String name, LorvevelDeviceListener listener);
    void setFactoryReset(LorvevelDeviceListener listener);
    void getSidetoneState(LorvevelDeviceListener listener);
    void setSidetoneState(LorvevelSidetoneInfo aironaSidetoneInfo, LorvevelDeviceListener listener);
    void getTwsConnectStatus(LorvevelDeviceListener listener);
    void setPairingModeState(int PairingMode, LorvevelDeviceListener listener);
    void getPairingModeState(LorvevelDeviceListener listener);
    /**
     * The target device index and the action are separate ints. The getter takes no index, so it
     * does not select a device by argument.
     */
    void setFindMyBuds(int deviceIndex, int action, LorvevelDeviceListener listener);
    void getFindMyBuds(LorvevelDeviceListener listener);
    void sendCustomCommand(LorvevelCmdSettings param, LorvevelDeviceListener listener);
    /**
     * The address arrives as raw bytes with an int link type. The interface fixes neither the
     * array length nor the valid link-type values.
     */
    void setDeviceLink(byte[] bytAddr, int nLinkType, LorvevelDeviceListener listener);
    void getLinkHistory(LorvevelDeviceListener listener);


    /**
     * This is the only member here that returns an object instead of reporting through a listener.
     */
    MmiEventCallback getLorvevelMmiMgr();
    void getSmartSwitchStatus(LorvevelDeviceListener listener);
    void setSmartSwitchStatus(int enableSet, LorvevelDeviceListener listener);

    /**
     * This takes a boolean, while most enable-style setters in this interface take an int, byte or
     * short.
     */
    void setAutoPlayPauseStatus(boolean enableSet, LorvevelDeviceListener listener);
    void getAutoPlayPauseStatus(LorvevelDeviceListener listener);

    void setShareMode(byte ShareMode,LorvevelDeviceListener listener);
    void getShareModeState(LorvevelDeviceListener listener);

    /**
     * This is distinct from SetAutoPowerOff, which takes a short. Both are part of the contract,
     * so an implementation must provide each.
     */
    void setAutoPowerOffStatus(int enableSet, LorvevelDeviceListener listener);
    void getAutoPowerOffStatus(LorvevelDeviceListener listener);

    /**
     * The setter takes a whole list of gesture settings at once. Reading and resetting instead
     * address a single ear through the earSelect int.
     */
    void setGestureStatus(List<LorvevelGestureSettings> settings, LorvevelDeviceListener listener);

    void getGestureStatus(int earSelect, LorvevelDeviceListener listener);

    void resetGestureStatus(int earSelect, LorvevelDeviceListener listener);

    void setTouchStatus(int touch, LorvevelDeviceListener listener);

    void getTouchStatus(LorvevelDeviceListener listener);

    void getRunningOTAInfo(LorvevelDeviceListener listener);

    void selectLeAudioBroadcastSource(LorvevelLeAudioBroadcastSource source, LorvevelDeviceListener listener);

    void getLeAudioBisState(LorvevelDeviceListener listener);

    /**
     * The timeout is an int whose unit is not declared in this interface.
     */
    void scanLeAudioBroadcastSource(int timeOut, LorvevelDeviceListener listener);

    void setLeAudioBroadcastCode(byte[] code, LorvevelDeviceListener listener);

    void playLeAudioBisSubGroup(LorvevelLeAudioSubGroup subGroup, LorvevelDeviceListener listener);

    void stopLeAudioBis(LorvevelDeviceListener listener);

    void resetLeAudioBis(LorvevelDeviceListener listener);

    void getWindInfo(LorvevelDeviceListener listener);

    /**
     * The int action and the LorvevelFullAdaptiveAncInfo are passed together in one call.
     */
    void setFullAdaptiveAncStatus(int action, LorvevelFullAdaptiveAncInfo fullAdaptiveAncInfo, LorvevelDeviceListener listener);
    void setAinrStatus(byte enable, LorvevelDeviceListener listener);
    void getFullAdaptiveAncPerformance(int value,LorvevelDeviceListener listener);
    void getFullAdaptiveAncStatus(LorvevelDeviceListener listener);
    void getAinrStatus(LorvevelDeviceListener listener);
    void setEnvironmentDetectionStatus(int eventSettings, LorvevelDeviceListener listener);
    void getEnvironmentDetectionInfo(LorvevelDeviceListener listener);
    void getEnvironmentDetectionStatus(LorvevelDeviceListener listener);
    void getSealingStatus(LorvevelDeviceListener listener);

    /**
     * Unlike getSealingStatus, this variant takes a String address alongside the listener.
     */
    void getSealingStatusWithMusic(String address,LorvevelDeviceListener listener);

    void getAncSetting(LorvevelDeviceListener listener);
    /**
     * isCoarseGrain is the same kind of flag as the coarseGrain parameter of
     * PEQControl.setEQSetting.
     */
    void setAncSetting(LorvevelAncSettings mAncSettings, boolean isCoarseGrain, LorvevelDeviceListener listener);

    /**
     * Start and update carry a LorvevelAncUserTriggerSettings. Stop and restore take nothing but
     * the listener.
     */
    void startAncUserTrigger(LorvevelAncUserTriggerSettings settings, LorvevelDeviceListener listener);
    void stopAncUserTrigger(LorvevelDeviceListener listener);
    void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings settings, LorvevelDeviceListener listener);
    void restoreAncUserTriggerCoef(LorvevelDeviceListener listener);

    /**
     * These three capitalised host-name getters name their listener parameter results, but its
     * type is the same LorvevelDeviceListener.
     */
    void GetMultiHostName(LorvevelDeviceListener results);
    void GetLEHostName(LorvevelDeviceListener results);
    void GetEDRHostName(LorvevelDeviceListener results);

    void DPEMReset(LorvevelDeviceListener listener);
    void getAudioFeatureCapability(LorvevelDeviceListener listener);
    void setAdvancedPassthroughStatus(int enable,LorvevelDeviceListener listener);
    void getAdvancedPassthroughStatus(LorvevelDeviceListener listener);
    void SetMicFlipAction(byte action ,LorvevelDeviceListener listener);
    void GetMicFlipAction(LorvevelDeviceListener listener);
    void setMultiAIStatus(int multiAIAssistantSetting ,LorvevelDeviceListener listener);
    void getMultiAIStatus(LorvevelDeviceListener listener);
    void SetDownlinkNR(byte downlinkNR, LorvevelDeviceListener listener);
    void GetDownlinkNR(LorvevelDeviceListener listener);

    void getEarCanalCompensationStatus(LorvevelDeviceListener listener);
    void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo earCanalCompensationInfo,LorvevelDeviceListener listener);

    /**
     * Notifications are keyed by a byte id, and setting one also takes a short parameter.
     * GetNotificationMap takes no id.
     */
    void SetNotificationActivation(byte notificationId, short notificationParam, LorvevelDeviceListener listener);
    void GetNotificationActivation(byte notificationId, LorvevelDeviceListener listener);
    void GetNotificationMap(LorvevelDeviceListener listener);

    void SetAutoPowerOff(short autoOffStatus, LorvevelDeviceListener listener);
    void GetAutoPowerOff(LorvevelDeviceListener listener);

    void SetVoiceGuidanceStatus(byte voiceGuidanceStatus, LorvevelDeviceListener listener);
    void GetVoiceGuidanceStatus(LorvevelDeviceListener listener);

    void getAdaptiveEqOutOfEarDetectionStatus(LorvevelDeviceListener listener);
    void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener listener);
    void getAdaptiveEqDetectionStatus(LorvevelDeviceListener listener);
    void getAdaptiveEqDetectionRuntimeStatus(LorvevelDeviceListener listener);
    void getAdaptiveEqInfo(LorvevelDeviceListener listener);

    void setAdaptiveEqOutOfEarDetectionStatus(int enable, LorvevelDeviceListener listener);
    /**
     * The setter says SuspendedUpdate while its getter says SuspendUpdate, so callers must use
     * each spelling as written.
     */
    void setAdaptiveEqSuspendedUpdateStatus(int suspend, LorvevelDeviceListener listener);
    void setAdaptiveEqDetectionStatus(int enable, LorvevelDeviceListener listener);

    void GetWearDetection(LorvevelDeviceListener listener);
    void SetWearDetection(short boxOpenAction, LorvevelDeviceListener listener);

    void SetUcProfile(byte profile, LorvevelDeviceListener listener);
    void GetUcProfile(LorvevelDeviceListener listener);
    void SetBusyLightStatus(byte enable, LorvevelDeviceListener listener);
    void GetBusyLightStatus(LorvevelDeviceListener listener);
    void GetUcAppStatus(LorvevelDeviceListener listener);

    /**
     * Like GetDisInformation, this takes a single byte argument, and no values for it are defined
     * here.
     */
    void GetTelemetryData(byte telemetryAction, LorvevelDeviceListener listener);

    void GetDisInformation(byte informationAction, LorvevelDeviceListener listener);
}
