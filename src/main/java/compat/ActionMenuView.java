package compat;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * The listeners of an action menu view that its menu builder callback reads: the item click
 * listener and the callback told of menu mode changes. They are private in AppCompat.
 */
public final class ActionMenuView {
    public Object mOnMenuItemClickListener;
    public MenuBuilder.Callback mMenuBuilderCallback;
}
