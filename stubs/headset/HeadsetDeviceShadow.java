package headset;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * Robolectric shadow of BluetoothDevice for the headset stand-in (registered in
 * robolectric.properties), the phone's side of a page: an RFCOMM socket to a device is the one the
 * headset stand-in at its address serves; a device where no headset is gets one whose connect
 * fails, as a page that nothing answers. (The shadow it extends hands every device one socket.)
 */
@Implements(BluetoothDevice.class)
public class HeadsetDeviceShadow extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        // the extended shadow's permission check
        super.createRfcommSocketToServiceRecord(uuid);
        HeadsetStandIn headset = HeadsetStandIn.at(device.getAddress());
        if (headset != null) {
            return headset.rfcommSocket();
        }
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ((ShadowBluetoothSocket) Shadow.extract(socket)).setConnectException(new IOException("page timeout"));
        socket.close();
        return socket;
    }
}
