package com.velveza.lorvevel_dellaudio_plugin;

import lorvevel.plugin.EventId;
import lorvevel.plugin.EventSource;
import lorvevel.plugin.EventStatus;
import lorvevel.plugin.HeadsetEventOrBuilder;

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
 * Repeated message containing multiple subscription events
 */
public final class NotificationEvents$NotificationSubscription extends
        GeneratedMessageLite<NotificationEvents$NotificationSubscription, PushStateBuilder> implements MessageLiteOrBuilder {
    private NotificationEvents$NotificationSubscription() {
        events_ = emptyProtobufList();
    }

    /**
     * Event Field Number
     */
    public static final int EVENTS_FIELD_NUMBER = 1;
    private static final NotificationEvents$NotificationSubscription DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new NotificationEvents$NotificationSubscription();
        GeneratedMessageLite.registerDefaultInstance(NotificationEvents$NotificationSubscription.class, DEFAULT_INSTANCE);
    }

    private Internal.ProtobufList events_;

    
    private void addEvents(SubscriptionEvent subscriptionEvent) {
        subscriptionEvent.getClass();
        ensureEventsIsMutable();
        events_.add(subscriptionEvent);
    }

    private void clearEvents() {
        events_ = emptyProtobufList();
    }


    
    /**
     * Event
     */
    public SubscriptionEvent getEvents(int index) {
        return (SubscriptionEvent) events_.get(index);
    }

    
    /**
     * Event
     */
    public int getEventsCount() {
        return events_.size();
    }

    
    /**
     * Event
     */
    public List<SubscriptionEvent> getEventsList() {
        return events_;
    }

    
    /**
     * Event
     */
    public HeadsetEventOrBuilder getEventsOrBuilder(int index) {
        return (HeadsetEventOrBuilder) events_.get(index);
    }

    
    /**
     * Event
     */
    public List<? extends HeadsetEventOrBuilder> getEventsOrBuilderList() {
        return events_;
    }

    private void ensureEventsIsMutable() {
        Internal.ProtobufList<SubscriptionEvent> tmp = events_;
        if (!tmp.isModifiable()) {
            events_ = mutableCopy(tmp);
        }
    }

    
    /**
     * Event
     */
    private void setEvents(int index, SubscriptionEvent subscriptionEvent) {
        subscriptionEvent.getClass();
        ensureEventsIsMutable();
        events_.set(index, subscriptionEvent);
    }

    
    /**
     * Event
     */
    private void addEvents(int index, SubscriptionEvent subscriptionEvent) {
        subscriptionEvent.getClass();
        ensureEventsIsMutable();
        events_.add(index, subscriptionEvent);
    }

    
    /**
     * Event
     */
    private void addAllEvents(Iterable<? extends SubscriptionEvent> values) {
        ensureEventsIsMutable();
        AbstractMessageLite.addAll(values, events_);
    }

    
    /**
     * Event
     */
    private void removeEvents(int index) {
        ensureEventsIsMutable();
        events_.remove(index);
    }

    public static NotificationEvents$NotificationSubscription parseFrom(ByteBuffer buffer)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer);
    }

    public static NotificationEvents$NotificationSubscription parseFrom(ByteBuffer buffer,
            ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer, extensionRegistry);
    }

    public static NotificationEvents$NotificationSubscription parseFrom(ByteString byteString)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static NotificationEvents$NotificationSubscription parseFrom(ByteString byteString,
            ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
    }

    public static NotificationEvents$NotificationSubscription parseFrom(byte[] buffer)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer);
    }

    public static NotificationEvents$NotificationSubscription parseFrom(byte[] buffer,
            ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer, extensionRegistry);
    }

    public static NotificationEvents$NotificationSubscription parseFrom(InputStream inputStream)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static NotificationEvents$NotificationSubscription parseFrom(InputStream inputStream,
            ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static NotificationEvents$NotificationSubscription parseDelimitedFrom(InputStream inputStream)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static NotificationEvents$NotificationSubscription parseDelimitedFrom(InputStream inputStream,
            ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static NotificationEvents$NotificationSubscription parseFrom(
            CodedInputStream codedInput) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInput);
    }

    public static NotificationEvents$NotificationSubscription parseFrom(
            CodedInputStream codedInput,
            ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInput, extensionRegistry);
    }

    public static PushStateBuilder newBuilder() {
        return (PushStateBuilder) (DEFAULT_INSTANCE.createBuilder());
    }

    public static PushStateBuilder newBuilder(NotificationEvents$NotificationSubscription prototype) {
        return (PushStateBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static NotificationEvents$NotificationSubscription getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<NotificationEvents$NotificationSubscription> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new NotificationEvents$NotificationSubscription();
            }
            case NEW_BUILDER: {
                return new PushStateBuilder(DEFAULT_INSTANCE);
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                    "events_",
                    SubscriptionEvent.class
                };
                String info =
                    "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b";
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<NotificationEvents$NotificationSubscription> parser = PARSER;
                if (parser == null) {
                    synchronized (NotificationEvents$NotificationSubscription.class) {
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

    private volatile static Parser<NotificationEvents$NotificationSubscription> PARSER;;

    /**
     * Nested message for subscription event details
     */
    public static final class SubscriptionEvent extends
            GeneratedMessageLite<SubscriptionEvent, AppInfoOptionsBuilder> implements HeadsetEventOrBuilder {
        private SubscriptionEvent() {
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
         * Status Field Number
         */
        public static final int STATUS_FIELD_NUMBER = 3;
        private static final SubscriptionEvent DEFAULT_INSTANCE;

        static {
            DEFAULT_INSTANCE = new SubscriptionEvent();
            GeneratedMessageLite.registerDefaultInstance(SubscriptionEvent.class, DEFAULT_INSTANCE);
        }

        private int source_;
        private int eventId_;
        private int status_;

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
         * Status
         */
        public EventStatus getStatus() {
            EventStatus result = EventStatus.forNumber(status_);
            return result == null ? EventStatus.UNRECOGNIZED : result;
        }

        /**
         * Status
         */
        public int getStatusValue() {
            return status_;
        }

        private void setStatus(EventStatus value) {
            status_ = value.getNumber();
        }

        private void setStatusValue(int value) {
            status_ = value;
        }

        private void clearStatus() {
            status_ = 0;
        }


        public static SubscriptionEvent parseFrom(ByteBuffer buffer)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer);
        }

        public static SubscriptionEvent parseFrom(ByteBuffer buffer,
                ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer, extensionRegistry);
        }

        public static SubscriptionEvent parseFrom(ByteString byteString)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static SubscriptionEvent parseFrom(ByteString byteString,
                ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
        }

        public static SubscriptionEvent parseFrom(byte[] buffer)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer);
        }

        public static SubscriptionEvent parseFrom(byte[] buffer,
                ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer, extensionRegistry);
        }

        public static SubscriptionEvent parseFrom(InputStream inputStream)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static SubscriptionEvent parseFrom(InputStream inputStream,
                ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
        }

        public static SubscriptionEvent parseDelimitedFrom(InputStream inputStream)
                throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static SubscriptionEvent parseDelimitedFrom(InputStream inputStream,
                ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
        }

        public static SubscriptionEvent parseFrom(
                CodedInputStream codedInput) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInput);
        }

        public static SubscriptionEvent parseFrom(
                CodedInputStream codedInput,
                ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInput, extensionRegistry);
        }

        public static AppInfoOptionsBuilder newBuilder() {
            return (AppInfoOptionsBuilder) (DEFAULT_INSTANCE.createBuilder());
        }

        public static AppInfoOptionsBuilder newBuilder(SubscriptionEvent prototype) {
            return (AppInfoOptionsBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static SubscriptionEvent getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<SubscriptionEvent> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new SubscriptionEvent();
                }
                case NEW_BUILDER: {
                    return new AppInfoOptionsBuilder(DEFAULT_INSTANCE);
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                        "source_",
                        "eventId_",
                        "status_"
                    };
                    String info =
                        "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\f\u0002" +
                        "\f\u0003\f";
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<SubscriptionEvent> parser = PARSER;
                    if (parser == null) {
                        synchronized (SubscriptionEvent.class) {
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

        private volatile static Parser<SubscriptionEvent> PARSER;;
    }

}
