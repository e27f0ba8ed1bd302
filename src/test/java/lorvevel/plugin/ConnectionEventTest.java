package lorvevel.plugin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import app.device2.DeviceSession;
import app.result.EqPayloadResult;

import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$DeviceStateResponse;
import com.velveza.lorvevel_dellaudio_plugin.LorvevelBluetooth$DeviceStateResponse.ConnectionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What the connector's events and the system's disconnect broadcasts become for the host.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionEventTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private PluginHost host;

    @Before
    public void attach() throws Exception {
        HashMap<String, String> config = new HashMap<>();
        config.put("address", ADDRESS);
        host = new PluginHost(config);
        DeviceSession.connectedDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // the disconnect stream's slot is process-wide: no id an earlier test left waits in it
        EqPayloadResult.sentinelV.reset();
    }

    @After
    public void detach() throws Exception {
        DeviceSession.suppressStateEvent = false;
        host.detach();
    }

    private List<ConnectionState> states() throws Exception {
        List<ConnectionState> states = new ArrayList<>();
        for (Object event : host.events("DeviceState")) {
            LorvevelBluetooth$DeviceStateResponse response = LorvevelBluetooth$DeviceStateResponse.parseFrom((byte[]) event);
            assertEquals(ADDRESS, response.getRemoteId());
            states.add(response.getState());
        }
        return states;
    }

    @Test
    public void connectorEventsBecomeDeviceStates() throws Exception {
        int[] ids = {1011, 1012, 1021, 1022, 1031, 1032, 1099};
        // each state is read when its event is sent, so the events are given time one by one
        for (int id : ids) {
            DeviceSession.INSTANCE.onConnectionEvent(id, 0);
            host.pass(20);
        }
        assertEquals(List.of(ConnectionState.CONNECTING, ConnectionState.ONINITIALIZED, ConnectionState.DISCONNECTING,
                ConnectionState.DISCONNECTED, ConnectionState.CONNECTFAIL, ConnectionState.INITIALIZATIONFAIL,
                ConnectionState.CONNECTTIMEOUT), states());
    }

    @Test
    public void heldBackStatesWaitForTheDeviceToBeInitialized() throws Exception {
        DeviceSession.suppressStateEvent = true;
        DeviceSession.INSTANCE.onConnectionEvent(1011, 0);
        host.pass(20);
        DeviceSession.INSTANCE.onConnectionEvent(1012, 0);
        host.pass(20);
        assertTrue(states().isEmpty());
        DeviceSession.INSTANCE.onConnectionEvent(1022, 0);
        host.pass(50);
        assertEquals(List.of(ConnectionState.DISCONNECTED), states());
    }

    @Test
    public void aDisconnectWithCauseEightAnswersTheConnectionTimeoutListener() throws Exception {
        PluginHost.Answer answer = host.call("status", "getListenConnectionTimeout", null, 100);
        DeviceSession.INSTANCE.onConnectionEvent(1022, 0);
        host.pass(50);
        assertEquals(0, answer.count);
        DeviceSession.INSTANCE.onConnectionEvent(1022, 8);
        host.pass(50);
        assertEquals(true, answer.value);
    }

    @Test
    public void anLeOnlyDeviceDisconnectingIsNotAClassicDisconnect() throws Exception {
        PluginHost.Answer answer = host.call("connection", "listenDisconnectedEdr", null, 100);
        BluetoothDevice leOnly = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
        ((ShadowBluetoothDevice) Shadow.extract(leOnly)).setType(BluetoothDevice.DEVICE_TYPE_LE);
        host.application.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, leOnly));
        host.pass(100);
        assertEquals(0, answer.count);
    }
}
