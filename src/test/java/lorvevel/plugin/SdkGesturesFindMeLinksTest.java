package lorvevel.plugin;

import app.device2.DeviceSession;
import app.lorvevel.control.DeviceFlowManager;

import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelLinkDeviceStatus;
import com.lorvevel.sdk.api.message.LorvevelLinkHistoryInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$DeviceStateResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import static com.lorvevel.sdk.api.utils.LorvevelStatusCode.STATUS_FAIL;
import static com.lorvevel.sdk.api.utils.LorvevelStatusCode.STATUS_SUCCESS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * SDK calls as a caller of the SDK makes them: with the headset connected through the plugin, the
 * control DeviceFlowManager hands out, its flow and stages, the headset stand-in and back to the
 * listener. Gestures and touch, find my buds, links and modes.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkGesturesFindMeLinksTest {
    private final LinkedBlockingQueue<Object[]> heard = new LinkedBlockingQueue<>();
    private final LorvevelDeviceListener listener = new LorvevelDeviceListener() {
        @Override
        public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            heard.add(new Object[] {false, code, msg});
        }

        @Override
        public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            heard.add(new Object[] {true, code, msg});
        }
    };
    private PluginHost host;

    @After
    public void detach() throws Exception {
        if (host != null) {
            host.detach();
        }
    }

    /** Connects a headset of the chip (with a partner earbud or not) and takes its control. */
    private LorvevelDeviceControl connect(String chip, boolean partner) throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put("chip", chip);
        config.put("edrHosts", "Phone,Laptop");
        if (partner) {
            config.put("partner.name", "Right");
        }
        host = new PluginHost(config);
        host.call("connection", "connect", host.headset.address);
        // once initialised (the connection takes the control itself then) and its own flows have
        // run (1 s with none)
        for (long idle = 0, end = System.currentTimeMillis() + 15000; idle < 1000 && System.currentTimeMillis() < end; ) {
            host.pass(50);
            boolean ready = DeviceSession.connectionState == LorvevelBluetooth$DeviceStateResponse.ConnectionState.ONINITIALIZED;
            idle = ready && DeviceFlowManager.runningFlow == null && DeviceFlowManager.mFlowQueue.isEmpty() ? idle + 50 : 0;
        }
        LorvevelDeviceControl control = DeviceFlowManager.INSTANCE.getDeviceControl();
        assertNotNull(control);
        return control;
    }

    /** What the listener hears next (within 8 s), checked for read or changed and its status: the message content. */
    private Object hear(boolean read, LorvevelStatusCode code) throws Exception {
        Object[] answer = null;
        for (long end = System.currentTimeMillis() + 8000; answer == null && System.currentTimeMillis() < end; ) {
            host.pass(20);
            answer = heard.poll();
        }
        assertNotNull(answer);
        assertEquals(read, answer[0]);
        assertEquals(String.valueOf(((LorvevelBaseMsg) answer[2]).getMsgContent()), code, answer[1]);
        return ((LorvevelBaseMsg) answer[2]).getMsgContent();
    }

    private static String gestures(Object settings) {
        StringBuilder text = new StringBuilder();
        for (LorvevelGestureSettings setting : (List<LorvevelGestureSettings>) settings) {
            text.append(setting.getGestureId()).append('>').append(setting.getActionId()).append(' ');
        }
        return text.toString();
    }

    @Test
    public void gesturesAndTouchAreSetAndReadBackFromBothEarbuds() throws Exception {
        LorvevelDeviceControl control = connect("AB158x", true);
        control.setGestureStatus(Arrays.asList(new LorvevelGestureSettings(1, 5), new LorvevelGestureSettings(2, 6)), listener);
        assertEquals("1>5 2>6 ", gestures(hear(false, STATUS_SUCCESS)));
        // read afresh from the agent (even ids) and the partner (odd ids)
        control.getGestureStatus(255, listener);
        assertEquals("2>6 1>5 ", gestures(hear(true, STATUS_SUCCESS)));
        control.resetGestureStatus(254, listener);
        assertEquals("1>5 ", gestures(hear(false, STATUS_SUCCESS)));
        control.getGestureStatus(2, listener);
        assertEquals("FAIL: It can't get corresponding gesture action id.", hear(true, STATUS_FAIL));

        control.setTouchStatus(0, listener);
        assertEquals((byte) 0, hear(false, STATUS_SUCCESS));
        control.getTouchStatus(listener);
        assertEquals((byte) 0, hear(true, STATUS_SUCCESS));
    }

    @Test
    public void findMyBudsAnswersWhatTheHeadsetTookAndFailsForAMissingEarbud() throws Exception {
        LorvevelDeviceControl control = connect("AB158x", false);
        control.setFindMyBuds(1, 3, listener);
        LorvevelMyBudsInfo set = (LorvevelMyBudsInfo) hear(false, STATUS_SUCCESS);
        assertEquals(1, set.getTargetDeviceChannel());
        assertEquals(3, set.getBehavior());
        assertArrayEquals(new byte[] {1, 1, 1}, host.headset.findMe);
        // the left earbud (channel 2) isn't there: refused, the state stays
        control.setFindMyBuds(2, 1, listener);
        assertEquals("FAIL: MmiStageFindMe", hear(false, STATUS_FAIL));
        control.getFindMyBuds(listener);
        assertEquals(1, ((LorvevelMyBudsInfo) hear(true, STATUS_SUCCESS)).getTargetDeviceChannel());
        assertArrayEquals(new byte[] {1, 1, 1}, host.headset.findMe);
    }

    @Test
    public void shareModeAndSmartSwitchAreSetAndReadBackOnThe158x() throws Exception {
        LorvevelDeviceControl control = connect("AB158x", false);
        control.setShareMode((byte) 1, listener);
        assertEquals(LorvevelShareModeInfo.ShareModeState.STATE_SET_SUCCESS, ((LorvevelShareModeInfo) hear(false, STATUS_SUCCESS)).getShareModeState());
        control.getShareModeState(listener);
        assertEquals(LorvevelShareModeInfo.ShareModeState.STATE_PREPARING, ((LorvevelShareModeInfo) hear(true, STATUS_SUCCESS)).getShareModeState());
        // 1 off, 2 on
        control.setSmartSwitchStatus(2, listener);
        assertEquals(2, hear(false, STATUS_SUCCESS));
        control.getSmartSwitchStatus(listener);
        assertEquals(2, hear(true, STATUS_SUCCESS));
    }

    @Test
    public void pairingModeAndDeviceLinksOnThe1562() throws Exception {
        LorvevelDeviceControl control = connect("AB1562", false);
        control.setPairingModeState(1, listener);
        assertEquals((byte) 1, hear(false, STATUS_SUCCESS));
        control.getPairingModeState(listener);
        assertEquals((byte) 1, hear(true, STATUS_SUCCESS));

        byte[] laptop = host.headset.edrHosts.get("Laptop");
        control.setDeviceLink(laptop, 1, listener);
        assertEquals(1, ((LorvevelLinkDeviceStatus) hear(false, STATUS_SUCCESS)).getNewStatus());
        control.getLinkHistory(listener);
        List<LorvevelLinkDeviceStatus> links = ((LorvevelLinkHistoryInfo) hear(true, STATUS_SUCCESS)).getLinkDevices();
        assertEquals(2, links.size());
        assertArrayEquals(laptop, links.get(1).getAddress());
        assertEquals("0 1", links.get(0).getNewStatus() + " " + links.get(1).getNewStatus());
        // no host at that address: no answer, the job times out
        control.setDeviceLink(new byte[6], 1, listener);
        hear(false, LorvevelStatusCode.STATUS_TIMEOUT);
    }
}
