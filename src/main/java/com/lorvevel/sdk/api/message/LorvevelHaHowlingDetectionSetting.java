package com.lorvevel.sdk.api.message;

/**
 * A hearing aid setting passed to HAControl.
 */
public class LorvevelHaHowlingDetectionSetting {
}
