/*
 * Runs one of three jobs chosen by the constructor through `kind`: forwarding a device status
 * notification to registered listeners, forwarding a device data notification to them, or applying
 * a typeface to a text view. The four fields are shared across jobs, so their meaning depends on
 * `kind`. `source` is the MmiManager or the Typeface, `payload` is the raw notification bytes or
 * the TextView, and `moduleId` is a module id, an operation notify type or a typeface style. For
 * the two notification jobs, `run()` reads the listeners from the manager's registry, casts each
 * to FlowNotifier and reports through its Ab1562DeviceControl.
 */
package app.mmi2;

import logging.LogHelper;

import android.graphics.Typeface;
import android.widget.TextView;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.utils.LorvevelDeviceOperationNotifyType;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.util.Arrays;
import java.util.LinkedList;

import app.lorvevel.control.Ab1562DeviceControl;
import app.lorvevel.control.FlowNotifier;

public final class NotifyTask implements Runnable {
    /**
     * Set only by the constructors: 0 selects the status path, 1 the data path, and 2 (or any
     * other value) the typeface branch under `default`.
     */
    public final int kind;
    public final int moduleId;
    public final Object payload;
    public final Object source;

    /**
     * Builds the typeface job; `run()` passes `i` unchanged as the style argument of
     * `setTypeface`, for example `Typeface.BOLD`.
     */
    public NotifyTask(TextView textView, Typeface typeface, int i) {
        this.kind = 2;
        this.payload = textView;
        this.source = typeface;
        this.moduleId = i;
    }

    /**
     * Only the order of the int and array parameters separates this overload from the next one;
     * this order gives `kind` 0, the status path that reads byte 9.
     */
    public NotifyTask(MmiManager byteDiffHolder, int i, byte[] bArr) {
        this.kind = 0;
        this.source = byteDiffHolder;
        this.moduleId = i;
        this.payload = bArr;
    }

