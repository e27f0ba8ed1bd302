package app.fota.state;

import statemachine.State;

import logging.LogHelper;

import android.os.Handler;
import android.os.Message;

import com.lorvevel.liblogger.LorvevelLogger;

/**
 * Base state for the LEA FOTA states; logs enter and exit and sends the pending message on exit.
 */
public abstract class BaseState extends State {
    /**
     * Owning state machine.
     */
    public final FotaStateMachine machine;

    /**
     * Name of the state of the state machine.
     */
    public volatile String stateName;

    /**
     * Message ID sent to the machine's handler on exit. -1 sends none.
     */
    public volatile int exitMsgId;

    /**
     * Constructor.
     *
     * @param stateMachine state machine
     */
    public BaseState(FotaStateMachine stateMachine) {
        super(14);
        machine = stateMachine;
        stateName = "BaseState";
        exitMsgId = -1;
    }

    @Override
    public void enter() {
        machine.logger.d("LorvevelLeaFotaStateMachine", "enter " + stateName);
        // Reset on each entry so that an id set during an earlier visit is not sent again and
        // messages stop being deferred.
        exitMsgId = -1;
    }

    @Override
    public final void exit() {
        machine.logger.d("LorvevelLeaFotaStateMachine", "exit " + stateName);
        // A value of 0 is sent as well; only negative values are skipped. The states use 0 for the
        // move to idle.
        if (exitMsgId >= 0) {
            LorvevelLogger logger = machine.logger;
            LogHelper.appendAndLog(new StringBuilder("sendMessage "), exitMsgId, logger, "LorvevelLeaFotaStateMachine");
            int msgId = exitMsgId;
            Message message = Message.obtain(machine.handler, msgId);
            Handler handler = machine.handler;
            // Without a handler the message is built but never sent.
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
    }
}
