/*
 * Applies remote Trakt state for one show key to the matching local series, following the movie
 * task but with series lookups. Each resolved series is handled at most once per shared seenKeys
 * set. Favorite state is written only when there is no local favorite or it is not dirty. History,
 * which also receives the watchlist map and the normalized key, is applied unless the ids are
 * excluded under ContentType.TV.
 */
package trakt.sync;

import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.SerieFavoriteDao;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;

import app.binding.LocalBindingManager;
import app.sports.WatchSyncHelper;
import app.ui.ContentType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

public final class SerieFavoriteSyncTask implements Runnable {
   public final WatchSyncHelper owner;
   public final long userId;
   public final String rawKey;
   public final SessionRefresher sets;
   public final LinkedHashMap watchedByKey;
   public final LinkedHashMap progressByKey;
   public final HashMap watchlistSeries;
   public final Set excludedKeys;
   public final long timestamp;
   public final HashSet seenKeys;

   public SerieFavoriteSyncTask(final WatchSyncHelper owner, final long userId, final String rawKey, final SessionRefresher sets, final LinkedHashMap watchedByKey, final LinkedHashMap progressByKey, final HashMap watchlistSeries, final Set excludedKeys, final long timestamp, final HashSet seenKeys) {
      this.owner = owner;
      this.userId = userId;
      this.rawKey = rawKey;
      this.sets = sets;
      this.watchedByKey = watchedByKey;
      this.progressByKey = progressByKey;
      this.watchlistSeries = watchlistSeries;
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
         SerieEntity entity = bindings.findSeries(userId, ids);
         if (entity != null) {
            // The dedupe key joins episodeNumber and providerId, the pair also passed to
            // findFavorite. For example, 7 and 12 give "7|12", so a second raw key for that series
            // is skipped.
            String seenKey = entity.episodeNumber + "|" + (long) entity.providerId;
            if (seenKeys.add(seenKey)) {
               SerieFavoriteDao favorites = (SerieFavoriteDao) owner.serieFavorites;
               long sourceId = entity.episodeNumber;
               SerieFavoriteEntity favorite = favorites.findFavorite(entity.providerId, userId, sourceId);
               long timestamp = this.timestamp;
               // A dirty local favorite is left untouched, but history below is still applied.
               if (favorite == null || !favorite.dirty) {
                  SessionRefresher sets = this.sets;
                  // A key in sets.context calls applySerieFavorite with true, and a key in
                  // sets.cache calls it with false. context is checked first, and a key found in
                  // neither set changes nothing.
                  if (((Set) sets.context).contains(key)) {
                     owner.applySerieFavorite(userId, timestamp, entity, true);
                  } else if (((Set) sets.cache).contains(key)) {
                     owner.applySerieFavorite(userId, timestamp, entity, false);
                  }
               }
               WatchedShow watched = (WatchedShow) watchedByKey.get(key);
               UpNextShow upNext = (UpNextShow) progressByKey.get(key);
               // Ids for the exclusion check come from the watched show first, then the up-next
               // entry, then from parsing the key.
               MediaIds itemIds = watched != null ? watched.ids : upNext != null ? upNext.ids : WatchSyncHelper.parseIds(key);
               if (!WatchSyncHelper.isExcluded(ContentType.TV, itemIds, excludedKeys)) {
                  owner.applySerieHistory(userId, entity, watched, upNext, watchlistSeries, timestamp, key, false);
               }
            }
         }
      }
   }
}
