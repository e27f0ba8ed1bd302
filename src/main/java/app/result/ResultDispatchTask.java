package app.result;

import callback.ResultCallback;
import bridge.PluginChannel;

import kotlin.jvm.internal.Intrinsics;

public final class ResultDispatchTask implements Runnable {
    public final int mode;
    public final PendingResult owner;

    public ResultDispatchTask(PendingResult owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Mode 0 reports "Serialization error" to the callback and sends nothing else. Any other
        // mode sends the payload over the method channel.
        switch (mode) {
            case 0: {
                PendingResult pending = owner;
                // Any exception from the callback is swallowed, so reporting a failure can never
                // throw in turn.
                try {
                    ResultCallback callback = pending.callback;
                    if (callback != null) {
                        callback.error("Serialization error", null, null);
                    }
                } catch (Exception _caught) {
                }
                break;
            }
            default: {
                PendingResult pending = owner;
                // attach must have set methodChannel and methodName before a non-zero mode runs. A
                // null in either ends in a thrown exception, not a send.
                PluginChannel methodChannel = pending.methodChannel;
                if (methodChannel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mMethodChannel");
                    throw null;
                }
                String methodName = pending.methodName;
                if (methodName == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mMethodName");
                    throw null;
                }
                methodChannel.invokeMethod(methodName, pending.payload, null);
                break;
            }
        }
    }
}
