package lorvevel.plugin;

import com.google.protobuf.E0_2;
import com.google.protobuf.F0_2;

/**
 * Looks up a value by number in one of the event enums, chosen by kind.
 */
public final class ProtoEnumLookup implements F0_2 {
    public final int kind;

    public ProtoEnumLookup(int kind) {
        this.kind = kind;
    }

    @Override
    public final E0_2 a(int number) {
        // Kind 0 selects EventId and 1 selects EventSource. Every other kind falls through to
        // EventType.
        switch (this.kind) {
            case 0:
                return EventId.forNumber(number);
            case 1:
                return EventSource.forNumber(number);
            default:
                return EventType.forNumber(number);
        }
    }
}
