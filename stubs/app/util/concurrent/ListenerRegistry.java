package app.util.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the thread factory of androidx.arch.core's DefaultTaskExecutor (arch core ships only
 * as an AAR), which app.util.concurrent.SharedExecutor hands its disk IO pool: threads named
 * arch_disk_io_0, arch_disk_io_1, ...
 */
public final class ListenerRegistry implements ThreadFactory {
    private final AtomicInteger threadId = new AtomicInteger(0);

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setName(String.format("arch_disk_io_%d", threadId.getAndIncrement()));
        return thread;
    }
}
