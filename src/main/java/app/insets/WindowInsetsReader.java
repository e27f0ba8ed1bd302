package app.insets;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class WindowInsetsReader {
    public static final WindowInsetsReader instance = new WindowInsetsReader();

    @NotNull
    public final WindowInsets getInsets(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // getCurrentWindowMetrics needs Android API 30 or later. This reads the insets of the
        // context's current window.
        WindowInsets windowInsets = context.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets();
        Intrinsics.checkNotNullExpressionValue(windowInsets, "context.getSystemService\u2026indowMetrics.windowInsets");
        return windowInsets;
    }
}
