package logging;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import java.util.HashMap;
import java.util.List;

import util.ByteUtils;

/**
 * Small helpers the stages, managers and controls share to build log lines, hex dumps, byte
 * lists and result messages. Values are appended as they are (a byte prints as its signed
 * decimal value); byte arrays print as hex through ByteUtils.toHexString(separator, bytes).
 */
public final class LogHelper {

    private LogHelper() {
    }

    // ---- byte lists: add one byte and return the next index ----

    public static int appendByte(byte b, List<Byte> bytes, int index, int step) {
        bytes.add(b);
        return index + step;
    }

    public static int addByte(byte b, List<Byte> bytes, int index, int step) {
        return appendByte(b, bytes, index, step);
    }

    public static int addAndAdvance(byte b, List<Byte> bytes, int index, int step) {
        return appendByte(b, bytes, index, step);
    }

    // ---- hex dumps: builder + hex of the bytes ----

    public static String appendBytes(byte[] data, String separator, StringBuilder sb) {
        sb.append(ByteUtils.toHexString(separator, data));
        return sb.toString();
    }

    public static String appendHex(byte[] data, String separator, StringBuilder sb) {
        return appendBytes(data, separator, sb);
    }

    public static String appendPacket(byte[] data, String separator, StringBuilder sb) {
        return appendBytes(data, separator, sb);
    }

    public static String bytesToString(byte[] data, String separator, StringBuilder sb) {
        return appendBytes(data, separator, sb);
    }

    public static String dumpPacket(byte[] data, String separator, StringBuilder sb) {
        return appendBytes(data, separator, sb);
    }

    /** Logs builder + hex of the bytes. */
    public static void logBytes(byte[] data, String separator, StringBuilder sb, LorvevelLogger logger, String tag) {
        logger.d(tag, appendBytes(data, separator, sb));
    }

    public static void logHex(byte[] data, String separator, StringBuilder sb, LorvevelLogger logger, String tag) {
        logBytes(data, separator, sb, logger, tag);
    }

    public static void logHexValue(byte[] data, String separator, StringBuilder sb, LorvevelLogger logger, String tag) {
        logBytes(data, separator, sb, logger, tag);
    }

    public static void logPacket(byte[] data, String separator, StringBuilder sb, LorvevelLogger logger, String tag) {
        logBytes(data, separator, sb, logger, tag);
    }

    public static void logBytesWithBuilder(byte[] data, String separator, StringBuilder sb, LorvevelLogger logger, String tag) {
        logBytes(data, separator, sb, logger, tag);
    }

    public static void appendBytesAndLog(byte[] data, String separator, StringBuilder sb, LorvevelLogger logger, String tag) {
        logBytes(data, separator, sb, logger, tag);
    }

    public static void logAppendedBytes(byte[] data, String separator, StringBuilder sb, LorvevelLogger logger, String tag) {
        logBytes(data, separator, sb, logger, tag);
    }

    /** builder + relay + text + hex, e.g. "MmiStageGetKeyMap " + "Relay" + " resp packet: " + "055B...". */
    public static String appendHexMessage(StringBuilder sb, String relay, String text, byte[] data, String separator) {
        sb.append(relay).append(text);
        return appendBytes(data, separator, sb);
    }

    public static String buildPacketText(StringBuilder sb, String relay, String text, byte[] data, String separator) {
        return appendHexMessage(sb, relay, text, data, separator);
    }

    public static String formatPacket(StringBuilder sb, String relay, String text, byte[] data, String separator) {
        return appendHexMessage(sb, relay, text, data, separator);
    }

    public static String packetMessage(StringBuilder sb, String relay, String text, byte[] data, String separator) {
        return appendHexMessage(sb, relay, text, data, separator);
    }

    public static String formatBytes(StringBuilder sb, String relay, String text, byte[] data, String separator) {
        return appendHexMessage(sb, relay, text, data, separator);
    }

    // ---- builder + relay + text + value ----

    public static String append(StringBuilder sb, String relay, String text, Object value) {
        sb.append(relay).append(text).append(value);
        return sb.toString();
    }

    public static String appendValue(StringBuilder sb, String relay, String text, Object value) {
        return append(sb, relay, text, value);
    }

