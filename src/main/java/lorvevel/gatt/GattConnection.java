/*
 * Runs GATT operations on one BluetoothGatt one at a time through a FIFO task queue. Public entry
 * points build GattTask objects and pass them to enqueueTask, which starts runNextTask only when
 * no task is current. runNextTask polls the next task into currentTask, and execTask arms a
 * per-task timeout timer and then dispatches on the task type to the matching do* helper. The
 * queue, currentTask and the task timer are shared state guarded by lock. Callers use open first,
 * which records the link parameters and queues CONNECT, and init once connected, which queues
 * discovery, an LE MTU request and TX/RX setup in that order. Apart from the queue, a connectable
 * check toggles the scanning flag and, when turned off, stops LE scanning and its timers.
 */
package lorvevel.gatt;

import app.ble.keys.KeyTypeManager;
import app.fota.A2dpStateRunnable;
import connection.BleConnection;
import connection.ConnectParams;
import connection.ConnectionMode;
import logging.LogHelper;
import protocol.BtUuids;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class GattConnection extends KeyTypeManager {
   /**
    * Timeout that open gives the CONNECT task, 10000 ms, in place of the 5000 ms every GattTask
    * starts with.
    */
   public final int connectTimeoutMs;
   /**
    * Gates close, write, init and most task executors; it is volatile so reads made outside lock
    * see writes from other threads.
    */
   public volatile boolean isConnected;
   /**
    * True while the connectable check is on; start and stop compare it under lock, so a second
    * start or stop does nothing.
    */
   public volatile boolean isScanning;
   public BleConnection linkParams;
   public final Context context;
   public BluetoothAdapter adapter;
   public final GattCallback gattCallback;
   public final LeScanListener scanCallback;
   public BluetoothGatt gatt;
   public final StateMachineDispatcher dispatcher;
   /**
    * Pending tasks in arrival order; offered and polled under lock and emptied by closeGatt.
    */
   public final ConcurrentLinkedQueue<GattTask> taskQueue;
   public final Object lock;
   /**
    * Null means idle: enqueueTask starts a task right away only then, otherwise the new task waits
    * for the next runNextTask call.
    */
   public GattTask currentTask;
   /**
    * Timer and task for the running task's timeout; execTask arms them, and runNextTask, closeGatt
    * and retryConnection (once no retry is left) cancel them.
    */
   public Timer taskTimer;
   public GattTimeoutTask taskTimeout;
   /**
    * Scan timeout, 240000 ms, logged when the check starts and divided by scanSliceMs when the
    * check stops to reset scanSlices.
    */
   public final int scanTimeoutMs;
   public Timer scanTimer;
   public GattTimeoutTask scanTimerTask;
   public final int scanSliceMs;
   public int scanSlices;
   public Timer notifyTimer;
   public GattTimeoutTask notifyTimerTask;
   /**
    * Delay, 2000 ms, before notifyConnectableAfterDelay posts its runnable.
    */
   public final int notifyConnectableDelayMs;
   public final Handler mainHandler;
   /**
    * The only characteristic write() targets; it is read once per call before the write monitor is
    * taken.
    */
   public BluetoothGattCharacteristic writeCharacteristic;
   public BluetoothGattCharacteristic descriptorCharacteristic;

   public GattConnection(Context context0) {
      super();
      // Fetched again by open, so an adapter that was null here can still be picked up later.
      this.adapter = BluetoothAdapter.getDefaultAdapter();
      this.isConnected = false;
      this.isScanning = false;
      this.lock = new Object();
      this.mainHandler = new Handler(Looper.getMainLooper());
      this.dispatcher = new StateMachineDispatcher();
      this.taskQueue = new ConcurrentLinkedQueue<>();
      this.currentTask = null;
      this.taskTimer = null;
      this.taskTimeout = null;
      this.scanTimer = null;
      this.notifyTimer = null;
      this.scanTimerTask = null;
      this.notifyTimerTask = null;
      this.scanTimeoutMs = 240000;
      this.connectTimeoutMs = 10000;
      this.scanSliceMs = 3000;
      this.scanSlices = 0;
      this.notifyConnectableDelayMs = 2000;
      this.writeCharacteristic = null;
      this.descriptorCharacteristic = null;
      // The GATT callback is built with this connection and handed to connectGatt in doConnect.
      this.gattCallback = new GattCallback(this);
      this.scanCallback = new LeScanListener(this);
      new GattScanCallback(0, this);
      this.context = context0;
      BluetoothManager bluetoothManager = (BluetoothManager) context0.getSystemService("bluetooth");
   }

   // Re-runs the current task up to two times; otherwise stops its timeout timer.
   public static boolean retryConnection(GattConnection connection) {
      // Holds lock so the retry count and the re-run do not interleave with runNextTask or
      // enqueueTask.
      synchronized (connection.lock) {
         GattTask task = connection.currentTask;
         if (task != null) {
            int retryCount = task.retryCount;
            // retryCount goes 0 to 1 to 2; once it is 2 the task is not re-run, so a task runs at
            // most three times: the first run plus two retries.
            if (retryCount != 2) {
               retryCount++;
               task.retryCount = retryCount;
               ((LorvevelLogger) connection.logger).d("LorvevelGATT", "state = " + connection.currentTask.type.name() + " retry count= " + connection.currentTask.retryCount);
               // execTask cancels the old timer and arms a fresh one with the same task.timeoutMs,
               // so each retry gets a full timeout.
               return connection.execTask(connection.currentTask);
            }
         }

         // With no task or no retry left, the timeout is cancelled so it fires no further, and
         // false is returned.
         if (connection.taskTimer != null) {
            connection.taskTimer.cancel();
            connection.taskTimer = null;
         }

         if (connection.taskTimeout != null) {
            connection.taskTimeout.cancel();
            connection.taskTimeout = null;
         }

         return false;
      }
   }

   @Override
   public final int close() {
      ((LorvevelLogger) logger).d("LorvevelGATT", "function = close()");
      // Returns 3002 when not connected, also before open() has set linkParams.
      if (!this.isConnected) {
         ((LorvevelLogger) logger).d("LorvevelGATT", "error = " + (this.linkParams == null ? null : this.linkParams.address) + " is not connected!");
         return 3002;
      }

      // Queued behind any pending tasks, so the disconnect runs after them; 0 means it was queued.
      this.enqueueTask(new GattTask(GattTaskType.DISCONNECT, this.gatt, null));
      return 0;
   }

   @Override
   public final int write(byte[] data) {
      BluetoothGattCharacteristic characteristic = this.writeCharacteristic;
      int result;
      // Locks this, not lock; enqueueTask then takes lock inside, so the two monitors are taken in
      // that order here.
      synchronized (this) {
         ((LorvevelLogger) logger).d("LorvevelGATT", "function = writeCharacteristic()");
         if (!this.isConnected) {
            ((LorvevelLogger) logger).e("LorvevelGATT", "error = " + this.linkParams.address + " is not connected!");
            result = 3002;
         } else {
            BluetoothGatt currentGatt = this.gatt;
            GattTask task;
            if (characteristic != null) {
               WriteParams params = new WriteParams(17);
               params.characteristic = characteristic;
               params.value = data;
               task = new GattTask(GattTaskType.WRITE_CHARACTERISTIC, currentGatt, params);
            } else {
               task = null;
            }

            if (task != null) {
               this.enqueueTask(task);
            }
            // 0 means the write was queued, not that it was written. The write result comes only
            // when the task runs. A write before the write characteristic is known is dropped.
            result = 0;
         }
      }

      return result;
   }

   @Override
   public final void stopCheckConnectable() {
      // Only turns the check off when it is on; the same test is repeated inside
      // setConnectableCheckEnabled.
      synchronized (this.lock) {
         if (this.isScanning) {
            this.setConnectableCheckEnabled(false);
         }
      }
   }

   @Override
   public final void startCheckConnectable() {
      ((LorvevelLogger) logger).d("LorvevelGATT", "function = startCheckConnectable");
      synchronized (this.lock) {
         if (!this.isScanning) {
            this.setConnectableCheckEnabled(true);
         }
      }
   }

   @Override
   public final void destroy() {
      ((LorvevelLogger) logger).d("LorvevelGATT", "function = destroy()");
      StateMachineDispatcher dispatcher = this.dispatcher;
      // Dispatcher broadcasts other than onCharacteristicChanged hold this same monitor, so the
      // clear waits for a running broadcast and later broadcasts find an empty map.
      synchronized (dispatcher) {
         dispatcher.stateMachines.clear();
      }

      // Listeners are dropped first, then scanning stops, then close queues a DISCONNECT or
      // returns 3002 when not connected.
      this.stopCheckConnectable();
      this.close();
   }

   public final void enqueueTask(GattTask task) {
      synchronized (this.lock) {
         this.taskQueue.offer(task);
         // A non-null currentTask means a task is in flight, so the new one only waits in the
         // queue.
         if (this.currentTask == null) {
            this.runNextTask();
         }
      }
   }

   public final void closeGatt() {
      ((LorvevelLogger) logger).d("LorvevelGATT", "function = closeGatt()");
      // Tears down the task pipeline: cancels the timeout, disconnects and closes the gatt, and
      // forgets the current and queued tasks.
      synchronized (this.lock) {
         if (this.taskTimer != null) {
            this.taskTimer.cancel();
            this.taskTimer = null;
         }

         if (this.taskTimeout != null) {
            this.taskTimeout.cancel();
            this.taskTimeout = null;
         }

         // disconnect comes before close; after close the object is not reused, and nulling it
         // lets open build a new connection.
         if (this.gatt != null) {
            this.gatt.disconnect();
            this.gatt.close();
            this.gatt = null;
         }

         // With currentTask null, the next enqueueTask starts its task at once.
         this.currentTask = null;
         this.taskQueue.clear();
      }
   }

   public final int doConnect(DeviceSession session) {
      ((LorvevelLogger) logger).d("LorvevelGATT", "function = doConnect: " + session.device.getAddress());
      LorvevelLogger lorvevelLogger = (LorvevelLogger) logger;
      // connectionState holds the transport value open took from linkParams.mode.getValue().
      int transport = session.connectionState;
      lorvevelLogger.d("LorvevelGATT", "Transport: " + transport);
      // Scanning is stopped before the connection attempt.
      this.stopCheckConnectable();
      // autoConnect is false, so this is a direct connect; 0 only means the request was made, the
      // outcome comes through gattCallback, and a null gatt gives 3001.
      if ((this.gatt = session.device.connectGatt(this.context, false, this.gattCallback, transport)) == null) {
         ((LorvevelLogger) logger).e("LorvevelGATT", "error = connectGatt return null");
         return 3001;
      }

      return 0;
   }

   public final void notifyConnectableAfterDelay(BluetoothDevice device) {
      // Stops the connectable check, then after notifyConnectableDelayMs posts an
      // A2dpStateRunnable for the device on the main looper.
      this.stopCheckConnectable();
      ((LorvevelLogger) logger).d("LorvevelGATT", "varibale = target bdAddr: " + device.getAddress());
      LorvevelLogger lorvevelLogger = (LorvevelLogger) logger;
      int delayMs = this.notifyConnectableDelayMs;
      lorvevelLogger.d("LorvevelGATT", "varibale = DELAY_MS_TO_NOTIFY_CONNECTABLE: " + delayMs);
      new Handler(Looper.getMainLooper()).postDelayed(new A2dpStateRunnable(5, this, device), delayMs);
   }

   public final int discoverServicesNow() {
      ((LorvevelLogger) logger).d("LorvevelGATT", "function = doDiscoverServices()");
      // Returns 3002 when there is no gatt or it is not connected, 3011 when discoverServices
      // refuses, else 0; the discovered services arrive later through the GATT callback.
      if (this.gatt == null) {
         ((LorvevelLogger) logger).e("LorvevelGATT", "error = gatt is null");
         return 3002;
      }

      if (!this.isConnected) {
         ((LorvevelLogger) logger).e("LorvevelGATT", "error = gatt is not connected");
         return 3002;
      }

      ((LorvevelLogger) logger).d("LorvevelGATT", "state = discoverServices: " + this.gatt.getDevice().getAddress());
      return this.gatt.discoverServices() ? 0 : 3011;
   }

   public final void initializeTxRx(BluetoothGatt taskGatt) {
      ((LorvevelLogger) logger).d("LorvevelGATT", "function = doInitializeTxRx()");
      if (taskGatt != null) {
         ((LorvevelLogger) logger).d("LorvevelGATT", "variable = BDA: " + taskGatt.getDevice().getAddress());
         // The service list is handed to a GattInitThread so the setup runs on its own thread; a
         // null taskGatt skips it.
         new GattInitThread(this, this.gatt.getServices()).start();
      }
   }

   public final boolean doSetConnectionPriority(SessionBase params) {
      ((LorvevelLogger) logger).d("LorvevelGATT", "function = doSetConnectionPriority()");
      if (!this.isConnected) {
         ((LorvevelLogger) logger).e("LorvevelGATT", "error = GATT is not connected");
         return false;
      }

      // 0 is BluetoothGatt.CONNECTION_PRIORITY_BALANCED; the returned flag is ignored and the
      // method returns true once connected.
      this.gatt.requestConnectionPriority(0);
      this.mainHandler.post(new ScanTask(this, 0));
      return true;
   }

   public final boolean doSetNotification(NotificationParams params) {
      ((LorvevelLogger) logger).d("LorvevelGATT", "function = doSetNotification()");
      if (!this.isConnected) {
         ((LorvevelLogger) logger).e("LorvevelGATT", "error = GATT is not connected");
         return false;
      }

      // Enabling takes two steps: the local flag through setCharacteristicNotification, then
      // writing ENABLE_NOTIFICATION_VALUE to the descriptor found under
      // BtUuids.CLIENT_CHARACTERISTIC_CONFIG.
      if (!this.gatt.setCharacteristicNotification(params.characteristic, true)) {
         ((LorvevelLogger) logger).e("LorvevelGATT", "error = setCharacteristicNotification return false");
         return false;
      }

      BluetoothGattDescriptor descriptor = params.characteristic.getDescriptor(BtUuids.CLIENT_CHARACTERISTIC_CONFIG);
      if (descriptor == null) {
         ((LorvevelLogger) logger).e("LorvevelGATT", "error = getDescriptor return null");
         return false;
      }

      descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
      BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
      // The characteristic's write type is saved, held at WRITE_TYPE_DEFAULT while writeDescriptor
      // is issued, and put back after a successful call.
      int writeType = characteristic.getWriteType();
      characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
      if (!this.gatt.writeDescriptor(descriptor)) {
         ((LorvevelLogger) logger).e("LorvevelGATT", "error = writeDescriptor return false");
         return false;
      }

      characteristic.setWriteType(writeType);
      return true;
   }

   public final boolean doWriteCharacteristic(WriteParams params) {
      ((LorvevelLogger) logger).d("LorvevelGATT", "function = doWriteCharacteristic()");
      if (!this.isConnected) {
         ((LorvevelLogger) logger).e("LorvevelGATT", "error = GATT is not connected");
         return false;
      }

      BluetoothGattCharacteristic characteristic = params.characteristic;
      // The value is stored in the characteristic before writeCharacteristic sends it; false from
      // either step makes the task fail.
      if (!characteristic.setValue(params.value)) {
         ((LorvevelLogger) logger).e("LorvevelGATT", "error = characteristic.setValue return false");
         return false;
      }

      LorvevelLogger lorvevelLogger = (LorvevelLogger) logger;
      StringBuilder builder = new StringBuilder("write = ");
      // Logs the outgoing bytes as hex before the write request.
      LogHelper.logHex(params.value, "", builder, lorvevelLogger, "LorvevelGATT");
      return this.gatt.writeCharacteristic(characteristic);
   }

   public final boolean execTask(GattTask task) {
      boolean result = false;
      try {
         ((LorvevelLogger) logger).d("LorvevelGATT", "state = execTask: " + task.type.name());
         // Any timer still left from a previous task is cancelled before a fresh one is armed.
         if (this.taskTimer != null) {
            this.taskTimer.cancel();
            this.taskTimer = null;
         }

         if (this.taskTimeout != null) {
            this.taskTimeout.cancel();
            this.taskTimeout = null;
         }

         this.taskTimer = new Timer();
         this.taskTimeout = new GattTimeoutTask(this, 0);
         // The timeout is armed before the operation starts, with task.timeoutMs: 5000 ms by
         // default, 10000 ms for the CONNECT queued by open.
         this.taskTimer.schedule(this.taskTimeout, task.timeoutMs);
         // true means the operation was started; CONNECT and DISCOVER_SERVICES fail on a non-zero
         // code, and three cases return their helper's result directly.
         switch (task.type) {
         case CONNECT:
            if (this.doConnect((DeviceSession) task.payload) == 0) {
               break;
            }

            return result;
         case INITIALIZE_TXRX: {
            BluetoothGatt taskGatt = task.gatt;
            BleConnection connection = (BleConnection) task.payload;
            this.initializeTxRx(taskGatt);
            break;
         }
         // Only disconnect is called here, not close; a null gatt still counts as started.
         case DISCONNECT: {
            BluetoothGatt taskGatt = task.gatt;
            if (taskGatt != null) {
               ((LorvevelLogger) logger).d("LorvevelGATT", "state = Trying to disconnect gatt: " + taskGatt.getDevice().getAddress());
               taskGatt.disconnect();
            }

            break;
         }
         case DISCOVER_SERVICES:
            if (this.discoverServicesNow() == 0) {
               break;
            }

            return result;
         case SET_MTU: {
            MtuParams params = (MtuParams) task.payload;
            ((LorvevelLogger) logger).d("LorvevelGATT", "function = doSetMTU()");
            if (!this.isConnected) {
               ((LorvevelLogger) logger).e("LorvevelGATT", "error = GATT is not connected");
               return result;
            }

            // requestMtu's boolean is not checked, so reaching this call counts as started.
            this.gatt.requestMtu(params.mtu);
            break;
         }
         case SET_CONNECTION_PRIORITY:
            return this.doSetConnectionPriority((SessionBase) task.payload);
         case SET_NOTIFICATION:
            return this.doSetNotification((NotificationParams) task.payload);
         case WRITE_CHARACTERISTIC:
            return this.doWriteCharacteristic((WriteParams) task.payload);
         case READ_CHARACTERISTIC:
            // no payload type exists for reads, so only a null payload is accepted
            if (task.payload != null) {
               throw new ClassCastException();
            }

            ((LorvevelLogger) logger).d("LorvevelGATT", "function = doReadCharacteristic()");
            if (this.isConnected) {
               throw null;
            }

            ((LorvevelLogger) logger).e("LorvevelGATT", "error = GATT is not connected");
            return result;
         case WRITE_DESCRIPTOR:
            // no payload type exists for descriptor writes, so only a null payload is accepted
            if (task.payload != null) {
               throw new ClassCastException();
            }

            ((LorvevelLogger) logger).d("LorvevelGATT", "function = doWriteDescriptor()");
            if (this.isConnected) {
               throw null;
            }

            ((LorvevelLogger) logger).e("LorvevelGATT", "error = GATT is not connected");
            return result;
         case READ_REMOTE_RSSI:
            ((LorvevelLogger) logger).d("LorvevelGATT", "function = doReadRemoteRssi()");
            if (!this.isConnected) {
               ((LorvevelLogger) logger).e("LorvevelGATT", "error = GATT is not connected");
               return result;
            }

            // readRemoteRssi's boolean is ignored; the reading itself comes back asynchronously.
            this.gatt.readRemoteRssi();
            break;
         default:
            return result;
         }

         result = true;
      } catch (Exception exception) {
         ((LorvevelLogger) logger).e(exception);
         task.type.name();
         // Any exception, such as a ClassCastException from a payload of the wrong type, reports
         // 3021 to the state machines and tears everything down with closeGatt; runNextTask then
         // also sees false and calls onTaskTimeout.
         this.dispatcher.onGattError(3021);
         this.closeGatt();
      }

      return result;
   }

   @Override
   public final int init() {
      ((LorvevelLogger) logger).d("LorvevelGATT", "function = init()");
      // Checked before the monitor and again inside it; linkParams must already be set by open, as
      // its address is read on this path.
      if (!this.isConnected) {
         ((LorvevelLogger) logger).d("LorvevelGATT", "error = " + this.linkParams.address + " is not connected!");
         return 3002;
      }

      GattTask task;
      synchronized (this) {
         ((LorvevelLogger) logger).d("LorvevelGATT", "function = discoverServices()");
         task = null;
         if (!this.isConnected) {
            ((LorvevelLogger) logger).e("LorvevelGATT", "error = " + this.linkParams.address + " is not connected!");
         } else {
            this.enqueueTask(new GattTask(GattTaskType.DISCOVER_SERVICES, this.gatt, null));
         }
      }

      BleConnection connection = this.linkParams;
      // MTU is only requested for an LE link; other modes go straight to TX/RX setup.
      if (connection.mode == ConnectionMode.LE) {
         int mtu = connection.mtu;
         synchronized (this) {
            ((LorvevelLogger) logger).d("LorvevelGATT", "function = setMtu(): mtu: " + mtu);
            if (!this.isConnected) {
               ((LorvevelLogger) logger).e("LorvevelGATT", "error = " + this.linkParams.address + " is not connected!");
            } else {
               // Example: a configured mtu of 600 is sent as 517, and 10 as 23.
               BluetoothGatt currentGatt = this.gatt;
               // keep the MTU within 23..517
               if (mtu < 23) {
                  mtu = 23;
               } else if (mtu > 517) {
                  mtu = 517;
               }

               MtuParams params = new MtuParams(17);
               params.mtu = mtu;
               this.enqueueTask(new GattTask(GattTaskType.SET_MTU, currentGatt, params));
            }
         }
      }

      // INITIALIZE_TXRX is queued last, so the FIFO queue runs it after discovery and any MTU
      // request.
      BluetoothGatt currentGatt = this.gatt;
      BleConnection txRxParams = this.linkParams;
      if (txRxParams != null) {
         task = new GattTask(GattTaskType.INITIALIZE_TXRX, currentGatt, txRxParams);
      }

      this.enqueueTask(task);
      // 0 means the tasks were queued; their outcomes come later.
      return 0;
   }

   @Override
   public final int open(ConnectParams linkParam) {
      ((LorvevelLogger) logger).d("LorvevelGATT", "function = open()");
      // 3001 covers a null parameter, a missing adapter or address, and an unknown device; 3003 an
      // existing gatt that is still connected.
      if (linkParam == null) {
         ((LorvevelLogger) logger).e("LorvevelGATT", "error = linkParam is invalid");
         return 3001;
      } else {
         // The parameter is cast to BleConnection, so another ConnectParams type throws
         // ClassCastException.
         this.linkParams = (BleConnection) linkParam;
         this.adapter = BluetoothAdapter.getDefaultAdapter();
         String address = this.linkParams.address;
         if (this.adapter != null && address != null) {
            // A leftover gatt that is not connected is closed, which also cancels its timeout and
            // empties the queue, before a new connect.
            if (this.gatt != null) {
               if (this.isConnected) {
                  ((LorvevelLogger) logger).d("LorvevelGATT", "state = " + address + " is already connected!");
                  return 3003;
               }

               this.closeGatt();
            }

            // getRemoteDevice throws IllegalArgumentException for a malformed address.
            BluetoothDevice device = this.adapter.getRemoteDevice(address);
            if (device == null) {
               ((LorvevelLogger) logger).e("LorvevelGATT", "error = Device not found.");
               return 3001;
            } else {
               int transport = this.linkParams.mode.getValue();
               DeviceSession session = new DeviceSession(17);
               session.device = device;
               session.connectionState = transport;
               // CONNECT carries no gatt, since doConnect creates it; the device and transport
               // travel in the DeviceSession payload.
               GattTask task = new GattTask(GattTaskType.CONNECT, null, session);
               task.timeoutMs = this.connectTimeoutMs;
               this.enqueueTask(task);
               return 0;
            }
         } else {
            ((LorvevelLogger) logger).e("LorvevelGATT", "error = BluetoothAdapter not initialized or invalid parameter.");
            return 3001;
         }
      }
   }

   public final void runNextTask() {
      ((LorvevelLogger) logger).d("LorvevelGATT", "function = runNextTask()");
      synchronized (this.lock) {
         // The previous task's timeout is cancelled before the next task is taken.
         if (this.taskTimer != null) {
            this.taskTimer.cancel();
            this.taskTimer = null;
         }

         if (this.taskTimeout != null) {
            this.taskTimeout.cancel();
            this.taskTimeout = null;
         }

         GattTask task = this.taskQueue.poll();
         // currentTask becomes null on an empty queue, which is what lets the next enqueueTask
         // start at once.
         this.currentTask = task;
         if (task != null) {
            // On failure the state machines are told through onTaskTimeout; the failed task stays
            // as currentTask, so later enqueued tasks wait until runNextTask runs again.
            if (!this.execTask(task)) {
               ((LorvevelLogger) logger).e("LorvevelGATT", "error = Failed in execTask: " + task.type.name());
               this.dispatcher.onTaskTimeout(task.type.toString());
            }

            return;
         }

         ((LorvevelLogger) logger).d("LorvevelGATT", "state = TaskQueue is empty!");
      }
   }

   /**
    * Called under lock by startCheckConnectable and stopCheckConnectable; both branches check
    * isScanning, so a repeated call changes nothing.
    */
   public final void setConnectableCheckEnabled(boolean enabled) {
      if (enabled && !this.isScanning) {
         this.isScanning = true;
         ((LorvevelLogger) logger).d("LorvevelGATT", "variable = TIMEOUT_MS_OF_BLE_SCAN: " + this.scanTimeoutMs);
         // Starting only sets isScanning and posts a ScanTask to the main looper after 100 ms, so
         // that work runs on the main thread.
         new Handler(Looper.getMainLooper()).postDelayed(new ScanTask(this, 1), 100L);
         return;
      }

      if (!enabled && this.isScanning) {
         this.isScanning = false;
         // Stopping cancels both the scan and notify timers and their tasks before the scan itself
         // is stopped.
         if (this.scanTimer != null) {
            this.scanTimer.cancel();
            this.scanTimer = null;
         }

         if (this.scanTimerTask != null) {
            this.scanTimerTask.cancel();
            this.scanTimerTask = null;
         }

         if (this.notifyTimer != null) {
            this.notifyTimer.cancel();
            this.notifyTimer = null;
         }

         if (this.notifyTimerTask != null) {
            this.notifyTimerTask.cancel();
            this.notifyTimerTask = null;
         }

         if (Build.VERSION.SDK_INT >= 33) {
            ((LorvevelLogger) logger).d("LorvevelGATT", "state = stopLEAScan");
            // On API 33 or later the slice counter is reset to 240000 / 3000 = 80.
            this.scanSlices = this.scanTimeoutMs / this.scanSliceMs;
         }

         ((LorvevelLogger) logger).d("LorvevelGATT", "state = stopLeScan");
         // stopLeScan stops only a scan started with this same callback object.
         this.adapter.stopLeScan(this.scanCallback);
      }
   }
}
