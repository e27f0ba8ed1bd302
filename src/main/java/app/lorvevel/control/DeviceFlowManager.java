/*
 * Runs device commands one at a time and keeps the per-chip controls that carry them out.
 * addFlow() queues a FlowRequest; when runningFlow is null, runNextFlow() polls the queue and
 * execFlow() passes the request to the PEQ, common or chip device control chosen by the command's
 * ordinal. A false result from a control's runFlow() clears runningFlow and starts the next
 * request, while true leaves that request running. The getters build controls lazily on the
 * connector made in init(), choose the class from chipType, and rebuild a control when the
 * connector's device has another target address.
 */
package app.lorvevel.control;

import android.content.Context;

import app.lorvevel.mmi.LorvevelMmiConnector;
import app.peq.manager.PeqManager;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.lorvevel.sdk.api.utils.FotaStatus;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Queues SDK flow requests and runs them one at a time, and keeps the per-chip
 * controls for the connected device.
 *
 * Shared state is guarded by a fair ReentrantLock, taken with tryLock() and a
 * 3 second timeout.
 */
public final class DeviceFlowManager {
    /**
     *  singleton
     */
	public static final DeviceFlowManager INSTANCE = new DeviceFlowManager();

    /**
     *  manager
     */
	public LorvevelLogger mLogger = LorvevelLogger.getInstance();
    /**
     * Set by init() on the application context; each of the four control getters returns null
     * while it is null, and every control is built on it.
     */
    public LorvevelMmiConnector mLorvevelConnector;
    /**
     * Selects the control class in getDeviceControl() and getFotaControl() and the PEQ command
     * codes in getPeqControl(); init() resets it to UNKNOWN, for which the first two return null.
     */
    public ChipType chipType = ChipType.UNKNOWN;
    public DeviceType deviceType = DeviceType.UNKNOWN;
    public byte chipIndex = -1;
    public String chipName = "";

    /**
     * Each control field holds one lazily built instance, made on first request and replaced when
     * the connector's device differs; release() destroys the managers of the device, PEQ and
     * common controls but keeps the objects themselves.
     */
    public CommonControl mLorvevelCommonControl;
    public AB155xDeviceControl mAb155xDeviceControl;
    public Ab1562DeviceControl mAb1562DeviceControl;
    public Ab1568DeviceControl mAb1568DeviceControl;
    /**
     * One instance serves all eight AB158x-family chip types listed in getDeviceControl(), so
     * switching among them with the same device reuses it.
     */
    public DeviceControlImpl mAb158xDeviceControl;
    public PeqControlImpl mLorvevelPEQControl;
    /**
     * destroy() destroys and nulls the FOTA controls, getFotaControl() replaces one when its
     * device changes, and init() nulls them without calling destroy().
     */
    public FotaControlImpl mAb155xFotaControl;
    public Lorvevel1562FotaControl mAb1562FotaControl;
    /**
     * Shared by AB1568 and AB1568_V3 and by AB158x, AB157x and AB159x; the latter are built with a
     * second argument of 0, yet an existing instance is reused across all five types while the
     * device address matches.
     */
    public Ab1568FotaControl mAb1568FotaControl;
    /**
     * Shared by the six dual chip types; transferLevel is 1 for the AB1565 and AB1568 dual types
     * and 2 for AB158x_DUAL and AB157x_DUAL.
     */
    public RelayFotaControl mAb1568RelayFotaControl;

    /**
     *  state
     */
	public FotaStatus fotaStatus = FotaStatus.STATUS_UNKNOWN;
    /**
     * Only release() in this class writes it, to false; getPeqControl(), getDeviceControl() and
     * getFotaControl() return null while it is false, but getCommonControl() does not check it.
     */
    public boolean mHasInit = false;
    public boolean mIsScan = false;
    public boolean initializing = false;
    public boolean debugEnabled = false;
    public boolean busy = false; // partner earbud present
    public boolean ready = false; // FOTA transfer running

