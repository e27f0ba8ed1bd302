/*
 * Records the device in DeviceSession and posts a connect task for it, then suspends until the
 * producer's channel closes and runs the close-time supplier built from the same scope adapter.
 */
package app.bluetooth

import lorvevel.plugin.LorvevelPlugin
import lorvevel.plugin.PluginTaskRunnable
import android.bluetooth.BluetoothDevice
import app.device2.DeviceSession
import app.task.ConnectTask
import com.velveza.lorvevel_dellaudio_plugin.`LorvevelBluetooth$DeviceStateResponse`.ConnectionState
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

class ConnectDeviceJob(private val device: BluetoothDevice) {
    suspend fun run(scope: ProducerScope<*>) {
        val adaptedCallback = ErrorCallbackAdapter(scope)
        // An empty address skips both the session update and the connect, yet awaitClose below
        // still suspends.
        if (device.address.isNotEmpty()) {
            DeviceSession.connectedDevice = device

            try {
                // With a null handler nothing is posted and no exception reaches the catch.
                LorvevelPlugin.handler?.post(ConnectTask(4, adaptedCallback, device))
            } catch (e: Exception) {
                try {
                    LorvevelPlugin.handler?.post(PluginTaskRunnable(7))
                } catch (ex: Exception) {
                }
                DeviceSession.setConnectionState(ConnectionState.DISCONNECTED)
            }
        }
        scope.awaitClose { ShareAuthoritySupplier(0, adaptedCallback).invoke() }
    }
}
