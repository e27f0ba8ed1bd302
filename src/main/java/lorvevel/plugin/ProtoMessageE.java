/*
 * Builds LorvevelBluetooth$BluetoothCharacteristic messages through the protobuf lite builder and
 * is typed as an EventIdOrBuilder.
 */
package lorvevel.plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$BluetoothCharacteristic;

/**
 * Builder for a generated lite message.
 */
public final class ProtoMessageE extends GeneratedMessageLite.Builder<LorvevelBluetooth$BluetoothCharacteristic, ProtoMessageE> implements EventIdOrBuilder {
    /**
     * Only passes the default instance to the base Builder; this class adds no fields or setters.
     */
    public ProtoMessageE(LorvevelBluetooth$BluetoothCharacteristic defaultInstance) {
        super(defaultInstance);
    }
}
