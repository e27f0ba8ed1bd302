/*
 * Keeps one ContextLayoutListener per Context, shared by all consumers added for it, on top of the
 * extensions WindowLayoutComponent. For an Activity, the first consumer causes the listener to be
 * registered through the bridge. The bridge returns a ReflectedCall that is kept per listener and
 * invoked later to unregister. Other contexts get a single empty layout instead. The maps from
 * consumer to Context, Context to listener and listener to registration all change together under
 * one lock. When the last consumer of a Context is removed, its listener and registration are
 * dropped and the stored call is invoked.
 */
package window;

import kotlin.jvm.internal.Reflection;

import windowinfo.LayoutInfoConsumer;

import android.app.Activity;
import android.content.Context;

import androidx.window.extensions.layout.WindowLayoutComponent;
import androidx.window.extensions.layout.WindowLayoutInfo;

import app.io.DirectExecutor;

import app.calderia.ReflectedCall;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.collections.CollectionsKt;

import layout.WindowLayoutRegistry;

import bridge.ListenerRegistry;

public final class WindowLayoutManager implements WindowLayoutRegistry {
    /**
     * Holds, for each listener, the call that undoes its registration; listeners for non-Activity
     * contexts have no entry.
     */
    public final LinkedHashMap<ContextLayoutListener, ReflectedCall> adapterToRegistration;
    public final LinkedHashMap<Context, ContextLayoutListener> contextToAdapter;
    public final ListenerRegistry extensionsBridge;
    public final LinkedHashMap<LayoutInfoConsumer, Context> listenerToContext;
    public final ReentrantLock lock;
    public final WindowLayoutComponent windowLayoutComponent;

    public WindowLayoutManager(WindowLayoutComponent windowLayoutComponent, ListenerRegistry extensionsBridge) {
        this.windowLayoutComponent = windowLayoutComponent;
        this.extensionsBridge = extensionsBridge;
        this.lock = new ReentrantLock();
        this.contextToAdapter = new LinkedHashMap<>();
        this.listenerToContext = new LinkedHashMap<>();
        this.adapterToRegistration = new LinkedHashMap<>();
    }

    @Override
    public final void removeListener(LayoutInfoConsumer listener) {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            Context context = this.listenerToContext.get(listener);
            // A consumer that was never added is ignored, and the lock is released before
            // returning.
            if (context == null) {
                reentrantLock.unlock();
                return;
            }
            ContextLayoutListener contextLayoutListener = this.contextToAdapter.get(context);
            if (contextLayoutListener != null) {
                contextLayoutListener.removeListener(listener);
                this.listenerToContext.remove(listener);
                // The registration is undone only when the Context has no consumers left.
                if (contextLayoutListener.listeners.isEmpty()) {
                    this.contextToAdapter.remove(context);
                    ReflectedCall registration = this.adapterToRegistration.remove(contextLayoutListener);
                    // Null when the Context was not an Activity, since nothing was registered for
                    // it.
                    if (registration != null) {
                        // Unregisters the consumer from the extensions component.
                        registration.method.invoke(registration.target, new Object[]{registration.arg});
                    }
                }
            }
            reentrantLock.unlock();
        } catch (Throwable th) {
            reentrantLock.unlock();
            // The lock is released before any exception leaves, and rethrow passes it on
            // unwrapped.
            throw rethrow(th);
        }
    }

    @Override
    public void addListener(Context context, DirectExecutor executor, LayoutInfoConsumer listener) {
        // The executor argument is not used.
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            ContextLayoutListener contextLayoutListener = this.contextToAdapter.get(context);
            Map<LayoutInfoConsumer, Context> map = this.listenerToContext;
            // For a repeat Context the consumer is only added, and it gets the stored layout at
            // once if one exists.
            if (contextLayoutListener != null) {
                contextLayoutListener.addListener(listener);
                map.put(listener, context);
            }
            if (contextLayoutListener == null) {
                ContextLayoutListener contextLayoutListener2 = new ContextLayoutListener(context);
                this.contextToAdapter.put(context, contextLayoutListener2);
                map.put(listener, context);
                contextLayoutListener2.addListener(listener);
                // Only an Activity is registered, through the bridge, with the WindowLayoutInfo
                // class and an adapter that forwards to this listener.
                if (context instanceof Activity) {
                    ReflectedCall register = this.extensionsBridge.register(this.windowLayoutComponent, Reflection.getOrCreateKotlinClass(WindowLayoutInfo.class), (Activity) context, new LayoutInfoConsumerAdapter(contextLayoutListener2));
                    this.adapterToRegistration.put(contextLayoutListener2, register);
                } else {
                    // Other contexts get one update with an empty feature list, stored as
                    // lastLayout. The consumer just added receives it, later consumers get it
                    // replayed, and no further updates come.
                    contextLayoutListener2.updateLayout(new WindowLayoutInfo(CollectionsKt.emptyList()));
                }
            }
            reentrantLock.unlock();
        } catch (Throwable th) {
            reentrantLock.unlock();
            throw th;
        }
    }

    // Rethrows any throwable, checked ones from the reflective call included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable passes through unchanged; the
        // RuntimeException return type only lets callers write throw rethrow(th).
        throw (T) thrown;
    }
}
