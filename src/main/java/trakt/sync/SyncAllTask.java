/*
 * Writes one full Trakt pull for a user into stored section snapshots, then diffs favorites.
 * Watchlists are saved on every run. Favorites are saved only with syncFavorites, and the watched,
 * playback-progress and continue-watching sections only with syncHistory. Continue-watching merges
 * show progress with up-next items and may append older stored up-next-only rows after them. The
 * two diff results go into results[0] for movies and results[1] for series, so that array needs
 * length two and is read by the caller after run.
 */
package trakt.sync;

import android.text.TextUtils;

import app.sports.WatchSyncHelper;
import app.ui.ContentType;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.TraktSectionSnapshotEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class SyncAllTask implements Runnable {
   public final WatchSyncHelper owner;
   public final long userId;
   public final List favoriteMovies;
   public final List favoriteSeries;
   public final ArrayList watchlistMovies;
   public final List watchlistSeries;
   public final List watchedMovies;
   public final List watchedSeries;
   public final List playbackMovies;
   public final List historyItems;
   public final List collectionItems;
   public final List extraItems;
   public final boolean syncFavorites;
   public final boolean syncHistory;
   public final SessionRefresher[] results;
   public final List movieKeys;
   public final List seriesKeys;

   public SyncAllTask(final WatchSyncHelper owner, final long userId, final List favoriteMovies, final List favoriteSeries, final ArrayList watchlistMovies, final List watchlistSeries, final List watchedMovies, final List watchedSeries, final List playbackMovies, final List historyItems, final List collectionItems, final ArrayList extraItems, final boolean syncFavorites, final boolean syncHistory, final SessionRefresher[] results, final List movieKeys, final List seriesKeys) {
      this.owner = owner;
      this.userId = userId;
      this.favoriteMovies = favoriteMovies;
      this.favoriteSeries = favoriteSeries;
      this.watchlistMovies = watchlistMovies;
      this.watchlistSeries = watchlistSeries;
      this.watchedMovies = watchedMovies;
      this.watchedSeries = watchedSeries;
      this.playbackMovies = playbackMovies;
      this.historyItems = historyItems;
      this.collectionItems = collectionItems;
      this.extraItems = extraItems;
      this.syncFavorites = syncFavorites;
      this.syncHistory = syncHistory;
      this.results = results;
      this.movieKeys = movieKeys;
      this.seriesKeys = seriesKeys;
   }

   @Override
   public final void run() {
      WatchSyncHelper owner = this.owner;
      // A non-null extraItems only turns off carrying stored rows over; its contents are never
      // read here.
      boolean hasExtraItems = extraItems != null;
      long userId = this.userId;
      ContentType tv = ContentType.TV;
      ContentType movie = ContentType.MOVIE;
      // The two watchlist saves after this block run on every call, whatever the flags.
      if (syncFavorites) {
         ((TraktSyncManager) owner.manager).saveSection(userId, movie, ListType.FAVORITES, favoriteMovies);
         ((TraktSyncManager) owner.manager).saveSection(userId, tv, ListType.FAVORITES, favoriteSeries);
      }
      ((TraktSyncManager) owner.manager).saveSection(userId, movie, ListType.WATCHLIST, watchlistMovies);
      ((TraktSyncManager) owner.manager).saveSection(userId, tv, ListType.WATCHLIST, watchlistSeries);
      if (syncHistory) {
         ArrayList watchedMovieEntries = new ArrayList<>();
         for (WatchedMovie watched : (List<WatchedMovie>) watchedMovies) {
            if (watched == null) {
               continue;
            }
            // Watched movies become entries timed by lastWatchedAt, with the second boolean set to
            // true, where playback entries leave it false. Null elements are skipped.
            watchedMovieEntries.add(new ProgressEntry(watched.ids, watched.title, null, null, watched.year, null, watched.lastWatchedAt, false, true, null, null));
         }
         ((TraktSyncManager) owner.manager).saveSection(userId, movie, ListType.WATCHED, watchedMovieEntries);

         ArrayList watchedShowEntries = new ArrayList<>();
         for (WatchedShow watched : (List<WatchedShow>) watchedSeries) {
            if (watched == null) {
               continue;
            }
            // Show entries also carry the episode list, with zero progress and -1 in both trailing
            // long slots.
            watchedShowEntries.add(new ProgressEntry(watched.ids, watched.title, null, null, watched.year, null, watched.lastWatchedAt, false, true, null, null, 0.0, null, 0L,
                  watched.episodes, -1L, -1L));
         }
         ((TraktSyncManager) owner.manager).saveSection(userId, tv, ListType.WATCHED, watchedShowEntries);

         ArrayList playbackEntries = new ArrayList<>();
         for (PlaybackItem playback : (List<PlaybackItem>) playbackMovies) {
            if (playback == null) {
               continue;
            }
            // Movie playback uses pausedAt both as the entry time and as the paused-at value, and
            // copies progress and duration.
            playbackEntries.add(new ProgressEntry(playback.ids, playback.title, null, null, playback.year, null, playback.pausedAt, false, false, null, null, playback.progress,
                  playback.pausedAt, playback.durationMs, null, -1L, -1L));
         }
         ((TraktSyncManager) owner.manager).saveSection(userId, movie, ListType.PLAYBACK_PROGRESS, playbackEntries);

         ArrayList showProgressEntries = new ArrayList<>();
         for (ShowProgress progress : (List<ShowProgress>) historyItems) {
            // Progress without a title is dropped. Season 0 is kept, but the episode must be at
            // least 1, and values out of range become null; for example, season 0 with episode 0
            // gives (0, null).
            if (progress != null && !TextUtils.isEmpty(progress.title)) {
               showProgressEntries.add(new ProgressEntry(progress.ids, progress.title, null, null, progress.year, null, progress.pausedAt, false, false,
                     progress.nextSeason >= 0 ? Integer.valueOf(progress.nextSeason) : null, progress.nextEpisode > 0 ? Integer.valueOf(progress.nextEpisode) : null,
                     progress.progress, progress.pausedAt, progress.durationMs, null, -1L, -1L));
            }
         }
         ((TraktSyncManager) owner.manager).saveSection(userId, tv, ListType.PLAYBACK_PROGRESS, showProgressEntries);

         // Stored up-next entries (no playback state) that the new progress list does not cover are kept after the new entries.
         List carriedOver;
         if (hasExtraItems) {
            carriedOver = Collections.EMPTY_LIST;
         } else {
            // For each titled progress item with a non-null key, activeKeys gets that key plus
            // "trakt:" and "slug:" forms of its ids. A stored row matching any of these counts as
            // already covered.
            HashSet activeKeys = new HashSet<>();
            for (ShowProgress progress : (List<ShowProgress>) historyItems) {
               if (progress != null) {
                  MediaIds ids = progress.ids;
                  if (!TextUtils.isEmpty(progress.title)) {
                     String key = ids.getKey();
                     String slug = ids.slug;
                     String traktId = ids.trakt;
                     if (key != null) {
                        activeKeys.add(ids.getKey());
                        if (traktId != null) {
                           activeKeys.add("trakt:".concat(traktId));
                        }
                        if (slug != null) {
                           activeKeys.add("slug:".concat(slug));
                        }
                     }
                  }
               }
            }
            // The previous continue-watching rows are read before the new section is saved below,
            // so carry-over is compared against the old snapshot.
            List stored = ((TraktSyncManager) owner.manager).loadSection(userId, tv, ListType.CONTINUE_WATCHING);
            ArrayList kept = new ArrayList<>();
            for (TraktSectionSnapshotEntity entity : (List<TraktSectionSnapshotEntity>) stored) {
               // A stored row qualifies only if it has no playback state (no positive percent, no
               // paused-at text, no positive duration) and a usable next episode: season 0 or more
               // and episode 1 or more.
               if (entity != null && (!(entity.playbackProgressPercent > 0.0)
                     && TextUtils.isEmpty(entity.playbackPausedAt) && entity.playbackDurationMs <= 0L
                     && entity.nextSeasonNumber >= 0 && entity.nextEpisodeNumber > 0)) {
                  MediaIds ids = WatchSyncHelper.idsOf(entity);
                  String key;
                  if (ids != null) {
                     key = ids.getKey();
                  } else {
                     key = null;
                  }
                  // The row is dropped if its ids key, its stored itemKey, its trakt id or its
                  // slug already appears in activeKeys. Rows without derivable ids are dropped
                  // too.
                  if (key != null && !activeKeys.contains(key) && !activeKeys.contains(entity.itemKey)) {
                     String traktId = ids.trakt;
                     String slug = ids.slug;
                     if ((traktId == null || !activeKeys.contains("trakt:" + ids.trakt))
                           && (slug == null || !activeKeys.contains("slug:".concat(slug)))) {
                        kept.add(entity);
                     }
                  }
               }
            }
            carriedOver = kept;
         }

         // Entries are keyed by ids.getKey() and kept in insertion order. A repeated progress key
         // replaces the value but keeps its first position.
         LinkedHashMap continueWatching = new LinkedHashMap<>();
         for (ShowProgress progress : (List<ShowProgress>) historyItems) {
            if (progress != null) {
               MediaIds ids = progress.ids;
               if (ids.getKey() != null && !TextUtils.isEmpty(progress.title)) {
                  continueWatching.put(ids.getKey(),
                        new ProgressEntry(progress.ids, progress.title, null, null, progress.year, null, progress.pausedAt, false, false,
                        progress.nextSeason >= 0 ? Integer.valueOf(progress.nextSeason) : null,
                        progress.nextEpisode > 0 ? Integer.valueOf(progress.nextEpisode) : null, progress.progress, progress.pausedAt, progress.durationMs, null, -1L, -1L));
               }
            }
         }
         // Up-next items only fill keys missing from the progress list, so a show in both keeps
         // its progress version at the progress position.
         for (UpNextShow upNext : (List<UpNextShow>) collectionItems) {
            if (upNext != null) {
               MediaIds ids = upNext.ids;
               if (ids.getKey() != null && !continueWatching.containsKey(ids.getKey())) {
                  continueWatching.put(ids.getKey(), new ProgressEntry(ids, upNext.title, null, null, upNext.year, null, upNext.updatedAt, false, false, upNext.nextSeason, upNext.nextEpisode));
               }
            }
         }
         ArrayList continueEntries = new ArrayList<>(continueWatching.values());
         ((TraktSyncManager) owner.manager).saveSection(userId, tv, ListType.CONTINUE_WATCHING, continueEntries);
         if (!carriedOver.isEmpty()) {
            // Carried-over rows are numbered after the saved entries. With 3 new entries and 2
            // kept rows, the kept rows get sortOrder 3 and 4. They are changed in place and
            // written with saveAll after the new section is saved.
            int sortOrder = continueEntries.size();
            Iterator iterator = carriedOver.iterator();
            while (iterator.hasNext()) {
               ((TraktSectionSnapshotEntity) iterator.next()).sortOrder = sortOrder;
               sortOrder++;
            }
            ((AppDatabase) owner.database).traktSectionSnapshotDao().saveAll(carriedOver);
         }
      }
      // Each diff gets the key list plus the favorites and watchlist lists for its type. Without
      // syncFavorites, the results array keeps whatever the caller put in it.
      if (syncFavorites) {
         SessionRefresher movieResult = owner.diffFavorites(userId, movie, movieKeys, favoriteMovies, watchlistMovies);
         SessionRefresher[] results = this.results;
         results[0] = movieResult;
         results[1] = owner.diffFavorites(userId, tv, seriesKeys, favoriteSeries, watchlistSeries);
      }
   }
}
