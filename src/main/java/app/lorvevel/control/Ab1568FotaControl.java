/*
 * Runs firmware-over-the-air updates for one device through either an LE Audio FotaManager driven
 * by a handler-thread state machine or a classic LorvevelDeviceSession. requestDFUInfo queues
 * firmware-version queries and waits on flowLock for a result. startDataTransfer stores the image
 * path and transfer options through setFilePath and initTransfer, then marks the shared
 * DeviceFlowManager status as started. applyNewFirmware runs the commit, and stopDataTransfer
 * wakes any waiter and cancels the flow. Public entry points serialize on one ReentrantLock taken
 * with a timeout. Status and progress fan out to a single primary listener plus a queue of
 * registered listeners.
 */
package app.lorvevel.control;

import android.bluetooth.BluetoothLeAudio;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.RofsInfo;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.lorvevel.sdk.api.utils.FotaStatus;

import app.lorvevel.mmi.LorvevelMmiConnector;
import config.FotaConfig;
import app.device.ConnectionFactory;
import app.fota.FotaManager;
import app.fota.GattWriteRequest;
import app.fota.HostConnectionListener;
import app.fota.HostEventListener;
import app.fota.HostPacketDispatcher;
import app.fota.LorvevelDeviceSession;
import flow.FlowState;
import events.FotaEvent;
import flow.FotaState;
import image.FotaImage;
import fota.AgentCommand;
import stage.BaseFotaStage;
import app.fota.state.AgentCommitState;
import app.fota.state.FotaStateMachine;
import statemachine.HaltingState;
import statemachine.LogRecords;
import app.fota.state.MachineRef;
import statemachine.StateMachineHandler;
import statemachine.QuittingState;
import statemachine.StateNode;
import app.gartevik.DeviceLink;
import connection.BleConnection;
import connection.ConnectParams;
import connection.EdrLinkCreator;
import app.mode.PowerMode;
import protocol.ProtocolType;
import role.FotaRole;
import logging.LogHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import usertrigger.PermissionCompat;

/**
 * Chooses the LE Audio path (FotaManager plus a state machine) or the classic path
 * (LorvevelDeviceSession) once, at construction. Every later call re-checks isLeaProtocol and uses only that
 * path's manager, so the preferred protocol and device type must not change after construction, or
 * the manager that was never created is used.
 */
public final class Ab1568FotaControl implements LorvevelFOTAControl {
    public final LorvevelLogger logger;
    public LorvevelDevice device;
    public ConnectionFactory linker;
    public final LorvevelMmiConnector connection;
    public LorvevelFOTAStatusListener statusListener;
    public ConcurrentLinkedQueue<LorvevelFOTAStatusListener> listeners;
    public ConnectParams connParams;
    public String targetAddress;
    public String firmwarePath;
    public LorvevelDeviceSession classicMgr;
    public FotaManager leaMgr;
    public final ReentrantLock lock;
    /**
     * Lock-wait and reply-wait budget in milliseconds: 5000 on the classic path, 8000 on LE Audio,
     * as set in loadDeviceConfig. requestDFUInfo waits this long, and the other lock-guarded calls
     * wait twice this long.
     */
    public int timeoutMs;
    public boolean busy;
    /**
     * Reported by getCurrentProgress. This class assigns it only in initTransfer, where it is
     * reset to 0 at the start of each transfer.
     */
    public int progress;
    /**
     * Chooses between two targets (agent and partner) and one target. Defaults to true and is
     * overwritten by requestDFUInfo(mode) and startDataTransfer. It is read by queryFwVersions and
     * copied into the manager's TWS flag by initTransfer.
     */
    public boolean dualTarget;
    /**
     * Copied into the manager's pendingCount or stageIndex by initTransfer, and from there into
     * both images' role when a background transfer is set up.
     */
    public final int role;
    /**
     * Monitor that requestDFUInfo waits on for its reply window. stopDataTransfer notifies it to
     * end that wait early.
     */
    public final Object flowLock;
    /**
     * Added to the active manager's status listener list in createManagers, so manager status
     * reports reach this control's listeners.
     */
    public final FotaListener statusRelay;
    /**
     * Appended to the active manager's observer or callback list in createManagers.
     */
    public final FotaStatusListener stateRelay;
    /**
     * Cleared at the start of requestDFUInfo and returned after the wait. It stays null unless
     * something assigns it during that window.
     */
    public FotaInfo fotaInfo;
    /**
     * Built only on the LE Audio path and left null on the classic path. initTransfer dereferences
     * it whenever isLeaProtocol is true.
     */
    public FotaStateMachine stateMachine;

    /**
     * loadDeviceConfig must run before createManagers, because createManagers reads device, linker
     * and connParams, and those are set only there.
     */
    public Ab1568FotaControl(LorvevelMmiConnector connector) {
        this.logger = LorvevelLogger.getInstance();
        this.lock = new ReentrantLock();
        this.timeoutMs = 5000;
        this.busy = false;
        this.progress = 0;
        this.dualTarget = true;
        this.role = 1;
        this.flowLock = new Object();
        this.statusRelay = new FotaListener(this, 0);
        this.stateRelay = new FotaStatusListener(this, 0);
        this.connection = connector;
        this.loadDeviceConfig();
        this.createManagers();
    }

    /**
     * Static, so callers pass the owning control explicitly. The primary listener from
     * startDataTransfer is called first, then each registered listener. Registered listeners are
     * called while the listeners monitor is held, so register and unregister calls block until
     * delivery ends.
     */
    public static void notifyStatus(Ab1568FotaControl owner, FotaStatus status) {
        LorvevelFOTAStatusListener statusListener = owner.statusListener;
        if (statusListener != null) {
            statusListener.onFotaStatusChanged(status);
        }

        synchronized (owner.listeners) {
            for (LorvevelFOTAStatusListener listener : owner.listeners) {
                listener.onFotaStatusChanged(status);
            }
        }
    }

