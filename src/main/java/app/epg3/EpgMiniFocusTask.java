/*
 * Runs one of three focus actions on an EpgMiniAdapter, chosen by kind. Kind 0 clears the selected
 * position by passing -1. Kind 1 sets the recycler-focused flag from the recycler view's current
 * focus. Any other kind long-clicks the stored focused view.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.Regex;

public final class EpgMiniFocusTask implements Runnable {
    public final int kind;
    public final EpgMiniAdapter controller;

    public EpgMiniFocusTask(EpgMiniAdapter controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        EpgMiniAdapter that = this.controller;
        switch (kind) {
            default: {
                    View focusedView = that.focusedView;
                    if (focusedView != null) {
                        // hasPendingFocus is set before the long click, and only when a focused
                        // view exists.
                        that.hasPendingFocus = true;
                        focusedView.performLongClick();
                    }
                    return;
                }
            case 1: {
                    View view = that.recyclerView;
                    // A missing recycler view counts as not focused.
                    if (view == null) {
                        that.setRecyclerFocused(false);
                        return;
                    }
                    that.setRecyclerFocused(view.hasFocus());
                    return;
                }
            case 0: {
                    Regex regex = EpgFragment.SEARCH_REGEX;
                    that.setSelectedPosition(-1);
                    return;
                }
        }
    }
}
