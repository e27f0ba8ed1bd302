package app.gartevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.device.ConnectionFactory;
import app.lorvevel.control.DeviceFlowManager;
import app.lorvevel.mmi.LorvevelMmiConnector;
import headset.HeadsetStandIn;
import packet.CommandPacket;
import priority.Priority;

import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The connector opens the link to the headset stand-in over SPP and over GATT; the link reaches
 * connected and initialized, and a command sent on it gets its reply to the handler registered for
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    private HeadsetStandIn headset;
    private LorvevelMmiConnector connector;

    @After
    public void tearDown() {
        DeviceFlowManager.INSTANCE.destroy();
        headset.detach();
    }

    @Test
    public void sppLinkCarriesCommandAndReply() throws Exception {
        connectAndAsk(ConnectionProtocol.PROTOCOL_SPP);
    }

    @Test
    public void gattLinkCarriesCommandAndReply() throws Exception {
        connectAndAsk(ConnectionProtocol.PROTOCOL_BLE);
    }

    private void connectAndAsk(ConnectionProtocol protocol) throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put("address", ADDRESS);
        config.put("chip", "AB1568");
        config.put("partner.name", "Right");
        config.put("partner.id", "3");
        headset = HeadsetStandIn.fromConfig(config);
        headset.attach();

        // the connector as the plugin has it: the flow manager's, which reads the chip once the
        // link is up
        DeviceFlowManager.INSTANCE.init(RuntimeEnvironment.getApplication());
        connector = DeviceFlowManager.INSTANCE.mLorvevelConnector;
        LorvevelDevice device = new LorvevelDevice();
        device.setTargetAddr(ADDRESS);
        device.setPreferredProtocol(protocol);
        connector.connect(device);

        DeviceLink link = ((ConnectionFactory) connector.connector).getDeviceLink(ADDRESS);
        List<String> events = new CopyOnWriteArrayList<>();
        link.registerConnectionListener("LinkTest", new HostStateListener() {
            @Override
            public void onHostInitialized() {
                events.add("initialized");
            }

            @Override
            public void onHostWaitingConnectable() {
                events.add("waiting");
            }

            @Override
            public void onHostConnected(int status) {
                events.add("connected");
            }

            @Override
            public void onHostDisconnected(int status) {
                events.add("disconnected");
            }

            @Override
            public void onHostError(int error) {
                events.add("error " + error);
            }
        });
        waitFor(() -> events.contains("initialized"), events);
        assertEquals("connected", events.get(0));
        assertTrue(link.isReady());

        // GetAvaDst: the reply lists the partner earbud as (0x05, its id)
        byte[][] reply = new byte[1][];
        link.addDataListener("LinkTest", new HostCallback() {
            @Override
            public boolean onHostPacketReceived(byte[] packet) {
                if (packet[1] != 0x5B || packet[4] != 0x00 || packet[5] != 0x0D) {
                    return false;
                }
                reply[0] = packet;
                link.unlockScheduler("LinkTest");
                return true;
            }

            @Override
            public void onHostScheduleTimeout(TxData data) {
            }
        });
        byte[] frame = new CommandPacket(3).toBytes((byte) 0);
        link.submit(new TxData() {
            @Override
            public String getLockerKey() {
                return "LinkTest";
            }

            @Override
            public Priority getPriority() {
                return Priority.High;
            }

            @Override
            public byte[] getData() {
                return frame;
            }
        });
        waitFor(() -> reply[0] != null, events);
        assertEquals(0x05, reply[0][6]);
        assertEquals(3, reply[0][7]);
    }

    /**
     * Runs the main looper (GATT steps and SPP notices are posted there) until done, at most 10 s.
     */
    private static void waitFor(BooleanSupplier done, List<String> events) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out; link events: " + events);
    }
}
