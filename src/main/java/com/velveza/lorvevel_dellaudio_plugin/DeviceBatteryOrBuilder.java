package com.velveza.lorvevel_dellaudio_plugin;

/**
 * DeviceBattery 或构建器接口
 * 
 * - 无自有方法的标记接口，继承 MessageLiteOrBuilder
 * 
 */
public interface DeviceBatteryOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {
}
