package lorvevel.gatt;

import shared.DualSharedPrefs;

public abstract class SessionBase extends DualSharedPrefs {

    /**
     * Subclasses always pass session type 0 to DualSharedPrefs.
     */
    protected SessionBase() {
        super(0);
    }
}
