package app.gartevik;

import android.os.Looper;

import app.device.ConnectionFactory;
import app.lorvevel.mmi.LorvevelMmiConnector;
import headset.HeadsetStandIn;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * A link without Bluetooth for the tests. Without a headset it keeps what the stages submit and
 * the locker keys they unlock. With the headset stand-in, what the scheduler would send (submit)
 * and raw sends go to the stand-in on a send thread, and its replies to the packet listeners on a
 * receive thread, as the host does; while mute, frames are recorded and not answered.
 */
public final class TestLink extends DeviceLink {
    public static final String ADDRESS = "00:11:22:33:44:55";

    public final HeadsetStandIn headset;
    public final List<TxData> submitted = Collections.synchronizedList(new ArrayList<>());
    public final List<String> unlocked = Collections.synchronizedList(new ArrayList<>());
    public final List<byte[]> sent = Collections.synchronizedList(new ArrayList<>());
    public volatile boolean mute;
    private final ExecutorService tx = Executors.newSingleThreadExecutor();
    private final ExecutorService rx = Executors.newSingleThreadExecutor();

    public TestLink() {
        this(null);
    }

    public TestLink(HeadsetStandIn headset) {
        this.headset = headset;
        this.logger = LorvevelLogger.getInstance();
        this.listenerManager = new HostStateListenerManager();
        this.listenerManager.logger = logger;
        this.listenerManager.listeners = new ConcurrentHashMap<>();
        this.callbackManager = new HostStateListenerManager();
        this.callbackManager.logger = logger;
        this.callbackManager.listeners = new ConcurrentHashMap<>();
    }

    /**
     * A connector as the controls are built with: the device at ADDRESS over SPP, and a link
     * factory that has this link for it.
     */
    public LorvevelMmiConnector connector() {
        ConnectionFactory factory = new ConnectionFactory(0);
        factory.logger = logger;
        factory.context = RuntimeEnvironment.getApplication();
        factory.mLock = new Object();
        factory.linkMap = new HashMap<>();
        factory.linkMap.put(ADDRESS, this);
        LorvevelDevice device = new LorvevelDevice();
        device.setTargetAddr(ADDRESS);
        device.setPreferredProtocol(ConnectionProtocol.PROTOCOL_SPP);
        LorvevelMmiConnector connector = new LorvevelMmiConnector();
        connector.device = device;
        connector.connector = factory;
        return connector;
    }

    /**
     * What the scheduler would send next: the first submitted TxData with a frame left.
     */
    public byte[] nextFrame() {
        synchronized (submitted) {
            while (!submitted.isEmpty()) {
                byte[] data = submitted.remove(0).getData();
                if (data != null) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * The frames sent so far with the given race id (for relays, the relay id 0x0D01).
     */
    public List<byte[]> sentWithId(int raceId) {
        List<byte[]> frames = new ArrayList<>();
        synchronized (sent) {
            for (byte[] frame : sent) {
                if (((frame[4] & 0xFF) | (frame[5] & 0xFF) << 8) == raceId) {
                    frames.add(frame);
                }
            }
        }
        return frames;
    }

    /**
     * Runs the main looper's tasks (the managers post their next flow there) until the condition
     * holds or timeoutMs has passed.
     */
    public static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    @Override
    public boolean send(byte[] data) {
        sent.add(data);
        if (headset != null && !mute) {
            for (byte[] reply : headset.answer(data)) {
                rx.submit(() -> {
                    for (Object callback : callbackManager.listeners.values()) {
                        if (((HostCallback) callback).onHostPacketReceived(reply)) {
                            break;
                        }
                    }
                });
            }
        }
        return true;
    }

    @Override
    public void submit(TxData txData) {
        if (headset == null) {
            submitted.add(txData);
            return;
        }
        tx.submit(() -> {
            byte[] data = txData.getData();
            if (data != null) {
                send(data);
            }
        });
    }

    @Override
    public void unlockScheduler(String lockerKey) {
        unlocked.add(lockerKey);
    }

    @Override
    public void init() {
    }

    @Override
    public boolean openBus() {
        return true;
    }

    @Override
    public void closeBus() {
    }

    @Override
    public void reopen() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void startScheduler() {
    }
}
