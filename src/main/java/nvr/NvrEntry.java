package nvr;

/**
 * One NV key of an NVR file: the key id as hex text and the data written to it.
 */
public final class NvrEntry {
    public final String hexId;
    private final byte[] data;

    public NvrEntry(String hexId, byte[] data) {
        this.hexId = hexId;
        this.data = data;
    }

    public final byte[] payload() {
        return data;
    }
}
