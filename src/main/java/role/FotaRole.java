package role;

/**
 * The earbud a command is for: the agent (connected to the phone), the partner (reached through
 * the agent's relay) or both. getId() is the role byte carried in commands and replies.
 */
public enum FotaRole {
    AGENT((byte) 0),
    PARTNER((byte) 1),
    BOTH((byte) 2);

    private final byte id;

    FotaRole(byte id) {
        this.id = id;
    }

    public final byte getId() {
        return this.id;
    }
}
