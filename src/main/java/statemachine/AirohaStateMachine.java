package statemachine;

import app.ble.keys.KeyTypeManager;
import app.gartevik.ReceiveCallback;
import connection.ConnectParams;

import android.os.Message;

import com.lorvevel.liblogger.LorvevelLogger;

/**
 * Link state machine of a GeneralHost. Messages: 1 connect, 2 disconnect, 3 init, 4 write one
 * packet (obj), 5 reconnect, 12 physical link connected (arg1 status), 22 physical link
 * disconnected (arg1 status), 32 tx/rx initialized, 42 physical link error (arg1 error code).
 * Link events go to the host through transport.
 */
public final class AirohaStateMachine extends StateMachine {
    public static LorvevelLogger logger = LorvevelLogger.getInstance();

    public LinkState initialState;
    public LinkState disconnectedState;
    public LinkState connectingState;
    public LinkState connectedState;
    public LinkState disconnectingState;
    public LinkState reconnectingState;
    /**
     * A failed connect is tried again up to retryLimit times before the error is reported.
     */
    public int retryLimit;
    public int retryCount;
    /**
     * True from tx/rx initialized until the link goes down; GeneralHost.isReady reads it.
     */
    public volatile boolean ready;
    public KeyTypeManager physical;
    public ReceiveCallback transport;
    public ConnectParams connectParams;

    /**
     * Opens the physical link; a nonzero result is an error code and no connect event follows.
     */
    public int open() {
        int result = physical.open(connectParams);
        logger.d("AirohaStateMachine", "variable = open result: " + result);
        return result;
    }

    public void reportError(int error) {
        logger.e("AirohaStateMachine", "error = " + error);
        transport.onError(error);
    }

    @Override
    public void unhandledMessage(Message msg) {
        logger.d("AirohaStateMachine", "state = unhandled message " + msg.what + " in " + handler.stateStack[handler.stateStackTopIndex].state.getName());
    }
}
