package app.bluetooth;

import app.device2.DeviceSession;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

public final class InfoFetchCoroutine implements Function2<Object, Object, Object> {
    public final Ref.ObjectRef holder;
    public Object lastValue;

    public InfoFetchCoroutine(Ref.ObjectRef holder, Continuation continuation) {
        this.holder = holder;
    }

    public final InfoFetchCoroutine create(Object obj, Continuation continuation) {
        InfoFetchCoroutine coroutine = new InfoFetchCoroutine(holder, continuation);
        // create keeps the emitted string so that invokeSuspend can store it in holder.element.
        coroutine.lastValue = obj;
        return coroutine;
    }

    /**
     * The body runs directly with no suspension, and TRUE is returned whatever the value was.
     */
    @Override
    public final Object invoke(Object p1, Object p2) {
        create((String) p1, (Continuation) p2).invokeSuspend(Unit.INSTANCE);
        return Boolean.TRUE;
    }

    public final Object invokeSuspend(Object result) {
        Object suspended =
                IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        String value = (String) lastValue;
        // A null emission overwrites any earlier value in holder.
        holder.element = value;
        DeviceSession session =
                DeviceSession.INSTANCE;
        DeviceSession.logMessage("pluginRepo", "startGetInfoAsyncJob get info job process 7");
        return Boolean.TRUE;
    }
}
