package gesture;

/**
 * One key map entry: a gesture id and the id of the action it triggers.
 */
public final class GestureEntry {
    public int gestureId;
    public int actionId;

    public GestureEntry() {
    }

    public GestureEntry(int gestureId, int actionId) {
        this.gestureId = gestureId;
        this.actionId = actionId;
    }
}
