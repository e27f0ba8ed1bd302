/*
 * Turns MMI notifications about linked devices, pairing mode and NV reloads into results on
 * Ab1562DeviceControl. Link and pairing notifications go to the running flow through updateResult
 * when one exists. When DeviceFlowManager.runningFlow is null they are broadcast with
 * updateGlobalResult instead. Link status changes are also recorded in control.gestureCache,
 * matched by device address, so a later notification without a name can reuse the stored one. NV
 * reload notifications act only while a set or reset gesture flow runs, and they complete it with
 * the gesture settings in AdvertisingFlags.
 */
package app.lorvevel.control;

import app.ble.flags.AdvertisingFlags;
import logging.LogHelper;
import app.mmi2.MmiListener;
import role.FotaRole;
import util.ByteUtils;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelLinkDeviceStatus;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.util.ArrayList;
import java.util.Arrays;

public final class FlowNotifier implements MmiListener {
    public final Ab1562DeviceControl control;

    public FlowNotifier(Ab1562DeviceControl ab1562DeviceControl) {
        this.control = ab1562DeviceControl;
    }

    @Override
    public final void notifyLinkDeviceStatus(byte oldStatus, byte newStatus, byte[] address, byte[] name) {
        this.control.logger.d(this.control.logTag, "function = notifyLinkDeviceStatus: oldStatus: " + ByteUtils.toHexString(oldStatus) + "; newStatus: " + ByteUtils.toHexString(newStatus));
        LorvevelLinkDeviceStatus lorvevelLinkDeviceStatus = null;
        // gestureCache may be null; then nothing is looked up or stored, and the notification is
        // reported as received.
        ArrayList arrayList = this.control.gestureCache;
        if (arrayList != null) {
            int i = 0;
            while (true) {
                if (i >= this.control.gestureCache.size()) {
                    break;
                }
                LorvevelLinkDeviceStatus lorvevelLinkDeviceStatus2 = (LorvevelLinkDeviceStatus) this.control.gestureCache.get(i);
                // Addresses are compared by content with Arrays.equals, not by array reference.
                if (Arrays.equals(lorvevelLinkDeviceStatus2.getAddress(), address)) {
                    // A notification without a name reports the name cached for that address; for
                    // example, status 0x01 to 0x02 for a known address keeps the stored name in
                    // the message.
                    if (name == null) {
                        lorvevelLinkDeviceStatus = new LorvevelLinkDeviceStatus(oldStatus, newStatus, address, ((LorvevelLinkDeviceStatus) this.control.gestureCache.get(i)).getName());
                    }
                    // The cached entry's statuses are updated in place, so it reflects the latest
                    // change.
                    lorvevelLinkDeviceStatus2.setOldStatus(oldStatus);
                    lorvevelLinkDeviceStatus2.setNewStatus(newStatus);
                    break;
                } else {
                    i++;
                }
            }
        }
        // Reached when no cached address matched, when the cache is null or when a name was
        // supplied; the reported object carries the name as given, which may be null.
        if (lorvevelLinkDeviceStatus == null) {
            LorvevelLinkDeviceStatus lorvevelLinkDeviceStatus3 = new LorvevelLinkDeviceStatus(oldStatus, newStatus, address, name);
            ArrayList arrayList2 = this.control.gestureCache;
            if (arrayList2 != null) {
                // The cache gets its own object, separate from the one reported, so later in-place
                // status edits do not alter a message already sent.
                arrayList2.add(new LorvevelLinkDeviceStatus(oldStatus, newStatus, address, name));
            }
            lorvevelLinkDeviceStatus = lorvevelLinkDeviceStatus3;
        }
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.LINK_DEVICE_STATUS);
        lorvevelBaseMsg.setMsgContent(lorvevelLinkDeviceStatus);
        // No running flow means no request is awaiting a reply, so the status goes out as a global
        // notification.
        if (DeviceFlowManager.runningFlow == null) {
            this.control.logger.d(this.control.logTag, "state = mRunningFlow is null");
            Ab1562DeviceControl.updateGlobalResult(this.control, LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        } else {
            this.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    @Override
    public final void notifyPairingModeState(byte state) {
        LorvevelLogger lorvevelLogger = this.control.logger;
        String logTag = this.control.logTag;
        LogHelper.logWithByte(state, new StringBuilder("function = notifyPairingModeState: state: "), lorvevelLogger, logTag);
        // Stored on control before the message is built; the message content is read back from
        // that field.
        this.control.pairingModeState = state;
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.PAIRING_MODE_STATE);
        lorvevelBaseMsg.setMsgContent(this.control.pairingModeState);
        if (DeviceFlowManager.runningFlow == null) {
            this.control.logger.d(this.control.logTag, "state = mRunningFlow is null");
            Ab1562DeviceControl.updateGlobalResult(this.control, LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        } else {
            this.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    @Override
    public final void notifyReloadNv(boolean z, byte b) {
        this.control.logger.d(this.control.logTag, "function = notifyReloadNv");
        FlowRequest runningFlow = DeviceFlowManager.runningFlow;
        if (runningFlow == null) {
            this.control.logger.d(this.control.logTag, "state = mRunningFlow is null");
            return;
        }
        // Any other flow type ignores NV reloads entirely.
        if (runningFlow.type == DeviceCommand.SET_GESTURE_STATUS || DeviceFlowManager.runningFlow.type == DeviceCommand.RESET_GESTURE_STATUS) {
            LogHelper.logWithByte(b, new StringBuilder("notifyReloadNv: SetGestureInfo status= ").append(z).append(", role= "), this.control.logger, this.control.logTag);
            // Accepts the agent's report only when no partner exists, and always accepts the
            // partner's report. An agent report while a partner exists is skipped, which leaves
            // the flow open for the partner's report.
            if ((b == FotaRole.AGENT.getId() && !this.control.isPartnerExisting) || b == FotaRole.PARTNER.getId()) {
                // A false status fails the running flow through failFlow, with a message that
                // names the status.
                if (!z) {
                    String str = "SetGestureInfo has wrong status =" + z;
                    LogHelper.logConcat("notifySetGestureInfo: ", str, this.control.logger, this.control.logTag);
                    this.control.failFlow(DeviceFlowManager.runningFlow, str);
                    return;
                }
                // the pending gesture settings were applied, so they become the current ones
                AdvertisingFlags.flagsAll = AdvertisingFlags.flagsExtra;
                // The reply is built from flagsExtra, the same value just copied into flagsAll.
                LorvevelGestureMsg lorvevelGestureMsg = new LorvevelGestureMsg(Ab1562DeviceControl.toLorvevelGestureSettings(this.control, AdvertisingFlags.flagsExtra));
                this.control.updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelGestureMsg);
            }
        }
    }
}