    /**
     * This order gives `kind` 1, the data path that drops the first 8 bytes of `bArr`.
     */
    public NotifyTask(MmiManager byteDiffHolder, byte[] bArr, int i) {
        this.kind = 1;
        this.source = byteDiffHolder;
        this.payload = bArr;
        this.moduleId = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                MmiManager byteDiffHolder = (MmiManager) this.source;
                LorvevelLogger logger = byteDiffHolder.logger;
                byte[] data = (byte[]) this.payload;
                // Byte 9 is read before any listener is visited, so a payload shorter than 10
                // bytes throws here and no listener is notified.
                StringBuilder builder = new StringBuilder("notifyUpdateDeviceStatus: module id = ").append(this.moduleId).append(", status code = ");
                LogHelper.appendAndLog(builder, data[9], logger, "LorvevelMmiMgr");
                // Java bytes are signed, so a raw 0xC8 is carried on as -56 into the levels and
                // settings below.
                byte status = data[9];
                // Null entries are skipped. Every non-null entry is cast to FlowNotifier, so any
                // other MmiListener type throws ClassCastException here.
                for (MmiListener earSideState : ((MmiListenerManager) byteDiffHolder.listenerRegistry).listeners.values()) {
                    if (earSideState != null) {
                        Ab1562DeviceControl control = ((FlowNotifier) earSideState).control;
                        control.logger.d(control.logTag, "function = notifyUpdateDeviceStatus");
                        if (this.moduleId == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
                            // The status goes into the control's own settings object before the
                            // filter ordinal is read from the control, so the ordinal is computed
                            // after this update.
                            LorvevelAncSettings ancSettings = control.ancSettings;
                            ancSettings.setAncPassthruFilter(status);
                            int filter = Ab1562DeviceControl.getAncFilterOrdinal(control);
                            LinkedList<LorvevelAncSettings> list = new LinkedList<>();
                            // The message carries a new settings object with only a filter and a
                            // gain, not the control's own `ancSettings`.
                            LorvevelAncSettings settings = new LorvevelAncSettings();
                            settings.setFilter(filter);
                            // ANC filters report the ANC gain, pass-through filters the pass-through gain, others none
                            if (filter != LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()
                                    && filter != LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()
                                    && filter != LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()
                                    && filter != LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
                                if (filter != LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal()
                                        && filter != LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal()
                                        && filter != LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()) {
                                    // A filter that is neither ANC1–ANC4 nor
                                    // PassThrough1–PassThrough3 is reported with a gain of 0.0.
                                    settings.setGain(0.0);
                                } else {
                                    settings.setGain(ancSettings.getPassthruGain());
                                }
                            } else {
                                settings.setGain(ancSettings.getAncGain());
                            }
                            list.add(settings);
                            LorvevelAncStatusMsg msg = new LorvevelAncStatusMsg(list);
                            Ab1562DeviceControl.updateGlobalResult(control, LorvevelStatusCode.STATUS_SUCCESS, msg);
                            // Each module id matches at most one branch, so `continue` moves
                            // straight to the next listener; ids that match no branch produce only
                            // the debug log.
                            continue;
                        }
                        if (this.moduleId == LorvevelNotifyModuleId.NOTIFY_AGENT_BATTERY.getValue()) {
                            // Only the reporting side's level is filled and the other two are -1;
                            // for example, NOTIFY_PARTNER_BATTERY with status 80 gives master -1,
                            // slave 80, box -1.
                            LorvevelBatteryInfo info = new LorvevelBatteryInfo();
                            info.setMasterLevel(status);
                            info.setSlaveLevel(-1);
                            info.setBoxLevel(-1);
                            LorvevelBaseMsg msg = new LorvevelBaseMsg();
                            msg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                            msg.setMsgContent(info);
                            Ab1562DeviceControl.updateGlobalResult(control, LorvevelStatusCode.STATUS_SUCCESS, msg);
                            continue;
                        }
                        if (this.moduleId == LorvevelNotifyModuleId.NOTIFY_PARTNER_BATTERY.getValue()) {
                            LorvevelBatteryInfo info = new LorvevelBatteryInfo();
                            info.setMasterLevel(-1);
                            info.setSlaveLevel(status);
                            info.setBoxLevel(-1);
                            LorvevelBaseMsg msg = new LorvevelBaseMsg();
                            msg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                            msg.setMsgContent(info);
                            Ab1562DeviceControl.updateGlobalResult(control, LorvevelStatusCode.STATUS_SUCCESS, msg);
                            continue;
                        }
                        if (this.moduleId == LorvevelNotifyModuleId.NOTIFY_BOX_BATTERY.getValue()) {
                            LorvevelBatteryInfo info = new LorvevelBatteryInfo();
                            info.setMasterLevel(-1);
                            info.setSlaveLevel(-1);
                            info.setBoxLevel(status);
                            LorvevelBaseMsg msg = new LorvevelBaseMsg();
                            msg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                            msg.setMsgContent(info);
                            Ab1562DeviceControl.updateGlobalResult(control, LorvevelStatusCode.STATUS_SUCCESS, msg);
                            continue;
                        }
                        if (this.moduleId == LorvevelNotifyModuleId.NOTIFY_AWS_STATE.getValue()) {
                            LorvevelBaseMsg msg = new LorvevelBaseMsg();
                            msg.setMessageId(LorvevelMessageID.TWS_STATUS);
                            // Any nonzero status is published as true and zero as false.
                            msg.setMsgContent(status != 0);
                            Ab1562DeviceControl.updateGlobalResult(control, LorvevelStatusCode.STATUS_SUCCESS, msg);
                            // The connection status is requested only after the state message has
                            // been published.
                            control.getTwsConnectStatus(null);
                            continue;
                        }
                        if (this.moduleId == LorvevelNotifyModuleId.NOTIFY_TOUCH_STATE.getValue()) {
                            LorvevelBaseMsg msg = new LorvevelBaseMsg();
                            // This is the last branch, so it needs no `continue`.
                            LogHelper.fillMessage(msg, LorvevelMessageID.TOUCH_STATUS, status);
                            Ab1562DeviceControl.updateGlobalResult(control, LorvevelStatusCode.STATUS_SUCCESS, msg);
                        }
                    }
                }
                return;
            }
            case 1: {
                // skip the 8-byte header
                byte[] copyOfRange = Arrays.copyOfRange((byte[]) this.payload, 8, ((byte[]) this.payload).length);
                MmiManager byteDiffHolder2 = (MmiManager) this.source;
                LogHelper.appendAndLog(new StringBuilder("notifyUpdateDeviceData: module id = "), this.moduleId, byteDiffHolder2.logger, "LorvevelMmiMgr");
                LogHelper.appendBytesAndLog(copyOfRange, "", new StringBuilder("notifyUpdateDeviceData: data = "), byteDiffHolder2.logger, "LorvevelMmiMgr");
                for (MmiListener earSideState2 : ((MmiListenerManager) byteDiffHolder2.listenerRegistry).listeners.values()) {
                    if (earSideState2 != null) {
                        FlowNotifier flowNotifier = (FlowNotifier) earSideState2;
                        Ab1562DeviceControl control = flowNotifier.control;
                        control.logger.d(control.logTag, "function = notifyUpdateDeviceData");
                        // The `try` is per listener, so an exception for one listener, such as an
                        // index out of range on short data, is logged and the loop continues.
                        try {
                            if (this.moduleId == LorvevelDeviceOperationNotifyType.NOTIFY_PAIRING_MODE_STATE.getValue()) {
                                // Only the first byte after the header is passed on as the
                                // pairing-mode state.
                                flowNotifier.notifyPairingModeState(copyOfRange[0]);
                                continue;
                            }
                            if (this.moduleId == LorvevelDeviceOperationNotifyType.NOTIFY_DEVICE_LINK_STATUS.getValue()) {
                                // The body is split as byte 0, byte 1, bytes 2–7 (six bytes) and
                                // bytes 8–37 (thirty bytes). `copyOfRange` pads with zeros past
                                // the end, so a 10-byte body gives a last slice of 2 real bytes
                                // and 28 zeros. A body shorter than 8 bytes throws and is caught
                                // below.
                                flowNotifier.notifyLinkDeviceStatus(copyOfRange[0], copyOfRange[1], Arrays.copyOfRange(copyOfRange, 2, 8), Arrays.copyOfRange(copyOfRange, 8, 38));
                            }
                        } catch (Exception e) {
                            control.logger.e(e);
                        }
                    }
                }
                return;
            }
            default:
                ((TextView) this.payload).setTypeface((Typeface) this.source, this.moduleId);
                return;
        }
    }
}
