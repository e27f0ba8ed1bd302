/*
 * Sends packets from three priority queues one at a time through host.owner, using three counters
 * to decide which queue is served next. All work happens under lock. scheduleNext polls one packet
 * and adjusts the counters, then sends it. A non-low packet stays as currentTxData and arms a
 * 20-second ScheduleTimeoutTask of kind 0. That task later frees the slot and calls scheduleNext
 * again, while clear() empties everything and restores the starting counters.
 */
package app.gartevik;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import priority.Priority;

public final class GarteVik {

    /**
     * The three queues are polled only inside scheduleNext under lock, and clear() empties them
     * under the same lock.
     */
    public ConcurrentLinkedQueue<TxData> urgentQueue;
    public ConcurrentLinkedQueue<TxData> normalQueue;
    public ConcurrentLinkedQueue<TxData> lowQueue;

    /**
     * Packet sent and still open; while non-null, scheduleNext logs and sends nothing.
     * Low-priority packets are cleared right after sending, so they never stay here.
     */
    public TxData currentTxData;

    public Object lock;
    public Timer timeoutTimer;

    public LorvevelLogger logger;

    public ReceiveCallback host;

    /**
     * credit is the urgent queue's counter, and normalCount and lowCount belong to the other two.
     * clear() sets them to 10, 5 and 1, the same values each takes right after its own queue is
     * served.
     */
    public int credit;
    public int normalCount;
    public int lowCount;

    /**
     * Sends the next queued packet. Each queue's counter grows while it is passed over,
     * so the queue with the highest counter is served next.
     */
    public final void scheduleNext() {
        synchronized (lock) {
            if (currentTxData == null) {
                // Worked trace from clear()'s 10, 5, 1 with all queues busy: urgent wins while
                // credit 10 is at least normalCount, which grows 6, 7, 8, 9, 10, 11 over six
                // urgent sends. The seventh call finds 10 < 11 and sends a normal packet, leaving
                // credit 15, normalCount 5 and lowCount 8.
                if (!urgentQueue.isEmpty() && credit >= normalCount && credit >= lowCount) {
                    currentTxData = urgentQueue.poll();
                    credit = 10;
                    if (!normalQueue.isEmpty()) {
                        normalCount++;
                    }
                    if (!lowQueue.isEmpty()) {
                        lowCount++;
                    }
                } else if (!normalQueue.isEmpty() && (urgentQueue.isEmpty() || normalCount >= credit) && (lowQueue.isEmpty() || normalCount >= lowCount)) {
                    currentTxData = normalQueue.poll();
                    if (!urgentQueue.isEmpty()) {
                        credit += 5;
                    }
                    normalCount = 5;
                    if (!lowQueue.isEmpty()) {
                        lowCount++;
                    }
                } else if (!lowQueue.isEmpty()) {
                    currentTxData = lowQueue.poll();
                    if (!urgentQueue.isEmpty()) {
                        credit += 5;
                    }
                    if (!normalQueue.isEmpty()) {
                        normalCount++;
                    }
                    lowCount = 1;
                }
                if (currentTxData != null) {
                    byte[] sendData = currentTxData.getData();

                    if (sendData != null) {
                        host.owner.send(sendData);

                        Priority pri = currentTxData.getPriority();

                        // A low packet is treated as done once sent: no timer is armed and the
                        // slot is freed at once.
                        if (pri == Priority.Low) {
                            currentTxData = null;
                        } else {
                            if (timeoutTimer != null) {
                                timeoutTimer.cancel();
                            }
                            // The previous Timer is cancelled and replaced, so only the newest
                            // packet's 20-second timeout can fire from here.
                            timeoutTimer = new Timer();
                            timeoutTimer.schedule(new ScheduleTimeoutTask(0, this), 20000);
                        }
                    } else {
                        logger.d("LorvevelGarteVik", "state = txData is null");
                        currentTxData = null;
                    }
                }
                // If nothing is in flight but packets remain (after a low or null-data packet),
                // sending continues on a new GarteVikThread instead of here.
                if (currentTxData == null && (!urgentQueue.isEmpty() || !normalQueue.isEmpty() || !lowQueue.isEmpty())) {
                    Thread nextThread = new GarteVikThread(this);
                    nextThread.start();
                }
            } else {
                logger.d("LorvevelGarteVik", "state = mCurrentTxData is not null");
            }
        }
    }

    /**
     * Restores the starting state; queued and in-flight packets are discarded without any listener
     * being told.
     */
    public final void clear() {
        logger.d("LorvevelGarteVik", "function = clear()");
        synchronized (lock) {
            try {
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                }
                currentTxData = null;
                credit = 10;
                normalCount = 5;
                lowCount = 1;
                urgentQueue.clear();
                normalQueue.clear();
                lowQueue.clear();
            } catch (Exception ex) {
                logger.e(ex);
            }
        }
    }
}