    /**
     * Static and reentrant: addFlow(), runNextFlow(), init(), release() and destroy() take it, and
     * nested calls among them, such as addFlow() into runNextFlow() or destroy() into release(),
     * get it again at once with a raised hold count. The getters never take it.
     */
    public static final ReentrantLock lock = new ReentrantLock(true); // fair (not starve)
    /**
     * Non-null while a request is in progress, and addFlow() starts the queue only when it is
     * null. runNextFlow() sets it from the queue; it is cleared on an empty queue, on an exception
     * in runNextFlow(), or when execFlow() gets false.
     */
    public static FlowRequest runningFlow;
    /**
     * Lock-free FIFO, so addFlow() can enqueue before it takes the lock; requests leave it only
     * through poll() in runNextFlow().
     */
    public static final ConcurrentLinkedQueue<FlowRequest> mFlowQueue = new ConcurrentLinkedQueue<>();

	/**
	 * A non-null request is always enqueued, even when the lock can't be had in time; it then
	 * waits in mFlowQueue until a later runNextFlow() reaches it. With the lock, a new run starts
	 * only if no flow is running. A null request throws on the log line before anything is queued.
	 */
	public void addFlow (FlowRequest request) {
        ReentrantLock mLock = lock;
        LorvevelLogger mLogger = this.mLogger;
        mLogger.d("LorvevelSDK", "function = addFlow-begin");
        mLogger.d("LorvevelSDK", "state = addFlow: " + request.type);
        // Added before the lock is tried, so a timeout or a running flow leaves the request queued
        // rather than dropped.
        mFlowQueue.add(request);
        // The untimed tryLock() takes a free lock at once and ignores the lock's fairness; only if
        // that fails does the timed call wait up to 3000 ms in fair order, and an
        // InterruptedException from that wait lands in the catch below.
        try {
            // Check lock.
            if ((mLock.tryLock()) ||
                    (mLock.tryLock(3000, TimeUnit.MILLISECONDS))){
                // tryLock successful.
                if (runningFlow == null) {
                    // Runs on this thread while the lock is held; runNextFlow() re-enters it, and
                    // execFlow() may work through a whole chain of requests whose runFlow()
                    // returns false before addFlow() returns.
                    runNextFlow();
                } else {
                    // The new request stays queued; it starts when the running flow is cleared and
                    // runNextFlow() is called again.
                    mLogger.d("LorvevelSDK", "state = mRunningFlow: " + runningFlow.type);
                }
            } else {
                // tryLock failed.
            }
        } catch (Exception e) {
            // Covers an interrupted wait as well as anything else thrown here; the request is
            // already in the queue either way.
            this.mLogger.e(e);
        } finally {
            // Finally must unlock lock.
            if (lock.isHeldByCurrentThread()) lock.unlock();
        }
        // End of try lock.
        this.mLogger.d("LorvevelSDK", "function = addFlow-end");
    }
    /**
     * Calls release() under the same reentrant lock, then destroys and nulls the four FOTA
     * controls and destroys the connector. The connector and device control fields keep their
     * references, and mHasInit is false afterwards, so the PEQ, device and FOTA getters return
     * null until it is set again.
     */
    public void destroy()
    {
        ReentrantLock mLock = lock;
        LorvevelLogger mLogger = this.mLogger;
        mLogger.d("LorvevelSDK", "function = destroy()");
        try {
            // Check lock.
            if ((mLock.tryLock()) ||
                    (mLock.tryLock(3000, TimeUnit.MILLISECONDS))){
                // tryLock successful.
                release();
                // Each FOTA control is destroyed before its field is nulled, so getFotaControl()
                // builds a new one on its next call.
                if (mAb155xFotaControl != null) {
                    mAb155xFotaControl.destroy();
                    mAb155xFotaControl = null;
                }
                if (mAb1562FotaControl != null) {
                    mAb1562FotaControl.destroy();
                    mAb1562FotaControl = null;
                }
                if (mAb1568FotaControl != null) {
                    mAb1568FotaControl.destroy();
                    mAb1568FotaControl = null;
                }
                if (mAb1568RelayFotaControl != null) {
                    mAb1568RelayFotaControl.destroy();
                    mAb1568RelayFotaControl = null;
                }

                // Throws if init() never ran; the exception is caught and logged after the FOTA
                // controls are already gone.
                mLorvevelConnector.destroy();
            } else {
                // tryLock failed.
            }
        } catch (Exception e) {
            this.mLogger.e(e);
        } finally {
            // Finally must unlock lock.
            if (lock.isHeldByCurrentThread()) lock.unlock();
        }
        // End of try lock.
    }

