package app.bluetooth;

import app.device2.DeviceSession;
import com.velveza.lorvevel_dellaudio_plugin.Device;

/**
 * Copies the model ID from each received device info into holder.b and returns true every time.
 */
public final class ModelIdUpdater extends u2.i_2 implements A2.p_2 {
    public Object deviceInfo;
    public final B2.v_2 holder;

    public ModelIdUpdater(B2.v_2 holder, s2.f_2 completion) {
        super(completion);
        this.holder = holder;
    }

    @Override
    public final s2.f_2 create(Object value, s2.f_2 completion) {
        // A new instance per call keeps one invocation's deviceInfo out of another.
        ModelIdUpdater c = new ModelIdUpdater(holder, completion);
        c.deviceInfo = value;
        return c;
    }

    @Override
    public final Object invoke(Object info, Object completion) {
        ((ModelIdUpdater) create(info, (s2.f_2) completion)).invokeSuspend(q2.q_2.a);
        return Boolean.TRUE;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        t2.a_2 suspended = t2.a_2.COROUTINE_SUSPENDED;
        b0.e.A0(outcome);
        Device.DeviceInfo info = (Device.DeviceInfo) deviceInfo;
        // A null info leaves the previous value of holder.b unchanged.
        if (info != null) {
            holder.b = info.getModelId();
        }

        DeviceSession.logMessage("pluginRepo", "startGetInfoAsyncJob get info job process 7");
        return Boolean.TRUE;
    }
}
