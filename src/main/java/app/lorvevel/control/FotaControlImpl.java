/*
 * Provides firmware-update control for one device on top of RaceFotaManager. The constructor
 * configures the manager, attaches it to the device link obtained from the ConnectionFactory and
 * registers listener adapters in the shared FotaListenerRegistry. requestDFUInfo sends a version
 * query and blocks on flowLockObject for up to 5 s, then returns whatever fotaInfo holds.
 * stopDataTransfer notifies that monitor before it cancels the transfer. startDataTransfer records
 * the caller's status listener, which notifyProgress and notifyStatus call ahead of listeners
 * added through registerOTAStatusListener.
 */
package app.lorvevel.control;

import android.content.Context;
import android.os.Handler;

import app.fota.race.stage.FwVersionCommand;
import app.device.ConnectionFactory;
import lorvevel.fota.FotaListenerRegistry;
import app.fota.race.RaceFotaManager;
import state.FotaMode;
import flow.FlowState;
import flow.FotaState;
import app.fota.HostConnectionListener;
import app.fota.HostPacketDispatcher;
import app.fota.IntPair;
import connection.BleConnection;
import connection.ConnectParams;
import connection.ConnectionMode;
import connection.EdrLinkCreator;
import app.lorvevel.mmi.LorvevelMmiConnector;
import state.SingleFotaParams;
import protocol.BtUuids;
import protocol.ProtocolType;
import app.fota.race.RaceState;
import role.FotaRole;
import app.gartevik.DeviceLink;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.RofsInfo;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.FotaStatus;

import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Drives a firmware update through the single RaceFotaManager built in the constructor. Public
 * calls serialize on lock: each takes it at once if free, otherwise waits up to 10 s. The update
 * status lives in DeviceFlowManager.INSTANCE, which other code shares, not in this object.
 */
public final class FotaControlImpl implements LorvevelFOTAControl {
    /**
     * Monitor that requestDFUInfo waits on and stopDataTransfer notifies.
     */
    public final Object flowLockObject;
    /**
     * Cleared together with rightVersion and fotaInfo at the start of each requestDFUInfo.
     */
    public String leftVersion;
    public final RaceFotaManager flowManager;
    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    /**
     * Taken by applyNewFirmware, requestDFUInfo, startDataTransfer and stopDataTransfer; destroy,
     * the getters and the listener-registration methods run without it.
     */
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * Reset to null by requestDFUInfo before each query and returned after the wait, so it stays
     * null if nothing sets it within the 5 s.
     */
    public FotaInfo fotaInfo;
    public boolean flowPending = false;
    /**
     * Returned by getCurrentProgress; no method shown here writes it, so it keeps its initial 0
     * unless set from outside.
     */
    public int progress = 0;
    public String rightVersion;
    /**
     * Listeners from registerOTAStatusListener; add, remove and both broadcasts all synchronize on
     * the queue itself.
     */
    public final ConcurrentLinkedQueue statusListeners;
    public boolean dataTransferActive = false;
    /**
     * Listener passed to the latest startDataTransfer; it is notified before the registered ones
     * and is kept outside statusListeners.
     */
    public LorvevelFOTAControl.LorvevelFOTAStatusListener fotaStatusListener;
    /**
     * Chooses a dual or single version query in requestDFUInfo and is passed to the manager by
     * startDataTransfer; it starts as true.
     */
    public boolean dualTarget = true;
    public final LorvevelMmiConnector config;
    public final LorvevelDevice device;

    /**
     * Calls the transfer's listener first, then each registered listener while holding the queue's
     * monitor, so register and unregister calls block until the broadcast ends.
     */
    public static void notifyProgress(FotaControlImpl control, int i) {
        LorvevelFOTAControl.LorvevelFOTAStatusListener lorvevelFOTAStatusListener = control.fotaStatusListener;
        if (lorvevelFOTAStatusListener != null) {
            lorvevelFOTAStatusListener.onFotaProgressChanged(i);
        }
        synchronized (control.statusListeners) {
            ConcurrentLinkedQueue<LorvevelFOTAControl.LorvevelFOTAStatusListener> concurrentLinkedQueue = control.statusListeners;
            Iterator<LorvevelFOTAControl.LorvevelFOTAStatusListener> it = concurrentLinkedQueue.iterator();
            while (it.hasNext()) {
                it.next().onFotaProgressChanged(i);
            }
        }
    }

