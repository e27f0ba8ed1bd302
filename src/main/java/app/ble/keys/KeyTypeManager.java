package app.ble.keys;

import connect.ConnectParams;

import com.lorvevel.liblogger.LorvevelLogger;
import com.google.crypto.tink.shaded.protobuf.K_2;
import com.google.crypto.tink.shaded.protobuf.a_2;
import com.google.crypto.tink.shaded.protobuf.j_2;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.Map;

public abstract class KeyTypeManager {

    /**
     * Holds a Class or the logger instance, depending on the constructor, so check its type before
     * casting.
     */
    public Object logger;

    public KeyTypeManager(Class<?> clazz) {
        this.logger = clazz;
    }

    public KeyTypeManager() {
        this.logger = LorvevelLogger.getInstance();
    }

    public abstract a_2 generateKey(a_2 generated);

    public abstract void initialize();

    public abstract void close2();

    public abstract void validateKey(a_2 key)
            throws GeneralSecurityException;


    public abstract int getVersion();

    public abstract int getSerializedSize(ConnectParams params);

    public abstract int getKeySize();

    public abstract void reset();

    /**
     * Returns an immutable empty map unless a subclass overrides it.
     */
    public Map getKeyInfo() {
        return Collections.emptyMap();
    }

    public abstract int computeChecksum(byte[] data);

    public abstract a_2 parseKey(j_2 byteString)
            throws K_2;
}
