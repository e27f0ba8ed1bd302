/*
 * Drives firmware-over-the-air updates of one device, or of an agent and partner pair, by filling
 * a queue of FotaCommand stages and running them one at a time through currentStage.
 * startProgrammer either opens a link through ConnectionFactory or, when one is already open,
 * queues a state query. The reported states reach handleQueriedStates or handleQueriedDualStates,
 * which pick an action and post it to the main looper a second later through notifySingleAction or
 * notifyDualAction. The chosen action rebuilds the queue for an update, a file-system restore, an
 * NVR write, or a commit or reset, and listeners hear progress, info and errors through the two
 * listener registries. A response timeout and a delayed-command timer guard the stages, each
 * behind its own static lock, while commandLock guards the queue and currentStage on the cancel,
 * timeout and reconnect paths.
 */
package lorvevel.fota;

import android.os.Handler;

import app.device.ConnectionFactory;
import app.fota.A2dpStateRunnable;
import app.fota.HostConnectionListener;
import app.fota.HostPacketDispatcher;
import app.fota.IntPair;
import app.fota2.BatteryCommand;
import app.fota2.ByteStage;
import app.fota2.CancelRoleStage;
import app.fota2.CompareStage;
import app.fota2.DeviceTypeVerifier;
import app.fota2.EraseStage;
import app.fota2.FileSizeStage;
import app.fota2.FotaStateCommand;
import app.fota2.IntegrityCheckCommand;
import app.fota2.PartitionCompareStage;
import app.fota2.QueryPartitionCommand;
import app.fota2.StopCommand;
import app.fota2.StreamCompareStage;
import app.fota2.VerifyStage;
import app.fota2.WriteDataStage;
import app.peq.model.BytePair;
import app.gartevik.DeviceLink;
import app.gartevik.ScheduleTimeoutTask;

import com.lorvevel.liblogger.LorvevelLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import connection.BleConnection;
import connection.ConnectParams;
import connection.EdrLinkCreator;
import nvr.NvrEntry;
import partition.PartitionEntry;
import relay.AgentCancelStage;
import relay.AgentCommitStage;
import relay.CompareAllStage;
import relay.CompareEraseStage;
import relay.PartitionRelayStage;
import role.FotaRole;
import base.FotaCommand;
import stage.SkipType;
import constants.CommandAction;
import state.DualAction;
import state.DualFotaParams;
import constants.ErrorCode;
import state.FotaEvents;
import state.SingleAction;
import state.SingleFotaInfo;
import state.SingleFotaParams;
import action.DelayedStateAction;
import usertrigger.PermissionCompat;
import util.Dispatcher;
import logging.LogHelper;

public final class LorvevelFotaManager {
    /**
     * Selects the pair flow or the single flow; handleQueriedStates returns at once when this is
     * true and handleQueriedDualStates when it is false, so only one of them reacts to a state
     * report.
     */
    public boolean isDual;
    /**
     * When true, the CancelRoleStage steps and FotaStateCommand 5 and 14 are left out of the
     * queues, and a TwsCommit or Commit action is held back for the user to start.
     */
    public boolean isSingleRole;
    public FotaRole activeRole;
    /**
     * In the single flow, PARTNER makes startCommitProcess queue the partner commit or reset
     * steps; any other value queues the other set.
     */
    public FotaRole targetRole;
    /**
     * Cleared by each state query; while true, an idle report leads to a file-system restore, and
     * updateProgress may squeeze progress into half the range.
     */
    public boolean isNeedToUpdateFileSystem;

    public String dualFilePath;
    public String fileSystemPathStr;
    public String partnerFilePathStr;

    /**
     * Carry the threshold and the chosen action from the notify methods to the run methods:
     * runDualAction reads dualParams and runSingleAction reads fotaInfo.action.
     */
    public DualFotaParams dualParams;
    public SingleFotaParams fotaInfo;

    public DeviceLink transport;
    public ConnectionFactory connectionManager;
    public DualAction dualAction;
    public SingleAction singleAction;
    /**
     * When false, notifySingleAction and notifyDualAction report INTERRUPTED instead of posting
     * the action.
     */
    public boolean isFlashAllowed;
    /**
     * A commit clears this path, so a later idle report no longer restarts the update;
     * updateProgress also uses its null to place a restore in the upper half.
     */
    public String binFilePath;
    public String leftFilePath;
    public String fileSystemFilePath;
    public LorvevelLogger logger;
    public String deviceAddress;
    public boolean isCommitPending;
    /**
     * Cleared by startProgrammer; while true, an idle report is taken as completion rather than as
     * a new update.
     */
    public boolean hasCompleted;
    public int retryCount;

    /**
     * Static, so one lock is shared by every manager instance; cleanForStop, handleRspTimeout and
     * pollStageQueueDelayed hold it while touching the queue or currentStage.
     */
    public static final Object commandLock = new Object();
    /**
     * Pending stages in run order. resetQueue replaces this object, so code that read it earlier
     * keeps the old queue, which resetQueue has emptied.
     */
    public ConcurrentLinkedQueue commandQueue;
    /**
     * The stage started last; it stays set after it completes, which is why handleRspTimeout and
     * pollStageQueueDelayed check isCompleted.
     */
    public FotaCommand currentStage;
    /**
     * Static flag set by startProgrammer and runNextCommand and cleared by handleRspTimeout; while
     * no action has been chosen, it decides whether a 65535 state report is acted upon.
     */
    public static boolean isQueueStarted;
    /**
     * Static: set by startProgrammer, so the first in-progress report starts the flow; cleared
     * once a flow starts, so later reports move on to commit or reset.
     */
    public static boolean isFirstQuery;

    /**
     * Guards rspTimer and rspTimerTask. startRspTimer calls stopRspRelatedTimer while holding it,
     * which works because Java monitors are reentrant for the owning thread.
     */
    public static final Object rspTimerLock = new Object();
    public Timer rspTimer;
    public ScheduleTimeoutTask rspTimerTask;

    /**
     * Guards delayedCmdTimer and delayedCmdTask in the same way rspTimerLock guards the response
     * timer.
     */
    public static final Object delayedCmdLock = new Object();
    public Timer delayedCmdTimer;
    public ScheduleTimeoutTask delayedCmdTask;

    /**
     * Compared with 785 in the dual flow and 529 in the single flow by startCommitProcess to
     * choose commit over reset.
     */
    public int agentFotaState;
    public int partnerFotaState;
    public byte stopReason;
    public boolean isFotaStopped;

    public String rofsVersionAgent;
    public String rofsVersionPartner;

    public HostConnectionListener stateListener;
    public HostPacketDispatcher progressListener;
    /**
     * eventRegistry carries progress, errors and resume. callbacks holds the named listeners that
     * addListener fills and the info methods iterate, and it also reports errors, failures and the
     * chosen single action.
     */
    public FotaListenerRegistry<LorvevelFotaListener> eventRegistry;
    public FotaListenerRegistry<LorvevelFotaListener> callbacks;

    /**
     * Set by setInputFile; the queue builders open streams on these files, so setInputFile must
     * run before them.
     */
    public File agentBinFile;
    public File partnerBinFile;
    public File fileSystemBinFile;
    public long agentFileSize;
    public long partnerFileSize;
    public long fileSystemSize;

    public FileInputStream fileSystemStream;

    public FotaEvents agentStateInfo;
    public SingleFotaInfo singleFotaInfo;

    public BytePair fotaStorage;

    public byte singleFotaState;

    /**
     * Created on first use by setFotaCache.
     */
    public ConcurrentHashMap agentCache;
    public ConcurrentHashMap partnerCache;