    /**
     * Destroys the managers and flow controllers held by the device, PEQ and common controls,
     * skipping any control that is null, then clears mHasInit and busy. If the lock isn't had
     * within 3 seconds, nothing changes.
     */
    public void release()
    {
        ReentrantLock mLock = lock;
        LorvevelLogger mLogger = this.mLogger;
        mLogger.d("LorvevelSDK", "function = destroyMgr-begin");
        try {
            // Check lock.
            if ((mLock.tryLock()) ||
                    (mLock.tryLock(3000, TimeUnit.MILLISECONDS))){
                // tryLock successful.
                if (mAb155xDeviceControl != null) {
                    // If any of these destroy() calls throws, the remaining ones are skipped and
                    // mHasInit and busy keep their values, because the catch follows the whole
                    // block.
                    mAb155xDeviceControl.mmiManager.destroy();
                }
                if (mAb1562DeviceControl != null) {
                    mAb1562DeviceControl.flowController.destroy();
                    mAb1562DeviceControl.ancFlowController.destroy();
                }
                if (mAb1568DeviceControl != null) {
                    mAb1568DeviceControl.mmiFlow.destroy();
                    mAb1568DeviceControl.mmiMgr.destroy();
                    mAb1568DeviceControl.ancFlow.destroy();
                }
                // The AB158x-family control holds four controllers, and each is destroyed in turn.
                if (mAb158xDeviceControl != null) {
                    mAb158xDeviceControl.agentFlowControl.destroy();
                    mAb158xDeviceControl.agentTaskControl.destroy();
                    mAb158xDeviceControl.bisController.destroy();
                    mAb158xDeviceControl.adaptiveEqController.destroy();
                }

                if (mLorvevelPEQControl != null) {
                    mLorvevelPEQControl.peqManager.destroy();
                }

                if (mLorvevelCommonControl != null) {
                    mLorvevelCommonControl.commonMgr.destroy();
                }
                // Without their managers the controls can't run: no control until the next chip read.
                mHasInit = false;
                // Nor a partner earbud until the next device reports one.
                busy = false;

            } else {
                // tryLock failed.
            }
        } catch (Exception e) {
            this.mLogger.e(e);
        } finally {
            // Finally must unlock lock.
            if (lock.isHeldByCurrentThread()) lock.unlock();
        }
        // End of try lock.
        this.mLogger.d("LorvevelSDK", "function = destroyMgr-end");
    }
    /**
     * Creates a new connector on the application context, sets chipType to UNKNOWN and nulls every
     * control field; the queue, runningFlow and mHasInit are left as they are. Without the lock
     * within 3 seconds it changes nothing, and a null context throws on getApplicationContext(),
     * which the catch logs.
     */
    public void init(final Context context)
    {
        LorvevelLogger mLogger = this.mLogger;
        mLogger.d("LorvevelSDK", "function = init()");
        // Always UNKNOWN here. getDeviceControl() and getFotaControl() return null for UNKNOWN
        // until chipType is set to a real type.
        final ChipType type = ChipType.UNKNOWN;
        // tryLock
        ReentrantLock mLock = lock;
        mLogger.d("LorvevelSDK", "function = init(): " + type);
        try {
            // Check lock.
            if ((mLock.tryLock()) ||
                    (mLock.tryLock(3000, TimeUnit.MILLISECONDS))){
                // tryLock successful.
                Context appContext = context.getApplicationContext();
                chipType = type;
                // The application context outlives any single Activity, so the connector holds
                // that rather than the caller's context.
                mLorvevelConnector = new LorvevelMmiConnector(appContext);
                // Earlier controls are dropped without destroy(); release() and destroy() reach
                // only objects still held in these fields, so their managers are shut down only if
                // those run before init().
                mLorvevelCommonControl = null;
                mLorvevelPEQControl = null;
                mAb155xFotaControl = null;
                mAb1562FotaControl = null;
                mAb1568FotaControl = null;
                mAb1568RelayFotaControl = null;
                mAb155xDeviceControl = null;
                mAb1562DeviceControl = null;
                mAb1568DeviceControl = null;
                mAb158xDeviceControl = null;
            } else {
                // tryLock failed.
            }
        } catch (Exception e) {
            mLogger.e(e);
        } finally {
            // Finally must unlock lock.
            if (mLock.isHeldByCurrentThread()) mLock.unlock();
        }
        // End of try lock.
    }

