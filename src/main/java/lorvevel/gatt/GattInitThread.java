/*
 * Runs once on a worker thread to bind a GATT connection to its data channel. It searches the
 * service list for the service whose UUID matches the connection's link parameters. It stores the
 * matching transmit and receive characteristics on the shared GattConnection, then asks that
 * connection to enable notifications on the receive characteristic. Any failure reports error 3010
 * through the dispatcher and posts a DelayedStateAction to the main handler.
 */
package lorvevel.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import action.DelayedStateAction;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class GattInitThread extends Thread {
    public final GattConnection connection;
    /**
     * Each element is cast to BluetoothGattService, so the list must hold only that type.
     */
    public final List services;

    public GattInitThread(GattConnection gattConnection, List list) {
        this.connection = gattConnection;
        this.services = list;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        boolean initialized;
        GattConnection gattConnection = this.connection;
        ((LorvevelLogger) gattConnection.logger).d("LorvevelGATT", "state = GattInitThread is running");
        Iterator iterator = this.services.iterator();
        boolean notificationSet = false;
        boolean txFound = false;
        boolean rxFound = false;
        while (iterator.hasNext()) {
            BluetoothGattService bluetoothGattService = (BluetoothGattService) iterator.next();
            // Only characteristics of services matching serviceUuid are examined. If several
            // services match, a later service's characteristics overwrite the stored references,
            // while the found flags stay set.
            if (bluetoothGattService.getUuid().equals(gattConnection.linkParams.serviceUuid)) {
                for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattService.getCharacteristics()) {
                    UUID uuid = bluetoothGattCharacteristic.getUuid();
                    if (uuid.equals(gattConnection.linkParams.txUuid)) {
                        ((LorvevelLogger) gattConnection.logger).d("LorvevelGATT", "state = Tx Characteristic found");
                        txFound = true;
                        gattConnection.writeCharacteristic = bluetoothGattCharacteristic;
                    } else if (uuid.equals(gattConnection.linkParams.rxUuid)) {
                        ((LorvevelLogger) gattConnection.logger).d("LorvevelGATT", "state = Rx Characteristic found");
                        rxFound = true;
                        gattConnection.descriptorCharacteristic = bluetoothGattCharacteristic;
                    }
                }
            }
        }
        // Both characteristics are required. For example, finding only Tx leaves rxFound false and
        // takes the failure path, which also closes the GATT.
        if (txFound && rxFound) {
            initialized = true;
        } else {
            initialized = false;
        }
        if (!initialized) {
            ((LorvevelLogger) gattConnection.logger).e("LorvevelGATT", "error = failed in isTxRxCharcFound");
            gattConnection.dispatcher.onGattError(3010);
            gattConnection.closeGatt();
        } else {
            // 16 is BluetoothGattCharacteristic.PROPERTY_NOTIFY
            if ((gattConnection.descriptorCharacteristic.getProperties() & 16) != 0) {
                BluetoothGattCharacteristic bluetoothGattCharacteristic2 = gattConnection.descriptorCharacteristic;
                // The request targets the receive characteristic stored during the search. The
                // property check above means a characteristic that cannot notify never reaches
                // doSetNotification.
                NotificationParams gattWriteRequest = new NotificationParams(17);
                gattWriteRequest.characteristic = bluetoothGattCharacteristic2;
                gattConnection.doSetNotification(gattWriteRequest);
                notificationSet = true;
            } else {
                ((LorvevelLogger) gattConnection.logger).e("LorvevelGATT", "error = Cannot find PROPERTY_NOTIFY");
            }
            if (!notificationSet) {
                ((LorvevelLogger) gattConnection.logger).e("LorvevelGATT", "error = failed in setNotification");
                gattConnection.dispatcher.onGattError(3010);
            }
            initialized = notificationSet;
        }
        if (!initialized) {
            // Reached on either failure path, including right after closeGatt. Posting to the main
            // handler runs the state action on that handler's thread rather than on this worker.
            gattConnection.mainHandler.post(new DelayedStateAction(6, this));
        }
    }
}
