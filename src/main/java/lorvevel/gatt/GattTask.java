package lorvevel.gatt;

import android.bluetooth.BluetoothGatt;

public final class GattTask {
   public final GattTaskType type;
   public final BluetoothGatt gatt;
   public final Object payload;
   public int timeoutMs;
   public int retryCount;

   public GattTask(GattTaskType type0, BluetoothGatt gatt0, Object payload0) {
      this.type = type0;
      this.gatt = gatt0;
      this.payload = payload0;
      // Default timeout is 5000 ms; opening raises CONNECT to 10000 ms. retryConnection caps
      // retryCount at 2.
      this.timeoutMs = 5000;
      this.retryCount = 0;
   }
}
