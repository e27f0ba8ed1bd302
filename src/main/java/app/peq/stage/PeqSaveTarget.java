package app.peq.stage;

/**
 * Identifies which PEQ data block an NVKEY reclaim targets.
 */
public enum PeqSaveTarget {
    SaveCoef,
    SavePeqPath,
    SaveAudioPath,
    SaveUiData,
    SaveUiExtData,
}
