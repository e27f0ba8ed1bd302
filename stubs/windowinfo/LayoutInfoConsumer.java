package windowinfo;

/**
 * Stand-in for androidx.core's util.Consumer (androidx core ships only as an AAR), the callback
 * type of the window library's layout listeners. Also the type that window.ContextLayoutListener
 * implements.
 */
public interface LayoutInfoConsumer<T> {
    void accept(T t);
}
