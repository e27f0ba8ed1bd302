package app.bluetooth

import android.bluetooth.BluetoothDevice
import app.lorvevel.control.DeviceFlowManager
import app.device2.DeviceSession

/**
 * Returns 1 only when the connect job yields 1012, otherwise 0.
 */
class ConnectAsyncJob(
    private val owner: PluginRepo,
    private val device: BluetoothDevice,
) {
    suspend fun run(): Int {
        val connectionManager = DeviceFlowManager.connector
        return try {
            val connectResult = L2.m_2.d(L2.m_2.a(ConnectDeviceJob(device)))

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
