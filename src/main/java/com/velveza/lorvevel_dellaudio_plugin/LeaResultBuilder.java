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
    extends GeneratedMessageLite.Builder<AppInfo$LEAResult, LeaResultBuilder>
   implements
    MessageLiteOrBuilder {
  /**
   * 构造函数
   * 
   * @param defaultInstance 默认消息实例
   */
  public LeaResultBuilder(
      AppInfo$LEAResult defaultInstance) {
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
  public final LeaResultBuilder setEnabled(boolean value) {
    // The copy must happen before the write, so a message already built from this builder is left
    // unchanged.
    copyOnWrite();
    // The message comes first and the value second in this call.
    // The field is status.
    AppInfo$LEAResult.setStatus((AppInfo$LEAResult) instance,  value);
    return this;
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
  public final LeaResultBuilder setType(AppInfo$LEAResult.LeaModel value) {
    // This uses the same order as setEnabled: copy first, then write the type field.
    copyOnWrite();
    AppInfo$LEAResult.setType((AppInfo$LEAResult) instance,  value);
    return this;
  }

  /**
   * The enabled flag of the LEAResult being built (its status field).
   */
  public final boolean getEnabled() {
    return instance.getStatus();
  }

  /**
   * Same as getType.
   */
  public final AppInfo$LEAResult.LeaModel getType2() {
    return instance.getType();
  }

  /**
   * Sets the LE audio address (leAudioMac).
   */
  public final LeaResultBuilder setAddress(String value) {
    copyOnWrite();
    AppInfo$LEAResult.setLeAudioMac(instance, value);
    return this;
  }

  /**
   * Sets the second LE audio address (leAudioMac2), the value an earbud's role query gives.
   */
  public final LeaResultBuilder setFullModel(String value) {
    copyOnWrite();
    AppInfo$LEAResult.setLeAudioMac2(instance, value);
    return this;
  }

  /**
   * Sets the ppid.
   */
  public final LeaResultBuilder setPid(String value) {
    copyOnWrite();
    AppInfo$LEAResult.setPpid(instance, value);
    return this;
  }

  public final LeaResultBuilder addAllExistingDevices(Iterable<? extends AppInfo$LEAResult.LEADevice> values) {
    copyOnWrite();
    AppInfo$LEAResult.addAllExistingLeaDevices(instance, values);
    return this;
  }

  public final LeaResultBuilder addAllNewDevices(Iterable<? extends AppInfo$LEAResult.LEADevice> values) {
    copyOnWrite();
    AppInfo$LEAResult.addAllNewLeaDevices(instance, values);
    return this;
  }
}
