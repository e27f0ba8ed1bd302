package com.lorvevel.sdk.api.utils;

/**
 * The kind of device, read from the device after the chip name.
 */
public enum DeviceType {

    /**
     * A pair of earbuds (agent and partner)
     */
    EARBUDS("EARBUDS"),

    /**
     * A single headset
     */
    HEADSET("HEADSET"),

    /**
     * Not read yet
     */
    UNKNOWN("UNKNOWN");

    private String mName;

    DeviceType(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }
}
