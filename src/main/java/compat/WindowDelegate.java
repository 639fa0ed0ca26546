package compat;

import android.view.Window;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.DecorContentParent;

/**
 * The part of an AppCompat window delegate that its action menu presenter callback uses: the
 * window, and closing the action menu (popups dismissed, the window callback told that the
 * support action bar panel closed).
 */
public final class WindowDelegate {
    /** Feature id of the support action bar. */
    private static final int FEATURE_SUPPORT_ACTION_BAR = 108;

    public final Window window;
    public final DecorContentParent decorContentParent;
    public boolean destroyed;
    private boolean closingActionMenu;

    public WindowDelegate(Window window, DecorContentParent decorContentParent) {
        this.window = window;
        this.decorContentParent = decorContentParent;
    }

    public void closeActionMenu(MenuBuilder menu) {
        // Closing can call back into this method; the flag keeps it from running twice.
        if (closingActionMenu) {
            return;
        }
        closingActionMenu = true;
        if (decorContentParent != null) {
            decorContentParent.dismissPopups();
        }
        Window.Callback callback = window.getCallback();
        if (callback != null && !destroyed) {
            callback.onPanelClosed(FEATURE_SUPPORT_ACTION_BAR, menu);
        }
        closingActionMenu = false;
    }
}