    public static String build(StringBuilder sb, String relay, String text, Object value) {
        return append(sb, relay, text, value);
    }

    public static String compose(StringBuilder sb, String relay, String text, Object value) {
        return append(sb, relay, text, value);
    }

    public static String concat(StringBuilder sb, String relay, String text, Object value) {
        return append(sb, relay, text, value);
    }

    public static String join(StringBuilder sb, String relay, String text, Object value) {
        return append(sb, relay, text, value);
    }

    // ---- prefix + value (value first in the argument list) ----

    public static String concat(Object value, String prefix) {
        return prefix + value;
    }

    public static String concatInt(Object value, String prefix) {
        return concat(value, prefix);
    }

    public static String format(Object value, String prefix) {
        return concat(value, prefix);
    }

    public static String formatInt(Object value, String prefix) {
        return concat(value, prefix);
    }

    public static String formatMessage(Object value, String prefix) {
        return concat(value, prefix);
    }

    public static String appendInt(Object value, String prefix) {
        return concat(value, prefix);
    }

    public static String appendValue(Object value, String prefix) {
        return concat(value, prefix);
    }

    public static String buildStatusText(Object value, String prefix) {
        return concat(value, prefix);
    }

    public static String statusMessage(Object value, String prefix) {
        return concat(value, prefix);
    }

    public static String prefixed(Object value, String prefix) {
        return concat(value, prefix);
    }

    public static String prefixByte(Object value, String prefix) {
        return concat(value, prefix);
    }

    // ---- two strings ----

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat2(String first, String second) {
        return first + second;
    }

    public static String format(String first, String second) {
        return first + second;
    }

    // ---- before + value + after ----

    public static String concat(String before, Object value, String after) {
        return before + value + after;
    }

    public static String concat3(String before, Object value, String after) {
        return concat(before, value, after);
    }

    public static String join(String before, Object value, String after) {
        return concat(before, value, after);
    }

    public static String wrapInt(String before, Object value, String after) {
        return concat(before, value, after);
    }

    /** A builder holding before + value + after, for the caller to extend. */
    public static StringBuilder build(String before, Object value, String after) {
        StringBuilder sb = new StringBuilder(before);
        sb.append(value).append(after);
        return sb;
    }

    public static StringBuilder builderOf(String before, Object value, String after) {
        return build(before, value, after);
    }

    public static StringBuilder builderWithInt(String before, Object value, String after) {
        return build(before, value, after);
    }

