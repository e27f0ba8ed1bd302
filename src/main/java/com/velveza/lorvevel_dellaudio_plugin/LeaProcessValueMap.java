/*
 * Maps a wire number to an AppInfo$LEAProcess.GroupType, passing forNumber's result back
 * unchanged, null included.
 */
package com.velveza.lorvevel_dellaudio_plugin;

// GroupType 枚举值映射
public final class LeaProcessValueMap
    implements
      com.google.protobuf.Internal.EnumLiteMap<
          AppInfo$LEAProcess.GroupType> {
  @Override
  public final AppInfo$LEAProcess.GroupType findValueByNumber(
      int number) {
    AppInfo$LEAProcess.GroupType result = AppInfo$LEAProcess.GroupType.forNumber(number);
    return result;
  }
}
