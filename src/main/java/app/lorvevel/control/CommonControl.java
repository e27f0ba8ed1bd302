/*
 * Builds a per-device common manager, choosing BLE or EDR connect parameters, and forwards flow
 * requests for chip name, NVDM version, device role and device type reads to it. runFlow only
 * starts a read. The answer comes back through ControlCommonListener, which calls updateResult.
 * updateResult passes the result for DeviceFlowManager's running flow to a StateUpdateTask thread
 * while holding DeviceFlowManager.lock. It then asks the manager to start the next flow.
 */
package app.lorvevel.control;

import app.lorvevel.mmi.LorvevelMmiConnector;
import connection.BleConnection;
import connection.ConnectParams;
import connection.EdrLinkCreator;
import app.device.ConnectionFactory;
import app.popup.StateUpdateTask;
import app.gartevik.DeviceLink;
import com.lorvevel.libcommon.LorvevelCommonMgr;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs the chip name, NVDM version, device role and device type reads for one device through its
 * own LorvevelCommonMgr.
 */
public final class CommonControl extends SdkBaseControl {
    /**
     * Issues the reads. Its callbacks arrive at the ControlCommonListener registered in the
     * constructor.
     */
    public final LorvevelCommonMgr commonMgr;
    public final LorvevelDevice device;

    public final LorvevelLogger logger3 = LorvevelLogger.getInstance();
    public final String logTag = "LorvevelCommonControl";

    /**
     * Requires the connector's device to be a LorvevelDevice and its connector to be a
     * ConnectionFactory, because the casts below fail otherwise.
     */
    public CommonControl(LorvevelMmiConnector LorvevelMmiConnector) {
        super();
        ControlCommonListener internalCommonListener = new ControlCommonListener(this);
        device = (LorvevelDevice) LorvevelMmiConnector.device;
        String targetAddr = device.getTargetAddr();
        DeviceLink deviceConnection = ((ConnectionFactory) LorvevelMmiConnector.connector).getDeviceLink(targetAddr);
        ConnectParams connectInfo;
        // BLE parameters are used only for PROTOCOL_BLE. Every other preferred protocol, LEA
        // included, gets EDR link parameters.
        if (device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) {
            connectInfo = new BleConnection(device.getTargetAddr());
        } else {
            connectInfo = new EdrLinkCreator(device.getTargetAddr());
        }
        LorvevelCommonMgr commonManager = new LorvevelCommonMgr(targetAddr, deviceConnection, connectInfo);
        this.commonMgr = commonManager;
        commonManager.addListener("LorvevelCommonControl", internalCommonListener);
        this.commonMgr.setMgrStopWhenFail(true);
    }

    /**
     * Called from the listener callbacks with each result. The lock is tried at once and then for
     * up to 3000 ms. The result is delivered through StateUpdateTask on a new thread only when the
     * lock is obtained and a flow is running.
     */
    public static void updateResult(CommonControl control, LorvevelStatusCode status, LorvevelBaseMsg msg) {
        control.logger3.d(control.logTag, "function = updateResult");
        ReentrantLock lock = DeviceFlowManager.lock;
        try {
            try {
                if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                    FlowRequest flowRequest = DeviceFlowManager.runningFlow;
                    if (flowRequest != null) {
                        new Thread(new StateUpdateTask(control, flowRequest, status, msg, 5)).start();
                    }
                }
            } catch (Exception e) {
                // An interrupted wait lands here; the result is lost but the next flow still
                // starts.
                control.logger3.e(e);
            }
        } finally {
            // This guard is needed because the lock may never have been obtained, and unlocking a
            // lock that is not held throws IllegalMonitorStateException.
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
        // Runs after the lock is released, whatever happened above, so a lost update does not
        // stall the chain of flows.
        DeviceFlowManager.INSTANCE.runNextFlow();
    }

    /**
     * Returns true once a read has been started, not when it completes. False tells the caller
     * that this control does not handle the request type.
     */
    @Override
    public final boolean runFlow(FlowRequest flowRequest) {
        logger3.d(logTag, "function = execFlow");
        boolean z2 = true;
        // Cases match raw DeviceCommand ordinals, so reordering or inserting enum constants changes
        // which command runs. Types not listed return false.
        switch (flowRequest.type.ordinal()) {
            case 26:
                logger3.d(logTag, "function = doGetChipName-begin");
                commonMgr.readChipName();
                logger3.d(logTag, "function = doGetChipName-end");
                break;
            case 27:
                logger3.d(logTag, "function = doGetNvdmVersion-begin");
                commonMgr.getNvdmVersion();
                logger3.d(logTag, "function = doGetNvdmVersion-end");
                break;
            case 28:
                logger3.d(logTag, "function = doGetDeviceRole-begin");
                commonMgr.getDeviceRole();
                logger3.d(logTag, "function = doGetDeviceRole-end");
                break;
            case 37:
                logger3.d(logTag, "function = doGetDeviceType-begin");
                commonMgr.getDeviceType();
                logger3.d(logTag, "function = doGetDeviceType-end");
                break;
            default:
                z2 = false;
                break;
        }
        return z2;
    }
}
