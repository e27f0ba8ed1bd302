/*
 * Reacts to a Bluetooth profile proxy becoming available, with profileType choosing one of three
 * flows that all report back through launchers held in DualSharedPrefs. Type 0 collects bonded LE
 * audio addresses into the owner's deviceList and sends them; type 1 filters the same devices and,
 * in an IO coroutine, narrows them against the owner's process to fill pendingDevices and schedule
 * a connect; any other type gathers hashed addresses of connected A2DP devices and sends them. The
 * working lists, handlers, runnables and the process all live on the LeaSearchController owner.
 */
package app.bluetooth

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.os.Build
import lorvevel.plugin.PluginTaskRunnable
import app.lorvevel.control.DeviceFlowManager
import app.connect.DetachRequest
import app.device2.DeviceSession
import usertrigger.PermissionCompat
import app.prefs.DualSharedPrefs
import app.result.ListResultTask
import app.task.ConnectTask
import com.velveza.lorvevel_dellaudio_plugin.`AppInfo$LEAResult`
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ProfileListener(
    val owner: LeaSearchController,
    val profileType: Int
) : BluetoothProfile.ServiceListener {
    companion object {
        /**
         * Tears down the current connector, then keeps only devices whose address is not yet in
         * the process's identifier list; when every device is already known it sends a disabled
         * LEAResult instead of scheduling.
         */
        @JvmStatic
        suspend fun onAddNewDevices(listener: ProfileListener, devices: MutableList<BluetoothDevice>) {
            DetachRequest()
            // The 1000 ms wait after the detach request and the 500 ms wait after destroy come
            // before the process is read, so that read happens at least 1.5 s after entry.
            delay(1000L)
            DeviceSession.logMessage("pluginRepo", "detachjob bef destroy in addnew device")
            DeviceFlowManager.INSTANCE.mLorvevelConnector.destroy()
            delay(500L)
            val currentProcess = listener.owner.process
                ?: throw UninitializedPropertyAccessException("lateinit property process has not been initialized")
            // No stored identifiers means every device counts as new.
            if (currentProcess.deviceIdentifierList.isEmpty()) {
                listener.owner.pendingDevices.clear()
                listener.owner.pendingDevices.addAll(devices)
                listener.owner.scheduleDevice(0)
                return
            }
            listener.owner.pendingDevices.clear()
            for (bluetoothDevice in devices) {
                val process = listener.owner.process
                if (process == null) {
                    throw UninitializedPropertyAccessException("lateinit property process has not been initialized")
                }
                // Example: identifiers [A] and devices [A, B] leave pendingDevices as [B]; devices
                // [A] alone leave it empty and fall through to the disabled result.
                if (process.deviceIdentifierList.none { it == bluetoothDevice.address }) {
                    listener.owner.pendingDevices.add(bluetoothDevice)
                }
            }
            if (listener.owner.pendingDevices.isNotEmpty()) {
                listener.owner.scheduleDevice(0)
                return
            }
            listener.owner.timeoutHandler.removeCallbacks(listener.owner.timeoutRunnable)
            val leaResultBuilder = `AppInfo$LEAResult`.newBuilder()
            leaResultBuilder.setEnabled(false)
            val newAddNewDevices = leaResultBuilder.build()
            try {
                // filterSent lets the disabled result go out only once; the flag is set before the
                // launcher check, so a null launcher also marks it sent.
                if (!DualSharedPrefs.filterSent) {
                    DualSharedPrefs.filterSent = true
                    val filterLauncher = DualSharedPrefs.filterLauncher
                    if (filterLauncher != null) {
                        DualSharedPrefs.send(ConnectTask(7, filterLauncher, newAddNewDevices))
                    }
                }
            } catch (e2: Exception) {
                DualSharedPrefs.send(PluginTaskRunnable(15))
            }
        }

        /**
         * Keeps the devices whose address is in the process's identifier list and schedules them,
         * falling back to every device when none match, so scheduleDevice(0) is reached on every
         * path that does not throw.
         */
        @JvmStatic
        suspend fun onConnectExisting(listener: ProfileListener, devices: MutableList<BluetoothDevice>) {
            // The teardown only happens when the owner flagged a disconnect, and the flag is
            // cleared before the delays.
            if (listener.owner.disconnecting) {
                DetachRequest()
                listener.owner.disconnecting = false
                delay(1000L)
                DeviceSession.logMessage("pluginRepo", "detachjob bef destroy in connectexistingdevice exception")
                DeviceFlowManager.INSTANCE.mLorvevelConnector.destroy()
                delay(500L)
            }
            val currentProcess = listener.owner.process
                ?: throw UninitializedPropertyAccessException("lateinit property process has not been initialized")
            if (currentProcess.deviceIdentifierList.isEmpty()) {
                listener.owner.pendingDevices.clear()
                listener.owner.pendingDevices.addAll(devices)
                listener.owner.scheduleDevice(0)
                return
            }
            DeviceSession.logMessage("pluginRepo", "connect with matching device identifier")
            listener.owner.pendingDevices.clear()
            for (bluetoothDevice in devices) {
                val process = listener.owner.process
                if (process == null) {
                    throw UninitializedPropertyAccessException("lateinit property process has not been initialized")
                }
                if (process.deviceIdentifierList.any { it == bluetoothDevice.address }) {
                    listener.owner.pendingDevices.add(bluetoothDevice)
                }
            }
            // Example: identifiers [A] with devices [B, C] match nothing, so both B and C are
            // scheduled.
            if (listener.owner.pendingDevices.size <= 0) {
                listener.owner.pendingDevices.addAll(devices)
            }
            listener.owner.scheduleDevice(0)
        }
    }

    private fun handleA2dpEvent(event: Int) {
    }

    private fun handleLeaEvent(event: Int) {
    }

    /**
     * Every launcher send here is wrapped so that an exception posts a PluginTaskRunnable fallback
     * instead; a null launcher just skips the send.
     */
    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile?) {
        val ctrl = owner
        when (profileType) {
            0 -> {
                // Branch 0 always sends deviceList, cleared first: empty when the proxy is not
                // profile 22 or is null, or when no bonded LE devices pass the filter, otherwise
                // holding their addresses.
                ctrl.handler.removeCallbacks(ctrl.scanRunnable)
                val handler = ctrl.handler
                val runnable = ctrl.scanRunnable
                val list = ctrl.deviceList
                if (profile != 22 || proxy == null) {
                    list.clear()
                    handler.removeCallbacks(runnable)
                    try {
                        val leaLauncher = DualSharedPrefs.leaLauncher
                        if (leaLauncher != null) {
                            DualSharedPrefs.send(ConnectTask(6, leaLauncher, list))
                        }
                    } catch (e: Exception) {
                        DualSharedPrefs.send(PluginTaskRunnable(14))
                    }
                    return
                }
                list.clear()
                // The list sent is the owner's own deviceList object, the same one LeaFilterJob
                // fills.
                val filterBondedLeDevices = LeaSearchController.filterBondedLeDevices(ctrl, proxy)
                if (filterBondedLeDevices.isEmpty()) {
                    handler.removeCallbacks(runnable)
                    try {
                        val leaLauncher = DualSharedPrefs.leaLauncher
                        if (leaLauncher != null) {
                            DualSharedPrefs.send(ConnectTask(6, leaLauncher, list))
                        }
                    } catch (e: Exception) {
                        DualSharedPrefs.send(PluginTaskRunnable(14))
                    }
                    return
                } else {
                    for (bluetoothDevice in filterBondedLeDevices) {
                        list.add(bluetoothDevice.address)
                    }
                    handler.removeCallbacks(runnable)
                    try {
                        val leaLauncher = DualSharedPrefs.leaLauncher
                        if (leaLauncher != null) {
                            DualSharedPrefs.send(ConnectTask(6, leaLauncher, list))
                        }
                    } catch (e: Exception) {
                        DualSharedPrefs.send(PluginTaskRunnable(14))
                    }
                    return
                }
            }
            1 -> {
                // Branch 1 does nothing unless the proxy is profile 22 and non-null.
                if (profile == 22 && proxy != null) {
                    DeviceSession.logMessage("RxBluetooth", "get lea profile get filter from proxy")
                    val filterBondedLeDevices2 = LeaSearchController.filterBondedLeDevices(ctrl, proxy)
                    if (filterBondedLeDevices2.isEmpty()) {
                        DeviceSession.logMessage("RxBluetooth", "get lea profile get filter empty")
                        // No filtered devices ends this flow: the timeout is cancelled and a
                        // disabled LEAResult is sent, guarded by filterSent as in onAddNewDevices.
                        ctrl.timeoutHandler.removeCallbacks(ctrl.timeoutRunnable)
                        val leaResultBuilder = `AppInfo$LEAResult`.newBuilder()
                        leaResultBuilder.setEnabled(false)
                        val newLeaResult = leaResultBuilder.build()
                        try {
                            if (!DualSharedPrefs.filterSent) {
                                DualSharedPrefs.filterSent = true
                                val filterLauncher = DualSharedPrefs.filterLauncher
                                if (filterLauncher != null) {
                                    DualSharedPrefs.send(ConnectTask(7, filterLauncher, newLeaResult))
                                }
                            }
                        } catch (e2: Exception) {
                            DualSharedPrefs.send(PluginTaskRunnable(15))
                        }
                        return
                    }
                    // The matched lists are cleared and a fresh Job is stored on the owner before
                    // launching, so the IO coroutine belongs to that job rather than to any
                    // earlier one.
                    ctrl.matchedNewDevices.clear()
                    ctrl.matchedExistingDevices.clear()
                    val job = Job()
                    ctrl.job = job
                    val scope = CoroutineScope(Dispatchers.IO + job)
                    scope.launch {
                        val process = ctrl.process
                            ?: throw UninitializedPropertyAccessException("lateinit property process has not been initialized")
                        // isAddNewDevice picks the flow: the new-device search excludes known
                        // identifiers, while connect-existing prefers them.
                        if (process.isAddNewDevice) {
                            onAddNewDevices(this@ProfileListener, filterBondedLeDevices2)
                        } else {
                            onConnectExisting(this@ProfileListener, filterBondedLeDevices2)
                        }
                    }
                    return
                }
                return
            }
            else -> {
                // Other types cancel scanRunnable on pageDelayHandler, not on the handler branch 0
                // uses.
                ctrl.pageDelayHandler.removeCallbacks(ctrl.scanRunnable)
                val hashedAddresses = ctrl.hashedAddresses
                if (profile == 2) {
                    DeviceSession.logMessage("RxBluetooth", "found a2dp for filter edr")
                    val bluetoothA2dp = proxy as BluetoothA2dp
                    // hashedAddresses is cleared before refilling, so a permission denial or an
                    // exception from computeHashedAddresses still sends the list, without the
                    // entries from an earlier callback.
                    if (profile == 2 && proxy is BluetoothA2dp) {
                        hashedAddresses.clear()
                        // Below API 31 no runtime check is made; from 31 on, BLUETOOTH_CONNECT
                        // must return 0, PERMISSION_GRANTED, before connected devices are read.
                        if (Build.VERSION.SDK_INT < 31 || PermissionCompat.checkSelfPermission(ctrl.context, "android.permission.BLUETOOTH_CONNECT") == 0) {
                            DeviceSession.logMessage(
                                "RxBluetooth",
                                "proceed check mac reverse string for connected " + bluetoothA2dp.connectedDevices.size
                            )
                            try {
                                val connectedDevices = bluetoothA2dp.connectedDevices
                                ctrl.computeHashedAddresses(connectedDevices)
                            } catch (e3: Exception) {
                            }
                        }
                        // lastStartTime is stamped just before the send on both the A2DP and the
                        // non-A2DP path.
                        ctrl.lastStartTime = System.currentTimeMillis()
                        try {
                            val edrLauncher = DualSharedPrefs.edrLauncher
                            if (edrLauncher != null) {
                                DualSharedPrefs.send(ListResultTask(edrLauncher, hashedAddresses, 1))
                                return
                            }
                            return
                        } catch (e4: Exception) {
                            DualSharedPrefs.send(PluginTaskRunnable(10))
                            return
                        }
                    }
                    return
                }
                // Any profile other than 2 reports an empty hashed list rather than nothing.
                DeviceSession.logMessage("RxBluetooth", "non a2dp found")
                hashedAddresses.clear()
                ctrl.lastStartTime = System.currentTimeMillis()
                try {
                    val edrLauncher2 = DualSharedPrefs.edrLauncher
                    if (edrLauncher2 != null) {
                        DualSharedPrefs.send(ListResultTask(edrLauncher2, hashedAddresses, 1))
                        return
                    }
                    return
                } catch (e5: Exception) {
                    DualSharedPrefs.send(PluginTaskRunnable(10))
                    return
                }
            }
        }
    }

    /**
     * Every profileType returns at once, so a lost proxy resets none of the owner's lists,
     * handlers or jobs.
     */
    override fun onServiceDisconnected(profile: Int) {
        when (profileType) {
            0, 1 -> {
                return
            }
            else -> {
                return
            }
        }
    }
}
