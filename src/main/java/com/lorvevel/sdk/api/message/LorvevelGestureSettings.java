package com.lorvevel.sdk.api.message;

/**
 * The model class to contain one gesture setting: the gesture and the action it triggers.
 */
public class LorvevelGestureSettings {
    private int mGestureId;
    private int mActionId;

    public LorvevelGestureSettings(int gestureId, int actionId) {
        this.mGestureId = gestureId;
        this.mActionId = actionId;
    }

    public final int getGestureId() {
        return this.mGestureId;
    }

    public final int getActionId() {
        return this.mActionId;
    }
}
