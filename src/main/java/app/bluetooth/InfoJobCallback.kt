/*
 * Receives the result of a device SDK request and passes it into a coroutine channel through its
 * ProducerScope, which a single-value collector can take the first item from. The mode field picks
 * how a reply is read: mode 0 turns a device info message holding LorvevelDevice entries into a
 * `Device$DeviceInfo`, and any other mode reads a six-byte address from a custom command reply and
 * sends it as colon-separated hex. Failures send null in mode 0 and "" otherwise. Some success
 * paths send nothing at all, so the collector keeps waiting.
 */
package app.bluetooth

import app.prefs.DualSharedPrefs
import app.device2.DeviceListenerBase
import app.device2.DeviceSession
import com.lorvevel.sdk.api.device.LorvevelDevice
import com.lorvevel.sdk.api.message.LorvevelBaseMsg
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg
import com.lorvevel.sdk.api.utils.LorvevelMessageID
import com.lorvevel.sdk.api.utils.LorvevelStatusCode
import com.velveza.lorvevel_dellaudio_plugin.`Device$DeviceInfo`
import kotlinx.coroutines.channels.ProducerScope
import java.util.LinkedList
import java.util.Locale

class InfoJobCallback(
    private val repo: LeaSearchController,
    private val callback: ProducerScope<Any?>,
    private val mode: Int
) : DeviceListenerBase() {

    /**
     * trySend does not suspend and its result is ignored, so a value sent after the channel has
     * closed is dropped silently.
     */
    override fun onFailure(code: LorvevelStatusCode, msg: LorvevelBaseMsg) {
        when(mode) {
            0 -> {
                DeviceSession.logMessage("pluginRepo", "startGetInfoAsyncJob get info job process error 5 ${code.name}")
                callback.trySend(null)
            }
            else -> {
                DeviceSession.logMessage("pluginRepo", "startGetInfoAsyncJob get info job process error 5 ${code.name}")
                callback.trySend("")
            }
        }
    }

    override fun onSuccess(code: LorvevelStatusCode, msg: LorvevelBaseMsg, ntf: Boolean) {
        when(mode) {
            0 -> {
                DeviceSession.logMessage("pluginRepo", "startGetInfoAsyncJob get info job process 2")

                if (msg is LorvevelDeviceInfoMsg) {
                    DeviceSession.logMessage("pluginRepo", "startGetInfoAsyncJob get info job process 3")
                    val content = msg.msgContent
                    var deviceInfo: `Device$DeviceInfo`? = null
                    // Only LorvevelDevice entries are kept. Any other content type leaves deviceInfo
                    // null.
                    val deviceList: LinkedList<LorvevelDevice>? = if (content is LinkedList<*>) {
                        content.filterIsInstance<LorvevelDevice>().let {
                            LinkedList(it)
                        } } else null
                    if (deviceList != null) deviceInfo = DualSharedPrefs.toDeviceInfo(deviceList)

                    // If toDeviceInfo returns null, nothing is sent and the collector keeps
                    // waiting.
                    if (deviceInfo != null) {
                        DeviceSession.logMessage("pluginRepo", "startGetInfoAsyncJob get info job process 4")
                        callback.trySend(deviceInfo)
                    }

                } else {
                    DeviceSession.logMessage("pluginRepo", "startGetInfoAsyncJob get info job process 2a wrong message id" + msg.msgID + " msg " + msg.msgContent.javaClass)
                }
            }
            else -> {
                DeviceSession.logMessage("pluginRepo", "startGetInfoAsyncJob get le partner address process 2")

                // A non-success status falls through to the log below and sends nothing.
                if (code == LorvevelStatusCode.STATUS_SUCCESS) {
                    if (msg.msgID == LorvevelMessageID.SEND_CUSTOM_CMD) {
                        // A payload that is not a ByteArray sends nothing.
                        if (msg.msgContent is ByteArray) {
                            val payload = msg.msgContent as ByteArray

                            // check content and get address
                            if (payload.size >= 14) {
                                // The end index is exclusive, so this copies the six bytes at
                                // indices 8 through 13.
                                val data = payload.copyOfRange(8, 14)
                                // upper-case hex, two digits per byte
                                val hex = StringBuffer()
                                for (i in data.indices) {
                                    val value = data[i]
                                    // Bytes are signed, so only 0 to 15 need a leading zero.
                                    // Negative bytes mask to 0x80–0xFF and already give two
                                    // digits, for example -1 gives "FF" and 10 gives "0A".
                                    if ((value < 16) and (value >= 0)) {
                                        hex.append("0")
                                    }
                                    hex.append((data[i].toInt() and 0xff).toString(16).uppercase(Locale.ENGLISH))
                                }
                                // Reverses the byte order: bytes 8 to 13 of 01 02 03 04 05 06 give
                                // "06:05:04:03:02:01".
                                val address = hex.toString().chunked(2).reversed().joinToString(":")
                                DeviceSession.logMessage("pluginRepo", "startGetInfoAsyncJob get le partner address process 3 $address")
                                callback.trySend(address)
                            } else {
                                // Payloads shorter than 14 bytes cannot hold the address, so an
                                // empty string is sent.
                                callback.trySend("")
                            }
                        }
                    } else {
                        callback.trySend("")
                    }
                } else {
                    DeviceSession.logMessage("pluginRepo", "startGetInfoAsyncJob get le partner address process 2a wrong message id" + msg.msgID + " msg " + msg.msgContent.javaClass)
                }
            }
        }
    }
}
