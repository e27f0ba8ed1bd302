package app.peq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.device.ConnectionFactory;
import app.fota.HostPacketDispatcher;
import app.gartevik.ScheduleTimeoutTask;
import app.gartevik.TestLink;
import app.lorvevel.control.DeviceFlowManager;
import app.lorvevel.control.PeqControlImpl;
import app.lorvevel.mmi.LorvevelMmiConnector;
import app.peq.data.PeqRecord;
import app.peq.manager.PeqManager;
import app.peq.model.BytePair;
import app.peq.stage.PeqSaveTarget;
import app.peq.stage.PeqStageSaveNvkey;

import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEQPayload;
import com.lorvevel.sdk.api.message.LorvevelEQSettings;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * PeqControlImpl's jobs through PeqManager, its stages and HostPacketDispatcher kind 7, against a
 * small device double that keeps NV keys and the running PEQ group: what the stages send, how the
 * replies are read, and the error paths (rejected command, timeout, bad input).
 */
@RunWith(RobolectricTestRunner.class)
public class PeqControlFlowTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final int PEQ_PATH = 62003;
    private static final int AUDIO_PATH = 62004;
    private static final int COEF_BASE = 62048;

    /** Device double: NV keys by id, the running group (module 0), relays to a partner with its own keys. */
    static final class Device {
        final Map<Integer, byte[]> nv = new HashMap<>();
        final Map<Integer, byte[]> partnerNv = new HashMap<>();
        int group = 1;
        boolean rejectGroup;

        byte[] answer(byte[] frame, Map<Integer, byte[]> keys) {
            int id = le16(frame, 4);
            byte[] p = Arrays.copyOfRange(frame, 6, frame.length);
            switch (id) {
                case 0x0D01:
                    byte[] inner = answer(Arrays.copyOfRange(p, 2, p.length), partnerNv);
                    return frame(0x5D, 0x0D01, concat(new byte[] {p[0], p[1]}, inner));
                case 0x0D00:
                    return frame(0x5B, id, new byte[] {5, 1});
                case 0x0A00: {
                    byte[] value = keys.getOrDefault(le16(p, 0), new byte[0]);
                    return frame(0x5B, id, concat(new byte[] {(byte) value.length, (byte) (value.length >> 8)}, value));
                }
                case 0x0A01:
                    keys.put(le16(p, 0), Arrays.copyOfRange(p, 2, p.length));
                    return frame(0x5B, id, new byte[] {0});
                case 0x0901:
                    return frame(0x5B, id, new byte[] {0, 0, 0, (byte) group});
                case 0x0900:
                    if (rejectGroup) {
                        return frame(0x5B, id, new byte[] {0, 0, (byte) 0xFF});
                    }
                    group = p[2];
                    return frame(0x5B, id, new byte[] {0, 0, 0});
                default:
                    // 0x0A03 reclaim, 0x0E03 real-time update
                    return frame(0x5B, id, new byte[] {0});
            }
        }
    }

    private TestLink link;
    private Device device;
    private PeqControlImpl control;
    private PeqManager manager;
    private HostPacketDispatcher dispatcher;
    private final List<byte[]> sent = new ArrayList<>();
    private final LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
    private final LorvevelDeviceListener listener = new LorvevelDeviceListener() {
        @Override
        public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            results.add(new Object[] {"changed", code, msg});
        }

        @Override
        public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            results.add(new Object[] {"read", code, msg});
        }
    };

    @Before
    public void setUp() {
        DeviceFlowManager.mFlowQueue.clear();
        DeviceFlowManager.runningFlow = null;
        PeqManager.cmdCodeA = PEQ_PATH;
        PeqManager.cmdCodeB = AUDIO_PATH;
        PeqManager.recordBaseCode = COEF_BASE;
        link = new TestLink();
        device = new Device();
        // two presets (44.1 and 48 kHz each); the second is running
        device.nv.put(PEQ_PATH, path(record(COEF_BASE), record(COEF_BASE + 1)));
        device.nv.put(0xEF20, path(record(COEF_BASE + 7), record(COEF_BASE + 1)));
        device.nv.put(AUDIO_PATH, new byte[] {1, 0, 0x33, (byte) 0xF2});
        device.group = 2;

        LorvevelDevice target = new LorvevelDevice();
        target.setTargetAddr(ADDRESS);
        ConnectionFactory factory = new ConnectionFactory(0);
        factory.mLock = new Object();
        factory.linkMap = new HashMap<>();
        factory.linkMap.put(ADDRESS, link);
        LorvevelMmiConnector connector = new LorvevelMmiConnector();
        connector.device = target;
        connector.connector = factory;
        control = new PeqControlImpl(connector);
        DeviceFlowManager.INSTANCE.mLorvevelPEQControl = control;
        manager = control.peqManager;
        dispatcher = (HostPacketDispatcher) link.callbackManager.listeners.get("LorvevelPeqMgr");
    }

    @After
    public void tearDown() {
        // no response timer may fire into the next test
        manager.stopRspTimer();
        manager.peqData.reset();
        DeviceFlowManager.runningFlow = null;
    }

    private static int le16(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static byte[] frame(int type, int id, byte[] payload) {
        byte[] frame = new byte[6 + payload.length];
        frame[0] = 0x05;
        frame[1] = (byte) type;
        frame[2] = (byte) (2 + payload.length);
        frame[3] = (byte) ((2 + payload.length) >> 8);
        frame[4] = (byte) id;
        frame[5] = (byte) (id >> 8);
        System.arraycopy(payload, 0, frame, 6, payload.length);
        return frame;
    }

    /** A PEQ path record with one (rate code, key) word for 44.1 and 48 kHz. */
    private static byte[] record(int key) {
        return new byte[] {2, 0, 3, 0, (byte) key, (byte) (key >> 8), 4, 0, (byte) key, (byte) (key >> 8)};
    }

    private static byte[] path(byte[]... records) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(records.length);
        out.write(0);
        for (byte[] r : records) {
            out.write(r, 0, r.length);
        }
        return out.toByteArray();
    }

    private static byte[] floatBytes(float value) {
        int bits = Float.floatToIntBits(value);
        return new byte[] {(byte) bits, (byte) (bits >> 8), (byte) (bits >> 16), (byte) (bits >> 24)};
    }

    private static byte[] intBytes(int value) {
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** Answers every frame the stages send until the job reports; returns its report. */
    private Object[] run() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            Object[] result = results.poll();
            if (result != null) {
                return result;
            }
            byte[] frame = link.nextFrame();
            if (frame == null) {
                Thread.sleep(10);
                continue;
            }
            sent.add(frame);
            dispatcher.onHostPacketReceived(device.answer(frame, device.nv));
        }
        throw new AssertionError("no result");
    }

    private List<Integer> sentIds() {
        List<Integer> ids = new ArrayList<>();
        for (byte[] f : sent) {
            ids.add(le16(f, 4));
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    private static List<LorvevelEQSettings> settings(Object[] result) {
        return (List<LorvevelEQSettings>) ((LorvevelBaseMsg) result[2]).getMsgContent();
    }

    private static LorvevelEQPayload payload(float freq, float gain, float q, int sampleRate, float leftGain) {
        LorvevelEQPayload payload = new LorvevelEQPayload();
        LorvevelEQPayload.EQIDParam band = new LorvevelEQPayload.EQIDParam();
        band.setBandType(2);
        band.setFrequency(freq);
        band.setGainValue(gain);
        band.setQValue(q);
        LinkedList<LorvevelEQPayload.EQIDParam> bands = new LinkedList<>();
        bands.add(band);
        payload.setIirParams(bands);
        payload.setBandCount(1);
        payload.setSampleRate(sampleRate);
        payload.setLeftGain(leftGain);
        payload.setIndex(3);
        return payload;
    }

    @Test
    public void allSettingsReadThePathAndTheSavedEqData() throws Exception {
        // a saved EQ in slot 1 (coefficient key base + 29: category 102)
        device.nv.put(PEQ_PATH, path(record(COEF_BASE), record(COEF_BASE + 1), record(COEF_BASE + 29)));
        ByteArrayOutputStream ui = new ByteArrayOutputStream();
        ui.write(1);
        ui.write(new byte[4]);
        ui.write(new byte[] {1, 2});
        ui.write(floatBytes(1000f));
        ui.write(floatBytes(-3.5f));
        ui.write(floatBytes(1000f / 1.4f));
        ui.write(floatBytes(1.4f));
        device.nv.put(0xEF01, ui.toByteArray());
        ByteArrayOutputStream ext = new ByteArrayOutputStream();
        ext.write(intBytes(102));
        ext.write(intBytes(3));
        ext.write(intBytes(48000));
        ext.write(new byte[] {1, 0});
        ext.write(intBytes(-350));
        device.nv.put(0xEF11, ext.toByteArray());

        control.getAllEQSettings(listener);
        Object[] result = run();

        assertEquals("read", result[0]);
        assertEquals(LorvevelStatusCode.STATUS_SUCCESS, result[1]);
        // path, audio path, group, then the UI data and UI extra data of slot 1
        assertEquals(Arrays.asList(0x0A00, 0x0A00, 0x0901, 0x0A00, 0x0A00), sentIds());
        assertArrayEquals(new byte[] {0x01, (byte) 0xEF, (byte) 0xE8, 0x03}, Arrays.copyOfRange(sent.get(3), 6, 10));
        List<LorvevelEQSettings> list = settings(result);
        assertEquals(3, list.size());
        assertEquals(1, list.get(0).getCategoryId());
        assertEquals(0, list.get(0).getStatus());
        assertEquals(2, list.get(1).getCategoryId());
        assertEquals(1, list.get(1).getStatus());
        LorvevelEQSettings saved = list.get(2);
        assertEquals(102, saved.getCategoryId());
        LorvevelEQPayload eq = saved.getEqPayload();
        assertEquals(1, eq.getBandCount());
        assertEquals(48000, eq.getSampleRate());
        assertArrayEquals(new int[] {44100, 48000}, eq.getAllSampleRates());
        assertEquals(-3.5f, eq.getLeftGain(), 0.0001f);
        assertEquals(1000f, eq.getIirParams().get(0).getFrequency(), 0.0001f);
        assertEquals(-3.5f, eq.getIirParams().get(0).getGainValue(), 0.0001f);
        assertEquals(1.4f, eq.getIirParams().get(0).getQValue(), 0.0001f);
        PeqRecord record = manager.peqData.getRecord(2);
        assertEquals(1, record.offset);
        assertEquals(102, record.categoryId);
    }

    @Test
    public void savedCustomEqIsListedInThePathAndSelected() throws Exception {
        control.getAllEQSettings(listener);
        run();
        sent.clear();

        control.setEQSetting(101, payload(1000f, 6f, 2f, 48000, -10.2f), true, listener);
        Object[] result = run();

        assertEquals("changed", result[0]);
        assertEquals(LorvevelStatusCode.STATUS_SUCCESS, result[1]);
        // the new record (coefficient key base + 28) is appended to the path and becomes group 3
        assertArrayEquals(path(record(COEF_BASE), record(COEF_BASE + 1), record(COEF_BASE + 28)), device.nv.get(PEQ_PATH));
        assertEquals(3, device.group);
        assertEquals(3, manager.peqData.records.size());
        assertEquals(101, manager.peqData.getRecord(2).categoryId);
        // UI extra data: category, index, sample rate, band count, gain in hundredths
        byte[] ext = device.nv.get(0xEF10);
        assertArrayEquals(concat(concat(concat(intBytes(101), intBytes(3)), concat(intBytes(48000), new byte[] {1, 0})), intBytes(-1020)), ext);
        // a coefficient entry per sample rate
        byte[] coef = device.nv.get(COEF_BASE + 28);
        assertEquals(2, le16(coef, 0));
        // the first frame loads the coefficients at once
        assertEquals(0x0E03, (int) sentIds().get(0));
        assertEquals(101, settings(result).get(0).getCategoryId());
    }

    @Test
    public void resetRestoresTheCategoryFromTheBackup() throws Exception {
        control.getAllEQSettings(listener);
        run();

        control.resetEQSetting(1, listener);
        Object[] result = run();

        assertEquals(LorvevelStatusCode.STATUS_SUCCESS, result[1]);
        assertArrayEquals(path(record(COEF_BASE + 7), record(COEF_BASE + 1)), device.nv.get(PEQ_PATH));
        assertEquals(1, device.group);
    }

    @Test
    public void replaceMovesASavedCustomEqIntoAnotherSlot() throws Exception {
        control.getAllEQSettings(listener);
        run();
        control.setEQSetting(101, payload(1000f, 6f, 2f, 48000, 0f), true, listener);
        run();
        control.setEQSetting(102, payload(2000f, 3f, 1f, 48000, 0f), true, listener);
        run();

        control.replaceEQSetting(102, 101, listener);
        Object[] result = run();

        assertEquals(LorvevelStatusCode.STATUS_SUCCESS, result[1]);
        // the second custom EQ's record takes the first one's place in the path
        assertArrayEquals(path(record(COEF_BASE), record(COEF_BASE + 1), record(COEF_BASE + 29)), device.nv.get(PEQ_PATH));
        // a category that is not stored cancels
        control.replaceEQSetting(104, 101, listener);
        assertEquals(LorvevelStatusCode.STATUS_CANCEL, run()[1]);
    }

    @Test
    public void rejectedGroupIsSentAgainThenFails() throws Exception {
        control.getAllEQSettings(listener);
        run();
        sent.clear();
        device.rejectGroup = true;

        control.setEQSetting(1, null, false, listener);
        Object[] result = run();

        assertEquals("changed", result[0]);
        assertEquals(LorvevelStatusCode.STATUS_FAIL, result[1]);
        // the first send and three more
        assertEquals(Arrays.asList(0x0900, 0x0900, 0x0900, 0x0900), sentIds());
        assertTrue(link.unlocked.contains("LorvevelPEQ"));
    }

    @Test
    public void unansweredCommandTimesOut() throws Exception {
        control.getRunningEQSetting(listener);
        assertNotNull(link.nextFrame());
        manager.stopRspTimer();
        new ScheduleTimeoutTask(7, manager).run();

        Object[] result = results.poll(5, TimeUnit.SECONDS);
        assertEquals("read", result[0]);
        assertEquals(LorvevelStatusCode.STATUS_TIMEOUT, result[1]);
        assertEquals(null, manager.peqData.currentCommand);
    }

    @Test
    public void invalidCustomEqCancelsWithoutSending() throws Exception {
        control.setEQSetting(101, payload(1000f, 6f, 2f, 22050, 0f), true, listener);
        Object[] result = results.poll(5, TimeUnit.SECONDS);
        assertEquals(LorvevelStatusCode.STATUS_CANCEL, result[1]);

        control.setEQSetting(102, payload(0f, 6f, 2f, 48000, 0f), true, listener);
        result = results.poll(5, TimeUnit.SECONDS);
        assertEquals(LorvevelStatusCode.STATUS_CANCEL, result[1]);

        // eleven bands, one more than the filter has
        LorvevelEQPayload eleven = payload(1000f, 6f, 2f, 48000, 0f);
        LinkedList<LorvevelEQPayload.EQIDParam> bands = new LinkedList<>(eleven.getIirParams());
        while (bands.size() < 11) {
            bands.add(bands.get(0));
        }
        eleven.setIirParams(bands);
        control.setEQSetting(103, eleven, true, listener);
        result = results.poll(5, TimeUnit.SECONDS);
        assertEquals(LorvevelStatusCode.STATUS_CANCEL, result[1]);

        // no payload to save
        control.setEQSetting(104, null, true, listener);
        result = results.poll(5, TimeUnit.SECONDS);
        assertEquals(LorvevelStatusCode.STATUS_CANCEL, result[1]);
        assertEquals(null, link.nextFrame());
    }

    @Test
    public void relayStageTakesOnlyTheRelayedReply() {
        BytePair partner = new BytePair();
        partner.first = 5;
        partner.second = 1;
        manager.partnerInfo = partner;
        PeqStageSaveNvkey stage = new PeqStageSaveNvkey(manager, PeqSaveTarget.SaveUiData);
        manager.peqData.currentCommand = stage;
        stage.start();
        byte[] sentFrame = link.nextFrame();
        // relay 0x0D01 to (5, 1) carrying the reclaim 0x0A03
        assertEquals(0x0D01, le16(sentFrame, 4));
        assertEquals(5, sentFrame[6]);
        assertEquals(1, sentFrame[7]);
        assertEquals(0x0A03, le16(sentFrame, 12));

        // the agent's own reply to 0x0A03 is not the stage's
        stage.handleResponse(0x0A03, (byte) 0x5B, frame(0x5B, 0x0A03, new byte[] {0}));
        assertFalse(stage.isCompleted());
        assertTrue(stage.awaitingResponse);
        stage.handleResponse(0x0D01, (byte) 0x5D, device.answer(sentFrame, device.nv));
        assertTrue(stage.isCompleted());
        assertFalse(stage.isErrorOccurred());
    }
}
