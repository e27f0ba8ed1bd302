package app.bluetooth;

import callback.ResultCallback;

import app.device2.DeviceSession;
import app.result.ListResultTask;
import lorvevel.plugin.PluginTaskRunnable;
import app.prefs.DualSharedPrefs;
import app.task.ConnectTask;

import com.velveza.lorvevel_dellaudio_plugin.AppInfo$LEAResult;
import com.velveza.lorvevel_dellaudio_plugin.LeaResultBuilder;

import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;

public final class ProfileTask implements Runnable {
    public final int kind;
    public final LeaSearchController owner;

    public ProfileTask(LeaSearchController leaSearchController, int i) {
        kind = i;
        owner = leaSearchController;
    }

    @Override
    public final void run() {
        LeaSearchController controller = owner;
        // Kinds 0, 1 and 2 request the same profile id, 22, and differ only in the listener that
        // receives the proxy.
        switch (kind) {
            case 0:
                controller.adapter.getProfileProxy(controller.context, controller.bondCallback, 22);
                break;
            case 1:
                controller.adapter.getProfileProxy(controller.context, controller.stateCallback, 22);
                break;
            case 2:
                controller.adapter.getProfileProxy(controller.context, controller.profileListener, 22);
                return;
            case 3:
                DeviceSession session =
                    DeviceSession.INSTANCE;
                DeviceSession.logMessage("RxBluetooth", "a2dp profile set up");
                if (controller.pendingList.isEmpty()) {
                    controller.pendingList.add(Integer.valueOf(2));
                }
                // Requests a proxy for every pending profile, A2DP when none is pending.
                for (Object profile : controller.pendingList) {
                    int profileId = ((Number) profile).intValue();
                    controller.adapter.getProfileProxy(controller.context, controller.connectCallback, profileId);
                }
                break;
            case 4:
                controller.disconnecting = false;
                LeaResultBuilder builder = AppInfo$LEAResult.newBuilder();
                builder.setEnabled(false);
                AppInfo$LEAResult result = builder.build();
                try {
                    // The flag is set before posting, so repeated runs notify at most once while
                    // it stays true.
                    if (!DualSharedPrefs.connectNotified) {
                        DualSharedPrefs.connectNotified = true;
                        ResultCallback connectSink = DualSharedPrefs.connectSink;
                        if (connectSink != null) {
                            DualSharedPrefs.post(new ConnectTask(7, connectSink, result));
                        }
                    }
                } catch (Exception exception) {
                    // If notifying fails, a PluginTaskRunnable is posted instead, and the job
                    // handling below still runs.
                    DualSharedPrefs.post(new PluginTaskRunnable(15));
                }
                Job job = controller.job;
                if (job != null) {
                    job.cancel(null);
                    return;
                }
                return;
            case 5:
                // The list is cleared before sending, so the sink always receives an empty list
                // here. A missing sink means nothing is sent.
                controller.hashedAddresses.clear();
                controller.lastStartTime = System.currentTimeMillis();
                ArrayList edrList = controller.hashedAddresses;
                Intrinsics.checkNotNullParameter(edrList, "edrList");
                try {
                    ResultCallback edrSink = DualSharedPrefs.edrSink;
                    if (edrSink != null) {
                        DualSharedPrefs.post(new ListResultTask(edrSink, edrList, 1));
                        return;
                    }
                    return;
                } catch (Exception exception2) {
                    DualSharedPrefs.post(new PluginTaskRunnable(10));
                    return;
                }
            default:
                // The device list is cleared and the empty list is sent to leaSink. A missing sink
                // means nothing is sent.
                controller.deviceList.clear();
                ArrayList leaList = controller.deviceList;
                Intrinsics.checkNotNullParameter(leaList, "leaList");
                try {
                    ResultCallback leaSink = DualSharedPrefs.leaSink;
                    if (leaSink != null) {
                        DualSharedPrefs.post(new ConnectTask(6, leaSink, leaList));
                        return;
                    }
                    return;
                } catch (Exception exception3) {
                    DualSharedPrefs.post(new PluginTaskRunnable(14));
                    return;
                }
        }
    }
}
