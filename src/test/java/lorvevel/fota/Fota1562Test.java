package lorvevel.fota;

import app.gartevik.TestLink;
import app.lorvevel.control.DeviceFlowManager;
import app.lorvevel.control.Lorvevel1562FotaControl;
import base.FotaCommand;
import headset.HeadsetStandIn;

import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.FotaStatus;

import org.junit.After;
import org.junit.Before;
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
import static org.junit.Assert.assertTrue;

/**
 * The 1562 FOTA through Lorvevel1562FotaControl, LorvevelFotaManager and its stages against the
 * headset stand-in: the query read through the partner relay, an update transferred, committed
 * and reported, an image already in the flash not written again, a low battery and a missing
 * reply stopping the update.
 */
@RunWith(RobolectricTestRunner.class)
public class Fota1562Test {

    private final List<FotaStatus> statuses = Collections.synchronizedList(new ArrayList<>());
    private final List<Integer> progress = Collections.synchronizedList(new ArrayList<>());
    private final LorvevelFOTAControl.LorvevelFOTAStatusListener listener = new LorvevelFOTAControl.LorvevelFOTAStatusListener() {
        @Override
        public void onFotaStatusChanged(FotaStatus status) {
            statuses.add(status);
        }

        @Override
        public void onFotaProgressChanged(int value) {
            progress.add(value);
        }
    };
    private HeadsetStandIn headset;
    private TestLink link;
    private Lorvevel1562FotaControl control;

    /**
     * An image of size bytes carrying its version token (type 2 at offset 256), as the device's
     * integrity check reads it.
     */
    static byte[] image(int size, String version) {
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

    static String file(byte[] data) throws Exception {
        File file = File.createTempFile("FotaPackage", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), data);
        return file.getPath();
    }

    private void connect(boolean withPartner) {
        FotaListenerRegistry.getInstance().listeners.clear();
        FotaListenerRegistry.instance = null;
        LorvevelFotaManager.isQueueStarted = false;
        FotaCommand.isDoingCommit = false;
        DeviceFlowManager.INSTANCE.fotaStatus = FotaStatus.STATUS_UNKNOWN;
        Map<String, String> config = new HashMap<>();
        if (withPartner) {
            config.put("partner.firmware", "1.1.0");
        }
        headset = HeadsetStandIn.fromConfig(config);
        link = new TestLink(headset);
        control = new Lorvevel1562FotaControl(link.connector());
    }

    private FotaSettings single(String path, int batteryThreshold) {
        FotaSettings settings = new FotaSettings();
        settings.setLeftBinFilePath(path);
        settings.setFotaTarget(FotaSettings.FotaTargetEnum.Single);
        settings.setFotaMode(FotaSettings.FotaModeEnum.Active);
        settings.setFotaType(FotaSettings.FotaTypeEnum.Firmware);
        settings.setBatteryLevelThrd(batteryThreshold);
        return settings;
    }

    @Before
    public void setUp() {
        connect(false);
    }

    @After
    public void tearDown() {
        control.destroy();
    }

    @Test
    public void dualQueryReadsBothEarbudsThroughTheRelay() {
        connect(true);
        FotaInfo info = control.requestDFUInfo(FotaSettings.FotaTargetEnum.Dual);
        assertEquals("1.0.0", info.getAgentVersion());
        // the partner's version comes back inside relay frames (0x0D01)
        assertEquals("1.1.0", info.getPartnerVersion());
        assertTrue(link.sentWithId(0x0D01).size() > 0);
        // an idle device found by a query is no finished update
        assertTrue(!statuses.contains(FotaStatus.STATUS_SUCCEED));
    }

    @Test
    public void singleUpdateIsTransferredCommittedAndReported() throws Exception {
        byte[] data = image(3 * 4096 + 1000, "2.0.0");
        assertTrue(control.startDataTransfer(single(file(data), 20), listener));
        assertTrue(TestLink.await(() -> statuses.contains(FotaStatus.STATUS_SUCCEED) || statuses.size() > 3, 60000));
        assertEquals(Arrays.asList(FotaStatus.STATUS_STARTED, FotaStatus.STATUS_REBOOT, FotaStatus.STATUS_SUCCEED), statuses);
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertEquals("2.0.0", headset.agent.firmwareVersion);
        HeadsetStandIn.FotaFlash flash = headset.fota(headset.agent);
        assertArrayEquals(data, Arrays.copyOf(flash.flash, data.length));
        // the DSP suspended for the transfer
        assertEquals(Boolean.TRUE, headset.dspSuspended.get(headset.agent));
    }

    @Test
    public void imageAlreadyInTheFlashIsNotWrittenAgain() throws Exception {
        byte[] data = image(2 * 4096, "1.0.0");
        System.arraycopy(data, 0, headset.fota(headset.agent).flash, 0, data.length);
        assertTrue(control.startDataTransfer(single(file(data), 20), listener));
        assertTrue(TestLink.await(() -> statuses.contains(FotaStatus.STATUS_SUCCEED) || statuses.size() > 3, 60000));
        assertEquals(FotaStatus.STATUS_SUCCEED, statuses.get(statuses.size() - 1));
        // the whole-image hash matched: no sector compared, none programmed, all verified
        assertEquals(0, link.sentWithId(0x0402).size());
    }

    @Test
    public void lowBatteryStopsTheUpdate() throws Exception {
        headset.agent.battery = 10;
        assertTrue(control.startDataTransfer(single(file(image(4096, "2.0.0")), 20), listener));
        assertTrue(TestLink.await(() -> statuses.contains(FotaStatus.BATTERY_LOW), 10000));
        // the stop (0x1C03) and the DSP resume (0x0E02) go out at once
        assertTrue(TestLink.await(() -> headset.fota(headset.agent).cancels == 1 && link.sentWithId(0x0E02).size() == 1, 5000));
        assertEquals(0, link.sentWithId(0x0402).size());
        assertEquals(FotaStatus.BATTERY_LOW, control.getOTAStatus());
    }

    @Test
    public void missingReplyFailsWithResponseTimeout() throws Exception {
        link.mute = true;
        assertTrue(control.startDataTransfer(single(file(image(4096, "2.0.0")), 20), listener));
        assertTrue(TestLink.await(() -> statuses.contains(FotaStatus.RESPONSE_TIMEOUT), 15000));
        assertEquals(FotaStatus.RESPONSE_TIMEOUT, control.getOTAStatus());
    }
}