    /**
     * Same fan-out order as notifyStatus: the primary listener first, then the queue under its
     * monitor. It does not update the progress field, so getCurrentProgress does not see these
     * values.
     */
    public final void notifyProgress(int value) {
        LorvevelFOTAStatusListener statusListener = this.statusListener;
        if (statusListener != null) {
            statusListener.onFotaProgressChanged(value);
        }

        synchronized (this.listeners) {
            for (LorvevelFOTAStatusListener listener : this.listeners) {
                listener.onFotaProgressChanged(value);
            }
        }
    }

    /**
     * Same initialization order as the single-argument constructor. Device and connection settings
     * load first, then the managers that depend on them.
     */
    public Ab1568FotaControl(LorvevelMmiConnector connectController, int role) {
        this.logger = LorvevelLogger.getInstance();
        this.lock = new ReentrantLock();
        this.timeoutMs = 5000;
        this.busy = false;
        this.progress = 0;
        this.dualTarget = true;
        this.role = 2;
        this.flowLock = new Object();
        this.statusRelay = new FotaListener(this, 0);
        this.stateRelay = new FotaStatusListener(this, 0);
        this.connection = connectController;
        this.loadDeviceConfig();
        this.createManagers();
    }

    /**
     * Both casts require the connector's device and connector fields to hold those concrete types,
     * or a ClassCastException ends construction.
     */
    public final void loadDeviceConfig() {
        LorvevelMmiConnector connector = this.connection;
        this.device = (LorvevelDevice) connector.device;
        this.linker = (ConnectionFactory) connector.connector;
        // Any listeners registered earlier are dropped, because a fresh queue replaces the old one
        // each time this runs.
        this.listeners = new ConcurrentLinkedQueue<>();
        // The transport object and the timeout are both keyed on isLeaProtocol. For example, an LE
        // Audio headset gets a BleConnection and an 8000 ms budget, while anything else gets an
        // EdrLinkCreator and 5000 ms.
        if (this.isLeaProtocol()) {
            this.timeoutMs = 8000;
            this.connParams = new BleConnection(this.device.getTargetAddr());
        } else {
            this.timeoutMs = 5000;
            this.connParams = new EdrLinkCreator(this.device.getTargetAddr());
        }

    }

    /**
     * Both conditions must hold. For example, a device that prefers LE Audio but whose
     * flow-manager type is neither EARBUDS nor HEADSET returns false and takes the classic path.
     * The device type comes from the DeviceFlowManager singleton, not from this instance.
     */
    public final boolean isLeaProtocol() {
        if (this.device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
            DeviceType type = DeviceFlowManager.INSTANCE.deviceType;
            if (type == DeviceType.EARBUDS || type == DeviceType.HEADSET) {
                return true;
            }
        }

        return false;
    }

