package app.peq.data;

/**
 * One EQ of the PEQ path. A saved (custom) EQ has category 101 to 104 and offset 0 to 3, its UI
 * data slot; a preset EQ has its 1-based position as category and offset 0.
 */
public final class PeqRecord {
    public int offset;
    public int categoryId;
}
