package app.result;

public final class ErrorResult extends PendingResult {

    /**
     * The two instances are independent slots, each with its own pending answer.
     */
    public static final ErrorResult instanceF = new ErrorResult();
    public static final ErrorResult instanceG = new ErrorResult();
    public static final ErrorResult wearDetectionResult = instanceF;
    public static final ErrorResult voiceGuidanceResult = instanceG;
}
