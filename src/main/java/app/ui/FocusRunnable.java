/*
 * Moves focus or the scroll position of a RecyclerView back to its first item, or restyles its
 * rows, with mode choosing the strategy. Most modes try to focus the view at adapter or layout
 * position 0. When that view is not laid out yet, some modes focus the list itself, some scroll to
 * 0 and post a FocusFirstChildRunnable to retry, and others do nothing. Mode 13 and the default
 * branch apply DialogStyler scroll and row styling instead. All lookups happen when run()
 * executes, so the result depends on what is laid out at that moment.
 */
package app.ui;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks2.FocusFirstChildRunnable;
import app.core.NavigatorAppearance;
import app.playback.DialogStyler;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.ProfileSelectionActivity;

import kotlin.text.Regex;

public final class FocusRunnable implements Runnable {

    /**
     * Selects the branch in run(); any value other than 0 to 13 takes the default styling branch.
     */
    public final int mode;
    public final RecyclerView recyclerView;

    public FocusRunnable(RecyclerView recyclerView, int mode) {
        this.mode = mode;
        this.recyclerView = recyclerView;
    }

    public final void run() {
        int i = this.mode;
        RecyclerView recyclerView = this.recyclerView;
        switch (i) {
            case 0:
                // Modes 0 and 1 focus the first adapter item when its holder is bound. Otherwise
                // they focus the RecyclerView itself, so focus still lands inside the list.
                RecyclerView.ViewHolder v = recyclerView.findViewHolderForAdapterPosition(0);
                if (v != null) {
                    v.itemView.requestFocus();
                    return;
                } else {
                    recyclerView.requestFocus();
                    return;
                }
            case 1:
                RecyclerView.ViewHolder v2 = recyclerView.findViewHolderForAdapterPosition(0);
                if (v2 != null) {
                    v2.itemView.requestFocus();
                    return;
                } else {
                    recyclerView.requestFocus();
                    return;
                }
            case 2:
                // Modes 2, 3, 6 and 9 share one pattern and differ only in the mode passed to
                // FocusFirstChildRunnable (1, 2, 3 and 4). When position 0 has no view,
                // scrollToPosition(0) brings it into the next layout, and the posted runnable
                // retries after that. With no layout manager, the runnable does nothing.
                RecyclerView.LayoutManager rlm = recyclerView.getLayoutManager();
                if (rlm != null) {
                    View c = rlm.findViewByPosition(0);
                    if (c != null) {
                        c.requestFocus();
                    } else {
                        recyclerView.scrollToPosition(0);
                        recyclerView.post(new FocusFirstChildRunnable(rlm, 1));
                    }
                    return;
                }
                return;
            case 3:
                Regex regex = EpgFragment.REGEX;
                RecyclerView.LayoutManager rlm2 = recyclerView.getLayoutManager();
                if(rlm2 != null) {
                    View childAt2 = rlm2.findViewByPosition(0);
                    if (childAt2 != null) {
                        childAt2.requestFocus();
                        return;
                    } else {
                        recyclerView.scrollToPosition(0);
                        recyclerView.post(new FocusFirstChildRunnable(rlm2, 2));
                        return;
                    }
                }
                return;
            case 4:
                RecyclerView.LayoutManager rlm3 = recyclerView.getLayoutManager();
                // Only a LinearLayoutManager gets scrollToPositionWithOffset(0, 0). Any other layout manager, or none, is
                // left untouched.
                LinearLayoutManager llm = (rlm3 instanceof LinearLayoutManager) ? (LinearLayoutManager) rlm3 : null;
                if (llm != null) {
                    llm.scrollToPositionWithOffset(0, 0);
                    return;
                }
                return;
            case 5:
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Mode 5 focuses the first holder's itemView only when it is bound; otherwise it
                // neither scrolls nor focuses.
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(0);
                View view;
                if (viewHolder != null && (view = viewHolder.itemView) != null) {
                    view.requestFocus();
                    return;
                }
                return;
            case 6:
                RecyclerView.LayoutManager rlm4 = recyclerView.getLayoutManager();
                if(rlm4 != null) {
                    View childAt3 = rlm4.findViewByPosition(0);
                    if (childAt3 != null) {
                        childAt3.requestFocus();
                        return;
                    } else {
                        recyclerView.scrollToPosition(0);
                        recyclerView.post(new FocusFirstChildRunnable(rlm4, 3));
                        return;
                    }
                }
                return;
            case 7:
                // Mode 7 only schedules a new layout pass.
                recyclerView.requestLayout();
                return;
            case 8:
                int i3 = ProfileSelectionActivity.DEFAULT_INDEX;
                // Mode 8 focuses the first attached child, which after scrolling may not be
                // adapter position 0. An empty list is left alone.
                if (recyclerView.getChildCount() > 0) {
                    recyclerView.getChildAt(0).requestFocus();
                    return;
                }
                return;
            case 9:
                RecyclerView.LayoutManager rlm5 = recyclerView.getLayoutManager();
                if(rlm5 != null) {
                    View childAt4 = rlm5.findViewByPosition(0);
                    if (childAt4 != null) {
                        childAt4.requestFocus();
                        return;
                    } else {
                        recyclerView.scrollToPosition(0);
                        recyclerView.post(new FocusFirstChildRunnable(rlm5, 4));
                        return;
                    }
                }
                return;
            case 10:
                // Any exception is swallowed. When no holder is found, only scrollToPosition(0) runs, and the
                // RecyclerView itself is never focused.
                try {
                    RecyclerView.ViewHolder v3 = recyclerView.findViewHolderForAdapterPosition(0);
                    if (v3 != null) {
                        v3.itemView.requestFocus();
                        return;
                    } else {
                        recyclerView.scrollToPosition(0);
                        return;
                    }
                } catch (Exception unused) {
                    return;
                }
            case 11:
                try {
                    // Mode 11 behaves exactly like mode 10.
                    RecyclerView.ViewHolder v4 = recyclerView.findViewHolderForAdapterPosition(0);
                    if (v4 != null) {
                        v4.itemView.requestFocus();
                        return;
                    } else {
                        recyclerView.scrollToPosition(0);
                        return;
                    }
                } catch (Exception unused2) {
                    return;
                }
            case 12:
                RecyclerView.LayoutManager rlm6 = recyclerView.getLayoutManager();
                // Mode 12 focuses position 0 only when the layout manager is a LinearLayoutManager
                // and that view exists; it never scrolls.
                if (rlm6 instanceof LinearLayoutManager) {
                    View vv = ((LinearLayoutManager) rlm6).findViewByPosition(0);
                    if (vv != null) {
                        vv.requestFocus();
                        return;
                    }
                    return;
                }
                return;
            case 13:
                // Mode 13 first configures scrolling based on whether
                // DialogStyler.recyclerAttached maps this view to TRUE, where a missing entry
                // counts as false. It then restyles the rows with the context's appearance
                // signature, which is all the default branch does.
                DialogStyler.configureRecyclerScroll(recyclerView, Boolean.TRUE.equals(DialogStyler.recyclerAttached.get(recyclerView)));
                DialogStyler.styleRecyclerRows(recyclerView, NavigatorAppearance.getAppearanceSignature(recyclerView.getContext()));
                return;
            default:
                DialogStyler.styleRecyclerRows(recyclerView, NavigatorAppearance.getAppearanceSignature(recyclerView.getContext()));
                return;
        }
    }
}
