/*
 * Relays firmware-update progress from the SDK into EqPayloadResult's shared FOTA fields: a status
 * text in fotaId and a percentage in fotaVersion. fotaResult then publishes them. Progress
 * callbacks mark the update "Updating" with the reported value. Status callbacks map a few status
 * ordinals to fixed texts and percentages, and give any other status its enum name with 0. On
 * success, the response is built and flushed directly, and a PluginTaskRunnable is posted to the
 * main looper one second later.
 */
package app.device2;

import lorvevel.plugin.PluginTaskRunnable;

import app.result.EqPayloadResult;

import android.os.Handler;
import android.os.Looper;

import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.FotaStatus;
import com.velveza.lorvevel_dellaudio_plugin.FotaResponseBuilder;
import com.velveza.lorvevel_dellaudio_plugin.Fota$FotaResponse;

public final class FotaProgressListener implements LorvevelFOTAControl.LorvevelFOTAStatusListener {
    public static final FotaProgressListener INSTANCE = new FotaProgressListener();

    @Override
    public final void onFotaProgressChanged(int version) {
        // The int argument is stored as the percentage, since buildFotaPayload and the success
        // case send fotaVersion through setPercentage.
        EqPayloadResult.fotaId = "Updating";
        EqPayloadResult.fotaVersion = version;
        EqPayloadResult.fotaResult.buildFotaPayload();
    }

    @Override
    public final void onFotaStatusChanged(FotaStatus fotaStatus) {
        // A null status is ignored and nothing is published.
        if (fotaStatus != null) {
            EqPayloadResult fotaResult = EqPayloadResult.fotaResult;
            // Cases are FotaStatus ordinal values
            switch (fotaStatus.ordinal()) {
                case 33:
                    EqPayloadResult.fotaVersion = 0;
                    EqPayloadResult.fotaId = "FOTA Start";
                    fotaResult.buildFotaPayload();
                    break;
                case 34:
                    EqPayloadResult.fotaVersion = 100;
                    EqPayloadResult.fotaId = "FOTA Transfer completed";
                    fotaResult.buildFotaPayload();
                    break;
                // Unlike the other cases, this one builds the FotaResponse from the two fields and
                // flushes fotaResult itself instead of calling buildFotaPayload.
                case 0: {
                    EqPayloadResult.fotaVersion = 100;
                    EqPayloadResult.fotaId = "FOTA Succeed";
                    FotaResponseBuilder responseBuilder = Fota$FotaResponse.newBuilder();
                    String statusText = EqPayloadResult.fotaId;
                    responseBuilder.setFotaStatus(statusText);
                    int percentage = EqPayloadResult.fotaVersion;
                    responseBuilder.setPercentage(percentage);
                    fotaResult.payload = responseBuilder.build().toByteArray();
                    fotaResult.flush();
                    // Runs PluginTaskRunnable(12) on the main thread 1000 ms after the success
                    // payload has been flushed.
                    new Handler(Looper.getMainLooper()).postDelayed(new PluginTaskRunnable(12), 1000L);
                    break;
                }
                default:
                    // Any other status resets the percentage to 0 and reports the enum constant's
                    // name as the text.
                    EqPayloadResult.fotaId = "";
                    EqPayloadResult.fotaVersion = 0;
                    EqPayloadResult.fotaId = fotaStatus.name();
                    fotaResult.buildFotaPayload();
                    break;
            }
        }
    }
}
