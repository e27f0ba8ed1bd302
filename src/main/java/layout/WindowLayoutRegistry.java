/*
 * Contract for adding layout-info consumers for a Context with an executor, and for removing them
 * again.
 */
package layout;

import app.io.DirectExecutor;

import windowinfo.LayoutInfoConsumer;

import android.content.Context;

public interface WindowLayoutRegistry {
    void removeListener(LayoutInfoConsumer listener);
    void addListener(Context context, DirectExecutor executor, LayoutInfoConsumer listener);
}
