package lorvevel.plugin;

import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.GeneratedMessageLite;
import com.velveza.lorvevel_dellaudio_plugin.Device$ResetResponse;

/**
 * Builder for a generated lite message.
 */
public final class ProtoMessageX extends GeneratedMessageLite.Builder<Device$ResetResponse, ProtoMessageX> implements MessageLiteOrBuilder {
    /**
     * Hands the default instance straight to GeneratedMessageLite.Builder; no other state here.
     */
    public ProtoMessageX(Device$ResetResponse defaultInstance) {
        super(defaultInstance);
    }
}
