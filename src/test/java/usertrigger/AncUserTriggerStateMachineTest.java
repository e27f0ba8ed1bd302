package usertrigger;

import app.anc.AncManager;
import app.anc.RecordingAncListener;
import app.anc2.AncCoefManager;
import app.gartevik.TestLink;
import app.peq.model.BytePair;
import com.lorvevel.libNativeAnc1568.NativeAnc1568;
import headset.HeadsetStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The ANC user trigger flow run by the state machine against the headset stand-in: the finish
 * reason and the coefficient written on success, and the reasons of the error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class AncUserTriggerStateMachineTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HeadsetStandIn headset;
    private TestLink link;
    private final RecordingAncListener listener = new RecordingAncListener();
    private AncManager manager;

    @Before
    public void setUp() throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put("partner.name", "Right");
        headset = HeadsetStandIn.fromConfig(config);
        link = new TestLink(headset);
        manager = new AncManager(link);
        manager.isBusy = true;
        manager.addListener("test", listener);
        manager.partnerInfo = new BytePair();
        manager.partnerInfo.first = HeadsetStandIn.PARTNER_TYPE;
        manager.partnerInfo.second = headset.partnerId;

        File in = folder.newFolder("in");
        File out = folder.newFolder("out");
        write(in, "ut_para.txt", "version 1\npz_headbit 28\nmobile_stereo_restore_on 1\nfreq_low 100\nfreq_high 1000\n"
                + "gain_min_db -12\ngain_max_db 12\ngain_step_db 0.5\nuu_threshold 300\npz_fit_min_db -60\n");
        for (String name : new String[]{"loss_weight.txt", "loss_penalty.txt", "loss_limit.txt", "sz_fb.txt", "wz_fb_filter.txt",
                "Pzp2.txt", "Pzp.txt"}) {
            write(in, name, "100 1\n");
        }
        write(in, "wz_best_filter.txt", "-0.8 0 0 0 0\n1 0 0 0 0\n1 0 0 0 0\n1 0 0 0 0\n1 0 0 0 0\n");
        assertTrue(AncCoefManager.errorMessage, AncCoefManager.init(in.getPath() + "/", out.getPath() + "/"));
        assertEquals(0, NativeAnc1568.checkInputFile(AncCoefManager.utParaPath));
    }

    @After
    public void tearDown() {
        manager.destroy();
    }

    private static void write(File dir, String name, String text) throws IOException {
        try (FileWriter writer = new FileWriter(new File(dir, name))) {
            writer.write(text);
        }
    }

    private int finishReason() throws InterruptedException {
        String event;
        while ((event = listener.next()) != null) {
            if (event.startsWith("userTrigger ")) {
                return listener.userTrigger.mode;
            }
        }
        return -99;
    }

    @Test
    public void flowWritesTheCalculatedCoefficientToBothEarbuds() throws Exception {
        manager.queueUserTrigger(true, true);
        assertEquals(0, finishReason());
        // the agent is the right earbud, so the partner's values come first
        assertEquals(headset.utFilter, listener.userTrigger.thresholdLow);
        assertEquals(headset.anc(headset.partner).uuThreshold, listener.userTrigger.thresholdHigh);
        assertNotNull(listener.userTrigger.firstPayload);
        assertArrayEquals(listener.userTrigger.firstPayload, headset.anc(headset.partner).utCoef);
        assertArrayEquals(listener.userTrigger.secondPayload, headset.anc(headset.agent).utCoef);
        // the page: 0x11 0x11, the biquad count, then the gain in hundredths of a dB
        assertEquals(0x11, listener.userTrigger.firstPayload[0]);
        assertEquals(5, listener.userTrigger.firstPayload[2]);
        assertTrue(headset.ancOn);
        assertEquals(headset.utFilter, headset.ancFilter);
    }

    @Test
    public void silentEnvironmentEndsTheFlow() throws Exception {
        headset.ambientNoiseDb = 30;
        manager.queueUserTrigger(true, false);
        assertEquals(13, finishReason());
        assertFalse(headset.anc(headset.agent).utCoef != null);
    }

    @Test
    public void failedScenarioCheckEndsTheFlow() throws Exception {
        headset.worn = false;
        manager.queueUserTrigger(true, false);
        assertEquals(12, finishReason());
    }

    @Test
    public void stopByTheUserEndsTheFlow() throws Exception {
        link.mute = true;
        manager.queueUserTrigger(true, false);
        Thread.sleep(500);
        link.mute = false;
        assertTrue(manager.terminateUserTrigger());
        assertEquals(10, finishReason());
        Thread.sleep(200);
        assertFalse(manager.terminateUserTrigger());
    }
}
