package window;

import android.content.Context;

import androidx.window.extensions.layout.WindowLayoutInfo;

import windowinfo.FileSizeStage;

/**
 * Stand-in for androidx.window's ExtensionsWindowLayoutInfoAdapter.translate (androidx window
 * ships only as an AAR): turns the vendor's layout into the library's. The library also checks
 * each fold against the window bounds; this stand-in carries the features over as reported.
 */
public final class PostActionRunnable {
    private PostActionRunnable() {
    }

    public static FileSizeStage computeLayout(Context context, WindowLayoutInfo info) {
        return new FileSizeStage(info.getDisplayFeatures());
    }
}
