package com.lorvevel.sdk.api.message;

/**
 * The model class to contain the audio feature capabilities reported by the device.
 */
public class LorvevelFeatureCapabilities {
    private byte[] mCapabilities;

    public LorvevelFeatureCapabilities(byte[] capabilities) {
        this.mCapabilities = capabilities;
    }

    public final byte[] getCapabilities() {
        return this.mCapabilities;
    }
}
