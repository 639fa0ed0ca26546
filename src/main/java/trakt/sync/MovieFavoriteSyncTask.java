/*
 * Applies remote Trakt state for one movie key to the matching local film. The raw key is
 * normalized and resolved to a film through the binding manager, and each film is handled at most
 * once per shared seenKeys set. Favorite state is written only when there is no local favorite or
 * it is not dirty. History is applied unless the item's ids are excluded.
 */
package trakt.sync;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.dao.MovieFavoriteDao;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;

import app.binding.LocalBindingManager;
import app.sports.WatchSyncHelper;
import app.ui.ContentType;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

public final class MovieFavoriteSyncTask implements Runnable {
   public final WatchSyncHelper owner;
   public final long userId;
   public final String rawKey;
   public final SessionRefresher sets;
   public final LinkedHashMap watchedByKey;
   public final LinkedHashMap progressByKey;
   public final Set excludedKeys;
   public final long timestamp;
   public final HashSet seenKeys;

   public MovieFavoriteSyncTask(final WatchSyncHelper owner, final long userId, final String rawKey, final SessionRefresher sets, final LinkedHashMap watchedByKey, final LinkedHashMap progressByKey, final Set excludedKeys, final long timestamp, final HashSet seenKeys) {
      this.owner = owner;
      this.userId = userId;
      this.rawKey = rawKey;
      this.sets = sets;
      this.watchedByKey = watchedByKey;
      this.progressByKey = progressByKey;
      this.excludedKeys = excludedKeys;
      this.timestamp = timestamp;
      this.seenKeys = seenKeys;
   }

   @Override
   public final void run() {
      WatchSyncHelper owner = this.owner;
      String key = TitleUtils.normalize(this.rawKey);
      // A key that normalizes to null is skipped entirely.
      if (key != null) {
         LocalBindingManager bindings = (LocalBindingManager) owner.bindings;
         MediaIds ids = WatchSyncHelper.parseIds(key);
         long userId = this.userId;
         FilmEntity entity = bindings.findMovie(userId, ids);
         if (entity != null) {
            // The dedupe key joins the film's endTime and type, the same pair used for the
            // favorite lookup. For example, endTime 42 and type 3 give "42|3", so a second raw key
            // resolving to that film is skipped.
            String seenKey = entity.endTime + "|" + (long) entity.type;
            if (seenKeys.add(seenKey)) {
               MovieFavoriteDao favorites = (MovieFavoriteDao) owner.movieFavorites;
               long sourceId = entity.endTime;
               MovieFavoriteEntity favorite = favorites.findMovieFavorite(entity.type, userId, sourceId);
               long timestamp = this.timestamp;
               // A dirty local favorite is left untouched, but history below is still applied.
               if (favorite == null || !favorite.dirty) {
                  SessionRefresher sets = this.sets;
                  // A key in sets.context calls applyMovieFavorite with true, and a key in
                  // sets.cache calls it with false. context is checked first, and a key found in
                  // neither set changes nothing.
                  if (((Set) sets.context).contains(key)) {
                     owner.applyMovieFavorite(userId, timestamp, entity, true);
                  } else if (((Set) sets.cache).contains(key)) {
                     owner.applyMovieFavorite(userId, timestamp, entity, false);
                  }
               }
               WatchedMovie watched = (WatchedMovie) watchedByKey.get(key);
               PlaybackItem playback = (PlaybackItem) progressByKey.get(key);
               // Ids for the exclusion check come from the watched entry first, then the playback
               // entry, then from parsing the key.
               MediaIds itemIds = watched != null ? watched.ids : playback != null ? playback.ids : WatchSyncHelper.parseIds(key);
               if (!WatchSyncHelper.isExcluded(ContentType.MOVIE, itemIds, excludedKeys)) {
                  owner.applyMovieHistory(userId, entity, watched, playback, timestamp, false);
               }
            }
         }
      }
   }
}
