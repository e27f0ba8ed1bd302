package com.velveza.lorvevel_dellaudio_plugin;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 推送通知状态消息
 * 
 * 核心功能：
 * - 封装推送通知权限状态信息
 * - 支持状态序列化和反序列化
 * - 提供状态查询和操作方法
 * 
 * 数据字段：
 * - state: AuthorizationState 类型，表示通知权限状态
 * 
 */
public final class Push$PushNotificationState extends
    GeneratedMessageLite<Push$PushNotificationState, PushNotificationStateBuilder> implements
    MessageLiteOrBuilder {
  private Push$PushNotificationState() {
  }
  /**
   * state 字段编号常量定义
   */
  public static final int STATE_FIELD_NUMBER = 1;
  /**
   * 授权状态枚举定义
   * 
   * 状态类型：
   * - notDetermined
   * - denied
   * - authorized
   * - provisional
   * - ephemeral
   * - unknown
   * 
   */
  public enum AuthorizationState
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * notDetermined = 0;
     */
    notDetermined(0),
    /**
     * denied = 1;
     */
    denied(1),
    /**
     * authorized = 2;
     */
    authorized(2),
    /**
     * provisional = 3;
     */
    provisional(3),
    /**
     * ephemeral = 4;
     */
    ephemeral(4),
    /**
     * unknown = 5;
     */
    unknown(5),
    UNRECOGNIZED(-1),
    ;

    /**
     * notDetermined = 0;
     */
    public static final int notDetermined_VALUE = 0;
    /**
     * denied = 1;
     */
    public static final int denied_VALUE = 1;
    /**
     * authorized = 2;
     */
    public static final int authorized_VALUE = 2;
    /**
     * provisional = 3;
     */
    public static final int provisional_VALUE = 3;
    /**
     * ephemeral = 4;
     */
    public static final int ephemeral_VALUE = 4;
    /**
     * unknown = 5;
     */
    public static final int unknown_VALUE = 5;


    @Override
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static AuthorizationState valueOf(int value) {
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static AuthorizationState forNumber(int value) {
      switch (value) {
        case 0: return notDetermined;
        case 1: return denied;
        case 2: return authorized;
        case 3: return provisional;
        case 4: return ephemeral;
        case 5: return unknown;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<AuthorizationState>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        AuthorizationState> internalValueMap =
          new AuthorizationStateValueMap();

    public static com.google.protobuf.Internal.EnumVerifier 
        internalGetVerifier() {
      return AuthorizationStateVerifier.INSTANCE;
    }

    private final int value;

    private AuthorizationState(int value) {
      this.value = value;
    }
  }

  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  public final Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Push$PushNotificationState();
      }
      case NEW_BUILDER: {
        return new PushNotificationStateBuilder(DEFAULT_INSTANCE);
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "state_",
          };
          return GeneratedMessageLite.newMessageInfo(
            DEFAULT_INSTANCE,
            "\0\u0001\0\0\u0001\u0001\u0001\0\0\0\u0001\f",
            objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser parser = PARSER;
        if (parser == null) {
          synchronized (Push$PushNotificationState.class) {
            parser = PARSER;
            if (parser == null) {
              PARSER =
                  parser =
                      new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      return null;
    }
    }
    throw new UnsupportedOperationException();
  }


  /**
   * state 字段（授权状态）
   */
  private int state_;
  /**
   * @return The enum numeric value on the wire for state.
   */
  public int getStateValue() {
    return state_;
  }
  /**
   * @return The state.
   */
  public AuthorizationState getState() {
    AuthorizationState result = AuthorizationState.forNumber(state_);
    return result == null ? AuthorizationState.UNRECOGNIZED : result;
  }
  /**
   * @param value The enum numeric value on the wire for state to set.
   */
  private void setStateValue(int value) {
      this.state_ = value;
  }
  /**
   * @param value The state to set.
   */
  private void setState(AuthorizationState value) {
    state_ = value.getNumber();
    
  }
  private void clearState() {
    
    state_ = 0;
  }

  /**
   * 供外部（如构建器）设置指定消息实例的 state 字段
   */
  public static void setStateOf(Push$PushNotificationState state, AuthorizationState value) {
    state.setState(value);
  }

  public static com.velveza.lorvevel_dellaudio_plugin.Push$PushNotificationState getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final com.velveza.lorvevel_dellaudio_plugin.Push$PushNotificationState DEFAULT_INSTANCE;
  static {
    Push$PushNotificationState defaultInstance = new Push$PushNotificationState();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      Push$PushNotificationState.class, defaultInstance);
  }

  public static com.velveza.lorvevel_dellaudio_plugin.Push$PushNotificationState parseFrom(ByteBuffer data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static com.velveza.lorvevel_dellaudio_plugin.Push$PushNotificationState parseFrom(
      ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static com.velveza.lorvevel_dellaudio_plugin.Push$PushNotificationState parseFrom(com.google.protobuf.ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static com.velveza.lorvevel_dellaudio_plugin.Push$PushNotificationState parseFrom(com.google.protobuf.ByteString data, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static com.velveza.lorvevel_dellaudio_plugin.Push$PushNotificationState parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static com.velveza.lorvevel_dellaudio_plugin.Push$PushNotificationState parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static com.velveza.lorvevel_dellaudio_plugin.Push$PushNotificationState parseFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE,input);
  }
  public static com.velveza.lorvevel_dellaudio_plugin.Push$PushNotificationState parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static com.velveza.lorvevel_dellaudio_plugin.Push$PushNotificationState parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static com.velveza.lorvevel_dellaudio_plugin.Push$PushNotificationState parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static com.velveza.lorvevel_dellaudio_plugin.Push$PushNotificationState parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static com.velveza.lorvevel_dellaudio_plugin.Push$PushNotificationState parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static PushNotificationStateBuilder newBuilder() {
    return (PushNotificationStateBuilder) DEFAULT_INSTANCE.createBuilder();
  }
  public static PushNotificationStateBuilder newBuilder(com.velveza.lorvevel_dellaudio_plugin.Push$PushNotificationState prototype) {
    return (PushNotificationStateBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static Parser parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  private static volatile Parser PARSER;
}
