package app.bluetooth;

import com.velveza.lorvevel_dellaudio_plugin.LeaResultBuilder;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class ConnectContinuation implements Continuation<Object> {
    public final Continuation completion;
    public final LeaSearchController owner;
    public LeaSearchController device;
    public LeaResultBuilder result;
    public int savedInt;
    public int label;
    public Object value;

    public ConnectContinuation(LeaSearchController this$0, Continuation completion) {
        this.completion = completion;
        owner = this$0;
    }

    @Override
    public final CoroutineContext getContext() {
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

    public final Object invokeSuspend(Object result) {
        value = result;
        // The sign bit of label flags a resumption. continueSearch gets this same object back, so
        // its saved fields carry over.
        label |= Integer.MIN_VALUE;
        return owner.continueSearch(0, null, this);
    }
}
