package app.io;

/**
 * Type of {@link FileSection}.
 */
public enum FileSectionType {
    /**
     * Each value equals the constant's ordinal, 0 to 4. fromValue matches on these numbers, not on
     * declaration order.
     */
    DEX_FILES(0),
    EXTRA_DESCRIPTORS(1),
    CLASSES(2),
    METHODS(3),
    AGGREGATION_COUNT(4);

    private final long mValue;

    private FileSectionType(long value) {
        mValue = value;
    }

    /**
     * Create the enum instance from a value. Return instance or throw {@link IllegalArgumentException}.
     */
    public static FileSectionType fromValue(long value) {
        // This is a linear scan over five constants. values() returns a fresh copy of the array on
        // every call.
        FileSectionType[] allValues = FileSectionType.values();
        for (int i = 0; i < allValues.length; ++i) {
            if (allValues[i].getValue() == value) {
                return allValues[i];
            }
        }
        throw new IllegalArgumentException("Unsupported FileSection Type " + value);
    }

    public long getValue() {
        return mValue;
    }
}
