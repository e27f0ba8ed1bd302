package util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte helpers shared by every layer. Frames are little-endian: the writers return the low byte
 * first, and the two-byte readers take (high, low), e.g. bytesToInt(packet[5], packet[4]) for the
 * command id at bytes 4-5. Hex text is upper case, two digits per byte.
 */
public final class ByteUtils {

    /** Upper-case hex digits. */
    public static final char[] hexChars = "0123456789ABCDEF".toCharArray();

    private ByteUtils() {
    }

    // ---- numbers to bytes (little-endian) ----

    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF)};
    }

    public static byte[] toShortBytes(short value) {
        return shortToBytes(value);
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF),
                (byte) ((value >> 16) & 0xFF), (byte) ((value >> 24) & 0xFF)};
    }

    public static byte[] toIntBytes(int value) {
        return intToBytes(value);
    }

    /** Four-byte little-endian length in front of a variable-length field. */
    public static byte[] lengthPrefix(int length) {
        return intToBytes(length);
    }

    // ---- bytes to numbers ----

    /** Unsigned 16-bit value of (high, low). */
    public static int bytesToInt(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /** Little-endian value of up to four bytes, e.g. {0x00, 0x10, 0x00, 0x00} gives 4096. */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (int i = Math.min(bytes.length, 4) - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    public static short bytesToShort(byte high, byte low) {
        return (short) bytesToInt(high, low);
    }

    public static int combineBytes(byte high, byte low) {
        return bytesToInt(high, low);
    }

    public static int toInt(byte high, byte low) {
        return bytesToInt(high, low);
    }

    public static int toUnsignedShort(byte high, byte low) {
        return bytesToInt(high, low);
    }

    public static short toShort(byte high, byte low) {
        return bytesToShort(high, low);
    }

    public static short toShortValue(byte high, byte low) {
        return bytesToShort(high, low);
    }

    /** IEEE 754 float from its four bytes, most significant first. */
    public static float toFloat(byte b3, byte b2, byte b1, byte b0) {
        return Float.intBitsToFloat(((b3 & 0xFF) << 24) | ((b2 & 0xFF) << 16) | ((b1 & 0xFF) << 8) | (b0 & 0xFF));
    }

    // ---- hex text ----

    public static String byteToHex(byte b) {
        return new String(new char[]{hexChars[(b >> 4) & 0x0F], hexChars[b & 0x0F]});
    }

    public static String byteToString(byte b) {
        return byteToHex(b);
    }

    public static String format(byte b) {
        return byteToHex(b);
    }

    public static String formatByte(byte b) {
        return byteToHex(b);
    }

    public static String toText(byte b) {
        return byteToHex(b);
    }

    public static String statusToString(byte b) {
        return byteToHex(b);
    }

    public static String toHexByte(byte b) {
        return byteToHex(b);
    }

    public static String toHexString(byte b) {
        return byteToHex(b);
    }

    /** Four hex digits of a 16-bit value, e.g. 0x0E16 gives "0E16". */
    public static String shortToHex(short value) {
        return byteToHex((byte) (value >> 8)) + byteToHex((byte) value);
    }

    public static String toHexShort(short value) {
        return shortToHex(value);
    }

    /** Hex of every byte in order, joined by separator, e.g. (":", {0x0A, 0xFF}) gives "0A:FF". */
    public static String toHexString(String separator, byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(byteToHex(bytes[i]));
        }
        return sb.toString();
    }

    public static String toHexString(byte[] bytes) {
        return toHexString("", bytes);
    }

    public static String bytesToHex(String separator, byte[] bytes) {
        return toHexString(separator, bytes);
    }

    public static String bytesToHex(byte[] bytes) {
        return toHexString("", bytes);
    }

    /** Hex text of the bytes (used for logging raw values). */
    public static String bytesToString(String separator, byte[] bytes) {
        return toHexString(separator, bytes);
    }

    public static String formatBytes(String separator, byte[] bytes) {
        return toHexString(separator, bytes);
    }

    public static String formatBytes(byte[] bytes) {
        return toHexString("", bytes);
    }

    public static String prefixHex(String separator, byte[] bytes) {
        return toHexString(separator, bytes);
    }

    public static String getHexString(byte[] bytes, String separator) {
        return toHexString(separator, bytes);
    }

    public static String toHex(byte[] bytes) {
        return toHexString("", bytes);
    }

    public static String bytesToHexText(byte[] bytes) {
        return toHexString("", bytes);
    }

    // ---- text ----

    /** The bytes as UTF-8 text (device names, versions); the zero padding of a fixed-size field is dropped. */
    public static String bytesToString(byte[] bytes) {
        int length = bytes.length;
        while (length > 0 && bytes[length - 1] == 0) {
            length--;
        }
        return new String(bytes, 0, length, StandardCharsets.UTF_8);
    }

    public static String bytesToText(byte[] bytes) {
        return bytesToString(bytes);
    }

    /** Text whose bytes are written as hex digits, e.g. "312E30" gives "1.0". */
    public static String hexToText(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytesToString(bytes);
    }

    public static String hexToString(String hex) {
        return hexToText(hex);
    }

    /** UTF-8 bytes of the text. */
    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    // ---- key map data ----

    /** The raw key-map entry bytes, as the key-map parsers take them. */
    public static byte[] decode(byte[] data) {
        return Arrays.copyOf(data, data.length);
    }

    public static byte[] decodeBytes(byte[] data) {
        return decode(data);
    }

    public static byte[] parseKeyEntries(byte[] data) {
        return decode(data);
    }
}
