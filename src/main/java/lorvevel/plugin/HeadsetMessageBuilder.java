package lorvevel.plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.velveza.lorvevel_dellaudio_plugin.Peq$EqSheet;

/**
 * Builder over the given default instance; implements the empty HeadsetMessageBuilderOrBuilder.
 * The message is Peq EqSheet.
 */
public final class HeadsetMessageBuilder extends
    GeneratedMessageLite.Builder<Peq$EqSheet, HeadsetMessageBuilder> implements
    HeadsetMessageBuilderOrBuilder {

  public HeadsetMessageBuilder(Peq$EqSheet defaultInstance) {
    super(defaultInstance);
  }

  public HeadsetMessageBuilder setCategoryId(int value) {
    copyOnWrite();
    // applyCategoryId takes the value first and the message second.
    Peq$EqSheet.applyCategoryId(value, instance);
    return this;
  }

  public HeadsetMessageBuilder setName(String value) {
    copyOnWrite();
    Peq$EqSheet.applyName(instance, value);
    return this;
  }
}
