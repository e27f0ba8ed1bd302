package app.peq.data;

import util.ByteUtils;

/**
 * One filter band. In the UI data a band is enabled (1), type (1), then frequency, gain,
 * bandwidth and Q as 4-byte little-endian floats.
 */
public final class PeqBand {
    public byte enabled;
    public byte type;
    public float freq;
    public float gain;
    public float bw;
    public float q;
    public byte[] freqBytes;
    public byte[] gainBytes;
    public byte[] bwBytes;
    public byte[] qBytes;

    /**
     * Q is frequency / bandwidth; a band without bandwidth gets Q 0.
     */
    public PeqBand(byte type, float freq, float bw, float gain, byte enabled) {
        this.type = type;
        this.freq = freq;
        this.bw = bw;
        this.gain = gain;
        this.enabled = enabled;
        this.q = bw != 0.0f ? freq / bw : 0.0f;
        this.freqBytes = floatToBytes(freq);
        this.gainBytes = floatToBytes(gain);
        this.bwBytes = floatToBytes(bw);
        this.qBytes = floatToBytes(this.q);
    }

    static byte[] floatToBytes(float value) {
        return ByteUtils.intToBytes(Float.floatToIntBits(value));
    }

    static float bytesToFloat(byte[] data, int offset) {
        return ByteUtils.toFloat(data[offset + 3], data[offset + 2], data[offset + 1], data[offset]);
    }
}
