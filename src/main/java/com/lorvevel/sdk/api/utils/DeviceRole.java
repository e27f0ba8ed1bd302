package com.lorvevel.sdk.api.utils;

/**
 * The role of a device in the device info list.
 */
public enum DeviceRole {

    /**
     * A single device without a partner
     */
    MASTER,

    /**
     * The agent of a pair of earbuds
     */
    TWS_MASTER,

    /**
     * The partner of a pair of earbuds
     */
    TWS_SLAVE
}
