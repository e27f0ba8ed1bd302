package lorvevel.plugin;

import com.lorvevel.sdk.api.control.LorvevelDeviceControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static com.lorvevel.sdk.api.utils.LorvevelStatusCode.STATUS_FAIL;
import static com.lorvevel.sdk.api.utils.LorvevelStatusCode.STATUS_SUCCESS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The SDK's "other settings" calls as a caller of the SDK makes them: the headset (an AB158x) is
 * connected through the plugin, the control is the one DeviceFlowManager hands out, and the
 * answers are what the listener passed in hears.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkSettingsTest {
    private PluginHost host;
    private LorvevelDeviceControl control;

    @Before
    public void connect() throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put("chip", "AB158x");
        host = new PluginHost(config);
        control = host.connectControl();
    }

    @After
    public void detach() throws Exception {
        host.detach();
    }

    @Test
    public void setsAreReadBackByTheirGets() throws Exception {
        // minutes; the headset keeps seconds
        control.setAutoPowerOffStatus(30, host.listener);
        assertEquals(30, host.hear(false, STATUS_SUCCESS));
        control.getAutoPowerOffStatus(host.listener);
        assertEquals(30, host.hear(true, STATUS_SUCCESS));
        control.SetNotificationActivation((byte) 3, (short) 0x0102, host.listener);
        host.hear(false, STATUS_SUCCESS);
        control.GetNotificationActivation((byte) 3, host.listener);
        assertArrayEquals(new byte[] {3, 2, 1}, (byte[]) host.hear(true, STATUS_SUCCESS));
        control.SetDownlinkNR((byte) 1, host.listener);
        assertEquals((byte) 1, host.hear(false, STATUS_SUCCESS));
        control.GetDownlinkNR(host.listener);
        assertEquals((byte) 1, host.hear(true, STATUS_SUCCESS));
    }

    @Test
    public void aValueTheHeadsetRefusesFailsTheCall() throws Exception {
        // downlink NR is on or off
        control.SetDownlinkNR((byte) 2, host.listener);
        assertEquals("FAIL: MmiStageSetDownlinkStatus", host.hear(false, STATUS_FAIL));
        control.GetDownlinkNR(host.listener);
        assertEquals((byte) 0, host.hear(true, STATUS_SUCCESS));
    }
}
