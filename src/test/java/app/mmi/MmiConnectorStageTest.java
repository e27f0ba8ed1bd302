package app.mmi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.fota.HostPacketDispatcher;
import app.gartevik.ScheduleTimeoutTask;
import app.gartevik.TestLink;
import app.lorvevel.mmi.LorvevelMmiConnector;
import app.lorvevel.mmi.MmiListener;
import app.lorvevel.mmi.MmiListenerManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import role.FotaRole;

/**
 * The connector's MMI manager role (variant 0) with its app.mmi stages: frames out, replies in
 * through HostPacketDispatcher kind 2, and what the listeners hear.
 */
@RunWith(RobolectricTestRunner.class)
public class MmiConnectorStageTest {

    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private TestLink link;
    private LorvevelMmiConnector connector;
    private HostPacketDispatcher dispatcher;

    @Before
    public void setUp() {
        MmiListenerManager.getInstance().listeners.clear();
        link = new TestLink();
        connector = new LorvevelMmiConnector(link);
        dispatcher = new HostPacketDispatcher(2, connector);
        MmiListener recorder = (MmiListener) Proxy.newProxyInstance(MmiListener.class.getClassLoader(),
                new Class[]{MmiListener.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "equals": return proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        case "toString": return "recorder";
                        default:
                            calls.add(method.getName() + (args == null ? "[]" : Arrays.deepToString(args)));
                            return null;
                    }
                });
        connector.addListener("test", recorder);
    }

    @After
    public void tearDown() {
        connector.stopRspTimer();
        MmiListenerManager.getInstance().listeners.clear();
    }

    /** The frame the scheduler would send next: the last submitted stage's next command. */
    private byte[] nextFrame() {
        return link.submitted.get(link.submitted.size() - 1).getData();
    }

    @Test
    public void ancStatusReplyIsParsedAndTheSchedulerFreed() {
        connector.queueAudioQuery();
        // 2305 asking for module 5
        assertArrayEquals(new byte[]{0x05, 0x5A, 0x04, 0x00, 0x01, 0x09, 0x05, 0x00}, nextFrame());

        // module 5, status 0, filter 2, gain 300
        byte[] reply = {0x05, 0x5B, 0x08, 0x00, 0x01, 0x09, 0x05, 0x00, 0x00, 0x02, 0x2C, 0x01};
        assertTrue(dispatcher.onHostPacketReceived(reply));

        assertEquals(Arrays.asList("notifyAncStatus[2, 300]", "OnRespSuccess[MmiStageDispatch]"), calls);
        assertNull(connector.currentStage);
        assertEquals(Collections.singletonList("LorvevelMMI"), link.unlocked);
    }

    @Test
    public void relayedReplyIsUnwrapped() {
        connector.queueRoleCommands(FotaRole.PARTNER);
        // 0x0D01 to the default partner (06 FF) around the NV read of key 0xF202, 100 bytes
        assertArrayEquals(new byte[]{0x05, 0x5A, 0x0E, 0x00, 0x01, 0x0D, 0x06, (byte) 0xFF,
                0x05, 0x5A, 0x06, 0x00, 0x00, 0x0A, 0x02, (byte) 0xF2, 0x64, 0x00}, nextFrame());

        byte[] reply = {0x05, 0x5D, 0x10, 0x00, 0x01, 0x0D, 0x05, 0x01,
                0x05, 0x5B, 0x08, 0x00, 0x00, 0x0A, 0x04, 0x00, 'B', 'u', 'd', 's'};
        assertTrue(dispatcher.onHostPacketReceived(reply));

        assertEquals("notifyDeviceName[" + FotaRole.PARTNER.getId() + ", true, Buds]", calls.get(0));
        assertEquals("OnRespSuccess[MmiStageReloadNv]", calls.get(1));
        // the user-name read of the partner follows
        assertTrue(connector.currentStage instanceof MmiStageReloadNv);
    }

    @Test
    public void errorStatusStopsTheQueueOfAnInitializedConnector() {
        connector.initialized = true;
        connector.queueTripleByteCommand((byte) 1, (byte) 0, (byte) 0);
        connector.queueAudioQuery();
        assertArrayEquals(new byte[]{0x05, 0x5A, 0x05, 0x00, 0x01, 0x2C, 0x01, 0x00, 0x00}, nextFrame());

        // find-me answered with status 3
        assertTrue(dispatcher.onHostPacketReceived(new byte[]{0x05, 0x5B, 0x03, 0x00, 0x01, 0x2C, 0x03}));

        assertEquals(Collections.singletonList("onStopped[MmiStageFindMe]"), calls);
        assertTrue(connector.queue.isEmpty());
        assertNull(connector.currentStage);
        assertEquals(Collections.singletonList("LorvevelMMI"), link.unlocked);
    }

    @Test
    public void failedReclaimStopsTheNvKeyWrite() {
        connector.initialized = true;
        connector.queueDataSend(new byte[]{1, 2}, false, 0xF2E7);
        connector.pollStageQueue();
        nextFrame();

        // the 2563 reclaim answered with status 3
        assertTrue(dispatcher.onHostPacketReceived(new byte[]{0x05, 0x5B, 0x03, 0x00, 0x03, 0x0A, 0x03}));

        assertEquals(Collections.singletonList("onStopped[MmiStageReloadNv]"), calls);
        assertTrue(connector.queue.isEmpty());
    }

    @Test
    public void replyForAnotherCommandIsLeftToOtherHandlers() {
        connector.queueTripleByteCommand((byte) 1, (byte) 0, (byte) 0);
        nextFrame();

        assertFalse(dispatcher.onHostPacketReceived(new byte[]{0x05, 0x5B, 0x03, 0x00, 0x01, 0x09, 0x00}));

        assertTrue(calls.isEmpty());
        assertTrue(connector.currentStage instanceof MmiStageFindMe);
    }

    @Test
    public void responseTimeoutStopsOrTimesOutTheRunningStage() {
        connector.queueTripleByteCommand((byte) 1, (byte) 0, (byte) 0);
        nextFrame();
        new ScheduleTimeoutTask(1, connector).run();
        assertEquals(Collections.singletonList("onResponseTimeout[]"), calls);
        assertNull(connector.currentStage);

        calls.clear();
        connector.initialized = true;
        connector.queueTripleByteCommand((byte) 1, (byte) 0, (byte) 0);
        nextFrame();
        new ScheduleTimeoutTask(1, connector).run();
        assertEquals(Collections.singletonList("onStopped[MmiStageFindMe]"), calls);
    }

    @Test
    public void partnerNotifyReportsPresenceAndOnlyChangesAsStatus() {
        // (type, id) pairs 04 01 and 05 02: 05 marks the partner
        byte[] partner = {0x05, 0x5B, 0x06, 0x00, 0x00, 0x0D, 0x04, 0x01, 0x05, 0x02};
        byte[] alone = {0x05, 0x5B, 0x04, 0x00, 0x00, 0x0D, 0x04, 0x01};

        dispatcher.onHostPacketReceived(partner);
        dispatcher.onHostPacketReceived(partner);
        dispatcher.onHostPacketReceived(alone);

        assertEquals(Arrays.asList("onProgress[104, 1]", "notifyPartnerIsExisting[true]", "notifyPartnerIsExisting[true]",
                "onProgress[104, 0]", "notifyPartnerIsExisting[false]"), calls);
    }

    @Test
    public void overlongDeviceNameIsRejectedWithoutSending() throws InterruptedException {
        connector.setDeviceName("0123456789012345678901234567890", false);

        for (int i = 0; i < 200 && calls.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(Collections.singletonList("onStopped[invalid device name]"), calls);
        assertTrue(link.submitted.isEmpty());
    }
}