    // Sends the cancel commands directly on the link instead of queuing them.
    public static void sendCancelCmdByReason(LorvevelFotaManager manager, byte stopReason) {
        String message = "sendCancelCmdByReason(): stopReason= " + stopReason;
        // Read before the try so the catch block can still log with it.
        LorvevelLogger logger = manager.logger;
        logger.d("Airoha1562FotaMgr", message);
        try {
            // The running stage is cancelled and the queue emptied first, so no queued stage can
            // start after the cancel packets go out.
            FotaCommand currentStage = manager.currentStage;
            if (currentStage != null) {
                currentStage.cancelStage();
            }
            ConcurrentLinkedQueue queue = manager.commandQueue;
            if (queue != null) {
                queue.clear();
            }
            // Stops both timers before any packet is sent, so neither fires into the cancel.
            manager.cleanForStop();
            byte[] payload = {-1};
            if (manager.isDual) {
                // Each stage is still registered with enqueueRequest, but its packet goes straight
                // to transport through toBytes(0). In the dual flow the agent cancel goes first,
                // then the role 1 cancel unless single-role.
                AgentCancelStage agentCancelStage = new AgentCancelStage(manager, payload, stopReason);
                agentCancelStage.enqueueRequest();
                manager.transport.send(agentCancelStage.cancelCommand.toBytes((byte) 0));
                if (!manager.isSingleRole) {
                    CancelRoleStage cancelRoleStage = new CancelRoleStage(manager, 1);
                    cancelRoleStage.enqueueRequest();
                    manager.transport.send(cancelRoleStage.cancelRoleCommand.toBytes((byte) 0));
                }
            }
            // Both flows end with the stop command carrying stopReason and, unless single-role,
            // the role 0 cancel. The dual order sent is therefore agent cancel, role 1 cancel,
            // stop, role 0 cancel.
            StopCommand stopCommand = new StopCommand(manager, payload, stopReason);
            stopCommand.enqueueRequest();
            manager.transport.send(stopCommand.sentPacket.toBytes((byte) 0));
            if (!manager.isSingleRole) {
                CancelRoleStage cancelRoleStage = new CancelRoleStage(manager, 0);
                cancelRoleStage.enqueueRequest();
                manager.transport.send(cancelRoleStage.cancelRoleCommand.toBytes((byte) 0));
            }
            manager.transport.unlockScheduler("LorvevelFOTA");
        } catch (Exception exception) {
            // Any exception while building or sending is only logged, and the packets after it in
            // the sequence are not sent.
            logger.e(exception);
        }
    }

    public static void onStageNotCompleted(LorvevelFotaManager manager, int stageId) {
        manager.logger.d("Airoha1562FotaMgr", "actionAfterStageNotCompleted");
        // An empty command queue inside the stage means all its commands are out, so the method
        // only waits for the reply. The value goes to Timer.schedule in milliseconds, so 6000 is
        // six seconds.
        if (manager.currentStage.queue.isEmpty()) {
            manager.logger.d("Airoha1562FotaMgr", "mCurrentStage.isCmdQueueEmpty()");
            manager.startRspTimer(6000);
        } else if (stageId == manager.currentStage.flags) {

            // With delayed commands on, the response timer is armed and a delayed-command task (id
            // 8) is scheduled after delayedCmdDelayMs milliseconds. A delayed timer that is
            // already pending means nothing more is done.
            if (FotaCommand.delayedCommandEnabled) {
                if (manager.delayedCmdTimer == null) {
                    manager.logger.d("Airoha1562FotaMgr", "start mTimerForDelayedCmd");
                    manager.startRspTimer(6000);
                    int timeoutMs = FotaCommand.delayedCmdDelayMs;
                    manager.logger.d("Airoha1562FotaMgr", "startDelayedCmdTimer");
                    synchronized (delayedCmdLock) {

                        manager.stopDelayedCmdTimer();
                        manager.logger.d("Airoha1562FotaMgr", "new mTimerForDelayedCmd");
                        manager.delayedCmdTimer = new Timer();
                        manager.delayedCmdTask = new ScheduleTimeoutTask(8, manager);
                        manager.delayedCmdTimer.schedule(manager.delayedCmdTask, timeoutMs);
                    }
                }
            } else {
                // With delayed commands off, any leftover delayed timer is cancelled and the stage
                // is finished at once.
                manager.stopDelayedCmdTimer();
                manager.currentStage.finishStage();
            }
        }
    }

    /**
     * Two entries with ids 0 and 1, the ids the agent-bin query (0) and the file-system query (1)
     * use singly; the state queries ask for both at once.
     */
    public static PartitionEntry[] createRoleArray() {
        return new PartitionEntry[]{new PartitionEntry((byte) 0), new PartitionEntry((byte) 1)};
    }

    public final boolean setInputFile(int fotaType, String filePath) {
        this.logger.d("Airoha1562FotaMgr", "setInputFile()");
        this.logger.d("Airoha1562FotaMgr", "filePath= ".concat(filePath));
        LogHelper.logInt(new StringBuilder("type= "), fotaType, this.logger, "Airoha1562FotaMgr");

        // fotaType 0 is the agent bin, 1 the partner bin and 2 the file-system bin; any other
        // value returns false and changes nothing.
        if (fotaType < 0 || fotaType > 2) {
            return false;
        }

        switch (fotaType) {
            case 0:
                this.logger.d("Airoha1562FotaMgr", "fota Agent bin: ".concat(filePath));
                this.agentBinFile = new File(filePath);
                // File.length() returns 0 for a missing file, so a wrong path is not caught here;
                // opening the stream in the queue builders reports it instead.
                this.agentFileSize = this.agentBinFile.length();
                this.logger.d("Airoha1562FotaMgr", "fota Agent bin size: " + agentFileSize);
                break;

            case 1:
                this.logger.d("Airoha1562FotaMgr", "fota Partner bin: ".concat(filePath));
                this.partnerBinFile = new File(filePath);
                this.partnerFileSize = this.partnerBinFile.length();
                this.logger.d("Airoha1562FotaMgr", "fota Partner bin size: " + partnerFileSize);
                break;

            case 2:
                this.logger.d("Airoha1562FotaMgr", "fota file system bin: ".concat(filePath));
                this.fileSystemBinFile = new File(filePath);
                this.fileSystemSize = this.fileSystemBinFile.length();
                this.logger.d("Airoha1562FotaMgr", "fota file system bin size: " + fileSystemSize);
                break;
        }

        return true;
    }

    /**
     * Listeners are told of the value even when it did not change. The state queries reset the
     * flag to false, so a value set before a query is cleared by it.
     */
    public final void setNeedToUpdateFileSystem(boolean needToUpdate) {
        isNeedToUpdateFileSystem = needToUpdate;
        String message = "mIsNeedToUpdateFileSystem = " + isNeedToUpdateFileSystem;
        logger.d("Airoha1562FotaMgr", message);
        boolean updateStatus = isNeedToUpdateFileSystem;

        for (LorvevelFotaListener listener : callbacks.listeners.values()) {
            if (listener != null) {
                listener.onFileSystemUpdate(updateStatus);
            }
        }
    }

    /**
     * flowType is stored as the threshold of both parameter objects; the run methods later pass it
     * to startCommitProcess, which only logs it.
     */
    public final void startProgrammer(ConnectParams params, int flowType, boolean isSingleRole, boolean isDual) {
        logger.d("AirohaFotaMgrEx1562", "start()");

        deviceAddress = params.address;
        this.isDual = isDual;
        this.isSingleRole = isSingleRole;

        dualParams.threshold = flowType;
        this.fotaInfo.threshold = flowType;

        // Both actions go back to UNKNOWN, which together with isQueueStarted decides how a later
        // 65535 report is handled.
        dualAction = DualAction.UNKNOWN;
        singleAction = SingleAction.UNKNOWN;
        // a new update: an idle device (0x0101) is to be updated, not reported done
        hasCompleted = false;

        resetQueue();

        isFirstQuery = true;
        isQueueStarted = true;

        String address = deviceAddress;
        ConnectionFactory manager = connectionManager;

        // With an open link, the state query is queued and started at once. Otherwise a link is
        // created and the listeners are attached, and no query is queued on this path.
        if (manager.isConnected(address)) {
            logger.d("Airoha1562FotaMgr", "queryAfterConnected()");

            if (this.isDual) {
                queryDualFotaInfo();
            } else {
                querySingleFotaInfo();
            }
        } else {
            // stateListener is passed to createLink under the owner id and is registered again on
            // the new transport, with progressListener as the data listener.
            HashMap listeners = new HashMap<>();
            String ownerId = "AirohaFotaMgrEx1562";

            HostConnectionListener stateListener = this.stateListener;

            listeners.put(ownerId, stateListener);

            // Create the appropriate connection object based on link type
            switch (params.linkType) {
                // SPP params are cast to EdrLinkCreator and GATT_LE params to BleConnection. Any
                // other link type leaves transport as it was, so the registration below then
                // targets an earlier link, or is skipped when transport is null.
                case SPP:
                    transport = manager.createLink((EdrLinkCreator) params, listeners);
                    break;
                case GATT_LE:
                    transport = manager.createLink((BleConnection) params, listeners);
                    break;
                default:
                    break;
            }

            if (transport != null) {
                transport.registerConnectionListener(ownerId, stateListener);
                transport.addDataListener(ownerId, progressListener);
            }
        }
    }

