/*
 * Scroll listener for a CacheStore popup that reacts only to the change into touch scrolling
 * (state 1). Unless the popup already needs no input method (mode 2) or has no content view, it
 * cancels the host's pending popup runnable and runs it at once instead.
 */
package app.ui3;

import android.widget.AbsListView;
import android.widget.PopupWindow;

public final class PopupScrollListener implements AbsListView.OnScrollListener {
    public final CacheStore popup;

    public PopupScrollListener(CacheStore popup) {
        this.popup = popup;
    }

    @Override
    public final void onScroll(AbsListView absListView, int i, int i2, int i3) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
        CacheStore listPopupWindow = this.popup;
        PopupRunnable showRunnable = listPopupWindow.popupRunnable;
        PopupWindow popup = listPopupWindow.popupWindow;
        if (scrollState == 1) {
            if (popup.getInputMethodMode() == 2) {
                return;
            }
            if (popup.getContentView() != null) {
                listPopupWindow.handler.removeCallbacks(showRunnable);
                showRunnable.run();
            }
        }
    }
}
