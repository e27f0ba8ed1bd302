package app.fota.race.stage;

/**
 * A stage of the 155x FOTA queue, as the packet router asks it after a reply.
 */
public interface RaceStage {
    /**
     * The last reply was taken by the stage.
     */
    boolean isRespStatusSuccess();

    boolean isCompleted();
}