	/**
	 * Devices are compared only by target address. Needs a non-null mLorvevelConnector whose device
	 * is an LorvevelDevice, or the cast or call throws.
	 */
	public boolean isDifferentDevice(LorvevelDevice device)
    {
        // The connector's device is cast to LorvevelDevice; the argument must also be non-null and
        // have a non-null target address.
        LorvevelDevice lorvevelConnectorDevice = (LorvevelDevice) mLorvevelConnector.device;
        // True when the addresses differ, so a new device object carrying the same address counts
        // as the same device and the existing control is kept.
        return device.getTargetAddr().equals(lorvevelConnectorDevice.getTargetAddr()) == false;
    }

    /**
     * Takes the next request from mFlowQueue, makes it runningFlow and executes it.
     * If execution throws, runningFlow is cleared and the next request is tried.
     */
	public void runNextFlow() {
        // tryLock
        ReentrantLock mLock = lock;
        // Makes the next queued request the running one and executes it. An empty queue leaves
        // runningFlow null, so the next addFlow() starts work again.
        LorvevelLogger mLogger = this.mLogger;
        mLogger.d("LorvevelSDK", "function = runNextFlow-begin");
        // On a lock timeout nothing is polled and runningFlow keeps its value.
        try {
            // Check lock.
            if ((mLock.tryLock()) ||
                    (mLock.tryLock(3000, TimeUnit.MILLISECONDS))){
                // tryLock successful.
                if (mFlowQueue.isEmpty()) {
                    runningFlow = null;
                    mLogger.d("LorvevelSDK", "state = mFlowQueue-isEmpty");
                    return;
                } else {
                    // poll() can still return null if another thread emptied the queue after the
                    // isEmpty() check, since addFlow() enqueues without the lock.
                    runningFlow = mFlowQueue.poll();
                    if (runningFlow != null) {
                        // execFlow() may call runNextFlow() again before returning, so several
                        // requests can run within this one call while this thread holds the lock.
                        execFlow(runningFlow);
                    } else {
                        mLogger.d("LorvevelSDK", "state = mRunningFlow is null");
                        return;
                    }
                }
            } else {
                // tryLock failed.
            }
        } catch (Exception e) {
            // Any exception out of execFlow(), such as the NullPointerException for commands no
            // control handles or for a control that is still null, drops the current request; its
            // listener is not called here and the next request runs.
            mLogger.e(e);
            runningFlow = null;
            // Called with the lock still held, so the nested call re-enters it, and the finally
            // block of each level releases one hold.
            runNextFlow();
        } finally {
            // Finally must unlock lock.
            if (mLock.isHeldByCurrentThread()) mLock.unlock();
        }
        // End of try lock.
        mLogger.d("LorvevelSDK", "function = runNextFlow-end");
    }

    // Exec task.
	public void execFlow(FlowRequest request) {
        // Stays false unless a control's runFlow() returns true.
        boolean ret = false;
        LorvevelLogger mLogger = this.mLogger;
        mLogger.d("LorvevelSDK", "function = execFlow-begin");
        // Routing uses the DeviceCommand ordinal, so reordering or inserting enum constants moves
        // commands between controls. For example ordinal 2 goes to the PEQ control, 27 to the
        // common control, 70 throws, and 30 falls through to the chip device control.
        switch (request.type.ordinal()) {
            // PEQ
            case 0:
            case 1:
            case 2:
            case 3:
            case 4: {
                // Uses the field directly, not getPeqControl(), so the PEQ control must already
                // have been built; a null field throws here and runNextFlow() moves on.
                ret = mLorvevelPEQControl.runFlow(request);
            } break;

            // Common
            case 26:
            case 27:
            case 28:
            case 37: {
                // Also reads the field directly, so getCommonControl() has to have run first.
                ret = mLorvevelCommonControl.runFlow(request);
            } break;

            // No control handles these commands.
            case 67: case 68: case 69: case 70: case 71: case 72: case 73: case 74:
            case 75: case 76: case 77: case 78: case 79: case 80: case 81: case 82:
            case 83: case 84: case 85: case 86: case 87: case 88: case 89: case 90:
            case 91: case 92: case 93: case 94: case 95: case 96: case 97: case 98:
            case 99: case 100: case 101: case 102: case 103: case 104: case 105:
            case 106: case 107: case 108: case 109:
            case 118: case 119: case 120: case 121: case 122: case 123:
                // These ordinals throw at once; runNextFlow() catches the exception, logs it and
                // runs the next request.
                throw new NullPointerException();

            default: {
                // getDeviceControl() returns null for UNKNOWN, for an unlisted chip type, and
                // before the chip is initialized; the cast passes null through and the call then
                // throws. A control that isn't an SdkBaseControl throws ClassCastException.
                LorvevelDeviceControl dev = getDeviceControl();
                ret = ((SdkBaseControl) dev).runFlow(request);
            } break;
        }

        // On true, runningFlow stays set and addFlow() starts nothing more until runningFlow is
        // cleared and runNextFlow() is called again.
        if (ret == false) {
            mLogger.d("LorvevelSDK", "state = ret is false");
            // runningFlow is cleared before the next request is tried, so if runNextFlow() can't
            // get the lock in time the manager sits idle and a later addFlow() starts it again.
            runningFlow = null;
            // Run the next flow.
            runNextFlow();
        }
        mLogger.d("LorvevelSDK", "function = execFlow-end");
    }

