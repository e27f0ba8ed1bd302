package app.bluetooth;

import app.device2.DeviceSession;
import kotlin.collections.AbstractList;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;
import kotlinx.coroutines.CoroutineScope;

public final class PpidParseCoroutine implements Function2<Object, Object, Object> {
    public final byte[] ppidBytes;
    public final Ref.ObjectRef holder;

    public PpidParseCoroutine(byte[] bArr, Ref.ObjectRef deviceInfoHolder, Continuation continuation) {
        ppidBytes = bArr;
        holder = deviceInfoHolder;
    }

    public final PpidParseCoroutine create(Object obj, Continuation continuation) {
        return new PpidParseCoroutine(ppidBytes, holder, continuation);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        PpidParseCoroutine coroutine = create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    public final Object invokeSuspend(Object result) {
        Object suspended =
            IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        try {
            DeviceSession session =
                DeviceSession.INSTANCE;
            byte[] bArr = ppidBytes;
            Integer num = null;
            if (bArr != null) {
                int length = bArr.length;
                num = new Integer(length);
            }
            // A null array logs as "null" and leaves holder unchanged.
            DeviceSession.logMessage("RxBluetooth", "get ppid length " + num + " ");
            // The ppid is the payload without its first and last byte.
            if (bArr != null && bArr.length != 0) {
                int length2 = bArr.length;
                // Example: a 5-byte array decodes indices 1 to 3. A 2-byte array gives an empty
                // string. A 1-byte array fails this check because start 1 exceeds end 0; the
                // exception is caught and logged, and holder is left unchanged.
                AbstractList.Companion.checkBoundsIndexes$kotlin_stdlib(1, length2 - 1, bArr.length);
                String str = new String(bArr, 1, length2 - 2, Charsets.UTF_8);
                holder.element = str;
            }
        } catch (Exception exception) {
            DeviceSession session2 =
                DeviceSession.INSTANCE;
            DeviceSession.logMessage("RxBluetooth", "get ppid failed exception " + exception);
        }
        return Unit.INSTANCE;
    }
}
