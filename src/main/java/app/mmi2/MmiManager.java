/*
 * Queues device commands as stage objects and starts them one at a time. Each public request
 * method fills one or more stages with a tag, parameters, an expected reply id and a sequence
 * byte, offers them to stageQueue, then calls pollStageQueue or pollLegacyStageQueue. Those poll
 * methods start the head of the queue only while no stage is recorded as current. The static
 * handle methods inspect incoming packets by expected id, sequence and header bytes, and report
 * results through the listener registry. destroy and stopRspTimer cancel the response timer and
 * unregister from the transport, with the mode field choosing which fields, locks and tags apply.
 */
package app.mmi2;

import logging.LogHelper;

import app.mmi.command.AncPassThruGainRequest;
import app.mmi.command.BaseRequest;
import app.mmi.command.DeviceNameRequest;
import app.mmi.command.FirmwareInfoRequest;
import app.mmi.command.GameModeStage;
import app.mmi.command.MmiStageTask;
import app.mmi.command.PairStage;
import app.mmi.command.VaIndexStage;

import app.mmi3.BooleanStage;
import app.mmi3.BytePicCommand;
import app.mmi3.DeviceNameStage;
import app.mmi3.IntBooleanStage;
import app.mmi3.MmiStage;
import app.mmi3.ShortParamCommand;
import app.mmi3.TouchEnableStage;

import app.fota.HostConnectionListener;
import app.fota.HostPacketDispatcher;

import app.peq.model.BytePair;

import app.gartevik.DeviceLink;
import app.gartevik.ScheduleTimeoutTask;

import listener.ListenerRegistry;
import listener.MmiListener;

import com.lorvevel.liblogger.LorvevelLogger;

import role.FotaRole;

import app.callback.MmiEventCallback;

import util.ByteUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Two managers share this class. Mode 0 is built by the no-argument constructor and uses the
 * "LorvevelMmiMgr" tags; mode 1 is built with a DeviceLink and uses the "LorvevelMmiMgr1568" tags. The
 * switches in destroy, stopRspTimer and pollStageQueue choose the branch by this value.
 */
public final class MmiManager implements MmiEventCallback {
    // 0: legacy manager ("LorvevelMmiMgr"), 1: 1568 manager ("LorvevelMmiMgr1568")
    public final int mode;

    /**
     * In this class only the DeviceLink constructor assigns it; destroy checks for null before
     * unregistering, so a mode 0 instance with no transport skips that step.
     */
    public DeviceLink transport;

    public LorvevelLogger logger;
    /**
     * Typed as Object and cast on use: mode 1 paths and addListener cast it to ListenerRegistry,
     * while destroy mode 0 and handlePartnerResponse cast it to MmiListenerManager, so the stored
     * object must match the path that reads it.
     */
    public Object listenerRegistry;
    /**
     * A FIFO shared by both poll paths; the legacy path casts whatever head it takes to
     * BaseRequest and the mode 1 path casts it to MmiStage.
     */
    public ConcurrentLinkedQueue stageQueue;
    public int rspTimeout;
    public boolean stageRunning;
    /**
     * In mode 1 this holds a ReentrantLock guarding rspTimer and rspTimerTask; in mode 0 it is
     * only used as a synchronized monitor.
     */
    public Object rspTimerLock;
    public Timer rspTimer;
    // mode 1: the pending response timeout task (mode 0 keeps it in stageLock)
    public Object rspTimerTask;

    /**
     * While this is non-null, the legacy poll paths leave every stage queued; the next start needs
     * it to be null again.
     */
    public Object currentLegacyStage;

    /**
     * Mode 1 stores a ReentrantLock here for pollStageQueue.
     */
    public Object stageLock;
    /**
     * Mode 1 stores the in-flight MmiStage here; while non-null, pollStageQueue starts nothing.
     */
    public Object currentStage;

    /**
     * Sets only mode; every other field keeps its default of null, 0 or false.
     */
    public MmiManager() {
        this.mode = 0;
    }

