package statemachine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs a StateMachine: keeps the states and the active state stack, passes each message up the
 * stack until a state handles it and carries out the transition the states asked for.
 */
public final class StateMachineHandler extends Handler {
    /**
     * The obj of the init message (-2).
     */
    public static final Object initObject = new Object();

    public boolean hasQuit;
    public boolean debug;
    public boolean constructionCompleted;
    public LogRecords logRecords;
    public StateNode[] stateStack;
    public int stateStackTopIndex;
    public StateNode[] tempStateStack;
    public int tempStateStackCount;
    public HaltingState haltingState;
    public QuittingState quittingState;
    public HashMap<State, StateNode> stateInfoMap;
    public ArrayList<Message> deferredMessages;
    public StateMachine stateMachine;
    public State initialState;
    public State destState;

    public StateMachineHandler(Looper looper) {
        super(looper);
    }

    /**
     * Adds a state without a parent; a state added twice keeps its node.
     */
    public StateNode addState(State state) {
        StateNode node = stateInfoMap.get(state);
        if (node == null) {
            node = new StateNode();
            stateInfoMap.put(state, node);
        }
        node.state = state;
        node.parent = null;
        node.active = false;
        return node;
    }

    /**
     * Moves the temp stack (filled child first) onto the state stack above its current top, root
     * first, and returns the index of the first state moved.
     */
    public int moveTempStackToStack() {
        int startingIndex = stateStackTopIndex + 1;
        int j = startingIndex;
        for (int i = tempStateStackCount - 1; i >= 0; i--) {
            stateStack[j] = tempStateStack[i];
            j++;
        }
        stateStackTopIndex = j - 1;
        return startingIndex;
    }

    @Override
    public void handleMessage(Message msg) {
        if (hasQuit) {
            return;
        }
        State processedBy = null;
        if (constructionCompleted) {
            processedBy = processMsg(msg);
        } else if (msg.what == -2 && msg.obj == initObject) {
            constructionCompleted = true;
            invokeEnterMethods(0);
        } else {
            throw new RuntimeException("StateMachine.handleMessage: the machine is not started, received msg: " + msg.what);
        }
        performTransitions(processedBy, msg);
    }

    private State processMsg(Message msg) {
        StateNode node = stateStack[stateStackTopIndex];
        while (!node.state.processMessage(msg)) {
            node = node.parent;
            if (node == null) {
                stateMachine.unhandledMessage(msg);
                return null;
            }
        }
        return node.state;
    }

    private void performTransitions(State processedBy, Message msg) {
        State orgState = stateStack[stateStackTopIndex].state;
        State dest = this.destState;
        if (logRecords != null) {
            logRecords.add("what=" + msg.what + " state=" + orgState.getName()
                    + " processed=" + (processedBy == null ? null : processedBy.getName())
                    + " dest=" + (dest == null ? null : dest.getName()));
        }
        if (dest == null) {
            return;
        }
        // A state entered here may ask for another transition, which is then carried out as well.
        while (true) {
            StateNode common = setupTempStateStackWithStatesToEnter(dest);
            invokeExitMethods(common);
            invokeEnterMethods(moveTempStackToStack());
            moveDeferredMessageAtFrontOfQueue();
            if (dest != this.destState) {
                dest = this.destState;
            } else {
                break;
            }
        }
        this.destState = null;
    }

    private StateNode setupTempStateStackWithStatesToEnter(State dest) {
        tempStateStackCount = 0;
        StateNode node = stateInfoMap.get(dest);
        do {
            tempStateStack[tempStateStackCount++] = node;
            node = node.parent;
        } while (node != null && !node.active);
        return node;
    }

    private void invokeExitMethods(StateNode common) {
        while (stateStackTopIndex >= 0 && stateStack[stateStackTopIndex] != common) {
            StateNode node = stateStack[stateStackTopIndex];
            node.state.exit();
            node.active = false;
            stateStackTopIndex--;
        }
    }

    private void invokeEnterMethods(int fromIndex) {
        for (int i = fromIndex; i <= stateStackTopIndex; i++) {
            stateStack[i].state.enter();
            stateStack[i].active = true;
        }
    }

    private void moveDeferredMessageAtFrontOfQueue() {
        for (int i = deferredMessages.size() - 1; i >= 0; i--) {
            sendMessageAtFrontOfQueue(deferredMessages.get(i));
        }
        deferredMessages.clear();
    }
}
