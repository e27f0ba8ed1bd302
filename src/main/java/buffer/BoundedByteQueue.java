package buffer;

import java.util.LinkedList;

/**
 * First-in first-out queue of byte arrays that holds at most capacity entries. add throws when the
 * queue is full; the callers log that and drop the entry. Not synchronized: callers lock the queue.
 */
public final class BoundedByteQueue {
    public final int capacity;
    public final LinkedList<byte[]> entries = new LinkedList<>();

    public BoundedByteQueue(int capacity) {
        this.capacity = capacity;
    }

    public void add(byte[] data) {
        if (entries.size() >= capacity) {
            throw new IllegalStateException("queue is full: " + capacity);
        }
        entries.add(data);
    }

    public byte[] get(int index) {
        return entries.get(index);
    }

    public byte[] remove(int index) {
        return entries.remove(index);
    }

    public int size() {
        return entries.size();
    }
}
