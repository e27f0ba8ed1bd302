package app.lorvevel.control;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothLeAudio;
import android.content.Context;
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

import app.lorvevel.mmi.MmiConnector;
import app.config.FotaConfig;
import app.device.ConnectionFactory;
import app.fota.ConnectionListener;
import app.fota.DataListener;
import app.fota.FotaManager;
import app.fota.LeaConnectionListener;
import app.fota.LeaDataListener;
import app.fota.LeaFotaManager;
import app.fota.flow.FlowState;
import app.fota.flow.FotaEvent;
import app.fota.flow.FotaState;
import app.fota.image.FotaImage;
import app.fota.query.FwVersionQuery;
import app.fota.stage.BaseFotaStage;
import app.fota.state.FotaStateMachine;
import app.fota.state.HaltState;
import app.fota.state.LeaFlowState;
import app.fota.state.LogRecords;
import app.fota.state.MachineBridge;
import app.fota.state.MachineHandler;
import app.fota.state.QuitState;
import app.fota.state.RoleSwitchState;
import app.fota.state.StateNode;
import app.host.DeviceHost;
import app.link.BleConnection;
import app.link.ConnectParams;
import app.link.EdrLinkCreator;
import app.mode.PowerMode;
import app.protocol.ProtocolType;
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
 * Chooses the LE Audio path (LeaFotaManager plus a state machine) or the classic path
 * (FotaManager) once, at construction. Every later call re-checks isLeaProtocol and uses only that
 * path's manager, so the preferred protocol and device type must not change after construction, or
 * the manager that was never created is used.
 */
public final class Ab1568FotaControl implements LorvevelFOTAControl {
    public final LorvevelLogger logger;
    public LorvevelDevice device;
    public ConnectionFactory linker;
    public final MmiConnector connection;
    public LorvevelFOTAStatusListener statusListener;
    public ConcurrentLinkedQueue<LorvevelFOTAStatusListener> listeners;
    public ConnectParams connParams;
    public String targetAddress;
    public String firmwarePath;
    public FotaManager classicMgr;
    public LeaFotaManager leaMgr;
    public final ReentrantLock lock;
    public int timeoutMs;
    public boolean busy;
    public int progress;
    public boolean dualTarget;
    public final int role;
    public final Object flowLock;
    public final FotaListener statusRelay;
    public final FotaStatusListener stateRelay;
    public FotaInfo fotaInfo;
    public FotaStateMachine stateMachine;

