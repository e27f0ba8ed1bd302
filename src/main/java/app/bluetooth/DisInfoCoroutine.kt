/*
 * Requests device information through the shared device control and emits the callback's result
 * into the enclosing callbackFlow, closing with HandlerPostAction.
 */
package app.bluetooth

import app.lorvevel.control.DeviceFlowManager
import util.ByteUtils
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

suspend fun ProducerScope<ByteArray?>.disInfoCoroutine() {

    val bleHelper = DeviceFlowManager.INSTANCE.deviceControl
    val callback = DisInformationCallback(this)
    // Fails with NullPointerException when no device control exists.
    bleHelper!!.GetDisInformation(
        ByteUtils.intToBytes(3)!!
            .first(), callback
    )
    // Keeps the flow open until the collector stops it
    awaitClose(HandlerPostAction(bleHelper, callback))
}
