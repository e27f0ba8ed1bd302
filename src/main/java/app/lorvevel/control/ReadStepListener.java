/*
 * Drives a chain of device identification reads, where each instance handles the reply for one
 * step: chip name (0), device type (1), device role (2), or NVDM version (any other step). A
 * successful step stores its value in DeviceFlowManager.INSTANCE and queues the next read as a
 * FlowRequest, with a ReadStepListener taken from a connector field as its listener. The final
 * step sets mHasInit and reports status 1012. A failed step reports a failure status through the
 * connector and disconnects. Change notifications have no effect.
 */
package app.lorvevel.control;

import app.lorvevel.mmi.LorvevelMmiConnector;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceType;

public final class ReadStepListener implements LorvevelDeviceListener {
    /**
     * Fixed at construction; onStepRead switches on it, so one instance serves exactly one step.
     */
    public final int step;
    /**
     * Supplies the logger, the device's preferred protocol, the listeners for the following steps,
     * and the status and disconnect calls.
     */
    public final LorvevelMmiConnector connector;

    public ReadStepListener(LorvevelMmiConnector LorvevelMmiConnector, int i) {
        this.step = i;
        this.connector = LorvevelMmiConnector;
    }

    @Override
    public final void onChanged(LorvevelStatusCode lorvevelStatusCode, LorvevelBaseMsg msg) {
        // Every branch calls onStepChanged, which is empty, so change notifications do nothing for
        // any step.
        switch (this.step) {
            case 0:
                onStepChanged(lorvevelStatusCode, msg);
                return;
            case 1:
                onStepChanged(lorvevelStatusCode, msg);
                return;
            case 2:
                onStepChanged(lorvevelStatusCode, msg);
                return;
            default:
                onStepChanged(lorvevelStatusCode, msg);
                return;
        }
    }

    @Override
    public final void onRead(LorvevelStatusCode lorvevelStatusCode, LorvevelBaseMsg msg) {
        // Every branch calls onStepRead, which switches on the step itself.
        switch (this.step) {
            case 0:
                onStepRead(lorvevelStatusCode, msg);
                return;
            case 1:
                onStepRead(lorvevelStatusCode, msg);
                return;
            case 2:
                onStepRead(lorvevelStatusCode, msg);
                return;
            default:
                onStepRead(lorvevelStatusCode, msg);
                return;
        }
    }

    private void onStepChanged(LorvevelStatusCode lorvevelStatusCode, LorvevelBaseMsg msg) {
    }

