package lorvevel.plugin;

import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.GeneratedMessageLite;
import com.velveza.lorvevel_dellaudio_plugin.Device$SideToneData;

/**
 * Builder for a generated lite message.
 * The message is Device SideToneData.
 */
public final class ProtoMessageY extends GeneratedMessageLite.Builder<Device$SideToneData, ProtoMessageY> implements MessageLiteOrBuilder {
    /**
     * Hands the default instance straight to GeneratedMessageLite.Builder; no other state here.
     */
    public ProtoMessageY(Device$SideToneData defaultInstance) {
        super(defaultInstance);
    }

    /**
     * Sets isEnable.
     */
    public ProtoMessageY setOn(boolean value) {
        copyOnWrite();
        Device$SideToneData.assignIsEnable(instance, value);
        return this;
    }

    /**
     * Sets sideToneLevel.
     */
    public ProtoMessageY setLevel(int value) {
        copyOnWrite();
        Device$SideToneData.assignSideToneLevel(instance, value);
        return this;
    }
}
