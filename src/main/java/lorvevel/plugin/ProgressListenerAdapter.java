/*
 * Forwards each two-integer callback unchanged, in the same order, to
 * DeviceSession.INSTANCE.onConnectionEvent; it keeps no state.
 */
package lorvevel.plugin;

import app.lorvevel.control.IntPairCallback;
import app.device2.DeviceSession;

public final class ProgressListenerAdapter implements IntPairCallback {
    @Override
    public final void notifyResult(int first, int second) {
        DeviceSession.INSTANCE.onConnectionEvent(first, second);
    }
}
