package app.widget;

import androidx.appcompat.view.menu.ActionMenuItemView;

/**
 * Stand-in for appcompat's ActionMenuPresenter.ActionMenuPopupCallback (appcompat ships only as an
 * AAR): an action item's popup callback, which finds the popup through its presenter.
 */
public class PresenterPopupCallback extends ActionMenuItemView.PopupCallback {
    public OverflowPresenter presenter;

    public PresenterPopupCallback(OverflowPresenter presenter) {
        this.presenter = presenter;
    }
}
