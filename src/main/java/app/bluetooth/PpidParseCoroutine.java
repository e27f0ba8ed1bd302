package app.bluetooth;

import app.device2.DeviceSession;
import kotlin.collections.AbstractList;

public final class PpidParseCoroutine extends u2.i_2 implements A2.p_2 {
    public final byte[] ppidBytes;
    public final B2.v_2 holder;

    public PpidParseCoroutine(byte[] bArr, B2.v_2 deviceInfoHolder, s2.f_2 continuation) {
        super(continuation);
        ppidBytes = bArr;
        holder = deviceInfoHolder;
    }

    @Override
    public final s2.f_2 create(Object obj, s2.f_2 continuation) {
        return new PpidParseCoroutine(ppidBytes, holder, continuation);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        PpidParseCoroutine coroutine = (PpidParseCoroutine) create((I2.u_2) p1, (s2.f_2) p2);
        q2.q_2 unit = q2.q_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        t2.a_2 suspended =
            t2.a_2.COROUTINE_SUSPENDED;
        b0.e.A0(result);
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
                String str = new String(bArr, 1, length2 - 2, G2.a_2.a);
                holder.b = str;
            }
        } catch (Exception exception) {
            DeviceSession session2 =
                DeviceSession.INSTANCE;
            DeviceSession.logMessage("RxBluetooth", "get ppid failed exception " + exception);
        }
        return q2.q_2.a;
    }
}
