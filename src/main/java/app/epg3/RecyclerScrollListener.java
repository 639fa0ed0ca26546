/*
 * Scroll listener for a RecyclerView with two modes. When scrolling stops, mode 0 posts a
 * FocusRunnable with code 7, and other modes post one with code 14 for the next animation frame.
 * While scrolling, only mode 1 restyles the visible rows using the current appearance signature.
 */
package app.epg3;

import androidx.recyclerview.widget.RecyclerView;

import app.core.NavigatorAppearance;
import app.playback.DialogStyler;
import app.ui.FocusRunnable;

public final class RecyclerScrollListener extends androidx.recyclerview.widget.RecyclerView.OnScrollListener {
    public final int mode;

    public RecyclerScrollListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (this.mode) {
            case 0:
                // 0 = scroll state idle
                if (newState == 0) {
                    recyclerView.post(new FocusRunnable(recyclerView, 7));
                    return;
                }
                return;
            default:
                if (newState == 0) {
                    // postOnAnimation delays the runnable until the next display frame instead of
                    // the next message on the loop.
                    recyclerView.postOnAnimation(new FocusRunnable(recyclerView, 14));
                    return;
                }
                return;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        switch (this.mode) {
            case 1:
                // Mode 1 restyles on every scroll callback, so rows that come into view during the
                // scroll get the style too.
                DialogStyler.styleRecyclerRows(recyclerView, NavigatorAppearance.getAppearanceSignature(recyclerView.getContext()));
                return;
            default:
                return;
        }
    }
}
