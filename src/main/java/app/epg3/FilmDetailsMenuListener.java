/*
 * Routes action-menu clicks on the film details screen by action id. Ids 100 to 103 forward to the
 * play, trailer, favorite and more-info buttons when the button exists and is enabled. Ids 90203
 * and 90204 go to two helper objects, and 203 toggles the watchlist locally before queuing the
 * remote change. Id 204 shows a premium gate for marking the film watched or unwatched. Long
 * clicks are handled only for id 100.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.trakt.ui.TraktWatchlistViewModel;
import com.albevo.wavetvplayer.R;

import films.adapter.ActionItem;
import films.adapter.ActionItemHandler;
import films.adapter.ActionItemListener;
import app.core.AppUtils;
import app.core.PlaylistUtils;
import app.ui.ContentType;
import entitlement.TrialManager;
import trakt.SyncState;
import trakt.sync.MediaIds;
import trakt.sync.TraktActionQueue;
import trakt.sync.TraktSyncUtils;
import wave.epg.EpgRoomDao;

public final class FilmDetailsMenuListener implements ActionItemListener, ActionItemHandler {
    public final FilmDetailsActivity activity;

    public FilmDetailsMenuListener(FilmDetailsActivity filmDetailsActivity) {
        this.activity = filmDetailsActivity;
    }

    @Override
    public boolean onItemLongClick(ActionItem actionItem) {
        int defaultId = FilmDetailsActivity.DEFAULT_STATE;
        // Reports true only when the play button exists, is enabled and its own long-click
        // handling consumed the event; every other case returns false.
        if (actionItem.id == 100) {
            FilmDetailsActivity filmDetailsActivity = this.activity;
            View playButton = filmDetailsActivity.playButton;
            if (playButton != null && playButton.isEnabled() && filmDetailsActivity.playButton.performLongClick()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(ActionItem actionItem) {
        int defaultId = FilmDetailsActivity.DEFAULT_STATE;
        long actionId = actionItem.id;
        FilmDetailsActivity filmDetailsActivity = this.activity;
        // When the matching target is missing or disabled, the branch falls through and the click
        // does nothing.
        if (actionId == 90204) {
            WatchlistController watchlistController = filmDetailsActivity.secondaryActionsController;
            if (watchlistController != null) {
                watchlistController.resync();
                return;
            }
        } else if (actionId == 90203) {
            TrialManager trialManager = filmDetailsActivity.playbackHelper;
            if (trialManager != null) {
                trialManager.refreshWatchlist();
                return;
            }
        } else if (actionId == 100) {
            View playButton = filmDetailsActivity.playButton;
            if (playButton != null && playButton.isEnabled()) {
                filmDetailsActivity.playButton.performClick();
                return;
            }
        } else if (actionId == 101) {
            View trailerButton = filmDetailsActivity.trailerButton;
            if (trailerButton != null && trailerButton.isEnabled()) {
                filmDetailsActivity.trailerButton.performClick();
                return;
            }
        } else if (actionId == 102) {
            View favoriteButton = filmDetailsActivity.favoriteButton;
            if (favoriteButton != null && favoriteButton.isEnabled()) {
                filmDetailsActivity.favoriteButton.performClick();
                return;
            }
        } else if (actionId == 103) {
            View moreInfoButton = filmDetailsActivity.moreInfoButton;
            if (moreInfoButton != null && moreInfoButton.isEnabled()) {
                filmDetailsActivity.moreInfoButton.performClick();
                return;
            }
        } else if (actionId == 203) {
            TraktWatchlistViewModel traktWatchlistViewModel = filmDetailsActivity.watchlistViewModel;
            // Clicks are ignored while the view model is loading.
            if (traktWatchlistViewModel != null && !traktWatchlistViewModel.isLoading()) {
                // If the watchlist state is not loaded yet, this click only resets the view model
                // and refreshes the screen; a later click does the toggle.
                if (!filmDetailsActivity.watchlistViewModel.isLoaded()) {
                    filmDetailsActivity.watchlistViewModel.reset();
                    filmDetailsActivity.notifyDataChanged();
                    return;
                }
                FilmEntity filmEntity = filmDetailsActivity.film;
                MediaIds idsFromFilm = filmEntity == null ? null : TraktSyncUtils.idsFromFilm(filmEntity);
                // The toggle needs sync permission, ids derived from the film, and a user id and
                // playlist id that are not -1; otherwise nothing happens.
                if (filmDetailsActivity.canSyncWatchlist() && idsFromFilm != null && filmDetailsActivity.userId != -1 && filmDetailsActivity.playlistId != -1) {
                    boolean wasOnWatchlist = filmDetailsActivity.onWatchlist;
                    boolean addToWatchlist = !wasOnWatchlist;
                    // The button, onWatchlist and the view-model state flip locally first.
                    // watchlistRequestId and generation are bumped before the new state is posted, and
                    // the remote change is only queued afterwards.
                    boolean updateActionState = filmDetailsActivity.updateActionState(203L, addToWatchlist, R.string.trakt_action_watchlist_add, R.string.trakt_action_watchlist_remove, R.drawable.ic_detail_watchlist_add_outline, R.drawable.ic_detail_watchlist_checked_outline);
                    filmDetailsActivity.watchlistRequestId++;
                    filmDetailsActivity.onWatchlist = addToWatchlist;
                    TraktWatchlistViewModel traktWatchlistViewModel2 = filmDetailsActivity.watchlistViewModel;
                    traktWatchlistViewModel2.generation++;
                    traktWatchlistViewModel2.state.setValue(new SyncState(2, addToWatchlist, true));
                    filmDetailsActivity.scheduleActionsRefresh(updateActionState);
                    TraktActionQueue actionQueue = filmDetailsActivity.syncManager.localCache;
                    long traktSourceId = filmDetailsActivity.userId;
                    long traktItemId = filmDetailsActivity.playlistId;
                    // The queued action is 1 when the film was not on the watchlist, so it is
                    // being added, and 2 when it is being removed. The user id and playlist id
                    // fill the source and item id slots.
                    actionQueue.enqueueTask(traktSourceId, traktItemId, !wasOnWatchlist ? 1 : 2, ContentType.MOVIE, idsFromFilm, null, true, null, null, 0, true, false, -1);
                    // The toast uses the state from before the flip, so adding shows the "added"
                    // text.
                    PlaylistUtils.makeWaveToast(filmDetailsActivity, filmDetailsActivity.getString(!wasOnWatchlist ? R.string.trakt_action_watchlist_added : R.string.trakt_action_watchlist_removed), 0).show();
                    return;
                }
            }
        } else if (actionId == 204) {
            boolean isWatched = filmDetailsActivity.isWatched();
            // Watched state is read at click time, so a watched film is offered "mark unwatched"
            // and that state is passed to the runnable.
            AppUtils.showPremiumGate(filmDetailsActivity, filmDetailsActivity.getString(isWatched ? R.string.trakt_action_mark_unwatched : R.string.trakt_action_mark_watched), new EpgRoomDao(filmDetailsActivity, new FilmDetailsRunnable2(filmDetailsActivity, isWatched, 0), new FilmDetailsRunnable(filmDetailsActivity, 10), 16));
        }
    }
}
