package com.lorvevel.sdk.api.message;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The data class to contain an LorvevelWindInfo object.
 * The container class includes wind gain status.
 */
public class LorvevelWindInfo implements Serializable {
    /**
     * The gain is stored as given, with no range or unit check.
     */
    private double mWindGain;

    /**
     * Constructor
     *
     * @param gain wind gain
     */
    public LorvevelWindInfo(double gain) {
        this.mWindGain = gain;
    }

    /**
     * Java object serialization always throws NotSerializableException, for reading and for
     * writing alike.
     */
    private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelWindInfo");
    }

    private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelWindInfo");
    }

    public final double getGain() {
        return this.mWindGain;
    }
}
