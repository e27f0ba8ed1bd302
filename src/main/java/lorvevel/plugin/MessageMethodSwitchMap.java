/*
 * Translates each MethodToInvoke constant's ordinal into a fixed case label from 1 to 7, so a
 * switch that indexes this array by ordinal keeps its labels even if the library reorders that
 * enum.
 */
package lorvevel.plugin;

import com.google.protobuf.GeneratedMessageLite;

// Ordinal lookup table for switches over GeneratedMessageLite.MethodToInvoke.
public abstract class MessageMethodSwitchMap {
  /**
   * Sized to the number of constants at run time; slots for constants not assigned below stay 0,
   * outside the labels 1 to 7 used here.
   */
  public static final int[] $SwitchMap$com$google$protobuf$GeneratedMessageLite$MethodToInvoke =
      new int[GeneratedMessageLite.MethodToInvoke.values().length];

  static {
    // Each assignment has its own try, so a constant absent from the loaded library throws
    // NoSuchFieldError for that entry alone, leaving the rest filled and class initialization
    // intact.
    try {
      $SwitchMap$com$google$protobuf$GeneratedMessageLite$MethodToInvoke[GeneratedMessageLite.MethodToInvoke.NEW_MUTABLE_INSTANCE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$google$protobuf$GeneratedMessageLite$MethodToInvoke[GeneratedMessageLite.MethodToInvoke.NEW_BUILDER.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$google$protobuf$GeneratedMessageLite$MethodToInvoke[GeneratedMessageLite.MethodToInvoke.BUILD_MESSAGE_INFO.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$google$protobuf$GeneratedMessageLite$MethodToInvoke[GeneratedMessageLite.MethodToInvoke.GET_DEFAULT_INSTANCE.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$google$protobuf$GeneratedMessageLite$MethodToInvoke[GeneratedMessageLite.MethodToInvoke.GET_PARSER.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$google$protobuf$GeneratedMessageLite$MethodToInvoke[GeneratedMessageLite.MethodToInvoke.GET_MEMOIZED_IS_INITIALIZED.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$google$protobuf$GeneratedMessageLite$MethodToInvoke[GeneratedMessageLite.MethodToInvoke.SET_MEMOIZED_IS_INITIALIZED.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
  }
}
