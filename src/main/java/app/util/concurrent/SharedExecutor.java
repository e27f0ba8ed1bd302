/*
 * A TaskExecutor whose variant 1 uses a plain Object as its lock and creates a four-thread pool
 * with a ListenerRegistry factory. Any other variant uses a new variant-1 instance as its lock.
 */
package app.util.concurrent;

import androidx.arch.core.executor.TaskExecutor;

import java.util.concurrent.Executors;

public final class SharedExecutor extends TaskExecutor {
    public final Object lock;
    public static volatile SharedExecutor instance = null;

    public SharedExecutor(int variant) {
        switch (variant) {
            case 1:
                this.lock = new Object();
                Executors.newFixedThreadPool(4, new ListenerRegistry());
                return;
            default:
                this.lock = new SharedExecutor(1);
                return;
        }
    }
}
