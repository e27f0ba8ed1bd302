package codec;

import gesture.GestureEntry;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Converts between the key map an earbud keeps in NV and the gesture list the controls use.
 * <p>
 * An earbud stores its key actions as two-byte entries, gesture id then action id, with gesture
 * ids local to that earbud. In the gesture list the side is part of the id: local id * 2, plus 1
 * on the left earbud, so even ids are the right side's and odd ids the left side's.
 * <p>
 * Callers set isRelay (the partner earbud is the target, not the agent) and relayEnabled (the
 * agent is the right earbud) before each call.
 */
public final class KeyMapCodec {

    public static boolean isRelay = false;
    public static boolean relayEnabled = false;

    private KeyMapCodec() {
    }

    /**
     * Whether the earbud addressed by isRelay is the left one.
     */
    private static boolean targetIsLeft() {
        boolean agentIsRight = relayEnabled;
        return isRelay ? agentIsRight : !agentIsRight;
    }

    /**
     * The entries of the target earbud's own side, as local entries.
     */
    public static byte[] encodeKeyMap(ArrayList entries) {
        return encodeSide(entries, targetIsLeft());
    }

    /**
     * The entries of the other earbud's side, which the target keeps as its peer key map.
     */
    public static byte[] encodePeerKeyMap(ArrayList entries) {
        return encodeSide(entries, !targetIsLeft());
    }

    private static byte[] encodeSide(ArrayList entries, boolean left) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (entries == null) {
            return out.toByteArray();
        }
        int side = left ? 1 : 0;
        for (Object item : entries) {
            GestureEntry entry = (GestureEntry) item;
            if (entry.gestureId < 0 || entry.gestureId % 2 != side) {
                continue;
            }
            out.write(entry.gestureId / 2);
            out.write(entry.actionId);
        }
        return out.toByteArray();
    }

    /**
     * Reads the target earbud's NV entries into gesture list entries of its side. A trailing odd
     * byte is ignored.
     */
    public static ArrayList decodeEntries(byte[] data) {
        ArrayList<GestureEntry> list = new ArrayList<>();
        int side = targetIsLeft() ? 1 : 0;
        for (int i = 0; i + 1 < data.length; i += 2) {
            int localId = data[i] & 0xFF;
            int actionId = data[i + 1] & 0xFF;
            list.add(new GestureEntry(localId * 2 + side, actionId));
        }
        return list;
    }

    /**
     * Used when the target earbud has no key map stored: it then has no key actions set, so the
     * list is empty.
     */
    public static ArrayList defaultEntries() {
        return new ArrayList<GestureEntry>();
    }
}
