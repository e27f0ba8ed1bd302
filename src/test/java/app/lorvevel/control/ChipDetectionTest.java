package app.lorvevel.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.lorvevel.mmi.LorvevelMmiConnector;

import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceType;

import headset.HeadsetStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The connect-time read chain: on host initialized the chip name, NVDM version, device type and
 * role are read from the headset through CommonControl, ReadStepListener turns them into the flow
 * manager's chip type, device type and chip index, the connector reports 1012 and the chip's
 * control asks for the partner; a failed read reports its error status and disconnects.
 */
@RunWith(RobolectricTestRunner.class)
public class ChipDetectionTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    private final List<Integer> statuses = Collections.synchronizedList(new ArrayList<>());
    private HeadsetStandIn headset;

    @After
    public void tearDown() {
        DeviceFlowManager.INSTANCE.destroy();
        // lets the closed link report its disconnection before the next test connects
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        headset.detach();
    }

    private static Map<String, String> config(String chip, String nvdm, boolean partner) {
        Map<String, String> config = new HashMap<>();
        config.put("address", ADDRESS);
        config.put("chip", chip);
        config.put("nvdm", nvdm);
        if (partner) {
            config.put("partner.name", "Earbud R");
        }
        return config;
    }

    private void connect(ConnectionProtocol protocol) throws Exception {
        headset.attach();
        DeviceFlowManager manager = DeviceFlowManager.INSTANCE;
        manager.init(RuntimeEnvironment.getApplication());
        // init keeps the partner flag of the last device; the tests wait for this one's
        manager.busy = false;
        LorvevelMmiConnector connector = manager.mLorvevelConnector;
        connector.registerConnectionListener((status, error) -> statuses.add(status));
        LorvevelDevice device = new LorvevelDevice();
        device.setTargetAddr(ADDRESS);
        device.setPreferredProtocol(protocol);
        connector.connect(device);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out");
    }

    /** Waits until the flow started after 1012 (the partner query) is over. */
    private static void waitForIdleFlows() throws InterruptedException {
        waitFor(() -> DeviceFlowManager.runningFlow == null && DeviceFlowManager.mFlowQueue.isEmpty());
    }

    @Test
    public void chipNameAndNvdmVersionGiveTheChipTypeThenTheDeviceTypeIsRead() throws Exception {
        headset = HeadsetStandIn.fromConfig(config("ab1568_dual_chip", "2", true));
        connect(ConnectionProtocol.PROTOCOL_SPP);
        waitFor(() -> statuses.contains(1012) || statuses.contains(1032));

        DeviceFlowManager manager = DeviceFlowManager.INSTANCE;
        assertTrue(statuses.contains(1012));
        assertEquals("AB1568_DUAL_CHIP", manager.chipName);
        // AB1568 with DUAL_CHIP is AB1568_DUAL; NVDM version 2 moves it to its V3 variant
        assertEquals(ChipType.AB1568_DUAL_V3, manager.chipType);
        assertEquals(DeviceType.EARBUDS, manager.deviceType);
        // over SPP the role is not read
        assertEquals(-1, manager.chipIndex);
        assertTrue(manager.mHasInit);
        // the chip's control then asks whether the partner is there, and ReadFlagListener keeps it
        waitFor(() -> manager.busy);
        waitForIdleFlows();
        assertTrue(manager.mAb158xDeviceControl != null && manager.mAb1568DeviceControl == null);
    }

    @Test
    public void earbudsOverBleAlsoReadTheRole() throws Exception {
        headset = HeadsetStandIn.fromConfig(config("AB1585", "1", true));
        connect(ConnectionProtocol.PROTOCOL_BLE);
        waitFor(() -> statuses.contains(1012) || statuses.contains(1032) || statuses.contains(1033));

        DeviceFlowManager manager = DeviceFlowManager.INSTANCE;
        assertTrue(statuses.contains(1012));
        assertEquals(ChipType.AB158x, manager.chipType);
        assertEquals(DeviceType.EARBUDS, manager.deviceType);
        // the agent of a pair
        assertEquals(0x40, manager.chipIndex);
        waitFor(() -> manager.busy);
        waitForIdleFlows();
    }

    @Test
    public void aHeadsetIsNotAskedForItsRole() throws Exception {
        headset = HeadsetStandIn.fromConfig(config("AB1595", "1", false));
        connect(ConnectionProtocol.PROTOCOL_BLE);
        waitFor(() -> statuses.contains(1012) || statuses.contains(1032) || statuses.contains(1033));

        DeviceFlowManager manager = DeviceFlowManager.INSTANCE;
        assertTrue(statuses.contains(1012));
        assertEquals(ChipType.AB159x, manager.chipType);
        assertEquals(DeviceType.HEADSET, manager.deviceType);
        assertEquals(-1, manager.chipIndex);
        waitForIdleFlows();
    }

    @Test
    public void aFailedChipNameReadReports1032AndDisconnects() throws Exception {
        headset = HeadsetStandIn.fromConfig(config("AB1568", "1", true));
        headset.on(HeadsetStandIn.RACE_READ_CHIP_NAME,
                (h, earbud, payload) -> HeadsetStandIn.frames(h.reply(0x5B, HeadsetStandIn.RACE_READ_CHIP_NAME, (byte) 1)));
        connect(ConnectionProtocol.PROTOCOL_SPP);
        waitFor(() -> statuses.contains(1021) || statuses.contains(1012));

        assertTrue(statuses.contains(1032));
        assertFalse(statuses.contains(1012));
        // the connector disconnects after reporting the failure
        assertTrue(statuses.indexOf(1021) > statuses.indexOf(1032));
        assertEquals(ChipType.UNKNOWN, DeviceFlowManager.INSTANCE.chipType);
        assertFalse(DeviceFlowManager.INSTANCE.mHasInit);
    }

    @Test
    public void anUnansweredChipNameReadTimesOutInto1032() throws Exception {
        headset = HeadsetStandIn.fromConfig(config("AB1568", "1", true));
        headset.on(HeadsetStandIn.RACE_READ_CHIP_NAME, (h, earbud, payload) -> HeadsetStandIn.frames());
        connect(ConnectionProtocol.PROTOCOL_SPP);
        waitFor(() -> statuses.contains(1021) || statuses.contains(1012));

        assertTrue(statuses.contains(1032));
        assertFalse(statuses.contains(1012));
        assertEquals(ChipType.UNKNOWN, DeviceFlowManager.INSTANCE.chipType);
    }

    @Test
    public void aFailedRoleReadReports1033() throws Exception {
        headset = HeadsetStandIn.fromConfig(config("AB1562E", "1", true));
        headset.on(HeadsetStandIn.RACE_READ_DEVICE_ROLE,
                (h, earbud, payload) -> HeadsetStandIn.frames(h.reply(0x5B, HeadsetStandIn.RACE_READ_DEVICE_ROLE, (byte) 1)));
        connect(ConnectionProtocol.PROTOCOL_BLE);
        waitFor(() -> statuses.contains(1021) || statuses.contains(1012));

        assertTrue(statuses.contains(1033));
        assertFalse(statuses.contains(1012));
        // AB1562E is told apart from AB1562, which it contains
        assertEquals(ChipType.AB1562E, DeviceFlowManager.INSTANCE.chipType);
        assertEquals(DeviceType.EARBUDS, DeviceFlowManager.INSTANCE.deviceType);
        assertFalse(DeviceFlowManager.INSTANCE.mHasInit);
    }
}
