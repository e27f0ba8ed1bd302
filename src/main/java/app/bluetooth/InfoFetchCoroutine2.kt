package app.bluetooth

import app.device2.DeviceSession
import app.support.DeviceInfoHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first

suspend fun CoroutineScope.infoFetchCoroutine2(
    repo: LeaSearchController
): String {

    val infoHolder = DeviceInfoHolder()
    // Stays empty if the flow throws or infoFetchCoroutine never sets it.
    infoHolder.text = ""

    try {


        val future = callbackFlow<String> {
            partnerAddressCoroutine(repo)
        }

        // Handles the first emitted value, which also closes the flow
        future.first {
            // The emitted value itself is ignored; infoHolder is filled by infoFetchCoroutine.
            infoFetchCoroutine(infoHolder)
        }

    } catch (e: Exception) {
        // Failures are only logged; the caller gets whatever text was set.
        DeviceSession.logMessage("pluginRepo", "startGetInfoAsyncJob get info job process error 8")
    }
    return infoHolder.text
}
