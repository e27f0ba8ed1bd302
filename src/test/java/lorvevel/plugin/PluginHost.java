package lorvevel.plugin;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import app.device2.DeviceSession;
import app.lorvevel.control.DeviceFlowManager;
import bridge.PluginBinding;
import callback.ResultCallback;
import headset.HeadsetStandIn;

import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$DeviceStateResponse.ConnectionState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

    /** An SDK caller's listener; what it hears (read or changed, the status, the message) in order. */
    final LinkedBlockingQueue<Object[]> heard = new LinkedBlockingQueue<>();
    final LorvevelDeviceListener listener = new LorvevelDeviceListener() {
        @Override
        public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            heard.add(new Object[] {false, code, msg});
        }

        @Override
        public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            heard.add(new Object[] {true, code, msg});
        }
    };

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

    /**
     * Connects the headset through the plugin and, once it is initialised (the connection takes
     * the control itself then) and its own flows have run (1 s with none), takes the control
     * DeviceFlowManager hands an SDK caller.
     */
    LorvevelDeviceControl connectControl() throws InterruptedException {
        call("connection", "connect", headset.address);
        for (long idle = 0, end = System.currentTimeMillis() + 15000; idle < 1000 && System.currentTimeMillis() < end; ) {
            pass(50);
            boolean ready = DeviceSession.connectionState == ConnectionState.ONINITIALIZED;
            idle = ready && DeviceFlowManager.runningFlow == null && DeviceFlowManager.mFlowQueue.isEmpty() ? idle + 50 : 0;
        }
        LorvevelDeviceControl control = DeviceFlowManager.INSTANCE.getDeviceControl();
        assertNotNull(control);
        return control;
    }

    /** What the listener hears next (within 10 s), checked for read or changed and its status: the message content. */
    Object hear(boolean read, LorvevelStatusCode code) throws InterruptedException {
        Object[] answer = null;
        for (long end = System.currentTimeMillis() + 10000; answer == null && System.currentTimeMillis() < end; ) {
            pass(20);
            answer = heard.poll();
        }
        assertNotNull(answer);
        assertEquals(read, answer[0]);
        assertEquals(String.valueOf(((LorvevelBaseMsg) answer[2]).getMsgContent()), code, answer[1]);
        return ((LorvevelBaseMsg) answer[2]).getMsgContent();
    }

    void detach() throws InterruptedException {
        plugin.onDetachedFromEngine(binding);
        pass(100);
        headset.detach();
    }
}
