package stage;

/**
 * Which group of the queued stages a completed stage lets the manager drop (regenStageQueue);
 * None keeps the queue.
 */
public enum SkipType {
    None,
    All_stages,
    Compare_stages,
    Erase_stages,
    Program_stages,
    CompareErase_stages,
    Client_Erase_stages,
    WritePartnerStateCheckIntegrity_stages,
    Sinlge_StateUpdate_stages
}
