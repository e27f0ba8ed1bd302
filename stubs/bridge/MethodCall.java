package bridge;

/**
 * Stand-in of the host app framework's incoming method call: the method name and its arguments
 * (null, a Boolean, a String or a byte[] protobuf payload).
 */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