    public final void createManagers() {
        if (this.isLeaProtocol()) {
            FotaManager leaFotaManager = new FotaManager();
            leaFotaManager.logger = LorvevelLogger.getInstance();
            List statusListeners = Collections.synchronizedList(new ArrayList<>());
            leaFotaManager.listeners = statusListeners;
            leaFotaManager.transmitInterval = 65535;
            leaFotaManager.agentState = 65535;
            leaFotaManager.partnerState = 65535;
            leaFotaManager.cancelFlag = false;
            leaFotaManager.singleImage = new FotaImage(1);
            leaFotaManager.dualImage = new FotaImage(0);
            leaFotaManager.resumable = true;
            leaFotaManager.agentVersion = 255;
            leaFotaManager.partnerVersion = 255;
            leaFotaManager.transmitMode = -1;
            leaFotaManager.retryDelay = 9000;
            leaFotaManager.partnerTimeout = 3500;
            leaFotaManager.longPacketMode = false;
            leaFotaManager.status = 1;
            leaFotaManager.partnerMode = false;
            leaFotaManager.queryPending = false;
            leaFotaManager.busy = false;
            leaFotaManager.pinging = false;
            leaFotaManager.flow = FlowState.UNKNOWN;
            leaFotaManager.agentRight = false;
            leaFotaManager.commitCount = 0;
            leaFotaManager.batteryThreshold = 50;
            leaFotaManager.pingLock = new ReentrantLock();
            leaFotaManager.timerLock = new ReentrantLock();
            leaFotaManager.longPacketLock = new ReentrantLock();
            leaFotaManager.aborted = false;
            leaFotaManager.pendingCount = 1;
            leaFotaManager.commitPending = false;
            // Variant 0 of each listener goes on the link found for connParams. Variants 1 and 2
            // are kept as the agent and partner callbacks, attached later to the agent link.
            GattWriteRequest dataListener = new GattWriteRequest(leaFotaManager, 0);
            HostEventListener connectionListener = new HostEventListener(leaFotaManager, 0);
            leaFotaManager.agentStateCallback = new HostEventListener(leaFotaManager, 1);
            leaFotaManager.partnerStateCallback = new HostEventListener(leaFotaManager, 2);
            leaFotaManager.agentDataCallback = new GattWriteRequest(leaFotaManager, 1);
            leaFotaManager.partnerDataCallback = new GattWriteRequest(leaFotaManager, 2);
            leaFotaManager.settings = this.linker;
            leaFotaManager.observers = new LinkedList<>();
            leaFotaManager.config = this.connParams;
            // getDeviceLink may return null, and then no listener is registered here. The
            // "LorvevelLeaFotaMgr" key is the same key destroy uses to remove them.
            DeviceLink host = this.linker.getDeviceLink(this.connParams.address);
            leaFotaManager.link = host;
            if (host != null) {
                host.registerConnectionListener("LorvevelLeaFotaMgr", connectionListener);
                leaFotaManager.link.addDataListener("LorvevelLeaFotaMgr", dataListener);
            }
            leaFotaManager.stageQueue = new LinkedList<>();
            leaFotaManager.machineListeners = new LinkedList<>();
            this.leaMgr = leaFotaManager;
            // The contains check keeps the relay from being added twice, which would otherwise
            // deliver each status change twice.
            if (!statusListeners.contains(this.statusRelay)) {
                statusListeners.add(this.statusRelay);
            }
            this.leaMgr.observers.add(this.stateRelay);

            FotaManager manager = this.leaMgr;
            FotaStateMachine machine = new FotaStateMachine();
            // The thread must be started before getLooper, because getLooper returns null for a
            // thread that is not alive. Every message to the handler runs on this thread.
            machine.handlerThread = new HandlerThread("LorvevelLeaFotaStateMachine");
            machine.handlerThread.start();
            Looper looper = machine.handlerThread.getLooper();
            machine.name = "LorvevelLeaFotaStateMachine";
            StateMachineHandler handler = new StateMachineHandler(looper);
            handler.debug = false;
            LogRecords logRecords = new LogRecords();
            logRecords.records = new Vector<>();
            // At most 20 log records are kept. oldestIndex and count start at zero for an empty
            // buffer.
            logRecords.maxSize = 20;
            logRecords.oldestIndex = 0;
            logRecords.count = 0;
            handler.logRecords = logRecords;
            handler.stateStackTopIndex = -1;
            HaltingState haltState = handler.haltingState = new HaltingState(handler);
            QuittingState quitState = handler.quittingState = new QuittingState(14);
            handler.stateInfoMap = new HashMap<>();
            handler.hasQuit = false;
            handler.deferredMessages = new ArrayList<>();
            handler.stateMachine = machine;
            // The halting and quitting states are registered with the handler before any FOTA
            // state, so they exist in stateInfoMap for every later transition.
            handler.addState(haltState);
            handler.addState(quitState);
            machine.handler = handler;
            machine.idleState = new app.fota.state.FotaState(machine, 4);
            machine.agentQueryState = new app.fota.state.FotaState(machine, 1);
            machine.agentFotaState = new app.fota.state.FotaState(machine, 0);
            machine.connectPartnerState = new app.fota.state.FotaState(machine, 2);
            machine.partnerQueryState = new app.fota.state.FotaState(machine, 6);
            machine.partnerFotaState = new app.fota.state.FotaState(machine, 5);
            machine.agentCommitState = new AgentCommitState(machine);
            machine.reconnectionState = new app.fota.state.FotaState(machine, 7);
            machine.finalState = new app.fota.state.FotaState(machine, 3);
            machine.logger = LorvevelLogger.getInstance();
            machine.dualMode = false;
            // The bridge is added to the manager's machineListeners, once only, so manager events
            // reach this state machine. The machine also keeps a direct reference to the manager.
            MachineRef bridge = new MachineRef(machine);
            machine.manager = manager;
            if (!manager.machineListeners.contains(bridge)) {
                manager.machineListeners.add(bridge);
            }

            // Collect the addresses of the connected LE Audio devices
            ConnectionFactory factory = manager.settings;
            LorvevelLogger linkerLogger = factory.logger;
            linkerLogger.d("LorvevelLinker", "function = getLEADeviceAddress()");
            // A result of 0 is PackageManager.PERMISSION_GRANTED. Without the permission, or with
            // no LE Audio proxy or no connected devices, addresses stays null and no partner is
            // chosen below.
            int permission = PermissionCompat.checkSelfPermission(factory.context, "android.permission.BLUETOOTH_CONNECT");
            String[] addresses = null;
            if (permission == 0) {
                BluetoothLeAudio leAudio = factory.leAudio;
                if (leAudio != null && leAudio.getConnectedDevices().size() != 0) {
                    int size = factory.leAudio.getConnectedDevices().size();
                    addresses = new String[size];
                    for (int index = 0; index < size; index++) {
                        // getConnectedDevices is called again for each index. Its size was read
                        // once above, so the list must not shrink during this loop.
                        addresses[index] = factory.leAudio.getConnectedDevices().get(index)
                                .getAddress();
                    }
                } else {
                    linkerLogger.d("LorvevelLinker", "warning = getLEADeviceAdddress() return null");
                }
            }
            // The agent is the device named by connParams. Its address is kept in tag for the
            // partner comparison below.
            String agentAddress = manager.tag = manager.config.address;
            DeviceLink agentHost = manager.settings.getDeviceLink(agentAddress);
            manager.agentLink = agentHost;
            // The agent callbacks created earlier are attached only when a link exists for the
            // agent address.
            if (agentHost != null) {
                agentHost.registerConnectionListener("LorvevelLeaFotaMgr", manager.agentStateCallback);
                manager.agentLink.addDataListener("LorvevelLeaFotaMgr", manager.agentDataCallback);
            }
            // The partner is the connected device whose address differs from the agent's
            if (addresses != null) {
                // The last non-matching address wins. For example, with connected devices A, B and
                // C and agent a (compared ignoring case), label ends as C.
                for (int index = 0; index < addresses.length; index++) {
                    if (!addresses[index].equalsIgnoreCase(manager.tag)) {
                        manager.label = addresses[index];
                    }
                }
            }
            // If no partner address was found, label keeps whatever it held before, and the
            // partner lookup uses that.
            manager.partnerLink = manager.settings.getDeviceLink(manager.label);
            // From here the manager's main link is the agent link, replacing the link fetched from
            // connParams earlier. destroy removes listeners from this link.
            manager.link = manager.agentLink;
            // All nine FOTA states are added with idleState as the initial state. The depth scan
            // below only counts states that were added.
            machine.addState(machine.idleState);
            machine.addState(machine.agentQueryState);
            machine.addState(machine.agentFotaState);
            machine.addState(machine.connectPartnerState);
            machine.addState(machine.partnerQueryState);
            machine.addState(machine.partnerFotaState);
            machine.addState(machine.agentCommitState);
            machine.addState(machine.reconnectionState);
            machine.addState(machine.finalState);
            app.fota.state.FotaState initialState = machine.idleState;
            StateMachineHandler machineHandler = machine.handler;
            machineHandler.initialState = initialState;
            HashMap stateInfo = machineHandler.stateInfoMap;
            // Size the state stacks by the deepest state hierarchy
            int maxDepth = 0;
            // Each state's depth is the length of its parent chain, including itself. A root state
            // counts 1, and a state with one parent counts 2. The largest depth sizes both state
            // stacks.
            for (StateNode node : (Collection<StateNode>) stateInfo.values()) {
                int depth = 0;
                while (node != null) {
                    node = node.parent;
                    depth++;
                }
                if (maxDepth < depth) {
                    maxDepth = depth;
                }
            }
            machineHandler.stateStack = new StateNode[maxDepth];
            machineHandler.tempStateStack = new StateNode[maxDepth];
            // The temp stack is filled from the initial state up through its parents, child first.
            // moveTempStackToStack then places them on the real stack.
            StateNode current = (StateNode) stateInfo.get(machineHandler.initialState);
            machineHandler.tempStateStackCount = 0;
            while (current != null) {
                StateNode[] tempStack = machineHandler.tempStateStack;
                int count = machineHandler.tempStateStackCount;
                tempStack[count] = current;
                current = current.parent;
                machineHandler.tempStateStackCount = count + 1;
            }
            // The top index is reset to -1 so the move starts from an empty stack.
            machineHandler.stateStackTopIndex = -1;
            machineHandler.moveTempStackToStack();
            // The init message goes to the front of the queue, so it is handled before any message
            // already queued for the state machine.
            machineHandler.sendMessageAtFrontOfQueue(machineHandler.obtainMessage(-2, StateMachineHandler.initObject));
            this.stateMachine = machine;
        } else {
            // Classic path: no state machine is built, so stateMachine stays null for this
            // instance.
            LorvevelDeviceSession fotaManager = new LorvevelDeviceSession();
            fotaManager.logger = LorvevelLogger.getInstance();
            fotaManager.listeners = Collections.synchronizedList(new ArrayList<>());
            fotaManager.maxDataLength = 65535;
            fotaManager.agentFotaState = 65535;
            fotaManager.partnerFotaState = 65535;
            fotaManager.dualMode = false;
            fotaManager.agentImageInfo = new FotaImage(1);
            fotaManager.partnerImageInfo = new FotaImage(0);
            fotaManager.flashOperationAllowed = true;
            fotaManager.txInterval = 255;
            fotaManager.maxLength = 255;
            fotaManager.dualActionCode = -1;
            fotaManager.retryDelay = 9000;
            fotaManager.timeoutInterval = 3500;
            fotaManager.longPacketMode = false;
            fotaManager.retryLimit = 1;
            fotaManager.cancelPending = false;
            fotaManager.waitingForPartner = false;
            fotaManager.doingCommit = false;
            fotaManager.queryInProgress = false;
            fotaManager.stateQueryPending = false;
            fotaManager.stageRunning = false;
            fotaManager.partnerAction = FlowState.UNKNOWN;
            fotaManager.actingDualAction = FotaState.UNKNOWN;
            fotaManager.agentRight = false;
            fotaManager.commitCount = 0;
            fotaManager.batteryThreshold = 50;
            fotaManager.pingLock = new ReentrantLock();
            fotaManager.respTimerLock = new ReentrantLock();
            fotaManager.longPacketLock = new ReentrantLock();
            fotaManager.dualSupported = false;
            fotaManager.stageIndex = 1;
            fotaManager.deviceListener = new HostPacketDispatcher(0, fotaManager);
            fotaManager.connectionListener = new HostConnectionListener(0, fotaManager);
            fotaManager.deviceManager = this.linker;
            fotaManager.callbacks = new LinkedList<>();
            fotaManager.fotaConfig = this.connParams;
            fotaManager.setTargetAddress(this.connParams.address);
            this.classicMgr = fotaManager;
            fotaManager.setTargetAddress(this.device.getTargetAddr());
            List statusListeners = this.classicMgr.listeners;
            // Duplicate-guarded like the LE Audio branch, so each status change reaches
            // statusRelay once.
            if (!statusListeners.contains(this.statusRelay)) {
                statusListeners.add(this.statusRelay);
            }
            this.classicMgr.callbacks.add(this.stateRelay);
        }
    }

