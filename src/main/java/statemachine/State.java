package statemachine;

import android.os.Message;

/**
 * One state of a StateMachine. enter and exit run when the machine moves into or out of it;
 * processMessage returns true when the state handled the message, false to pass it to the parent
 * state. kind is the id the subclass passes (QuittingState 18, the FOTA states 14); the base makes
 * no use of it.
 */
public class State {

    public State(int kind) {
    }

    public void enter() {
    }

    public void exit() {
    }

    public boolean processMessage(Message msg) {
        return false;
    }

    public String getName() {
        String name = getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
