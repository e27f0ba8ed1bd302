/*
 * Receives every BluetoothGatt event for one GattConnection and turns it into calls on the owner's
 * dispatcher and state machines. Each handler first drops events whose device address differs from
 * owner.linkParams.address, ignoring case, then logs. A failed status asks
 * GattConnection.retryConnection to try again and, when it declines, closes the GATT and reports
 * onGattError while a task is pending. A success that matches owner.currentTask's type posts a
 * CallbackTask to mainHandler, which runs owner.runNextTask, so the task queue moves one step per
 * completed operation on the main thread.
 */
package lorvevel.gatt;

import logging.LogHelper;

import statemachine.AirohaStateMachine;
import statemachine.GattStateMachine;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.lorvevel.liblogger.LorvevelLogger;

import util.ByteUtils;

import java.util.Map;

/**
 * Every handler except onReadRemoteRssi is synchronized on this object, so those handlers never
 * run their bodies at the same time for one connection.
 */
public final class GattCallback extends BluetoothGattCallback {
  public final GattConnection owner;
  /**
   * Last connection state recorded by onConnectionStateChange; it starts at STATE_DISCONNECTED so
   * the first successful STATE_CONNECTED counts as new rather than as a repeat.
   */
  public int state;

  public GattCallback(GattConnection owner) {
    this.owner = owner;
    this.state = BluetoothProfile.STATE_DISCONNECTED;
  }

  @Override
  public final synchronized void onCharacteristicChanged(
      BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    super.onCharacteristicChanged(gatt, characteristic);
    String address = gatt.getDevice().getAddress();
    // Events for any other address return here without logging or changing any state.
    if (!address.equalsIgnoreCase(owner.linkParams.address)) {
      return;
    }

    String deviceName = gatt.getDevice().getName();
    ((LorvevelLogger) owner.logger).d(
        "LorvevelGATT",
        "function = "
            + deviceName
            + "("
            + address
            + "): onCharacteristicChanged: characteristic UUID: "
            + characteristic.getUuid().toString());
    ((LorvevelLogger) owner.logger).d(
        "LorvevelGATT", "recv = " + ByteUtils.bytesToString("", characteristic.getValue()));

    // Notifications are passed on but post no CallbackTask, so they never advance the task queue.
    owner.dispatcher.onCharacteristicChanged(characteristic);
  }

  @Override
  public final synchronized void onCharacteristicRead(
      BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    super.onCharacteristicRead(gatt, characteristic, status);

    String address = gatt.getDevice().getAddress();
    if (!address.equalsIgnoreCase(owner.linkParams.address)) {
      return;
    }

    String deviceName = gatt.getDevice().getName();
    ((LorvevelLogger) owner.logger).d(
        "LorvevelGATT",
        "function = "
            + deviceName
            + "("
            + address
            + "): onCharacteristicRead: status: "
            + status
            + "; characteristic UUID: "
            + characteristic.getUuid().toString());

    if (status != BluetoothGatt.GATT_SUCCESS) {
      // When retryConnection returns true, this handler does nothing more: the GATT stays open and
      // no error or CallbackTask is sent.
      if (!GattConnection.retryConnection(owner)) {
        owner.closeGatt();

        // onGattError goes out only while a task is pending; with no current task a failure just
        // closes the GATT.
        if (owner.currentTask != null) {
          owner.currentTask.type.toString();
          owner.dispatcher.onGattError(status);
        }
      }
      return;
    }

    // A read result reaches the dispatcher through the same onCharacteristicChanged path as
    // notifications, then action 3 advances the queue; a read completing under another task type
    // is dropped.
    if (owner.currentTask != null && owner.currentTask.type == GattTaskType.READ_CHARACTERISTIC) {
      owner.dispatcher.onCharacteristicChanged(characteristic);
      owner.mainHandler.post(new CallbackTask(this, 3));
    }
  }

  @Override
  public final synchronized void onCharacteristicWrite(
      BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    super.onCharacteristicWrite(gatt, characteristic, status);

    String address = gatt.getDevice().getAddress();
    if (!address.equalsIgnoreCase(owner.linkParams.address)) {
      return;
    }

    String deviceName = gatt.getDevice().getName();
    ((LorvevelLogger) owner.logger).d(
        "LorvevelGATT",
        "function = "
            + deviceName
            + "("
            + address
            + "): onCharacteristicWrite: status: "
            + status
            + "; characteristic UUID: "
            + characteristic.getUuid().toString());

    if (status != BluetoothGatt.GATT_SUCCESS) {
      if (!GattConnection.retryConnection(owner)) {
        owner.closeGatt();

        if (owner.currentTask != null) {
          owner.currentTask.type.toString();
          owner.dispatcher.onGattError(status);
        }
      }
      return;
    }

    // Only a WRITE_CHARACTERISTIC task is advanced; a successful write under another task type
    // posts nothing.
    if (owner.currentTask != null && owner.currentTask.type == GattTaskType.WRITE_CHARACTERISTIC) {
      owner.mainHandler.post(new CallbackTask(this, 4));
    }
  }

