package app.peq.manager;

/**
 * Names the operation PeqManager is running; listeners get it back through notifyCompleted and
 * notifyFailed.
 */
public enum PeqCommand {
    RealTimeUpdate,
    SaveCoef,
    SaveUiData,
    LoadUiData,
    GetPEQGroupNum,
    GetPEQGroupIdx,
    SetPEQGroupIdx,
    UpdateAndSave,
    ResetPEQSetting,
    ReplacePEQSetting,
    ReadUiExtData,
    UpdateUiExtData,
    GetEqSetting,
    CheckLDAC
}
