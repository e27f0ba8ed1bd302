package util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import nvr.NvrEntry;

/**
 * Parser of an NVR file: one NV key per line, the key id in hex, then its data as hex bytes
 * (separated by spaces or not), the two parts separated by white space, ':' or '='. Empty lines
 * and lines starting with '#' are skipped. entries stays null when the file cannot be read or
 * holds no key.
 */
public final class Dispatcher {
    public final String path;
    public ArrayList<NvrEntry> entries;

    public Dispatcher(String path) {
        this.path = path;
    }

    public final void parse() {
        ArrayList<NvrEntry> parsed = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("[\\s:=]+", 2);
                String hex = parts.length > 1 ? parts[1].replaceAll("[\\s:=]", "") : "";
                if (hex.length() % 2 != 0) {
                    throw new IllegalArgumentException("odd hex data for key " + parts[0]);
                }
                byte[] data = new byte[hex.length() / 2];
                for (int i = 0; i < data.length; i++) {
                    data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
                parsed.add(new NvrEntry(parts[0], data));
            }
        } catch (Exception e) {
            entries = null;
            return;
        }
        entries = parsed.isEmpty() ? null : parsed;
    }
}
