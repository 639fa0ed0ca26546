package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wavetvplayer.R;

import entitlement.TrialManager;
import films.adapter.ActionItem;
import films.adapter.ActionItemHandler;
import films.adapter.ActionItemListener;
import focus.ChildFocusListener;

/**
 * The series details screen's listener for its season row and scroll view. The listeners that
 * receive it (season click, long press and focus, the scroll view's child focus) read the
 * screen back from {@link #activity} and act on it. As the action strip's listener it maps the
 * action-item ids to the screen's buttons and watchlist actions; a missing or disabled button
 * makes the action a no-op.
 */
public final class SerieDetailsActionHandler implements SeasonClickListener, SeasonLongClickCallback, SeasonFocusChangedListener,
        ChildFocusListener, ActionItemListener, ActionItemHandler {
    public final SerieDetailsActivity activity;

    public SerieDetailsActionHandler(SerieDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(ActionItem actionItem) {
        // Only id 100 forwards long presses. Returns true only if the play button consumed it.
        if (actionItem.id == 100) {
            View view = activity.getPlayButton();
            if (view != null && view.isEnabled() && view.performLongClick()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(ActionItem actionItem) {
        long id = actionItem.id;
        SerieDetailsActivity serieDetailsActivity = this.activity;
        View button = null;
        if (id == 90204) {
            WatchlistController watchlistController = serieDetailsActivity.watchlistController;
            if (watchlistController != null) {
                watchlistController.resync();
            }
            return;
        } else if (id == 90203) {
            TrialManager panel = serieDetailsActivity.actionsPanelController;
            if (panel != null) {
                panel.refreshWatchlist();
            }
            return;
        } else if (id == 100) {
            button = serieDetailsActivity.getPlayButton();
        } else if (id == 101) {
            button = serieDetailsActivity.watchTrailerButton;
        } else if (id == 102) {
            button = serieDetailsActivity.favoriteButton;
        } else if (id == 103) {
            button = serieDetailsActivity.moreInfoButton;
        } else if (id == 204) {
            // The series' watched flag is SerieEntity.favorite. The change goes through the same
            // premium gate as the film screen's; the runnable gets the opposite of the state read here.
            SerieEntity serie = serieDetailsActivity.serie;
            boolean isWatched = serie != null && serie.favorite;
            serieDetailsActivity.showConfirmDialog(isWatched ? R.string.trakt_action_mark_unwatched : R.string.trakt_action_mark_watched,
                    () -> serieDetailsActivity.setSerieWatched(!isWatched, false), new SerieDetailsScreenRunnable(serieDetailsActivity, 2));
            return;
        }
        if (button != null && button.isEnabled()) {
            button.performClick();
        }
    }
}
