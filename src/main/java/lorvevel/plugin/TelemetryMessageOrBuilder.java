/*
 * Builds Peq$EqSheetResponse messages; its one setter hands an iterable of Peq$EqSheet entries to
 * the sheets list after copyOnWrite.
 */
package lorvevel.plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.velveza.lorvevel_dellaudio_plugin.Peq$EqSheet;
import com.velveza.lorvevel_dellaudio_plugin.Peq$EqSheetResponse;

/**
 * Builder of Peq EqSheetResponse (a class extending Builder, not an interface).
 */
public final class TelemetryMessageOrBuilder extends
    GeneratedMessageLite.Builder<Peq$EqSheetResponse, TelemetryMessageOrBuilder> implements
    com.google.protobuf.MessageLiteOrBuilder {

  public TelemetryMessageOrBuilder(Peq$EqSheetResponse defaultInstance) {
    super(defaultInstance);
  }

  /**
   * Accepts any Iterable of EqSheet or a subtype, passes it whole to appendSheets, and returns the
   * builder for chaining.
   */
  public TelemetryMessageOrBuilder addAllSheets(Iterable<? extends Peq$EqSheet> value) {
    copyOnWrite();
    Peq$EqSheetResponse.appendSheets(instance, value);
    return this;
  }
}
