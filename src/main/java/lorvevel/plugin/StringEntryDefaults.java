package lorvevel.plugin;

import com.google.protobuf.ByteString;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.WireFormat;

/**
 * Default map entry with a string key and a bytes value.
 */
public abstract class StringEntryDefaults {
    public static final MapEntryLite<String, ByteString> DEFAULT_ENTRY;

    static {
        // Key is STRING defaulting to the empty string; value is BYTES with its default from
        // ByteString.EMPTY.
        WireFormat.FieldType stringField = WireFormat.FieldType.STRING;
        WireFormat.FieldType bytesField = WireFormat.FieldType.BYTES;
        ByteString protoAdapter = ByteString.EMPTY;
        DEFAULT_ENTRY = MapEntryLite.newDefaultInstance(stringField, "", bytesField, protoAdapter);
    }
}