    /**
     * The transport must not be null, because it is dereferenced at registration; destroy later
     * removes both listeners by the same tag string.
     */
    public MmiManager(DeviceLink transport) {
        this.mode = 1;

        logger = LorvevelLogger.getInstance();

        listenerRegistry = ListenerRegistry.getInstance();
        stageQueue = new ConcurrentLinkedQueue();

        rspTimeout = 2000;
        stageRunning = false;
        stageLock = new ReentrantLock();
        rspTimerLock = new ReentrantLock();

        // Both objects get 5 and this manager, so packets and connection events arriving on the
        // transport are routed back through this class's MmiEventCallback methods.
        HostPacketDispatcher packetDispatcher = new HostPacketDispatcher(5, this);
        HostConnectionListener connectionListener = new HostConnectionListener(5, this);

        this.transport = transport;
        this.transport.registerConnectionListener("AirohaMmiMgr1568", connectionListener);
        this.transport.addDataListener("AirohaMmiMgr1568", packetDispatcher);
    }

    /**
     * Goes through the legacy poll, which starts the queue head rather than necessarily this
     * stage, so any earlier queued stage runs first.
     */
    public void setPairedParams(byte b, byte b2) {
        PairStage pairStage = new PairStage(this);
        pairStage.pairType = 1;
        pairStage.pairEnabled = true;
        pairStage.deviceId = b;
        pairStage.value = b2;
        pairStage.expectedId = 3590;
        pairStage.expectedSeq = 91;

        stageQueue.offer(pairStage);
        pollLegacyStageQueue();
    }

    /**
     * The role picks the stages: PARTNER queues only the relay request, AGENT only the direct one,
     * and any other role queues both, direct first; for example AGENT passes the first test and
     * fails the second.
     */
    public void getFwInfo(FotaRole role) {
        if (role != FotaRole.PARTNER) {
            FirmwareInfoRequest firmwareInfoRequest = new FirmwareInfoRequest(this, 0);
            firmwareInfoRequest.tag = "00_GetFwInfo";
            firmwareInfoRequest.expectedId = 7177;
            firmwareInfoRequest.expectedSeq = 93;
            firmwareInfoRequest.target = role;
            firmwareInfoRequest.payload = new byte[]{(byte) 255};

            stageQueue.offer(firmwareInfoRequest);
        }
        if (role != FotaRole.AGENT) {
            FirmwareInfoRequest firmwareInfoRequest2 = new FirmwareInfoRequest(this, 1);
            firmwareInfoRequest2.tag = "00_GetFwInfoRelay";
            firmwareInfoRequest2.expectedId = 3329;
            firmwareInfoRequest2.expectedSeq = 93;
            // A relay stage carries two expectations: the outer reply 3329/93 and an inner reply
            // 7177/93, which matches what the direct request expects.
            firmwareInfoRequest2.relayExpectedId = 7177;
            firmwareInfoRequest2.relayExpectedSeq = 93;
            firmwareInfoRequest2.isRelay = true;
            firmwareInfoRequest2.target = role;
            firmwareInfoRequest2.payload = new byte[]{(byte) 255};
            stageQueue.offer(firmwareInfoRequest2);
        }

        // One poll starts only the queue head; a second queued stage stays queued until the
        // current stage is cleared.
        pollStageQueue();
    }

    /**
     * Unlike getFwInfo there is no role filtering, so exactly one stage is queued whatever the
     * role.
     */
    public void getFwVersion(FotaRole role) {
        FirmwareInfoRequest firmwareInfoRequest = new FirmwareInfoRequest(this, 2);
        firmwareInfoRequest.tag = "00_GetFwVersion";
        firmwareInfoRequest.expectedId = 7175;
        firmwareInfoRequest.expectedSeq = 93;
        firmwareInfoRequest.target = role;
        firmwareInfoRequest.payload = new byte[]{(byte) 255};
        stageQueue.offer(firmwareInfoRequest);

        pollStageQueue();
    }

    /**
     * Queues one kind 2 stage expecting reply 2560/91, the same id the direct device status
     * requests expect.
     */
    public void getAudioChannel() {
        MmiStageTask mmiStageTask = new MmiStageTask(this, 2);
        FotaRole role = FotaRole.AGENT;
        role.getId();
        mmiStageTask.tag = "00_GetAudioChannel";
        role.getId();
        mmiStageTask.expectedId = 2560;
        mmiStageTask.expectedSeq = 91;
        stageQueue.offer(mmiStageTask);

        pollStageQueue();
    }

