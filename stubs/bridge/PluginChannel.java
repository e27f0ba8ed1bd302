package bridge;

import callback.ResultCallback;

/**
 * Stand-in of the host app framework's method channel. A channel is a name on the binding: the
 * plugin sets the handler that takes the host's calls on that name, and pushes events to the
 * host with invokeMethod.
 */
public class PluginChannel {
    /** Takes the host's calls on one channel. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, ResultCallback result);
    }

    public final PluginBinding binding;
    public final String name;

    public PluginChannel(PluginBinding binding, String name) {
        this.binding = binding;
        this.name = name;
    }

    /** A null handler takes the channel off the binding. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        binding.setHandler(name, handler);
    }

    /** Sends an event to the host under the method name; callback may be null. */
    public void invokeMethod(String method, Object arguments, ResultCallback callback) {
        binding.push(name, method, arguments, callback);
    }
}
