package com.lorvevel.libNativeAnc1568;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the maker's native ANC user-trigger library of the 1568 chips
 * (com.lorvevel.libNativeAnc1568), which is not in the tree. Only the members the project calls,
 * computed in Java on the files the ANC user trigger flow prepares.
 * <p>
 * File formats:
 * <ul>
 * <li>ut_para.txt: one "key value" per line, '#' starts a comment. Keys: version (must be
 * {@link #PARA_VERSION}), pz_headbit (0..31), mobile_stereo_restore_on (0/1), freq_low and
 * freq_high (Hz, the band the filter is fitted in), gain_min_db, gain_max_db, gain_step_db (the
 * feed-forward gain table), uu_threshold (default user-unaware threshold), pz_fit_min_db (lowest
 * acceptable primary path level).</li>
 * <li>FIR files (sz_fir_new, pz_fir): a header line "count rate name FIR", then one tap a line.</li>
 * <li>wz_best_filter.txt: the feed-forward filter shape, one biquad "b0 b1 b2 a1 a2" a line
 * (five lines).</li>
 * <li>loss_weight.txt: "frequency weight" lines, the weight of the nearest frequency is used;
 * loss_filtergainlimit.txt: "min_db max_db", narrowing the gain table. Both optional.</li>
 * </ul>
 * The coefficient bytes returned are: biquad count (2 bytes), reserved (2 bytes), the five biquads
 * as 32-bit little-endian fixed point with 28 fraction bits, then the gain in hundredths of a dB
 * (4 bytes), all little-endian.
 */
public final class NativeAnc1568 {

    public static final int LIB_VERSION = 10300;
    public static final int PARA_VERSION = 1;
    public static final int SAMPLE_RATE = 48000;
    public static final int BIQUADS = 5;
    public static final int POINTS = 64;
    public static final double Q28 = 268435456.0;

    static final String[] REQUIRED = {"pz_headbit", "mobile_stereo_restore_on", "freq_low", "freq_high",
            "gain_min_db", "gain_max_db", "gain_step_db", "uu_threshold", "pz_fit_min_db"};

    /** Parameters of the last ut_para.txt that checkInputFile accepted. */
    static Map<String, Double> params;

    private NativeAnc1568() {
    }

    public static int getLibVersion() {
        return LIB_VERSION;
    }

    /**
     * 0 when the file holds every parameter with a valid value, 2 when its version is missing or
     * not supported, 1 for any other fault (no file, a bad line, a missing or invalid value).
     */
    public static int checkInputFile(String utParaPath) {
        Map<String, Double> p;
        try {
            p = readParams(utParaPath);
        } catch (IOException | NumberFormatException e) {
            return 1;
        }
        Double version = p.get("version");
        if (version == null || version.intValue() != PARA_VERSION) {
            return 2;
        }
        for (String key : REQUIRED) {
            if (!p.containsKey(key)) {
                return 1;
            }
        }
        int headBit = p.get("pz_headbit").intValue();
        int restore = p.get("mobile_stereo_restore_on").intValue();
        double low = p.get("freq_low");
        double high = p.get("freq_high");
        if (headBit < 0 || headBit > 31 || (restore != 0 && restore != 1) || low < 20 || high <= low
                || high > SAMPLE_RATE / 2.0 || p.get("gain_max_db") < p.get("gain_min_db") || p.get("gain_step_db") <= 0) {
            return 1;
        }
        params = p;
        return 0;
    }

    /** Fraction bits of the device's Pz data, or -1 before a parameter file was accepted. */
    public static int getPzHeadbit() {
        return params == null ? -1 : params.get("pz_headbit").intValue();
    }

    /** 1 when the flow falls back to the default filter on a poor result, 0 when not, -1 unknown. */
    public static int getMobileStereoRestoreOn() {
        return params == null ? -1 : params.get("mobile_stereo_restore_on").intValue();
    }

    /**
     * Reads the primary path FIR, writes its response at the fitting points ("f re im" lines) to
     * pzCoefPath and returns {status, fit}: fit is the mean level in dB over the band, status 0 for
     * a usable path, 2 when fit is below pz_fit_min_db (a loose fit), 4 for no usable data.
     */
    public static Object[] getPzStatus(int channelCount, int brand, String pzPath, String pzCoefPath) {
        if (params == null) {
            return null;
        }
        try {
            double[] taps = readFir(pzPath);
            double[] freqs = bandPoints();
            double sum = 0.0;
            boolean empty = true;
            try (PrintWriter out = new PrintWriter(new FileWriter(pzCoefPath, false))) {
                for (double f : freqs) {
                    double[] h = firResponse(taps, f);
                    out.printf(Locale.US, "%.3f %.10f %.10f%n", f, h[0], h[1]);
                    double mag = Math.hypot(h[0], h[1]);
                    if (mag > 0) {
                        empty = false;
                    }
                    sum += toDb(mag);
                }
            }
            double fit = sum / freqs.length;
            int status = empty ? 4 : (fit < params.get("pz_fit_min_db") ? 2 : 0);
            return new Object[]{status, fit};
        } catch (IOException | NumberFormatException e) {
            return new Object[]{4, 0.0};
        }
    }

    /**
     * Fits the feed-forward gain: with the primary path P (pzCmplxPath), the secondary path S
     * (szFirNewPath) and the filter shape W (wzBestFilterPath), the gain g minimising the weighted
     * residual sum of |P + g S W|^2 over the band is g = -sum(w Re(conj(SW) P)) / sum(w |SW|^2).
     * The gain is clamped to the table; ffGainStatus is 0 inside it, 3 when more gain was needed
     * (loose wearing), 2 when less (mismatched ear tips). status is 0 when the fitted gain is
     * positive and leaves less residual than the filter at 0 dB, 2 when not. Writes the coefficients, the
     * filter response (freqPoints lines over 0..fs/2), the residual with the new and the old
     * filter and a log. Returns {status, uuThreshold, coefficient bytes, gain dB, gain table index}.
     */
    public static Object[] getAncCoef(int channelCount, int filterOrder, int ancMode, int ffCount, int budMode,
                                      int checkStatus, float gainLevel, float earTipLevel, short uuThreshold,
                                      String utParaPath, String szFirNewPath, String szFeedbackPath,
                                      String pzCmplxPath, String pzFirPath, String pzp2Path, String pzpPath,
                                      String lossWeightPath, String lossPenaltyPath, String lossFilterGainLimitPath,
                                      String lossLimitPath, String wzBestFilterPath, String wzFeedbackFilterPath,
                                      String fbCoefPath, String bqCoefPath, int freqPoints, String freqRespPath,
                                      String performanceNewPath, String performanceOldPath, String logPath) {
        try {
            Map<String, Double> p = readParams(utParaPath);
            if (p.get("version") == null || p.get("version").intValue() != PARA_VERSION) {
                return null;
            }
            double[][] shape = readBiquads(wzBestFilterPath);
            double[] sz = readFir(szFirNewPath);
            List<double[]> pz = readComplex(pzCmplxPath);
            if (pz.isEmpty()) {
                return null;
            }
            Map<Double, Double> weights = readPairs(lossWeightPath);
            double minDb = p.get("gain_min_db");
            double maxDb = p.get("gain_max_db");
            double stepDb = p.get("gain_step_db");
            double[] limit = readNumbers(lossFilterGainLimitPath);
            if (limit.length >= 2) {
                minDb = Math.max(minDb, limit[0]);
                maxDb = Math.min(maxDb, limit[1]);
            }

            double num = 0.0;
            double den = 0.0;
            for (double[] point : pz) {
                double w = weightAt(weights, point[0]);
                double[] sw = multiply(firResponse(sz, point[0]), cascadeResponse(shape, point[0]));
                num += w * (sw[0] * point[1] + sw[1] * point[2]);
                den += w * (sw[0] * sw[0] + sw[1] * sw[1]);
            }
            double gain = den > 0 ? -num / den : 0.0;
            double gainDb = gain > 0 ? toDb(gain) : minDb;
            int gainStatus = 0;
            if (gainDb > maxDb) {
                gainStatus = 3;
                gainDb = maxDb;
            } else if (gainDb < minDb) {
                gainStatus = 2;
                gainDb = minDb;
            }
            int tableNo = (int) Math.round((gainDb - minDb) / stepDb);
            gainDb = minDb + tableNo * stepDb;
            double g = Math.pow(10.0, gainDb / 20.0);

            double residualNew = 0.0;
            double residualOld = 0.0;
            try (PrintWriter perfNew = new PrintWriter(new FileWriter(performanceNewPath, false));
                 PrintWriter perfOld = new PrintWriter(new FileWriter(performanceOldPath, false))) {
                perfNew.println("frequency,residual_db");
                perfOld.println("frequency,residual_db");
                for (double[] point : pz) {
                    double w = weightAt(weights, point[0]);
                    double[] sw = multiply(firResponse(sz, point[0]), cascadeResponse(shape, point[0]));
                    double newDb = toDb(Math.hypot(point[1] + g * sw[0], point[2] + g * sw[1]));
                    double oldDb = toDb(Math.hypot(point[1] + sw[0], point[2] + sw[1]));
                    residualNew += w * Math.pow(10.0, newDb / 10.0);
                    residualOld += w * Math.pow(10.0, oldDb / 10.0);
                    perfNew.printf(Locale.US, "%.3f,%.4f%n", point[0], newDb);
                    perfOld.printf(Locale.US, "%.3f,%.4f%n", point[0], oldDb);
                }
            }
            // A gain that is not positive means the filter shape cannot cancel this path.
            int status = gain > 0 && residualNew < residualOld ? 0 : 2;
            int threshold = uuThreshold >= 0 ? uuThreshold : p.get("uu_threshold").intValue();

            byte[] coef = toCoefBytes(shape, g, gainDb);
            writeCoef(bqCoefPath, shape, g);
            writeFreqResp(freqRespPath, shape, g, freqPoints);
            try (PrintWriter log = new PrintWriter(new FileWriter(logPath, false))) {
                log.printf(Locale.US, "channels=%d order=%d mode=%d ff=%d budMode=%d check=%d gainLevel=%.2f earTip=%.2f%n",
                        channelCount, filterOrder, ancMode, ffCount, budMode, checkStatus, gainLevel, earTipLevel);
                log.printf(Locale.US, "gain=%.4f dB (table %d, status %d) residual new=%.6g old=%.6g status=%d uu=%d%n",
                        gainDb, tableNo, gainStatus, residualNew, residualOld, status, threshold);
            }
            return new Object[]{status, threshold, coef, gainDb, tableNo};
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The filter shape of wzBestFilterPath at 0 dB: writes its coefficients and response and returns
     * {coefficient bytes}.
     */
    public static Object[] getDefaultAncCoef(int channelCount, int filterOrder, int ancMode, String wzBestFilterPath,
                                             String bqCoefPath, int freqPoints, String freqRespPath) {
        try {
            double[][] shape = readBiquads(wzBestFilterPath);
            writeCoef(bqCoefPath, shape, 1.0);
            writeFreqResp(freqRespPath, shape, 1.0, freqPoints);
            return new Object[]{toCoefBytes(shape, 1.0, 0.0)};
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static Map<String, Double> readParams(String path) throws IOException {
        Map<String, Double> p = new HashMap<>();
        for (String line : readLines(path)) {
            String[] parts = line.split("[\\s=]+");
            if (parts.length != 2) {
                throw new NumberFormatException("bad line: " + line);
            }
            p.put(parts[0], Double.parseDouble(parts[1]));
        }
        return p;
    }

    static List<String> readLines(String path) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = in.readLine()) != null) {
                int hash = line.indexOf('#');
                if (hash >= 0) {
                    line = line.substring(0, hash);
                }
                line = line.trim();
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    static double[] readFir(String path) throws IOException {
        List<String> lines = readLines(path);
        if (lines.isEmpty()) {
            return new double[0];
        }
        int count = Integer.parseInt(lines.get(0).split("\\s+")[0]);
        double[] taps = new double[Math.min(count, lines.size() - 1)];
        for (int i = 0; i < taps.length; i++) {
            taps[i] = Double.parseDouble(lines.get(i + 1));
        }
        return taps;
    }

    static double[][] readBiquads(String path) throws IOException {
        List<String> lines = readLines(path);
        if (lines.size() < BIQUADS) {
            throw new IOException("need " + BIQUADS + " biquads in " + path);
        }
        double[][] q = new double[BIQUADS][5];
        for (int i = 0; i < BIQUADS; i++) {
            String[] parts = lines.get(i).split("\\s+");
            for (int j = 0; j < 5; j++) {
                q[i][j] = Double.parseDouble(parts[j]);
            }
        }
        return q;
    }

    static List<double[]> readComplex(String path) throws IOException {
        List<double[]> points = new ArrayList<>();
        for (String line : readLines(path)) {
            String[] parts = line.split("\\s+");
            points.add(new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2])});
        }
        return points;
    }

    static Map<Double, Double> readPairs(String path) throws IOException {
        Map<Double, Double> pairs = new HashMap<>();
        if (path == null || !new File(path).exists()) {
            return pairs;
        }
        for (String line : readLines(path)) {
            String[] parts = line.split("\\s+");
            if (parts.length >= 2) {
                pairs.put(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
            }
        }
        return pairs;
    }

    static double[] readNumbers(String path) throws IOException {
        if (path == null || !new File(path).exists()) {
            return new double[0];
        }
        List<Double> values = new ArrayList<>();
        for (String line : readLines(path)) {
            for (String part : line.split("\\s+")) {
                values.add(Double.parseDouble(part));
            }
        }
        double[] out = new double[values.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = values.get(i);
        }
        return out;
    }

    static double weightAt(Map<Double, Double> weights, double f) {
        double best = 1.0;
        double distance = Double.MAX_VALUE;
        for (Map.Entry<Double, Double> e : weights.entrySet()) {
            double d = Math.abs(e.getKey() - f);
            if (d < distance) {
                distance = d;
                best = e.getValue();
            }
        }
        return best;
    }

    /** POINTS frequencies spaced evenly on a log scale over the parameter band. */
    static double[] bandPoints() {
        double low = params.get("freq_low");
        double high = params.get("freq_high");
        double[] f = new double[POINTS];
        for (int i = 0; i < POINTS; i++) {
            f[i] = low * Math.pow(high / low, i / (double) (POINTS - 1));
        }
        return f;
    }

    static double[] firResponse(double[] taps, double f) {
        double w = 2.0 * Math.PI * f / SAMPLE_RATE;
        double re = 0.0;
        double im = 0.0;
        for (int n = 0; n < taps.length; n++) {
            re += taps[n] * Math.cos(w * n);
            im -= taps[n] * Math.sin(w * n);
        }
        return new double[]{re, im};
    }

    static double[] cascadeResponse(double[][] biquads, double f) {
        double w = 2.0 * Math.PI * f / SAMPLE_RATE;
        double re = 1.0;
        double im = 0.0;
        for (double[] q : biquads) {
            double nRe = q[0] + q[1] * Math.cos(w) + q[2] * Math.cos(2 * w);
            double nIm = -q[1] * Math.sin(w) - q[2] * Math.sin(2 * w);
            double dRe = 1.0 + q[3] * Math.cos(w) + q[4] * Math.cos(2 * w);
            double dIm = -q[3] * Math.sin(w) - q[4] * Math.sin(2 * w);
            double[] quotient = divide(new double[]{nRe, nIm}, new double[]{dRe, dIm});
            double[] product = multiply(new double[]{re, im}, quotient);
            re = product[0];
            im = product[1];
        }
        return new double[]{re, im};
    }

    static double[] multiply(double[] a, double[] b) {
        return new double[]{a[0] * b[0] - a[1] * b[1], a[0] * b[1] + a[1] * b[0]};
    }

    static double[] divide(double[] a, double[] b) {
        double den = b[0] * b[0] + b[1] * b[1];
        return new double[]{(a[0] * b[0] + a[1] * b[1]) / den, (a[1] * b[0] - a[0] * b[1]) / den};
    }

    /** The gain is applied to the numerator of the first biquad. */
    static byte[] toCoefBytes(double[][] shape, double gain, double gainDb) {
        byte[] out = new byte[4 + BIQUADS * 20 + 4];
        out[0] = (byte) BIQUADS;
        int o = 4;
        for (int i = 0; i < BIQUADS; i++) {
            for (int j = 0; j < 5; j++) {
                double value = shape[i][j] * (i == 0 && j < 3 ? gain : 1.0);
                putInt(out, o, (int) Math.round(value * Q28));
                o += 4;
            }
        }
        putInt(out, o, (int) Math.round(gainDb * 100));
        return out;
    }

    static void putInt(byte[] out, int offset, int value) {
        out[offset] = (byte) value;
        out[offset + 1] = (byte) (value >> 8);
        out[offset + 2] = (byte) (value >> 16);
        out[offset + 3] = (byte) (value >> 24);
    }

    static void writeCoef(String path, double[][] shape, double gain) throws IOException {
        try (PrintWriter out = new PrintWriter(new FileWriter(path, false))) {
            for (int i = 0; i < BIQUADS; i++) {
                double k = i == 0 ? gain : 1.0;
                out.printf(Locale.US, "%.10f %.10f %.10f %.10f %.10f%n",
                        shape[i][0] * k, shape[i][1] * k, shape[i][2] * k, shape[i][3], shape[i][4]);
            }
        }
    }

    static void writeFreqResp(String path, double[][] shape, double gain, int points) throws IOException {
        try (PrintWriter out = new PrintWriter(new FileWriter(path, false))) {
            for (int i = 0; i < points; i++) {
                double f = (SAMPLE_RATE / 2.0) * i / points;
                double[] h = cascadeResponse(shape, f);
                out.printf(Locale.US, "%.3f %.4f%n", f, toDb(gain * Math.hypot(h[0], h[1])));
            }
        }
    }

    static double toDb(double magnitude) {
        return 20.0 * Math.log10(Math.max(magnitude, 1e-12));
    }
}
