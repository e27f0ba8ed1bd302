package app.fota.race.stage;

/**
 * Which later stages a completed 155x stage drops from the queue (RaceFotaManager.buildStageQueue).
 */
public enum RaceSkipType {
    None,
    All_stages,
    Compare_stages,
    Erase_stages,
    Program_stages,
    CompareErase_stages,
    Partner_Erase_stages,
    Single_StateUpdate_stages
}
