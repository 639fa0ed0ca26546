/*
 * Waits across pre-draw passes until the item at a target position is laid out in the
 * RecyclerView, then restores the list to full opacity and runs a follow-up action. It stops
 * without acting when the host's transition token no longer matches, and it hands the position to
 * the host's scroll target when the panel state is not 3. At most three passes are tried; each
 * miss requests another scroll and schedules another frame.
 */
package app.playback;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

public final class StickyPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final PlaylistPanelController host;
    public final int expectedGroup;
    public final int position;
    public final RecyclerView recyclerView;
    public final Runnable action;
    public final View view;
    public final ViewTreeObserver observer;
    /**
     * Counts down on each miss; when it reaches zero, the action runs even if the item never
     * appeared.
     */
    public int retries = 3;

    public StickyPreDrawListener(PlaylistPanelController host, int expectedGroup, int position,
                                 RecyclerView recyclerView, Runnable action,
                                 View view, ViewTreeObserver observer) {
        this.host = host;
        this.expectedGroup = expectedGroup;
        this.position = position;
        this.recyclerView = recyclerView;
        this.action = action;
        this.view = view;
        this.observer = observer;
    }

    public final void removeSelf() {
        ViewTreeObserver alive = observer;
        if (alive.isAlive()) {
            alive.removeOnPreDrawListener(this);
            return;
        }
        ViewTreeObserver fallback = view.getViewTreeObserver();
        if (fallback.isAlive()) {
            fallback.removeOnPreDrawListener(this);
        }
    }

    @Override
    public final boolean onPreDraw() {
        // A newer transition makes this listener stale, so it removes itself without running the
        // action.
        if (expectedGroup != host.transitionToken) {
            removeSelf();
            return true;
        }
        if (host.panelState != 3) {
            host.epgScrollTarget = position;
            removeSelf();
            return true;
        }
        RecyclerView recyclerView = this.recyclerView;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        boolean itemReady;
        if (layoutManager instanceof StickyFocusLinearLayoutManager) {
            // The sticky layout manager answers through anchorChildAt; other managers only check
            // that the view exists.
            itemReady = ((StickyFocusLinearLayoutManager) layoutManager).anchorChildAt(recyclerView, position);
        } else {
            itemReady = layoutManager != null && layoutManager.findViewByPosition(position) != null;
        }
        // With retries at 3: two misses leave it at 1, and the third miss drops it to 0 and
        // finishes anyway.
        if (itemReady || --retries <= 0) {
            removeSelf();
            recyclerView.setAlpha(1.0f);
            Runnable action = this.action;
            if (action != null) action.run();
        } else {
            RecyclerFocusHelper.retryScroll(
                    position,
                    RecyclerFocusHelper.nextRequestId(recyclerView),
                    0,
                    recyclerView,
                    null
            );
            view.postInvalidateOnAnimation();
        }
        return true;
    }
}
