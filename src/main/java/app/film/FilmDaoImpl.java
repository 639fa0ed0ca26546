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
import app.database.dao2.KeyFactory2;
import app.database.dao2.RevisionInsertAdapter;
import app.epg3.PlaylistSqlQuery;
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

/**
 * Each field is typed Object because the two constructor branches store different adapter types in
 * it, so any cast at a use site has to match the daoType the instance was built with.
 */
public final class FilmDaoImpl implements FilmDao, GroupSyncDao {
   public Object database;
   public Object functions;
   public Object filmAdapter;
   public Object groupSyncAdapter;
   public Object deleteHelper;
   public Object cacheManager;
   public Object groupSyncDao;
   public Object deleteStatement;

   /**
    * daoType 3 fills the fields with TableInsertAdapter and GroupSqlStatements objects; every
    * other value fills them with RevisionInsertAdapter, KeyFactory2 and PlaylistSqlQuery objects.
    * Objects built without being stored are not reachable from this instance afterwards.
    */
   public FilmDaoImpl(AppDatabase_Impl database, int daoType) {
      switch (daoType) {
         case 3:
            this.database = database;
            this.functions = new TableInsertAdapter(database, 1);
            this.filmAdapter = new TableInsertAdapter(database, 2);
            this.groupSyncAdapter = new GroupSqlStatements(database, 18);
            this.deleteHelper = new GroupSqlStatements(database, 19);
            new GroupSqlStatements(database, 20);
            this.cacheManager = new GroupSqlStatements(database, 21);
            this.groupSyncDao = new GroupSqlStatements(database, 22);
            this.deleteStatement = new GroupSqlStatements(database, 23);
            break;
         default:
            this.database = database;
            this.functions = new RevisionInsertAdapter(database, 14);
            new KeyFactory2(database, 7);
            this.filmAdapter = new KeyFactory2(database, 8);
            new PlaylistSqlQuery(database, 21);
            this.groupSyncAdapter = new PlaylistSqlQuery(database, 22);
            new PlaylistSqlQuery(database, 23);
            this.deleteHelper = new PlaylistSqlQuery(database, 24);
            new PlaylistSqlQuery(database, 25);
            this.cacheManager = new PlaylistSqlQuery(database, 26);
            new PlaylistSqlQuery(database, 16);
            new PlaylistSqlQuery(database, 17);
            this.groupSyncDao = new PlaylistSqlQuery(database, 18);
            new PlaylistSqlQuery(database, 19);
            this.deleteStatement = new PlaylistSqlQuery(database, 20);
            new RevisionInsertAdapter(database, 13);
            new KeyFactory2(database, 6);
      }
   }

