/*
 * Holds the paused state of ProfileListener.onConnectExisting. resumeWith sends each outcome
 * through invokeSuspend, which stores it, sets the sign bit of state and calls onConnectExisting
 * again with this object and a null list. Nothing shown here writes owner or devices.
 */
package app.bluetooth;

import java.util.List;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class OwnerBContinuation implements Continuation<Object> {
    public final Continuation completion;
    public ProfileListener owner;
    public final ProfileListener outer;
    public List devices;
    public Object result;
    public int state;

    public OwnerBContinuation(ProfileListener owner, Continuation continuation) {
        this.completion = continuation;
        this.outer = owner;
    }

    @Override
    public final CoroutineContext getContext() {
        // The context is taken from completion, so this continuation runs under the caller's
        // context.
        return completion.getContext();
    }

    /**
     * Runs invokeSuspend and passes its outcome, or the exception it threw as a failure, on to
     * completion, unless it suspended again.
     */
    @Override
    public final void resumeWith(Object outcome) {
        Object next;
        try {
            next = invokeSuspend(outcome);
            if (next == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return;
            }
        } catch (Throwable t) {
            next = ResultKt.createFailure(t);
        }
        completion.resumeWith(next);
    }

    public final Object invokeSuspend(Object outcome) {
        result = outcome;
        state |= Integer.MIN_VALUE;
        // The return value of onConnectExisting, which can be the suspended marker, goes straight
        // back to resumeWith.
        return ProfileListener.onConnectExisting(outer, null, this);
    }
}
