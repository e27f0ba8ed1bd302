/*
 * Wraps a firmware-update manager so that one device can be driven through the FOTA control
 * interface. The constructor builds and configures that manager, attaches it to the device's link
 * and registers listeners in a shared registry. Start, stop, version queries and commit all take
 * one ReentrantLock with a timed wait. The query methods then also block on a separate monitor for
 * up to 5 s and return whatever result field is set when the wait ends. Status and progress go out
 * through the static notify helpers to one direct listener and then to a queue of registered
 * listeners, while overall status lives in the DeviceFlowManager singleton.
 */
package app.lorvevel.control;

import android.content.Context;
import android.os.Handler;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.RofsInfo;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.FotaStatus;

import connection.BleConnection;
import connection.ConnectParams;
import connection.ConnectionMode;
import connection.EdrLinkCreator;
import app.fota.HostConnectionListener;
import app.fota.HostPacketDispatcher;
import app.gartevik.DeviceLink;
import lorvevel.fota.LorvevelFotaManager;
import lorvevel.fota.FotaListenerRegistry;
import app.lorvevel.mmi.LorvevelMmiConnector;
import protocol.BtUuids;
import protocol.ProtocolType;
import role.FotaRole;
import state.DualAction;
import state.DualFotaParams;
import state.FotaEvents;
import state.FotaMode;
import state.SingleAction;
import state.SingleFotaInfo;
import state.SingleFotaParams;
import app.device.ConnectionFactory;

