/*
 * Fans one window's layout updates out to many consumers and replays the latest update to
 * consumers that join late. Incoming WindowLayoutInfo, through accept or updateLayout, is turned
 * into a FileSizeStage by PostActionRunnable.computeLayout. The result is stored as lastLayout and
 * passed to every registered consumer. addListener gives a new consumer the stored layout before
 * adding it, so the consumer does not wait for the next change. One lock guards lastLayout and the
 * consumer set in updateLayout, addListener and removeListener.
 */
package window;

import kotlin.jvm.internal.Intrinsics;

import windowinfo.LayoutInfoConsumer;
import windowinfo.FileSizeStage;

import android.content.Context;

import androidx.window.extensions.core.util.function.Consumer;
import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.LinkedHashSet;
import java.util.concurrent.locks.ReentrantLock;

public final class ContextLayoutListener implements LayoutInfoConsumer, Consumer {
    public final Context context;
    public FileSizeStage lastLayout;
    public final ReentrantLock lock;
    /**
     * Keeps insertion order, and a consumer added twice is kept only once.
     */
    public final LinkedHashSet<LayoutInfoConsumer> listeners;

    public ContextLayoutListener(Context context2) {
        this.context = context2;
        this.lock = new ReentrantLock();
        this.listeners = new LinkedHashSet<>();
    }

    public final void updateLayout(WindowLayoutInfo value) {
        Intrinsics.checkNotNullParameter(value, "value");
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            FileSizeStage computeLayout = PostActionRunnable.computeLayout(this.context, value);
            this.lastLayout = computeLayout;
            // Delivery runs under the lock, so adds and removes from other threads cannot run in
            // the middle of the loop.
            for (LayoutInfoConsumer accept : this.listeners) {
                accept.accept(computeLayout);
            }
        } finally {
            reentrantLock.unlock();
        }
    }

    @Override
    public void accept(Object obj) {
        // Entry point for the extensions component; the cast fails for anything other than
        // WindowLayoutInfo.
        updateLayout((WindowLayoutInfo) obj);
    }

    public final void addListener(LayoutInfoConsumer listener) {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            FileSizeStage fileSizeStage = this.lastLayout;
            if (fileSizeStage != null) {
                listener.accept(fileSizeStage);
            }
            this.listeners.add(listener);
        } finally {
            reentrantLock.unlock();
        }
    }

    /**
     * Unlike the other methods, this takes no lock.
     */
    public final boolean hasNoListeners() {
        return this.listeners.isEmpty();
    }

    public final void removeListener(LayoutInfoConsumer listener) {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            this.listeners.remove(listener);
        } finally {
            reentrantLock.unlock();
        }
    }
}