   /**
    * Compares element by element, so the same sources in another order count as different. Lists
    * of unequal size, or a null element on either side, give false. Url and label are compared
    * trimmed, with null equal to empty, so " a" matches "a" and null matches "".
    */
   public static boolean epgSourcesEqual(ArrayList current, List sources) {
      if (current.size() == sources.size()) {
         int index = 0;

         while (true) {
            while (index < current.size()) {
               SearchFilter filter = (SearchFilter)current.get(index);
               PlaylistSource source = (PlaylistSource)sources.get(index);
               if (filter != null && source != null && filter.priority == source.priority && filter.enabled == source.enabled && trimmedEquals(filter.url, source.url) && trimmedEquals(filter.label, source.label)) {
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
      // For example, trimmedEquals(null, "   ") is true and trimmedEquals("x ", " x") is true.
      return (first != null ? first.trim() : "").equals(second != null ? second.trim() : "");
   }

   /**
    * Builds {"playlists": [...]} with one map per draft. Optional keys (credentialsVisibility,
    * stalkerConfig, syncCursor, groupState, and providerId or sortOrder per item) are left out
    * when absent rather than sent as null.
    */
   public static HashMap playlistsToMap(ItemList items) {
      HashMap<String, Object> result = new HashMap<>();
      ArrayList<HashMap<String, Object>> playlists = new ArrayList<>();
      Iterator playlistIterator = items.playlists.iterator();

      while (playlistIterator.hasNext()) {
         PlaylistDraft playlist = (PlaylistDraft)playlistIterator.next();
         HashMap<String, Object> playlistMap = new HashMap<>();
         playlistMap.put("localPlaylistId", playlist.localPlaylistId);
         playlistMap.put("remotePlaylistUuid", playlist.remotePlaylistUuid);
         playlistMap.put("name", playlist.name);
         playlistMap.put("type", playlist.type);
         playlistMap.put("username", playlist.username);
         playlistMap.put("password", playlist.password);
         playlistMap.put("credentialsChanged", playlist.credentialsChanged);
         String text = playlist.credentialsVisibility;
         if (text != null) {
            playlistMap.put("credentialsVisibility", text);
         }

         HashMap entry;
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
         // Server urls are normalized before being sent, so blank or unusable entries, duplicates
         // and anything past the fourth entry never reach the payload.
         ArrayList serverUrls = normalizeServerUrls(playlist.serverUrls);
         ArrayList<HashMap<String, Object>> serverUrlMaps = new ArrayList<>();
         Iterator serverIterator = serverUrls.iterator();

         while (serverIterator.hasNext()) {
            StatusInfo server = (StatusInfo)serverIterator.next();
            entry = new HashMap();
            entry.put("url", server.url);
            entry.put("priority", server.priority);
            serverUrlMaps.add(entry);
         }

         // After normalizing, the first entry always carries priority 1, so serverUrl mirrors the
         // top of serverUrlsV2. The raw serverUrl field is used only when no server url survives.
         if (!serverUrls.isEmpty()) {
            text = ((StatusInfo)serverUrls.get(0)).url;
         } else {
            text = playlist.serverUrl;
         }

         playlistMap.put("serverUrl", text);
         // When serverUrlsV2Set is true, an empty list is still sent, so an explicit empty list
         // differs from leaving the key out.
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
               // The url is trimmed before the blank check and is sent trimmed; a null url becomes
               // "" and is dropped. The label is sent unchanged.
               text = toStringOrEmpty(source.url).trim();
               if (!text.isEmpty()) {
                  HashMap<String, Object> sourceMap = new HashMap();
                  sourceMap.put("sourceId", source.sourceId);
                  sourceMap.put("url", text);
                  sourceMap.put("priority", source.priority);
                  sourceMap.put("enabled", source.enabled);
                  sourceMap.put("label", source.label);
                  epgSources.add(sourceMap);
                  int count = epgSources.size();
                  // The size check follows the add, so the list stops at exactly five entries.
                  // Null or blank sources do not count toward the limit.
                  if (count >= 5) {
                     break;
                  }
               }
            }
         }

         // An empty epgSourcesV2 list is sent whenever either flag is set, so a cleared source
         // list still reaches the payload.
         if (playlist.epgSourcesV2Set || playlist.epgSourcesV2Changed || !epgSources.isEmpty()) {
            playlistMap.put("epgSourcesV2", epgSources);
         }

         playlistMap.put("epgSourcesV2Changed", playlist.epgSourcesV2Changed);
         playlistMap.put("isActive", playlist.isActive);
         playlistMap.put("lastUpdatedAt", playlist.lastUpdatedAt);
         Long number = playlist.syncCursor;
         if (number != null) {
            playlistMap.put("syncCursor", number);
         }

         ArrayList<HashMap<String, Object>> favorites = new ArrayList<>();
         Iterator itemIterator = playlist.favorites.iterator();

         while (itemIterator.hasNext()) {
            SyncState favorite = (SyncState)itemIterator.next();
            HashMap<String, Object> favoriteMap = new HashMap();
            favoriteMap.put("contentId", favorite.contentId);
            favoriteMap.put("contentType", favorite.contentType);
            // Blank provider ids are omitted, but non-blank ones are sent untrimmed.
            if (hasText(favorite.providerId)) {
               favoriteMap.put("providerId", favorite.providerId);
            }

            favoriteMap.put("addedAt", favorite.addedAt);
            favoriteMap.put("displayOrder", favorite.displayOrder);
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
    * Null or whitespace-only input gives null; anything else is trimmed. For example, "  a " gives
    * "a" and "   " gives null.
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
      // The -1 checks below treat -1 as "column absent", so a partial projection still yields an
      // entity.
      int idColumn = cg.d_2.o("id", cursor);
      int idGroupeColumn = cg.d_2.o("idGroupe", cursor);
      int nomColumn = cg.d_2.o("nom", cursor);
      int urlStreamColumn = cg.d_2.o("urlStream", cursor);
      int logoUrlColumn = cg.d_2.o("logoUrl", cursor);
      int descriptionColumn = cg.d_2.o("description", cursor);
      int noteColumn = cg.d_2.o("note", cursor);
      int groupeColumn = cg.d_2.o("groupe", cursor);
      int categoryIdColumn = cg.d_2.o("category_id", cursor);
      int typeColumn = cg.d_2.o("type", cursor);
      int tvgIdColumn = cg.d_2.o("tvgId", cursor);
      int qualiteColumn = cg.d_2.o("qualite", cursor);
      int langueColumn = cg.d_2.o("langue", cursor);
      int anneeColumn = cg.d_2.o("annee", cursor);
      int backdropUrlColumn = cg.d_2.o("backdropUrl", cursor);
      int realisateurColumn = cg.d_2.o("realisateur", cursor);
      int acteursColumn = cg.d_2.o("acteurs", cursor);
      int genresColumn = cg.d_2.o("genres", cursor);
      int dureeColumn = cg.d_2.o("duree", cursor);
      int dateSortieColumn = cg.d_2.o("dateSortie", cursor);
      int trailerUrlColumn = cg.d_2.o("trailerUrl", cursor);
      int dateAjoutColumn = cg.d_2.o("dateAjout", cursor);
      int extensionColumn = cg.d_2.o("extension", cursor);
      int progressColumn = cg.d_2.o("film_progress", cursor);
      int durationColumn = cg.d_2.o("film_duration", cursor);
      int watchedColumn = cg.d_2.o("is_watched", cursor);
      int groupOrderColumn = cg.d_2.o("group_order", cursor);
      int tmdbIdColumn = cg.d_2.o("tmdb_id", cursor);
      int userIdColumn = cg.d_2.o("userId", cursor);
      int playlistIdColumn = cg.d_2.o("playlistId", cursor);
      int groupIdColumn = cg.d_2.o("groupId", cursor);
      FilmEntity entity = new FilmEntity();
      if (idColumn != -1) {
         entity.id = cursor.getInt(idColumn);
      }

      if (idGroupeColumn != -1) {
         entity.idGroupe = cursor.getInt(idGroupeColumn);
      }

      if (nomColumn != -1) {
         entity.nom = cursor.isNull(nomColumn) ? null : cursor.getString(nomColumn);
      }

      if (urlStreamColumn != -1) {
         entity.urlStream = cursor.isNull(urlStreamColumn) ? null : cursor.getString(urlStreamColumn);
      }

      if (logoUrlColumn != -1) {
         entity.logoUrl = cursor.isNull(logoUrlColumn) ? null : cursor.getString(logoUrlColumn);
      }

      if (descriptionColumn != -1) {
         entity.description = cursor.isNull(descriptionColumn) ? null : cursor.getString(descriptionColumn);
      }

      if (noteColumn != -1) {
         entity.note = cursor.isNull(noteColumn) ? null : cursor.getString(noteColumn);
      }

      if (groupeColumn != -1) {
         entity.setGroupe(cursor.isNull(groupeColumn) ? null : cursor.getString(groupeColumn));
      }

      if (categoryIdColumn != -1) {
         entity.categoryId = cursor.isNull(categoryIdColumn) ? null : cursor.getString(categoryIdColumn);
      }

      if (typeColumn != -1) {
         entity.type = cursor.isNull(typeColumn) ? null : cursor.getString(typeColumn);
      }

      if (tvgIdColumn != -1) {
         entity.tvgId = cursor.isNull(tvgIdColumn) ? null : cursor.getString(tvgIdColumn);
      }

      if (qualiteColumn != -1) {
         entity.qualite = cursor.isNull(qualiteColumn) ? null : cursor.getString(qualiteColumn);
      }

      if (langueColumn != -1) {
         entity.langue = cursor.isNull(langueColumn) ? null : cursor.getString(langueColumn);
      }

      if (anneeColumn != -1) {
         entity.annee = cursor.isNull(anneeColumn) ? null : Integer.valueOf(cursor.getInt(anneeColumn));
      }

      if (backdropUrlColumn != -1) {
         entity.backdropUrl = cursor.isNull(backdropUrlColumn) ? null : cursor.getString(backdropUrlColumn);
      }

      if (realisateurColumn != -1) {
         entity.realisateur = cursor.isNull(realisateurColumn) ? null : cursor.getString(realisateurColumn);
      }

      if (acteursColumn != -1) {
         entity.acteurs = cursor.isNull(acteursColumn) ? null : cursor.getString(acteursColumn);
      }

      if (genresColumn != -1) {
         entity.genres = cursor.isNull(genresColumn) ? null : cursor.getString(genresColumn);
      }

      if (dureeColumn != -1) {
         entity.duree = cursor.isNull(dureeColumn) ? null : cursor.getString(dureeColumn);
      }

      if (dateSortieColumn != -1) {
         entity.dateSortie = cursor.isNull(dateSortieColumn) ? null : cursor.getString(dateSortieColumn);
      }

      if (trailerUrlColumn != -1) {
         entity.trailerUrl = cursor.isNull(trailerUrlColumn) ? null : cursor.getString(trailerUrlColumn);
      }

      if (dateAjoutColumn != -1) {
         entity.dateAjout = cursor.getInt(dateAjoutColumn);
      }

      if (extensionColumn != -1) {
         entity.extension = cursor.isNull(extensionColumn) ? null : cursor.getString(extensionColumn);
      }

      if (progressColumn != -1) {
         entity.filmProgress = cursor.getLong(progressColumn);
      }

      if (durationColumn != -1) {
         entity.filmDuration = cursor.getLong(durationColumn);
      }

      if (watchedColumn != -1) {
         entity.isWatched = cursor.getInt(watchedColumn) != 0;
      }

      if (groupOrderColumn != -1) {
         entity.groupOrder = cursor.getInt(groupOrderColumn);
      }

      if (tmdbIdColumn != -1) {
         entity.setTmdbId(cursor.isNull(tmdbIdColumn) ? null : cursor.getString(tmdbIdColumn));
      }

      if (userIdColumn != -1) {
         entity.userId = cursor.getLong(userIdColumn);
      }

      if (playlistIdColumn != -1) {
         entity.playlistId = cursor.getLong(playlistIdColumn);
      }

      if (groupIdColumn != -1) {
         // groupId is the last column read, so this early return skips nothing. Columns added
         // after it would be skipped for rows with a null groupId.
         if (cursor.isNull(groupIdColumn)) {
            entity.groupId = null;
            return entity;
         }

         entity.groupId = cursor.getLong(groupIdColumn);
      }

      return entity;
   }

   /**
    * Adds the capability list and protocol versions to the map, overwriting any of these keys
    * already in it. group_sync_v1 is advertised only when groupSync is true.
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
    * Null text is shown as an empty section.
    */
   public static void appendTruncated(StringBuilder builder, String title, String text) {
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
    * The blank-line separator goes only between sections, so an empty builder starts without
    * leading newlines.
    */
   public static void appendSection(StringBuilder builder, String title, String text) {
      if (builder.length() > 0) {
         builder.append("\n\n");
      }

      androidx.media3.exoplayer.hls.c_2.y(builder, title, ":\n", text);
   }

   /**
    * Null and other non-matching objects give false.
    */
   public static boolean toBoolean(Object value) {
      boolean isBoolean = value instanceof Boolean;
      boolean result = false;
      if (isBoolean) {
         result = (Boolean)value;
      } else if (value instanceof Number) {
         // The number is cut to an int first, so 0.5 gives false and 1.9 gives true.
         if (((Number)value).intValue() != 0) {
            result = true;
         }
      } else if (value != null) {
         // Only the exact word "true" counts, in any letter case. "1", "yes" and " true" all give
         // false because nothing is trimmed.
         result = "true".equalsIgnoreCase(String.valueOf(value));
      }

      return result;
   }

   /**
    * Never throws: any value that cannot be parsed gives 0.
    */
   public static long toLong(Object value) {
      long result;
      if (value instanceof Number) {
         // Fractions are cut off, so 3.9 gives 3.
         result = ((Number)value).longValue();
      } else {
         try {
            // Null becomes the text "null" and fails to parse, giving 0. "12.5" and " 12" also
            // give 0, because parseLong neither trims nor accepts decimals.
            result = Long.parseLong(String.valueOf(value));
         } catch (Exception e) {
            result = 0L;
         }
      }

      return result;
   }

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
    * Returns the same object cast, or null for any non-list, including null. Callers must check
    * for null.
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
    * Returns the same object cast, or null for any non-map, including null. Callers must check for
    * null.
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
    * Same result as trimmedOrNull: "  a " gives "a"; null or whitespace-only gives null.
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
    * Whitespace-only strings count as empty.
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
      // Null or empty input gives a new empty list.
      if (servers != null && !servers.isEmpty()) {
         ArrayList normalized = new ArrayList();

         for (Object item : servers) {
            StatusInfo server = (StatusInfo)item;
            if (server == null) {
               continue;
            }

            String url = PlaylistUtils.normalizeUrl(server.url);
            // Entries whose url PlaylistUtils.normalizeUrl rejects are dropped before sorting and
            // never count toward the limit.
            if (url == null) {
               continue;
            }

            // Results are fresh StatusInfo objects, so renumbering priorities below leaves the
            // caller's entries untouched.
            StatusInfo copy = new StatusInfo();
            copy.url = url;
            int priority = server.priority;
            // A priority of zero or less becomes Integer.MAX_VALUE, so it never ties with a real
            // priority.
            if (priority <= 0) {
               priority = Integer.MAX_VALUE;
            }

            copy.priority = priority;
            normalized.add(copy);
         }

         normalized.sort(Comparator.comparingInt(new IntKeyExtractor(27)));
         LinkedHashMap byKey = new LinkedHashMap();
         Iterator iterator = normalized.iterator();

         while (iterator.hasNext()) {
            StatusInfo server = (StatusInfo)iterator.next();
            String key = PlaylistUtils.urlKey(server.url);
            // Duplicates are detected by PlaylistUtils.urlKey, not by exact url. The first entry
            // in sorted order wins, and its normalized url is kept.
            if (!byKey.containsKey(key)) {
               byKey.put(key, server);
            }

            // Checked after every entry, so the loop stops as soon as four distinct keys are held.
            if (byKey.size() >= 4) {
               break;
            }
         }

         ArrayList result = new ArrayList(byKey.values());
         int index = 0;

         // Priorities are rewritten as positions. For example, three kept entries that had 7, 7
         // and MAX_VALUE become 1, 2 and 3.
         while (index < result.size()) {
            StatusInfo server = (StatusInfo)result.get(index);
            index++;
            server.priority = index;
         }

         return result;
      } else {
         return new ArrayList();
      }
   }

   // Prefers the first enabled source with a url, then any source with a url.
   public static String firstUsableUrl(List sources) {
      if (sources != null && !sources.isEmpty()) {
         Iterator iterator = sources.iterator();

         PlaylistSource source;
         do {
            if (!iterator.hasNext()) {
               // Second pass from the start, this time ignoring the enabled flag.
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
         } while (source == null || !source.enabled || !hasText(source.url));

         return source.url.trim();
      } else {
         return null;
      }
   }

   @Override
   public ArrayList findByUserId(long userId) {
      u2.w_2 query = u2.w_2.a(1, "SELECT * FROM films WHERE userId = ?");
      query.A(1, userId);
      AppDatabase_Impl db = (AppDatabase_Impl)this.database;
      db.b();
      Cursor cursor = db.q(query);

      ArrayList films;
      try {
         int idColumn = cg.d_2.p("id", cursor);
         int idGroupeColumn = cg.d_2.p("idGroupe", cursor);
         int nomColumn = cg.d_2.p("nom", cursor);
         int urlStreamColumn = cg.d_2.p("urlStream", cursor);
         int logoUrlColumn = cg.d_2.p("logoUrl", cursor);
         int descriptionColumn = cg.d_2.p("description", cursor);
         int noteColumn = cg.d_2.p("note", cursor);
         int groupeColumn = cg.d_2.p("groupe", cursor);
         int categoryIdColumn = cg.d_2.p("category_id", cursor);
         int typeColumn = cg.d_2.p("type", cursor);
         int tvgIdColumn = cg.d_2.p("tvgId", cursor);
         int qualiteColumn = cg.d_2.p("qualite", cursor);
         int langueColumn = cg.d_2.p("langue", cursor);
         int anneeColumn = cg.d_2.p("annee", cursor);
         int backdropUrlColumn = cg.d_2.p("backdropUrl", cursor);
         int realisateurColumn = cg.d_2.p("realisateur", cursor);
         int acteursColumn = cg.d_2.p("acteurs", cursor);
         int genresColumn = cg.d_2.p("genres", cursor);
         int dureeColumn = cg.d_2.p("duree", cursor);
         int dateSortieColumn = cg.d_2.p("dateSortie", cursor);
         int trailerUrlColumn = cg.d_2.p("trailerUrl", cursor);
         int dateAjoutColumn = cg.d_2.p("dateAjout", cursor);
         int extensionColumn = cg.d_2.p("extension", cursor);
         int progressColumn = cg.d_2.p("film_progress", cursor);
         int durationColumn = cg.d_2.p("film_duration", cursor);
         int watchedColumn = cg.d_2.p("is_watched", cursor);
         int groupOrderColumn = cg.d_2.p("group_order", cursor);
         int tmdbIdColumn = cg.d_2.p("tmdb_id", cursor);
         int userIdColumn = cg.d_2.p("userId", cursor);
         int playlistIdColumn = cg.d_2.p("playlistId", cursor);
         int groupIdColumn = cg.d_2.p("groupId", cursor);
         // The list is sized to the row count up front.
         films = new ArrayList(cursor.getCount());

         while (cursor.moveToNext()) {
            FilmEntity entity = new FilmEntity();
            entity.id = cursor.getInt(idColumn);
            entity.idGroupe = cursor.getInt(idGroupeColumn);
            entity.nom = cursor.isNull(nomColumn) ? null : cursor.getString(nomColumn);
            entity.urlStream = cursor.isNull(urlStreamColumn) ? null : cursor.getString(urlStreamColumn);
            entity.logoUrl = cursor.isNull(logoUrlColumn) ? null : cursor.getString(logoUrlColumn);
            entity.description = cursor.isNull(descriptionColumn) ? null : cursor.getString(descriptionColumn);
            entity.note = cursor.isNull(noteColumn) ? null : cursor.getString(noteColumn);
            entity.setGroupe(cursor.isNull(groupeColumn) ? null : cursor.getString(groupeColumn));
            entity.categoryId = cursor.isNull(categoryIdColumn) ? null : cursor.getString(categoryIdColumn);
            entity.type = cursor.isNull(typeColumn) ? null : cursor.getString(typeColumn);
            entity.tvgId = cursor.isNull(tvgIdColumn) ? null : cursor.getString(tvgIdColumn);
            entity.qualite = cursor.isNull(qualiteColumn) ? null : cursor.getString(qualiteColumn);
            entity.langue = cursor.isNull(langueColumn) ? null : cursor.getString(langueColumn);
            Integer annee;
            if (cursor.isNull(anneeColumn)) {
               annee = null;
            } else {
               annee = cursor.getInt(anneeColumn);
            }

            entity.annee = annee;
            entity.backdropUrl = cursor.isNull(backdropUrlColumn) ? null : cursor.getString(backdropUrlColumn);
            entity.realisateur = cursor.isNull(realisateurColumn) ? null : cursor.getString(realisateurColumn);
            entity.acteurs = cursor.isNull(acteursColumn) ? null : cursor.getString(acteursColumn);
            entity.genres = cursor.isNull(genresColumn) ? null : cursor.getString(genresColumn);
            entity.duree = cursor.isNull(dureeColumn) ? null : cursor.getString(dureeColumn);
            entity.dateSortie = cursor.isNull(dateSortieColumn) ? null : cursor.getString(dateSortieColumn);
            entity.trailerUrl = cursor.isNull(trailerUrlColumn) ? null : cursor.getString(trailerUrlColumn);
            entity.dateAjout = cursor.getInt(dateAjoutColumn);
            entity.extension = cursor.isNull(extensionColumn) ? null : cursor.getString(extensionColumn);
            entity.filmProgress = cursor.getLong(progressColumn);
            entity.filmDuration = cursor.getLong(durationColumn);
            entity.isWatched = cursor.getInt(watchedColumn) != 0;
            entity.groupOrder = cursor.getInt(groupOrderColumn);
            entity.setTmdbId(cursor.isNull(tmdbIdColumn) ? null : cursor.getString(tmdbIdColumn));
            entity.userId = cursor.getLong(userIdColumn);
            entity.playlistId = cursor.getLong(playlistIdColumn);
            if (cursor.isNull(groupIdColumn)) {
               entity.groupId = null;
            } else {
               entity.groupId = cursor.getLong(groupIdColumn);
            }

            films.add(entity);
         }
      } finally {
         cursor.close();
         query.release();
      }

      return films;
   }
}
