package app.anc;

import app.gartevik.DeviceLink;
import app.gartevik.HostCallback;
import app.gartevik.HostStateListenerManager;
import app.gartevik.TxData;
import headset.HeadsetStandIn;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A link without Bluetooth for the ANC tests: what the scheduler would send (submit) and raw sends
 * are recorded and, when a headset stand-in is given, answered by it; replies and frames a test
 * injects are offered to the registered packet listeners on a receive thread, like the host does.
 */
public final class AncTestLink extends DeviceLink {
    public final HeadsetStandIn headset;
    public final List<byte[]> sent = Collections.synchronizedList(new ArrayList<>());
    /**
     * While set, frames are recorded but not answered.
     */
    public volatile boolean mute;
    private final ExecutorService tx = Executors.newSingleThreadExecutor();
    private final ExecutorService rx = Executors.newSingleThreadExecutor();

    public AncTestLink(HeadsetStandIn headset) {
        this.headset = headset;
        this.logger = LorvevelLogger.getInstance();
        this.listenerManager = new HostStateListenerManager();
        this.listenerManager.logger = logger;
        this.listenerManager.listeners = new ConcurrentHashMap<>();
        this.callbackManager = new HostStateListenerManager();
        this.callbackManager.logger = logger;
        this.callbackManager.listeners = new ConcurrentHashMap<>();
    }

    public void deliver(byte[] frame) {
        rx.submit(() -> {
            for (Object callback : callbackManager.listeners.values()) {
                if (((HostCallback) callback).onHostPacketReceived(frame)) {
                    break;
                }
            }
        });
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

    @Override
    public boolean send(byte[] data) {
        sent.add(data);
        if (headset != null && !mute) {
            for (byte[] reply : headset.answer(data)) {
                deliver(reply);
            }
        }
        return true;
    }

    @Override
    public void submit(TxData txData) {
        tx.submit(() -> {
            byte[] data = txData.getData();
            if (data != null) {
                send(data);
            }
        });
    }

    @Override
    public void init2() {
    }

    @Override
    public boolean openBus2() {
        return true;
    }

    @Override
    public void closeBus2() {
    }

    @Override
    public void reopen() {
    }

    @Override
    public void destroy2() {
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void unlockScheduler(String lockerKey) {
    }

    @Override
    public void startScheduler() {
    }
}
