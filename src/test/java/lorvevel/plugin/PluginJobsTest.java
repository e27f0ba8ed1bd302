package lorvevel.plugin;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothStatusCodes;

import app.device2.DeviceSession;
import app.lorvevel.control.DeviceFlowManager;
import app.lorvevel.mmi.LorvevelMmiConnector;
import example.PluginExample;

import com.velveza.lorvevel_dellaudio_plugin.AppInfo$LEAResult;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$BluetoothState;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$ConnectedDevicesResponse;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$DeviceStateResponse;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$DeviceStateResponse.ConnectionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The connection jobs, each from the host's call on LorvevelPlugin to the headset stand-in and
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private PluginHost host;

    @Before
    public void attach() throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put("address", ADDRESS);
        config.put("name", "Headset");
        config.put("battery", "80");
        host = new PluginHost(config);
    }

    @After
    public void detach() throws Exception {
        host.detach();
    }

    /** The id the host knows a classic device by: MD5 of the reversed address, 16 hex digits. */
    private static String hashedId(String address) throws Exception {
        List<String> parts = Arrays.asList(address.split(":"));
        StringBuilder reversed = new StringBuilder();
        for (int i = parts.size() - 1; i >= 0; i--) {
            reversed.append(parts.get(i));
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(reversed.toString().getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest)).substring(0, 16);
    }

    private List<ConnectionState> states() throws Exception {
        List<ConnectionState> states = new ArrayList<>();
        for (Object event : host.events("DeviceState")) {
            states.add(LorvevelBluetooth$DeviceStateResponse.parseFrom((byte[]) event).getState());
        }
        return states;
    }

    /** Waits (real time: the link's timers run on it) until the state has been pushed. */
    private void awaitState(ConnectionState state, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!states().contains(state) && System.currentTimeMillis() < end) {
            host.pass(50);
        }
    }

    @Test
    public void attachCreatesTheChannelsReceiversAndEngine() throws Exception {
        assertEquals("connection", DeviceSession.connectionMethodChannel.name);
        assertEquals("firmware", DeviceSession.firmwareMethodChannel.name);
        assertTrue(LorvevelPlugin.initialized);
        assertTrue(DeviceFlowManager.INSTANCE.mLorvevelConnector != null);
        List<String> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(host.application).getRegisteredReceivers()) {
            receivers.add(wrapper.getBroadcastReceiver().getClass().getSimpleName());
        }
        assertTrue(receivers.contains("AclDisconnectReceiver"));
        assertTrue(receivers.contains("BluetoothConnectionReceiver"));
        // a name in no list, and a channel with none, are not the plugin's
        assertTrue(host.call("connection", "noSuchMethod", null).notImplemented);
        assertTrue(host.call("pair", "cancelPairing", null).notImplemented);
    }

    @Test
    public void stateReportsTheAdapter() throws Exception {
        byte[] on = (byte[]) host.call("connection", "state", null).value;
        assertEquals(LorvevelBluetooth$BluetoothState.BluetoothStateType.ON, LorvevelBluetooth$BluetoothState.parseFrom(on).getState());
        ((ShadowBluetoothAdapter) Shadow.extract(BluetoothAdapter.getDefaultAdapter())).setState(BluetoothAdapter.STATE_OFF);
        byte[] off = (byte[]) host.call("connection", "state", null).value;
        assertEquals(LorvevelBluetooth$BluetoothState.BluetoothStateType.OFF, LorvevelBluetooth$BluetoothState.parseFrom(off).getState());
    }

    @Test
    public void permissionsAreReportedOneTwoOrZero() throws Exception {
        assertEquals(1, host.call("connection", "isEnableBtPermission", null).value);
        shadowOf(host.application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // not all granted: 2 once the host has asked the user, 0 before
        assertEquals(2, host.call("connection", "SetEnableBtPermission", true).value);
        assertEquals(0, host.call("connection", "SetEnableBtPermission", false).value);
        assertEquals(0, host.call("connection", "isEnableBtPermission", null).value);
    }

    @Test
    public void getConnectedDevicesFindsTheAdvertisingHeadset() throws Exception {
        byte[] found = (byte[]) host.call("connection", "getConnectedDevices", null).value;
        LorvevelBluetooth$ConnectedDevicesResponse response = LorvevelBluetooth$ConnectedDevicesResponse.parseFrom(found);
        assertEquals(1, response.getDevicesCount());
        assertEquals(ADDRESS, response.getDevices(0).getDevice().getRemoteId());
        assertEquals("Headset", response.getDevices(0).getDevice().getName());
    }

    @Test
    public void getEdrListsTheA2dpHeadsetOnce() throws Exception {
        PluginHost.Answer answer = host.call("connection", "getEDR", "Home");
        assertEquals(Arrays.asList(hashedId(ADDRESS)), answer.value);
        // the page timeout was taken off when the profile answered: no second answer
        host.pass(5000);
        assertEquals(1, answer.count);
    }

    @Test
    public void listenDisconnectedEdrAnswersTheNextClassicDisconnect() throws Exception {
        PluginHost.Answer answer = host.call("connection", "listenDisconnectedEdr", null, 200);
        assertEquals(0, answer.count);
        host.headset.powerOff();
        host.pass(200);
        assertEquals(hashedId(ADDRESS), answer.value);
    }

    @Test
    public void isLeaSupportFollowsTheAdapter() throws Exception {
        assertEquals(true, host.call("connection", "isLEASupport", null).value);
        ((ShadowBluetoothAdapter) Shadow.extract(BluetoothAdapter.getDefaultAdapter()))
                .setLeAudioSupported(BluetoothStatusCodes.FEATURE_NOT_SUPPORTED);
        assertEquals(false, host.call("connection", "isLEASupport", null).value);
    }

    @Test
    public void getLeaListsNoLeAudioDeviceForAClassicHeadset() throws Exception {
        assertEquals(new ArrayList<>(), host.call("connection", "getLEA", null).value);
    }

    @Test
    public void processLeaWithoutLeAudioDevicesAnswersDisabled() throws Exception {
        AppInfo$LEAResult result = AppInfo$LEAResult.parseFrom((byte[]) host.call("connection", "processLEA",
                PluginExample.argument("processLEA", "isAddNewDevice=true isAutoSearch=false groupType=headSet")).value);
        assertFalse(result.getStatus());
    }

    @Test
    public void connectReportsStatesUpToInitializedAndDisconnectBackThenConnectsAgain() throws Exception {
        assertNull(host.call("connection", "connect", ADDRESS).errorCode);
        awaitState(ConnectionState.ONINITIALIZED, 15000);
        List<ConnectionState> states = states();
        assertEquals(ConnectionState.CONNECTING, states.get(0));
        assertTrue(states.contains(ConnectionState.ONINITIALIZED));
        LorvevelBluetooth$DeviceStateResponse state = LorvevelBluetooth$DeviceStateResponse.parseFrom(
                (byte[]) host.call("connection", "deviceState", null).value);
        assertEquals(ADDRESS, state.getRemoteId());
        assertEquals(ConnectionState.ONINITIALIZED, state.getState());

        assertNull(host.call("connection", "disconnect", null).errorCode);
        awaitState(ConnectionState.DISCONNECTED, 10000);
        assertTrue(states().contains(ConnectionState.DISCONNECTING));
        assertTrue(states().contains(ConnectionState.DISCONNECTED));

        // the headset takes the next SPP connection
        host.events.clear();
        assertNull(host.call("connection", "connect", ADDRESS).errorCode);
        awaitState(ConnectionState.ONINITIALIZED, 15000);
        assertEquals(List.of(ConnectionState.CONNECTING, ConnectionState.ONINITIALIZED), states());
        assertNull(host.call("device", "getBatteryInfo", null).errorCode);
    }

    @Test
    public void connectingAnAddressNobodyAnswersFails() throws Exception {
        // no headset there: nothing answers the page and the RFCOMM connect fails
        host.call("connection", "connect", "00:11:22:33:44:66");
        long end = System.currentTimeMillis() + 10000;
        while (states().size() < 2 && System.currentTimeMillis() < end) {
            host.pass(100);
        }
        List<ConnectionState> states = states();
        assertEquals(ConnectionState.CONNECTING, states.get(0));
        assertFalse(states.contains(ConnectionState.ONINITIALIZED));
        assertTrue(states.get(states.size() - 1) != ConnectionState.CONNECTING);
    }

    @Test
    public void connectingSomethingThatIsNoAddressIsAnError() throws Exception {
        PluginHost.Answer answer = host.call("connection", "connect", "not-an-address");
        assertEquals("connect", answer.errorCode);
        assertTrue(host.events("DeviceState").isEmpty());
    }

    @Test
    public void doRefreshStartsTheEngineAfresh() throws Exception {
        LorvevelMmiConnector before = DeviceFlowManager.INSTANCE.mLorvevelConnector;
        assertEquals(1, host.call("connection", "doRefresh", null).count);
        host.pass(200);
        assertNotSame(before, DeviceFlowManager.INSTANCE.mLorvevelConnector);
    }
}
