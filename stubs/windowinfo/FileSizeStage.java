package windowinfo;

import java.util.List;

/**
 * Stand-in for androidx.window's layout.WindowLayoutInfo (androidx window ships only as an AAR):
 * the display features of a window, as the library hands them to its layout listeners.
 */
public final class FileSizeStage {
    public final List<?> displayFeatures;

    public FileSizeStage(List<?> displayFeatures) {
        this.displayFeatures = displayFeatures;
    }
}
