package com.lorvevel.sdk.api.utils;

/**
 * The chip family of the connected device. It picks the device control and the FOTA control.
 */
public enum ChipType {

    AB155x("AB155x"),
    AB1562("AB1562"),
    AB1562E("AB1562E"),
    AB1568("AB1568"),

    /**
     * AB1568 with an NVDM version above 1
     */
    AB1568_V3("AB1568_V3"),
    AB1565_DUAL("AB1565_DUAL"),
    AB1565_DUAL_V3("AB1565_DUAL_V3"),
    AB1568_DUAL("AB1568_DUAL"),
    AB1568_DUAL_V3("AB1568_DUAL_V3"),
    AB158x("AB158x"),
    AB158x_DUAL("AB158x_DUAL"),
    AB157x("AB157x"),
    AB157x_DUAL("AB157x_DUAL"),
    AB159x("AB159x"),

    /**
     * Not read yet
     */
    UNKNOWN("UNKNOWN");

    private String mName;

    ChipType(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }
}
