package app.lorvevel.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.anc.AncListenerMgr;
import app.device.ConnectionFactory;
import app.gartevik.TestLink;
import app.lorvevel.mmi.LorvevelMmiConnector;
import app.lorvevel.mmi.MmiListenerManager;
import headset.HeadsetStandIn;
import listener.ListenerRegistry;
import listener.Mmi158xListenerMgr;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAdaptiveEqInfo;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncPerformanceInfo;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.message.LorvevelWindInfo;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DeviceControlImpl's jobs from the API call through DeviceFlowManager, its managers and stages,
 * a link and the headset stand-in (an earbud pair), and back to the job's listener: a get, sets
 * read back by their get, jobs answered by their stage's success alone, and the error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlImplTest {

    /** One answer to a job: read or changed, the status and the message. */
    static final class Answer {
        final boolean read;
        final LorvevelStatusCode status;
        final LorvevelBaseMsg msg;

        Answer(boolean read, LorvevelStatusCode status, LorvevelBaseMsg msg) {
            this.read = read;
            this.status = status;
            this.msg = msg;
        }
    }

    private final LinkedBlockingQueue<Answer> answers = new LinkedBlockingQueue<>();
    private final LorvevelDeviceListener listener = new LorvevelDeviceListener() {
        @Override
        public void onChanged(LorvevelStatusCode status, LorvevelBaseMsg msg) {
            answers.add(new Answer(false, status, msg));
        }

        @Override
        public void onRead(LorvevelStatusCode status, LorvevelBaseMsg msg) {
            answers.add(new Answer(true, status, msg));
        }
    };
    private HeadsetStandIn headset;
    private DeviceControlImpl control;

    @Before
    public void setUp() throws Exception {
        ListenerRegistry.getInstance().listeners.clear();
        Mmi158xListenerMgr.getInstance().listeners.clear();
        MmiListenerManager.getInstance().listeners.clear();
        AncListenerMgr.getInstance().listeners.clear();
        DeviceFlowManager.mFlowQueue.clear();
        DeviceFlowManager.runningFlow = null;

        Map<String, String> config = new HashMap<>();
        config.put("chip", "AB158x");
        config.put("battery", "80");
        config.put("partner.battery", "60");
        headset = HeadsetStandIn.fromConfig(config);
        ConnectionFactory factory = new ConnectionFactory(0);
        factory.logger = LorvevelLogger.getInstance();
        factory.context = RuntimeEnvironment.getApplication();
        factory.mLock = new Object();
        factory.linkMap = new HashMap<>();
        factory.linkMap.put(headset.address, new TestLink(headset));
        LorvevelDevice device = new LorvevelDevice();
        device.setTargetAddr(headset.address);
        device.setPreferredProtocol(ConnectionProtocol.PROTOCOL_SPP);
        LorvevelMmiConnector connector = new LorvevelMmiConnector();
        connector.device = device;
        connector.connector = factory;

        DeviceFlowManager manager = DeviceFlowManager.INSTANCE;
        // drops the controls an earlier connection left (destroy() keeps them), as a new one does
        manager.init(RuntimeEnvironment.getApplication());
        manager.mLorvevelConnector = connector;
        manager.chipType = ChipType.AB158x;
        manager.deviceType = DeviceType.EARBUDS;
        manager.mHasInit = true;
        control = (DeviceControlImpl) manager.getDeviceControl();
        // the partner earbud is found by the TWS status query
        control.getTwsConnectStatus(listener);
        assertEquals(true, next(true, LorvevelMessageID.TWS_STATUS).msg.getMsgContent());
    }

    @After
    public void tearDown() {
        DeviceFlowManager manager = DeviceFlowManager.INSTANCE;
        manager.release();
        manager.mAb158xDeviceControl = null;
        manager.mLorvevelConnector = null;
        manager.mHasInit = false;
        manager.chipType = ChipType.UNKNOWN;
        DeviceFlowManager.mFlowQueue.clear();
        DeviceFlowManager.runningFlow = null;
    }

    /** The next answer, within 5 s (a timeout takes 2 s), checked for its kind and message id. */
    private Answer next(boolean read, LorvevelMessageID id) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        Answer answer = null;
        while (answer == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            answer = answers.poll();
            if (answer == null) {
                Thread.sleep(20);
            }
        }
        assertNotNull("no answer for " + id, answer);
        assertEquals(read, answer.read);
        assertEquals(id, answer.msg.getMsgID());
        return answer;
    }

    private Answer success(boolean read, LorvevelMessageID id) throws InterruptedException {
        Answer answer = next(read, id);
        assertEquals(LorvevelStatusCode.STATUS_SUCCESS, answer.status);
        return answer;
    }

    @Test
    public void ancUserTriggerRunsToItsEndOrIsStoppedAndItsCoefficientIsRestored() throws Exception {
        LorvevelAncUserTriggerSettings settings = new LorvevelAncUserTriggerSettings();
        settings.setInputPath("examples/anc-user-trigger/");
        settings.setOutputPath("target/anc-user-trigger-test/");
        control.startAncUserTrigger(settings, listener);
        LorvevelAncUserTriggerSettings result = (LorvevelAncUserTriggerSettings) success(false,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS).msg.getMsgContent();
        assertEquals(0, result.getStatus());
        assertEquals(headset.utFilter, result.getFilter());
        // the agent is the right earbud: the partner's coefficient is the left one
        assertArrayEquals(headset.anc(headset.partner).utCoef, result.getLeftAncData());
        assertArrayEquals(headset.anc(headset.agent).utCoef, result.getRightAncData());

        // a stop while the trigger runs ends it (reason 10), and the stop answers that it did
        TestLink link = (TestLink) ((ConnectionFactory) DeviceFlowManager.INSTANCE.mLorvevelConnector.connector)
                .linkMap.get(headset.address);
        link.mute = true;
        control.startAncUserTrigger(settings, listener);
        Thread.sleep(500);
        link.mute = false;
        control.stopAncUserTrigger(listener);
        assertEquals(10, ((LorvevelAncUserTriggerSettings) success(false,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS).msg.getMsgContent()).getStatus());
        assertEquals(true, success(false, LorvevelMessageID.ANC_USER_TRIGGER_STATUS).msg.getMsgContent());

        control.restoreAncUserTriggerCoef(listener);
        success(false, LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
        assertEquals(null, headset.anc(headset.agent).utCoef);
        assertEquals(headset.defaultFilter, headset.ancFilter);
    }

    @Test
    public void environmentAndNoiseAreMeasuredByTheHeadset() throws Exception {
        // the wind is measured by the feed-forward mic: only while ANC runs
        control.getWindInfo(listener);
        assertEquals(LorvevelStatusCode.STATUS_FAIL, next(true, LorvevelMessageID.WIND_INFO).status);
        headset.ancOn = true;
        control.getWindInfo(listener);
        assertEquals(2.5, ((LorvevelWindInfo) success(true, LorvevelMessageID.WIND_INFO).msg.getMsgContent()).getGain(), 0);
        control.getEnvironmentDetectionInfo(listener);
        LorvevelEnvironmentDetectionInfo info = (LorvevelEnvironmentDetectionInfo) success(true,
                LorvevelMessageID.ENVIRONMENT_DETECTION_INFO).msg.getMsgContent();
        assertEquals(3.25, info.getFirstGain(), 0);
        assertEquals(39, info.getLeftValue());

        control.setEnvironmentDetectionStatus(0, listener);
        success(false, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
        control.getEnvironmentDetectionStatus(listener);
        assertEquals(0, success(true, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS).msg.getMsgContent());
        control.setAdvancedPassthroughStatus(1, listener);
        success(false, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS);
        control.getAdvancedPassthroughStatus(listener);
        assertEquals((byte) 1, success(true, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS).msg.getMsgContent());

        control.getFullAdaptiveAncPerformance(1, listener);
        LorvevelFullAdaptiveAncPerformanceInfo performance = (LorvevelFullAdaptiveAncPerformanceInfo) success(true,
                LorvevelMessageID.FULL_ADAPTIVE_ANC_PERFORMANCE).msg.getMsgContent();
        assertTrue(performance.isBothSides());
        assertEquals(100, performance.getRightThird().length);
        control.getFullAdaptiveAncPerformance(0, listener);
        assertEquals(LorvevelStatusCode.STATUS_CANCEL, next(true, LorvevelMessageID.FULL_ADAPTIVE_ANC_PERFORMANCE).status);
    }

    @Test
    public void adaptiveEqSettingsAreKeptByEachEarbud() throws Exception {
        headset.anc(headset.partner).adaptiveEqIndex = 3;
        control.getAdaptiveEqInfo(listener);
        LorvevelAdaptiveEqInfo info = (LorvevelAdaptiveEqInfo) success(true, LorvevelMessageID.ADAPTIVE_EQ_INDEX).msg.getMsgContent();
        assertEquals(3, info.getLeftIndex());
        assertEquals(2, info.getRightIndex());

        control.setAdaptiveEqDetectionStatus(0, listener);
        success(false, LorvevelMessageID.ADAPTIVE_EQ_DETECTION_STATUS);
        control.getAdaptiveEqDetectionStatus(listener);
        assertEquals(0, success(true, LorvevelMessageID.ADAPTIVE_EQ_DETECTION_STATUS).msg.getMsgContent());
        control.getAdaptiveEqDetectionRuntimeStatus(listener);
        assertEquals(0, success(true, LorvevelMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS).msg.getMsgContent());
        control.setAdaptiveEqOutOfEarDetectionStatus(1, listener);
        success(false, LorvevelMessageID.ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS);
        control.getAdaptiveEqOutOfEarDetectionStatus(listener);
        assertEquals(1, success(true, LorvevelMessageID.ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS).msg.getMsgContent());
        assertEquals(1, headset.anc(headset.partner).outOfEarDetection);
        control.setAdaptiveEqSuspendedUpdateStatus(1, listener);
        success(false, LorvevelMessageID.ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS);
        control.getAdaptiveEqSuspendUpdateStatus(listener);
        assertEquals(1, success(true, LorvevelMessageID.ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS).msg.getMsgContent());

        // neither on nor off: the headset refuses it
        control.setAdaptiveEqDetectionStatus(5, listener);
        assertEquals(LorvevelStatusCode.STATUS_FAIL, next(false, LorvevelMessageID.ADAPTIVE_EQ_DETECTION_STATUS).status);
    }

    /** A host record as the stand-in lists it: address, 0, name length (four bytes LE), name. */
    private static byte[] hostRecord(byte[] address, String name) {
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[11 + text.length];
        System.arraycopy(address, 0, record, 0, 6);
        record[7] = (byte) text.length;
        System.arraycopy(text, 0, record, 11, text.length);
        return record;
    }

    private static byte[] concat(byte[]... parts) {
        ArrayList<Byte> all = new ArrayList<>();
        for (byte[] part : parts) {
            for (byte b : part) {
                all.add(b);
            }
        }
        byte[] bytes = new byte[all.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = all.get(i);
        }
        return bytes;
    }

    @Test
    public void multiHostNamesJoinTheEdrAndLeHostsUnderOneCount() throws Exception {
        byte[] phone = {1, 2, 3, 4, 5, 6};
        byte[] laptop = {7, 8, 9, 10, 11, 12};
        headset.edrHosts.put("Phone", phone);
        headset.leHosts.put("Laptop", laptop);

        // EDR list, then LE list: one answer with both
        control.GetMultiHostName(listener);
        assertArrayEquals(concat(new byte[] {2}, hostRecord(phone, "Phone"), hostRecord(laptop, "Laptop")),
                (byte[]) success(true, LorvevelMessageID.BT_MULTI_HOST_NAME).msg.getMsgContent());
        // the EDR list alone is still answered by itself
        control.GetEDRHostName(listener);
        assertArrayEquals(concat(new byte[] {1}, hostRecord(phone, "Phone")),
                (byte[]) success(true, LorvevelMessageID.BT_EDR_HOST_NAME).msg.getMsgContent());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void audioFeatureCapabilityIsReadThroughThe158xManager() throws Exception {
        control.getAudioFeatureCapability(listener);
        assertTrue(success(true, LorvevelMessageID.LORVEVEL_FEATURE_CAPABILITIES).msg.getMsgContent()
                instanceof com.lorvevel.sdk.api.message.LorvevelFeatureCapabilities);
    }

    @Test
    public void setsAnswerWithTheValueSetAndTheGetReadsItBack() throws Exception {
        control.SetBusyLightStatus((byte) 1, listener);
        assertEquals((byte) 1, success(false, LorvevelMessageID.BUSY_LIGHT_STATUS).msg.getMsgContent());
        control.GetBusyLightStatus(listener);
        assertEquals((byte) 1, success(true, LorvevelMessageID.BUSY_LIGHT_STATUS).msg.getMsgContent());

        control.SetWearDetection((short) 1, listener);
        assertEquals((short) 1, success(false, LorvevelMessageID.WERA_DETECTION_STATUS).msg.getMsgContent());
        control.GetWearDetection(listener);
        assertEquals((short) 1, success(true, LorvevelMessageID.WERA_DETECTION_STATUS).msg.getMsgContent());

        // on/off and level are two stages; the answer carries both as set
        control.setSidetoneState(new LorvevelSidetoneInfo(true, (short) 7), listener);
        LorvevelSidetoneInfo set = (LorvevelSidetoneInfo) success(false, LorvevelMessageID.SIDETONE_STATUS).msg.getMsgContent();
        assertTrue(set.isOn());
        assertEquals(7, set.getLevel());
        control.getSidetoneState(listener);
        LorvevelSidetoneInfo read = (LorvevelSidetoneInfo) success(true, LorvevelMessageID.SIDETONE_STATUS).msg.getMsgContent();
        assertTrue(read.isOn());
        assertEquals(7, read.getLevel());
    }

    @Test
    public void factoryResetAndLeAudioCommandsAnswerOnTheirStageSuccess() throws Exception {
        control.SetUcProfile((byte) 2, listener);
        assertEquals((byte) 2, success(false, LorvevelMessageID.UC_PROFILE).msg.getMsgContent());
        control.setFactoryReset(listener);
        success(false, LorvevelMessageID.FACTORY_RESET);
        control.GetUcProfile(listener);
        assertEquals((byte) 0, success(true, LorvevelMessageID.UC_PROFILE).msg.getMsgContent());

        control.setLeAudioBroadcastCode(new byte[16], listener);
        success(false, LorvevelMessageID.LEAUDIO_SET_BROADCAST_CODE);
        assertArrayEquals(new byte[16], headset.broadcastCode);
    }

    @Test
    public void broadcastFoundByTheScanIsSelectedAndPlayed() throws Exception {
        // the scan's finds and the broadcast's events are pushed to the global listeners
        LinkedBlockingQueue<LorvevelBaseMsg> pushes = new LinkedBlockingQueue<>();
        control.registerGlobalListener(new LorvevelDeviceListener() {
            @Override
            public void onChanged(LorvevelStatusCode status, LorvevelBaseMsg msg) {
                if (msg.isPush()) {
                    pushes.add(msg);
                }
            }

            @Override
            public void onRead(LorvevelStatusCode status, LorvevelBaseMsg msg) {
            }
        });
        control.scanLeAudioBroadcastSource(1, listener);
        success(false, LorvevelMessageID.LEAUDIO_SCAN_BROADCAST_SOURCE);
        LorvevelLeAudioBroadcastSource found = (LorvevelLeAudioBroadcastSource) pushes.poll(5, TimeUnit.SECONDS).getMsgContent();
        assertEquals("12:34:56:78:9A:BC", found.addrStr);
        control.selectLeAudioBroadcastSource(found, listener);
        success(false, LorvevelMessageID.LEAUDIO_SELECT_BROADCAST_SOURCE);
        control.playLeAudioBisSubGroup(new LorvevelLeAudioSubGroup(), listener);
        success(false, LorvevelMessageID.LEAUDIO_PLAY_BIS);
        control.getLeAudioBisState(listener);
        assertEquals((byte) 3, success(true, LorvevelMessageID.LEAUDIO_GET_BIS_STATE).msg.getMsgContent());
        // a subgroup the broadcast hasn't: refused
        control.playLeAudioBisSubGroup(new LorvevelLeAudioSubGroup(4, null, null), listener);
        assertEquals(LorvevelStatusCode.STATUS_FAIL, next(false, LorvevelMessageID.LEAUDIO_PLAY_BIS).status);
        SdkBaseControl.globalListeners.clear();
    }

    @Test
    public void sealingIsReadPerSideAndFitSettingsReadBack() throws Exception {
        headset.anc(headset.agent).seal = 0.9;
        control.getSealingStatus(listener);
        LorvevelSealingInfo sealing = (LorvevelSealingInfo) success(true, LorvevelMessageID.SEALING_STATUS).msg.getMsgContent();
        // the agent is worn on the right
        assertEquals(90, sealing.getRightSealing());
        assertEquals(80, sealing.getLeftSealing());
        control.getSealingStatusWithMusic("no-such-tune.wav", listener);
        assertEquals(LorvevelStatusCode.STATUS_CANCEL, next(true, LorvevelMessageID.SEALING_STATUS).status);

        LorvevelEarCanalCompensationInfo compensation = new LorvevelEarCanalCompensationInfo();
        compensation.setEarCanalCompensationOnOff(1);
        control.setEarCanalCompensationStatus(compensation, listener);
        success(false, LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
        control.getEarCanalCompensationStatus(listener);
        assertEquals(1, ((LorvevelEarCanalCompensationInfo) success(true, LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS)
                .msg.getMsgContent()).getEarCanalCompensationOnOff());
        control.setAutoPlayPauseStatus(false, listener);
        success(false, LorvevelMessageID.AUTO_PAUSE);
        control.getAutoPlayPauseStatus(listener);
        assertEquals(false, success(true, LorvevelMessageID.AUTO_PAUSE).msg.getMsgContent());
    }

    @Test
    public void deviceErrorAndSilenceFailTheJob() throws Exception {
        headset.on(34, (h, earbud, payload) -> HeadsetStandIn.frames(h.reply(0x5B, 34, (byte) 1)));
        control.SetBusyLightStatus((byte) 1, listener);
        Answer failed = next(false, LorvevelMessageID.BUSY_LIGHT_STATUS);
        assertEquals(LorvevelStatusCode.STATUS_FAIL, failed.status);
        assertEquals("FAIL: MmiStageSetBusyLightStatus", failed.msg.getMsgContent());

        // no reply: the response timer stops the running manager's queue, which fails the job
        headset.on(35, (h, earbud, payload) -> new ArrayList<>());
        control.GetBusyLightStatus(listener);
        Answer timedOut = next(true, LorvevelMessageID.BUSY_LIGHT_STATUS);
        assertEquals(LorvevelStatusCode.STATUS_FAIL, timedOut.status);
        assertEquals("FAIL: MmiStageGetBusyLightStatus", timedOut.msg.getMsgContent());

        // the flow manager goes on with the next job
        control.GetMicFlipAction(listener);
        assertEquals((byte) 0, success(true, LorvevelMessageID.MIC_FLIP_ACTION).msg.getMsgContent());
    }
}
