/*
 * Declares EQ operations: set, reset and replace select an ear by int, the two reads take only a
 * listener, and getLorvevelPeqMgr returns a PeqManager directly.
 */
package com.lorvevel.sdk.api.control;

import com.lorvevel.sdk.api.message.LorvevelEQPayload;

import app.peq.manager.PeqManager;

public interface PEQControl extends LorvevelBaseControl {
    PeqManager getLorvevelPeqMgr();

    void setEQSetting(int earSelect, LorvevelEQPayload eqPayload, boolean coarseGrain, LorvevelDeviceListener listener);

    void resetEQSetting(int earSelect, LorvevelDeviceListener listener);

    void getRunningEQSetting(LorvevelDeviceListener listener);

    void getAllEQSettings(LorvevelDeviceListener listener);

    void replaceEQSetting(int earSelect, int activeIndex, LorvevelDeviceListener listener);

    /**
     * The gain bounds span 24, from -12 to 12. None of the methods declared here takes a gain
     * argument directly.
     */
    class UserInputConstraint {
        public static final int GAIN_MAX = 12;
        public static final int GAIN_MIN = -12;
    }
}
