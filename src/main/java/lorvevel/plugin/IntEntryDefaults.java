package lorvevel.plugin;

import com.google.protobuf.ByteString;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.WireFormat;

/**
 * Default map entry with an int key and a bytes value.
 */
public abstract class IntEntryDefaults {
    public static final MapEntryLite<Integer, ByteString> DEFAULT_ENTRY;

    static {
        // Key is INT32 with default 0; value is BYTES with its default taken from ByteString.EMPTY.
        WireFormat.FieldType intType = WireFormat.FieldType.INT32;
        Integer valueOf = 0;
        WireFormat.FieldType bytesField = WireFormat.FieldType.BYTES;
        ByteString protoAdapter = ByteString.EMPTY;
        DEFAULT_ENTRY = MapEntryLite.newDefaultInstance(intType, valueOf, bytesField, protoAdapter);
    }
}
