/*
 * Kotlin one-argument function that, each time it is invoked, removes callback from owner.handler
 * so that queued Runnable no longer runs; its argument is cast to Throwable but otherwise ignored.
 */
package app.coroutine;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

public final class RemoveCallbackOnCancel extends Lambda implements Function1 {
    public final AncUserTriggerMachine owner;
    public final Runnable callback;

    public RemoveCallbackOnCancel(AncUserTriggerMachine owner, Runnable callback) {
        // Arity 1 matches Function1's single argument.
        super(1);
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj) {
        Throwable it = (Throwable) obj;
        owner.handler.removeCallbacks(callback);
        return Unit.INSTANCE;
    }
}
