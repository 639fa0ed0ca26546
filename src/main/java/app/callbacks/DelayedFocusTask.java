/*
 * A posted runnable that restores focus or scroll position once views have laid out, with the kind
 * field picking one of many screen-specific branches. Several branches check a token, the
 * selection or visibility first and quietly drop stale posts. Many retry by posting a new task
 * with a changed attempt count and give up after a fixed number of tries, while others forward
 * position and attempt to a method on the target. The four constructors differ only in parameter
 * order, so callers must pass the target and holder pair that matches the kind.
 */
package app.callbacks;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.expand.ChannelKeyNavigator;
import app.playback.PlayerViewHelper;
import app.settings.panel.SettingsSectionsPanel;
import app.sports.SportsOptionAdapter;
import app.sports.SportsWindowOptionAdapter;
import ui.DialogUtils;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import androidx.appcompat.app.AlertDialog;

import java.util.regex.Pattern;

import kotlin.ranges.RangesKt;
import kotlin.text.Regex;

public final class DelayedFocusTask implements Runnable {
    /**
     * Retry counter carried between reposts; most branches add one on each repost, while the
     * FilmsActivity branch passes attempt minus one.
     */
    public final int attempt;
    public final Object holder;
    public final int kind;
    /**
     * Usually an adapter position, but some kinds reuse it: a scroll generation token for kind 0,
     * a fallback width for kind 5, a descendantFocusability value for kind 8 and a request token
     * for kind 12.
     */
    public final int position;
    public final Object target;

    /**
     * Always builds kind 0; here attempt is the content scroll target later passed to
     * scrollContentTo.
     */
    public DelayedFocusTask(int position, TvMyWaveFragment tvMyWaveFragment, TvMyWaveSection tvMyWaveSection, int attempt) {
        this.kind = 0;
        this.position = position;
        this.target = tvMyWaveFragment;
        this.holder = tvMyWaveSection;
        this.attempt = attempt;
    }

    public DelayedFocusTask(RecyclerView recyclerView, int position, int attempt, Object holder, int kind) {
        this.kind = kind;
        this.target = recyclerView;
        this.position = position;
        this.attempt = attempt;
        this.holder = holder;
    }

    public DelayedFocusTask(Object target, Object holder, int position, int attempt, int kind) {
        this.kind = kind;
        this.target = target;
        this.holder = holder;
        this.position = position;
        this.attempt = attempt;
    }

    public DelayedFocusTask(Object target, int position, Object holder, int attempt, int kind) {
        this.kind = kind;
        this.target = target;
        this.position = position;
        this.holder = holder;
        this.attempt = attempt;
    }

