package statemachine;

/**
 * Registered with every machine; it handles no message.
 */
public final class QuittingState extends State {

    public QuittingState(int kind) {
        super(kind);
    }
}
