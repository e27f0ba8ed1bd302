package headset;

import app.bluetooth2.BleUuids;
import protocol.BtUuids;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the headset (a device, not available here), on Robolectric's Bluetooth shadows. It
 * is the remote device at its address over SPP (the shadow RFCOMM socket) and over GATT (a shadow
 * gatt offering the link's service (BleUuids) with a tx characteristic the app writes and an rx
 * characteristic it notifies), whichever the app opens.
 * <p>
 * It reassembles the app's frames by their length field (05|15|07, type, length LE = 2 + payload,
 * race id LE, payload) and answers each 0x5A command from the state of the earbud it is for: the
 * agent, or the partner when the command is relayed (0x0D01). Commands are registered by race id
 * with {@link #on}; each answer returns the reply frames, built with {@link #reply}. State comes
 * from the constructor or {@link #fromConfig}; set commands write it and read commands answer from
 * it. A command without a handler is answered 0x5B with status 0xFF.
 */
public final class HeadsetStandIn {

    /**
     * One earbud's state.
     */
    public static final class Earbud {
        public String name;
        public int battery;
        public String firmwareVersion;
        public String chip;
        public byte role;
        public byte nvdmVersion;
        /**
         * NV key id to value, written by 0x0A01 and read by 0x0A00.
         */
        public final Map<Integer, byte[]> nvKeys = new HashMap<>();

        public Earbud(String name, int battery, String firmwareVersion, String chip) {
            this.name = name;
            this.battery = battery;
            this.firmwareVersion = firmwareVersion;
            this.chip = chip;
        }
    }

    /**
     * Answers one command for an earbud; returns the reply frames (none for no reply).
     */
    public interface Command {
        List<byte[]> answer(HeadsetStandIn headset, Earbud earbud, byte[] payload);
    }

    public static final int RACE_NV_READ = 0x0A00;
    public static final int RACE_NV_WRITE = 0x0A01;
    public static final int RACE_GET_AVA_DST = 0x0D00;
    public static final int RACE_RELAY = 0x0D01;
    public static final int RACE_READ_CHIP_NAME = 0x0301;
    public static final int RACE_READ_NVDM_VERSION = 0x0302;
    public static final int RACE_READ_DEVICE_ROLE = 0x0303;
    public static final int RACE_READ_DEVICE_TYPE = 0x0304;

    /**
     * Destination type of the partner earbud in the 0x0D00 list and in relays.
     */
    public static final byte PARTNER_TYPE = 0x05;

    public final String address;
    public final Earbud agent;
    /**
     * Null without a partner earbud.
     */
    public final Earbud partner;
    public final byte partnerId;

    /**
     * Every frame received from the app, in order.
     */
    public final List<byte[]> received = new ArrayList<>();

    private final Map<Integer, Command> commands = new HashMap<>();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final LinkedBlockingQueue<byte[]> inbox = new LinkedBlockingQueue<>();
    private volatile Transport toApp;
    private Thread worker;
    private Thread sppReader;
    private Thread sppWriter;
    private LinkedBlockingQueue<byte[]> sppOutbox;
    private Transport sppTransport;
    /** Set by a command whose answer restarts the headset; it restarts once the answer is sent. */
    private volatile boolean rebootPending;
    /**
     * First byte of the frame being answered: 0x05, or 0x15 in long-packet mode.
     */
    private byte channel = 0x05;

    private interface Transport {
        void send(byte[] frame) throws Exception;
    }

    public HeadsetStandIn(String address, Earbud agent, Earbud partner, byte partnerId) {
        this.address = address;
        this.agent = agent;
        this.partner = partner;
        this.partnerId = partnerId;

        on(RACE_GET_AVA_DST, (headset, earbud, payload) -> {
            // (type, id) pairs; the partner's pair when there is one
            byte[] pairs = headset.partner == null ? new byte[0] : new byte[] {PARTNER_TYPE, headset.partnerId};
            return frames(headset.reply(0x5B, RACE_GET_AVA_DST, pairs));
        });
        on(RACE_NV_WRITE, (headset, earbud, payload) -> {
            earbud.nvKeys.put(le16(payload, 0), Arrays.copyOfRange(payload, 2, payload.length));
            return frames(headset.reply(0x5B, RACE_NV_WRITE, (byte) 0));
        });
        on(RACE_NV_READ, (headset, earbud, payload) -> {
            // payload: key id, longest value wanted; reply: value length, value
            byte[] value = earbud.nvKeys.getOrDefault(le16(payload, 0), new byte[0]);
            if (payload.length >= 4) {
                value = Arrays.copyOf(value, Math.min(value.length, le16(payload, 2)));
            }
            return frames(headset.reply(0x5B, RACE_NV_READ, concat(new byte[] {(byte) value.length, (byte) (value.length >> 8)}, value)));
        });
        on(RACE_READ_CHIP_NAME, (headset, earbud, payload) ->
                frames(headset.reply(0x5B, RACE_READ_CHIP_NAME, concat(new byte[] {0}, earbud.chip.getBytes(StandardCharsets.US_ASCII)))));
        on(RACE_READ_NVDM_VERSION, (headset, earbud, payload) ->
                frames(headset.reply(0x5B, RACE_READ_NVDM_VERSION, (byte) 0, earbud.nvdmVersion)));
        on(RACE_READ_DEVICE_ROLE, (headset, earbud, payload) ->
                frames(headset.reply(0x5B, RACE_READ_DEVICE_ROLE, (byte) 0, earbud.role)));
        on(RACE_READ_DEVICE_TYPE, (headset, earbud, payload) -> {
            // earbuds (a partner exists): tws 1, channel 2; a headset: 0, 0
            boolean tws = headset.partner != null;
            return frames(headset.reply(0x5B, RACE_READ_DEVICE_TYPE, (byte) 0, (byte) (tws ? 1 : 0), (byte) (tws ? 2 : 0)));
        });
        installMmiSettings();
        installLegacyMmiSettings();
        installAnc();
        // after the ANC section: the PEQ real-time update is chained in front of its 0x0E03
        installPeq();
        installMmiConnector();
        installFota();
        // after the 1568 FOTA section: the 1562/155x layouts are chained in front of its handlers
        installFota1562();
        installLeAudioSearch();
        installFindMyBuds();
        // after the MMI connector: the AB1562 request forms are chained in front of its handlers
        installAb1562();
    }

    /**
     * Builds the headset from a config: address, name, battery, firmware, chip, nvdm, role, and for
     * a partner earbud partner.name, partner.battery, partner.firmware (partner.id, default 1;
     * partner.role, default 0x20); link=gatt makes it LE only; edrHosts, leHosts the paired hosts.
     */
    public static HeadsetStandIn fromConfig(Map<String, String> config) {
        String chip = config.getOrDefault("chip", "AB1568");
        Earbud agent = new Earbud(config.getOrDefault("name", "Headset"), Integer.parseInt(config.getOrDefault("battery", "100")),
                config.getOrDefault("firmware", "1.0.0"), chip);
        Earbud partner = null;
        if (config.containsKey("partner.name") || config.containsKey("partner.battery") || config.containsKey("partner.firmware")) {
            partner = new Earbud(config.getOrDefault("partner.name", agent.name),
                    Integer.parseInt(config.getOrDefault("partner.battery", String.valueOf(agent.battery))),
                    config.getOrDefault("partner.firmware", agent.firmwareVersion), chip);
        }
        byte nvdm = (byte) Integer.parseInt(config.getOrDefault("nvdm", "1"));
        agent.nvdmVersion = nvdm;
        // 0x40 is the agent of a pair, 0x00 a single device
        agent.role = (byte) Integer.decode(config.getOrDefault("role", partner == null ? "0" : "0x40")).intValue();
        if (partner != null) {
            partner.nvdmVersion = nvdm;
            partner.role = (byte) Integer.decode(config.getOrDefault("partner.role", "0x20")).intValue();
        }
        HeadsetStandIn headset = new HeadsetStandIn(config.getOrDefault("address", "00:11:22:33:44:55"), agent, partner,
                (byte) Integer.decode(config.getOrDefault("partner.id", "1")).intValue());
        headset.leOnly = "gatt".equals(config.get("link"));
        headset.leAudioConfig(config);
        // hosts paired over EDR and LE: edrHosts, leHosts (names, comma-separated); addresses by order
        for (String kind : new String[] {"edrHosts", "leHosts"}) {
            Map<String, byte[]> hosts = kind.equals("edrHosts") ? headset.edrHosts : headset.leHosts;
            for (String name : config.getOrDefault(kind, "").split(",")) {
                if (!name.isEmpty()) {
                    hosts.put(name, new byte[] {(byte) (kind.equals("edrHosts") ? 0xE0 : 0x1E), 0, 0, 0, 0, (byte) (hosts.size() + 1)});
                }
            }
        }
        headset.configureLeAudioAndFit(config);
        return headset;
    }

    /**
     * Registers the answer to a race id, replacing one registered before.
     */
    public void on(int raceId, Command command) {
        commands.put(raceId, command);
    }

    /**
     * A frame from the headset: the channel byte of the command being answered, type, length, id
     * and payload.
     */
    public byte[] reply(int type, int raceId, byte... payload) {
        int length = 2 + payload.length;
        byte[] frame = new byte[4 + length];
        frame[0] = channel;
        frame[1] = (byte) type;
        frame[2] = (byte) length;
        frame[3] = (byte) (length >> 8);
        frame[4] = (byte) raceId;
        frame[5] = (byte) (raceId >> 8);
        System.arraycopy(payload, 0, frame, 6, payload.length);
        return frame;
    }

    public static List<byte[]> frames(byte[]... frames) {
        return new ArrayList<>(Arrays.asList(frames));
    }

    public static int le16(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }

    public static byte[] concat(byte[] first, byte[] second) {
        byte[] all = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    /**
     * Puts the headset on the shadows: Bluetooth on, the app's Bluetooth permissions granted, the
     * SPP socket served and a GATT connection to the address answered. Call from the test thread,
     * which then runs the main looper with idleFor (the link posts its GATT steps and SPP notices
     * there, the latter 1 ms delayed). Over SPP it takes one connection at a time, and a new one
     * once the app has closed the last (see rfcommSocket).
     */
    public void attach() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApplication = Shadow.extract(application);
        shadowApplication.grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);

        worker = new Thread(this::work, "HeadsetStandIn");
        worker.setDaemon(true);
        worker.start();

        serveSpp();
        ON_AIR.put(address, this);

        // GATT: the connection is reported once connectGatt has returned
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
            BluetoothGattService service = new BluetoothGattService(BleUuids.serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(BleUuids.txUuid,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE) {
                @Override
                public boolean setValue(byte[] value) {
                    boolean set = super.setValue(value);
                    inbox.add(value.clone());
                    return set;
                }
            };
            BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(BleUuids.rxUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            rx.addDescriptor(new BluetoothGattDescriptor(BtUuids.CLIENT_CHARACTERISTIC_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(tx);
            service.addCharacteristic(rx);
            shadowGatt.addDiscoverableService(service);
            shadowGatt.allowCharacteristicNotification(rx);
            toApp = frame -> notify(gatt, shadowGatt.getGattCallback(), rx, frame);
            new Handler(Looper.getMainLooper()).post(() -> shadowGatt.notifyConnection(address));
        });
    }

    /** The headsets attached, by address: HeadsetDeviceShadow hands the app their RFCOMM sockets. */
    private static final Map<String, HeadsetStandIn> ON_AIR = new java.util.concurrent.ConcurrentHashMap<>();
    private BluetoothSocket sppSocket;

    /** The headset attached at an address, null for none. */
    static HeadsetStandIn at(String address) {
        return ON_AIR.get(address);
    }

    /**
     * The RFCOMM socket the app gets for the headset's address: the one served while the app is
     * connected on it; otherwise (the app has closed it, or not yet connected) a fresh session, as
     * a headset takes a new SPP connection after the phone has closed the last. Its state is kept.
     */
    synchronized BluetoothSocket rfcommSocket() {
        if (!sppSocket.isConnected()) {
            sppReader.interrupt();
            sppOutbox.add(new byte[0]);
            serveSpp();
        }
        return sppSocket;
    }

    /**
     * SPP: a session on a fresh shadow socket, which rfcommSocket hands the app; the app writes to
     * its sink and reads what is fed to it. The session's writer feeds the replies; when it ends
     * (the headset restarts), the app's read of the link fails as a socket's does when the device
     * is gone ("Write end dead").
     */
    private void serveSpp() {
        BluetoothSocket socket = sppSocket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket shadowSocket = Shadow.extract(socket);
        InputStream fromApp = shadowSocket.getOutputStreamSink();
        OutputStream feeder = shadowSocket.getInputStreamFeeder();
        LinkedBlockingQueue<byte[]> outbox = new LinkedBlockingQueue<>();
        Transport spp = outbox::put;
        sppReader = new Thread(() -> {
            byte[] buffer = new byte[2000];
            try {
                int count;
                while ((count = read(fromApp, buffer)) > 0) {
                    toApp = spp;
                    inbox.put(Arrays.copyOf(buffer, count));
                }
            } catch (Exception e) {
                // the test is over or the socket was closed
            }
        }, "HeadsetStandIn-SPP");
        sppReader.setDaemon(true);
        sppReader.start();
        sppWriter = new Thread(() -> {
            try {
                byte[] frame;
                // an empty frame ends the session
                while ((frame = outbox.take()).length > 0) {
                    feeder.write(frame);
                    feeder.flush();
                }
            } catch (Exception e) {
                // detached, or the app has closed the link: the replies are lost
            }
        }, "HeadsetStandIn-SPP-out");
        sppWriter.setDaemon(true);
        sppWriter.start();
        sppOutbox = outbox;
        sppTransport = spp;
    }

    /**
     * Reads what the app wrote, once it is there. The shadow's pipe wakes a blocked reader only on
     * a flush (the app does not flush), and reports its writer gone once the app thread that wrote
     * last has ended; so the pipe is polled instead of blocked on. A write larger than the pipe's
     * 1 KB waits for room in one-second naps unless woken: the reader wakes it after each read, as
     * a socket drains at once.
     */
    private static int read(InputStream fromApp, byte[] buffer) throws Exception {
        while (fromApp.available() == 0) {
            Thread.sleep(2);
        }
        synchronized (fromApp) {
            int count = fromApp.read(buffer);
            fromApp.notifyAll();
            return count;
        }
    }

    public void detach() {
        ON_AIR.remove(address, this);
        if (worker != null) {
            worker.interrupt();
        }
        if (sppReader != null) {
            sppReader.interrupt();
        }
        if (sppWriter != null) {
            sppWriter.interrupt();
        }
    }

    private static synchronized void notify(BluetoothGatt gatt, BluetoothGattCallback callback, BluetoothGattCharacteristic rx,
            byte[] frame) {
        rx.setValue(frame);
        callback.onCharacteristicChanged(gatt, rx);
    }

    private void work() {
        try {
            while (true) {
                byte[] chunk = inbox.take();
                pending.write(chunk, 0, chunk.length);
                byte[] frame;
                while ((frame = nextFrame()) != null) {
                    synchronized (received) {
                        received.add(frame);
                    }
                    for (byte[] reply : answer(frame)) {
                        try {
                            toApp.send(reply);
                        } catch (java.io.IOException e) {
                            // the app has closed the link: the reply is lost
                        }
                    }
                    if (rebootPending) {
                        rebootPending = false;
                        reboot();
                    }
                }
            }
        } catch (InterruptedException e) {
            // detached
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Cuts the next whole frame off the pending bytes, dropping bytes that cannot start one; null
     * until a whole frame has arrived.
     */
    private byte[] nextFrame() {
        byte[] bytes = pending.toByteArray();
        int start = 0;
        while (start < bytes.length && bytes[start] != 0x05 && bytes[start] != 0x15 && bytes[start] != 0x07) {
            start++;
        }
        byte[] frame = null;
        int end = start;
        if (bytes.length - start >= 4) {
            int total = 4 + le16(bytes, start + 2);
            if (bytes.length - start >= total) {
                frame = Arrays.copyOfRange(bytes, start, start + total);
                end = start + total;
            }
        }
        pending.reset();
        pending.write(bytes, end, bytes.length - end);
        return frame;
    }

    /**
     * The replies to one frame from the app; only commands (0x5A) are answered. Public for link
     * doubles in tests that pass frames without the Bluetooth shadows.
     */
    public List<byte[]> answer(byte[] frame) {
        if (frame[1] != 0x5A || frame.length < 6) {
            return new ArrayList<>();
        }
        channel = frame[0];
        int raceId = le16(frame, 4);
        byte[] payload = Arrays.copyOfRange(frame, 6, frame.length);
        if (raceId != RACE_RELAY) {
            return answer(agent, raceId, payload);
        }
        // relay: destination pair, then the whole frame for the partner; its replies come back as
        // 0x5D relay frames carrying the destination pair and the partner's frame, but the reply
        // to a FOTA commit comes back in a 0x5B relay frame, and a FOTA detach/reset (the partner
        // restarts) is answered by the agent itself: 0x5B {the partner's status}
        if (partner == null || payload.length < 8) {
            return frames(reply(0x5B, RACE_RELAY, (byte) 0xFF));
        }
        byte[] inner = Arrays.copyOfRange(payload, 2, payload.length);
        List<byte[]> replies = new ArrayList<>();
        if (inner[1] == 0x5A) {
            int innerId = le16(inner, 4);
            for (byte[] partnerReply : answer(partner, innerId, Arrays.copyOfRange(inner, 6, inner.length))) {
                if (innerId == FOTA_DETACH_RESET) {
                    return frames(reply(0x5B, RACE_RELAY, partnerReply[6]));
                }
                replies.add(reply(innerId == FOTA_COMMIT ? 0x5B : 0x5D, RACE_RELAY, concat(new byte[] {payload[0], payload[1]}, partnerReply)));
            }
        }
        return replies;
    }

    private List<byte[]> answer(Earbud earbud, int raceId, byte[] payload) {
        Command command = commands.get(raceId);
        if (command == null) {
            // 0x0900 and 0x0901 carry a module id before the status
            if (raceId == 0x0900 || raceId == 0x0901) {
                return frames(reply(0x5B, raceId, payload.length >= 2 ? payload[0] : 0, payload.length >= 2 ? payload[1] : 0, (byte) 0xFF));
            }
            return frames(reply(0x5B, raceId, (byte) 0xFF));
        }
        return command.answer(this, earbud, payload);
    }

    // ---------------------------------------------------------------------------------------------
    // MMI settings: the commands of app.mmi2.MmiManager's stages (app.mmi3) and of
    // DeviceControlImpl's hand-built ones. All are answered by the earbud addressed.
    // ---------------------------------------------------------------------------------------------

    public static final int MMI_APP_COMMON_SET = 0x2C82;
    public static final int MMI_APP_COMMON_GET = 0x2C83;
    public static final int MMI_MODULE_SET = 0x0900;
    public static final int MMI_MODULE_GET = 0x0901;
    public static final int MMI_KEY_CODE = 0x1101;
    public static final int MMI_EDR_HOSTS = 0x0CC6;
    public static final int MMI_LE_HOSTS = 0x0CC5;

    /**
     * App common settings (0x2C82 sets, 0x2C83 gets) by module id, the value as the get returns
     * it after the module id: 0 touch, 1 auto power off (on/off and seconds, two bytes each, LE),
     * 2 in-ear detection, 6 sidetone level (two bytes), 7 sidetone on/off, 8 advanced passthrough.
     */
    public final Map<Integer, byte[]> appCommon = new HashMap<>();
    /**
     * One-value settings by the id of their get: 37 voice guidance, 0x0EFF AINR, 35 busy light,
     * 68 downlink NR, 41 mic flip, 65 UC profile, 66 UC app status, 43 auto power off (two bytes),
     * 33 wear detection (two bytes).
     */
    public final Map<Integer, byte[]> settings = new HashMap<>();
    /** Set id to the id of the get that reads the value back. */
    private static final int[][] SETTING_PAIRS = {{36, 37}, {0x0E0D, 0x0EFF}, {34, 35}, {67, 68}, {40, 41}, {64, 65}, {42, 43}, {32, 33}};
    public byte shareMode;
    /** Notification sub id to its two-byte activation map (LE). */
    public final Map<Integer, byte[]> notificationActivation = new java.util.TreeMap<>();
    /** Hosts paired over EDR and LE: name to 6-byte address. */
    public final Map<String, byte[]> edrHosts = new java.util.LinkedHashMap<>();
    public final Map<String, byte[]> leHosts = new java.util.LinkedHashMap<>();
    /** Audio feature capabilities (0x0E30, DeviceControlImpl's query): one flag byte per feature. */
    public final byte[] featureCapabilities = {1, 1, 1, 1, 0, 0};

    /**
     * Puts the MMI settings to their defaults (also what a factory reset does).
     */
    public void resetMmiSettings() {
        appCommon.clear();
        appCommon.put(0, new byte[] {1});
        appCommon.put(1, new byte[] {0, 0, 0, 0});
        appCommon.put(2, new byte[] {1});
        appCommon.put(6, new byte[] {0, 0});
        appCommon.put(7, new byte[] {0});
        appCommon.put(8, new byte[] {0});
        settings.clear();
        for (int[] pair : SETTING_PAIRS) {
            settings.put(pair[1], pair[1] == 43 || pair[1] == 33 ? new byte[2] : new byte[1]);
        }
        settings.put(66, new byte[1]);
        shareMode = 0;
        notificationActivation.clear();
    }

    /**
     * Registers command in front of the one registered before for the race id: a null answer
     * passes the payload on to the earlier one (or to the 0xFF default).
     */
    public void chain(int raceId, Command command) {
        Command previous = commands.get(raceId);
        on(raceId, (headset, earbud, payload) -> {
            List<byte[]> replies = command.answer(headset, earbud, payload);
            if (replies != null) {
                return replies;
            }
            if (previous != null) {
                return previous.answer(headset, earbud, payload);
            }
            if (raceId == MMI_MODULE_SET || raceId == MMI_MODULE_GET) {
                return frames(headset.reply(0x5B, raceId, payload.length >= 2 ? payload[0] : 0, payload.length >= 2 ? payload[1] : 0, (byte) 0xFF));
            }
            return frames(headset.reply(0x5B, raceId, (byte) 0xFF));
        });
    }

    private void installMmiSettings() {
        resetMmiSettings();
        on(MMI_APP_COMMON_GET, (headset, earbud, payload) -> {
            int module = payload.length >= 2 ? le16(payload, 0) : -1;
            byte[] value = headset.appCommon.get(module);
            if (value == null) {
                return frames(headset.reply(0x5B, MMI_APP_COMMON_GET, (byte) 0xFF, (byte) module, (byte) (module >> 8)));
            }
            return frames(headset.reply(0x5B, MMI_APP_COMMON_GET, concat(new byte[] {0, (byte) module, (byte) (module >> 8)}, value)));
        });
        on(MMI_APP_COMMON_SET, (headset, earbud, payload) -> {
            int module = payload.length >= 2 ? le16(payload, 0) : -1;
            byte[] value = headset.appCommon.get(module);
            // the value must have the module's size
            if (value == null || payload.length - 2 != value.length) {
                return frames(headset.reply(0x5B, MMI_APP_COMMON_SET, (byte) 0xFF, (byte) module, (byte) (module >> 8)));
            }
            headset.appCommon.put(module, Arrays.copyOfRange(payload, 2, payload.length));
            return frames(headset.reply(0x5B, MMI_APP_COMMON_SET, (byte) 0, (byte) module, (byte) (module >> 8)));
        });
        for (int[] pair : SETTING_PAIRS) {
            int setId = pair[0];
            int getId = pair[1];
            on(setId, (headset, earbud, payload) -> {
                if (payload.length != headset.settings.get(getId).length) {
                    return frames(headset.reply(0x5B, setId, (byte) 0xFF));
                }
                headset.settings.put(getId, payload.clone());
                return frames(headset.reply(0x5B, setId, (byte) 0));
            });
        }
        for (int getId : new int[] {37, 0x0EFF, 35, 68, 41, 65, 66, 43, 33}) {
            on(getId, (headset, earbud, payload) -> frames(headset.reply(0x5B, getId, concat(new byte[] {0}, headset.settings.get(getId)))));
        }
        // DPEM reset: nothing of the state above is kept in the DPEM
        on(38, (headset, earbud, payload) -> frames(headset.reply(0x5B, 38, (byte) 0)));
        // share mode is module 12 of the MMI get/set
        chain(MMI_MODULE_GET, (headset, earbud, payload) -> payload.length >= 2 && le16(payload, 0) == 12
                ? frames(headset.reply(0x5B, MMI_MODULE_GET, (byte) 12, (byte) 0, (byte) 0, headset.shareMode)) : null);
        chain(MMI_MODULE_SET, (headset, earbud, payload) -> {
            if (payload.length < 2 || le16(payload, 0) != 12) {
                return null;
            }
            if (payload.length != 3) {
                return frames(headset.reply(0x5B, MMI_MODULE_SET, (byte) 12, (byte) 0, (byte) 0xFF));
            }
            headset.shareMode = payload[2];
            return frames(headset.reply(0x5B, MMI_MODULE_SET, (byte) 12, (byte) 0, (byte) 0));
        });
        // key code 149: factory reset
        chain(MMI_KEY_CODE, (headset, earbud, payload) -> {
            if (payload.length != 2 || le16(payload, 0) != 149) {
                return null;
            }
            headset.resetMmiSettings();
            return frames(headset.reply(0x5B, MMI_KEY_CODE, (byte) 0));
        });
        // host lists: per host an 11-byte header (address, 0, name length as four bytes LE), then
        // the name
        on(MMI_EDR_HOSTS, (headset, earbud, payload) -> frames(headset.reply(0x5B, MMI_EDR_HOSTS, hostRecords(headset.edrHosts))));
        on(MMI_LE_HOSTS, (headset, earbud, payload) -> frames(headset.reply(0x5B, MMI_LE_HOSTS, hostRecords(headset.leHosts))));
        // notification activation: set {sub id, map LE}, get {sub id}, whole map
        on(96, (headset, earbud, payload) -> {
            if (payload.length != 3) {
                return frames(headset.reply(0x5B, 96, (byte) 0xFF));
            }
            headset.notificationActivation.put(payload[0] & 0xFF, new byte[] {payload[1], payload[2]});
            return frames(headset.reply(0x5B, 96, (byte) 0));
        });
        on(97, (headset, earbud, payload) -> {
            if (payload.length != 1) {
                return frames(headset.reply(0x5B, 97, (byte) 0xFF));
            }
            byte[] map = headset.notificationActivation.getOrDefault(payload[0] & 0xFF, new byte[2]);
            return frames(headset.reply(0x5B, 97, (byte) 0, payload[0], map[0], map[1]));
        });
        on(98, (headset, earbud, payload) -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(0);
            for (Map.Entry<Integer, byte[]> entry : headset.notificationActivation.entrySet()) {
                out.write(entry.getKey());
                out.write(entry.getValue(), 0, 2);
            }
            return frames(headset.reply(0x5B, 98, out.toByteArray()));
        });
        // telemetry id 0: battery levels of agent and partner (0xFF without one)
        on(112, (headset, earbud, payload) -> {
            if (payload.length != 1 || payload[0] != 0) {
                return frames(headset.reply(0x5B, 112, (byte) 0xFF));
            }
            byte partnerLevel = headset.partner == null ? (byte) 0xFF : (byte) headset.partner.battery;
            return frames(headset.reply(0x5B, 112, (byte) 0, payload[0], (byte) headset.agent.battery, partnerLevel));
        });
        // device information by field: 0 name, 1 chip, 2 address, 3 the PPID (after the field id
        // and before a closing 0, as the LE audio search reads it)
        on(99, (headset, earbud, payload) -> {
            String text = null;
            if (payload.length == 1) {
                switch (payload[0]) {
                    case 0: text = earbud.name; break;
                    case 1: text = earbud.chip; break;
                    case 2: text = headset.address; break;
                    case 3: text = "\3" + headset.ppid + "\0"; break;
                    default: break;
                }
            }
            if (text == null) {
                return frames(headset.reply(0x5B, 99, (byte) 0xFF));
            }
            return frames(headset.reply(0x5B, 99, concat(new byte[] {0}, text.getBytes(StandardCharsets.UTF_8))));
        });
        // audio feature capabilities: status, the query's first byte, then the flags
        on(0x0E30, (headset, earbud, payload) -> frames(headset.reply(0x5B, 0x0E30,
                concat(new byte[] {0, payload.length > 0 ? payload[0] : 0}, headset.featureCapabilities))));
        // downlink NR is on (1) or off (0): another value is refused
        chain(67, (headset, earbud, payload) -> payload.length == 1 && (payload[0] & 0xFF) > 1
                ? frames(headset.reply(0x5B, 67, (byte) 0xFF)) : null);
    }

    /**
     * The legacy manager's settings (MmiManager mode 0): in-ear detection by 0x2C10/0x2C11 (the
     * value of app common module 2), key actions in RAM by 0x0A0A/0x0A0B, and the device link
     * commands of 0x2C86: {2, 1, 0} link history (the EDR hosts, 37-byte records: connected flag,
     * address, name in 30 bytes), {2, 3, 0} pairing mode, {1, 3, 0, mode} set pairing mode,
     * {1, 2, 0, action, address} connect (action 1) or disconnect a host.
     */
    public byte pairingMode;
    public final Map<String, Boolean> hostConnected = new HashMap<>();
    public final Map<Earbud, byte[]> keyActions = new HashMap<>();

    private void installLegacyMmiSettings() {
        on(0x2C11, (headset, earbud, payload) -> frames(headset.reply(0x5B, 0x2C11, headset.appCommon.get(2)[0])));
        on(0x2C10, (headset, earbud, payload) -> {
            if (payload.length != 1) {
                return frames(headset.reply(0x5B, 0x2C10, (byte) 0xFF));
            }
            headset.appCommon.put(2, new byte[] {payload[0]});
            return frames(headset.reply(0x5B, 0x2C10, (byte) 0));
        });
        // key actions: (local gesture id, action id) pairs, returned without a status byte
        on(0x0A0A, (headset, earbud, payload) -> {
            if (payload.length % 2 != 0) {
                return frames(headset.reply(0x5B, 0x0A0A, (byte) 0xFF));
            }
            headset.keyActions.put(earbud, payload.clone());
            return frames(headset.reply(0x5B, 0x0A0A, (byte) 0));
        });
        on(0x0A0B, (headset, earbud, payload) -> frames(headset.reply(0x5B, 0x0A0B, headset.keyActions.getOrDefault(earbud, new byte[0]))));
        on(0x2C86, (headset, earbud, payload) -> {
            if (payload.length >= 3 && payload[0] == 2 && payload[1] == 1 && payload[2] == 0) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(new byte[] {0, 2, 1, 0, (byte) headset.edrHosts.size()}, 0, 5);
                for (Map.Entry<String, byte[]> host : headset.edrHosts.entrySet()) {
                    out.write(headset.hostConnected.getOrDefault(host.getKey(), false) ? 1 : 0);
                    out.write(host.getValue(), 0, 6);
                    out.write(Arrays.copyOf(host.getKey().getBytes(StandardCharsets.UTF_8), 30), 0, 30);
                }
                return frames(headset.reply(0x5B, 0x2C86, out.toByteArray()));
            }
            if (payload.length == 3 && payload[0] == 2 && payload[1] == 3 && payload[2] == 0) {
                return frames(headset.reply(0x5B, 0x2C86, (byte) 0, (byte) 2, (byte) 3, (byte) 0, headset.pairingMode));
            }
            if (payload.length == 4 && payload[0] == 1 && payload[1] == 3 && payload[2] == 0) {
                headset.pairingMode = payload[3];
                return frames(headset.reply(0x5B, 0x2C86, (byte) 0, (byte) 1, (byte) 3, (byte) 0));
            }
            if (payload.length >= 10 && payload[0] == 1 && payload[1] == 2 && payload[2] == 0) {
                byte[] address = Arrays.copyOfRange(payload, 4, 10);
                for (Map.Entry<String, byte[]> host : headset.edrHosts.entrySet()) {
                    if (Arrays.equals(host.getValue(), address)) {
                        headset.hostConnected.put(host.getKey(), payload[3] == 1);
                        return frames(headset.reply(0x5B, 0x2C86, (byte) 0, (byte) 1, (byte) 2, (byte) 0));
                    }
                }
            }
            return frames(headset.reply(0x5B, 0x2C86, (byte) 0xFF));
        });
    }

    private static byte[] hostRecords(Map<String, byte[]> hosts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        for (Map.Entry<String, byte[]> host : hosts.entrySet()) {
            byte[] name = host.getKey().getBytes(StandardCharsets.UTF_8);
            out.write(host.getValue(), 0, 6);
            out.write(0);
            out.write(name.length);
            out.write(name.length >> 8);
            out.write(0);
            out.write(0);
            out.write(name, 0, name.length);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------------------------------------
    // ANC: the commands of app.anc.AncManager's stages and of the ANC user trigger state machine
    // (usertrigger). ANC on/off and the filter are the headset's; the adaptive EQ settings, the
    // acoustic paths and the user trigger data are each earbud's.
    // ---------------------------------------------------------------------------------------------

    public static final int ANC_ON_OFF = 0x0E06;
    public static final int ANC_ADAPTIVE_EQ_DETECTION = 0x0E03;
    public static final int ANC_UT_FLOW = 0x0E13;
    public static final int ANC_UT_COEF = 0x0E14;
    public static final int ANC_INFO = 0x0E15;
    public static final int ANC_UT_DATA = 0x0E16;
    public static final int ANC_ENV_DETECTION = 0x0E17;
    public static final int ANC_INFO_1562 = 0x0E18;
    public static final int ANC_FULL_ADAPTIVE = 0x0E26;

    /** Sample rate of the paths, and the bytes of recorded data per data packet. */
    public static final int ANC_SAMPLE_RATE = 48000;
    public static final int ANC_DATA_CHUNK = 200;
    public static final int ANC_PZ_TAPS = 900;
    public static final int ANC_SZ_TAPS = 760;

    /**
     * One earbud's ANC state.
     */
    public static final class AncBud {
        /** Adaptive EQ: index picked, on/off (module 22), detection (23), out-of-ear detection (25), suspended (26). */
        public byte adaptiveEqIndex = 2;
        public byte adaptiveEq = 1;
        public byte adaptiveEqDetection = 1;
        public byte outOfEarDetection;
        public byte suspendUpdate;
        /** How well the earbud seals, 0..1: it sets the primary (leak) path. */
        public double seal = 0.8;
        /** The secondary (speaker to error mic) path gain. */
        public double speakerGain = 0.9;
        /** Reported by the scenario check. */
        public byte ancMode = 1;
        public byte gainLevel = 3;
        public byte earTipLevel = 2;
        public int uuThreshold = 300;
        public byte filterStatus;
        /** Recorded data (int32 LE fixed point): Pz with pzHeadBit fraction bits, Sz with 28. */
        public byte[] pzData;
        public byte[] szData;
        /** The user trigger coefficient page and threshold written by 0x0E14, null for the default. */
        public byte[] utCoef;
        public int utThreshold = -1;
        public boolean utFlowRunning;
    }

    public final Map<Earbud, AncBud> ancBuds = new java.util.IdentityHashMap<>();
    public boolean ancOn;
    /** The filter ANC runs with (1..4 ANC), and the one ANC on with filter 0 selects. */
    public byte ancFilter;
    public byte selectedFilter = 1;
    public short ancGain = 100;
    /** Full adaptive ANC: mode (0x0A on, 0x0B off, 0x0C full adaptive) and its settings. */
    public byte fullAdaptiveMode = 0x0B;
    public byte[] fullAdaptiveSettings = {0, 0, 0, 0, 0};
    public boolean environmentDetection = true;
    /** Ambient noise level (dB SPL) and wind speed (hundredths of m/s) around the headset. */
    public int ambientNoiseDb = 65;
    public int windSpeed = 250;
    /** Ear canal compensation: measured (1) or not (0), the filter it picked and the default one. */
    public byte earCanalStatus = 1;
    public byte earCanalFilter = 3;
    public byte defaultFilter = 1;
    /** The filter slot the user trigger coefficient is written to. */
    public byte utFilter = 4;
    public int pzHeadBit = 28;
    public boolean worn = true;
    /** Gain of the feed-forward path the full adaptive ANC filters are designed for. */
    public double ffPathGain = 1.566751070108149;

    public AncBud anc(Earbud earbud) {
        synchronized (ancBuds) {
            return ancBuds.computeIfAbsent(earbud, e -> new AncBud());
        }
    }

    private void installAnc() {
        // ANC on (0x0A, filter; 0 keeps the selected filter; full adaptive settings may follow) or
        // off (0x0B)
        on(ANC_ON_OFF, (headset, earbud, payload) -> {
            if (payload.length < 2 || payload[0] != 0 || (payload[1] != 0x0A && payload[1] != 0x0B)) {
                return frames(headset.reply(0x5B, ANC_ON_OFF, (byte) 0xFF, payload.length >= 2 ? payload[1] : 0));
            }
            headset.ancOn = payload[1] == 0x0A;
            if (headset.ancOn && payload.length >= 3 && payload[2] != 0) {
                headset.selectedFilter = payload[2];
            }
            headset.ancFilter = headset.ancOn ? headset.selectedFilter : 0;
            if (payload.length >= 8) {
                headset.fullAdaptiveMode = payload[1];
                headset.fullAdaptiveSettings = new byte[] {payload[3], payload[4], payload[5], payload[6], payload[7]};
            }
            return frames(headset.reply(0x5B, ANC_ON_OFF, (byte) 0, payload[1]));
        });
        // ANC status (module 5): filter (0 when off) and gain
        chain(MMI_MODULE_GET, (headset, earbud, payload) -> {
            if (payload.length < 2) {
                return null;
            }
            int module = le16(payload, 0);
            AncBud bud = headset.anc(earbud);
            byte value;
            switch (module) {
                case 5:
                    return frames(headset.reply(0x5B, MMI_MODULE_GET, (byte) 5, (byte) 0, (byte) 0, headset.ancFilter,
                            (byte) headset.ancGain, (byte) (headset.ancGain >> 8)));
                case 21: value = bud.adaptiveEqIndex; break;
                case 22: value = bud.adaptiveEq; break;
                case 23: value = bud.adaptiveEqDetection; break;
                // running while adaptive EQ and its detection are on and updates not suspended
                case 24: value = (byte) (bud.adaptiveEq == 1 && bud.adaptiveEqDetection == 1 && bud.suspendUpdate == 0 ? 1 : 0); break;
                case 25: value = bud.outOfEarDetection; break;
                case 26: value = bud.suspendUpdate; break;
                default: return null;
            }
            return frames(headset.reply(0x5B, MMI_MODULE_GET, payload[0], payload[1], (byte) 0, value));
        });
        chain(MMI_MODULE_SET, (headset, earbud, payload) -> {
            if (payload.length < 2 || (le16(payload, 0) != 25 && le16(payload, 0) != 26)) {
                return null;
            }
            if (payload.length != 3 || (payload[2] != 0 && payload[2] != 1)) {
                return frames(headset.reply(0x5B, MMI_MODULE_SET, payload[0], payload[1], (byte) 0xFF));
            }
            if (le16(payload, 0) == 25) {
                headset.anc(earbud).outOfEarDetection = payload[2];
            } else {
                headset.anc(earbud).suspendUpdate = payload[2];
            }
            return frames(headset.reply(0x5B, MMI_MODULE_SET, payload[0], payload[1], (byte) 0));
        });
        // adaptive EQ detection on/off {0xFD, value}; status 1 while adaptive EQ is off
        on(ANC_ADAPTIVE_EQ_DETECTION, (headset, earbud, payload) -> {
            if (payload.length != 2 || payload[0] != (byte) 0xFD || (payload[1] != 0 && payload[1] != 1)) {
                return frames(headset.reply(0x5B, ANC_ADAPTIVE_EQ_DETECTION, (byte) 0xFF, payload.length >= 1 ? payload[0] : 0));
            }
            AncBud bud = headset.anc(earbud);
            if (bud.adaptiveEq != 1) {
                return frames(headset.reply(0x5B, ANC_ADAPTIVE_EQ_DETECTION, (byte) 1, payload[0]));
            }
            bud.adaptiveEqDetection = payload[1];
            return frames(headset.reply(0x5B, ANC_ADAPTIVE_EQ_DETECTION, (byte) 0, payload[0]));
        });
        // environment detection {value (2 get, 0/1 set), mode 3}
        on(ANC_ENV_DETECTION, (headset, earbud, payload) -> {
            if (payload.length != 2 || payload[1] != 3 || payload[0] < 0 || payload[0] > 2) {
                return frames(headset.reply(0x5B, ANC_ENV_DETECTION, (byte) 0xFF, payload.length >= 1 ? payload[0] : 0,
                        payload.length >= 2 ? payload[1] : 0));
            }
            if (payload[0] != 2) {
                headset.environmentDetection = payload[0] == 1;
            }
            return frames(headset.reply(0x5B, ANC_ENV_DETECTION, (byte) 0, payload[0], payload[1], (byte) (headset.environmentDetection ? 1 : 0)));
        });
        on(ANC_INFO, (headset, earbud, payload) -> headset.ancInfo(ANC_INFO, earbud, payload));
        on(ANC_INFO_1562, (headset, earbud, payload) -> headset.ancInfo(ANC_INFO_1562, earbud, payload));
        on(ANC_FULL_ADAPTIVE, (headset, earbud, payload) -> headset.fullAdaptive(earbud, payload));
        on(ANC_UT_DATA, (headset, earbud, payload) -> headset.utData(earbud, payload));
        on(ANC_UT_FLOW, (headset, earbud, payload) -> {
            if (payload.length != 2 || payload[0] != 0x02 || (payload[1] != 0 && payload[1] != 1)) {
                return frames(headset.reply(0x5B, ANC_UT_FLOW, (byte) 0xFF));
            }
            AncBud bud = headset.anc(earbud);
            byte flowType = payload[1];
            // the scenario check needs the earbud worn
            byte status = (byte) (flowType == 1 && !headset.worn ? 1 : 0);
            byte[] report = new byte[14];
            report[0] = 0x02;
            report[1] = flowType;
            if (flowType == 1) {
                report[2] = bud.ancMode;
                report[3] = bud.gainLevel;
                report[4] = bud.earTipLevel;
                report[5] = (byte) bud.uuThreshold;
                report[6] = (byte) (bud.uuThreshold >> 8);
                report[7] = bud.filterStatus;
            }
            report[12] = 0x0f;
            report[13] = flowType;
            // a refused command is only acknowledged
            if (status != 0) {
                return frames(headset.reply(0x5B, ANC_UT_FLOW, status, (byte) 0x02, flowType));
            }
            bud.utFlowRunning = flowType == 1;
            if (flowType == 0) {
                bud.pzData = null;
                bud.szData = null;
            }
            return frames(headset.reply(0x5B, ANC_UT_FLOW, status, (byte) 0x02, flowType),
                    headset.reply(0x5D, ANC_UT_FLOW, concat(new byte[] {status}, report)));
        });
        // {0x02, 0x00} restores the default coefficient, {0x02, 0x01, threshold LE, page} writes one;
        // the reply carries the filter slot, which is selected
        on(ANC_UT_COEF, (headset, earbud, payload) -> {
            if (payload.length < 2 || payload[0] != 0x02 || (payload[1] == 1 ? payload.length < 5 : payload[1] != 0)) {
                return frames(headset.reply(0x5B, ANC_UT_COEF, (byte) 0xFF, payload.length >= 1 ? payload[0] : 0));
            }
            AncBud bud = headset.anc(earbud);
            if (payload[1] == 1) {
                bud.utThreshold = le16(payload, 2);
                bud.utCoef = Arrays.copyOfRange(payload, 4, payload.length);
                headset.selectedFilter = headset.utFilter;
            } else {
                bud.utThreshold = -1;
                bud.utCoef = null;
                headset.selectedFilter = headset.defaultFilter;
            }
            return frames(headset.reply(0x5B, ANC_UT_COEF, (byte) 0, (byte) 0x02, headset.selectedFilter));
        });
    }

    /**
     * 0x0E15/0x0E18 {infoType}: 3 environment detection (gains in hundredths, bud status, the
     * level at each earbud), 2 wind (hundredths of m/s).
     */
    private List<byte[]> ancInfo(int raceId, Earbud earbud, byte[] payload) {
        if (payload.length != 1 || (payload[0] != 2 && payload[0] != 3)) {
            return frames(reply(0x5B, raceId, (byte) 0xFF, payload.length >= 1 ? payload[0] : 0));
        }
        if (payload[0] == 2) {
            // measured by the feed-forward mic, so only while ANC runs
            if (!ancOn) {
                return frames(reply(0x5B, raceId, (byte) 1, payload[0]));
            }
            return frames(reply(0x5B, raceId, (byte) 0, payload[0], (byte) windSpeed, (byte) (windSpeed >> 8)));
        }
        if (!environmentDetection) {
            return frames(reply(0x5B, raceId, (byte) 3, payload[0]));
        }
        // the gains ANC would use for the noise, and each earbud's level reduced by its seal
        int gainFf = ambientNoiseDb * 100 / 20;
        int gainFb = ambientNoiseDb * 100 / 30;
        int agentLevel = (int) Math.round(ambientNoiseDb * (1 - anc(agent).seal / 2));
        int partnerLevel = partner == null ? 0 : (int) Math.round(ambientNoiseDb * (1 - anc(partner).seal / 2));
        return frames(reply(0x5B, raceId, (byte) 0, payload[0], (byte) gainFf, (byte) (gainFf >> 8), (byte) gainFb,
                (byte) (gainFb >> 8), (byte) (ancOn ? 1 : 0), (byte) agentLevel, (byte) (agentLevel >> 8), (byte) partnerLevel,
                (byte) (partnerLevel >> 8)));
    }

    /**
     * 0x0E26: {13} reads the full adaptive status, {0, 0x0C, index, settings...} turns full
     * adaptive ANC on, {dataType, part} reads performance data (type 0 part 0 the filter table,
     * type 1 parts 1 and 2 the measured passive response), each after the status as type, part,
     * count (LE) and the entries.
     */
    private List<byte[]> fullAdaptive(Earbud earbud, byte[] payload) {
        if (payload.length == 1 && payload[0] == 13) {
            byte[] s = fullAdaptiveSettings;
            return frames(reply(0x5B, ANC_FULL_ADAPTIVE, (byte) 0, (byte) 13, fullAdaptiveMode, s[0], s[1], s[2], s[4]));
        }
        if (payload.length == 8 && payload[0] == 0 && payload[1] == 0x0C) {
            if (payload[2] < 1 || payload[2] > 4) {
                return frames(reply(0x5B, ANC_FULL_ADAPTIVE, (byte) 0xFF, payload[1]));
            }
            fullAdaptiveMode = 0x0C;
            fullAdaptiveSettings = new byte[] {payload[3], payload[4], payload[5], payload[6], payload[7]};
            selectedFilter = payload[2];
            ancOn = true;
            ancFilter = selectedFilter;
            return frames(reply(0x5B, ANC_FULL_ADAPTIVE, (byte) 0, payload[1]));
        }
        if (payload.length == 2 && payload[0] == 0 && payload[1] == 0) {
            // type, part and the count of filters, then per filter its index, biquad count, a
            // reserved byte and the coefficients
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {0, 0, 0, 4, 0}, 0, 5);
            for (int filter = 1; filter <= 4; filter++) {
                out.write(new byte[] {(byte) filter, 5, 0}, 0, 3);
                byte[] coef = ffFilterCoef(filter);
                out.write(coef, 0, coef.length);
            }
            return frames(reply(0x5B, ANC_FULL_ADAPTIVE, out.toByteArray()));
        }
        if (payload.length == 2 && payload[0] == 1 && (payload[1] == 1 || payload[1] == 2)) {
            double[] values = passiveResponse(anc(earbud));
            int from = payload[1] == 1 ? 0 : 160;
            int to = payload[1] == 1 ? 160 : 300;
            java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(5 + (to - from) * 4).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            out.put((byte) 0).put((byte) 1).put(payload[1]).putShort((short) (to - from));
            for (int i = from; i < to; i++) {
                out.putFloat((float) values[i]);
            }
            return frames(reply(0x5B, ANC_FULL_ADAPTIVE, out.array()));
        }
        return frames(reply(0x5B, ANC_FULL_ADAPTIVE, (byte) 0xFF, payload.length >= 1 ? payload[0] : 0));
    }

    /**
     * Filter n: a second-order low-pass at 300 * n Hz (bilinear, Q 0.707) scaled to -1 / the feed-
     * forward path gain, then four pass-through biquads; b0 b1 b2 a1 a2 each as int32 LE with 28
     * fraction bits.
     */
    private byte[] ffFilterCoef(int filter) {
        double w = Math.tan(Math.PI * 300.0 * filter / ANC_SAMPLE_RATE);
        double q = 0.7071;
        double norm = 1.0 / (1.0 + w / q + w * w);
        double k = -1.0 / ffPathGain;
        double[][] biquads = new double[5][];
        biquads[0] = new double[] {k * w * w * norm, k * 2 * w * w * norm, k * w * w * norm, 2 * (w * w - 1) * norm,
                (1 - w / q + w * w) * norm};
        for (int i = 1; i < 5; i++) {
            biquads[i] = new double[] {1, 0, 0, 0, 0};
        }
        java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(100).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        for (double[] biquad : biquads) {
            for (double c : biquad) {
                out.putInt((int) Math.round(c * 268435456.0));
            }
        }
        return out.array();
    }

    /**
     * 100 points (frequency, real, imaginary) from 50 Hz to 8 kHz of the passive leak of the
     * earbud: seal-dependent gain through a first-order low-pass at 200 + 800 * seal Hz.
     */
    private static double[] passiveResponse(AncBud bud) {
        double[] values = new double[300];
        double gain = 1.0 - 0.7 * bud.seal;
        double corner = 200 + 800 * bud.seal;
        for (int i = 0; i < 100; i++) {
            double f = 50 * Math.pow(8000.0 / 50, i / 99.0);
            double x = f / corner;
            values[3 * i] = f;
            values[3 * i + 1] = gain / (1 + x * x);
            values[3 * i + 2] = -gain * x / (1 + x * x);
        }
        return values;
    }

    /**
     * 0x0E16. {value, 2}: ear canal compensation (0x5D: status, compensation filter, default
     * filter). {2, 3, 0, type, select, index}: user trigger data, the reply repeating these six
     * bytes, then the body length (LE) and the body: type 2 the flow status (supported, running,
     * default filter); type 0 starts recording Pz (select 0) or Sz (select 1): an ack, then when
     * done (0x5D) the packet count and size; type 1 reads packet index (from 1) of the recording.
     */
    private List<byte[]> utData(Earbud earbud, byte[] payload) {
        if (payload.length == 2 && payload[1] == 2) {
            if (payload[0] != 2) {
                return frames(reply(0x5D, ANC_UT_DATA, (byte) 0xFF, payload[0], payload[1]));
            }
            return frames(reply(0x5D, ANC_UT_DATA, (byte) 0, payload[0], payload[1], earCanalStatus, earCanalFilter, defaultFilter));
        }
        if (payload.length != 6 || payload[0] != 2 || payload[1] != 3 || payload[2] != 0) {
            return frames(reply(0x5B, ANC_UT_DATA, (byte) 0xFF));
        }
        AncBud bud = anc(earbud);
        byte type = payload[3];
        byte select = payload[4];
        byte[] head = Arrays.copyOf(payload, 6);
        if (type == 2) {
            return frames(reply(0x5D, ANC_UT_DATA, concat(concat(new byte[] {0}, head),
                    new byte[] {3, 0, 1, (byte) (bud.utFlowRunning ? 1 : 0), defaultFilter})));
        }
        if (type == 0) {
            // Pz is recorded from the ambient noise, so not in silence
            if (select == 0 && ambientNoiseDb < 40) {
                return frames(reply(0x5B, ANC_UT_DATA, concat(new byte[] {2}, head)));
            }
            byte[] data = select == 0 ? recordPz(bud) : recordSz(bud);
            if (select == 0) {
                bud.pzData = data;
            } else {
                bud.szData = data;
            }
            int packets = (data.length + ANC_DATA_CHUNK - 1) / ANC_DATA_CHUNK;
            byte[] ackBody = {3, 0, 0, 0, 0};
            byte[] doneBody = {3, 0, (byte) packets, (byte) data.length, (byte) (data.length >> 8)};
            return frames(reply(0x5B, ANC_UT_DATA, concat(concat(new byte[] {0}, head), ackBody)),
                    reply(0x5D, ANC_UT_DATA, concat(concat(new byte[] {0}, head), doneBody)));
        }
        byte[] data = select == 0 ? bud.pzData : bud.szData;
        int index = payload[5] & 0xFF;
        if (type != 1 || data == null || index < 1 || (index - 1) * ANC_DATA_CHUNK >= data.length) {
            return frames(reply(0x5D, ANC_UT_DATA, concat(new byte[] {(byte) 0xFF}, head)));
        }
        byte[] chunk = Arrays.copyOfRange(data, (index - 1) * ANC_DATA_CHUNK, Math.min(data.length, index * ANC_DATA_CHUNK));
        return frames(reply(0x5D, ANC_UT_DATA, concat(concat(new byte[] {0}, head),
                concat(new byte[] {(byte) chunk.length, (byte) (chunk.length >> 8)}, chunk))));
    }

    /**
     * The primary path the earbud records: the impulse response of its leak (see passiveResponse),
     * a one-pole low-pass, as int32 with pzHeadBit fraction bits.
     */
    private byte[] recordPz(AncBud bud) {
        double gain = 1.0 - 0.7 * bud.seal;
        double pole = Math.exp(-2 * Math.PI * (200 + 800 * bud.seal) / ANC_SAMPLE_RATE);
        java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(ANC_PZ_TAPS * 4).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        double scale = Math.pow(2, pzHeadBit);
        for (int n = 0; n < ANC_PZ_TAPS; n++) {
            out.putInt((int) Math.round(gain * (1 - pole) * Math.pow(pole, n) * scale));
        }
        return out.array();
    }

    /**
     * The secondary path: the speaker gain after a 12-sample delay, decaying with the seal, as
     * int32 with 28 fraction bits.
     */
    private byte[] recordSz(AncBud bud) {
        double decay = 0.90 + 0.08 * bud.seal;
        java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(ANC_SZ_TAPS * 4).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        for (int n = 0; n < ANC_SZ_TAPS; n++) {
            double tap = n < 12 ? 0 : bud.speakerGain * (1 - decay) * Math.pow(decay, n - 12);
            out.putInt((int) Math.round(tap * 268435456.0));
        }
        return out.array();
    }

    // ---------------------------------------------------------------------------------------------
    // PEQ: the commands of app.peq.manager.PeqManager's stages. The PEQ data lives in NV keys, read
    // with 0x0A00 and written with 0x0A01 above: the PEQ path (a record count, then per record a
    // word count and (rate code, coefficient key) words), the audio path, the backup (factory) PEQ
    // path, the UI data and UI extra data of saved EQs, and the coefficients. Module 0 of
    // 0x0900/0x0901 is the running PEQ group (1-based record of the PEQ path, 0 for none); 0x0E03
    // loads coefficients without saving them.
    // ---------------------------------------------------------------------------------------------

    public static final int PEQ_RECLAIM_NVKEY = 0x0A03;
    public static final int PEQ_REALTIME_UPDATE = 0x0E03;
    /** NV key of the backup PEQ path (app.peq.data.PeqConfig.backupPathCode). */
    public static final int PEQ_BACKUP_PATH = 0xEF20;
    /** Preset EQs the PEQ path starts with; preset n uses coefficient key base + n - 1. */
    public static final int PEQ_PRESETS = 3;
    /** Sample rate codes (app.peq.audio.SampleRate) each preset has coefficients for: 44.1 and 48 kHz. */
    private static final int[] PEQ_PRESET_RATES = {3, 4};

    /** NV keys of the PEQ path, the audio path and the first coefficient key; they depend on the chip. */
    public int peqPathKey;
    public int audioPathKey;
    public int coefBaseKey;
    /** Running PEQ group of the agent (module 0). */
    public int peqGroup = 1;
    /** The last coefficients loaded by 0x0E03 (the payload as sent). */
    public byte[] peqRunning = new byte[0];

    private static boolean isV3Chip(String chip) {
        for (String name : new String[] {"AB158x", "AB1568_V3", "AB1565_DUAL_V3", "AB1568_DUAL_V3", "AB158x_DUAL", "AB157x", "AB157x_DUAL", "AB159x"}) {
            if (name.equalsIgnoreCase(chip)) {
                return true;
            }
        }
        return false;
    }

    /** Number of records in the PEQ path the earbud has stored. */
    public int peqRecordCount(Earbud earbud) {
        byte[] path = earbud.nvKeys.get(peqPathKey);
        return path == null || path.length < 2 ? 0 : le16(path, 0);
    }

    /** The starting PEQ data of an earbud: the preset records, the same path as backup, the audio path. */
    private void seedPeq(Earbud earbud) {
        ByteArrayOutputStream path = new ByteArrayOutputStream();
        path.write(PEQ_PRESETS);
        path.write(0);
        for (int n = 0; n < PEQ_PRESETS; n++) {
            int key = coefBaseKey + n;
            path.write(PEQ_PRESET_RATES.length);
            path.write(0);
            for (int rate : PEQ_PRESET_RATES) {
                path.write(rate);
                path.write(0);
                path.write(key);
                path.write(key >> 8);
            }
        }
        earbud.nvKeys.put(peqPathKey, path.toByteArray());
        earbud.nvKeys.put(PEQ_BACKUP_PATH, path.toByteArray());
        // one audio path, using the PEQ path
        earbud.nvKeys.put(audioPathKey, new byte[] {1, 0, (byte) peqPathKey, (byte) (peqPathKey >> 8)});
    }

    private void installPeq() {
        // the key set DeviceFlowManager.getPeqControl picks for the chip
        boolean v3 = isV3Chip(agent.chip);
        peqPathKey = v3 ? 58369 : 62003;
        audioPathKey = v3 ? 58370 : 62004;
        coefBaseKey = v3 ? 58384 : 62048;
        seedPeq(agent);
        if (partner != null) {
            seedPeq(partner);
        }
        // making room for an NV key of the given size: there is always room
        on(PEQ_RECLAIM_NVKEY, (headset, earbud, payload) ->
                frames(headset.reply(0x5B, PEQ_RECLAIM_NVKEY, (byte) (payload.length == 2 ? 0 : 0xFF))));
        // 0x0E03 with first byte 0 (the ANC section answers other first bytes):
        // {0, entry count LE, 0, 0, entries}; each entry: rate code, coefficient count, coefficients
        chain(PEQ_REALTIME_UPDATE, (headset, earbud, payload) -> {
            if (payload.length < 1 || payload[0] != 0) {
                return null;
            }
            // without coefficient entries there is nothing to load: refused
            if (payload.length < 5 || le16(payload, 1) == 0) {
                return frames(headset.reply(0x5B, PEQ_REALTIME_UPDATE, (byte) 0xFF));
            }
            headset.peqRunning = payload.clone();
            return frames(headset.reply(0x5B, PEQ_REALTIME_UPDATE, (byte) 0));
        });
        chain(MMI_MODULE_GET, (headset, earbud, payload) -> payload.length >= 2 && le16(payload, 0) == 0
                ? frames(headset.reply(0x5B, MMI_MODULE_GET, (byte) 0, (byte) 0, (byte) 0, (byte) headset.peqGroup)) : null);
        chain(MMI_MODULE_SET, (headset, earbud, payload) -> {
            if (payload.length < 2 || le16(payload, 0) != 0) {
                return null;
            }
            // a group must be a record of the PEQ path, or 0
            if (payload.length != 3 || (payload[2] & 0xFF) > headset.peqRecordCount(earbud)) {
                return frames(headset.reply(0x5B, MMI_MODULE_SET, (byte) 0, (byte) 0, (byte) 0xFF));
            }
            headset.peqGroup = payload[2] & 0xFF;
            return frames(headset.reply(0x5B, MMI_MODULE_SET, (byte) 0, (byte) 0, (byte) 0));
        });
    }

    // ---------------------------------------------------------------------------------------------
    // MMI connector: the commands of app.lorvevel.mmi.LorvevelMmiConnector's stages (app.mmi for
    // the MMI manager role, app.mmi.stage for the 158x role). Names, the VID/PID strings, the key
    // maps and the multi-AI index are NV keys (0x0A00/0x0A01 above; 0x0A09 reloads one); battery
    // and firmware version are answered for the role id asked, by the agent. Installed last: it
    // chains in front of the ANC section's 0x0E06 and 0x0E13 and the MMI sections' 0x0901/0x1101.
    // ---------------------------------------------------------------------------------------------

    public static final int MMI_GET_FW_VERSION = 0x1C07;
    public static final int MMI_GET_BATTERY = 0x0CD6;
    public static final int MMI_CHECK_AGENT_CHANNEL = 0x0CD4;
    public static final int MMI_FIND_ME = 0x2C01;
    public static final int MMI_LEAKAGE_DETECTION = 0x0E13;
    public static final int RACE_NV_RELOAD = 0x0A09;
    /** NV keys: default and user device name, VID/PID strings (158x and older chips), multi-AI index. */
    public static final int NV_DEFAULT_NAME = 0xF202;
    public static final int NV_USER_NAME = 0xF203;
    public static final int NV_VID_PID = 0x1003;
    public static final int NV_VID_PID_OLD = 0xF500;
    public static final int NV_VA_INDEX = 0xF2EA;
    public static final int LEA_SCAN = 0x2200;
    public static final int LEA_SELECT = 0x2201;
    public static final int LEA_PLAY_SUBGROUP = 0x2202;
    public static final int LEA_STOP = 0x2203;
    public static final int LEA_RESET = 0x2204;
    public static final int LEA_GET_STATE = 0x2208;
    public static final int LEA_BROADCAST_CODE = 0x2209;

    /** The agent is worn on the right (agent channel check 0x0CD4 answers 1). */
    public boolean agentIsRight = true;
    public String vendorId = "0001";
    /** Null: the chip name. */
    public String productId;
    /** Pass-through gain in hundredths (module 7 of 0x0901; 0x0E06 {0, 0x0F, gain} sets it). */
    public short passThruGain = 100;
    /** Game mode (module 6 of 0x0901; key codes 0xA4 on, 0xA5 off). */
    public byte gameMode;
    /** Last find-me request: play, behavior, channel. */
    public byte[] findMe = new byte[3];

    /**
     * A LE audio broadcast near the headset: one subgroup of LC3 48 kHz, 10 ms, 100 octets, with
     * a left and a right BIS.
     */
    public static final class BroadcastSource {
        public final byte[] address;
        public final byte addressType;
        public final byte sid;
        public final byte rssi;
        public final int broadcastId;
        public final String name;
        /** The code the BIG is encrypted with, null for none. */
        public final byte[] code;

        public BroadcastSource(String address, byte addressType, byte sid, byte rssi, int broadcastId, String name, byte[] code) {
            this.address = new byte[6];
            String[] parts = address.split(":");
            for (int i = 0; i < 6; i++) {
                this.address[i] = (byte) Integer.parseInt(parts[i], 16);
            }
            this.addressType = addressType;
            this.sid = sid;
            this.rssi = rssi;
            this.broadcastId = broadcastId;
            this.name = name;
            this.code = code;
        }
    }

    public final List<BroadcastSource> broadcastSources = new ArrayList<>();
    public BroadcastSource selectedSource;
    public byte[] broadcastCode;
    /** 0 idle, 1 scanning, 2 synced to a source, 3 playing. */
    public byte bisState;

    private static byte[] padded(String text, int size) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), size);
    }

    private void seedMmiConnector(Earbud earbud) {
        earbud.nvKeys.putIfAbsent(NV_DEFAULT_NAME, earbud.name.getBytes(StandardCharsets.UTF_8));
        byte[] ids = concat(padded(vendorId, 20), padded(productId == null ? earbud.chip : productId, 20));
        earbud.nvKeys.putIfAbsent(NV_VID_PID, ids);
        earbud.nvKeys.putIfAbsent(NV_VID_PID_OLD, ids);
        earbud.nvKeys.putIfAbsent(NV_VA_INDEX, new byte[] {0});
    }

    /** The earbud a role id names, null for none. */
    private Earbud byRole(byte roleId) {
        return roleId == 0 ? agent : roleId == partnerId || roleId == 1 ? partner : null;
    }

    private void installMmiConnector() {
        seedMmiConnector(agent);
        if (partner != null) {
            seedMmiConnector(partner);
        }
        broadcastSources.add(new BroadcastSource("12:34:56:78:9A:BC", (byte) 1, (byte) 1, (byte) -60, 0x0A0B0C, "Broadcast 1", null));
        // writing the user name renames the earbud
        chain(RACE_NV_WRITE, (headset, earbud, payload) -> {
            if (payload.length >= 2 && le16(payload, 0) == NV_USER_NAME) {
                earbud.name = new String(Arrays.copyOfRange(payload, 2, payload.length), StandardCharsets.UTF_8);
            }
            return null;
        });
        on(RACE_NV_RELOAD, (headset, earbud, payload) ->
                frames(headset.reply(0x5B, RACE_NV_RELOAD, (byte) (payload.length == 2 ? 0 : 0xFF))));
        on(MMI_CHECK_AGENT_CHANNEL, (headset, earbud, payload) ->
                frames(headset.reply(0x5B, MMI_CHECK_AGENT_CHANNEL, (byte) 0, (byte) (headset.agentIsRight ? 1 : 0))));
        // {role id}: 0x5D {status, role id, length, version}
        on(MMI_GET_FW_VERSION, (headset, earbud, payload) -> {
            Earbud bud = payload.length == 1 ? headset.byRole(payload[0]) : null;
            if (bud == null) {
                return frames(headset.reply(0x5D, MMI_GET_FW_VERSION, (byte) 0xFF));
            }
            byte[] version = bud.firmwareVersion.getBytes(StandardCharsets.US_ASCII);
            return frames(headset.reply(0x5D, MMI_GET_FW_VERSION, concat(new byte[] {0, payload[0], (byte) version.length}, version)));
        });
        // {role id}: 0x5D {status, role id, level}
        on(MMI_GET_BATTERY, (headset, earbud, payload) -> {
            Earbud bud = payload.length == 1 ? headset.byRole(payload[0]) : null;
            if (bud == null) {
                return frames(headset.reply(0x5D, MMI_GET_BATTERY, (byte) 0xFF));
            }
            return frames(headset.reply(0x5D, MMI_GET_BATTERY, (byte) 0, payload[0], (byte) bud.battery));
        });
        on(MMI_FIND_ME, (headset, earbud, payload) -> {
            if (payload.length != 3) {
                return frames(headset.reply(0x5B, MMI_FIND_ME, (byte) 0xFF));
            }
            headset.findMe = payload.clone();
            return frames(headset.reply(0x5B, MMI_FIND_ME, (byte) 0));
        });
        // {0, 0x0F, gain LE}: the pass-through gain; the reply repeats the request
        chain(ANC_ON_OFF, (headset, earbud, payload) -> {
            if (payload.length < 2 || payload[0] != 0 || payload[1] != 0x0F) {
                return null;
            }
            if (payload.length != 4) {
                return frames(headset.reply(0x5B, ANC_ON_OFF, (byte) 0xFF, payload[1]));
            }
            headset.passThruGain = (short) le16(payload, 2);
            return frames(headset.reply(0x5B, ANC_ON_OFF, (byte) 0, payload[1], payload[2], payload[3]));
        });
        chain(MMI_MODULE_GET, (headset, earbud, payload) -> {
            int module = payload.length >= 2 ? le16(payload, 0) : -1;
            if (module == 6) {
                return frames(headset.reply(0x5B, MMI_MODULE_GET, (byte) 6, (byte) 0, (byte) 0, headset.gameMode));
            }
            if (module == 7) {
                return frames(headset.reply(0x5B, MMI_MODULE_GET, (byte) 7, (byte) 0, (byte) 0, (byte) headset.passThruGain,
                        (byte) (headset.passThruGain >> 8)));
            }
            return null;
        });
        chain(MMI_KEY_CODE, (headset, earbud, payload) -> {
            if (payload.length != 2 || (le16(payload, 0) != 0xA4 && le16(payload, 0) != 0xA5)) {
                return null;
            }
            headset.gameMode = (byte) (le16(payload, 0) == 0xA4 ? 1 : 0);
            return frames(headset.reply(0x5B, MMI_KEY_CODE, (byte) 0));
        });
        // leakage detection {0, 1}: an ack, then the report (0x5D, 21 bytes) with each earbud's seal
        // in percent, the agent's at byte 19 and the partner's at byte 20; it needs both worn
        chain(MMI_LEAKAGE_DETECTION, (headset, earbud, payload) -> {
            if (payload.length != 2 || payload[0] != 0 || payload[1] != 1) {
                return null;
            }
            if (headset.partner == null || !headset.worn) {
                return frames(headset.reply(0x5B, MMI_LEAKAGE_DETECTION, (byte) 1));
            }
            byte[] report = new byte[15];
            report[2] = payload[0];
            report[3] = payload[1];
            report[13] = (byte) Math.round(headset.anc(headset.agent).seal * 100);
            report[14] = (byte) Math.round(headset.anc(headset.partner).seal * 100);
            return frames(headset.reply(0x5B, MMI_LEAKAGE_DETECTION, (byte) 0),
                    headset.reply(0x5D, MMI_LEAKAGE_DETECTION, report));
        });
        installLeAudio();
    }

    /**
     * Find my buds (the SDK's setFindMyBuds): the find-me request {play, behavior, channel} rings
     * the left earbud (channel 0), the right one (1) or both (2). Without a partner only the
     * agent's side is there: a request for the other side is refused (0xFF), the state unchanged.
     */
    private void installFindMyBuds() {
        chain(MMI_FIND_ME, (headset, earbud, payload) -> payload.length == 3 && headset.partner == null
                && payload[2] != 2 && (payload[2] == 1) != headset.agentIsRight
                ? frames(headset.reply(0x5B, MMI_FIND_ME, (byte) 0xFF)) : null);
    }

    private static byte[] reversed(byte[] bytes) {
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            out[i] = bytes[bytes.length - 1 - i];
        }
        return out;
    }

    /**
     * From the config: broadcasts=name[:code],... the LE audio broadcasts near the headset (the
     * n-th at address 12:34:56:78:9A:n, SID n, RSSI -55 - 5n, a broadcast id from its name; a code,
     * text zero-padded to 16 bytes, encrypts its BIG); seal and partner.seal, how well each earbud
     * seals (0..1).
     */
    private void configureLeAudioAndFit(Map<String, String> config) {
        if (config.containsKey("broadcasts")) {
            broadcastSources.clear();
            for (String entry : config.get("broadcasts").split(",")) {
                String[] parts = entry.split(":", 2);
                int n = broadcastSources.size() + 1;
                broadcastSources.add(new BroadcastSource(String.format("12:34:56:78:9A:%02X", n), (byte) 1, (byte) n, (byte) (-55 - 5 * n),
                        parts[0].hashCode() & 0xFFFFFF, parts[0], parts.length > 1 ? Arrays.copyOf(parts[1].getBytes(StandardCharsets.UTF_8), 16) : null));
            }
        }
        if (config.containsKey("seal")) {
            anc(agent).seal = Double.parseDouble(config.get("seal"));
        }
        if (partner != null && config.containsKey("partner.seal")) {
            anc(partner).seal = Double.parseDouble(config.get("partner.seal"));
        }
    }

    private void installLeAudio() {
        // {mode}: 0 stops scanning; otherwise each source is reported (0x5D): status, address type,
        // address (LSB first), SID, RSSI, data length, data (broadcast id and name as AD structures)
        on(LEA_SCAN, (headset, earbud, payload) -> {
            if (payload.length != 1) {
                return frames(headset.reply(0x5B, LEA_SCAN, (byte) 0xFF));
            }
            List<byte[]> replies = frames(headset.reply(0x5B, LEA_SCAN, (byte) 0));
            if (payload[0] == 0) {
                headset.bisState = (byte) (headset.selectedSource == null ? 0 : 2);
                return replies;
            }
            headset.bisState = 1;
            for (BroadcastSource source : headset.broadcastSources) {
                byte[] name = source.name.getBytes(StandardCharsets.UTF_8);
                byte[] data = concat(new byte[] {6, 0x16, 0x52, 0x18, (byte) source.broadcastId, (byte) (source.broadcastId >> 8),
                        (byte) (source.broadcastId >> 16), (byte) (name.length + 1), 0x30}, name);
                byte[] head = concat(new byte[] {0, source.addressType}, reversed(source.address));
                replies.add(headset.reply(0x5D, LEA_SCAN, concat(concat(head, new byte[] {source.sid, source.rssi, (byte) data.length}), data)));
            }
            return replies;
        });
        // {address (LSB first), address type, SID}: the source's subgroups (0x5D 0x2201), then
        // whether its BIG is encrypted (0x5D 0x2209)
        on(LEA_SELECT, (headset, earbud, payload) -> {
            BroadcastSource found = null;
            if (payload.length == 8) {
                for (BroadcastSource source : headset.broadcastSources) {
                    if (Arrays.equals(reversed(Arrays.copyOf(payload, 6)), source.address) && payload[7] == source.sid) {
                        found = source;
                    }
                }
            }
            if (found == null) {
                return frames(headset.reply(0x5B, LEA_SELECT, (byte) 0xFF));
            }
            headset.selectedSource = found;
            headset.bisState = 2;
            // index 0, LC3, config {48 kHz, 10 ms, 100 octets}, two BISes: left then right
            byte[] subgroup = {0, 0x06, 0, 0, 0, 0, 10, 0x02, 0x01, 0x08, 0x02, 0x02, 0x01, 0x03, 0x04, 0x64, 0x00,
                    1, 2, 1, 6, 0x05, 0x03, 0x01, 0, 0, 0, 2, 6, 0x05, 0x03, 0x02, 0, 0, 0};
            return frames(headset.reply(0x5B, LEA_SELECT, (byte) 0),
                    headset.reply(0x5D, LEA_SELECT, concat(new byte[] {0, 1}, subgroup)),
                    headset.reply(0x5D, LEA_BROADCAST_CODE, (byte) (found.code != null ? 1 : 0)));
        });
        // {subgroup index}: synced (1) unless the BIG is encrypted with another code than the one set
        on(LEA_PLAY_SUBGROUP, (headset, earbud, payload) -> {
            BroadcastSource source = headset.selectedSource;
            if (payload.length != 1 || source == null || payload[0] != 0) {
                return frames(headset.reply(0x5B, LEA_PLAY_SUBGROUP, (byte) 0xFF));
            }
            boolean synced = source.code == null || Arrays.equals(source.code, headset.broadcastCode);
            headset.bisState = (byte) (synced ? 3 : 2);
            return frames(headset.reply(0x5B, LEA_PLAY_SUBGROUP, (byte) 0),
                    headset.reply(0x5D, LEA_PLAY_SUBGROUP, (byte) 0, (byte) (synced ? 1 : 0)));
        });
        // ends playing; the BISes report terminated by the local host (0x16)
        on(LEA_STOP, (headset, earbud, payload) -> {
            if (headset.bisState != 3) {
                return frames(headset.reply(0x5B, LEA_STOP, (byte) 0));
            }
            headset.bisState = 2;
            return frames(headset.reply(0x5B, LEA_STOP, (byte) 0), headset.reply(0x5D, LEA_STOP, (byte) 0x16));
        });
        on(LEA_RESET, (headset, earbud, payload) -> {
            headset.selectedSource = null;
            headset.broadcastCode = null;
            headset.bisState = 0;
            return frames(headset.reply(0x5B, LEA_RESET, (byte) 0));
        });
        on(LEA_GET_STATE, (headset, earbud, payload) -> frames(headset.reply(0x5B, LEA_GET_STATE, (byte) 0, headset.bisState)));
        on(LEA_BROADCAST_CODE, (headset, earbud, payload) -> {
            if (payload.length != 16) {
                return frames(headset.reply(0x5B, LEA_BROADCAST_CODE, (byte) 0xFF));
            }
            headset.broadcastCode = payload.clone();
            return frames(headset.reply(0x5B, LEA_BROADCAST_CODE, (byte) 0));
        });
    }

    // ---------------------------------------------------------------------------------------------
    // On the phone: the headset as the phone's Bluetooth stack sees it, for the connection jobs
    // (the BLE scan, the A2DP and LE audio profile lists, the bonded devices).
    // ---------------------------------------------------------------------------------------------

    private final Handler advertiser = new Handler(Looper.getMainLooper());

    /**
     * Puts the headset on the phone: named, bonded, a dual-mode device connected over A2DP (the
     * phone supports LE audio; the headset is connected over it when "lea=true"), and advertising
     * every 500 ms to a running BLE scan. Call from the test thread after attach.
     */
    public void presentOnPhone() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(agent.name);
        shadowDevice.setType(leOnly ? BluetoothDevice.DEVICE_TYPE_LE : BluetoothDevice.DEVICE_TYPE_DUAL);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setBondedDevices(new java.util.HashSet<>(java.util.Collections.singletonList(device)));
        a2dp = Shadow.newInstanceOf(android.bluetooth.BluetoothA2dp.class);
        ((org.robolectric.shadows.ShadowBluetoothA2dp) Shadow.extract(a2dp)).addDevice(device, android.bluetooth.BluetoothProfile.STATE_CONNECTED);
        shadowAdapter.setProfileProxy(android.bluetooth.BluetoothProfile.A2DP, a2dp);
        shadowAdapter.setLeAudioSupported(android.bluetooth.BluetoothStatusCodes.FEATURE_SUPPORTED);
        java.lang.reflect.Constructor<android.bluetooth.BluetoothLeAudio> leAudio =
                android.bluetooth.BluetoothLeAudio.class.getDeclaredConstructor(android.content.Context.class, BluetoothAdapter.class);
        leAudio.setAccessible(true);
        leAudioProxy = leAudio.newInstance(RuntimeEnvironment.getApplication(), adapter);
        ((ShadowBluetoothLeAudio) Shadow.extract(leAudioProxy)).setConnected(device, leAudioHeadset);
        shadowAdapter.setProfileProxy(android.bluetooth.BluetoothProfile.LE_AUDIO, leAudioProxy);
        advertise(device);
    }

    private void advertise(BluetoothDevice device) {
        org.robolectric.shadows.ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        for (org.robolectric.shadows.ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            if (scan.scanCallback() != null) {
                scan.scanCallback().onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                        new android.bluetooth.le.ScanResult(device, null, -50, android.os.SystemClock.elapsedRealtimeNanos()));
            }
        }
        // and to a scan of the older kind (BluetoothAdapter.startLeScan)
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(adapter.getLeScanCallbacks())) {
            callback.onLeScan(device, -50, new byte[0]);
        }
        advertiser.postDelayed(() -> advertise(device), 500);
    }

    // ---------------------------------------------------------------------------------------------
    // LE audio search (app.bluetooth.LeaSearchController): the headset as an LE audio device, with
    // a model id (the product id of its VID/PID NV key, which the device info reads) and a PPID
    // (DIS field 3); earbuds answer the role query (0x0CD5) with the partner's address. And powering
    // off.
    // ---------------------------------------------------------------------------------------------

    public static final int LEA_PARTNER_ADDRESS = 0x0CD5;

    /** "lea=true" in the config: the phone has the headset connected over the LE audio profile. */
    public boolean leAudioHeadset;
    /** The PPID ("ppid"), empty for none. */
    public String ppid = "";
    /** The partner earbud's LE audio address ("partner.address"). */
    public String partnerAddress;
    private android.bluetooth.BluetoothA2dp a2dp;
    private android.bluetooth.BluetoothLeAudio leAudioProxy;

    /** Reads lea, ppid, partner.address and model (the model id; default the chip name). */
    private void leAudioConfig(Map<String, String> config) {
        leAudioHeadset = "true".equals(config.get("lea"));
        ppid = config.getOrDefault("ppid", "");
        partnerAddress = config.getOrDefault("partner.address", "00:11:22:33:44:56");
        productId = config.get("model");
        for (Earbud bud : partner == null ? new Earbud[] {agent} : new Earbud[] {agent, partner}) {
            bud.nvKeys.remove(NV_VID_PID);
            bud.nvKeys.remove(NV_VID_PID_OLD);
            seedMmiConnector(bud);
        }
    }

    private void installLeAudioSearch() {
        // {1}: 0x5B {status, 1, the partner's address (LSB first)}; a headset has no partner
        on(LEA_PARTNER_ADDRESS, (headset, earbud, payload) -> {
            if (headset.partner == null || payload.length != 1) {
                return frames(headset.reply(0x5B, LEA_PARTNER_ADDRESS, (byte) 0xFF));
            }
            byte[] address = new byte[6];
            String[] parts = headset.partnerAddress.split(":");
            for (int i = 0; i < 6; i++) {
                address[i] = (byte) Integer.parseInt(parts[i], 16);
            }
            return frames(headset.reply(0x5B, LEA_PARTNER_ADDRESS, concat(new byte[] {0, payload[0]}, reversed(address))));
        });
    }

    /**
     * The headset powers off: it stops advertising, its links drop (the SPP session ends, an LE
     * link is lost), the phone has it no more over A2DP and LE audio, and broadcasts the classic
     * ACL disconnect. Call from the test thread after presentOnPhone.
     */
    public void powerOff() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        advertiser.removeCallbacksAndMessages(null);
        if (toApp != null && toApp != sppTransport) {
            loseLeLink();
        }
        sppReader.interrupt();
        sppOutbox.put(new byte[0]);
        ((org.robolectric.shadows.ShadowBluetoothA2dp) Shadow.extract(a2dp)).removeDevice(device);
        ((ShadowBluetoothLeAudio) Shadow.extract(leAudioProxy)).setConnected(device, false);
        RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    // ---------------------------------------------------------------------------------------------
    // FOTA (1568 family): the commands of the stages of app.fota's managers (stage.*, fota.*). Each
    // earbud keeps a flash partition; requests name the earbud by role (0 the earbud addressed,
    // 1 its partner; a relayed frame addresses the partner). Firmware version (0x1C07) and battery
    // (0x0CD6) are the MMI connector's above. The image carries its version as a token in its first
    // sector (from offset 256: type, length (2, LE), data; type 2 is the version text); the
    // integrity check (0x1C01) reads it and the commit (0x1C02) makes it the earbud's firmware
    // version. A commit of the earbud the app is linked to restarts it once answered (reboot()).
    // ---------------------------------------------------------------------------------------------

    public static final int FOTA_PROGRAM = 0x0402;
    public static final int FOTA_LOCK = 0x0430;
    public static final int FOTA_HASH = 0x0431;
    public static final int FOTA_ERASE_STATUS = 0x0433;
    public static final int FOTA_PARTITION_INFO = 0x1C00;
    public static final int FOTA_INTEGRITY_CHECK = 0x1C01;
    public static final int FOTA_COMMIT = 0x1C02;
    public static final int FOTA_CANCEL = 0x1C03;
    public static final int FOTA_DETACH_RESET = 0x1C05;
    public static final int FOTA_WRITE_STATE = 0x1C06;
    public static final int FOTA_SET_MODE = 0x1C08;
    public static final int FOTA_QUERY_STATE = 0x1C0D;
    public static final int FOTA_TWS_WRITE_STATE = 0x1C13;
    public static final int FOTA_PING = 0x1C1B;
    public static final int FOTA_TRANSMIT_INTERVAL = 0x1C1C;
    /** FOTA state words: idle (also after a commit), single transfer done, TWS transfer done. */
    public static final int FOTA_STATE_IDLE = 0x0101;
    public static final int FOTA_STATE_SINGLE_DONE = 0x0211;
    public static final int FOTA_STATE_TWS_DONE = 0x0311;

    /**
     * One earbud's FOTA partition and state.
     */
    public static final class FotaFlash {
        public int start = 0x08100000;
        public byte[] flash = filled(new byte[0x100000]);
        public int state = FOTA_STATE_IDLE;
        public boolean locked;
        /** Power mode, level and packet delay the app set (0x1C08). */
        public int powerMode = 1;
        public int level;
        public int delayMs;
        /** The version of the image that passed the integrity check; null until one does. */
        public String checkedVersion;
        public int commits;
        public int cancels;

        private static byte[] filled(byte[] bytes) {
            Arrays.fill(bytes, (byte) 0xFF);
            return bytes;
        }
    }

    public final Map<Earbud, FotaFlash> fotaFlash = new java.util.IdentityHashMap<>();

    public FotaFlash fota(Earbud earbud) {
        return fotaFlash.computeIfAbsent(earbud, bud -> new FotaFlash());
    }

    /**
     * The headset restarts (after a commit): the link drops, as the SPP session ends (an LE link
     * is lost), and the headset is back at once with a fresh socket for the app to connect again
     * (the phone keeps it connected over A2DP and sees it advertise, as presentOnPhone put it).
     * Nothing to do off the shadows (a test link passes frames itself).
     */
    private void reboot() throws Exception {
        if (sppOutbox == null) {
            return;
        }
        if (toApp != sppTransport) {
            advertiser.post(this::loseLeLink);
        }
        sppReader.interrupt();
        sppOutbox.put(new byte[0]);
        serveSpp();
    }

    /** The earbud a FOTA role names, seen from the earbud addressed; null for none. */
    private Earbud fotaTarget(Earbud earbud, byte role) {
        if (role == 0) {
            return earbud;
        }
        return earbud == agent ? partner : null;
    }

    /** Offset of [address, address + length) in the partition, or -1 when it is outside. */
    private static int fotaOffset(FotaFlash part, int address, int length) {
        long offset = (address & 0xFFFFFFFFL) - (part.start & 0xFFFFFFFFL);
        return offset < 0 || length < 0 || offset + length > part.flash.length ? -1 : (int) offset;
    }

    private static int le32(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }

    private static byte[] le32(int value) {
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** The version token of an image at the start of data, null when the header has none. */
    public static String imageVersion(byte[] data) {
        int offset = 256;
        while (offset + 4 <= Math.min(data.length, 4096)) {
            int type = data[offset] & 0xFF;
            int length = le16(data, offset + 2);
            if (type == 0xFF || offset + 4 + length > data.length) {
                return null;
            }
            if (type == 0x02) {
                String version = new String(data, offset + 4, length, StandardCharsets.US_ASCII).trim();
                return version.isEmpty() ? null : version;
            }
            offset += 4 + length;
        }
        return null;
    }

    private static byte[] sha256(byte[] data, int offset, int length) {
        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
            digest.update(data, offset, length);
            return digest.digest();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void installFota() {
        // {count, roles}: 0x5D {status}
        on(FOTA_LOCK, (headset, earbud, payload) -> {
            List<Earbud> buds = fotaRoles(earbud, payload);
            if (buds == null) {
                return frames(headset.reply(0x5D, FOTA_LOCK, (byte) 0xFF));
            }
            for (Earbud bud : buds) {
                headset.fota(bud).locked = true;
            }
            return frames(headset.reply(0x5D, FOTA_LOCK, (byte) 0));
        });
        // {count, roles}: 0x5D {status, count, (role, start (4), length (4)) per earbud that exists}
        on(FOTA_PARTITION_INFO, (headset, earbud, payload) -> {
            ByteArrayOutputStream entries = new ByteArrayOutputStream();
            int count = 0;
            for (int i = 1; payload.length > 0 && i <= payload[0] && i < payload.length; i++) {
                Earbud bud = headset.fotaTarget(earbud, payload[i]);
                if (bud != null) {
                    FotaFlash part = headset.fota(bud);
                    entries.write(payload[i]);
                    entries.write(le32(part.start), 0, 4);
                    entries.write(le32(part.flash.length), 0, 4);
                    count++;
                }
            }
            return frames(headset.reply(0x5D, FOTA_PARTITION_INFO, concat(new byte[] {0, (byte) count}, entries.toByteArray())));
        });
        // {count, (role, power mode, level, delay (2, LE)) per earbud}: 0x5D {status}
        on(FOTA_SET_MODE, (headset, earbud, payload) -> {
            int count = payload.length > 0 ? payload[0] : 0;
            if (payload.length != 1 + count * 5) {
                return frames(headset.reply(0x5D, FOTA_SET_MODE, (byte) 0xFF));
            }
            for (int i = 0; i < count; i++) {
                Earbud bud = headset.fotaTarget(earbud, payload[1 + i * 5]);
                if (bud == null) {
                    return frames(headset.reply(0x5D, FOTA_SET_MODE, (byte) 0xFF));
                }
                FotaFlash part = headset.fota(bud);
                part.powerMode = payload[2 + i * 5];
                part.level = payload[3 + i * 5];
                part.delayMs = le16(payload, 4 + i * 5);
            }
            return frames(headset.reply(0x5D, FOTA_SET_MODE, (byte) 0));
        });
        // {role}: 0x5D {status, role, mode, interval (2, LE)}
        on(FOTA_TRANSMIT_INTERVAL, (headset, earbud, payload) -> {
            Earbud bud = payload.length == 1 ? headset.fotaTarget(earbud, payload[0]) : null;
            if (bud == null) {
                return frames(headset.reply(0x5D, FOTA_TRANSMIT_INTERVAL, (byte) 0xFF));
            }
            FotaFlash part = headset.fota(bud);
            return frames(headset.reply(0x5D, FOTA_TRANSMIT_INTERVAL, (byte) 0, payload[0], (byte) part.powerMode, (byte) part.delayMs,
                    (byte) (part.delayMs >> 8)));
        });
        // {role, storage, address, length}: 0x5D {status, storage, role, address, length, size (2, LE),
        // one bit per 4 KB sector, MSB first, set when the sector is all 0xFF}
        on(FOTA_ERASE_STATUS, (headset, earbud, payload) -> {
            Earbud bud = payload.length == 10 ? headset.fotaTarget(earbud, payload[0]) : null;
            FotaFlash part = bud == null ? null : headset.fota(bud);
            int offset = part == null ? -1 : fotaOffset(part, le32(payload, 2), le32(payload, 6));
            if (offset < 0) {
                return frames(headset.reply(0x5D, FOTA_ERASE_STATUS, (byte) 0xFF));
            }
            int sectors = (le32(payload, 6) + 4095) / 4096;
            byte[] bitmap = new byte[(sectors + 7) / 8];
            for (int i = 0; i < sectors; i++) {
                boolean erased = true;
                for (int j = offset + i * 4096; j < Math.min(offset + (i + 1) * 4096, part.flash.length) && erased; j++) {
                    erased = part.flash[j] == (byte) 0xFF;
                }
                if (erased) {
                    bitmap[i / 8] |= (byte) (128 >> (i % 8));
                }
            }
            byte[] head = concat(new byte[] {0, payload[1], payload[0]}, Arrays.copyOfRange(payload, 2, 10));
            return frames(headset.reply(0x5D, FOTA_ERASE_STATUS,
                    concat(concat(head, new byte[] {(byte) bitmap.length, (byte) (bitmap.length >> 8)}), bitmap)));
        });
        // {role, storage, address, length}: 0x5D {status, storage, role, address, length, SHA-256 of the range}
        on(FOTA_HASH, (headset, earbud, payload) -> {
            Earbud bud = payload.length == 10 ? headset.fotaTarget(earbud, payload[0]) : null;
            FotaFlash part = bud == null ? null : headset.fota(bud);
            int length = payload.length == 10 ? le32(payload, 6) : -1;
            int offset = part == null ? -1 : fotaOffset(part, le32(payload, 2), length);
            if (offset < 0) {
                return frames(headset.reply(0x5D, FOTA_HASH, (byte) 0xFF));
            }
            byte[] head = concat(new byte[] {0, payload[1], payload[0]}, Arrays.copyOfRange(payload, 2, 10));
            return frames(headset.reply(0x5D, FOTA_HASH, concat(head, sha256(part.flash, offset, length))));
        });
        // {role, storage, erase, address, data}: erases the 4 KB sector first when asked, then programs
        // (bits only go from 1 to 0); 0x5B {status, role, address}
        on(FOTA_PROGRAM, (headset, earbud, payload) -> {
            Earbud bud = payload.length > 7 ? headset.fotaTarget(earbud, payload[0]) : null;
            FotaFlash part = bud == null ? null : headset.fota(bud);
            int address = payload.length > 7 ? le32(payload, 3) : 0;
            int length = payload.length - 7;
            int offset = part == null ? -1 : fotaOffset(part, address, length);
            if (offset < 0) {
                return frames(headset.reply(0x5B, FOTA_PROGRAM, (byte) 0xFF, payload.length > 0 ? payload[0] : 0));
            }
            if (payload[2] != 0) {
                int sector = offset / 4096 * 4096;
                Arrays.fill(part.flash, sector, Math.min(sector + 4096, part.flash.length), (byte) 0xFF);
            }
            for (int i = 0; i < length; i++) {
                part.flash[offset + i] &= payload[7 + i];
            }
            part.checkedVersion = null;
            return frames(headset.reply(0x5B, FOTA_PROGRAM, concat(new byte[] {0, payload[0]}, Arrays.copyOfRange(payload, 3, 7))));
        });
        // {role, storage}: 0x5D {status, role}; the image must carry its version token
        on(FOTA_INTEGRITY_CHECK, (headset, earbud, payload) -> {
            Earbud bud = payload.length >= 1 ? headset.fotaTarget(earbud, payload[0]) : null;
            if (bud == null) {
                return frames(headset.reply(0x5D, FOTA_INTEGRITY_CHECK, (byte) 0xFF, payload.length >= 1 ? payload[0] : 0));
            }
            FotaFlash part = headset.fota(bud);
            part.checkedVersion = imageVersion(part.flash);
            return frames(headset.reply(0x5D, FOTA_INTEGRITY_CHECK, (byte) (part.checkedVersion == null ? 1 : 0), payload[0]));
        });
        // {state (2, LE)} for the earbud addressed: 0x5B {status}
        on(FOTA_WRITE_STATE, (headset, earbud, payload) -> {
            if (payload.length != 2) {
                return frames(headset.reply(0x5B, FOTA_WRITE_STATE, (byte) 0xFF));
            }
            headset.fota(earbud).state = le16(payload, 0);
            return frames(headset.reply(0x5B, FOTA_WRITE_STATE, (byte) 0));
        });
        // {state, state} (2 + 2, LE): the second is its partner's; 0x5D {status}
        on(FOTA_TWS_WRITE_STATE, (headset, earbud, payload) -> {
            Earbud bud = headset.fotaTarget(earbud, (byte) 1);
            if (payload.length != 4 || bud == null) {
                return frames(headset.reply(0x5D, FOTA_TWS_WRITE_STATE, (byte) 0xFF));
            }
            headset.fota(bud).state = le16(payload, 2);
            return frames(headset.reply(0x5D, FOTA_TWS_WRITE_STATE, (byte) 0));
        });
        // {count, roles}: 0x5D {status, count, (role, state (2, LE)) per earbud that exists}
        on(FOTA_QUERY_STATE, (headset, earbud, payload) -> {
            ByteArrayOutputStream entries = new ByteArrayOutputStream();
            int count = 0;
            for (int i = 1; payload.length > 0 && i <= payload[0] && i < payload.length; i++) {
                Earbud bud = headset.fotaTarget(earbud, payload[i]);
                if (bud != null) {
                    int state = headset.fota(bud).state;
                    entries.write(payload[i]);
                    entries.write(state);
                    entries.write(state >> 8);
                    count++;
                }
            }
            return frames(headset.reply(0x5D, FOTA_QUERY_STATE, concat(new byte[] {0, (byte) count}, entries.toByteArray())));
        });
        // {flag, 0}: 0x5B {status}
        on(FOTA_PING, (headset, earbud, payload) -> frames(headset.reply(0x5B, FOTA_PING, (byte) (payload.length == 2 ? 0 : 0xFF))));
        // {count, roles}: each earbud must have its transfer done and checked; the checked image
        // becomes its firmware and it is idle again. 0x5B {status}: 0, or 1 when one is not ready
        on(FOTA_COMMIT, (headset, earbud, payload) -> {
            List<Earbud> buds = fotaRoles(earbud, payload);
            if (buds == null) {
                return frames(headset.reply(0x5B, FOTA_COMMIT, (byte) 0xFF));
            }
            for (Earbud bud : buds) {
                FotaFlash part = headset.fota(bud);
                boolean done = part.state == FOTA_STATE_SINGLE_DONE || part.state == FOTA_STATE_TWS_DONE;
                if (!done || part.checkedVersion == null) {
                    return frames(headset.reply(0x5B, FOTA_COMMIT, (byte) 1));
                }
            }
            for (Earbud bud : buds) {
                FotaFlash part = headset.fota(bud);
                bud.firmwareVersion = part.checkedVersion;
                part.checkedVersion = null;
                part.state = FOTA_STATE_IDLE;
                part.locked = false;
                part.commits++;
            }
            headset.rebootPending = buds.contains(headset.agent);
            return frames(headset.reply(0x5B, FOTA_COMMIT, (byte) 0));
        });
        // from the app: {7, 3 both earbuds or 1, reason}, answered 0x5B {status}; the transfer stops
        // and the earbuds are idle again. The device's own cancel (0x5A from the headset) is not sent.
        on(FOTA_CANCEL, (headset, earbud, payload) -> {
            if (payload.length != 3 || payload[0] != 0x07) {
                return frames(headset.reply(0x5B, FOTA_CANCEL, (byte) 0xFF));
            }
            List<Earbud> buds = new ArrayList<>();
            buds.add(earbud);
            if (payload[1] == 3 && headset.fotaTarget(earbud, (byte) 1) != null) {
                buds.add(headset.fotaTarget(earbud, (byte) 1));
            }
            for (Earbud bud : buds) {
                FotaFlash part = headset.fota(bud);
                part.state = FOTA_STATE_IDLE;
                part.locked = false;
                part.cancels++;
            }
            return frames(headset.reply(0x5B, FOTA_CANCEL, (byte) 0));
        });
    }

    /** The earbuds a {count, roles} payload names; null when it is malformed or names none there. */
    private List<Earbud> fotaRoles(Earbud earbud, byte[] payload) {
        if (payload.length == 0 || payload[0] <= 0 || payload.length != 1 + payload[0]) {
            return null;
        }
        List<Earbud> buds = new ArrayList<>();
        for (int i = 1; i < payload.length; i++) {
            Earbud bud = fotaTarget(earbud, payload[i]);
            if (bud == null) {
                return null;
            }
            buds.add(bud);
        }
        return buds;
    }

    // ---------------------------------------------------------------------------------------------
    // FOTA 1562/155x: the requests of the 1562 stages (app.fota2, relay) and the 155x stages
    // (app.fota.race.stage) whose layouts differ from the 1568 ones above, chained in front of them;
    // hash, program, state write and query, and commit are the 1568 section's. The firmware
    // partition (id 0) is the 1568 section's FotaFlash; a file-system partition (id 1, type 1) is
    // reported only when fileSystemVersion is set.
    // ---------------------------------------------------------------------------------------------

    public static final int FOTA_START_TRANSACTION = 0x1C0A;
    public static final int FOTA_SUSPEND_DSP = 0x0E01;
    public static final int FOTA_RESUME_DSP = 0x0E02;
    public static final int FOTA_FS_VERSION = 0x1D02;

    /** File-system version of both earbuds (0x1D02); null for no file-system partition. */
    public String fileSystemVersion;
    /** The DSP is suspended (0x0E01) and not yet resumed (0x0E02), per earbud. */
    public final Map<Earbud, Boolean> dspSuspended = new java.util.IdentityHashMap<>();

    /** Whether payload is a count, then count entries of size bytes. */
    private static boolean entries(byte[] payload, int size) {
        return payload.length > 1 && payload[0] > 0 && payload.length == 1 + payload[0] * size;
    }

    private void installFota1562() {
        // {count, (0xFF, id)...}: 0x5D {status, count, (id, role, type, start (4), size (4)) per
        // partition there}; the firmware partition is the first half of the flash, the file system
        // the second
        chain(FOTA_PARTITION_INFO, (headset, earbud, payload) -> {
            if (!entries(payload, 2) || payload[1] != (byte) 0xFF) {
                return null;
            }
            FotaFlash part = headset.fota(earbud);
            int half = part.flash.length / 2;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int count = 0;
            for (int i = 0; i < payload[0]; i++) {
                byte id = payload[2 + i * 2];
                if (id == 0 || id == 1 && headset.fileSystemVersion != null) {
                    out.write(id);
                    out.write(0);
                    out.write(id);
                    out.write(le32(part.start + id * half), 0, 4);
                    out.write(le32(half), 0, 4);
                    count++;
                }
            }
            return frames(headset.reply(0x5D, FOTA_PARTITION_INFO, concat(new byte[] {0, (byte) count}, out.toByteArray())));
        });
        // {count, (id, role, agent id)...}: the earbud addressed is locked; 0x5D {status}
        chain(FOTA_LOCK, (headset, earbud, payload) -> {
            if (!entries(payload, 3)) {
                return null;
            }
            headset.fota(earbud).locked = true;
            return frames(headset.reply(0x5D, FOTA_LOCK, (byte) 0));
        });
        // {count, (id, role)...}: the image must carry its version token; 0x5D {status}
        chain(FOTA_INTEGRITY_CHECK, (headset, earbud, payload) -> {
            if (!entries(payload, 2)) {
                return null;
            }
            FotaFlash part = headset.fota(earbud);
            part.checkedVersion = imageVersion(part.flash);
            return frames(headset.reply(0x5D, FOTA_INTEGRITY_CHECK, (byte) (part.checkedVersion == null ? 1 : 0)));
        });
        // {7, count, (0xFF, reason)...}: the earbud addressed stops and is idle again; 0x5D {status}
        chain(FOTA_CANCEL, (headset, earbud, payload) -> {
            if (payload.length < 2 || payload[0] != 0x07 || payload.length != 2 + payload[1] * 2) {
                return null;
            }
            FotaFlash part = headset.fota(earbud);
            part.state = FOTA_STATE_IDLE;
            part.locked = false;
            part.cancels++;
            return frames(headset.reply(0x5D, FOTA_CANCEL, (byte) 0));
        });
        // FOTA start {count, 0xFF...}: 0x5D {status}
        chain(FOTA_SET_MODE, (headset, earbud, payload) -> {
            if (!entries(payload, 1) || payload[1] != (byte) 0xFF) {
                return null;
            }
            return frames(headset.reply(0x5D, FOTA_SET_MODE, (byte) 0));
        });
        // detach/reset: the earbud leaves the update and restarts, idle and unlocked; 0x5B {status}
        on(FOTA_DETACH_RESET, (headset, earbud, payload) -> {
            FotaFlash part = headset.fota(earbud);
            part.state = FOTA_STATE_IDLE;
            part.locked = false;
            return frames(headset.reply(0x5B, FOTA_DETACH_RESET, (byte) 0));
        });
        // {count, ids}: 0x5D {status}
        on(FOTA_START_TRANSACTION, (headset, earbud, payload) ->
                frames(headset.reply(0x5D, FOTA_START_TRANSACTION, (byte) (entries(payload, 1) ? 0 : 0xFF))));
        on(FOTA_SUSPEND_DSP, (headset, earbud, payload) -> {
            headset.dspSuspended.put(earbud, true);
            return frames(headset.reply(0x5B, FOTA_SUSPEND_DSP, (byte) 0));
        });
        on(FOTA_RESUME_DSP, (headset, earbud, payload) -> {
            headset.dspSuspended.put(earbud, false);
            return frames(headset.reply(0x5B, FOTA_RESUME_DSP, (byte) 0));
        });
        // {0xFF00, address (4), length (4)}: 0x5B {status, version, 0}
        on(FOTA_FS_VERSION, (headset, earbud, payload) -> {
            if (headset.fileSystemVersion == null) {
                return frames(headset.reply(0x5B, FOTA_FS_VERSION, (byte) 0xFF));
            }
            byte[] version = headset.fileSystemVersion.getBytes(StandardCharsets.US_ASCII);
            return frames(headset.reply(0x5B, FOTA_FS_VERSION, concat(concat(new byte[] {0}, version), new byte[] {0})));
        });
    }

    // ---------------------------------------------------------------------------------------------
    // AB1562: the request forms of the AB1562 control's MmiManager (mode 0, app.mmi.command) that
    // differ from the MMI connector's above, chained in front of them. Firmware version and
    // firmware info name the earbuds as {count, role ids}, 0xFF the earbud addressed; the audio
    // channel is NV key 0xF2B5; the pass-through gain request carries a save flag.
    // ---------------------------------------------------------------------------------------------

    public static final int MMI_GET_FW_INFO = 0x1C09;
    public static final int NV_AUDIO_CHANNEL = 0xF2B5;

    /** The earbud a role id of a {count, role ids} request names: 0xFF the one addressed. */
    private Earbud byRole(Earbud earbud, byte roleId) {
        return roleId == (byte) 0xFF ? earbud : byRole(roleId);
    }

    /**
     * {count, role ids}: 0x5D {status, count, per earbud its role id, length and the text of
     * field (the firmware version, or the firmware info)}; null for another form.
     */
    private List<byte[]> perRole(int raceId, Earbud earbud, byte[] payload, java.util.function.Function<Earbud, byte[]> field) {
        if (!entries(payload, 1)) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(payload[0]);
        for (int i = 1; i < payload.length; i++) {
            Earbud bud = byRole(earbud, payload[i]);
            if (bud == null) {
                return frames(reply(0x5D, raceId, (byte) 0xFF));
            }
            byte[] text = field.apply(bud);
            out.write(payload[i]);
            out.write(text.length);
            out.write(text, 0, text.length);
        }
        return frames(reply(0x5D, raceId, out.toByteArray()));
    }

    private void installAb1562() {
        chain(MMI_GET_FW_VERSION, (headset, earbud, payload) -> headset.perRole(MMI_GET_FW_VERSION, earbud, payload,
                bud -> bud.firmwareVersion.getBytes(StandardCharsets.US_ASCII)));
        // firmware info: ROM version (6 bytes) and companion chip version (3), none here, then the
        // VID and PID strings (20 bytes each) of the earbud's NV key
        chain(MMI_GET_FW_INFO, (headset, earbud, payload) -> headset.perRole(MMI_GET_FW_INFO, earbud, payload,
                bud -> concat(new byte[9], bud.nvKeys.get(NV_VID_PID))));
        // the audio channel (five bytes, the channel at byte 1: 1 left, 2 right) follows the side
        // the agent is worn on; the NV read above answers it
        chain(RACE_NV_READ, (headset, earbud, payload) -> {
            if (payload.length >= 2 && le16(payload, 0) == NV_AUDIO_CHANNEL) {
                boolean right = headset.agentIsRight == (earbud == headset.agent);
                earbud.nvKeys.put(NV_AUDIO_CHANNEL, new byte[] {0, (byte) (right ? 2 : 1), 0, 0, 0});
            }
            return null;
        });
        // {0, 0x0F, gain LE, save flag}: the pass-through gain; the reply repeats the request
        chain(ANC_ON_OFF, (headset, earbud, payload) -> {
            if (payload.length != 5 || payload[0] != 0 || payload[1] != 0x0F) {
                return null;
            }
            headset.passThruGain = (short) le16(payload, 2);
            return frames(headset.reply(0x5B, ANC_ON_OFF, (byte) 0, payload[1], payload[2], payload[3], payload[4]));
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Unasked (the plugin's pushNotification and status channels): the headset's own events as a
    // custom notify (0x5D 0x0090; LorvevelMmiConnector.handleCustomNotify hands on the payload from
    // byte 6 as it is), and a lost LE link. The notify's payload is a NotificationEvents
    // NotificationMessage as the host reads it, in protobuf's wire format: per event (field 1) its
    // source (1), id (2) and data texts (3).
    // ---------------------------------------------------------------------------------------------

    public static final int CUSTOM_NOTIFY = 0x0090;
    /** "link=gatt" in the config: the phone knows the headset as LE only, so the app connects over GATT. */
    public boolean leOnly;

    /** Sends a frame to the app unasked, over the link it opened last. */
    public void push(byte[] frame) throws Exception {
        toApp.send(frame);
    }

    /**
     * The agent's battery level changes to level: the headset notifies its battery status, a
     * headset its own level, earbuds the agent's and the partner's.
     */
    public void notifyBattery(int level) throws Exception {
        agent.battery = level;
        ByteArrayOutputStream events = new ByteArrayOutputStream();
        if (partner == null) {
            event(events, lorvevel.plugin.EventId.EVENT_ID_BATTERY_HEADSET, agent.battery);
        } else {
            event(events, lorvevel.plugin.EventId.EVENT_ID_BATTERY_EARBUD_AGENT, agent.battery);
            event(events, lorvevel.plugin.EventId.EVENT_ID_BATTERY_EARBUD_PARTNER, partner.battery);
        }
        push(reply(0x5D, CUSTOM_NOTIFY, events.toByteArray()));
    }

    private static void event(ByteArrayOutputStream events, lorvevel.plugin.EventId id, Object data) throws java.io.IOException {
        ByteArrayOutputStream event = new ByteArrayOutputStream();
        com.google.protobuf.CodedOutputStream fields = com.google.protobuf.CodedOutputStream.newInstance(event);
        fields.writeEnum(1, lorvevel.plugin.EventSource.EVENT_SOURCE_BATTERY_STATUS.getNumber());
        fields.writeEnum(2, id.getNumber());
        fields.writeString(3, String.valueOf(data));
        fields.flush();
        com.google.protobuf.CodedOutputStream message = com.google.protobuf.CodedOutputStream.newInstance(events);
        message.writeByteArray(1, event.toByteArray());
        message.flush();
    }

    /** The headset goes out of range of an LE link: the phone reports it lost with status 8 (supervision timeout). */
    public void loseLeLink() {
        ShadowBluetoothDevice device = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        device.simulateGattConnectionChange(8, android.bluetooth.BluetoothProfile.STATE_DISCONNECTED);
    }
}
