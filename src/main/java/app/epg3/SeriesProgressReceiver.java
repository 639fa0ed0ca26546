/*
 * Broadcast receiver for SerieDetailsActivity whose mode picks the message it handles. Mode 0
 * applies a progress update for one episode. Any other mode reacts to a sync-completed broadcast
 * for the activity's user by reloading episodes, watchlist state, the start button and the episode
 * list's progress rows.
 */
package app.epg3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.trakt.ui.TraktWatchlistViewModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SeriesProgressReceiver extends BroadcastReceiver {
    public final SerieDetailsActivity activity;
    public final int mode;

    public SeriesProgressReceiver(SerieDetailsActivity serieDetailsActivity, int i) {
        this.mode = i;
        this.activity = serieDetailsActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int i = this.mode;
        SerieDetailsActivity serieDetailsActivity = this.activity;
        switch (i) {
            case 0:
                String stringExtra = intent.getStringExtra("episodeId");
                long longExtra = intent.getLongExtra("progress", 0L);
                // A broadcast without an episodeId is ignored; progress defaults to 0 when absent.
                if (stringExtra == null) {
                    return;
                }
                ConcurrentHashMap<String, EpisodeProgressEntity> concurrentHashMap = serieDetailsActivity.progressByEpisodeId;
                EpisodeProgressEntity episodeProgressEntity = concurrentHashMap != null ? concurrentHashMap.get(stringExtra) : null;
                // When the duration or isWatched extra is missing, the value stored for that
                // episode is used, then 0 or false. A broadcast that carries only progress
                // therefore keeps the known duration and watched state.
                long longExtra2 = intent.hasExtra("duration") ? intent.getLongExtra("duration", 0L) : episodeProgressEntity != null ? episodeProgressEntity.getDuration() : 0L;
                boolean booleanExtra = intent.hasExtra("isWatched") ? intent.getBooleanExtra("isWatched", false) : episodeProgressEntity != null && episodeProgressEntity.isWatched();
                serieDetailsActivity.saveEpisodeProgress(booleanExtra, stringExtra, longExtra, longExtra2);
                SeasonListAdapter seasonListAdapter = serieDetailsActivity.seasonAdapter;
                if (seasonListAdapter != null) {
                    // The progress map is handed to the season adapter again before only the row
                    // for that episode is refreshed.
                    seasonListAdapter.updateProgressMap(serieDetailsActivity.progressByEpisodeId);
                    serieDetailsActivity.seasonAdapter.refreshEpisodeProgress(stringExtra);
                    return;
                }
                return;
            default:
                if (intent != null && "com.albevo.wave_iptv.trakt.ACTION_SYNC_COMPLETED".equals(intent.getAction())) {
                    long longExtra3 = intent.getLongExtra("extra_user_id", -1L);
                    // -1 means the user extra is missing. Broadcasts for another user, or arriving
                    // while the activity is finishing, are ignored.
                    if (longExtra3 != -1 && longExtra3 == serieDetailsActivity.userId && !serieDetailsActivity.isFinishing()) {
                        // Only a full refresh resets the watchlist view model's state.
                        if (intent.getBooleanExtra("extra_full_refresh", false)) {
                            TraktWatchlistViewModel traktWatchlistViewModel = serieDetailsActivity.watchlistViewModel;
                            if (traktWatchlistViewModel != null) {
                                traktWatchlistViewModel.reset();
                            }
                        }
                        // Episodes and their progress are read again from the database (io executor).
                        serieDetailsActivity.refreshEpisodesAsync(null);
                        serieDetailsActivity.refreshWatchlistState();
                        Map map = serieDetailsActivity.episodesBySeason;
                        // With no episodes grouped by season yet, the start button is loaded;
                        // otherwise it is updated in place.
                        if (map == null || map.isEmpty()) {
                            serieDetailsActivity.loadStartButton();
                        } else {
                            serieDetailsActivity.updateStartButton();
                        }
                        RecyclerView recyclerView = serieDetailsActivity.episodesRecycler;
                        if (recyclerView == null || !(recyclerView.getAdapter() instanceof EpisodeAdapter)) {
                            return;
                        }
                        EpisodeAdapter episodeAdapter = (EpisodeAdapter) serieDetailsActivity.episodesRecycler.getAdapter();
                        List list = episodeAdapter.episodes;
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        // Every row gets a change notice with the "PROGRESS_ONLY" payload, which
                        // the adapter can use for a partial rebind.
                        episodeAdapter.notifyItemRangeChanged(0, episodeAdapter.episodes.size(), "PROGRESS_ONLY");
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
