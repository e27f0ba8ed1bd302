package com.lorvevel.sdk.api.ota;

/**
 * The firmware versions of the agent and the partner.
 */
public class FotaInfo {
    private String mAgentVersion;
    private String mPartnerVersion;

    public FotaInfo(String agentVersion, String partnerVersion) {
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
