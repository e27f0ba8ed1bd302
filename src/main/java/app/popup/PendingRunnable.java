package app.popup;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * The two delayed steps of a ForwardingListener gesture. Kind 0 runs after the tap timeout and
 * keeps the anchor's parent from taking the gesture; kind 1 runs after the long-press timeout and
 * opens the popup and starts forwarding, unless the anchor handles long presses itself.
 */
public final class PendingRunnable implements Runnable {
    public final ForwardingListener listener;
    public final int kind;

    public PendingRunnable(ForwardingListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ViewParent parent = listener.anchorView.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return;
            default:
                listener.cancelPendingRunnables();
                View anchor = listener.anchorView;
                // A disabled anchor, or one with its own long-press handling, keeps the gesture.
                if (!anchor.isEnabled() || anchor.isLongClickable()) {
                    return;
                }
                if (!listener.tryShowPopup()) {
                    return;
                }
                anchor.getParent().requestDisallowInterceptTouchEvent(true);
                // Action 3 is CANCEL: the anchor's own gesture ends here.
                long now = SystemClock.uptimeMillis();
                MotionEvent cancel = MotionEvent.obtain(now, now, 3, 0.0f, 0.0f, 0);
                anchor.onTouchEvent(cancel);
                cancel.recycle();
                listener.forwarding = true;
        }
    }
}
