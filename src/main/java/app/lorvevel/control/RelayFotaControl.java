/*
 * Adapts the client-facing firmware-update control calls onto a FotaManager2 that drives the
 * actual transfer. bindDevice takes the device and connection factory from the connector and picks
 * connect parameters. initManager then builds and wires the manager, and both must run before the
 * control calls. startDataTransfer, requestDFUInfo, applyNewFirmware and stopDataTransfer each
 * take one shared ReentrantLock with a bounded wait before delegating to the manager.
 * requestDFUInfo also blocks on flowLock for up to five seconds, and stopDataTransfer notifies
 * that monitor. Results go to the shared DeviceFlowManager.INSTANCE status and are pushed to the
 * transfer listener and a queue of registered status listeners.
 */
package app.lorvevel.control;

import android.os.Handler;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.RofsInfo;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.FotaStatus;

import fota.AgentCommand;
import config.FotaConfig;
import app.device.ConnectionFactory;
import app.fota.FotaManager2;
import app.fota.HostConnectionListener;
import app.fota.HostPacketDispatcher;
import image.FotaImage;
import app.gartevik.DeviceLink;
import logging.LogHelper;
import app.mode.PowerMode;
import connection.BleConnection;
import connection.ConnectParams;
import connection.EdrLinkCreator;
import protocol.ProtocolType;
import role.FotaRole;
import app.lorvevel.mmi.LorvevelMmiConnector;
import stage.BaseFotaStage;
import flow.FlowState;
import flow.FotaState;
import util.ByteUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Entry point via {@link LorvevelFOTAControl} interface.
 *
 * Translates interface calls from external client(s)
 * into {@link FotaManager2} method calls.
 */
