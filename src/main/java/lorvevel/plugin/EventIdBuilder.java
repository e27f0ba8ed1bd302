/*
 * A builder for LorvevelBluetooth$BluetoothDescriptor that only passes the default instance to the
 * base Builder and adds no setters.
 */
package lorvevel.plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$BluetoothDescriptor;

public final class EventIdBuilder extends
    GeneratedMessageLite.Builder<LorvevelBluetooth$BluetoothDescriptor, EventIdBuilder> implements
    EventIdBuilderOrBuilder {

  public EventIdBuilder(LorvevelBluetooth$BluetoothDescriptor defaultInstance) {
    super(defaultInstance);
  }
}
