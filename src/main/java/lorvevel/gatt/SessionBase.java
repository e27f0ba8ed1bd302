package lorvevel.gatt;

import payload.TaskPayload;

public abstract class SessionBase extends TaskPayload {

    /**
     * Subclasses always pass session type 0 to TaskPayload.
     */
    protected SessionBase() {
        super(0);
    }
}
