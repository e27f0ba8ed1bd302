package app.peq.data;

/**
 * The coefficients of one sample rate: the rate code (2 bytes), the coefficient count (2 bytes)
 * and the coefficient bytes.
 */
public final class NvkeyEntry {
    public byte[] key;
    public byte[] count;
    public byte[] coefs;

    public final byte[] toBytes() {
        byte[] bytes = new byte[key.length + count.length + coefs.length];
        System.arraycopy(key, 0, bytes, 0, key.length);
        System.arraycopy(count, 0, bytes, key.length, count.length);
        System.arraycopy(coefs, 0, bytes, key.length + count.length, coefs.length);
        return bytes;
    }
}
