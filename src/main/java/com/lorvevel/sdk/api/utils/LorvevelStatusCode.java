package com.lorvevel.sdk.api.utils;

/**
 * The status reported with every result of a flow.
 */
public enum LorvevelStatusCode {

    /**
     * The device answered and the request succeeded.
     */
    STATUS_SUCCESS("STATUS_SUCCESS"),

    /**
     * The request failed or was stopped.
     */
    STATUS_FAIL("STATUS_FAIL"),

    /**
     * The request was cancelled before it reached the device.
     */
    STATUS_CANCEL("STATUS_CANCEL"),

    /**
     * The device did not answer in time.
     */
    STATUS_TIMEOUT("STATUS_TIMEOUT");

    private String mDescription;

    /**
     * Enumeration class constructor
     *
     * @param description Details
     */
    LorvevelStatusCode(String description) {
        this.mDescription = description;
    }

    /**
     * Retrieve the status description.
     *
     * @return Description
     */
    public String getDescription() {
        return mDescription;
    }
}
