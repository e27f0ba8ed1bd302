package lorvevel.plugin;

import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$DeviceStateResponse;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$DeviceStateResponse.ConnectionState;
import com.velveza.lorvevel_dellaudio_plugin.Peq$CustomEqDataSet;
import com.velveza.lorvevel_dellaudio_plugin.Peq$EqSheet;
import com.velveza.lorvevel_dellaudio_plugin.Peq$EqSheetResponse;
import com.velveza.lorvevel_dellaudio_plugin.Peq$PeqData;

import example.PluginExample;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The PEQ channel's jobs, from the host's call on LorvevelPlugin through PeqControlImpl and
 * PeqManager's stages to the headset stand-in's EQ data and back.
 */
@RunWith(RobolectricTestRunner.class)
public class PeqJobsTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private PluginHost host;

    @Before
    public void attach() throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put("address", ADDRESS);
        config.put("chip", "AB158x");
        host = new PluginHost(config);
    }

    @After
    public void detach() throws Exception {
        host.detach();
    }

    private void connect() throws Exception {
        host.call("connection", "connect", ADDRESS);
        awaitState(ConnectionState.ONINITIALIZED);
    }

    private void awaitState(ConnectionState state) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (Object event : host.events("DeviceState")) {
                if (LorvevelBluetooth$DeviceStateResponse.parseFrom((byte[]) event).getState() == state) {
                    return;
                }
            }
            host.pass(50);
        }
    }

    private Peq$PeqData peqData(String method, Object argument) throws Exception {
        return Peq$PeqData.parseFrom((byte[]) host.call("peq", method, argument).value);
    }

    private Peq$CustomEqDataSet customEq(String method, Object argument) throws Exception {
        return Peq$CustomEqDataSet.parseFrom((byte[]) host.call("peq", method, argument).value);
    }

    @Test
    public void getPeqReportsTheSheetTheHeadsetRuns() throws Exception {
        connect();
        host.headset.peqGroup = 3;
        Peq$PeqData data = peqData("getPEQ", null);
        assertEquals("3", data.getPresetEqCount());
        assertEquals("0", data.getCustomizedEqCount());
        assertEquals("Speech Boost", data.getRunningEqIndex());
    }

    @Test
    public void getPeqListNamesThePresetsAndTheUnsavedCustomSlot() throws Exception {
        connect();
        List<String> sheets = new ArrayList<>();
        for (Peq$EqSheet sheet : Peq$EqSheetResponse.parseFrom((byte[]) host.call("peq", "getPEQList", null).value).getSheetsList()) {
            sheets.add(sheet.getCategoryId() + " " + sheet.getName());
        }
        assertEquals(Arrays.asList("1 Default", "2 Bass Boost", "3 Speech Boost", "101 +Customize EQ1"), sheets);
    }

    @Test
    public void getCustomizePeqGivesTheDefaultBandsOfTheUnsavedSlot() throws Exception {
        connect();
        Peq$CustomEqDataSet custom = customEq("getCustomizePEQ", null);
        assertEquals(101, custom.getCategoryId());
        assertEquals(Arrays.asList(125f, 250f, 1000f, 4000f, 8000f), custom.getFreqValuesList());
        assertEquals(Arrays.asList(0f, 0f, 0f, 0f, 0f), custom.getGainValuesList());
        assertEquals(Arrays.asList(1f, 1f, 1f, 1f, 1f), custom.getQValuesList());
    }

    @Test
    public void setPeqCategoryIdMakesTheSheetRunAndGetPeqShowsIt() throws Exception {
        connect();
        peqData("getPEQ", null);
        assertEquals("Bass Boost", peqData("setPeqCategoryId", 2).getRunningEqIndex());
        assertEquals(2, host.headset.peqGroup);
        assertEquals("Bass Boost", peqData("getPEQ", null).getRunningEqIndex());
    }

    @Test
    public void realtimeCustomizePeqRunsAndSavesTheBands() throws Exception {
        connect();
        peqData("getPEQ", null);
        Object bands = PluginExample.argument("realtimeCustomizePEQ",
                "categoryId=101 freqValues=100 gainValues=3 qValues=1 freqValues=1000 gainValues=-2 qValues=2");
        Peq$CustomEqDataSet custom = customEq("realtimeCustomizePEQ", bands);
        assertEquals(Arrays.asList(100f, 1000f), custom.getFreqValuesList());
        assertEquals(Arrays.asList(3f, -2f), custom.getGainValuesList());
        // the coefficients of two biquads went to the headset (0x0E03, first byte 0)...
        assertEquals(0, host.headset.peqRunning[0]);
        assertTrue(host.headset.peqRunning.length > 40);
        // ...and were saved: the custom sheet reads back, also after a preset ran in between
        peqData("setPeqCategoryId", 2);
        assertEquals("Customize EQ1", peqData("setPeqCategoryId", 101).getRunningEqIndex());
        assertEquals(custom, customEq("getCustomizePEQ", null));
        Peq$PeqData data = peqData("getPEQ", null);
        assertEquals("1 Customize EQ1", data.getCustomizedEqCount() + " " + data.getRunningEqIndex());
    }

    @Test
    public void twoSavedCustomEqsReadBackEachWithItsOwnBands() throws Exception {
        connect();
        peqData("getPEQ", null);
        Peq$CustomEqDataSet first = customEq("realtimeCustomizePEQ", PluginExample.argument("realtimeCustomizePEQ",
                "categoryId=101 freqValues=100 gainValues=3 qValues=1 freqValues=1000 gainValues=-2 qValues=2"));
        // the headset also holds the same bands saved as category 102, in the next slot
        Map<Integer, byte[]> nv = host.headset.agent.nvKeys;
        byte[] path = nv.get(host.headset.peqPathKey);
        int key = host.headset.coefBaseKey + 29;
        byte[] record = {2, 0, 3, 0, (byte) key, (byte) (key >> 8), 4, 0, (byte) key, (byte) (key >> 8)};
        byte[] twoSaved = Arrays.copyOf(path, path.length + record.length);
        System.arraycopy(record, 0, twoSaved, path.length, record.length);
        twoSaved[0]++;
        nv.put(host.headset.peqPathKey, twoSaved);
        nv.put(0xEF01, nv.get(0xEF00));
        byte[] ext = nv.get(0xEF10).clone();
        ext[0] = 102;
        nv.put(0xEF11, ext);
        Peq$CustomEqDataSet second = customEq("getCustomizePEQ", null);
        assertEquals(102, second.getCategoryId());
        assertEquals(first.getFreqValuesList(), second.getFreqValuesList());
    }

    @Test
    public void aCustomEqChangeTheHeadsetRefusesKeepsTheSavedOne() throws Exception {
        connect();
        peqData("getPEQ", null);
        Peq$CustomEqDataSet saved = customEq("realtimeCustomizePEQ",
                PluginExample.argument("realtimeCustomizePEQ", "categoryId=101 freqValues=100 gainValues=3 qValues=1"));
        // no bands: no coefficients to load, which the headset refuses; the save's later stages
        // don't run ahead of the next read
        assertEquals("Fail", host.call("peq", "realtimeCustomizePEQ",
                PluginExample.argument("realtimeCustomizePEQ", "categoryId=101")).errorCode);
        assertEquals(saved, customEq("getCustomizePEQ", null));
        assertEquals("Customize EQ1", peqData("getPEQ", null).getRunningEqIndex());
    }

    @Test
    public void withoutAHeadsetEveryPeqCallFails() throws Exception {
        for (String method : new String[] {"getPEQ", "getPEQList", "getCustomizePEQ", "setPeqCategoryId"}) {
            PluginHost.Answer answer = host.call("peq", method, 2);
            assertEquals(method, "STATUS_FAIL", answer.errorCode);
            assertEquals("No connected device.", answer.errorMessage);
        }
    }

    @Test
    public void afterADisconnectAPeqCallFindsNoDevice() throws Exception {
        connect();
        peqData("getPEQ", null);
        host.call("connection", "disconnect", null);
        awaitState(ConnectionState.DISCONNECTED);
        // the controls' managers were released with the link: no control is handed out until the
        // next connection has read the chip
        PluginHost.Answer answer = host.call("peq", "getPEQ", null);
        assertEquals("STATUS_FAIL", answer.errorCode);
        assertEquals("No connected device.", answer.errorMessage);
    }

    @Test
    public void anUnknownSheetIsRefusedAndAnsweredOnce() throws Exception {
        connect();
        peqData("getPEQ", null);
        PluginHost.Answer answer = host.call("peq", "setPeqCategoryId", 9);
        assertEquals("STATUS_CANCEL", answer.errorCode);
        assertEquals(1, host.headset.peqGroup);
        // the next read does not answer the refused call a second time
        assertEquals("Default", peqData("getPEQ", null).getRunningEqIndex());
        assertEquals(1, answer.count);
    }

    @Test
    public void aRealtimeBandWithQZeroIsRefusedAsACustomEqFailureOnly() throws Exception {
        connect();
        peqData("getPEQ", null);
        PluginHost.Answer answer = host.call("peq", "realtimeCustomizePEQ",
                PluginExample.argument("realtimeCustomizePEQ", "categoryId=101 freqValues=100 gainValues=3 qValues=0"));
        assertEquals("Fail", answer.errorCode);
        assertArrayEquals(new byte[0], host.headset.peqRunning);
        // a later failure is the sheet's again, answered by the call that made it
        assertEquals("STATUS_CANCEL", host.call("peq", "setPeqCategoryId", 9).errorCode);
        assertNull(host.call("peq", "getPEQ", null).errorCode);
        assertEquals(1, answer.count);
    }
}