    /**
     * Chooses commit or reset from agentFotaState alone, not from the action that led here. In the
     * dual flow 785 commits and any other state resets; in the single flow 529 commits. For
     * example, a dual call with agentFotaState 257 runs the reset sequence that ends with
     * FotaStateCommand 13 and 4. batteryThrd is only logged.
     */
    public final void startCommitProcess(int batteryThrd) {
        this.logger.d("AirohaFotaMgrEx1562", LogHelper.formatInt(batteryThrd, "startCommitProcess: batteryThrd= "));
        LogHelper.logInt(new StringBuilder("mAgentFotaState: "), this.agentFotaState, this.logger, "AirohaFotaMgrEx1562");

        if (this.isDual) {
            if (this.agentFotaState == 785) {
                // Clearing the bin paths keeps runDualAction and runSingleAction from starting the
                // update again when the device next reports idle.
                this.binFilePath = null;
                this.leftFilePath = null;
                this.dualAction = DualAction.TwsCommit;
                this.logger.d("Airoha1562FotaMgr", "startTwsCommit");

                resetQueue();
                // commandIndex is static and shared by all stages, so it is reset before each new
                // queue.
                FotaCommand.commandIndex = 0;

                commandQueue.offer(new FotaStateCommand(this, 9));
                commandQueue.offer(new BatteryCommand(this, 0));
                commandQueue.offer(new AgentCommitStage(this));
                commandQueue.offer(new IntegrityCheckCommand(this));
                commandQueue.offer(new FotaStateCommand(this, 12));
                commandQueue.offer(new FotaStateCommand(this, 3));
                runNextCommand();
            } else {
                this.dualAction = DualAction.Reset;
                this.logger.d("Airoha1562FotaMgr", "startTwsReset");

                resetQueue();
                FotaCommand.commandIndex = 0;

                commandQueue.offer(new FotaStateCommand(this, 9));
                commandQueue.offer(new BatteryCommand(this, 0));
                commandQueue.offer(new FotaStateCommand(this, 11));
                commandQueue.offer(new FotaStateCommand(this, 2));
                commandQueue.offer(new FotaStateCommand(this, 13));
                commandQueue.offer(new FotaStateCommand(this, 4));
                runNextCommand();
            }
        } else if (this.agentFotaState == 529) {
            this.binFilePath = null;
            this.leftFilePath = null;
            this.singleAction = SingleAction.Commit;
            this.logger.d("Airoha1562FotaMgr", "startSingleCommit");

            resetQueue();
            FotaCommand.commandIndex = 0;

            // The partner steps put FotaStateCommand 9 and 12 around the agent commit; the other
            // set runs a battery check, the integrity check, then FotaStateCommand 3.
            if (targetRole == FotaRole.PARTNER) {
                commandQueue.offer(new FotaStateCommand(this, 9));
                commandQueue.offer(new AgentCommitStage(this));
                commandQueue.offer(new FotaStateCommand(this, 12));
            } else {
                commandQueue.offer(new BatteryCommand(this, 0));
                commandQueue.offer(new IntegrityCheckCommand(this));
                commandQueue.offer(new FotaStateCommand(this, 3));
            }
            commandQueue.size();
            // The single paths poll and start the first stage directly rather than through
            // runNextCommand, so isQueueStarted keeps whatever value it had.
            currentStage = (FotaCommand) commandQueue.poll();
            currentStage.start();
        } else {
            this.singleAction = SingleAction.Reset;
            this.logger.d("Airoha1562FotaMgr", "startSingleReset");

            resetQueue();
            FotaCommand.commandIndex = 0;

            if (targetRole == FotaRole.PARTNER) {
                commandQueue.offer(new FotaStateCommand(this, 9));
                commandQueue.offer(new FotaStateCommand(this, 11));
                commandQueue.offer(new FotaStateCommand(this, 13));
            } else {
                commandQueue.offer(new BatteryCommand(this, 0));
                commandQueue.offer(new FotaStateCommand(this, 2));
                commandQueue.offer(new FotaStateCommand(this, 4));
            }
            commandQueue.size();
            currentStage = (FotaCommand) commandQueue.poll();
            currentStage.start();
        }

        activeRole = FotaRole.AGENT;
    }

    /**
     * flowType supplies the threshold and the action; the path strings are used only by the branch
     * that the action selects.
     */
    public final void startUpdateDualFotaPartition(String agentFilePath, String partnerFilePath, DualFotaParams flowType) {
        this.logger.d("Airoha1562FotaMgr", "startDualFota()");

        // These statics are shared by every stage: a 200 ms delay, 4 retries and delayed commands
        // off. runSingleAction sets them from fotaInfo instead.
        FotaCommand.delayedCmdDelayMs = 200;
        FotaCommand.retryLimit = 4;
        FotaCommand.delayedCommandEnabled = false;

        this.dualParams.threshold = flowType.threshold;
        this.isDual = true;
        // Cleared so the next matched 785 or 802 report leads to commit or reset rather than a new
        // start.
        isFirstQuery = false;
        FotaCommand.commandIndex = 0;
        DualAction requestedAction = flowType.action;
        if (requestedAction == DualAction.StartFota) {
            this.logger.d("Airoha1562FotaMgr", "startUpdateDualFotaPartition");
            this.logger.d("Airoha1562FotaMgr", "agentFilePath: ".concat(agentFilePath));
            this.logger.d("Airoha1562FotaMgr", "partnerFilePath: ".concat(partnerFilePath));

            resetQueue();

            // Here the partner is prepared before the agent; the file-system branch prepares them
            // the other way round.
            queuePartnerPrepare();
            queueAgentPrepare();

            // setInputFile must come before each file builder, which opens a stream on the file it
            // set. dualActive true makes the agent verifier expect 785.
            setInputFile(0, agentFilePath);
            queueAgentFotaFile(true);

            setInputFile(1, partnerFilePath);
            queuePartnerFotaFile();

            // ByteStage 3 and 6 close the queue, as they close queryDualFotaInfo.
            byte[] payload = {-1};
            commandQueue.offer(new ByteStage(this, payload, 3));
            commandQueue.offer(new ByteStage(this, payload, 6));

            runNextCommand();
        } else if (requestedAction == DualAction.RestoreNewFileSystem) {
            this.logger.d("Airoha1562FotaMgr", "startUpdateDualFileSystemPartition");
            this.logger.d("Airoha1562FotaMgr", "filePath: ".concat(agentFilePath));

            // Set before the compare builders, because both call getFileSystemStream on this file;
            // the one file serves both the agent compare and the relay compare.
            setInputFile(2, agentFilePath);
            resetQueue();

            queueAgentPrepare();
            queuePartnerPrepare();

            queueFileSystemCompare();
            queueFileSystemRelayCompare();

            // The partner (1) is verified before the agent (0), both against 802.
            commandQueue.offer(new DeviceTypeVerifier(this, 802, 1));
            commandQueue.offer(new DeviceTypeVerifier(this, 802, 0));

            byte[] payload = {-1};
            commandQueue.offer(new ByteStage(this, payload, 3));
            commandQueue.offer(new ByteStage(this, payload, 6));

            runNextCommand();
        } else if (requestedAction == DualAction.UpdateNvr) {
            // Both paths must be non-empty; otherwise nothing is queued or started.
            if (!agentFilePath.isEmpty() && !partnerFilePath.isEmpty()) {

                resetQueue();
                commandQueue.offer(new FotaStateCommand(this, 8));
                // Each file is parsed into NvrEntry items. A null list skips that role's steps,
                // including its closing FotaStateCommand.
                Dispatcher agentDispatcher = new Dispatcher(agentFilePath);
                agentDispatcher.parse();
                ArrayList agentEntries = (ArrayList) agentDispatcher.entries;
                if (agentEntries != null) {
                    if (!this.isSingleRole) {
                        commandQueue.offer(new FotaStateCommand(this, 5));
                    }
                    for (NvrEntry entry : (ArrayList<NvrEntry>) agentEntries) {
                        // Each entry becomes a size stage with its payload length cast to short,
                        // so lengths above 32767 wrap negative. A write stage follows, to the id
                        // parsed from hexId as base 16; for example, "00FF" writes to 255. A
                        // non-hex id throws NumberFormatException and leaves the queue unstarted.
                        commandQueue.offer(new FileSizeStage(this, (short) entry.payload().length, 0));
                        commandQueue.offer(new WriteDataStage(this, Integer.valueOf(entry.hexId, 16), entry.payload(), 0));
                    }
                }
                Dispatcher partnerDispatcher = new Dispatcher(partnerFilePath);
                partnerDispatcher.parse();
                ArrayList partnerEntries = (ArrayList) partnerDispatcher.entries;
                if (partnerEntries != null) {
                    if (!this.isSingleRole) {
                        commandQueue.offer(new FotaStateCommand(this, 14));
                    }
                    for (NvrEntry entry : (ArrayList<NvrEntry>) partnerEntries) {
                        commandQueue.offer(new FileSizeStage(this, (short) entry.payload().length, 1));
                        commandQueue.offer(new WriteDataStage(this, Integer.valueOf(entry.hexId, 16), entry.payload(), 1));
                    }
                }
                // The partner's closing command comes before the agent's, each only when that role
                // had entries.
                if (partnerEntries != null) {
                    commandQueue.offer(new FotaStateCommand(this, 13));
                }
                if (agentEntries != null) {
                    commandQueue.offer(new FotaStateCommand(this, 4));
                }

                runNextCommand();
            }
        }
    }

