package statemachine;

/**
 * A state as the handler keeps it: its parent (null for a root) and whether it is on the active
 * state stack.
 */
public final class StateNode {
    public State state;
    public StateNode parent;
    public boolean active;
}
