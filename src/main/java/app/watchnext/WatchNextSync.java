/*
 * Publishes the active profile's film and episode resume points to the Android TV Watch Next row
 * and withdraws them when they must not show. updateWatchNext builds items from the progress
 * tables, sorts them and keeps the first 12, then reconciles them with the provider:
 * loadWatchNextIds merges the key-to-id pairs saved in preferences with the rows actually present
 * and deletes duplicates, each item is updated or inserted, and rows for keys no longer listed are
 * removed. retryLater deletes everything recorded and clears the saved keys, and updateWatchNext
 * falls back to it whenever the account or profile is not usable. The shared failed flag, reset at
 * the start of both public runs, records any provider error so the caller can check it afterwards.
 */
package app.watchnext;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.ui.LongKeyExtractor;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wavetvplayer.R;

import androidx.tvprovider.media.tv.PreviewChannelHelper;
import androidx.tvprovider.media.tv.TvContractCompat.WatchNextPrograms;
import androidx.tvprovider.media.tv.WatchNextProgram;

import androidx.media3.exoplayer.hls.InflateAndConcat;

import app.dao.AppDaoImpl;
import app.epg3.PublishedIdStore;
import app.playback.HomeLaunchTarget;
import account.EpisodeActionDaoImpl;
import account.SessionManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WatchNextSync {
    public final Context context;
    public final AppDatabase database;
    public final SessionManager session;
    public final EpisodeActionDaoImpl profileFilter;
    public final PublishedIdStore prefs;
    public final PreviewChannelHelper inserter;
    /**
     * Set by any provider query, insert or delete error and by shouldAbort; retryLater and
     * updateWatchNext reset it on entry, so it describes only the latest run.
     */
    public boolean failed;

    public WatchNextSync(Context context) {
        // Keeps the application context rather than the caller's, so holding this object does not
        // keep an Activity alive; every helper below is built from it.
        this.context = context.getApplicationContext();
        this.database = AppDatabase.getInstance(this.context);
        this.session = SessionManager.getInstance(this.context);
        this.profileFilter = EpisodeActionDaoImpl.getInstance(this.context);
        // prefs.prefs is the SharedPreferences holding the watch_next_id_ and watch_next_provider_
        // keys that this class reads and removes.
        this.prefs = new PublishedIdStore(this.context, 1);
        this.inserter = new PreviewChannelHelper(this.context);
    }

    /**
     * Withdraws every Watch Next program this app has published and forgets their ids; fullSync
     * only decides whether shouldAbort may stop it part-way. Saved keys are cleared only when all
     * deletions succeeded, so after a partial failure the remaining ids stay for the next attempt.
     */
    public void retryLater(boolean fullSync) {
        failed = false;
        if (shouldAbort(fullSync)) {
            return;
        }
        // Off a Leanback TV there is no Watch Next row to clean, so only the saved ids are
        // dropped.
        if (!TvHomeSync.isLeanbackTv(context)) {
            if (shouldAbort(fullSync)) {
                return;
            }
            prefs.clearWatchNextKeys();
            return;
        }
        // Without the TV provider nothing can be deleted; the run is marked failed and the saved
        // ids are kept.
        if (!TvHomeSync.hasTvProvider(context)) {
            failed = true;
            return;
        }
        // Also collapses duplicate provider rows; if that failed the map may be incomplete, so
        // nothing is deleted.
        HashMap watchNextIds = loadWatchNextIds();
        if (failed || shouldAbort(fullSync)) {
            return;
        }
        Iterator iterator = watchNextIds.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (shouldAbort(fullSync)) {
                return;
            }
            // A failed delete only sets failed and does not stop the loop, so the other programs
            // are still removed.
            removeWatchNext(((Long) entry.getValue()).longValue(), (String) entry.getKey());
        }
        if (shouldAbort(fullSync) || failed) {
            return;
        }
        prefs.clearWatchNextKeys();
    }

    /**
     * Deletes one program row and, only if that works, forgets both preference entries for it:
     * watch_next_id_<providerKey> and the reverse watch_next_provider_<id>. The reverse key uses
     * the id stored under the provider key, not programId, and is skipped when no positive id is
     * stored (default -1). A failed delete leaves preferences untouched so the id can be retried.
     */
    public boolean removeWatchNext(long programId, String providerKey) {
        boolean deleted = deleteProgram(programId);
        if (deleted) {
            SharedPreferences sharedPreferences = prefs.prefs;
            long storedId = sharedPreferences.getLong("watch_next_id_" + providerKey, -1L);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("watch_next_id_" + providerKey);
            if (storedId > 0) {
                editor.remove("watch_next_provider_" + storedId);
            }
            editor.apply();
        }
        return deleted;
    }

    /**
     * Ids of zero or below never name a provider row and count as already deleted. The removed-row
     * count is not checked, so a row that is already gone also returns true; only a resolver
     * exception marks the run failed.
     */
    public boolean deleteProgram(long programId) {
        if (programId <= 0) {
            return true;
        }
        try {
            context.getContentResolver().delete(ContentUris.withAppendedId(WatchNextPrograms.CONTENT_URI, programId), null, null);
            return true;
        } catch (Exception e) {
            failed = true;
            return false;
        }
    }

    /**
     * Returns provider key to program id for every Watch Next row this app owns, starting from the
     * ids saved in preferences and reconciled against the provider's rows. Keys whose saved id has
     * no row stay in the map. On a query exception the preference-only map is returned with failed
     * set.
     */
    public HashMap loadWatchNextIds() {
        Map<String, ?> allPrefs = prefs.prefs.getAll();
        HashMap prefsMap = new HashMap();
        for (Map.Entry entry : allPrefs.entrySet()) {
            String key = (String) entry.getKey();
            // The prefix watch_next_id_ is 14 characters, so substring(14) leaves the provider
            // key, e.g. watch_next_id_abc gives abc; non-numeric values are ignored.
            if (key.startsWith("watch_next_id_") && entry.getValue() instanceof Number) {
                prefsMap.put(key.substring(14), Long.valueOf(((Number) entry.getValue()).longValue()));
            }
        }
        // ids starts as a copy of the saved pairs and is then overwritten with the row ids
        // actually kept.
        HashMap ids = new HashMap(prefsMap);
        HashMap providerRows = new HashMap();
        String[] projection = {"_id", "internal_provider_id"};
        try {
            // No selection is given, so every row the resolver returns is examined, including rows
            // whose ids were never saved.
            Cursor cursor = context.getContentResolver().query(WatchNextPrograms.CONTENT_URI, projection, null, null, null);
            try {
                // A null cursor marks the run failed without throwing, so the method goes on and
                // returns the saved ids with no duplicates removed.
                if (cursor == null) {
                    failed = true;
                } else {
                    int idIndex = cursor.getColumnIndex("_id");
                    int providerIndex = cursor.getColumnIndex("internal_provider_id");
                    while (cursor.moveToNext()) {
                        // Rows missing either column or value are skipped, and only provider ids
                        // starting with watch_next: are grouped, so rows with other provider ids
                        // are left alone.
                        if (idIndex >= 0 && providerIndex >= 0 && !cursor.isNull(idIndex) && !cursor.isNull(providerIndex)) {
                            String providerId = cursor.getString(providerIndex);
                            if (!TextUtils.isEmpty(providerId) && providerId.startsWith("watch_next:")) {
                                List rows = (List) providerRows.get(providerId);
                                if (rows == null) {
                                    rows = new ArrayList();
                                    providerRows.put(providerId, rows);
                                }
                                rows.add(Long.valueOf(cursor.getLong(idIndex)));
                            }
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
        } catch (Exception e) {
            failed = true;
            return ids;
        }
        // Keep one row per provider id and delete the duplicates.
        for (Map.Entry entry2 : (Set<Map.Entry>) providerRows.entrySet()) {
            String providerId2 = (String) entry2.getKey();
            List rows2 = (List) entry2.getValue();
            if (!rows2.isEmpty()) {
                // The saved id wins when the provider still has it, otherwise the first returned
                // row is kept. E.g. saved 42 with rows [40, 42] keeps 42 and deletes 40; saved 99
                // with rows [40, 42] keeps 40 and deletes 42.
                Long preferredId = (Long) ids.get(providerId2);
                if (preferredId == null || !rows2.contains(preferredId)) {
                    preferredId = (Long) rows2.get(0);
                }
                long preferredValue = preferredId.longValue();
                // The kept id replaces any stale saved id, so later updates target a row that
                // exists.
                ids.put(providerId2, preferredId);
                for (Object obj : rows2) {
                    Long rowId = (Long) obj;
                    if (rowId != null && rowId != preferredValue) {
                        // Delete failures only set failed; the remaining duplicates are still
                        // attempted.
                        deleteProgram(rowId.longValue());
                    }
                }
            }
        }
        return ids;
    }

    /**
     * Returns true, and marks the run failed, only when fullSync is true and
     * TvHomeSync.isAccountReady reports true; with fullSync false it never aborts, and every
     * retryLater call in this class passes false.
     */
    public boolean shouldAbort(boolean fullSync) {
        if (!fullSync || !TvHomeSync.isAccountReady(context)) {
            return false;
        }
        failed = true;
        return true;
    }

    /**
     * Rebuilds the Watch Next row from the active profile's film and episode progress. Any state
     * where items must not show (TV home disabled, account not ready, no active user or playlist,
     * locked profile) routes to retryLater(false), which withdraws everything already published.
     */
    public void updateWatchNext(String posterBaseUrl) {
        ArrayList<WatchNextItem> watchNextItems;
        failed = false;
        if (!TvHomeSync.isLeanbackTv(context)) {
            prefs.clearWatchNextKeys();
            return;
        }
        if (!TvHomeSync.hasTvProvider(context)) {
            failed = true;
            return;
        }
        if (!TvHomeSync.ensureTvHomeEnabled(context)) {
            retryLater(false);
            return;
        }
        if (!TvHomeSync.isAccountReady(context)) {
            retryLater(false);
            return;
        }
        long userId = session.getActiveUserId();
        long playlistId = session.getActivePlaylistId();
        if (userId == -1 || playlistId == -1 || profileFilter.isProfileLocked(userId)) {
            retryLater(false);
            return;
        }
        // Films and episodes feed one list, which is sorted and capped before anything touches the
        // provider.
        ArrayList items = new ArrayList();
        ArrayList filmProgressList = database.filmProgressDao().getFilmProgressList(userId, playlistId);
        for (FilmProgressEntity progress : (List<FilmProgressEntity>) filmProgressList) {
            if (progress != null) {
                FilmEntity film = database.filmDao().findFilm(progress.getFilmId(), userId, playlistId);
                // Films without a title or originalTitle are skipped and never get a program.
                if (film != null && !TextUtils.isEmpty(film.title) && !TextUtils.isEmpty(film.originalTitle)) {
                    // Built from the movie prefix, userId, playlistId and film.type; stored as the
                    // row's internal provider id, which is how later runs match rows to items.
                    String providerKey = InflateAndConcat.startBuilder(userId, "watch_next:movie:", ":").append(playlistId).append(":").append(film.type).toString();
                    String shortText = !TextUtils.isEmpty(film.title) ? film.title : "";
                    // Description falls back from film.imageUrl to film.title to an empty string;
                    // the poster path falls back from film.releaseDate to the placeholder
                    // drawable's resource URI.
                    String description = !TextUtils.isEmpty(film.imageUrl) ? film.imageUrl : film.title != null ? film.title : "";
                    String rawPosterPath = film.releaseDate;
                    String posterArtUri = AppDaoImpl.resourceUri(R.drawable.ic_movie_placeholder, context);
                    String posterPath = !TextUtils.isEmpty(rawPosterPath) ? rawPosterPath : posterArtUri;
                    String filmId = String.valueOf(film.type);
                    long progressValue = Math.max(0L, progress.getProgress());
                    // The launch position is clamped to at least 0; toUri(1) is
                    // Intent.URI_INTENT_SCHEME, turning the intent into an intent: URI the
                    // launcher can store and fire later.
                    Intent intent = new HomeLaunchTarget("movie_resume", userId, playlistId, filmId, -1L, false, progressValue, true).toIntent(context);
                    Uri intentUri = Uri.parse(intent.toUri(1));
                    Date lastUpdate = progress.getLastWatchedDate();
                    // Without a last-watched date the engagement time is 0.
                    long timestamp = lastUpdate != null ? lastUpdate.getTime() : 0L;
                    long progressValue2 = progress.getProgress();
                    long durationMillis = progress.getDuration();
                    // Type 0 is the TV provider's movie program type; the unclamped progress is
                    // passed here and clamped when the program is built.
                    WatchNextItem item = new WatchNextItem(providerKey, 0, shortText, description, posterPath, intentUri, timestamp, progressValue2, durationMillis);
                    items.add(item);
                }
            }
        }
        ArrayList episodeProgressList = database.episodeProgressDao().getAllProgress(userId, playlistId);
        for (EpisodeProgressEntity epProgress : (List<EpisodeProgressEntity>) episodeProgressList) {
            // Progress rows without an episode id are skipped before any lookup.
            if (epProgress != null && !TextUtils.isEmpty(epProgress.getEpisodeId())) {
                EpisodeEntity episode = database.episodeDao().getEpisode(userId, playlistId, epProgress.getEpisodeId());
                if (episode != null && !TextUtils.isEmpty(episode.title) && !TextUtils.isEmpty(episode.serieId)) {
                    SerieEntity series = null;
                    try {
                        // serieId must parse as an int; if parsing or the lookup throws, series
                        // stays null and the episode is still published without a series name or
                        // poster.
                        series = database.serieDao().findSerie(Integer.parseInt(episode.serieId), userId, playlistId);
                    } catch (Exception e) {
                    }
                    String seriesName = (series != null && !TextUtils.isEmpty(series.title)) ? series.title : "";
                    int seasonNumber = episode.seasonNumber;
                    int episodeNumber = episode.episodeNumber;
                    String seasonLabel = context.getString(R.string.episode_number_format, seasonNumber, episodeNumber);
                    // episode.title is non-empty here, so the title uses the full series, number
                    // and title format when a series name exists, and the number-plus-title format
                    // otherwise.
                    if (TextUtils.isEmpty(seriesName) || TextUtils.isEmpty(episode.title)) {
                        if (!TextUtils.isEmpty(seriesName)) {
                            seasonLabel = context.getString(R.string.episode_player_title_short_format, seriesName, seasonLabel);
                        } else if (!TextUtils.isEmpty(episode.title)) {
                            seasonLabel = context.getString(R.string.episode_title_with_number_format, seasonLabel, episode.title);
                        }
                    } else {
                        seasonLabel = context.getString(R.string.episode_player_title_full_format, seriesName, seasonLabel, episode.title);
                    }
                    // Keyed by episode.episodeKey, so the same episode keeps one row across runs.
                    String providerKey2 = InflateAndConcat.startBuilder(userId, "watch_next:episode:", ":").append(playlistId).append(":").append(episode.episodeKey).toString();
                    String description2 = !TextUtils.isEmpty(episode.plot) ? episode.plot : episode.title;
                    // Poster falls back from the episode thumbnail to the series poster to the
                    // series placeholder drawable.
                    String rawPosterPath2 = !TextUtils.isEmpty(episode.thumbnail) ? episode.thumbnail : series != null ? series.posterUrl : null;
                    String posterArtUri2 = AppDaoImpl.resourceUri(R.drawable.ic_series_placeholder, context);
                    String posterPath2 = !TextUtils.isEmpty(rawPosterPath2) ? rawPosterPath2 : posterArtUri2;
                    String episodeId = episode.episodeKey;
                    long progressValue3 = Math.max(0L, epProgress.getProgress());
                    Intent intent2 = new HomeLaunchTarget("episode_resume", userId, playlistId, episodeId, -1L, false, progressValue3, true).toIntent(context);
                    Uri intentUri2 = Uri.parse(intent2.toUri(1));
                    Date lastWatch = epProgress.getLastWatchedDate();
                    long timestamp2 = lastWatch != null ? lastWatch.getTime() : 0L;
                    long progressValue4 = epProgress.getProgress();
                    long durationMillis2 = epProgress.getDuration();
                    // Type 3 is the TV provider's episode program type.
                    WatchNextItem item2 = new WatchNextItem(providerKey2, 3, seasonLabel, description2, posterPath2, intentUri2, timestamp2, progressValue4, durationMillis2);
                    items.add(item2);
                }
            }
        }
        // Sorted in descending order of the long key LongKeyExtractor(15) reads from each item,
        // then only the first 12 are kept; the subList is copied into its own list.
        items.sort(Comparator.comparingLong(new LongKeyExtractor(15)).reversed());
        if (items.size() > 12) {
            watchNextItems = new ArrayList(items.subList(0, 12));
        } else {
            watchNextItems = items;
        }
        // Readiness is checked again after the database reads and before each provider write
        // below; once it turns false everything published is withdrawn.
        if (!TvHomeSync.isAccountReady(context)) {
            retryLater(false);
            return;
        }
        watchNextItems.size();
        TextUtils.isEmpty(posterBaseUrl);
        // Collapses duplicate rows and gives the current key-to-id mapping; on failure the run
        // stops before any insert or update.
        HashMap existingIds = loadWatchNextIds();
        if (failed) {
            return;
        }
        HashSet uploadedKeys = new HashSet();
        Iterator iterator = watchNextItems.iterator();
        while (iterator.hasNext()) {
            WatchNextItem item3 = (WatchNextItem) iterator.next();
            if (!TvHomeSync.isAccountReady(context)) {
                retryLater(false);
                return;
            }
            String key = item3.key;
            // The key is recorded before the write is attempted, so an item whose insert fails is
            // still kept out of the removal pass at the end.
            uploadedKeys.add(key);
            WatchNextProgram.Builder values = new WatchNextProgram.Builder();
            values.setType(item3.type);
            // 0 is the continue-watching kind of Watch Next entry.
            values.setWatchNextType(0);
            values.setTitle(item3.title);
            values.setDescription(item3.description);
            values.setIntentUri(item3.intentUri);
            values.setInternalProviderId(key);
            values.setLastEngagementTimeUtcMillis(item3.lastEngagementTime);
            // The builder takes int milliseconds, so the position is clamped to
            // 0..Integer.MAX_VALUE; e.g. -5 becomes 0 and 3000000000 becomes 2147483647.
            int progressValue5 = (int) Math.min(2147483647L, Math.max(0L, item3.playbackPosition));
            values.setLastPlaybackPositionMillis(progressValue5);
            String rawUri = item3.posterUrl;
            if (!TextUtils.isEmpty(rawUri)) {
                Uri posterUri = Uri.parse(rawUri);
                values.setPosterArtUri(posterUri);
            }
            // Duration is set only when positive and is capped the same way.
            if (item3.duration > 0) {
                int durationMillis3 = (int) Math.min(2147483647L, item3.duration);
                values.setDurationMillis(durationMillis3);
            }
            WatchNextProgram request = values.build();
            Long existingId = (Long) existingIds.get(key);
            // A known row is updated in place and its mapping saved again. If the update throws,
            // the row is deleted and, only when that delete works, a fresh row is inserted below;
            // if the delete also fails the item is skipped this run.
            if (existingId != null && existingId.longValue() > 0) {
                if (!TvHomeSync.isAccountReady(context)) {
                    retryLater(false);
                    return;
                }
                try {
                    inserter.updateWatchNextProgram(request, existingId.longValue());
                    prefs.saveWatchNext(existingId.longValue(), key);
                    continue;
                } catch (Exception e2) {
                    if (!removeWatchNext(existingId.longValue(), key)) {
                        continue;
                    }
                }
            }
            if (!TvHomeSync.isAccountReady(context)) {
                retryLater(false);
                return;
            }
            try {
                long insertedId = -1L;
                try {
                    // The new row's id is parsed from the returned content URI.
                    insertedId = ContentUris.parseId(context.getContentResolver().insert(WatchNextPrograms.CONTENT_URI, request.toContentValues()));
                } catch (SecurityException denied) {
                    // Insert not permitted; counted as a failure below.
                }
                // Only a positive id is saved; otherwise the run is marked failed and no mapping
                // is stored for the key.
                if (insertedId > 0) {
                    prefs.saveWatchNext(insertedId, key);
                } else {
                    failed = true;
                }
            } catch (Exception e3) {
                failed = true;
            }
        }
        // Rows whose keys were not part of this run, such as items that fell out of the first 12
        // or whose progress is gone, are deleted along with their saved ids.
        for (Map.Entry entry : (Set<Map.Entry>) existingIds.entrySet()) {
            if (!uploadedKeys.contains(entry.getKey())) {
                String key2 = (String) entry.getKey();
                removeWatchNext(((Long) entry.getValue()).longValue(), key2);
            }
        }
        // A final readiness check withdraws everything if the account stopped being ready during
        // the writes.
        if (!TvHomeSync.isAccountReady(context)) {
            retryLater(false);
            return;
        }
        TextUtils.isEmpty(posterBaseUrl);
    }
}
