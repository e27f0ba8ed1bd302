package lorvevel.plugin;

import com.google.protobuf.a1_2;
import com.google.protobuf.x2_2;

/**
 * Default map entry with a string key and a bytes value.
 */
public abstract class StringEntryDefaults {
    public static final a1_2 DEFAULT_ENTRY;

    static {
        // Key is STRING defaulting to the empty string; value is BYTES with its default from
        // s_2.c.
        x2_2 stringField = x2_2.STRING;
        x2_2 bytesField = x2_2.BYTES;
        com.google.protobuf.r_2 protoAdapter = com.google.protobuf.s_2.c;
        DEFAULT_ENTRY = new a1_2(stringField, "", bytesField, protoAdapter);
    }
}