	// Common control.
    public CommonControl getCommonControl()
    {
        LorvevelMmiConnector mLorvevelConnector = this.mLorvevelConnector;
        LorvevelLogger mLogger = this.mLogger;
        if (mLorvevelConnector == null) {
            mLogger.d("LorvevelSDK", "error = mLorvevelConnector is null");
            return null;
        }

        // Unlike the other getters it neither checks mHasInit nor takes any lock, so it can build
        // a control while chipType is still UNKNOWN.
        if (mLorvevelCommonControl == null) {
            // New one.
            mLogger.d("LorvevelSDK", "state = create LorvevelCommonControl");
            mLorvevelCommonControl = new CommonControl(mLorvevelConnector);
        } else {
            // If the control's device is not the same with SDK setting, destroy the CommonControl and
            // new a CommonControl.
            LorvevelDevice controlDevice = mLorvevelCommonControl.device;
            // Compare 2 devices.
            if (isDifferentDevice(controlDevice)) {
                mLorvevelCommonControl.commonMgr.destroy();
                mLogger.d("LorvevelSDK", "state = create another LorvevelCommonControl");
                mLorvevelCommonControl = new CommonControl(mLorvevelConnector);
            }
        }
        // Runs on every call, including when the control is reused, so the manager follows
        // chipType as it is at the time of the call.
        mLorvevelCommonControl.commonMgr.setChipType(chipType.getName());
        return mLorvevelCommonControl;
    }

    // PEQ control; also sets the PEQ cmd codes for the chip type.
	public PeqControlImpl getPeqControl()
    {
        LorvevelMmiConnector mLorvevelConnector = this.mLorvevelConnector;
        LorvevelLogger mLogger = this.mLogger;
        if (mLorvevelConnector == null) {
            mLogger.d("LorvevelSDK", "error = mLorvevelConnector is null");
            return null;
        }
        // A PEQ control is built only once mHasInit is set, and execFlow() reads
        // mLorvevelPEQControl directly, so PEQ commands need this getter to have run first.
        if (mHasInit == false) {
            mLogger.d("LorvevelSDK", "error = chip not initialized");
            return null;
        }
        if (mLorvevelPEQControl == null) {
            // New one.
            mLogger.d("LorvevelSDK", "state = create LorvevelPEQControl");
            mLorvevelPEQControl = new PeqControlImpl(mLorvevelConnector);
        } else {
            // If the control's device is not the same with SDK setting, destroy the control and
            // create a new one.
            LorvevelDevice controlDevice = mLorvevelPEQControl.device;
            // Compare 2 devices.
            if (isDifferentDevice(controlDevice)) {
                // The old manager is destroyed before the replacement takes the field.
                mLorvevelPEQControl.peqManager.destroy();
                mLogger.d("LorvevelSDK", "state = create another LorvevelPEQControl");
                mLorvevelPEQControl = new PeqControlImpl(mLorvevelConnector);
            }
        }
        // Set cmd code
        PeqManager mLorvevelPEQMgrSDK = mLorvevelPEQControl.peqManager;
        // The tag is the chip type's name, so the code set below follows chipType at the time of
        // this call.
        mLorvevelPEQMgrSDK.peqTag = chipType.getName();
        // Set PEQ cmd code
        if (mLorvevelPEQMgrSDK.peqTag.equalsIgnoreCase("AB158x")
                || mLorvevelPEQMgrSDK.peqTag.equalsIgnoreCase("AB1568_V3")
                || mLorvevelPEQMgrSDK.peqTag.equalsIgnoreCase("AB1565_DUAL_V3")
                || mLorvevelPEQMgrSDK.peqTag.equalsIgnoreCase("AB1568_DUAL_V3")
                || mLorvevelPEQMgrSDK.peqTag.equalsIgnoreCase("AB158x_DUAL")
                || mLorvevelPEQMgrSDK.peqTag.equalsIgnoreCase("AB157x")
                || mLorvevelPEQMgrSDK.peqTag.equalsIgnoreCase("AB157x_DUAL")
                || mLorvevelPEQMgrSDK.peqTag.equalsIgnoreCase("AB159x")) {
            // The codes are static on PeqManager, so they apply to every PEQ manager and the last
            // call to this getter decides them. For example a tag of ab157x matches AB157x
            // ignoring case and selects 58369, 58370 and 58384; any other name selects the 62003
            // set.
            PeqManager.cmdCodeA = 58369;
            PeqManager.cmdCodeB = 58370;
            PeqManager.recordBaseCode = 58384;
        } else {
            PeqManager.cmdCodeA = 62003;
            PeqManager.cmdCodeB = 62004;
            PeqManager.recordBaseCode = 62048;
        }
        return mLorvevelPEQControl;
    }

