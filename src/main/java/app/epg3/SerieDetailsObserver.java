package app.epg3;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.regex.Pattern;

import trakt.SyncState;

/**
 * Kind 0 handles a favourite change of FavoritesManager.serieStatus; every other kind handles a sync state.
 */
public final class SerieDetailsObserver implements androidx.lifecycle.Observer {
    public final int kind;
    public final SerieDetailsActivity activity;

    public SerieDetailsObserver(SerieDetailsActivity serieDetailsActivity, int kind) {
        this.kind = kind;
        this.activity = serieDetailsActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.kind;
        SerieDetailsActivity serieDetailsActivity = this.activity;
        switch (i) {
            case 0:
                FavoriteChange favoriteChange = (FavoriteChange) obj;
                if (favoriteChange != null) {
                    long userId = serieDetailsActivity.userId;
                    long playlistId = serieDetailsActivity.playlistId;
                    // Only a change for this series, user and playlist applies (a catch-all change
                    // applies too); isFavorite is assigned before the button is updated.
                    if (favoriteChange.matches(serieDetailsActivity.serie.providerId, userId, playlistId)) {
                        serieDetailsActivity.updateFavoriteButton(serieDetailsActivity.isFavorite = favoriteChange.isFavorite, true);
                    }
                } else {
                    Pattern pattern = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                }
                return;
            default:
                SyncState syncState = (SyncState) obj;
                Pattern pattern = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
                serieDetailsActivity.inWatchlist = syncState.hasNext;
                // While refreshing, only inWatchlist is updated; the action buttons are rebuilt once
                // a state arrives that is no longer refreshing (as the film screen's observer does).
                if (syncState.isRefreshing) {
                    return;
                }
                serieDetailsActivity.refreshActionButtons();
                return;
        }
    }
}
