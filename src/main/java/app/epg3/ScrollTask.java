/*
 * Runs one scroll or focus step on the films screen, picked by kind. Scroll steps move one of the
 * activity's two lists and then post a focus step after a short delay, because a row's view holder
 * exists only once the list has laid it out. Focus steps target the item at the position and fall
 * back to the list itself when it is not on screen. Other kinds hand the position straight to the
 * activity's helpers.
 */
package app.epg3;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

public final class ScrollTask implements Runnable {
    public final int kind;
    public final FilmsActivity activity;
    public final int position;

    public ScrollTask(FilmsActivity filmsActivity, int position, int kind) {
        this.kind = kind;
        this.activity = filmsActivity;
        this.position = position;
    }

    @Override
    public final void run() {
        int i = this.kind;
        int i2 = this.position;
        FilmsActivity filmsActivity = this.activity;
        switch (i) {
            case 0:
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Kinds 0 and 8 behave the same: they focus the grid item at the position with a
                // zero second argument.
                filmsActivity.focusGridPosition(i2, 0);
                return;
            case 1:
                RecyclerView.LayoutManager layoutManager = filmsActivity.contentRecycler.getLayoutManager();
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(i2);
                }
                // Kind 1 pairs with kind 5 on contentRecycler; the 120 ms wait gives the jump a
                // layout pass before the holder lookup.
                filmsActivity.contentRecycler.postDelayed(new ScrollTask(filmsActivity, i2, 5), 120);
                return;
            case 2:
                RecyclerView.LayoutManager layoutManager2 = filmsActivity.contentRecyclerView.getLayoutManager();
                if (layoutManager2 != null) {
                    if (layoutManager2 instanceof LinearLayoutManager) {
                        // Smooth scrolling is used only for linear layouts and other managers
                        // jump; a missing layout manager ends the task with no follow-up.
                        layoutManager2.smoothScrollToPosition(filmsActivity.contentRecyclerView, null, i2);
                    } else {
                        layoutManager2.scrollToPosition(i2);
                    }
                    // The follow-up is posted through a new main-looper Handler. If a smooth
                    // scroll is still running after 100 ms, kind 4 may not find the holder and
                    // focuses the list instead.
                    new Handler(Looper.getMainLooper()).postDelayed(new ScrollTask(filmsActivity, i2, 4), 100);
                    return;
                }
                return;
            case 3:
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Kind 3 and every unlisted kind restore focus through the activity at the
                // position.
                filmsActivity.restoreFocus(i2);
                return;
            case 4:
                if (filmsActivity.contentRecyclerView.getLayoutManager() != null) {
                    // findViewHolderForAdapterPosition returns null for positions not currently
                    // laid out, which leads to the list-level fallback below.
                    RecyclerView.ViewHolder holder = filmsActivity.contentRecyclerView.findViewHolderForAdapterPosition(i2);
                    if (holder != null) {
                        View view = holder.itemView;
                        if (view != null) {
                            view.requestFocus();
                            return;
                        }
                    }
                    filmsActivity.contentRecyclerView.requestFocus();
                    return;
                }
                return;
            case 5:
                // Unlike kinds 4 and 7, this step reads contentRecycler and does not check for a
                // layout manager.
                RecyclerView.ViewHolder holder2 = filmsActivity.contentRecycler.findViewHolderForAdapterPosition(i2);
                if (holder2 != null) {
                    View view2 = holder2.itemView;
                    if (view2 != null) {
                        view2.requestFocus();
                        return;
                    }
                }
                filmsActivity.contentRecycler.requestFocus();
                return;
            case 6:
                RecyclerView.LayoutManager layoutManager3 = filmsActivity.contentRecyclerView.getLayoutManager();
                // Sticky scrolling is tried first; a plain linear layout puts the item at the top
                // edge with offset 0, and any other manager gets an ordinary jump.
                if (layoutManager3 instanceof StickyFocusLinearLayoutManager) {
                    ((StickyFocusLinearLayoutManager) layoutManager3).scrollToPositionSticky(filmsActivity.contentRecyclerView, i2);
                } else if (layoutManager3 instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager3).scrollToPositionWithOffset(i2, 0);
                } else {
                    filmsActivity.contentRecyclerView.scrollToPosition(i2);
                }
                // Kind 6 hands off to kind 7 after 150 ms, the longest of the three waits.
                filmsActivity.contentRecyclerView.postDelayed(new ScrollTask(filmsActivity, i2, 7), 150);
                return;
            case 7:
                if (filmsActivity.contentRecyclerView.getLayoutManager() != null) {
                    RecyclerView.ViewHolder holder3 = filmsActivity.contentRecyclerView.findViewHolderForAdapterPosition(i2);
                    if (holder3 != null) {
                        View view3 = holder3.itemView;
                        if (view3 != null) {
                            view3.requestFocus();
                            return;
                        }
                    }
                    filmsActivity.contentRecyclerView.requestFocus();
                    return;
                }
                return;
            case 8:
                DecelerateInterpolator decelerateInterpolator3 = FilmsActivity.DECELERATE_INTERPOLATOR;
                filmsActivity.focusGridPosition(i2, 0);
                return;
            case 9:
                // Kind 9 asks the layout manager for an attached view and does nothing when none
                // is found, with no list-level fallback.
                View s = filmsActivity.contentRecycler.getLayoutManager().findViewByPosition(i2);
                if (s != null) {
                    s.requestFocus();
                    return;
                }
                return;
            default:
                DecelerateInterpolator decelerateInterpolator4 = FilmsActivity.DECELERATE_INTERPOLATOR;
                filmsActivity.restoreFocus(i2);
                return;
        }
    }
}
