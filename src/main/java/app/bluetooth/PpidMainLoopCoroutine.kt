/*
 * Runs disInfoCoroutine as a callbackFlow, passes the first bytes it emits to sendBytesCoroutine,
 * and returns whatever string that stores in infoHolder.
 */
package app.bluetooth

import app.device2.DeviceSession
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first

suspend fun CoroutineScope.ppidMainLoopCoroutine(): String {


    val infoHolder = Ref.ObjectRef<String>()
    infoHolder.element = ""

    try {


        val future = callbackFlow<ByteArray?> {
            disInfoCoroutine()
        }

        // Handles the first emitted value, which also closes the flow
        future.first { rawBytes ->
            sendBytesCoroutine(rawBytes, infoHolder)
        }

    } catch (e: Exception) {
        // Any failure, including a missing device control, is logged, and the empty string set
        // above is returned.
        DeviceSession.logMessage("RxBluetooth", "get ppid main loop exception $e")

    }
    return infoHolder.element
}