    /**
     * Up to four stages, queued as value pairs -3582 then -3581: AGENT queues kinds 0 and 2,
     * PARTNER kinds 1 and 3 (relayed via 3329/93 with inner 2560/91), and any other role queues
     * all four in the order 0, 2, 1, 3.
     */
    public void getDeviceStatus(FotaRole role) {
        if (role != FotaRole.PARTNER) {
            DeviceNameRequest deviceNameRequest = new DeviceNameRequest(this, 0);
            deviceNameRequest.value = -3582;
            deviceNameRequest.expectedId = 2560;
            deviceNameRequest.expectedSeq = 91;
            stageQueue.offer(deviceNameRequest);

            DeviceNameRequest deviceNameRequest2 = new DeviceNameRequest(this, 2);
            deviceNameRequest2.value = -3581;
            deviceNameRequest2.expectedId = 2560;
            deviceNameRequest2.expectedSeq = 91;
            stageQueue.offer(deviceNameRequest2);
        }
        if (role != FotaRole.AGENT) {
            DeviceNameRequest deviceNameRequest3 = new DeviceNameRequest(this, 1);
            deviceNameRequest3.value = -3582;
            deviceNameRequest3.expectedId = 3329;
            deviceNameRequest3.expectedSeq = 93;
            deviceNameRequest3.relayExpectedId = 2560;
            deviceNameRequest3.relayExpectedSeq = 91;
            deviceNameRequest3.isRelay = true;
            stageQueue.offer(deviceNameRequest3);

            DeviceNameRequest deviceNameRequest4 = new DeviceNameRequest(this, 3);
            deviceNameRequest4.value = -3581;
            deviceNameRequest4.expectedId = 3329;
            deviceNameRequest4.expectedSeq = 93;
            deviceNameRequest4.relayExpectedId = 2560;
            deviceNameRequest4.relayExpectedSeq = 91;
            deviceNameRequest4.isRelay = true;
            stageQueue.offer(deviceNameRequest4);
        }

        pollStageQueue();
    }

    public void getBatteryStatus(byte b) {
        // Only a byte equal to the AGENT id takes the direct branch; every other value, known or
        // not, goes to the relay branch, which sends the PARTNER id regardless of b.
        if (b == FotaRole.AGENT.getId()) {
            VaIndexStage vaIndexGetStage = new VaIndexStage(this, 3);
            vaIndexGetStage.tag = "GetBattery";
            vaIndexGetStage.expectedId = 3286;
            vaIndexGetStage.value = FotaRole.AGENT.getId();
            vaIndexGetStage.expectedSeq = 93;
            stageQueue.offer(vaIndexGetStage);
        } else {
            VaIndexStage vaIndexGetStage = new VaIndexStage(this, 4);
            vaIndexGetStage.tag = "GetBatteryRelay";
            vaIndexGetStage.value = FotaRole.PARTNER.getId();
            vaIndexGetStage.expectedId = 3329;
            vaIndexGetStage.expectedSeq = 93;
            vaIndexGetStage.relayExpectedId = 3286;
            vaIndexGetStage.relayExpectedSeq = 93;
            vaIndexGetStage.isRelay = true;
            stageQueue.offer(vaIndexGetStage);
        }

        pollStageQueue();
    }

    /**
     * Together with the two getters that follow, the three status reads use ShortParamCommand with
     * shortParam 1, 2 and 8 and all expect 11395/91; the matching setters use caseIndex 1, 2 and 8
     * with reply 11394.
     */
    public void getAutoPowerOffStatus() {
        ShortParamCommand shortParamCommand = new ShortParamCommand(this, 1);
        shortParamCommand.shortParam = 1;
        shortParamCommand.tag = "MmiStageGetAutoPowerOffStatus";
        shortParamCommand.expectedId = 11395;
        shortParamCommand.expectedSeq = 91;
        stageQueue.offer(shortParamCommand);

        pollStageQueue();
    }

    public void getInearEnableStatus() {
        ShortParamCommand shortParamCommand = new ShortParamCommand(this, 2);
        shortParamCommand.shortParam = 2;
        shortParamCommand.tag = "MmiStageGetInearEnableStatus";
        shortParamCommand.expectedId = 11395;
        shortParamCommand.expectedSeq = 91;
        stageQueue.offer(shortParamCommand);

        pollStageQueue();
    }

