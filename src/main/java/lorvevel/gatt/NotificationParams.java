/*
 * Payload naming the characteristic whose notifications a SET_NOTIFICATION task enables through
 * its descriptor.
 */
package lorvevel.gatt;

import payload.TaskPayload;

import android.bluetooth.BluetoothGattCharacteristic;

public final class NotificationParams extends TaskPayload {
   public BluetoothGattCharacteristic characteristic;

   public NotificationParams(int kind) {
      super(kind);
   }
}
