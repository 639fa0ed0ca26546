/*
 * Reads and writes the films, group_sync_states and group_sync_tombstones tables through Room, and
 * starts playlist sync calls to a cloud function. The AppDatabase_Impl constructor fills the
 * public Object slots with statement and adapter holders chosen by daoType. The Context
 * constructor fills them with the application context and the sync collaborators. Both then call
 * linkDatabase, so database, _db and __db name one object. Each query acquires a pooled query or
 * shared statement, maps the rows and releases it in finally. Each write runs in a transaction
 * that commits only once setTransactionSuccessful is reached, and static helpers build the maps
 * sent to the server.
 */
package app.film;

import android.database.Cursor;

import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.dao.GroupSyncDao;

import app.content.IntKeyExtractor;
import app.content.SearchFilter;
import app.database.adapters.GroupSqlStatements;
import app.database.adapters.TableInsertAdapter;
import app.database.dao2.EntityDeleteOrUpdateAdapter;
import app.database.dao2.RevisionInsertAdapter;
import app.epg3.PlaylistSqlQuery;
import app.sync3.AppServices;
import app.sync3.ItemList;
import app.sync3.PendingOperations;
import app.sync3.PlaylistDraft;
import app.sync3.PlaylistSource;
import app.sync3.PlaylistSyncUtils;
import app.sync3.StatusInfo;
import app.sync3.SyncState;
import app.sync3.WatchHistoryEntry;

import app.core.PlaylistUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import androidx.room.util.CursorUtil;
import androidx.room.util.StringUtil;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import app.epg3.PlaybackTimings;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import lastSession.ActionCodes;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.albevo.wave_iptv.entity.GroupSyncStateEntity;
import com.albevo.wave_iptv.entity.GroupSyncTombstoneEntity;
import app.content.PlaylistSyncRepository;
import app.epg3.CachedPosition;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;
import java.util.HashSet;
import android.content.Context;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.functions.FirebaseFunctions;
import com.albevo.wave_iptv.AppDatabase;
import app.content.EpgChannelMatcher;
import app.content.PlaylistServerUrls;
import app.epg3.ProgressRecord;
import app.sync3.ActionExecutor;
import app.sync3.LinkValidator;
import app.sync3.PullCompletionContinuation;
import app.sync3.PushPayloadContinuation;
import app.sync3.SyncExecutors;
import app.sync3.SyncManager;
import app.sync3.SyncStateCollector;
import app.sync3.SyncStore;
import stalker.StalkerPlaylistParser;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each field is typed Object because the two constructor branches store different adapter types in
 * it, so any cast at a use site has to match the daoType the instance was built with.
 *
 * Reads and updates rows of the films table. Every query is limited to one userId, and all but
 * findByTmdbId also to one playlistId. The column lookups and the row mapping are repeated in
 * all four read methods, so a renamed or added column must be changed in each of them.
 *
 * DAO over the films table for both FilmDao and GroupSyncDao. The collaborators are held as Object
 * and cast on every call, so assigning an object of the wrong type only fails, with
 * ClassCastException, when a method first uses it.
 *
 * Room-style DAO over the films table. The four queries share the same row-to-FilmEntity mapping,
 * so a column added, renamed or retyped in the table must be changed in every copy.
 *
 * DAO that serves both FilmDao and GroupSyncDao from one database. Collaborators are held as
 * Object and cast at each use, so a field holding the wrong type throws ClassCastException only
 * when a method that uses it runs.
 *
 * Film queries and playlist sync share one class. Every field is typed Object and cast where used,
 * so what each holds depends on which constructor built the instance.
 */
//RoomDatabase operations for films and group sync state, plus cleanup of sync mappings after a
//device has been unlinked from the cloud.
@SuppressWarnings("unchecked")
public final class FilmDaoImpl implements FilmDao, GroupSyncDao {
    /**
     * Held as Object and cast to AppDatabase_Impl on each call. Any other type here makes the
     * first DAO call throw ClassCastException.
     */
   // Holds the AppDatabase_Impl instance
    // Application context for the sync side, the Room database when used as a DAO.
   public Object database;
   /**
    * Holds TableInsertAdapter kind 1 under daoType 3, RevisionInsertAdapter kind 14 under any
    * other daoType, and a FirebaseFunctions client under the Context constructor. insertFilms and
    * saveState both cast it to EntityInsertionAdapter, so those calls throw ClassCastException on
    * an instance whose slot holds something else.
    */
   public Object functions;
   /**
    * Holds TableInsertAdapter kind 2 under daoType 3, which is also copied into
    * __insertionAdapterOfFilmEntity for insertTombstone. Under other daoType values it holds
    * EntityDeleteOrUpdateAdapter kind 8, and under the Context constructor an AppServices object.
    */
   public Object filmAdapter;
   /**
    * Holds GroupSqlStatements kind 18 under daoType 3, which markDirty casts and runs. Under other
    * daoType values it holds PlaylistSqlQuery kind 22, copied to updateStatement for
    * updateFilmProgress. Under the Context constructor it holds the PlaylistSyncRepository that
    * handleDeviceUnlinked and isRemotePlaylistMatch cast and read.
    */
   public Object groupSyncAdapter;
   // Shared prepared statement used by updateFilmDuration
   public Object deleteHelper;
   /**
    * Under daoType 3 this is GroupSqlStatements kind 21, which disableSync reaches through
    * __preparedStmtOfPruneEmptyGroups. Under other daoType values it is PlaylistSqlQuery kind 26,
    * which setWatched casts and runs with four bound values.
    */
   public Object cacheManager;
   /**
    * Under daoType 3 this is GroupSqlStatements kind 22, which saveRemoteSnapshot reaches through
    * database2. Under other daoType values it is PlaylistSqlQuery kind 18, which resetWatched
    * reaches through __preparedStmtOfDeleteGroup. Under the Context constructor it is the group
    * sync DAO taken from AppDatabase.
    */
   public Object groupSyncDao;
    /**
     * Holder for the statement that pruneTombstones runs. A statement is taken out with a() and
     * handed back with k().
     */
   public Object deleteStatement;
   // Diagnostics report: the summary section (PlayerDiagnostics.buildReport writes it).
   public Object droppedFrames;

   /**
    * daoType 3 fills the fields with TableInsertAdapter and GroupSqlStatements objects; every
    * other value fills them with RevisionInsertAdapter, EntityDeleteOrUpdateAdapter and PlaylistSqlQuery objects.
    * Objects built without being stored are not reachable from this instance afterwards.
    */
   public FilmDaoImpl(AppDatabase_Impl database, int daoType) {
      // The branch decides the runtime type of every slot, and the methods cast slots to fixed
      // types. setWatched casts cacheManager to PlaylistSqlQuery, which holds only after the
      // default branch, while disableSync casts the alias of the same slot to GroupSqlStatements,
      // which holds only after case 3. A statement-backed method therefore works only on an
      // instance built by the branch that gives its slot the matching type.
      switch (daoType) {
         case 3:
            // database is assigned first in both branches. The adapters and statements built below
            // receive the same AppDatabase_Impl, and linkDatabase copies this slot after the
            // switch.
            this.database = database;
            this.functions = new TableInsertAdapter(database, 1);
            this.filmAdapter = new TableInsertAdapter(database, 2);
            // insertTombstone reads the tombstone adapter through this slot.
            this.__insertionAdapterOfFilmEntity = this.filmAdapter;
            // markDirty casts groupSyncAdapter to GroupSqlStatements and binds localVersion and
            // playlistId, so under this branch kind 18 is the statement it runs.
            this.groupSyncAdapter = new GroupSqlStatements(database, 18);
            // clearDirtyIfVersion casts this slot to GroupSqlStatements and binds playlistId and
            // localVersion to it, so under this branch kind 19 is the statement it runs.
            this.deleteHelper = new GroupSqlStatements(database, 19);
            new GroupSqlStatements(database, 20);
            this.cacheManager = new GroupSqlStatements(database, 21);
            // disableSync binds one playlistId and runs an update: kind 21 is that statement.
            this.__preparedStmtOfPruneEmptyGroups = this.cacheManager;
            this.groupSyncDao = new GroupSqlStatements(database, 22);
            // pruneTombstones casts this slot to SharedSQLiteStatement and binds three values, so
            // under this branch kind 23 is the statement it runs.
            this.deleteStatement = new GroupSqlStatements(database, 23);
            // saveRemoteSnapshot binds (remoteCursor, cachedPayloadJson, cachedAt, playlistId): kind 22.
            this.database2 = this.groupSyncDao;
            break;
         default:
            this.database = database;
            // insertFilms and saveState cast functions to EntityInsertionAdapter, so under this
            // branch both write through RevisionInsertAdapter kind 14.
            this.functions = new RevisionInsertAdapter(database, 14);
            // insertFilm writes through the films insert adapter.
            this._filmAdapter = this.functions;
            new EntityDeleteOrUpdateAdapter(database, 7);
            // filmAdapter holds kind 8 here. It is not the slot insertFilm reads: that one is
            // _filmAdapter, set from functions just above.
            this.filmAdapter = new EntityDeleteOrUpdateAdapter(database, 8);
            new PlaylistSqlQuery(database, 21);
            this.groupSyncAdapter = new PlaylistSqlQuery(database, 22);
            // updateFilmProgress binds (position, userId, playlistId, id): film_progress, kind 22.
            this.updateStatement = this.groupSyncAdapter;
            new PlaylistSqlQuery(database, 23);
            // updateFilmDuration casts this slot to SharedSQLiteStatement and binds duration,
            // userId, playlistId and id, so under this branch kind 24 is its statement.
            this.deleteHelper = new PlaylistSqlQuery(database, 24);
            new PlaylistSqlQuery(database, 25);
            // setWatched casts this slot to PlaylistSqlQuery and binds the watched flag as 1 or 0,
            // then userId, playlistId and filmId.
            this.cacheManager = new PlaylistSqlQuery(database, 26);
            new PlaylistSqlQuery(database, 16);
            new PlaylistSqlQuery(database, 17);
            this.groupSyncDao = new PlaylistSqlQuery(database, 18);
            // resetWatched binds (userId, playlistId) into the is_watched reset: kind 18.
            this.__preparedStmtOfDeleteGroup = this.groupSyncDao;
            new PlaylistSqlQuery(database, 19);
            // deleteByPlaylist reads this object through _filmDeleteUid. pruneTombstones also
            // casts deleteStatement to SharedSQLiteStatement, so under this branch it reaches kind
            // 20.
            this.deleteStatement = new PlaylistSqlQuery(database, 20);
            // deleteByPlaylist binds (userId, playlistId) into the films delete: kind 20.
            this._filmDeleteUid = this.deleteStatement;
            // updateFilm and upsertFilms save through Room's upsert: insert, or update where the key exists.
            this._filmUpdateAdapter = new EntityUpsertionAdapter(new RevisionInsertAdapter(database, 13), new EntityDeleteOrUpdateAdapter(database, 6));
      }
      // This runs after either branch, so _db and __db point at the same AppDatabase_Impl before
      // any method is called. Methods such as findRecentlyWatched and findState read those aliases
      // rather than database.
      linkDatabase();
   }

   /**
    * True only when both lists have the same size and, index by index, both elements are non-null
    * and each pair agrees: sortOrder equals revision, active equals visible, query matches url and
    * category matches name under trimmedEquals. Two empty lists are equal. For example, a filter
    * with query " abc " and a source with url "abc", with the same order and flags, compares
    * equal. One filter against two sources returns false at once.
    */
   public static boolean epgSourcesEqual(ArrayList current, List sources) {
      if (current.size() == sources.size()) {
         int index = 0;

         // The while (true) runs its body once. The inner loop either returns false at the first
         // mismatching index or finishes, and true is returned after it.
         while (true) {
            while (index < current.size()) {
               SearchFilter filter = (SearchFilter)current.get(index);
               PlaylistSource source = (PlaylistSource)sources.get(index);
               // A null on either side counts as a mismatch rather than being skipped, so lists
               // with a null element never compare equal.
               if (filter != null && source != null && filter.sortOrder == source.revision && filter.active == source.visible && trimmedEquals(filter.query, source.url) && trimmedEquals(filter.category, source.name)) {
                  ++index;
               } else {
                  return false;
               }
            }

            return true;
         }
      } else {
         return false;
      }
   }

   // Null counts as empty; both sides are compared trimmed.
   public static boolean trimmedEquals(String first, String second) {
      // If first is null and second is "  ", both become "" and compare equal. " a" and "a " also
      // compare equal, while "a" and "A" do not, because the comparison is case-sensitive.
      return (first != null ? first.trim() : "").equals(second != null ? second.trim() : "");
   }

   /**
    * Builds the request body for a playlist sync call: a map whose only key, "playlists", holds
    * one map per PlaylistDraft in list order. Each draft is written with its identity,
    * credentials, server urls, EPG sources, favorites, history and optional group state. Optional
    * keys are left out when they have no value, while the fixed keys are put even when their value
    * is null.
    */
   public static HashMap playlistsToMap(ItemList items) {
      HashMap<String, Object> result = new HashMap<>();
      ArrayList<HashMap<String, Object>> playlists = new ArrayList<>();
      Iterator playlistIterator = items.playlists.iterator();

      while (playlistIterator.hasNext()) {
         PlaylistDraft playlist = (PlaylistDraft)playlistIterator.next();
         HashMap<String, Object> playlistMap = new HashMap<>();
         // HashMap accepts null values, so localPlaylistId, remotePlaylistUuid, name and the
         // credential fields appear as keys with null values when the draft leaves them unset.
         playlistMap.put("localPlaylistId", playlist.localPlaylistId);
         playlistMap.put("remotePlaylistUuid", playlist.remotePlaylistUuid);
         playlistMap.put("name", playlist.name);
         playlistMap.put("type", playlist.type);
         playlistMap.put("username", playlist.username);
         playlistMap.put("password", playlist.password);
         playlistMap.put("credentialsChanged", playlist.credentialsChanged);
         // credentialsVisibility is the one credential field left out entirely when null, so the
         // receiver can tell an absent setting from any sent value.
         String text = playlist.credentialsVisibility;
         if (text != null) {
            playlistMap.put("credentialsVisibility", text);
         }

         HashMap entry;
         // The stalkerConfig sub-map is added only when the draft has a config. Its eight entries
         // are copied as they are, with no trimming or null filtering.
         if (playlist.stalkerConfig != null) {
            entry = new HashMap();
            entry.put("portalUrl", playlist.stalkerConfig.portalUrl);
            entry.put("macAddress", playlist.stalkerConfig.macAddress);
            entry.put("portalUsername", playlist.stalkerConfig.portalUsername);
            entry.put("portalPassword", playlist.stalkerConfig.portalPassword);
            entry.put("serialNumber", playlist.stalkerConfig.serialNumber);
            entry.put("deviceId", playlist.stalkerConfig.deviceId);
            entry.put("sendDeviceId", playlist.stalkerConfig.sendDeviceId);
            entry.put("timezone", playlist.stalkerConfig.timezone);
            playlistMap.put("stalkerConfig", entry);
         }

         playlistMap.put("epgUrl", playlist.epgUrl);
         // The normalized server urls feed both the serverUrlsV2 list and the legacy serverUrl key
         // below, so both reflect the same filtered, de-duplicated and renumbered entries.
         ArrayList serverUrls = normalizeServerUrls(playlist.serverUrls);
         ArrayList<HashMap<String, Object>> serverUrlMaps = new ArrayList<>();
         Iterator serverIterator = serverUrls.iterator();

         while (serverIterator.hasNext()) {
            StatusInfo server = (StatusInfo)serverIterator.next();
            entry = new HashMap();
            // After normalizeServerUrls, each StatusInfo carries the url in message and its
            // 1-based priority in code.
            entry.put("url", server.message);
            entry.put("priority", server.code);
            serverUrlMaps.add(entry);
         }

         // The legacy serverUrl is the first normalized url when any survived; otherwise the
         // draft's own serverUrl is sent unchanged. For example, when
         // PlaylistUtils.normalizeServerUrl rejects every entry, serverUrl falls back to
         // playlist.serverUrl.
         if (!serverUrls.isEmpty()) {
            text = ((StatusInfo)serverUrls.get(0)).message;
         } else {
            text = playlist.serverUrl;
         }

         playlistMap.put("serverUrl", text);
         // An empty serverUrlsV2 list is sent only when serverUrlsV2Set is true. With the flag
         // false and no usable url, the key is left out.
         if (playlist.serverUrlsV2Set || !serverUrlMaps.isEmpty()) {
            playlistMap.put("serverUrlsV2", serverUrlMaps);
         }

         playlistMap.put("serverUrlsV2Changed", playlist.serverUrlsV2Changed);
         ArrayList<HashMap<String, Object>> epgSources = new ArrayList<>();
         Iterator sourceIterator = playlist.epgSources.iterator();

         // At most five EPG sources with a non-blank url are sent.
         while (sourceIterator.hasNext()) {
            PlaylistSource source = (PlaylistSource)sourceIterator.next();
            if (source != null) {
               // toStringOrEmpty turns a null url into "", and trim() makes whitespace-only urls
               // empty too. Both are skipped before they count toward the limit.
               text = toStringOrEmpty(source.url).trim();
               if (!text.isEmpty()) {
                  HashMap<String, Object> sourceMap = new HashMap();
                  sourceMap.put("sourceId", source.sourceId);
                  sourceMap.put("url", text);
                  // priority comes from the source's revision, enabled from visible and label from
                  // name. The url sent is the trimmed one, not the stored value.
                  sourceMap.put("priority", source.revision);
                  sourceMap.put("enabled", source.visible);
                  sourceMap.put("label", source.name);
                  epgSources.add(sourceMap);
                  // The count is checked after the add, so the fifth kept source is included and
                  // the loop stops before looking at a sixth.
                  int count = epgSources.size();
                  if (count >= 5) {
                     break;
                  }
               }
            }
         }

         // The list is sent, possibly empty, when either flag is set or a source survived. An
         // empty list with both flags false is left out.
         if (playlist.epgSourcesV2Set || playlist.epgSourcesV2Changed || !epgSources.isEmpty()) {
            playlistMap.put("epgSourcesV2", epgSources);
         }

         playlistMap.put("epgSourcesV2Changed", playlist.epgSourcesV2Changed);
         playlistMap.put("isActive", playlist.isActive);
         playlistMap.put("lastUpdatedAt", playlist.lastUpdatedAt);
         // syncCursor is included only when non-null, so the receiver sees no key rather than a
         // null.
         Long number = playlist.syncCursor;
         if (number != null) {
            playlistMap.put("syncCursor", number);
         }

         ArrayList<HashMap<String, Object>> favorites = new ArrayList<>();
         Iterator itemIterator = playlist.favorites.iterator();

         // Every favorite is sent, including those marked isDeleted, so deletions reach the server
         // as flagged entries.
         while (itemIterator.hasNext()) {
            SyncState favorite = (SyncState)itemIterator.next();
            HashMap<String, Object> favoriteMap = new HashMap();
            favoriteMap.put("contentId", favorite.contentId);
            favoriteMap.put("contentType", favorite.contentType);
            // providerId goes in only when it has non-whitespace text, and it is then sent
            // untrimmed. The same rule holds for history entries below.
            if (hasText(favorite.providerId)) {
               favoriteMap.put("providerId", favorite.providerId);
            }

            favoriteMap.put("addedAt", favorite.addedAt);
            favoriteMap.put("displayOrder", favorite.displayOrder);
            // sortOrder, unlike displayOrder, is optional and added only when non-null. The
            // variable number is reused here after carrying syncCursor.
            number = favorite.sortOrder;
            if (number != null) {
               favoriteMap.put("sortOrder", number);
            }

            favoriteMap.put("updatedAt", favorite.updatedAt);
            favoriteMap.put("isDeleted", favorite.isDeleted);
            favorites.add(favoriteMap);
         }

         playlistMap.put("favorites", favorites);
         ArrayList<HashMap<String, Object>> history = new ArrayList<>();
         itemIterator = playlist.history.iterator();

         // History entries are copied field by field in list order. seriesId is always put, even
         // when null.
         while (itemIterator.hasNext()) {
            WatchHistoryEntry watched = (WatchHistoryEntry)itemIterator.next();
            HashMap<String, Object> historyMap = new HashMap();
            historyMap.put("contentId", watched.contentId);
            historyMap.put("contentType", watched.contentType);
            historyMap.put("seriesId", watched.seriesId);
            if (hasText(watched.providerId)) {
               historyMap.put("providerId", watched.providerId);
            }

            historyMap.put("watchedAt", watched.watchedAt);
            historyMap.put("durationWatched", watched.durationWatched);
            historyMap.put("totalDuration", watched.totalDuration);
            historyMap.put("finished", watched.finished);
            historyMap.put("updatedAt", watched.updatedAt);
            historyMap.put("isDeleted", watched.isDeleted);
            history.add(historyMap);
         }

         playlistMap.put("history", history);
         // groupState is converted by PlaylistSyncUtils.groupStateToMap and added only when
         // present.
         PendingOperations groupState = playlist.groupState;
         if (groupState != null) {
            playlistMap.put("groupState", PlaylistSyncUtils.groupStateToMap(groupState));
         }

         playlists.add(playlistMap);
      }

      result.put("playlists", playlists);
      return result;
   }

   /**
    * Returns the trimmed value when it has non-whitespace text, otherwise null. For example, "  x
    * " gives "x" and "   " gives null. It gives the same result as trimToNull.
    */
   public static String trimmedOrNull(String value) {
      String result;
      if (hasText(value)) {
         result = value.trim();
      } else {
         result = null;
      }

      return result;
   }

   // Reads a film row; columns absent from the cursor are left unset.
   public static FilmEntity cursorToFilm(Cursor cursor) {
      // getColumnIndex returns -1 for a column the cursor lacks, and each field below is guarded
      // by that check. This lets findMatching and findByFilter accept caller-built queries with
      // any projection of the films table.
      int idColumn = CursorUtil.getColumnIndex(cursor, "id");
      int idGroupeColumn = CursorUtil.getColumnIndex(cursor, "idGroupe");
      int nomColumn = CursorUtil.getColumnIndex(cursor, "nom");
      int urlStreamColumn = CursorUtil.getColumnIndex(cursor, "urlStream");
      int logoUrlColumn = CursorUtil.getColumnIndex(cursor, "logoUrl");
      int descriptionColumn = CursorUtil.getColumnIndex(cursor, "description");
      int noteColumn = CursorUtil.getColumnIndex(cursor, "note");
      int groupeColumn = CursorUtil.getColumnIndex(cursor, "groupe");
      int categoryIdColumn = CursorUtil.getColumnIndex(cursor, "category_id");
      int typeColumn = CursorUtil.getColumnIndex(cursor, "type");
      int tvgIdColumn = CursorUtil.getColumnIndex(cursor, "tvgId");
      int qualiteColumn = CursorUtil.getColumnIndex(cursor, "qualite");
      int langueColumn = CursorUtil.getColumnIndex(cursor, "langue");
      int anneeColumn = CursorUtil.getColumnIndex(cursor, "annee");
      int backdropUrlColumn = CursorUtil.getColumnIndex(cursor, "backdropUrl");
      int realisateurColumn = CursorUtil.getColumnIndex(cursor, "realisateur");
      int acteursColumn = CursorUtil.getColumnIndex(cursor, "acteurs");
      int genresColumn = CursorUtil.getColumnIndex(cursor, "genres");
      int dureeColumn = CursorUtil.getColumnIndex(cursor, "duree");
      int dateSortieColumn = CursorUtil.getColumnIndex(cursor, "dateSortie");
      int trailerUrlColumn = CursorUtil.getColumnIndex(cursor, "trailerUrl");
      int dateAjoutColumn = CursorUtil.getColumnIndex(cursor, "dateAjout");
      int extensionColumn = CursorUtil.getColumnIndex(cursor, "extension");
      int progressColumn = CursorUtil.getColumnIndex(cursor, "film_progress");
      int durationColumn = CursorUtil.getColumnIndex(cursor, "film_duration");
      int watchedColumn = CursorUtil.getColumnIndex(cursor, "is_watched");
      int groupOrderColumn = CursorUtil.getColumnIndex(cursor, "group_order");
      int tmdbIdColumn = CursorUtil.getColumnIndex(cursor, "tmdb_id");
      int userIdColumn = CursorUtil.getColumnIndex(cursor, "userId");
      int playlistIdColumn = CursorUtil.getColumnIndex(cursor, "playlistId");
      int groupIdColumn = CursorUtil.getColumnIndex(cursor, "groupId");
      FilmEntity entity = new FilmEntity();
      if (idColumn != -1) {
         entity.type = cursor.getInt(idColumn);
      }

      if (idGroupeColumn != -1) {
         entity.rank = cursor.getInt(idGroupeColumn);
      }

      if (nomColumn != -1) {
         entity.title = cursor.isNull(nomColumn) ? null : cursor.getString(nomColumn);
      }

      if (urlStreamColumn != -1) {
         entity.originalTitle = cursor.isNull(urlStreamColumn) ? null : cursor.getString(urlStreamColumn);
      }

      if (logoUrlColumn != -1) {
         entity.releaseDate = cursor.isNull(logoUrlColumn) ? null : cursor.getString(logoUrlColumn);
      }

      if (descriptionColumn != -1) {
         entity.imageUrl = cursor.isNull(descriptionColumn) ? null : cursor.getString(descriptionColumn);
      }

      if (noteColumn != -1) {
         entity.posterUrl = cursor.isNull(noteColumn) ? null : cursor.getString(noteColumn);
      }

      if (groupeColumn != -1) {
         entity.setGenre(cursor.isNull(groupeColumn) ? null : cursor.getString(groupeColumn));
      }

      if (categoryIdColumn != -1) {
         entity.description = cursor.isNull(categoryIdColumn) ? null : cursor.getString(categoryIdColumn);
      }

      if (typeColumn != -1) {
         entity.language = cursor.isNull(typeColumn) ? null : cursor.getString(typeColumn);
      }

      if (tvgIdColumn != -1) {
         entity.quality = cursor.isNull(tvgIdColumn) ? null : cursor.getString(tvgIdColumn);
      }

      if (qualiteColumn != -1) {
         entity.country = cursor.isNull(qualiteColumn) ? null : cursor.getString(qualiteColumn);
      }

      if (langueColumn != -1) {
         entity.runtime = cursor.isNull(langueColumn) ? null : cursor.getString(langueColumn);
      }

      if (anneeColumn != -1) {
         // annee is read as a nullable Integer, so SQL NULL stays apart from zero. dateAjout,
         // film_progress and the other numeric columns are read with getInt or getLong without an
         // isNull check.
         entity.score = cursor.isNull(anneeColumn) ? null : Integer.valueOf(cursor.getInt(anneeColumn));
      }

      if (backdropUrlColumn != -1) {
         entity.subtitleUrl = cursor.isNull(backdropUrlColumn) ? null : cursor.getString(backdropUrlColumn);
      }

      if (realisateurColumn != -1) {
         entity.streamUrl = cursor.isNull(realisateurColumn) ? null : cursor.getString(realisateurColumn);
      }

      if (acteursColumn != -1) {
         entity.tmdbId = cursor.isNull(acteursColumn) ? null : cursor.getString(acteursColumn);
      }

      if (genresColumn != -1) {
         entity.director = cursor.isNull(genresColumn) ? null : cursor.getString(genresColumn);
      }

      if (dureeColumn != -1) {
         entity.cast = cursor.isNull(dureeColumn) ? null : cursor.getString(dureeColumn);
      }

      if (dateSortieColumn != -1) {
         entity.writer = cursor.isNull(dateSortieColumn) ? null : cursor.getString(dateSortieColumn);
      }

      if (trailerUrlColumn != -1) {
         entity.firstAired = cursor.isNull(trailerUrlColumn) ? null : cursor.getString(trailerUrlColumn);
      }

      // dateAjout is read without an isNull check, unlike the text columns, so whatever getInt
      // yields for a SQL NULL is stored.
      if (dateAjoutColumn != -1) {
         entity.episodeCount = cursor.getInt(dateAjoutColumn);
      }

      if (extensionColumn != -1) {
         entity.studio = cursor.isNull(extensionColumn) ? null : cursor.getString(extensionColumn);
      }

      if (progressColumn != -1) {
         entity.addedTime = cursor.getLong(progressColumn);
      }

      if (durationColumn != -1) {
         entity.updatedTime = cursor.getLong(durationColumn);
      }

      // is_watched becomes a boolean: any non-zero integer is true, so 1 and 2 both give true.
      if (watchedColumn != -1) {
         entity.favorite = cursor.getInt(watchedColumn) != 0;
      }

      if (groupOrderColumn != -1) {
         entity.watchProgress = cursor.getInt(groupOrderColumn);
      }

      if (tmdbIdColumn != -1) {
         entity.setTrailerUrl(cursor.isNull(tmdbIdColumn) ? null : cursor.getString(tmdbIdColumn));
      }

      if (userIdColumn != -1) {
         entity.startTime = cursor.getLong(userIdColumn);
      }

      if (playlistIdColumn != -1) {
         entity.endTime = cursor.getLong(playlistIdColumn);
      }

      // groupId is the one long column kept nullable. Returning early inside the null branch gives
      // the same result as falling through to the final return.
      if (groupIdColumn != -1) {
         if (cursor.isNull(groupIdColumn)) {
            entity.fileSize = null;
            return entity;
         }

         entity.fileSize = cursor.getLong(groupIdColumn);
      }

      return entity;
   }

