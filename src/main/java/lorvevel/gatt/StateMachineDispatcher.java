/*
 * Fans GATT and SPP events out to every registered state machine in a concurrent map, casting each
 * value to the machine type the event expects. Most methods hold the dispatcher's own monitor
 * while iterating, the same monitor destroy takes when it clears the map, so a clear waits for
 * those broadcasts. onCharacteristicChanged skips the monitor and relies on the map's weakly
 * consistent iteration.
 */
package lorvevel.gatt;

import statemachine.AirohaStateMachine;
import statemachine.GattStateMachine;
import statemachine.SppStateMachine;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StateMachineDispatcher {
   /**
    * The GATT methods cast values to GattStateMachine and the SPP methods to SppStateMachine; a
    * value of the other type makes the cast throw ClassCastException.
    */
   public ConcurrentHashMap<Object, Object> stateMachines = new ConcurrentHashMap<>();

   public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
      for (Map.Entry<Object, Object> entry : this.stateMachines.entrySet()) {
         GattStateMachine machine = (GattStateMachine) entry.getValue();
         AirohaStateMachine.logger.d("AirohaStateMachine", "function = onGattCharacteristicChanged");
         // Each notification's value is handed to every machine's transport.
         machine.stateMachine.transport.onDataReceived(characteristic.getValue());
      }
   }

   public void onGattStatus(int status) {
      synchronized (this) {
         for (Map.Entry<Object, Object> entry : this.stateMachines.entrySet()) {
            ((GattStateMachine) entry.getValue()).onGattStatus(status);
         }
      }
   }

   /**
    * Receives 3021 from execTask when a task throws.
    */
   public void onGattError(int error) {
      synchronized (this) {
         for (Map.Entry<Object, Object> entry : this.stateMachines.entrySet()) {
            ((GattStateMachine) entry.getValue()).onGattError(error);
         }
      }
   }

   public void onGattServicesDiscovered() {
      synchronized (this) {
         for (Map.Entry<Object, Object> entry : this.stateMachines.entrySet()) {
            GattStateMachine machine = (GattStateMachine) entry.getValue();
            AirohaStateMachine.logger.d("AirohaStateMachine", "function = onGattServicesDiscovered");
         }
      }
   }

   public void onTaskTimeout(String taskName) {
      synchronized (this) {
         for (Map.Entry<Object, Object> entry : this.stateMachines.entrySet()) {
            GattStateMachine machine = (GattStateMachine) entry.getValue();
            AirohaStateMachine.logger.d("AirohaStateMachine", "function = onGattTaskTimeout: " + taskName);
            // Any task failure reaches listeners as host error 3020; the task name goes only to
            // the log.
            machine.stateMachine.transport.owner.listenerManager.onHostError(3020);
         }
      }
   }

   public void onTxRxInitialized() {
      synchronized (this) {
         for (Map.Entry<Object, Object> entry : this.stateMachines.entrySet()) {
            GattStateMachine machine = (GattStateMachine) entry.getValue();
            AirohaStateMachine.logger.d("AirohaStateMachine", "function = onGattTxRxInitialized");
            Handler handler = machine.stateMachine.handler;
            // Machines without a handler are skipped; the others get message 32 queued on their
            // own handler's thread.
            if (handler == null) {
               continue;
            }

            handler.sendMessage(Message.obtain(handler, 32));
         }
      }
   }

   /**
    * onWaitingReady and onSppWaitingReady forward the same transport call and differ only in the
    * machine type they cast to.
    */
   public void onWaitingReady() {
      synchronized (this) {
         for (Map.Entry<Object, Object> entry : this.stateMachines.entrySet()) {
            GattStateMachine machine = (GattStateMachine) entry.getValue();
            AirohaStateMachine.logger.d("AirohaStateMachine", "function = onGattWaitingReady");
            machine.stateMachine.transport.onWaitingReady();
         }
      }
   }

   public void onSppStateChanged() {
      synchronized (this) {
         for (Map.Entry<Object, Object> entry : this.stateMachines.entrySet()) {
            ((SppStateMachine) entry.getValue()).onSppStateChanged();
         }
      }
   }

   public void onSppWaitingReady() {
      synchronized (this) {
         for (Map.Entry<Object, Object> entry : this.stateMachines.entrySet()) {
            SppStateMachine machine = (SppStateMachine) entry.getValue();
            AirohaStateMachine.logger.d("AirohaStateMachine", "function = onSppWaitingReady");
            machine.stateMachine.transport.onWaitingReady();
         }
      }
   }
}
