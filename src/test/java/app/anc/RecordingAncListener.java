package app.anc;

import app.anc2.AncTriggerPacket;
import app.anc2.AncUserTriggerSettings;
import app.anc2.EnvironmentDetectionData;
import role.FotaRole;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records the ANC callbacks as short text events, keeping the objects they carry.
 */
public final class RecordingAncListener implements AncListener {
    public final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    public final Map<String, byte[]> performance = new HashMap<>();
    public volatile EnvironmentDetectionData environment;
    public volatile AncUserTriggerSettings userTrigger;
    public volatile AncTriggerPacket fullAdaptive;

    /**
     * The next event other than a stage success, or null after 10 s.
     */
    public String next() throws InterruptedException {
        String event;
        do {
            event = events.poll(10, TimeUnit.SECONDS);
        } while (event != null && event.startsWith("ok "));
        return event;
    }

    @Override
    public void OnRespSuccess(String opCode) {
        events.add("ok " + opCode);
    }

    @Override
    public void onResponseTimeout() {
        events.add("timeout");
    }

    @Override
    public void onStopped(String cause) {
        events.add("stopped " + cause);
    }

    @Override
    public void onModuleDataUpdate(int moduleId, Object info) {
        events.add("module " + moduleId);
    }

    @Override
    public void onEarCanalCompensationStatus(byte enable, byte currentMode, byte flag) {
        events.add("earCanal " + enable + " " + currentMode + " " + flag);
    }

    @Override
    public void onUserTriggerCoefUpdate(AncUserTriggerSettings settings) {
        userTrigger = settings;
        events.add("userTrigger " + settings.mode);
    }

    @Override
    public void onEnvironmentDetectionInfo(EnvironmentDetectionData info) {
        environment = info;
        events.add("environmentInfo");
    }

    @Override
    public void onEnvironmentDetectionStatus(byte status, byte option) {
        events.add("environmentStatus " + status + " " + option);
    }

    @Override
    public void onFullAdaptiveAncStatus(byte status, AncTriggerPacket packet) {
        fullAdaptive = packet;
        events.add("fullAdaptive " + status);
    }

    @Override
    public void onFullAdaptiveAncPerformanceData(FotaRole partnerRole, byte checksum, byte[] data) {
        performance.put(partnerRole + " " + checksum, data);
        events.add("performance " + partnerRole + " " + checksum);
    }

    @Override
    public void onAdaptiveEqValue(byte index, short value) {
        events.add("ancStatus " + index + " " + value);
    }

    @Override
    public void onWindInfo(byte[] data, byte length) {
        events.add("wind " + length + " " + ((data[0] & 0xFF) | (data[1] & 0xFF) << 8));
    }

    @Override
    public void onIdle() {
        events.add("idle");
    }
}
