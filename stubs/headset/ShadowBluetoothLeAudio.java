package headset;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothLeAudio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's LE audio profile (Robolectric has no shadow of BluetoothLeAudio, whose
 * connected devices would always be none): a proxy reports as connected the headsets the headset
 * stand-in puts on it. Registered in src/test/resources/robolectric.properties.
 */
@Implements(value = BluetoothLeAudio.class, minSdk = 33)
public class ShadowBluetoothLeAudio {
    private final List<BluetoothDevice> connected = new ArrayList<>();

    public synchronized void setConnected(BluetoothDevice device, boolean isConnected) {
        connected.remove(device);
        if (isConnected) {
            connected.add(device);
        }
    }

    @Implementation
    protected synchronized List<BluetoothDevice> getConnectedDevices() {
        return new ArrayList<>(connected);
    }
}
