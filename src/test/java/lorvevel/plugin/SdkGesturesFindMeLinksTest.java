package lorvevel.plugin;


import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelLinkDeviceStatus;
import com.lorvevel.sdk.api.message.LorvevelLinkHistoryInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.lorvevel.sdk.api.utils.LorvevelStatusCode.STATUS_FAIL;
import static com.lorvevel.sdk.api.utils.LorvevelStatusCode.STATUS_SUCCESS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * SDK calls as a caller of the SDK makes them: with the headset connected through the plugin, the
 * control DeviceFlowManager hands out, its flow and stages, the headset stand-in and back to the
 * listener. Gestures and touch, find my buds, links and modes.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkGesturesFindMeLinksTest {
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
        return host.connectControl();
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
        control.setGestureStatus(Arrays.asList(new LorvevelGestureSettings(1, 5), new LorvevelGestureSettings(2, 6)), host.listener);
        assertEquals("1>5 2>6 ", gestures(host.hear(false, STATUS_SUCCESS)));
        // read afresh from the agent (even ids) and the partner (odd ids)
        control.getGestureStatus(255, host.listener);
        assertEquals("2>6 1>5 ", gestures(host.hear(true, STATUS_SUCCESS)));
        control.resetGestureStatus(254, host.listener);
        assertEquals("1>5 ", gestures(host.hear(false, STATUS_SUCCESS)));
        control.getGestureStatus(2, host.listener);
        assertEquals("FAIL: It can't get corresponding gesture action id.", host.hear(true, STATUS_FAIL));

        control.setTouchStatus(0, host.listener);
        assertEquals((byte) 0, host.hear(false, STATUS_SUCCESS));
        control.getTouchStatus(host.listener);
        assertEquals((byte) 0, host.hear(true, STATUS_SUCCESS));
    }

    @Test
    public void findMyBudsAnswersWhatTheHeadsetTookAndFailsForAMissingEarbud() throws Exception {
        LorvevelDeviceControl control = connect("AB158x", false);
        control.setFindMyBuds(1, 3, host.listener);
        LorvevelMyBudsInfo set = (LorvevelMyBudsInfo) host.hear(false, STATUS_SUCCESS);
        assertEquals(1, set.getTargetDeviceChannel());
        assertEquals(3, set.getBehavior());
        assertArrayEquals(new byte[] {1, 1, 1}, host.headset.findMe);
        // the left earbud (channel 2) isn't there: refused, the state stays
        control.setFindMyBuds(2, 1, host.listener);
        assertEquals("FAIL: MmiStageFindMe", host.hear(false, STATUS_FAIL));
        control.getFindMyBuds(host.listener);
        assertEquals(1, ((LorvevelMyBudsInfo) host.hear(true, STATUS_SUCCESS)).getTargetDeviceChannel());
        assertArrayEquals(new byte[] {1, 1, 1}, host.headset.findMe);
    }

    @Test
    public void shareModeAndSmartSwitchAreSetAndReadBackOnThe158x() throws Exception {
        LorvevelDeviceControl control = connect("AB158x", false);
        control.setShareMode((byte) 1, host.listener);
        assertEquals(LorvevelShareModeInfo.ShareModeState.STATE_SET_SUCCESS, ((LorvevelShareModeInfo) host.hear(false, STATUS_SUCCESS)).getShareModeState());
        control.getShareModeState(host.listener);
        assertEquals(LorvevelShareModeInfo.ShareModeState.STATE_PREPARING, ((LorvevelShareModeInfo) host.hear(true, STATUS_SUCCESS)).getShareModeState());
        // 1 off, 2 on
        control.setSmartSwitchStatus(2, host.listener);
        assertEquals(2, host.hear(false, STATUS_SUCCESS));
        control.getSmartSwitchStatus(host.listener);
        assertEquals(2, host.hear(true, STATUS_SUCCESS));
    }

    @Test
    public void pairingModeAndDeviceLinksOnThe1562() throws Exception {
        LorvevelDeviceControl control = connect("AB1562", false);
        control.setPairingModeState(1, host.listener);
        assertEquals((byte) 1, host.hear(false, STATUS_SUCCESS));
        control.getPairingModeState(host.listener);
        assertEquals((byte) 1, host.hear(true, STATUS_SUCCESS));

        byte[] laptop = host.headset.edrHosts.get("Laptop");
        control.setDeviceLink(laptop, 1, host.listener);
        assertEquals(1, ((LorvevelLinkDeviceStatus) host.hear(false, STATUS_SUCCESS)).getNewStatus());
        control.getLinkHistory(host.listener);
        List<LorvevelLinkDeviceStatus> links = ((LorvevelLinkHistoryInfo) host.hear(true, STATUS_SUCCESS)).getLinkDevices();
        assertEquals(2, links.size());
        assertArrayEquals(laptop, links.get(1).getAddress());
        assertEquals("0 1", links.get(0).getNewStatus() + " " + links.get(1).getNewStatus());
        // no host at that address: no answer, the job times out
        control.setDeviceLink(new byte[6], 1, host.listener);
        host.hear(false, LorvevelStatusCode.STATUS_TIMEOUT);
    }

    @Test
    public void sealingOnThe1562GivesEachEarbudItsOwnValue() throws Exception {
        LorvevelDeviceControl control = connect("AB1562", true);
        host.headset.anc(host.headset.agent).seal = 0.9;
        control.getSealingStatus(host.listener);
        LorvevelSealingInfo sealing = (LorvevelSealingInfo) host.hear(true, STATUS_SUCCESS);
        // the agent is the right earbud
        assertEquals(90, sealing.getRightSealing());
        assertEquals(80, sealing.getLeftSealing());
    }
}