    public void getAdvancedPassthroughStatus() {
        // The constructor kind 0 differs from the shortParam 8 sent, unlike the other two getters,
        // where the kind and the parameter match.
        ShortParamCommand shortParamCommand = new ShortParamCommand(this, 0);
        shortParamCommand.shortParam = 8;
        shortParamCommand.tag = "MmiStageGetAdvancedPassthroughStatus";
        shortParamCommand.expectedId = 11395;
        shortParamCommand.expectedSeq = 91;
        stageQueue.offer(shortParamCommand);

        pollStageQueue();
    }

    /**
     * Reads with DeviceNameStage(12, false) and reply 11395, while setTouchEnableStatus writes
     * with a TouchEnableStage expecting 11394.
     */
    public void getTouchEnableStatus() {
        MmiStage mmiStage = new DeviceNameStage(this, 12, false);
        mmiStage.tag = "MmiStageGetTouchEnableStatus";
        mmiStage.expectedId = 11395;
        mmiStage.expectedSeq = 91;
        stageQueue.offer(mmiStage);

        pollStageQueue();
    }

    /**
     * saveFlag is always 1 and the short is stored as the gain; like setGameMode and
     * setPairedParams, this uses the legacy poll path.
     */
    public void setDeviceSetting(short s) {
        AncPassThruGainRequest ancPassThruGainRequest = new AncPassThruGainRequest(this);
        ancPassThruGainRequest.saveFlag = (byte) 1;
        ancPassThruGainRequest.gain = s;
        ancPassThruGainRequest.expectedId = 3590;
        ancPassThruGainRequest.expectedSeq = 91;
        stageQueue.offer(ancPassThruGainRequest);

        pollLegacyStageQueue();
    }

    public void setGameMode(boolean enabled) {
        GameModeStage gameModeStage = new GameModeStage(this, 0);
        gameModeStage.tag = "SetGameMode";
        gameModeStage.enabled = enabled;
        gameModeStage.expectedId = 4353;
        gameModeStage.expectedSeq = 91;
        stageQueue.offer(gameModeStage);

        pollLegacyStageQueue();
    }

    public void setBusyLightStatus(byte b) {
        BytePicCommand bytePicCommand = new BytePicCommand(this, 4);
        bytePicCommand.tag = "MmiStageSetBusyLightStatus";
        bytePicCommand.byteParam = b;
        bytePicCommand.expectedId = 34;
        bytePicCommand.expectedSeq = 91;
        stageQueue.offer(bytePicCommand);

        pollStageQueue();
    }

    /**
     * The int argument is stored unchanged as the stage timeout beside the enabled flag, under
     * caseIndex 1.
     */
    public void setAutoPowerOffStatus(int i, boolean enabled) {
        IntBooleanStage intBooleanStage = new IntBooleanStage(this);
        intBooleanStage.caseIndex = 1;
        intBooleanStage.tag = "MmiStageSetAutoPowerOffStatus";
        intBooleanStage.enabled = enabled;
        intBooleanStage.timeout = i;
        intBooleanStage.expectedId = 11394;
        intBooleanStage.expectedSeq = 91;
        stageQueue.offer(intBooleanStage);

        pollStageQueue();
    }

    public void setInearEnableStatus(boolean enabled) {
        BooleanStage booleanStage = new BooleanStage(this, 1);
        booleanStage.caseIndex = 2;
        booleanStage.tag = "MmiStageSetInearEnableStatus";
        booleanStage.enabled = enabled;
        booleanStage.expectedId = 11394;
        booleanStage.expectedSeq = 91;
        stageQueue.offer(booleanStage);

        pollStageQueue();
    }

    public void setAdvancedPassthroughStatus(boolean enabled) {
        BooleanStage booleanStage = new BooleanStage(this, 0);
        booleanStage.caseIndex = 8;
        booleanStage.tag = "MmiStageSetAdvancedPassthroughStatus";
        booleanStage.enabled = enabled;
        booleanStage.expectedId = 11394;
        booleanStage.expectedSeq = 91;
        stageQueue.offer(booleanStage);

        pollStageQueue();
    }

