package statemachine;

import android.os.HandlerThread;
import android.os.Message;

/**
 * Hierarchical state machine whose messages run on its own HandlerThread through a
 * StateMachineHandler. The builder creates the thread and the handler, registers the states, sets
 * the handler's initialState, fills the state stack and sends the init message (-2) to the front
 * of the queue; the initial state is entered when that message is handled.
 */
public class StateMachine {
    public StateMachineHandler handler;
    public HandlerThread handlerThread;
    public String name;

    public final void addState(State state) {
        handler.addState(state);
    }

    public final void sendMessage(Message msg) {
        StateMachineHandler smHandler = this.handler;
        if (smHandler != null) {
            smHandler.sendMessage(msg);
        }
    }

    /**
     * The move happens after the current message has been processed: the states left are exited,
     * the states entered are entered, and deferred messages are put back at the front of the queue.
     */
    public final void transitionTo(State destState) {
        handler.destState = destState;
    }

    /**
     * Keeps a copy of msg until the next state change.
     */
    public final void deferMessage(Message msg) {
        Message copy = handler.obtainMessage();
        copy.copyFrom(msg);
        handler.deferredMessages.add(copy);
    }

    /**
     * Called for a message that no state on the stack handled.
     */
    public void unhandledMessage(Message msg) {
    }
}
