package stage;

/**
 * One step of a 1568 FOTA run, as the managers see it between responses.
 */
public interface FotaStage {
    boolean isCompleted();

    boolean isErrorOccurred();
}
