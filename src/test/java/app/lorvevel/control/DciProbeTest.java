package app.lorvevel.control;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.anc.AncListenerMgr;
import app.device.ConnectionFactory;
import app.gartevik.DeviceLink;
import app.gartevik.HostCallback;
import app.gartevik.HostStateListenerManager;
import app.gartevik.TxData;
import app.lorvevel.mmi.LorvevelMmiConnector;
import app.lorvevel.mmi.MmiListenerManager;
import headset.HeadsetStandIn;
import listener.ListenerRegistry;
import listener.Mmi158xListenerMgr;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.*;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DciProbeTest {
    static final class Link extends DeviceLink {
        final HeadsetStandIn headset;
        final ExecutorService tx = Executors.newSingleThreadExecutor();
        final ExecutorService rx = Executors.newSingleThreadExecutor();
        Link(HeadsetStandIn headset) {
            this.headset = headset;
            logger = LorvevelLogger.getInstance();
            listenerManager = new HostStateListenerManager();
            listenerManager.logger = logger;
            listenerManager.listeners = new ConcurrentHashMap<>();
            callbackManager = new HostStateListenerManager();
            callbackManager.logger = logger;
            callbackManager.listeners = new ConcurrentHashMap<>();
        }
        @Override public boolean send(byte[] data) {
            for (byte[] reply : headset.answer(data)) {
                rx.submit(() -> {
                    for (Object cb : callbackManager.listeners.values()) {
                        if (((HostCallback) cb).onHostPacketReceived(reply)) break;
                    }
                });
            }
            return true;
        }
        @Override public void submit(TxData t) { tx.submit(() -> { byte[] d = t.getData(); if (d != null) send(d); }); }
        @Override public void init2() { }
        @Override public boolean openBus2() { return true; }
        @Override public void closeBus2() { }
        @Override public void reopen() { }
        @Override public void destroy2() { }
        @Override public boolean isReady() { return true; }
        @Override public void unlockScheduler(String k) { }
        @Override public void startScheduler() { }
    }

    final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
    LorvevelDeviceListener l = new LorvevelDeviceListener() {
        public void onChanged(LorvevelStatusCode c, LorvevelBaseMsg m) { results.add("changed " + c + " " + (m == null ? null : m.getMsgID() + " " + str(m.getMsgContent()))); }
        public void onRead(LorvevelStatusCode c, LorvevelBaseMsg m) { results.add("read " + c + " " + (m == null ? null : m.getMsgID() + " " + str(m.getMsgContent()))); }
    };
    static String str(Object o) { if (o instanceof byte[]) return Arrays.toString((byte[]) o); if (o instanceof List) return o.toString() + "/" + ((List)o).size(); return String.valueOf(o); }

    String run(String name, Consumer<DeviceControlImpl> job, DeviceControlImpl dci) throws Exception {
        results.clear();
        job.accept(dci);
        long end = System.currentTimeMillis() + 5000;
        String r = null;
        while (System.currentTimeMillis() < end && (r = results.poll()) == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        if (r == null) {
            r = "HANG";
            DeviceFlowManager.runningFlow = null;
            DeviceFlowManager.flowQueue.clear();
        }
        Thread.sleep(300);
        String extra = results.isEmpty() ? "" : " +" + results;
        System.out.println("PROBE " + name + " -> " + r + extra);
        return r;
    }

    @Test
    public void probe() throws Exception {
        ListenerRegistry.getInstance().listeners.clear();
        Mmi158xListenerMgr.getInstance().listeners.clear();
        MmiListenerManager.getInstance().listeners.clear();
        AncListenerMgr.getInstance().listeners.clear();
        DeviceFlowManager.flowQueue.clear();
        DeviceFlowManager.runningFlow = null;
        Map<String, String> cfg = new HashMap<>();
        cfg.put("chip", "AB158x");
        cfg.put("partner.name", "Right");
        HeadsetStandIn headset = HeadsetStandIn.fromConfig(cfg);
        Link link = new Link(headset);
        ConnectionFactory factory = new ConnectionFactory(0);
        factory.logger = LorvevelLogger.getInstance();
        factory.context = RuntimeEnvironment.getApplication();
        factory.mLock = new Object();
        factory.linkMap = new HashMap<>();
        factory.linkMap.put(headset.address, link);
        LorvevelDevice device = new LorvevelDevice();
        device.setTargetAddr(headset.address);
        device.setPreferredProtocol(ConnectionProtocol.PROTOCOL_SPP);
        LorvevelMmiConnector connector = new LorvevelMmiConnector();
        connector.device = device;
        connector.connector = factory;
        DeviceControlImpl dci = new DeviceControlImpl(connector);
        DeviceFlowManager fm = DeviceFlowManager.INSTANCE;
        fm.connector = connector;
        fm.chipType = ChipType.AB158x;
        fm.deviceType = DeviceType.EARBUDS;
        fm.initialized = true;
        fm.mAb158xDeviceControl = dci;

        run("getTwsConnectStatus", d -> d.getTwsConnectStatus(l), dci);
        run("getDeviceInfo", d -> d.getDeviceInfo(l), dci);
        run("getBatteryInfo", d -> d.getBatteryInfo(l), dci);
        run("getSidetoneState", d -> d.getSidetoneState(l), dci);
        run("setSidetoneState", d -> d.setSidetoneState(new LorvevelSidetoneInfo(true, (short) 7), l), dci);
        run("getSidetoneState2", d -> d.getSidetoneState(l), dci);
        run("setDeviceName", d -> d.setDeviceName("NewName", l), dci);
        run("setFindMyBuds", d -> d.setFindMyBuds(1, 1, l), dci);
        run("getFindMyBuds", d -> d.getFindMyBuds(l), dci);
        run("getSmartSwitchStatus", d -> d.getSmartSwitchStatus(l), dci);
        run("setSmartSwitchStatus", d -> d.setSmartSwitchStatus(2, l), dci);
        run("getSmartSwitchStatus2", d -> d.getSmartSwitchStatus(l), dci);
        run("getAutoPlayPauseStatus", d -> d.getAutoPlayPauseStatus(l), dci);
        run("setAutoPlayPauseStatus", d -> d.setAutoPlayPauseStatus(false, l), dci);
        run("getAutoPlayPauseStatus2", d -> d.getAutoPlayPauseStatus(l), dci);
        run("getShareModeState", d -> d.getShareModeState(l), dci);
        run("setShareMode", d -> d.setShareMode((byte) 1, l), dci);
        run("getShareModeState2", d -> d.getShareModeState(l), dci);
        run("getAutoPowerOffStatus", d -> d.getAutoPowerOffStatus(l), dci);
        run("setAutoPowerOffStatus", d -> d.setAutoPowerOffStatus(15, l), dci);
        run("getAutoPowerOffStatus2", d -> d.getAutoPowerOffStatus(l), dci);
        run("getGestureStatus", d -> d.getGestureStatus(255, l), dci);
        run("setGestureStatus", d -> d.setGestureStatus(Arrays.asList(new LorvevelGestureSettings(2, 5)), l), dci);
        run("getGestureStatus2", d -> d.getGestureStatus(255, l), dci);
        run("resetGestureStatus", d -> d.resetGestureStatus(255, l), dci);
        run("getTouchStatus", d -> d.getTouchStatus(l), dci);
        run("setTouchStatus", d -> d.setTouchStatus(0, l), dci);
        run("getTouchStatus2", d -> d.getTouchStatus(l), dci);
        run("getRunningOTAInfo", d -> d.getRunningOTAInfo(l), dci);
        run("getLeAudioBisState", d -> d.getLeAudioBisState(l), dci);
        run("scanLeAudioBroadcastSource", d -> d.scanLeAudioBroadcastSource(1, l), dci);
        run("setLeAudioBroadcastCode", d -> d.setLeAudioBroadcastCode(new byte[16], l), dci);
        run("stopLeAudioBis", d -> d.stopLeAudioBis(l), dci);
        run("resetLeAudioBis", d -> d.resetLeAudioBis(l), dci);
        run("getWindInfo", d -> d.getWindInfo(l), dci);
        run("getFullAdaptiveAncStatus", d -> d.getFullAdaptiveAncStatus(l), dci);
        run("getAinrStatus", d -> d.getAinrStatus(l), dci);
        run("setAinrStatus", d -> d.setAinrStatus((byte) 1, l), dci);
        run("getAinrStatus2", d -> d.getAinrStatus(l), dci);
        run("getEnvironmentDetectionStatus", d -> d.getEnvironmentDetectionStatus(l), dci);
        run("setEnvironmentDetectionStatus", d -> d.setEnvironmentDetectionStatus(1, l), dci);
        run("getEnvironmentDetectionInfo", d -> d.getEnvironmentDetectionInfo(l), dci);
        run("getSealingStatus", d -> d.getSealingStatus(l), dci);
        run("getAncSetting", d -> d.getAncSetting(l), dci);
        LorvevelAncSettings anc = new LorvevelAncSettings();
        anc.setFilter(LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal());
        anc.setGain(1.5);
        run("setAncSetting", d -> d.setAncSetting(anc, false, l), dci);
        run("getAncSetting2", d -> d.getAncSetting(l), dci);
        run("GetMultiHostName", d -> d.GetMultiHostName(l), dci);
        run("GetLEHostName", d -> d.GetLEHostName(l), dci);
        run("GetEDRHostName", d -> d.GetEDRHostName(l), dci);
        run("DPEMReset", d -> d.DPEMReset(l), dci);
        run("getAudioFeatureCapability", d -> d.getAudioFeatureCapability(l), dci);
        run("getAdvancedPassthroughStatus", d -> d.getAdvancedPassthroughStatus(l), dci);
        run("setAdvancedPassthroughStatus", d -> d.setAdvancedPassthroughStatus(1, l), dci);
        run("getAdvancedPassthroughStatus2", d -> d.getAdvancedPassthroughStatus(l), dci);
        run("GetMicFlipAction", d -> d.GetMicFlipAction(l), dci);
        run("SetMicFlipAction", d -> d.SetMicFlipAction((byte) 1, l), dci);
        run("GetMicFlipAction2", d -> d.GetMicFlipAction(l), dci);
        run("getMultiAIStatus", d -> d.getMultiAIStatus(l), dci);
        run("setMultiAIStatus", d -> d.setMultiAIStatus(1, l), dci);
        run("getMultiAIStatus2", d -> d.getMultiAIStatus(l), dci);
        run("GetDownlinkNR", d -> d.GetDownlinkNR(l), dci);
        run("SetDownlinkNR", d -> d.SetDownlinkNR((byte) 1, l), dci);
        run("GetDownlinkNR2", d -> d.GetDownlinkNR(l), dci);
        run("getEarCanalCompensationStatus", d -> d.getEarCanalCompensationStatus(l), dci);
        run("SetNotificationActivation", d -> d.SetNotificationActivation((byte) 2, (short) 0x0103, l), dci);
        run("GetNotificationActivation", d -> d.GetNotificationActivation((byte) 2, l), dci);
        run("GetNotificationMap", d -> d.GetNotificationMap(l), dci);
        run("GetAutoPowerOff", d -> d.GetAutoPowerOff(l), dci);
        run("SetAutoPowerOff", d -> d.SetAutoPowerOff((short) 30, l), dci);
        run("GetAutoPowerOff2", d -> d.GetAutoPowerOff(l), dci);
        run("GetVoiceGuidanceStatus", d -> d.GetVoiceGuidanceStatus(l), dci);
        run("SetVoiceGuidanceStatus", d -> d.SetVoiceGuidanceStatus((byte) 1, l), dci);
        run("GetVoiceGuidanceStatus2", d -> d.GetVoiceGuidanceStatus(l), dci);
        run("getAdaptiveEqOutOfEarDetectionStatus", d -> d.getAdaptiveEqOutOfEarDetectionStatus(l), dci);
        run("setAdaptiveEqOutOfEarDetectionStatus", d -> d.setAdaptiveEqOutOfEarDetectionStatus(1, l), dci);
        run("getAdaptiveEqSuspendUpdateStatus", d -> d.getAdaptiveEqSuspendUpdateStatus(l), dci);
        run("setAdaptiveEqSuspendedUpdateStatus", d -> d.setAdaptiveEqSuspendedUpdateStatus(1, l), dci);
        run("getAdaptiveEqDetectionStatus", d -> d.getAdaptiveEqDetectionStatus(l), dci);
        run("setAdaptiveEqDetectionStatus", d -> d.setAdaptiveEqDetectionStatus(1, l), dci);
        run("getAdaptiveEqDetectionRuntimeStatus", d -> d.getAdaptiveEqDetectionRuntimeStatus(l), dci);
        run("getAdaptiveEqInfo", d -> d.getAdaptiveEqInfo(l), dci);
        run("GetWearDetection", d -> d.GetWearDetection(l), dci);
        run("SetWearDetection", d -> d.SetWearDetection((short) 1, l), dci);
        run("GetWearDetection2", d -> d.GetWearDetection(l), dci);
        run("GetUcProfile", d -> d.GetUcProfile(l), dci);
        run("SetUcProfile", d -> d.SetUcProfile((byte) 2, l), dci);
        run("GetUcProfile2", d -> d.GetUcProfile(l), dci);
        run("GetBusyLightStatus", d -> d.GetBusyLightStatus(l), dci);
        run("SetBusyLightStatus", d -> d.SetBusyLightStatus((byte) 1, l), dci);
        run("GetBusyLightStatus2", d -> d.GetBusyLightStatus(l), dci);
        run("GetUcAppStatus", d -> d.GetUcAppStatus(l), dci);
        run("GetTelemetryData", d -> d.GetTelemetryData((byte) 0, l), dci);
        run("GetDisInformation", d -> d.GetDisInformation((byte) 0, l), dci);
        LorvevelCmdSettings cmd = new LorvevelCmdSettings();
        cmd.setCommand(new byte[] {5, 0x5A, 2, 0, 0x07, 0x1C});
        cmd.setRespType((byte) 0x5B);
        run("sendCustomCommand", d -> d.sendCustomCommand(cmd, l), dci);
        run("setFactoryReset", d -> d.setFactoryReset(l), dci);
        run("GetBusyLightStatus3", d -> d.GetBusyLightStatus(l), dci);
    }
}
