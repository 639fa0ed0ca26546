/*
 * Retries focusing a RecyclerView row during the pre-draw pass. Each frame it checks that its
 * request id is still the one RecyclerFocusHelper has pending for the view, and it waits while the
 * view is hidden or has no size. It stops once the clamped target row is laid out. While the row
 * is missing, it asks RecyclerFocusHelper.retryScroll to scroll there and cancels the draw, within
 * a fixed retry budget, and it removes itself from whichever ViewTreeObserver is still alive.
 */
package app.playback;

import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

public final class FocusOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final RecyclerView v;
    public final int position;
    public final int envPerm;
    public final ViewTreeObserver observer;
    /**
     * Starts at 3 and drops by one on each miss, so at most two retry scrolls run: the first two
     * misses (3 to 2, 2 to 1) retry, and the third reaches 0 and gives up.
     */
    public int retriesLeft;

    public FocusOnPreDrawListener(@NonNull RecyclerView v, int position, int envPerm, @NonNull ViewTreeObserver observer) {
        this.v = v;
        this.position = position;
        this.envPerm = envPerm;
        this.observer = observer;
        this.retriesLeft = 3;
    }

    public final void removeListener() {
        ViewTreeObserver observer = this.observer;
        // Calling remove on a dead observer throws IllegalStateException, so the view's current
        // observer is used once the captured one is no longer alive.
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
            return;
        }
        ViewTreeObserver viewTreeObserver = this.v.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnPreDrawListener(this);
        }
    }

    @Override
    public boolean onPreDraw() {
        RecyclerView v = this.v;
        int p = this.position;
        // Stops for good once a newer request replaced this one, or when v is no longer attached to the window.
        if (!RecyclerFocusHelper.isPending(v, p) || !v.isAttachedToWindow()) {
            removeListener();
            return true;
        }
        // A hidden or zero-size view keeps listening without using up a retry, and the draw goes
        // ahead.
        if (!v.isShown() || v.getWidth() <= 0 || v.getHeight() <= 0) {
            return true;
        }
        RecyclerView.Adapter adapter = v.getAdapter();
        int count = adapter != null ? adapter.getItemCount() : 0;
        if (count <= 0) {
            removeListener();
            return true;
        }
        // clampPosition maps envPerm into 0..count-1: for example, 12 with 5 items becomes 4, and
        // -3 becomes 0.
        int resolved = RecyclerFocusHelper.clampPosition(this.envPerm, count);
        RecyclerView.LayoutManager lm = v.getLayoutManager();
        boolean hasLayout = (lm instanceof StickyFocusLinearLayoutManager sticky)
                ? sticky.anchorChildAt(v, resolved)
                : (lm != null && lm.findViewByPosition(resolved) != null);
        if (hasLayout) {
            removeListener();
            return true;
        }
        int remaining = this.retriesLeft - 1;
        this.retriesLeft = remaining;
        if (remaining <= 0) {
            removeListener();
            return true;
        }
        RecyclerFocusHelper.retryScroll(resolved, p, 0, v, null);
        v.postInvalidateOnAnimation();
        // Returning false cancels this frame's draw; postInvalidateOnAnimation above makes sure
        // another pre-draw pass follows the scroll.
        return false;
    }
}
