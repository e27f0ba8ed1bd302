/*
 * Static helper queuing a SurfaceControl transaction to apply alongside the attached surface's
 * next frame draw.
 */
package app.device;

import android.view.AttachedSurfaceControl;
import android.view.SurfaceControl;

public abstract class SurfaceControlUtils {
    public static void applyTransaction(AttachedSurfaceControl attachedSurfaceControl, SurfaceControl.Transaction t) {
        attachedSurfaceControl.applyTransactionOnDraw(t);
    }
}
