package app.insets;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

import org.jetbrains.annotations.NotNull;

import y.J_2;

public final class WindowInsetsReader {
    public static final WindowInsetsReader instance = new WindowInsetsReader();

    @NotNull
    public final J_2 getInsets(@NotNull Context context) {
        B2.r_2.e(context, "context");
        // getCurrentWindowMetrics needs Android API 30 or later. This reads the insets of the
        // context's current window.
        WindowInsets windowInsets = context.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets();
        B2.r_2.d(windowInsets, "context.getSystemService\u2026indowMetrics.windowInsets");
        return J_2.b(windowInsets, null);
    }
}
