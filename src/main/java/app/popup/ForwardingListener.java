/*
 * Turns a drag that starts on an anchor view into touches for a popup list: once the finger leaves
 * the anchor's bounds plus the touch slop, it opens a popup and then forwards each later event to
 * that popup's list view. onTouch runs as a small state machine over the forwarding flag, posting
 * two delayed runnables on press and cancelling them on release or exit. The source type picks how
 * getPopup and tryShowPopup reach the popup, either through an action menu item view's callback
 * and invoker or through an overflow button's presenter.
 */
package app.popup;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.view.menu.ActionMenuItemView;

import app.widget.DropDownListView;
import app.widget.OverflowButton;
import app.widget.OverflowPresenter;
import app.popup.PendingRunnable;
import app.widget.PresenterPopupCallback;

/**
 * 長押し
 */
public final class ForwardingListener implements View.OnTouchListener, View.OnAttachStateChangeListener {
    /**
     * View whose touches are watched; its bounds, screen position and message queue are used
     * throughout, and it receives the synthetic cancel event.
     */
    public final View anchorView;
    /**
     * Two-element scratch buffer for getLocationOnScreen, reused on each forwarded event instead
     * of allocating a new array.
     */
    public final int[] tmpLocation;
    public final int tapTimeout;
    public final int longPressTimeout;
    public final float touchSlop;
    /**
     * Either the ActionMenuItemView or the first OverflowButton; it is cast back according to
     * sourceType, so the two must always be set together.
     */
    public View sourceObject;
    public PendingRunnable tapTimeoutRunnable;
    public PendingRunnable longPressRunnable;
    /**
     * True while events are being forwarded; set from the result of each onTouch call and cleared
     * on detach.
     */
    public boolean forwarding;
    /**
     * Pointer id captured on press and set to -1 on detach; move events look up this pointer, and
     * the list view receives this id with each forwarded event.
     */
    public int activePointerId;
    /**
     * 0 routes through the action menu item view, 1 through the overflow button's presenter;
     * getPopup and tryShowPopup treat any non-zero value as the overflow path.
     */
    public int sourceType = 0;

    /**
     * Marks the view long-clickable and registers for attach events; the long press delay is the
     * midpoint of the system long press and tap timeouts.
     */
    public ForwardingListener(View view) {
        this.tmpLocation = new int[2];
        this.anchorView = view;
        view.setLongClickable(true);
        view.addOnAttachStateChangeListener(this);
        touchSlop = (float) ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        tapTimeout = ViewConfiguration.getTapTimeout();
        // For example, a 400 ms long press timeout and a 100 ms tap timeout give (400 + 100) / 2 =
        // 250 ms.
        longPressTimeout = (ViewConfiguration.getLongPressTimeout() + tapTimeout) / 2;
    }

    /**
     * The item view serves both as the anchor and as the source object.
     */
    public ForwardingListener(ActionMenuItemView view) {
        this((View) view);
        sourceType = 0;
        sourceObject = view;
    }

    /**
     * The second button is the anchor that receives touches; the first is the source whose
     * presenter shows and hides the overflow menu.
     */
    public ForwardingListener(OverflowButton driverInfo, OverflowButton view) {
        this(view);
        sourceType = 1;
        sourceObject = driverInfo;
    }

    /**
     * Both runnables are created lazily on the first press, so either may still be null here.
     */
    public final void cancelPendingRunnables() {
        PendingRunnable pendingRunnable = longPressRunnable;
        View view = anchorView;
        if (pendingRunnable != null) {
            view.removeCallbacks(pendingRunnable);
        }
        PendingRunnable pendingRunnable2 = tapTimeoutRunnable;
        if (pendingRunnable2 != null) {
            view.removeCallbacks(pendingRunnable2);
        }
    }

    /**
     * Walks from the source object to its popup holder and returns null at the first missing link,
     * so callers must handle null.
     */
    public final Popup getPopup() {
        switch (sourceType) {
            case 0:
                ActionMenuItemView items = (ActionMenuItemView) sourceObject;
                ActionMenuItemView.PopupCallback listener = items.mPopupCallback;
                if (listener == null) {
                    return null;
                }
                DeviceTypeVerifier verifier = ((PresenterPopupCallback) listener).presenter.actionButtonPopup;
                if (verifier == null) {
                    return null;
                }
                return verifier.getPopup();
            default:
                OverflowButton layoutId = (OverflowButton) sourceObject;
                DeviceTypeVerifier deviceVerifier = layoutId.presenter.overflowPopup;
                if (deviceVerifier == null) {
                    return null;
                }
                return deviceVerifier.getPopup();
        }
    }