    /**
     * Same fan-out order and locking as notifyProgress, applied to status changes.
     */
    public static void notifyStatus(FotaControlImpl control, FotaStatus fotaStatus) {
        LorvevelFOTAControl.LorvevelFOTAStatusListener lorvevelFOTAStatusListener = control.fotaStatusListener;
        if (lorvevelFOTAStatusListener != null) {
            lorvevelFOTAStatusListener.onFotaStatusChanged(fotaStatus);
        }
        synchronized (control.statusListeners) {
            ConcurrentLinkedQueue<LorvevelFOTAControl.LorvevelFOTAStatusListener> concurrentLinkedQueue = control.statusListeners;
            Iterator<LorvevelFOTAControl.LorvevelFOTAStatusListener> it = concurrentLinkedQueue.iterator();
            while (it.hasNext()) {
                it.next().onFotaStatusChanged(fotaStatus);
            }
        }
    }

    @Override
    public final void postTransferCleanup() {
    }

    @Override
    public final boolean applyNewFirmware(int i) {
        ReentrantLock reentrantLock = this.lock;
        LorvevelLogger lorvevelLogger = this.logger;
        lorvevelLogger.d("AB155xFotaControl", "function = applyNewFirmware-begin");
        try {
            // tryLock() takes a free lock at once; otherwise the timed tryLock waits up to 10000
            // ms and can throw InterruptedException, which the catch below handles. If both
            // attempts fail, the apply is skipped.
            if (reentrantLock.tryLock() || reentrantLock.tryLock(10000L, TimeUnit.MILLISECONDS)) {
                DeviceFlowManager.INSTANCE.ready = true;
                this.flowManager.applyNewFirmware(i);
            }
        } catch (Exception e) {
            lorvevelLogger.e(e);
            DeviceFlowManager.INSTANCE.fotaStatus = FotaStatus.EXCEPTION;
        } finally {
            // Unlock only when this thread holds the lock: the tryLock may have failed, and
            // unlocking an unheld ReentrantLock throws IllegalMonitorStateException.
            if (reentrantLock.isHeldByCurrentThread()) {
                reentrantLock.unlock();
            }
        }
        lorvevelLogger.d("AB155xFotaControl", "function = applyNewFirmware-end");
        // Returns true in every case; a caught exception shows up only as EXCEPTION in
        // getOTAStatus.
        return true;
    }

    @Override
    public final void destroy() {
        this.logger.d("AB155xFotaControl", "function = destroy-begin");
        RaceFotaManager raceFotaManager = this.flowManager;
        raceFotaManager.logger.d("LorvevelFotaMgrEx", "destroy()");
        raceFotaManager.logger.e("LorvevelRaceFotaMgr", "destroy()");
        try {
            // Stops the manager's activity. An exception in this block is logged, and teardown
            // continues with the registries below.
            raceFotaManager.flowActive = false;
            raceFotaManager.cancelTimer();
            raceFotaManager.clearQueue();
            raceFotaManager.resetState();
            DeviceLink hostLink = raceFotaManager.hostLink;
            if (hostLink != null) {
                // Uses the same tag the constructor registered both link listeners under.
                hostLink.removeHostListener("LorvevelRaceFotaMgr");
                raceFotaManager.hostLink.removeDataListener("LorvevelRaceFotaMgr");
            }
        } catch (Exception e) {
            raceFotaManager.logger.e(e);
        }
        FotaListenerRegistry listenerRegistry = raceFotaManager.callbacks;
        synchronized (listenerRegistry) {
            // Removes only the manager's own adapter entry from its callback registry.
            listenerRegistry.listeners.remove("LorvevelFotaMgrEx");
        }
        FotaListenerRegistry statusRegistry = raceFotaManager.statusListenerRegistry;
        synchronized (statusRegistry) {
            // Clears every entry in the status registry, which is the process-wide
            // FotaListenerRegistry.instance. This removes the relay the constructor stored under
            // AB155xFotaControl along with any other entries.
            statusRegistry.listeners.clear();
            statusRegistry.logger.d("LorvevelFotaExListenerMgr", "ListenerMap: cleared");
        }
        this.logger.d("AB155xFotaControl", "function = destroy-end");
    }

