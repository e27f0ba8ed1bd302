/*
 * Builds the owner's deviceList of LE audio addresses from the stored earbud pairs and the bonded
 * and dell device lists, then stops the scan timer and sends the list through the LEA launcher.
 * Both input lists are changed as it goes: matched devices are removed, and the leftovers decide
 * whether dell addresses are added wholesale or matched one by one.
 */
package app.bluetooth

import lorvevel.plugin.PluginTaskRunnable
import android.bluetooth.BluetoothDevice
import app.device2.DeviceSession
import app.prefs.DualSharedPrefs
import app.task.ConnectTask
import kotlinx.coroutines.CoroutineScope

class LeaFilterJob(
    private val owner: LeaSearchController,
    private val bondedDevices: MutableList<BluetoothDevice>,
    private val dellDevices: MutableList<BluetoothDevice>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        // A null leaResult throws, as a lateinit access would; this first pass only logs each
        // stored pair.
        val leaResult = owner.leaResult
            ?: throw UninitializedPropertyAccessException("lateinit property processLEAResult has not been initialized")
        for (leDevice in leaResult.existingLeaDevicesList) {
            DeviceSession.logMessage(
                "pluginRepo",
                "LEA auto filter list existing lea earbud process mac 1 " + leDevice.leAudioMac + " mac 2 " + leDevice.leAudioMac2
            )
        }
        val result = owner.leaResult
            ?: throw UninitializedPropertyAccessException("lateinit property processLEAResult has not been initialized")
        val deviceList = owner.deviceList
        for (leDevice2 in result.existingLeaDevicesList) {
            val bluetoothDevice = bondedDevices.firstOrNull { it.address == leDevice2.leAudioMac }
            val bluetoothDevice2 = bondedDevices.firstOrNull { it.address == leDevice2.leAudioMac2 }
            // Each stored pair adds at most one address: the first MAC when it is bonded, else the
            // second; e.g. pair (A, B) with only B bonded adds B and removes it from
            // bondedDevices. A pair with neither bonded adds nothing.
            if (bluetoothDevice != null && bluetoothDevice2 != null) {
                deviceList.add(bluetoothDevice.address)
                bondedDevices.removeAll(DeviceMatcher(0, leDevice2))
                dellDevices.removeAll(DeviceMatcher(1, leDevice2))
            } else if (bluetoothDevice != null) {
                deviceList.add(bluetoothDevice.address)
                bondedDevices.remove(bluetoothDevice)
                dellDevices.removeAll(DeviceMatcher(2, leDevice2))
            } else if (bluetoothDevice2 != null) {
                deviceList.add(bluetoothDevice2.address)
                bondedDevices.remove(bluetoothDevice2)
                dellDevices.removeAll(DeviceMatcher(3, leDevice2))
            }
        }
        // Equal sizes add every remaining dell address without consulting bondedDevices; e.g. two
        // left in each list adds both dell addresses. Otherwise each leftover bonded device goes
        // to matchDevice.
        if (bondedDevices.size == dellDevices.size) {
            DeviceSession.logMessage(
                "pluginRepo",
                "LEA auto filter list remaining equal dell list size " + dellDevices.size
            )
            for (dellDevice in dellDevices) {
                deviceList.add(dellDevice.address)
            }
        } else {
            for (intersectionDevice in bondedDevices) {
                DeviceSession.logMessage("pluginRepo", "LEA auto filter list remaining process " + intersectionDevice.address)
                LeaSearchController.matchDevice(owner, intersectionDevice, dellDevices)
            }
        }
        // The scan runnable is cancelled before sending; if sending throws, a fallback task is
        // posted and the size log still runs.
        owner.handler.removeCallbacks(owner.scanRunnable)
        try {
            val leaLauncher = DualSharedPrefs.leaLauncher
            if (leaLauncher != null) {
                DualSharedPrefs.send(ConnectTask(6, leaLauncher, deviceList))
            }
        } catch (e: Exception) {
            DualSharedPrefs.send(PluginTaskRunnable(14))
        }
        DeviceSession.logMessage("pluginRepo", "LEA auto list send matchLea " + deviceList.size)
    }
}