    /**
     * The queue must hold at least one stage; poll returns null on an empty queue, and start would
     * then throw.
     */
    public final void runNextCommand() {
        isQueueStarted = true;

        commandQueue.size();
        currentStage = (FotaCommand) commandQueue.poll();
        currentStage.start();
    }

    /**
     * Any running response timer is cancelled first, so at most one is pending. The delay is in
     * milliseconds, as Timer.schedule takes it.
     */
    public final void startRspTimer(int seconds) {
        this.logger.d("Airoha1562FotaMgr", "startRspTimer");
        synchronized (rspTimerLock) {
            stopRspRelatedTimer();
            this.logger.d("Airoha1562FotaMgr", "new mTimerForRspTimeout");
            rspTimer = new Timer();
            // Id 9 marks the response-timeout task; the delayed-command task uses id 8.
            rspTimerTask = new ScheduleTimeoutTask(9, this);
            rspTimer.schedule(rspTimerTask, seconds);
        }
    }

    /**
     * Timer and task are set to null after cancelling, so onStageNotCompleted's null check then
     * allows a new delayed command to be scheduled.
     */
    public final void stopDelayedCmdTimer() {
        this.logger.d("Airoha1562FotaMgr", "stopDelayedCmdTimer");
        synchronized (delayedCmdLock) {
            if (delayedCmdTimer != null) {
                // Timer.cancel discards any scheduled task and lets the timer thread end.
                delayedCmdTimer.cancel();
                delayedCmdTimer = null;
                this.logger.d("Airoha1562FotaMgr", "canceled mTimerForDelayedCmd");
            }

            if (delayedCmdTask != null) {
                delayedCmdTask.cancel();
                delayedCmdTask = null;
                this.logger.d("Airoha1562FotaMgr", "canceled mTimerTaskForDelayedCmd");
            }
        }
    }

    /**
     * Stop response timer & timer task.
     */
    public final void stopRspRelatedTimer() {
        this.logger.d("Airoha1562FotaMgr", "stopRspRelatedTimer");
        synchronized (rspTimerLock) {
            if (rspTimer != null) {
                rspTimer.cancel();
                rspTimer = null;
                this.logger.d("Airoha1562FotaMgr", "mTimerForRspTimeout.cancel()");
            }

            if (rspTimerTask != null) {
                rspTimerTask.cancel();
                rspTimerTask = null;
                this.logger.d("Airoha1562FotaMgr", "mTimerTaskForRspTimeout.cancel()");
            }
        }
    }

    /**
     * Listeners added here receive the file-system, single-info and dual-info callbacks, which
     * iterate callbacks.listeners. The check and the put run under the registry's lock.
     */
    public final void addListener(String name, LorvevelFotaListener listener) {
        FotaListenerRegistry registry = this.callbacks;
        synchronized (registry) {
            if (!registry.listeners.contains(name)) {
                registry.listeners.put(name, listener);
            }
        }
    }

    /**
     * Stores the bytes under the fixed key "0xF2B5" in the agent or partner map, creating the map
     * on first use; a second call for the same side replaces the earlier bytes.
     */
    public final void setFotaCache(boolean isAgent, byte[] cache) {
        if (isAgent) {
            if (agentCache == null) {
                agentCache = new ConcurrentHashMap<>();
            }
            if (agentCache.containsKey("0xF2B5")) {
                agentCache.remove("0xF2B5");
            }
            agentCache.put("0xF2B5", cache);
        } else {
            if (partnerCache == null) {
                partnerCache = new ConcurrentHashMap<>();
            }
            if (partnerCache.containsKey("0xF2B5")) {
                partnerCache.remove("0xF2B5");
            }
            partnerCache.put("0xF2B5", cache);
        }
    }

    /**
     * cleanForStop empties the queue first, so only the cancel stages below remain, and
     * runNextCommand runs them one by one through the queue.
     */
    public final void cancelFota() {
        this.logger.d("AirohaFotaMgrEx1562", "Cancel()");
        if (this.isDual) {
            this.dualAction = DualAction.Cancel;
            this.logger.d("Airoha1562FotaMgr", "cancelDualFota(): stopReason0");
            cleanForStop();
            if (this.currentStage != null) {
                this.currentStage.cancelStage();
            }
            byte[] payload = {-1};
            // Dual order: agent cancel, stop, then the role 1 and role 0 cancels unless
            // single-role, all with reason 0.
            this.commandQueue.offer(new AgentCancelStage(this, payload, (byte) 0));
            this.commandQueue.offer(new StopCommand(this, payload, (byte) 0));
            if (!this.isSingleRole) {
                this.commandQueue.offer(new CancelRoleStage(this, 1));
                this.commandQueue.offer(new CancelRoleStage(this, 0));
            }
            // The scheduler is unlocked before the first cancel stage starts.
            this.transport.unlockScheduler("LorvevelFOTA");
            runNextCommand();
        } else {
            this.singleAction = SingleAction.Cancel;
            this.logger.d("Airoha1562FotaMgr", "cancelSingleFota(): stopReason0");
            cleanForStop();
            if (this.currentStage != null) {
                this.currentStage.cancelStage();
            }
            byte[] payload = {-1};
            this.commandQueue.offer(new StopCommand(this, payload, (byte) 0));
            if (!this.isSingleRole) {
                this.commandQueue.offer(new CancelRoleStage(this, 0));
            }
            this.transport.unlockScheduler("LorvevelFOTA");
            runNextCommand();
        }
    }

    /**
     * Leaves currentStage set; the callers cancel it themselves.
     */
    public final void cleanForStop() {
        this.logger.d("Airoha1562FotaMgr", "cleanForStop()");
        synchronized (commandLock) {
            stopDelayedCmdTimer();
            stopRspRelatedTimer();
            ConcurrentLinkedQueue queue = this.commandQueue;
            if (queue != null) {
                queue.clear();
            }
        }
    }

    /**
     * First steps for the agent, shared by the dual update, the dual restore and the single
     * update.
     */
    public final void queueAgentPrepare() {
        commandQueue.offer(new BatteryCommand(this, 0));
        if (!isSingleRole) {
            commandQueue.offer(new FotaStateCommand(this, 5));
        }
    }

    /**
     * First steps for the partner; the dual update and the dual restore queue them before or after
     * the agent's.
     */
    public final void queuePartnerPrepare() {
        commandQueue.offer(new FotaStateCommand(this, 8));
        commandQueue.offer(new FotaStateCommand(this, 9));
        if (!isSingleRole) {
            commandQueue.offer(new FotaStateCommand(this, 14));
        }
    }

    /**
     * Queues the file-system compare of partition 1 on role 0: the query, a stream compare, a
     * compare, a battery check, erase and verify, then a partition compare.
     */
    public final void queueFileSystemCompare() {
        commandQueue.offer(new QueryPartitionCommand(this, new PartitionEntry[]{new PartitionEntry((byte) 1)}, 0));
        FotaCommand streamCompare = new StreamCompareStage(this, getFileSystemStream(), 0);
        FotaCommand compareStage = new CompareStage(this, 0);
        FotaCommand batteryCmd = new BatteryCommand(this, 1);
        FotaCommand eraseStage = new EraseStage(this);
        FotaCommand verifyStage = new VerifyStage(this);

        // Skip groups are what collectCommandsOutsideGroup drops. The stream compare can drop the
        // compare (Compare_stages) or the compare and erase (CompareErase_stages); the compare can
        // drop erase (Erase_stages) or erase and verify (All_stages). The battery check is in no
        // group, so it stays.
        streamCompare.addToGroup(SkipType.Compare_stages, compareStage);
        streamCompare.addToGroup(SkipType.CompareErase_stages, compareStage);
        streamCompare.addToGroup(SkipType.CompareErase_stages, eraseStage);
        compareStage.addToGroup(SkipType.Erase_stages, eraseStage);
        compareStage.addToGroup(SkipType.All_stages, eraseStage);
        compareStage.addToGroup(SkipType.All_stages, verifyStage);

        byte[] payload = {-1};
        commandQueue.offer(new ByteStage(this, payload, 0));
        commandQueue.offer(streamCompare);
        commandQueue.offer(compareStage);
        commandQueue.offer(batteryCmd);
        commandQueue.offer(eraseStage);
        commandQueue.offer(verifyStage);

        ConcurrentLinkedQueue queue = commandQueue;
        // Configured through its fields, with code 1073 and flags 93; the relay variant carries
        // the same pair as its relay code and flags.
        FotaCommand partitionCompare = new PartitionCompareStage(this);
        partitionCompare.name = "15_ComparePartitionFS";
        partitionCompare.code = 1073;
        partitionCompare.flags = 93;
        partitionCompare.action = CommandAction.ComparePartition;
        queue.offer(partitionCompare);
    }

