package lorvevel.plugin;

import com.google.protobuf.Internal;

/**
 * Looks up a value by number in one of the event enums, chosen by kind.
 */
public final class ProtoEnumLookup implements Internal.EnumLiteMap<Internal.EnumLite> {
    public final int kind;

    public ProtoEnumLookup(int kind) {
        this.kind = kind;
    }

    @Override
    public final Internal.EnumLite findValueByNumber(int number) {
        // Kind 0 selects EventId and 1 selects EventSource. Every other kind falls through to
        // EventStatus.
        switch (this.kind) {
            case 0:
                return EventId.forNumber(number);
            case 1:
                return EventSource.forNumber(number);
            default:
                return EventStatus.forNumber(number);
        }
    }
}