   /**
    * Adds the client descriptor keys to the given request map, overwriting any existing values
    * under the same keys. The capability list always has credentials_visibility_v1 and
    * epg_sources_v2, plus group_sync_v1 when groupSync is true. Both protocol versions are sent as
    * the integer 1.
    */
   public static void putClientInfo(HashMap map, boolean groupSync) {
      ArrayList<String> capabilities = new ArrayList();
      capabilities.add("credentials_visibility_v1");
      capabilities.add("epg_sources_v2");
      if (groupSync) {
         capabilities.add("group_sync_v1");
      }

      map.put("clientVersion", "2.2.4");
      map.put("credentialsVisibilityProtocolVersion", 1);
      map.put("epgSourcesV2ProtocolVersion", 1);
      map.put("clientCapabilities", capabilities);
   }

   /**
    * Puts text under a titled section, shortening long text. A 200-character text becomes its
    * first 87 characters, a newline, an ellipsis and a newline, then its last 30: 120 characters
    * in all. A text of exactly 120 characters is kept whole because the test is strictly greater
    * than 120.
    */
   public static void appendTruncated(StringBuilder builder, String title, String text) {
      // A null text still produces a section, with an empty body, rather than being skipped.
      if (text == null) {
         text = "";
      }

      // Long text keeps its first 87 and last 30 characters.
      if (text.length() > 120) {
         text = text.substring(0, 87) + "\n\u2026\n" + text.substring(text.length() - 30);
      }

      appendSection(builder, title, text);
   }

   /**
    * Sections after the first are preceded by a blank line, and the first section written into an
    * empty builder gets no leading newlines. The title, the ":\n" separator and the text are then
    * passed to appendThree.
    */
   public static void appendSection(StringBuilder builder, String title, String text) {
      if (builder.length() > 0) {
         builder.append("\n\n");
      }

      androidx.media3.exoplayer.hls.InflateAndConcat.appendThree(builder, title, ":\n", text);
   }

   /**
    * Accepts loosely typed values from decoded responses. Booleans are used as they are. Numbers
    * are true when intValue() is non-zero, so 0.5 gives false, and so does a long of 4294967296,
    * whose low 32 bits are zero. Anything else is true only when its string form is "true"
    * ignoring case, so "TRUE" is true and "1" is false. Null is false.
    */
   public static boolean toBoolean(Object value) {
      boolean isBoolean = value instanceof Boolean;
      boolean result = false;
      if (isBoolean) {
         result = (Boolean)value;
      } else if (value instanceof Number) {
         if (((Number)value).intValue() != 0) {
            result = true;
         }
      } else if (value != null) {
         result = "true".equalsIgnoreCase(String.valueOf(value));
      }

      return result;
   }

   /**
    * Numbers are narrowed with longValue(), so 3.9 gives 3. Other values go through String.valueOf
    * and Long.parseLong, which does not trim: "42" gives 42, while " 42" and "4.2" give 0. Null
    * becomes the text "null" and gives 0.
    */
   public static long toLong(Object value) {
      long result;
      if (value instanceof Number) {
         result = ((Number)value).longValue();
      } else {
         try {
            result = Long.parseLong(String.valueOf(value));
         } catch (Exception e) {
            result = 0L;
         }
      }

      return result;
   }

   /**
    * Null becomes "" and anything else its String.valueOf form, so a Long 5 becomes "5".
    */
   public static String toStringOrEmpty(Object value) {
      String result;
      if (value == null) {
         result = "";
      } else {
         result = String.valueOf(value);
      }

      return result;
   }

   /**
    * Returns the value itself when it is a List and null otherwise, including for a null input. No
    * copy is made.
    */
   public static List asList(Object value) {
      List result;
      if (value instanceof List) {
         result = (List)value;
      } else {
         result = null;
      }

      return result;
   }

   /**
    * Like asList, returns the value itself only when it is a Map. handleDeviceUnlinked relies on
    * the null result to ignore error details of any other shape.
    */
   public static Map asMap(Object value) {
      Map result;
      if (value instanceof Map) {
         result = (Map)value;
      } else {
         result = null;
      }

      return result;
   }

   /**
    * Same rule as trimmedOrNull: non-whitespace text is returned trimmed, while null, "" and
    * whitespace-only strings give null.
    */
   public static String trimToNull(String value) {
      String result;
      if (hasText(value)) {
         result = value.trim();
      } else {
         result = null;
      }

      return result;
   }

