/*
 * Serves as a per-item callback for the info job. Each invoke builds a fresh instance bound to the
 * received value, runs its body at once, writes the model ID into the shared holder and logs
 * progress.
 */
package app.bluetooth;

import app.device2.DeviceSession;
import com.velveza.lorvevel_dellaudio_plugin.Device$DeviceInfo;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

/**
 * Copies the model ID from each received device info into holder.element and returns true every time.
 */
public final class ModelIdUpdater implements Function2<Object, Object, Object> {
    public Object deviceInfo;
    /**
     * The caller creates this Ref.ObjectRef, and every instance made by create writes to the same
     * one, so the last non-null info's model ID is the value kept.
     */
    public final Ref.ObjectRef holder;

    /**
     * The completion argument is not stored.
     */
    public ModelIdUpdater(Ref.ObjectRef holder, Continuation completion) {
        this.holder = holder;
    }

    public final ModelIdUpdater create(Object value, Continuation completion) {
        ModelIdUpdater c = new ModelIdUpdater(holder, completion);
        c.deviceInfo = value;
        return c;
    }

    @Override
    public final Object invoke(Object info, Object completion) {
        // The value returned by invokeSuspend is discarded, and a fresh instance is used for each
        // call, so the deviceInfo of one call never leaks into the next.
        create(info, (Continuation) completion).invokeSuspend(Unit.INSTANCE);
        return Boolean.TRUE;
    }

    public final Object invokeSuspend(Object outcome) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // The outcome is rethrown if it is a failure, before deviceInfo is read. invoke always
        // passes Unit, which does not throw.
        ResultKt.throwOnFailure(outcome);
        Device$DeviceInfo info = (Device$DeviceInfo) deviceInfo;
        // A null info leaves the previous value of holder.element unchanged.
        if (info != null) {
            holder.element = info.getModelId();
        }

        DeviceSession.logMessage("pluginRepo", "startGetInfoAsyncJob get info job process 7");
        return Boolean.TRUE;
    }
}
