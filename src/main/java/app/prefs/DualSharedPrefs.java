package app.prefs;

import android.os.Handler;
import android.os.Looper;

import callback.ResultCallback;

import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.velveza.lorvevel_dellaudio_plugin.Device$DeviceInfo;
import com.velveza.lorvevel_dellaudio_plugin.DeviceBuilders;

import java.util.LinkedList;

/**
 * Plugin-wide holder of the one-shot host results: the plugin stores the pending result of a
 * call here, the job that finishes the call answers it once (the flags record that it has) and
 * posts the answer to the main thread.
 */
public final class DualSharedPrefs {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** processLEA result. */
    public static ResultCallback pendingResult;
    public static ResultCallback resultSink;
    public static ResultCallback filterLauncher;
    public static ResultCallback connectSink;
    public static ResultCallback leaLauncher;
    public static ResultCallback launcher;
    public static ResultCallback leaSink;
    public static ResultCallback edrLauncher;
    public static ResultCallback edrSink;
    /** Pending EQ sheet request, answered with peqResponse. */
    public static ResultCallback pendingLauncher;
    /** Handles of calls nothing answers but their fallback error task. */
    public static ResultCallback cancelPairingResult;
    public static ResultCallback wearingExModeResult;
    public static ResultCallback flashWriteEqResult;

    public static boolean replied;
    public static boolean resultSent;
    public static boolean filterSent;
    public static boolean connectNotified;

    /** Last encoded Peq$EqSheetResponse. */
    public static byte[] peqResponse;

    private DualSharedPrefs() {
    }

    /** Runs the task on the main thread. */
    public static void post(Runnable task) {
        mainHandler.post(task);
    }

    public static void send(Runnable task) {
        post(task);
    }

    public static void dispatch(Runnable task) {
        post(task);
    }

    /**
     * Device info for the host from the SDK's device list: the agent comes first, the partner (if
     * any) second. Fields the SDK has not filled stay empty.
     */
    public static Device$DeviceInfo toDeviceInfo(LinkedList<LorvevelDevice> devices) {
        DeviceBuilders.DeviceInfoBuilder builder = Device$DeviceInfo.newBuilder();
        if (!devices.isEmpty()) {
            LorvevelDevice agent = devices.getFirst();
            if (agent.getDeviceName() != null) {
                builder.setDeviceName(agent.getDeviceName());
            }
            if (agent.getDeviceMAC() != null) {
                builder.setMacAddress(agent.getDeviceMAC());
            }
            if (agent.getPreferredProtocol() != null) {
                builder.setDeviceProtocol(agent.getPreferredProtocol().getName());
                builder.setPreferredProtocol(agent.getPreferredProtocol().getName());
            }
            if (agent.getDeviceVid() != null) {
                builder.setVendorId(agent.getDeviceVid());
            }
            if (agent.getDevicePid() != null) {
                builder.setProductId(agent.getDevicePid());
            }
            if (agent.getDeviceMid() != null) {
                builder.setModelId(agent.getDeviceMid());
            }
            if (agent.getFirmwareVer() != null) {
                builder.setAgentFwVersion(agent.getFirmwareVer());
            }
            if (agent.getChannel() != null) {
                builder.setAgentChannel(agent.getChannel().name());
            }
            if (devices.size() > 1) {
                LorvevelDevice partner = devices.get(1);
                if (partner.getFirmwareVer() != null) {
                    builder.setPartnerFwVersion(partner.getFirmwareVer());
                }
                if (partner.getChannel() != null) {
                    builder.setPartnerChannel(partner.getChannel().name());
                }
            }
        }
        return builder.build();
    }

    public static Device$DeviceInfo buildDeviceInfo(LinkedList<LorvevelDevice> devices) {
        return toDeviceInfo(devices);
    }
}
