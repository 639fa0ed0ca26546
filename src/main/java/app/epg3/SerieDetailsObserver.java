package app.epg3;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.regex.Pattern;

import trakt.SyncState;

/**
 * Kind 0 handles a search selection (its body is set apart); every other kind handles a sync state.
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
                // The recovered search-selection body is set apart (SerieDetailsObserverUnbuiltKinds): it
                // reads a selection class and series/episode/season state of another version of the screen.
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
