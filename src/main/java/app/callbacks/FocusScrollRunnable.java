/*
 * Posted to a RecyclerView to move focus to an adapter position, or to scroll there first; kind
 * picks the variant. Most kinds look up the bound view holder for the position and focus its item
 * view. Some then fall back to the layout manager's view for that position, and some to the list
 * itself. Kinds 5 and 9 scroll first and then post a new instance of kind 6 or 10, which focuses
 * the item once it may be laid out. The three-argument constructor makes kind 0, and the
 * four-argument one takes the kind explicitly.
 */
package app.callbacks;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment;

import java.util.List;

import kotlin.text.Regex;

public final class FocusScrollRunnable implements Runnable {

    /**
     * The list whose items are focused; kinds 5 and 9 also scroll it and post their follow-up step
     * on it.
     */
    public final RecyclerView recyclerView;

    /**
     * Not range-checked here: a position with no bound holder or laid-out view makes the lookups
     * return null, and then the kind's fallback, if any, applies.
     */
    public final int position;

    /**
     * Read only in run(): values 0 to 10 each have their own branch, and any other value takes the
     * default branch.
     */
    public final int kind;

    /**
     * Creates a kind 0 instance.
     */
    public FocusScrollRunnable(final RecyclerView rv, final int position, int sourcePosition) {
        kind = 0;
        this.recyclerView = rv;
        this.position = position;
    }

