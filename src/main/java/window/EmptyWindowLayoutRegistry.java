/*
 * Registry for when no window layout source exists: each added consumer at once gets one layout
 * with an empty feature list and no later updates.
 */
package window;

import windowinfo.FileSizeStage;

import windowinfo.LayoutInfoConsumer;

import android.content.Context;

import app.io.DirectExecutor;

import kotlin.collections.CollectionsKt;

import layout.WindowLayoutRegistry;

public final class EmptyWindowLayoutRegistry implements WindowLayoutRegistry {
    // Nothing is ever registered, so there is nothing to remove.
    @Override
    public void removeListener(LayoutInfoConsumer listener) {
    }

    @Override
    public void addListener(Context context, DirectExecutor executor, LayoutInfoConsumer listener) {
        // The context and executor are ignored.
        listener.accept(new FileSizeStage(CollectionsKt.emptyList()));
    }
}