    /**
     * The boolean becomes the byte sent, true as 1 and false as 0, under kind 8 with reply 11394.
     */
    public void setSidetoneState(boolean b) {
        BytePicCommand bytePicCommand = new BytePicCommand(this, 8);
        bytePicCommand.tag = "MmiStageSetSidetoneState";
        bytePicCommand.byteParam = (byte) (b ? 1 : 0);
        bytePicCommand.expectedId = 11394;
        bytePicCommand.expectedSeq = 91;
        stageQueue.offer(bytePicCommand);

        pollStageQueue();
    }

    /**
     * The short goes through unchanged as the shortParam of a kind 5 command.
     */
    public void setSidetoneLevel(short s) {
        ShortParamCommand shortParamCommand = new ShortParamCommand(this, 5);
        shortParamCommand.tag = "MmiStageSetSidetoneLevel";
        shortParamCommand.shortParam = s;
        shortParamCommand.expectedId = 11394;
        shortParamCommand.expectedSeq = 91;
        stageQueue.offer(shortParamCommand);

        pollStageQueue();
    }

    public void setUcProfile(byte b) {
        BytePicCommand bytePicCommand = new BytePicCommand(this, 9);
        bytePicCommand.tag = "MmiStageSetUcProfile";
        bytePicCommand.byteParam = b;
        bytePicCommand.expectedId = 64;
        bytePicCommand.expectedSeq = 91;
        stageQueue.offer(bytePicCommand);

        pollStageQueue();
    }

    public void setShareMode(byte shareMode) {
        BytePicCommand shareModeCommand = new BytePicCommand(this, 7);
        shareModeCommand.tag = "MmiStageSetShareMode";
        shareModeCommand.byteParam = shareMode;
        shareModeCommand.expectedId = 2304;
        shareModeCommand.expectedSeq = 91;
        stageQueue.offer(shareModeCommand);

        pollStageQueue();
    }

    /**
     * The boolean does not change the direct stage; it only decides whether a relay copy follows.
     * For example, false queues one stage and true queues two, direct first.
     */
    public void setKeyActionToRam(boolean enabled) {
        MmiStageTask keyActionStage = new MmiStageTask(this, 13);
        keyActionStage.tag = "MmiStageSetKeyActionToRam";
        keyActionStage.expectedId = 2570;
        keyActionStage.expectedSeq = 91;
        stageQueue.offer(keyActionStage);

        if (enabled) {
            MmiStageTask keyActionRelayStage = new MmiStageTask(this, 14);
            keyActionRelayStage.tag = "MmiStageSetKeyActionToRamRelay";
            keyActionRelayStage.expectedId = 3329;
            keyActionRelayStage.expectedSeq = 93;
            keyActionRelayStage.relayExpectedId = 2570;
            keyActionRelayStage.relayExpectedSeq = 91;
            keyActionRelayStage.isRelay = true;
            stageQueue.offer(keyActionRelayStage);
        }

        pollStageQueue();
    }

    /**
     * Expects reply id 32, unlike the other short-parameter setters, which expect 11394.
     */
    public void setWearDetectionOnOff(short s) {
        ShortParamCommand shortParamCommand = new ShortParamCommand(this, 6);
        shortParamCommand.tag = "MmiStageSetWearDetectionOnOff";
        shortParamCommand.shortParam = s;
        shortParamCommand.expectedId = 32;
        shortParamCommand.expectedSeq = 91;
        stageQueue.offer(shortParamCommand);
        pollStageQueue();
    }

    public void setTouchEnableStatus(boolean enabled) {
        TouchEnableStage touchEnableStage = new TouchEnableStage(this);
        touchEnableStage.tag = "MmiStageSetTouchEnableStatus";
        touchEnableStage.enabled = enabled;
        touchEnableStage.expectedId = 11394;
        touchEnableStage.expectedSeq = 91;
        stageQueue.offer(touchEnableStage);

        pollStageQueue();
    }

