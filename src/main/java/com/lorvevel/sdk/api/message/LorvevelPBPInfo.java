package com.lorvevel.sdk.api.message;

/**
 * The model class to contain an LorvevelPBPInfo object.
 * The container class records the information of a PBP broadcast,
 * such as ID and name
 */
public class LorvevelPBPInfo {
    /**
     * Neither field is set by any constructor, so both getters return null until assigned
     * directly.
     */
    public byte[] id;
    public String name;

    public final byte[] getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }
}
