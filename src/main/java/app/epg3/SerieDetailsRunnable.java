/*
 * Deferred steps for the series details screen, each chosen by the action code and applied to an
 * adapter position. They cover focusing an episode row (0, or 5 with a retry), re-focusing a
 * season that still holds focus, loading a season's episodes, scrolling the season-episode list,
 * dropping a prefetch entry and focusing a Trakt action row. Branches read activity state when
 * they run, not when they are created; case 5, for example, reposts a code-0 instance after 150
 * ms.
 */
package app.epg3;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;

import app.details.BackdropTransitionController;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SerieDetailsRunnable implements Runnable {
    public final int action;
    public final SerieDetailsActivity activity;
    public final int position;

    public SerieDetailsRunnable(SerieDetailsActivity serieDetailsActivity, int position, int action) {
        this.action = action;
        activity = serieDetailsActivity;
        this.position = position;
    }

    @Override
    public final void run() {
        int i = this.action;
        int position = this.position;
        SerieDetailsActivity serieDetailsActivity = this.activity;

        switch (i) {
            case 0:
                // Code 0 gives up silently when the row is not bound, so the single retry
                // scheduled by case 5 never repeats.
                RecyclerView.ViewHolder viewHolderForAdapterPosition = serieDetailsActivity.episodesRecycler.findViewHolderForAdapterPosition(position);
                if (!(viewHolderForAdapterPosition == null || viewHolderForAdapterPosition.itemView == null)) {
                    viewHolderForAdapterPosition.itemView.requestFocus();
                    return;
                }
                return;

            case 1:
                // Cleared first, so the activity no longer records this task as pending even when
                // the checks below return early.
                serieDetailsActivity.pendingSpotlightRunnable = null;
                serieDetailsActivity.pendingSpotlightPosition = -1;

                if (serieDetailsActivity.isFinishing() || serieDetailsActivity.isDestroyed()) {
                    return;
                }

                SeasonListAdapter adapter = serieDetailsActivity.seasonAdapter;
                if (adapter == null) {
                    return;
                }

                RecyclerView recyclerView = adapter.recyclerView;
                if (recyclerView == null) {
                    return;
                }

                RecyclerView.ViewHolder viewHolderForAdapterPosition2 = recyclerView.findViewHolderForAdapterPosition(position);

                // The spotlight is applied only if the season row still holds focus, so a user who
                // has moved elsewhere is not pulled back.
                if ((viewHolderForAdapterPosition2 != null) && (viewHolderForAdapterPosition2.itemView.hasFocus())) {
                    serieDetailsActivity.lockScrollHeight();
                    serieDetailsActivity.focusSeason(position, false);
                }
                return;

            case 2:
                AtomicBoolean atomicBoolean = serieDetailsActivity.initialLoadStarted;
                // The finally block sets initialLoadStarted to false whether loadEpisodes returns
                // or throws.
                try {
                    serieDetailsActivity.loadEpisodes(position, true);
                    return;
                } finally {
                    atomicBoolean.set(false);
                }

            case 3:
                RecyclerView.LayoutManager layoutManager = serieDetailsActivity.seasonEpisodesRecycler.getLayoutManager();

                // The sticky manager scrolls with its own positioning; any other layout manager
                // falls back to a plain scroll.
                if (layoutManager instanceof StickyLinearLayoutManager) {
                    ((StickyLinearLayoutManager) layoutManager).scrollToPositionSticky(serieDetailsActivity.seasonEpisodesRecycler, position);
                } else {
                    serieDetailsActivity.seasonEpisodesRecycler.scrollToPosition(position);
                }
                return;

            case 4:
                serieDetailsActivity.seasonPrefetchRequested.remove(position);
                return;

            case 5:
                // Unlike code 0, a missing row here schedules one retry through a code-0 instance.
                RecyclerView.ViewHolder viewHolderForAdapterPosition3 = serieDetailsActivity.episodesRecycler.findViewHolderForAdapterPosition(position);
                if (viewHolderForAdapterPosition3 != null && viewHolderForAdapterPosition3.itemView != null) {
                    viewHolderForAdapterPosition3.itemView.requestFocus();
                } else {
                    // Item not laid out yet: retry shortly
                    serieDetailsActivity.episodesRecycler.postDelayed(new SerieDetailsRunnable(serieDetailsActivity, position, 0), 150L);
                }
                return;

            default:
                // No focus is requested on a finishing or destroyed activity, or while the held
                // BackdropTransitionController is active.
                if (serieDetailsActivity.isFinishing() || serieDetailsActivity.isDestroyed()) {
                    return;
                }
                // A null controller counts as inactive, so focus is requested.
                BackdropTransitionController transitionController = serieDetailsActivity.transitionController;
                if (transitionController == null || !transitionController.active) {
                    RecyclerView.ViewHolder viewHolderForAdapterPosition4 = serieDetailsActivity.traktActionsRecycler.findViewHolderForAdapterPosition(position);
                    if (viewHolderForAdapterPosition4 != null) {
                        viewHolderForAdapterPosition4.itemView.requestFocus();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
