package lorvevel.plugin;

import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.GeneratedMessageLite;

/**
 * Builder for a generated lite message.
 */
public final class ProtoMessageT extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    /**
     * Hands the default instance straight to GeneratedMessageLite.Builder; no other state here.
     */
    public ProtoMessageT(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}
