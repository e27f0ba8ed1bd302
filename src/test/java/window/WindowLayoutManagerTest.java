package window;

import android.app.Activity;
import android.content.Context;

import androidx.window.extensions.core.util.function.Consumer;
import androidx.window.extensions.layout.WindowLayoutComponent;
import androidx.window.extensions.layout.WindowLayoutInfo;

import app.io.DirectExecutor;
import bridge.ListenerRegistry;
import windowinfo.FileSizeStage;
import windowinfo.LayoutInfoConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WindowLayoutManagerTest {
    /** A vendor layout component that reports one fold to each listener as it is added. */
    public static final class Component implements WindowLayoutComponent {
        final List<Object> listeners = new ArrayList<>();

        @Override
        public void addWindowLayoutInfoListener(Activity activity, java.util.function.Consumer<WindowLayoutInfo> consumer) {
            listeners.add(consumer);
            consumer.accept(new WindowLayoutInfo(List.of("fold")));
        }

        @Override
        public void removeWindowLayoutInfoListener(java.util.function.Consumer<WindowLayoutInfo> consumer) {
            listeners.remove(consumer);
        }

        @Override
        public void addWindowLayoutInfoListener(Context context, Consumer<WindowLayoutInfo> consumer) {
        }

        @Override
        public void removeWindowLayoutInfoListener(Consumer<WindowLayoutInfo> consumer) {
        }
    }

    /** The registration kept for an Activity (method, target, argument) undoes it on removal. */
    @Test
    public void activityConsumerGetsTheLayoutAndIsUnregisteredOnRemoval() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Component component = new Component();
        WindowLayoutManager manager = new WindowLayoutManager(component, new ListenerRegistry(Component.class.getClassLoader()));
        List<Object> features = new ArrayList<>();
        LayoutInfoConsumer<FileSizeStage> consumer = info -> features.addAll(info.displayFeatures);
        manager.addListener(activity, new DirectExecutor(), consumer);
        assertEquals(1, component.listeners.size());
        manager.removeListener(consumer);
        assertEquals(List.of("fold"), features);
        assertEquals(0, component.listeners.size());
    }
}
