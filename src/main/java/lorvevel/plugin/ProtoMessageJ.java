/*
 * Protobuf-lite builder with no fields or methods of its own; the default instance goes straight
 * to the superclass.
 */
package lorvevel.plugin;

import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.GeneratedMessageLite;

public final class ProtoMessageJ extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public ProtoMessageJ(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}
