package dispatch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;

/**
 * Runs posted blocks off the main thread, on at most the given number of threads.
 */
public final class Dispatcher {
    private final ExecutorService executor;

    public Dispatcher(int threads) {
        executor = Executors.newFixedThreadPool(threads, runnable -> {
            Thread thread = new Thread(runnable, "Dispatcher");
            thread.setDaemon(true);
            return thread;
        });
    }

    public void post(Function0<?> block) {
        executor.execute(block::invoke);
    }
}
