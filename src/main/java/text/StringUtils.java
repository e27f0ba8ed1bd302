package text;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers: splitting on literal delimiters, padding a hex digest and blank checks.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Splits text at every occurrence of any of the delimiters (taken literally, the earliest
     * match wins). Empty parts are kept, e.g. "AA::BB" split on ":" gives ["AA", "", "BB"].
     */
    public static List<String> split(String text, String[] delimiters) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        int index = 0;
        while (index <= text.length()) {
            String found = null;
            for (String delimiter : delimiters) {
                if (!delimiter.isEmpty() && text.startsWith(delimiter, index)) {
                    found = delimiter;
                    break;
                }
            }
            if (found != null) {
                parts.add(text.substring(start, index));
                index += found.length();
                start = index;
            } else {
                index++;
            }
        }
        parts.add(text.substring(start));
        return parts;
    }

    /**
     * Restores the leading zeros BigInteger.toString(16) drops from an MD5 digest, so the result
     * always has the digest's 32 hex digits.
     */
    public static String formatHexDigest(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = hex.length(); i < 32; i++) {
            sb.append('0');
        }
        return sb.append(hex).toString();
    }

    /** True for an empty string or one made only of whitespace. */
    public static boolean isBlank(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
