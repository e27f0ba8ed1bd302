package com.velveza.lorvevel_dellaudio_plugin;

import lorvevel.plugin.HeadsetMessage;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;
import com.google.protobuf.Internal.FloatList;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class Peq$CustomEqDataSet extends GeneratedMessageLite<Peq$CustomEqDataSet, HeadsetMessage> implements MessageLiteOrBuilder {
    public static final int CATEGORY_ID_FIELD_NUMBER = 6;

    private static final Peq$CustomEqDataSet DEFAULT_INSTANCE;
    public static final int FREQ_VALUES_FIELD_NUMBER = 1;
    public static final int GAIN_VALUES_FIELD_NUMBER = 2;
    private static volatile Parser PARSER = null;
    public static final int Q_VALUES_FIELD_NUMBER = 3;
    private int categoryId_;
    private int freqValuesMemoizedSerializedSize = -1;
    private int gainValuesMemoizedSerializedSize = -1;
    private int qValuesMemoizedSerializedSize = -1;
    private FloatList freqValues_ = GeneratedMessageLite.emptyFloatList();
    private FloatList gainValues_ = GeneratedMessageLite.emptyFloatList();
    private FloatList qValues_ = GeneratedMessageLite.emptyFloatList();

    private Peq$CustomEqDataSet() {
    }

    public int getCategoryId() {
        return this.categoryId_;
    }

    public static void applyCategoryId(Peq$CustomEqDataSet customDataset, int categoryId) {
        customDataset.setCategoryId(categoryId);
    }

    public static void appendFreqValue(Peq$CustomEqDataSet customDataset, float freq) {
        customDataset.addFreqValues(freq);
    }

    public static void appendGainValue(Peq$CustomEqDataSet customDataset, float gain) {
        customDataset.addGainValues(gain);
    }

    public static void appendQValue(Peq$CustomEqDataSet customDataset, float q) {
        customDataset.addQValues(q);
    }

    private void setCategoryId(int value) {
        this.categoryId_ = value;
    }

    private void clearCategoryId() {
        this.categoryId_ = 0;
    }

    public List<Float> getFreqValuesList() {
        return this.freqValues_;
    }

    public int getFreqValuesCount() {
        return this.freqValues_.size();
    }

    public float getFreqValues(int index) {
        return this.freqValues_.getFloat(index);
    }

    private void ensureFreqValuesIsMutable() {
        FloatList tmp = this.freqValues_;
        if (!tmp.isModifiable()) {
            this.freqValues_ = GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    private void setFreqValues(int index, float value) {
        ensureFreqValuesIsMutable();
        this.freqValues_.setFloat(index, value);
    }

    private void addFreqValues(float value) {
        ensureFreqValuesIsMutable();
        this.freqValues_.addFloat(value);
    }

    private void addAllFreqValues(Iterable<? extends Float> values) {
        ensureFreqValuesIsMutable();
        AbstractMessageLite.addAll(values, this.freqValues_);
    }

    private void clearFreqValues() {
        this.freqValues_ = GeneratedMessageLite.emptyFloatList();
    }

    public List<Float> getGainValuesList() {
        return this.gainValues_;
    }

    public int getGainValuesCount() {
        return this.gainValues_.size();
    }

    public float getGainValues(int index) {
        return this.gainValues_.getFloat(index);
    }

    private void ensureGainValuesIsMutable() {
        FloatList tmp = this.gainValues_;
        if (!tmp.isModifiable()) {
            this.gainValues_ = GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    private void setGainValues(int index, float value) {
        ensureGainValuesIsMutable();
        this.gainValues_.setFloat(index, value);
    }

    private void addGainValues(float value) {
        ensureGainValuesIsMutable();
        this.gainValues_.addFloat(value);
    }

    private void addAllGainValues(Iterable<? extends Float> values) {
        ensureGainValuesIsMutable();
        AbstractMessageLite.addAll(values, this.gainValues_);
    }

    private void clearGainValues() {
        this.gainValues_ = GeneratedMessageLite.emptyFloatList();
    }

    public List<Float> getQValuesList() {
        return this.qValues_;
    }

    public int getQValuesCount() {
        return this.qValues_.size();
    }

    public float getQValues(int index) {
        return this.qValues_.getFloat(index);
    }

    private void ensureQValuesIsMutable() {
        FloatList tmp = this.qValues_;
        if (!tmp.isModifiable()) {
            this.qValues_ = GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    private void setQValues(int index, float value) {
        ensureQValuesIsMutable();
        this.qValues_.setFloat(index, value);
    }

    private void addQValues(float value) {
        ensureQValuesIsMutable();
        this.qValues_.addFloat(value);
    }

    private void addAllQValues(Iterable<? extends Float> values) {
        ensureQValuesIsMutable();
        AbstractMessageLite.addAll(values, this.qValues_);
    }

    private void clearQValues() {
        this.qValues_ = GeneratedMessageLite.emptyFloatList();
    }

    public static Peq$CustomEqDataSet parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (Peq$CustomEqDataSet) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Peq$CustomEqDataSet parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Peq$CustomEqDataSet) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Peq$CustomEqDataSet parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (Peq$CustomEqDataSet) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Peq$CustomEqDataSet parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Peq$CustomEqDataSet) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Peq$CustomEqDataSet parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (Peq$CustomEqDataSet) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Peq$CustomEqDataSet parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Peq$CustomEqDataSet) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Peq$CustomEqDataSet parseFrom(InputStream input) throws IOException {
        return (Peq$CustomEqDataSet) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Peq$CustomEqDataSet parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Peq$CustomEqDataSet) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Peq$CustomEqDataSet parseDelimitedFrom(InputStream input) throws IOException {
        return (Peq$CustomEqDataSet) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Peq$CustomEqDataSet parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Peq$CustomEqDataSet) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Peq$CustomEqDataSet parseFrom(CodedInputStream input) throws IOException {
        return (Peq$CustomEqDataSet) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Peq$CustomEqDataSet parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Peq$CustomEqDataSet) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static HeadsetMessage newBuilder() {
        return (HeadsetMessage) DEFAULT_INSTANCE.createBuilder();
    }

    public static HeadsetMessage newBuilder(Peq$CustomEqDataSet prototype) {
        return (HeadsetMessage) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Peq$CustomEqDataSet();
            case NEW_BUILDER:
                return new HeadsetMessage(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO: {
                // Field names plus the encoded field layout read by the lite runtime
                Object[] objects = {"freqValues_", "gainValues_", "qValues_", "categoryId_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                        "\0\u0004\0\0\u0001\u0006\u0004\0\u0003\0\u0001$\u0002$\u0003$\u0006\u0004", objects);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (Peq$CustomEqDataSet.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        Peq$CustomEqDataSet defaultInstance = new Peq$CustomEqDataSet();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Peq$CustomEqDataSet.class, defaultInstance);
    }

    public static Peq$CustomEqDataSet getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
