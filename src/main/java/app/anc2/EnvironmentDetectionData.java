package app.anc2;

/**
 * Environment detection result reported by the ANC manager (module 300): the bud status, two
 * gains and the values of both earbuds, passed on as LorvevelEnvironmentDetectionInfo.
 */
public final class EnvironmentDetectionData {
    public final int status;

    public final double type;

    public final double level;

    public final short agentValue;

    public final short partnerValue;

    public EnvironmentDetectionData(int status, double type, double level, short agentValue, short partnerValue) {
        this.status = status;
        this.type = type;
        this.level = level;
        this.agentValue = agentValue;
        this.partnerValue = partnerValue;
    }
}