    private void onStepRead(LorvevelStatusCode lorvevelStatusCode, LorvevelBaseMsg msg) {
        DeviceFlowManager deviceFlowManager;
        CommonControl commonControl;
        switch (this.step) {
            case 0:
                if (lorvevelStatusCode == LorvevelStatusCode.STATUS_SUCCESS) {
                    // Uppercasing makes the substring tests below case-insensitive. Null or
                    // non-String content would throw here.
                    String upperCase = ((String) msg.getMsgContent()).toUpperCase();
                    deviceFlowManager = DeviceFlowManager.INSTANCE;
                    deviceFlowManager.chipName = upperCase;
                    connector.logger.d("LorvevelConnector", "variable = ChipName = " + upperCase);
                    // The longer name is tested first because any name containing it also contains
                    // the shorter name tested next, which would otherwise claim it.
                    if (upperCase.contains("AB1562E")) {
                        deviceFlowManager.chipType = ChipType.AB1562E;
                    } else if (upperCase.contains("AB1562")) {
                        deviceFlowManager.chipType = ChipType.AB1562;
                    } else if (upperCase.startsWith("AB158") || upperCase.startsWith("MT283")) {
                        if (upperCase.contains("DUAL_CHIP")) {
                            deviceFlowManager.chipType = ChipType.AB158x_DUAL;
                        } else {
                            deviceFlowManager.chipType = ChipType.AB158x;
                        }
                    } else if (upperCase.contains("AB1565") || upperCase.contains("AB1568") || upperCase.startsWith("MT")) {
                        if (upperCase.contains("AB1565") && upperCase.contains("DUAL_CHIP")) {
                            deviceFlowManager.chipType = ChipType.AB1565_DUAL;
                        } else if (upperCase.contains("AB1568") && upperCase.contains("DUAL_CHIP")) {
                            deviceFlowManager.chipType = ChipType.AB1568_DUAL;
                        } else {
                            deviceFlowManager.chipType = ChipType.AB1568;
                        }

                        // These chips report an NVDM version first; the device type is read after it.
                        commonControl = deviceFlowManager.getCommonControl();
                        // The NVDM reply goes to the listener held in connector.timerLock, which
                        // must be a ReadStepListener for this cast to succeed.
                        ReadStepListener readStepListener = (ReadStepListener) connector.timerLock;
                        // Its only effect is a NullPointerException when getCommonControl returned
                        // null, thrown before the request is built.
                        commonControl.getClass();
                        FlowRequest flowRequest2 = new FlowRequest(DeviceCommand.GET_NVDM_VERSION, LorvevelMessageID.NVDM_VERSION, readStepListener);
                        deviceFlowManager.addFlow(flowRequest2);
                        // Returning here skips the device type request below; the NVDM step queues
                        // that request after adjusting the chip type.
                        return;
                    } else if (upperCase.startsWith("AB157")) {
                        if (upperCase.contains("DUAL_CHIP")) {
                            deviceFlowManager.chipType = ChipType.AB157x_DUAL;
                        } else {
                            deviceFlowManager.chipType = ChipType.AB157x;
                        }
                    } else if (upperCase.startsWith("AB159")) {
                        deviceFlowManager.chipType = ChipType.AB159x;
                    } else {
                        // Any name matching none of the tests is treated as AB155x, an empty name
                        // included.
                        deviceFlowManager.chipType = ChipType.AB155x;
                    }

                    commonControl = deviceFlowManager.getCommonControl();
                    // The device type reply goes to the listener in connector.rspTimerTask.
                    ReadStepListener readStepListener = (ReadStepListener) connector.rspTimerTask;
                    commonControl.getClass();
                    FlowRequest flowRequest2 = new FlowRequest(DeviceCommand.GET_DEVICE_TYPE, LorvevelMessageID.DEVICE_TYPE, readStepListener);
                    deviceFlowManager.addFlow(flowRequest2);
                    return;
                }
                // A failed chip name read reports 1032 and drops the connection; no further step
                // is queued.
                connector.notifyConnectionStatus(1032, 0);
                connector.disconnect();
                return;
            case 1:
                if (lorvevelStatusCode == LorvevelStatusCode.STATUS_SUCCESS) {
                    deviceFlowManager = DeviceFlowManager.INSTANCE;
                    deviceFlowManager.deviceType = (DeviceType) msg.getMsgContent();
                    connector.logger.d("LorvevelConnector", "variable = ChipType = " + deviceFlowManager.chipType.getName() + "; DeviceType = " + deviceFlowManager.deviceType.getName());
                    // Reset so that a device whose role is never read keeps -1 as its index.
                    deviceFlowManager.chipIndex = -1;
                    // Only earbuds reached over LEA or BLE get a role read. Any other protocol or
                    // device type finishes identification here.
                    if ((((LorvevelDevice) connector.device).getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA || ((LorvevelDevice) connector.device).getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) && deviceFlowManager.deviceType == DeviceType.EARBUDS) {
                        commonControl = deviceFlowManager.getCommonControl();
                        ReadStepListener readStepListener = (ReadStepListener) connector.queueLock;
                        commonControl.getClass();
                        FlowRequest flowRequest2 = new FlowRequest(DeviceCommand.GET_DEVICE_ROLE, LorvevelMessageID.DEVICE_ROLE, readStepListener);
                        deviceFlowManager.addFlow(flowRequest2);
                    } else {
                        // Identification ends on this path. The TWS connect status request that
                        // follows hands its result to the ReadFlagListener in connector.rspTimer,
                        // which writes busy.
                        deviceFlowManager.mHasInit = true;
                        connector.notifyConnectionStatus(1012, 0);
                        if (deviceFlowManager.getDeviceControl() != null) {
                            deviceFlowManager.getDeviceControl().getTwsConnectStatus((ReadFlagListener) connector.rspTimer);
                        }
                    }
                    return;
                }
                connector.notifyConnectionStatus(1032, 0);
                connector.disconnect();
                return;
            case 2:

                if (lorvevelStatusCode == LorvevelStatusCode.STATUS_SUCCESS) {
                    byte byteValue = (Byte) msg.getMsgContent();
                    deviceFlowManager = DeviceFlowManager.INSTANCE;
                    // The raw role byte replaces the -1 set in step 1.
                    deviceFlowManager.chipIndex = byteValue;
                    connector.logger.d("LorvevelConnector", String.format("variable = Role = %d", byteValue));
                    deviceFlowManager.mHasInit = true;
                    connector.notifyConnectionStatus(1012, 0);
                    // The TWS status read is made only for role value 64 and only when a device
                    // control exists.
                    if (byteValue == 64 && deviceFlowManager.getDeviceControl() != null) {
                        deviceFlowManager.getDeviceControl().getTwsConnectStatus((ReadFlagListener) connector.rspTimer);
                    }
                    return;
                }
                // Role failures report 1033 rather than 1032 before disconnecting.
                connector.notifyConnectionStatus(1033, 0);
                connector.disconnect();
                return;
            default:
                if (lorvevelStatusCode == LorvevelStatusCode.STATUS_SUCCESS) {
                    byte byteValue = (Byte) msg.getMsgContent();
                    connector.logger.d("LorvevelConnector", String.format("variable = NvdmVersion: %d", byteValue));
                    // Versions above 1 move the three chip types that read NVDM to their V3 forms.
                    // For example, version 2 on AB1568 gives AB1568_V3, while version 1 keeps
                    // AB1568.
                    if (byteValue > 1) {
                        deviceFlowManager = DeviceFlowManager.INSTANCE;
                        ChipType chipType = deviceFlowManager.chipType;
                        if (chipType == ChipType.AB1568) {
                            deviceFlowManager.chipType = ChipType.AB1568_V3;
                        } else if (chipType == ChipType.AB1565_DUAL) {
                            deviceFlowManager.chipType = ChipType.AB1565_DUAL_V3;
                        } else if (chipType == ChipType.AB1568_DUAL) {
                            deviceFlowManager.chipType = ChipType.AB1568_DUAL_V3;
                        }
                    }
                    // The device type read follows whether or not the chip type changed.
                    deviceFlowManager = DeviceFlowManager.INSTANCE;
                    commonControl = deviceFlowManager.getCommonControl();
                    ReadStepListener readStepListener = (ReadStepListener) connector.rspTimerTask;
                    commonControl.getClass();
                    FlowRequest flowRequest2 = new FlowRequest(DeviceCommand.GET_DEVICE_TYPE, LorvevelMessageID.DEVICE_TYPE, readStepListener);
                    deviceFlowManager.addFlow(flowRequest2);
                    return;
                }
                connector.notifyConnectionStatus(1032, 0);
                connector.disconnect();
                return;
        }
    }
}
