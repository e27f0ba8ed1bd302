package app.mmi.stage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ble.flags.AdvertisingFlags;
import app.fota.HostPacketDispatcher;
import app.gartevik.TestLink;
import app.lorvevel.mmi.LorvevelMmiConnector;

import com.lorvevel.liblogger.LorvevelLogger;

import gesture.GestureEntry;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

import listener.GestureListener;
import listener.Mmi158xListenerMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import role.FotaRole;

/**
 * The connector's 158x role (variant 1, built as DeviceControlImpl builds it) with its
 * app.mmi.stage stages, replies going in through HostPacketDispatcher kind 6.
 */
@RunWith(RobolectricTestRunner.class)
public class Mmi158xStageTest {

    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private TestLink link;
    private LorvevelMmiConnector connector;
    private HostPacketDispatcher dispatcher;

    @Before
    public void setUp() {
        Mmi158xListenerMgr listenerMgr = Mmi158xListenerMgr.getInstance();
        listenerMgr.listeners.clear();
        AdvertisingFlags.flagsAll.clear();
        AdvertisingFlags.flagsExtra.clear();
        MmiStage.relayEnabled = false;
        link = new TestLink();
        connector = new LorvevelMmiConnector();
        connector.logger = LorvevelLogger.getInstance();
        connector.device = listenerMgr;
        connector.queue = new ConcurrentLinkedQueue<>();
        connector.connectionState = 2000;
        connector.queueLock = new ReentrantLock();
        connector.timerLock = new ReentrantLock();
        connector.connector = link;
        dispatcher = new HostPacketDispatcher(6, connector);
        GestureListener recorder = (GestureListener) Proxy.newProxyInstance(GestureListener.class.getClassLoader(),
                new Class[]{GestureListener.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "equals": return proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        case "toString": return "recorder";
                        default:
                            calls.add(method.getName() + (args == null ? "[]" : Arrays.deepToString(args)));
                            return null;
                    }
                });
        listenerMgr.listeners.put("test", recorder);
    }

    @After
    public void tearDown() {
        connector.stopRspTimer();
        Mmi158xListenerMgr.getInstance().listeners.clear();
        AdvertisingFlags.flagsAll.clear();
        AdvertisingFlags.flagsExtra.clear();
    }

    private byte[] nextFrame() {
        return link.submitted.get(link.submitted.size() - 1).getData();
    }

    private static byte[] frame(int type, int id, byte[] payload) {
        byte[] out = new byte[6 + payload.length];
        out[0] = 0x05;
        out[1] = (byte) type;
        out[2] = (byte) (payload.length + 2);
        out[3] = (byte) ((payload.length + 2) >> 8);
        out[4] = (byte) id;
        out[5] = (byte) (id >> 8);
        System.arraycopy(payload, 0, out, 6, payload.length);
        return out;
    }

    @Test
    public void deviceInfoReplyGivesTheTwoNames() {
        connector.queueRoleSetup(FotaRole.AGENT);
        // NV read of key 0x1003, up to 1000 bytes
        assertArrayEquals(new byte[]{0x05, 0x5A, 0x06, 0x00, 0x00, 0x0A, 0x03, 0x10, (byte) 0xE8, 0x03}, nextFrame());

        byte[] payload = new byte[42];
        payload[0] = 40;
        System.arraycopy("VENDOR-ID-0123456789".getBytes(), 0, payload, 2, 20);
        System.arraycopy("PRODUCT-ID-012345678".getBytes(), 0, payload, 22, 20);
        assertTrue(dispatcher.onHostPacketReceived(frame(0x5B, 0x0A00, payload)));

        assertEquals(Arrays.asList(
                "onNamedPair[" + FotaRole.AGENT.getId() + ", VENDOR-ID-0123456789, PRODUCT-ID-012345678]",
                "OnRespSuccess[DeviceNameStage]"), calls);
    }

    @Test
    public void keyMapReadIsDecodedToTheEarbudsSide() {
        KeyMapStage stage = new KeyMapStage(connector, 1);
        stage.logTag = "MmiStageGetKeyMap";
        stage.expectedCmdId = 2560;
        stage.expectedSubId = 91;
        connector.queue.offer(stage);
        connector.pollStageQueue();
        assertArrayEquals(new byte[]{0x05, 0x5A, 0x06, 0x00, 0x00, 0x0A, (byte) 0xD6, (byte) 0xF2, 0x64, 0x00}, nextFrame());

        // two stored entries: local gesture 1 -> action 5, local gesture 2 -> action 7
        assertTrue(dispatcher.onHostPacketReceived(frame(0x5B, 0x0A00, new byte[]{0x04, 0x00, 0x01, 0x05, 0x02, 0x07})));

        // the agent is the left earbud (relayEnabled false), so its ids are odd
        assertEquals(2, AdvertisingFlags.flagsAll.size());
        assertEquals(3, AdvertisingFlags.flagsAll.get(0).gestureId);
        assertEquals(5, AdvertisingFlags.flagsAll.get(0).actionId);
        assertEquals(5, AdvertisingFlags.flagsAll.get(1).gestureId);
        assertEquals(7, AdvertisingFlags.flagsAll.get(1).actionId);
        assertEquals(Arrays.asList("notifyGetKeyMap[" + FotaRole.AGENT.getId() + "]", "OnRespSuccess[MmiStageGetKeyMap]"), calls);
    }

    @Test
    public void keyMapWriteSendsEachSideAndReportsAFailedReload() {
        MmiStage.relayEnabled = true; // agent is the right earbud
        AdvertisingFlags.flagsExtra.add(new GestureEntry(2, 9));
        AdvertisingFlags.flagsExtra.add(new GestureEntry(3, 4));
        connector.queueKeyMapSetup(false);

        // own side (right: even ids) under key 0xF2D6
        assertArrayEquals(new byte[]{0x05, 0x5A, 0x06, 0x00, 0x01, 0x0A, (byte) 0xD6, (byte) 0xF2, 0x01, 0x09}, nextFrame());
        assertTrue(dispatcher.onHostPacketReceived(frame(0x5B, 0x0A01, new byte[]{0x00})));
        // peer side (left: odd ids) under key 0xF2EF
        assertArrayEquals(new byte[]{0x05, 0x5A, 0x06, 0x00, 0x01, 0x0A, (byte) 0xEF, (byte) 0xF2, 0x01, 0x04}, nextFrame());
        assertTrue(dispatcher.onHostPacketReceived(frame(0x5B, 0x0A01, new byte[]{0x00})));
        // reload of key 0xF2D6, answered with status 1
        assertArrayEquals(new byte[]{0x05, 0x5A, 0x04, 0x00, 0x09, 0x0A, (byte) 0xD6, (byte) 0xF2}, nextFrame());
        assertTrue(dispatcher.onHostPacketReceived(frame(0x5B, 0x0A09, new byte[]{0x01})));

        assertEquals(Arrays.asList("notifySetKeyMap[]", "OnRespSuccess[MmiStageSetKeyMap]",
                "OnRespSuccess[MmiStageSetPeerKeyMap]",
                "notifyReloadNv[false, " + FotaRole.AGENT.getId() + "]"), calls);
    }
}
