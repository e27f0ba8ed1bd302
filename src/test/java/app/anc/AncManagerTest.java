package app.anc;

import app.anc.stage.AdaptiveModeStage;
import app.anc.stage.AncStage2;
import app.anc.stage.FullAncPerformanceStage;
import app.anc2.AncUserTriggerSettings;
import app.gartevik.TestLink;
import app.peq.model.BytePair;
import headset.HeadsetStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The ANC manager and its stages against the headset stand-in: replies parsed to the listeners'
 * values, refusals reported with their status, failed replies and timeouts stopping the queue,
 * relayed partner replies unwrapped.
 */
@RunWith(RobolectricTestRunner.class)
public class AncManagerTest {

    private final HeadsetStandIn headset = earbuds();
    private final TestLink link = new TestLink(headset);
    private final RecordingAncListener listener = new RecordingAncListener();
    private final AncManager manager = new AncManager(link);

    static HeadsetStandIn earbuds() {
        Map<String, String> config = new HashMap<>();
        config.put("partner.name", "Right");
        return HeadsetStandIn.fromConfig(config);
    }

    {
        manager.isBusy = true;
        manager.addListener("test", listener);
    }

    @After
    public void tearDown() {
        manager.destroy();
    }

    @Test
    public void environmentDetectionRepliesAreParsed() throws Exception {
        headset.ambientNoiseDb = 70;
        headset.anc(headset.partner).seal = 0.5;
        manager.queueEnvironmentStatusQuery();
        manager.queueEnvironmentDetectionQuery();
        assertEquals("environmentStatus 0 1", listener.next());
        assertEquals("environmentInfo", listener.next());
        // gains in hundredths from bytes 8-11, the level of each earbud from bytes 13-16
        assertEquals(3.5, listener.environment.type, 1e-9);
        assertEquals(2.33, listener.environment.level, 1e-9);
        assertEquals(42, listener.environment.agentValue);
        assertEquals(53, listener.environment.partnerValue);

        manager.queueSetEnvironmentDetection(false);
        assertEquals("environmentStatus 0 0", listener.next());
        assertTrue(!headset.environmentDetection);
    }

    @Test
    public void refusalIsReportedAndTheQueueGoesOn() throws Exception {
        // wind needs ANC on: the device's status 1 reaches the listener, the next stage still runs
        headset.ancOn = false;
        AncStage2 wind = new AncStage2(manager, 2);
        wind.infoType = 2;
        wind.tag = "AncStageGetWindInfo";
        wind.opcode = 3605;
        wind.expectedFlag = 91;
        manager.stageQueue.offer(wind);
        manager.queueAdaptiveMode(2);
        manager.startPollStageQueue();
        assertEquals("wind 1 0", listener.next());
        assertEquals("idle", listener.next());
        assertTrue(headset.ancOn);
        assertEquals(2, headset.ancFilter);
    }

    @Test
    public void failedReplyStopsTheQueue() throws Exception {
        headset.environmentDetection = false;
        AncStage2 info = new AncStage2(manager, 0);
        info.infoType = 3;
        info.tag = "AncStageGetEnvironmentDetectionInfo";
        info.opcode = 3605;
        info.expectedFlag = 91;
        AdaptiveModeStage ancOn = new AdaptiveModeStage(manager, 0);
        ancOn.adaptiveMode = 3;
        manager.stageQueue.offer(info);
        manager.stageQueue.offer(ancOn);
        manager.startPollStageQueue();
        assertEquals("stopped AncStageGetEnvironmentDetectionInfo", listener.next());
        Thread.sleep(300);
        assertNull(manager.currentStage);
        assertTrue(manager.stageQueue.isEmpty());
        assertTrue(!headset.ancOn);
    }

    @Test
    public void relayedReplyIsUnwrapped() throws Exception {
        manager.partnerInfo = new BytePair();
        manager.partnerInfo.first = HeadsetStandIn.PARTNER_TYPE;
        manager.partnerInfo.second = headset.partnerId;
        manager.stageQueue.offer(new FullAncPerformanceStage(manager, (byte) 1, (byte) 2, 1));
        manager.startPollStageQueue();
        assertEquals("performance PARTNER 2", listener.next());
        byte[] sent = link.sentWithId(0x0D01).get(0);
        // relay: partner pair, then the inner 0x0E26 command {1, 2}
        assertArrayEquals(new byte[]{HeadsetStandIn.PARTNER_TYPE, headset.partnerId, 0x05, 0x5A, 4, 0, 0x26, 0x0E, 1, 2},
                Arrays.copyOfRange(sent, 6, sent.length));
        byte[] data = listener.performance.get("PARTNER 2");
        // after the status: type, part, the count of values (140 floats in the second part)
        assertEquals(1, data[0]);
        assertEquals(2, data[1]);
        assertEquals(140, (data[2] & 0xFF) | (data[3] & 0xFF) << 8);
        assertEquals(4 + 140 * 4, data.length);
    }

    @Test
    public void timeoutStopsOrReportsTimeout() throws Exception {
        link.mute = true;
        manager.timeoutMs = 200;
        manager.queueEnvironmentStatusQuery();
        assertEquals("stopped AncStageGetEnvironmentDetectionStatus", listener.next());
        manager.isBusy = false;
        manager.timeoutMs = 200;
        manager.queueEnvironmentStatusQuery();
        assertEquals("timeout", listener.next());
        assertNull(manager.currentStage);
    }

    @Test
    public void coefficientUpdateWritesEachEarbudThenTurnsAncOn() throws Exception {
        manager.partnerInfo = new BytePair();
        manager.partnerInfo.first = HeadsetStandIn.PARTNER_TYPE;
        manager.partnerInfo.second = headset.partnerId;
        AncUserTriggerSettings settings = new AncUserTriggerSettings();
        settings.thresholdHigh = 280;
        settings.holdTime = 290;
        settings.firstPayload = new byte[]{1, 2, 3};
        settings.secondPayload = new byte[]{4, 5, 6};
        manager.queueUpdateUserTriggerCoef(true, settings);
        assertEquals("idle", listener.next());
        assertEquals(280, headset.anc(headset.agent).utThreshold);
        assertArrayEquals(new byte[]{1, 2, 3}, headset.anc(headset.agent).utCoef);
        assertEquals(290, headset.anc(headset.partner).utThreshold);
        assertArrayEquals(new byte[]{4, 5, 6}, headset.anc(headset.partner).utCoef);
        assertTrue(headset.ancOn);
        assertEquals(headset.utFilter, headset.ancFilter);

        manager.queueUpdateUserTriggerCoefDefault(true);
        assertEquals("idle", listener.next());
        assertNull(headset.anc(headset.partner).utCoef);
        assertEquals(headset.defaultFilter, headset.ancFilter);
        List<byte[]> restores = link.sentWithId(0x0E14);
        assertArrayEquals(new byte[]{2, 0}, Arrays.copyOfRange(restores.get(restores.size() - 1), 6, 8));
    }

    @Test
    public void earCanalCompensationReadsStatusThenCompensation() throws Exception {
        headset.ancOn = true;
        headset.ancFilter = 2;
        headset.earCanalFilter = 4;
        manager.queueCompensationQuery(true);
        assertEquals("ancStatus 2 100", listener.next());
        assertEquals("earCanal 1 4 1", listener.next());
    }
}
