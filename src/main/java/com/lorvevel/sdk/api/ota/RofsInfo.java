package com.lorvevel.sdk.api.ota;

/**
 * The file system (ROFS) versions of the agent and the partner.
 */
public class RofsInfo {
    private String mAgentVersion;
    private String mPartnerVersion;

    public RofsInfo(String agentVersion, String partnerVersion) {
        this.mAgentVersion = agentVersion;
        this.mPartnerVersion = partnerVersion;
    }

    public final String getAgentVersion() {
        return this.mAgentVersion;
    }

    public final String getPartnerVersion() {
        return this.mPartnerVersion;
    }
}