    @Override
    public final boolean applyNewFirmware(int batteryLevelThrd) {
        this.logger.d("AB1568FotaControl", "function = applyNewFirmware-begin");
        boolean result = false;

        try {
            // Tries an immediate acquire, then waits up to twice timeoutMs, for example 16000 ms
            // on LE Audio. If the lock is never acquired, nothing runs and false is returned.
            if (this.lock.tryLock() || this.lock.tryLock((long)(this.timeoutMs * 2), TimeUnit.MILLISECONDS)) {
                DeviceFlowManager.INSTANCE.ready = true;
                // startCommit catches its own exceptions, so true here means only that this lock
                // was obtained and startCommit returned.
                this.startCommit(batteryLevelThrd);
                result = true;
            }
        } catch (Exception e) {
            this.logger.e(e);
            DeviceFlowManager.INSTANCE.fotaStatus = FotaStatus.EXCEPTION;
        } finally {
            // unlock is guarded because unlocking a ReentrantLock not held by this thread throws
            // IllegalMonitorStateException.
            if (this.lock.isHeldByCurrentThread()) {
                this.lock.unlock();
            }
        }

        this.logger.d("AB1568FotaControl", "function = applyNewFirmware-end");
        return result;
    }

    @Override
    public final void destroy() {
        this.logger.d("AB1568FotaControl", "function = destroy-begin");
        // Both managers are checked, so destroy works whichever path construction took. The
        // "AirohaFotaMgr1568" key matches the one initTransfer registers under.
        LorvevelDeviceSession fotaManager = this.classicMgr;
        if (fotaManager != null) {
            fotaManager.logger.d("AirohaFotaMgr1568", "function = destroy()");
            // Timers are stopped and stageRunning is cleared before reset, so nothing scheduled
            // runs against the reset state.
            fotaManager.stopPingTimer();
            fotaManager.stageRunning = false;
            fotaManager.stopRetryTimers();
            fotaManager.reset();
            DeviceLink host = fotaManager.device;
            if (host != null) {
                host.removeHostListener("AirohaFotaMgr1568");
                fotaManager.device.removeDataListener("AirohaFotaMgr1568");
            }
        }

        FotaManager leaFotaManager = this.leaMgr;
        if (leaFotaManager != null) {
            leaFotaManager.logger.d("LorvevelLeaFotaMgr", "function = destroy()");
            leaFotaManager.stopPingTimerTask();
            leaFotaManager.pinging = false;
            leaFotaManager.cancelResponseTimeout();
            leaFotaManager.reset();
            // link is the agent link after createManagers, so listeners are removed from the agent
            // link under the key used at registration.
            DeviceLink host = leaFotaManager.link;
            if (host != null) {
                host.removeHostListener("LorvevelLeaFotaMgr");
                leaFotaManager.link.removeDataListener("LorvevelLeaFotaMgr");
            }
            // The stage queue and both listener lists are cleared, so a later notification from
            // this manager reaches no one.
            leaFotaManager.stageQueue.clear();
            leaFotaManager.listeners.clear();
            leaFotaManager.machineListeners.clear();
        }

        // Only the reference is dropped here.
        if (this.stateMachine != null) {
            this.stateMachine = null;
        }

        this.logger.d("AB1568FotaControl", "function = destroy-end");
    }

