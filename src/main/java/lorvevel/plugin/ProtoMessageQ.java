package lorvevel.plugin;

import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.GeneratedMessageLite;
import com.velveza.lorvevel_dellaudio_plugin.Device$DeviceGeneral;

/**
 * Builder for a generated lite message.
 */
public final class ProtoMessageQ extends GeneratedMessageLite.Builder<Device$DeviceGeneral, ProtoMessageQ> implements MessageLiteOrBuilder {
    /**
     * Hands the default instance straight to GeneratedMessageLite.Builder; no other state here.
     */
    public ProtoMessageQ(Device$DeviceGeneral defaultInstance) {
        super(defaultInstance);
    }
}
