/*
 * Serves three roles, chosen by the constructor and kept in variant: an MMI manager bound to a
 * DeviceLink (0), a 158x MMI manager that the no-argument constructor creates with its fields
 * unset (1), and a connector built on a ConnectionFactory (2). In the manager roles the queue
 * methods fill stage objects with a command id, message type and payload, offer them to the shared
 * queue and call pollStageQueue. pollStageQueue moves one stage at a time into currentStage, under
 * queueLock, and starts it. The static handle*Notify methods check an incoming packet's message
 * type, opcode and length, read a module id from bytes 6–7 and status bytes after them, and pass
 * the result to the listener manager kept in device. In the connector role the same queue instead
 * holds IntPairCallback listeners, guarded by its monitor: connect and disconnect report state
 * changes to them through notifyConnectionStatus.
 */
package app.lorvevel.mmi;

import logging.LogHelper;

import app.device.ConnectionFactory;
import app.fota.HostConnectionListener;
import app.fota.HostPacketDispatcher;
import app.mmi.GameModeStage;
import app.mmi.MmiStage;
import app.mmi.MmiStageAncOn;
import app.mmi.MmiStageCommon;
import app.mmi.MmiStageDispatch;
import app.mmi.MmiStageFindMe;
import app.mmi.MmiStageGetDeviceInfo;
import app.mmi.MmiStageReloadNv;
import app.mmi.MmiStageSendData;
import app.mmi.MmiStageSetStatus;
import app.mmi.MmiStageQueryInfo;
import app.mmi.NvKeyWriteStage;
import app.mmi.RelayStatusStage;
import app.mmi.stage.DeviceNameStage;
import app.mmi.stage.KeyMapStage;
import app.mmi.stage.ShortCommand;
import app.gartevik.DeviceLink;
import app.gartevik.ScheduleTimeoutTask;
import app.peq.model.BytePair;
import action.DelayedStateAction;

import android.content.Context;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import app.callback.MmiEventCallback;

import listener.GestureListener;
import listener.Mmi158xListenerMgr;

import role.FotaRole;

import util.ByteUtils;

import app.lorvevel.control.DeviceControlImpl;
import app.lorvevel.control.DeviceFlowManager;
import app.lorvevel.control.IntPairCallback;
import app.lorvevel.control.ReadFlagListener;
import app.lorvevel.control.ReadStepListener;

import connection.BleConnection;
import connection.EdrLinkCreator;

/**
 * The constructor that runs fixes variant, and every method that branches on the role reads it;
 * methods that cast device, connector, queue, listener or the lock fields rely on the types that
 * role's constructor or handlers put there.
 */
public final class LorvevelMmiConnector implements MmiEventCallback {
    // 0: MMI manager, 1: 158x MMI manager, 2: connector
    public final int variant;

    public LorvevelLogger logger;
    /**
     * Variant 0 keeps its MmiListenerManager here and variant 2 the connected LorvevelDevice. The
     * 158x handlers cast it to Mmi158xListenerMgr.
     */
    public Object device;
    /**
     * Holds pending stages in the manager roles and registered IntPairCallback connection
     * listeners in the connector role; the connector methods lock on this object's monitor for
     * compound steps.
     */
    public ConcurrentLinkedQueue queue;
    /**
     * Holds the DeviceLink in variant 0 and the ConnectionFactory in variant 2; destroy casts it
     * to DeviceLink in both manager roles.
     */
    public Object connector;

    /**
     * Last state passed to notifyConnectionStatus; it starts at 1022 in the connector role and
     * 2000 in variant 0.
     */
    public int connectionState;
    /**
     * The stage in flight; pollStageQueue takes a new stage off the queue only while this is null.
     */
    public Object currentStage;
    /**
     * Timer that stopRspTimer cancels and clears, together with rspTimerTask, under timerLock.
     */
    public Object rspTimer;

    public Object rspTimerTask;
    /**
     * Both locks are ReentrantLock in variant 0: queueLock guards the hand-off in pollStageQueue
     * and timerLock guards stopRspTimer.
     */
    public Object timerLock;
    public Object queueLock;


    public boolean initialized = false;
    /**
     * In the connector role this is the HostConnectionListener that connect hands to each new
     * link; handlePartnerNotify uses it to keep the last partner BytePair.
     */
    public Object listener;
    /**
     * Connector role. connect and disconnect work through the factory built here, and the queue
     * receives connection callbacks rather than stages.
     */
    public LorvevelMmiConnector(Context context){
        variant = 2;
        connectionState = 1022;
        logger = LorvevelLogger.getInstance();
        this.initialized = false;
        // connect later puts this listener in the map under "LorvevelConnector", so every link it
        // creates reports to this object.
        this.listener = new HostConnectionListener(9, this);
        this.currentStage = new ReadStepListener(this, 0);
        this.rspTimer = new ReadFlagListener();
        this.rspTimerTask = new ReadStepListener(this, 1);
        this.queueLock = new ReadStepListener(this, 2);
        this.timerLock = new ReadStepListener(this, 3);
        // Factory fields are filled directly: no current link, a fresh lock object, the caller's
        // context and an empty link map, before the factory is stored in connector.
        ConnectionFactory factory = new ConnectionFactory(0);
        factory.mCurrentLink = null;
        factory.mLock = new Object();
        LorvevelLogger logger = LorvevelLogger.getInstance();
        factory.logger = logger;
        logger.d("LorvevelLinker", "variable = Ver:3.7.4.2");
        factory.context = context;
        factory.linkMap = new HashMap<>();
        this.connector = factory;
        ConnectionProtocol.PROTOCOL_BLE.getValue();
        ConnectionProtocol.PROTOCOL_SPP.getValue();
        // In this role only registerConnectionListener adds to the queue, and
        // unregisterConnectionListener and destroy take from it.
        this.queue = new ConcurrentLinkedQueue<>();
    }
    /**
     * MMI manager role. The listener and dispatcher are registered under "LorvevelMmiMgr", the same
     * tag that destroy removes.
     */
    public LorvevelMmiConnector(DeviceLink link) {
        variant = 0;
        logger = LorvevelLogger.getInstance();

        // The static handlers and addListener read this manager back from device and cast it to
        // MmiListenerManager.
        this.device = MmiListenerManager.getInstance();
        queue = new ConcurrentLinkedQueue<>();
        connectionState = 2000;
        initialized = false;
        // pollStageQueue and stopRspTimer cast these fields to ReentrantLock. Only this
        // constructor creates them as locks.
        queueLock = new ReentrantLock();
        timerLock = new ReentrantLock();

        // The dispatcher is registered as the link's data listener and the connection listener as
        // its connection listener. Both carry this connector, so link events come back to it.
        HostPacketDispatcher dispatcher = new HostPacketDispatcher(2, LorvevelMmiConnector.this);
        HostConnectionListener connectionListener = new HostConnectionListener(2, LorvevelMmiConnector.this);
        this.connector = link;
        link.registerConnectionListener("LorvevelMmiMgr", connectionListener);
        link.addDataListener("LorvevelMmiMgr", dispatcher);
    }

