/*
 * Holds the paused state of LeaSearchController.matchDevice between resumptions. resumeWith sends
 * each outcome through invokeSuspend, which stores it in result, sets the sign bit of state and
 * calls matchDevice again with this object and two null arguments. Nothing shown here writes
 * owner, device or devices.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import java.util.List;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class BondedDeviceContinuation implements Continuation<Object> {
    public final Continuation completion;
    public LeaSearchController owner;
    public final LeaSearchController outer;
    public BluetoothDevice device;
    public List devices;
    public Object result;
    public int state;

    public BondedDeviceContinuation(LeaSearchController owner, Continuation continuation) {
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
        // OR-ing in Integer.MIN_VALUE sets only the sign bit and keeps the lower bits of state, so
        // setting it again has no further effect.
        state |= Integer.MIN_VALUE;
        return LeaSearchController.matchDevice(outer, null, null, this);
    }
}