    @Override
    public final int getCurrentProgress() {
        return this.progress;
    }

    @Override
    public final LorvevelDevice getDevice() {
        return this.device;
    }

    @Override
    public final FotaStatus getOTAStatus() {
        // Read from the shared DeviceFlowManager.INSTANCE, so any writer of that singleton changes
        // what this returns.
        return DeviceFlowManager.INSTANCE.fotaStatus;
    }

    @Override
    public final void preTransferInit() {
    }

    @Override
    public final void registerOTAStatusListener(LorvevelFOTAControl.LorvevelFOTAStatusListener lorvevelFOTAStatusListener) {
        LorvevelLogger lorvevelLogger = this.logger;
        lorvevelLogger.d("AB155xFotaControl", "function = registerOTAStatusListener-begin");
        synchronized (this.statusListeners) {
            // Registering a listener that is already present is a no-op, so each listener is
            // called once per event.
            if (!this.statusListeners.contains(lorvevelFOTAStatusListener)) {
                this.statusListeners.add(lorvevelFOTAStatusListener);
            }
        }
        lorvevelLogger.d("AB155xFotaControl", "function = registerOTAStatusListener-end");
    }

    @Override
    public final FotaInfo requestDFUInfo() {
        ReentrantLock reentrantLock = this.lock;
        LorvevelLogger lorvevelLogger = this.logger;
        lorvevelLogger.d("AB155xFotaControl", "function = requestDFUInfo-begin");
        try {
            if (reentrantLock.tryLock() || reentrantLock.tryLock(10000L, TimeUnit.MILLISECONDS)) {
                synchronized (this.flowLockObject) {
                    // Clearing first means a reply that never arrives yields null instead of the
                    // previous result.
                    this.fotaInfo = null;
                    this.leftVersion = null;
                    this.rightVersion = null;
                    if (this.dualTarget) {
                        this.flowManager.getDualFwVersion();
                    } else {
                        RaceFotaManager raceFotaManager = this.flowManager;
                        raceFotaManager.logger.d("LorvevelRaceFotaMgr", "getSingleFwVersion");
                        // The single-target path resets the manager's waiting flag, queue and
                        // RaceState.pending, queues one FwVersionCommand for the agent role and
                        // starts processing.
                        raceFotaManager.waitingResponse = false;
                        raceFotaManager.clearQueue();
                        RaceState.pending = false;
                        raceFotaManager.stageQueue.offer(new FwVersionCommand(raceFotaManager, FotaRole.AGENT.getId(), 0));
                        raceFotaManager.processQueue();
                    }
                    lorvevelLogger.d("AB155xFotaControl", "state = FlowLock with timeout 5s");
                    // wait releases flowLockObject while it blocks, for at most 5000 ms, and
                    // returns early on notify, for example from stopDataTransfer. lock stays held
                    // the whole time, so other locked calls wait meanwhile.
                    this.flowLockObject.wait(5000L);
                }
            }
        } catch (Exception e) {
            lorvevelLogger.e(e);
            DeviceFlowManager.INSTANCE.fotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (reentrantLock.isHeldByCurrentThread()) {
                reentrantLock.unlock();
            }
        }
        lorvevelLogger.d("AB155xFotaControl", "function = requestDFUInfo-end");
        // Read after the lock is released. It is null if the wait ended before anything set it, or
        // if the lock was not acquired within 10 s.
        return this.fotaInfo;
    }