    /**
     * Always returns true. Both paths store the right-bin path: LE Audio in filePath, classic in
     * pendingDualInfo. Null settings clear that field.
     */
    public final boolean setFilePath(FotaSettings fotaSettings) {
        if (fotaSettings == null) {
            this.logger.d("AB1568FotaControl", "state = doMgrSetFilePath: fotaSettings is null");
            if (this.isLeaProtocol()) {
                this.leaMgr.filePath = null;
            } else {
                this.classicMgr.pendingDualInfo = null;
            }
        } else if (this.isLeaProtocol()) {
            this.leaMgr.filePath = fotaSettings.getRightBinFilePath();
        } else {
            this.classicMgr.pendingDualInfo = fotaSettings.getRightBinFilePath();
        }

        return true;
    }

    @Override
    public final void preTransferInit() {
    }

    /**
     * Resets progress, then configures the active manager. The LE Audio branch only resets flags
     * and queues stages. The classic branch also connects or queries the device.
     */
    public final void initTransfer(int batteryLevelThrd, int partialReadFlashLengthKB, boolean isBackground, boolean isAbortOn) {
        this.progress = 0;
        if (this.isLeaProtocol()) {
            FotaStateMachine machine = this.stateMachine;
            FotaManager manager = machine.manager;
            manager.pendingCount = this.role;
            // The TWS setting is written to both the state machine and the manager's cancelFlag.
            // startCommit and cancelFlow later read cancelFlag to choose between the TWS and
            // single-target calls.
            boolean isTws = machine.dualMode = this.dualTarget;
            manager.logger.d("LorvevelLeaFotaMgr", "function = init()");
            manager.batteryThreshold = batteryLevelThrd;
            // KB to bytes, e.g. 4 becomes 4096. The field is static, so it is shared by every
            // FotaManager. Values above 2097151 KB overflow int.
            FotaManager.defaultChunkSize = partialReadFlashLengthKB * 1024;
            manager.cancelFlag = isTws;
            manager.partnerMode = false;
            manager.queryPending = false;
            manager.busy = false;
            FotaConfig.useFlags = false;
            manager.aborted = false;
            // Background transfers give both images the role from pendingCount and a 200 ms delay.
            // Adaptive, which startDataTransfer passes as isAbortOn, also sets aborted. For
            // example, Adaptive mode yields PowerMode.Adaptive with aborted true.
            if (isBackground) {
                FotaImage agentImage = manager.singleImage;
                int imageRole = agentImage.role = manager.pendingCount;
                FotaImage partnerImage = manager.dualImage;
                partnerImage.role = imageRole;
                if (isAbortOn) {
                    manager.aborted = true;
                    partnerImage.powerMode = agentImage.powerMode = PowerMode.Adaptive;
                } else {
                    partnerImage.powerMode = agentImage.powerMode = PowerMode.Background;
                }
                partnerImage.delayMs = 200;
                agentImage.delayMs = 200;
            } else {
                // Foreground transfers use role 2, PowerMode.Active and no delay for both images.
                FotaImage agentImage = manager.singleImage;
                agentImage.role = 2;
                FotaImage partnerImage = manager.dualImage;
                partnerImage.role = 2;
                PowerMode mode = agentImage.powerMode = PowerMode.Active;
                agentImage.delayMs = 0;
                partnerImage.powerMode = mode;
                partnerImage.delayMs = 0;
            }
            // The static role is shared by every FotaManager. It is reset to AGENT before the
            // stage queue is renewed and the Initialize event is sent.
            FotaManager.role = FotaRole.AGENT;
            manager.renewStageQueue();
            manager.notifyStateUpdate(FotaEvent.Initialize);
        } else {
            // The target address is refreshed from the device before the session is configured.
            this.classicMgr.setTargetAddress(this.device.getTargetAddr());
            LorvevelDeviceSession manager = this.classicMgr;
            manager.stageIndex = this.role;
            boolean isTws = this.dualTarget;
            manager.logger.d("AirohaFotaMgr1568", "function = start()");
            manager.batteryThreshold = batteryLevelThrd;
            manager.commitCount = 0;
            manager.partnerAction = FlowState.UNKNOWN;
            manager.actingDualAction = FotaState.UNKNOWN;
            // Static and shared by every LorvevelDeviceSession, like packetDelayMs below. Example: 8 KB
            // becomes 8192 bytes.
            LorvevelDeviceSession.maxImageSize = partialReadFlashLengthKB * 1024;
            manager.dualMode = isTws;
            manager.cancelPending = false;
            manager.doingCommit = false;
            manager.waitingForPartner = false;
            manager.queryInProgress = false;
            manager.stateQueryPending = false;
            FotaConfig.useFlags = false;
            manager.dualSupported = false;
            if (isBackground) {
                FotaImage agentImage = manager.agentImageInfo;
                int imageRole = agentImage.role = manager.stageIndex;
                FotaImage partnerImage = manager.partnerImageInfo;
                partnerImage.role = imageRole;
                if (isAbortOn) {
                    manager.dualSupported = true;
                    partnerImage.powerMode = agentImage.powerMode = PowerMode.Adaptive;
                } else {
                    partnerImage.powerMode = agentImage.powerMode = PowerMode.Background;
                }
                partnerImage.delayMs = 200;
                agentImage.delayMs = 200;
                // Background mode on the classic path also turns on long packets, allows 3 retries
                // and sets the static packetDelay to 200. Foreground clears these to false, 0 and
                // 0.
                manager.longPacketMode = true;
                manager.retryLimit = 3;
                BaseFotaStage.packetDelay = 200;
            } else {
                FotaImage agentImage = manager.agentImageInfo;
                agentImage.role = 2;
                FotaImage partnerImage = manager.partnerImageInfo;
                partnerImage.role = 2;
                PowerMode mode = agentImage.powerMode = PowerMode.Active;
                agentImage.delayMs = 0;
                partnerImage.powerMode = mode;
                partnerImage.delayMs = 0;
                manager.longPacketMode = false;
                manager.retryLimit = 0;
                BaseFotaStage.packetDelay = 0;
            }
            manager.renewStageQueue();
            // stageRunning is set before any connection work, so callbacks arriving during link
            // creation see a running flow.
            manager.stageRunning = true;
            // An existing connection goes straight to querying. Otherwise a link is created, and
            // the query presumably follows from connectionListener, which is passed in the map
            // under the same key.
            if (manager.deviceManager.isConnected(manager.deviceAddress)) {
                manager.queryAfterConnected();
            } else {
                HashMap map = new HashMap<>();
                map.put("AirohaFotaMgr1568", manager.connectionListener);
                ConnectParams params = manager.fotaConfig;
                manager.deviceAddress = params.address;
                // The cast must match the connection object's actual class. A GATT_LE link type on
                // an EdrLinkCreator would throw ClassCastException.
                if (params.linkType == ProtocolType.GATT_LE) {
                    manager.device = manager.deviceManager.createLink((BleConnection) params, map);
                } else {
                    manager.device = manager.deviceManager.createLink((EdrLinkCreator) params, map);
                }
                DeviceLink host = manager.device;
                // If createLink returns null, no listeners are attached and the session stays
                // without a device link.
                if (host != null) {
                    host.registerConnectionListener("AirohaFotaMgr1568", manager.connectionListener);
                    manager.device.addDataListener("AirohaFotaMgr1568", manager.deviceListener);
                }
            }
        }

    }

