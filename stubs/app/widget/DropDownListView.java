package app.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Stand-in for appcompat's widget.DropDownListView (appcompat ships only as an AAR): the list of a
 * popup menu, which takes the touches a drag from the anchor forwards to it. Moving over an item
 * selects it and lifting there clicks it; the library also draws the pressed state, which this
 * stand-in leaves out.
 */
public class DropDownListView extends ListView {
    public DropDownListView(Context context) {
        super(context);
    }

    /** True while the list still wants the forwarded gesture. */
    public boolean onForwardedEvent(int activePointerId, MotionEvent event) {
        boolean handled = true;
        int actionMasked = event.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_CANCEL:
                handled = false;
                break;
            case MotionEvent.ACTION_UP:
                handled = false;
                // fall through
            case MotionEvent.ACTION_MOVE:
                int activeIndex = event.findPointerIndex(activePointerId);
                if (activeIndex < 0) {
                    handled = false;
                    break;
                }
                int position = pointToPosition((int) event.getX(activeIndex), (int) event.getY(activeIndex));
                if (position == INVALID_POSITION) {
                    setPressed(false);
                    break;
                }
                View child = getChildAt(position - getFirstVisiblePosition());
                setSelection(position);
                handled = true;
                if (actionMasked == MotionEvent.ACTION_UP) {
                    performItemClick(child, position, getItemIdAtPosition(position));
                }
                break;
        }
        return handled;
    }
}
