package com.lorvevel.sdk.api.message;

/**
 * The model class to contain one BIS of a subgroup: its index and channel codec data.
 */
public class LorvevelLeAudioSubGroupBisInfo {
    public int index;
    public byte[] channelCodecData;

    public LorvevelLeAudioSubGroupBisInfo() {
    }
}
