package lorvevel.plugin;

import android.app.Application;
import android.os.Looper;

import app.result.EqPayloadResult;
import app.result.ResultDispatchTask;
import bridge.PluginBinding;
import bridge.PluginChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The result slots a call is answered through: the first payload answers the call, later ones
 * are pushed as events under the method name.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultSlotTest {
    private final List<Object> pushed = new ArrayList<>();
    private PluginChannel channel;
    private final EqPayloadResult slot = EqPayloadResult.sentinelV;

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        PluginBinding binding = new PluginBinding(application, application,
                (name, method, arguments) -> pushed.add(name + " " + method + " " + arguments));
        channel = new PluginChannel(binding, "connection");
        slot.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFirstPayloadAnswersTheCallLaterOnesArePushed() {
        PluginHost.Answer answer = new PluginHost.Answer();
        slot.attach(answer, channel, "listenDisconnectedEdr");
        slot.payload = "first";
        slot.flush();
        idle();
        slot.payload = "second";
        slot.flush();
        idle();
        assertEquals("first", answer.value);
        assertEquals(1, answer.count);
        assertEquals(1, pushed.size());
        assertEquals("connection listenDisconnectedEdr second", pushed.get(0));
    }

    @Test
    public void aPayloadThatCameBeforeTheCallAnswersItAtOnce() {
        slot.payload = true;
        slot.flush();
        idle();
        PluginHost.Answer answer = new PluginHost.Answer();
        slot.attach(answer, channel, "getListenConnectionTimeout");
        idle();
        assertEquals(true, answer.value);
        assertTrue(pushed.isEmpty());
    }

    @Test
    public void resetMakesTheNextPayloadAFirstAnswerAgain() {
        PluginHost.Answer first = new PluginHost.Answer();
        slot.attach(first, channel, "getBatteryInfo");
        slot.payload = 1;
        slot.flush();
        idle();
        slot.reset();
        PluginHost.Answer second = new PluginHost.Answer();
        slot.attach(second, channel, "getBatteryInfo");
        slot.payload = 2;
        slot.flush();
        idle();
        assertEquals(1, first.value);
        assertEquals(2, second.value);
        assertTrue(pushed.isEmpty());
    }

    @Test
    public void anErrorFailsTheWaitingCall() {
        PluginHost.Answer answer = new PluginHost.Answer();
        slot.attach(answer, channel, "getBatteryInfo");
        slot.sendError("STATUS_FAIL", "Fail to communicate with device for battery info.");
        idle();
        assertEquals("STATUS_FAIL", answer.errorCode);
        assertEquals("Fail to communicate with device for battery info.", answer.errorMessage);
    }

    @Test
    public void aPayloadTheHostCannotTakeIsASerializationError() {
        PluginHost.Answer answer = new PluginHost.Answer();
        slot.attach(answer, channel, "getBatteryInfo");
        new ResultDispatchTask(slot, 0).run();
        assertEquals("Serialization error", answer.errorCode);
    }
}
