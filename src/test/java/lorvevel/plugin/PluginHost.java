package lorvevel.plugin;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import bridge.PluginBinding;
import callback.ResultCallback;
import headset.HeadsetStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's side of the job tests: attaches the plugin with the headset stand-in, calls methods
 * on channels, and keeps the answers and the events the plugin pushes.
 */
final class PluginHost {
    /** One pushed event. */
    static final class Event {
        final String channel;
        final String method;
        final Object arguments;

        Event(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }
    }

    /** The host's result of one call. */
    static final class Answer implements ResultCallback {
        volatile int count;
        volatile Object value;
        volatile String errorCode;
        volatile String errorMessage;
        volatile boolean notImplemented;

        private void answered() {
            if (count++ > 0) {
                throw new IllegalStateException("Reply already submitted");
            }
        }

        @Override
        public void success(Object result) {
            answered();
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            answered();
            errorCode = code;
            errorMessage = message;
        }

        @Override
        public void notImplemented() {
            answered();
            notImplemented = true;
        }
    }

    final HeadsetStandIn headset;
    final Application application = RuntimeEnvironment.getApplication();
    final List<Event> events = new ArrayList<>();
    final PluginBinding binding;
    final LorvevelPlugin plugin = new LorvevelPlugin();

    PluginHost(Map<String, String> config) throws Exception {
        headset = HeadsetStandIn.fromConfig(config);
        headset.attach();
        headset.presentOnPhone();
        shadowOf(application).grantPermissions(LorvevelPlugin.requiredPermissions.toArray(new String[0]));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        binding = new PluginBinding(application, activity, (channel, method, arguments) -> {
            synchronized (events) {
                events.add(new Event(channel, method, arguments));
            }
        });
        plugin.onAttachedToEngine(binding);
        pass(100);
    }

    /** Calls a method and waits (at most the given time) for its answer. */
    Answer call(String channel, String method, Object arguments, long waitMillis) throws InterruptedException {
        Answer answer = new Answer();
        binding.call(channel, method, arguments, answer);
        for (long waited = 0; answer.count == 0 && waited < waitMillis; waited += 20) {
            pass(20);
        }
        return answer;
    }

    Answer call(String channel, String method, Object arguments) throws InterruptedException {
        return call(channel, method, arguments, 10000);
    }

    /** Lets time pass: the main looper runs what is due, the device threads get real time. */
    void pass(long millis) throws InterruptedException {
        for (long step = 0; step < millis; step += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
    }

    /** The arguments of the events pushed under a method name, in order. */
    List<Object> events(String method) {
        List<Object> found = new ArrayList<>();
        synchronized (events) {
            for (Event event : events) {
                if (event.method.equals(method)) {
                    found.add(event.arguments);
                }
            }
        }
        return found;
    }

    void detach() throws InterruptedException {
        plugin.onDetachedFromEngine(binding);
        pass(100);
        headset.detach();
    }
}