    /**
     * Mode 0 removes only one fixed key from the listener manager, while mode 1 clears every
     * registered listener and catches and logs any exception thrown during teardown.
     */
    public final void destroy() {
        switch (mode) {
            case 0:
                logger.d("LorvevelMmiMgr", "destroy()");
                stopRspTimer();
                if (this.transport != null) {
                    this.transport.unlockScheduler("LorvevelMMI");
                    this.transport.removeHostListener("LorvevelMmiMgr");
                    this.transport.removeDataListener("LorvevelMmiMgr");
                }
                MmiListenerManager listenerManager = (MmiListenerManager) this.listenerRegistry;
                synchronized (listenerManager) {
                    listenerManager.listeners.remove("AB1562DeviceControl");
                }
                break;

            case 1:
                logger.d("AirohaMmiMgr1568", "destroy()");
                try {
                    stopRspTimer();

                    if (transport != null) {
                        transport.unlockScheduler("AirohaMMI1568");
                        transport.removeHostListener("AirohaMmiMgr1568");
                        transport.removeDataListener("AirohaMmiMgr1568");
                    }

                    ListenerRegistry registry = (ListenerRegistry) listenerRegistry;
                    registry.logger.d("LorvevelMmiListenerMgr", "clearListener");
                    synchronized (registry) {
                        registry.listeners.clear();
                        registry.logger.d("LorvevelMmiListenerMgr", "cleared");
                    }
                } catch (Exception e) {
                    logger.e(e);
                }
                break;
        }
    }

    /**
     * Cancels the timer and then the pending timeout task, and sets both fields to null, so
     * repeated calls do nothing.
     */
    public final void stopRspTimer() {
        switch (mode) {
            case 0:
                synchronized (this.rspTimerLock) {
                    if (this.rspTimer != null) {
                        this.rspTimer.cancel();
                        this.rspTimer = null;
                    }

                    // the legacy manager keeps its timeout task in this field
                    if (this.stageLock != null) {
                        ((ScheduleTimeoutTask) this.stageLock).cancel();
                        this.stageLock = null;
                    }
                }
                break;

            case 1:
                // Mode 1 uses rspTimerLock here, a different lock from the stageLock that
                // pollStageQueue uses, so stopping the timer does not wait on queue polling.
                ReentrantLock stageLock = (ReentrantLock) this.rspTimerLock;

                logger.d("AirohaMmiMgr1568", "stopRspTimer()");
                try {
                    // The untimed tryLock returns at once when the lock is free or already held by
                    // this thread; otherwise the timed form waits up to 3000 ms. If the lock is
                    // never acquired, nothing is cancelled and the call returns without error.
                    if (stageLock.tryLock() || stageLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                        if (rspTimer != null) {
                            rspTimer.cancel();
                            rspTimer = null;
                        }

                        if (rspTimerTask != null) {
                            ((ScheduleTimeoutTask) rspTimerTask).cancel();
                            rspTimerTask = null;
                        }
                    }
                } catch (Exception e) {
                    logger.e(e);
                } finally {
                    // Unlocking only when held avoids IllegalMonitorStateException on the path
                    // where both tryLock attempts failed.
                    if (stageLock.isHeldByCurrentThread()) {
                        stageLock.unlock();
                    }
                }
                break;
        }
    }

    /**
     * Locks this and then stageQueue, the same order as pollStageQueue mode 0, so both legacy
     * paths see one consistent currentLegacyStage.
     */
    public synchronized void pollLegacyStageQueue() {
        synchronized (stageQueue) {
            if (currentLegacyStage == null) {
                BaseRequest baseRequest = (BaseRequest) stageQueue.poll();
                currentLegacyStage = baseRequest;
                baseRequest.start();
            }
        }
    }

    public final void pollStageQueue() {
        switch (mode) {
            case 0:
                synchronized (this) {
                    logger.d("LorvevelMmiMgr", "startPollStageQueue");
                    synchronized (stageQueue) {
                        if (currentLegacyStage == null) {
                            BaseRequest baseRequest = (BaseRequest) stageQueue.poll();
                            currentLegacyStage = baseRequest;
                            baseRequest.start();
                        } else {
                            logger.d("LorvevelMmiMgr", "mCurrentStage != null");
                        }
                    }
                }
                break;

            case 1:
                synchronized (this) {
                    logger.d("AirohaMmiMgr1568", "startPollStageQueue");

                    ReentrantLock stageLock = (ReentrantLock) this.stageLock;
                    try {
                        // First try the lock without waiting, then wait up to 5000 ms. If the lock
                        // is not acquired, no stage is started.
                        // No wait while a stage is in flight: its reply takes the next stage off the
                        // queue, and the thread handling it may be waiting for the flow this call is
                        // part of to be started.
                        if (stageLock.tryLock() || currentStage == null && stageLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                            // Checked again after the lock is taken, because another thread may
                            // have set a current stage in the meantime.
                            if (currentStage == null) {
                                // On an empty queue, poll returns null, so prefetch throws; the
                                // catch logs the exception and currentStage is left null.
                                MmiStage mmiStage = (MmiStage) stageQueue.poll();
                                currentStage = mmiStage;
                                mmiStage.prefetch();
                            } else {
                                logger.d("AirohaMmiMgr1568", "mCurrentStage is " + ((MmiStage) currentStage).tag);
                            }
                        }
                    } catch (Exception e) {
                        logger.e(e);
                    } finally {
                        if (stageLock.isHeldByCurrentThread()) {
                            stageLock.unlock();
                        }
                    }
                }
                break;
        }
    }

