package androidx.window.extensions.layout;

import android.app.Activity;
import android.content.Context;

import androidx.window.extensions.core.util.function.Consumer;

/**
 * Stand-in for androidx.window.extensions' WindowLayoutComponent, supplied by the device at run
 * time. The Activity / java.util.function.Consumer pair is the older form that the window
 * library reaches by reflection (bridge.ListenerRegistry); the Context / Consumer pair is called
 * directly.
 */
public interface WindowLayoutComponent {
    void addWindowLayoutInfoListener(Activity activity, java.util.function.Consumer<WindowLayoutInfo> consumer);

    void removeWindowLayoutInfoListener(java.util.function.Consumer<WindowLayoutInfo> consumer);

    void addWindowLayoutInfoListener(Context context, Consumer<WindowLayoutInfo> consumer);

    void removeWindowLayoutInfoListener(Consumer<WindowLayoutInfo> consumer);
}
