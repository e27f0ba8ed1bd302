package lorvevel.plugin;

import example.PluginExample;
import headset.HeadsetStandIn;

import com.velveza.lorvevel_dellaudio_plugin.Device$AutoPowerOffInterval;
import com.velveza.lorvevel_dellaudio_plugin.Device$BatteryInfo;
import com.velveza.lorvevel_dellaudio_plugin.Device$DeviceInfo;
import com.velveza.lorvevel_dellaudio_plugin.Device$NoiseCancellation;
import com.velveza.lorvevel_dellaudio_plugin.Device$SideToneData;
import com.velveza.lorvevel_dellaudio_plugin.Device$VoiceAssistance;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$DeviceStateResponse;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$DeviceStateResponse.ConnectionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The device channel's jobs, each from the host's call on LorvevelPlugin through the chip's
 * control (DeviceControlImpl for the AB158x), its managers and stages, the link and the headset
 * stand-in, back to the slot that answers the call; then the error paths they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private final Map<String, String> config = new HashMap<>();
    private PluginHost host;
    private HeadsetStandIn headset;

    @Before
    public void configure() {
        config.put("address", ADDRESS);
        config.put("name", "Headset");
        config.put("battery", "80");
        config.put("firmware", "1.2.3");
        config.put("chip", "AB158x");
        config.put("edrHosts", "Phone,Laptop");
        config.put("leHosts", "Tablet");
    }

    @After
    public void detach() throws Exception {
        if (host != null) {
            host.detach();
        }
    }

    /** Attaches the plugin with the headset of the config. */
    private void attach() throws Exception {
        host = new PluginHost(config);
        headset = host.headset;
    }

    /** Attaches, connects the headset and waits (real time: the link's timers run on it) until it is initialised. */
    private void connect() throws Exception {
        attach();
        host.call("connection", "connect", ADDRESS);
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (Object event : host.events("DeviceState")) {
                if (LorvevelBluetooth$DeviceStateResponse.parseFrom((byte[]) event).getState() == ConnectionState.ONINITIALIZED) {
                    return;
                }
            }
            host.pass(50);
        }
        throw new AssertionError("the headset was not initialised");
    }

    /** Connects an AB1562 headset; a host call may come at once (the SDK makes the chip's control meanwhile). */
    private void connectAb1562() throws Exception {
        config.put("chip", "AB1562");
        connect();
    }

    /**
     * A device call's answer; it must have come. Waited for in real time: the managers' response
     * timers run on it.
     */
    private PluginHost.Answer call(String method, Object arguments) throws Exception {
        PluginHost.Answer answer = host.call("device", method, arguments, 0);
        long end = System.currentTimeMillis() + 15000;
        while (answer.count == 0 && System.currentTimeMillis() < end) {
            host.pass(20);
        }
        assertEquals(method + " answered", 1, answer.count);
        return answer;
    }

    private Object value(String method, Object arguments) throws Exception {
        PluginHost.Answer answer = call(method, arguments);
        assertEquals(method + ": " + answer.errorMessage, null, answer.errorCode);
        return answer.value;
    }

    private static Object argument(String method, String text) throws Exception {
        return PluginExample.argument(method, text);
    }

    @Test
    public void getBatteryInfoReportsTheHeadsetsLevel() throws Exception {
        connect();
        Device$BatteryInfo info = Device$BatteryInfo.parseFrom((byte[]) value("getBatteryInfo", null));
        assertEquals(1, info.getDeviceBatteriesCount());
        assertEquals(80, info.getDeviceBatteriesList().get(0).getBatteryLevel());
        assertEquals(Device$BatteryInfo.BatteryType.HEADSET, info.getDeviceBatteriesList().get(0).getType());
    }

    @Test
    public void getBatteryInfoOfEarbudsListsLeftRightAndCase() throws Exception {
        config.put("partner.name", "Headset");
        config.put("partner.battery", "60");
        connect();
        Device$BatteryInfo info = Device$BatteryInfo.parseFrom((byte[]) value("getBatteryInfo", null));
        // the agent is the right earbud; the stand-in has no case battery
        assertEquals(3, info.getDeviceBatteriesCount());
        assertEquals(Device$BatteryInfo.BatteryType.EARBUD_LEFT, info.getDeviceBatteriesList().get(0).getType());
        assertEquals(60, info.getDeviceBatteriesList().get(0).getBatteryLevel());
        assertEquals(Device$BatteryInfo.BatteryType.EARBUD_RIGHT, info.getDeviceBatteriesList().get(1).getType());
        assertEquals(80, info.getDeviceBatteriesList().get(1).getBatteryLevel());
        assertEquals(Device$BatteryInfo.BatteryType.EARBUD_CASE, info.getDeviceBatteriesList().get(2).getType());
        assertEquals(0, info.getDeviceBatteriesList().get(2).getBatteryLevel());
    }

    @Test
    public void getEarbudDeviceInfoReportsNameFirmwareAndAddress() throws Exception {
        connect();
        Device$DeviceInfo info = Device$DeviceInfo.parseFrom((byte[]) value("getEarbudDeviceInfo", null));
        assertEquals("Headset", info.getDeviceName());
        assertEquals("1.2.3", info.getAgentFwVersion());
        assertEquals(ADDRESS, info.getMacAddress());
        assertEquals("AB158x", info.getProductId().trim());
    }

    @Test
    public void setDeviceNameRenamesTheHeadsetAndAnswersTheNewInfo() throws Exception {
        connect();
        Device$DeviceInfo set = Device$DeviceInfo.parseFrom((byte[]) value("setDeviceName", "Studio"));
        assertEquals("Studio", set.getDeviceName());
        assertEquals("Studio", headset.agent.name);
        assertEquals("Studio", Device$DeviceInfo.parseFrom((byte[]) value("getEarbudDeviceInfo", null)).getDeviceName());
    }

    @Test
    public void ancSetsFilterAndGainAndGetAncReadsThemBack() throws Exception {
        connect();
        Device$NoiseCancellation before = Device$NoiseCancellation.parseFrom((byte[]) value("getANC", null));
        // off, pass-through gain 1 (the headset's 100 hundredths) + 20
        assertEquals(3, before.getType());
        assertEquals(21, before.getGain());
        Device$NoiseCancellation set = Device$NoiseCancellation.parseFrom((byte[]) value("anc", argument("anc", "type=2 gain=25")));
        assertEquals(2, set.getType());
        assertEquals(25, set.getGain());
        assertEquals(500, headset.passThruGain);
        Device$NoiseCancellation after = Device$NoiseCancellation.parseFrom((byte[]) value("getANC", null));
        assertEquals(2, after.getType());
        assertEquals(25, after.getGain());
    }

    @Test
    public void ab1562EarbudsAnswerDeviceInfoRenameAndAncGain() throws Exception {
        config.put("partner.name", "HeadsetR");
        connectAb1562();
        Device$DeviceInfo info = Device$DeviceInfo.parseFrom((byte[]) value("getEarbudDeviceInfo", null));
        assertEquals("Headset", info.getDeviceName());
        assertEquals("1.2.3", info.getAgentFwVersion());
        assertEquals("1.2.3", info.getPartnerFwVersion());
        // the agent is the right earbud
        assertEquals("STEREO_RIGHT", info.getAgentChannel());
        assertEquals("STEREO_LEFT", info.getPartnerChannel());
        assertEquals("AB1562", info.getProductId());
        assertEquals("Zed", Device$DeviceInfo.parseFrom((byte[]) value("setDeviceName", "Zed")).getDeviceName());
        assertEquals("Zed", headset.partner.name);
        value("anc", argument("anc", "type=1 gain=10"));
        // gain 10 is -10 dB
        assertEquals(-1000, headset.passThruGain);
        Device$NoiseCancellation anc = Device$NoiseCancellation.parseFrom((byte[]) value("getANC", null));
        assertEquals(1, anc.getType());
        assertEquals(10, anc.getGain());
    }

    @Test
    public void setSideToneIsReadBackByGetSideTone() throws Exception {
        connect();
        Device$SideToneData before = Device$SideToneData.parseFrom((byte[]) value("getSideTone", null));
        assertFalse(before.getIsEnable());
        Device$SideToneData set = Device$SideToneData.parseFrom((byte[]) value("setSideTone",
                argument("setSideTone", "isEnable=true sideToneLevel=4")));
        assertTrue(set.getIsEnable());
        assertEquals(4, set.getSideToneLevel());
        Device$SideToneData after = Device$SideToneData.parseFrom((byte[]) value("getSideTone", null));
        assertTrue(after.getIsEnable());
        assertEquals(4, after.getSideToneLevel());
    }

    @Test
    public void sideToneLevelsOutsideZeroToFiveAreReportedAsThree() throws Exception {
        connect();
        value("setSideTone", argument("setSideTone", "isEnable=true sideToneLevel=9"));
        // the headset keeps 9; the plugin reports 3
        assertArrayEquals(new byte[] {9, 0}, headset.appCommon.get(6));
        assertEquals(3, Device$SideToneData.parseFrom((byte[]) value("getSideTone", null)).getSideToneLevel());
    }

    @Test
    public void setAutoPowerOffIntervalIsReadBackByGet() throws Exception {
        connect();
        assertEquals(0, Device$AutoPowerOffInterval.parseFrom((byte[]) value("getAutoPowerOffInterval", null)).getValue());
        byte[] set = (byte[]) value("setAutoPowerOffInterval", argument("setAutoPowerOffInterval", "value=30"));
        assertEquals(30, Device$AutoPowerOffInterval.parseFrom(set).getValue());
        assertEquals(30, Device$AutoPowerOffInterval.parseFrom((byte[]) value("getAutoPowerOffInterval", null)).getValue());
    }

    @Test
    public void setVoiceAssistanceIsReadBackByGet() throws Exception {
        connect();
        // index 0 on the headset
        assertEquals(Device$VoiceAssistance.VoiceAssistanceType.ALEXA,
                Device$VoiceAssistance.parseFrom((byte[]) value("getVoiceAssistance", null)).getType());
        byte[] set = (byte[]) value("setVoiceAssistance", argument("setVoiceAssistance", "type=SIRI"));
        assertEquals(Device$VoiceAssistance.VoiceAssistanceType.SIRI, Device$VoiceAssistance.parseFrom(set).getType());
        // Siri is index -1
        assertArrayEquals(new byte[] {-1}, headset.agent.nvKeys.get(HeadsetStandIn.NV_VA_INDEX));
        assertEquals(Device$VoiceAssistance.VoiceAssistanceType.SIRI,
                Device$VoiceAssistance.parseFrom((byte[]) value("getVoiceAssistance", null)).getType());
    }

    @Test
    public void setVoiceGuidanceStatusIsReadBackByGet() throws Exception {
        connect();
        assertEquals(false, value("getVoiceGuidanceStatus", null));
        assertEquals(true, value("setVoiceGuidanceStatus", true));
        assertEquals(true, value("getVoiceGuidanceStatus", null));
    }

    @Test
    public void setAiMicNoiseCancellationStatusIsReadBackByGet() throws Exception {
        connect();
        assertEquals(false, value("getAiMicNoiseCancellationStatus", null));
        assertEquals(true, value("setAiMicNoiseCancellationStatus", true));
        assertEquals(true, value("getAiMicNoiseCancellationStatus", null));
    }

    @Test
    public void setBusyLightStatusIsReadBackByGet() throws Exception {
        connect();
        assertEquals(false, value("getBusyLightStatus", null));
        assertEquals(true, value("setBusyLightStatus", true));
        assertArrayEquals(new byte[] {1}, headset.settings.get(35));
        assertEquals(true, value("getBusyLightStatus", null));
    }

    @Test
    public void setWearDetectionIsReadBackByGet() throws Exception {
        connect();
        assertEquals(0, value("getWearDetection", null));
        assertEquals(1, value("setWearDetection", 1));
        assertEquals(1, value("getWearDetection", null));
    }

    @Test
    public void setAdaptiveAncIsReadBackByGet() throws Exception {
        connect();
        assertEquals(false, value("setAdaptiveANC", false));
        assertEquals(false, value("getAdaptiveAnc", null));
        assertEquals(true, value("setAdaptiveANC", true));
        // ANC on (0x0A) with the first ANC filter
        assertEquals(0x0A, headset.fullAdaptiveMode);
        assertEquals(1, headset.selectedFilter);
        assertEquals(true, value("getAdaptiveAnc", null));
    }

    @Test
    public void setIncomingAudioIsReadBackByGet() throws Exception {
        connect();
        assertEquals(false, value("getIncomingAudio", null));
        assertEquals(true, value("setIncomingAudio", true));
        // the downlink noise reduction is on
        assertArrayEquals(new byte[] {1}, headset.settings.get(68));
        assertEquals(true, value("getIncomingAudio", null));
    }

    @Test
    public void getTelemetryDataAnswersTheBatteryLevelsOfId0() throws Exception {
        connect();
        // the agent's level, then the partner's (0xFF: none)
        assertArrayEquals(new byte[] {80, (byte) 0xFF}, (byte[]) value("getTelemetryData", 0));
    }

    @Test
    public void getMultiHostNameListsTheLeAndEdrHosts() throws Exception {
        connect();
        byte[] names = (byte[]) value("getMultiHostName", null);
        // count, then per name a 7-byte header, the length (two bytes LE, two zero) and the name
        assertEquals(3, names[0]);
        String text = new String(names, StandardCharsets.UTF_8);
        assertTrue(text.contains("Tablet"));
        assertTrue(text.contains("Phone"));
        assertTrue(text.contains("Laptop"));
        assertEquals(1 + 3 * 11 + "Tablet".length() + "Phone".length() + "Laptop".length(), names.length);
    }

    @Test
    public void getDisInformationAnswersTheFieldAsked() throws Exception {
        config.put("ppid", "CN0ABC12");
        connect();
        // field 3, the PPID: after the field id, before a closing 0
        assertArrayEquals("\3CN0ABC12\0".getBytes(StandardCharsets.UTF_8), (byte[]) value("getDisInformation", 3));
    }

    @Test
    public void setCustomCommandAnswersTheReplyFrameAndGetCustomCommandRepeatsIt() throws Exception {
        connect();
        // 0x0301: the chip name
        byte[] reply = (byte[]) value("setCustomCommand", argument("setCustomCommand", "hex:055A02000103"));
        byte[] expected = headset.reply(0x5B, 0x0301, (byte) 0, (byte) 'A', (byte) 'B', (byte) '1', (byte) '5', (byte) '8', (byte) 'x');
        assertArrayEquals(expected, reply);
        assertArrayEquals(expected, (byte[]) value("getCustomCommand", null));
    }

    @Test
    public void doResetToDefaultPutsTheSettingsBack() throws Exception {
        connect();
        value("setBusyLightStatus", true);
        assertEquals(true, value("doResetToDefault", null));
        assertEquals(false, value("getBusyLightStatus", null));
    }

    @Test
    public void getResetResponseAnswersAResetThatFails() throws Exception {
        connect();
        // the headset refuses the reset key code
        headset.chain(HeadsetStandIn.MMI_KEY_CODE, (h, earbud, payload) ->
                HeadsetStandIn.frames(h.reply(0x5B, HeadsetStandIn.MMI_KEY_CODE, (byte) 0xFF)));
        PluginHost.Answer reset = host.call("device", "doResetToDefault", null, 0);
        PluginHost.Answer response = call("getResetResponse", null);
        assertEquals("STATUS_FAIL", response.errorCode);
        assertEquals("Fail to communicate with device for Factory Reset status.", response.errorMessage);
        assertEquals(0, reset.count);
    }

    @Test
    public void jobsWithNoWorkInTheFirstCommitAreNotImplemented() throws Exception {
        connect();
        for (String method : Arrays.asList("getPeripheralsMode", "getSoundCap", "setSoundCap", "getVoiceGuidanceLanguage",
                "getAnswerCall", "setAnswerCall")) {
            assertTrue(method, call(method, null).notImplemented);
        }
    }

    // ---- error paths ----

    @Test
    public void withNoConnectedHeadsetTheSlotAnswersAnError() throws Exception {
        attach();
        PluginHost.Answer answer = call("getBatteryInfo", null);
        assertEquals("STATUS_FAIL", answer.errorCode);
        assertEquals("No connected device.", answer.errorMessage);
    }

    @Test
    public void anArgumentOfTheWrongKindEndsTheCallWithAnError() throws Exception {
        connect();
        PluginHost.Answer answer = call("setBusyLightStatus", "yes");
        assertEquals("setBusyLightStatus", answer.errorCode);
        assertTrue(answer.errorMessage.contains("ClassCastException"));
        // nothing was sent: the next job runs
        assertEquals(false, value("getBusyLightStatus", null));
    }

    @Test
    public void aNameLongerThanThirtyBytesIsRefusedAndTheNameKept() throws Exception {
        connect();
        PluginHost.Answer answer = call("setDeviceName", "ThisNameIsFarTooLongForTheHeadset");
        assertEquals("STATUS_FAIL", answer.errorCode);
        assertEquals("Fail to communicate with device for device info.", answer.errorMessage);
        assertEquals("Headset", headset.agent.name);
    }

    @Test
    public void noNameFailsSetDeviceNameOnAb1562AndTheNextJobRuns() throws Exception {
        connectAb1562();
        assertEquals("STATUS_FAIL", call("setDeviceName", null).errorCode);
        assertEquals(80, Device$BatteryInfo.parseFrom((byte[]) value("getBatteryInfo", null)).getDeviceBatteries(0).getBatteryLevel());
    }

    @Test
    public void anErrorStatusFromTheHeadsetFailsTheJob() throws Exception {
        connect();
        // no device information field 9
        PluginHost.Answer answer = call("getDisInformation", 9);
        assertEquals("STATUS_FAIL", answer.errorCode);
        assertEquals("Fail to communicate with device for dis information.", answer.errorMessage);
    }

    @Test
    public void aHeadsetThatDoesNotAnswerFailsTheJobAndTheNextOneRuns() throws Exception {
        connect();
        byte[] busyLight = headset.settings.get(35);
        headset.on(35, (h, earbud, payload) -> HeadsetStandIn.frames());
        PluginHost.Answer answer = call("getBusyLightStatus", null);
        assertEquals("STATUS_FAIL", answer.errorCode);
        headset.on(35, (h, earbud, payload) -> HeadsetStandIn.frames(h.reply(0x5B, 35, (byte) 0, busyLight[0])));
        assertEquals(false, value("getBusyLightStatus", null));
    }
}
