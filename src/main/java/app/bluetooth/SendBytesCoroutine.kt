/*
 * Runs PpidParseCoroutine as a child async task over the bytes, waits for it, then returns true so
 * first() accepts the first value.
 */
package app.bluetooth

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun CoroutineScope.sendBytesCoroutine(
    rawBytes: ByteArray?,
    infoHolder: Ref.ObjectRef<String>
): Boolean {

    @Suppress("UNCHECKED_CAST")
    val deferred = async(block = PpidParseCoroutine(rawBytes, infoHolder, null) as suspend CoroutineScope.() -> Unit)

    deferred.await()

    return true
}
