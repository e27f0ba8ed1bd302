package app.bluetooth

import app.support.DeviceInfoHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Always returns true, so the caller's first() stops at one value, null included.
 */
suspend fun CoroutineScope.sendBytesCoroutine(
    rawBytes: ByteArray?,
    infoHolder: DeviceInfoHolder
): Boolean {

    val deferred = async {
        ppidParseCoroutine(rawBytes, infoHolder)
    }

    deferred.await()

    return true
}
