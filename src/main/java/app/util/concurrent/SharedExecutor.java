package app.util.concurrent;

import androidx.arch.core.executor.TaskExecutor;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class SharedExecutor extends TaskExecutor {
    public final Object lock;
    public static volatile SharedExecutor instance = null;

    /**
     * Variant 1 uses a plain Object as the lock. Any other variant uses a new variant-1 instance
     * as its lock.
     */
    public SharedExecutor(int variant) {
        switch (variant) {
            case 1:
                this.lock = new Object();
                // Disk IO threads are named arch_disk_io_0, arch_disk_io_1, ...
                AtomicInteger threadId = new AtomicInteger(0);
                Executors.newFixedThreadPool(4, runnable -> {
                    Thread thread = new Thread(runnable);
                    thread.setName(String.format("arch_disk_io_%d", threadId.getAndIncrement()));
                    return thread;
                });
                return;
            default:
                this.lock = new SharedExecutor(1);
                return;
        }
    }
}