  @Override
  public final synchronized void onConnectionStateChange(
      BluetoothGatt gatt, int status, int newState) {
    super.onConnectionStateChange(gatt, status, newState);

    String address = gatt.getDevice().getAddress();
    if (!address.equalsIgnoreCase(owner.linkParams.address)) {
      ((LorvevelLogger) owner.logger).d("LorvevelGATT", "state = skip! target BDA: " + owner.linkParams.address);
      return;
    }

    String deviceName = gatt.getDevice().getName();
    ((LorvevelLogger) owner.logger).d(
        "LorvevelGATT",
        "function = "
            + deviceName
            + "("
            + address
            + "): onConnectionStateChange: status: "
            + status
            + "; newState: "
            + newState);

    // On a failed status the new state is recorded and isConnected cleared before any retry, so a
    // later report of that same state with GATT_SUCCESS is skipped by the repeat check below.
    if (status != BluetoothGatt.GATT_SUCCESS) {
      ((LorvevelLogger) owner.logger).d("LorvevelGATT", "state = status is not GATT_SUCCESS");
      state = newState;
      owner.isConnected = false;

      if (!GattConnection.retryConnection(owner)) {
        ((LorvevelLogger) owner.logger).d("LorvevelGATT", "state = failed to retry");

        // Unlike the other handlers, the error is reported before closeGatt here, and onGattStatus
        // follows only when the link reports STATE_DISCONNECTED; a failure with any other new
        // state sends no status.
        if (owner.currentTask != null) {
          owner.currentTask.type.toString();
          owner.dispatcher.onGattError(status);
        }


        owner.closeGatt();
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
          owner.dispatcher.onGattStatus(status);
        }
      } else {
        ((LorvevelLogger) owner.logger).d("LorvevelGATT", "state = retry");
      }

      return;
    }

    // Repeated reports are dropped: a second STATE_CONNECTED after the first neither calls
    // onGattConnected again nor posts another CallbackTask.
    if (this.state == newState) { // Check if it is the same as the current state
      ((LorvevelLogger) owner.logger).d("LorvevelGATT", "state = currentState is newState");
      return;
    }
    state = newState;

