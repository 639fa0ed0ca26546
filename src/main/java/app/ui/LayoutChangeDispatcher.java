/*
 * Forwards each layout change of a watched view to one of several UI helpers, picked by an integer
 * kind fixed when the listener is built. The target object is stored untyped, and each branch
 * casts it to the type that kind expects before calling into it. Most branches only schedule or
 * post follow-up work, so the real adjustment runs outside the layout pass that fired the
 * listener.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.sports.SportsDetailsPanel;
import app.ui2.ScrollAffordanceState;
import app.grid.RowGridModel;
import app.grid.RowGridOverlay;
import app.epg3.DeferredTargetRunnable;
import app.epg3.RecyclerScrollTracker;
import app.epg3.TextViewTask;
import app.playback.DialogStyler;
import app.subtitle.SubtitlePaddingController;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;

import kotlin.text.Regex;

import app.core.NavigatorAppearance;

public final class LayoutChangeDispatcher implements View.OnLayoutChangeListener {
    /**
     * Receiver of the forwarded call; its runtime type must match what the branch for kind casts
     * it to.
     */
    public final Object target;
    /**
     * Selects the branch in onLayoutChange: 0 to 9 have their own cases, and every other value
     * falls to the subtitle padding branch.
     */
    public final int kind;

    /**
     * Only the TextView is kept, and kind is fixed at 6, the branch that posts a TextViewTask for
     * it.
     */
    public LayoutChangeDispatcher(EpgFragment fragment, TextView target) {
        this.kind = 6;
        this.target = target;
    }

    public LayoutChangeDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A kind paired with a target of the wrong type throws ClassCastException on the first
        // layout pass, not at construction.
        switch (kind) {
            case 9:
                RecyclerView rv = (RecyclerView) target;
                // Boolean.TRUE.equals treats a missing map entry (null) as false, so views never
                // registered get the non-full-cover styling.
                boolean isFullCover = Boolean.TRUE.equals(DialogStyler.fullCoverStates.get(rv));
                DialogStyler.applyFullCover(rv, isFullCover);
                Context context = rv.getContext();
                DialogStyler.applyAppearance(rv, NavigatorAppearance.getAppearanceSignature(context));
                return;
            case 8:
                CarouselLayoutManager manager = (CarouselLayoutManager) target;
                // Posting only when the bounds really moved skips the many layout passes that
                // leave the size unchanged, and the post keeps the carousel work out of the
                // current pass.
                if (left != oldLeft || top != oldTop || right != oldRight
                        || bottom != oldBottom) {
                    v.post(new DeferredTargetRunnable(manager, 12));
                }
                return;
            case 7:
                ((RecyclerScrollTracker) target).scheduleScan();
                return;
            case 6:
                TextView textView = (TextView) target;
                Regex regex = EpgFragment.REGEX;
                textView.post(new TextViewTask(textView, 0));
                return;
            case 5:
                RowGridOverlay overlay = (RowGridOverlay) target;
                RowGridModel model = overlay.model;
                if (model != null) {
                    int spanCount = overlay.computeColumns(model.columns);
                    // The span count and cache are touched only when the computed column count
                    // differs, so repeated layouts with the same width do no grid work.
                    if (spanCount != overlay.columns) {
                        overlay.columns = spanCount;
                        overlay.layoutManager.setSpanCount(spanCount);
                        overlay.updateCacheSize();
                    }
                }
                return;
            case 4:
                ((ScrollAffordanceState) target).scheduleUpdate(2);
                return;
            case 3:
                NestedScrollView scrollView = (NestedScrollView) target;
                // The scroll view takes focus only while it can scroll up or down; content that
                // fits gets no focus stop.
                scrollView.setFocusable(scrollView.canScrollVertically(-1) || scrollView.canScrollVertically(1));
                return;
            case 2:
                ((CustomGroupManagementActivity) target).updateContentGridWidth();
                return;
            case 1:
                ((SportsDetailsPanel) target).updateLayout();
                return;
            case 0:
                ((MyWaveSyncController) target).scheduleUpdate();
                return;
            // Any kind outside 0 to 9 lands here.
            default:
                ((SubtitlePaddingController) target).updatePadding();
        }
    }
}