    /**
     * dualActive picks the verifier's expected state, 785 for the dual update and 529 for the
     * single one, both on role 0.
     */
    public final void queueAgentFotaFile(boolean dualActive) {
        ConcurrentLinkedQueue queue = commandQueue;
        PartitionEntry[] partitions = new PartitionEntry[]{new PartitionEntry((byte) 0)};
        queue.offer(new QueryPartitionCommand(this, partitions, 0));
        InputStream stream = null;

        // A missing agent file is reported through callbacks, and the stream compare is still
        // queued, with a null stream.
        try {
            stream = new FileInputStream(agentBinFile);
        } catch (FileNotFoundException exception) {
            callbacks.reportError(CommandAction.None, ErrorCode.EXCEPTION, exception.getMessage());
        }

        FotaCommand streamCompare = new StreamCompareStage(this, stream, 0);
        FotaCommand compareStage = new CompareStage(this, 0);
        FotaCommand batteryCmd = new BatteryCommand(this, 1);
        // FotaStateCommand 2 runs between ByteStage 0 and the stream compare.
        FotaCommand fileSystemCmd = new FotaStateCommand(this, 2);
        FotaCommand eraseStage = new EraseStage(this);
        FotaCommand verifyStage = new VerifyStage(this);
        IntegrityCheckCommand integrityCheck = new IntegrityCheckCommand(this);
        DeviceTypeVerifier agentVerifier;
        if (dualActive) {
            agentVerifier = new DeviceTypeVerifier(this, 785, 0);
        } else {
            agentVerifier = new DeviceTypeVerifier(this, 529, 0);
        }

        streamCompare.addToGroup(SkipType.Compare_stages, compareStage);
        streamCompare.addToGroup(SkipType.CompareErase_stages, compareStage);
        streamCompare.addToGroup(SkipType.CompareErase_stages, eraseStage);
        compareStage.addToGroup(SkipType.Erase_stages, eraseStage);
        compareStage.addToGroup(SkipType.All_stages, eraseStage);
        compareStage.addToGroup(SkipType.All_stages, verifyStage);

        byte[] payload = {-1};
        commandQueue.offer(new ByteStage(this, payload, 0));
        commandQueue.offer(fileSystemCmd);
        commandQueue.offer(streamCompare);
        commandQueue.offer(compareStage);
        commandQueue.offer(batteryCmd);
        commandQueue.offer(eraseStage);
        commandQueue.offer(verifyStage);
        commandQueue.offer(integrityCheck);
        commandQueue.offer(agentVerifier);
    }

    /**
     * The relay variant for role 1 runs FotaStateCommand 8 and 6 first and puts CompareEraseStage
     * and CompareAllStage where erase and verify stand, with the same grouping as the local
     * compare.
     */
    public final void queueFileSystemRelayCompare() {
        commandQueue.offer(new FotaStateCommand(this, 8));
        commandQueue.offer(new QueryPartitionCommand(this, new PartitionEntry[]{new PartitionEntry((byte) 1)}, 1));
        StreamCompareStage streamCompareStage = new StreamCompareStage(this, getFileSystemStream(), 1);
        CompareStage compareStage = new CompareStage(this, 1);
        BatteryCommand batteryCommand = new BatteryCommand(this, 2);
        CompareEraseStage compareEraseStage = new CompareEraseStage(this);
        CompareAllStage compareAllStage = new CompareAllStage(this);

        streamCompareStage.addToGroup(SkipType.Compare_stages, compareStage);
        streamCompareStage.addToGroup(SkipType.CompareErase_stages, compareStage);
        streamCompareStage.addToGroup(SkipType.CompareErase_stages, compareEraseStage);
        compareStage.addToGroup(SkipType.Erase_stages, compareEraseStage);
        compareStage.addToGroup(SkipType.All_stages, compareEraseStage);
        compareStage.addToGroup(SkipType.All_stages, compareAllStage);
        commandQueue.offer(new FotaStateCommand(this, 6));
        commandQueue.offer(streamCompareStage);
        commandQueue.offer(compareStage);
        commandQueue.offer(batteryCommand);
        commandQueue.offer(compareEraseStage);
        commandQueue.offer(compareAllStage);

        ConcurrentLinkedQueue queue = commandQueue;
        // The relay stage sends code 3329 with flags 93 and carries the local compare's 1073/93 as
        // its relay code and flags.
        FotaCommand partitionRelay = new PartitionRelayStage(this);
        partitionRelay.name = "25_ComparePartitionFSRelay";
        partitionRelay.code = 3329;
        partitionRelay.flags = 93;
        partitionRelay.relayCode = 1073;
        partitionRelay.relayFlags = 93;
        partitionRelay.relay = true;
        partitionRelay.action = CommandAction.ComparePartition;
        queue.offer(partitionRelay);
    }

    /**
     * Mirrors queueAgentFotaFile for role 1, with the relay compare stages, FotaStateCommand 11 in
     * place of 2, and an agent commit before role 1 is verified against 785.
     */
    public final void queuePartnerFotaFile() {
        commandQueue.offer(new FotaStateCommand(this, 8));
        ConcurrentLinkedQueue queue = commandQueue;
        PartitionEntry[] partitions = new PartitionEntry[]{new PartitionEntry((byte) 0)};
        queue.offer(new QueryPartitionCommand(this, partitions, 1));

        InputStream stream = null;

        try {
            stream = new FileInputStream(this.partnerBinFile);
        } catch (FileNotFoundException exception) {
            this.callbacks.reportError(CommandAction.None, ErrorCode.EXCEPTION, exception.getMessage());
        }

        FotaCommand streamCompare = new StreamCompareStage(this, stream, 1);
        FotaCommand compareStage = new CompareStage(this, 1);
        FotaCommand batteryCmd = new BatteryCommand(this, 2);
        FotaCommand fileSystemCmd = new FotaStateCommand(this, 11);
        CompareEraseStage compareEraseStage = new CompareEraseStage(this);
        CompareAllStage compareAllStage = new CompareAllStage(this);
        AgentCommitStage agentCommitStage = new AgentCommitStage(this);
        DeviceTypeVerifier partnerVerifier = new DeviceTypeVerifier(this, 785, 1);

        streamCompare.addToGroup(SkipType.Compare_stages, compareStage);
        streamCompare.addToGroup(SkipType.CompareErase_stages, compareStage);
        streamCompare.addToGroup(SkipType.CompareErase_stages, compareEraseStage);
        compareStage.addToGroup(SkipType.Erase_stages, compareEraseStage);
        compareStage.addToGroup(SkipType.All_stages, compareEraseStage);
        compareStage.addToGroup(SkipType.All_stages, compareAllStage);

        commandQueue.offer(new FotaStateCommand(this, 6));
        commandQueue.offer(fileSystemCmd);
        commandQueue.offer(streamCompare);
        commandQueue.offer(compareStage);
        commandQueue.offer(batteryCmd);
        commandQueue.offer(compareEraseStage);
        commandQueue.offer(compareAllStage);
        commandQueue.offer(agentCommitStage);
        commandQueue.offer(partnerVerifier);
    }

    /**
     * FileInputStream does not support mark/reset, so reset throws when a stream exists and the
     * catch opens a new one at the start of the file. Each call therefore returns a fresh stream,
     * one for the local compare and one for the relay compare.
     */
    public final InputStream getFileSystemStream() {
        this.logger.d("Airoha1562FotaMgr", "getFotaFileSystemInputStream()");

        try {
            if (fileSystemStream != null) {
                try {
                    fileSystemStream.reset();
                } catch (Exception ex) {
                    fileSystemStream = new FileInputStream(fileSystemBinFile);
                }
            } else {
                fileSystemStream = new FileInputStream(fileSystemBinFile);
            }

            return fileSystemStream;
        } catch (Exception exception) {
            // A missing file, or a null fileSystemBinFile because setInputFile(2) was not called,
            // ends here; the error is reported and the caller queues its stage with null.
            callbacks.reportError(CommandAction.None, ErrorCode.EXCEPTION, exception.getMessage());

            return null;
        }
    }

