package statemachine;

import android.os.Message;

/**
 * Registered with every machine; a machine moved here handles and drops every message.
 */
public final class HaltingState extends State {
    public final StateMachineHandler handler;

    public HaltingState(StateMachineHandler handler) {
        super(0);
        this.handler = handler;
    }

    @Override
    public boolean processMessage(Message msg) {
        return true;
    }
}
