package events;

/**
 * Events a LE FOTA manager sends its state machines (message what 16).
 */
public enum FotaEvent {
    Initialize,
    AgentQuery,
    AgentFota,
    PartnerConnect,
    PartnerQuery,
    PartnerFota,
    AgentDisconnect,
    PartnerDisconnect,
    AgentReconnect,
    Finish,
    Commit
}
