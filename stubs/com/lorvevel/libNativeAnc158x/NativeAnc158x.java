package com.lorvevel.libNativeAnc158x;

/**
 * Stand-in for the maker's native ANC library of the 158x chips (com.lorvevel.libNativeAnc158x),
 * which is not in the tree. Only the member the project calls, computed in Java.
 * <p>
 * getParallelFFResponse evaluates a full adaptive ANC feed-forward filter against the response
 * the earbud measured:
 * <ul>
 * <li>coef: the filter block read from the device, five biquads in cascade, each b0, b1, b2, a1,
 * a2 as 32-bit little-endian fixed point with 28 fraction bits (100 bytes);</li>
 * <li>response: 100 points of the measured passive response, each frequency (Hz), real part,
 * imaginary part;</li>
 * <li>gain: the linear gain of the feed-forward path.</li>
 * </ul>
 * It returns three double[] of the points' length: [0] the frequencies, [1] the magnitude of the
 * feed-forward path gain * H(f) in dB, [2] the magnitude in dB of the passive response with the
 * feed-forward path in parallel, P(f) * (1 + gain * H(f)).
 */
public final class NativeAnc158x {

    public static final int SAMPLE_RATE = 48000;
    public static final int BIQUADS = 5;
    public static final double Q28 = 268435456.0;

    private NativeAnc158x() {
    }

    public static Object[] getParallelFFResponse(byte[] coef, double[] response, double gain) {
        if (coef == null || response == null || coef.length < BIQUADS * 20) {
            return null;
        }
        double[][] biquads = new double[BIQUADS][5];
        for (int i = 0; i < BIQUADS; i++) {
            for (int j = 0; j < 5; j++) {
                int o = (i * 5 + j) * 4;
                int raw = (coef[o] & 0xFF) | (coef[o + 1] & 0xFF) << 8 | (coef[o + 2] & 0xFF) << 16 | coef[o + 3] << 24;
                biquads[i][j] = raw / Q28;
            }
        }
        int points = response.length / 3;
        double[] freq = new double[points];
        double[] ffDb = new double[points];
        double[] parallelDb = new double[points];
        for (int k = 0; k < points; k++) {
            double f = response[3 * k];
            double pRe = response[3 * k + 1];
            double pIm = response[3 * k + 2];
            double[] h = cascadeResponse(biquads, f);
            double ffRe = gain * h[0];
            double ffIm = gain * h[1];
            // P * (1 + gain * H)
            double sumRe = 1.0 + ffRe;
            double sumIm = ffIm;
            double eRe = pRe * sumRe - pIm * sumIm;
            double eIm = pRe * sumIm + pIm * sumRe;
            freq[k] = f;
            ffDb[k] = toDb(Math.hypot(ffRe, ffIm));
            parallelDb[k] = toDb(Math.hypot(eRe, eIm));
        }
        return new Object[]{freq, ffDb, parallelDb};
    }

    /** Complex response {re, im} of the biquad cascade at f Hz. */
    static double[] cascadeResponse(double[][] biquads, double f) {
        double w = 2.0 * Math.PI * f / SAMPLE_RATE;
        double c1 = Math.cos(w);
        double s1 = -Math.sin(w);
        double c2 = Math.cos(2 * w);
        double s2 = -Math.sin(2 * w);
        double re = 1.0;
        double im = 0.0;
        for (double[] q : biquads) {
            // (b0 + b1 z^-1 + b2 z^-2) / (1 + a1 z^-1 + a2 z^-2) at z = e^jw
            double nRe = q[0] + q[1] * c1 + q[2] * c2;
            double nIm = q[1] * s1 + q[2] * s2;
            double dRe = 1.0 + q[3] * c1 + q[4] * c2;
            double dIm = q[3] * s1 + q[4] * s2;
            double den = dRe * dRe + dIm * dIm;
            double qRe = (nRe * dRe + nIm * dIm) / den;
            double qIm = (nIm * dRe - nRe * dIm) / den;
            double r = re * qRe - im * qIm;
            im = re * qIm + im * qRe;
            re = r;
        }
        return new double[]{re, im};
    }

    private static double toDb(double magnitude) {
        return 20.0 * Math.log10(Math.max(magnitude, 1e-12));
    }
}
