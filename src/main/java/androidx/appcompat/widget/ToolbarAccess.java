package androidx.appcompat.widget;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.MenuHostHelper;

/**
 * Reaches Toolbar's package-private menu host helper and menu-builder callback for the library
 * copy of the toolbar's menu-mode callback in app.ui3.PrivaViaSyncClient, which lives outside
 * this package.
 */
public final class ToolbarAccess {
    private ToolbarAccess() {
    }

    /** The helper that holds the toolbar's menu providers. */
    public static MenuHostHelper menuHostHelper(Toolbar toolbar) {
        return toolbar.mMenuHostHelper;
    }

    /** The callback set with Toolbar.setMenuCallbacks, or null. */
    public static MenuBuilder.Callback menuBuilderCallback(Toolbar toolbar) {
        return toolbar.mMenuBuilderCallback;
    }
}
