/*
 * Connects one Bluetooth device by running ConnectDeviceJob in a callbackFlow and reducing its
 * first emitted value to 1 or 0. A 1 also sets owner.disconnecting. Any thrown exception clears
 * that flag, releases the shared DeviceFlowManager and yields 0.
 */
package app.bluetooth

import android.bluetooth.BluetoothDevice
import app.lorvevel.control.DeviceFlowManager
import app.device2.DeviceSession
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first

class ConnectAsyncJob(
    private val owner: LeaSearchController,
    private val device: BluetoothDevice,
) {
    suspend fun run(): Int {
        val connectionManager = DeviceFlowManager.INSTANCE
        return try {
            // first() suspends until ConnectDeviceJob emits once, then cancels the flow, so any
            // later emissions are dropped.
            val connectResult = callbackFlow<Any?> { ConnectDeviceJob(device).run(this) }.first()

            // Only a value equal to 1012 returns 1; any other value, null included, returns 0 and
            // leaves owner state untouched.
            if (connectResult == 1012) {
                try {
                    owner.disconnecting = true
                    DeviceSession.logMessage("pluginRepo", "startConnectAsyncJob get info job connected")
                    1
                } catch (_: Exception) {
                    DeviceSession.logMessage("pluginRepo", "detachjob bef destroy in connectaysnc exception")
                    owner.disconnecting = false
                    connectionManager.release()
                    1
                }
            } else {
                0
            }
        } catch (_: Exception) {
            DeviceSession.logMessage("pluginRepo", "detachjob bef destroy in connectaysnc exception")
            owner.disconnecting = false
            connectionManager.release()
            0
        }
    }
}
