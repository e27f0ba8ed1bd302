/*
 * Takes the pending device at deviceIndex through a fixed sequence: connect, then a role lookup
 * for earbuds, then model info, then a ppid lookup. Each outcome is handed back to the owning
 * LeaSearchController. A failed connect, an empty model or a failed group check goes to
 * continueSearch. A ppid result chooses between handleMatchedPid and handleSingleDevice. One
 * result builder is passed through every owner call. On an exception the job clears
 * owner.disconnecting and the pending timeout. Unless the exception is a cancellation, it then
 * posts a disabled result.
 */
package app.bluetooth

import android.bluetooth.BluetoothDevice
import app.lorvevel.control.DeviceFlowManager
import app.device2.DeviceSession
import app.prefs.DualSharedPrefs
import com.lorvevel.sdk.api.utils.DeviceType
import com.velveza.lorvevel_dellaudio_plugin.`AppInfo$LEAResult`
import app.connect.DetachRequest
import lorvevel.plugin.PluginTaskRunnable
import app.task.ConnectTask
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

/**
 * Implementing suspend (CoroutineScope) -> Unit lets an instance be passed wherever such a block
 * is expected; invoke only forwards to run.
 */
class GetDeviceInfoJob(
    private val owner: LeaSearchController,
    private val deviceIndex: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run(scope)

    suspend fun run(scope: CoroutineScope) {
        val builder = `AppInfo$LEAResult`.newBuilder()
        try {
            val device = owner.pendingDevices[deviceIndex]
            DeviceSession.logMessage(
                "RxBluetooth",
                "startConnectAsyncJob get info job start ${"isautosearch:${owner.process.isAutoSearch}"}",
            )

            // async followed at once by await runs the connect step in sequence. ConnectAsyncJob
            // returns 0 on every failure, so anything but 1 moves the search on.
            val connected = scope.async { ConnectAsyncJob(owner, device).run() }.await() == 1
            if (!connected) {
                DeviceSession.logMessage("RxBluetooth", "startConnectAsyncJob get info job start found role is wrong")
                owner.continueSearch(deviceIndex, builder)
                return
            }

            val isEarbuds = DeviceFlowManager.INSTANCE.deviceType == DeviceType.EARBUDS
            var roleSkip = false
            var role = ""
            if (isEarbuds) {
                // Earbuds wait 500 ms before chipIndex is read; other device types wait 300 ms
                // instead.
                delay(500L)
                val chipIndex = DeviceFlowManager.INSTANCE.chipIndex
                role = if (chipIndex.toInt() == 32 || chipIndex.toInt() == -1) {
                    DeviceSession.logMessage(
                        "RxBluetooth",
                        "startGetInfoAsyncJob get info job role fail ${chipIndex.toInt()}",
                    )
                    roleSkip = true
                    ""
                } else {
                    val roleResult = scope.async { infoFetchCoroutine2(owner) }.await()
                    DeviceSession.logMessage(
                        "RxBluetooth",
                        "startGetInfoAsyncJob get info job role ok ${chipIndex.toInt()} $roleResult",
                    )
                    roleResult
                }
            } else {
                delay(300L)
            }

            DeviceSession.logMessage(
                "RxBluetooth",
                "startGetInfoAsyncJob get info job start for lead device ${device.address}",
            )
            // InfoJobRunner runs only when the role step was not skipped; an empty model means no
            // match.
            val model = if (roleSkip) "" else scope.async { InfoJobRunner(owner).run(this) }.await()
            if (model.isNotEmpty()) {
                DeviceSession.logMessage(
                    "RxBluetooth",
                    "get info job start not empty $model check group type ${owner.process.groupType} is autoSearch: ${owner.process.isAutoSearch}",
                )

                // A false result means the model does not fit the current groupType, so this
                // device is dropped and the search continues.
                if (!owner.applyModelAndCheckGroup(model, builder, owner.process.groupType)) {
                    DeviceSession.logMessage(
                        "RxBluetooth",
                        "get model info no match device is autoSearch: ${owner.process.isAutoSearch}",
                    )
                    owner.continueSearch(deviceIndex, builder)
                    return
                }

                DeviceSession.logMessage(
                    "RxBluetooth",
                    "get model info before get ppid is autoSearch: ${owner.process.isAutoSearch}",
                )

                // A non-empty ppid goes to handleMatchedPid, an empty one to handleSingleDevice.
                // role is still empty for non-earbuds.
                val ppid = scope.async { ppidMainLoopCoroutine() }.await()
                if (ppid.isNotEmpty()) {
                    DeviceSession.logMessage(
                        "RxBluetooth",
                        "get ppid has data $ppid is autoSearch: ${owner.process.isAutoSearch}",
                    )
                    owner.handleMatchedPid(ppid, builder, device, deviceIndex, role, isEarbuds)
                } else {
                    DeviceSession.logMessage(
                        "RxBluetooth",
                        "get ppid empty  is autoSearch: ${owner.process.isAutoSearch}",
                    )
                    owner.handleSingleDevice(builder, device, deviceIndex, role, isEarbuds)
                }
            } else {
                DeviceSession.logMessage(
                    "RxBluetooth",
                    "get model info empty is autoSearch: ${owner.process.isAutoSearch}",
                )
                owner.continueSearch(deviceIndex, builder)
            }
        } catch (e: Exception) {
            DeviceSession.logMessage(
                "RxBluetooth",
                "disconnect device exception $e is autoSearch: ${owner.process.isAutoSearch}",
            )
            DetachRequest()
            owner.disconnecting = false
            // Removes the pending timeoutRunnable so the timeout does not fire after this failure.
            owner.timeoutHandler.removeCallbacks(owner.timeoutRunnable)
            // This is the JVM exception that coroutine cancellation uses, so a cancelled job stops
            // here without reporting a result.
            if (e is CancellationException) {
                return
            }
            // The delivered result is marked disabled.
            builder.enabled = false
            val result = builder.build()
            // Deliver the failed result only once to the registered sink
            try {
                // The flag is set before the sink is checked. If the sink is null, the single
                // delivery is still used up and nothing is posted.
                if (!DualSharedPrefs.resultSent) {
                    DualSharedPrefs.resultSent = true
                    val sink = DualSharedPrefs.resultSink
                    if (sink != null) {
                        DualSharedPrefs.post(ConnectTask(7, sink, result))
                    }
                }
            } catch (_: Exception) {
                // If building or posting the result throws, a PluginTaskRunnable(15) is posted in
                // its place.
                DualSharedPrefs.post(PluginTaskRunnable(15))
            }
        }
    }
}
