package com.lorvevel.sdk.api.message;

/**
 * The model class to contain the link status of a device paired with the headset: the old and
 * the new status, its address and its name.
 */
public class LorvevelLinkDeviceStatus {
    private byte mOldStatus;
    private byte mNewStatus;
    private byte[] mAddress;
    private byte[] mName;

    public LorvevelLinkDeviceStatus(byte oldStatus, byte newStatus, byte[] address, byte[] name) {
        this.mOldStatus = oldStatus;
        this.mNewStatus = newStatus;
        this.mAddress = address;
        this.mName = name;
    }

    public final void setOldStatus(byte oldStatus) {
        this.mOldStatus = oldStatus;
    }

    public final void setNewStatus(byte newStatus) {
        this.mNewStatus = newStatus;
    }

    public final byte getOldStatus() {
        return this.mOldStatus;
    }

    public final byte getNewStatus() {
        return this.mNewStatus;
    }

    public final byte[] getAddress() {
        return this.mAddress;
    }

    public final byte[] getName() {
        return this.mName;
    }
}
