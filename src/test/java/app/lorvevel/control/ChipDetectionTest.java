package app.lorvevel.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.lorvevel.mmi.LorvevelMmiConnector;

import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceType;

import headset.HeadsetStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The connect-time read chain: chip name, NVDM version, device type and role are read from the
 * headset through CommonControl, and ReadStepListener turns them into the flow manager's chip type
 * and device type before the connector reports 1012; a failed read reports its error status.
 */
@RunWith(RobolectricTestRunner.class)
public class ChipDetectionTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    private final List<Integer> statuses = Collections.synchronizedList(new ArrayList<>());
    private HeadsetStandIn headset;

    @After
    public void tearDown() {
        DeviceFlowManager.INSTANCE.destroy();
        if (headset != null) {
            headset.detach();
        }
    }

    private void connect(Map<String, String> config, ConnectionProtocol protocol, int... endStatuses) throws Exception {
        config.put("address", ADDRESS);
        headset = HeadsetStandIn.fromConfig(config);
        prepare(headset);
        headset.attach();
        DeviceFlowManager manager = DeviceFlowManager.INSTANCE;
        manager.init(RuntimeEnvironment.getApplication());
        LorvevelMmiConnector connector = manager.connector;
        connector.registerConnectionListener2((status, error) -> statuses.add(status));
        LorvevelDevice device = new LorvevelDevice();
        device.setTargetAddr(ADDRESS);
        device.setPreferredProtocol(protocol);
        connector.connect(device);
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int end : endStatuses) {
                if (statuses.contains(end)) {
                    return;
                }
            }
            Thread.sleep(10);
        }
    }

    /** Hook for a test to change the headset's answers before it is attached. */
    private void prepare(HeadsetStandIn headset) {
        if (failingRead != 0) {
            headset.on(failingRead, (h, earbud, payload) -> HeadsetStandIn.frames(h.reply(0x5B, failingRead, (byte) 1)));
        }
    }

    private int failingRead;

    private static Map<String, String> config(String chip, String nvdm, boolean partner) {
        Map<String, String> config = new HashMap<>();
        config.put("chip", chip);
        config.put("nvdm", nvdm);
        if (partner) {
            config.put("partner.name", "Earbud R");
        }
        return config;
    }

    @Test
    public void chipNameAndNvdmVersionGiveTheChipTypeThenTheDeviceTypeIsRead() throws Exception {
        connect(config("ab1568_dual_chip", "2", true), ConnectionProtocol.PROTOCOL_SPP, 1012, 1032);

        DeviceFlowManager manager = DeviceFlowManager.INSTANCE;
        assertTrue(statuses.contains(1012));
        assertEquals("AB1568_DUAL_CHIP", manager.chipName);
        // AB1568 with DUAL_CHIP is AB1568_DUAL; NVDM version 2 moves it to its V3 variant
        assertEquals(ChipType.AB1568_DUAL_V3, manager.chipType);
        assertEquals(DeviceType.EARBUDS, manager.deviceType);
        // over SPP the role is not read
        assertEquals(-1, manager.chipIndex);
        assertTrue(manager.initialized);
    }

    @Test
    public void earbudsOverBleAlsoReadTheRole() throws Exception {
        connect(config("AB1585", "1", true), ConnectionProtocol.PROTOCOL_BLE, 1012, 1032, 1033);

        DeviceFlowManager manager = DeviceFlowManager.INSTANCE;
        assertTrue(statuses.contains(1012));
        assertEquals(ChipType.AB158x, manager.chipType);
        assertEquals(DeviceType.EARBUDS, manager.deviceType);
        assertEquals(0x40, manager.chipIndex);
    }

    @Test
    public void aHeadsetIsNotAskedForItsRole() throws Exception {
        connect(config("AB1562E", "1", false), ConnectionProtocol.PROTOCOL_BLE, 1012, 1032, 1033);

        DeviceFlowManager manager = DeviceFlowManager.INSTANCE;
        assertTrue(statuses.contains(1012));
        // AB1562E is told apart from AB1562, which it contains
        assertEquals(ChipType.AB1562E, manager.chipType);
        assertEquals(DeviceType.HEADSET, manager.deviceType);
        assertEquals(-1, manager.chipIndex);
    }

    @Test
    public void aFailedChipNameReadReports1032AndDisconnects() throws Exception {
        failingRead = HeadsetStandIn.RACE_READ_CHIP_NAME;
        connect(config("AB1568", "1", true), ConnectionProtocol.PROTOCOL_SPP, 1032, 1012);

        assertTrue(statuses.contains(1032));
        assertFalse(statuses.contains(1012));
        // the connector disconnects after the failure
        assertTrue(statuses.indexOf(1021) > statuses.indexOf(1032));
        assertEquals(ChipType.UNKNOWN, DeviceFlowManager.INSTANCE.chipType);
        assertFalse(DeviceFlowManager.INSTANCE.initialized);
    }

    @Test
    public void aFailedRoleReadReports1033() throws Exception {
        failingRead = HeadsetStandIn.RACE_READ_DEVICE_ROLE;
        connect(config("AB1585", "1", true), ConnectionProtocol.PROTOCOL_BLE, 1033, 1012);

        assertTrue(statuses.contains(1033));
        assertFalse(statuses.contains(1012));
        assertFalse(DeviceFlowManager.INSTANCE.initialized);
    }
}