    /**
     * 158x manager role. Only variant is set here; the other fields keep their Java defaults of
     * null, 0 and false.
     */
    public LorvevelMmiConnector() {
        this.variant = 1;
    }

    /**
     * Accepts only message type 90, opcode 2304, a module id of 10 in bytes 6–7 and at least 9
     * bytes, because byte 8 is read. It returns true when it takes the packet and false otherwise,
     * so the packet stays unclaimed.
     */
    public static boolean handleAudioPathNotify(LorvevelMmiConnector connector, int opcode, byte[] packet, int messageType) {
        if (messageType == 90) {
            if (opcode == 2304 && packet.length >= 9) {
                int module = ByteUtils.bytesToInt(packet[7], packet[6]);
                if (module == 10) {
                    connector.logger.d("LorvevelMmiMgr", "isDeviceAudioPathNotify");
                    byte status = packet[8];
                    for (MmiListener listener : ((MmiListenerManager) connector.device).listeners.values()) {
                    }
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Checks whether the device reports a partner and tells listeners. It needs message type 91 or
     * 93 with opcode 3328; any other packet returns without effect.
     */
    public static void handlePartnerNotify(LorvevelMmiConnector connector, int opcode, byte[] packet, int messageType) {
        if ((messageType != 91 && messageType != 93) || opcode != 3328) {
            return;
        }

        ArrayList<Object> pairs = new ArrayList<>();
        // byte pairs start at offset 6
        for (int i = 6; i < packet.length - 1; i += 2) {
            BytePair pair = new BytePair();
            pair.first = packet[i];
            pair.second = packet[i + 1];
            pairs.add(pair);
        }

        // a pair whose first byte is 5 marks the partner
        BytePair matchingPair = null;
        // Only the first pair whose first byte is 5 is kept; later matches are ignored.
        for (Object obj : pairs) {
            BytePair pair = (BytePair) obj;
            if (pair.first == 5) {
                matchingPair = pair;
                break;
            }
        }

        LorvevelLogger logger = connector.logger;
        if (matchingPair != null) {
            logger.d("LorvevelMmiMgr", "partner found");
        } else {
            logger.d("LorvevelMmiMgr", "partner not existing");
        }

        // The pair stored by the previous call is compared with the new one, so progress 104 is
        // reported only when the partner appears or disappears.
        BytePair oldPair = (BytePair) connector.listener;
        MmiListenerManager manager = (MmiListenerManager) connector.device;
        // For example, no stored pair and a new match gives notifyProgress(104, 1); a stored pair
        // and no match gives notifyProgress(104, 0); two matches in a row report nothing.
        if (oldPair == null && matchingPair != null) {
            manager.notifyProgress(104, 1);
        } else if (oldPair != null && matchingPair == null) {
            manager.notifyProgress(104, 0);
        }

        // The result is kept for the next call's comparison, and null is stored when no pair
        // matched.
        connector.listener = matchingPair;
        // Unlike the status above, notifyPartnerIsExisting fires on every accepted notify, even when
        // nothing changed.
        if (connector.listener == null) {
            for (MmiListener listener : manager.listeners.values()) {
                if (listener != null) {
                    listener.notifyPartnerIsExisting(false);
                }
            }
        } else {
            for (MmiListener listener : manager.listeners.values()) {
                if (listener != null) {
                    listener.notifyPartnerIsExisting(true);
                }
            }
        }
    }

    /**
     * Parses the packet the same way as handlePartnerNotify, but only logs the result and stores
     * it in listener; it makes no progress or listener calls.
     */
    public static void handlePartnerNotify158x(LorvevelMmiConnector connector, int opcode, byte[] packet, int messageType) {
        if ((messageType != 91 && messageType != 93) || opcode != 3328) {
            return;
        }

        ArrayList<Object> pairs = new ArrayList<>();
        // byte pairs start at offset 6
        for (int i = 6; i < packet.length - 1; i += 2) {
            BytePair pair = new BytePair();
            pair.first = packet[i];
            pair.second = packet[i + 1];
            pairs.add(pair);
        }

        // a pair whose first byte is 5 marks the partner
        BytePair matchingPair = null;
        for (Object obj : pairs) {
            BytePair pair = (BytePair) obj;
            if (pair.first == 5) {
                matchingPair = pair;
                break;
            }
        }

        LorvevelLogger logger = connector.logger;
        if (matchingPair != null) {
            logger.d("AirohaMmiMgr158x", "partner found");
        } else {
            logger.d("AirohaMmiMgr158x", "partner not existing");
        }

        connector.listener = matchingPair;
    }

    /**
     * Needs at least 10 bytes because the agent channel is read at offset 9. A non-zero result
     * still returns true, since the notify is consumed, but no notifyAgentIsRight callback is made.
     */
    public static boolean handleRhoDoneNotify(LorvevelMmiConnector connector, int opcode, byte[] packet, int messageType) {
        if (messageType != 90 || opcode != 2304 || packet.length < 10) {
            return false;
        }

        LorvevelLogger logger = connector.logger;
        logger.d("LorvevelMmiMgr", "isDeviceRhoDone()");

        // The module id comes from bytes 6–7 and must be 20; any other module returns false, so
        // the packet is left for other handlers.
        int module = ByteUtils.bytesToInt(packet[7], packet[6]);
        if (module != 20) {
            logger.d("LorvevelMmiMgr", "module != 20");
            return false;
        }

        byte result = packet[8];
        byte agent = packet[9];
        logger.d("LorvevelMmiMgr", "result = " + ByteUtils.byteToHex(result) + ", agentChannel = " + ByteUtils.byteToHex(agent));

        // A result byte of 0 counts as success; every other value is a failure.
        boolean success = (result == 0);
        MmiListenerManager manager = (MmiListenerManager) connector.device;
        String msg = "notifyRhoDone: status= " + success + ", agentChannel= " + (int) agent;
        manager.logger.d("LorvevelMmiListenerMgr", msg);
        for (MmiListener listener : manager.listeners.values()) {
        }

        if (success) {
            // The agent channel byte must be exactly 1 for notifyAgentIsRight(true); 0 or any
            // other value gives false.
            boolean isAgentChannelOne = (agent == 1);
            for (MmiListener listener : ((MmiListenerManager) connector.device).listeners.values()) {
                if (listener != null) {
                    listener.notifyAgentIsRight(isAgentChannelOne);
                }
            }
        }

        return true;
    }


    /**
     * Needs message type 93, opcode 144 and at least 6 bytes. Everything after the 6-byte header
     * is passed on as the payload of a CUSTOM_NOTIFICATION message, and one message is built for
     * each listener.
     */
    public static boolean handleCustomNotify(LorvevelMmiConnector connector, int opcode, byte[] packet, int messageType) {
        if (messageType != 93 || opcode != 144 || packet.length < 6) {
            return false;
        }

        connector.logger.d("AirohaMmiMgr158x", "isCustomNotify");

        // A 6-byte packet gives an empty payload; a 10-byte packet gives the 4 bytes at offsets
        // 6–9.
        int dataLen = packet.length - 6;
        byte[] payload = new byte[dataLen];
        System.arraycopy(packet, 6, payload, 0, dataLen);

        for (GestureListener listener : ((Mmi158xListenerMgr) connector.device).listeners.values()) {
            if (listener != null) {
                // Each non-null listener is cast to DeviceControlImpl; a GestureListener of
                // another class would throw ClassCastException out of this handler.
                DeviceControlImpl control = (DeviceControlImpl) listener;
                LorvevelLogger controlLogger = control.logger;
                String tag = control.tag;
                LorvevelBaseMsg message = LogHelper.createMessage(controlLogger, tag, "function = notifyCustomNotification");
                message.setMessageId(LorvevelMessageID.CUSTOM_NOTIFICATION);
                message.setMsgContent(payload);
                // DeviceFlowManager.runningFlow is static, so all listeners take the same path in
                // one call. The continue makes sure each listener gets exactly one of
                // notifyWithoutFlow or notifyWithFlow.
                if (DeviceFlowManager.runningFlow == null) {
                    controlLogger.d(tag, "error = mRunningFlow is null");
                    control.notifyWithoutFlow(LorvevelStatusCode.STATUS_SUCCESS, message);
                    continue;
                }
                control.notifyWithFlow(LorvevelStatusCode.STATUS_SUCCESS, message);
            }
        }

        return true;
    }



    /**
     * Needs message type 90, opcode 2305, module id 12 in bytes 6–7 and at least 9 bytes.
     */
    public static boolean handleShareModeNotify(LorvevelMmiConnector connector, int opcode, byte[] packet, int messageType) {
        if (messageType != 90 || opcode != 2305 || packet.length < 9) {
            return false;
        }

        int module = ByteUtils.bytesToInt(packet[7], packet[6]);
        if (module != 12) {
            return false;
        }

        connector.logger.d("AirohaMmiMgr158x", "isDeviceShareModeNotify");

        // Listeners hear about the mode only when status byte 8 is 0 and byte 9 is present; a
        // non-zero status or a 9-byte packet still returns true, so the packet counts as handled.
        if (packet[8] == 0 && packet.length > 9) {
            byte mode = packet[9];

            Mmi158xListenerMgr manager = (Mmi158xListenerMgr) connector.device;
            String msg = "notifyShareModeState: state= " + ByteUtils.byteToHex(mode);
            LorvevelLogger logger = manager.logger;
            logger.d("LorvevelMmiListenerMgr", msg);

            for (GestureListener listener : manager.listeners.values()) {
                if (listener != null) {
                    DeviceControlImpl impl = (DeviceControlImpl) listener;
                    impl.onShareModeState(mode);
                }
            }
        }

        return true;
    }

    /**
     * Handles two families of packets, told apart by the type byte at offset 1 and the opcode, and
     * returns false when neither matches.
     */
    public static boolean handleAppCommonNotify(LorvevelMmiConnector connector, int opcode, byte[] packet) {
        int len = packet.length;
        Mmi158xListenerMgr manager = (Mmi158xListenerMgr) connector.device;
        LorvevelLogger logger = connector.logger;

        // Status update branch: needs at least 9 bytes, because byte 8 holds the status code.
        if (len >= 9 && packet[1] == 92 && opcode == 11394) {
            logger.d("AirohaMmiMgr158x", "Get app common notify for status update from device.");
            LogHelper.logHex(packet, "", new StringBuilder("notify packet = "), logger, "AirohaMmiMgr158x");

            // Byte 7 is the high byte and byte 6 the low one: bytes 6 = 3 and 7 = 0 give module 3.
            int moduleId = (packet[7] << 8) + packet[6];
            logger.d("AirohaMmiMgr158x",
                    LogHelper.build("notifyUpdateDeviceStatus: module id = ", moduleId, ", status code = ").append(packet[8]).toString());

            // Listeners get the module id shifted by 200, so module 3 is reported as 203.
            int statusModuleId = moduleId + 200;
            byte status = packet[8];
            for (GestureListener listener : manager.listeners.values()) {
                if (listener != null) {
                    ((DeviceControlImpl) listener).onDeviceStatusUpdate(statusModuleId, status);
                }
            }
            return true;
        }

        else if (packet[1] == 93 && (opcode == 0x2200 || opcode == 0x2201 || opcode == 0x2202 || opcode == 0x2203 || opcode == 8713)) {
            // Reached when the first test fails: type byte 93 with opcode 0x2200–0x2203 or 8713
            // (0x2209). The opcode and the whole packet go to each listener's onLeAudioNotify.
            logger.d("AirohaMmiMgr158x", "Get app le audio notify for data update from device.");
            logger.d("AirohaMmiMgr158x", "notify packet = " + ByteUtils.bytesToHex("", packet));

            // Byte 5 is logged as the raceId and byte 4 is appended by logWithByte.
            StringBuilder builder = new StringBuilder("notifyUpdateDeviceStatus: raceId = ").append(ByteUtils.byteToHex(packet[5]));
            LogHelper.logWithByte(packet[4], builder, logger, "AirohaMmiMgr158x");

            for (GestureListener listener : manager.listeners.values()) {
                if (listener != null) {
                    DeviceControlImpl impl = (DeviceControlImpl) listener;
                    impl.onLeAudioNotify(opcode, packet);
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Accepts type byte 92 or 93 with opcode 2305, a zero byte 8 and at least 10 bytes, because
     * the status value is byte 9. The module id and that value go straight to notifyProgress.
     */
    public static boolean handleStatusUpdateNotify(LorvevelMmiConnector connector, int opcode, byte[] packet) {
        if (packet.length >= 10
                && (packet[1] == 92 || packet[1] == 93)
                && opcode == 2305
                && packet[8] == 0) {

            LorvevelLogger logger = connector.logger;
            logger.d("LorvevelMmiMgr", "Get notify for status update from device.");
            LogHelper.logHex(packet, "", new StringBuilder("notify packet = "), logger, "LorvevelMmiMgr");

            // With byte 6 = 12 and byte 7 = 0, module 12 is reported with byte 9 as its status.
            int moduleId = (packet[7] << 8) + packet[6];
            LogHelper.appendAndLog(LogHelper.build("notifyUpdateDeviceStatus: module id = ", moduleId, ", status code = "),
                    packet[9], logger, "LorvevelMmiMgr");

            ((MmiListenerManager) connector.device).notifyProgress(moduleId, packet[9]);
            return true;
        }

        return false;
    }

    /**
     * Queues one MmiStageQueryInfo with a 10000 timeout, a 2-byte buffer and info value 1, then
     * tries to start it.
     */
    public void queueTimedRead() {
        ConcurrentLinkedQueue queue = this.queue;

        MmiStageQueryInfo stage = new MmiStageQueryInfo(this);

        stage.timeout = 10000;
        stage.buffer = new byte[2];
        stage.commandId = 3603;
        stage.messageType = 93;
        stage.infoValue = 1;
        queue.offer(stage);
        this.pollStageQueue();
    }

    /**
     * The index passed to MmiStageDispatch picks the stage's behaviour; the query methods that
     * follow share this pattern and differ in index, command id and message type.
     */
    public void queueStatusQuery() {
        MmiStageDispatch stage = new MmiStageDispatch(this, 1);

        stage.commandId = 3284;
        stage.messageType = 91;

        this.queue.offer(stage);

        this.pollStageQueue();
    }

    /**
     * Indexes 2, 4 and 7 all send command 2305 with type 91, so only the index tells these three
     * queries apart.
     */
    public void queueAudioQuery() {
        MmiStageDispatch stage = new MmiStageDispatch(this, 2);
        stage.commandId = 2305;
        stage.messageType = 91;

        this.queue.offer(stage);

        this.pollStageQueue();
    }

    public void queuePassThruQuery() {
        MmiStageDispatch stage = new MmiStageDispatch(this, 4);
        stage.commandId = 2305;
        stage.messageType = 91;

        this.queue.offer(stage);
        this.pollStageQueue();
    }

    public void queuePassThruGainQuery() {
        ConcurrentLinkedQueue queue = this.queue;

        MmiStageDispatch stage = new MmiStageDispatch(this, 7);
        stage.name = "MmiStageGetPassThruGain";
        stage.commandId = 2305;
        stage.messageType = 91;

        queue.offer(stage);
        this.pollStageQueue();
    }

    /**
     * With flag set, a relay copy follows the local query. It is sent as command 3329 with type 93
     * and expects a 2560/91 reply.
     */
    public void queueKeyMapQuery(boolean flag) {
        ConcurrentLinkedQueue queue = this.queue;

        MmiStageDispatch stage = new MmiStageDispatch(this, 5);
        stage.name = "MmiStageGetKeyMap";
        stage.commandId = 2560;
        stage.messageType = 91;

        queue.offer(stage);

        if (flag) {
            MmiStageDispatch stage2 = new MmiStageDispatch(this, 6);

            stage2.commandId = 3329;
            stage2.messageType = 93;
            stage2.responseCommandId = 2560;
            stage2.responseType = 91;
            stage2.relay = true;

            queue.offer(stage2);
        }
        this.pollStageQueue();
    }

    /**
     * Queues NV reload stages for keys -3582 then -3581. A PARTNER role gets only the relay pair,
     * an AGENT role only the local pair, and any other role value gets both, local first.
     */
    public void queueRoleCommands(FotaRole role) {
        ConcurrentLinkedQueue queue = this.queue;

        if (role != FotaRole.PARTNER) {
            MmiStageReloadNv stage0 = new MmiStageReloadNv(this, 0);

            stage0.nvKey = -3582;
            stage0.commandId = 2560;
            stage0.messageType = 91;

            queue.offer(stage0);

            MmiStageReloadNv stage1 = new MmiStageReloadNv(this, 2);
            stage1.nvKey = -3581;
            stage1.commandId = 2560;
            stage1.messageType = 91;

            queue.offer(stage1);
        }

        if (role != FotaRole.AGENT) {
            MmiStageReloadNv stage2 = new MmiStageReloadNv(this, 1);

            stage2.nvKey = -3582;
            stage2.commandId = 3329;
            stage2.messageType = 93;
            stage2.responseCommandId = 2560;
            stage2.responseType = 91;
            stage2.relay = true;

            queue.offer(stage2);

            MmiStageReloadNv stage3 = new MmiStageReloadNv(this, 3);

            stage3.nvKey = -3581;
            stage3.commandId = 3329;
            stage3.messageType = 93;
            stage3.responseCommandId = 2560;
            stage3.responseType = 91;
            stage3.relay = true;

            queue.offer(stage3);
        }
        this.pollStageQueue();
    }

    /**
     * Variant 0 queues MmiStageGetDeviceInfo stages with value 62720; the other roles queue
     * DeviceNameStage with value 4099. In both, the relay stage is the one aimed at
     * FotaRole.PARTNER.
     */
    public void queueRoleSetup(FotaRole role) {
        if (this.variant == 0) {
            ConcurrentLinkedQueue queue = this.queue;

            if (role != FotaRole.PARTNER) {
                MmiStageGetDeviceInfo stage0 = new MmiStageGetDeviceInfo(this, 0);
                stage0.requestValue = 62720;
                stage0.target = FotaRole.AGENT;
                queue.offer(stage0);
            }
            // The relay stage wraps the request in command 3329 with type 93 and waits for a
            // 2560/91 reply; this wrapping recurs throughout the queue methods.
            if (role != FotaRole.AGENT) {
                MmiStageGetDeviceInfo stage2 = new MmiStageGetDeviceInfo(this, 1);
                stage2.requestValue = 62720;
                stage2.commandId = 3329;
                stage2.messageType = 93;
                stage2.responseCommandId = 2560;
                stage2.responseType = 91;
                stage2.relay = true;
                stage2.target = FotaRole.PARTNER;
                queue.offer(stage2);
            }
            this.pollStageQueue();
        } else {
            ConcurrentLinkedQueue queue = this.queue;

            if (role != FotaRole.PARTNER) {
                DeviceNameStage stage0 = new DeviceNameStage(this, 0);
                stage0.peerIndex = 4099;
                stage0.role = FotaRole.AGENT;
                queue.offer(stage0);
            }
            if (role != FotaRole.AGENT) {
                DeviceNameStage stage2 = new DeviceNameStage(this, 1);
                stage2.peerIndex = 4099;
                stage2.expectedCmdId = 3329;
                stage2.expectedSubId = 93;
                stage2.expectedMagic = 2560;
                stage2.expectedFlag = 91;
                stage2.isRelay = true;
                stage2.role = FotaRole.PARTNER;
                queue.offer(stage2);
            }
            this.pollStageQueue();
        }
    }

    /**
     * Queues a single dispatch stage, index 0, with command 3590 and type 91.
     */
    public void queueClearStage() {
        ConcurrentLinkedQueue queue = this.queue;

        MmiStage stage = new MmiStageDispatch(this, 0);
        stage.commandId = 3590;
        stage.messageType = 91;

        queue.offer(stage);
        this.pollStageQueue();
    }

    /**
     * The local query, index 8, goes first; with flag set the relay copy, index 9, follows it.
     */
    public void queueStatusFlagsQuery(boolean flag) {
        ConcurrentLinkedQueue queue = this.queue;

        MmiStageDispatch stage = new MmiStageDispatch(this, 8);
        stage.commandId = 2560;
        stage.messageType = 91;
        queue.offer(stage);

        if (flag) {
            MmiStageDispatch stage2 = new MmiStageDispatch(this, 9);

            stage2.commandId = 3329;
            stage2.messageType = 93;
            stage2.responseCommandId = 2560;
            stage2.responseType = 91;
            stage2.relay = true;

            queue.offer(stage2);
        }
        this.pollStageQueue();
    }

    /**
     * The caller's short becomes the stage's nvKey, sent with command 3590 and type 91.
     */
    public void queueShortValueCommand(short shortValue) {
        ConcurrentLinkedQueue queue = this.queue;

        MmiStageReloadNv entry = new MmiStageReloadNv(this, 6);

        entry.nvKey = shortValue;
        entry.commandId = 3590;
        entry.messageType = 91;

        queue.offer(entry);
        this.pollStageQueue();
    }

    /**
     * Local key map, local peer key map, then an NV reload for -3353; with flag set the same three
     * follow as relay stages. Because the queue is FIFO, each reload runs after the writes it
     * follows.
     */
    public void queueKeyMapSetup(boolean flag) {
        if (this.variant == 0) {
            ConcurrentLinkedQueue queue = this.queue;

            MmiStage stage0 = new MmiStageDispatch(this, 10);
            stage0.name = "MmiStageSetKeyMap";
            stage0.commandId = 2561;
            stage0.messageType = 91;
            queue.offer(stage0);

            MmiStage stage2 = new MmiStageDispatch(this, 12);
            stage2.name = "MmiStageSetPeerKeyMap";
            stage2.commandId = 2561;
            stage2.messageType = 91;
            queue.offer(stage2);

            // This MmiStageReloadNv constructor takes the key and the stage index directly: index
            // 4 for the local reload and 5 for the relay.
            queue.offer(new MmiStageReloadNv(this, (short) -3353, 4));

            if (flag) {
                MmiStage stage5 = new MmiStageDispatch(this, 11);
                stage5.name = "MmiStageSetKeyMapRelay";
                stage5.commandId = 3329;
                stage5.messageType = 93;
                stage5.responseCommandId = 2561;
                stage5.responseType = 91;
                stage5.relay = true;

                queue.offer(stage5);

                MmiStage stage6 = new MmiStageDispatch(this, 13);
                stage6.name = "MmiStageSetPeerKeyMapRelay";

                stage6.commandId = 3329;
                stage6.messageType = 93;
                stage6.responseCommandId = 2561;
                stage6.responseType = 91;
                stage6.relay = true;

                queue.offer(stage6);

                queue.offer(new MmiStageReloadNv(this, (short) -3353, 5));
            }

            this.pollStageQueue();
        } else {
            // The non-zero roles use KeyMapStage and ShortCommand, with the reload key -3370 and
            // command 2569, in the same order as the variant 0 branch.
            ConcurrentLinkedQueue queue = this.queue;

            KeyMapStage mapStage0 = new KeyMapStage(this, 4);
            mapStage0.logTag = "MmiStageSetKeyMap";
            mapStage0.expectedCmdId = 2561;
            mapStage0.expectedSubId = 91;
            queue.offer(mapStage0);

            KeyMapStage mapStage2 = new KeyMapStage(this, 6);
            mapStage2.logTag = "MmiStageSetPeerKeyMap";
            mapStage2.expectedCmdId = 2561;
            mapStage2.expectedSubId = 91;
            queue.offer(mapStage2);

            ShortCommand shortCmd0 = new ShortCommand(this, 0);
            shortCmd0.logTag = "MmiStageReloadNv";
            shortCmd0.value = -3370;
            shortCmd0.expectedCmdId = 2569;
            shortCmd0.expectedSubId = 91;
            queue.offer(shortCmd0);
            if (flag) {
                KeyMapStage mapStage5 = new KeyMapStage(this, 5);
                mapStage5.logTag = "MmiStageSetKeyMapRelay";
                mapStage5.expectedCmdId = 3329;
                mapStage5.expectedSubId = 93;
                mapStage5.expectedMagic = 2561;
                mapStage5.expectedFlag = 91;
                mapStage5.isRelay = true;
                queue.offer(mapStage5);

                KeyMapStage mapStage7 = new KeyMapStage(this, 7);
                mapStage7.logTag = "MmiStageSetPeerKeyMapRelay";
                mapStage7.expectedCmdId = 3329;
                mapStage7.expectedSubId = 93;
                mapStage7.expectedMagic = 2561;
                mapStage7.expectedFlag = 91;
                mapStage7.isRelay = true;
                queue.offer(mapStage7);

                ShortCommand shortCmd1 = new ShortCommand(this, 1);
                shortCmd1.logTag = "MmiStageReloadNvRelay";
                shortCmd1.value = -3370;
                shortCmd1.expectedCmdId = 3329;
                shortCmd1.expectedSubId = 93;
                shortCmd1.expectedMagic = 2569;
                shortCmd1.expectedFlag = 91;
                shortCmd1.isRelay = true;
                queue.offer(shortCmd1);
            }

            this.pollStageQueue();
        }
    }

    /**
     * Queues a name write and, with flag set, a relay write of the same UTF-8 bytes. Any exception
     * skips pollStageQueue and starts a DelayedStateAction thread with code 7.
     */
    public void setDeviceName(String text, boolean flag) {
        ConcurrentLinkedQueue queue = this.queue;
        try {
            MmiStageSendData destData = new MmiStageSendData(this);

            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            destData.payload = data;

            // The limit is 30 UTF-8 bytes, not 30 characters: ten three-byte characters fit
            // exactly, and eleven (33 bytes) throw.
            if (data != null && data.length <= 30) {
                destData.commandId = 2561;
                destData.messageType = 91;

                queue.offer(destData);
            } else {
                throw new Exception("invalid device name");
            }
            if (flag) {
                RelayStatusStage stage2 = new RelayStatusStage(this);
                data = text.getBytes(StandardCharsets.UTF_8);
                stage2.dataSend = data;

                if (data != null && data.length <= 30) {
                    stage2.commandId = 3329;
                    stage2.messageType = 93;
                    stage2.responseCommandId = 2561;
                    stage2.responseType = 91;
                    stage2.relay = true;

                    queue.offer(stage2);
                } else {
                    throw new Exception("invalid device name");
                }
            }
            this.pollStageQueue();
        } catch (Exception e) {
            // The action runs on its own thread, so the caller returns without waiting for it.
            Thread thread = new Thread(new DelayedStateAction(7, this));
            thread.start();
        }
    }
    /**
     * Queues stage kind 3 with command 3286 and type 93, carrying the caller's agent id.
     */
    public void queueAgentId(byte agentId) {
        ConcurrentLinkedQueue queue = this.queue;

        MmiStageSetStatus stage = new MmiStageSetStatus(this, 3);
        FotaRole.AGENT.getId();
        stage.commandId = 3286;
        stage.agentId = agentId;
        stage.messageType = 93;
        queue.offer(stage);

        this.pollStageQueue();
    }
    /**
     * The role's id travels as the stage's agentId with command 7175 and type 93.
     */
    public void queueGetFwVersion(FotaRole role) {
        ConcurrentLinkedQueue queue = this.queue;

        byte id = role.getId();
        MmiStageSetStatus stage = new MmiStageSetStatus(this, 0);
        FotaRole.AGENT.getId();
        stage.name = "00_GetFwVersion";
        stage.commandId = 7175;
        stage.agentId = id;
        stage.messageType = 93;

        queue.offer(stage);

        this.pollStageQueue();
    }

    /**
     * The order is: optional relay write, local write, optional relay NV reload for -3350 (index
     * 5), then local reload (index 4). All are queued before a single poll.
     */
    public void queueRoleStages(boolean useAgent, byte agentValue) {
        ConcurrentLinkedQueue queue = this.queue;

        if (useAgent) {
            MmiStageSetStatus stage0 = new MmiStageSetStatus(this, 2);
            stage0.commandId = 3329;
            stage0.messageType = 93;
            stage0.agentId = agentValue;
            stage0.responseCommandId = 2561;
            stage0.responseType = 91;
            stage0.relay = true;

            queue.offer(stage0);
        }
        MmiStageSetStatus stage1 = new MmiStageSetStatus(this, 1);
        stage1.agentId = agentValue;
        stage1.commandId = 2561;
        stage1.messageType = 91;
        queue.offer(stage1);

        if (useAgent) {
            queue.offer(new MmiStageReloadNv(this, (short) -3350, 5));
        }

        queue.offer(new MmiStageReloadNv(this, (short) -3350, 4));
        this.pollStageQueue();
    }

    /**
     * Queues an MmiStageAncOn with hasExtra set, so both level and the extra byte are sent with
     * command 3590.
     */
    public void queueByteCommand(byte level, byte param2) {
        ConcurrentLinkedQueue queue = this.queue;

        MmiStageAncOn stage = new MmiStageAncOn(this);
        stage.hasExtra = true;
        stage.level = level;
        stage.extra = param2;

        stage.commandId = 3590;
        stage.messageType = 91;

        queue.offer(stage);

        this.pollStageQueue();
    }
    /**
     * Queues an MmiStageFindMe carrying three bytes, sent with command 11265 and type 91.
     */
    public void queueTripleByteCommand(byte header, byte paramA, byte paramB) {
        ConcurrentLinkedQueue queue = this.queue;

        MmiStageFindMe stage = new MmiStageFindMe(this);

        stage.commandId = 11265;
        stage.messageType = 91;

        stage.header = header;
        stage.paramA = paramA;
        stage.paramB = paramB;
        queue.offer(stage);

        this.pollStageQueue();
    }

    /**
     * The raw frame layout is byte 1 flags, bytes 4–5 command id, and bytes 6 onwards payload.
     * rspType becomes the stage's message type.
     */
    public void sendCustomCommand(byte[] data, byte rspType) {
        String message = "function = sendCustomCommand, variable = data: " + ByteUtils.bytesToHex("", data) + "; rspType: " + ByteUtils.byteToHex(rspType);
        logger.d("LorvevelMmiMgr", message);

        ConcurrentLinkedQueue queue = this.queue;
        MmiStageCommon common = new MmiStageCommon(this);

        try {
            common.isCustom = true;
            // Frames shorter than 6 bytes throw here or at the payload copy. The exception is
            // logged and the stage is queued anyway, with whatever fields were set before the
            // failure.
            common.commandId = ByteUtils.bytesToInt(data[5], data[4]);
            common.flags = data[1];
            common.messageType = rspType;
            int payloadLength = data.length - 6;
            byte[] payload = new byte[payloadLength];
            common.payload = payload;
            System.arraycopy(data, 6, payload, 0, payloadLength);
        } catch (Exception e) {
            common.logger.e(e);
        }

        queue.offer(common);
        this.pollStageQueue();
    }

    /**
     * With needRetry set, three relay stages come first: a dispatch stage, a length announcement
     * using command 2563, and the data write with dataId. The local length announcement and write
     * follow. Each write stage carries retryLimit 3 and requiresAck.
     */
    public void queueDataSend(byte[] payload, boolean needRetry, int dataId) {
        ConcurrentLinkedQueue queue = this.queue;

        // The payload length is narrowed to short, so more than 32767 bytes wraps to a negative
        // nvKey.
        short payloadLength = (short) payload.length;
        if (needRetry) {
            MmiStageDispatch stage = new MmiStageDispatch(this);
            queue.offer(stage);

            MmiStageReloadNv stage2 = new MmiStageReloadNv(this, 8);
            stage2.commandId = 3329;
            stage2.messageType = 93;
            stage2.responseCommandId = 2563;
            stage2.responseType = 91;
            stage2.nvKey = payloadLength;
            stage2.requiresAck = true;
            stage2.relay = true;
            queue.offer(stage2);

            NvKeyWriteStage sendData = new NvKeyWriteStage(this, 1);

            sendData.commandId = 3329;
            sendData.messageType = 93;
            sendData.responseCommandId = 2561;
            sendData.responseType = 91;
            sendData.nvKeyId = dataId;
            sendData.nvKeyData = payload;
            sendData.requiresAck = true;
            sendData.relay = true;
            sendData.retryLimit = 3;

            queue.offer(sendData);
        }
        // Nothing here calls pollStageQueue; these stages wait until it is next called.
        MmiStageReloadNv nvReload = new MmiStageReloadNv(this, 7);

        nvReload.commandId = 2563;
        nvReload.messageType = 91;

        nvReload.nvKey = payloadLength;
        nvReload.requiresAck = true;

        queue.offer(nvReload);

        NvKeyWriteStage sendData2 = new NvKeyWriteStage(this, 0);

        sendData2.commandId = 2561;
        sendData2.messageType = 91;

        sendData2.nvKeyId = dataId;
        sendData2.nvKeyData = payload;
        sendData2.requiresAck = true;
        sendData2.retryLimit = 3;
        queue.offer(sendData2);
    }

    /**
     * Runs under this object's monitor, so only one thread at a time takes a stage. Variant 0 uses
     * app.mmi stages started with start(); the other roles use app.mmi.stage stages started with
     * initQueue().
     */
    public void pollStageQueue() {
        if (this.variant == 0) {
            synchronized (this) {
                LorvevelLogger loggger = this.logger;

                loggger.d("LorvevelMmiMgr", "startPollStageQueue");
                try {
                    ReentrantLock queueLock = (ReentrantLock) this.queueLock;
                    // No wait while a stage is in flight: its reply takes the next stage off the
                    // queue, and the thread handling it may be waiting for the flow this call is
                    // part of to be started.
                    if (queueLock.tryLock()
                            || this.currentStage == null && queueLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                        // A stage is taken only while none is in flight; otherwise the call just
                        // logs the running stage's name and returns.
                        if ((MmiStage) this.currentStage == null) {
                            ConcurrentLinkedQueue concurrentLinkedQueue = this.queue;

                            // On an empty queue poll returns null and the start call throws. The
                            // catch logs it, and currentStage is left null for the next call.
                            MmiStage stage = (MmiStage) concurrentLinkedQueue.poll();
                            this.currentStage = stage;
                            stage.start();
                        } else {
                            loggger.d("LorvevelMmiMgr",
                                    "mCurrentStage is " + ((MmiStage) this.currentStage).name);
                        }
                    }
                } catch (Exception e) {
                    loggger.e(e);
                } finally {
                    // Unlock only if this thread actually got the lock, because both tryLock
                    // attempts can fail and unlocking an unheld ReentrantLock throws.
                    if (((ReentrantLock) this.queueLock).isHeldByCurrentThread()) {
                        ((ReentrantLock) this.queueLock).unlock();
                    }
                }
            }
        } else {
            synchronized (this) {
                LorvevelLogger loggger = this.logger;

                loggger.d("AirohaMmiMgr158x", "startPollStageQueue");
                try {
                    ReentrantLock queueLock = (ReentrantLock) this.queueLock;
                    // Unlike variant 0, this branch waits up to 5 seconds for the lock even while
                    // a stage is in flight.
                    if (queueLock.tryLock()
                            || queueLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                        if ((app.mmi.stage.MmiStage) this.currentStage == null) {
                            ConcurrentLinkedQueue concurrentLinkedQueue = this.queue;

                            app.mmi.stage.MmiStage stage = (app.mmi.stage.MmiStage) concurrentLinkedQueue.poll();
                            this.currentStage = stage;
                            stage.initQueue();
                        } else {
                            loggger.d("AirohaMmiMgr158x",
                                    "mCurrentStage is " + ((app.mmi.stage.MmiStage) this.currentStage).logTag);
                        }
                    }
                } catch (Exception e) {
                    loggger.e(e);
                } finally {
                    if (((ReentrantLock) this.queueLock).isHeldByCurrentThread()) {
                        ((ReentrantLock) this.queueLock).unlock();
                    }
                }
            }
        }
    }

    /**
     * Cancels the response timer and its task and clears both fields, so a later timer starts
     * fresh. If timerLock cannot be taken within 3 seconds, nothing is cancelled.
     */
    public void stopRspTimer() {
        if (this.variant == 0) {
            ReentrantLock lock = (ReentrantLock) this.timerLock;
            LorvevelLogger logger = this.logger;
            logger.d("LorvevelMmiMgr", "stopRspTimer()");
            try {
                if (lock.tryLock()
                        || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                    Timer timer = (Timer) this.rspTimer;

                    // Both fields are checked for null, so calling this with no timer running, or
                    // twice, is harmless.
                    if (timer != null) {
                        timer.cancel();
                        this.rspTimer = null;

                    }
                    ScheduleTimeoutTask timerTask = (ScheduleTimeoutTask) this.rspTimerTask;

                    if (timerTask != null) {
                        timerTask.cancel();
                        this.rspTimerTask = null;
                    }
                }
            } catch (Exception e) {
                logger.e(e);
            } finally {
                if (lock.isHeldByCurrentThread()) {
                    lock.unlock();
                }
            }
        } else {
            ReentrantLock lock = (ReentrantLock) this.timerLock;
            LorvevelLogger logger = this.logger;
            logger.d("AirohaMmiMgr158x", "stopRspTimer()");
            try {
                if (lock.tryLock()
                        || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                    Timer timer = (Timer) this.rspTimer;

                    if (timer != null) {
                        timer.cancel();
                        this.rspTimer = null;

                    }
                    ScheduleTimeoutTask timerTask = (ScheduleTimeoutTask) this.rspTimerTask;

                    if (timerTask != null) {
                        timerTask.cancel();
                        this.rspTimerTask = null;
                    }
                }
            } catch (Exception e) {
                logger.e(e);
            } finally {
                if (lock.isHeldByCurrentThread()) {
                    lock.unlock();
                }
            }
        }
    }

    /**
     * Manager roles stop the timer, detach from the link under their own tags and clear the
     * listener map, logging any exception. The connector role clears its callbacks and destroys
     * the factory, and exceptions there are not caught.
     */
    public final void destroy() {
        switch (this.variant) {
            case 0:
                this.logger.d("LorvevelMmiMgr", "destroy()");
                try {
                    this.stopRspTimer();
                    // The scheduler tag "LorvevelMMI" differs from the listener tag
                    // "LorvevelMmiMgr" used at registration.
                    if (((DeviceLink) this.connector) != null) {
                        ((DeviceLink) this.connector).unlockScheduler("LorvevelMMI");
                        ((DeviceLink) this.connector).removeHostListener("LorvevelMmiMgr");
                        ((DeviceLink) this.connector).removeDataListener("LorvevelMmiMgr");
                    }

                    MmiListenerManager listenerManager = (MmiListenerManager) this.device;
                    listenerManager.logger.d("LorvevelMmiListenerMgr", "clearListener");
                    // Clearing under the manager's monitor keeps it from overlapping addListener,
                    // which locks the same object.
                    synchronized (listenerManager) {
                        listenerManager.listeners.clear();
                        listenerManager.logger.d("LorvevelMmiListenerMgr", "cleared");
                    }
                } catch (Exception e) {
                    this.logger.e(e);
                }
                return;
            case 1:
                this.logger.d("AirohaMmiMgr158x", "destroy()");
                try {
                    this.stopRspTimer();
                    if (((DeviceLink) this.connector) != null) {
                        ((DeviceLink) this.connector).unlockScheduler("AirohaMMI158x");
                        ((DeviceLink) this.connector).removeHostListener("AirohaMmiMgr158x");
                        ((DeviceLink) this.connector).removeDataListener("AirohaMmiMgr158x");
                    }
                    Mmi158xListenerMgr listenerManager = (Mmi158xListenerMgr) this.device;
                    listenerManager.logger.d("LorvevelMmiListenerMgr", "clearListener");
                    synchronized (listenerManager) {
                        listenerManager.listeners.clear();
                        listenerManager.logger.d("LorvevelMmiListenerMgr", "cleared");
                    }

                } catch (Exception e) {
                    this.logger.e(e);
                }
                return;
            default:
                this.logger.d("LorvevelConnector", "function = destroy()");
                // Clears the callbacks under the queue monitor used by register, unregister and
                // notifyConnectionStatus.
                synchronized (this.queue) {
                    this.queue.clear();
                }
                ((ConnectionFactory) this.connector).destroy();
                return;
        }
    }

    /**
     * Variant 0 only: device must hold an MmiListenerManager. The check and the put run together
     * under its monitor.
     */
    public void addListener(String tag, MmiListener listener) {

        MmiListenerManager localMmiListener = ((MmiListenerManager) this.device);


        synchronized (localMmiListener) {
            if (!localMmiListener.listeners.contains(tag)) {
                localMmiListener.logger.d("LorvevelMmiListenerMgr", "addListener: tag = ".concat(tag));
                localMmiListener.listeners.put(tag, listener);
            }
        }
    }

    /**
     * The queue is concurrent, but contains followed by remove is a compound step. The queue
     * monitor guards it, as in registerConnectionListener and notifyConnectionStatus.
     */
    public void unregisterConnectionListener(IntPairCallback intPairCallback) {
        this.logger.d("LorvevelConnector", "function = unregisterConnectionListener()");
        synchronized (this.queue) {
            if (this.queue.contains(intPairCallback)) {
                this.queue.remove(intPairCallback);
            }

        }
    }

    /**
     * Queues a GameModeStage with the enable flag, sent with command 4353 and type 91.
     */
    public void sendEnableCommand(boolean bl) {
        ConcurrentLinkedQueue concurrentLinkedQueue = this.queue;

        GameModeStage gameModeStage = new GameModeStage(this);
        gameModeStage.mEnable = bl;
        gameModeStage.commandId = 4353;
        gameModeStage.messageType = 91;

        concurrentLinkedQueue.offer(gameModeStage);
        this.pollStageQueue();
    }

    /**
     * Reports state 1011 before any link exists, then stores the device and builds a link whose
     * listener map holds this object's HostConnectionListener.
     */
    public void connect(LorvevelDevice lorvevelDevice) {
        this.logger.d("LorvevelConnector", "function = connect(): " + lorvevelDevice.getTargetAddr());
        synchronized (this.queue) {
            this.notifyConnectionStatus(1011, 0);
            this.device = lorvevelDevice;
            HashMap map = new HashMap<>();
            map.put("LorvevelConnector", (HostConnectionListener) this.listener);
            DeviceLink link;
            // Only BLE and LEA use BleConnection; every other protocol, SPP included, goes through
            // EdrLinkCreator with the same target address.
            if (lorvevelDevice.getPreferredProtocol() != ConnectionProtocol.PROTOCOL_BLE
                    && lorvevelDevice.getPreferredProtocol() != ConnectionProtocol.PROTOCOL_LEA) {
                this.logger.d("LorvevelConnector", "state = PROTOCOL_SPP");
                EdrLinkCreator sppConnection = new EdrLinkCreator(((LorvevelDevice) this.device).getTargetAddr());
                link = ((ConnectionFactory) this.connector).createLink(sppConnection, map);
            } else {
                this.logger.d("LorvevelConnector", "state = " + lorvevelDevice.getPreferredProtocol().getName());
                BleConnection bleConnection = new BleConnection(((LorvevelDevice) this.device).getTargetAddr());
                link = ((ConnectionFactory) this.connector).createLink(bleConnection, map);
            }
            if (link != null) {
                // createLink may return null, so the flag is set only on a real link.
                link.reconnectEnabled = false;
            }
        }
    }

    /**
     * Reports 1021 before asking the factory to drop the link by address; with no device stored it
     * only logs.
     */
    public void disconnect() {
        this.logger.d("LorvevelConnector", "function = disconnect()");
        synchronized (this.queue) {
            if ((LorvevelDevice) this.device != null) {
                this.notifyConnectionStatus(1021, 0);
                ((ConnectionFactory) this.connector).disconnect(((LorvevelDevice) this.device).getTargetAddr());
                return;
            }
            this.logger.d("LorvevelConnector", "state = mLorvevelDevice is null");
        }
    }

    /**
     * Adds the callback only if it is not already there, so registering twice does not deliver
     * each status twice.
     */
    public void registerConnectionListener(IntPairCallback intPairCallback) {
        this.logger.d("LorvevelConnector", "function = registerConnectionListener()");
        synchronized (this.queue) {
            if (!this.queue.contains(intPairCallback)) {
                this.queue.add(intPairCallback);
            }
        }
    }


    /**
     * Stores the new state before notifying, so a callback that reads connectionState sees the new
     * value. Callbacks run in registration order on the caller's thread while the queue monitor is
     * held.
     */
    public void notifyConnectionStatus(int newState, int errorCode) {
        LogHelper.logWithInt("function = notifyConnectionStatus: ", newState, this.logger, "LorvevelConnector");
        this.connectionState = newState;
        ConcurrentLinkedQueue<IntPairCallback> connectionCup = (ConcurrentLinkedQueue<IntPairCallback>) this.queue;
        // The monitor is reentrant, so a callback may register or unregister on this thread. The
        // queue's weakly consistent iterator does not throw ConcurrentModificationException when
        // that happens.
        synchronized (connectionCup) {
            connectionCup.forEach(callback -> {
                callback.notifyResult(newState, errorCode);
            });
        }
    }

}
