package com.lorvevel.sdk.api.message;

/**
 * The model class to contain the codec configuration of a subgroup.
 */
public class LorvevelCodecConfig {
    public int samplingRate;
    public int frameDuration;
    public int frameSize;

    public LorvevelCodecConfig() {
    }
}
