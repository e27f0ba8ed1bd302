package partition;

/**
 * One partition of the 1562 flash. A query names the partition by id only; the reply of the
 * partition query (0x1C00) fills in the role, the type (0 firmware, 1 file system), the start
 * address and the size (both little-endian).
 */
public final class PartitionEntry {
    public byte id;
    public byte role;
    public byte type;
    public byte[] startAddr = new byte[4];
    public byte[] size = new byte[4];

    public PartitionEntry(byte id) {
        this.id = id;
    }

    /**
     * Reads the entries of a partition query reply: count at byte 7, then per entry id, role,
     * type, start address and size (11 bytes). Entries cut off by the end of the reply are left
     * out, so a short or failed reply gives an empty table.
     */
    public static PartitionEntry[] parse(byte[] payload) {
        int count = payload.length > 7 ? payload[7] & 0xFF : 0;
        int available = payload.length > 8 ? (payload.length - 8) / 11 : 0;
        PartitionEntry[] entries = new PartitionEntry[Math.min(count, available)];
        for (int i = 0; i < entries.length; i++) {
            int offset = 8 + i * 11;
            PartitionEntry entry = new PartitionEntry(payload[offset]);
            entry.role = payload[offset + 1];
            entry.type = payload[offset + 2];
            System.arraycopy(payload, offset + 3, entry.startAddr, 0, 4);
            System.arraycopy(payload, offset + 7, entry.size, 0, 4);
            entries[i] = entry;
        }
        return entries;
    }
}
