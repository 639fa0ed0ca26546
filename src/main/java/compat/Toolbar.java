package compat;

import androidx.core.view.MenuHostHelper;

/**
 * The state of a toolbar that its menu view's click handling reads: the menu host helper, which
 * sees a selected item first, and the toolbar's own item click listener. The toolbar's fields are
 * private in AppCompat.
 */
public final class Toolbar {
    public final MenuHostHelper mMenuHostHelper;
    public Object mOnMenuItemClickListener;

    public Toolbar(MenuHostHelper menuHostHelper) {
        this.mMenuHostHelper = menuHostHelper;
    }
}