    @Override
    public final void postTransferCleanup() {
    }

    @Override
    public final void registerOTAStatusListener(LorvevelFOTAStatusListener listener) {
        this.logger.d("AB1568FotaControl", "function = registerOTAStatusListener-begin");
        // Checking and adding under one monitor makes duplicate suppression atomic with other
        // synchronized users. A null listener makes ConcurrentLinkedQueue.add throw
        // NullPointerException.
        synchronized (this.listeners) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }

        this.logger.d("AB1568FotaControl", "function = registerOTAStatusListener-end");
    }

    @Override
    public final void unregisterOTAStatusListener(LorvevelFOTAStatusListener listener) {
        this.logger.d("AB1568FotaControl", "function = unregisterOTAStatusListener-begin");
        synchronized (this.listeners) {
            // Removing a listener that was never registered does nothing.
            if (this.listeners.contains(listener)) {
                this.listeners.remove(listener);
            }
        }

        this.logger.d("AB1568FotaControl", "function = unregisterOTAStatusListener-end");
    }

    @Override
    public final FotaInfo requestDFUInfo() {
        this.logger.d("AB1568FotaControl", "function = requestDFUInfo-begin");

        try {
            // Waits at most timeoutMs for the lock. The lock stays held through the reply wait
            // below, so other guarded calls queue behind it.
            if (this.lock.tryLock() || this.lock.tryLock((long)this.timeoutMs, TimeUnit.MILLISECONDS)) {
                // The query is issued while flowLock is held. A notify from another thread needs
                // this monitor, so it cannot be lost between starting the query and calling wait.
                synchronized(this.flowLock) {
                    this.fotaInfo = null;
                    this.targetAddress = null;
                    this.firmwarePath = null;
                    this.queryFwVersions();
                    this.logger.d("AB1568FotaControl", "state = FlowLock with timeout 5s");
                    // wait releases flowLock but not lock. It returns early on a notify, such as
                    // from stopDataTransfer, otherwise after timeoutMs, which is 8000 ms on LE
                    // Audio.
                    this.flowLock.wait((long)this.timeoutMs);
                }
            }
        } catch (Exception e) {
            this.logger.e(e);
            DeviceFlowManager.INSTANCE.fotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (this.lock.isHeldByCurrentThread()) {
                this.lock.unlock();
            }
        }

        this.logger.d("AB1568FotaControl", "function = requestDFUInfo-end");
        // Returns null when nothing set fotaInfo within the window, or when the lock could not be
        // obtained.
        return this.fotaInfo;
    }

    @Override
    public final FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum mode) {
        // Only Single selects one target. Dual and every other value select both. A null mode
        // throws NullPointerException at the switch.
        switch(mode) {
            case Single:
                this.dualTarget = false;
                break;
            default:
                this.dualTarget = true;
                break;
        }

        return this.requestDFUInfo();
    }

    @Override
    public final RofsInfo requestROFSVersion(FotaSettings.FotaTargetEnum target) {
        // ROFS version queries are not supported here and always return null.
        return null;
    }

    public final void queryFwVersions() {
        if (this.isLeaProtocol()) {
            // Both targets queue an agent query, then a partner query. A single target queues only
            // the agent query. The stage queue is renewed before offering, and polling starts
            // last.
            if (this.dualTarget) {
                FotaManager manager = this.leaMgr;
                manager.queryPending = false;
                manager.logger.d("LorvevelLeaFotaMgr", "function = getTwsFwVersion()");
                manager.renewStageQueue();
                FotaConfig.useFlags = false;
                manager.stageQueue.offer(new AgentCommand(manager, FotaRole.AGENT.getId(), 0));
                manager.stageQueue.offer(new AgentCommand(manager, FotaRole.PARTNER.getId(), 0));
                manager.startPollStageQueue();
            } else {
                FotaManager manager = this.leaMgr;
                manager.queryPending = false;
                manager.logger.d("LorvevelLeaFotaMgr", "function = getSingleFwVersion()");
                manager.renewStageQueue();
                FotaConfig.useFlags = false;
                manager.stageQueue.offer(new AgentCommand(manager, FotaRole.AGENT.getId(), 0));
                manager.startPollStageQueue();
            }
        } else if (this.dualTarget) {
            LorvevelDeviceSession manager = this.classicMgr;
            manager.queryInProgress = false;
            manager.logger.d("AirohaFotaMgr1568", "function = getTwsFwVersion()");
            manager.renewStageQueue();
            FotaConfig.useFlags = false;
            manager.stageQueue.offer(new AgentCommand(manager, FotaRole.AGENT.getId(), 0));
            manager.stageQueue.offer(new AgentCommand(manager, FotaRole.PARTNER.getId(), 0));
            manager.startPollStageQueue();
        } else {
            LorvevelDeviceSession manager = this.classicMgr;
            manager.queryInProgress = false;
            manager.logger.d("AirohaFotaMgr1568", "function = getSingleFwVersion()");
            manager.renewStageQueue();
            FotaConfig.useFlags = false;
            manager.stageQueue.offer(new AgentCommand(manager, FotaRole.AGENT.getId(), 0));
            manager.startPollStageQueue();
        }

    }

    public final void cancelFlow() {
        // The ping timer is stopped before cancelling. The cancel call gets the TWS flag set by
        // initTransfer, cancelFlag on LE Audio or dualMode on classic.
        if (this.isLeaProtocol()) {
            FotaManager manager = this.leaMgr;
            manager.logger.d("LorvevelLeaFotaMgr", "function = cancel()");
            manager.stopPingTimerTask();
            manager.cancelFota(manager.cancelFlag);
        } else {
            LorvevelDeviceSession manager = this.classicMgr;
            manager.logger.d("AirohaFotaMgr1568", "function = cancel()");
            manager.stopPingTimer();
            manager.cancelFota(manager.dualMode);
        }

    }

    /**
     * Commits on the active path. Each branch borrows the manager's pingLock, so it cannot overlap
     * with other holders of that lock. If the lock is not obtained within 5000 ms, nothing happens
     * and no error reaches the caller.
     */
    public final void startCommit(int batteryLevelThrd) {
        if (this.isLeaProtocol()) {
            FotaManager manager = this.leaMgr;
            ReentrantLock commitLock = manager.pingLock;
            String message = LogHelper.concat(batteryLevelThrd, "function = startCommitProcess: batteryThrd: ");
            LorvevelLogger managerLogger = manager.logger;
            managerLogger.d("LorvevelLeaFotaMgr", message);
            try {
                if (commitLock.tryLock() || commitLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                    // Timers are stopped and the manager reset before unlocking the scheduler and
                    // starting the commit, so no pending timeout fires into the commit.
                    manager.stopPingTimerTask();
                    manager.cancelResponseTimeout();
                    manager.reset();
                    manager.link.unlockScheduler("LorvevelFOTA");
                    manager.commitCount = 0;
                    manager.busy = true;
                    // cancelFlag holds the TWS choice from initTransfer. true runs the two-target
                    // commit and false the single one.
                    if (manager.cancelFlag) {
                        manager.startTwsCommit(batteryLevelThrd);
                    } else {
                        manager.startSingleCommit(batteryLevelThrd);
                    }
                    FotaManager.role = FotaRole.AGENT;
                    // The role is reset to AGENT and a Commit event is sent only on the LE Audio
                    // path.
                    manager.notifyStateUpdate(FotaEvent.Commit);
                }
            } catch (Exception e) {
                // Exceptions are logged and swallowed, so applyNewFirmware still reports success.
                managerLogger.e(e);
            } finally {
                if (commitLock.isHeldByCurrentThread()) {
                    commitLock.unlock();
                }
            }
        } else {
            LorvevelDeviceSession manager = this.classicMgr;
            ReentrantLock commitLock = manager.pingLock;
            String message = LogHelper.concat(batteryLevelThrd, "function = startCommitProcess: batteryThrd: ");
            LorvevelLogger managerLogger = manager.logger;
            managerLogger.d("AirohaFotaMgr1568", message);
            try {
                if (commitLock.tryLock() || commitLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                    manager.stopPingTimer();
                    manager.stopRetryTimers();
                    manager.reset();
                    manager.device.unlockScheduler("LorvevelFOTA");
                    manager.commitCount = 0;
                    // stateQueryPending is set before the commit starts, so the state query that
                    // follows is expected by the session.
                    manager.stateQueryPending = true;
                    if (manager.dualMode) {
                        manager.startTwsCommit(batteryLevelThrd);
                    } else {
                        // Only the single-target classic commit sets the Commit action here, so the
                        // state queried after the reboot is taken as the commit result. The TWS
                        // branch leaves the action unchanged.
                        manager.partnerAction = FlowState.Commit;
                        manager.startSingleCommit(batteryLevelThrd);
                    }
                    LorvevelDeviceSession.currentRole = FotaRole.AGENT;
                }
            } catch (Exception e) {
                managerLogger.e(e);
            } finally {
                if (commitLock.isHeldByCurrentThread()) {
                    commitLock.unlock();
                }
            }
        }

    }

    @Override
    public final boolean startDataTransfer(FotaSettings fotaSettings, LorvevelFOTAStatusListener statusListener) {
        this.logger.d("AB1568FotaControl", "function = startDataTransfer-begin");
        this.logger.d("AB1568FotaControl", "variable = FotaMode: " + fotaSettings.getFotaMode());
        this.logger.d("AB1568FotaControl", "variable = BatteryLevelThrd: " + fotaSettings.getBatteryLevelThrd());
        boolean started = false;

        try {
            // A null fotaSettings throws NullPointerException in the logging above, before the
            // lock is tried, so it escapes this method.
            if (this.lock.tryLock() || this.lock.tryLock((long)(this.timeoutMs * 2), TimeUnit.MILLISECONDS)) {
                DeviceFlowManager deviceFlowManager = DeviceFlowManager.INSTANCE;
                // The single primary listener slot is replaced on each call. Registered listeners
                // are unaffected.
                this.statusListener = statusListener;
                // Unlike requestDFUInfo(mode), only Dual selects two targets here, and every other
                // value means single.
                this.dualTarget = fotaSettings.getFotaTarget() == FotaSettings.FotaTargetEnum.Dual;
                boolean bgMode = false;
                boolean adaptiveMode = false;
                // Background sets bgMode, and Adaptive sets both flags. Any other mode leaves a
                // foreground transfer.
                switch (fotaSettings.getFotaMode()) {
                    case Background:
                        bgMode = true;
                        break;
                    case Adaptive:
                        bgMode = true;
                        adaptiveMode = true;
                        break;
                    default:
                        break;
                }

                this.setFilePath(fotaSettings);
                this.initTransfer(fotaSettings.getBatteryLevelThrd(), fotaSettings.getPartialReadFlashLengthKB(), bgMode, adaptiveMode);
                deviceFlowManager.ready = true;
                deviceFlowManager.fotaStatus = FotaStatus.STATUS_STARTED;
                // The status runnable is posted to the main looper of the connector's context. It
                // runs later on the main thread, after this method has released the lock.
                Handler postHandler = new Handler(((ConnectionFactory) this.connection.connector).context.getMainLooper());
                postHandler.post(new FotaStatusRunnable(this));
                started = true;
            }
        } catch (Exception e) {
            this.logger.e(e);
            DeviceFlowManager deviceFlowManager = DeviceFlowManager.INSTANCE;
            // On failure ready is cleared as well, unlike the other entry points, which only set
            // EXCEPTION.
            deviceFlowManager.fotaStatus = FotaStatus.EXCEPTION;
            deviceFlowManager.ready = false;
        } finally {
            if (this.lock.isHeldByCurrentThread()) {
                this.lock.unlock();
            }
        }

        this.logger.d("AB1568FotaControl", "function = startDataTransfer-end");
        // False after an exception here, and also if the lock was never acquired.
        return started;
    }

    @Override
    public final FotaStatus getOTAStatus() {
        // Read from the DeviceFlowManager singleton, so every instance reports the same status.
        return DeviceFlowManager.INSTANCE.fotaStatus;
    }

    @Override
    public final int getCurrentProgress() {
        return this.progress;
    }

    @Override
    public final boolean stopDataTransfer() {
        this.logger.d("AB1568FotaControl", "function = stopDataTransfer-begin");
        boolean state;
        // flowLock is notified before taking lock. A requestDFUInfo still waiting holds lock, and
        // waking it lets it release lock so the cancel below can acquire it.
        synchronized(this.flowLock) {
            this.logger.d("AB1568FotaControl", "state = notify FlowLock");
            this.flowLock.notify();
            state = false;
        }

        try {
            // Returns true only if the lock was obtained within twice timeoutMs and cancelFlow did
            // not throw.
            if (this.lock.tryLock() || this.lock.tryLock((long)(this.timeoutMs * 2), TimeUnit.MILLISECONDS)) {
                this.cancelFlow();
                state = true;
            }
        } catch (Exception e) {
            this.logger.e(e);
            DeviceFlowManager.INSTANCE.fotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (this.lock.isHeldByCurrentThread()) {
                this.lock.unlock();
            }
        }

        this.logger.d("AB1568FotaControl", "function = stopDataTransfer-end");
        return state;
    }

    @Override
    public final LorvevelDevice getDevice() {
        return this.device;
    }
}
