/*
 * Declares the hearing-aid control contract on top of LorvevelBaseControl. Most members come in
 * get/set pairs for one device setting each. Getters take only a listener, except
 * getSpecificModeSetting, which also takes an int. Setters take either an int or a settings type
 * from the message package. getLorvevelHaMgr hands back a BaseCallbacks object directly.
 * setHaEQUtilsFreqs is the one member declared here that neither returns a value nor takes a
 * listener.
 */
package com.lorvevel.sdk.api.control;

import app.base.BaseCallbacks;

import com.lorvevel.sdk.api.message.LorvevelBeamformingSetting;
import com.lorvevel.sdk.api.message.LorvevelHaAEASetting;
import com.lorvevel.sdk.api.message.LorvevelHaAfcSetting;
import com.lorvevel.sdk.api.message.LorvevelHaAudiogramInfo;
import com.lorvevel.sdk.api.message.LorvevelHaCoarseUserEQInfo;
import com.lorvevel.sdk.api.message.LorvevelHaCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelHaHowlingDetectionSetting;
import com.lorvevel.sdk.api.message.LorvevelHaInrSetting;
import com.lorvevel.sdk.api.message.LorvevelHaMixModeSetting;
import com.lorvevel.sdk.api.message.LorvevelHaMpoAdjustmentSetting;
import com.lorvevel.sdk.api.message.LorvevelHaPuretoneSetting;
import com.lorvevel.sdk.api.message.LorvevelHaSpecificModeSetting;
import com.lorvevel.sdk.api.message.LorvevelHaStatus;
import com.lorvevel.sdk.api.message.LorvevelHaUserEQSetting;
import com.lorvevel.sdk.api.message.LorvevelHaVolumeLevelSetting;

/**
 * This follows the same contract as LorvevelDeviceControl: each operation takes a listener and
 * returns nothing. Setters take either a plain int or a dedicated settings object.
 */
public interface HAControl extends LorvevelBaseControl {
    /**
     * Unlike the listener-based operations below, this returns its object straight to the caller.
     */
    BaseCallbacks getLorvevelHaMgr();

    void getHaMicControlChannel(LorvevelDeviceListener listener);
    /**
     * The channel is a bare int, and no range or named constants for it are declared in this
     * interface.
     */
    void setHaMicControlChannel(int value, LorvevelDeviceListener listener);
    /**
     * This setter and setHearingTuningModeStatus take an LorvevelHaStatus object rather than an int.
     */
    void setMuteStatus(LorvevelHaStatus value, LorvevelDeviceListener listener);

    void getPuretoneGenerator(LorvevelDeviceListener listener);
    void setPuretoneGenerator(LorvevelHaPuretoneSetting value, LorvevelDeviceListener listener);

    /**
     * This is read-only: the interface declares no matching setter for the speaker reference
     * table.
     */
    void getSpeakerRefTable(LorvevelDeviceListener listener);

    void getInearDetectionOnOff(LorvevelDeviceListener listener);
    void setInearDetectionOnOff(int value, LorvevelDeviceListener listener);

    /**
     * This has no matching getter, and the meaning of its int argument is not defined here.
     */
    void restoreHearingAidSetting(int value, LorvevelDeviceListener listener);

    void getHearingTuningModeStatus(LorvevelDeviceListener listener);
    void setHearingTuningModeStatus(LorvevelHaStatus value, LorvevelDeviceListener listener);

    void getTestModeStatus(LorvevelDeviceListener listener);
    void setTestModeStatus(int value, LorvevelDeviceListener listener);

    void getHearThroughSwitchOnOff(LorvevelDeviceListener listener);
    void setHearThroughSwitchOnOff(int value, LorvevelDeviceListener listener);

    void getHearThroughMode(LorvevelDeviceListener listener);
    void setHearThroughMode(int value, LorvevelDeviceListener listener);

    void getVolumeLevelSetting(LorvevelDeviceListener listener);
    void setVolumeLevelSetting(LorvevelHaVolumeLevelSetting value, LorvevelDeviceListener listener);

    void getWnrOnOff(LorvevelDeviceListener listener);
    void setWnrOnOff(int value, LorvevelDeviceListener listener);

    void getAfcSetting(LorvevelDeviceListener listener);
    void setAfcSetting(LorvevelHaAfcSetting value, LorvevelDeviceListener listener);

    void getInrSetting(LorvevelDeviceListener listener);
    void setInrSetting(LorvevelHaInrSetting value, LorvevelDeviceListener listener);

    /**
     * The interface declares no setter that takes LorvevelHaAudiogramInfo. That type is accepted
     * only by calculateHearingAidCompensation.
     */
    void getAudiogramInfo(LorvevelDeviceListener listener);
    /**
     * Calculation takes an LorvevelHaAudiogramInfo, while saving takes an LorvevelHaCompensationInfo.
     * They are separate calls with different input types.
     */
    void calculateHearingAidCompensation(LorvevelHaAudiogramInfo value, LorvevelDeviceListener listener);
    void saveHearingAidCompensation(LorvevelHaCompensationInfo value, LorvevelDeviceListener listener);

    void getAEASetting(LorvevelDeviceListener listener);
    void setAEASetting(LorvevelHaAEASetting value, LorvevelDeviceListener listener);

    void getHaUserEQSetting(LorvevelDeviceListener listener);
    void setHaUserEQSetting(LorvevelHaUserEQSetting value, LorvevelDeviceListener listener);

    void getRunningSpecificModeSetting(LorvevelDeviceListener listener);
    /**
     * getRunningSpecificModeSetting needs no selector, while this variant picks a setting by int.
     * The matching setter takes no separate int.
     */
    void getSpecificModeSetting(int value, LorvevelDeviceListener listener);
    void setSpecificModeSetting(LorvevelHaSpecificModeSetting value, LorvevelDeviceListener listener);

    void getMixModeSetting(LorvevelDeviceListener listener);
    void setMixModeSetting(LorvevelHaMixModeSetting value, LorvevelDeviceListener listener);

    void getVividPtLdnrSetting(LorvevelDeviceListener listener);
    /**
     * This int-based pair is declared apart from getAfcSetting and setAfcSetting, which use
     * LorvevelHaAfcSetting instead of an int.
     */
    void setVividPtLdnrSetting(int value, LorvevelDeviceListener listener);

    void getVividPtAfcSetting(LorvevelDeviceListener listener);
    void setVividPtAfcSetting(int value, LorvevelDeviceListener listener);

    void getHowlingDetectionSetting(LorvevelDeviceListener listener);
    void setHowlingDetectionSetting(LorvevelHaHowlingDetectionSetting value, LorvevelDeviceListener listener);

    void getBeamformingSetting(LorvevelDeviceListener listener);
    void setBeamformingSetting(LorvevelBeamformingSetting value, LorvevelDeviceListener listener);

    void getMpoAdjustment(LorvevelDeviceListener listener);
    void setMpoAdjustment(LorvevelHaMpoAdjustmentSetting value, LorvevelDeviceListener listener);

    void getHaCoarseUserEQInfo(LorvevelDeviceListener listener);
    /**
     * The coarse user EQ uses its own type, LorvevelHaCoarseUserEQInfo, separate from
     * LorvevelHaUserEQSetting used by setHaUserEQSetting.
     */
    void setHaCoarseUserEQInfo(LorvevelHaCoarseUserEQInfo value, LorvevelDeviceListener listener);

    /**
     * This takes two double arrays and no listener, so a caller gets no result or error through a
     * listener from it. The interface states no required length for either array.
     */
    void setHaEQUtilsFreqs(double[] hl, double[] alpha);
}
