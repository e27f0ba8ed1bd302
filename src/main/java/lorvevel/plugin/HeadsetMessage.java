/*
 * Builds Peq$CustomEqDataSet messages through chained calls, each of which copies the instance on
 * write before setting the category id or appending one float to a value list.
 */
package lorvevel.plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.velveza.lorvevel_dellaudio_plugin.Peq$CustomEqDataSet;

/**
 * Builder subclass over the given default instance; declares no fields.
 * The message is Peq CustomEqDataSet.
 */
public final class HeadsetMessage extends
    GeneratedMessageLite.Builder<Peq$CustomEqDataSet, HeadsetMessage> implements
    com.google.protobuf.MessageLiteOrBuilder {

  public HeadsetMessage(Peq$CustomEqDataSet defaultInstance) {
    super(defaultInstance);
  }

  public HeadsetMessage setCategoryId(int value) {
    copyOnWrite();
    Peq$CustomEqDataSet.applyCategoryId(instance, value);
    return this;
  }

  /**
   * Each call appends a single value to the end; the frequency, gain and Q lists grow
   * independently, so nothing here keeps their lengths equal.
   */
  public HeadsetMessage addFreqValues(float value) {
    copyOnWrite();
    Peq$CustomEqDataSet.appendFreqValue(instance, value);
    return this;
  }

  public HeadsetMessage addGainValues(float value) {
    copyOnWrite();
    Peq$CustomEqDataSet.appendGainValue(instance, value);
    return this;
  }

  public HeadsetMessage addQValues(float value) {
    copyOnWrite();
    Peq$CustomEqDataSet.appendQValue(instance, value);
    return this;
  }
}
