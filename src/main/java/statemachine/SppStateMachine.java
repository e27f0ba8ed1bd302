package statemachine;

import android.os.Message;

/**
 * What a LorvevelSppConnection reports to its machine besides the events SppNotifyTask sends: the
 * connectable check gave up, reported as error 2004.
 */
public final class SppStateMachine {
    public final AirohaStateMachine stateMachine;

    public SppStateMachine(AirohaStateMachine stateMachine) {
        this.stateMachine = stateMachine;
    }

    public void onSppStateChanged() {
        AirohaStateMachine.logger.d("AirohaStateMachine", "function = onSppConnectableTimeout");
        stateMachine.sendMessage(Message.obtain(stateMachine.handler, 42, 2004, 0));
    }
}
