// Kind 0 of SerieDetailsObserver (built by SerieDetailsActivity.onStart on FavoritesManager.favoriteState): the recovered body reads SearchSelection, which exists nowhere, and series/episode/season state (seriesId, episodeId, playlistRef, selectedSeason, selectSeason(int, boolean)) of another version of SerieDetailsActivity that the tree has under no name; set apart as it is, out of the build.
package app.epg3;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.regex.Pattern;

public final class SerieDetailsObserverUnbuiltKinds {
    public final SerieDetailsActivity activity;

    public SerieDetailsObserverUnbuiltKinds(SerieDetailsActivity serieDetailsActivity) {
        this.activity = serieDetailsActivity;
    }

    public final void onChanged(Object obj) {
        SerieDetailsActivity serieDetailsActivity = this.activity;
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
    }
}
