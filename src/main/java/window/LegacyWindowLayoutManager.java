/*
 * Shares one ContextLayoutListener per Context among all consumers added for it, and registers
 * that listener with the WindowLayoutComponent only for the first consumer. Two maps, consumer to
 * Context and Context to listener, are changed together under one lock. When the last consumer of
 * a Context is removed, its listener leaves the map and is unregistered from the component.
 */
package window;

import windowinfo.LayoutInfoConsumer;

import android.content.Context;

import androidx.window.extensions.layout.WindowLayoutComponent;

import app.io.DirectExecutor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import layout.WindowLayoutRegistry;

public final class LegacyWindowLayoutManager implements WindowLayoutRegistry {
    public final LinkedHashMap<Context, ContextLayoutListener> contextToAdapter;
    public final LinkedHashMap<LayoutInfoConsumer, Context> listenerToContext;
    public final ReentrantLock lock;
    public final WindowLayoutComponent windowLayoutComponent;

    public LegacyWindowLayoutManager(WindowLayoutComponent windowLayoutComponent2) {
        this.windowLayoutComponent = windowLayoutComponent2;
        this.lock = new ReentrantLock();
        this.contextToAdapter = new LinkedHashMap<>();
        this.listenerToContext = new LinkedHashMap<>();
    }

    @Override
    public final void removeListener(LayoutInfoConsumer listener) {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            Context context = this.listenerToContext.get(listener);
            // A consumer that was never added is ignored. This path unlocks before returning, and
            // the catch unlocks on any exception.
            if (context == null) {
                reentrantLock.unlock();
                return;
            }
            ContextLayoutListener contextLayoutListener = this.contextToAdapter.get(context);
            if (contextLayoutListener != null) {
                contextLayoutListener.removeListener(listener);
                this.listenerToContext.remove(listener);
                // Unregistering only when no consumers remain keeps one component registration per
                // Context.
                if (contextLayoutListener.hasNoListeners()) {
                    this.contextToAdapter.remove(context);
                    this.windowLayoutComponent.removeWindowLayoutInfoListener(contextLayoutListener);
                }
            }
            reentrantLock.unlock();
        } catch (Throwable th) {
            reentrantLock.unlock();
            throw th;
        }
    }

    @Override
    public void addListener(Context context, DirectExecutor executor, LayoutInfoConsumer listener) {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            ContextLayoutListener contextLayoutListener = this.contextToAdapter.get(context);
            Map<LayoutInfoConsumer, Context> map = this.listenerToContext;
            // For a known Context the consumer is only added, and it gets the latest stored layout
            // at once if one exists.
            if (contextLayoutListener != null) {
                contextLayoutListener.addListener(listener);
                map.put(listener, context);
            }
            // For the first consumer of a Context, the listener is created, mapped, given the
            // consumer and then registered with the component. The executor argument is not used.
            if (contextLayoutListener == null) {
                ContextLayoutListener contextLayoutListener2 = new ContextLayoutListener(context);
                this.contextToAdapter.put(context, contextLayoutListener2);
                map.put(listener, context);
                contextLayoutListener2.addListener(listener);
                this.windowLayoutComponent.addWindowLayoutInfoListener(context, contextLayoutListener2);
            }
            reentrantLock.unlock();
        } catch (Throwable th) {
            reentrantLock.unlock();
            throw th;
        }
    }
}
