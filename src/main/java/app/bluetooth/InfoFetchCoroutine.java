package app.bluetooth;

import app.device2.DeviceSession;

public final class InfoFetchCoroutine extends u2.i_2 implements A2.p_2 {
    public final B2.v_2 holder;
    public Object lastValue;

    public InfoFetchCoroutine(B2.v_2 holder, s2.f_2 continuation) {
        super(continuation);
        this.holder = holder;
    }

    @Override
    public final s2.f_2 create(Object obj, s2.f_2 continuation) {
        InfoFetchCoroutine coroutine = new InfoFetchCoroutine(holder, continuation);
        // create keeps the emitted string so that invokeSuspend can store it in holder.b.
        coroutine.lastValue = obj;
        return coroutine;
    }

    /**
     * The body runs directly with no suspension, and TRUE is returned whatever the value was.
     */
    @Override
    public final Object invoke(Object p1, Object p2) {
        ((InfoFetchCoroutine) create((String) p1, (s2.f_2) p2)).invokeSuspend(q2.q_2.a);
        return Boolean.TRUE;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        t2.a_2 suspended =
                t2.a_2.COROUTINE_SUSPENDED;
        b0.e.A0(result);
        String value = (String) lastValue;
        // A null emission overwrites any earlier value in holder.
        holder.b = value;
        DeviceSession session =
                DeviceSession.INSTANCE;
        DeviceSession.logMessage("pluginRepo", "startGetInfoAsyncJob get info job process 7");
        return Boolean.TRUE;
    }
}
