package com.lorvevel.sdk.api.utils;

/**
 * The audio channel an earbud plays.
 */
public enum AudioChannel {

    STEREO_LEFT,
    STEREO_RIGHT
}
