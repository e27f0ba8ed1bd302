/*
 * Holds, in final fields, a menu list popup, its ProfileResult presenter and a position for the
 * popup classes to read.
 */
package app.popup;

import app.widget.MenuListPopup;

public final class MenuEntry {
    public final MenuListPopup menuPopup;
    public final int position;
    public final ProfileResult presenter;

    public MenuEntry(MenuListPopup menuListPopup, ProfileResult profileResult, int i) {
        menuPopup = menuListPopup;
        presenter = profileResult;
        position = i;
    }
}
