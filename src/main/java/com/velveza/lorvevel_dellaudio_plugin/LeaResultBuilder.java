package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * LEA 结果信息消息构建器
 * 
 * 核心功能：
 * - 为 LEAResult 消息提供构建器支持
 * - 提供设置消息字段的方法
 * 
 */
public final class LeaResultBuilder
    extends GeneratedMessageLite.Builder
   implements
    MessageLiteOrBuilder {
  /**
   * 构造函数
   * 
   * @param defaultInstance 默认消息实例
   */
  public LeaResultBuilder(
      GeneratedMessageLite defaultInstance) {
    super(defaultInstance);
  }
  
  /**
   * 获取当前正在构建的 LEAResult 实例的 type 字段
   *
   * @return 正在构建的 LEAResult 的类型
   */
  public final AppInfo$LEAResult.LeaModel getType() {
    // This only reads from the current instance, so it does not need copyOnWrite.
    return ((AppInfo$LEAResult) instance).getType();
  }

  /**
   * 设置enabled标志位
   *
   * 功能说明：
   * - 设置LEAResult中的enabled字段
   * - 调用copyOnWrite()确保在写时复制语义中执行修改
   *
   * @param value enabled标志的新值
   */
  public final void setEnabled(boolean value) {
    // The copy must happen before the write, so a message already built from this builder is left
    // unchanged.
    copyOnWrite();
    // The message comes first and the value second in this call.
    AppInfo$LEAResult.setEnabledOf((AppInfo$LEAResult) instance,  value);
  }

  /**
   * 设置类型
   *
   * 功能说明：
   * - 设置LEAResult中的type字段
   * - 调用copyOnWrite()确保在写时复制语义中执行修改
   *
   * @param value 类型，LeaModel枚举值
   */
  public final void setType(AppInfo$LEAResult.LeaModel value) {
    // This uses the same order as setEnabled: copy first, then write the type field.
    copyOnWrite();
    AppInfo$LEAResult.setTypeOf((AppInfo$LEAResult) instance,  value);
  }
}
