/*
 * Reacts to RecyclerView children entering and leaving the window, with one class serving several
 * screens: the constructor's kind picks a branch in both callbacks, and the stored object is that
 * branch's target, cast to the type the branch needs. Branches forward the event to a scheduler,
 * keep focus from being lost when a focused child leaves, resume a pending paging step, or style
 * each attached item. Kind and target must match, or the first callback fails with
 * ClassCastException.
 */
package app.callbacks2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ProgramGuideGridView;

import app.dispatch2.SwitchRunnable;

import app.epg3.RecyclerScrollTracker;
import app.epg3.AnimatedViewHolder;
import app.epg3.SerieKeyListener;

import app.ui.ActionQueueHolder;

import app.ui2.ScrollAffordanceState;

import app.grid.RowGridOverlay;

import app.playback.DialogStyler;

import app.core.NavigatorAppearance;

/**
 * The kinds pair detach with attach. For kinds 0, 3 and 6, attach sets the target as the child's key
 * listener and detach clears it, so a child keeps no listener once it is detached.
 */
public final class ChildAttachListener implements RecyclerView.OnChildAttachStateChangeListener {
    // Selects which of the shared child attach/detach behaviours this instance performs.
    public final int kind;
    /**
     * Target for the selected kind; despite its name, both callbacks read it.
     */
    public final Object onChildViewAttachedToWindow;

    public ChildAttachListener(Object obj, int kind) {
        this.kind = kind;
        this.onChildViewAttachedToWindow = obj;
    }

    private final void releaseView(View view) {
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnChildAttachStateChangeListener
    public final void onChildViewDetachedFromWindow(View view) {
        switch (this.kind) {
            case 0:
                view.setOnKeyListener(null);
                return;
            case 1:
                ((ScrollAffordanceState) this.onChildViewAttachedToWindow).scheduleUpdate(1);
                return;
            case 2:
                RowGridOverlay rowGridOverlay = (RowGridOverlay) this.onChildViewAttachedToWindow;
                View view2 = rowGridOverlay.recyclerView;
                if (view.hasFocus()) {
                    // getClass() here only forces a NullPointerException when the view is null.
                    view2.getClass();
                    // When a focused child scrolls out, its adapter position is saved unless it is
                    // -1 (RecyclerView.NO_POSITION). Focus is then parked on the RecyclerView
                    // itself so it is not dropped, and the kind 2 attach branch looks for exactly
                    // this parked state.
                    int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getAbsoluteAdapterPosition();
                    if (position != -1) {
                        rowGridOverlay.focusedPosition = position;
                    }
                    view2.requestFocus();
                    rowGridOverlay.scheduleRelayout();
                    return;
                }
                return;
            case 3:
                view.setOnKeyListener(null);
                return;
            case 4:
                return;
            case 5:
                view.getClass();
                return;
            case 6:
                view.setOnKeyListener(null);
                return;
            case 7:
                view.getClass();
                return;
            default:
                return;
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnChildAttachStateChangeListener
    public final void onChildViewAttachedToWindow(View view) {
        switch (this.kind) {
            case 0:
                view.setOnKeyListener((View.OnKeyListener) this.onChildViewAttachedToWindow);
                return;
            case 1:
                ((ScrollAffordanceState) this.onChildViewAttachedToWindow).scheduleUpdate(2);
                return;
            case 2:
                View view2 = ((RowGridOverlay) this.onChildViewAttachedToWindow).recyclerView;
                // Focus held by the RecyclerView itself, not by a child, means the detach branch
                // parked it. The follow-up is posted to the view's message queue instead of
                // running inside the attach callback.
                if (view2.hasFocus() && view2.findFocus() == view2) {
                    view2.post(new SwitchRunnable(this, 23));
                    return;
                }
                return;
            case 3:
                view.setOnKeyListener((ActionQueueHolder) this.onChildViewAttachedToWindow);
                return;
            case 4:
                AnimatedViewHolder searchSectionViewHolder = (AnimatedViewHolder) this.onChildViewAttachedToWindow;
                View itemsView = searchSectionViewHolder.itemsView;
                itemsView.getClass();
                // Only the child at the holder's focusedPosition posts the task. For example, with
                // focusedPosition 3, an attached child at position 3 posts it and children at 2 or
                // 4 do nothing.
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getAbsoluteAdapterPosition();
                if (position == -1 || position != searchSectionViewHolder.focusedPosition) {
                    return;
                }
                itemsView.post(new androidx.media3.effect.ViewActionTask(this, position, 22));
                return;
            case 5:
                view.getClass();
                ProgramGuideGridView programGuideGridView = (ProgramGuideGridView) this.onChildViewAttachedToWindow;
                Integer num = programGuideGridView.pendingPagingTarget;
                if (num != null) {
                    int targetPosition = num.intValue();
                    int childPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getAbsoluteAdapterPosition();
                    // The paging step runs only once the child at pendingPagingTarget is attached
                    // and the grid is idle (scroll state 0, SCROLL_STATE_IDLE). An attach during a
                    // scroll is skipped, and later attaches get another chance.
                    if (childPosition == -1 || childPosition != targetPosition || programGuideGridView.getScrollState() != 0) {
                        return;
                    }
                    programGuideGridView.runPagingStep();
                    return;
                }
                return;
            case 6:
                view.setOnKeyListener((SerieKeyListener) this.onChildViewAttachedToWindow);
                return;
            case 7:
                view.getClass();
                ((RecyclerScrollTracker) this.onChildViewAttachedToWindow).scheduleScan();
                return;
            default:
                // Every kind outside 0 to 7 lands here, so the target must be the RecyclerView
                // itself; the appearance signature is read from its context on each attach.
                RecyclerView recyclerView = (RecyclerView) this.onChildViewAttachedToWindow;
                int appearanceSignature = NavigatorAppearance.getAppearanceSignature(recyclerView.getContext());
                DialogStyler.styleRecyclerItem(recyclerView, view, appearanceSignature);
                return;
        }
    }

    private final void prepareView(View view) {
    }
}