   /**
    * True only for a non-null string with at least one non-whitespace character, so "", "   " and
    * null are all false. The value itself is not changed.
    */
   public static boolean hasText(String value) {
      boolean result;
      if (value != null && !value.trim().isEmpty()) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   // Sorts the usable server urls, keeps at most four distinct ones and renumbers their priorities from 1.
   public static ArrayList normalizeServerUrls(List servers) {
      // A null or empty list yields a new empty list, so callers can iterate the result without a
      // null check.
      if (servers != null && !servers.isEmpty()) {
         ArrayList normalized = new ArrayList();

         for (Object item : servers) {
            StatusInfo server = (StatusInfo)item;
            if (server == null) {
               continue;
            }

            String url = PlaylistUtils.normalizeServerUrl(server.message);
            // Entries whose url PlaylistUtils.normalizeServerUrl rejects are dropped before sorting and
            // never count toward the limit.
            if (url == null) {
               continue;
            }

            // Entries are copied, so the caller's StatusInfo objects keep their original message
            // and code even though the kept copies are renumbered below.
            StatusInfo copy = new StatusInfo();
            copy.message = url;
            int priority = server.code;
            // A zero or negative priority becomes Integer.MAX_VALUE, the largest int. With input
            // priorities 3, 0 and 1, the copies carry 3, 2147483647 and 1.
            if (priority <= 0) {
               priority = Integer.MAX_VALUE;
            }

            copy.code = priority;
            normalized.add(copy);
         }

         // List.sort on an ArrayList is stable, so entries with equal keys keep their input order.
         // That order decides which duplicate survives below.
         normalized.sort(Comparator.comparingInt(new IntKeyExtractor(27)));
         // LinkedHashMap keeps insertion order, so its values come out in sorted order.
         LinkedHashMap byKey = new LinkedHashMap();
         Iterator iterator = normalized.iterator();

         while (iterator.hasNext()) {
            StatusInfo server = (StatusInfo)iterator.next();
            String key = PlaylistUtils.canonicalUrl(server.message);
            // Duplicates are detected by PlaylistUtils.canonicalUrl, not by exact url. The first
            // entry in sorted order wins, and its normalized url is kept.
            if (!byKey.containsKey(key)) {
               byKey.put(key, server);
            }

            // The size test runs after each entry, so the loop stops once four distinct canonical
            // urls are held and later entries are not examined.
            if (byKey.size() >= 4) {
               break;
            }
         }

         ArrayList result = new ArrayList(byKey.values());
         int index = 0;

         // Codes are reassigned from 1 in the kept order. index is incremented before the
         // assignment, so the first entry gets 1, and three kept entries end up with 1, 2 and 3
         // whatever their previous codes were.
         while (index < result.size()) {
            StatusInfo server = (StatusInfo)result.get(index);
            index++;
            server.code = index;
         }

         return result;
      } else {
         return new ArrayList();
      }
   }

   // Prefers the first enabled source with a url, then any source with a url.
   public static String firstUsableUrl(List sources) {
      // A null or empty list returns null without iterating.
      if (sources != null && !sources.isEmpty()) {
         Iterator iterator = sources.iterator();

         PlaylistSource source;
         do {
            if (!iterator.hasNext()) {
               // This is reached only when no visible source had a url. A fresh iterator scans
               // again from the start, this time ignoring visible. For example, sources [hidden
               // "a", visible "  "] give "a" because the visible one has no text, and an all-blank
               // list gives null.
               iterator = sources.iterator();

               do {
                  if (!iterator.hasNext()) {
                     return null;
                  }

                  source = (PlaylistSource)iterator.next();
               } while (source == null || !hasText(source.url));

               return source.url.trim();
            }

            source = (PlaylistSource)iterator.next();
         } while (source == null || !source.visible || !hasText(source.url));

         // The returned url is trimmed, so " b " comes back as "b".
         return source.url.trim();
      } else {
         return null;
      }
   }

   /**
    * Returns every film of one user across all playlists, in whatever order SQLite produces, since
    * the query has no ORDER BY. getColumnIndexOrThrow raises IllegalArgumentException for an
    * absent column before any row is read. The cursor is closed and the query returned to Room's
    * pool in finally, also when mapping throws.
    */
   @Override
   public ArrayList findByUser(long userId) {
      // RoomSQLiteQuery.acquire takes a pooled query object sized for one argument. release in the
      // finally block returns it, and it must not be used after that.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE userId = ?", 1);
      query.bindLong(1, userId);
      AppDatabase_Impl db = (AppDatabase_Impl)this.database;
      // assertNotSuspendingTransaction throws when the call runs under a suspending transaction's
      // coroutine context without being inside that transaction. Unlike assertNotMainThread, it
      // does not reject the main thread.
      db.assertNotSuspendingTransaction();
      Cursor cursor = db.query(query);

      ArrayList films;
      try {
         int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int idGroupeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "idGroupe");
         int nomColumn = CursorUtil.getColumnIndexOrThrow(cursor, "nom");
         int urlStreamColumn = CursorUtil.getColumnIndexOrThrow(cursor, "urlStream");
         int logoUrlColumn = CursorUtil.getColumnIndexOrThrow(cursor, "logoUrl");
         int descriptionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "description");
         int noteColumn = CursorUtil.getColumnIndexOrThrow(cursor, "note");
         int groupeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "groupe");
         int categoryIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
         int typeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "type");
         int tvgIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "tvgId");
         int qualiteColumn = CursorUtil.getColumnIndexOrThrow(cursor, "qualite");
         int langueColumn = CursorUtil.getColumnIndexOrThrow(cursor, "langue");
         int anneeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "annee");
         int backdropUrlColumn = CursorUtil.getColumnIndexOrThrow(cursor, "backdropUrl");
         int realisateurColumn = CursorUtil.getColumnIndexOrThrow(cursor, "realisateur");
         int acteursColumn = CursorUtil.getColumnIndexOrThrow(cursor, "acteurs");
         int genresColumn = CursorUtil.getColumnIndexOrThrow(cursor, "genres");
         int dureeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "duree");
         int dateSortieColumn = CursorUtil.getColumnIndexOrThrow(cursor, "dateSortie");
         int trailerUrlColumn = CursorUtil.getColumnIndexOrThrow(cursor, "trailerUrl");
         int dateAjoutColumn = CursorUtil.getColumnIndexOrThrow(cursor, "dateAjout");
         int extensionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "extension");
         int progressColumn = CursorUtil.getColumnIndexOrThrow(cursor, "film_progress");
         int durationColumn = CursorUtil.getColumnIndexOrThrow(cursor, "film_duration");
         int watchedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "is_watched");
         int groupOrderColumn = CursorUtil.getColumnIndexOrThrow(cursor, "group_order");
         int tmdbIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "tmdb_id");
         int userIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
         int playlistIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
         int groupIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "groupId");
         films = new ArrayList(cursor.getCount());

         while (cursor.moveToNext()) {
            FilmEntity entity = new FilmEntity();
            entity.type = cursor.getInt(idColumn);
            entity.rank = cursor.getInt(idGroupeColumn);
            entity.title = cursor.isNull(nomColumn) ? null : cursor.getString(nomColumn);
            entity.originalTitle = cursor.isNull(urlStreamColumn) ? null : cursor.getString(urlStreamColumn);
            entity.releaseDate = cursor.isNull(logoUrlColumn) ? null : cursor.getString(logoUrlColumn);
            entity.imageUrl = cursor.isNull(descriptionColumn) ? null : cursor.getString(descriptionColumn);
            entity.posterUrl = cursor.isNull(noteColumn) ? null : cursor.getString(noteColumn);
            entity.setGenre(cursor.isNull(groupeColumn) ? null : cursor.getString(groupeColumn));
            entity.description = cursor.isNull(categoryIdColumn) ? null : cursor.getString(categoryIdColumn);
            entity.language = cursor.isNull(typeColumn) ? null : cursor.getString(typeColumn);
            entity.quality = cursor.isNull(tvgIdColumn) ? null : cursor.getString(tvgIdColumn);
            entity.country = cursor.isNull(qualiteColumn) ? null : cursor.getString(qualiteColumn);
            entity.runtime = cursor.isNull(langueColumn) ? null : cursor.getString(langueColumn);
            // annee is the one integer column kept nullable: a SQL NULL stays null rather than
            // becoming 0.
            Integer annee;
            if (cursor.isNull(anneeColumn)) {
               annee = null;
            } else {
               annee = cursor.getInt(anneeColumn);
            }

            entity.score = annee;
            entity.subtitleUrl = cursor.isNull(backdropUrlColumn) ? null : cursor.getString(backdropUrlColumn);
            entity.streamUrl = cursor.isNull(realisateurColumn) ? null : cursor.getString(realisateurColumn);
            entity.tmdbId = cursor.isNull(acteursColumn) ? null : cursor.getString(acteursColumn);
            entity.director = cursor.isNull(genresColumn) ? null : cursor.getString(genresColumn);
            entity.cast = cursor.isNull(dureeColumn) ? null : cursor.getString(dureeColumn);
            entity.writer = cursor.isNull(dateSortieColumn) ? null : cursor.getString(dateSortieColumn);
            entity.firstAired = cursor.isNull(trailerUrlColumn) ? null : cursor.getString(trailerUrlColumn);
            entity.episodeCount = cursor.getInt(dateAjoutColumn);
            entity.studio = cursor.isNull(extensionColumn) ? null : cursor.getString(extensionColumn);
            entity.addedTime = cursor.getLong(progressColumn);
            entity.updatedTime = cursor.getLong(durationColumn);
            entity.favorite = cursor.getInt(watchedColumn) != 0;
            entity.watchProgress = cursor.getInt(groupOrderColumn);
            entity.setTrailerUrl(cursor.isNull(tmdbIdColumn) ? null : cursor.getString(tmdbIdColumn));
            entity.startTime = cursor.getLong(userIdColumn);
            entity.endTime = cursor.getLong(playlistIdColumn);
            // groupId is also kept as a nullable Long, so a film with no group reads back as null,
            // not 0.
            if (cursor.isNull(groupIdColumn)) {
               entity.fileSize = null;
            } else {
               entity.fileSize = cursor.getLong(groupIdColumn);
            }

            films.add(entity);
         }
      } finally {
         cursor.close();
         query.release();
      }

      return films;
   }

    /**
     * Held as Object and cast to SharedSQLiteStatement in updateFilmProgress. It is only used there.
     */
    public Object updateStatement;

    /**
     * Looks up one film by id inside one user's playlist and returns null when no row matches.
     * LIMIT 1 keeps at most one row. The arguments bind in SQL order: userId, playlistId, then id.
     */
    @Override
    public final FilmEntity findFilm(int id, long userId, long playlistId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE userId = ? AND playlistId = ? AND id = ? LIMIT 1", 3);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        query.bindLong(3, id);
        RoomDatabase db = (AppDatabase_Impl) this.database;
        db.assertNotSuspendingTransaction();
        Cursor cursor = db.query(query);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int idGroupeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "idGroupe");
            int nomIndex = CursorUtil.getColumnIndexOrThrow(cursor, "nom");
            int urlStreamIndex = CursorUtil.getColumnIndexOrThrow(cursor, "urlStream");
            int logoUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "logoUrl");
            int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int noteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "note");
            int groupeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupe");
            int categoryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int tvgIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tvgId");
            int qualiteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "qualite");
            int langueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "langue");
            int anneeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "annee");
            int backdropUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "backdropUrl");
            int realisateurIndex = CursorUtil.getColumnIndexOrThrow(cursor, "realisateur");
            int acteursIndex = CursorUtil.getColumnIndexOrThrow(cursor, "acteurs");
            int genresIndex = CursorUtil.getColumnIndexOrThrow(cursor, "genres");
            int dureeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duree");
            int dateSortieIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateSortie");
            int trailerUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trailerUrl");
            int dateAjoutIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateAjout");
            int extensionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "extension");
            int filmProgressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "film_progress");
            int filmDurationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "film_duration");
            int isWatchedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_watched");
            int groupOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_order");
            int tmdbIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tmdb_id");
            int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int playlistIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int groupIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupId");
            FilmEntity filmEntity = null;
            // num starts as null and is set only for a non-null annee, so score stays null for a
            // NULL column.
            Integer num = null;
            if (cursor.moveToFirst()) {
                FilmEntity filmEntity2 = new FilmEntity();
                filmEntity2.type = cursor.getInt(idIndex);
                filmEntity2.rank = cursor.getInt(idGroupeIndex);
                filmEntity2.title = cursor.isNull(nomIndex) ? null : cursor.getString(nomIndex);
                filmEntity2.originalTitle = cursor.isNull(urlStreamIndex) ? null : cursor.getString(urlStreamIndex);
                filmEntity2.releaseDate = cursor.isNull(logoUrlIndex) ? null : cursor.getString(logoUrlIndex);
                filmEntity2.imageUrl = cursor.isNull(descriptionIndex) ? null : cursor.getString(descriptionIndex);
                filmEntity2.posterUrl = cursor.isNull(noteIndex) ? null : cursor.getString(noteIndex);
                filmEntity2.setGenre(cursor.isNull(groupeIndex) ? null : cursor.getString(groupeIndex));
                filmEntity2.description = cursor.isNull(categoryIdIndex) ? null : cursor.getString(categoryIdIndex);
                filmEntity2.language = cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex);
                filmEntity2.quality = cursor.isNull(tvgIdIndex) ? null : cursor.getString(tvgIdIndex);
                filmEntity2.country = cursor.isNull(qualiteIndex) ? null : cursor.getString(qualiteIndex);
                filmEntity2.runtime = cursor.isNull(langueIndex) ? null : cursor.getString(langueIndex);
                if (!cursor.isNull(anneeIndex)) {
                    num = Integer.valueOf(cursor.getInt(anneeIndex));
                }
                filmEntity2.score = num;
                filmEntity2.subtitleUrl = cursor.isNull(backdropUrlIndex) ? null : cursor.getString(backdropUrlIndex);
                filmEntity2.streamUrl = cursor.isNull(realisateurIndex) ? null : cursor.getString(realisateurIndex);
                filmEntity2.tmdbId = cursor.isNull(acteursIndex) ? null : cursor.getString(acteursIndex);
                filmEntity2.director = cursor.isNull(genresIndex) ? null : cursor.getString(genresIndex);
                filmEntity2.cast = cursor.isNull(dureeIndex) ? null : cursor.getString(dureeIndex);
                filmEntity2.writer = cursor.isNull(dateSortieIndex) ? null : cursor.getString(dateSortieIndex);
                filmEntity2.firstAired = cursor.isNull(trailerUrlIndex) ? null : cursor.getString(trailerUrlIndex);
                filmEntity2.episodeCount = cursor.getInt(dateAjoutIndex);
                filmEntity2.studio = cursor.isNull(extensionIndex) ? null : cursor.getString(extensionIndex);
                filmEntity2.addedTime = cursor.getLong(filmProgressIndex);
                filmEntity2.updatedTime = cursor.getLong(filmDurationIndex);
                filmEntity2.favorite = cursor.getInt(isWatchedIndex) != 0;
                filmEntity2.watchProgress = cursor.getInt(groupOrderIndex);
                filmEntity2.setTrailerUrl(cursor.isNull(tmdbIdIndex) ? null : cursor.getString(tmdbIdIndex));
                filmEntity2.startTime = cursor.getLong(userIdIndex);
                filmEntity2.endTime = cursor.getLong(playlistIdIndex);
                filmEntity2.fileSize = cursor.isNull(groupIdIndex) ? null : Long.valueOf(cursor.getLong(groupIdIndex));
                filmEntity = filmEntity2;
            }
            // filmEntity is still null here when moveToFirst found no row.
            return filmEntity;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Writes a playback position for one film through the shared statement in updateStatement,
     * which only the default daoType branch fills. The bind order is progress, userId, playlistId,
     * filmId, whatever the argument order. The changed-row count is discarded, so a film that does
     * not exist raises no error.
     */
    @Override
    public final void updateFilmProgress(long userId, long playlistId, long progress, int filmId) {
        RoomDatabase db = (AppDatabase_Impl) this.database;
        db.assertNotSuspendingTransaction();
        SharedSQLiteStatement sharedSQLiteStatement = (SharedSQLiteStatement) this.updateStatement;
        // acquire hands out the shared compiled statement. The outer finally returns it with
        // release even when beginTransaction or the update throws, so the next caller can reuse
        // it.
        SupportSQLiteStatement statement = sharedSQLiteStatement.acquire();
        statement.bindLong(1, progress);
        statement.bindLong(2, userId);
        statement.bindLong(3, playlistId);
        statement.bindLong(4, (long) filmId);
        try {
            db.beginTransaction();
            // The inner finally always runs db.n() once db.c() has returned. db.t() is skipped
            // when statement.executeUpdateDelete() throws, because it comes after it in the same block.
            try {
                statement.executeUpdateDelete();
                // setTransactionSuccessful comes after the update, so an exception skips it and
                // endTransaction rolls the change back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            sharedSQLiteStatement.release(statement);
        }
    }

    /**
     * Returns the 30 most recently added films of one playlist, newest dateAjout first. The limit
     * is bound as a fixed 30 rather than passed in, unlike findTop.
     */
    @Override
    public final ArrayList findByPlaylistSorted(long userId, long playlistId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ?", 3);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        query.bindLong(3, 30);
        RoomDatabase db = (AppDatabase_Impl) this.database;
        db.assertNotSuspendingTransaction();
        Cursor cursor = db.query(query);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int idGroupeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "idGroupe");
            int nomIndex = CursorUtil.getColumnIndexOrThrow(cursor, "nom");
            int urlStreamIndex = CursorUtil.getColumnIndexOrThrow(cursor, "urlStream");
            int logoUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "logoUrl");
            int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int noteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "note");
            int groupeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupe");
            int categoryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int tvgIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tvgId");
            int qualiteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "qualite");
            int langueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "langue");
            int anneeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "annee");
            int backdropUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "backdropUrl");
            int realisateurIndex = CursorUtil.getColumnIndexOrThrow(cursor, "realisateur");
            int acteursIndex = CursorUtil.getColumnIndexOrThrow(cursor, "acteurs");
            int genresIndex = CursorUtil.getColumnIndexOrThrow(cursor, "genres");
            int dureeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duree");
            int dateSortieIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateSortie");
            int trailerUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trailerUrl");
            int dateAjoutIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateAjout");
            int extensionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "extension");
            int filmProgressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "film_progress");
            int filmDurationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "film_duration");
            int isWatchedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_watched");
            int groupOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_order");
            int tmdbIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tmdb_id");
            int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int playlistIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int groupIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupId");
            ArrayList rows = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                FilmEntity filmEntity = new FilmEntity();
                filmEntity.type = cursor.getInt(idIndex);
                filmEntity.rank = cursor.getInt(idGroupeIndex);
                filmEntity.title = cursor.isNull(nomIndex) ? null : cursor.getString(nomIndex);
                filmEntity.originalTitle = cursor.isNull(urlStreamIndex) ? null : cursor.getString(urlStreamIndex);
                filmEntity.releaseDate = cursor.isNull(logoUrlIndex) ? null : cursor.getString(logoUrlIndex);
                filmEntity.imageUrl = cursor.isNull(descriptionIndex) ? null : cursor.getString(descriptionIndex);
                filmEntity.posterUrl = cursor.isNull(noteIndex) ? null : cursor.getString(noteIndex);
                filmEntity.setGenre(cursor.isNull(groupeIndex) ? null : cursor.getString(groupeIndex));
                filmEntity.description = cursor.isNull(categoryIdIndex) ? null : cursor.getString(categoryIdIndex);
                filmEntity.language = cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex);
                filmEntity.quality = cursor.isNull(tvgIdIndex) ? null : cursor.getString(tvgIdIndex);
                filmEntity.country = cursor.isNull(qualiteIndex) ? null : cursor.getString(qualiteIndex);
                filmEntity.runtime = cursor.isNull(langueIndex) ? null : cursor.getString(langueIndex);
                filmEntity.score = cursor.isNull(anneeIndex) ? null : Integer.valueOf(cursor.getInt(anneeIndex));
                filmEntity.subtitleUrl = cursor.isNull(backdropUrlIndex) ? null : cursor.getString(backdropUrlIndex);
                filmEntity.streamUrl = cursor.isNull(realisateurIndex) ? null : cursor.getString(realisateurIndex);
                filmEntity.tmdbId = cursor.isNull(acteursIndex) ? null : cursor.getString(acteursIndex);
                filmEntity.director = cursor.isNull(genresIndex) ? null : cursor.getString(genresIndex);
                filmEntity.cast = cursor.isNull(dureeIndex) ? null : cursor.getString(dureeIndex);
                filmEntity.writer = cursor.isNull(dateSortieIndex) ? null : cursor.getString(dateSortieIndex);
                filmEntity.firstAired = cursor.isNull(trailerUrlIndex) ? null : cursor.getString(trailerUrlIndex);
                filmEntity.episodeCount = cursor.getInt(dateAjoutIndex);
                filmEntity.studio = cursor.isNull(extensionIndex) ? null : cursor.getString(extensionIndex);
                filmEntity.addedTime = cursor.getLong(filmProgressIndex);
                filmEntity.updatedTime = cursor.getLong(filmDurationIndex);
                filmEntity.favorite = cursor.getInt(isWatchedIndex) != 0;
                filmEntity.watchProgress = cursor.getInt(groupOrderIndex);
                filmEntity.setTrailerUrl(cursor.isNull(tmdbIdIndex) ? null : cursor.getString(tmdbIdIndex));
                filmEntity.startTime = cursor.getLong(userIdIndex);
                filmEntity.endTime = cursor.getLong(playlistIdIndex);
                filmEntity.fileSize = cursor.isNull(groupIdIndex) ? null : Long.valueOf(cursor.getLong(groupIdIndex));
                rows.add(filmEntity);
            }
            return rows;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Filters by exact category_id text within one user's playlist, with no ORDER BY. A category
     * of "12" does not match "012".
     */
    @Override
    public final ArrayList findByPlaylistAndCategory(long userId, long playlistId, String categoryId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE userId = ? AND playlistId = ? AND category_id = ?", 3);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        query.bindString(3, categoryId);
        RoomDatabase db = (AppDatabase_Impl) this.database;
        db.assertNotSuspendingTransaction();
        Cursor cursor = db.query(query);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int idGroupeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "idGroupe");
            int nomIndex = CursorUtil.getColumnIndexOrThrow(cursor, "nom");
            int urlStreamIndex = CursorUtil.getColumnIndexOrThrow(cursor, "urlStream");
            int logoUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "logoUrl");
            int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int noteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "note");
            int groupeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupe");
            int categoryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int tvgIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tvgId");
            int qualiteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "qualite");
            int langueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "langue");
            int anneeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "annee");
            int backdropUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "backdropUrl");
            int realisateurIndex = CursorUtil.getColumnIndexOrThrow(cursor, "realisateur");
            int acteursIndex = CursorUtil.getColumnIndexOrThrow(cursor, "acteurs");
            int genresIndex = CursorUtil.getColumnIndexOrThrow(cursor, "genres");
            int dureeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duree");
            int dateSortieIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateSortie");
            int trailerUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trailerUrl");
            int dateAjoutIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateAjout");
            int extensionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "extension");
            int filmProgressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "film_progress");
            int filmDurationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "film_duration");
            int isWatchedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_watched");
            int groupOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_order");
            int tmdbIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tmdb_id");
            int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int playlistIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int groupIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupId");
            ArrayList rows = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                FilmEntity filmEntity = new FilmEntity();
                filmEntity.type = cursor.getInt(idIndex);
                filmEntity.rank = cursor.getInt(idGroupeIndex);
                filmEntity.title = cursor.isNull(nomIndex) ? null : cursor.getString(nomIndex);
                filmEntity.originalTitle = cursor.isNull(urlStreamIndex) ? null : cursor.getString(urlStreamIndex);
                filmEntity.releaseDate = cursor.isNull(logoUrlIndex) ? null : cursor.getString(logoUrlIndex);
                filmEntity.imageUrl = cursor.isNull(descriptionIndex) ? null : cursor.getString(descriptionIndex);
                filmEntity.posterUrl = cursor.isNull(noteIndex) ? null : cursor.getString(noteIndex);
                filmEntity.setGenre(cursor.isNull(groupeIndex) ? null : cursor.getString(groupeIndex));
                filmEntity.description = cursor.isNull(categoryIdIndex) ? null : cursor.getString(categoryIdIndex);
                filmEntity.language = cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex);
                filmEntity.quality = cursor.isNull(tvgIdIndex) ? null : cursor.getString(tvgIdIndex);
                filmEntity.country = cursor.isNull(qualiteIndex) ? null : cursor.getString(qualiteIndex);
                filmEntity.runtime = cursor.isNull(langueIndex) ? null : cursor.getString(langueIndex);
                filmEntity.score = cursor.isNull(anneeIndex) ? null : Integer.valueOf(cursor.getInt(anneeIndex));
                filmEntity.subtitleUrl = cursor.isNull(backdropUrlIndex) ? null : cursor.getString(backdropUrlIndex);
                filmEntity.streamUrl = cursor.isNull(realisateurIndex) ? null : cursor.getString(realisateurIndex);
                filmEntity.tmdbId = cursor.isNull(acteursIndex) ? null : cursor.getString(acteursIndex);
                filmEntity.director = cursor.isNull(genresIndex) ? null : cursor.getString(genresIndex);
                filmEntity.cast = cursor.isNull(dureeIndex) ? null : cursor.getString(dureeIndex);
                filmEntity.writer = cursor.isNull(dateSortieIndex) ? null : cursor.getString(dateSortieIndex);
                filmEntity.firstAired = cursor.isNull(trailerUrlIndex) ? null : cursor.getString(trailerUrlIndex);
                filmEntity.episodeCount = cursor.getInt(dateAjoutIndex);
                filmEntity.studio = cursor.isNull(extensionIndex) ? null : cursor.getString(extensionIndex);
                filmEntity.addedTime = cursor.getLong(filmProgressIndex);
                filmEntity.updatedTime = cursor.getLong(filmDurationIndex);
                filmEntity.favorite = cursor.getInt(isWatchedIndex) != 0;
                filmEntity.watchProgress = cursor.getInt(groupOrderIndex);
                filmEntity.setTrailerUrl(cursor.isNull(tmdbIdIndex) ? null : cursor.getString(tmdbIdIndex));
                filmEntity.startTime = cursor.getLong(userIdIndex);
                filmEntity.endTime = cursor.getLong(playlistIdIndex);
                filmEntity.fileSize = cursor.isNull(groupIdIndex) ? null : Long.valueOf(cursor.getLong(groupIdIndex));
                rows.add(filmEntity);
            }
            return rows;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Finds a user's films with the given tmdb_id across all of that user's playlists, so a title
     * stored in two playlists comes back twice.
     */
    @Override
    public final ArrayList findByTmdbId(long userId, String tmdbId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE userId = ? AND tmdb_id = ?", 2);
        query.bindLong(1, userId);
        query.bindString(2, tmdbId);
        RoomDatabase db = (AppDatabase_Impl) this.database;
        db.assertNotSuspendingTransaction();
        Cursor cursor = db.query(query);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int idGroupeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "idGroupe");
            int nomIndex = CursorUtil.getColumnIndexOrThrow(cursor, "nom");
            int urlStreamIndex = CursorUtil.getColumnIndexOrThrow(cursor, "urlStream");
            int logoUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "logoUrl");
            int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int noteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "note");
            int groupeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupe");
            int categoryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int tvgIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tvgId");
            int qualiteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "qualite");
            int langueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "langue");
            int anneeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "annee");
            int backdropUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "backdropUrl");
            int realisateurIndex = CursorUtil.getColumnIndexOrThrow(cursor, "realisateur");
            int acteursIndex = CursorUtil.getColumnIndexOrThrow(cursor, "acteurs");
            int genresIndex = CursorUtil.getColumnIndexOrThrow(cursor, "genres");
            int dureeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duree");
            int dateSortieIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateSortie");
            int trailerUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trailerUrl");
            int dateAjoutIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateAjout");
            int extensionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "extension");
            int filmProgressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "film_progress");
            int filmDurationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "film_duration");
            int isWatchedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_watched");
            int groupOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_order");
            int tmdbIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tmdb_id");
            int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int playlistIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int groupIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupId");
            ArrayList rows = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                FilmEntity filmEntity = new FilmEntity();
                filmEntity.type = cursor.getInt(idIndex);
                filmEntity.rank = cursor.getInt(idGroupeIndex);
                filmEntity.title = cursor.isNull(nomIndex) ? null : cursor.getString(nomIndex);
                filmEntity.originalTitle = cursor.isNull(urlStreamIndex) ? null : cursor.getString(urlStreamIndex);
                filmEntity.releaseDate = cursor.isNull(logoUrlIndex) ? null : cursor.getString(logoUrlIndex);
                filmEntity.imageUrl = cursor.isNull(descriptionIndex) ? null : cursor.getString(descriptionIndex);
                filmEntity.posterUrl = cursor.isNull(noteIndex) ? null : cursor.getString(noteIndex);
                filmEntity.setGenre(cursor.isNull(groupeIndex) ? null : cursor.getString(groupeIndex));
                filmEntity.description = cursor.isNull(categoryIdIndex) ? null : cursor.getString(categoryIdIndex);
                filmEntity.language = cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex);
                filmEntity.quality = cursor.isNull(tvgIdIndex) ? null : cursor.getString(tvgIdIndex);
                filmEntity.country = cursor.isNull(qualiteIndex) ? null : cursor.getString(qualiteIndex);
                filmEntity.runtime = cursor.isNull(langueIndex) ? null : cursor.getString(langueIndex);
                filmEntity.score = cursor.isNull(anneeIndex) ? null : Integer.valueOf(cursor.getInt(anneeIndex));
                filmEntity.subtitleUrl = cursor.isNull(backdropUrlIndex) ? null : cursor.getString(backdropUrlIndex);
                filmEntity.streamUrl = cursor.isNull(realisateurIndex) ? null : cursor.getString(realisateurIndex);
                filmEntity.tmdbId = cursor.isNull(acteursIndex) ? null : cursor.getString(acteursIndex);
                filmEntity.director = cursor.isNull(genresIndex) ? null : cursor.getString(genresIndex);
                filmEntity.cast = cursor.isNull(dureeIndex) ? null : cursor.getString(dureeIndex);
                filmEntity.writer = cursor.isNull(dateSortieIndex) ? null : cursor.getString(dateSortieIndex);
                filmEntity.firstAired = cursor.isNull(trailerUrlIndex) ? null : cursor.getString(trailerUrlIndex);
                filmEntity.episodeCount = cursor.getInt(dateAjoutIndex);
                filmEntity.studio = cursor.isNull(extensionIndex) ? null : cursor.getString(extensionIndex);
                filmEntity.addedTime = cursor.getLong(filmProgressIndex);
                filmEntity.updatedTime = cursor.getLong(filmDurationIndex);
                filmEntity.favorite = cursor.getInt(isWatchedIndex) != 0;
                filmEntity.watchProgress = cursor.getInt(groupOrderIndex);
                filmEntity.setTrailerUrl(cursor.isNull(tmdbIdIndex) ? null : cursor.getString(tmdbIdIndex));
                filmEntity.startTime = cursor.getLong(userIdIndex);
                filmEntity.endTime = cursor.getLong(playlistIdIndex);
                filmEntity.fileSize = cursor.isNull(groupIdIndex) ? null : Long.valueOf(cursor.getLong(groupIdIndex));
                rows.add(filmEntity);
            }
            return rows;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Set from deleteStatement in the default branch. deleteByPlaylist casts it to
     * SharedSQLiteStatement.
     */
    public Object _filmDeleteUid;
    /**
     * Alias of database set by linkDatabase. findRecentlyWatched through countInGroup, and
     * maxUpdatedAt, read it.
     */
    public Object _db;
    /**
     * Set from functions in the default branch. insertFilm casts it to EntityInsertionAdapter.
     */
    public Object _filmAdapter;
    /**
     * Set only in the default branch, to an EntityUpsertionAdapter that pairs an insert adapter
     * with an update adapter. updateFilm and upsertFilms use it.
     */
    public Object _filmUpdateAdapter;

    /**
     * Returns films that have progress rows for the given user and playlist, most recently watched
     * first. The filter is on film_progress only: films rows are matched by id alone, so a film
     * appears once per matching progress row. The read runs inside a transaction that the outer
     * finally ends.
     */
    @Override
    public ArrayList findRecentlyWatched(final long userId, final long playlistId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT f.* FROM films f INNER JOIN film_progress fp ON f.id = fp.filmId WHERE fp.userId = ? AND fp.playlistId = ? ORDER BY fp.lastWatchedDate DESC", 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        final RoomDatabase db = (AppDatabase_Impl) _db;
        db.assertNotSuspendingTransaction();
        // beginTransaction comes before the query. The inner finally closes the cursor and
        // releases the statement before the outer finally ends the transaction.
        db.beginTransaction();
        try {
            final Cursor _cursor = db.query(_statement);
            try {
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
                final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
                final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
                final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
                final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
                final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
                final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
                final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
                final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
                final int _cursorIndexOfLangue = CursorUtil.getColumnIndexOrThrow(_cursor, "langue");
                final int _cursorIndexOfAnnee = CursorUtil.getColumnIndexOrThrow(_cursor, "annee");
                final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
                final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
                final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
                final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
                final int _cursorIndexOfDuree = CursorUtil.getColumnIndexOrThrow(_cursor, "duree");
                final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
                final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
                final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
                final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
                final int _cursorIndexOfWatchProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "film_progress");
                final int _cursorIndexOfWatchDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "film_duration");
                final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "is_watched");
                final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
                final int _cursorIndexOfTmdbId = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdb_id");
                final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
                final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
                final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
                final ArrayList<FilmEntity> _result = new ArrayList<FilmEntity>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final FilmEntity _item;
                    _item = new FilmEntity();
                    _item.type = _cursor.getInt(_cursorIndexOfId);
                    _item.rank = _cursor.getInt(_cursorIndexOfIdGroupe);
                    if (_cursor.isNull(_cursorIndexOfNom)) {
                        _item.title = null;
                    } else {
                        _item.title = _cursor.getString(_cursorIndexOfNom);
                    }
                    if (_cursor.isNull(_cursorIndexOfUrlStream)) {
                        _item.originalTitle = null;
                    } else {
                        _item.originalTitle = _cursor.getString(_cursorIndexOfUrlStream);
                    }
                    if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                        _item.releaseDate = null;
                    } else {
                        _item.releaseDate = _cursor.getString(_cursorIndexOfLogoUrl);
                    }
                    if (_cursor.isNull(_cursorIndexOfDescription)) {
                        _item.imageUrl = null;
                    } else {
                        _item.imageUrl = _cursor.getString(_cursorIndexOfDescription);
                    }
                    if (_cursor.isNull(_cursorIndexOfNote)) {
                        _item.posterUrl = null;
                    } else {
                        _item.posterUrl = _cursor.getString(_cursorIndexOfNote);
                    }
                    final String _tmp;
                    if (_cursor.isNull(_cursorIndexOfGroupe)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getString(_cursorIndexOfGroupe);
                    }
                    // groupe goes through its setter rather than a field write, so any logic in
                    // setGenre runs for every loaded row.
                    _item.setGenre(_tmp);
                    if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                        _item.description = null;
                    } else {
                        _item.description = _cursor.getString(_cursorIndexOfCategoryId);
                    }
                    if (_cursor.isNull(_cursorIndexOfType)) {
                        _item.language = null;
                    } else {
                        _item.language = _cursor.getString(_cursorIndexOfType);
                    }
                    if (_cursor.isNull(_cursorIndexOfTvgId)) {
                        _item.quality = null;
                    } else {
                        _item.quality = _cursor.getString(_cursorIndexOfTvgId);
                    }
                    if (_cursor.isNull(_cursorIndexOfQualite)) {
                        _item.country = null;
                    } else {
                        _item.country = _cursor.getString(_cursorIndexOfQualite);
                    }
                    if (_cursor.isNull(_cursorIndexOfLangue)) {
                        _item.runtime = null;
                    } else {
                        _item.runtime = _cursor.getString(_cursorIndexOfLangue);
                    }
                    if (_cursor.isNull(_cursorIndexOfAnnee)) {
                        _item.score = null;
                    } else {
                        _item.score = _cursor.getInt(_cursorIndexOfAnnee);
                    }
                    if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                        _item.subtitleUrl = null;
                    } else {
                        _item.subtitleUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
                    }
                    if (_cursor.isNull(_cursorIndexOfRealisateur)) {
                        _item.streamUrl = null;
                    } else {
                        _item.streamUrl = _cursor.getString(_cursorIndexOfRealisateur);
                    }
                    if (_cursor.isNull(_cursorIndexOfActeurs)) {
                        _item.tmdbId = null;
                    } else {
                        _item.tmdbId = _cursor.getString(_cursorIndexOfActeurs);
                    }
                    if (_cursor.isNull(_cursorIndexOfGenres)) {
                        _item.director = null;
                    } else {
                        _item.director = _cursor.getString(_cursorIndexOfGenres);
                    }
                    if (_cursor.isNull(_cursorIndexOfDuree)) {
                        _item.cast = null;
                    } else {
                        _item.cast = _cursor.getString(_cursorIndexOfDuree);
                    }
                    if (_cursor.isNull(_cursorIndexOfDateSortie)) {
                        _item.writer = null;
                    } else {
                        _item.writer = _cursor.getString(_cursorIndexOfDateSortie);
                    }
                    if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                        _item.firstAired = null;
                    } else {
                        _item.firstAired = _cursor.getString(_cursorIndexOfTrailerUrl);
                    }
                    _item.episodeCount = _cursor.getInt(_cursorIndexOfDateAjout);
                    if (_cursor.isNull(_cursorIndexOfExtension)) {
                        _item.studio = null;
                    } else {
                        _item.studio = _cursor.getString(_cursorIndexOfExtension);
                    }
                    _item.addedTime = _cursor.getLong(_cursorIndexOfWatchProgress);
                    _item.updatedTime = _cursor.getLong(_cursorIndexOfWatchDuration);
                    final boolean _tmpIsWatched;
                    _tmpIsWatched = _cursor.getInt(_cursorIndexOfIsWatched) != 0;
                    _item.favorite = _tmpIsWatched;
                    _item.watchProgress = _cursor.getInt(_cursorIndexOfGroupOrder);
                    final String _tmp_1;
                    if (_cursor.isNull(_cursorIndexOfTmdbId)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _cursor.getString(_cursorIndexOfTmdbId);
                    }
                    // tmdb_id is also set through its setter, so setTrailerUrl runs on every loaded
                    // row, including with null.
                    _item.setTrailerUrl(_tmp_1);
                    _item.startTime = _cursor.getLong(_cursorIndexOfUserId);
                    _item.endTime = _cursor.getLong(_cursorIndexOfPlaylistId);
                    if (_cursor.isNull(_cursorIndexOfGroupId)) {
                        _item.fileSize = null;
                    } else {
                        _item.fileSize = _cursor.getLong(_cursorIndexOfGroupId);
                    }
                    _result.add(_item);
                }
                // Success is marked only after every row has been mapped. An exception during
                // mapping skips it, and endTransaction then rolls back a transaction that made no
                // changes.
                db.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Counts join rows, not distinct films, so a film with two watched progress rows for the same
     * user and playlist is counted twice. Only progress rows with isWatched equal to 1 count;
     * other non-zero values do not.
     */
    @Override
    public int countWatchedFilms(final long userId, final long playlistId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(f.id) FROM films f INNER JOIN film_progress fp ON f.id = fp.filmId WHERE fp.userId = ? AND fp.playlistId = ? AND fp.isWatched = 1", 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        final RoomDatabase db = (AppDatabase_Impl) _db;
        db.assertNotSuspendingTransaction();
        // No transaction is opened for this count, unlike findRecentlyWatched.
        final Cursor _cursor = db.query(_statement);
        try {
            // An aggregate query without GROUP BY returns one row, so the 0 fallback covers only
            // an empty cursor.
            return _cursor.moveToFirst() ? (_cursor.getInt(0)) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Inserts one film through the adapter in _filmAdapter, inside a transaction. If the insert
     * throws, the transaction is rolled back and nothing is written.
     */
    @Override
    public void insertFilm(FilmEntity film) {
        final RoomDatabase db = (AppDatabase_Impl) _db;
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            ((EntityInsertionAdapter) _filmAdapter).insert(film);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Counts a custom group's VOD entries that still have a matching film; because of the inner
     * join, entries whose film was removed are not counted. groupId binds first and userId second
     * to match the placeholder order, the reverse of the parameter list. contentType is compared
     * upper-cased, so "vod" and "Vod" count too.
     */
    @Override
    public int countInCustomGroup(final long userId, final long groupId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM films f INNER JOIN custom_group_entries c ON c.contentId = f.id AND c.userId = f.userId AND c.playlistId = f.playlistId WHERE c.groupId = ? AND c.userId = ? AND UPPER(c.contentType) = 'VOD'", 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, groupId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        final RoomDatabase db = (AppDatabase_Impl) _db;
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = db.query(_statement);
        try {
            return _cursor.moveToFirst() ? (_cursor.getInt(0)) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Pages through a user's films across all playlists that match search on nom, description or
     * acteurs. The same pattern is bound three times and used as given, so callers add their own %
     * wildcards: "%abc%" finds a substring, "abc" only an exact value. limit binds before offset
     * to match LIMIT ? OFFSET ?, so offset 40 with limit 20 returns rows 41 to 60 by dateAjout
     * descending.
     */
    @Override
    public ArrayList searchFilms(final int offset, final int limit, final long userId,
                                 final String search) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE userId = ? AND (nom LIKE ? OR description LIKE ? OR acteurs LIKE ?) ORDER BY dateAjout DESC LIMIT ? OFFSET ?", 6);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindString(_argIndex, search);
        _argIndex = 3;
        _statement.bindString(_argIndex, search);
        _argIndex = 4;
        _statement.bindString(_argIndex, search);
        _argIndex = 5;
        _statement.bindLong(_argIndex, limit);
        _argIndex = 6;
        _statement.bindLong(_argIndex, offset);
        final RoomDatabase db = (AppDatabase_Impl) _db;
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
            final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
            final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
            final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
            final int _cursorIndexOfLangue = CursorUtil.getColumnIndexOrThrow(_cursor, "langue");
            final int _cursorIndexOfAnnee = CursorUtil.getColumnIndexOrThrow(_cursor, "annee");
            final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
            final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
            final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
            final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
            final int _cursorIndexOfDuree = CursorUtil.getColumnIndexOrThrow(_cursor, "duree");
            final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
            final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
            final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
            final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
            final int _cursorIndexOfWatchProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "film_progress");
            final int _cursorIndexOfWatchDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "film_duration");
            final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "is_watched");
            final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
            final int _cursorIndexOfTmdbId = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdb_id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            // Same mapping as findRecentlyWatched. It throws from getColumnIndexOrThrow if the
            // films table lacks any listed column.
            final ArrayList<FilmEntity> _result = new ArrayList<FilmEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FilmEntity _item;
                _item = new FilmEntity();
                _item.type = _cursor.getInt(_cursorIndexOfId);
                _item.rank = _cursor.getInt(_cursorIndexOfIdGroupe);
                if (_cursor.isNull(_cursorIndexOfNom)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfNom);
                }
                if (_cursor.isNull(_cursorIndexOfUrlStream)) {
                    _item.originalTitle = null;
                } else {
                    _item.originalTitle = _cursor.getString(_cursorIndexOfUrlStream);
                }
                if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                    _item.releaseDate = null;
                } else {
                    _item.releaseDate = _cursor.getString(_cursorIndexOfLogoUrl);
                }
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _item.imageUrl = null;
                } else {
                    _item.imageUrl = _cursor.getString(_cursorIndexOfDescription);
                }
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _item.posterUrl = null;
                } else {
                    _item.posterUrl = _cursor.getString(_cursorIndexOfNote);
                }
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfGroupe)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfGroupe);
                }
                _item.setGenre(_tmp);
                if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                    _item.description = null;
                } else {
                    _item.description = _cursor.getString(_cursorIndexOfCategoryId);
                }
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _item.language = null;
                } else {
                    _item.language = _cursor.getString(_cursorIndexOfType);
                }
                if (_cursor.isNull(_cursorIndexOfTvgId)) {
                    _item.quality = null;
                } else {
                    _item.quality = _cursor.getString(_cursorIndexOfTvgId);
                }
                if (_cursor.isNull(_cursorIndexOfQualite)) {
                    _item.country = null;
                } else {
                    _item.country = _cursor.getString(_cursorIndexOfQualite);
                }
                if (_cursor.isNull(_cursorIndexOfLangue)) {
                    _item.runtime = null;
                } else {
                    _item.runtime = _cursor.getString(_cursorIndexOfLangue);
                }
                if (_cursor.isNull(_cursorIndexOfAnnee)) {
                    _item.score = null;
                } else {
                    _item.score = _cursor.getInt(_cursorIndexOfAnnee);
                }
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _item.subtitleUrl = null;
                } else {
                    _item.subtitleUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
                }
                if (_cursor.isNull(_cursorIndexOfRealisateur)) {
                    _item.streamUrl = null;
                } else {
                    _item.streamUrl = _cursor.getString(_cursorIndexOfRealisateur);
                }
                if (_cursor.isNull(_cursorIndexOfActeurs)) {
                    _item.tmdbId = null;
                } else {
                    _item.tmdbId = _cursor.getString(_cursorIndexOfActeurs);
                }
                if (_cursor.isNull(_cursorIndexOfGenres)) {
                    _item.director = null;
                } else {
                    _item.director = _cursor.getString(_cursorIndexOfGenres);
                }
                if (_cursor.isNull(_cursorIndexOfDuree)) {
                    _item.cast = null;
                } else {
                    _item.cast = _cursor.getString(_cursorIndexOfDuree);
                }
                if (_cursor.isNull(_cursorIndexOfDateSortie)) {
                    _item.writer = null;
                } else {
                    _item.writer = _cursor.getString(_cursorIndexOfDateSortie);
                }
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _item.firstAired = null;
                } else {
                    _item.firstAired = _cursor.getString(_cursorIndexOfTrailerUrl);
                }
                _item.episodeCount = _cursor.getInt(_cursorIndexOfDateAjout);
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _item.studio = null;
                } else {
                    _item.studio = _cursor.getString(_cursorIndexOfExtension);
                }
                _item.addedTime = _cursor.getLong(_cursorIndexOfWatchProgress);
                _item.updatedTime = _cursor.getLong(_cursorIndexOfWatchDuration);
                final boolean _tmpIsWatched;
                _tmpIsWatched = _cursor.getInt(_cursorIndexOfIsWatched) != 0;
                _item.favorite = _tmpIsWatched;
                _item.watchProgress = _cursor.getInt(_cursorIndexOfGroupOrder);
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfTmdbId)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfTmdbId);
                }
                _item.setTrailerUrl(_tmp_1);
                _item.startTime = _cursor.getLong(_cursorIndexOfUserId);
                _item.endTime = _cursor.getLong(_cursorIndexOfPlaylistId);
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _item.fileSize = null;
                } else {
                    _item.fileSize = _cursor.getLong(_cursorIndexOfGroupId);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts films that have a favorite row for the user and playlist. Favorites are joined on
     * movieId against films.id only, so, as in countWatchedFilms, each matching favorite row is
     * counted.
     */
    @Override
    public int countFavoriteFilms(final long accountId, final long playlistId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(f.id) FROM films f INNER JOIN movie_favorites mf ON f.id = mf.movieId WHERE mf.userId = ? AND mf.playlistId = ?", 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, accountId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        final RoomDatabase db = (AppDatabase_Impl) _db;
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = db.query(_statement);
        try {
            return _cursor.moveToFirst() ? (_cursor.getInt(0)) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Runs a caller-built query and maps rows with cursorToFilm, which skips columns the
     * projection lacks. Only the cursor is closed; the SupportSQLiteQuery was not taken from
     * Room's pool by this method, so it is not released here.
     */
    @Override
    public ArrayList findMatching(SupportSQLiteQuery query) {
        final RoomDatabase db = (AppDatabase_Impl) _db;
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = db.query(query);
        try {
            final ArrayList<FilmEntity> _result = new ArrayList<FilmEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                FilmEntity item = cursorToFilm(_cursor);
                _result.add(item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    /**
     * Returns the films of one user's playlist whose id is in the list. A null list gets a single
     * placeholder bound to NULL, and "id IN (NULL)" matches no row. For example, ids [7, null, 9]
     * build "IN (?,?,?)" with 5 arguments and bind 7, NULL and 9 at positions 3 to 5; the null
     * entry matches nothing.
     */
    @Override
    public ArrayList findByIdsInPlaylist(List films, final long accountId, final long playlistId) {
        final RoomDatabase db = (AppDatabase_Impl) _db;
        StringBuilder _sb = ActionCodes.newStringBuilder("SELECT * FROM films WHERE userId = ? AND playlistId = ? AND id IN (");
        // The IN list is built as text because its length varies, and Room's pooled query is then
        // acquired with the matching argument count.
        final int _inputSize = films == null ? 1 : films.size();
        StringUtil.appendPlaceholders(_sb, _inputSize);
        _sb.append(")");
        final String _sql = _sb.toString();
        // Two fixed arguments, userId and playlistId, precede the ids. The count passed to acquire
        // must equal the number of placeholders in the SQL.
        final int _argCount = 1 + 1 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, accountId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 3;
        if (films == null) {
            _statement.bindNull(_argIndex);
        } else {
            for (final Integer _item : (List<Integer>) films) {
                if (_item == null) {
                    _statement.bindNull(_argIndex);
                } else {
                    _statement.bindLong(_argIndex, _item);
                }
                _argIndex++;
            }
        }
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
            final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
            final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
            final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
            final int _cursorIndexOfLangue = CursorUtil.getColumnIndexOrThrow(_cursor, "langue");
            final int _cursorIndexOfAnnee = CursorUtil.getColumnIndexOrThrow(_cursor, "annee");
            final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
            final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
            final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
            final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
            final int _cursorIndexOfDuree = CursorUtil.getColumnIndexOrThrow(_cursor, "duree");
            final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
            final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
            final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
            final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
            final int _cursorIndexOfWatchProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "film_progress");
            final int _cursorIndexOfWatchDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "film_duration");
            final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "is_watched");
            final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
            final int _cursorIndexOfTmdbId = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdb_id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final ArrayList<FilmEntity> _result = new ArrayList<FilmEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FilmEntity _item_1;
                _item_1 = new FilmEntity();
                _item_1.type = _cursor.getInt(_cursorIndexOfId);
                _item_1.rank = _cursor.getInt(_cursorIndexOfIdGroupe);
                if (_cursor.isNull(_cursorIndexOfNom)) {
                    _item_1.title = null;
                } else {
                    _item_1.title = _cursor.getString(_cursorIndexOfNom);
                }
                if (_cursor.isNull(_cursorIndexOfUrlStream)) {
                    _item_1.originalTitle = null;
                } else {
                    _item_1.originalTitle = _cursor.getString(_cursorIndexOfUrlStream);
                }
                if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                    _item_1.releaseDate = null;
                } else {
                    _item_1.releaseDate = _cursor.getString(_cursorIndexOfLogoUrl);
                }
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _item_1.imageUrl = null;
                } else {
                    _item_1.imageUrl = _cursor.getString(_cursorIndexOfDescription);
                }
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _item_1.posterUrl = null;
                } else {
                    _item_1.posterUrl = _cursor.getString(_cursorIndexOfNote);
                }
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfGroupe)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfGroupe);
                }
                _item_1.setGenre(_tmp_2);
                if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                    _item_1.description = null;
                } else {
                    _item_1.description = _cursor.getString(_cursorIndexOfCategoryId);
                }
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _item_1.language = null;
                } else {
                    _item_1.language = _cursor.getString(_cursorIndexOfType);
                }
                if (_cursor.isNull(_cursorIndexOfTvgId)) {
                    _item_1.quality = null;
                } else {
                    _item_1.quality = _cursor.getString(_cursorIndexOfTvgId);
                }
                if (_cursor.isNull(_cursorIndexOfQualite)) {
                    _item_1.country = null;
                } else {
                    _item_1.country = _cursor.getString(_cursorIndexOfQualite);
                }
                if (_cursor.isNull(_cursorIndexOfLangue)) {
                    _item_1.runtime = null;
                } else {
                    _item_1.runtime = _cursor.getString(_cursorIndexOfLangue);
                }
                if (_cursor.isNull(_cursorIndexOfAnnee)) {
                    _item_1.score = null;
                } else {
                    _item_1.score = _cursor.getInt(_cursorIndexOfAnnee);
                }
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _item_1.subtitleUrl = null;
                } else {
                    _item_1.subtitleUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
                }
                if (_cursor.isNull(_cursorIndexOfRealisateur)) {
                    _item_1.streamUrl = null;
                } else {
                    _item_1.streamUrl = _cursor.getString(_cursorIndexOfRealisateur);
                }
                if (_cursor.isNull(_cursorIndexOfActeurs)) {
                    _item_1.tmdbId = null;
                } else {
                    _item_1.tmdbId = _cursor.getString(_cursorIndexOfActeurs);
                }
                if (_cursor.isNull(_cursorIndexOfGenres)) {
                    _item_1.director = null;
                } else {
                    _item_1.director = _cursor.getString(_cursorIndexOfGenres);
                }
                if (_cursor.isNull(_cursorIndexOfDuree)) {
                    _item_1.cast = null;
                } else {
                    _item_1.cast = _cursor.getString(_cursorIndexOfDuree);
                }
                if (_cursor.isNull(_cursorIndexOfDateSortie)) {
                    _item_1.writer = null;
                } else {
                    _item_1.writer = _cursor.getString(_cursorIndexOfDateSortie);
                }
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _item_1.firstAired = null;
                } else {
                    _item_1.firstAired = _cursor.getString(_cursorIndexOfTrailerUrl);
                }
                _item_1.episodeCount = _cursor.getInt(_cursorIndexOfDateAjout);
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _item_1.studio = null;
                } else {
                    _item_1.studio = _cursor.getString(_cursorIndexOfExtension);
                }
                _item_1.addedTime = _cursor.getLong(_cursorIndexOfWatchProgress);
                _item_1.updatedTime = _cursor.getLong(_cursorIndexOfWatchDuration);
                final boolean _tmpIsWatched_1;
                _tmpIsWatched_1 = _cursor.getInt(_cursorIndexOfIsWatched) != 0;
                _item_1.favorite = _tmpIsWatched_1;
                _item_1.watchProgress = _cursor.getInt(_cursorIndexOfGroupOrder);
                final String _tmp_3;
                if (_cursor.isNull(_cursorIndexOfTmdbId)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getString(_cursorIndexOfTmdbId);
                }
                _item_1.setTrailerUrl(_tmp_3);
                _item_1.startTime = _cursor.getLong(_cursorIndexOfUserId);
                _item_1.endTime = _cursor.getLong(_cursorIndexOfPlaylistId);
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _item_1.fileSize = null;
                } else {
                    _item_1.fileSize = _cursor.getLong(_cursorIndexOfGroupId);
                }
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Deletes every film of one user's playlist through the shared statement in _filmDeleteUid.
     * The delete runs in its own transaction, and the statement goes back to its holder in the
     * outer finally.
     */
    @Override
    public void deleteByPlaylist(final long accountId, final long playlistId) {
        final RoomDatabase db = (AppDatabase_Impl) _db;
        db.assertNotSuspendingTransaction();
        final SharedSQLiteStatement _statementHolder = (SharedSQLiteStatement) _filmDeleteUid;
        SupportSQLiteStatement _stmt = _statementHolder.acquire();
        int _argIndex = 1;
        // The binding order, account at 1 and playlist at 2, must match the placeholders of the
        // DeleteFilmsStatement SQL.
        _stmt.bindLong(_argIndex, accountId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, playlistId);
        try {
            db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            _statementHolder.release(_stmt);
        }
    }

    /**
     * The second argument filters playlistId and the third
     * filters groupId.
     */
    @Override
    public int countInGroup(final long userId, final long playlistId, final long groupId) {
        // Counts only films whose groupId equals the argument. Films with a NULL groupId are never
        // counted, because equality with NULL is not true in SQL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM films WHERE userId = ? AND playlistId = ? AND groupId = ?", 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, groupId);
        final RoomDatabase db = (AppDatabase_Impl) _db;
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = db.query(_statement);
        try {
            return _cursor.moveToFirst() ? (_cursor.getInt(0)) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

   /**
    * Pages through one playlist's films that match search on nom, description or acteurs. It is
    * searchFilms with the playlistId filter added, so seven arguments are bound. Column indexes
    * come from getColumnIndex, which gives -1 for an absent column instead of throwing up front.
    */
   @Override
   public ArrayList findPage(long userId, long playlistId, String search, int offset, int limit) {
      String sql = "SELECT * FROM films WHERE userId = ? AND playlistId = ? AND (nom LIKE ? OR description LIKE ? OR acteurs LIKE ?) ORDER BY dateAjout DESC LIMIT ? OFFSET ?";
      RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 7);
      statement.bindLong(1, userId);
      statement.bindLong(2, playlistId);
      statement.bindString(3, search);
      statement.bindString(4, search);
      statement.bindString(5, search);
      statement.bindLong(6, limit);
      statement.bindLong(7, offset);
      
      RoomDatabase db = (AppDatabase_Impl) database;
      // assertNotMainThread makes Room throw IllegalStateException on the main thread, unless the
      // database was built to allow main-thread queries.
      db.assertNotMainThread();
      Cursor cursor = db.query(statement);
      try {
         int idIdx = CursorUtil.getColumnIndex(cursor, "id");
         int idGroupeIdx = CursorUtil.getColumnIndex(cursor, "idGroupe");
         int nomIdx = CursorUtil.getColumnIndex(cursor, "nom");
         int urlIdx = CursorUtil.getColumnIndex(cursor, "urlStream");
         int logoIdx = CursorUtil.getColumnIndex(cursor, "logoUrl");
         int descIdx = CursorUtil.getColumnIndex(cursor, "description");
         int noteIdx = CursorUtil.getColumnIndex(cursor, "note");
         int groupeIdx = CursorUtil.getColumnIndex(cursor, "groupe");
         
         int categoryIdx = CursorUtil.getColumnIndex(cursor, "category_id");
         int typeIdx = CursorUtil.getColumnIndex(cursor, "type");
         int tvgIdx = CursorUtil.getColumnIndex(cursor, "tvgId");
         int qualiteIdx = CursorUtil.getColumnIndex(cursor, "qualite");
         int langueIdx = CursorUtil.getColumnIndex(cursor, "langue");
         int anneeIdx = CursorUtil.getColumnIndex(cursor, "annee");
         int backdropIdx = CursorUtil.getColumnIndex(cursor, "backdropUrl");
         int realIdx = CursorUtil.getColumnIndex(cursor, "realisateur");
         int acteursIdx = CursorUtil.getColumnIndex(cursor, "acteurs");
         int genresIdx = CursorUtil.getColumnIndex(cursor, "genres");
         int dureeIdx = CursorUtil.getColumnIndex(cursor, "duree");
         int sortieIdx = CursorUtil.getColumnIndex(cursor, "dateSortie");
         int trailerIdx = CursorUtil.getColumnIndex(cursor, "trailerUrl");
         int dateAjoutIdx = CursorUtil.getColumnIndex(cursor, "dateAjout");
         int extIdx = CursorUtil.getColumnIndex(cursor, "extension");
         int progIdx = CursorUtil.getColumnIndex(cursor, "film_progress");
         int durIdx = CursorUtil.getColumnIndex(cursor, "film_duration");
         int watchedIdx = CursorUtil.getColumnIndex(cursor, "is_watched");
         int groupOrdIdx = CursorUtil.getColumnIndex(cursor, "group_order");
         int tmdbIdx = CursorUtil.getColumnIndex(cursor, "tmdb_id");
         int userIdIdx = CursorUtil.getColumnIndex(cursor, "userId");
         int playlistIdIdx = CursorUtil.getColumnIndex(cursor, "playlistId");
         int groupIdIdx = CursorUtil.getColumnIndex(cursor, "groupId");
         
         ArrayList<FilmEntity> results = new ArrayList<FilmEntity>(cursor.getCount());
         while (cursor.moveToNext()) {
            FilmEntity item = new FilmEntity();
            item.type = cursor.getInt(idIdx);
            item.rank = cursor.getInt(idGroupeIdx);
            item.title = cursor.isNull(nomIdx) ? null : cursor.getString(nomIdx);
            item.originalTitle = cursor.isNull(urlIdx) ? null : cursor.getString(urlIdx);
            item.releaseDate = cursor.isNull(logoIdx) ? null : cursor.getString(logoIdx);
            item.imageUrl = cursor.isNull(descIdx) ? null : cursor.getString(descIdx);
            item.posterUrl = cursor.isNull(noteIdx) ? null : cursor.getString(noteIdx);
            item.setGenre(cursor.isNull(groupeIdx) ? null : cursor.getString(groupeIdx));
            item.description = cursor.isNull(categoryIdx) ? null : cursor.getString(categoryIdx);
            item.language = cursor.isNull(typeIdx) ? null : cursor.getString(typeIdx);
            item.quality = cursor.isNull(tvgIdx) ? null : cursor.getString(tvgIdx);
            item.country = cursor.isNull(qualiteIdx) ? null : cursor.getString(qualiteIdx);
            item.runtime = cursor.isNull(langueIdx) ? null : cursor.getString(langueIdx);
            item.score = cursor.isNull(anneeIdx) ? null : cursor.getInt(anneeIdx);
            item.subtitleUrl = cursor.isNull(backdropIdx) ? null : cursor.getString(backdropIdx);
            item.streamUrl = cursor.isNull(realIdx) ? null : cursor.getString(realIdx);
            item.tmdbId = cursor.isNull(acteursIdx) ? null : cursor.getString(acteursIdx);
            item.director = cursor.isNull(genresIdx) ? null : cursor.getString(genresIdx);
            item.cast = cursor.isNull(dureeIdx) ? null : cursor.getString(dureeIdx);
            item.writer = cursor.isNull(sortieIdx) ? null : cursor.getString(sortieIdx);
            item.firstAired = cursor.isNull(trailerIdx) ? null : cursor.getString(trailerIdx);
            item.episodeCount = cursor.getInt(dateAjoutIdx);
            item.studio = cursor.isNull(extIdx) ? null : cursor.getString(extIdx);
            item.addedTime = cursor.getLong(progIdx);
            item.updatedTime = cursor.getLong(durIdx);
            item.favorite = cursor.getInt(watchedIdx) != 0;
            item.watchProgress = cursor.getInt(groupOrdIdx);
            item.setTrailerUrl(cursor.isNull(tmdbIdx) ? null : cursor.getString(tmdbIdx));
            item.startTime = cursor.getLong(userIdIdx);
            item.endTime = cursor.getLong(playlistIdIdx);
            item.fileSize = cursor.isNull(groupIdIdx) ? null : cursor.getLong(groupIdIdx);
            results.add(item);
         }
         return results;
      } finally {
         cursor.close();
         statement.release();
      }
   }

   /**
    * Returns up to limit films of one playlist, newest dateAjout first. findByPlaylistSorted runs
    * the same query with the limit fixed at 30, and findNewestThree with it fixed at 3.
    */
   @Override
   public ArrayList findTop(int limit, long userId, long playlistId) {
      String sql = "SELECT * FROM films WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ?";
      RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 3);
      statement.bindLong(1, userId);
      statement.bindLong(2, playlistId);
      statement.bindLong(3, limit);
      
      RoomDatabase db = (AppDatabase_Impl) database;
      db.assertNotMainThread();
      Cursor cursor = db.query(statement);
      try {
         int idIdx = CursorUtil.getColumnIndex(cursor, "id");
         int idGroupeIdx = CursorUtil.getColumnIndex(cursor, "idGroupe");
         int nomIdx = CursorUtil.getColumnIndex(cursor, "nom");
         int urlIdx = CursorUtil.getColumnIndex(cursor, "urlStream");
         int logoIdx = CursorUtil.getColumnIndex(cursor, "logoUrl");
         int descIdx = CursorUtil.getColumnIndex(cursor, "description");
         int noteIdx = CursorUtil.getColumnIndex(cursor, "note");
         int groupeIdx = CursorUtil.getColumnIndex(cursor, "groupe");
         
         int categoryIdx = CursorUtil.getColumnIndex(cursor, "category_id");
         int typeIdx = CursorUtil.getColumnIndex(cursor, "type");
         int tvgIdx = CursorUtil.getColumnIndex(cursor, "tvgId");
         int qualiteIdx = CursorUtil.getColumnIndex(cursor, "qualite");
         int langueIdx = CursorUtil.getColumnIndex(cursor, "langue");
         int anneeIdx = CursorUtil.getColumnIndex(cursor, "annee");
         int backdropIdx = CursorUtil.getColumnIndex(cursor, "backdropUrl");
         int realIdx = CursorUtil.getColumnIndex(cursor, "realisateur");
         int acteursIdx = CursorUtil.getColumnIndex(cursor, "acteurs");
         int genresIdx = CursorUtil.getColumnIndex(cursor, "genres");
         int dureeIdx = CursorUtil.getColumnIndex(cursor, "duree");
         int sortieIdx = CursorUtil.getColumnIndex(cursor, "dateSortie");
         int trailerIdx = CursorUtil.getColumnIndex(cursor, "trailerUrl");
         int dateAjoutIdx = CursorUtil.getColumnIndex(cursor, "dateAjout");
         int extIdx = CursorUtil.getColumnIndex(cursor, "extension");
         int progIdx = CursorUtil.getColumnIndex(cursor, "film_progress");
         int durIdx = CursorUtil.getColumnIndex(cursor, "film_duration");
         int watchedIdx = CursorUtil.getColumnIndex(cursor, "is_watched");
         int groupOrdIdx = CursorUtil.getColumnIndex(cursor, "group_order");
         int tmdbIdx = CursorUtil.getColumnIndex(cursor, "tmdb_id");
         int userIdIdx = CursorUtil.getColumnIndex(cursor, "userId");
         int playlistIdIdx = CursorUtil.getColumnIndex(cursor, "playlistId");
         int groupIdIdx = CursorUtil.getColumnIndex(cursor, "groupId");
         
         ArrayList<FilmEntity> results = new ArrayList<FilmEntity>(cursor.getCount());
         while (cursor.moveToNext()) {
            FilmEntity item = new FilmEntity();
            item.type = cursor.getInt(idIdx);
            item.rank = cursor.getInt(idGroupeIdx);
            item.title = cursor.isNull(nomIdx) ? null : cursor.getString(nomIdx);
            item.originalTitle = cursor.isNull(urlIdx) ? null : cursor.getString(urlIdx);
            item.releaseDate = cursor.isNull(logoIdx) ? null : cursor.getString(logoIdx);
            item.imageUrl = cursor.isNull(descIdx) ? null : cursor.getString(descIdx);
            item.posterUrl = cursor.isNull(noteIdx) ? null : cursor.getString(noteIdx);
            item.setGenre(cursor.isNull(groupeIdx) ? null : cursor.getString(groupeIdx));
            item.description = cursor.isNull(categoryIdx) ? null : cursor.getString(categoryIdx);
            item.language = cursor.isNull(typeIdx) ? null : cursor.getString(typeIdx);
            item.quality = cursor.isNull(tvgIdx) ? null : cursor.getString(tvgIdx);
            item.country = cursor.isNull(qualiteIdx) ? null : cursor.getString(qualiteIdx);
            item.runtime = cursor.isNull(langueIdx) ? null : cursor.getString(langueIdx);
            item.score = cursor.isNull(anneeIdx) ? null : cursor.getInt(anneeIdx);
            item.subtitleUrl = cursor.isNull(backdropIdx) ? null : cursor.getString(backdropIdx);
            item.streamUrl = cursor.isNull(realIdx) ? null : cursor.getString(realIdx);
            item.tmdbId = cursor.isNull(acteursIdx) ? null : cursor.getString(acteursIdx);
            item.director = cursor.isNull(genresIdx) ? null : cursor.getString(genresIdx);
            item.cast = cursor.isNull(dureeIdx) ? null : cursor.getString(dureeIdx);
            item.writer = cursor.isNull(sortieIdx) ? null : cursor.getString(sortieIdx);
            item.firstAired = cursor.isNull(trailerIdx) ? null : cursor.getString(trailerIdx);
            item.episodeCount = cursor.getInt(dateAjoutIdx);
            item.studio = cursor.isNull(extIdx) ? null : cursor.getString(extIdx);
            item.addedTime = cursor.getLong(progIdx);
            item.updatedTime = cursor.getLong(durIdx);
            item.favorite = cursor.getInt(watchedIdx) != 0;
            item.watchProgress = cursor.getInt(groupOrdIdx);
            item.setTrailerUrl(cursor.isNull(tmdbIdx) ? null : cursor.getString(tmdbIdx));
            item.startTime = cursor.getLong(userIdIdx);
            item.endTime = cursor.getLong(playlistIdIdx);
            item.fileSize = cursor.isNull(groupIdIdx) ? null : cursor.getLong(groupIdIdx);
            results.add(item);
         }
         return results;
      } finally {
         cursor.close();
         statement.release();
      }
   }

   /**
    * Stores a duration for one film, identified by id within a user and playlist. The
    * bind order here must match the placeholders of the SQL held by deleteHelper. With 1=duration,
    * 2=userId, 3=playlistId, 4=id, swapping the ids would silently update the wrong row or none.
    */
   @Override
   public void updateFilmDuration(long userId, long playlistId, long duration, int id) {
      RoomDatabase db = (AppDatabase_Impl) database;
      db.assertNotMainThread();
      SharedSQLiteStatement helper = (SharedSQLiteStatement) deleteHelper;
      SupportSQLiteStatement statement = helper.acquire();
      statement.bindLong(1, duration);
      statement.bindLong(2, userId);
      statement.bindLong(3, playlistId);
      statement.bindLong(4, id);
      try {
         db.beginTransaction();
         try {
            // execute() runs the statement without reporting how many rows changed, so an id that
            // matches no film goes unnoticed.
            statement.execute();
            db.setTransactionSuccessful();
         } finally {
            db.endTransaction();
         }
      } finally {
         helper.release(statement);
      }
   }

   /**
    * Matches category_id exactly across every user and playlist. There is no userId filter, so
    * films of other profiles with the same category id are included.
    */
   @Override
   public ArrayList findByCategoryId(String categoryId) {
      String sql = "SELECT * FROM films WHERE category_id = ?";
      RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
      statement.bindString(1, categoryId);
      
      RoomDatabase db = (AppDatabase_Impl) database;
      db.assertNotMainThread();
      Cursor cursor = db.query(statement);
      try {
         int idIdx = CursorUtil.getColumnIndex(cursor, "id");
         int idGroupeIdx = CursorUtil.getColumnIndex(cursor, "idGroupe");
         int nomIdx = CursorUtil.getColumnIndex(cursor, "nom");
         int urlIdx = CursorUtil.getColumnIndex(cursor, "urlStream");
         int logoIdx = CursorUtil.getColumnIndex(cursor, "logoUrl");
         int descIdx = CursorUtil.getColumnIndex(cursor, "description");
         int noteIdx = CursorUtil.getColumnIndex(cursor, "note");
         int groupeIdx = CursorUtil.getColumnIndex(cursor, "groupe");
         
         int categoryIdx = CursorUtil.getColumnIndex(cursor, "category_id");
         int typeIdx = CursorUtil.getColumnIndex(cursor, "type");
         int tvgIdx = CursorUtil.getColumnIndex(cursor, "tvgId");
         int qualiteIdx = CursorUtil.getColumnIndex(cursor, "qualite");
         int langueIdx = CursorUtil.getColumnIndex(cursor, "langue");
         int anneeIdx = CursorUtil.getColumnIndex(cursor, "annee");
         int backdropIdx = CursorUtil.getColumnIndex(cursor, "backdropUrl");
         int realIdx = CursorUtil.getColumnIndex(cursor, "realisateur");
         int acteursIdx = CursorUtil.getColumnIndex(cursor, "acteurs");
         int genresIdx = CursorUtil.getColumnIndex(cursor, "genres");
         int dureeIdx = CursorUtil.getColumnIndex(cursor, "duree");
         int sortieIdx = CursorUtil.getColumnIndex(cursor, "dateSortie");
         int trailerIdx = CursorUtil.getColumnIndex(cursor, "trailerUrl");
         int dateAjoutIdx = CursorUtil.getColumnIndex(cursor, "dateAjout");
         int extIdx = CursorUtil.getColumnIndex(cursor, "extension");
         int progIdx = CursorUtil.getColumnIndex(cursor, "film_progress");
         int durIdx = CursorUtil.getColumnIndex(cursor, "film_duration");
         int watchedIdx = CursorUtil.getColumnIndex(cursor, "is_watched");
         int groupOrdIdx = CursorUtil.getColumnIndex(cursor, "group_order");
         int tmdbIdx = CursorUtil.getColumnIndex(cursor, "tmdb_id");
         int userIdIdx = CursorUtil.getColumnIndex(cursor, "userId");
         int playlistIdIdx = CursorUtil.getColumnIndex(cursor, "playlistId");
         int groupIdIdx = CursorUtil.getColumnIndex(cursor, "groupId");
         
         ArrayList<FilmEntity> results = new ArrayList<FilmEntity>(cursor.getCount());
         while (cursor.moveToNext()) {
            FilmEntity item = new FilmEntity();
            item.type = cursor.getInt(idIdx);
            item.rank = cursor.getInt(idGroupeIdx);
            item.title = cursor.isNull(nomIdx) ? null : cursor.getString(nomIdx);
            item.originalTitle = cursor.isNull(urlIdx) ? null : cursor.getString(urlIdx);
            item.releaseDate = cursor.isNull(logoIdx) ? null : cursor.getString(logoIdx);
            item.imageUrl = cursor.isNull(descIdx) ? null : cursor.getString(descIdx);
            item.posterUrl = cursor.isNull(noteIdx) ? null : cursor.getString(noteIdx);
            item.setGenre(cursor.isNull(groupeIdx) ? null : cursor.getString(groupeIdx));
            item.description = cursor.isNull(categoryIdx) ? null : cursor.getString(categoryIdx);
            item.language = cursor.isNull(typeIdx) ? null : cursor.getString(typeIdx);
            item.quality = cursor.isNull(tvgIdx) ? null : cursor.getString(tvgIdx);
            item.country = cursor.isNull(qualiteIdx) ? null : cursor.getString(qualiteIdx);
            item.runtime = cursor.isNull(langueIdx) ? null : cursor.getString(langueIdx);
            item.score = cursor.isNull(anneeIdx) ? null : cursor.getInt(anneeIdx);
            item.subtitleUrl = cursor.isNull(backdropIdx) ? null : cursor.getString(backdropIdx);
            item.streamUrl = cursor.isNull(realIdx) ? null : cursor.getString(realIdx);
            item.tmdbId = cursor.isNull(acteursIdx) ? null : cursor.getString(acteursIdx);
            item.director = cursor.isNull(genresIdx) ? null : cursor.getString(genresIdx);
            item.cast = cursor.isNull(dureeIdx) ? null : cursor.getString(dureeIdx);
            item.writer = cursor.isNull(sortieIdx) ? null : cursor.getString(sortieIdx);
            item.firstAired = cursor.isNull(trailerIdx) ? null : cursor.getString(trailerIdx);
            item.episodeCount = cursor.getInt(dateAjoutIdx);
            item.studio = cursor.isNull(extIdx) ? null : cursor.getString(extIdx);
            item.addedTime = cursor.getLong(progIdx);
            item.updatedTime = cursor.getLong(durIdx);
            item.favorite = cursor.getInt(watchedIdx) != 0;
            item.watchProgress = cursor.getInt(groupOrdIdx);
            item.setTrailerUrl(cursor.isNull(tmdbIdx) ? null : cursor.getString(tmdbIdx));
            item.startTime = cursor.getLong(userIdIdx);
            item.endTime = cursor.getLong(playlistIdIdx);
            item.fileSize = cursor.isNull(groupIdIdx) ? null : cursor.getLong(groupIdIdx);
            results.add(item);
         }
         return results;
      } finally {
         cursor.close();
         statement.release();
      }
   }

   /**
    * Returns up to limit of a user's films across all of that user's playlists, newest dateAjout
    * first. Unlike findTop, it has no playlistId filter.
    */
   @Override
   public ArrayList findByLimit(int limit, long userId) {
      String sql = "SELECT * FROM films WHERE userId = ? ORDER BY dateAjout DESC LIMIT ?";
      RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 2);
      statement.bindLong(1, userId);
      statement.bindLong(2, limit);
      
      RoomDatabase db = (AppDatabase_Impl) database;
      db.assertNotMainThread();
      Cursor cursor = db.query(statement);
      try {
         int idIdx = CursorUtil.getColumnIndex(cursor, "id");
         int idGroupeIdx = CursorUtil.getColumnIndex(cursor, "idGroupe");
         int nomIdx = CursorUtil.getColumnIndex(cursor, "nom");
         int urlIdx = CursorUtil.getColumnIndex(cursor, "urlStream");
         int logoIdx = CursorUtil.getColumnIndex(cursor, "logoUrl");
         int descIdx = CursorUtil.getColumnIndex(cursor, "description");
         int noteIdx = CursorUtil.getColumnIndex(cursor, "note");
         int groupeIdx = CursorUtil.getColumnIndex(cursor, "groupe");
         
         int categoryIdx = CursorUtil.getColumnIndex(cursor, "category_id");
         int typeIdx = CursorUtil.getColumnIndex(cursor, "type");
         int tvgIdx = CursorUtil.getColumnIndex(cursor, "tvgId");
         int qualiteIdx = CursorUtil.getColumnIndex(cursor, "qualite");
         int langueIdx = CursorUtil.getColumnIndex(cursor, "langue");
         int anneeIdx = CursorUtil.getColumnIndex(cursor, "annee");
         int backdropIdx = CursorUtil.getColumnIndex(cursor, "backdropUrl");
         int realIdx = CursorUtil.getColumnIndex(cursor, "realisateur");
         int acteursIdx = CursorUtil.getColumnIndex(cursor, "acteurs");
         int genresIdx = CursorUtil.getColumnIndex(cursor, "genres");
         int dureeIdx = CursorUtil.getColumnIndex(cursor, "duree");
         int sortieIdx = CursorUtil.getColumnIndex(cursor, "dateSortie");
         int trailerIdx = CursorUtil.getColumnIndex(cursor, "trailerUrl");
         int dateAjoutIdx = CursorUtil.getColumnIndex(cursor, "dateAjout");
         int extIdx = CursorUtil.getColumnIndex(cursor, "extension");
         int progIdx = CursorUtil.getColumnIndex(cursor, "film_progress");
         int durIdx = CursorUtil.getColumnIndex(cursor, "film_duration");
         int watchedIdx = CursorUtil.getColumnIndex(cursor, "is_watched");
         int groupOrdIdx = CursorUtil.getColumnIndex(cursor, "group_order");
         int tmdbIdx = CursorUtil.getColumnIndex(cursor, "tmdb_id");
         int userIdIdx = CursorUtil.getColumnIndex(cursor, "userId");
         int playlistIdIdx = CursorUtil.getColumnIndex(cursor, "playlistId");
         int groupIdIdx = CursorUtil.getColumnIndex(cursor, "groupId");
         
         ArrayList<FilmEntity> results = new ArrayList<FilmEntity>(cursor.getCount());
         while (cursor.moveToNext()) {
            FilmEntity item = new FilmEntity();
            item.type = cursor.getInt(idIdx);
            item.rank = cursor.getInt(idGroupeIdx);
            item.title = cursor.isNull(nomIdx) ? null : cursor.getString(nomIdx);
            item.originalTitle = cursor.isNull(urlIdx) ? null : cursor.getString(urlIdx);
            item.releaseDate = cursor.isNull(logoIdx) ? null : cursor.getString(logoIdx);
            item.imageUrl = cursor.isNull(descIdx) ? null : cursor.getString(descIdx);
            item.posterUrl = cursor.isNull(noteIdx) ? null : cursor.getString(noteIdx);
            item.setGenre(cursor.isNull(groupeIdx) ? null : cursor.getString(groupeIdx));
            item.description = cursor.isNull(categoryIdx) ? null : cursor.getString(categoryIdx);
            item.language = cursor.isNull(typeIdx) ? null : cursor.getString(typeIdx);
            item.quality = cursor.isNull(tvgIdx) ? null : cursor.getString(tvgIdx);
            item.country = cursor.isNull(qualiteIdx) ? null : cursor.getString(qualiteIdx);
            item.runtime = cursor.isNull(langueIdx) ? null : cursor.getString(langueIdx);
            item.score = cursor.isNull(anneeIdx) ? null : cursor.getInt(anneeIdx);
            item.subtitleUrl = cursor.isNull(backdropIdx) ? null : cursor.getString(backdropIdx);
            item.streamUrl = cursor.isNull(realIdx) ? null : cursor.getString(realIdx);
            item.tmdbId = cursor.isNull(acteursIdx) ? null : cursor.getString(acteursIdx);
            item.director = cursor.isNull(genresIdx) ? null : cursor.getString(genresIdx);
            item.cast = cursor.isNull(dureeIdx) ? null : cursor.getString(dureeIdx);
            item.writer = cursor.isNull(sortieIdx) ? null : cursor.getString(sortieIdx);
            item.firstAired = cursor.isNull(trailerIdx) ? null : cursor.getString(trailerIdx);
            item.episodeCount = cursor.getInt(dateAjoutIdx);
            item.studio = cursor.isNull(extIdx) ? null : cursor.getString(extIdx);
            item.addedTime = cursor.getLong(progIdx);
            item.updatedTime = cursor.getLong(durIdx);
            item.favorite = cursor.getInt(watchedIdx) != 0;
            item.watchProgress = cursor.getInt(groupOrdIdx);
            item.setTrailerUrl(cursor.isNull(tmdbIdx) ? null : cursor.getString(tmdbIdx));
            item.startTime = cursor.getLong(userIdIdx);
            item.endTime = cursor.getLong(playlistIdIdx);
            item.fileSize = cursor.isNull(groupIdIdx) ? null : cursor.getLong(groupIdIdx);
            results.add(item);
         }
         return results;
      } finally {
         cursor.close();
         statement.release();
      }
   }

    public Object extraStatement;

    public Object extraAdapter;

    /**
     * Holder for the statement that saveRemoteSnapshot runs. It is used the same way as
     * deleteStatement.
     */
    public Object database2;

    /**
     * Returns the films listed in one custom group, newest entry first, with ties broken by the
     * higher entry id. Only entries with contentType VOD in any letter case count. Entries are
     * matched to films by id, userId and playlistId together, so an entry for another playlist's
     * film with the same id is not joined to it.
     */
    @Override
    public ArrayList findInCustomGroup(long userId, long groupId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT f.* FROM films f"
                        + " INNER JOIN custom_group_entries c ON c.contentId = f.id"
                        + " AND c.userId = f.userId AND c.playlistId = f.playlistId"
                        + " WHERE c.groupId = ? AND c.userId = ? AND UPPER(c.contentType) = 'VOD'"
                        + " ORDER BY c.addedAt DESC, c.id DESC",
                2);
        query.bindLong(1, groupId);
        query.bindLong(2, userId);

        RoomDatabase db = (AppDatabase_Impl) database;
        db.assertNotMainThread();
        Cursor cursor = db.query(query);
        try {
            // Resolve every column index by name
            int col_id                                           = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            // The local variable names do not follow the columns; each index belongs to the quoted
            // column. For example, col_title holds the index of idGroupe and col_updatedAt that of
            // groupId.
            int col_title                                   = CursorUtil.getColumnIndexOrThrow(cursor, "idGroupe");
            int col_originalTitle                               = CursorUtil.getColumnIndexOrThrow(cursor, "nom");
            int col_priority                                       = CursorUtil.getColumnIndexOrThrow(cursor, "urlStream");
            int col_favorite                                    = CursorUtil.getColumnIndexOrThrow(cursor, "logoUrl");
            int col_posterUrl                                      = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int col_posterEntries                                = CursorUtil.getColumnIndexOrThrow(cursor, "note");
            int col_streamUrl                                    = CursorUtil.getColumnIndexOrThrow(cursor, "groupe");
            int col_plot                                         = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
            int col_director                                       = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int col_cast                                           = CursorUtil.getColumnIndexOrThrow(cursor, "tvgId");
            int col_rating                                         = CursorUtil.getColumnIndexOrThrow(cursor, "qualite");
            int col_writer                                         = CursorUtil.getColumnIndexOrThrow(cursor, "langue");
            int col_releaseDate                                      = CursorUtil.getColumnIndexOrThrow(cursor, "annee");
            int col_isFavorite                              = CursorUtil.getColumnIndexOrThrow(cursor, "backdropUrl");
            int col_isWatched                              = CursorUtil.getColumnIndexOrThrow(cursor, "realisateur");
            int col_sortOrder                               = CursorUtil.getColumnIndexOrThrow(cursor, "acteurs");
            int col_tmdbId                                         = CursorUtil.getColumnIndexOrThrow(cursor, "genres");
            int col_remoteId                                         = CursorUtil.getColumnIndexOrThrow(cursor, "duree");
            int col_posterPath                                      = CursorUtil.getColumnIndexOrThrow(cursor, "dateSortie");
            int col_backdropPath                                      = CursorUtil.getColumnIndexOrThrow(cursor, "trailerUrl");
            int col_addedAt                                         = CursorUtil.getColumnIndexOrThrow(cursor, "dateAjout");
            int col_extensionPreferred                                 = CursorUtil.getColumnIndexOrThrow(cursor, "extension");
            int col_progressMillis                                      = CursorUtil.getColumnIndexOrThrow(cursor, "film_progress");
            int col_durationMillis                                 = CursorUtil.getColumnIndexOrThrow(cursor, "film_duration");
            int col_groupId                                        = CursorUtil.getColumnIndexOrThrow(cursor, "is_watched");
            int col_userId                                       = CursorUtil.getColumnIndexOrThrow(cursor, "group_order");
            int col_playlistId                                   = CursorUtil.getColumnIndexOrThrow(cursor, "tmdb_id");
            int col_fileSize                                           = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int col_synced                                        = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int col_updatedAt                                         = CursorUtil.getColumnIndexOrThrow(cursor, "groupId");

            ArrayList<FilmEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                FilmEntity item = new FilmEntity();

                item.type  = cursor.getInt(col_id);
                item.rank  = cursor.getInt(col_title);

                item.title          = cursor.isNull(col_originalTitle) ? null : cursor.getString(col_originalTitle);
                item.originalTitle  = cursor.isNull(col_priority)    ? null : cursor.getString(col_priority);
                item.releaseDate    = cursor.isNull(col_favorite) ? null : cursor.getString(col_favorite);
                item.imageUrl           = cursor.isNull(col_posterUrl) ? null : cursor.getString(col_posterUrl);
                item.posterUrl         = cursor.isNull(col_posterEntries) ? null : cursor.getString(col_posterEntries);
                item.setGenre(cursor.isNull(col_streamUrl)  ? null : cursor.getString(col_streamUrl));
                item.description              = cursor.isNull(col_plot)     ? null : cursor.getString(col_plot);
                item.language              = cursor.isNull(col_director)  ? null : cursor.getString(col_director);
                item.quality              = cursor.isNull(col_cast)     ? null : cursor.getString(col_cast);
                item.country             = cursor.isNull(col_rating)   ? null : cursor.getString(col_rating);
                item.runtime          = cursor.isNull(col_writer)   ? null : cursor.getString(col_writer);
                item.score        = cursor.isNull(col_releaseDate) ? null : Integer.valueOf(cursor.getInt(col_releaseDate));
                item.subtitleUrl           = cursor.isNull(col_isFavorite) ? null : cursor.getString(col_isFavorite);
                item.streamUrl           = cursor.isNull(col_isWatched) ? null : cursor.getString(col_isWatched);
                item.tmdbId              = cursor.isNull(col_sortOrder) ? null : cursor.getString(col_sortOrder);
                item.director           = cursor.isNull(col_tmdbId)    ? null : cursor.getString(col_tmdbId);
                item.cast           = cursor.isNull(col_remoteId)  ? null : cursor.getString(col_remoteId);
                item.writer         = cursor.isNull(col_posterPath) ? null : cursor.getString(col_posterPath);
                item.firstAired        = cursor.isNull(col_backdropPath) ? null : cursor.getString(col_backdropPath);
                item.episodeCount         = cursor.getInt(col_addedAt);
                item.studio  = cursor.isNull(col_extensionPreferred) ? null : cursor.getString(col_extensionPreferred);
                item.addedTime      = cursor.getLong(col_progressMillis);
                item.updatedTime      = cursor.getLong(col_durationMillis);
                item.favorite        = cursor.getInt(col_groupId) != 0;
                item.watchProgress  = cursor.getInt(col_userId);
                item.setTrailerUrl(cursor.isNull(col_playlistId) ? null : cursor.getString(col_playlistId));
                item.startTime         = cursor.getLong(col_fileSize);
                item.endTime       = cursor.getLong(col_synced);
                if (cursor.isNull(col_updatedAt)) {
                    item.fileSize = null;
                } else {
                    item.fileSize = cursor.getLong(col_updatedAt);
                }

                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Runs the shared statement in deleteStatement inside a transaction, with playlistId bound at
     * positions 1 and 2 and the fixed value 100 at position 3. The number of affected rows is not
     * returned.
     */
    @Override
    public void pruneTombstones(long playlistId) {
        RoomDatabase db = (AppDatabase_Impl) database;
        db.assertNotMainThread();
        SharedSQLiteStatement statementHolder = (SharedSQLiteStatement) deleteStatement;
        SupportSQLiteStatement stmt = statementHolder.acquire();
        stmt.bindLong(1, playlistId);
        stmt.bindLong(2, playlistId);
        stmt.bindLong(3, 100L);

        try {
            db.beginTransaction();
            try {
                stmt.executeUpdateDelete();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            statementHolder.release(stmt);
        }
    }

    /**
     * Matches nom with LIKE for one user across all playlists, with no limit or order. SQLite's
     * LIKE ignores case for ASCII letters by default, and the pattern is used as given, so
     * wildcards must come from the caller.
     */
    @Override
    public ArrayList findByTitle(long userId, String title) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE userId = ? AND nom LIKE ?",
                2);
        query.bindLong(1, userId);
        query.bindString(2, title);

        RoomDatabase db = (AppDatabase_Impl) database;
        db.assertNotMainThread();
        Cursor cursor = db.query(query);
        try {
            int col_id                                           = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int col_title                                   = CursorUtil.getColumnIndexOrThrow(cursor, "idGroupe");
            int col_originalTitle                               = CursorUtil.getColumnIndexOrThrow(cursor, "nom");
            int col_priority                                       = CursorUtil.getColumnIndexOrThrow(cursor, "urlStream");
            int col_favorite                                    = CursorUtil.getColumnIndexOrThrow(cursor, "logoUrl");
            int col_posterUrl                                      = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int col_posterEntries                                = CursorUtil.getColumnIndexOrThrow(cursor, "note");
            int col_streamUrl                                    = CursorUtil.getColumnIndexOrThrow(cursor, "groupe");
            int col_plot                                         = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
            int col_director                                       = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int col_cast                                           = CursorUtil.getColumnIndexOrThrow(cursor, "tvgId");
            int col_rating                                         = CursorUtil.getColumnIndexOrThrow(cursor, "qualite");
            int col_writer                                         = CursorUtil.getColumnIndexOrThrow(cursor, "langue");
            int col_releaseDate                                      = CursorUtil.getColumnIndexOrThrow(cursor, "annee");
            int col_isFavorite                              = CursorUtil.getColumnIndexOrThrow(cursor, "backdropUrl");
            int col_isWatched                              = CursorUtil.getColumnIndexOrThrow(cursor, "realisateur");
            int col_sortOrder                               = CursorUtil.getColumnIndexOrThrow(cursor, "acteurs");
            int col_tmdbId                                         = CursorUtil.getColumnIndexOrThrow(cursor, "genres");
            int col_remoteId                                         = CursorUtil.getColumnIndexOrThrow(cursor, "duree");
            int col_posterPath                                      = CursorUtil.getColumnIndexOrThrow(cursor, "dateSortie");
            int col_backdropPath                                      = CursorUtil.getColumnIndexOrThrow(cursor, "trailerUrl");
            int col_addedAt                                         = CursorUtil.getColumnIndexOrThrow(cursor, "dateAjout");
            int col_extensionPreferred                                 = CursorUtil.getColumnIndexOrThrow(cursor, "extension");
            int col_progressMillis                                      = CursorUtil.getColumnIndexOrThrow(cursor, "film_progress");
            int col_durationMillis                                 = CursorUtil.getColumnIndexOrThrow(cursor, "film_duration");
            int col_groupId                                        = CursorUtil.getColumnIndexOrThrow(cursor, "is_watched");
            int col_userId                                       = CursorUtil.getColumnIndexOrThrow(cursor, "group_order");
            int col_playlistId                                   = CursorUtil.getColumnIndexOrThrow(cursor, "tmdb_id");
            int col_fileSize                                           = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int col_synced                                        = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int col_updatedAt                                         = CursorUtil.getColumnIndexOrThrow(cursor, "groupId");

            ArrayList<FilmEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                FilmEntity item = new FilmEntity();

                item.type  = cursor.getInt(col_id);
                item.rank  = cursor.getInt(col_title);

                item.title          = cursor.isNull(col_originalTitle) ? null : cursor.getString(col_originalTitle);
                item.originalTitle  = cursor.isNull(col_priority)    ? null : cursor.getString(col_priority);
                item.releaseDate    = cursor.isNull(col_favorite) ? null : cursor.getString(col_favorite);
                item.imageUrl           = cursor.isNull(col_posterUrl) ? null : cursor.getString(col_posterUrl);
                item.posterUrl         = cursor.isNull(col_posterEntries) ? null : cursor.getString(col_posterEntries);
                item.setGenre(cursor.isNull(col_streamUrl)  ? null : cursor.getString(col_streamUrl));
                item.description              = cursor.isNull(col_plot)     ? null : cursor.getString(col_plot);
                item.language              = cursor.isNull(col_director)  ? null : cursor.getString(col_director);
                item.quality              = cursor.isNull(col_cast)     ? null : cursor.getString(col_cast);
                item.country             = cursor.isNull(col_rating)   ? null : cursor.getString(col_rating);
                item.runtime          = cursor.isNull(col_writer)   ? null : cursor.getString(col_writer);
                item.score        = cursor.isNull(col_releaseDate) ? null : Integer.valueOf(cursor.getInt(col_releaseDate));
                item.subtitleUrl           = cursor.isNull(col_isFavorite) ? null : cursor.getString(col_isFavorite);
                item.streamUrl           = cursor.isNull(col_isWatched) ? null : cursor.getString(col_isWatched);
                item.tmdbId              = cursor.isNull(col_sortOrder) ? null : cursor.getString(col_sortOrder);
                item.director           = cursor.isNull(col_tmdbId)    ? null : cursor.getString(col_tmdbId);
                item.cast           = cursor.isNull(col_remoteId)  ? null : cursor.getString(col_remoteId);
                item.writer         = cursor.isNull(col_posterPath) ? null : cursor.getString(col_posterPath);
                item.firstAired        = cursor.isNull(col_backdropPath) ? null : cursor.getString(col_backdropPath);
                item.episodeCount         = cursor.getInt(col_addedAt);
                item.studio  = cursor.isNull(col_extensionPreferred) ? null : cursor.getString(col_extensionPreferred);
                item.addedTime      = cursor.getLong(col_progressMillis);
                item.updatedTime      = cursor.getLong(col_durationMillis);
                item.favorite        = cursor.getInt(col_groupId) != 0;
                item.watchProgress  = cursor.getInt(col_userId);
                item.setTrailerUrl(cursor.isNull(col_playlistId) ? null : cursor.getString(col_playlistId));
                item.startTime         = cursor.getLong(col_fileSize);
                item.endTime       = cursor.getLong(col_synced);
                if (cursor.isNull(col_updatedAt)) {
                    item.fileSize = null;
                } else {
                    item.fileSize = cursor.getLong(col_updatedAt);
                }

                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Deletes rows: the films of one user and playlist whose id is
     * in filmIds.
     */
    @Override
    public void deleteByIds(List filmIds, long userId, long playlistId) {
        RoomDatabase db = (AppDatabase_Impl) database;
        db.assertNotMainThread();

        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM films WHERE userId = ? AND playlistId = ? AND id IN (");
        // One placeholder per id, or a single NULL placeholder when no list is given
        int bindCount = filmIds == null ? 1 : filmIds.size();
        StringUtil.appendPlaceholders(sql, bindCount);
        sql.append(")");

        // compileStatement builds a new statement on each call because the SQL text changes with
        // the number of ids, so it is not shared with other callers.
        SupportSQLiteStatement stmt = db.compileStatement(sql.toString());
        stmt.bindLong(1, userId);
        stmt.bindLong(2, playlistId);

        int index = 3;
        if (filmIds == null) {
            stmt.bindNull(index);
        } else {
            for (Integer id : (List<Integer>) filmIds) {
                if (id == null) {
                    stmt.bindNull(index);
                } else {
                    // Ids arrive as Integer and are bound as longs. A null entry binds NULL, which
                    // matches no row.
                    stmt.bindLong(index, id.intValue());
                }
                index++;
            }
        }

        // The delete runs after all binds, inside its own transaction, so either all listed films
        // go or, on an exception, none do.
        db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Counts the films for one user and playlist.
     */
    @Override
    public int countForPlaylist(long userId, long playlistId) {
        // Same SQL as countInPlaylist. This one checks assertNotMainThread, while countInPlaylist
        // checks assertNotSuspendingTransaction.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM films WHERE userId = ? AND playlistId = ?",
                2);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);

        RoomDatabase db = (AppDatabase_Impl) database;
        db.assertNotMainThread();
        Cursor cursor = db.query(query);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Inserts a whole list through the adapter in functions inside one transaction, so a failure
     * part way through keeps none of the rows.
     */
    @Override
    public void insertFilms(ArrayList films) {
        RoomDatabase db = (AppDatabase_Impl) database;
        db.assertNotMainThread();
        db.beginTransaction();
        try {
            ((EntityInsertionAdapter) functions).insert(films);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads every tombstone of one playlist, in no set order. syncUuid is read with getString
     * without a null check; the other three columns are longs.
     */
    @Override
    public ArrayList findTombstones(long playlistId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM group_sync_tombstones WHERE playlistId = ?",
                1);
        query.bindLong(1, playlistId);

        RoomDatabase db = (AppDatabase_Impl) database;
        db.assertNotMainThread();
        Cursor cursor = db.query(query);
        try {
            // The local names differ from the columns: col_filters indexes playlistId,
            // col_contentType userId and col_isStale updatedAt.
            int col_syncUuid  = CursorUtil.getColumnIndexOrThrow(cursor, "syncUuid");
            int col_filters  = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int col_contentType  = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int col_isStale = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");

            ArrayList<GroupSyncTombstoneEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                GroupSyncTombstoneEntity item = new GroupSyncTombstoneEntity();
                item.syncUuid = cursor.getString(col_syncUuid);
                item.playlistId    = cursor.getLong(col_filters);
                item.userId          = cursor.getLong(col_contentType);
                item.updatedAt = cursor.getLong(col_isStale);
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Counts the rows of the whole films table, across every user and playlist.
     */
    @Override
    public int getCount() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM films", 0);

        RoomDatabase db = (AppDatabase_Impl) database;
        db.assertNotMainThread();
        Cursor cursor = db.query(query);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns the ids of one playlist's films with no usable tmdb_id. NULL, an empty string and
     * the text '0' all count as missing, while ' ' and '00' do not.
     */
    @Override
    public ArrayList findIdsWithoutTmdbId(long userId, long playlistId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id FROM films WHERE userId = ? AND playlistId = ? AND (tmdb_id IS NULL OR tmdb_id = '' OR tmdb_id = '0')",
                2);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);

        RoomDatabase db = (AppDatabase_Impl) database;
        db.assertNotMainThread();
        Cursor cursor = db.query(query);
        try {
            ArrayList<Integer> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(cursor.isNull(0) ? null : Integer.valueOf(cursor.getInt(0)));
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Binds remoteCursor, payloadJson, cachedAt and playlistId to parameters 1 to 4 of the statement
     * held in database2. That order differs from the argument order. The method returns the number
     * of rows changed, and 0 means no row matched the bound values.
     */
    @Override
    public int saveRemoteSnapshot(long playlistId, long remoteCursor, long cachedAt, String payloadJson) {
        RoomDatabase db = (AppDatabase_Impl) database;
        db.assertNotMainThread();
        SharedSQLiteStatement statementHolder = (SharedSQLiteStatement) database2;
        SupportSQLiteStatement stmt = statementHolder.acquire();
        stmt.bindLong(1, remoteCursor);
        stmt.bindString(2, payloadJson);
        stmt.bindLong(3, cachedAt);
        stmt.bindLong(4, playlistId);

        int rows;
        try {
            db.beginTransaction();
            try {
                // rows is assigned only when the update returns. If it throws, the exception
                // passes through both finally blocks and nothing is returned.
                rows = stmt.executeUpdateDelete();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            statementHolder.release(stmt);
        }
        return rows;
    }

    /**
     * Writes a group sync state through the adapter in functions, inside one transaction. Under
     * daoType 3 that slot holds TableInsertAdapter kind 1.
     */
    @Override
    public void saveState(GroupSyncStateEntity state) {
        RoomDatabase db = (AppDatabase_Impl) database;
        db.assertNotMainThread();
        db.beginTransaction();
        try {
            ((EntityInsertionAdapter) functions).insert(state);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Uses the same LIKE rules as findByTitle, capped at 60 rows. With no ORDER BY, which
     * 60 rows come back when more match is not defined.
     */
    @Override
    public ArrayList findByNameLike(long userId, String title) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE userId = ? AND nom LIKE ? LIMIT ?",
                3);
        query.bindLong(1, userId);
        query.bindString(2, title);
        // The cap is bound as the fixed value 60, the same limit findByTitleInPlaylist uses.
        query.bindLong(3, 60L);

        RoomDatabase db = (AppDatabase_Impl) database;
        db.assertNotMainThread();
        Cursor cursor = db.query(query);
        try {
            int col_id                                           = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int col_title                                   = CursorUtil.getColumnIndexOrThrow(cursor, "idGroupe");
            int col_originalTitle                               = CursorUtil.getColumnIndexOrThrow(cursor, "nom");
            int col_priority                                       = CursorUtil.getColumnIndexOrThrow(cursor, "urlStream");
            int col_favorite                                    = CursorUtil.getColumnIndexOrThrow(cursor, "logoUrl");
            int col_posterUrl                                      = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int col_posterEntries                                = CursorUtil.getColumnIndexOrThrow(cursor, "note");
            int col_streamUrl                                    = CursorUtil.getColumnIndexOrThrow(cursor, "groupe");
            int col_plot                                         = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
            int col_director                                       = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int col_cast                                           = CursorUtil.getColumnIndexOrThrow(cursor, "tvgId");
            int col_rating                                         = CursorUtil.getColumnIndexOrThrow(cursor, "qualite");
            int col_writer                                         = CursorUtil.getColumnIndexOrThrow(cursor, "langue");
            int col_releaseDate                                      = CursorUtil.getColumnIndexOrThrow(cursor, "annee");
            int col_isFavorite                              = CursorUtil.getColumnIndexOrThrow(cursor, "backdropUrl");
            int col_isWatched                              = CursorUtil.getColumnIndexOrThrow(cursor, "realisateur");
            int col_sortOrder                               = CursorUtil.getColumnIndexOrThrow(cursor, "acteurs");
            int col_tmdbId                                         = CursorUtil.getColumnIndexOrThrow(cursor, "genres");
            int col_remoteId                                         = CursorUtil.getColumnIndexOrThrow(cursor, "duree");
            int col_posterPath                                      = CursorUtil.getColumnIndexOrThrow(cursor, "dateSortie");
            int col_backdropPath                                      = CursorUtil.getColumnIndexOrThrow(cursor, "trailerUrl");
            int col_addedAt                                         = CursorUtil.getColumnIndexOrThrow(cursor, "dateAjout");
            int col_extensionPreferred                                 = CursorUtil.getColumnIndexOrThrow(cursor, "extension");
            int col_progressMillis                                      = CursorUtil.getColumnIndexOrThrow(cursor, "film_progress");
            int col_durationMillis                                 = CursorUtil.getColumnIndexOrThrow(cursor, "film_duration");
            int col_groupId                                        = CursorUtil.getColumnIndexOrThrow(cursor, "is_watched");
            int col_userId                                       = CursorUtil.getColumnIndexOrThrow(cursor, "group_order");
            int col_playlistId                                   = CursorUtil.getColumnIndexOrThrow(cursor, "tmdb_id");
            int col_fileSize                                           = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int col_synced                                        = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int col_updatedAt                                         = CursorUtil.getColumnIndexOrThrow(cursor, "groupId");

            ArrayList<FilmEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                FilmEntity item = new FilmEntity();

                item.type  = cursor.getInt(col_id);
                item.rank  = cursor.getInt(col_title);

                item.title          = cursor.isNull(col_originalTitle) ? null : cursor.getString(col_originalTitle);
                item.originalTitle  = cursor.isNull(col_priority)    ? null : cursor.getString(col_priority);
                item.releaseDate    = cursor.isNull(col_favorite) ? null : cursor.getString(col_favorite);
                item.imageUrl           = cursor.isNull(col_posterUrl) ? null : cursor.getString(col_posterUrl);
                item.posterUrl         = cursor.isNull(col_posterEntries) ? null : cursor.getString(col_posterEntries);
                item.setGenre(cursor.isNull(col_streamUrl)  ? null : cursor.getString(col_streamUrl));
                item.description              = cursor.isNull(col_plot)     ? null : cursor.getString(col_plot);
                item.language              = cursor.isNull(col_director)  ? null : cursor.getString(col_director);
                item.quality              = cursor.isNull(col_cast)     ? null : cursor.getString(col_cast);
                item.country             = cursor.isNull(col_rating)   ? null : cursor.getString(col_rating);
                item.runtime          = cursor.isNull(col_writer)   ? null : cursor.getString(col_writer);
                item.score        = cursor.isNull(col_releaseDate) ? null : Integer.valueOf(cursor.getInt(col_releaseDate));
                item.subtitleUrl           = cursor.isNull(col_isFavorite) ? null : cursor.getString(col_isFavorite);
                item.streamUrl           = cursor.isNull(col_isWatched) ? null : cursor.getString(col_isWatched);
                item.tmdbId              = cursor.isNull(col_sortOrder) ? null : cursor.getString(col_sortOrder);
                item.director           = cursor.isNull(col_tmdbId)    ? null : cursor.getString(col_tmdbId);
                item.cast           = cursor.isNull(col_remoteId)  ? null : cursor.getString(col_remoteId);
                item.writer         = cursor.isNull(col_posterPath) ? null : cursor.getString(col_posterPath);
                item.firstAired        = cursor.isNull(col_backdropPath) ? null : cursor.getString(col_backdropPath);
                item.episodeCount         = cursor.getInt(col_addedAt);
                item.studio  = cursor.isNull(col_extensionPreferred) ? null : cursor.getString(col_extensionPreferred);
                item.addedTime      = cursor.getLong(col_progressMillis);
                item.updatedTime      = cursor.getLong(col_durationMillis);
                item.favorite        = cursor.getInt(col_groupId) != 0;
                item.watchProgress  = cursor.getInt(col_userId);
                item.setTrailerUrl(cursor.isNull(col_playlistId) ? null : cursor.getString(col_playlistId));
                item.startTime         = cursor.getLong(col_fileSize);
                item.endTime       = cursor.getLong(col_synced);
                if (cursor.isNull(col_updatedAt)) {
                    item.fileSize = null;
                } else {
                    item.fileSize = cursor.getLong(col_updatedAt);
                }

                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

  /**
   * Alias of database set by linkDatabase. The group sync methods from findState onward read it.
   */
  public Object __db;

  /**
   * Set from filmAdapter only in the daoType 3 branch. insertTombstone casts it to
   * TableInsertAdapter.
   */
  public Object __insertionAdapterOfFilmEntity;

  /**
   * Set from cacheManager only in the daoType 3 branch. disableSync casts it to
   * GroupSqlStatements.
   */
  public Object __preparedStmtOfPruneEmptyGroups;

  /**
   * Set from groupSyncDao only in the default branch. resetWatched casts it to PlaylistSqlQuery.
   */
  public Object __preparedStmtOfDeleteGroup;

  /**
   * Returns the sync state row of one playlist, or null when there is none. enabled and dirty are
   * stored as integers and read as booleans, non-zero meaning true. cachedPayloadJson keeps SQL
   * NULL as null, while cachedAt and the other longs do not.
   */
  @Override
  public GroupSyncStateEntity findState(final long playlistId) {
    final String _sql = "SELECT * FROM group_sync_states WHERE playlistId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    final RoomDatabase _db = (AppDatabase_Impl) this.__db;
    _db.assertNotMainThread();
    final Cursor _cursor = _db.query(_statement);
    try {
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
      final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "dirty");
      final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "localVersion");
      final int _cursorIndexOfRemoteCursor = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteCursor");
      final int _cursorIndexOfCachedPayloadJson = CursorUtil.getColumnIndexOrThrow(_cursor, "cachedPayloadJson");
      final int _cursorIndexOfCachedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "cachedAt");
      final GroupSyncStateEntity _result;
      if (_cursor.moveToFirst()) {
        _result = new GroupSyncStateEntity();
        _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnabled);
        _result.enabled = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDirty);
        _result.dirty = _tmp_1 != 0;
        _result.localVersion = _cursor.getLong(_cursorIndexOfLocalVersion);
        _result.remoteCursor = _cursor.getLong(_cursorIndexOfRemoteCursor);
        if (_cursor.isNull(_cursorIndexOfCachedPayloadJson)) {
          _result.cachedPayloadJson = null;
        } else {
          _result.cachedPayloadJson = _cursor.getString(_cursorIndexOfCachedPayloadJson);
        }
        _result.cachedAt = _cursor.getLong(_cursorIndexOfCachedAt);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the statement in __preparedStmtOfDeleteGroup inside a transaction, with userId at
   * position 1 and playlistId at 2. The changed-row count is dropped.
   */
  @Override
  public void resetWatched(final long userId, final long playlistId) {
    final RoomDatabase _db = (AppDatabase_Impl) this.__db;
    _db.assertNotMainThread();
    final SharedSQLiteStatement _statementPool = (PlaylistSqlQuery) this.__preparedStmtOfDeleteGroup;
    final SupportSQLiteStatement _stmt = _statementPool.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    try {
      _db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        _db.setTransactionSuccessful();
      } finally {
        _db.endTransaction();
      }
    } finally {
      // The statement goes back to the pool even if the update or the transaction throws.
      _statementPool.release(_stmt);
    }
  }

  /**
   * Returns the number of state rows the statement in groupSyncAdapter changed, so 0 means no row
   * matched. localVersion binds first and playlistId second. Returning from inside the try still
   * runs both finally blocks: the transaction ends, then the statement is released.
   */
  @Override
  public int markDirty(final long playlistId, final long localVersion) {
    final RoomDatabase _db = (AppDatabase_Impl) this.__db;
    _db.assertNotMainThread();
    final SharedSQLiteStatement _statementPool = (GroupSqlStatements) this.groupSyncAdapter;
    final SupportSQLiteStatement _stmt = _statementPool.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, localVersion);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    try {
      _db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        _db.setTransactionSuccessful();
        return _result;
      } finally {
        _db.endTransaction();
      }
    } finally {
      _statementPool.release(_stmt);
    }
  }

  /**
   * Returns one entry per distinct groupId in a playlist, with groupId in positionMs and the count
   * in retryCount. Films with a NULL groupId form their own entry with a null positionMs. For
   * example, films in groups 4, 4 and NULL give (4, 2) and (null, 1).
   */
  @Override
  public ArrayList findGroupCounts(final long userId, final long playlistId) {
    final String _sql = "SELECT groupId, COUNT(id) as count FROM films WHERE userId = ? AND playlistId = ? GROUP BY groupId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    final RoomDatabase _db = (AppDatabase_Impl) this.__db;
    _db.assertNotMainThread();
    final Cursor _cursor = _db.query(_statement);
    try {
      final ArrayList<CachedPosition> _result = new ArrayList<CachedPosition>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CachedPosition _item;
        _item = new CachedPosition();
        if (_cursor.isNull(0)) {
          _item.positionMs = null;
        } else {
          _item.positionMs = _cursor.getLong(0);
        }
        _item.retryCount = _cursor.getInt(1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes the tombstones of one playlist whose syncUuid is in the list, in one transaction.
   * syncUuids must not be null, since size() is called on it first. Each element is cast to
   * String, so an element of another type throws ClassCastException before anything is deleted.
   */
  @Override
  public void replaceTombstones(final long playlistId, final ArrayList syncUuids) {
    final RoomDatabase _db = (AppDatabase_Impl) this.__db;
    _db.assertNotMainThread();
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("DELETE FROM group_sync_tombstones WHERE playlistId = ? AND syncUuid IN (");
    // One placeholder per uuid follows the playlistId, so three uuids give "IN (?,?,?)" bound at
    // positions 2 to 4.
    final int _inputSize = syncUuids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = _db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    for (Object _item : syncUuids) {
      _stmt.bindString(_argIndex, (String) _item);
      _argIndex++;
    }
    _db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      _db.setTransactionSuccessful();
    } finally {
      _db.endTransaction();
    }
  }

  /**
   * True when at least one film of any user or playlist has groupe equal to the name. The match is
   * exact and case-sensitive under SQLite's default BINARY collation. COUNT(*) > 0 comes back as
   * the integer 1 or 0.
   */
  @Override
  public boolean exists(final String groupName) {
    final String _sql = "SELECT COUNT(*) > 0 FROM films WHERE groupe = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, groupName);
    final RoomDatabase _db = (AppDatabase_Impl) this.__db;
    _db.assertNotMainThread();
    final Cursor _cursor = _db.query(_statement);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Inserts one tombstone through __insertionAdapterOfFilmEntity inside a transaction. That slot
   * is filled only by the daoType 3 branch.
   */
  @Override
  public void insertTombstone(final GroupSyncTombstoneEntity tombstone) {
    final RoomDatabase _db = (AppDatabase_Impl) this.__db;
    _db.assertNotMainThread();
    _db.beginTransaction();
    try {
      ((TableInsertAdapter) this.__insertionAdapterOfFilmEntity).insert(tombstone);
      _db.setTransactionSuccessful();
    } finally {
      _db.endTransaction();
    }
  }

  /**
   * Uses the same LIKE matching as findByTitle, limited to one playlist and to 60 rows, with no
   * ORDER BY.
   */
  @Override
  public ArrayList findByTitleInPlaylist(final long userId, final long playlistId,
      final String namePattern) {
    final String _sql = "SELECT * FROM films WHERE userId = ? AND playlistId = ? AND nom LIKE ? LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, namePattern);
    _argIndex = 4;
    _statement.bindLong(_argIndex, 60);
    final RoomDatabase _db = (AppDatabase_Impl) this.__db;
    _db.assertNotMainThread();
    final Cursor _cursor = _db.query(_statement);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfLangue = CursorUtil.getColumnIndexOrThrow(_cursor, "langue");
      final int _cursorIndexOfAnnee = CursorUtil.getColumnIndexOrThrow(_cursor, "annee");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDuree = CursorUtil.getColumnIndexOrThrow(_cursor, "duree");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfFilmProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "film_progress");
      final int _cursorIndexOfFilmDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "film_duration");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "is_watched");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfTmdbId = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdb_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final ArrayList<FilmEntity> _result = new ArrayList<FilmEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FilmEntity _item;
        _item = new FilmEntity();
        // Columns are copied into fields by this fixed pairing, which does not follow the names.
        // For example, id goes into type, nom into title, and groupId into fileSize. Every film
        // mapper here and EntityDeleteOrUpdateAdapter.bindFilm use the same pairing, and they must change together.
        _item.type = _cursor.getInt(_cursorIndexOfId);
        _item.rank = _cursor.getInt(_cursorIndexOfIdGroupe);
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfNom);
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.originalTitle = null;
        } else {
          _item.originalTitle = _cursor.getString(_cursorIndexOfUrlStream);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.releaseDate = null;
        } else {
          _item.releaseDate = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.imageUrl = null;
        } else {
          _item.imageUrl = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _item.posterUrl = null;
        } else {
          _item.posterUrl = _cursor.getString(_cursorIndexOfNote);
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _item.setGenre(null);
        } else {
          _item.setGenre(_cursor.getString(_cursorIndexOfGroupe));
        }
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfCategoryId);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.language = null;
        } else {
          _item.language = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _item.quality = null;
        } else {
          _item.quality = _cursor.getString(_cursorIndexOfTvgId);
        }
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _item.country = null;
        } else {
          _item.country = _cursor.getString(_cursorIndexOfQualite);
        }
        if (_cursor.isNull(_cursorIndexOfLangue)) {
          _item.runtime = null;
        } else {
          _item.runtime = _cursor.getString(_cursorIndexOfLangue);
        }
        if (_cursor.isNull(_cursorIndexOfAnnee)) {
          _item.score = null;
        } else {
          _item.score = _cursor.getInt(_cursorIndexOfAnnee);
        }
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _item.subtitleUrl = null;
        } else {
          _item.subtitleUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        if (_cursor.isNull(_cursorIndexOfRealisateur)) {
          _item.streamUrl = null;
        } else {
          _item.streamUrl = _cursor.getString(_cursorIndexOfRealisateur);
        }
        if (_cursor.isNull(_cursorIndexOfActeurs)) {
          _item.tmdbId = null;
        } else {
          _item.tmdbId = _cursor.getString(_cursorIndexOfActeurs);
        }
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _item.director = null;
        } else {
          _item.director = _cursor.getString(_cursorIndexOfGenres);
        }
        if (_cursor.isNull(_cursorIndexOfDuree)) {
          _item.cast = null;
        } else {
          _item.cast = _cursor.getString(_cursorIndexOfDuree);
        }
        if (_cursor.isNull(_cursorIndexOfDateSortie)) {
          _item.writer = null;
        } else {
          _item.writer = _cursor.getString(_cursorIndexOfDateSortie);
        }
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _item.firstAired = null;
        } else {
          _item.firstAired = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.episodeCount = _cursor.getInt(_cursorIndexOfDateAjout);
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _item.studio = null;
        } else {
          _item.studio = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.addedTime = _cursor.getLong(_cursorIndexOfFilmProgress);
        _item.updatedTime = _cursor.getLong(_cursorIndexOfFilmDuration);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        _item.favorite = _tmp != 0;
        _item.watchProgress = _cursor.getInt(_cursorIndexOfGroupOrder);
        if (_cursor.isNull(_cursorIndexOfTmdbId)) {
          _item.setTrailerUrl(null);
        } else {
          _item.setTrailerUrl(_cursor.getString(_cursorIndexOfTmdbId));
        }
        _item.startTime = _cursor.getLong(_cursorIndexOfUserId);
        _item.endTime = _cursor.getLong(_cursorIndexOfPlaylistId);
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.fileSize = null;
        } else {
          _item.fileSize = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the statement in __preparedStmtOfPruneEmptyGroups inside a transaction, with only
   * playlistId bound.
   */
  @Override
  public int disableSync(final long playlistId) {
    final RoomDatabase _db = (AppDatabase_Impl) this.__db;
    _db.assertNotMainThread();
    final SharedSQLiteStatement _statementPool = (GroupSqlStatements) this.__preparedStmtOfPruneEmptyGroups;
    final SupportSQLiteStatement _stmt = _statementPool.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, playlistId);
    try {
      _db.beginTransaction();
      try {
        // As in markDirty, the result is the affected row count from executeUpdateDelete.
        final int _result = _stmt.executeUpdateDelete();
        _db.setTransactionSuccessful();
        return _result;
      } finally {
        _db.endTransaction();
      }
    } finally {
      _statementPool.release(_stmt);
    }
  }

  // When the server reports this device as unlinked, drop the local sync mappings of the listed
  // remote playlists, unless another sync run has started since the request was made.
  public void handleDeviceUnlinked(Exception error, long userId, long expectedSequence) {
    Map<String, Object> details;
    // Details come only from a FirebaseFunctionsException. Any other error, or details that are
    // not a Map, end the method with nothing changed.
    if (error instanceof FirebaseFunctionsException) {
      details = asMap(((FirebaseFunctionsException) error).getDetails());
    } else {
      details = null;
    }
    if (details == null) return;
    // Only the reason "cloud_device_unlinked" acts; any other reason, or none, is ignored.
    if (!"cloud_device_unlinked".equals(details.get("reason"))) return;
    Object rawUuids = details.get("remotePlaylistUuids");
    if (!(rawUuids instanceof List<?>)) return;
    HashSet<String> remoteUuids = new HashSet<>();
    // Non-string entries are skipped and at most 2,000 uuids are kept. Further entries are dropped
    // without error, and duplicates collapse in the HashSet.
    for (Object item : (List<?>) rawUuids) {
      if (item instanceof String && remoteUuids.size() < 2_000) {
        remoteUuids.add((String) item);
      }
    }
    PlaylistSyncRepository repository = (PlaylistSyncRepository) groupSyncAdapter;
    // The check and the increment happen under the shared lock, so two callers holding the same
    // expectedSequence cannot both pass. If both expect 5, the first raises it to 6 and removes
    // mappings; the second then finds 6 and does nothing.
    synchronized (PlaylistSyncRepository.lock) {
      if (PlaylistSyncRepository.sequence.get() != expectedSequence) return;
      PlaylistSyncRepository.sequence.incrementAndGet();
      List<PlaylistSyncMappingEntity> items =
          repository.playlistSyncDao.findMappingsByUser(userId);
      // Mappings are read for the whole user and filtered in memory by remote uuid. For each
      // match, the identity store entry is removed before the sync mapping rows of that local
      // playlist are deleted.
      for (PlaylistSyncMappingEntity item : items) {
        if (remoteUuids.contains(item.remotePlaylistUuid)) {
          repository.identityStore.removeMapping(item);
          repository.playlistSyncDao.deleteByPlaylist(item.playlistId);
        }
      }
    }
  }

  /**
   * Moves the films of one user's playlist and category from any of the listed groups into a new
   * group, setting groupId, groupe and group_order together, and returns how many rows changed.
   * The bind order follows the SQL: the three new values, then userId, playlistId and categoryId,
   * then one value per old group id from position 7.
   */
  @Override
  public int moveToGroup(final long userId, final long playlistId, final String categoryId,
      final ArrayList groupIds, final long newGroupId, final String newGroupName,
      final int groupOrder) {
    final RoomDatabase _db = (AppDatabase_Impl) this.__db;
    _db.assertNotMainThread();
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("UPDATE films SET groupId = ?, groupe = ?, group_order = ? WHERE userId = ? AND playlistId = ? AND category_id = ? AND groupId IN (");
    final int _inputSize = groupIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = _db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, newGroupId);
    _argIndex = 2;
    _stmt.bindString(_argIndex, newGroupName);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, groupOrder);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 6;
    _stmt.bindString(_argIndex, categoryId);
    _argIndex = 7;
    // Each old group id must be a Long or null; an Integer element throws ClassCastException, and
    // a null entry binds NULL, which matches no row. For example, groupIds [3, 8] build "IN (?,?)"
    // bound at positions 7 and 8. groupIds itself must not be null, because size() is called on
    // it.
    for (Object _entry : groupIds) {
      final Long _item = (Long) _entry;
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    _db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      _db.setTransactionSuccessful();
      return _result;
    } finally {
      _db.endTransaction();
    }
  }

  /**
   * Finds a user's films whose tmdb_id is in the list, across all playlists. A null list gets one
   * placeholder bound to NULL, which matches nothing.
   */
  @Override
  public ArrayList findByTmdbIds(final long userId, final List tmdbIds) {
    final RoomDatabase _db = (AppDatabase_Impl) this.__db;
    final StringBuilder _stringBuilder = new StringBuilder("SELECT * FROM films WHERE userId = ? AND tmdb_id IN (");
    final int _inputSize = tmdbIds == null ? 1 : tmdbIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count is userId plus one per id: two ids need 3, and a null list needs 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize + 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    if (tmdbIds == null) {
      _statement.bindNull(_argIndex);
    } else {
      for (String _tmdbId : (List<String>) tmdbIds) {
        _statement.bindString(_argIndex, _tmdbId);
        _argIndex++;
      }
    }
    _db.assertNotMainThread();
    final Cursor _cursor = _db.query(_statement);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfLangue = CursorUtil.getColumnIndexOrThrow(_cursor, "langue");
      final int _cursorIndexOfAnnee = CursorUtil.getColumnIndexOrThrow(_cursor, "annee");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDuree = CursorUtil.getColumnIndexOrThrow(_cursor, "duree");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfFilmProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "film_progress");
      final int _cursorIndexOfFilmDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "film_duration");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "is_watched");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfTmdbId = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdb_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final ArrayList<FilmEntity> _result = new ArrayList<FilmEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FilmEntity _item;
        _item = new FilmEntity();
        _item.type = _cursor.getInt(_cursorIndexOfId);
        _item.rank = _cursor.getInt(_cursorIndexOfIdGroupe);
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfNom);
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.originalTitle = null;
        } else {
          _item.originalTitle = _cursor.getString(_cursorIndexOfUrlStream);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.releaseDate = null;
        } else {
          _item.releaseDate = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.imageUrl = null;
        } else {
          _item.imageUrl = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _item.posterUrl = null;
        } else {
          _item.posterUrl = _cursor.getString(_cursorIndexOfNote);
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _item.setGenre(null);
        } else {
          _item.setGenre(_cursor.getString(_cursorIndexOfGroupe));
        }
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfCategoryId);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.language = null;
        } else {
          _item.language = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _item.quality = null;
        } else {
          _item.quality = _cursor.getString(_cursorIndexOfTvgId);
        }
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _item.country = null;
        } else {
          _item.country = _cursor.getString(_cursorIndexOfQualite);
        }
        if (_cursor.isNull(_cursorIndexOfLangue)) {
          _item.runtime = null;
        } else {
          _item.runtime = _cursor.getString(_cursorIndexOfLangue);
        }
        if (_cursor.isNull(_cursorIndexOfAnnee)) {
          _item.score = null;
        } else {
          _item.score = _cursor.getInt(_cursorIndexOfAnnee);
        }
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _item.subtitleUrl = null;
        } else {
          _item.subtitleUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        if (_cursor.isNull(_cursorIndexOfRealisateur)) {
          _item.streamUrl = null;
        } else {
          _item.streamUrl = _cursor.getString(_cursorIndexOfRealisateur);
        }
        if (_cursor.isNull(_cursorIndexOfActeurs)) {
          _item.tmdbId = null;
        } else {
          _item.tmdbId = _cursor.getString(_cursorIndexOfActeurs);
        }
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _item.director = null;
        } else {
          _item.director = _cursor.getString(_cursorIndexOfGenres);
        }
        if (_cursor.isNull(_cursorIndexOfDuree)) {
          _item.cast = null;
        } else {
          _item.cast = _cursor.getString(_cursorIndexOfDuree);
        }
        if (_cursor.isNull(_cursorIndexOfDateSortie)) {
          _item.writer = null;
        } else {
          _item.writer = _cursor.getString(_cursorIndexOfDateSortie);
        }
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _item.firstAired = null;
        } else {
          _item.firstAired = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.episodeCount = _cursor.getInt(_cursorIndexOfDateAjout);
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _item.studio = null;
        } else {
          _item.studio = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.addedTime = _cursor.getLong(_cursorIndexOfFilmProgress);
        _item.updatedTime = _cursor.getLong(_cursorIndexOfFilmDuration);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        _item.favorite = _tmp != 0;
        _item.watchProgress = _cursor.getInt(_cursorIndexOfGroupOrder);
        if (_cursor.isNull(_cursorIndexOfTmdbId)) {
          _item.setTrailerUrl(null);
        } else {
          _item.setTrailerUrl(_cursor.getString(_cursorIndexOfTmdbId));
        }
        _item.startTime = _cursor.getLong(_cursorIndexOfUserId);
        _item.endTime = _cursor.getLong(_cursorIndexOfPlaylistId);
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.fileSize = null;
        } else {
          _item.fileSize = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * True only when the local playlist has a sync mapping owned by userId whose remote uuid,
   * trimmed, equals the trimmed argument. For example, " abc " matches a stored "abc" for the same
   * user. A null or blank argument returns false before the mapping is looked up.
   */
  public boolean isRemotePlaylistMatch(
      long playlistId, long userId, String remotePlaylistUuid) {
    String expected = trimmedOrNull(remotePlaylistUuid);
    if (expected == null) return false;
    // The mapping is read through the PlaylistSyncRepository in groupSyncAdapter, so this method
    // needs an instance from the Context constructor.
    PlaylistSyncMappingEntity item =
        ((PlaylistSyncRepository) groupSyncAdapter).playlistSyncDao.findMappingById(playlistId);
    return item != null
        && item.userId == userId
        && expected.equals(trimmedOrNull(item.remotePlaylistUuid));
  }

  /**
   * Runs a caller-built query and maps rows with cursorToFilm, so a partial projection is
   * accepted. It checks assertNotMainThread, where findMatching checks
   * assertNotSuspendingTransaction.
   */
  @Override
  public ArrayList findByFilter(final SupportSQLiteQuery query) {
    final RoomDatabase _db = (AppDatabase_Impl) this.__db;
    _db.assertNotMainThread();
    final Cursor _cursor = _db.query(query);
    try {
      final ArrayList<FilmEntity> _result = new ArrayList<FilmEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FilmEntity _item;
        _item = cursorToFilm(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

    /**
     * Set by the Context constructor to a single-thread executor. pullPlaylistSync runs both its
     * stages on it and pushPlaylistSync runs its last stage there, so those stages never overlap
     * for one instance.
     */
    public Object executor;
    /**
     * syncStore, syncRepository, serverUrls, channelMatcher and syncDao are set only by the
     * Context constructor, each built from the application context.
     */
    public Object syncStore;
    public Object syncRepository;
    public Object serverUrls;
    public Object channelMatcher;
    public Object syncDao;

    /**
     * Reads one page of a playlist's films in id order for keyset paging. Pass a value below the
     * smallest id for the first page, then the last id returned. For example, if a page of 100
     * ends at id 412, the next call passes afterId 412 and starts at the first id above it.
     */
    @Override
    public final ArrayList findAfterId(long userId, long playlistId, long afterId, int limit) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id, userId, playlistId, groupId, nom, description, acteurs FROM films WHERE userId = ? AND playlistId = ? AND id > ? ORDER BY id ASC LIMIT ?", 4);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        query.bindLong(3, afterId);
        query.bindLong(4, limit);
        androidx.room.RoomDatabase db = (AppDatabase_Impl) this.database;
        db.assertNotSuspendingTransaction();
        Cursor cursor = db.query(query);
        try {
            ArrayList rows = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                ProgressRecord channelStatusRecord = new ProgressRecord();
                // Columns are read by position, so the SQL column list must keep its order. id
                // goes into type, userId into position, playlistId into updatedAt, groupId into a
                // nullable durationMs and nom into recordId. description and acteurs are read and
                // discarded.
                channelStatusRecord.type = cursor.getInt(0);
                channelStatusRecord.position = cursor.getLong(1);
                channelStatusRecord.updatedAt = cursor.getLong(2);
                if (cursor.isNull(3)) {
                    channelStatusRecord.durationMs = null;
                } else {
                    channelStatusRecord.durationMs = Long.valueOf(cursor.getLong(3));
                }
                channelStatusRecord.recordId = cursor.getString(4);
                cursor.getString(5);
                cursor.getString(6);
                rows.add(channelStatusRecord);
            }
            return rows;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns up to 30 films whose groupe equals the name, across every user and playlist, with no
     * order. Column indexes use getColumnIndex, so an absent column is not reported up front.
     */
    @Override
    public final ArrayList findByGroupName(String groupName) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE groupe = ? LIMIT ?", 2);
        query.bindString(1, groupName);
        query.bindLong(2, 30);
        androidx.room.RoomDatabase db = (AppDatabase_Impl) this.database;
        db.assertNotSuspendingTransaction();
        Cursor cursor = db.query(query);
        try {
            int idIndex = CursorUtil.getColumnIndex(cursor, "id");
            int idGroupeIndex = CursorUtil.getColumnIndex(cursor, "idGroupe");
            int nomIndex = CursorUtil.getColumnIndex(cursor, "nom");
            int urlStreamIndex = CursorUtil.getColumnIndex(cursor, "urlStream");
            int logoUrlIndex = CursorUtil.getColumnIndex(cursor, "logoUrl");
            int descriptionIndex = CursorUtil.getColumnIndex(cursor, "description");
            int noteIndex = CursorUtil.getColumnIndex(cursor, "note");
            int groupeIndex = CursorUtil.getColumnIndex(cursor, "groupe");
            int categoryIdIndex = CursorUtil.getColumnIndex(cursor, "category_id");
            int typeIndex = CursorUtil.getColumnIndex(cursor, "type");
            int tvgIdIndex = CursorUtil.getColumnIndex(cursor, "tvgId");
            int qualiteIndex = CursorUtil.getColumnIndex(cursor, "qualite");
            int langueIndex = CursorUtil.getColumnIndex(cursor, "langue");
            int anneeIndex = CursorUtil.getColumnIndex(cursor, "annee");
            int backdropUrlIndex = CursorUtil.getColumnIndex(cursor, "backdropUrl");
            int realisateurIndex = CursorUtil.getColumnIndex(cursor, "realisateur");
            int acteursIndex = CursorUtil.getColumnIndex(cursor, "acteurs");
            int genresIndex = CursorUtil.getColumnIndex(cursor, "genres");
            int dureeIndex = CursorUtil.getColumnIndex(cursor, "duree");
            int dateSortieIndex = CursorUtil.getColumnIndex(cursor, "dateSortie");
            int trailerUrlIndex = CursorUtil.getColumnIndex(cursor, "trailerUrl");
            int dateAjoutIndex = CursorUtil.getColumnIndex(cursor, "dateAjout");
            int extensionIndex = CursorUtil.getColumnIndex(cursor, "extension");
            int filmProgressIndex = CursorUtil.getColumnIndex(cursor, "film_progress");
            int filmDurationIndex = CursorUtil.getColumnIndex(cursor, "film_duration");
            int isWatchedIndex = CursorUtil.getColumnIndex(cursor, "is_watched");
            int groupOrderIndex = CursorUtil.getColumnIndex(cursor, "group_order");
            int tmdbIdIndex = CursorUtil.getColumnIndex(cursor, "tmdb_id");
            int userIdIndex = CursorUtil.getColumnIndex(cursor, "userId");
            int playlistIdIndex = CursorUtil.getColumnIndex(cursor, "playlistId");
            int groupIdIndex = CursorUtil.getColumnIndex(cursor, "groupId");
            ArrayList rows = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                FilmEntity filmsEntity = new FilmEntity();
                filmsEntity.type = cursor.getInt(idIndex);
                filmsEntity.rank = cursor.getInt(idGroupeIndex);
                if (cursor.isNull(nomIndex)) {
                    filmsEntity.title = null;
                } else {
                    filmsEntity.title = cursor.getString(nomIndex);
                }
                if (cursor.isNull(urlStreamIndex)) {
                    filmsEntity.originalTitle = null;
                } else {
                    filmsEntity.originalTitle = cursor.getString(urlStreamIndex);
                }
                if (cursor.isNull(logoUrlIndex)) {
                    filmsEntity.releaseDate = null;
                } else {
                    filmsEntity.releaseDate = cursor.getString(logoUrlIndex);
                }
                if (cursor.isNull(descriptionIndex)) {
                    filmsEntity.imageUrl = null;
                } else {
                    filmsEntity.imageUrl = cursor.getString(descriptionIndex);
                }
                if (cursor.isNull(noteIndex)) {
                    filmsEntity.posterUrl = null;
                } else {
                    filmsEntity.posterUrl = cursor.getString(noteIndex);
                }
                if (cursor.isNull(groupeIndex)) {
                    filmsEntity.setGenre(null);
                } else {
                    filmsEntity.setGenre(cursor.getString(groupeIndex));
                }
                if (cursor.isNull(categoryIdIndex)) {
                    filmsEntity.description = null;
                } else {
                    filmsEntity.description = cursor.getString(categoryIdIndex);
                }
                if (cursor.isNull(typeIndex)) {
                    filmsEntity.language = null;
                } else {
                    filmsEntity.language = cursor.getString(typeIndex);
                }
                if (cursor.isNull(tvgIdIndex)) {
                    filmsEntity.quality = null;
                } else {
                    filmsEntity.quality = cursor.getString(tvgIdIndex);
                }
                if (cursor.isNull(qualiteIndex)) {
                    filmsEntity.country = null;
                } else {
                    filmsEntity.country = cursor.getString(qualiteIndex);
                }
                if (cursor.isNull(langueIndex)) {
                    filmsEntity.runtime = null;
                } else {
                    filmsEntity.runtime = cursor.getString(langueIndex);
                }
                if (cursor.isNull(anneeIndex)) {
                    filmsEntity.score = null;
                } else {
                    filmsEntity.score = Integer.valueOf(cursor.getInt(anneeIndex));
                }
                if (cursor.isNull(backdropUrlIndex)) {
                    filmsEntity.subtitleUrl = null;
                } else {
                    filmsEntity.subtitleUrl = cursor.getString(backdropUrlIndex);
                }
                if (cursor.isNull(realisateurIndex)) {
                    filmsEntity.streamUrl = null;
                } else {
                    filmsEntity.streamUrl = cursor.getString(realisateurIndex);
                }
                if (cursor.isNull(acteursIndex)) {
                    filmsEntity.tmdbId = null;
                } else {
                    filmsEntity.tmdbId = cursor.getString(acteursIndex);
                }
                if (cursor.isNull(genresIndex)) {
                    filmsEntity.director = null;
                } else {
                    filmsEntity.director = cursor.getString(genresIndex);
                }
                if (cursor.isNull(dureeIndex)) {
                    filmsEntity.cast = null;
                } else {
                    filmsEntity.cast = cursor.getString(dureeIndex);
                }
                if (cursor.isNull(dateSortieIndex)) {
                    filmsEntity.writer = null;
                } else {
                    filmsEntity.writer = cursor.getString(dateSortieIndex);
                }
                if (cursor.isNull(trailerUrlIndex)) {
                    filmsEntity.firstAired = null;
                } else {
                    filmsEntity.firstAired = cursor.getString(trailerUrlIndex);
                }
                filmsEntity.episodeCount = cursor.getInt(dateAjoutIndex);
                if (cursor.isNull(extensionIndex)) {
                    filmsEntity.studio = null;
                } else {
                    filmsEntity.studio = cursor.getString(extensionIndex);
                }
                filmsEntity.addedTime = cursor.getLong(filmProgressIndex);
                filmsEntity.updatedTime = cursor.getLong(filmDurationIndex);
                filmsEntity.favorite = cursor.getInt(isWatchedIndex) != 0;
                filmsEntity.watchProgress = cursor.getInt(groupOrderIndex);
                if (cursor.isNull(tmdbIdIndex)) {
                    filmsEntity.setTrailerUrl(null);
                } else {
                    filmsEntity.setTrailerUrl(cursor.getString(tmdbIdIndex));
                }
                filmsEntity.startTime = cursor.getLong(userIdIndex);
                filmsEntity.endTime = cursor.getLong(playlistIdIndex);
                if (cursor.isNull(groupIdIndex)) {
                    filmsEntity.fileSize = null;
                } else {
                    filmsEntity.fileSize = Long.valueOf(cursor.getLong(groupIdIndex));
                }
                rows.add(filmsEntity);
            }
            return rows;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Finds the films of one user's playlist whose tmdb_id is in the list. The argument count is
     * the number of ids plus two for userId and playlistId, or three for a null list.
     */
    @Override
    public final ArrayList findByTmdbIdsInPlaylist(List ids, long userId, long playlistId) {
        androidx.room.RoomDatabase db = (AppDatabase_Impl) this.database;
        StringBuilder sql = ActionCodes.newBuilder("SELECT * FROM films WHERE userId = ? AND playlistId = ? AND tmdb_id IN (");
        // A null list still gets one placeholder, bound to null below.
        int count = ids == null ? 1 : ids.size();
        StringUtil.appendPlaceholders(sql, count);
        sql.append(")");
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql.toString(), count + 2);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        int index = 3;
        if (ids == null) {
            query.bindNull(3);
        } else {
            for (String tmdbId : (List<String>) ids) {
                query.bindString(index, tmdbId);
                index++;
            }
        }
        db.assertNotSuspendingTransaction();
        Cursor cursor = db.query(query);
        try {
            int idIndex = CursorUtil.getColumnIndex(cursor, "id");
            int idGroupeIndex = CursorUtil.getColumnIndex(cursor, "idGroupe");
            int nomIndex = CursorUtil.getColumnIndex(cursor, "nom");
            int urlStreamIndex = CursorUtil.getColumnIndex(cursor, "urlStream");
            int logoUrlIndex = CursorUtil.getColumnIndex(cursor, "logoUrl");

            int descriptionIndex = CursorUtil.getColumnIndex(cursor, "description");
            int noteIndex = CursorUtil.getColumnIndex(cursor, "note");

            int groupeIndex = CursorUtil.getColumnIndex(cursor, "groupe");
            int categoryIdIndex = CursorUtil.getColumnIndex(cursor, "category_id");

            int typeIndex = CursorUtil.getColumnIndex(cursor, "type");
            int tvgIdIndex = CursorUtil.getColumnIndex(cursor, "tvgId");

            int qualiteIndex = CursorUtil.getColumnIndex(cursor, "qualite");
            int langueIndex = CursorUtil.getColumnIndex(cursor, "langue");

            int anneeIndex = CursorUtil.getColumnIndex(cursor, "annee");
            int backdropUrlIndex = CursorUtil.getColumnIndex(cursor, "backdropUrl");

            int realisateurIndex = CursorUtil.getColumnIndex(cursor, "realisateur");
            int acteursIndex = CursorUtil.getColumnIndex(cursor, "acteurs");

            int genresIndex = CursorUtil.getColumnIndex(cursor, "genres");
            int dureeIndex = CursorUtil.getColumnIndex(cursor, "duree");

            int dateSortieIndex = CursorUtil.getColumnIndex(cursor, "dateSortie");
            int trailerUrlIndex = CursorUtil.getColumnIndex(cursor, "trailerUrl");

            int dateAjoutIndex = CursorUtil.getColumnIndex(cursor, "dateAjout");
            int extensionIndex = CursorUtil.getColumnIndex(cursor, "extension");

            int filmProgressIndex = CursorUtil.getColumnIndex(cursor, "film_progress");
            int filmDurationIndex = CursorUtil.getColumnIndex(cursor, "film_duration");

            int isWatchedIndex = CursorUtil.getColumnIndex(cursor, "is_watched");
            int groupOrderIndex = CursorUtil.getColumnIndex(cursor, "group_order");

            int tmdbIdIndex = CursorUtil.getColumnIndex(cursor, "tmdb_id");
            int userIdIndex = CursorUtil.getColumnIndex(cursor, "userId");

            int playlistIdIndex = CursorUtil.getColumnIndex(cursor, "playlistId");
            int groupIdIndex = CursorUtil.getColumnIndex(cursor, "groupId");
            ArrayList rows = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                FilmEntity entity = new FilmEntity();
                entity.type = cursor.getInt(idIndex);
                entity.rank = cursor.getInt(idGroupeIndex);
                if (cursor.isNull(nomIndex)) {
                    entity.title = null;
                } else {
                    entity.title = cursor.getString(nomIndex);
                }
                if (cursor.isNull(urlStreamIndex)) {
                    entity.originalTitle = null;
                } else {
                    entity.originalTitle = cursor.getString(urlStreamIndex);
                }
                if (cursor.isNull(logoUrlIndex)) {
                    entity.releaseDate = null;
                } else {
                    entity.releaseDate = cursor.getString(logoUrlIndex);
                }
                if (cursor.isNull(descriptionIndex)) {
                    entity.imageUrl = null;
                } else {
                    entity.imageUrl = cursor.getString(descriptionIndex);
                }
                if (cursor.isNull(noteIndex)) {
                    entity.posterUrl = null;
                } else {
                    entity.posterUrl = cursor.getString(noteIndex);
                }
                if (cursor.isNull(groupeIndex)) {
                    entity.setGenre(null);
                } else {
                    entity.setGenre(cursor.getString(groupeIndex));
                }
                if (cursor.isNull(categoryIdIndex)) {
                    entity.description = null;
                } else {
                    entity.description = cursor.getString(categoryIdIndex);
                }
                if (cursor.isNull(typeIndex)) {
                    entity.language = null;
                } else {
                    entity.language = cursor.getString(typeIndex);
                }
                if (cursor.isNull(tvgIdIndex)) {
                    entity.quality = null;
                } else {
                    entity.quality = cursor.getString(tvgIdIndex);
                }
                if (cursor.isNull(qualiteIndex)) {
                    entity.country = null;
                } else {
                    entity.country = cursor.getString(qualiteIndex);
                }
                if (cursor.isNull(langueIndex)) {
                    entity.runtime = null;
                } else {
                    entity.runtime = cursor.getString(langueIndex);
                }
                if (cursor.isNull(anneeIndex)) {
                    entity.score = null;
                } else {
                    entity.score = Integer.valueOf(cursor.getInt(anneeIndex));
                }
                if (cursor.isNull(backdropUrlIndex)) {
                    entity.subtitleUrl = null;
                } else {
                    entity.subtitleUrl = cursor.getString(backdropUrlIndex);
                }
                if (cursor.isNull(realisateurIndex)) {
                    entity.streamUrl = null;
                } else {
                    entity.streamUrl = cursor.getString(realisateurIndex);
                }
                if (cursor.isNull(acteursIndex)) {
                    entity.tmdbId = null;
                } else {
                    entity.tmdbId = cursor.getString(acteursIndex);
                }
                if (cursor.isNull(genresIndex)) {
                    entity.director = null;
                } else {
                    entity.director = cursor.getString(genresIndex);
                }
                if (cursor.isNull(dureeIndex)) {
                    entity.cast = null;
                } else {
                    entity.cast = cursor.getString(dureeIndex);
                }
                if (cursor.isNull(dateSortieIndex)) {
                    entity.writer = null;
                } else {
                    entity.writer = cursor.getString(dateSortieIndex);
                }
                if (cursor.isNull(trailerUrlIndex)) {
                    entity.firstAired = null;
                } else {
                    entity.firstAired = cursor.getString(trailerUrlIndex);
                }
                entity.episodeCount = cursor.getInt(dateAjoutIndex);
                if (cursor.isNull(extensionIndex)) {
                    entity.studio = null;
                } else {
                    entity.studio = cursor.getString(extensionIndex);
                }
                entity.addedTime = cursor.getLong(filmProgressIndex);
                entity.updatedTime = cursor.getLong(filmDurationIndex);
                entity.favorite = cursor.getInt(isWatchedIndex) != 0;
                entity.watchProgress = cursor.getInt(groupOrderIndex);
                if (cursor.isNull(tmdbIdIndex)) {
                    entity.setTrailerUrl(null);
                } else {
                    entity.setTrailerUrl(cursor.getString(tmdbIdIndex));
                }
                entity.startTime = cursor.getLong(userIdIndex);
                entity.endTime = cursor.getLong(playlistIdIndex);
                if (cursor.isNull(groupIdIndex)) {
                    entity.fileSize = null;
                } else {
                    entity.fileSize = Long.valueOf(cursor.getLong(groupIdIndex));
                }
                rows.add(entity);
            }
            return rows;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Counts, per listed custom group, the VOD entries that still join to a film with the same id,
     * user and playlist. Groups with no such entries are absent from the result rather than
     * reported with 0. groupIds must not be null, and each element must be a Long or null. For
     * example, groups [2, 5] where only group 2 has three matching entries give the single entry
     * (2, 3).
     */
    @Override
    public final ArrayList findCustomGroupCounts(long userId, ArrayList groupIds) {
        androidx.room.RoomDatabase db = (AppDatabase_Impl) this.database;
        StringBuilder sql = ActionCodes.newBuilder("SELECT c.groupId AS groupId, COUNT(*) AS count FROM films f INNER JOIN custom_group_entries c ON c.contentId = f.id AND c.userId = f.userId AND c.playlistId = f.playlistId WHERE c.userId = ? AND UPPER(c.contentType) = 'VOD' AND c.groupId IN (");
        int count = groupIds.size();
        StringUtil.appendPlaceholders(sql, count);
        sql.append(") GROUP BY c.groupId");
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql.toString(), count + 1);
        query.bindLong(1, userId);
        int index = 2;
        for (Object item : groupIds) {
            Long groupId = (Long) item;
            if (groupId == null) {
                query.bindNull(index);
            } else {
                query.bindLong(index, groupId.longValue());
            }
            index++;
        }
        db.assertNotSuspendingTransaction();
        Cursor cursor = db.query(query);
        try {
            ArrayList rows = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                CachedPosition tmdbGroupCount = new CachedPosition();
                if (cursor.isNull(0)) {
                    tmdbGroupCount.positionMs = null;
                } else {
                    tmdbGroupCount.positionMs = Long.valueOf(cursor.getLong(0));
                }
                tmdbGroupCount.retryCount = cursor.getInt(1);
                rows.add(tmdbGroupCount);
            }
            return rows;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Starts a push for one playlist and returns the Task of its last stage, which completes after
     * PullCompletionContinuation has run. force reaches only that last stage.
     */
    public Task pushPlaylistSync(long playlistId, String sessionId, String remotePlaylistUuid, boolean force) {
        // loadState receives database cast to Context, so this method needs an instance built by
        // the Context constructor.
        LinkValidator state = PlaylistSyncUtils.loadState((Context) database, playlistId);
        HashSet set = new HashSet<>();
        // A null uuid becomes "". The trimmed value is what the request map and the later stages
        // receive.
        String uuid = remotePlaylistUuid != null ? remotePlaylistUuid.trim() : "";
        // The sync sequence is read before any stage runs and handed to
        // PullCompletionContinuation. That stage therefore gets the value from the time of the
        // call, even if handleDeviceUnlinked advances it meanwhile.
        long generation = PlaylistSyncRepository.sequence.get();
        hasText(sessionId);
        HashMap map = new HashMap<>();
        // sessionId is sent untrimmed, and only when it has non-whitespace text.
        // remotePlaylistUuid is sent only when the trimmed value is not empty.
        if (sessionId != null && !sessionId.trim().isEmpty()) {
            map.put("sessionId", sessionId);
        }
        if (!uuid.isEmpty()) {
            map.put("remotePlaylistUuid", uuid);
        }
        // SyncExecutors.threadPool is a shared pool, so the first two stages can run alongside
        // other work submitted to it.
        ExecutorService background = SyncExecutors.threadPool;
        // The collect and request stages run on the shared background pool, and the last stage
        // runs on this object's single-thread executor. onSuccessTask skips the request when
        // collecting fails. continueWithTask still runs PullCompletionContinuation after a failure in
        // either earlier stage. The same set and map instances reach both the first and the last
        // stage.
        return Tasks.call(background, new SyncStateCollector(this, map, playlistId, uuid, state, set)).onSuccessTask(background, new StalkerPlaylistParser(this, uuid))
                .continueWithTask((ExecutorService) executor, new PullCompletionContinuation(this, playlistId, generation, uuid, state, set, force, map));
    }

    /**
     * Starts a pull for one playlist and returns the Task of its final stage. The start time and
     * the sync sequence are captured at call time, before either stage runs, and reach
     * PushPayloadContinuation unchanged.
     */
    public Task pullPlaylistSync(String sessionId, long playlistId, Long lastId, boolean fullSync, boolean reportResult) {
        hasText(sessionId);
        // The timestamp is taken once, at call time, so a pull that waits in the executor queue
        // still passes the moment of the call.
        long currentTimeMillis = System.currentTimeMillis();
        long generation = PlaylistSyncRepository.sequence.get();
        // This local hides the field of the same name. It is the same single-thread executor, cast
        // once.
        ExecutorService executor = (ExecutorService) this.executor;
        // Both stages run on the single-thread executor, so pulls and the last stage of pushes
        // from this instance never overlap and keep submission order. The request task gets the
        // inverse of fullSync. PushPayloadContinuation runs even when the request failed.
        return Tasks.call(executor, new ActionExecutor(this, playlistId, lastId, !fullSync))
                .continueWithTask(executor, new PushPayloadContinuation(this, sessionId, playlistId, reportResult, lastId, generation, currentTimeMillis));
    }

    /**
     * Requests a sync through SyncManager only when the local playlist's mapping belongs to userId
     * and points at remoteUuid. SyncManager is reached with database cast to Context.
     */
    public void syncIfRemoteMatches(long playlistId, long userId, String remoteUuid) {
        // Nothing is requested when the uuid doesn't match.
        if (isRemotePlaylistMatch(playlistId, userId, remoteUuid)) {
            SyncManager.getInstance((Context) database).requestSync(userId, playlistId);
        }
    }

    /**
     * Builds the sync-side instance. Every collaborator is made from the application context, and
     * the Context passed in is not kept.
     */
    public FilmDaoImpl(Context context) {
        // Each instance gets its own single-thread executor, so the ordering of tasks holds only
        // among tasks from this instance.
        executor = Executors.newSingleThreadExecutor();
        Context applicationContext = context.getApplicationContext();
        database = applicationContext;
        // FirebaseFunctions.getInstance with a region name returns the client bound to that
        // region, and all callable requests from this instance go there.
        functions = FirebaseFunctions.getInstance("europe-west1");
        syncStore = new SyncStore(applicationContext);
        syncRepository = new PlaylistSyncRepository(applicationContext);
        serverUrls = new PlaylistServerUrls(applicationContext);
        channelMatcher = new EpgChannelMatcher(applicationContext);
        // syncDao holds the playlist sync mapping DAO from AppDatabase. Another getInstance call
        // supplies groupSyncDao below.
        syncDao = AppDatabase.getInstance(applicationContext).playlistSyncMappingDao();
        // The sync side reads the mappings through groupSyncAdapter and the group sync states
        // through groupSyncDao (isRemotePlaylistMatch, SyncCallable, PlaylistSyncPuller).
        groupSyncAdapter = syncRepository;
        groupSyncDao = AppDatabase.getInstance(applicationContext).groupSyncDao();
        // The sync side's services (ActionExecutor, SyncCallable and PlaylistSyncPuller read them
        // through filmAdapter).
        filmAdapter = new AppServices(applicationContext);
        // After this, _db and __db hold the application context as well.
        linkDatabase();
    }

    /**
     * Leaves every slot null. A method that dereferences a slot then fails with
     * NullPointerException until the public fields are assigned.
     */
    public FilmDaoImpl() {}

    /**
     * The files this class was merged from name the database slot database, _db and __db. Each
     * constructor fills database and then calls this, so the methods that read _db or __db see the
     * same object. The statement slots differ in name and type between those files and are not
     * linked here.
     */
    private void linkDatabase() {
        // Both aliases are copies of the reference, so reassigning database later does not update
        // them unless linkDatabase runs again.
        _db = database;
        __db = database;
    }

    // Runs the given query and returns the first column of its first row, or 0 when there is no row.
    @Override
    public int countMatching(SupportSQLiteQuery sqlQuery) {
        RoomDatabase database = (AppDatabase_Impl) this.database;
        database.assertNotSuspendingTransaction();
        Cursor query = database.query(sqlQuery);
        try {
            return query.moveToFirst() ? query.getInt(0) : 0;
        } finally {
            query.close();
        }
    }

    /**
     * Binds playlistId to placeholder 1 and localVersion to placeholder 2 of the statement held by
     * deleteHelper, runs it as an update or delete, and returns the number of rows it changed.
     */
    @Override
    public int clearDirtyIfVersion(long playlistId, long localVersion) {
        RoomDatabase database = (AppDatabase_Impl) this.database;
        database.assertNotSuspendingTransaction();
        SharedSQLiteStatement statementPool = (GroupSqlStatements) this.deleteHelper;
        SupportSQLiteStatement acquire = statementPool.acquire();
        // playlistId binds first and localVersion second, the reverse of markDirty, so the
        // statement's placeholders must follow this order.
        acquire.bindLong(1, playlistId);
        acquire.bindLong(2, localVersion);
        try {
            database.beginTransaction();
            try {
                int executeUpdateDelete = acquire.executeUpdateDelete();
                database.setTransactionSuccessful();
                return executeUpdateDelete;
            } finally {
                database.endTransaction();
            }
        } finally {
            statementPool.release(acquire);
        }
    }

    /**
     * _filmUpdateAdapter is set only by the default daoType branch, and each list element must be
     * the entity type its adapters bind.
     */
    @Override
    public void upsertFilms(List list) {
        RoomDatabase database = (AppDatabase_Impl) this.database;
        database.assertNotSuspendingTransaction();
        // The whole list is written (inserted, or updated where the key exists) in one
        // transaction, so either every row is kept or, if the adapter throws, none is.
        database.beginTransaction();
        try {
            ((EntityUpsertionAdapter) this._filmUpdateAdapter).upsert(list);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns every film of one user's playlist, in no set order, mapped field by field with the
     * same pairing as the other full-row readers.
     */
    @Override
    public ArrayList<FilmEntity> findByPlaylist(long userId, long playlistId) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE userId = ? AND playlistId = ?", 2);
        acquire.bindLong(1, userId);
        acquire.bindLong(2, playlistId);
        RoomDatabase database = (AppDatabase_Impl) this.database;
        database.assertNotSuspendingTransaction();
        Cursor query = database.query(acquire);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "idGroupe");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "nom");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "urlStream");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "logoUrl");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "description");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "note");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "groupe");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "category_id");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "type");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "tvgId");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "qualite");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "langue");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "annee");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "backdropUrl");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "realisateur");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "acteurs");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "genres");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "duree");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "dateSortie");
            int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(query, "trailerUrl");
            int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(query, "dateAjout");
            int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(query, "extension");
            int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(query, "film_progress");
            int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(query, "film_duration");
            int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(query, "is_watched");
            int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(query, "group_order");
            int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(query, "tmdb_id");
            int columnIndexOrThrow29 = CursorUtil.getColumnIndexOrThrow(query, "userId");
            int columnIndexOrThrow30 = CursorUtil.getColumnIndexOrThrow(query, "playlistId");
            int col_index_groupId = CursorUtil.getColumnIndexOrThrow(query, "groupId");
            ArrayList rows = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                FilmEntity filmEntity = new FilmEntity();
                filmEntity.type = query.getInt(columnIndexOrThrow);
                filmEntity.rank = query.getInt(columnIndexOrThrow2);
                filmEntity.title = query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3);
                filmEntity.originalTitle = query.isNull(columnIndexOrThrow4) ? null : query.getString(columnIndexOrThrow4);
                filmEntity.releaseDate = query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5);
                filmEntity.imageUrl = query.isNull(columnIndexOrThrow6) ? null : query.getString(columnIndexOrThrow6);
                filmEntity.posterUrl = query.isNull(columnIndexOrThrow7) ? null : query.getString(columnIndexOrThrow7);
                String string2 = query.isNull(columnIndexOrThrow8) ? null : query.getString(columnIndexOrThrow8);
                filmEntity.setGenre(string2);
                filmEntity.description = query.isNull(columnIndexOrThrow9) ? null : query.getString(columnIndexOrThrow9);
                filmEntity.language = query.isNull(columnIndexOrThrow10) ? null : query.getString(columnIndexOrThrow10);
                filmEntity.quality = query.isNull(columnIndexOrThrow11) ? null : query.getString(columnIndexOrThrow11);
                filmEntity.country = query.isNull(columnIndexOrThrow12) ? null : query.getString(columnIndexOrThrow12);
                filmEntity.runtime = query.isNull(columnIndexOrThrow13) ? null : query.getString(columnIndexOrThrow13);
                filmEntity.score = query.isNull(columnIndexOrThrow14) ? null : Integer.valueOf(query.getInt(columnIndexOrThrow14));
                filmEntity.subtitleUrl = query.isNull(columnIndexOrThrow15) ? null : query.getString(columnIndexOrThrow15);
                filmEntity.streamUrl = query.isNull(columnIndexOrThrow16) ? null : query.getString(columnIndexOrThrow16);
                filmEntity.tmdbId = query.isNull(columnIndexOrThrow17) ? null : query.getString(columnIndexOrThrow17);
                filmEntity.director = query.isNull(columnIndexOrThrow18) ? null : query.getString(columnIndexOrThrow18);
                filmEntity.cast = query.isNull(columnIndexOrThrow19) ? null : query.getString(columnIndexOrThrow19);
                filmEntity.writer = query.isNull(columnIndexOrThrow20) ? null : query.getString(columnIndexOrThrow20);
                String string3 = query.isNull(columnIndexOrThrow21) ? null : query.getString(columnIndexOrThrow21);
                filmEntity.firstAired = string3;
                filmEntity.episodeCount = query.getInt(columnIndexOrThrow22);
                filmEntity.studio = query.isNull(columnIndexOrThrow23) ? null : query.getString(columnIndexOrThrow23);
                filmEntity.addedTime = query.getLong(columnIndexOrThrow24);
                filmEntity.updatedTime = query.getLong(columnIndexOrThrow25);
                filmEntity.favorite = query.getInt(columnIndexOrThrow26) != 0;
                filmEntity.watchProgress = query.getInt(columnIndexOrThrow27);
                filmEntity.setTrailerUrl(query.isNull(columnIndexOrThrow28) ? null : query.getString(columnIndexOrThrow28));
                filmEntity.startTime = query.getLong(columnIndexOrThrow29);
                filmEntity.endTime = query.getLong(columnIndexOrThrow30);
                if (query.isNull(col_index_groupId)) {
                    filmEntity.fileSize = null;
                } else {
                    filmEntity.fileSize = Long.valueOf(query.getLong(col_index_groupId));
                }
                rows.add(filmEntity);
            }
            return rows;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Returns a user's sync states whose enabled column is 1, in no set order. The row mapping
     * matches findState.
     */
    @Override
    public ArrayList findEnabledStates(long userId) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM group_sync_states WHERE userId = ? AND enabled = 1", 1);
        acquire.bindLong(1, userId);
        RoomDatabase database = (AppDatabase_Impl) this.database;
        database.assertNotSuspendingTransaction();
        Cursor query = database.query(acquire);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "playlistId");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "userId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "enabled");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "dirty");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "localVersion");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "remoteCursor");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "cachedPayloadJson");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "cachedAt");
            ArrayList rows = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                GroupSyncStateEntity groupSyncStateEntity = new GroupSyncStateEntity();
                groupSyncStateEntity.playlistId = query.getLong(columnIndexOrThrow);
                groupSyncStateEntity.userId = query.getLong(columnIndexOrThrow2);
                // dirty starts false and flips only for a non-zero column, the same result as the
                // direct comparison used for enabled.
                boolean dirty = false;
                groupSyncStateEntity.enabled = query.getInt(columnIndexOrThrow3) != 0;
                if (query.getInt(columnIndexOrThrow4) != 0) {
                    dirty = true;
                }
                groupSyncStateEntity.dirty = dirty;
                groupSyncStateEntity.localVersion = query.getLong(columnIndexOrThrow5);
                groupSyncStateEntity.remoteCursor = query.getLong(columnIndexOrThrow6);
                groupSyncStateEntity.cachedPayloadJson = query.isNull(columnIndexOrThrow7) ? null : query.getString(columnIndexOrThrow7);
                groupSyncStateEntity.cachedAt = query.getLong(columnIndexOrThrow8);
                rows.add(groupSyncStateEntity);
            }
            return rows;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Same SQL as countForPlaylist. The only difference is the thread check:
     * assertNotSuspendingTransaction here, assertNotMainThread there.
     */
    @Override
    public int countInPlaylist(long userId, long playlistId) {
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM films WHERE userId = ? AND playlistId = ?", 2);
        roomSQLiteQuery.bindLong(1, userId);
        roomSQLiteQuery.bindLong(2, playlistId);
        RoomDatabase database = (AppDatabase_Impl) this.database;
        database.assertNotSuspendingTransaction();
        Cursor query = database.query(roomSQLiteQuery);
        try {
            int count = 0;
            if (query.moveToFirst()) {
                count = query.getInt(0);
            }
            return count;
        } finally {
            query.close();
            roomSQLiteQuery.release();
        }
    }

    /**
     * Reads only four columns, by position: id into index, film_progress into startTime,
     * film_duration into lastTime and is_watched into stalled, where non-zero means true.
     */
    @Override
    public ArrayList findPlaybackStates(long userId, long playlistId) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT id, film_progress, film_duration, is_watched FROM films WHERE userId = ? AND playlistId = ?", 2);
        statement.bindLong(1, userId);
        statement.bindLong(2, playlistId);
        
        RoomDatabase database = (AppDatabase_Impl) this.database;
        database.assertNotSuspendingTransaction();
        Cursor cursor = database.query(statement);
        try {
            ArrayList rows = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                PlaybackTimings item = new PlaybackTimings();
                item.index = cursor.getInt(0);
                item.startTime = cursor.getLong(1);
                item.lastTime = cursor.getLong(2);
                item.stalled = cursor.getInt(3) != 0;
                rows.add(item);
            }
            return rows;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Returns the ids of one playlist's films as Integers, in no set order. An entry is null only
     * if the id column itself were NULL.
     */
    @Override
    public ArrayList findIds(long userId, long playlistId) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT id FROM films WHERE userId = ? AND playlistId = ?", 2);
        statement.bindLong(1, userId);
        statement.bindLong(2, playlistId);
        
        RoomDatabase database = (AppDatabase_Impl) this.database;
        database.assertNotSuspendingTransaction();
        Cursor cursor = database.query(statement);
        try {
            ArrayList rows = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                rows.add(cursor.isNull(0) ? null : Integer.valueOf(cursor.getInt(0)));
            }
            return rows;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * The limit is bound as the fixed value 3, so at most the three newest films by dateAjout come
     * back.
     */
    @Override
    public ArrayList findNewestThree(long userId, long playlistId) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ?", 3);
        statement.bindLong(1, userId);
        statement.bindLong(2, playlistId);
        statement.bindLong(3, 3L);
        
        RoomDatabase database = (AppDatabase_Impl) this.database;
        database.assertNotSuspendingTransaction();
        Cursor cursor = database.query(statement);
        try {
            int idIdx = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int groupeIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "idGroupe");
            int nomIdx = CursorUtil.getColumnIndexOrThrow(cursor, "nom");
            int urlIdx = CursorUtil.getColumnIndexOrThrow(cursor, "urlStream");
            int logoIdx = CursorUtil.getColumnIndexOrThrow(cursor, "logoUrl");
            int descIdx = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int noteIdx = CursorUtil.getColumnIndexOrThrow(cursor, "note");
            int groupeIdx = CursorUtil.getColumnIndexOrThrow(cursor, "groupe");
            int categoryIdx = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
            int typeIdx = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int tvgIdx = CursorUtil.getColumnIndexOrThrow(cursor, "tvgId");
            int qualiteIdx = CursorUtil.getColumnIndexOrThrow(cursor, "qualite");
            int langueIdx = CursorUtil.getColumnIndexOrThrow(cursor, "langue");
            int anneeIdx = CursorUtil.getColumnIndexOrThrow(cursor, "annee");
            int backdropIdx = CursorUtil.getColumnIndexOrThrow(cursor, "backdropUrl");
            int realisIdx = CursorUtil.getColumnIndexOrThrow(cursor, "realisateur");
            int actorsIdx = CursorUtil.getColumnIndexOrThrow(cursor, "acteurs");
            int genresIdx = CursorUtil.getColumnIndexOrThrow(cursor, "genres");
            int dureeIdx = CursorUtil.getColumnIndexOrThrow(cursor, "duree");
            int dateSortieIdx = CursorUtil.getColumnIndexOrThrow(cursor, "dateSortie");
            int trailerIdx = CursorUtil.getColumnIndexOrThrow(cursor, "trailerUrl");
            int dateAjoutIdx = CursorUtil.getColumnIndexOrThrow(cursor, "dateAjout");
            int extIdx = CursorUtil.getColumnIndexOrThrow(cursor, "extension");
            int progressIdx = CursorUtil.getColumnIndexOrThrow(cursor, "film_progress");
            int durationIdx = CursorUtil.getColumnIndexOrThrow(cursor, "film_duration");
            int watchedIdx = CursorUtil.getColumnIndexOrThrow(cursor, "is_watched");
            int orderIdx = CursorUtil.getColumnIndexOrThrow(cursor, "group_order");
            int tmdbIdx = CursorUtil.getColumnIndexOrThrow(cursor, "tmdb_id");
            int u_idx = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int p_idx = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int gp_idx = CursorUtil.getColumnIndexOrThrow(cursor, "groupId");
            
            ArrayList rows = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                FilmEntity entity = new FilmEntity();
                entity.type = cursor.getInt(idIdx);
                entity.rank = cursor.getInt(groupeIdIdx);
                entity.title = cursor.isNull(nomIdx) ? null : cursor.getString(nomIdx);
                entity.originalTitle = cursor.isNull(urlIdx) ? null : cursor.getString(urlIdx);
                entity.releaseDate = cursor.isNull(logoIdx) ? null : cursor.getString(logoIdx);
                entity.imageUrl = cursor.isNull(descIdx) ? null : cursor.getString(descIdx);
                entity.posterUrl = cursor.isNull(noteIdx) ? null : cursor.getString(noteIdx);
                entity.setGenre(cursor.isNull(groupeIdx) ? null : cursor.getString(groupeIdx));
                entity.description = cursor.isNull(categoryIdx) ? null : cursor.getString(categoryIdx);
                entity.language = cursor.isNull(typeIdx) ? null : cursor.getString(typeIdx);
                entity.quality = cursor.isNull(tvgIdx) ? null : cursor.getString(tvgIdx);
                entity.country = cursor.isNull(qualiteIdx) ? null : cursor.getString(qualiteIdx);
                entity.runtime = cursor.isNull(langueIdx) ? null : cursor.getString(langueIdx);
                entity.score = cursor.isNull(anneeIdx) ? null : Integer.valueOf(cursor.getInt(anneeIdx));
                entity.subtitleUrl = cursor.isNull(backdropIdx) ? null : cursor.getString(backdropIdx);
                entity.streamUrl = cursor.isNull(realisIdx) ? null : cursor.getString(realisIdx);
                entity.tmdbId = cursor.isNull(actorsIdx) ? null : cursor.getString(actorsIdx);
                entity.director = cursor.isNull(genresIdx) ? null : cursor.getString(genresIdx);
                entity.cast = cursor.isNull(dureeIdx) ? null : cursor.getString(dureeIdx);
                entity.writer = cursor.isNull(dateSortieIdx) ? null : cursor.getString(dateSortieIdx);
                entity.firstAired = cursor.isNull(trailerIdx) ? null : cursor.getString(trailerIdx);
                entity.episodeCount = cursor.getInt(dateAjoutIdx);
                entity.studio = cursor.isNull(extIdx) ? null : cursor.getString(extIdx);
                entity.addedTime = cursor.getLong(progressIdx);
                entity.updatedTime = cursor.getLong(durationIdx);
                entity.favorite = cursor.getInt(watchedIdx) != 0;
                entity.watchProgress = cursor.getInt(orderIdx);
                entity.setTrailerUrl(cursor.isNull(tmdbIdx) ? null : cursor.getString(tmdbIdx));
                entity.startTime = cursor.getLong(u_idx);
                entity.endTime = cursor.getLong(p_idx);
                if (cursor.isNull(gp_idx)) {
                    entity.fileSize = null;
                } else {
                    entity.fileSize = Long.valueOf(cursor.getLong(gp_idx));
                }
                rows.add(entity);
            }
            return rows;
        } finally {
            cursor.close();
            statement.release();
        }
    }


    /**
     * Returns one group's films within a playlist, newest dateAjout first. Films with a NULL
     * groupId are never matched.
     */
    @Override
    public ArrayList findByGroup(long userId, long playlistId, long groupId) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE userId = ? AND playlistId = ? AND groupId = ? ORDER BY dateAjout DESC", 3);
        statement.bindLong(1, userId);
        statement.bindLong(2, playlistId);
        statement.bindLong(3, groupId);
        
        RoomDatabase database = (AppDatabase_Impl) this.database;
        database.assertNotSuspendingTransaction();
        Cursor cursor = database.query(statement);
        try {
            int idIdx = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int groupeIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "idGroupe");
            int nomIdx = CursorUtil.getColumnIndexOrThrow(cursor, "nom");
            int urlIdx = CursorUtil.getColumnIndexOrThrow(cursor, "urlStream");
            int logoIdx = CursorUtil.getColumnIndexOrThrow(cursor, "logoUrl");
            int descIdx = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int noteIdx = CursorUtil.getColumnIndexOrThrow(cursor, "note");
            int groupeIdx = CursorUtil.getColumnIndexOrThrow(cursor, "groupe");
            int categoryIdx = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
            int typeIdx = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int tvgIdx = CursorUtil.getColumnIndexOrThrow(cursor, "tvgId");
            int qualiteIdx = CursorUtil.getColumnIndexOrThrow(cursor, "qualite");
            int langueIdx = CursorUtil.getColumnIndexOrThrow(cursor, "langue");
            int anneeIdx = CursorUtil.getColumnIndexOrThrow(cursor, "annee");
            int backdropIdx = CursorUtil.getColumnIndexOrThrow(cursor, "backdropUrl");
            int realisIdx = CursorUtil.getColumnIndexOrThrow(cursor, "realisateur");
            int actorsIdx = CursorUtil.getColumnIndexOrThrow(cursor, "acteurs");
            int genresIdx = CursorUtil.getColumnIndexOrThrow(cursor, "genres");
            int dureeIdx = CursorUtil.getColumnIndexOrThrow(cursor, "duree");
            int dateSortieIdx = CursorUtil.getColumnIndexOrThrow(cursor, "dateSortie");
            int trailerIdx = CursorUtil.getColumnIndexOrThrow(cursor, "trailerUrl");
            int dateAjoutIdx = CursorUtil.getColumnIndexOrThrow(cursor, "dateAjout");
            int extIdx = CursorUtil.getColumnIndexOrThrow(cursor, "extension");
            int progressIdx = CursorUtil.getColumnIndexOrThrow(cursor, "film_progress");
            int durationIdx = CursorUtil.getColumnIndexOrThrow(cursor, "film_duration");
            int watchedIdx = CursorUtil.getColumnIndexOrThrow(cursor, "is_watched");
            int orderIdx = CursorUtil.getColumnIndexOrThrow(cursor, "group_order");
            int tmdbIdx = CursorUtil.getColumnIndexOrThrow(cursor, "tmdb_id");
            int u_idx = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int p_idx = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int gp_idx = CursorUtil.getColumnIndexOrThrow(cursor, "groupId");
            
            ArrayList rows = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                FilmEntity entity = new FilmEntity();
                entity.type = cursor.getInt(idIdx);
                entity.rank = cursor.getInt(groupeIdIdx);
                entity.title = cursor.isNull(nomIdx) ? null : cursor.getString(nomIdx);
                entity.originalTitle = cursor.isNull(urlIdx) ? null : cursor.getString(urlIdx);
                entity.releaseDate = cursor.isNull(logoIdx) ? null : cursor.getString(logoIdx);
                entity.imageUrl = cursor.isNull(descIdx) ? null : cursor.getString(descIdx);
                entity.posterUrl = cursor.isNull(noteIdx) ? null : cursor.getString(noteIdx);
                entity.setGenre(cursor.isNull(groupeIdx) ? null : cursor.getString(groupeIdx));
                entity.description = cursor.isNull(categoryIdx) ? null : cursor.getString(categoryIdx);
                entity.language = cursor.isNull(typeIdx) ? null : cursor.getString(typeIdx);
                entity.quality = cursor.isNull(tvgIdx) ? null : cursor.getString(tvgIdx);
                entity.country = cursor.isNull(qualiteIdx) ? null : cursor.getString(qualiteIdx);
                entity.runtime = cursor.isNull(langueIdx) ? null : cursor.getString(langueIdx);
                entity.score = cursor.isNull(anneeIdx) ? null : Integer.valueOf(cursor.getInt(anneeIdx));
                entity.subtitleUrl = cursor.isNull(backdropIdx) ? null : cursor.getString(backdropIdx);
                entity.streamUrl = cursor.isNull(realisIdx) ? null : cursor.getString(realisIdx);
                entity.tmdbId = cursor.isNull(actorsIdx) ? null : cursor.getString(actorsIdx);
                entity.director = cursor.isNull(genresIdx) ? null : cursor.getString(genresIdx);
                entity.cast = cursor.isNull(dureeIdx) ? null : cursor.getString(dureeIdx);
                entity.writer = cursor.isNull(dateSortieIdx) ? null : cursor.getString(dateSortieIdx);
                entity.firstAired = cursor.isNull(trailerIdx) ? null : cursor.getString(trailerIdx);
                entity.episodeCount = cursor.getInt(dateAjoutIdx);
                entity.studio = cursor.isNull(extIdx) ? null : cursor.getString(extIdx);
                entity.addedTime = cursor.getLong(progressIdx);
                entity.updatedTime = cursor.getLong(durationIdx);
                entity.favorite = cursor.getInt(watchedIdx) != 0;
                entity.watchProgress = cursor.getInt(orderIdx);
                entity.setTrailerUrl(cursor.isNull(tmdbIdx) ? null : cursor.getString(tmdbIdx));
                entity.startTime = cursor.getLong(u_idx);
                entity.endTime = cursor.getLong(p_idx);
                if (cursor.isNull(gp_idx)) {
                    entity.fileSize = null;
                } else {
                    entity.fileSize = Long.valueOf(cursor.getLong(gp_idx));
                }
                rows.add(entity);
            }
            return rows;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Binds watched as 1 or 0 first, then userId, playlistId and filmId, which is not the
     * parameter order. The statement comes from cacheManager cast to PlaylistSqlQuery, which holds
     * only after the default daoType branch.
     */
    @Override
    public void setWatched(long userId, int filmId, long playlistId, boolean watched) {
        RoomDatabase database = (AppDatabase_Impl) this.database;
        database.assertNotSuspendingTransaction();
        SharedSQLiteStatement statementPool = (PlaylistSqlQuery) this.cacheManager;
        SupportSQLiteStatement acquire = statementPool.acquire();
        acquire.bindLong(1, watched ? 1 : 0);
        acquire.bindLong(2, userId);
        acquire.bindLong(3, playlistId);
        acquire.bindLong(4, filmId);
        try {
            database.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            statementPool.release(acquire);
        }
    }

    /**
     * Writes the entity through the adapter's upsert (insert, or update where the key exists)
     * inside a transaction. If it throws, the transaction ends without the success mark and
     * nothing is kept.
     */
    @Override
    public void updateFilm(FilmEntity filmEntity) {
        RoomDatabase database = (AppDatabase_Impl) this.database;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            ((EntityUpsertionAdapter) this._filmUpdateAdapter).upsert(filmEntity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the largest dateAjout among a user's films, or 0 when the user has none, because
     * COALESCE replaces the NULL that MAX gives over no rows.
     */
    @Override
    public long maxUpdatedAt(final long userId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COALESCE(MAX(dateAjout), 0) FROM films WHERE userId = ?", 1);
        _statement.bindLong(1, userId);
        final RoomDatabase db = (AppDatabase_Impl) _db;
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = db.query(_statement);
        try {
            return _cursor.moveToFirst() ? _cursor.getLong(0) : 0L;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

   /**
    * Films of one profile's playlist whose description column equals the given text (the value
    * the player passes: its film's description, FilmEntity.imageUrl).
    */
   @Override
   public ArrayList findByName(long userId, long playlistId, String name) {
      RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(
              "SELECT * FROM films WHERE userId = ? AND playlistId = ? AND description = ?", 3);
      statement.bindLong(1, userId);
      statement.bindLong(2, playlistId);
      // A null name binds NULL, and "description = NULL" is never true in SQL, so a null name
      // returns an empty list rather than films with no description.
      if (name == null) {
         statement.bindNull(3);
      } else {
         statement.bindString(3, name);
      }
      return queryFilms(statement);
   }

   /** Films of every profile and playlist whose description column equals the given text. */
   @Override
   public ArrayList findByNameAnyPlaylist(String name) {
      RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE description = ?", 1);
      // A null name binds NULL here too, so it returns no rows.
      if (name == null) {
         statement.bindNull(1);
      } else {
         statement.bindString(1, name);
      }
      return queryFilms(statement);
   }

   /** Runs a films query on the calling (background) thread and maps each row with cursorToFilm. */
   private ArrayList<FilmEntity> queryFilms(RoomSQLiteQuery statement) {
      RoomDatabase db = (AppDatabase_Impl) database;
      // Unlike the queries that use assertNotSuspendingTransaction, this path rejects the main
      // thread. The pooled statement is released in finally after the cursor closes.
      db.assertNotMainThread();
      Cursor cursor = db.query(statement);
      try {
         ArrayList<FilmEntity> results = new ArrayList<FilmEntity>(cursor.getCount());
         while (cursor.moveToNext()) {
            results.add(cursorToFilm(cursor));
         }
         return results;
      } finally {
         cursor.close();
         statement.release();
      }
   }

   /**
    * Filters by groupId for one user across all playlists, newest dateAjout first. Rows are mapped
    * through queryFilms and cursorToFilm.
    */
   @Override
   public ArrayList moviesByCategory(long userId, long groupId) {
      RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(
              "SELECT * FROM films WHERE userId = ? AND groupId = ? ORDER BY dateAjout DESC", 2);
      statement.bindLong(1, userId);
      statement.bindLong(2, groupId);
      return queryFilms(statement);
   }
}
