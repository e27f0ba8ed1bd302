package app.fota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.device.ConnectionFactory;
import app.lorvevel.control.Ab1568FotaControl;
import app.lorvevel.control.DeviceFlowManager;
import app.lorvevel.mmi.LorvevelMmiConnector;
import headset.HeadsetStandIn;

import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.FotaStatus;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Firmware update of a 1568 device over the classic (SPP) path: Ab1568FotaControl drives
 * LorvevelDeviceSession's stages against the headset stand-in, whose flash and FOTA state answer
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class Ab1568FotaTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HeadsetStandIn headset;
    private LorvevelMmiConnector connector;
    private Ab1568FotaControl control;
    private final List<FotaStatus> statuses = new CopyOnWriteArrayList<>();
    private final List<Integer> progress = new CopyOnWriteArrayList<>();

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

    @After
    public void tearDown() {
        if (control != null) {
            control.classicMgr.stopPingTimer();
        }
        DeviceFlowManager.INSTANCE.destroy();
        headset.detach();
    }

    private void connect(Map<String, String> config) throws Exception {
        config.put("address", ADDRESS);
        config.put("chip", "AB1568");
        headset = HeadsetStandIn.fromConfig(config);
        headset.attach();
        // known to the phone, connected over A2DP: after the headset restarts the link reconnects
        headset.presentOnPhone();
        // the connector as the plugin has it: the flow manager's, which reads the chip once the
        // link is up
        DeviceFlowManager.INSTANCE.init(RuntimeEnvironment.getApplication());
        connector = DeviceFlowManager.INSTANCE.mLorvevelConnector;
        LorvevelDevice device = new LorvevelDevice();
        device.setTargetAddr(ADDRESS);
        device.setPreferredProtocol(ConnectionProtocol.PROTOCOL_SPP);
        connector.connect(device);
        ConnectionFactory factory = (ConnectionFactory) connector.connector;
        waitFor(() -> factory.getDeviceLink(ADDRESS) != null && factory.getDeviceLink(ADDRESS).isReady());
        control = new Ab1568FotaControl(connector);
    }

    /**
     * sectors x 4 KB of data, the version token (type 2) at offset 256, the last sector padded with
     * 0xFF after its first 1000 bytes.
     */
    private File image(String name, int sectors, String version) throws Exception {
        byte[] data = new byte[sectors * 4096];
        new Random(sectors).nextBytes(data);
        if (version != null) {
            byte[] text = version.getBytes(StandardCharsets.US_ASCII);
            data[256] = 2;
            data[257] = 0;
            data[258] = (byte) text.length;
            data[259] = 0;
            System.arraycopy(text, 0, data, 260, text.length);
            data[260 + text.length] = (byte) 0xFF;
        } else {
            data[256] = (byte) 0xFF;
        }
        Arrays.fill(data, (sectors - 1) * 4096 + 1000, data.length, (byte) 0xFF);
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    private static byte[] read(File file) throws Exception {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    private FotaSettings settings(File file, int batteryThreshold) {
        FotaSettings settings = new FotaSettings();
        settings.setRightBinFilePath(file.getAbsolutePath());
        settings.setFotaTarget(FotaSettings.FotaTargetEnum.Single);
        settings.setFotaMode(FotaSettings.FotaModeEnum.Active);
        settings.setBatteryLevelThrd(batteryThreshold);
        settings.setPartialReadFlashLengthKB(32);
        return settings;
    }

    /** Frames of one race id the stand-in received. */
    private int received(int raceId) {
        int count = 0;
        synchronized (headset.received) {
            for (byte[] frame : headset.received) {
                if (HeadsetStandIn.le16(frame, 4) == raceId) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void singleTransferWritesTheImageAndTheCommitMakesItTheFirmware() throws Exception {
        connect(new HashMap<>());
        assertEquals("1.0.0", control.requestDFUInfo(FotaSettings.FotaTargetEnum.Single).getAgentVersion());

        File file = image("single.bin", 4, "2.0.0");
        assertTrue(control.startDataTransfer(settings(file, 50), listener));
        waitFor(() -> statuses.contains(FotaStatus.STATUS_REBOOT));

        HeadsetStandIn.FotaFlash part = headset.fota(headset.agent);
        byte[] expected = read(file);
        assertArrayEquals(expected, Arrays.copyOf(part.flash, expected.length));
        assertEquals(HeadsetStandIn.FOTA_STATE_SINGLE_DONE, part.state);
        assertEquals(FotaStatus.STATUS_STARTED, statuses.get(0));
        // the erase-and-program part ends at 99, the integrity check at 100
        assertTrue(progress.contains(99));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertFalse(statuses.contains(FotaStatus.STATUS_SUCCEED));

        control.applyNewFirmware(50);
        waitFor(() -> part.commits == 1);
        assertEquals("2.0.0", headset.agent.firmwareVersion);
        // the earbud restarts on the new firmware, the link reconnects, and the state queried then
        // is the commit's result
        waitFor(() -> statuses.contains(FotaStatus.STATUS_SUCCEED));
        assertEquals("2.0.0", control.requestDFUInfo(FotaSettings.FotaTargetEnum.Single).getAgentVersion());
    }

    @Test
    public void anImageTheDeviceAlreadyHoldsIsNotProgrammedAgain() throws Exception {
        connect(new HashMap<>());
        File file = image("same.bin", 4, "2.0.0");
        byte[] data = read(file);
        HeadsetStandIn.FotaFlash part = headset.fota(headset.agent);
        System.arraycopy(data, 0, part.flash, 0, data.length);

        control.startDataTransfer(settings(file, 50), listener);
        waitFor(() -> statuses.contains(FotaStatus.STATUS_REBOOT));

        // hashes of the blocks and of the last sector matched: nothing erased or programmed, but
        // the image is checked and the transfer marked done
        assertEquals(0, received(HeadsetStandIn.FOTA_PROGRAM));
        assertEquals(1, received(HeadsetStandIn.FOTA_INTEGRITY_CHECK));
        assertEquals(HeadsetStandIn.FOTA_STATE_SINGLE_DONE, part.state);
    }

    @Test
    public void aDifferingSectorIsFoundAndOnlyItIsProgrammed() throws Exception {
        connect(new HashMap<>());
        File file = image("diff.bin", 6, "2.0.0");
        byte[] data = read(file);
        HeadsetStandIn.FotaFlash part = headset.fota(headset.agent);
        System.arraycopy(data, 0, part.flash, 0, data.length);
        // one byte of the third sector differs on the device
        part.flash[2 * 4096 + 10] ^= 0x55;

        control.startDataTransfer(settings(file, 50), listener);
        waitFor(() -> statuses.contains(FotaStatus.STATUS_REBOOT));

        assertEquals(1, received(HeadsetStandIn.FOTA_PROGRAM));
        assertArrayEquals(data, Arrays.copyOf(part.flash, data.length));
    }

    @Test
    public void eachBlocksEraseStatusMarksItsOwnSectors() throws Exception {
        connect(new HashMap<>());
        File file = image("blocks.bin", 9, "2.0.0");
        HeadsetStandIn.FotaFlash part = headset.fota(headset.agent);
        // an earlier image in every sector but the fifth, which is erased
        Arrays.fill(part.flash, 0, 9 * 4096, (byte) 0);
        Arrays.fill(part.flash, 4 * 4096, 5 * 4096, (byte) 0xFF);
        FotaSettings settings = settings(file, 50);
        // 4 sectors a block: each block's erase status comes in a byte of its own
        settings.setPartialReadFlashLengthKB(16);

        control.startDataTransfer(settings, listener);
        waitFor(() -> statuses.contains(FotaStatus.STATUS_REBOOT));

        byte[] data = read(file);
        assertArrayEquals(data, Arrays.copyOf(part.flash, data.length));
    }

    @Test
    public void aBatteryBelowTheThresholdStopsTheTransfer() throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put("battery", "20");
        connect(config);
        File file = image("battery.bin", 3, "2.0.0");

        control.startDataTransfer(settings(file, 50), listener);
        waitFor(() -> statuses.contains(FotaStatus.BATTERY_LOW));

        assertEquals(0, received(HeadsetStandIn.FOTA_PROGRAM));
        assertEquals(HeadsetStandIn.FOTA_STATE_IDLE, headset.fota(headset.agent).state);
    }

    @Test
    public void anImageLargerThanThePartitionIsRefused() throws Exception {
        connect(new HashMap<>());
        HeadsetStandIn.FotaFlash part = headset.fota(headset.agent);
        part.flash = new byte[2 * 4096];
        Arrays.fill(part.flash, (byte) 0xFF);
        File file = image("large.bin", 3, "2.0.0");

        control.startDataTransfer(settings(file, 50), listener);
        waitFor(() -> statuses.contains(FotaStatus.FOTA_BIN_FILE_SIZE_TOO_LARGE));

        assertEquals(0, received(HeadsetStandIn.FOTA_ERASE_STATUS));
        assertEquals(0, received(HeadsetStandIn.FOTA_PROGRAM));
    }

    @Test
    public void anImageFailingTheIntegrityCheckIsNotMarkedDoneNorCommitted() throws Exception {
        connect(new HashMap<>());
        File file = image("broken.bin", 3, null);

        control.startDataTransfer(settings(file, 50), listener);
        waitFor(() -> statuses.contains(FotaStatus.ERROR_STATUS));

        HeadsetStandIn.FotaFlash part = headset.fota(headset.agent);
        assertEquals(1, received(HeadsetStandIn.FOTA_INTEGRITY_CHECK));
        // the abort after the error (0x1C03 {7, 1, 1}) leaves the earbud idle on its old firmware
        waitFor(() -> part.cancels == 1);
        assertEquals(HeadsetStandIn.FOTA_STATE_IDLE, part.state);
        assertEquals(0, part.commits);
        assertEquals("1.0.0", headset.agent.firmwareVersion);
    }

    @Test
    public void stoppingTheTransferSendsTheCancelAndReportsTheUser() throws Exception {
        connect(new HashMap<>());
        File file = image("cancel.bin", 4, "2.0.0");
        control.startDataTransfer(settings(file, 50), listener);
        waitFor(() -> statuses.contains(FotaStatus.STATUS_REBOOT));

        assertTrue(control.stopDataTransfer());
        // the cancel command goes out 2 s later
        waitFor(() -> statuses.contains(FotaStatus.USER_CANCELLED));
        assertEquals(1, headset.fota(headset.agent).cancels);
        assertEquals(HeadsetStandIn.FOTA_STATE_IDLE, headset.fota(headset.agent).state);
    }

    @Test
    public void twsTransferUpdatesBothEarbudsThroughTheAgent() throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put("partner.name", "Right");
        config.put("partner.firmware", "1.0.1");
        connect(config);
        FotaInfo info = control.requestDFUInfo(FotaSettings.FotaTargetEnum.Dual);
        assertEquals("1.0.0", info.getAgentVersion());
        assertEquals("1.0.1", info.getPartnerVersion());

        File file = image("tws.bin", 3, "3.0.0");
        FotaSettings settings = settings(file, 50);
        settings.setFotaTarget(FotaSettings.FotaTargetEnum.Dual);
        control.startDataTransfer(settings, listener);
        waitFor(() -> statuses.contains(FotaStatus.STATUS_REBOOT));

        byte[] data = read(file);
        for (HeadsetStandIn.Earbud earbud : new HeadsetStandIn.Earbud[]{headset.agent, headset.partner}) {
            HeadsetStandIn.FotaFlash part = headset.fota(earbud);
            assertArrayEquals(data, Arrays.copyOf(part.flash, data.length));
            assertEquals(HeadsetStandIn.FOTA_STATE_TWS_DONE, part.state);
        }

        control.applyNewFirmware(50);
        waitFor(() -> headset.fota(headset.partner).commits == 1);
        assertEquals("3.0.0", headset.agent.firmwareVersion);
        assertEquals("3.0.0", headset.partner.firmwareVersion);
    }

    /**
     * Runs the main looper (the link and the managers post there) until done, at most 30 s (each
     * command and reply over the shadow SPP socket takes a few milliseconds; the link comes back
     * about 8 s after the headset restarts).
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out");
    }
}
