/*
 * Runs a deferred popup action, chosen by mode, against a CacheStore host. Mode 0 hides the anchor
 * list's selection and requests a new layout. Any other mode refreshes the popup with input-method
 * mode 2 (not needed), but only when the anchor is attached to a window, holds more items than
 * child views, and has at most the host's threshold of children. A null anchor makes either mode
 * do nothing.
 */
package app.ui3;

import android.view.View;
import android.widget.PopupWindow;

import java.util.WeakHashMap;
import androidx.core.view.ViewCompat;


public final class PopupRunnable implements Runnable {
    public final int mode;
    public final CacheStore host;

    public PopupRunnable(CacheStore host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PresenterViewHolder popup = this.host.anchor;
                if (popup != null) {
                    popup.setListSelectionHidden(true);
                    popup.requestLayout();
                    return;
                }
                return;
            default:
                View view = this.host.anchor;
                if (view != null) {
                    WeakHashMap weakHashMap = ViewCompat.tagMap;
                    if (view.isAttachedToWindow()) {
                        CacheStore listPopupWindow = this.host;
                        // For example, 40 items shown in 8 children with a threshold of 10 passes
                        // both checks, while 8 items in 8 children stops here.
                        if (listPopupWindow.anchor.getCount() > listPopupWindow.anchor.getChildCount()) {
                            if (listPopupWindow.anchor.getChildCount() <= listPopupWindow.threshold) {
                                PopupWindow popupWindow = listPopupWindow.popupWindow;
                                popupWindow.setInputMethodMode(2);
                                listPopupWindow.refresh();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