    /**
     * Takes the kind explicitly; kinds 5 and 9 use this constructor to chain their kind 6 and kind
     * 10 follow-ups.
     */
    public FocusScrollRunnable(final RecyclerView recyclerView, final int position, final int kind, final byte dummy) {
        this.kind = kind;
        this.recyclerView = recyclerView;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                recyclerView.findViewHolderForAdapterPosition(position);
                return;
            }
            case 1: {
                // The bound holder exists only if the position is currently laid out, so a freshly
                // scrolled or off-screen item finds none.
                final RecyclerView.ViewHolder recyclerView = this.recyclerView.findViewHolderForAdapterPosition(position);
                if (recyclerView != null) {
                    final View findViewByPosition = recyclerView.itemView;
                    if (findViewByPosition != null) {
                        findViewByPosition.requestFocus();
                        return;
                    }
                }
                // Fallback when no holder is bound: ask the layout manager for the view at the
                // position. If that also finds nothing, focus stays where it was.
                final RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    final View s = layoutManager.findViewByPosition(position);
                    if (s != null) {
                        s.requestFocus();
                    }
                }
                return;
            }
            // Same lookup and fallback as kind 1.
            case 2: {
                final RecyclerView.ViewHolder recyclerView2 = this.recyclerView.findViewHolderForAdapterPosition(position);
                if (recyclerView2 != null) {
                    final View itemView = recyclerView2.itemView;
                    if (itemView != null) {
                        itemView.requestFocus();
                        return;
                    }
                }
                final RecyclerView.LayoutManager layoutManager2 = this.recyclerView.getLayoutManager();
                if (layoutManager2 != null) {
                    final View s2 = layoutManager2.findViewByPosition(position);
                    if (s2 != null) {
                        s2.requestFocus();
                    }
                }
                return;
            }
            case 3: {
                final List dateWindows = TvMyWaveSportsFragment.WINDOW_OPTIONS;
                final RecyclerView.ViewHolder recyclerView3 = this.recyclerView.findViewHolderForAdapterPosition(position);
                if (recyclerView3 != null) {
                    final View itemView2 = recyclerView3.itemView;
                    if (itemView2 != null) {
                        itemView2.requestFocus();
                        return;
                    }
                }
                final RecyclerView.LayoutManager layoutManager3 = this.recyclerView.getLayoutManager();
                if (layoutManager3 != null) {
                    final View s3 = layoutManager3.findViewByPosition(position);
                    if (s3 != null) {
                        s3.requestFocus();
                        return;
                    }
                }
                // Unlike kinds 1 and 2, when neither lookup finds a view, the list itself takes
                // focus, so focus still lands inside the list.
                this.recyclerView.requestFocus();
                return;
            }
            // Same as kind 3, including the final fallback to the list.
            case 4: {
                final List dateWindows2 = TvMyWaveSportsFragment.WINDOW_OPTIONS;
                final RecyclerView.ViewHolder recyclerView4 = this.recyclerView.findViewHolderForAdapterPosition(position);
                if (recyclerView4 != null) {
                    final View itemView3 = recyclerView4.itemView;
                    if (itemView3 != null) {
                        itemView3.requestFocus();
                        return;
                    }
                }
                final RecyclerView.LayoutManager layoutManager4 = this.recyclerView.getLayoutManager();
                if (layoutManager4 != null) {
                    final View s4 = layoutManager4.findViewByPosition(position);
                    if (s4 != null) {
                        s4.requestFocus();
                        return;
                    }
                }
                this.recyclerView.requestFocus();
                return;
            }
            case 5: {
                final RecyclerView recyclerContent = this.recyclerView;
                // Scrolls only while the list is attached; a detached list is left untouched and
                // no focus step is posted.
                if (recyclerContent.isAttachedToWindow()) {
                    recyclerContent.scrollToPosition(position);
                    // Defers the focus step to the next animation frame instead of running it in
                    // the same call as the scroll.
                    recyclerContent.postOnAnimation(new app.callbacks.FocusScrollRunnable(recyclerContent, position, 6, (byte) 0));
                    return;
                }
                return;
            }
            case 6: {
                final RecyclerView.ViewHolder recyclerView5 = this.recyclerView.findViewHolderForAdapterPosition(position);
                // Focuses the item only if its view is focusable; otherwise, or when no holder is
                // bound, the list takes focus.
                if (recyclerView5 != null && recyclerView5.itemView.isFocusable()) {
                    recyclerView5.itemView.requestFocus();
                } else {
                    this.recyclerView.requestFocus();
                }
                return;
            }
            case 7: {
                final Regex hyphenRegex = EpgFragment.HYPEN_REGEX;
                // Holder lookup only, with no layout-manager or list fallback, so an unbound
                // position leaves focus unchanged.
                final RecyclerView.ViewHolder recyclerView7 = this.recyclerView.findViewHolderForAdapterPosition(position);
                if (recyclerView7 != null) {
                    final View itemView4 = recyclerView7.itemView;
                    if (itemView4 != null) {
                        itemView4.requestFocus();
                    }
                }
                return;
            }
            case 8: {
                final Regex hyphenRegex2 = EpgFragment.HYPEN_REGEX;
                final RecyclerView.ViewHolder recyclerView8 = this.recyclerView.findViewHolderForAdapterPosition(position);
                // requestFocus returns false when the view cannot take focus, so the list is
                // focused both when no holder exists and when the item refuses focus.
                if (recyclerView8 == null || recyclerView8.itemView == null || !recyclerView8.itemView.requestFocus()) {
                    this.recyclerView.requestFocus();
                }
                return;
            }
            case 9: {
                final DecelerateInterpolator interpolator9 = FilmsActivity.DECELERATE_INTERPOLATOR;
                this.recyclerView.scrollToPosition(position);
                // Waits 150 ms before the kind 10 step tries to focus the item, giving the scroll
                // time to lay it out; kind 10 does nothing if there is still no holder.
                this.recyclerView.postDelayed(new app.callbacks.FocusScrollRunnable(this.recyclerView, position, 10, (byte) 0), 150L);
                return;
            }
            case 10: {
                final DecelerateInterpolator interpolator10 = FilmsActivity.DECELERATE_INTERPOLATOR;
                final RecyclerView.ViewHolder recyclerView9 = this.recyclerView.findViewHolderForAdapterPosition(position);
                if (recyclerView9 != null) {
                    final View itemView5 = recyclerView9.itemView;
                    if (itemView5 != null) {
                        itemView5.requestFocus();
                    }
                }
                return;
            }
            default: {
                final int defaultPosition = SettingsActivity.DEFAULT_POSITION;
                // Uses only the layout manager's view at the position and focuses it only when it
                // is focusable; there is no list fallback.
                final RecyclerView.LayoutManager layoutManager5 = this.recyclerView.getLayoutManager();
                final View viewByPosition = (layoutManager5 != null) ? layoutManager5.findViewByPosition(position) : null;
                if (viewByPosition != null && viewByPosition.isFocusable()) {
                    viewByPosition.requestFocus();
                }
            }
        }
    }
}