    @Override
    public final FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum fotaTargetEnum) {
        // Single selects the single-target query and every other value selects dual; the choice
        // stays in dualTarget for later calls.
        switch (fotaTargetEnum) {
            case Single:
                this.dualTarget = false;
                break;
            default:
                this.dualTarget = true;
                break;
        }
        return requestDFUInfo();
    }

    @Override
    public final RofsInfo requestROFSVersion(FotaSettings.FotaTargetEnum fotaTargetEnum) {
        // Always returns null.
        return null;
    }

    @Override
    public final boolean startDataTransfer(FotaSettings fotaSettings, LorvevelFOTAControl.LorvevelFOTAStatusListener lorvevelFOTAStatusListener) {
        ConnectParams edrLinkCreator;
        this.logger.d("AB155xFotaControl", "function = startDataTransfer-begin");
        this.logger.d("AB155xFotaControl", "variable = isBackgroundFOTA: " + fotaSettings.isBackgroundFOTA());
        this.logger.d("AB155xFotaControl", "variable = BatteryLevelThrd: " + fotaSettings.getBatteryLevelThrd());
        boolean started = false;
        try {
            // Same immediate-then-10 s lock acquisition as applyNewFirmware; if both attempts
            // fail, nothing is configured and false is returned.
            if (this.lock.tryLock() || this.lock.tryLock(10000L, TimeUnit.MILLISECONDS)) {
                DeviceFlowManager peqSession = DeviceFlowManager.INSTANCE;
                this.dataTransferActive = false;
                this.fotaStatusListener = lorvevelFOTAStatusListener;
                String rightBinFilePath = fotaSettings.getRightBinFilePath();
                String leftBinFilePath = fotaSettings.getLeftBinFilePath();
                RaceFotaManager raceFotaManager = this.flowManager;
                raceFotaManager.rightBinFilePath = rightBinFilePath;
                raceFotaManager.leftBinFilePath = leftBinFilePath;
                // BLE-preferred devices get a BleConnection and all others an EdrLinkCreator, both
                // for the device's target address.
                if (this.device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) {
                    edrLinkCreator = new BleConnection(this.device.getTargetAddr());
                } else {
                    edrLinkCreator = new EdrLinkCreator(this.device.getTargetAddr());
                }
                // Only Dual gives true here, whereas in requestDFUInfo(target) every value other
                // than Single means dual.
                this.dualTarget = fotaSettings.getFotaTarget() == FotaSettings.FotaTargetEnum.Dual;
                this.flowManager.startDataTransfer(edrLinkCreator, fotaSettings.getBatteryLevelThrd(), fotaSettings.isBackgroundFOTA(), this.dualTarget);
                // The shared session is marked ready and STARTED only after the manager call
                // returns without throwing.
                peqSession.ready = true;
                peqSession.fotaStatus = FotaStatus.STATUS_STARTED;
                // The ConnectionFactory cast repeats the constructor's requirement.
                // FotaStatusRunnable runs on the main looper of the factory's Context, not on the
                // calling thread.
                new Handler(((ConnectionFactory) this.config.connector).context.getMainLooper()).post(new FotaStatusRunnable(this));
                started = true;
            }
        } catch (Exception e) {
            this.logger.e(e);
            DeviceFlowManager peqSession2 = DeviceFlowManager.INSTANCE;
            peqSession2.fotaStatus = FotaStatus.EXCEPTION;
            // An exception leaves the session not ready with status EXCEPTION, and started stays
            // false.
            peqSession2.ready = false;
        } finally {
            if (this.lock.isHeldByCurrentThread()) {
                this.lock.unlock();
            }
        }
        this.logger.d("AB155xFotaControl", "function = startDataTransfer-end");
        // True after a successful start; false after an exception or if the lock was never
        // acquired.
        return started;
    }

    @Override
    public final boolean stopDataTransfer() {
        boolean z;
        this.logger.d("AB155xFotaControl", "function = stopDataTransfer-begin");
        // Wakes a requestDFUInfo caller blocked on flowLockObject before taking lock, so that
        // caller releases lock instead of holding it for the rest of its 5 s wait. notify wakes at
        // most one waiter.
        synchronized (this.flowLockObject) {
            this.logger.d("AB155xFotaControl", "state = notify FlowLock");
            this.flowLockObject.notify();
            z = false;
        }
        try {
            if (this.lock.tryLock() || this.lock.tryLock(10000L, TimeUnit.MILLISECONDS)) {
                this.flowManager.cancelDataTransfer();
                // True only once cancelDataTransfer has been called under the lock.
                z = true;
            }
        } catch (Exception e) {
            this.logger.e(e);
            DeviceFlowManager.INSTANCE.fotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (this.lock.isHeldByCurrentThread()) {
                this.lock.unlock();
            }
        }
        this.logger.d("AB155xFotaControl", "function = stopDataTransfer-end");
        return z;
    }

    @Override
    public final void unregisterOTAStatusListener(LorvevelFOTAControl.LorvevelFOTAStatusListener lorvevelFOTAStatusListener) {
        LorvevelLogger lorvevelLogger = this.logger;
        lorvevelLogger.d("AB155xFotaControl", "function = unregisterOTAStatusListener-begin");
        synchronized (this.statusListeners) {
            // Removing a listener that is not registered is a no-op.
            if (this.statusListeners.contains(lorvevelFOTAStatusListener)) {
                this.statusListeners.remove(lorvevelFOTAStatusListener);
            }
        }
        lorvevelLogger.d("AB155xFotaControl", "function = unregisterOTAStatusListener-end");
    }

    /**
     * Requires mmiConnector.device to be an LorvevelDevice and mmiConnector.connector to be a
     * ConnectionFactory, otherwise the casts throw.
     */
    public FotaControlImpl(LorvevelMmiConnector mmiConnector) {
        FotaStatusRelay statusRelay = new FotaStatusRelay(this);
        this.flowLockObject = new Object();
        this.config = mmiConnector;
        this.device = (LorvevelDevice) mmiConnector.device;
        ConnectionFactory connectionFactory = (ConnectionFactory) mmiConnector.connector;
        this.statusListeners = new ConcurrentLinkedQueue<>();
        if (this.device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) {
            this.device.getTargetAddr();
            ProtocolType protocolType = ProtocolType.SPP;
            ConnectionMode connectionMode = ConnectionMode.AUTO;
            UUID uuid = BtUuids.DEFAULT_UUID;
        } else {
            this.device.getTargetAddr();
            ProtocolType protocolType2 = ProtocolType.SPP;
            UUID uuid2 = BtUuids.DEFAULT_UUID;
        }
        // The manager uses this one address both for its link lookup and as its targetAddress.
        String targetAddr = this.device.getTargetAddr();
        RaceFotaManager raceFotaManager = new RaceFotaManager();
        LorvevelLogger lorvevelLogger = LorvevelLogger.getInstance();
        raceFotaManager.logger = lorvevelLogger;
        this.flowManager = raceFotaManager;
        raceFotaManager.callbacks = FotaListenerRegistry.getInstance();
        raceFotaManager.agentPartition = 65535;
        raceFotaManager.partnerPartition = 65535;
        raceFotaManager.sparePartition = 65535;
        raceFotaManager.partitionQueried = false;
        SingleFotaParams commandParams = new SingleFotaParams();
        FotaMode msgType = FotaMode.Fota;
        commandParams.retryLimit = 4;
        commandParams.threshold = 70;
        commandParams.delayMs = 0;
        raceFotaManager.commandParams = commandParams;
        IntPair intPair = new IntPair();
        intPair.first = 50;
        intPair.second = 0;
        raceFotaManager.retryDelay = intPair;
        raceFotaManager.enabled = true;
        raceFotaManager.maxRetry = 255;
        raceFotaManager.retryCount = 0;
        raceFotaManager.packetIndex = 0;
        raceFotaManager.lastIndex = -1;
        raceFotaManager.responseTimeout = 9000;
        raceFotaManager.commandInterval = 350;
        raceFotaManager.paused = false;
        raceFotaManager.stepSize = 1;
        raceFotaManager.aborted = false;
        raceFotaManager.completed = false;
        raceFotaManager.committed = false;
        raceFotaManager.waitingResponse = false;
        raceFotaManager.applied = false;
        raceFotaManager.queueLock = new ReentrantLock();
        raceFotaManager.fotaLock = new ReentrantLock();
        raceFotaManager.timerLock = new ReentrantLock();
        raceFotaManager.stage = 0;
        raceFotaManager.role = FotaRole.AGENT;
        raceFotaManager.flowActive = false;
        HostPacketDispatcher hostPacketDispatcher = new HostPacketDispatcher(8, raceFotaManager);
        HostConnectionListener hostConnectionListener = new HostConnectionListener(8, raceFotaManager);
        raceFotaManager.hostStateListener = hostConnectionListener;
        raceFotaManager.targetAddress = targetAddr;
        raceFotaManager.connectionFactory = connectionFactory;
        // Both listeners are registered on this link under the tag LorvevelRaceFotaMgr, which
        // destroy later removes.
        DeviceLink physicalLink = connectionFactory.getDeviceLink(targetAddr);
        raceFotaManager.hostLink = physicalLink;
        raceFotaManager.context = connectionFactory.context;
        boolean b = physicalLink.registerConnectionListener("LorvevelRaceFotaMgr", hostConnectionListener);
        LorvevelLogger lorvevelLogger2 = raceFotaManager.logger;
        // A failed registration is only logged; construction continues without that listener.
        if (!b) {
            lorvevelLogger2.e("LorvevelRaceFotaMgr", "failed to addHostStateListener");
        }
        if (!raceFotaManager.hostLink.addDataListener("LorvevelRaceFotaMgr", hostPacketDispatcher)) {
            lorvevelLogger2.e("LorvevelRaceFotaMgr", "failed to addHostDataListener");
        }
        // Creates the registry singleton under LOCK if it is absent, so concurrent constructors
        // end up sharing one instance.
        synchronized (FotaListenerRegistry.LOCK) {
            if (FotaListenerRegistry.instance == null) {
                FotaListenerRegistry registry = new FotaListenerRegistry();
                registry.logger = LorvevelLogger.getInstance();
                registry.listeners = new ConcurrentHashMap<>();
                FotaListenerRegistry.instance = registry;
            }
        }
        FotaListenerRegistry statusRegistry = FotaListenerRegistry.instance;
        raceFotaManager.statusListenerRegistry = statusRegistry;
        raceFotaManager.fotaState = FotaState.UNKNOWN;
        raceFotaManager.fotaPhase = FlowState.UNKNOWN;
        // The manager's own adapter goes under LorvevelFotaMgrEx, the tag destroy removes from
        // callbacks.
        raceFotaManager.addListener("LorvevelFotaMgrEx", new FotaListenerAdapter(0, raceFotaManager));
        synchronized (statusRegistry) {
            if (!statusRegistry.listeners.contains("AB155xFotaControl")) {
                statusRegistry.logger.d("LorvevelFotaExListenerMgr", "addListener: tag = ".concat("AB155xFotaControl"));
                // put replaces any relay an earlier instance stored under this tag, so the shared
                // registry keeps the newest instance's relay.
                statusRegistry.listeners.put("AB155xFotaControl", statusRelay);
            }
        }
        // A second adapter, built around this object, is added under the class's tag next to the
        // manager's own adapter.
        raceFotaManager.addListener("AB155xFotaControl", new FotaListenerAdapter(1, this));
    }
}
