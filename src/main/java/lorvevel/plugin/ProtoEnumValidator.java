package lorvevel.plugin;

import com.google.protobuf.Internal;

/**
 * Checks whether a number is a known value of one of the event enums, chosen by kind.
 */
public final class ProtoEnumValidator implements Internal.EnumVerifier {
    /**
     * Shared instances for the three kinds, so callers need not construct their own.
     */
    public static final ProtoEnumValidator EVENT_ID_VALIDATOR = new ProtoEnumValidator(0);
    public static final ProtoEnumValidator EVENT_SOURCE_VALIDATOR = new ProtoEnumValidator(1);
    public static final ProtoEnumValidator EVENT_TYPE_VALIDATOR = new ProtoEnumValidator(2);
    public final int kind;

    public ProtoEnumValidator(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean isInRange(int number) {
        // A number is valid exactly when forNumber finds it. Kinds other than 0 and 1 check
        // EventStatus.
        switch (this.kind) {
            case 0:
                return EventId.forNumber(number) != null;
            case 1:
                return EventSource.forNumber(number) != null;
            default:
                return EventStatus.forNumber(number) != null;
        }
    }
}
