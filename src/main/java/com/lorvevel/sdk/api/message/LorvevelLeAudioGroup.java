package com.lorvevel.sdk.api.message;

/**
 * The model class to contain the subgroups of a synchronized LE audio broadcast.
 */
public class LorvevelLeAudioGroup {
    public byte syncStatus;
    public LorvevelLeAudioSubGroup[] subGroups;

    public LorvevelLeAudioGroup() {
    }
}
