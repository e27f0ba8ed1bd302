package com.lorvevel.sdk.api.message;

/**
 * The model class to contain a LE audio broadcast source found by a scan.
 */
public class LorvevelLeAudioBroadcastSource {
    public byte scanStatus;
    public byte addrType;
    public byte[] addr;
    public String addrStr;
    public byte advertisingSid;
    public byte rssi;
    /**
     * Null when the source sent no PBP data
     */
    public LorvevelPBPInfo pbpInfo;

    public LorvevelLeAudioBroadcastSource() {
    }

    public final byte[] getAddr() {
        return this.addr;
    }

    public final byte getAddrType() {
        return this.addrType;
    }

    public final byte getAdvertisingSid() {
        return this.advertisingSid;
    }
}