    /**
     * PARTNER queues only the relay query, AGENT only the direct one, and any other role queues
     * both, direct first.
     */
    public final void getRofsVersion(FotaRole role) {
        String message = "getRofsVersion: " + role;
        logger.d("Airoha1562FotaMgr", message);
        resetQueue();
        if (role != FotaRole.PARTNER) {
            ConcurrentLinkedQueue queue = commandQueue;
            FotaCommand stageCommand = new FotaStateCommand(this, 1, false);
            stageCommand.name = "00_GetRofsVersion";
            stageCommand.code = 7426;
            stageCommand.flags = 91;
            stageCommand.action = CommandAction.GetRofsVersion;
            queue.offer(stageCommand);
        }

        if (role != FotaRole.AGENT) {
            ConcurrentLinkedQueue queue = commandQueue;
            // The relay command sends 3329 with flags 93 and carries the direct command's 7426/91
            // as its relay code and flags.
            FotaCommand stageCommandRelay = new FotaStateCommand(this, 10, false);
            stageCommandRelay.name = "GetRofsVersionRelay";
            stageCommandRelay.code = 3329;
            stageCommandRelay.flags = 93;
            stageCommandRelay.relayCode = 7426;
            stageCommandRelay.relayFlags = 91;
            stageCommandRelay.relay = true;
            stageCommandRelay.action = CommandAction.GetRofsVersion;
            queue.offer(stageCommandRelay);
        }

        runNextCommand();
    }

    /**
     * The single-flow counterpart of handleQueriedDualStates. 529 is the state the single commit
     * checks for, and 546 the state the single restore verifies.
     */
    public final void handleQueriedStates(int deviceState) {
        this.logger.d("AirohaFotaMgrEx1562", "handleQueriedStates()");
        this.logger.d("AirohaFotaMgrEx1562", "queryState= " + deviceState);

        if (this.isDual) {
            return;
        }
        FotaListenerRegistry registry = this.callbacks;

        switch (deviceState) {
            // The file-system flag takes precedence. Otherwise, with hasCompleted set,
            // FotaStateCommand 2 is queued without being started and completion is reported;
            // hasCompleted is false after startProgrammer, so a fresh run starts the update.
            case 257:
                if (!this.isNeedToUpdateFileSystem) {
                    if (this.hasCompleted) {
                        commandQueue.offer(new FotaStateCommand(this, 2));
                        notifySingleAction(SingleAction.FotaComplete);
                    } else {
                        notifySingleAction(SingleAction.StartFota);
                    }
                } else {
                    SingleAction newAction = SingleAction.RestoreNewFileSystem;
                    registry.setAction(newAction);
                    notifySingleAction(newAction);
                }
                break;
            // The first report starts the update; a later one records Commit in callbacks and
            // resumes through eventRegistry.
            case 529:
                if (isFirstQuery) {
                    isFirstQuery = false;
                    notifySingleAction(SingleAction.StartFota);
                } else {
                    registry.setAction(SingleAction.Commit);
                    FotaListenerRegistry events = this.eventRegistry;
                    events.resumeOperation();
                }
                break;
            case 546:
                if (isFirstQuery) {
                    isFirstQuery = false;
                    notifySingleAction(SingleAction.RestoreNewFileSystem);
                } else {
                    registry.setAction(SingleAction.Reset);
                    FotaListenerRegistry events = this.eventRegistry;
                    events.resumeOperation();
                }
                break;
            // A failed state reports DEVICE_CANCELLED_FOTA_FAIL without choosing an action.
            case 258:
                FotaListenerRegistry events = this.eventRegistry;
                events.notifyError(ErrorCode.DEVICE_CANCELLED_FOTA_FAIL);
                break;
            // Acted on only once a queue has run or an action is set: a manager in Reset takes it
            // as completion, and any other as a start. After a response timeout with no action
            // chosen, it is ignored.
            case 65535:
                if (isQueueStarted || SingleAction.UNKNOWN != this.singleAction) {
                    if (SingleAction.Reset == this.singleAction) {
                        notifySingleAction(SingleAction.FotaComplete);
                    } else {
                        notifySingleAction(SingleAction.StartFota);
                    }
                }
                break;
            // Any other state starts the update.
            default:
                notifySingleAction(SingleAction.StartFota);
        }
    }

    // Maps the progress of a stage onto its share of the overall 0-99 range.
    public final void updateProgress(FotaRole role, FotaCommand stage, int currentProgress, int totalProgress) {
        // Example, with stageTotals 100 and stageOffsets 300 for the role: the erase share is 100
        // / (300 + 100) * 100 = 25, so erase stages fill 0 to 25 and verify stages fill 25 to 99
        // (start 25, span 74).
        byte roleId = role.getId();
        int overallProgress = FotaCommand.stageTotals[roleId];
        int[] stageOffsets = FotaCommand.stageOffsets;
        int eraseProgress;

        // With a total of 0 or 1 the erase share is 0, and erase stages fall through to the
        // no-report case.
        if (overallProgress > 1) {
            float overall = overallProgress;
            eraseProgress = (int) (overall / (stageOffsets[roleId] + overall) * 100.0F);
        } else {
            eraseProgress = 0;
        }

        boolean isEraseStage = stage instanceof EraseStage;
        IntPair progressRange;

        if (isEraseStage && overallProgress > 1) {
            progressRange = new IntPair(0, eraseProgress);
        } else if (stage instanceof VerifyStage) {
            progressRange = new IntPair(eraseProgress, 99 - eraseProgress);
        } else if (stage instanceof CompareEraseStage && overallProgress > 1) {
            progressRange = new IntPair(0, eraseProgress);
        } else if (stage instanceof CompareAllStage) {
            progressRange = new IntPair(eraseProgress, 99 - eraseProgress);
        } else if (stage instanceof IntegrityCheckCommand) {
            progressRange = new IntPair(99, 1);
        } else if (stage instanceof AgentCommitStage) {
            progressRange = new IntPair(99, 1);
        } else if (stage instanceof PartitionCompareStage) {
            progressRange = new IntPair(99, 1);
        } else if (stage instanceof PartitionRelayStage) {
            progressRange = new IntPair(99, 1);
        } else {
            // Any other stage gets a start of -1 and reports nothing.
            progressRange = new IntPair(-1, 0);
        }

        int rangeStart = progressRange.first;

        if (rangeStart < 0) {
            return;
        }
        int dataProgress = progressRange.second;
        int convertedProgress;
        // Erase stages count against stageTotals, verify stages against stageOffsets, and the rest
        // against their own total. With the numbers above, an erase call at 50 of 100 gives (50 +
        // 0) / 100 * 25 = 12, and a verify call at 150 of 300 gives 150 / 300 * 74 + 25 = 62.
        if (!isEraseStage && !(stage instanceof CompareEraseStage)) {
            float value;
            if (!(stage instanceof VerifyStage) && !(stage instanceof CompareAllStage)) {
                value = (float) currentProgress / totalProgress * dataProgress + rangeStart;
            } else {
                int verifyProgress = stageOffsets[roleId];
                value = (float) (currentProgress + (verifyProgress - totalProgress)) / verifyProgress * dataProgress + rangeStart;
            }
            convertedProgress = (int) value;
        } else {
            convertedProgress = (int) ((float) (currentProgress + (overallProgress - totalProgress)) / overallProgress * dataProgress + rangeStart);
        }

        // Only updates and file-system restores report progress; if neither action is StartFota or
        // RestoreNewFileSystem, the value is dropped.
        DualAction dualAction = this.dualAction;
        if (dualAction != DualAction.StartFota && dualAction != DualAction.RestoreNewFileSystem) {
            SingleAction singleAction = this.singleAction;
            if (singleAction != SingleAction.StartFota && singleAction != SingleAction.RestoreNewFileSystem) {
                return;
            }
        }
        // With the file-system flag set and either a file-system path or single-role, the value is
        // halved, and 50 is added when binFilePath is null while a file-system path exists. So 62
        // becomes 31, or 81 in the second case.
        if (isNeedToUpdateFileSystem) {
            String fileSystemPath = fileSystemFilePath;
            if (fileSystemPath != null || isSingleRole) {
                convertedProgress = convertedProgress / 2;
                if (binFilePath == null && fileSystemPath != null) {
                    convertedProgress = convertedProgress + 50;
                }
            }
        }
        String message = "role:" + role + ", convertedProgress: " + convertedProgress;
        logger.d("AirohaFotaMgrEx1562", message);
        eventRegistry.notifyProgress(convertedProgress, role);
    }

