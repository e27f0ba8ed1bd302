package com.lorvevel.sdk.api.utils;

/**
 * The protocol used to reach a device.
 */
public enum ConnectionProtocol {

    /**
     * Bluetooth Low Energy (GATT)
     */
    PROTOCOL_BLE(0, "PROTOCOL_BLE"),

    /**
     * Classic Bluetooth serial port profile
     */
    PROTOCOL_SPP(1, "PROTOCOL_SPP"),

    /**
     * LE Audio
     */
    PROTOCOL_LEA(2, "PROTOCOL_LEA");

    private int mValue;
    private String mName;

    /**
     * Enumeration class constructor
     *
     * @param value Protocol value
     * @param name Name
     */
    ConnectionProtocol(int value, String name) {
        this.mValue = value;
        this.mName = name;
    }

    public int getValue() {
        return mValue;
    }

    public String getName() {
        return mName;
    }
}
