package androidx.window.extensions.core.util.function;

/**
 * Stand-in for androidx.window.extensions.core's Consumer, supplied by the device at run time.
 */
public interface Consumer<T> {
    void accept(T t);
}
