package androidx.arch.core.executor;

/**
 * Stand-in for androidx.arch.core's executor.TaskExecutor (arch core ships only as an AAR): the
 * base of app.util.concurrent.SharedExecutor. The shrunk subclass overrides none of its methods,
 * so none are written here.
 */
public abstract class TaskExecutor {
}
