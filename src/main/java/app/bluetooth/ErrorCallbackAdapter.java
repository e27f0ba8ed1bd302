package app.bluetooth;

import app.lorvevel.control.IntPairCallback;
import app.device2.DeviceSession;

public final class ErrorCallbackAdapter implements IntPairCallback {
    public final K2.r_2 callback;

    public ErrorCallbackAdapter(K2.r_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void notifyResult(int errorCode, int status) {
        DeviceSession.INSTANCE.onConnectionEvent(errorCode, status);
        // Every result goes to DeviceSession. Only error code 1012 is also passed on to callback.
        if (errorCode == 1012) {
            Integer valueOf = errorCode;
            ((K2.q_2) callback).d(valueOf);
        }
    }
}