import java.io.File;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class Lorvevel1562FotaControl implements LorvevelFOTAControl {

    public final LorvevelMmiConnector connectionContext;
    public final LorvevelDevice device;
    /**
     * Holds LorvevelFOTAStatusListener objects; every add, remove and iteration also synchronizes
     * on this queue, so register and unregister wait until a fan-out in progress finishes.
     */
    public final ConcurrentLinkedQueue statusListeners;
    public final LorvevelFotaManager fotaManager;

    /**
     * The listener handed to the latest startDataTransfer call; it is notified before the queued
     * listeners, so an object that is both here and in the queue gets each event twice.
     */
    public LorvevelFOTAStatusListener statusListener = null;
    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    /**
     * Serializes start, stop, query and commit; each caller first tries without waiting, then
     * waits 5 s (queries) or 10 s (start, stop, commit).
     */
    public final ReentrantLock flowLock = new ReentrantLock();
    public boolean pending = false;
    /**
     * Returned by getCurrentProgress; notifyProgress forwards its argument to listeners without
     * writing this field.
     */
    public int progress = 0;
    public boolean isRofsFlow = false;
    /**
     * When true, startDataTransfer derives a file-system image path from the left bin path and
     * fails if that file does not exist.
     */
    public boolean isFileSystemNeeded = false;
    public boolean isFirstFlow = true;
    public FotaSettings fotaSettings;
    public String rofsVersionA;
    public String rofsVersionB;
    public String dfuVersionA;
    public String dfuVersionB;
    public FotaInfo fotaInfo;
    public RofsInfo rofsInfo;
    /**
     * Chooses dual or both-side queries when true and single-side queries when false;
     * startDataTransfer sets it true only for a Dual target, while the request methods set it true
     * for every target other than Single.
     */
    public boolean isAgentTarget = true;
    /**
     * Wait/notify object for the query methods; stopDataTransfer notifies it so that a waiting
     * query is released early.
     */
    public final Object flowMonitor = new Object();
    public SingleFotaInfo fotaStatus;
    public FotaEvents dataState;

    /**
     * Builds the manager with fixed defaults: single params retry 4, threshold 20 and delay 200
     * ms, dual threshold 20, role AGENT, both actions UNKNOWN, and no flashing or commit pending.
     */
    public Lorvevel1562FotaControl(LorvevelMmiConnector connector) {
        FotaLockListener fotaLockListener = new FotaLockListener(this);
        FotaListenerAdapter fotaDataListener = new FotaListenerAdapter(3, this);
        this.connectionContext = connector;
        this.device = (LorvevelDevice) connector.device;
        ConnectionFactory connectionFactory = (ConnectionFactory) connector.connector;
        this.statusListeners = new ConcurrentLinkedQueue();

        // Protocol settings are resolved here but not used further.
        if (this.device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) {
            this.device.getTargetAddr();
            ProtocolType protocolType = ProtocolType.SPP;
            ConnectionMode connectionMode = ConnectionMode.AUTO;
            UUID uuid = BtUuids.DEFAULT_UUID;
        } else {
            this.device.getTargetAddr();
            ProtocolType protocolType = ProtocolType.SPP;
            UUID uuid = BtUuids.DEFAULT_UUID;
        }
        String targetAddr = this.device.getTargetAddr();

        LorvevelFotaManager fotaManager = new LorvevelFotaManager();
        LorvevelLogger logger2 = LorvevelLogger.getInstance();
        fotaManager.logger = logger2;

        FotaListenerRegistry callbacks = FotaListenerRegistry.getInstance();
        fotaManager.callbacks = callbacks;

        fotaManager.agentFotaState = 0xFFFF;
        fotaManager.partnerFotaState = 0xFFFF;
        fotaManager.isFotaStopped = false;

        SingleFotaParams fotaInfo2 = new SingleFotaParams();
        FotaMode defaultMode = FotaMode.Fota;
        fotaInfo2.retryLimit = 4;
        fotaInfo2.threshold = 20;
        fotaInfo2.delayMs = 200;
        fotaManager.fotaInfo = fotaInfo2;

        DualFotaParams dualState = new DualFotaParams();
        dualState.threshold = 20;
        fotaManager.dualParams = dualState;

        fotaManager.isFlashAllowed = false;
        fotaManager.agentStateInfo = new FotaEvents();
        fotaManager.singleFotaInfo = new SingleFotaInfo();

        fotaManager.stopReason = -1;
        fotaManager.hasCompleted = true;
        fotaManager.isDual = false;
        fotaManager.activeRole = FotaRole.AGENT;
        fotaManager.isCommitPending = false;

        HostConnectionListener hostConnectionListener = new HostConnectionListener(10, fotaManager);
        fotaManager.stateListener = hostConnectionListener;

        HostPacketDispatcher hostPacketDispatcher = new HostPacketDispatcher(9, fotaManager);
        fotaManager.progressListener = hostPacketDispatcher;

        // Attach to the device link and register the host listeners on it
        fotaManager.deviceAddress = targetAddr;
        fotaManager.connectionManager = connectionFactory;
        // The factory may return no link for this address; then no host listeners are registered
        // here, and destroy skips removing them too.
        fotaManager.transport = connectionFactory.getDeviceLink(targetAddr);

        DeviceLink transport6 = fotaManager.transport;
        if (transport6 != null) {
            // A failed registration is only logged and construction goes on, so the manager can
            // exist without receiving link events.
            if (!transport6.registerConnectionListener("Airoha1562FotaMgr", hostConnectionListener)) {
                logger2.e("Airoha1562FotaMgr", "failed to addHostStateListener");
            }
            if (!fotaManager.transport.addDataListener("Airoha1562FotaMgr", hostPacketDispatcher)) {
                logger2.e("Airoha1562FotaMgr", "failed to addHostDataListener");
            }
        }

        // Create or reuse the shared listener registry
        synchronized (FotaListenerRegistry.LOCK) {
            if (FotaListenerRegistry.instance == null) {
                FotaListenerRegistry fotaCallbacks4 = new FotaListenerRegistry();
                fotaCallbacks4.logger = LorvevelLogger.getInstance();
                fotaCallbacks4.listeners = new ConcurrentHashMap();
                FotaListenerRegistry.instance = fotaCallbacks4;
            }
        }
        FotaListenerRegistry listenerManager = FotaListenerRegistry.instance;
        fotaManager.eventRegistry = listenerManager;

        fotaManager.dualAction = DualAction.UNKNOWN;
        fotaManager.singleAction = SingleAction.UNKNOWN;

        FotaListenerAdapter fotaEventListener = new FotaListenerAdapter(2, fotaManager);
        fotaManager.addListener("AirohaFotaMgrEx1562", fotaEventListener);

        this.fotaManager = fotaManager;

        // Register lock listener with uniqueness check
        synchronized (listenerManager) {
            // The check and the put run under the registry's monitor, the same monitor destroy
            // holds when it clears the map.
            if (!listenerManager.listeners.contains("AB1562FotaControl")) {
                listenerManager.logger.d("LorvevelFotaExListenerMgr", "addListener: tag = ".concat("AB1562FotaControl"));
                listenerManager.listeners.put("AB1562FotaControl", fotaLockListener);
            }
        }

        this.fotaManager.addListener("AB1562FotaControl", fotaDataListener);
    }

    /**
     * Calls the direct listener first and then each queued listener, in the queue's insertion
     * order.
     */
    public static void notifyStatus(Lorvevel1562FotaControl controller, FotaStatus status) {
        LorvevelFOTAStatusListener listener = controller.statusListener;
        if (listener != null) {
            listener.onFotaStatusChanged(status);
        }

        synchronized (controller.statusListeners) {
            Iterator it = controller.statusListeners.iterator();
            while (it.hasNext()) {
                ((LorvevelFOTAStatusListener) it.next()).onFotaStatusChanged(status);
            }
        }
    }

    /**
     * Logs the value, then fans it out in the same order as notifyStatus.
     */
    public static void notifyProgress(Lorvevel1562FotaControl controller, int progress) {
        LorvevelLogger logger = controller.logger;
        StringBuilder sb = new StringBuilder();
        sb.append("function = notifyFotaProgress: progress: ");
        sb.append(progress);
        logger.d("AB1562FotaControl", sb.toString());
        LorvevelFOTAStatusListener listener = controller.statusListener;
        if (listener != null) {
            listener.onFotaProgressChanged(progress);
        }

        synchronized (controller.statusListeners) {
            Iterator it = controller.statusListeners.iterator();
            while (it.hasNext()) {
                ((LorvevelFOTAStatusListener) it.next()).onFotaProgressChanged(progress);
            }
        }
    }

    @Override
    public final void registerOTAStatusListener(LorvevelFOTAStatusListener listener) {
        LorvevelLogger logger = this.logger;
        logger.d("AB1562FotaControl", "function = registerOTAStatusListener-begin");
        synchronized (this.statusListeners) {
            if (!this.statusListeners.contains(listener)) {
                this.statusListeners.add(listener);
            }
        }
        logger.d("AB1562FotaControl", "function = registerOTAStatusListener-end");
    }

    @Override
    public final void unregisterOTAStatusListener(LorvevelFOTAStatusListener listener) {
        LorvevelLogger logger = this.logger;
        logger.d("AB1562FotaControl", "function = unregisterOTAStatusListener-begin");
        synchronized (this.statusListeners) {
            if (this.statusListeners.contains(listener)) {
                this.statusListeners.remove(listener);
            }
        }
        logger.d("AB1562FotaControl", "function = unregisterOTAStatusListener-end");
    }

    @Override
    public final FotaStatus getOTAStatus() {
        DeviceFlowManager dfmInstance = DeviceFlowManager.INSTANCE;
        return dfmInstance.fotaStatus;
    }

    @Override
    public final int getCurrentProgress() {
        return this.progress;
    }

    @Override
    public final boolean startDataTransfer(FotaSettings settings, LorvevelFOTAStatusListener listener) {
        ConnectParams connectParams;
        String fileSystemImagePath;
        boolean started = false;
        LorvevelLogger logger = this.logger;
        ReentrantLock lock = this.flowLock;
        logger.d("AB1562FotaControl", "function = startDataTransfer-begin");
        StringBuilder flowModeBuilder = new StringBuilder("variable = isBackgroundFOTA: ");
        flowModeBuilder.append(settings.isBackgroundFOTA());
        logger.d("AB1562FotaControl", flowModeBuilder.toString());
        StringBuilder batteryBuilder = new StringBuilder("variable = BatteryLevelThrd: ");
        batteryBuilder.append(settings.getBatteryLevelThrd());
        logger.d("AB1562FotaControl", batteryBuilder.toString());
        StringBuilder fileSystemBuilder = new StringBuilder("variable = mIsFileSystemNeedToUpgrade: ");
        fileSystemBuilder.append(this.isFileSystemNeeded);
        logger.d("AB1562FotaControl", fileSystemBuilder.toString());
        try {
            // tryLock() first takes a free lock without waiting, then waits up to 10 s. If neither
            // gets the lock, the body is skipped without an exception. The status stays as it was,
            // and the return value is false.
            if (lock.tryLock() || lock.tryLock(10000L, TimeUnit.MILLISECONDS)) {
                DeviceFlowManager dfmInstance = DeviceFlowManager.INSTANCE;
                // Resetting to UNKNOWN lets the catch block tell failures apart: a missing image
                // sets FOTA_BIN_FILE_NOT_FOUND before throwing, and the catch keeps it because it
                // is no longer UNKNOWN; any other exception thrown while the status is still
                // UNKNOWN becomes EXCEPTION.
                dfmInstance.fotaStatus = FotaStatus.STATUS_UNKNOWN;
                this.fotaSettings = settings;
                this.statusListener = listener;
                fileSystemImagePath = null;
                if (this.isFileSystemNeeded) {
                    // replace rewrites every occurrence of the marker, so for example
                    // dir/FotaPackage.bin becomes dir/FileSystemImage.bin; a null left path throws
                    // NullPointerException, which ends as EXCEPTION.
                    String fileSystemPath = settings.getLeftBinFilePath().replace("FotaPackage", "FileSystemImage");
                    if (!new File(fileSystemPath).exists()) {
                        dfmInstance.fotaStatus = FotaStatus.FOTA_BIN_FILE_NOT_FOUND;
                        throw new Exception("Cannot find the File System img file: " + fileSystemPath);
                    }
                    fileSystemImagePath = fileSystemPath;
                }
                this.isRofsFlow = false;
                // The switch depends on enum declaration order: ordinal 0 hands over the bin paths
                // (left only for Single, right then left otherwise), ordinal 1 marks a ROFS flow
                // and passes only the file-system path, and any other ordinal sets no paths at
                // all.
                int fotaType = this.fotaSettings.getFotaType().ordinal();
                LorvevelFotaManager fotaManager1 = this.fotaManager;
                switch (fotaType)
                {
                    case 0:
                        if (settings.getFotaTarget() == FotaSettings.FotaTargetEnum.Single) {
                            fotaManager1.setFilePath(fotaSettings.getLeftBinFilePath(), fileSystemImagePath);
                        } else {
                            fotaManager1.setDualFilePaths(fotaSettings.getRightBinFilePath(), fotaSettings.getLeftBinFilePath(), fileSystemImagePath);
                        }
                        break;
                    case 1:
                        this.isRofsFlow = true;
                        fotaManager1.setDualFilePaths(null, null, fileSystemImagePath);
                        break;
                    default:
                        break;
                }

                // Build the connection parameters
                if (this.device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) {
                    connectParams = new BleConnection(this.device.getTargetAddr());
                } else {
                    connectParams = new EdrLinkCreator(this.device.getTargetAddr());
                }

                // True only for a Dual target; the same value is passed as the last
                // startProgrammer argument and later steers requestDFUInfo() to the dual query.
                boolean aBoolean = settings.getFotaTarget() == FotaSettings.FotaTargetEnum.Dual;
                this.isAgentTarget = aBoolean;

                this.fotaManager.startProgrammer(connectParams, this.fotaSettings.getBatteryLevelThrd(), this.fotaSettings.isBackgroundFOTA(), this.isAgentTarget);
                // ready is set only after startFota returns without throwing. The return value
                // reflects only this call.
                dfmInstance.ready = true;
                started = true;
                dfmInstance.fotaStatus = FotaStatus.STATUS_STARTED;
            }
        } catch (Exception exception) {
            logger.e(exception);
            DeviceFlowManager dfmInstance = DeviceFlowManager.INSTANCE;
            if (dfmInstance.fotaStatus == FotaStatus.STATUS_UNKNOWN) {
                dfmInstance.fotaStatus = FotaStatus.EXCEPTION;
            }
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }

        logger.d("AB1562FotaControl", "function = startDataTransfer-end");
        // The runnable is posted to the main looper on every path, including lock timeout and
        // failure, so whatever it does runs on the main thread after this call returns.
        Context context = ((ConnectionFactory) this.connectionContext.connector).context;

        new Handler(context.getMainLooper())
                .post(new FotaStatusRunnable(this));
        return started;
    }

    @Override
    public final boolean stopDataTransfer() {

        LorvevelLogger logger = this.logger;
        logger.d("AB1562FotaControl", "function = stopDataTransfer-begin");
        boolean flag = false;

        // A query thread waiting on flowMonitor still holds flowLock, because wait releases only
        // the monitor; without this notify, stop would have to sit out the query's full 5 s before
        // its tryLock could succeed. notify wakes at most one waiting thread.
        synchronized (this.flowMonitor) {
            logger.d("AB1562FotaControl", "state = notify FlowLock");
            this.flowMonitor.notify();
        }

        ReentrantLock lock = this.flowLock;
        try {

            if (lock.tryLock() || lock.tryLock(10000L, TimeUnit.MILLISECONDS)) {
                // Returns true once cancelFota returns without throwing; if it throws, the flag
                // stays false and the status becomes EXCEPTION.
                this.fotaManager.cancelFota();

                flag = true;
            }
        } catch (Exception exception) {

            logger.e(exception);
            DeviceFlowManager dfmInstance = DeviceFlowManager.INSTANCE;
            dfmInstance.fotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
        logger.d("AB1562FotaControl", "function = stopDataTransfer-end");
        return flag;
    }

    @Override
    public final RofsInfo requestROFSVersion(FotaSettings.FotaTargetEnum to) {
        LorvevelLogger logger = this.logger;
        logger.d("AB1562FotaControl", "function = requestROFSVersion-begin");
        // Single queries the AGENT role only and every other target queries BOTH; the field keeps
        // this value for later requestDFUInfo() calls made without an argument.
        switch (to) {
            case Single:
                this.isAgentTarget = false;
                break;
            default:
                this.isAgentTarget = true;
                break;
        }
        ReentrantLock lock = this.flowLock;
        try {
            if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                synchronized (this.flowMonitor) {
                    // Results are cleared before the query, so a value from an earlier call is
                    // never returned.
                    this.rofsInfo = null;
                    this.rofsVersionA = null;
                    this.rofsVersionB = null;

                    // Both/Single.
                    if (!this.isAgentTarget) {
                        this.fotaManager.getRofsVersion(FotaRole.AGENT);
                    } else {
                        this.fotaManager.getRofsVersion(FotaRole.BOTH);
                    }
                    logger.d("AB1562FotaControl", "state = FlowLock with timeout 5s");
                    // The wait is a single call that ends on notify, after 5 s, or spuriously, and
                    // flowLock stays held throughout; a start waiting on its 10 s tryLock
                    // therefore still gets the lock after this at-most-5 s wait.
                    this.flowMonitor.wait(5000L);
                }
            }
        } catch (Exception exception) {
            logger.e(exception);
            DeviceFlowManager dfmInstance = DeviceFlowManager.INSTANCE;
            dfmInstance.fotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }

        logger.d("AB1562FotaControl", "function = requestROFSVersion-end");
        // Read after the lock is released, so the result is null if nothing set the field during
        // the wait.
        return this.rofsInfo;
    }

    @Override
    public final FotaInfo requestDFUInfo() {
        LorvevelLogger logger = this.logger;
        logger.d("AB1562FotaControl", "function = requestDFUInfo-begin");
        ReentrantLock lock = this.flowLock;
        try {
            if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                synchronized (this.flowMonitor) {
                    this.fotaInfo = null;
                    this.dfuVersionA = null;
                    this.dfuVersionB = null;

                    // Both/Single
                    if (!this.isAgentTarget) {
                        // Fields are cleared and the wait is done exactly as in
                        // requestROFSVersion, with fotaInfo as the returned result.
                        this.fotaManager.querySingleFotaInfo();
                    } else {
                        this.fotaManager.queryDualFotaInfo();
                    }
                    logger.d("AB1562FotaControl", "state = FlowLock with timeout 5s");
                    this.flowMonitor.wait(5000L);
                }
            }
        } catch (Exception exception) {
            logger.e(exception);
            DeviceFlowManager dfmInstance = DeviceFlowManager.INSTANCE;
            dfmInstance.fotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }

        logger.d("AB1562FotaControl", "function = requestDFUInfo-end");
        return this.fotaInfo;
    }

    @Override
    public final FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum to) {
        switch (to) {
            case Single:
                this.isAgentTarget = false;
                break;
            default:
                this.isAgentTarget = true;
                break;
        }
        return requestDFUInfo();
    }

    @Override
    public final boolean applyNewFirmware(int flags) {

        LorvevelLogger logger = this.logger;
        logger.d("AB1562FotaControl", "function = applyNewFirmware-begin");
        ReentrantLock lock = this.flowLock;
        try {
            if (lock.tryLock() || lock.tryLock(10000L, TimeUnit.MILLISECONDS)) {
                DeviceFlowManager dfmInstance = DeviceFlowManager.INSTANCE;
                // ready is set before the commit starts, and it stays true even if
                // startCommitProcess throws.
                dfmInstance.ready = true;
                this.fotaManager.startCommitProcess(flags);
            }

        } catch (Exception exception) {
            logger.e(exception);
            DeviceFlowManager dfmInstance = DeviceFlowManager.INSTANCE;

            dfmInstance.fotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
        logger.d("AB1562FotaControl", "function = applyNewFirmware-end");
        return true;
    }

    @Override
    public final void destroy() {
        LorvevelLogger logger = this.logger;
        logger.d("AB1562FotaControl", "function = destroy-begin");

        LorvevelFotaManager fotaManager2 = this.fotaManager;
        fotaManager2.logger.d("Airoha1562FotaMgr", "destroy()");
        DeviceLink transport6 = fotaManager2.transport;
        if (transport6 != null) {
            transport6.removeHostListener("Airoha1562FotaMgr");
            fotaManager2.transport.removeDataListener("Airoha1562FotaMgr");
        }
        FotaListenerRegistry fotaCallbacks2 = fotaManager2.callbacks;
        synchronized (fotaCallbacks2) {
            // Clears every entry in the manager's callback registry, including tags that this
            // controller did not add.
            fotaCallbacks2.listeners.clear();
        }
        logger.d("AB1562FotaControl", "function = destroy-end");
    }

    @Override
    public final LorvevelDevice getDevice() {
        return this.device;
    }

    @Override
    public final void preTransferInit() {
    }

    @Override
    public final void postTransferCleanup() {
    }

}
