/*
 * Runnable that LorvevelSppConnection posts to its handler to announce one link event to every
 * state machine in its registry. Mode 0 follows a successful connect and mode 1 a successful init.
 * Any other mode, such as the 2 that doDisconnect posts, reports a disconnect; each mode sends one
 * message code to each machine's handler. The registry monitor is held while looping, so the set
 * of machines can't change mid-delivery, and with none registered nothing is sent.
 */
package app.spp;

import lorvevel.gatt.StateMachineDispatcher;

import statemachine.AirohaStateMachine;
import statemachine.SppStateMachine;

import android.os.Message;

import java.util.Map;

public final class SppNotifyTask implements Runnable {
    public final int mode;
    public final LorvevelSppConnection owner;

    public SppNotifyTask(LorvevelSppConnection mConnection, int mode) {
        this.mode = mode;
        owner = mConnection;
    }

    @Override // java.lang.Runnable
    public final void run() {

        switch (mode) {
            case 0:
                StateMachineDispatcher stateMachinesRecord0 = this.owner.registry;
                synchronized (stateMachinesRecord0) {
                for (Map.Entry<Object, Object> entry : stateMachinesRecord0.stateMachines.entrySet()) {
                        AirohaStateMachine.logger.d("AirohaStateMachine", "function = onSppConnected");
                        AirohaStateMachine stateMachine = ((SppStateMachine) entry.getValue()).stateMachine;
                        stateMachine.sendMessage(Message.obtain(stateMachine.handler, 12));
                    }
                }
                break;
            case 1:
                StateMachineDispatcher stateMachinesRecord1 = this.owner.registry;
            synchronized (stateMachinesRecord1) {
                for (Map.Entry<Object, Object> entry2 : stateMachinesRecord1.stateMachines.entrySet()) {
                    AirohaStateMachine.logger.d("AirohaStateMachine", "function = onSppInitialized");
                    AirohaStateMachine stateMachine = ((SppStateMachine) entry2.getValue()).stateMachine;
                    stateMachine.sendMessage(Message.obtain(stateMachine.handler, 32));
                }
            }
            break;
            // Catches every mode except 0 and 1, so an unexpected mode is reported as a
            // disconnect.
            default:
                StateMachineDispatcher stateMachinesRecord2 = this.owner.registry;
                synchronized (stateMachinesRecord2) {
                    for (Map.Entry<Object, Object> entry3 : stateMachinesRecord2.stateMachines.entrySet()) {
                        AirohaStateMachine.logger.d("AirohaStateMachine", "function = onSppDisconnected");
                        AirohaStateMachine stateMachine = ((SppStateMachine) entry3.getValue()).stateMachine;
                        stateMachine.sendMessage(Message.obtain(stateMachine.handler, 22));
                    }
                }
                break;
        }
    }
}
