package lorvevel.plugin;

import headset.HeadsetStandIn;

import com.velveza.lorvevel_dellaudio_plugin.Device$DeviceInfo;
import com.velveza.lorvevel_dellaudio_plugin.Fota$FotaResponse;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$DeviceStateResponse;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$DeviceStateResponse.ConnectionState;

import example.PluginExample;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The firmware channel's jobs, from the host's call on LorvevelPlugin through Ab1568FotaControl
 * and the classic FOTA manager's stages to the headset stand-in's flash, and back through
 * FotaProgressListener to the FOTA response slot.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareJobsTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PluginHost host;
    private String image;

    @Before
    public void attach() throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put("address", ADDRESS);
        config.put("chip", "AB158x");
        config.put("firmware", "1.2.3");
        host = new PluginHost(config);
        image = new File(folder.getRoot(), "firmware.bin").getPath();
        PluginExample.image(new String[] {"image", "path=" + image, "version=2.0.0", "size=10000"});
    }

    @After
    public void detach() throws Exception {
        host.detach();
    }

    private void connect() throws Exception {
        host.call("connection", "connect", ADDRESS);
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (Object event : host.events("DeviceState")) {
                if (LorvevelBluetooth$DeviceStateResponse.parseFrom((byte[]) event).getState() == ConnectionState.ONINITIALIZED) {
                    return;
                }
            }
            host.pass(50);
        }
    }

    private static String text(Object payload) throws Exception {
        Fota$FotaResponse response = Fota$FotaResponse.parseFrom((byte[]) payload);
        return response.getFotaStatus() + " " + response.getPercentage();
    }

    /** The FOTA responses pushed so far (under the name of the call the slot answered last). */
    private List<String> pushed() throws Exception {
        List<String> texts = new ArrayList<>();
        for (String method : new String[] {"startFirmwareUpdate", "getFirmwareUpdateResponse"}) {
            for (Object event : host.events(method)) {
                texts.add(text(event));
            }
        }
        return texts;
    }

    /** Waits (real time: the link's timers run on it) until the response has been pushed. */
    private void awaitPushed(String response) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!pushed().contains(response) && System.currentTimeMillis() < end) {
            host.pass(50);
        }
        assertTrue(pushed() + " has no " + response, pushed().contains(response));
    }

    private String firmwareVersion() throws Exception {
        return Device$DeviceInfo.parseFrom((byte[]) host.call("device", "getEarbudDeviceInfo", null).value).getAgentFwVersion();
    }

    @Test
    public void startFirmwareUpdateWritesTheImageAndReportsTheProgress() throws Exception {
        connect();
        assertEquals("FOTA Start 0", text(host.call("firmware", "startFirmwareUpdate", image).value));
        awaitPushed("FOTA Transfer completed 100");
        assertTrue(pushed().contains("Updating 33"));

        HeadsetStandIn.FotaFlash part = host.headset.fota(host.headset.agent);
        byte[] data = Files.readAllBytes(new File(image).toPath());
        assertArrayEquals(data, Arrays.copyOf(part.flash, data.length));
        assertEquals(HeadsetStandIn.FOTA_STATE_SINGLE_DONE, part.state);
        assertEquals("1.2.3", host.headset.agent.firmwareVersion);
    }

    @Test
    public void getFirmwareUpdateResponseGivesTheLastResponse() throws Exception {
        connect();
        host.call("firmware", "startFirmwareUpdate", image);
        awaitPushed("FOTA Transfer completed 100");
        assertEquals("FOTA Transfer completed 100", text(host.call("firmware", "getFirmwareUpdateResponse", null).value));
    }

    @Test
    public void cancelUpdateFwAbortsTheUpdateOnTheHeadset() throws Exception {
        connect();
        host.call("firmware", "startFirmwareUpdate", image);
        awaitPushed("FOTA Transfer completed 100");
        assertEquals(true, host.call("firmware", "cancelUpdateFW", null).value);
        awaitPushed("USER_CANCELLED 0");
        HeadsetStandIn.FotaFlash part = host.headset.fota(host.headset.agent);
        assertEquals(1, part.cancels);
        assertEquals(HeadsetStandIn.FOTA_STATE_IDLE, part.state);
    }

    @Test
    public void applyNewFirmwareCommitsTheImageAndTheDeviceRunsIt() throws Exception {
        connect();
        assertEquals("1.2.3", firmwareVersion());
        host.call("firmware", "startFirmwareUpdate", image);
        awaitPushed("FOTA Transfer completed 100");
        assertEquals(true, host.call("firmware", "applyNewFirmware", 50).value);
        HeadsetStandIn.FotaFlash part = host.headset.fota(host.headset.agent);
        long end = System.currentTimeMillis() + 10000;
        while (part.commits == 0 && System.currentTimeMillis() < end) {
            host.pass(50);
        }
        // the headset restarts on the new firmware and the link reconnects: the state then queried
        // is the commit's result
        awaitPushed("FOTA Succeed 100");
        assertEquals("2.0.0", firmwareVersion());
        // a second later the slot is emptied for the next update
        host.pass(1100);
        assertEquals(" 0", text(app.result.EqPayloadResult.fotaResult.payload));
    }

    @Test
    public void earbudsWithAPartnerUpdateBothEarbuds() throws Exception {
        host.detach();
        host = new PluginHost(Map.of("address", ADDRESS, "chip", "AB1568", "firmware", "1.2.3", "partner.name", "Right"));
        connect();
        // the device info is read after the partner check that follows the connection
        assertEquals("1.2.3", firmwareVersion());
        host.call("firmware", "startFirmwareUpdate", image);
        awaitPushed("FOTA Transfer completed 100");
        host.call("firmware", "applyNewFirmware", 50);
        awaitPushed("FOTA Succeed 100");
        Device$DeviceInfo info = Device$DeviceInfo.parseFrom((byte[]) host.call("device", "getEarbudDeviceInfo", null).value);
        assertEquals("2.0.0 2.0.0", info.getAgentFwVersion() + " " + info.getPartnerFwVersion());
    }

    @Test
    public void withoutAHeadsetOrFileTheUpdateFails() throws Exception {
        for (String method : new String[] {"startFirmwareUpdate", "cancelUpdateFW", "applyNewFirmware"}) {
            PluginHost.Answer answer = host.call("firmware", method, image);
            assertEquals(method, "STATUS_FAIL", answer.errorCode);
            assertEquals("No connected device.", answer.errorMessage);
        }
        connect();
        // a missing file: the update starts, then fails before anything is written
        String missing = new File(folder.getRoot(), "missing.bin").getPath();
        assertEquals("FOTA Start 0", text(host.call("firmware", "startFirmwareUpdate", missing).value));
        awaitPushed("EXCEPTION 0");
        host.pass(500);
        assertEquals(0, host.headset.fota(host.headset.agent).commits);
        assertEquals(HeadsetStandIn.FOTA_STATE_IDLE, host.headset.fota(host.headset.agent).state);
        synchronized (host.headset.received) {
            for (byte[] frame : host.headset.received) {
                assertTrue(HeadsetStandIn.le16(frame, 4) != HeadsetStandIn.FOTA_PROGRAM);
            }
        }
    }
}
