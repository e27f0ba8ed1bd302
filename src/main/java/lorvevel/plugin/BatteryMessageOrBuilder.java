/*
 * Builds Peq$PeqData messages through chained setters, each of which first copies the instance if
 * needed, then writes one string field and returns the builder.
 */
package lorvevel.plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.velveza.lorvevel_dellaudio_plugin.Peq$PeqData;

/**
 * Builder of Peq PeqData (a class extending Builder, not an interface).
 */
public final class BatteryMessageOrBuilder extends
    GeneratedMessageLite.Builder<Peq$PeqData, BatteryMessageOrBuilder> implements
    com.google.protobuf.MessageLiteOrBuilder {

  public BatteryMessageOrBuilder(Peq$PeqData defaultInstance) {
    super(defaultInstance);
  }

  public BatteryMessageOrBuilder setPresetEqCount(String value) {
    // copyOnWrite must run before the write so that the change lands on this builder's own mutable
    // copy, not on the default instance or a message already built from it.
    copyOnWrite();
    Peq$PeqData.applyPresetEqCount(instance, value);
    return this;
  }

  public BatteryMessageOrBuilder setCustomizedEqCount(String value) {
    copyOnWrite();
    Peq$PeqData.applyCustomizedEqCount(instance, value);
    return this;
  }

  public BatteryMessageOrBuilder setRunningEqIndex(String value) {
    copyOnWrite();
    Peq$PeqData.applyRunningEqIndex(instance, value);
    return this;
  }
}
