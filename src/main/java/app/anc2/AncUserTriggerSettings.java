/*
 * Holds a mode, low and high thresholds, a hold time and two byte payloads, which start at -1 and
 * null. Though it is declared Serializable, both serialization hooks throw
 * NotSerializableException, so Java serialization of an instance fails in either direction.
 */
package app.anc2;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class AncUserTriggerSettings implements Serializable {
    public int mode = -1;

    public int thresholdLow = -1;

    public int thresholdHigh = -1;

    public int holdTime = -1;

    public byte[] firstPayload = null;

    public byte[] secondPayload = null;

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        throw new NotSerializableException("com.lorvevel.libanc.model.AncUserTriggerSettings");
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        throw new NotSerializableException("com.lorvevel.libanc.model.AncUserTriggerSettings");
    }
}