    // A clean disconnect closes the GATT and passes the status to the dispatcher; any state other
    // than connected or disconnected only updates state.
    if (newState == BluetoothProfile.STATE_DISCONNECTED) {
      ((LorvevelLogger) owner.logger).d("LorvevelGATT", "state = new State is STATE_DISCONNECTED");
      owner.isConnected = false;
      owner.closeGatt();
      owner.dispatcher.onGattStatus(status);
    } else if (newState == BluetoothProfile.STATE_CONNECTED) {
      ((LorvevelLogger) owner.logger).d("LorvevelGATT", "state = new State is STATE_CONNECTED");
      owner.isConnected = true;

      // Every state machine hears onGattConnected while the dispatcher's monitor is held, so the
      // map is not walked at the same time as other code that locks the dispatcher.
      synchronized (owner.dispatcher) {
        for (Map.Entry entry : owner.dispatcher.stateMachines.entrySet()) {
          ((GattStateMachine) entry.getValue()).onGattConnected(status);
        }
      }

      // Action 0 advances the queue only if a task is pending when the link comes up.
      if (owner.currentTask != null) {
        owner.mainHandler.post(new CallbackTask(this, 0));
      }
    }
  }

  @Override
  public final synchronized void onDescriptorWrite(
      BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    super.onDescriptorWrite(gatt, descriptor, status);

    String address = gatt.getDevice().getAddress();
    if (!address.equalsIgnoreCase(owner.linkParams.address)) {
      return;
    }

    String deviceName = gatt.getDevice().getName();
    ((LorvevelLogger) owner.logger).d(
        "LorvevelGATT",
        "function = "
            + deviceName
            + "("
            + address
            + "): onDescriptorWrite: status: "
            + status
            + "; descriptor UUID: "
            + descriptor.getUuid().toString());

    // GATT_INVALID_ATTRIBUTE_LENGTH counts as success for descriptor writes, so that status
    // continues down the success path.
    if (status != BluetoothGatt.GATT_SUCCESS && status != BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH) {
      if (!GattConnection.retryConnection(owner)) {
        owner.closeGatt();

        if (owner.currentTask != null) {
          owner.currentTask.type.toString();
          owner.dispatcher.onGattError(status);
        }
      }
      return;
    }

    if (owner.currentTask != null) {
      // An INITIALIZE_TXRX task reports completion through onTxRxInitialized; any other task is
      // taken to carry NotificationParams, and a different payload type throws ClassCastException
      // here.
      if (owner.currentTask.type == GattTaskType.INITIALIZE_TXRX) {
        owner.dispatcher.onTxRxInitialized();
      } else {
        NotificationParams params = (NotificationParams) owner.currentTask.payload;
        BluetoothGattCharacteristic characteristic = params.characteristic;
        synchronized (owner.dispatcher) {
          for (Map.Entry entry : owner.dispatcher.stateMachines.entrySet()) {
            // listeners take no action for this event
            GattStateMachine listener = (GattStateMachine) entry.getValue();
          }
        }
      }

      // Action 5 is posted for every pending task type, unlike the other handlers, which check the
      // task type first.
      owner.mainHandler.post(new CallbackTask(this, 5));
    }
  }

  @Override
  public final synchronized void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
    super.onMtuChanged(gatt, mtu, status);

    String address = gatt.getDevice().getAddress();
    if (!address.equalsIgnoreCase(owner.linkParams.address)) {
      return;
    }

    String deviceName = gatt.getDevice().getName();
    ((LorvevelLogger) owner.logger).d(
        "LorvevelGATT",
        "function = "
            + deviceName
            + "("
            + address
            + "): onMtuChanged: status: "
            + status
            + "; mtu: "
            + mtu);

    if (status != BluetoothGatt.GATT_SUCCESS) {
      if (!GattConnection.retryConnection(owner)) {
        owner.closeGatt();

        if (owner.currentTask != null) {
          owner.currentTask.type.toString();
          owner.dispatcher.onGattError(status);
        }
      }
      return;
    }

    synchronized (owner.dispatcher) {
      for (Map.Entry entry : owner.dispatcher.stateMachines.entrySet()) {
        GattStateMachine listener = (GattStateMachine) entry.getValue();
        LogHelper.logWithValue("function = onGattMtuChanged: ", mtu, AirohaStateMachine.logger, "AirohaStateMachine");
        // payload size is the MTU minus the 3-byte ATT header
        int payloadSize = mtu - 3;
        // packetSize only shrinks: with mtu 247 the payload is 244, so a packetSize of 512 drops
        // to 244 while one of 20 stays 20.
        if (payloadSize < listener.stateMachine.transport.owner.packetSize) {
          listener.stateMachine.transport.owner.packetSize = payloadSize;
        }
      }
    }

    // packetSize is adjusted for any successful MTU change, but the queue advances only when the
    // current task is SET_MTU.
    if (owner.currentTask != null && owner.currentTask.type == GattTaskType.SET_MTU) {
      owner.mainHandler.post(new CallbackTask(this, 2));
    }
  }

  @Override
  public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
    super.onReadRemoteRssi(gatt, rssi, status);

    String address = gatt.getDevice().getAddress();
    if (!address.equalsIgnoreCase(owner.linkParams.address)) {
      ((LorvevelLogger) owner.logger).d("LorvevelGATT", "state = skip! target BDA: " + owner.linkParams.address);
      return;
    }

    String deviceName = gatt.getDevice().getName();
    ((LorvevelLogger) owner.logger).d(
        "LorvevelGATT",
        "function = "
            + deviceName
            + "("
            + address
            + "): onReadRemoteRssi: status: "
            + status
            + "; rssi: "
            + rssi);

    if (status != BluetoothGatt.GATT_SUCCESS) {
      // An RSSI failure does not close the GATT even when no retry happens; it only reports the
      // error for a pending task.
      if (!GattConnection.retryConnection(owner)) {

        if (owner.currentTask != null) {
          owner.currentTask.type.toString();
          owner.dispatcher.onGattError(status);
        }
      }

      return;
    }
    synchronized (owner.dispatcher) {
      for (Map.Entry entry : owner.dispatcher.stateMachines.entrySet()) {
        // listeners take no action for this event
        GattStateMachine listener = (GattStateMachine) entry.getValue();
      }
    }

    if (owner.currentTask != null && owner.currentTask.type == GattTaskType.READ_REMOTE_RSSI) {
      // Action 6 has no case of its own in CallbackTask and runs runNextTask through its default
      // branch.
      owner.mainHandler.post(new CallbackTask(this, 6));
    }
  }

  @Override
  public final synchronized void onServicesDiscovered(BluetoothGatt gatt, int status) {
    super.onServicesDiscovered(gatt, status);

    String address = gatt.getDevice().getAddress();
    if (!address.equalsIgnoreCase(owner.linkParams.address)) {
      return;
    }

    String deviceName = gatt.getDevice().getName();
    ((LorvevelLogger) owner.logger).d(
        "LorvevelGATT",
        "function = "
            + deviceName
            + "("
            + address
            + "): onServicesDiscovered: status: "
            + status);

    if (status != BluetoothGatt.GATT_SUCCESS) {
      if (!GattConnection.retryConnection(owner)) {
        owner.closeGatt();

        if (owner.currentTask != null) {
          owner.currentTask.type.toString();
          owner.dispatcher.onGattError(status);
        }
      }
      return;
    }

    // The dispatcher hears of discovered services on every success, whatever the current task; the
    // queue advances only for DISCOVER_SERVICES.
    owner.dispatcher.onGattServicesDiscovered();
    if (owner.currentTask != null && owner.currentTask.type == GattTaskType.DISCOVER_SERVICES) {
      owner.mainHandler.post(new CallbackTask(this, 1));
    }
  }
}
