package statemachine;

import android.os.Message;

/**
 * What a GattConnection reports to its machine: connected (12), disconnected (22) and errors (42).
 */
public final class GattStateMachine {
    public final AirohaStateMachine stateMachine;

    public GattStateMachine(AirohaStateMachine stateMachine) {
        this.stateMachine = stateMachine;
    }

    public void onGattConnected(int status) {
        AirohaStateMachine.logger.d("AirohaStateMachine", "function = onGattConnected");
        stateMachine.sendMessage(Message.obtain(stateMachine.handler, 12, status, 0));
    }

    public void onGattStatus(int status) {
        AirohaStateMachine.logger.d("AirohaStateMachine", "function = onGattDisconnected: " + status);
        stateMachine.sendMessage(Message.obtain(stateMachine.handler, 22, status, 0));
    }

    public void onGattError(int error) {
        AirohaStateMachine.logger.d("AirohaStateMachine", "function = onGattError: " + error);
        stateMachine.sendMessage(Message.obtain(stateMachine.handler, 42, error, 0));
    }
}
