/*
 * Payload for a WRITE_CHARACTERISTIC task: the target characteristic and the bytes set into it
 * before writing.
 */
package lorvevel.gatt;

import payload.TaskPayload;

import android.bluetooth.BluetoothGattCharacteristic;

public final class WriteParams extends TaskPayload {
   public BluetoothGattCharacteristic characteristic;
   public byte[] value;

   public WriteParams(int kind) {
      super(kind);
   }
}
