package com.lorvevel.sdk.api.device;

import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;

/**
 * The model class of a device: the address and protocol it is reached by, and the info read from
 * it (name, firmware version, ids, role, channel, battery level).
 */
public class LorvevelDevice {
    private String mTargetAddr;
    private ConnectionProtocol mPreferredProtocol;
    private String mDeviceName;
    private String mDeviceMAC;
    private DeviceRole mRole;
    private boolean mConnectable;
    private AudioChannel mChannel;
    private int mBatteryInfo;
    private String mFirmwareVer;
    private String mDeviceVid;
    private String mDevicePid;
    private String mDeviceMid;

    public LorvevelDevice() {
    }

    /**
     * @return The Bluetooth address the device is connected by
     */
    public final String getTargetAddr() {
        return this.mTargetAddr;
    }

    public final void setTargetAddr(String targetAddr) {
        this.mTargetAddr = targetAddr;
    }

    public final ConnectionProtocol getPreferredProtocol() {
        return this.mPreferredProtocol;
    }

    public final void setPreferredProtocol(ConnectionProtocol protocol) {
        this.mPreferredProtocol = protocol;
    }

    public final String getDeviceName() {
        return this.mDeviceName;
    }

    public final void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

    public final String getDeviceMAC() {
        return this.mDeviceMAC;
    }

    public final void setDeviceMAC(String deviceMAC) {
        this.mDeviceMAC = deviceMAC;
    }

    public final void setRole(DeviceRole role) {
        this.mRole = role;
    }

    public final void setConnectable(boolean connectable) {
        this.mConnectable = connectable;
    }

    public final AudioChannel getChannel() {
        return this.mChannel;
    }

    public final void setChannel(AudioChannel channel) {
        this.mChannel = channel;
    }

    /**
     * @return The battery level; -1 when the partner is absent
     */
    public final int getBatteryInfo() {
        return this.mBatteryInfo;
    }

    public final void setBatteryInfo(int batteryInfo) {
        this.mBatteryInfo = batteryInfo;
    }

    public final String getFirmwareVer() {
        return this.mFirmwareVer;
    }

    public final void setFirmwareVer(String firmwareVer) {
        this.mFirmwareVer = firmwareVer;
    }

    public final String getDeviceVid() {
        return this.mDeviceVid;
    }

    public final void setDeviceVid(String vid) {
        this.mDeviceVid = vid;
    }

    public final String getDevicePid() {
        return this.mDevicePid;
    }

    public final void setDevicePid(String pid) {
        this.mDevicePid = pid;
    }

    public final String getDeviceMid() {
        return this.mDeviceMid;
    }

    public final void setDeviceMid(String mid) {
        this.mDeviceMid = mid;
    }
}
