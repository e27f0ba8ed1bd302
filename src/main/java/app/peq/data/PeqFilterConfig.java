package app.peq.data;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The UI data of a saved EQ: a mode byte, 4 reserved bytes, then 18 bytes per band (see PeqBand).
 * gain and autoRescale are not part of the UI data.
 */
public final class PeqFilterConfig {
    public static final int BAND_SIZE = 18;

    public double gain;
    public byte mode;
    public byte[] reserved = new byte[4];
    public boolean autoRescale;
    /** Passed to NativePeq.changeRescaleCofe after the coefficients are made. */
    public int rescaleCode = 0;
    public LorvevelLogger logger;
    public List<PeqBand> bands = new ArrayList<>();

    public PeqFilterConfig() {
    }

    /**
     * Reads the UI data as enqueueSaveUiData writes it; a trailing part shorter than a band is
     * ignored.
     */
    public PeqFilterConfig(byte[] data) {
        this.logger = LorvevelLogger.getInstance();
        this.mode = data[0];
        this.reserved = Arrays.copyOfRange(data, 1, 5);
        for (int offset = 5; offset + BAND_SIZE <= data.length; offset += BAND_SIZE) {
            PeqBand band = new PeqBand(data[offset + 1], PeqBand.bytesToFloat(data, offset + 2),
                    PeqBand.bytesToFloat(data, offset + 10), PeqBand.bytesToFloat(data, offset + 6), data[offset]);
            // Q is taken as stored, not worked out again from frequency and bandwidth.
            band.q = PeqBand.bytesToFloat(data, offset + 14);
            band.qBytes = Arrays.copyOfRange(data, offset + 14, offset + 18);
            this.bands.add(band);
        }
    }

    public final String describe() {
        StringBuilder sb = new StringBuilder("PeqFilterConfig mode: ").append(this.mode).append(", bands: ").append(this.bands.size());
        for (PeqBand band : this.bands) {
            sb.append("; [").append(band.enabled).append(", type ").append(band.type).append(", freq ").append(band.freq)
                    .append(", gain ").append(band.gain).append(", bw ").append(band.bw).append(", q ").append(band.q).append(']');
        }
        return sb.toString();
    }
}
