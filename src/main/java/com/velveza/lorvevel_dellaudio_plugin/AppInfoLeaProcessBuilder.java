package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;

/**
 * This builder adds no methods; its only extra contract is the LeaProcessOrBuilder marker
 * interface.
 */
public final class AppInfoLeaProcessBuilder
    extends GeneratedMessageLite.Builder
   implements
    LeaProcessOrBuilder {
  public AppInfoLeaProcessBuilder(
      GeneratedMessageLite defaultInstance) {
    super(defaultInstance);
  }
}
