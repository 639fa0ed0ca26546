/*
 * Runs one series-and-episode update pass for a playlist. The constructor snapshots the stored
 * series by index and the stored episodes by name. flushPending saves the rows placed in
 * pendingSeries and pendingEpisodes. It then runs updateOrder on the stored series keys and
 * removes stored episodes whose series name is in seriesNames, with both batch runs checked
 * against the listener's isActive. Watch history is migrated for each touched series name, and
 * completion is reported. Cancellation surfaces as UpdateCancelledException; other write failures
 * are rethrown as runtime errors.
 */
package app.cache2;

import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.ThrowHelpers;

import com.albevo.wave_iptv.EpisodeDao;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieDao;
import com.albevo.wavetvplayer.R;

import app.callbacks2.ForwardingCallback;

import app.dispatch2.PlaylistUpdater;

import app.epg3.PlaybackState;
import app.epg3.PlaylistState;

import app.sync3.PlaylistSyncUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class UpdateSession {
    public final PlaylistUpdater state;
    public final HashMap episodesByKey;
    public final HashMap seriesByKey;
    public final HashSet updatedSeriesNames;
    public int updatedEpisodes;
    public int updatedSeries;
    public final PlaylistUpdateReporter listener;
    public final HashSet seriesKeys;
    public final ArrayList pendingEpisodes;
    public final HashSet seriesNames;
    public final HashMap seriesById;
    public final HashSet pendingSeriesKeys;
    public final ArrayList pendingSeries;
    public final HashSet episodeKeys;

    public UpdateSession(PlaylistUpdater updater, PlaylistUpdateReporter listener, HashMap seriesById) {
        this.state = updater;
        this.seriesKeys = new HashSet();
        this.episodeKeys = new HashSet();
        this.pendingSeriesKeys = new HashSet();
        this.seriesNames = new HashSet();
        this.updatedSeriesNames = new HashSet();
        // updater.state sets the initial capacity of both pending lists.
        int capacity = updater.state;
        this.pendingSeries = new ArrayList<>(capacity);
        this.pendingEpisodes = new ArrayList<>(capacity);
        this.listener = listener;
        this.seriesById = seriesById;

        SerieDao serieDao = (SerieDao) updater.pingFuture;
        long userId = updater.userId;
        long playlistId = updater.playlistId;
        // Each stored series is indexed by its index value, and each stored episode, below, by its
        // name. Every key also goes into seriesKeys or episodeKeys, which flushPending later
        // processes.
        ArrayList seriesList = serieDao.findByCategory(userId, playlistId);
        this.seriesByKey = new HashMap<>(seriesList.size());
        for (Object item : seriesList) {
            PlaylistState series = (PlaylistState) item;
            this.seriesByKey.put(series.index, series);
            this.seriesKeys.add(series.index);
        }

        ArrayList episodeList = ((EpisodeDao) updater.episodeDao).getEpisodesForSeason(userId, playlistId);
        this.episodesByKey = new HashMap<>(episodeList.size());
        for (Object item : episodeList) {
            PlaybackState episode = (PlaybackState) item;
            this.episodesByKey.put(episode.name, episode);
            this.episodeKeys.add(episode.name);
        }
    }

    public final void flushPending() {
        if (!this.pendingSeries.isEmpty()) {
            this.flushSeries();
        }

        if (!this.pendingEpisodes.isEmpty()) {
            this.flushEpisodes();
        }

        // The lists are cleared only after their batches are saved, so a non-empty list here means
        // a flush did not complete.
        if (!this.pendingSeries.isEmpty() || !this.pendingEpisodes.isEmpty()) {
            throw new IllegalStateException("Pending series or episodes could not be saved");
        }

        // When neither counter was raised, cleanup, migration and the completion report are all
        // skipped.
        if (this.updatedSeries == 0 && this.updatedEpisodes == 0) {
            return;
        }

        HashSet seriesSet = this.seriesKeys;
        PlaylistUpdater updater = this.state;
        PlaylistUpdateReporter listener = this.listener;
        if (!seriesSet.isEmpty()) {
            // The set is passed to removeExistingIds before its size is taken, so the batch count
            // is checked against the set as left after that call.
            updater.removeExistingIds("SERIE", seriesSet);
            PlaylistUpdater.ensureActive(updater, listener);
            // A returned count below the number of keys is treated as cancellation.
            if (com.bumptech.glide.e_2.U(new ArrayList(seriesSet), new BooleanCheck(listener, 0),
                    new BatchWriter(this, 0)) < seriesSet.size()) {
                throw new UpdateCancelledException();
            }
        }

        // Starts from the series names collected from saved episodes and adds the series of each
        // removed episode.
        HashSet touchedSeries = new HashSet(this.updatedSeriesNames);
        ArrayList staleEpisodes = new ArrayList();
        for (String name : (HashSet<String>) this.episodeKeys) {
            PlaybackState episode = (PlaybackState) this.episodesByKey.get(name);
            // An episode is stale when its path names a series in seriesNames. For example, a
            // stored episode "E1" with path "Show A" is removed when "Show A" is in the set, and
            // "Show A" is then migrated.
            if (episode != null && !TextUtils.isEmpty(episode.path) && this.seriesNames.contains(episode.path)) {
                staleEpisodes.add(name);
                touchedSeries.add(episode.path);
            }
        }

        if (!staleEpisodes.isEmpty()) {
            PlaylistUpdater.ensureActive(updater, listener);
            if (com.bumptech.glide.e_2.U(staleEpisodes, new BooleanCheck(listener, 0),
                    new BatchWriter(this, 1)) < staleEpisodes.size()) {
                throw new UpdateCancelledException();
            }
        }

        // Watch history is migrated once per distinct series name, since touchedSeries is a set.
        for (String name : (HashSet<String>) touchedSeries) {
            Context context = (Context) updater.context;
            PlaylistSyncUtils.migrateWatchHistory(updater.userId, updater.playlistId, context, name);
        }

        String message = ((Context) updater.context).getString(R.string.update_series_completed);
        int count = this.updatedSeries;
        // The series count is passed as both the current and the total value, so the report shows
        // a full run.
        PlaylistUpdater.reportProgress(this.listener, "series", count, count, true, message);
    }

    public final void flushEpisodes() {
        ArrayList pending = this.pendingEpisodes;
        PlaylistUpdater updater = this.state;

        try {
            // Non-empty series names from the merged episodes are recorded, so their watch history
            // is migrated during flushPending.
            List merged = PlaylistUpdater.filterChangedEpisodes(updater, pending);
            for (EpisodeEntity entity : (List<EpisodeEntity>) merged) {
                if (!TextUtils.isEmpty(entity.seriesName)) {
                    this.updatedSeriesNames.add(entity.seriesName);
                }
            }

            PlaylistUpdateReporter listener = this.listener;
            EpisodeDao episodeDao = (EpisodeDao) updater.episodeDao;
            PlaylistUpdater.saveInBatches(merged, listener, new ForwardingCallback(episodeDao, 14));
            // The list is cleared only after every batch is saved, so a failure leaves the rows
            // pending and flushPending's check catches them.
            pending.clear();
        } catch (UpdateCancelledException e) {
            throw e;
        } catch (Exception e) {
            ThrowHelpers.throwRuntime("Failed to insert episode batch", e);
        }
    }

    public final void flushSeries() {
        ArrayList pending = this.pendingSeries;
        PlaylistUpdater updater = this.state;

        try {
            List merged = PlaylistUpdater.filterChangedSeries(updater, pending);
            PlaylistUpdateReporter listener = this.listener;
            SerieDao serieDao = (SerieDao) updater.pingFuture;
            // Changed series are saved through the series DAO held in pingFuture, using the same
            // batching as episodes.
            PlaylistUpdater.saveInBatches(merged, listener, new ForwardingCallback(serieDao, 10));
            pending.clear();
        } catch (UpdateCancelledException e) {
            throw e;
        } catch (Exception e) {
            ThrowHelpers.throwRuntime("Failed to insert series batch", e);
        }
    }
}
