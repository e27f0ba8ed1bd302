package com.velveza.lorvevel_dellaudio_plugin;

/**
 * Marker interface of ScanResult and its builder; declares nothing beyond MessageLiteOrBuilder.
 */
public interface ScanResultOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {
}
