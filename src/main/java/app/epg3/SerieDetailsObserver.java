package app.epg3;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.regex.Pattern;

import trakt.SyncState;

/**
 * Kind 0 handles a search selection; every other kind handles a sync state.
 */
public final class SerieDetailsObserver implements androidx.lifecycle.Observer {
    public final int kind;
    public final SerieDetailsActivity activity;

    public SerieDetailsObserver(SerieDetailsActivity serieDetailsActivity, int i) {
        this.kind = i;
        this.activity = serieDetailsActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.kind;
        SerieDetailsActivity serieDetailsActivity = this.activity;
        switch (i) {
            case 0:
                SearchSelection searchSelection = (SearchSelection) obj;
                if (searchSelection != null) {
                    long seriesId = serieDetailsActivity.seriesId;
                    long episodeId = serieDetailsActivity.episodeId;
                    // Only a selection for this playlist, series and episode applies;
                    // selectedSeason is assigned before selectSeason runs.
                    if (searchSelection.matches(serieDetailsActivity.playlistRef.playlistId, seriesId, episodeId)) {
                        serieDetailsActivity.selectSeason(serieDetailsActivity.selectedSeason = searchSelection.seasonNumber, true);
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