    /**
     * Reports whether forwarding may start: the item path needs a successful item invocation and a
     * popup that is now showing, while the overflow path asks the presenter to show its menu and
     * always answers true.
     */
    public final boolean tryShowPopup() {
        switch (sourceType) {
            case 0:
                ActionMenuItemView actionMenuItemView = (ActionMenuItemView) sourceObject;
                ItemInvoker driverInfo = actionMenuItemView.mItemInvoker;
                if (driverInfo != null && driverInfo.invokeItem(actionMenuItemView.mItemData)) {
                    ShowableListPopup popup = getPopup();
                    return popup != null && popup.isShowing();
                }
                return false;
            default:
                OverflowButton driverInfo2 = (OverflowButton) sourceObject;
                driverInfo2.presenter.showOverflowMenu();
                return true;
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns true while the gesture belongs to the popup; the forwarding state at entry is
        // kept in z, and the new state is written back at the end.
        boolean z = this.forwarding;
        View view2 = this.anchorView;
        boolean z2;
        if (z) {
            ShowableListPopup popup = getPopup();
            if (popup != null && popup.isShowing()) {
                DropDownListView listView = (DropDownListView) popup.getListView();
                if (listView != null && listView.isShown()) {
                    // Copies the event and shifts it from anchor coordinates to list coordinates:
                    // with the anchor at screen (100, 200), the list at (80, 260) and a touch at
                    // (10, 10), the copy ends at (30, -50).
                    MotionEvent obtainNoHistory = MotionEvent.obtainNoHistory(motionEvent);
                    int[] iArr = this.tmpLocation;
                    view2.getLocationOnScreen(iArr);
                    obtainNoHistory.offsetLocation(iArr[0], iArr[1]);
                    listView.getLocationOnScreen(iArr);
                    obtainNoHistory.offsetLocation(-iArr[0], -iArr[1]);
                    boolean drag = listView.onForwardedEvent(this.activePointerId, obtainNoHistory);
                    obtainNoHistory.recycle();
                    int actionMasked = motionEvent.getActionMasked();
                    // Forwarding continues only while the list takes the event and the action is
                    // not up (1) or cancel (3).
                    if (drag && actionMasked != 1 && actionMasked != 3) {
                        this.forwarding = true;
                        return true;
                    }
                }
            }
            boolean z3;
            switch (this.sourceType) {
                case 1:
                    OverflowPresenter presenter = ((OverflowButton) sourceObject).presenter;
                    // While an open is still pending the menu is not hidden, z3 stays false and
                    // forwarding is kept.
                    if (presenter.pendingOpenRunnable != null) {
                        z3 = false;
                        break;
                    }
                    presenter.hideOverflowMenu();
                    z3 = true;
                    break;
                default:
                    ShowableListPopup popup2 = getPopup();
                    if (popup2 != null && popup2.isShowing()) {
                        popup2.dismiss();
                    }
                    z3 = true;
                    break;
            }
            // forwarding goes on when it could not be stopped
            z2 = !z3;
        } else {
            z2 = false;
            // A disabled anchor never starts forwarding, though z2 is still written back as false.
            if (view2.isEnabled()) {
                switch (motionEvent.getActionMasked()) {
                    // On press, record the pointer and post both runnables on the anchor, reusing
                    // the same instances across gestures.
                    case 0:
                        this.activePointerId = motionEvent.getPointerId(0);
                        if (tapTimeoutRunnable == null) {
                            this.tapTimeoutRunnable = new PendingRunnable(this, 0);
                        }
                        view2.postDelayed(tapTimeoutRunnable, this.tapTimeout);
                        if (this.longPressRunnable == null) {
                            this.longPressRunnable = new PendingRunnable(this, 1);
                        }
                        view2.postDelayed(longPressRunnable, this.longPressTimeout);
                        break;
                    // Release or cancel before forwarding starts only drops the pending runnables.
                    case 1:
                    case 3:
                        cancelPendingRunnables();
                        break;
                    case 2:
                        // A negative index means the tracked pointer is not in this event, so the
                        // move is ignored.
                        int findPointerIndex = motionEvent.findPointerIndex(this.activePointerId);
                        if (findPointerIndex >= 0) {
                            float x = motionEvent.getX(findPointerIndex);
                            float y = motionEvent.getY(findPointerIndex);
                            float f = this.touchSlop;
                            // The anchor counts as left once the pointer is outside its size grown
                            // by the slop on every side; with width 100 and slop 8, x from -8 up
                            // to but not including 108 stays inside, and x = 110 tries to open the
                            // popup.
                            if (!(x >= -f) || !(y >= -f) || !(x < (view2.getRight() - view2.getLeft()) + f) || !(y < (view2.getBottom() - view2.getTop()) + f)) {
                                cancelPendingRunnables();
                                // Stops ancestors from intercepting the rest of the gesture so it
                                // keeps reaching this listener.
                                view2.getParent().requestDisallowInterceptTouchEvent(true);
                                if (tryShowPopup()) {
                                    z2 = true;
                                }
                            }
                        }
                        break;
                }
            }
            // On the move that starts forwarding, a cancel event stamped with the current uptime
            // goes to the anchor's own onTouchEvent, so the view ends its own handling of the
            // gesture.
            if (z2) {
                long uptimeMillis = SystemClock.uptimeMillis();
                MotionEvent obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                view2.onTouchEvent(obtain);
                obtain.recycle();
            }
        }
        this.forwarding = z2;
        // Also returns true on the event that ends forwarding, so that last event is consumed as
        // well.
        return z2 || z;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        // Resets the gesture state so a reattached view starts idle, and drops the pending tap
        // runnable.
        this.forwarding = false;
        this.activePointerId = -1;
        if (tapTimeoutRunnable != null) {
            anchorView.removeCallbacks(tapTimeoutRunnable);
        }
    }
}
