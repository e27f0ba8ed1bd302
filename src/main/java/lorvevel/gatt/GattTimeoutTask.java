/*
 * Timer callbacks that enforce time limits on a GattConnection, chosen by taskType. Type 0 handles
 * a timeout of the current queued task, and type 1 polls for a connectable device in fixed slices.
 * Any other value ends the connectable check with error 3001.
 */
package lorvevel.gatt;

import app.device.ProfileServiceListener;

import java.util.TimerTask;

public final class GattTimeoutTask extends TimerTask {
    public final int taskType;
    public final GattConnection connection;

    public GattTimeoutTask(GattConnection gattConnection, int taskType) {
        this.taskType = taskType;
        this.connection = gattConnection;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        switch (this.taskType) {
            case 0:
                // Holding the connection lock keeps currentTask stable while it is inspected and
                // while the queue advances.
                synchronized (this.connection.lock) {
                    GattConnection gattConnection = this.connection;
                    GattTask gattTask = gattConnection.currentTask;
                    if (gattTask != null) {
                        GattTaskType gattTaskType = gattTask.type;
                        // A timed-out connect is fatal: the GATT is closed and the queue does not
                        // advance. Any other task type is reported by name, and then the next task
                        // runs.
                        if (gattTaskType == GattTaskType.CONNECT) {
                            gattConnection.dispatcher.onGattError(3001);
                            this.connection.closeGatt();
                            return;
                        } else {
                            gattConnection.dispatcher.onTaskTimeout(gattTaskType.toString());
                        }
                    }
                    this.connection.runNextTask();
                    return;
                }
            case 1:
                GattConnection gattConnection2 = this.connection;
                int slices = gattConnection2.scanSlices;
                // Integer division gives the slice budget. With scanTimeoutMs 10000 and
                // scanSliceMs 1000, up to 10 proxy requests are made before stopCheckConnectable.
                if (slices < gattConnection2.scanTimeoutMs / gattConnection2.scanSliceMs) {
                    gattConnection2.scanSlices = slices + 1;
                    // 22 is BluetoothProfile.LE_AUDIO
                    gattConnection2.adapter.getProfileProxy(gattConnection2.context, new ProfileServiceListener(1, gattConnection2), 22);
                    return;
                }
                gattConnection2.stopCheckConnectable();
                return;
            default:
                GattConnection gattConnection3 = this.connection;
                gattConnection3.stopCheckConnectable();
                gattConnection3.dispatcher.onGattError(3001);
                return;
        }
    }
}
