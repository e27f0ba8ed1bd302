package app.fota.state;

/**
 * Holds a reference to the state machine.
 */
public final class MachineRef {
    /**
     * Constructor.
     *
     * @param stateMachine state machine
     */
    public MachineRef(FotaStateMachine stateMachine) {
        // There is no null check; a null machine is stored as given.
        this.machine = stateMachine;
    }

    public final FotaStateMachine machine;
}
