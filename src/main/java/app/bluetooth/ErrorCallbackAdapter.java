package app.bluetooth;

import app.lorvevel.control.IntPairCallback;
import app.device2.DeviceSession;
import kotlinx.coroutines.channels.ChannelsKt;
import kotlinx.coroutines.channels.ProducerScope;

public final class ErrorCallbackAdapter implements IntPairCallback {
    public final ProducerScope callback;

    public ErrorCallbackAdapter(ProducerScope callback) {
        this.callback = callback;
    }

    @Override
    public final void notifyResult(int errorCode, int status) {
        DeviceSession.INSTANCE.onConnectionEvent(errorCode, status);
        // Every result goes to DeviceSession. Only error code 1012 is also passed on to callback.
        if (errorCode == 1012) {
            Integer valueOf = errorCode;
            ChannelsKt.trySendBlocking(callback, valueOf);
        }
    }
}
