package androidx.window.extensions.layout;

import java.util.List;

/**
 * Stand-in for androidx.window.extensions' WindowLayoutInfo, supplied by the device at run time:
 * the display features (folds, hinges) of a window as the vendor reports them.
 */
public class WindowLayoutInfo {
    private final List<?> displayFeatures;

    public WindowLayoutInfo(List<?> displayFeatures) {
        this.displayFeatures = displayFeatures;
    }

    public List<?> getDisplayFeatures() {
        return displayFeatures;
    }
}
