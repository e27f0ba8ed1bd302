/*
 * Holds one share mode state, built from an enum constant or from a raw state byte. The byte
 * constructor maps 0 to 3 onto the matching states and any other byte onto STATE_SET_SUCCESS. Gson
 * reads and writes the state under the name shareModeState, while Java object serialization is
 * blocked by both stream hooks.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The model class to contain an LorvevelShareModeInfo object.
 * The container class records the status of share mode
 */
public class LorvevelShareModeInfo implements Serializable {
    @SerializedName("shareModeState")
    private ShareModeState shareModeState;

    /**
     * Constructor
     *
     * @param shareModeState share mode status
     */
    public LorvevelShareModeInfo(ShareModeState shareModeState) {
        this.shareModeState = shareModeState;
    }

    /**
     * Constructor
     *
     * @param state share mode status; unknown values map to STATE_SET_SUCCESS
     */
    public LorvevelShareModeInfo(byte state) {
        // For example, byte 2 gives STATE_SHARING, while byte 5 or -1 falls to default and gives
        // STATE_SET_SUCCESS.
        switch (state) {
            case 0:
                this.shareModeState = ShareModeState.STATE_NORMAL;
                break;
            case 1:
                this.shareModeState = ShareModeState.STATE_PREPARING;
                break;
            case 2:
                this.shareModeState = ShareModeState.STATE_SHARING;
                break;
            case 3:
                this.shareModeState = ShareModeState.STATE_LEAVING;
                break;
            default:
                this.shareModeState = ShareModeState.STATE_SET_SUCCESS;
                break;
        }
    }

    /**
     * Throwing here makes Java deserialization of this class always fail, even though it
     * implements Serializable.
     */
    private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelShareModeInfo");
    }

    /**
     * Writing through ObjectOutputStream fails the same way.
     */
    private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelShareModeInfo");
    }

    /**
     * Enumeration class for share mode state
     */
    public enum ShareModeState {
        /**
         * Each constant's value equals the byte the byte constructor maps onto it;
         * STATE_SET_SUCCESS also catches every unmatched byte.
         */
        STATE_SET_SUCCESS(-1, "STATE_SET_SUCCESS"),
        STATE_NORMAL(0, "STATE_NORMAL"),
        STATE_PREPARING(1, "STATE_PREPARING"),
        STATE_SHARING(2, "STATE_SHARING"),
        STATE_LEAVING(3, "STATE_LEAVING");

        private int mValue;
        private String mName;

        ShareModeState(int value, String name) {
            this.mValue = value;
            this.mName = name;
        }

        public String getName() {
            return this.mName;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    /**
     * Returns null only when the ShareModeState constructor was given null.
     */
    public final ShareModeState getShareModeState() {
        return this.shareModeState;
    }
}