public final class RelayFotaControl
        implements LorvevelFOTAControl {

    public LorvevelLogger logger = LorvevelLogger.getInstance();
    public LorvevelDevice device;
    /**
     * Listener passed to the most recent startDataTransfer call; notifyStatus and notifyProgress
     * call it before any registered listener, and skip it while it is null.
     */
    public LorvevelFOTAControl.LorvevelFOTAStatusListener statusListener;
    /**
     * Created by bindDevice, so bindDevice must run before register, unregister or either notify
     * method, since they all synchronize on and iterate this queue.
     */
    public ConcurrentLinkedQueue<LorvevelFOTAControl.LorvevelFOTAStatusListener> listeners;
    /**
     * Serializes the public control calls; each waits 5 or 10 seconds at most and, if the lock
     * stays held, silently skips its work and returns null, false or the stale value.
     */
    public ReentrantLock lock = new ReentrantLock();
    /**
     * Copied into manager.stepIndex by startManager, and used as the image role for both agent and
     * partner in the low-power modes.
     */
    public int transferLevel;
    /**
     * Added to the manager's listener list by initManager, only if not already present.
     */
    public FotaListener progressRelay;
    public ConnectionFactory linkContext;
    public LorvevelMmiConnector connector;
    /**
     * Appended to the manager's statusListeners list by initManager.
     */
    public FotaStatusListener statusCallback;

    /**
     * BLE or EDR connect parameters built by bindDevice from the device's target address;
     * initManager hands them to the manager, and startManager uses their address and link type to
     * create the link.
     */
    public ConnectParams target;
    /**
     * Created by initManager; most methods here dereference it without a null check, so
     * initManager must run first (destroy is the exception).
     */
    public FotaManager2 manager;
    /**
     * Monitor that requestDFUInfo waits on and stopDataTransfer notifies.
     */
    public Object flowLock = new Object();

    /**
     * Cleared together with both bin paths at the start of each requestDFUInfo, and returned by it
     * after the wait.
     */
    public FotaInfo fotaInfo;
    public String rightBinPath;
    public String leftBinPath;
    /**
     * Reset to 0 by startManager and returned as is by getCurrentProgress.
     */
    public int progress;
    /**
     * True only when startDataTransfer is given a Dual target; startManager copies it into
     * manager.rebootAfterCancel, which then selects the commit path and the cancel behaviour.
     */
    public boolean dualTarget;
    public boolean paused;

    @Override
    public final FotaInfo requestDFUInfo()
    {
        logger.d("AB1568RelayFotaControl", "function = requestDFUInfo-begin");
        try {
            // tryLock() takes a free lock at once, and only otherwise does the call wait up to 5
            // s; if both fail, nothing is cleared and the fotaInfo left by an earlier call is
            // returned.
            if (this.lock.tryLock() ||
                    this.lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                Object monitor;
                monitor = this.flowLock;
                // Clearing and queuing happen while holding the monitor, so another thread cannot
                // notify until wait releases it; a notify sent between the queuing and the wait
                // therefore cannot be lost.
                synchronized (monitor) {
                    this.fotaInfo = null;
                    this.rightBinPath = null;
                    this.leftBinPath = null;
                    queueAgentCommand();
                    logger.d("AB1568RelayFotaControl", "state = FlowLock with timeout 5s");
                    // Returns on a notify or after 5 s, whichever comes first; a timeout is not
                    // treated as an error, and fotaInfo is returned as it stands.
                    this.flowLock.wait(5000L);
                }
            }
        } catch (Exception exception) {
            // Any failure, including an interrupted wait, records EXCEPTION in the shared status;
            // the method still returns whatever fotaInfo holds.
            this.logger.e(exception);
            DeviceFlowManager.INSTANCE.fotaStatus = FotaStatus.EXCEPTION;
        } finally {
            // Needed because the lock may never have been acquired, and unlocking a ReentrantLock
            // the thread does not hold throws.
            if (this.lock.isHeldByCurrentThread()) {
                this.lock.unlock();
            }
        }
        this.logger.d("AB1568RelayFotaControl", "function = requestDFUInfo-end");
        return this.fotaInfo;
    }

    @Override
    public final FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum fotaTarget)
    {
        // The target argument is ignored: this overload always runs a single-target query and
        // clears dualTarget first.
        dualTarget = false;
        return requestDFUInfo();
    }

    /**
     * Delivers a status to the transfer listener first, then to each registered listener in queue
     * order.
     */
    public static void notifyStatus(
            final RelayFotaControl context,
            final FotaStatus status)
    {
        LorvevelFOTAStatusListener listener = context.statusListener;

        if (listener != null) {
            listener.onFotaStatusChanged(status);
        }

        // Synchronizing on the queue keeps this loop from overlapping register and unregister,
        // which lock the same object.
        synchronized (context.listeners) {
            for (LorvevelFOTAStatusListener candidate : context.listeners) {
                candidate.onFotaStatusChanged(status);
            }
        }
    }

    @Override
    public final RofsInfo requestROFSVersion(FotaSettings.FotaTargetEnum fotaTarget)
    {
        return null;
    }

    @Override
    public final boolean applyNewFirmware(int batteryThreshold)
    {
        ReentrantLock locker = lock;
        boolean result = false;
        logger.d("AB1568RelayFotaControl", "function = applyNewFirmware-begin");
        try {
            // Waits up to 10 s for the control lock; on timeout it returns false without touching
            // the manager.
            if ((locker.tryLock()) ||
                    (locker.tryLock(10000L, TimeUnit.MILLISECONDS))) {
                DeviceFlowManager.INSTANCE.ready = true;
                startCommit(batteryThreshold);
                // True only means startCommit was reached; startCommit catches its own exceptions
                // and may skip the commit if its own lock times out.
                result = true;
            }
        } catch (Exception exception) {
            logger.e(exception);
            DeviceFlowManager.INSTANCE.fotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (locker.isHeldByCurrentThread()) {
                locker.unlock();
            }
        }
        logger.d("AB1568RelayFotaControl", "function = applyNewFirmware-end");
        return result;
    }

    /**
     * Scans the header of a bin file for its name token and checks
     * whether the name contains the given key.
     * Returns -1 if no name token was found (or the file could not be read),
     * 1 if the name contains the key,
     * 0 if it does not.
     */
    public final int searchBinFile(String binPath, String typeKeyStr) {
        int result = -1;
        try {
            // Only the first 4096 bytes are read; if the file is shorter or read returns fewer
            // bytes, the rest of the buffer stays zero.
            FileInputStream fis = new FileInputStream(new File(binPath));
            byte [] content = new byte[4096];
            fis.read(content);
            // Token scanning starts at offset 256; each token begins with a 2-byte type and a
            // 2-byte length field.
            int scanPtr = 256;

            while (scanPtr < 4096) {
                // token

                byte [] tokType = Arrays.copyOfRange(content, scanPtr,
                        scanPtr + 2);
                scanPtr += tokType.length;

                byte [] tokLenRaw = Arrays.copyOfRange(content, scanPtr,
                        scanPtr + 2);
                scanPtr += tokLenRaw.length;

                // bytesToShort receives the second length byte before the first, so the two bytes
                // are taken in swapped order.
                short tokenLength = ByteUtils.bytesToShort(tokLenRaw[1], tokLenRaw[0]);

                // Only the first type byte is compared; the second one is read past but never
                // checked.
                if (BinTokenType.PackageInfo.getValue() == tokType[0] ||
                        BinTokenType.VersionInfo.getValue() == tokType[0]) {
                    // Example: a token at offset 256 with length 16 moves scanPtr to 260 after the
                    // header, then to 276.
                    scanPtr += tokenLength; // Skip data entries leads to next token.
                } else if (BinTokenType.MoverInfo.getValue() == tokType[0]) {
                    // 12 bytes per entry

                    byte [] countRaw = Arrays.copyOfRange(content, scanPtr,
                            scanPtr + 4);
                    scanPtr += countRaw.length;

                    // Here the length field is ignored and a 4-byte count follows instead; with
                    // count 3 the pointer moves 4 + 36 bytes past the header.
                    int count = ByteUtils.bytesToInt(countRaw);
                    scanPtr += (12 * count); // Skip entries
                } else if (BinTokenType.MoverSHA.getValue() == tokType[0]) {
                    // 32 bytes per entry

                    byte [] countRaw = Arrays.copyOfRange(content, scanPtr,
                            scanPtr + 4);
                    scanPtr += countRaw.length;

                    int count = ByteUtils.bytesToInt(countRaw);
                    // Same layout with 32-byte entries; with count 2 the pointer moves 4 + 64
                    // bytes past the header.
                    scanPtr += (32 * count); // Skip entries
                } else if (BinTokenType.IC_name.getValue() == tokType[0] ||
                        BinTokenType.FW_name.getValue() == tokType[0]) {

                    // Of the two name token types, only one whose first type byte equals 0x20 is
                    // parsed; the other only advances past its 4-byte header.
                    if (tokType[0] == 0x20) {
                        byte [] ic_name_bytes = Arrays.copyOfRange(content, scanPtr,
                                scanPtr + tokenLength);

                        StringBuilder ic_name = new StringBuilder();
                        for (int i = 0; i < ic_name_bytes.length; i++) {
                            byte data = ic_name_bytes[i];
                            // A zero byte ends the name early. Java bytes are signed, so values
                            // from 0x80 upwards are negative and are dropped along with the
                            // control bytes below 0x20.
                            if (data == 0x00) {
                                break;
                            }
                            if (data < 0x20) {
                                continue; // Swallow special characters.
                            } else {
                                ic_name.append((char)data);
                            }
                        }

                        // Only the name is upper-cased, not the key, so a key containing
                        // lower-case letters can never match.
                        String icName = ic_name.toString().toUpperCase();
                        boolean matched = (icName.contains(typeKeyStr));

                        result = (matched ? 1 : 0);
                        // The first parsed name decides the result; no later tokens are read.
                        break;
                    }
                } else {
                    // An unknown type byte, including zero padding past the real data, ends the
                    // scan with the result still -1.
                    break;
                }
            }
            fis.close();
        }
        catch (Exception e) {
            // A missing file or failed read is only logged; the result stays -1 unless a name was
            // already parsed.
            logger.e(e);
        }

        return result;
    }

    public final void cancelFlow()
    {
        FotaManager2 fotaManager = this.manager;
        fotaManager.logger.d("AirohaFotaMgr1568Relay",
                "function = cancel()");
        // The ping timer is stopped before cancelling, and rebootAfterCancel, which startManager
        // copies from dualTarget, is passed to cancelFota.
        fotaManager.stopPingTimerTask();
        fotaManager.cancelFota(fotaManager.rebootAfterCancel);
    }

    /**
     * Moves the manager from transfer to commit while holding its pingLock, waiting up to 5 s; on
     * timeout nothing happens and the caller is not told.
     */
    public final void startCommit(int batteryLevel)
    {
        FotaManager2 fotaManager = this.manager;
        ReentrantLock localLock = fotaManager.pingLock;
        fotaManager.logger.d("AirohaFotaMgr1568Relay",
                LogHelper.format(batteryLevel, "function = startCommitProcess: batteryThrd: "));
        try {
            if ((localLock.tryLock()) ||
                    (localLock.tryLock(5000L, TimeUnit.MILLISECONDS))) {
                // Timers and state are cleared and the scheduler unlocked before either commit
                // starts, so no earlier ping or response timer fires into the commit.
                fotaManager.stopPingTimerTask();
                fotaManager.cancelRespTimers();
                fotaManager.reset();
                fotaManager.deviceConnection.unlockScheduler("LorvevelFOTA");
                fotaManager.commitCount = 0;
                fotaManager.stateInvalid = true;
                // Dual-target sessions take the TWS commit, while single-target ones first set
                // dualInfo to Commit and then run the single commit.
                if (fotaManager.rebootAfterCancel) {
                    fotaManager.startTwsCommit(batteryLevel);
                } else {
                    fotaManager.dualInfo = FlowState.Commit;
                    fotaManager.startSingleCommit(batteryLevel);
                }
                // currentRole is static, so every manager sees it reset to AGENT once either
                // commit has started.
                FotaManager2.currentRole = FotaRole.AGENT;
            }
        } catch (Exception exception) {
            // The exception stays here, so applyNewFirmware still returns true.
            fotaManager.logger.e(exception);
        } finally {
            if (localLock.isHeldByCurrentThread()) {
                localLock.unlock();
            }
        }
    }

    @Override
    public final void destroy()
    {
        logger.d("AB1568RelayFotaControl", "function = destroy-begin");
        FotaManager2 fotaManager = this.manager;
        // Safe to call before initManager; listeners are removed under the same tag that
        // startManager used when it registered them on the link.
        if (fotaManager != null) {
            fotaManager.stopPingTimerTask();
            fotaManager.reset();
            DeviceLink host = fotaManager.deviceConnection;
            if (host != null) {
                host.removeHostListener("AirohaFotaMgr1568Relay");
                host.removeDataListener("AirohaFotaMgr1568Relay");
            }
        }
        logger.d("AB1568RelayFotaControl", "function = destroy-end");
    }

    @Override
    public final int getCurrentProgress()
    {
        return progress;
    }

    @Override
    public final LorvevelDevice getDevice()
    {
        return device;
    }

    @Override
    public final FotaStatus getOTAStatus()
    {
        // Read from the shared singleton, so it reflects whatever status any code last stored
        // there.
        return DeviceFlowManager.INSTANCE.fotaStatus;
    }

    /**
     * Queries the agent's firmware version.
     *
     * Renews the stage queue, queues an {@link AgentCommand}
     * for the agent and starts polling the stage queue.
     */
    public final void queueAgentCommand()
    {
        FotaManager2 manager = this.manager;
        // Order matters: queryStarted is cleared, the queue renewed and the command offered, and
        // only then does polling start, so the command is already queued.
        manager.queryStarted = false;
        manager.logger.d("AirohaFotaMgr1568Relay", "function = getSingleFwVersion()");
        manager.renewStageQueue();
        // Static flag shared with startManager, which clears it too.
        FotaConfig.useFlags = false;
        manager.stageQueue.offer(
                new AgentCommand(manager,
                        FotaRole.AGENT.getId(),
                        0));
        manager.startPollStageQueue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void registerOTAStatusListener(LorvevelFOTAStatusListener listener)
    {
        logger.d("AB1568RelayFotaControl", "function = registerOTAStatusListener-begin");
        synchronized (listeners) {
            // Duplicates are ignored, so a listener registered twice is notified once and a single
            // unregister removes it.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        logger.d("AB1568RelayFotaControl", "function = registerOTAStatusListener-end");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean startDataTransfer(FotaSettings fotaSettings,
                                         LorvevelFOTAControl.LorvevelFOTAStatusListener listener)
    {
        ReentrantLock lock = this.lock;
        logger.d("AB1568RelayFotaControl", "function = startDataTransfer-begin");
        logger.d("AB1568RelayFotaControl", 
                "variable = FotaMode: " + fotaSettings.getFotaMode());
        logger.d("AB1568RelayFotaControl", 
                "variable = BatteryLevelThrd: " + fotaSettings.getBatteryLevelThrd());
        boolean started = false;

        try {
            if ((lock.tryLock()) ||
                    (lock.tryLock(10000L, TimeUnit.MILLISECONDS))) {
                DeviceFlowManager flowManager = DeviceFlowManager.INSTANCE;
                statusListener = listener;
                // Any target other than Dual gives a single-target transfer.
                dualTarget = (fotaSettings.getFotaTarget() == FotaSettings.FotaTargetEnum.Dual);
                boolean lowPower = false;
                boolean adaptive = false;

                // Background sets lowPower only, Adaptive sets both flags, and any other mode
                // leaves both false, so startManager runs it in active mode.
                switch (fotaSettings.getFotaMode()) {
                    case Background:
                        lowPower = true;
                        break;
                    case Adaptive:
                        lowPower = true;
                        adaptive = true;
                        break;
                }

                // A failed bin check skips startManager entirely, and the status becomes
                // FOTA_START_FAIL with ready cleared.
                if (prepareBinFiles(fotaSettings)) {
                    startManager(fotaSettings.getBatteryLevelThrd(),
                            fotaSettings.getPartialReadFlashLengthKB(),
                            lowPower,
                            adaptive);
                    flowManager.ready = true;
                    flowManager.fotaStatus = FotaStatus.STATUS_STARTED;
                } else {
                    flowManager.ready = false;
                    flowManager.fotaStatus = FotaStatus.FOTA_START_FAIL;
                }

                // A FotaStatusRunnable is posted to the main looper of the connector's context in
                // both outcomes, so it runs after the shared status has been set.
                Handler mainHandler =
                        new Handler(((ConnectionFactory) connector.connector).context.getMainLooper());
                Runnable toMainThreadTask = new FotaStatusRunnable(RelayFotaControl.this);
                mainHandler.post(toMainThreadTask);
                // true therefore means the bin check passed and startManager returned without
                // throwing.
                started = flowManager.ready;
            }
        } catch (Exception exception) {
            // Any failure records EXCEPTION, clears ready, and makes the method return false.
            logger.e(exception);
            DeviceFlowManager flowManager = DeviceFlowManager.INSTANCE;
            flowManager.fotaStatus = FotaStatus.EXCEPTION;
            flowManager.ready = false;
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
        logger.d("AB1568RelayFotaControl", "function = startDataTransfer-end");
        return started;
    }

    /**
     * Builds and configures a new {@link FotaManager2} for the target,
     * connects it to the device address and registers this control's
     * listeners with it.
     */
    public final void initManager()
    {
        ConnectionFactory localConnector = this.linkContext;
        ConnectParams localTarget = this.target;
        FotaManager2 localManager = new FotaManager2();

        localManager.logger = LorvevelLogger.getInstance();
        localManager.listeners = Collections.synchronizedList(new ArrayList<>());
        // History, agent and partner states all start at 0xFFFF, and statusCode and packetInterval
        // start at 255.
        localManager.historyState = 0xFFFF;
        localManager.agentFotaState = 0xFFFF;
        localManager.partnerFotaState = 0xFFFF;
        localManager.rebootAfterCancel = false;
        // The agent image is built with 1 and the partner image with 0.
        localManager.agentInfo = new FotaImage(1);
        localManager.partnerInfo = new FotaImage(0);
        localManager.flashOpAllowed = true;
        localManager.statusCode = 255;
        localManager.packetInterval = 255;
        localManager.cmdId = -1;
        localManager.retryDelay = 9000;
        localManager.responseTimeout = 3500;
        localManager.longPacketMode = false;
        localManager.maxRetries = 1;
        localManager.paused = false;
        localManager.isDoingCommit = false;
        localManager.queryStarted = false;
        localManager.stateInvalid = false;
        localManager.running = false;
        localManager.dualAction = FotaState.UNKNOWN;
        localManager.dualInfo = FlowState.UNKNOWN;
        localManager.agentReady = false;
        localManager.commitCount = 0;
        localManager.batteryThreshold = 50;
        localManager.pingLock = new ReentrantLock();
        localManager.retryLock = new ReentrantLock();
        localManager.longPacketLock = new ReentrantLock();
        localManager.interrupted = false;
        localManager.stepIndex = 1;
        localManager.relayFilePath = "";
        // Both handlers are bound to this manager; startManager later registers them on the device
        // link under one tag.
        localManager.stateListener =
                new HostPacketDispatcher(1, localManager);
        localManager.connectionListener =
                new HostConnectionListener(1, localManager);

        localManager.connectionManager = localConnector;
        localManager.statusListeners = new LinkedList<>();
        localManager.connectionManager = localConnector;
        localManager.fotaInfo = localTarget;

        // connectDevice is called with the connect parameters' address and again with the device's
        // target address; bindDevice built those parameters from that same address.
        localManager.connectDevice(localTarget.address);

        this.manager = localManager;
        localManager.connectDevice(this.device.getTargetAddr());

        localManager = this.manager;
        FotaListener relay = this.progressRelay;
        List localListeners = localManager.listeners;
        // The relay listener is added only if absent, so it is never notified twice.
        if (!localListeners.contains(relay)) {
            localListeners.add(relay);
        }

        FotaStatusListener localStatusCallback = this.statusCallback;
        localManager.statusListeners.add(localStatusCallback);
    }

    /**
     * Hands the bin file paths to the manager and checks that the
     * files carry names matching the chip.
     *
     * Returns false when neither file matches.
     */
    public final boolean prepareBinFiles(FotaSettings fotaSettings)
    {
        // Assume preparation successful.
        boolean result = true;

        // A null settings object clears both paths on the manager yet still returns true.
        if(fotaSettings == null)
        {
            logger.d("AB1568RelayFotaControl", "state = doMgrSetFilePath: fotaSettings is null");
            manager.setFilePaths(null, null);
        }
        else
        {
            String leftBinPath = fotaSettings.getLeftBinFilePath();
            String rightBinPath = fotaSettings.getRightBinFilePath();

            DeviceFlowManager flowManager = DeviceFlowManager.INSTANCE;
            String chipName = flowManager.chipName;
            ChipType chipType = flowManager.chipType;

            String dualBinTokenKey = "DUAL_CHIP";

            String dualChipBTToken = "DUAL_CHIP_BT";
            String dualChipULLToken = "DUAL_CHIP_ULL";

            // For chips other than the two dual types, the BT and ULL keys get chip-specific
            // prefixes.
            if (chipType != ChipType.AB158x_DUAL && chipType != ChipType.AB157x_DUAL) {
                dualChipBTToken = "AB1565_DUAL_CHIP";
                dualChipULLToken = "AB1568_DUAL_CHIP";
            }

            FotaManager2 mgr = manager;
            // The paths are handed to the manager before the checks, so they stay set even when
            // the check fails.
            mgr.setFilePaths(leftBinPath, rightBinPath);

            // && binds tighter than ||: this fails when the left file matches neither the chip
            // name nor the BT key, or the right file matches none of its three keys. Only an
            // explicit 0 counts as a miss, so -1 from an unreadable or name-less file passes.
            // Example: left results 0 and 0 give false without reading the right file.
            if (searchBinFile(leftBinPath, chipName) == 0
                    && searchBinFile(leftBinPath, dualChipBTToken) == 0
                    || searchBinFile(rightBinPath, dualBinTokenKey) == 0
                    && searchBinFile(rightBinPath, dualChipULLToken) == 0
                    && searchBinFile(rightBinPath, dualChipBTToken) == 0) {
                result = false;
            } else {
                mgr.setFilePaths(leftBinPath, rightBinPath);
            }
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void preTransferInit()
    {
        // Not implemented
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void postTransferCleanup()
    {
        // Not implemented
    }

    @Override
    public final boolean stopDataTransfer()
    {
        this.logger.d("AB1568RelayFotaControl", "function = stopDataTransfer-begin");
        // Notifies before taking the control lock, because requestDFUInfo holds that lock while it
        // waits; otherwise this call would stall until that 5 s wait ended.
        synchronized (this.flowLock) {
            this.logger.d("AB1568RelayFotaControl", "state = notify FlowLock");
            this.flowLock.notify();
        }
        boolean result = false;
        try {
            // Waits up to 10 s; if the lock stays held, no cancel happens and false is returned.
            if ((this.lock.tryLock()) ||
                    (this.lock.tryLock(10000L, TimeUnit.MILLISECONDS))) {
                cancelFlow();
                result = true;
            }
        } catch (Exception exception) {
            this.logger.e(exception);
            DeviceFlowManager.INSTANCE.fotaStatus = FotaStatus.EXCEPTION;
        } finally {
            if (this.lock.isHeldByCurrentThread()) {
                this.lock.unlock();
            }
        }
        this.logger.d("AB1568RelayFotaControl", "function = stopDataTransfer-end");
        return result;
    }

    /**
     * Takes the device and connection factory from the session,
     * creates the listener queue and picks BLE or EDR connect
     * parameters from the device's preferred protocol.
     */
    public final void bindDevice()
    {
        LorvevelMmiConnector connector = this.connector;
        // Must run before initManager, which reads device, linkContext and target; running it
        // again replaces the queue and drops every registered listener.
        this.device = (LorvevelDevice)connector.device;
        this.linkContext = (ConnectionFactory)connector.connector;
        this.listeners = new ConcurrentLinkedQueue<>();
        // Any protocol other than BLE gets EDR parameters.
        if (this.device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) {
            this.target = new BleConnection(this.device.getTargetAddr());
        } else {
            this.target = new EdrLinkCreator(this.device.getTargetAddr());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void unregisterOTAStatusListener(LorvevelFOTAStatusListener listener)
    {
        logger.d("AB1568RelayFotaControl", "function = unregisterOTAStatusListener-begin");
        synchronized (listeners) {
            // Removing an absent listener does nothing.
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
        logger.d("AB1568RelayFotaControl", "function = unregisterOTAStatusListener-end");
    }

    /**
     * Configures the manager for a new transfer in the requested mode
     * and either queries the device right away when already connected
     * or creates the link and registers the manager's listeners on it.
     */
    public final void startManager(
            final int batteryLevel,
            final int partialReadKb,
            final boolean lowPower,
            final boolean adaptive)
    {
        this.progress = 0;
        // The manager must already exist; it is pointed at the device's target address before
        // being configured.
        this.manager.connectDevice(this.device.getTargetAddr());
        FotaManager2 manager = this.manager;
        int level = this.transferLevel;
        manager.stepIndex = level;
        boolean dual = this.dualTarget;
        manager.logger.d("AirohaFotaMgr1568Relay",
                "function = start()");
        manager.batteryThreshold = batteryLevel;
        manager.commitCount = 0;
        manager.dualAction = FotaState.UNKNOWN;
        manager.dualInfo = FlowState.UNKNOWN;
        // The partial read size in KB becomes a static byte count for every manager, for example 4
        // KB gives 4096.
        FotaManager2.defaultBufferSize = (partialReadKb * 1024);
        manager.rebootAfterCancel = dual;
        manager.paused = false;
        manager.isDoingCommit = false;
        manager.queryStarted = false;
        manager.stateInvalid = false;
        FotaConfig.useFlags = false;
        manager.interrupted = false;
        // Low-power modes take their role from transferLevel and use 200 ms delays, long packets
        // and up to 3 retries, and Adaptive also sets interrupted. Active mode uses role 2, no
        // delay, short packets and 0 retries.
        if (lowPower) {
            manager.agentInfo.role = manager.stepIndex;
            manager.partnerInfo.role = manager.stepIndex;
            if (adaptive) {
                manager.interrupted = true;
                manager.agentInfo.powerMode = PowerMode.Adaptive;
                manager.partnerInfo.powerMode = PowerMode.Adaptive;
            } else {
                manager.agentInfo.powerMode = PowerMode.Background;
                manager.partnerInfo.powerMode = PowerMode.Background;
            }
            manager.partnerInfo.delayMs = 200;
            manager.agentInfo.delayMs = 200;
            // packetDelay is static, so it changes the delay for the stages of every manager.
            BaseFotaStage.packetDelay = 200;
            manager.longPacketMode = true;
            manager.maxRetries = 3;
        } else {
            manager.agentInfo.role = 2;
            manager.partnerInfo.role = 2;
            manager.agentInfo.powerMode = PowerMode.Active;
            manager.partnerInfo.powerMode = PowerMode.Active;
            manager.agentInfo.delayMs = 0;
            manager.partnerInfo.delayMs = 0;
            BaseFotaStage.packetDelay = 0;
            manager.longPacketMode = false;
            manager.maxRetries = 0;
        }
        manager.renewStageQueue();
        manager.running = true;
        // If the device is already connected, the query starts at once; otherwise a link is
        // created for the parameters' address, cast to BLE for GATT_LE and to EDR for any other
        // link type.
        if (manager.connectionManager.
                isConnected(manager.deviceName)) {
            manager.queryAfterConnected();
        } else {
            HashMap listenerMap = new HashMap<>();
            listenerMap.put("AirohaFotaMgr1568Relay", manager.connectionListener);
            ConnectParams params = manager.fotaInfo;
            manager.deviceName = params.address;
            if (params.linkType == ProtocolType.GATT_LE) {
                manager.deviceConnection =
                        manager.connectionManager.createLink(
                                (BleConnection)params, listenerMap);
            } else {
                manager.deviceConnection =
                        manager.connectionManager.createLink(
                                (EdrLinkCreator)params, listenerMap);
            }
            DeviceLink link = manager.deviceConnection;
            // If createLink returns null, no listeners are registered and nothing is retried here.
            if (link != null) {
                link.registerConnectionListener(
                        "AirohaFotaMgr1568Relay", manager.connectionListener);
                manager.deviceConnection.addDataListener(
                        "AirohaFotaMgr1568Relay", manager.stateListener);
            }
        }
    }

    /**
     * Passes a progress value to the transfer listener and
     * to every registered status listener.
     */
    public final void notifyProgress(final int progress)
    {
        LorvevelFOTAStatusListener listener = statusListener;
        if (listener != null) {
            listener.onFotaProgressChanged(progress);
        }
        // Same order and locking as notifyStatus: the transfer listener first, then each
        // registered listener.
        synchronized (this.listeners) {
            for (LorvevelFOTAStatusListener candidate : this.listeners) {
                candidate.onFotaProgressChanged(progress);
            }
        }
    }
}
