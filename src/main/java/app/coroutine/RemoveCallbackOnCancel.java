package app.coroutine;

import A2.l_2;

import B2.s_2;

import app.fota.A2dpStateRunnable;

import q2.q_2;

/**
 * Removes callback from owner's handler when invoked, whatever Throwable it is given.
 */
public final class RemoveCallbackOnCancel extends s_2 implements l_2 {
    public final AncUserTriggerMachine owner;
    public final A2dpStateRunnable callback;

    public RemoveCallbackOnCancel(AncUserTriggerMachine owner, A2dpStateRunnable callback) {
        super(1);
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj) {
        // The Throwable is ignored; every invocation has the same effect.
        Throwable it = (Throwable) obj;
        // Keeps a still-queued callback from running after this fires.
        owner.handler.removeCallbacks(callback);
        return q_2.a;
    }
}