    /**
     * loadDeviceConfig must run before createManagers, which reads device, linker, connParams and
     * listeners. The relays must already exist because createManagers registers them.
     */
    public Ab1568FotaControl(MmiConnector connector) {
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
     * The direct listener is called first, then every registered listener. The loop holds the
     * queue's monitor, the same one register and unregister use.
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
     * Same setup as the other constructor but with role 2. initTransfer copies the role to the
     * manager and, in background mode, to both images.
     */
    public Ab1568FotaControl(MmiConnector connectController, int role) {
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
     * Timeouts: 8000 ms on LE, 5000 ms classic. Callers that double it wait up to 16 s or 10 s.
     * Each call replaces the listener queue, dropping earlier registrations.
     */
    public final void loadDeviceConfig() {
        MmiConnector connector = this.connection;
        this.device = (LorvevelDevice) connector.device;
        this.linker = (ConnectionFactory) connector.linker;
        this.listeners = new ConcurrentLinkedQueue<>();
        if (this.isLeaProtocol()) {
            this.timeoutMs = 8000;
            this.connParams = new BleConnection(this.device.getTargetAddr());
        } else {
            this.timeoutMs = 5000;
            this.connParams = new EdrLinkCreator(this.device.getTargetAddr());
        }

    }

    /**
     * True only for a preferred LEA protocol on EARBUDS or HEADSET. LEA on any other device type
     * takes the classic path.
     */
    public final boolean isLeaProtocol() {
        if (this.device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
            DeviceType type = DeviceFlowManager.instance.deviceType;
            if (type == DeviceType.EARBUDS || type == DeviceType.HEADSET) {
                return true;
            }
        }

        return false;
    }

    public final void createManagers() {
        if (this.isLeaProtocol()) {
            LeaFotaManager leaFotaManager = new LeaFotaManager();
            leaFotaManager.logger = LorvevelLogger.getInstance();
            List statusListeners = Collections.synchronizedList(new ArrayList<>());
            leaFotaManager.statusListeners = statusListeners;
            leaFotaManager.mtuLimit = 65535;
            leaFotaManager.writeLimit = 65535;
            leaFotaManager.readLimit = 65535;
            leaFotaManager.isTws = false;
            leaFotaManager.agentImage = new FotaImage(1);
            leaFotaManager.partnerImage = new FotaImage(0);
            leaFotaManager.keepAlive = true;
            leaFotaManager.agentBattery = 255;
            leaFotaManager.partnerBattery = 255;
            leaFotaManager.selectedIndex = -1;
            leaFotaManager.responseTimeoutMs = 9000;
            leaFotaManager.retryIntervalMs = 3500;
            leaFotaManager.backgroundMode = false;
            leaFotaManager.prioritySlot = 1;
            leaFotaManager.isTransferring = false;
            leaFotaManager.versionReady = false;
            leaFotaManager.isCommitting = false;
            leaFotaManager.isActive = false;
            leaFotaManager.fotaState = FotaState.UNKNOWN;
            leaFotaManager.abortFlag = false;
            leaFotaManager.commitRetry = 0;
            leaFotaManager.batteryThreshold = 50;
            leaFotaManager.commitLock = new ReentrantLock();
            leaFotaManager.stateLock = new ReentrantLock();
            leaFotaManager.queueLock = new ReentrantLock();
            leaFotaManager.isAdaptive = false;
            leaFotaManager.role = 1;
            leaFotaManager.isPaused = false;
            LeaDataListener dataListener = new LeaDataListener(leaFotaManager, 0);
            LeaConnectionListener connectionListener = new LeaConnectionListener(leaFotaManager, 0);
            leaFotaManager.agentConnectionListener = new LeaConnectionListener(leaFotaManager, 1);
            leaFotaManager.partnerConnectionListener = new LeaConnectionListener(leaFotaManager, 2);
            leaFotaManager.agentDataListener = new LeaDataListener(leaFotaManager, 1);
            leaFotaManager.partnerDataListener = new LeaDataListener(leaFotaManager, 2);
            leaFotaManager.linker = this.linker;
            leaFotaManager.stageListeners = new LinkedList<>();
            leaFotaManager.connectParams = this.connParams;
            // Listeners are attached only if a host already exists for the target address.
            // Otherwise this manager gets no callbacks from this registration.
            DeviceHost host = this.linker.getHost(this.connParams.address);
            leaFotaManager.activeHost = host;
            if (host != null) {
                host.addConnectionListener("LorvevelLeaFotaMgr", connectionListener);
                leaFotaManager.activeHost.addDataListener("LorvevelLeaFotaMgr", dataListener);
            }
            leaFotaManager.actionQueue = new LinkedList<>();
            leaFotaManager.machineListeners = new LinkedList<>();
            this.leaMgr = leaFotaManager;
            // The contains check keeps the relay from being registered twice on the shared list.
            if (!statusListeners.contains(this.statusRelay)) {
                statusListeners.add(this.statusRelay);
            }
            this.leaMgr.stageListeners.add(this.stateRelay);

            LeaFotaManager manager = this.leaMgr;
            FotaStateMachine machine = new FotaStateMachine();
            machine.thread = new HandlerThread("LorvevelLeaFotaStateMachine");
            // The thread must be started before getLooper, which returns null for a thread that is
            // not alive.
            machine.thread.start();
            Looper looper = machine.thread.getLooper();
            machine.name = "LorvevelLeaFotaStateMachine";
            MachineHandler handler = new MachineHandler(looper);
            handler.debug = false;
            LogRecords logRecords = new LogRecords();
            logRecords.records = new Vector<>();
            logRecords.maxSize = 20;
            logRecords.oldestIndex = 0;
            logRecords.count = 0;
            handler.logRecords = logRecords;
            handler.stateStackTop = -1;
            HaltState haltState = handler.haltState = new HaltState(handler);
            QuitState quitState = handler.quitState = new QuitState(14);
            handler.stateInfo = new HashMap<>();
            handler.hasQuit = false;
            handler.deferredMessages = new ArrayList<>();
            handler.machine = machine;
            handler.addState(haltState);
            handler.addState(quitState);
            machine.handler = handler;
            machine.idleState = new LeaFlowState(machine, 4);
            machine.initState = new LeaFlowState(machine, 1);
            machine.queryState = new LeaFlowState(machine, 0);
            machine.transferState = new LeaFlowState(machine, 2);
            machine.commitState = new LeaFlowState(machine, 6);
            machine.resumeState = new LeaFlowState(machine, 5);
            machine.roleSwitchState = new RoleSwitchState(machine);
            machine.rebootState = new LeaFlowState(machine, 7);
            machine.errorState = new LeaFlowState(machine, 3);
            machine.logger = LorvevelLogger.getInstance();
            machine.isTws = false;
            MachineBridge bridge = new MachineBridge(machine);
            machine.manager = manager;
            if (!manager.machineListeners.contains(bridge)) {
                manager.machineListeners.add(bridge);
            }

            // Collect the addresses of the connected LE Audio devices
            ConnectionFactory factory = manager.linker;
            LorvevelLogger linkerLogger = (LorvevelLogger) factory.logger;
            linkerLogger.d("LorvevelLinker", "function = getLEADeviceAddress()");
            // addresses stays null unless this check returns 0. The agent host is still set up
            // below, but no partner address is collected.
            int permission = PermissionCompat.checkSelfPermission((Context) factory.context, "android.permission.BLUETOOTH_CONNECT");
            String[] addresses = null;
            if (permission == 0) {
                BluetoothLeAudio leAudio = (BluetoothLeAudio) factory.leAudio;
                if (leAudio != null && leAudio.getConnectedDevices().size() != 0) {
                    int size = ((BluetoothLeAudio) factory.leAudio).getConnectedDevices().size();
                    addresses = new String[size];
                    for (int index = 0; index < size; index++) {
                        addresses[index] = ((BluetoothDevice) ((BluetoothLeAudio) factory.leAudio).getConnectedDevices().get(index))
                                .getAddress();
                    }
                } else {
                    linkerLogger.d("LorvevelLinker", "warning = getLEADeviceAdddress() return null");
                }
            }
            String agentAddress = manager.agentAddress = manager.connectParams.address;
            DeviceHost agentHost = manager.linker.getHost(agentAddress);
            manager.agentHost = agentHost;
            if (agentHost != null) {
                agentHost.addConnectionListener("LorvevelLeaFotaMgr", manager.agentConnectionListener);
                manager.agentHost.addDataListener("LorvevelLeaFotaMgr", manager.agentDataListener);
            }
            // The partner is the connected device whose address differs from the agent's
            if (addresses != null) {
                for (int index = 0; index < addresses.length; index++) {
                    if (!addresses[index].equalsIgnoreCase(manager.agentAddress)) {
                        manager.partnerAddress = addresses[index];
                    }
                }
            }
            manager.partnerHost = manager.linker.getHost(manager.partnerAddress);
            // From here the active host is the agent host, looked up by the same connParams
            // address as the host registered above.
            manager.activeHost = manager.agentHost;
            machine.addState(machine.idleState);
            machine.addState(machine.initState);
            machine.addState(machine.queryState);
            machine.addState(machine.transferState);
            machine.addState(machine.commitState);
            machine.addState(machine.resumeState);
            machine.addState(machine.roleSwitchState);
            machine.addState(machine.rebootState);
            machine.addState(machine.errorState);
            LeaFlowState initialState = machine.idleState;
            MachineHandler machineHandler = machine.handler;
            machineHandler.initialState = initialState;
            HashMap stateInfo = machineHandler.stateInfo;
            // Size the state stacks by the deepest state hierarchy
            int maxDepth = 0;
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
            // The temp stack fills from the initial state upward, with the initial state first and
            // its ancestors after it. It is then moved onto the real stack, which starts empty at
            // top -1.
            StateNode current = (StateNode) stateInfo.get(machineHandler.initialState);
            machineHandler.tempStackCount = 0;
            while (current != null) {
                StateNode[] tempStack = machineHandler.tempStateStack;
                int count = machineHandler.tempStackCount;
                tempStack[count] = current;
                current = current.parent;
                machineHandler.tempStackCount = count + 1;
            }
            machineHandler.stateStackTop = -1;
            machineHandler.moveTempStackToStack();
            // Sent to the front of the queue so the -2 init message is handled before any message
            // already queued on the state machine thread.
            machineHandler.sendMessageAtFrontOfQueue(machineHandler.obtainMessage(-2, MachineHandler.initToken));
            this.stateMachine = machine;
        } else {
            FotaManager fotaManager = new FotaManager();
            fotaManager.logger = LorvevelLogger.getInstance();
            fotaManager.statusListeners = Collections.synchronizedList(new ArrayList<>());
            fotaManager.mtuLimit = 65535;
            fotaManager.writeLimit = 65535;
            fotaManager.readLimit = 65535;
            fotaManager.isTws = false;
            fotaManager.agentImage = new FotaImage(1);
            fotaManager.partnerImage = new FotaImage(0);
            fotaManager.keepAlive = true;
            fotaManager.agentBattery = 255;
            fotaManager.partnerBattery = 255;
            fotaManager.selectedIndex = -1;
            fotaManager.responseTimeoutMs = 9000;
            fotaManager.retryIntervalMs = 3500;
            fotaManager.backgroundMode = false;
            fotaManager.prioritySlot = 1;
            fotaManager.isTransferring = false;
            fotaManager.isRoleSwitched = false;
            fotaManager.isResumed = false;
            fotaManager.versionReady = false;
            fotaManager.isCommitting = false;
            fotaManager.isActive = false;
            fotaManager.flowState = FlowState.UNKNOWN;
            fotaManager.fotaState = FotaState.UNKNOWN;
            fotaManager.abortFlag = false;
            fotaManager.commitRetry = 0;
            fotaManager.batteryThreshold = 50;
            fotaManager.commitLock = new ReentrantLock();
            fotaManager.stateLock = new ReentrantLock();
            fotaManager.queueLock = new ReentrantLock();
            fotaManager.isAdaptive = false;
            fotaManager.role = 1;
            fotaManager.dataListener = new DataListener(0, fotaManager);
            fotaManager.connectionListener = new ConnectionListener(0, fotaManager);
            fotaManager.linker = this.linker;
            fotaManager.stageListeners = new LinkedList<>();
            fotaManager.connectParams = this.connParams;
            // Set from connParams, then from the device. Both come from getTargetAddr, so they
            // agree unless that value changed in between.
            fotaManager.setTargetAddress(this.connParams.address);
            this.classicMgr = fotaManager;
            fotaManager.setTargetAddress(this.device.getTargetAddr());
            List statusListeners = this.classicMgr.statusListeners;
            if (!statusListeners.contains(this.statusRelay)) {
                statusListeners.add(this.statusRelay);
            }
            this.classicMgr.stageListeners.add(this.stateRelay);
        }
    }

    @Override
    public final boolean applyNewFirmware(int batteryLevelThrd) {
        this.logger.d("AB1568FotaControl", "function = applyNewFirmware-begin");
        boolean result = false;

        try {
            // Takes the lock at once if free, else waits up to twice timeoutMs. If it is never
            // acquired, no commit is attempted.
            if (this.lock.tryLock() || this.lock.tryLock((long)(this.timeoutMs * 2), TimeUnit.MILLISECONDS)) {
                DeviceFlowManager.instance.isFlowRunning = true;
                this.startCommit(batteryLevelThrd);
            }
        } catch (Exception e) {
            this.logger.e(e);
            DeviceFlowManager.instance.otaStatus = FotaStatus.EXCEPTION;
        } finally {
            this.lock.unlock();
        }

        this.logger.d("AB1568FotaControl", "function = applyNewFirmware-end");
        return result;
    }

    @Override
    public final void destroy() {
        this.logger.d("AB1568FotaControl", "function = destroy-begin");
        FotaManager fotaManager = this.classicMgr;
        if (fotaManager != null) {
            fotaManager.logger.d("AirohaFotaMgr1568", "function = destroy()");
            fotaManager.stopTimer();
            fotaManager.isActive = false;
            fotaManager.stopHandler();
            fotaManager.clearTimeouts();
            DeviceHost host = fotaManager.host;
            if (host != null) {
                host.removeConnectionListener("AirohaFotaMgr1568");
                fotaManager.host.removeDataListener("AirohaFotaMgr1568");
            }
        }

        LeaFotaManager leaFotaManager = this.leaMgr;
        if (leaFotaManager != null) {
            leaFotaManager.logger.d("LorvevelLeaFotaMgr", "function = destroy()");
            leaFotaManager.stopTimer();
            leaFotaManager.isActive = false;
            leaFotaManager.stopHandler();
            leaFotaManager.clearTimeouts();
            DeviceHost host = leaFotaManager.activeHost;
            if (host != null) {
                host.removeConnectionListener("LorvevelLeaFotaMgr");
                leaFotaManager.activeHost.removeDataListener("LorvevelLeaFotaMgr");
            }
            leaFotaManager.actionQueue.clear();
            leaFotaManager.statusListeners.clear();
            leaFotaManager.machineListeners.clear();
        }

        if (this.stateMachine != null) {
            this.stateMachine = null;
        }

        this.logger.d("AB1568FotaControl", "function = destroy-end");
    }

    /**
     * Only the right-side bin path is used. Null settings clear the path. The method always
     * returns true.
     */
    public final boolean setFilePath(FotaSettings fotaSettings) {
        if (fotaSettings == null) {
            this.logger.d("AB1568FotaControl", "state = doMgrSetFilePath: fotaSettings is null");
            if (this.isLeaProtocol()) {
                this.leaMgr.binFilePath = null;
            } else {
                this.classicMgr.binFilePath = null;
            }
        } else if (this.isLeaProtocol()) {
            this.leaMgr.binFilePath = fotaSettings.getRightBinFilePath();
        } else {
            this.classicMgr.binFilePath = fotaSettings.getRightBinFilePath();
        }

        return true;
    }

    @Override
    public final void preTransferInit() {
    }

    public final void initTransfer(int batteryLevelThrd, int partialReadFlashLengthKB, boolean isBackground, boolean isAbortOn) {
        this.progress = 0;
        if (this.isLeaProtocol()) {
            FotaStateMachine machine = this.stateMachine;
            LeaFotaManager manager = machine.manager;
            manager.role = this.role;
            boolean isTws = machine.isTws = this.dualTarget;
            manager.logger.d("LorvevelLeaFotaMgr", "function = init()");
            manager.batteryThreshold = batteryLevelThrd;
            // KB to bytes, e.g. 4 becomes 4096. The field is static, so it is shared by every
            // LeaFotaManager. Values above 2097151 KB overflow int.
            LeaFotaManager.partialReadLength = partialReadFlashLengthKB * 1024;
            manager.isTws = isTws;
            manager.isTransferring = false;
            manager.versionReady = false;
            manager.isCommitting = false;
            FotaConfig.versionQueryDone = false;
            manager.isAdaptive = false;
            // Background mode gives both images the manager's role (1 or 2) and a 200 ms delay.
            // Adaptive is chosen only when isAbortOn is also set. Foreground forces role 2, Active
            // mode and no delay.
            if (isBackground) {
                FotaImage agentImage = manager.agentImage;
                int imageRole = agentImage.role = manager.role;
                FotaImage partnerImage = manager.partnerImage;
                partnerImage.role = imageRole;
                if (isAbortOn) {
                    manager.isAdaptive = true;
                    partnerImage.powerMode = agentImage.powerMode = PowerMode.Adaptive;
                } else {
                    partnerImage.powerMode = agentImage.powerMode = PowerMode.Background;
                }
                partnerImage.delayMs = 200;
                agentImage.delayMs = 200;
            } else {
                FotaImage agentImage = manager.agentImage;
                agentImage.role = 2;
                FotaImage partnerImage = manager.partnerImage;
                partnerImage.role = 2;
                PowerMode mode = agentImage.powerMode = PowerMode.Active;
                agentImage.delayMs = 0;
                partnerImage.powerMode = mode;
                partnerImage.delayMs = 0;
            }
            LeaFotaManager.currentRole = FotaRole.AGENT;
            manager.clearTaskQueue();
            manager.sendEvent(FotaEvent.Initialize);
        } else {
            this.classicMgr.setTargetAddress(this.device.getTargetAddr());
            FotaManager manager = this.classicMgr;
            manager.role = this.role;
            boolean isTws = this.dualTarget;
            manager.logger.d("AirohaFotaMgr1568", "function = start()");
            manager.batteryThreshold = batteryLevelThrd;
            manager.commitRetry = 0;
            manager.flowState = FlowState.UNKNOWN;
            manager.fotaState = FotaState.UNKNOWN;
            // Static and shared by every FotaManager, like packetDelayMs below. Example: 8 KB
            // becomes 8192 bytes.
            FotaManager.partialReadLength = partialReadFlashLengthKB * 1024;
            manager.isTws = isTws;
            manager.isTransferring = false;
            manager.isResumed = false;
            manager.isRoleSwitched = false;
            manager.versionReady = false;
            manager.isCommitting = false;
            FotaConfig.versionQueryDone = false;
            manager.isAdaptive = false;
            // Unlike the LE path, classic background mode also sets the manager's background flag,
            // priority slot 3 and the shared 200 ms packet delay. Foreground resets them to false,
            // 0 and 0.
            if (isBackground) {
                FotaImage agentImage = manager.agentImage;
                int imageRole = agentImage.role = manager.role;
                FotaImage partnerImage = manager.partnerImage;
                partnerImage.role = imageRole;
                if (isAbortOn) {
                    manager.isAdaptive = true;
                    partnerImage.powerMode = agentImage.powerMode = PowerMode.Adaptive;
                } else {
                    partnerImage.powerMode = agentImage.powerMode = PowerMode.Background;
                }
                partnerImage.delayMs = 200;
                agentImage.delayMs = 200;
                manager.backgroundMode = true;
                manager.prioritySlot = 3;
                BaseFotaStage.packetDelayMs = 200;
            } else {
                FotaImage agentImage = manager.agentImage;
                agentImage.role = 2;
                FotaImage partnerImage = manager.partnerImage;
                partnerImage.role = 2;
                PowerMode mode = agentImage.powerMode = PowerMode.Active;
                agentImage.delayMs = 0;
                partnerImage.powerMode = mode;
                partnerImage.delayMs = 0;
                manager.backgroundMode = false;
                manager.prioritySlot = 0;
                BaseFotaStage.packetDelayMs = 0;
            }
            manager.clearTaskQueue();
            manager.isActive = true;
            // The flow starts immediately only when the target is already connected. Otherwise
            // this only creates a host with the connection listener and attaches both listeners
            // under the same tag; no flow is started here.
            if (manager.linker.isConnected(manager.targetAddress)) {
                manager.startFlow();
            } else {
                HashMap map = new HashMap<>();
                map.put("AirohaFotaMgr1568", manager.connectionListener);
                ConnectParams params = manager.connectParams;
                manager.targetAddress = params.address;
                if (params.protocolType == ProtocolType.GATT_LE) {
                    manager.host = manager.linker.createHost((BleConnection) params, map);
                } else {
                    manager.host = manager.linker.createHost((EdrLinkCreator) params, map);
                }
                DeviceHost host = manager.host;
                if (host != null) {
                    host.addConnectionListener("AirohaFotaMgr1568", manager.connectionListener);
                    manager.host.addDataListener("AirohaFotaMgr1568", manager.dataListener);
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
            if (this.lock.tryLock() || this.lock.tryLock((long)this.timeoutMs, TimeUnit.MILLISECONDS)) {
                synchronized(this.flowLock) {
                    this.fotaInfo = null;
                    this.targetAddress = null;
                    this.firmwarePath = null;
                    this.queryFwVersions();
                    this.logger.d("AB1568FotaControl", "state = FlowLock with timeout 5s");
                    // wait releases only flowLock's monitor; the main lock stays held for up to
                    // timeoutMs (5000 classic, 8000 LE), so other locked calls queue behind this
                    // one.
                    this.flowLock.wait((long)this.timeoutMs);
                }
            }
        } catch (Exception e) {
            this.logger.e(e);
            DeviceFlowManager.instance.otaStatus = FotaStatus.EXCEPTION;
        } finally {
            this.lock.unlock();
        }

        this.logger.d("AB1568FotaControl", "function = requestDFUInfo-end");
        return this.fotaInfo;
    }

    @Override
    public final FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum mode) {
        // Any target other than Single selects dual-target mode.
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
        return null;
    }

    /**
     * Clears the task queue first so stale tasks do not run. Dual target queues the agent query,
     * then the partner query. Single queues the agent only.
     */
    public final void queryFwVersions() {
        if (this.isLeaProtocol()) {
            if (this.dualTarget) {
                LeaFotaManager manager = this.leaMgr;
                manager.versionReady = false;
                manager.logger.d("LorvevelLeaFotaMgr", "function = getTwsFwVersion()");
                manager.clearTaskQueue();
                FotaConfig.versionQueryDone = false;
                manager.taskQueue.offer(new FwVersionQuery(manager, FotaRole.AGENT.getId(), 0));
                manager.taskQueue.offer(new FwVersionQuery(manager, FotaRole.PARTNER.getId(), 0));
                manager.processNextTask();
            } else {
                LeaFotaManager manager = this.leaMgr;
                manager.versionReady = false;
                manager.logger.d("LorvevelLeaFotaMgr", "function = getSingleFwVersion()");
                manager.clearTaskQueue();
                FotaConfig.versionQueryDone = false;
                manager.taskQueue.offer(new FwVersionQuery(manager, FotaRole.AGENT.getId(), 0));
                manager.processNextTask();
            }
        } else if (this.dualTarget) {
            FotaManager manager = this.classicMgr;
            manager.versionReady = false;
            manager.logger.d("AirohaFotaMgr1568", "function = getTwsFwVersion()");
            manager.clearTaskQueue();
            FotaConfig.versionQueryDone = false;
            manager.taskQueue.offer(new FwVersionQuery(manager, FotaRole.AGENT.getId(), 0));
            manager.taskQueue.offer(new FwVersionQuery(manager, FotaRole.PARTNER.getId(), 0));
            manager.processNextTask();
        } else {
            FotaManager manager = this.classicMgr;
            manager.versionReady = false;
            manager.logger.d("AirohaFotaMgr1568", "function = getSingleFwVersion()");
            manager.clearTaskQueue();
            FotaConfig.versionQueryDone = false;
            manager.taskQueue.offer(new FwVersionQuery(manager, FotaRole.AGENT.getId(), 0));
            manager.processNextTask();
        }

    }

    public final void cancelFlow() {
        if (this.isLeaProtocol()) {
            LeaFotaManager manager = this.leaMgr;
            manager.logger.d("LorvevelLeaFotaMgr", "function = cancel()");
            manager.stopTimer();
            // The abort covers both sides when the last initTransfer enabled dual target.
            manager.abort(manager.isTws);
        } else {
            FotaManager manager = this.classicMgr;
            manager.logger.d("AirohaFotaMgr1568", "function = cancel()");
            manager.stopTimer();
            manager.abort(manager.isTws);
        }

    }

    public final void startCommit(int batteryLevelThrd) {
        if (this.isLeaProtocol()) {
            LeaFotaManager manager = this.leaMgr;
            ReentrantLock commitLock = manager.commitLock;
            String message = LogHelper.concat(batteryLevelThrd, "function = startCommitProcess: batteryThrd: ");
            LorvevelLogger managerLogger = manager.logger;
            managerLogger.d("LorvevelLeaFotaMgr", message);
            try {
                // The commit lock wait is a fixed 5 s, independent of timeoutMs.
                if (commitLock.tryLock() || commitLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                    // Timers, handler and timeouts are stopped first so pending transfer work
                    // cannot run once the commit begins.
                    manager.stopTimer();
                    manager.stopHandler();
                    manager.clearTimeouts();
                    manager.activeHost.setOwner("LorvevelFOTA");
                    manager.commitRetry = 0;
                    manager.isCommitting = true;
                    // isTws was set from dualTarget by initTransfer, so the commit variant follows
                    // the last requested target.
                    if (manager.isTws) {
                        manager.commitTws(batteryLevelThrd);
                    } else {
                        manager.commitSingle(batteryLevelThrd);
                    }
                    LeaFotaManager.currentRole = FotaRole.AGENT;
                    // On LE the state machine is driven by an event after the commit call. The
                    // classic branch sends none.
                    manager.sendEvent(FotaEvent.Commit);
                }
            } catch (Exception e) {
                managerLogger.e(e);
            } finally {
                commitLock.unlock();
            }
        } else {
            FotaManager manager = this.classicMgr;
            ReentrantLock commitLock = manager.commitLock;
            String message = LogHelper.concat(batteryLevelThrd, "function = startCommitProcess: batteryThrd: ");
            LorvevelLogger managerLogger = manager.logger;
            managerLogger.d("AirohaFotaMgr1568", message);
            try {
                if (commitLock.tryLock() || commitLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                    manager.stopTimer();
                    manager.stopHandler();
                    manager.clearTimeouts();
                    manager.host.setOwner("LorvevelFOTA");
                    manager.commitRetry = 0;
                    manager.isCommitting = true;
                    if (manager.isTws) {
                        manager.commitTws(batteryLevelThrd);
                    } else {
                        // Only the single-target classic commit sets the Commit state here. The
                        // TWS branch leaves fotaState unchanged.
                        manager.fotaState = FotaState.Commit;
                        manager.commitSingle(batteryLevelThrd);
                    }
                    FotaManager.currentRole = FotaRole.AGENT;
                }
            } catch (Exception e) {
                managerLogger.e(e);
            } finally {
                commitLock.unlock();
            }
        }

    }

    @Override
    public final boolean startDataTransfer(FotaSettings fotaSettings, LorvevelFOTAStatusListener statusListener) {
        this.logger.d("AB1568FotaControl", "function = startDataTransfer-begin");
        // fotaSettings is read here, outside the try, so a null value throws to the caller instead
        // of setting EXCEPTION.
        this.logger.d("AB1568FotaControl", "variable = FotaMode: " + fotaSettings.getFotaMode());
        this.logger.d("AB1568FotaControl", "variable = BatteryLevelThrd: " + fotaSettings.getBatteryLevelThrd());

        try {
            if (this.lock.tryLock() || this.lock.tryLock((long)(this.timeoutMs * 2), TimeUnit.MILLISECONDS)) {
                DeviceFlowManager deviceFlowManager = DeviceFlowManager.instance;
                // Replaces the single direct listener. It is notified in addition to the
                // registered ones, so a listener that is also registered receives each event
                // twice.
                this.statusListener = statusListener;
                this.dualTarget = fotaSettings.getFotaTarget() == FotaSettings.FotaTargetEnum.Dual;
                boolean bgMode = false;
                boolean adaptiveMode = false;
                // Background maps to background only. Adaptive maps to background plus the
                // adaptive flag, which is passed as isAbortOn. Any other mode runs in the
                // foreground.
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
                deviceFlowManager.isFlowRunning = true;
                deviceFlowManager.otaStatus = FotaStatus.STATUS_STARTED;
                // The status runnable runs on the main looper of the linker's context, not on the
                // calling thread.
                Handler postHandler = new Handler(((Context) ((ConnectionFactory) this.connection.linker).context).getMainLooper());
                postHandler.post(new FotaStatusRunnable(this));
            }
        } catch (Exception e) {
            this.logger.e(e);
            DeviceFlowManager deviceFlowManager = DeviceFlowManager.instance;
            deviceFlowManager.otaStatus = FotaStatus.EXCEPTION;
            deviceFlowManager.isFlowRunning = false;
        } finally {
            this.lock.unlock();
        }

        this.logger.d("AB1568FotaControl", "function = startDataTransfer-end");
        // Returns the shared flag: false after an exception here, and its previous value if the
        // lock was never acquired.
        return DeviceFlowManager.instance.isFlowRunning;
    }

    @Override
    public final FotaStatus getOTAStatus() {
        return DeviceFlowManager.instance.otaStatus;
    }

    @Override
    public final int getCurrentProgress() {
        return this.progress;
    }

    @Override
    public final boolean stopDataTransfer() {
        this.logger.d("AB1568FotaControl", "function = stopDataTransfer-begin");
        boolean state;
        synchronized(this.flowLock) {
            this.logger.d("AB1568FotaControl", "state = notify FlowLock");
            // Notify before taking the main lock: a requestDFUInfo wait holds that lock, so waking
            // it first lets it release the lock, and the tryLock below does not sit out the full
            // wait.
            this.flowLock.notify();
            state = false;
        }

        try {
            if (this.lock.tryLock() || this.lock.tryLock((long)(this.timeoutMs * 2), TimeUnit.MILLISECONDS)) {
                this.cancelFlow();
                state = true;
            }
        } catch (Exception e) {
            this.logger.e(e);
            DeviceFlowManager.instance.otaStatus = FotaStatus.EXCEPTION;
        } finally {
            this.lock.unlock();
        }

        this.logger.d("AB1568FotaControl", "function = stopDataTransfer-end");
        return state;
    }

    @Override
    public final LorvevelDevice getDevice() {
        return this.device;
    }
}
