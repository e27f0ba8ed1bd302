package app.fota.race;

import app.gartevik.TestLink;
import app.lorvevel.control.DeviceFlowManager;
import app.lorvevel.control.FotaControlImpl;
import headset.HeadsetStandIn;
import lorvevel.fota.FotaListenerRegistry;

import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.FotaStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The 155x FOTA through FotaControlImpl, RaceFotaManager and the race stages against the headset
 * stand-in: versions read through the partner relay, an update transferred, committed and
 * reported, a low battery aborting it, a missing reply failing with RESPONSE_TIMEOUT.
 */
@RunWith(RobolectricTestRunner.class)
public class Fota155xTest {

    private final List<FotaStatus> statuses = Collections.synchronizedList(new ArrayList<>());
    private final LorvevelFOTAControl.LorvevelFOTAStatusListener listener = new LorvevelFOTAControl.LorvevelFOTAStatusListener() {
        @Override
        public void onFotaStatusChanged(FotaStatus status) {
            statuses.add(status);
        }

        @Override
        public void onFotaProgressChanged(int value) {
        }
    };
    private HeadsetStandIn headset;
    private TestLink link;
    private FotaControlImpl control;

    private void connect(boolean withPartner) {
        FotaListenerRegistry.getInstance().listeners.clear();
        FotaListenerRegistry.instance = null;
        DeviceFlowManager.INSTANCE.fotaStatus = FotaStatus.STATUS_UNKNOWN;
        Map<String, String> config = new HashMap<>();
        config.put("chip", "AB155x");
        if (withPartner) {
            config.put("partner.firmware", "1.1.0");
        }
        headset = HeadsetStandIn.fromConfig(config);
        link = new TestLink(headset);
        control = new FotaControlImpl(link.connector());
        control.registerOTAStatusListener(listener);
    }

    private static String file(byte[] data) throws Exception {
        File file = File.createTempFile("race", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), data);
        return file.getPath();
    }

    private static byte[] image(int size, String version) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        byte[] text = version.getBytes(StandardCharsets.US_ASCII);
        data[256] = 2;
        data[257] = 0;
        data[258] = (byte) text.length;
        data[259] = 0;
        System.arraycopy(text, 0, data, 260, text.length);
        return data;
    }

    private FotaSettings single(String path, int batteryThreshold) {
        FotaSettings settings = new FotaSettings();
        settings.setLeftBinFilePath(path);
        settings.setFotaTarget(FotaSettings.FotaTargetEnum.Single);
        settings.setFotaMode(FotaSettings.FotaModeEnum.Active);
        settings.setBatteryLevelThrd(batteryThreshold);
        return settings;
    }

    @After
    public void tearDown() {
        control.destroy();
    }

    @Test
    public void dualVersionsComeThroughTheRelay() {
        connect(true);
        FotaInfo info = control.requestDFUInfo(FotaSettings.FotaTargetEnum.Dual);
        assertEquals("1.0.0", info.getAgentVersion());
        assertEquals("1.1.0", info.getPartnerVersion());
        assertTrue(link.sentWithId(0x0D01).size() > 0);
    }

    @Test
    public void singleUpdateIsTransferredCommittedAndReported() throws Exception {
        connect(false);
        byte[] data = image(2 * 4096 + 100, "3.0.0");
        assertTrue(control.startDataTransfer(single(file(data), 20), null));
        assertTrue(TestLink.await(() -> statuses.contains(FotaStatus.STATUS_SUCCEED) || statuses.size() > 3, 60000));
        assertEquals(Arrays.asList(FotaStatus.STATUS_STARTED, FotaStatus.STATUS_REBOOT, FotaStatus.STATUS_SUCCEED), statuses);
        assertEquals(100, control.getCurrentProgress());
        assertEquals("3.0.0", headset.agent.firmwareVersion);
        assertArrayEquals(data, Arrays.copyOf(headset.fota(headset.agent).flash, data.length));
    }

    @Test
    public void lowBatteryAbortsTheUpdate() throws Exception {
        connect(false);
        headset.agent.battery = 10;
        assertTrue(control.startDataTransfer(single(file(image(4096, "3.0.0")), 20), null));
        assertTrue(TestLink.await(() -> statuses.contains(FotaStatus.BATTERY_LOW), 10000));
        assertTrue(TestLink.await(() -> headset.fota(headset.agent).cancels == 1, 5000));
        assertEquals(0, link.sentWithId(0x0402).size());
    }

    @Test
    public void missingReplyFailsWithResponseTimeout() {
        connect(false);
        control.flowManager.responseTimeout = 300;
        link.mute = true;
        // the timeout ends the wait for the version early, with no version
        assertNull(control.requestDFUInfo(FotaSettings.FotaTargetEnum.Single));
        assertEquals(Arrays.asList(FotaStatus.RESPONSE_TIMEOUT), statuses);
    }
}
