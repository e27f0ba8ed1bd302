package payload;

/**
 * Base of the payloads a GattTask carries (MtuParams, NotificationParams, WriteParams and the
 * gatt DeviceSession/SessionBase); kind is the payload kind the creator passes.
 */
public abstract class TaskPayload {
    public final int kind;

    protected TaskPayload(int kind) {
        this.kind = kind;
    }
}
