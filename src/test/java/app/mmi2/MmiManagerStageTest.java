package app.mmi2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.fota.HostPacketDispatcher;
import app.gartevik.TestLink;
import app.mmi.command.DeviceNameRequest;
import app.mmi.command.MmiStageTask;
import app.mmi.command.NvKeyWriteStage;

import android.os.Looper;

import com.lorvevel.liblogger.LorvevelLogger;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import listener.ListenerRegistry;
import listener.MmiListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * MmiManager with its app.mmi3 stages (mode 1) and its legacy requests (mode 0): frames out,
 * replies in through HostPacketDispatcher kinds 5 and 4, and what the listeners hear.
 */
@RunWith(RobolectricTestRunner.class)
public class MmiManagerStageTest {

    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private TestLink link;
    private MmiManager manager;
    private HostPacketDispatcher dispatcher;

    @Before
    public void setUp() {
        ListenerRegistry.getInstance().listeners.clear();
        link = new TestLink();
        manager = new MmiManager(link);
        dispatcher = (HostPacketDispatcher) link.callbackManager.listeners.get("AirohaMmiMgr1568");
        MmiListener recorder = (MmiListener) Proxy.newProxyInstance(MmiListener.class.getClassLoader(),
                new Class<?>[] {MmiListener.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
                    }
                    calls.add(method.getName() + (args == null ? "" : Arrays.deepToString(args)));
                    return null;
                });
        manager.addListener("test", recorder);
    }

    private static byte[] frame(int type, int id, int... payload) {
        byte[] frame = new byte[6 + payload.length];
        frame[0] = 0x05;
        frame[1] = (byte) type;
        frame[2] = (byte) (2 + payload.length);
        frame[3] = 0;
        frame[4] = (byte) id;
        frame[5] = (byte) (id >> 8);
        for (int i = 0; i < payload.length; i++) {
            frame[6 + i] = (byte) payload[i];
        }
        return frame;
    }

    @Test
    public void autoPowerOffGetReportsTheIntervalOnlyWhenSwitchedOn() {
        manager.getAutoPowerOffStatus();
        // module 1 of the app common get
        assertArrayEquals(frame(0x5A, 0x2C83, 1, 0), link.nextFrame());
        // on, 900 s
        assertTrue(dispatcher.onHostPacketReceived(frame(0x5B, 0x2C83, 0, 1, 0, 1, 0, 0x84, 0x03)));
        manager.getAutoPowerOffStatus();
        link.nextFrame();
        // off: the interval is not reported
        assertTrue(dispatcher.onHostPacketReceived(frame(0x5B, 0x2C83, 0, 1, 0, 0, 0, 0x84, 0x03)));
        assertEquals(Arrays.asList("notifyAutoPowerOffStatus[900]", "OnRespSuccess[MmiStageGetAutoPowerOffStatus]",
                "notifyAutoPowerOffStatus[0]", "OnRespSuccess[MmiStageGetAutoPowerOffStatus]"), calls);
    }

    @Test
    public void settingSetsAreReportedThroughTheirGetCallbacks() {
        manager.setAdvancedPassthroughStatus(true);
        assertArrayEquals(frame(0x5A, 0x2C82, 8, 0, 1), link.nextFrame());
        dispatcher.onHostPacketReceived(frame(0x5B, 0x2C82, 0, 8, 0));
        manager.setAutoPowerOffStatus(900, true);
        assertArrayEquals(frame(0x5A, 0x2C82, 1, 0, 1, 0, 0x84, 0x03), link.nextFrame());
        dispatcher.onHostPacketReceived(frame(0x5B, 0x2C82, 0, 1, 0));
        assertEquals(Arrays.asList("notifyAdvancedPassthroughStatus[1]", "OnRespSuccess[MmiStageSetAdvancedPassthroughStatus]",
                "notifySetAutoPowerOffStatus", "OnRespSuccess[MmiStageSetAutoPowerOffStatus]"), calls);
        assertEquals(Arrays.asList("AirohaMMI1568", "AirohaMMI1568"), link.unlocked);
    }

    @Test
    public void failedStageStopsTheQueueWhenRunning() {
        manager.stageRunning = true;
        manager.setTouchEnableStatus(false);
        manager.getTouchEnableStatus();
        assertArrayEquals(frame(0x5A, 0x2C82, 0, 0, 0), link.nextFrame());
        // a reply echoing another module is not this stage's answer and fails it
        assertTrue(dispatcher.onHostPacketReceived(frame(0x5B, 0x2C82, 0, 2, 0)));
        assertEquals(Collections.singletonList("onStopped[MmiStageSetTouchEnableStatus]"), calls);
        assertNull(manager.currentStage);
        assertTrue(manager.stageQueue.isEmpty());
        assertNull(link.nextFrame());
    }

    @Test
    public void unansweredStageTimesOut() throws Exception {
        manager.rspTimeout = 50;
        manager.getInearEnableStatus();
        assertArrayEquals(frame(0x5A, 0x2C83, 2, 0), link.nextFrame());
        for (int i = 0; i < 100 && calls.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(Collections.singletonList("onResponseTimeout"), calls);
        assertNull(manager.currentStage);
        // a late reply finds no stage
        assertFalse(dispatcher.onHostPacketReceived(frame(0x5B, 0x2C83, 0, 2, 0, 1)));
    }

    @Test
    public void deviceNotificationsReachListeners() {
        // app common status: module 3 comes offset by 200; module 6 carries the sidetone level
        assertTrue(dispatcher.onHostPacketReceived(frame(0x5C, 0x2C82, 3, 0, 1)));
        assertTrue(dispatcher.onHostPacketReceived(frame(0x5C, 0x2C82, 6, 0, 0, 0x10, 0x00)));
        // share mode (module 12) pushed as a command
        assertTrue(dispatcher.onHostPacketReceived(frame(0x5A, 0x0901, 12, 0, 0, 2)));
        assertEquals(Arrays.asList("onDeviceStatus[203, 1]", "notifySidetoneLevel[16]", "onShareModeState[2]"), calls);
    }

    @Test
    public void hostNamesCountOnlyWholeRecords() {
        manager.stageQueue.offer(new app.mmi3.DeviceNameStage(manager, 5));
        manager.pollStageQueue();
        assertArrayEquals(frame(0x5A, 0x0CC6), link.nextFrame());
        // one record "ab" (6 address bytes, a flag, length 2 as four bytes), then a cut one
        int[] reply = {0, 1, 2, 3, 4, 5, 6, 0, 2, 0, 0, 0, 'a', 'b', 9, 9, 9};
        dispatcher.onHostPacketReceived(frame(0x5B, 0x0CC6, reply));
        assertEquals("onEdrDeviceNames[1, [1, 2, 3, 4, 5, 6, 0, 2, 0, 0, 0, 97, 98, 9, 9, 9]]", calls.get(0));
    }

    @Test
    public void legacyRelayReplyIsUnwrapped() {
        MmiManager legacy = legacyManager();
        HostPacketDispatcher legacyDispatcher = new HostPacketDispatcher(4, legacy);

        DeviceNameRequest reload = new DeviceNameRequest(legacy, 5);
        reload.value = -3350;
        reload.expectedId = 3329;
        reload.expectedSeq = 93;
        reload.relayExpectedId = 2563;
        reload.relayExpectedSeq = 91;
        reload.isRelay = true;
        legacy.stageQueue.offer(reload);
        legacy.pollLegacyStageQueue();
        // relay to the default partner (0x06, 0xFF) around the 2563 request
        byte[] inner = frame(0x5A, 2563, 0xEA, 0xF2);
        byte[] sent = link.nextFrame();
        assertEquals(0x0D01, (sent[4] & 0xFF) | (sent[5] & 0xFF) << 8);
        assertArrayEquals(inner, Arrays.copyOfRange(sent, 8, sent.length));

        // the relay's own id with an inner frame of another id is not this request's reply
        byte[] wrongInner = frame(0x5B, 2561, 0);
        assertFalse(legacyDispatcher.onHostPacketReceived(relay(wrongInner)));
        assertTrue(legacyDispatcher.onHostPacketReceived(relay(frame(0x5B, 2563, 0))));
        assertTrue(reload.isRespSuccess);
        assertNull(legacy.currentLegacyStage);
        assertEquals(Collections.singletonList("LorvevelMMI"), link.unlocked);
    }

    @Test
    public void legacyRequestRetriesUpToItsLimitThenStops() {
        MmiManager legacy = legacyManager();
        HostPacketDispatcher legacyDispatcher = new HostPacketDispatcher(4, legacy);
        NvKeyWriteStage write = new NvKeyWriteStage(legacy, 0);
        write.expectedId = 2561;
        write.expectedSeq = 91;
        write.index = 0xE1E0;
        write.payload = new byte[] {1, 2};
        write.stopOnFail = true;
        write.retryLimit = 1;
        legacy.stageQueue.offer(write);
        legacy.stageQueue.offer(new MmiStageTask(legacy));
        legacy.pollLegacyStageQueue();
        byte[] sent = link.nextFrame();
        assertArrayEquals(frame(0x5A, 0x0A01, 0xE0, 0xE1, 1, 2), sent);

        // the first failure sends the write again
        assertTrue(legacyDispatcher.onHostPacketReceived(frame(0x5B, 2561, 3)));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(sent, link.nextFrame());
        assertEquals(write, legacy.currentLegacyStage);
        // the second stops the queue, so the stage after it never goes out
        assertTrue(legacyDispatcher.onHostPacketReceived(frame(0x5B, 2561, 3)));
        assertNull(legacy.currentLegacyStage);
        assertTrue(legacy.stageQueue.isEmpty());
        assertNull(link.nextFrame());
        assertEquals(Collections.singletonList("LorvevelMMI"), link.unlocked);
    }

    /** A mode 0 manager put together the way Ab1562DeviceControl builds it. */
    private MmiManager legacyManager() {
        MmiManager legacy = new MmiManager();
        legacy.listenerRegistry = MmiListenerManager.getInstance();
        legacy.logger = LorvevelLogger.getInstance();
        legacy.rspTimeout = 2000;
        legacy.stageQueue = new ConcurrentLinkedQueue<>();
        legacy.rspTimerLock = new Object();
        legacy.transport = link;
        return legacy;
    }

    private static byte[] relay(byte[] inner) {
        int[] payload = new int[2 + inner.length];
        payload[0] = 0x05;
        payload[1] = 0x01;
        for (int i = 0; i < inner.length; i++) {
            payload[2 + i] = inner[i];
        }
        return frame(0x5D, 0x0D01, payload);
    }
}
