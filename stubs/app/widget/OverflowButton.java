package app.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for appcompat's ActionMenuPresenter.OverflowMenuButton (appcompat ships only as an
 * AAR): the overflow button and the presenter whose menu it opens.
 */
public class OverflowButton extends ImageView {
    public OverflowPresenter presenter;

    public OverflowButton(Context context, OverflowPresenter presenter) {
        super(context);
        this.presenter = presenter;
    }
}