    public void addListener(String id, MmiListener listener) {
        final ListenerRegistry listenerRegistry = (ListenerRegistry) this.listenerRegistry;
        synchronized (listenerRegistry) {
            // When the check finds id, the call returns without changing anything, so an existing
            // registration is never replaced.
            if (!listenerRegistry.listeners.contains(id)) {
                listenerRegistry.logger.d("LorvevelMmiListenerMgr", "addListener: tag = ".concat(id));
                listenerRegistry.listeners.put(id, listener);
            }
        }
    }

    public static void handlePartnerLookup(MmiManager manager, int expectId, byte[] response, int rspSeq) {
        // Any sequence byte other than 91 or 93 is ignored, as is any expected id other than 3328.
        if (rspSeq != 91 && rspSeq != 93) {
            return;
        }

        if (expectId == 3328) {
            ArrayList result = new ArrayList();

            // Pairs are read from offset 6 in steps of 2, bounded by length - 1 so that i + 1
            // stays in range. For example, length 10 yields pairs at 6 and 8, and length 11 yields
            // the same two pairs and drops the final byte.
            for (int i = 6; i < response.length - 1; i += 2) {
                BytePair pair = new BytePair();
                pair.first = response[i];
                pair.second = response[i + 1];
                result.add(pair);
            }

            BytePair partner = null;
            for (Iterator it = result.iterator(); it.hasNext();) {
                BytePair pair = (BytePair) it.next();
                // The first pair whose first byte is 0x05 wins; later matches are not examined.
                if (pair.first == 0x05) {
                    partner = pair;
                    break;
                }
            }

            LorvevelLogger log = manager.logger;
            // This handler only logs the result; no listener is notified and no field is changed.
            if (partner == null) {
                log.d("AirohaMmiMgr1568", "partner not existing");
            } else {
                log.d("AirohaMmiMgr1568", "partner found");
            }
        }
    }

    public static boolean handleAppCommonNotify(MmiManager manager, int expectId, byte[] response) {
        // A packet qualifies only with at least 9 bytes, byte 1 equal to 92 and expected id 11394;
        // false means the packet is not of this kind.
        if (response.length < 9 || response[1] != 92 || expectId != 11394) {
            return false;
        }

        LorvevelLogger log = manager.logger;
        log.d("AirohaMmiMgr1568", "Get app common notify for status update from device.");
        LogHelper.logPacket(response, "", new StringBuilder("notify packet = "), log, "AirohaMmiMgr1568");

        // Bytes are signed, so a low byte of (byte) 0x80 adds -128; for bytes 7 and 6 equal to 0
        // and 6, the code is 6.
        int appCode = (response[7] << 8) + response[6];
        ListenerRegistry listenerRegistry = (ListenerRegistry) manager.listenerRegistry;

        if (appCode == 0x06) {
            // Code 6 needs two more bytes, 9 and 10, so shorter packets return false even though
            // the header matched.
            if (response.length < 11) {
                return false;
            }
            int deviceInfo = ByteUtils.combineBytes(response[10], response[9]);
            listenerRegistry.notifyAppStatus(deviceInfo);
            return true;
        }

        log.d("AirohaMmiMgr1568",
                LogHelper.builderOf("notifyUpdateDeviceStatus: module id = ", appCode, ", status code = ").append(response[8]).toString());

        // Other codes are shifted by 200 before delivery; for example, code 3 with status byte 1
        // calls onDeviceStatus(203, 1) on each non-null listener.
        appCode += 200;
        byte status = response[8];
        for (MmiListener mmiListener : listenerRegistry.listeners.values()) {
            if (mmiListener != null) {
                mmiListener.onDeviceStatus(appCode, status);
            }
        }
        return true;
    }