    @Override
    public final void run() {
        int i = this.kind;
        int i2 = -1;
        int i3 = this.position;
        boolean z = false;
        int i4 = this.attempt;
        Object obj = this.holder;
        Object obj2 = this.target;
        switch (i) {
            case 0:
                TvMyWaveFragment tvMyWaveFragment = (TvMyWaveFragment) obj2;
                TvMyWaveSection tvMyWaveSection = (TvMyWaveSection) obj;
                // Runs only if the scroll generation still equals position and the section is
                // unchanged; otherwise the post is stale and is dropped.
                if (i3 == tvMyWaveFragment.getScrollRestorer().state && tvMyWaveFragment.getActiveTab() == tvMyWaveSection.getSection()) {
                    tvMyWaveFragment.scrollContentTo(i4);
                    return;
                }
                return;
            case 1:
                RecyclerView recyclerView = (RecyclerView) obj2;
                SportsOptionAdapter sportsOptionAdapter = (SportsOptionAdapter) obj;
                // The bound view holder is tried first, and if it is missing, the layout manager's
                // view at that position is tried. A failed request is retried on the next
                // animation frame until attempt reaches 4, so a task started at 0 makes at most
                // five tries.
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i3);
                if (viewHolder == null || viewHolder.itemView == null) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        View child = layoutManager.findViewByPosition(i3);
                        if (child != null) {
                            z = child.requestFocus();
                        }
                    }
                } else {
                    z = viewHolder.itemView.requestFocus();
                }
                if (!z && i4 < 4) {
                    recyclerView.postOnAnimation(new DelayedFocusTask(recyclerView, i3, i4 + 1, sportsOptionAdapter, 1));
                    return;
                }
                return;
            case 3:
                RecyclerView recyclerView3 = (RecyclerView) obj2;
                SportsWindowOptionAdapter sportsWindowOptionAdapter = (SportsWindowOptionAdapter) obj;
                // Same find-and-retry logic as kind 1, applied to the window option list.
                RecyclerView.ViewHolder viewHolder3 = recyclerView3.findViewHolderForAdapterPosition(i3);
                if (viewHolder3 == null || viewHolder3.itemView == null) {
                    RecyclerView.LayoutManager layoutManager3 = recyclerView3.getLayoutManager();
                    if (layoutManager3 != null) {
                        View child3 = layoutManager3.findViewByPosition(i3);
                        if (child3 != null) {
                            z = child3.requestFocus();
                        }
                    }
                } else {
                    z = viewHolder3.itemView.requestFocus();
                }
                if (!z && i4 < 4) {
                    recyclerView3.postOnAnimation(new DelayedFocusTask(recyclerView3, i3, i4 + 1, sportsWindowOptionAdapter, 3));
                    return;
                }
                return;
            case 4:
                AlertDialog alertDialog2 = (AlertDialog) obj2;
                ListView listView = (ListView) obj;
                // Stops if the dialog has closed, the list has detached or the selection has moved
                // away from position, so a late post cannot override newer input.
                if (!alertDialog2.isShowing() || !listView.isAttachedToWindow() || listView.getSelectedItemPosition() != i3) {
                    return;
                }
                View childAt = listView.getChildAt(i3 - listView.getFirstVisiblePosition());
                // A row or list with zero height has not been laid out yet; while attempt is below
                // 2, another check is posted 32 ms later through UiFocusTask, and otherwise the
                // request is dropped.
                if (childAt == null || childAt.getHeight() == 0 || listView.getHeight() == 0) {
                    if (i4 < 2) {
                        listView.postDelayed(new UiFocusTask(i3, i4, 1, alertDialog2), 32);
                        return;
                    }
                    return;
                } else if (listView.canScrollVertically(-1) || listView.canScrollVertically(1)) {
                    // Center the selected row vertically inside the list's padded area
                    int available = (listView.getHeight() - listView.getPaddingTop()) - listView.getPaddingBottom();
                    // For a 400 px list with 20 px top and bottom padding and a 60 px row,
                    // available is 360, (360 - 60) / 2 = 150, and adding 20 gives an offset of
                    // 170. A row taller than the space gets an offset equal to the top padding.
                    listView.setSelectionFromTop(i3, RangesKt.coerceAtLeast((available - childAt.getHeight()) / 2, 0) + listView.getPaddingTop());
                    return;
                } else {
                    // A list that cannot scroll either way already shows every row, so nothing is
                    // moved.
                    return;
                }
            case 5:
                Dialog dialog = (Dialog) obj2;
                View view = (View) obj;
                if (dialog.isShowing() && dialog.getWindow() != null) {
                    WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                    // A width of 0 in the window attributes falls back to position, which this
                    // kind uses as the width; attempt is passed on unchanged.
                    if (attributes.width != 0) {
                        i3 = attributes.width;
                    }
                    DialogUtils.fitDialogHeight(dialog, view, i3, i4, 0);
                    return;
                }
                return;
            case 6:
                Regex regex = EpgFragment.REGEX;
                ((EpgFragment) obj2).focusChannelRow((RecyclerView) obj, i3, i4 + 1);
                return;
            case 7:
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                ((FilmsActivity) obj2).focusGridItem((LinearLayoutManager) obj, i3, i4 - 1);
                return;
            case 8:
                RecyclerView recyclerView4 = (RecyclerView) obj2;
                GridLayoutManager gridLayoutManager = (GridLayoutManager) obj;
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Position carries the descendantFocusability value to restore, and attempt
                // carries the grid position to focus; if that item is missing or not focusable,
                // the RecyclerView takes focus itself.
                recyclerView4.setDescendantFocusability(i3);
                View s = gridLayoutManager.findViewByPosition(i4);
                if (s == null || !s.isFocusable()) {
                    recyclerView4.requestFocus();
                    return;
                } else {
                    s.requestFocus();
                    return;
                }
            case 9:
                Pattern pattern = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                ((SerieDetailsActivity) obj2).requestFocusAt((RecyclerView) obj, i3, i4 + 1);
                return;
            case 10:
                ((SettingsSectionsPanel) obj2).scrollAndFocusItem((RecyclerView) obj, i3, 0, i4);
                return;
            case 11:
                ((SettingsSectionsPanel) obj2).retryFocus((View) obj, i3 + 1, i4);
                return;
            case 12:
                ChannelKeyNavigator channelKeyNavigator = (ChannelKeyNavigator) obj2;
                RecyclerView recyclerView5 = (RecyclerView) obj;
                // Acts only if the focus token and RecyclerView are unchanged and the list is
                // shown. The list itself takes focus only when focusClosestChild reports failure.
                if (i3 == channelKeyNavigator.requestCounter && channelKeyNavigator.recyclerView == recyclerView5 && recyclerView5.isAttachedToWindow() && recyclerView5.isShown() && !channelKeyNavigator.focusClosestChild(recyclerView5, i4) && recyclerView5.isFocusable()) {
                    recyclerView5.requestFocus();
                    return;
                }
                return;
            default:
                // Reached by kind 13, which this branch reposts, and by any kind not matched
                // above.
                PlayerViewHelper playerViewHelper = (PlayerViewHelper) obj2;
                RecyclerView recyclerView6 = (RecyclerView) obj;
                RecyclerView.LayoutManager layoutManager4 = recyclerView6.getLayoutManager();
                RecyclerView.Adapter adapter = recyclerView6.getAdapter();
                int itemCount;
                if (adapter != null) {
                    itemCount = adapter.getItemCount();
                } else {
                    itemCount = 0;
                }
                // With no layout manager or no items, the list itself takes focus, but only if it
                // is shown; a hidden list is left alone.
                if (!recyclerView6.isShown() || layoutManager4 == null || itemCount <= 0) {
                    if (recyclerView6.isShown()) {
                        recyclerView6.requestFocus();
                        return;
                    }
                    return;
                }
                if (itemCount > 0) {
                    // Position is clamped into the adapter range, so -1 becomes 0 and 10 with 4
                    // items becomes 3; the repost carries the clamped value.
                    if (i3 < 0) {
                        i2 = 0;
                    } else {
                        i2 = Math.min(i3, itemCount - 1);
                    }
                }
                View child4 = layoutManager4.findViewByPosition(i2);
                if (child4 != null && child4.isShown() && child4.isFocusable()) {
                    boolean requestFocus;
                    if (layoutManager4 instanceof StickyFocusLinearLayoutManager) {
                        // Sticky focus is suspended so the requested child can actually take focus
                        StickyFocusLinearLayoutManager stickyFocusLinearLayoutManager = (StickyFocusLinearLayoutManager) layoutManager4;
                        boolean previous = stickyFocusLinearLayoutManager.stickyEnabled;
                        stickyFocusLinearLayoutManager.stickyEnabled = false;
                        try {
                            requestFocus = child4.requestFocus();
                        } finally {
                            stickyFocusLinearLayoutManager.stickyEnabled = previous;
                        }
                    } else {
                        requestFocus = child4.requestFocus();
                    }
                    if (requestFocus) {
                        return;
                    }
                }
                // Retries up to attempt 3 with growing delays: the first repost waits 50 ms and
                // later ones 90 ms. After attempt 3 fails, the RecyclerView takes focus instead.
                if (i4 < 3) {
                    int nextAttempt = i4 + 1;
                    recyclerView6.postDelayed(new DelayedFocusTask(playerViewHelper, recyclerView6, i2, nextAttempt, 13), nextAttempt <= 0 ? 0L : nextAttempt == 1 ? 50L : 90L);
                    return;
                }
                recyclerView6.requestFocus();
                return;
        }
    }
}
