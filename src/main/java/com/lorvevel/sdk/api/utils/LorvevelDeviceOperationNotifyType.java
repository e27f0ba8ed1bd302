package com.lorvevel.sdk.api.utils;

/**
 * The module IDs of device operation notifications (pairing mode, device links).
 */
public enum LorvevelDeviceOperationNotifyType {

    /**
     * 201. Pairing mode state
     */
    NOTIFY_PAIRING_MODE_STATE(201),

    /**
     * 202. Status of a linked device
     */
    NOTIFY_DEVICE_LINK_STATUS(202);

    private int mValue;

    /**
     * Enumeration class constructor
     *
     * @param value Module ID
     */
    LorvevelDeviceOperationNotifyType(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