    // Device control for the current chip type.
	public synchronized LorvevelDeviceControl getDeviceControl()
    {
        // Synchronized on this instance, a different monitor from lock, so it does not wait for
        // another thread's addFlow() or release().
        LorvevelLogger mLogger = this.mLogger;
        if (mLorvevelConnector == null) {
            mLogger.d("LorvevelSDK", "error = mLorvevelConnector is null");
            return null;
        }
        if (mHasInit == false) {
            mLogger.d("LorvevelSDK", "error = chip not initialized");
            return null;
        }
        // Four control families: AB155x, the AB1562 pair, the three AB1568 types, and eight
        // AB158x-family types sharing DeviceControlImpl. For example AB1565_DUAL returns
        // Ab1568DeviceControl, while AB1565_DUAL_V3 returns DeviceControlImpl.
        switch (chipType) {
            case AB155x:
                if (mAb155xDeviceControl == null) {
                    // New one.
                    mLogger.d("LorvevelSDK", "state = create AB155xDeviceControl");
                    mAb155xDeviceControl = new AB155xDeviceControl(mLorvevelConnector);
                } else {
                    // If the control's device is not the same with SDK setting, destroy the control and
                    // create a new one.
                    LorvevelDevice controlDevice = mAb155xDeviceControl.agentDevice;
                    // Compare 2 devices.
                    if (isDifferentDevice(controlDevice)) {
                        mAb155xDeviceControl.mmiManager.destroy();
                        mLogger.d("LorvevelSDK", "state = create another AB155xDeviceControl");
                        mAb155xDeviceControl = new AB155xDeviceControl(mLorvevelConnector);
                    }
                }
                return mAb155xDeviceControl;

            case AB1562:
            case AB1562E:
                if (mAb1562DeviceControl == null) {
                    // New one.
                    mLogger.d("LorvevelSDK", "state = create AB1562DeviceControl");
                    mAb1562DeviceControl = new Ab1562DeviceControl(mLorvevelConnector);
                } else {
                    LorvevelDevice controlDevice = mAb1562DeviceControl.agentDevice;
                    // Compare 2 devices.
                    if (isDifferentDevice(controlDevice)) {
                        mAb1562DeviceControl.flowController.destroy();
                        mLogger.d("LorvevelSDK", "state = create another AB1562DeviceControl");
                        mAb1562DeviceControl = new Ab1562DeviceControl(mLorvevelConnector);
                    }
                }
                return mAb1562DeviceControl;

            case AB1568:
            case AB1565_DUAL:
            case AB1568_DUAL:
                if (mAb1568DeviceControl == null) {
                    // New one.
                    mLogger.d("LorvevelSDK", "state = create AB1568DeviceControl");
                    mAb1568DeviceControl = new Ab1568DeviceControl(mLorvevelConnector);
                } else {
                    LorvevelDevice controlDevice = mAb1568DeviceControl.agentDevice;
                    // Compare 2 devices.
                    if (isDifferentDevice(controlDevice)) {
                        mAb1568DeviceControl.mmiMgr.destroy();
                        mLogger.d("LorvevelSDK", "state = create another AB1568DeviceControl");
                        mAb1568DeviceControl = new Ab1568DeviceControl(mLorvevelConnector);
                    }
                }
                return mAb1568DeviceControl;

            case AB1568_V3:
            case AB158x:
            case AB157x:
            case AB159x:
            case AB1565_DUAL_V3:
            case AB1568_DUAL_V3:
            case AB158x_DUAL:
            case AB157x_DUAL:
                if (mAb158xDeviceControl == null) {
                    // New one.
                    mLogger.d("LorvevelSDK", "state = create AB158xDeviceControl");
                    mAb158xDeviceControl = new DeviceControlImpl(mLorvevelConnector);
                } else {
                    // This family keeps its device in device and the others in agentDevice;
                    // isDifferentDevice() needs it non-null.
                    LorvevelDevice controlDevice = mAb158xDeviceControl.device;
                    // Compare 2 devices.
                    if (isDifferentDevice(controlDevice)) {
                        mAb158xDeviceControl.agentTaskControl.destroy();
                        mLogger.d("LorvevelSDK", "state = create another AB158xDeviceControl");
                        mAb158xDeviceControl = new DeviceControlImpl(mLorvevelConnector);
                    }
                }
                return mAb158xDeviceControl;

            default:
                // UNKNOWN and any unlisted type end here, and execFlow() then fails on the null.
                return null;
        }
    }

