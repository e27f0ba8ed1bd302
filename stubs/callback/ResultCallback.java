package callback;

/**
 * Stand-in of the host app framework's method-call result (the host framework can't be had
 * here). The plugin answers each call of the host once, with success or error; as in the host,
 * a second answer to the same call is refused with an IllegalStateException.
 */
public interface ResultCallback {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    /** The host's answer for a method name the plugin does not know. */
    void notImplemented();
}
