package app.peq.audio;

/**
 * Sample rates a PEQ setting can be made for. The ordinal is the bit of the rate in a sample-rate
 * mask, and getValue is the rate's code in a coefficient entry and in the PEQ path.
 */
public enum SampleRate {
    R8((short) 0, 8000),
    R16((short) 1, 16000),
    R32((short) 2, 32000),
    R441((short) 3, 44100),
    R48((short) 4, 48000),
    R882((short) 5, 88200),
    R96((short) 6, 96000);

    private final short value;
    private final int sampleRateValue;

    SampleRate(short value, int sampleRateValue) {
        this.value = value;
        this.sampleRateValue = sampleRateValue;
    }

    public final short getValue() {
        return this.value;
    }

    /** The rate in Hz, for example 44100 for R441. */
    public final int getSampleRateValue() {
        return this.sampleRateValue;
    }

    /** The rate with this code, or null for an unknown code. */
    public static SampleRate valueOf(short value) {
        for (SampleRate rate : values()) {
            if (rate.value == value) {
                return rate;
            }
        }
        return null;
    }
}
