package com.lorvevel.sdk.api.message;

import java.util.ArrayList;

/**
 * The model class to contain the link history: the status of every device linked before.
 */
public class LorvevelLinkHistoryInfo {
    private ArrayList<LorvevelLinkDeviceStatus> mLinkDevices;

    public LorvevelLinkHistoryInfo(ArrayList<LorvevelLinkDeviceStatus> linkDevices) {
        this.mLinkDevices = linkDevices;
    }

    public final ArrayList<LorvevelLinkDeviceStatus> getLinkDevices() {
        return this.mLinkDevices;
    }
}
