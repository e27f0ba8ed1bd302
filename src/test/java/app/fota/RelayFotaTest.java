package app.fota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.device.ConnectionFactory;
import app.lorvevel.control.DeviceFlowManager;
import app.lorvevel.control.RelayFotaControl;
import app.lorvevel.mmi.LorvevelMmiConnector;
import headset.HeadsetStandIn;

import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.ChipType;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Firmware update of a dual-chip device: RelayFotaControl drives FotaManager2, which programs the
 * main chip directly and the second chip (the stand-in's partner) through relay frames.
 */
@RunWith(RobolectricTestRunner.class)
public class RelayFotaTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HeadsetStandIn headset;
    private LorvevelMmiConnector connector;
    private RelayFotaControl control;
    private final List<FotaStatus> statuses = new CopyOnWriteArrayList<>();

    private final LorvevelFOTAControl.LorvevelFOTAStatusListener listener = new LorvevelFOTAControl.LorvevelFOTAStatusListener() {
        @Override
        public void onFotaStatusChanged(FotaStatus status) {
            statuses.add(status);
        }

        @Override
        public void onFotaProgressChanged(int value) {
        }
    };

    @After
    public void tearDown() {
        if (control != null) {
            control.manager.stopPingTimerTask();
        }
        DeviceFlowManager.INSTANCE.destroy();
        headset.detach();
    }

    /** The control as DeviceFlowManager builds it for a dual-chip type. */
    private void connect() throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put("address", ADDRESS);
        config.put("chip", "AB1568_DUAL");
        config.put("partner.name", "Second chip");
        headset = HeadsetStandIn.fromConfig(config);
        headset.attach();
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
        waitFor(() -> DeviceFlowManager.INSTANCE.mHasInit);
        DeviceFlowManager.INSTANCE.chipType = ChipType.AB1568_DUAL;
        DeviceFlowManager.INSTANCE.chipName = "AB1568";
        control = (RelayFotaControl) DeviceFlowManager.INSTANCE.getFotaControl();
    }

    /** sectors x 4 KB, the version token (type 2) at offset 256, the last sector 0xFF-padded. */
    private File image(String name, int sectors, String version, int seed) throws Exception {
        byte[] data = new byte[sectors * 4096];
        new Random(seed).nextBytes(data);
        byte[] text = version.getBytes(StandardCharsets.US_ASCII);
        data[256] = 2;
        data[257] = 0;
        data[258] = (byte) text.length;
        data[259] = 0;
        System.arraycopy(text, 0, data, 260, text.length);
        data[260 + text.length] = (byte) 0xFF;
        Arrays.fill(data, (sectors - 1) * 4096 + 500, data.length, (byte) 0xFF);
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    @Test
    public void theSecondChipIsProgrammedThroughTheRelay() throws Exception {
        connect();
        File main = image("main.bin", 3, "4.0.0", 1);
        File second = image("second.bin", 2, "4.0.1", 2);
        FotaSettings settings = new FotaSettings();
        settings.setLeftBinFilePath(main.getAbsolutePath());
        settings.setRightBinFilePath(second.getAbsolutePath());
        settings.setFotaTarget(FotaSettings.FotaTargetEnum.Dual);
        settings.setBatteryLevelThrd(30);
        settings.setPartialReadFlashLengthKB(32);

        assertTrue(control.startDataTransfer(settings, listener));
        waitFor(() -> statuses.contains(FotaStatus.STATUS_REBOOT));

        byte[] mainData = java.nio.file.Files.readAllBytes(main.toPath());
        byte[] secondData = java.nio.file.Files.readAllBytes(second.toPath());
        HeadsetStandIn.FotaFlash mainChip = headset.fota(headset.agent);
        HeadsetStandIn.FotaFlash secondChip = headset.fota(headset.partner);
        assertArrayEquals(mainData, Arrays.copyOf(mainChip.flash, mainData.length));
        assertArrayEquals(secondData, Arrays.copyOf(secondChip.flash, secondData.length));
        assertEquals(HeadsetStandIn.FOTA_STATE_TWS_DONE, mainChip.state);
        assertEquals(HeadsetStandIn.FOTA_STATE_TWS_DONE, secondChip.state);
        // the second chip's frames all went inside relay frames
        int relayed = 0;
        synchronized (headset.received) {
            for (byte[] frame : headset.received) {
                assertFalse(HeadsetStandIn.le16(frame, 4) == HeadsetStandIn.FOTA_PROGRAM && frame.length < 12);
                if (HeadsetStandIn.le16(frame, 4) == HeadsetStandIn.RACE_RELAY && HeadsetStandIn.le16(frame, 12) == HeadsetStandIn.FOTA_PROGRAM) {
                    relayed++;
                }
            }
        }
        assertEquals(2, relayed);
        // the commit starts
        assertTrue(control.applyNewFirmware(30));
    }

    @Test
    public void aFileNamedForAnotherChipIsRefused() throws Exception {
        connect();
        File main = image("other.bin", 2, "4.0.0", 3);
        // an IC name token (0x20) that names neither the chip nor a dual-chip build
        byte[] data = java.nio.file.Files.readAllBytes(main.toPath());
        byte[] name = "AB1562_SINGLE".getBytes(StandardCharsets.US_ASCII);
        data[256] = 0x20;
        data[257] = 0;
        data[258] = (byte) name.length;
        data[259] = 0;
        System.arraycopy(name, 0, data, 260, name.length);
        try (FileOutputStream out = new FileOutputStream(main)) {
            out.write(data);
        }
        FotaSettings settings = new FotaSettings();
        settings.setLeftBinFilePath(main.getAbsolutePath());
        settings.setRightBinFilePath(main.getAbsolutePath());
        settings.setFotaTarget(FotaSettings.FotaTargetEnum.Dual);
        settings.setPartialReadFlashLengthKB(32);

        assertFalse(control.startDataTransfer(settings, listener));
        waitFor(() -> statuses.contains(FotaStatus.FOTA_START_FAIL));
        assertEquals(0, headset.fota(headset.agent).commits);
    }

    @Test
    public void anotherHeadsetGetsANewControl() throws Exception {
        connect();
        LorvevelDevice other = new LorvevelDevice();
        other.setTargetAddr("00:11:22:33:44:66");
        other.setPreferredProtocol(ConnectionProtocol.PROTOCOL_SPP);
        connector.device = other;

        RelayFotaControl next = (RelayFotaControl) DeviceFlowManager.INSTANCE.getFotaControl();
        assertEquals("00:11:22:33:44:66", next.device.getTargetAddr());
        assertEquals(next, DeviceFlowManager.INSTANCE.getFotaControl());
    }

    /**
     * Runs the main looper until done, at most 20 s (each command and reply over the shadow SPP
     * socket takes a few milliseconds).
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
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
