package com.velveza.lorvevel_dellaudio_plugin;

import lorvevel.plugin.EventId;
import lorvevel.plugin.EventSource;
import lorvevel.plugin.EventSourceOrBuilder;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Repeated message containing multiple event data entries
 */
public final class NotificationEvents$NotificationMessage extends
        GeneratedMessageLite<NotificationEvents$NotificationMessage, QueryDeviceTypeBuilder> implements MessageLiteOrBuilder {
    private NotificationEvents$NotificationMessage() {
        messages_ = emptyProtobufList();
    }

    /**
     * Messages Field Number
     */
    public static final int MESSAGES_FIELD_NUMBER = 1;
    private static final NotificationEvents$NotificationMessage DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new NotificationEvents$NotificationMessage();
        GeneratedMessageLite.registerDefaultInstance(NotificationEvents$NotificationMessage.class, DEFAULT_INSTANCE);
    }

    private Internal.ProtobufList messages_;

    
    private void addMessages(DataMessage dataMessage) {
        dataMessage.getClass();
        ensureMessagesIsMutable();
        messages_.add(dataMessage);
    }

    private void clearMessages() {
        messages_ = emptyProtobufList();
    }


    
    /**
     * Messages
     */
    public DataMessage getMessages(int index) {
        return (DataMessage) messages_.get(index);
    }

    
    /**
     * Messages
     */
    public int getMessagesCount() {
        return messages_.size();
    }

    
    /**
     * Messages
     */
    public List<DataMessage> getMessagesList() {
        return messages_;
    }

    
    /**
     * Messages
     */
    public EventSourceOrBuilder getMessagesOrBuilder(int index) {
        return (EventSourceOrBuilder) messages_.get(index);
    }

    
    /**
     * Messages
     */
    public List<? extends EventSourceOrBuilder> getMessagesOrBuilderList() {
        return messages_;
    }

    private void ensureMessagesIsMutable() {
        Internal.ProtobufList<DataMessage> tmp = messages_;
        if (!tmp.isModifiable()) {
            messages_ = mutableCopy(tmp);
        }
    }

    
    /**
     * Messages
     */
    private void setMessages(int index, DataMessage dataMessage) {
        dataMessage.getClass();
        ensureMessagesIsMutable();
        messages_.set(index, dataMessage);
    }

    
    /**
     * Messages
     */
    private void addMessages(int index, DataMessage dataMessage) {
        dataMessage.getClass();
        ensureMessagesIsMutable();
        messages_.add(index, dataMessage);
    }

    
    /**
     * Messages
     */
    private void addAllMessages(Iterable<? extends DataMessage> values) {
        ensureMessagesIsMutable();
        AbstractMessageLite.addAll(values, messages_);
    }

    
    /**
     * Messages
     */
    private void removeMessages(int index) {
        ensureMessagesIsMutable();
        messages_.remove(index);
    }

    public static NotificationEvents$NotificationMessage parseFrom(ByteBuffer buffer)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer);
    }

    public static NotificationEvents$NotificationMessage parseFrom(ByteBuffer buffer,
            ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer, extensionRegistry);
    }

    public static NotificationEvents$NotificationMessage parseFrom(ByteString byteString)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static NotificationEvents$NotificationMessage parseFrom(ByteString byteString,
            ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
    }

    public static NotificationEvents$NotificationMessage parseFrom(byte[] buffer)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer);
    }

    public static NotificationEvents$NotificationMessage parseFrom(byte[] buffer,
            ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer, extensionRegistry);
    }

    public static NotificationEvents$NotificationMessage parseFrom(InputStream inputStream)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static NotificationEvents$NotificationMessage parseFrom(InputStream inputStream,
            ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static NotificationEvents$NotificationMessage parseDelimitedFrom(InputStream inputStream)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static NotificationEvents$NotificationMessage parseDelimitedFrom(InputStream inputStream,
            ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static NotificationEvents$NotificationMessage parseFrom(
            CodedInputStream codedInput) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInput);
    }

    public static NotificationEvents$NotificationMessage parseFrom(
            CodedInputStream codedInput,
            ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInput, extensionRegistry);
    }

    public static QueryDeviceTypeBuilder newBuilder() {
        return (QueryDeviceTypeBuilder) (DEFAULT_INSTANCE.createBuilder());
    }

    public static QueryDeviceTypeBuilder newBuilder(NotificationEvents$NotificationMessage prototype) {
        return (QueryDeviceTypeBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static NotificationEvents$NotificationMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<NotificationEvents$NotificationMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new NotificationEvents$NotificationMessage();
            }
            case NEW_BUILDER: {
                return new QueryDeviceTypeBuilder(DEFAULT_INSTANCE);
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                    "messages_",
                    DataMessage.class
                };
                String info =
                    "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b";
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<NotificationEvents$NotificationMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (NotificationEvents$NotificationMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return Byte.valueOf((byte) 1);
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }

    private volatile static Parser<NotificationEvents$NotificationMessage> PARSER;;

    /**
     * Nested message for wrapping event data
     */
    public static final class DataMessage extends
            GeneratedMessageLite<DataMessage, AppInfoBuilder> implements EventSourceOrBuilder {
        private DataMessage() {
            eventData_ = emptyProtobufList();
        }

        /**
         * Source Field Number
         */
        public static final int SOURCE_FIELD_NUMBER = 1;
        /**
         * Event ID Field Number
         */
        public static final int EVENT_ID_FIELD_NUMBER = 2;
        /**
         * Event Data Field Number
         */
        public static final int EVENT_DATA_FIELD_NUMBER = 3;
        private static final DataMessage DEFAULT_INSTANCE;

        static {
            DEFAULT_INSTANCE = new DataMessage();
            GeneratedMessageLite.registerDefaultInstance(DataMessage.class, DEFAULT_INSTANCE);
        }

        private int source_;
        private int eventId_;
        private Internal.ProtobufList eventData_;

        /**
         * Event Source
         */
        public EventSource getSource() {
            EventSource result = EventSource.forNumber(source_);
            return result == null ? EventSource.UNRECOGNIZED : result;
        }

        /**
         * Event Source
         */
        public int getSourceValue() {
            return source_;
        }

        private void setSource(EventSource value) {
            source_ = value.getNumber();
        }

        private void setSourceValue(int value) {
            source_ = value;
        }

        private void clearSource() {
            source_ = 0;
        }


        /**
         * Event ID
         */
        public EventId getEventId() {
            EventId result = EventId.forNumber(eventId_);
            return result == null ? EventId.UNRECOGNIZED : result;
        }

        /**
         * Event ID
         */
        public int getEventIdValue() {
            return eventId_;
        }

        private void setEventId(EventId value) {
            eventId_ = value.getNumber();
        }

        private void setEventIdValue(int value) {
            eventId_ = value;
        }

        private void clearEventId() {
            eventId_ = 0;
        }


        /**
         * Event Data
         */
        public String getEventData(int index) {
            return (String) eventData_.get(index);
        }

        /**
         * Event Data
         */
        public ByteString getEventDataBytes(int index) {
            return ByteString.copyFromUtf8((String) eventData_.get(index));
        }

        /**
         * Event Data
         */
        public int getEventDataCount() {
            return eventData_.size();
        }

        /**
         * Event Data
         */
        public List<String> getEventDataList() {
            return eventData_;
        }

        private void setEventData(int index, String value) {
            value.getClass();
            ensureEventDataIsMutable();
            eventData_.set(index, value);
        }

        private void addEventData(String value) {
            value.getClass();
            ensureEventDataIsMutable();
            eventData_.add(value);
        }

        private void addAllEventData(Iterable<String> values) {
            ensureEventDataIsMutable();
            AbstractMessageLite.addAll(values, eventData_);
        }

        private void clearEventData() {
            eventData_ = emptyProtobufList();
        }

        private void addEventDataBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            ensureEventDataIsMutable();
            eventData_.add(value.toStringUtf8());
        }

        private void ensureEventDataIsMutable() {
            Internal.ProtobufList<String> tmp = eventData_;
            if (!tmp.isModifiable()) {
                eventData_ = mutableCopy(tmp);
            }
        }

        public static DataMessage parseFrom(ByteBuffer buffer)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer);
        }

        public static DataMessage parseFrom(ByteBuffer buffer,
                ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer, extensionRegistry);
        }

        public static DataMessage parseFrom(ByteString byteString)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static DataMessage parseFrom(ByteString byteString,
                ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
        }

        public static DataMessage parseFrom(byte[] buffer)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer);
        }

        public static DataMessage parseFrom(byte[] buffer,
                ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer, extensionRegistry);
        }

        public static DataMessage parseFrom(InputStream inputStream)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static DataMessage parseFrom(InputStream inputStream,
                ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
        }

        public static DataMessage parseDelimitedFrom(InputStream inputStream)
                throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static DataMessage parseDelimitedFrom(InputStream inputStream,
                ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
        }

        public static DataMessage parseFrom(
                CodedInputStream codedInput) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInput);
        }

        public static DataMessage parseFrom(
                CodedInputStream codedInput,
                ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInput, extensionRegistry);
        }

        public static AppInfoBuilder newBuilder() {
            return (AppInfoBuilder) (DEFAULT_INSTANCE.createBuilder());
        }

        public static AppInfoBuilder newBuilder(DataMessage prototype) {
            return (AppInfoBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static DataMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<DataMessage> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new DataMessage();
                }
                case NEW_BUILDER: {
                    return new AppInfoBuilder(DEFAULT_INSTANCE);
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                        "source_",
                        "eventId_",
                        "eventData_"
                    };
                    String info =
                        "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0001\u0000\u0001\f\u0002" +
                        "\f\u0003\u021a";
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<DataMessage> parser = PARSER;
                    if (parser == null) {
                        synchronized (DataMessage.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return Byte.valueOf((byte) 1);
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }

        private volatile static Parser<DataMessage> PARSER;;
    }

}
