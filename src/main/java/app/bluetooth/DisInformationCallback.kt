/*
 * Bridges the SDK listener to a flow channel: failure sends null, and success sends the message
 * content only when it is a ByteArray.
 */
package app.bluetooth

import app.device2.DeviceListenerBase
import app.device2.DeviceSession
import com.lorvevel.sdk.api.message.LorvevelBaseMsg
import com.lorvevel.sdk.api.utils.LorvevelStatusCode
import kotlinx.coroutines.channels.ProducerScope

class DisInformationCallback(val producer: ProducerScope<ByteArray?>) :
    DeviceListenerBase() {

    override fun onFailure(statusCode: LorvevelStatusCode, baseMessage: LorvevelBaseMsg) {
        DeviceSession.logMessage("RxBluetooth", "get ppid start error fail")
        // trySend does not suspend, and null tells the collector that the request failed.
        producer.trySend(null)
    }

    /**
     * Any other content type sends nothing, so the flow stays open and keeps waiting.
     */
    override fun onSuccess(statusCode: LorvevelStatusCode, baseMessage: LorvevelBaseMsg, isCancel: Boolean) {
        if (baseMessage.msgContent is ByteArray) {
            DeviceSession.logMessage("RxBluetooth", "get ppid start msg success")
            producer.trySend(baseMessage.msgContent as ByteArray)
        }
    }
}
