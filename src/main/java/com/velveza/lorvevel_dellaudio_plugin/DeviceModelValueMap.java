/*
 * Maps a wire number to an AppInfo$LEAResult.LeaModel for protobuf, returning forNumber's result
 * unchanged, null included.
 */
package com.velveza.lorvevel_dellaudio_plugin;

// LeaModel 枚举值映射
public final class DeviceModelValueMap
    implements
      com.google.protobuf.Internal.EnumLiteMap<
          AppInfo$LEAResult.LeaModel> {
  @Override
  public final AppInfo$LEAResult.LeaModel findValueByNumber(
      int number) {
    AppInfo$LEAResult.LeaModel result = AppInfo$LEAResult.LeaModel.forNumber(number);
    return result;
  }
}
