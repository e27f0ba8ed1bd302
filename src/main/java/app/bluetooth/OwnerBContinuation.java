package app.bluetooth;

import java.util.List;
import u2.c_2;

/**
 * Resume frame for ProfileListener.onConnectExisting. The saved fields carry its state between
 * suspensions.
 */
public final class OwnerBContinuation extends c_2 {
    public ProfileListener owner;
    public final ProfileListener outer;
    public List devices;
    public Object result;
    public int state;

    public OwnerBContinuation(ProfileListener owner, c_2 continuation) {
        super(continuation);
        this.outer = owner;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        result = outcome;
        // The sign bit marks this call as a resumption rather than a fresh call.
        state |= Integer.MIN_VALUE;
        return ProfileListener.onConnectExisting(outer, null, this);
    }
}
