/*
 * Sends a fixed custom command through the shared device control, with a response type set, and
 * passes replies to an InfoJobCallback bound to the repo and this producer. The flow then stays
 * open until it is closed.
 */
package app.bluetooth

import app.lorvevel.control.DeviceFlowManager
import app.device2.DeviceSession
import com.lorvevel.sdk.api.message.LorvevelCmdSettings
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

suspend fun ProducerScope<Any?>.partnerAddressCoroutine(repo: LeaSearchController) {
    val bleHelper = DeviceFlowManager.INSTANCE.deviceControl

    DeviceSession.logMessage("pluginRepo", "startGetInfoAsyncJob get le partner address process 1")

    val infoCallback = InfoJobCallback(
        repo, this,
        1
    )
    DeviceSession.logMessage("pluginRepo", "startGetInfoAsyncJob get info job process 5a6")


    DeviceSession.logMessage("pluginRepo", "startGetInfoAsyncJob get info job process 6")
    val gmeCmdSetting = LorvevelCmdSettings().apply {
        setRespType(0x5B.toByte())

        command = byteArrayOf(
            0x05.toByte(),
            0x5A.toByte(),
            0x03.toByte(),
            0x00.toByte(),
            0xD5.toByte(),
            0x0C.toByte(),
            0x01.toByte()
        )
    }
    // With no device control, the ?. call skips the send, and awaitClose waits until the collector
    // cancels.
    DeviceFlowManager.INSTANCE.deviceControl?.sendCustomCommand(gmeCmdSetting, infoCallback)
    // Keeps the flow open until the collector stops it
    awaitClose { }
}
