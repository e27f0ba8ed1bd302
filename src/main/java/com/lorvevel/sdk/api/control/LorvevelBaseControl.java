package com.lorvevel.sdk.api.control;

/**
 * Base of the controls: a global listener hears every result and every notification of the
 * device, whichever control reports it.
 */
public interface LorvevelBaseControl {
    void registerGlobalListener(LorvevelDeviceListener listener);

    void unregisterGlobalListener(LorvevelDeviceListener listener);
}