    /**
     * FotaComplete is only recorded; no work is posted.
     */
    public final void notifyDualAction(DualAction newAction) {
        this.logger.d("AirohaFotaMgrEx1562", "notifyDualAction");
        this.logger.d("AirohaFotaMgrEx1562", "actionEnum= " + newAction);
        this.logger.d("AirohaFotaMgrEx1562", "mActingDualAction= " + dualAction);

        LogHelper.logBool(new StringBuilder("gIsDoingCommit= "), FotaCommand.isDoingCommit, this.logger, "AirohaFotaMgrEx1562");

        if (newAction == DualAction.FotaComplete) {
            dualAction = newAction;
            this.logger.d("AirohaFotaMgrEx1562", "wait for reset FOTA state");
        } else {
            // In single-role mode a TwsCommit is neither recorded nor run, and startCommitProcess
            // is left to the user.
            if (newAction == DualAction.TwsCommit && isSingleRole) {
                this.logger.d("AirohaFotaMgrEx1562", "wait for user trigger commit");
            } else {
                dualAction = newAction;
                LogHelper.logBool(new StringBuilder("mIsFlashOperationAllowed= "), isFlashAllowed, this.logger, "AirohaFotaMgrEx1562");

                if (!isFlashAllowed) {
                    eventRegistry.notifyError(ErrorCode.INTERRUPTED);
                } else {
                    // The action is copied into dualParams and handed to A2dpStateRunnable, which
                    // runs on the main looper after 1000 ms.
                    dualParams.action = dualAction;
                    Handler handler = new Handler(connectionManager.context.getMainLooper());
                    handler.postDelayed(new A2dpStateRunnable(9, this, newAction), 1000L);
                }
            }
        }
    }

    /**
     * Follows the same rules as notifyDualAction for the single flow; fotaInfo.action is where
     * runSingleAction later reads the action.
     */
    public final void notifySingleAction(SingleAction singleAction) {
        String message = "actionEnum= " + singleAction;
        logger.d("AirohaFotaMgrEx1562", message);
        logger.d("AirohaFotaMgrEx1562", "mActingSingleAction= " + this.singleAction);

        if (SingleAction.FotaComplete == singleAction) {
            this.singleAction = singleAction;
            logger.d("AirohaFotaMgrEx1562", "wait for reset FOTA state");
        } else {
            if (SingleAction.Commit == singleAction && isSingleRole) {
                logger.d("AirohaFotaMgrEx1562", "wait for user trigger commit");
            } else {
                this.singleAction = singleAction;
                LogHelper.logBool(new StringBuilder("mIsFlashOperationAllowed= "), isFlashAllowed, logger, "AirohaFotaMgrEx1562");

                if (!isFlashAllowed) {
                    eventRegistry.notifyError(ErrorCode.INTERRUPTED);
                } else {
                    fotaInfo.action = this.singleAction;
                    Handler handler = new Handler(connectionManager.context.getMainLooper());
                    handler.postDelayed(new DelayedStateAction(20, this), 1000L);
                }
            }
        }
    }

    /**
     * The same singleFotaInfo object is filled and passed to each listener, so a listener that
     * keeps it sees the values of the next call. The state comes from singleFotaState.
     */
    public final void notifySingleFotaInfo(String version, String name) {
        logger.d("Airoha1562FotaMgr", "notifySingleFotaInfo");
        SingleFotaInfo info = this.singleFotaInfo;
        info.version = version;
        info.name = name;
        info.state = singleFotaState;
        for (LorvevelFotaListener listener : callbacks.listeners.values()) {
            if (listener != null) {
                listener.onSingleFotaInfo(info);
            }
        }
    }

    /**
     * Passes agentStateInfo as it stands; nothing here fills it.
     */
    public final void notifyDualFotaInfo() {
        logger.d("Airoha1562FotaMgr", "notifyDualFotaInfo");
        FotaEvents info = this.agentStateInfo;
        for (LorvevelFotaListener listener : callbacks.listeners.values()) {
            if (listener != null) {
                listener.onDualFotaInfo(info);
            }
        }
    }

    /**
     * The dual counterpart of handleQueriedStates, from the states of both earbuds: 0x0101 done
     * or idle, 0x0311 transfer in (0x0322 file system), 0x0102 failed, 0xFFFF no FOTA yet. The
     * first query after startProgrammer starts the flow; later ones go on to the commit.
     */
    public final void handleQueriedDualStates(int agentState, int partnerState) {
        this.logger.d("AirohaFotaMgrEx1562", "handleQueriedDualStates()");
        this.logger.d("AirohaFotaMgrEx1562", "agentState= " + agentState + ", partnerState= " + partnerState);
        if (!this.isDual) {
            return;
        }
        // A failed state on either side takes precedence over every other check.
        if (agentState == 258 || partnerState == 258) {
            eventRegistry.notifyError(ErrorCode.DEVICE_CANCELLED_FOTA_FAIL);
        } else if (agentState == 257 && partnerState == 257) {
            if (this.isNeedToUpdateFileSystem) {
                notifyDualAction(DualAction.RestoreNewFileSystem);
            } else if (this.hasCompleted) {
                notifyDualAction(DualAction.FotaComplete);
            } else {
                notifyDualAction(DualAction.StartFota);
            }
        } else if (agentState == 785 && partnerState == 785) {
            if (isFirstQuery) {
                isFirstQuery = false;
                notifyDualAction(DualAction.StartFota);
            } else {
                notifyDualAction(DualAction.TwsCommit);
                eventRegistry.resumeOperation();
            }
        } else if (agentState == 802 && partnerState == 802) {
            if (isFirstQuery) {
                isFirstQuery = false;
                notifyDualAction(DualAction.RestoreNewFileSystem);
            } else {
                notifyDualAction(DualAction.Reset);
                eventRegistry.resumeOperation();
            }
        } else if (agentState == 65535 || partnerState == 65535) {
            if (isQueueStarted || DualAction.UNKNOWN != this.dualAction) {
                if (DualAction.Reset == this.dualAction) {
                    notifyDualAction(DualAction.FotaComplete);
                } else {
                    notifyDualAction(DualAction.StartFota);
                }
            }
        } else {
            notifyDualAction(DualAction.StartFota);
        }
    }

    /**
     * Runs the dual action posted by notifyDualAction. The right bin is the agent's.
     */
    public final void runDualAction(DualAction action) {
        this.logger.d("AirohaFotaMgrEx1562", "runDualAction: " + action);
        switch (action) {
            case StartFota:
                // With no bin path set, the action is dropped, as happens after a commit clears
                // it. leftFilePath goes in as the partner file.
                if (this.binFilePath != null) {
                    startUpdateDualFotaPartition(this.binFilePath, this.leftFilePath, this.dualParams);
                }
                break;
            case RestoreNewFileSystem:
                // The file-system path is passed as both paths; the restore branch reads only the
                // first.
                if (this.fileSystemFilePath != null) {
                    startUpdateDualFotaPartition(this.fileSystemFilePath, this.fileSystemFilePath, this.dualParams);
                }
                break;
            case TwsCommit:
            // Both go to startCommitProcess, which chooses commit or reset again from
            // agentFotaState.
            case Reset:
                startCommitProcess(this.dualParams.threshold);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the single action posted by notifySingleAction: the agent's update (or its file system
     * restore) with the single FOTA parameters, or the commit or reset.
     */
    public final void runSingleAction() {
        SingleAction action = this.fotaInfo.action;
        this.logger.d("AirohaFotaMgrEx1562", "runSingleAction: " + action);
        switch (action) {
            case StartFota:
            case RestoreNewFileSystem:
                String path = action == SingleAction.StartFota ? this.binFilePath : this.fileSystemFilePath;
                if (path == null) {
                    break;
                }
                // Stage timing comes from fotaInfo here, not the fixed 200 ms and 4 retries of the
                // dual update.
                FotaCommand.delayedCmdDelayMs = this.fotaInfo.delayMs;
                FotaCommand.retryLimit = this.fotaInfo.retryLimit;
                FotaCommand.delayedCommandEnabled = false;
                this.isDual = false;
                isFirstQuery = false;
                FotaCommand.commandIndex = 0;
                resetQueue();
                queueAgentPrepare();
                if (action == SingleAction.StartFota) {
                    setInputFile(0, path);
                    // false makes the agent verifier expect 529, the state the single commit
                    // checks for.
                    queueAgentFotaFile(false);
                } else {
                    setInputFile(2, path);
                    queueFileSystemCompare();
                    // A restore verifies 546 on role 0, the state handleQueriedStates maps to a
                    // restore on the first query and to Reset after it.
                    commandQueue.offer(new DeviceTypeVerifier(this, 546, 0));
                }
                commandQueue.offer(new ByteStage(this, new byte[]{-1}, 3));
                runNextCommand();
                break;
            case Commit:
            case Reset:
                startCommitProcess(this.fotaInfo.threshold);
                break;
            default:
                break;
        }
    }

    /**
     * After a reconnect: restarts the stage the link dropped in, or the next one, once delayMs
     * has passed.
     */
    public final void pollStageQueueDelayed(int delayMs) {
        // The check runs on the main looper under commandLock, so a cancel or timeout cannot
        // change currentStage or the queue in the middle of it.
        this.logger.d("Airoha1562FotaMgr", "pollStageQueueDelayed: " + delayMs);
        Handler handler = new Handler(connectionManager.context.getMainLooper());
        handler.postDelayed(() -> {
            synchronized (commandLock) {
                // An unfinished current stage is started again; only a completed or absent stage
                // lets the next one run, and with an empty queue nothing happens.
                if (currentStage != null && !currentStage.isCompleted()) {
                    currentStage.start();
                } else if (!commandQueue.isEmpty()) {
                    runNextCommand();
                }
            }
        }, delayMs);
    }

    /**
     * Blocks until the link is down or timeoutMs has passed.
     */
    public final void waitForDisconnect(int timeoutMs) {
        // Sleeps the calling thread in 100 ms steps and returns when transport is null or not
        // ready or the deadline passes, so a timeout of 0 or less returns at once. An interrupt is
        // logged and ends the wait early.
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (transport != null && transport.isReady() && System.currentTimeMillis() < end) {
                Thread.sleep(100L);
            }
        } catch (InterruptedException exception) {
            logger.e(exception);
        }
    }

