package statemachine;

import java.util.Vector;

/**
 * The last maxSize messages the machine processed, oldest overwritten first; count is the total
 * ever recorded.
 */
public final class LogRecords {
    public Vector<String> records;
    public int maxSize;
    public int oldestIndex;
    public int count;

    public synchronized void add(String record) {
        count++;
        if (records.size() < maxSize) {
            records.add(record);
        } else {
            records.set(oldestIndex, record);
            oldestIndex = (oldestIndex + 1) % maxSize;
        }
    }
}
