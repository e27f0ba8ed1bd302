package app.bluetooth

import app.device2.DeviceSession
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first

suspend fun CoroutineScope.infoFetchCoroutine2(
    repo: LeaSearchController
): String {

    val infoHolder = Ref.ObjectRef<String>()
    // Stays empty if the flow throws or InfoFetchCoroutine never sets it.
    infoHolder.element = ""

    try {


        val future = callbackFlow<Any?> {
            partnerAddressCoroutine(repo)
        }

        // Handles the first emitted value, which also closes the flow
        // (InfoFetchCoroutine stores it in infoHolder).
        @Suppress("UNCHECKED_CAST")
        future.first(InfoFetchCoroutine(infoHolder, null) as suspend (Any?) -> Boolean)

    } catch (e: Exception) {
        // Failures are only logged; the caller gets whatever text was set.
        DeviceSession.logMessage("pluginRepo", "startGetInfoAsyncJob get info job process error 8")
    }
    return infoHolder.element
}