    public static boolean handleStatusNotify(MmiManager manager, int expectId, byte[] response) {
        // The first packet shape needs at least 10 bytes, byte 1 equal to 92 or 93, expected id
        // 2305 and byte 8 equal to 0.
        if (response.length >= 10 && (response[1] == 92 || response[1] == 93)
                && expectId == 2305 && response[8] == 0) {
            LorvevelLogger log = manager.logger;
            log.d("LorvevelMmiMgr", "Get notify for status update from device.");
            LogHelper.logPacket(response, "", new StringBuilder("notify packet = "), log, "LorvevelMmiMgr");

            int appCode = (response[7] << 8) + response[6];
            NotifyTask notifyTask = new NotifyTask(manager, appCode, response);
            // Each matching packet starts its own thread, so this handler returns true before the
            // NotifyTask has run.
            new Thread(notifyTask).start();
            return true;
        }
        // A 2305 packet that failed the first test lands here and returns false, since this shape
        // needs expected id 11398 and byte 1 equal to 93.
        if (response.length < 9 || response[1] != 93 || expectId != 11398) {
            return false;
        }
        LorvevelLogger log = manager.logger;
        log.d("LorvevelMmiMgr", "Get notify for status update from device.");
        LogHelper.logPacket(response, "", new StringBuilder("notify packet = "), log, "LorvevelMmiMgr");

        int appCode = (response[7] << 8) + response[6];
        // The argument order (response before appCode) differs from the first branch, which
        // selects a different NotifyTask constructor.
        NotifyTask notifyTask = new NotifyTask(manager, response, appCode);
        new Thread(notifyTask).start();
        return true;
    }

    public static boolean handleShareModeNotify(MmiManager manager, int expectId, byte[] response, int rspSeq) {
        // Only sequence 90 qualifies, and then only with expected id 2305, at least 9 bytes and a
        // combined value of 0x0C from bytes 7 and 6.
        if (rspSeq != 90) {
            return false;
        }

        if (expectId != 2305 || response.length < 9) {
            return false;
        }

        int advStatus = ByteUtils.combineBytes(response[7], response[6]);
        if (advStatus != 0x0C) {
            return false;
        }

        manager.logger.d("AirohaMmiMgr1568", "isDeviceShareModeNotify");
        // The packet counts as handled even when byte 8 is nonzero or byte 9 is missing; the share
        // mode is delivered only when byte 8 is 0 and at least 10 bytes are present.
        if (response[8] == 0 && response.length > 9) {
            byte shareMode = response[9];
            ListenerRegistry listenerRegistry = (ListenerRegistry) manager.listenerRegistry;
            listenerRegistry.notifyShareMode(shareMode);
        }

        return true;
    }

    public static void handlePartnerResponse(MmiManager manager, int expectId, byte[] response) {
        // Same pair parsing as handlePartnerLookup, but there is no sequence check and the result
        // is stored and reported to listeners.
        if (expectId != 3328) {
            return;
        }
        ArrayList list = new ArrayList();

        for (int i = 6; i < response.length - 1; i += 2) {
            BytePair pair = new BytePair();
            pair.first = response[i];
            pair.second = response[i + 1];
            list.add(pair);
        }

        BytePair bytePair = null;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            BytePair next = (BytePair) it.next();
            if (next.first == 5) {
                bytePair = next;
                break;
            }
        }

        if (bytePair == null) {
            manager.logger.d("LorvevelMmiMgr", "partner not existing");
        }
        // the legacy manager keeps the found partner in this field
        manager.currentStage = bytePair;
        // Listeners are told the outcome either way: true when a pair with first byte 5 was found,
        // false otherwise.
        MmiListenerManager listenerManager = (MmiListenerManager) manager.listenerRegistry;
        if (bytePair != null) {
            listenerManager.notifyPartnerIsExisting(true);
        } else {
            listenerManager.notifyPartnerIsExisting(false);
        }
    }
}
