/*
 * Immutable holder pairing a MenuPopupWindow with a CachedFile and an index, all set once by the
 * constructor.
 */
package app.sync;

import androidx.appcompat.widget.MenuPopupWindow;

public final class BackEntry {
    public final CachedFile fragment;
    public final int index;
    public final MenuPopupWindow state;

    public BackEntry(MenuPopupWindow route, CachedFile fragment, int index) {
        this.state = route;
        this.fragment = fragment;
        this.index = index;
    }
}