    public static StringBuilder newBuilder(String before, Object value, String after) {
        return build(before, value, after);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    // ---- two values: firstLabel + first + secondLabel + second ----

    public static String pairMessage(Object first, Object second, String firstLabel, String secondLabel) {
        return firstLabel + first + secondLabel + second;
    }

    public static String formatTwoBytes(Object first, Object second, String firstLabel, String secondLabel) {
        return pairMessage(first, second, firstLabel, secondLabel);
    }

    public static String concatBytes(Object first, Object second, String firstLabel, String secondLabel) {
        return pairMessage(first, second, firstLabel, secondLabel);
    }

    public static String formatPair(Object first, Object second, String firstLabel, String secondLabel) {
        return pairMessage(first, second, firstLabel, secondLabel);
    }

    public static String formatBatteryLog(Object first, Object second, String firstLabel, String secondLabel) {
        return pairMessage(first, second, firstLabel, secondLabel);
    }

    // ---- log prefix + value ----

    public static void logValue(String prefix, Object value, LorvevelLogger logger, String tag) {
        logger.d(tag, prefix + value);
    }

    public static void logInt(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void logShort(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void logText(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void logWithInt(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void logWithValue(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void logWithByte(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void logNextCount(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void concatAndLog(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void logConcat(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void logError(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void logWithPrefix(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void logStringMessage(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    public static void logIntVariable(String prefix, Object value, LorvevelLogger logger, String tag) {
        logValue(prefix, value, logger, tag);
    }

    // ---- log builder + value ----

    public static void appendAndLog(StringBuilder sb, Object value, LorvevelLogger logger, String tag) {
        sb.append(value);
        logger.d(tag, sb.toString());
    }

    public static void appendAndLogBoolean(StringBuilder sb, Object value, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    public static void appendAndLogInt(StringBuilder sb, Object value, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    public static void appendBooleanAndLog(StringBuilder sb, Object value, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    public static void appendIntAndLog(StringBuilder sb, Object value, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    public static void logAppendBoolean(StringBuilder sb, Object value, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    public static void logBool(StringBuilder sb, Object value, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    public static void logBoolean(StringBuilder sb, Object value, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    public static void logBooleanVariable(StringBuilder sb, Object value, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    public static void logFlag(StringBuilder sb, Object value, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    public static void logInt(StringBuilder sb, Object value, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    public static void logInteger(StringBuilder sb, Object value, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    public static void logIntValue(StringBuilder sb, Object value, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    public static void logIntWithBuilder(StringBuilder sb, Object value, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    public static void logNumber(StringBuilder sb, Object value, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    public static void logCounter(StringBuilder sb, Object value, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    public static void logVariable(StringBuilder sb, Object value, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    public static void logWithBoolean(StringBuilder sb, Object value, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    public static void logWithByte(StringBuilder sb, Object value, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    // ---- log value + builder (value first in the argument list) ----

    public static void appendStatus(Object value, StringBuilder sb, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    public static void appendByteAndLog(Object value, StringBuilder sb, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    public static void logAppendByte(Object value, StringBuilder sb, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    public static void logAppendedByte(Object value, StringBuilder sb, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    public static void logByte(Object value, StringBuilder sb, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    public static void logByteWithBuilder(Object value, StringBuilder sb, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    public static void logRoleGesture(Object value, StringBuilder sb, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    public static void logStatus(Object value, StringBuilder sb, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    public static void logWithByte(Object value, StringBuilder sb, LorvevelLogger logger, String tag) {
        appendAndLog(sb, value, logger, tag);
    }

    // ---- log a line, then hand back a new result message or parameter map ----

    public static LorvevelBaseMsg newMsgWithLog(LorvevelLogger logger, String tag, String msg) {
        logger.d(tag, msg);
        return new LorvevelBaseMsg();
    }

    public static LorvevelBaseMsg createMessage(LorvevelLogger logger, String tag, String msg) {
        return newMsgWithLog(logger, tag, msg);
    }

    public static LorvevelBaseMsg createMsg(LorvevelLogger logger, String tag, String msg) {
        return newMsgWithLog(logger, tag, msg);
    }

    public static LorvevelBaseMsg logAndCreateMsg(LorvevelLogger logger, String tag, String msg) {
        return newMsgWithLog(logger, tag, msg);
    }

    public static LorvevelBaseMsg newLoggedMsg(LorvevelLogger logger, String tag, String msg) {
        return newMsgWithLog(logger, tag, msg);
    }

    public static <K, V> HashMap<K, V> newMapWithLog(LorvevelLogger logger, String tag, String msg) {
        logger.d(tag, msg);
        return new HashMap<>();
    }

    public static <K, V> HashMap<K, V> createParamMap(LorvevelLogger logger, String tag, String msg) {
        return newMapWithLog(logger, tag, msg);
    }

    public static <K, V> HashMap<K, V> logAndCreateMap(LorvevelLogger logger, String tag, String msg) {
        return newMapWithLog(logger, tag, msg);
    }

    public static <K, V> HashMap<K, V> logAndNewMap(LorvevelLogger logger, String tag, String msg) {
        return newMapWithLog(logger, tag, msg);
    }

    // ---- fill a result message: id and content ----

    public static void fillMessage(LorvevelBaseMsg msg, LorvevelMessageID id, Object content) {
        msg.setMessageId(id);
        msg.setMsgContent(content);
    }

    public static void fillMsg(LorvevelBaseMsg msg, LorvevelMessageID id, Object content) {
        fillMessage(msg, id, content);
    }

    /** An index value (a byte read from the device) is reported as an Integer, as its set reports it. */
    public static void fillIdValue(LorvevelBaseMsg msg, LorvevelMessageID id, int content) {
        fillMessage(msg, id, content);
    }

    public static void putValue(LorvevelBaseMsg msg, LorvevelMessageID id, Object content) {
        fillMessage(msg, id, content);
    }

    public static void setIdAndContent(LorvevelBaseMsg msg, LorvevelMessageID id, Object content) {
        fillMessage(msg, id, content);
    }
}
