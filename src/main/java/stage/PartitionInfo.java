package stage;

import usertrigger.PermissionCompat;

import java.util.Arrays;

/**
 * One 4 KB flash sector of the image: its address (4 bytes, little-endian), the bytes the read
 * filled and their SHA-256. isErased comes from the device's erase status; needsCompare stays true
 * until a compare shows the device already holds these bytes.
 */
public final class PartitionInfo {
    public final byte[] address;
    public final int length;
    public final byte[] data;
    public final byte[] sha2;
    public boolean isErased;
    public boolean needsCompare = true;

    /**
     * count is how many bytes of the read buffer this read filled; only those are kept, so a
     * short last read does not carry bytes of the sector before it.
     */
    public PartitionInfo(byte[] address, byte[] buffer, int count) {
        this.address = address;
        this.length = count;
        this.data = Arrays.copyOf(buffer, count);
        this.sha2 = PermissionCompat.digest(this.data);
    }
}
