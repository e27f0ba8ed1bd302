/*
 * Turns the device's ANC status reply into a NoiseCancellation payload and flushes it through
 * EqPayloadResult.sentinelH. A failed request sends an error through that same slot instead. On
 * success, the first ANC settings entry supplies two values: the filter index picks a numeric
 * type, and the passthrough gain is shifted by 20 to give the gain.
 */
package app.device2

import app.result.EqPayloadResult
import com.lorvevel.sdk.api.message.LorvevelAncSettings
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg
import com.lorvevel.sdk.api.message.LorvevelBaseMsg
import com.lorvevel.sdk.api.utils.LorvevelStatusCode
import com.velveza.lorvevel_dellaudio_plugin.`Device$NoiseCancellation` as NoiseCancellation
import java.util.LinkedList

object AncStatusListener: DeviceListenerBase() {
    override fun onFailure(statusCode: LorvevelStatusCode, baseMessage: LorvevelBaseMsg) {
        EqPayloadResult.sentinelH.sendError(statusCode.name, "Fail to communicate with device for ANC status.")
    }

    override fun onSuccess(
        statusCode: LorvevelStatusCode,
        baseMessage: LorvevelBaseMsg,
        flag: Boolean
    ) {
        if (baseMessage is LorvevelAncStatusMsg) {
            val data = baseMessage.msgContent
            // Only the first element of the list is read. A message that is not a
            // LorvevelAncStatusMsg, or whose content is not a list of settings, produces no
            // payload and no error.
            if (data is LinkedList<*> && data.first is LorvevelAncSettings) {
                val list = data.first as LorvevelAncSettings
                val filterValue = list.filter
                // The offset moves the device gain up by 20. For example, passthruGain -20 gives 0
                // and passthruGain 5 gives 25.
                val anc_power = list.passthruGain.toInt() + 20
                // The filter value is used directly as an ordinal into UI_ANC_FILTER.values().
                val filter1 = LorvevelAncSettings.UI_ANC_FILTER.values()[filterValue]
                // OFF maps to 3, the four ANC filters map to 1, and every passthrough or hybrid
                // passthrough filter maps to 2. The string is turned back into an Int when the
                // payload is built.
                val filterString = when (filter1) {
                    LorvevelAncSettings.UI_ANC_FILTER.OFF -> "3"
                    LorvevelAncSettings.UI_ANC_FILTER.ANC1, LorvevelAncSettings.UI_ANC_FILTER.ANC2,
                    LorvevelAncSettings.UI_ANC_FILTER.ANC3, LorvevelAncSettings.UI_ANC_FILTER.ANC4 -> "1"
                    LorvevelAncSettings.UI_ANC_FILTER.PassThrough1, LorvevelAncSettings.UI_ANC_FILTER.PassThrough2,
                    LorvevelAncSettings.UI_ANC_FILTER.PassThrough3, LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough1,
                    LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough2, LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough3 -> "2"
                }
                val result = EqPayloadResult.sentinelH
                result.payload = NoiseCancellation.newBuilder().setType(filterString.toInt()).setGain(anc_power).build().toByteArray()
                result.flush()
            }
        }
    }

}
