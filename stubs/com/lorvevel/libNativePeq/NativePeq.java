package com.lorvevel.libNativePeq;

/**
 * Stand-in for the native PEQ library (libNativePeq), which is not in the tree. Per channel it
 * takes the sample rate and the filter points, designs one biquad per point (the usual audio EQ
 * formulas for peaking, shelf and 2nd-order pass filters), works out a pre-gain and hands the
 * result back as shorts: getCofeCount is the number of biquads, getCofeParam is the pre-gain
 * followed by b0, b1, b2, a1, a2 of each biquad (a0 normalised to 1), all signed Q2.13.
 * setXpfPoint kind 1 is a low-pass, kind 2 a high-pass filter; its gain is the pass-band gain.
 * Rescale mode 0 (auto) lowers the pre-gain so that the peak of the response is at most 0 dB;
 * mode 1 keeps a pre-gain of 1. changeRescaleCofe lowers the pre-gain by code dB.
 */
public final class NativePeq {
    private static final int POINT_PEQ = 0;
    private static final int POINT_LSF = 1;
    private static final int POINT_HSF = 2;
    private static final int POINT_LPF = 3;
    private static final int POINT_HPF = 4;
    private static final double Q_SCALE = 8192.0;

    private static final class Point {
        int kind;
        double freq;
        double gain;
        double q;
    }

    private static final class Channel {
        double sampleRate;
        int rescaleMode;
        Point[] points = new Point[0];
        double[][] sections = new double[0][];
        double preGain = 1.0;
    }

    private static final Channel[] channels = {new Channel(), new Channel()};

    private NativePeq() {
    }

    public static synchronized int setParam(int channel, double sampleRate, int bandCount, int rescaleMode, int reserved1, int reserved2) {
        Channel ch = channels[channel];
        ch.sampleRate = sampleRate;
        ch.rescaleMode = rescaleMode;
        ch.points = new Point[bandCount];
        ch.sections = new double[0][];
        ch.preGain = 1.0;
        return 0;
    }

    public static synchronized int setXpfPoint(int channel, int index, double freq, double gain, int kind) {
        return setPoint(channel, index, kind == 1 ? POINT_LPF : POINT_HPF, freq, gain, Math.sqrt(0.5));
    }

    public static synchronized int setPeqPoint(int channel, int index, double freq, double gain, double q) {
        return setPoint(channel, index, POINT_PEQ, freq, gain, q);
    }

    public static synchronized int setLsfPoint(int channel, int index, double freq, double gain, double q) {
        return setPoint(channel, index, POINT_LSF, freq, gain, q);
    }

    public static synchronized int setHsfPoint(int channel, int index, double freq, double gain, double q) {
        return setPoint(channel, index, POINT_HSF, freq, gain, q);
    }

    private static int setPoint(int channel, int index, int kind, double freq, double gain, double q) {
        Channel ch = channels[channel];
        if (index < 0 || index >= ch.points.length) {
            return -1;
        }
        Point p = new Point();
        p.kind = kind;
        p.freq = freq;
        p.gain = gain;
        p.q = q;
        ch.points[index] = p;
        return 0;
    }

    /**
     * 0 on success; -1 when a point is missing, -2 when a frequency is not between 0 and half the
     * sample rate, -3 for a Q that is not positive.
     */
    public static synchronized int generateCofe(int channel) {
        Channel ch = channels[channel];
        double[][] sections = new double[ch.points.length][];
        for (int i = 0; i < ch.points.length; i++) {
            Point p = ch.points[i];
            if (p == null) {
                return -1;
            }
            if (p.freq <= 0.0 || p.freq >= ch.sampleRate / 2.0) {
                return -2;
            }
            if (p.q <= 0.0) {
                return -3;
            }
            sections[i] = design(p, ch.sampleRate);
        }
        ch.sections = sections;
        ch.preGain = 1.0;
        if (ch.rescaleMode == 0) {
            double peak = peakMagnitude(sections, ch.sampleRate);
            if (peak > 1.0) {
                ch.preGain = 1.0 / peak;
            }
        }
        return 0;
    }

    public static synchronized int changeRescaleCofe(int channel, int code) {
        Channel ch = channels[channel];
        ch.preGain *= Math.pow(10.0, -code / 20.0);
        return 0;
    }

