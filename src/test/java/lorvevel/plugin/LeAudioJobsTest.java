package lorvevel.plugin;

import example.PluginExample;

import com.velveza.lorvevel_dellaudio_plugin.AppInfo$LEAResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The LE audio jobs with a headset the phone has connected over LE audio (model A522, a PPID),
 * each from the host's call on LorvevelPlugin to the headset stand-in and back.
 */
@RunWith(RobolectricTestRunner.class)
public class LeAudioJobsTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private PluginHost host;

    @Before
    public void attach() throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put("address", ADDRESS);
        config.put("chip", "AB158x");
        config.put("lea", "true");
        config.put("model", "A522");
        config.put("ppid", "CN0ABC12");
        // LE only: every search connects anew
        config.put("link", "gatt");
        host = new PluginHost(config);
    }

    @After
    public void detach() throws Exception {
        host.detach();
    }

    private AppInfo$LEAResult processLea(String process) throws Exception {
        return AppInfo$LEAResult.parseFrom((byte[]) host.call("connection", "processLEA",
                PluginExample.argument("processLEA", process + " groupType=headSet"), 15000).value);
    }

    @Test
    public void getLeaListsTheLeAudioHeadset() throws Exception {
        assertEquals(Arrays.asList(ADDRESS), host.call("connection", "getLEA", null).value);
    }

    @Test
    public void getLeaWithSavedDevicesProbesAHeadsetWithoutCachedUuids() throws Exception {
        // none saved; the phone has no UUIDs cached for the headset, so the search connects to it
        assertEquals(Arrays.asList(ADDRESS), host.call("connection", "getLEA",
                AppInfo$LEAResult.getDefaultInstance().toByteArray(), 15000).value);
    }

    @Test
    public void processLeaAnswersTheNewHeadsetWithItsModel() throws Exception {
        AppInfo$LEAResult result = processLea("isAddNewDevice=true isAutoSearch=false");
        assertTrue(result.getStatus());
        assertEquals(ADDRESS, result.getLeAudioMac());
        assertEquals(AppInfo$LEAResult.LeaModel.WL3024, result.getType());
        assertEquals("CN0ABC12", result.getPpid());
    }

    @Test
    public void autoSearchListsTheHeadsetAsNewOrAsExistingByItsPpid() throws Exception {
        AppInfo$LEAResult result = processLea("isAddNewDevice=true isAutoSearch=true");
        assertEquals(ADDRESS, result.getNewLeaDevices(0).getLeAudioMac());
        assertEquals(0, result.getExistingLeaDevicesCount());
        result = processLea("isAddNewDevice=true isAutoSearch=true pId=CN0ABC12");
        assertEquals("CN0ABC12", result.getExistingLeaDevices(0).getPpid());
        assertEquals(0, result.getNewLeaDevicesCount());
    }

    @Test
    public void connectExistingAnswersOnlyAKnownPpid() throws Exception {
        AppInfo$LEAResult result = processLea("isAddNewDevice=false isAutoSearch=false pId=CN0ABC12");
        assertEquals(ADDRESS, result.getLeAudioMac());
        assertEquals("CN0ABC12", result.getPpid());
        result = processLea("isAddNewDevice=false isAutoSearch=false pId=CN0XYZ99");
        assertFalse(result.getStatus());
        assertEquals("", result.getLeAudioMac());
    }
}
