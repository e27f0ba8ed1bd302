package bridge;

import android.content.Context;

import callback.ResultCallback;

import java.util.HashMap;

/**
 * Stand-in of what the host app framework hands a plugin when it attaches it: the application
 * context, the activity it runs in, and the messenger its channels are named on. The host side
 * delivers its calls with call() and hears the plugin's events through its EventListener.
 */
public final class PluginBinding {
    /** The host's ear for what the plugin pushes with invokeMethod. */
    public interface EventListener {
        void onEvent(String channel, String method, Object arguments);
    }

    private final Context applicationContext;
    private final Context activity;
    private final EventListener listener;
    private final HashMap<String, PluginChannel.MethodCallHandler> handlers = new HashMap<>();

    public PluginBinding(Context applicationContext, Context activity, EventListener listener) {
        this.applicationContext = applicationContext;
        this.activity = activity;
        this.listener = listener;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public Context getActivity() {
        return activity;
    }

    void setHandler(String channel, PluginChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void push(String channel, String method, Object arguments, ResultCallback callback) {
        if (listener != null) {
            listener.onEvent(channel, method, arguments);
        }
    }

    /** The host calls a method on a channel; a channel nobody handles answers notImplemented. */
    public void call(String channel, String method, Object arguments, ResultCallback result) {
        PluginChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        handler.onMethodCall(new MethodCall(method, arguments), result);
    }
}
