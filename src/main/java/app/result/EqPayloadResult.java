package app.result;

import callback.ResultCallback;

import com.velveza.lorvevel_dellaudio_plugin.FotaResponseBuilder;
import com.velveza.lorvevel_dellaudio_plugin.Device$DeviceInfo;
import com.velveza.lorvevel_dellaudio_plugin.Fota$FotaResponse;
import com.velveza.lorvevel_dellaudio_plugin.Peq$CustomEqDataSet;
import kotlin.jvm.internal.Intrinsics;

/**
 * Static fields are shared by every instance. Each sentinel is a separate PendingResult with its
 * own payload, callback and ready state, so one sentinel's answer never reaches another's caller.
 */
public final class EqPayloadResult extends PendingResult {

    /**
     * buildFotaPayload reads fotaId and fotaVersion only when it is called, so assign both before
     * calling it.
     */
    public static String fotaId = "";
    public static int fotaVersion;
    public static byte[] rawBytes = null;
    public static Device$DeviceInfo deviceInfo = null;
    public static ResultCallback resultSink = null;

    public static final EqPayloadResult sentinelF = new EqPayloadResult();
    public static final EqPayloadResult sentinelG = new EqPayloadResult();
    public static final EqPayloadResult sentinelH = new EqPayloadResult();
    public static final EqPayloadResult sentinelI = new EqPayloadResult();
    public static final EqPayloadResult sentinelJ = new EqPayloadResult();
    public static final EqPayloadResult sentinelK = new EqPayloadResult();
    public static final EqPayloadResult sentinelL = new EqPayloadResult();
    public static final EqPayloadResult sentinelM = new EqPayloadResult();
    public static final EqPayloadResult sentinelN = new EqPayloadResult();
    public static final EqPayloadResult sentinelO = new EqPayloadResult();
    public static final EqPayloadResult sentinelP = new EqPayloadResult();
    public static final EqPayloadResult sentinelQ = new EqPayloadResult();
    public static final EqPayloadResult sentinelR = new EqPayloadResult();
    public static final EqPayloadResult sentinelS = new EqPayloadResult();
    public static final EqPayloadResult sentinelU = new EqPayloadResult();
    public static final EqPayloadResult sentinelV = new EqPayloadResult();
    public static final EqPayloadResult sentinelW = new EqPayloadResult();
    public static final EqPayloadResult sentinelY = new EqPayloadResult();
    public static final EqPayloadResult sentinelB = new EqPayloadResult();
    public static final EqPayloadResult sentinelC = new EqPayloadResult();
    public static final EqPayloadResult sentinelD = new EqPayloadResult();
    public static final EqPayloadResult sentinelE = new EqPayloadResult();
    public static final EqPayloadResult sentinelGg = new EqPayloadResult();
    public static final EqPayloadResult sentinelHh = new EqPayloadResult();
    public static final EqPayloadResult sentinelII = new EqPayloadResult();
    public static final EqPayloadResult sentinelJj = new EqPayloadResult();
    public static final EqPayloadResult sentinelKk = new EqPayloadResult();
    public static final EqPayloadResult sentinelLl = new EqPayloadResult();
    public static final EqPayloadResult sentinelMm = new EqPayloadResult();
    public static final EqPayloadResult sentinelNn = new EqPayloadResult();

    // The slots under the names their users call them by.
    public static final EqPayloadResult connectedDevicesResult = sentinelO;
    public static final EqPayloadResult batteryInfoResult = sentinelK;
    public static final EqPayloadResult eqStatusResult = sentinelL;
    public static final EqPayloadResult customEqResult = sentinelR;
    public static final EqPayloadResult sideToneResult = sentinelS;
    public static final EqPayloadResult notificationResult = sentinelY;
    public static final EqPayloadResult deviceInfoCallback = sentinelJ;
    public static final EqPayloadResult adaptiveAncResult = sentinelF;
    public static final EqPayloadResult aiMicNoiseResult = sentinelG;
    public static final EqPayloadResult answerCallResult = sentinelI;
    public static final EqPayloadResult autoPowerOffResult = sentinelN;
    public static final EqPayloadResult busyLightResult = sentinelP;
    public static final EqPayloadResult disResult = sentinelQ;
    public static final EqPayloadResult factoryResetResult = sentinelU;
    public static final EqPayloadResult multiHostNamesResult = sentinelW;
    public static final EqPayloadResult customCommandResult = sentinelB;
    public static final EqPayloadResult notificationMapResult = sentinelD;
    public static final EqPayloadResult incomingAudioResult = sentinelE;
    public static final EqPayloadResult customEqStatusResult = sentinelGg;
    public static final EqPayloadResult fotaResult = sentinelHh;
    public static final EqPayloadResult telemetryResult = sentinelJj;

    /** The EDR host names of the last index-10 reply, merged into the next LE reply. */
    public static byte[] lastEdrNamesHex = null;

    /**
     * The int is stored boxed as the payload. flush then hands it to the callback on the first
     * answer, or to the method channel after that.
     */
    public final void setPayload(int hashCode) {
        payload = Integer.valueOf(hashCode);
        flush();
    }

    /**
     * The receiver gets the serialized proto bytes, not the message object. An empty data set
     * still yields a byte array.
     */
    public final void setCustomEq(Peq$CustomEqDataSet customizePEQ) {
        Intrinsics.checkNotNullParameter(customizePEQ, "customizePEQ");
        payload = customizePEQ.toByteArray();
        flush();
    }

    /**
     * The response's status is set from fotaId and its percentage from fotaVersion, then
     * serialized to bytes. Changing the statics afterwards does not alter a payload already built.
     */
    public final void buildFotaPayload() {
        FotaResponseBuilder builder = Fota$FotaResponse.newBuilder();
        String id = fotaId;
        builder.setFotaStatus(id);
        int version = fotaVersion;
        builder.setPercentage(version);
        payload = builder.build().toByteArray();
        flush();
    }
}