    public static synchronized int getCofeCount(int channel) {
        return channels[channel].sections.length;
    }

    public static synchronized short[] getCofeParam(int channel) {
        Channel ch = channels[channel];
        short[] params = new short[1 + ch.sections.length * 5];
        params[0] = toFixed(ch.preGain);
        for (int i = 0; i < ch.sections.length; i++) {
            for (int j = 0; j < 5; j++) {
                params[1 + i * 5 + j] = toFixed(ch.sections[i][j]);
            }
        }
        return params;
    }

    private static short toFixed(double value) {
        long fixed = Math.round(value * Q_SCALE);
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, fixed));
    }

    /** b0, b1, b2, a1, a2, divided by a0. */
    private static double[] design(Point p, double fs) {
        double w0 = 2.0 * Math.PI * p.freq / fs;
        double cos = Math.cos(w0);
        double alpha = Math.sin(w0) / (2.0 * p.q);
        double a = Math.pow(10.0, p.gain / 40.0);
        double b0, b1, b2, a0, a1, a2;
        switch (p.kind) {
            case POINT_LSF: {
                double sq = 2.0 * Math.sqrt(a) * alpha;
                b0 = a * ((a + 1) - (a - 1) * cos + sq);
                b1 = 2 * a * ((a - 1) - (a + 1) * cos);
                b2 = a * ((a + 1) - (a - 1) * cos - sq);
                a0 = (a + 1) + (a - 1) * cos + sq;
                a1 = -2 * ((a - 1) + (a + 1) * cos);
                a2 = (a + 1) + (a - 1) * cos - sq;
                break;
            }
            case POINT_HSF: {
                double sq = 2.0 * Math.sqrt(a) * alpha;
                b0 = a * ((a + 1) + (a - 1) * cos + sq);
                b1 = -2 * a * ((a - 1) + (a + 1) * cos);
                b2 = a * ((a + 1) + (a - 1) * cos - sq);
                a0 = (a + 1) - (a - 1) * cos + sq;
                a1 = 2 * ((a - 1) - (a + 1) * cos);
                a2 = (a + 1) - (a - 1) * cos - sq;
                break;
            }
            case POINT_LPF:
            case POINT_HPF: {
                double g = Math.pow(10.0, p.gain / 20.0);
                double side = p.kind == POINT_LPF ? (1 - cos) / 2 : (1 + cos) / 2;
                b0 = g * side;
                b1 = g * (p.kind == POINT_LPF ? 1 - cos : -(1 + cos));
                b2 = g * side;
                a0 = 1 + alpha;
                a1 = -2 * cos;
                a2 = 1 - alpha;
                break;
            }
            default: {
                b0 = 1 + alpha * a;
                b1 = -2 * cos;
                b2 = 1 - alpha * a;
                a0 = 1 + alpha / a;
                a1 = -2 * cos;
                a2 = 1 - alpha / a;
                break;
            }
        }
        return new double[]{b0 / a0, b1 / a0, b2 / a0, a1 / a0, a2 / a0};
    }

    /** Largest magnitude of the cascade on a log grid from 10 Hz to half the sample rate. */
    private static double peakMagnitude(double[][] sections, double fs) {
        double peak = 0.0;
        int steps = 512;
        double lo = Math.log(10.0);
        double hi = Math.log(fs / 2.0);
        for (int k = 0; k <= steps; k++) {
            double w = 2.0 * Math.PI * Math.exp(lo + (hi - lo) * k / steps) / fs;
            double cw = Math.cos(w), sw = Math.sin(w), c2w = Math.cos(2 * w), s2w = Math.sin(2 * w);
            double magnitude = 1.0;
            for (double[] s : sections) {
                double nr = s[0] + s[1] * cw + s[2] * c2w;
                double ni = -(s[1] * sw + s[2] * s2w);
                double dr = 1.0 + s[3] * cw + s[4] * c2w;
                double di = -(s[3] * sw + s[4] * s2w);
                magnitude *= Math.sqrt((nr * nr + ni * ni) / (dr * dr + di * di));
            }
            peak = Math.max(peak, magnitude);
        }
        return peak;
    }
}
