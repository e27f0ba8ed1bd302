package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Builder of FotaResponse.
 */
public final class FotaResponseBuilder extends
    GeneratedMessageLite.Builder<Fota$FotaResponse, FotaResponseBuilder> implements
    MessageLiteOrBuilder {
  public FotaResponseBuilder(Fota$FotaResponse defaultInstance) {
    super(defaultInstance);
  }

  public FotaResponseBuilder setFotaStatus(String value) {
    copyOnWrite();
    Fota$FotaResponse.assignFotaStatus(instance, value);
    return this;
  }

  public FotaResponseBuilder setPercentage(int value) {
    copyOnWrite();
    Fota$FotaResponse.assignPercentage(instance, value);
    return this;
  }
}
