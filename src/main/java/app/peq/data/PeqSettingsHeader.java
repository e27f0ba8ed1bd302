package app.peq.data;

/**
 * The UI extra data of a saved EQ. Stored as 18 bytes, little-endian: category id (4), index (4),
 * sample rate (4; below 8000 a mask of SampleRate ordinals), band count (2), gain in hundredths
 * (4).
 */
public final class PeqSettingsHeader {
    public int categoryId;
    public int index;
    public int sampleRate;
    public short bandCount;
    public int gain;
}
