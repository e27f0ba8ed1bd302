/*
 * Builds Device$QueryDeviceType messages. It takes all setter, build and merge behavior from
 * protobuf's lite builder base, and the constructor only forwards the given default message.
 */
package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class MessageBuilder
        extends GeneratedMessageLite.Builder<Device$QueryDeviceType, MessageBuilder>
        implements MessageLiteOrBuilder {

    public MessageBuilder(Device$QueryDeviceType defaultMessage) {
        super(defaultMessage);
    }

}