    /**
     * No reply came in time: the current stage fails with RESPONSE_TIMEOUT.
     */
    public final void handleRspTimeout() {
        // The timers are stopped before the stage is checked.
        this.logger.d("Airoha1562FotaMgr", "RspTimeout");
        stopRspRelatedTimer();
        FotaCommand stage;
        synchronized (commandLock) {
            stage = this.currentStage;
            // A timer that fires after the stage has finished or stopped does nothing.
            if (stage == null || stage.isCompleted() || stage.stopped) {
                return;
            }
            stage.cancelStage();
            // With isQueueStarted cleared, a later 65535 report is ignored unless an action has
            // been chosen.
            isQueueStarted = false;
        }
        // Listeners are told outside the lock, with the action of the stage that timed out.
        callbacks.notifyFailure(stage.action, ErrorCode.RESPONSE_TIMEOUT, PermissionCompat.fotaStatusOf(ErrorCode.RESPONSE_TIMEOUT));
        this.transport.unlockScheduler("LorvevelFOTA");
    }

    /**
     * Rebuilds the queue for a full pair query and clears the file-system flag. Each role first
     * gets a one-byte write of 0 to id 14848, sized by the FileSizeStage just before it as in the
     * NVR path; then both partitions are queried per role.
     */
    public final void queryDualFotaInfo() {
        logger.d("Airoha1562FotaMgr", "queryDualFotaInfo()");
        resetQueue();
        isDual = true;
        logger.d("Airoha1562FotaMgr", "reset mIsNeedToUpdateFileSystem = false");
        isNeedToUpdateFileSystem = false;
        commandQueue.offer(new FotaStateCommand(this, 8));
        commandQueue.offer(new FileSizeStage(this, (short) 1, 0));
        commandQueue.offer(new WriteDataStage(this, 14848, new byte[]{0}, 0));
        commandQueue.offer(new FileSizeStage(this, (short) 1, 1));
        commandQueue.offer(new WriteDataStage(this, 14848, new byte[]{0}, 1));
        PartitionEntry[] partitions = createRoleArray();
        commandQueue.offer(new QueryPartitionCommand(this, partitions, 0));
        commandQueue.offer(new QueryPartitionCommand(this, partitions, 1));
        byte[] payload = {-1};
        commandQueue.offer(new ByteStage(this, payload, 2));
        commandQueue.offer(new ByteStage(this, payload, 5));
        commandQueue.offer(new ByteStage(this, payload, 1));
        commandQueue.offer(new ByteStage(this, payload, 4));
        // The single query puts FotaStateCommand 0 in its agent block and 7 in its partner block;
        // here both run, followed by a battery check and FotaStateCommand 9.
        commandQueue.offer(new FotaStateCommand(this, 0));
        commandQueue.offer(new FotaStateCommand(this, 7));
        commandQueue.offer(new BatteryCommand(this, 0));
        commandQueue.offer(new FotaStateCommand(this, 9));
        commandQueue.offer(new ByteStage(this, payload, 3));
        commandQueue.offer(new ByteStage(this, payload, 6));
        runNextCommand();
    }

    /**
     * roleId is the agent's, so the agent block is queued: the same byte write and partition query
     * as the dual query, FotaStateCommand 0, ByteStage 2 and 1, a battery check, and ByteStage 3
     * to close.
     */
    public final void querySingleFotaInfo() {
        FotaRole agentRole = FotaRole.AGENT;
        byte roleId = agentRole.getId();
        logger.d("Airoha1562FotaMgr", "querySingleFotaInfo()");
        resetQueue();
        isDual = false;
        logger.d("Airoha1562FotaMgr", "reset mIsNeedToUpdateFileSystem = false");
        isNeedToUpdateFileSystem = false;
        if (roleId == agentRole.getId()) {
            commandQueue.offer(new FileSizeStage(this, (short) 1, 0));
            commandQueue.offer(new WriteDataStage(this, 14848, new byte[]{0}, 0));
            PartitionEntry[] partitions = createRoleArray();
            commandQueue.offer(new QueryPartitionCommand(this, partitions, 0));
            commandQueue.offer(new FotaStateCommand(this, 0));
            byte[] payload = {-1};
            commandQueue.offer(new ByteStage(this, payload, 2));
            commandQueue.offer(new ByteStage(this, payload, 1));
            commandQueue.offer(new BatteryCommand(this, 0));
            commandQueue.offer(new ByteStage(this, payload, 3));
        }
        if (roleId == FotaRole.PARTNER.getId()) {
            commandQueue.offer(new FotaStateCommand(this, 8));
            commandQueue.offer(new FileSizeStage(this, (short) 1, 1));
            commandQueue.offer(new WriteDataStage(this, 14848, new byte[]{0}, 1));
            PartitionEntry[] partitions = createRoleArray();
            commandQueue.offer(new QueryPartitionCommand(this, partitions, 1));
            commandQueue.offer(new FotaStateCommand(this, 7));
            byte[] payload = {-1};
            commandQueue.offer(new ByteStage(this, payload, 5));
            commandQueue.offer(new ByteStage(this, payload, 4));
            commandQueue.offer(new FotaStateCommand(this, 9));
            commandQueue.offer(new ByteStage(this, payload, 6));
        }
        runNextCommand();
    }

    // Drains the command queue, keeping only commands outside the current stage's group.
    public final ConcurrentLinkedQueue collectCommandsOutsideGroup(SkipType group) {
        ConcurrentLinkedQueue remaining = new ConcurrentLinkedQueue<>();
        // The group comes from the current stage's skip map, which addToGroup fills in the queue
        // builders. commandQueue is left empty and the kept stages stay in order. Example: with
        // the file-system compare stage current and battery, erase, verify and the partition
        // compare queued, All_stages keeps the battery check and the partition compare.
        LinkedList groupStages = (LinkedList) currentStage.skipStageMap.get(group);
        while (commandQueue.size() > 0) {
            FotaCommand command = (FotaCommand) commandQueue.poll();
            if (groupStages.contains(command)) {
                continue;
            }
            remaining.add(command);
        }
        return remaining;
    }

    /**
     * Clearing before replacing empties the old object too, so code still holding it sees no
     * stages.
     */
    public final void resetQueue() {
        ConcurrentLinkedQueue queue = this.commandQueue;
        if (queue != null) {
            queue.clear();
        }
        this.commandQueue = new ConcurrentLinkedQueue<>();
    }

    /**
     * Paths for the single flow; the partner path is cleared.
     */
    public final void setFilePath(String binFilePath, String fileSystemPath) {
        this.logger.d("AirohaFotaMgrEx1562", "setFilePath");
        this.logger.d("AirohaFotaMgrEx1562", "binFilePath = " + binFilePath);
        this.logger.d("AirohaFotaMgrEx1562", "fileSystemPath = " + fileSystemPath);

        this.binFilePath = binFilePath;
        this.leftFilePath = null;
        this.fileSystemFilePath = fileSystemPath;
    }

    /**
     * right becomes binFilePath and left becomes leftFilePath, which runDualAction passes as the
     * agent file and the partner file.
     */
    public final void setDualFilePaths(String right, String left, String singleBin) {
        this.logger.d("AirohaFotaMgrEx1562", "setFilePath");
        this.logger.d("AirohaFotaMgrEx1562", "rightFilePath = " + right);
        this.logger.d("AirohaFotaMgrEx1562", "leftFilePath = " + left);
        this.logger.d("AirohaFotaMgrEx1562", "fileSystemPath = " + singleBin);

        this.binFilePath = right;
        this.leftFilePath = left;
        this.fileSystemFilePath = singleBin;
    }
}
