package app.bluetooth

import app.lorvevel.control.DeviceFlowManager
import app.device2.DeviceSession
import com.lorvevel.sdk.api.utils.DeviceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first
import kotlin.jvm.internal.Ref

class InfoJobRunner(private val repo: LeaSearchController) {

    /**
     * Returns the model id of the first device info the listener sent. It returns "" if none
     * arrived, and if an exception ends collection it returns whatever was received before that.
     */
    suspend fun run(scope: CoroutineScope): String {
        val result = Ref.ObjectRef<String>()
        result.element = ""

        try {
            callbackFlow<Any?> {
                // get device info
                val control = DeviceFlowManager.INSTANCE.deviceControl
                DeviceSession.logMessage("pluginRepo", "startGetInfoAsyncJob get info job process 1")
                val listener = InfoJobCallback(repo, this, 0)

                // call get device info
                DeviceSession.logMessage("pluginRepo", "startGetInfoAsyncJob get info job process 5a6")

                // Earbuds get a TWS status request first, then a 300 ms pause before the info
                // request.
                if (DeviceFlowManager.INSTANCE.deviceType == DeviceType.EARBUDS) {
                    DeviceSession.logMessage("pluginRepo", "startGetInfoAsyncJob get info job process for earbud")
                    control.getTwsConnectStatus(null)

                    delay(300L)
                }

                DeviceSession.logMessage("pluginRepo", "startGetInfoAsyncJob get info job process 6")
                control.getDeviceInfo(listener)

                // Keeps the producer open so the listener can still send after getDeviceInfo
                // returns. callbackFlow fails if the block ends without it.
                awaitClose { }
            }.first(@Suppress("UNCHECKED_CAST") (ModelIdUpdater(result, null) as suspend (Any?) -> Boolean))
        } catch (e: Exception) {
            DeviceSession.logMessage("pluginRepo", "startGetInfoAsyncJob get info job process error 8")
        }

        return result.element
    }
}
