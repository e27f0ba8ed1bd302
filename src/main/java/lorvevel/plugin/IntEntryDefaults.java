package lorvevel.plugin;

import com.google.protobuf.a1_2;
import com.google.protobuf.x2_2;

/**
 * Default map entry with an int key and a bytes value.
 */
public abstract class IntEntryDefaults {
    public static final a1_2 DEFAULT_ENTRY;

    static {
        // Key is INT32 with default 0; value is BYTES with its default taken from s_2.c.
        x2_2 intType = x2_2.INT32;
        Integer valueOf = 0;
        x2_2 bytesField = x2_2.BYTES;
        com.google.protobuf.r_2 protoAdapter = com.google.protobuf.s_2.c;
        DEFAULT_ENTRY = new a1_2(intType, valueOf, bytesField, protoAdapter);
    }
}
