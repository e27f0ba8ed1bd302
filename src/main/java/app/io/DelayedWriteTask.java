/*
 * Carries a task id and payload so that SectionReader.dispatch can hand them to the reader's
 * callback on the reader's executor. run makes one onResult call.
 */
package app.io;

import java.io.Serializable;

public final class DelayedWriteTask implements Runnable {
    public final SectionReader reader;

    public final int taskId;
    public final Serializable payload ;

    public DelayedWriteTask(SectionReader reader, int taskId, Serializable payload) {
        this.reader = reader;
        this.taskId = taskId;
        this.payload = payload;
    }

    @Override
    public final void run() {
        reader.callback.onResult(taskId, payload);
    }
}
