package lorvevel.plugin;

import app.lorvevel.control.DeviceFlowManager;

import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$DeviceStateResponse;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$DeviceStateResponse.ConnectionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The SDK's "other settings" calls as a caller of the SDK makes them: the headset (an AB158x) is
 * connected through the plugin, the control is the one DeviceFlowManager hands out, and the
 * answers are what the listener passed in hears.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkSettingsTest {
    private final LinkedBlockingQueue<Object[]> heard = new LinkedBlockingQueue<>();
    private final LorvevelDeviceListener listener = new LorvevelDeviceListener() {
        @Override
        public void onChanged(LorvevelStatusCode status, LorvevelBaseMsg msg) {
            heard.add(new Object[] {status, msg});
        }

        @Override
        public void onRead(LorvevelStatusCode status, LorvevelBaseMsg msg) {
            heard.add(new Object[] {status, msg});
        }
    };
    private PluginHost host;
    private LorvevelDeviceControl control;

    @Before
    public void connect() throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put("chip", "AB158x");
        host = new PluginHost(config);
        host.call("connection", "connect", host.headset.address);
        long end = System.currentTimeMillis() + 15000;
        while (control == null && System.currentTimeMillis() < end) {
            for (Object event : host.events("DeviceState")) {
                if (LorvevelBluetooth$DeviceStateResponse.parseFrom((byte[]) event).getState() == ConnectionState.ONINITIALIZED) {
                    control = DeviceFlowManager.INSTANCE.getDeviceControl();
                }
            }
            host.pass(50);
        }
        assertNotNull(control);
    }

    @After
    public void detach() throws Exception {
        host.detach();
    }

    /** What the listener hears next (within 10 s, in real time), checked for its status and id; its content. */
    private Object next(LorvevelStatusCode status, LorvevelMessageID id) throws Exception {
        Object[] answer = null;
        for (long end = System.currentTimeMillis() + 10000; answer == null && System.currentTimeMillis() < end; ) {
            host.pass(20);
            answer = heard.poll();
        }
        assertNotNull("nothing heard for " + id, answer);
        assertEquals(status, answer[0]);
        assertEquals(id, ((LorvevelBaseMsg) answer[1]).getMsgID());
        return ((LorvevelBaseMsg) answer[1]).getMsgContent();
    }

    @Test
    public void setsAreReadBackByTheirGets() throws Exception {
        // minutes; the headset keeps seconds
        control.setAutoPowerOffStatus(30, listener);
        assertEquals(30, next(LorvevelStatusCode.STATUS_SUCCESS, LorvevelMessageID.AUTO_POWER_OFF));
        control.getAutoPowerOffStatus(listener);
        assertEquals(30, next(LorvevelStatusCode.STATUS_SUCCESS, LorvevelMessageID.AUTO_POWER_OFF));
        control.SetNotificationActivation((byte) 3, (short) 0x0102, listener);
        next(LorvevelStatusCode.STATUS_SUCCESS, LorvevelMessageID.NOTIFICATION_ACTIVATION);
        control.GetNotificationActivation((byte) 3, listener);
        assertArrayEquals(new byte[] {3, 2, 1}, (byte[]) next(LorvevelStatusCode.STATUS_SUCCESS, LorvevelMessageID.NOTIFICATION_ACTIVATION));
        control.SetDownlinkNR((byte) 1, listener);
        assertEquals((byte) 1, next(LorvevelStatusCode.STATUS_SUCCESS, LorvevelMessageID.DL_NR));
        control.GetDownlinkNR(listener);
        assertEquals((byte) 1, next(LorvevelStatusCode.STATUS_SUCCESS, LorvevelMessageID.DL_NR));
    }

    @Test
    public void aValueTheHeadsetRefusesFailsTheCall() throws Exception {
        // downlink NR is on or off
        control.SetDownlinkNR((byte) 2, listener);
        assertEquals("FAIL: MmiStageSetDownlinkStatus", next(LorvevelStatusCode.STATUS_FAIL, LorvevelMessageID.DL_NR));
        control.GetDownlinkNR(listener);
        assertEquals((byte) 0, next(LorvevelStatusCode.STATUS_SUCCESS, LorvevelMessageID.DL_NR));
    }
}
