package com.lorvevel.sdk.api.message;

/**
 * The model class to contain the subgroup information
 */
public class LorvevelLeAudioSubGroup {
    /**
     * The no-argument constructor leaves index at 0 and every reference null.
     */
    public int index;
    public byte[] codecId;
    public LorvevelCodecConfig codecConfig;
    /**
     * No constructor sets bisInfos, so getBisInfos returns null until a caller assigns the field
     * directly.
     */
    public LorvevelLeAudioSubGroupBisInfo[] bisInfos;

    public LorvevelLeAudioSubGroup() {
    }

    /**
     * Constructor
     *
     * @param index       Subgroup index
     * @param codecId     Codec ID
     * @param codecConfig Codec Config
     */
    public LorvevelLeAudioSubGroup(int index, byte[] codecId, LorvevelCodecConfig codecConfig) {
        this.index = index;
        // The array reference is stored without a copy, so later changes by the caller show
        // through getCodecId.
        this.codecId = codecId;
        this.codecConfig = codecConfig;
    }

    public final LorvevelLeAudioSubGroupBisInfo[] getBisInfos() {
        return this.bisInfos;
    }

    public final LorvevelCodecConfig getCodecConfig() {
        return this.codecConfig;
    }

    public final byte[] getCodecId() {
        return this.codecId;
    }

    public final int getSubGroupIndex() {
        return this.index;
    }
}
