package com.velveza.lorvevel_dellaudio_plugin;

/**
 * LeaProcessOrBuilder 接口
 * 
 * - 无自有方法的标记接口，继承 MessageLiteOrBuilder
 * 
 */
public interface LeaProcessOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {
}
