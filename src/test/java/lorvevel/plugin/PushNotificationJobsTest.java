package lorvevel.plugin;

import app.result.EqPayloadResult;
import headset.HeadsetStandIn;

import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$DeviceStateResponse;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$DeviceStateResponse.ConnectionState;
import com.velveza.lorvevel_dellaudio_plugin.NotificationEvents$NotificationMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The pushNotification channel's jobs, from the host's call on LorvevelPlugin to the headset
 * stand-in (AB158x, served by DeviceControlImpl) and back.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationJobsTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private PluginHost host;

    @Before
    public void attach() throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put("address", ADDRESS);
        config.put("chip", "AB158x");
        host = new PluginHost(config);
        // the stream's slot is a static shared by the tests: each starts and ends without a notification
        EqPayloadResult.notificationResult.reset();
    }

    @After
    public void detach() throws Exception {
        host.detach();
        EqPayloadResult.notificationResult.reset();
    }

    /** Connects the headset and waits until the plugin has pushed ONINITIALIZED. */
    private void connect() throws Exception {
        host.call("connection", "connect", ADDRESS);
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            List<Object> states = host.events("DeviceState");
            if (!states.isEmpty() && LorvevelBluetooth$DeviceStateResponse.parseFrom((byte[]) states.get(states.size() - 1))
                    .getState() == ConnectionState.ONINITIALIZED) {
                return;
            }
            host.pass(50);
        }
        throw new AssertionError("not initialized");
    }

    @Test
    public void getNotificationMapReadsTheHeadsetsActivations() throws Exception {
        // no headset connected: the slot's error
        PluginHost.Answer none = host.call("pushNotification", "getNotificationMap", null);
        assertEquals("STATUS_FAIL", none.errorCode);

        host.headset.notificationActivation.put(1, new byte[] {3, 0});
        host.headset.notificationActivation.put(4, new byte[] {1, 0});
        connect();
        byte[] map = (byte[]) host.call("pushNotification", "getNotificationMap", null).value;
        assertArrayEquals(new byte[] {1, 3, 0, 4, 1, 0}, map);

        // the headset refuses the read: the handler's error
        host.headset.on(98, (headset, earbud, payload) -> HeadsetStandIn.frames(headset.reply(0x5B, 98, (byte) 0xFF)));
        PluginHost.Answer refused = host.call("pushNotification", "getNotificationMap", null);
        assertEquals("STATUS_FAIL", refused.errorCode);
        assertEquals("Fail to communicate with device for notification map", refused.errorMessage);
    }

    @Test
    public void getNotificationMessagesStreamsTheHeadsetsNotifications() throws Exception {
        connect();
        PluginHost.Answer answer = host.call("pushNotification", "getNotificationMessages", null, 200);
        assertEquals(0, answer.count);
        host.headset.notifyBattery(65);
        for (int i = 0; i < 100 && answer.count == 0; i++) {
            host.pass(20);
        }
        NotificationEvents$NotificationMessage first = NotificationEvents$NotificationMessage.parseFrom((byte[]) answer.value);
        assertEquals(1, first.getMessagesCount());
        assertEquals(EventSource.EVENT_SOURCE_BATTERY_STATUS, first.getMessages(0).getSource());
        assertEquals(EventId.EVENT_ID_BATTERY_HEADSET, first.getMessages(0).getEventId());
        assertEquals("65", first.getMessages(0).getEventData(0));

        // later notifications are pushed under the method's name
        host.headset.notifyBattery(60);
        for (int i = 0; i < 100 && host.events("getNotificationMessages").isEmpty(); i++) {
            host.pass(20);
        }
        NotificationEvents$NotificationMessage next = NotificationEvents$NotificationMessage.parseFrom(
                (byte[]) host.events("getNotificationMessages").get(0));
        assertEquals("60", next.getMessages(0).getEventData(0));
        assertEquals(1, answer.count);
    }
}
