package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import java.util.List;
import u2.c_2;

/**
 * Resume frame for LeaSearchController.matchDevice. It saves the device and list being matched
 * across a suspension.
 */
public final class BondedDeviceContinuation extends c_2 {
    public LeaSearchController owner;
    public final LeaSearchController outer;
    public BluetoothDevice device;
    public List devices;
    public Object result;
    public int state;

    public BondedDeviceContinuation(LeaSearchController owner, c_2 continuation) {
        super(continuation);
        this.outer = owner;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        result = outcome;
        // The sign bit marks this call as a resumption, so null arguments are passed and the saved
        // fields are used.
        state |= Integer.MIN_VALUE;
        return LeaSearchController.matchDevice(outer, null, null, this);
    }
}