    /**
     *  FotaControl getter
     */
	public LorvevelFOTAControl getFotaControl()
    {
        LorvevelLogger mLogger = this.mLogger;

        if (mLorvevelConnector == null) {
            mLogger.d("LorvevelSDK", "error = mLorvevelConnector is null");
            return null;
        }
        if (mHasInit == false) {
            mLogger.d("LorvevelSDK", "error = chip not initialized");
            return null;
        }

        // The groups differ from getDeviceControl(): AB1568_V3 uses Ab1568FotaControl here but
        // DeviceControlImpl there, and AB1565_DUAL shares the relay control with the V3 duals.
        // This getter is neither synchronized nor under the lock.
        switch (chipType) {
            case AB155x:
                if (mAb155xFotaControl == null) {
                    // New one.
                    mLogger.d("LorvevelSDK", "state = create AB155xFotaControl");
                    mAb155xFotaControl = new FotaControlImpl(mLorvevelConnector);
                } else {
                    // Compare 2 devices.
                    if (isDifferentDevice(mAb155xFotaControl.device)) {
                        mAb155xFotaControl.destroy();
                        mLogger.d("LorvevelSDK", "state = create another AB155xFotaControl");
                        mAb155xFotaControl = new FotaControlImpl(mLorvevelConnector);
                    }
                }
                return mAb155xFotaControl;

            case AB1562:
            case AB1562E:
                if (mAb1562FotaControl == null) {
                    // New one.
                    mLogger.d("LorvevelSDK", "state = create AB1562FotaControl");
                    mAb1562FotaControl = new Lorvevel1562FotaControl(mLorvevelConnector);
                } else {
                    // Compare 2 devices.
                    if (isDifferentDevice(mAb1562FotaControl.device)) {
                        mAb1562FotaControl.destroy();
                        mLogger.d("LorvevelSDK", "state = create another AB1562FotaControl");
                        mAb1562FotaControl = new Lorvevel1562FotaControl(mLorvevelConnector);
                    }
                }
                return mAb1562FotaControl;

            case AB1568:
            case AB1568_V3:
                if (mAb1568FotaControl == null) {
                    // New one.
                    mLogger.d("LorvevelSDK", "state = create AB1568FotaControl");
                    mAb1568FotaControl = new Ab1568FotaControl(mLorvevelConnector);
                } else {
                    // Compare 2 devices.
                    if (isDifferentDevice(mAb1568FotaControl.device)) {
                        mAb1568FotaControl.destroy();
                        mLogger.d("LorvevelSDK", "state = create another AB1568FotaControl");
                        mAb1568FotaControl = new Ab1568FotaControl(mLorvevelConnector);
                    }
                }
                return mAb1568FotaControl;

            case AB158x:
            case AB157x:
            case AB159x:
                if (mAb1568FotaControl == null) {
                    // New one.
                    mLogger.d("LorvevelSDK", "state = create AB1568FotaControl");
                    // The extra argument 0 is the only difference from the AB1568 branch; both
                    // write mAb1568FotaControl, so an instance built by one branch is returned by
                    // the other while the device address matches.
                    mAb1568FotaControl = new Ab1568FotaControl(mLorvevelConnector, 0);
                } else {
                    // Compare 2 devices.
                    if (isDifferentDevice(mAb1568FotaControl.device)) {
                        mAb1568FotaControl.destroy();
                        mLogger.d("LorvevelSDK", "state = create another AB1568FotaControl");
                        mAb1568FotaControl = new Ab1568FotaControl(mLorvevelConnector, 0);
                    }
                }
                return mAb1568FotaControl;

            case AB1565_DUAL:
            case AB1568_DUAL:
            case AB1565_DUAL_V3:
            case AB1568_DUAL_V3:
                if (mAb1568RelayFotaControl == null) {
                    // New one.
                    mLogger.d("LorvevelSDK", "state = create AB1568RelayFotaControl");
                    // Built field by field instead of through a constructor: logger, its own lock,
                    // flow monitor, both listeners and the connector are all set before
                    // bindDevice() and initManager() run, and transferLevel is 1 for these four
                    // types.
                    RelayFotaControl relayFotaControl = new RelayFotaControl();
                    relayFotaControl.logger = LorvevelLogger.getInstance();
                    relayFotaControl.lock = new ReentrantLock();
                    relayFotaControl.paused = false;
                    relayFotaControl.progress = 0;
                    relayFotaControl.dualTarget = true;
                    relayFotaControl.flowLock = new Object();
                    relayFotaControl.transferLevel = 1;
                    relayFotaControl.progressRelay = new FotaListener(relayFotaControl, 1);
                    relayFotaControl.statusCallback = new FotaStatusListener(relayFotaControl, 1);
                    relayFotaControl.connector = mLorvevelConnector;
                    relayFotaControl.bindDevice();
                    relayFotaControl.initManager();
                    mAb1568RelayFotaControl = relayFotaControl;
                } else {
                    // Compare 2 devices.
                    if (isDifferentDevice(mAb1568RelayFotaControl.device)) {
                        // Destroyed and nulled, then the recursive call takes the null branch and
                        // builds a fresh relay control for the current chipType, which may pick
                        // either relay branch; it recurses only once.
                        mAb1568RelayFotaControl.destroy();
                        mAb1568RelayFotaControl = null;
                        return getFotaControl();
                    }
                }
                return mAb1568RelayFotaControl;

            case AB158x_DUAL:
            case AB157x_DUAL:
                if (mAb1568RelayFotaControl == null) {
                    // New one.
                    mLogger.d("LorvevelSDK", "state = create AB1568RelayFotaControl:2 pages");
                    RelayFotaControl relayFotaControl = new RelayFotaControl();
                    relayFotaControl.logger = LorvevelLogger.getInstance();
                    relayFotaControl.lock = new ReentrantLock();
                    relayFotaControl.paused = false;
                    relayFotaControl.progress = 0;
                    relayFotaControl.dualTarget = true;
                    relayFotaControl.flowLock = new Object();
                    relayFotaControl.progressRelay = new FotaListener(relayFotaControl, 1);
                    relayFotaControl.statusCallback = new FotaStatusListener(relayFotaControl, 1);
                    relayFotaControl.connector = mLorvevelConnector;
                    // Still set before bindDevice(); this value, 2, is the only field that differs
                    // from the other relay branch.
                    relayFotaControl.transferLevel = 2;
                    relayFotaControl.bindDevice();
                    relayFotaControl.initManager();
                    mAb1568RelayFotaControl = relayFotaControl;
                } else {
                    // Compare 2 devices.
                    if (isDifferentDevice(mAb1568RelayFotaControl.device)) {
                        // Same one-level rebuild as the branch above.
                        mAb1568RelayFotaControl.destroy();
                        mAb1568RelayFotaControl = null;
                        return getFotaControl();
                    }
                }
                return mAb1568RelayFotaControl;

            default:
                return null;
       }
    }
}
