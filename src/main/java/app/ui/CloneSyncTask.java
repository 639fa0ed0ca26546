/*
 * Combines five separate helpers in one class, and the constructor used decides which one an
 * instance is: a row of four rating gauges, a timing collector, a callback that forwards results
 * to PremiumManager, an AES-GCM segment encrypter, or a copier that clones a user's playlists and
 * related rows into another user through SessionUpdateHelper. The five untyped fields hold
 * different objects for each role, and each method casts them to what its role expects, so a
 * method called on an instance built by another constructor throws ClassCastException. For
 * cloning, clonePlaylists must run first: it creates the clone_* mapping tables and fills the
 * playlist map that cloneGroups, cloneStreams and cloneEpgData read, and dropCloneTables removes
 * those tables afterwards.
 */
package app.ui;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wavetvplayer.R;

import app.content.DispatchTask;
import app.content.ValidationCallback;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

import app.epg3.EpgFocusSupplier;
import app.epg3.EpgEventHandler;

import actions.DeferredAction;
import app.jalmevan.CloneSettings;
import app.core.CancellationToken;
import app.core.PlaylistCloner;
import app.dao.SessionUpdateHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.history.WatchHistorySync;
import listeners.TaskListener;
import app.playback.PlaybackParams;
import app.ratings.HostPort;
import paging.PageLoader;
import account.PremiumManager;
import com.google.crypto.tink.subtle.EngineFactory;
import com.google.crypto.tink.subtle.Random;
import streaming.SegmentEncrypter;
import streaming.StreamingConfig;
import app.timeshift.PlaybackHandle;
import app.theme2.ThemeHelper;
import lastSession.ActionCodes;

public final class CloneSyncTask implements TaskListener, SegmentEncrypter, ValidationCallback {
   /**
    * Holds the ViewGroup container, the CancellationToken, the AtomicBoolean flag, the AES
    * SecretKeySpec or the SessionUpdateHelper, depending on the constructor.
    */
   public final Object database;
   /**
    * Holds the four rating row views, the step-time map, the WatchHistorySync, the Cipher or the
    * CloneSettings, depending on the constructor.
    */
   public final Object ratingViews;
   /**
    * Holds the main-thread Handler, the stage-time map, the PremiumManager, the 7-byte nonce
    * prefix or the map from source playlist id to new playlist id, depending on the constructor.
    */
   public final Object handler;
   /**
    * Holds the string passed to DispatchTask, "none", the encrypter's header buffer or the map
    * from source group id to new group id; hideRatings sets it to null.
    */
   public Object extra;
   /**
    * Used as a counter by hideRatings and the encrypter (segment number, starting at 0), as the id
    * handed to DispatchTask, and as the target user id when cloning.
    */
   public long userId;

   /**
    * Builds one rating row per logo and adds each row to the container; rows start in whatever
    * visibility the layout gives them until showRating or hideRatings runs.
    */
   public CloneSyncTask(ViewGroup container) {
      this.ratingViews = new View[4];
      this.handler = new Handler(Looper.getMainLooper());
      this.database = container;
      int[] logos = new int[]{R.drawable.tmdblogo, R.drawable.imdb, R.drawable.rotten, R.drawable.metacritic};
      int[] descriptions = new int[]{R.string.ui_my_wave_view_tmdb, R.string.rating_source_imdb, R.string.rating_source_rotten, R.string.rating_source_metacritic};
      int index = 0;

      while (true) {
         View[] views = (View[])this.ratingViews;
         if (index >= views.length) {
            return;
         }

         // Inflating with attachToRoot false returns the row itself rather than the parent, which
         // is why it is added to the container explicitly below.
         views[index] = androidx.media3.exoplayer.hls.InflateAndConcat.inflate(container, R.layout.item_my_wave_rating, container, false);
         ImageView logo = (ImageView)((View[])this.ratingViews)[index].findViewById(R.id.myWaveRatingLogo);
         logo.setImageResource(logos[index]);
         logo.setContentDescription(container.getContext().getString(descriptions[index]));
         container.addView(((View[])this.ratingViews)[index]);
         ++index;
      }
   }

   /**
    * Timing constructor: step times go in ratingViews and stage times in handler, both
    * insertion-ordered maps that start empty.
    */
   public CloneSyncTask(CancellationToken token) {
      // The return value is discarded.
      SystemClock.elapsedRealtime();
      this.ratingViews = new LinkedHashMap<>();
      this.handler = new LinkedHashMap<>();
      this.extra = "none";
      this.database = token;
   }

   /**
    * Callback constructor: keeps everything that onHolderReady and onResult later pack into a
    * DispatchTask.
    */
   public CloneSyncTask(
      PremiumManager manager,
      AtomicBoolean flag,
      long id,
      String key,
      WatchHistorySync sync
   ) {
      this.handler = manager;
      this.database = flag;
      this.userId = id;
      this.extra = key;
      this.ratingViews = sync;
   }

   public CloneSyncTask(StreamingConfig config, byte[] associatedData) throws GeneralSecurityException {
      this.userId = 0L;
      // One Cipher instance is reused for every segment, which is why both encrypt methods
      // synchronize on this object.
      this.ratingViews = (Cipher)EngineFactory.CIPHER.getInstance("AES/GCM/NoPadding");
      this.userId = 0L;
      int keySize = config.keySize;
      // The salt has the same length as the key, for example 16 random bytes for a 16-byte key,
      // and it goes into the header so the same key can be derived again from it.
      byte[] salt = Random.randBytes(keySize);
      // This random 7-byte prefix is combined with the segment counter in
      // StreamingConfig.nonceFor, so every segment of this stream gets its own nonce.
      this.handler = Random.randBytes(7);
      // header: length byte, salt, nonce prefix
      this.extra = ByteBuffer.allocate(config.headerLength());
      ((ByteBuffer)this.extra).put((byte)config.headerLength());
      ((ByteBuffer)this.extra).put(salt);
      ((ByteBuffer)this.extra).put((byte[])this.handler);
      ((ByteBuffer)this.extra).flip();
      String hkdfAlgorithm = config.hkdfAlgorithm;
      // The key is computed from the config's key material, the fresh salt, the configured
      // algorithm name and the caller's associated data, and it is keySize bytes long.
      byte[] derivedKey = com.bumptech.glide.e_2.e(config.keyMaterial, salt, hkdfAlgorithm, associatedData, keySize);
      this.database = new SecretKeySpec(derivedKey, "AES");
   }

   /**
    * Clone constructor: handler will map source playlist ids to new ones and extra will map source
    * group ids to new ones; both start empty and are filled by clonePlaylists and cloneGroups.
    */
   public CloneSyncTask(SessionUpdateHelper helper, CloneSettings settings, long targetUserId) {
      this.handler = new LinkedHashMap<>();
      this.extra = new LinkedHashMap<>();
      this.database = helper;
      this.ratingViews = settings;
      this.userId = targetUserId;
   }

   // Rewrites a "stalker:<playlistId>:..." value so it points at the cloned playlist.
   public static String stalkerColonIdSql(String column) {
      // The column name is pasted into the SQL unescaped, so callers pass fixed column names only.
      // Example: with playlistId 5 mapped to 9, 'stalker:5:abc' matches 'stalker:5:%', substr
      // starts at length('stalker:5') + 1 = 10 and keeps ':abc', and the result is
      // 'stalker:9:abc'. The trailing colon in the pattern keeps 'stalker:55:x' from matching
      // playlist 5. Any value that does not match is returned unchanged.
      StringBuilder builder = new StringBuilder("CASE WHEN s.`");
      builder.append(column);
      builder.append("` LIKE 'stalker:' || s.playlistId || ':%' THEN 'stalker:' || ");
      builder.append(SessionUpdateHelper.mappedIdSql("playlists", "playlistId"));
      builder.append(" || substr(s.`");
      builder.append(column);
      builder.append("`, length('stalker:' || s.playlistId) + 1) ELSE s.`");
      builder.append(column);
      builder.append("` END");
      return builder.toString();
   }

   // Rewrites a "stalker.<playlistId>...." value so it points at the cloned playlist.
   public static String stalkerDotIdSql(String column) {
      // Works like stalkerColonIdSql, but the separator is '.': for example 'stalker.5.ch' becomes
      // 'stalker.9.ch' when playlist 5 maps to 9.
      StringBuilder builder = new StringBuilder("CASE WHEN s.`");
      builder.append(column);
      builder.append("` LIKE 'stalker.' || s.playlistId || '.%' THEN 'stalker.' || ");
      builder.append(SessionUpdateHelper.mappedIdSql("playlists", "playlistId"));
      builder.append(" || substr(s.`");
      builder.append(column);
      builder.append("`, length('stalker.' || s.playlistId) + 1) ELSE s.`");
      builder.append(column);
      builder.append("` END");
      return builder.toString();
   }

   /**
    * Passes the result to PremiumManager.finishRefresh together with the flag, wrapped in a
    * DispatchTask with code 13; onResult does the same with code 12.
    */
   @Override
   public void onHolderReady(com.google.crypto.tink.internal.s result) {
      ((PremiumManager)this.handler).finishRefresh((AtomicBoolean)this.database, new DispatchTask(this, this.userId, (String)this.extra, (WatchHistorySync)this.ratingViews, result, 13));
   }

   @Override
   public void onResult(PlaylistCloner result) {
      ((PremiumManager)this.handler).finishRefresh((AtomicBoolean)this.database, new DispatchTask(this, this.userId, (String)this.extra, (WatchHistorySync)this.ratingViews, result, 12));
   }

   @Override
   public ByteBuffer getHeader() {
      // A read-only view has its own position and limit, so callers that read it never move the
      // stored header, and each call starts at the beginning that flip set.
      return ((ByteBuffer)this.extra).asReadOnlyBuffer();
   }

   @Override
   public void encryptSegment(ByteBuffer firstPart, ByteBuffer secondPart, ByteBuffer output) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
      // The counter and the Cipher are shared between calls, so init, the counter increment and
      // the encryption must happen as one step.
      synchronized (this) {
         // each segment uses its own nonce derived from the segment counter
         ((Cipher)this.ratingViews)
            .init(
               Cipher.ENCRYPT_MODE, (SecretKeySpec)this.database, StreamingConfig.nonceFor((byte[])this.handler, this.userId, false)
            );
         // The counter is incremented only after init has used it, so segment n is encrypted with
         // counter value n.
         ++this.userId;
         // When the input comes in two buffers, update and doFinal encrypt them as a single GCM
         // message with one tag. The output buffer must have room for the plaintext plus the tag,
         // or ShortBufferException is thrown.
         boolean hasSecondPart = secondPart.hasRemaining();
         if (hasSecondPart) {
            ((Cipher)this.ratingViews).update(firstPart, output);
            ((Cipher)this.ratingViews).doFinal(secondPart, output);
         } else {
            ((Cipher)this.ratingViews).doFinal(firstPart, output);
         }
      }
   }

   /**
    * Same as encryptSegment but for a single buffer, passing true as the last nonceFor argument
    * where ordinary segments pass false, so the last segment's nonce differs from the others.
    */
   @Override
   public synchronized void encryptFinalSegment(ByteBuffer input, ByteBuffer output) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
      ((Cipher)this.ratingViews)
         .init(
            Cipher.ENCRYPT_MODE, (SecretKeySpec)this.database, StreamingConfig.nonceFor((byte[])this.handler, this.userId, true)
         );
      ++this.userId;
      ((Cipher)this.ratingViews).doFinal(input, output);
   }

   /**
    * Bumps the counter, clears extra, drops every pending runnable and message on the main-thread
    * Handler, and then hides all rows and the container.
    */
   public void hideRatings() {
      ++this.userId;
      this.extra = null;
      ((Handler)this.handler).removeCallbacksAndMessages(null);
      View[] views = (View[])this.ratingViews;
      int count = views.length;

      for (int index = 0; index < count; index++) {
         views[index].setVisibility(View.GONE);
      }

      ((ViewGroup)this.database).setVisibility(View.GONE);
   }

   /**
    * Copies films, series and live channels, then episodes and stream references, and finally
    * rewrites stalker: URLs in the copied rows. The override values are SQL expressions evaluated
    * against the source row s, so "0" and "''" are literals and "s.originalOrder" is a column.
    */
   public void cloneStreams() {
      CloneSettings settings = (CloneSettings)this.ratingViews;
      String[] tables = new String[]{"films", "series", "chaines_tv"};

      for (int index = 0; index < 3; index++) {
         String table = tables[index];
         // A fresh map is built for each table, because the settings below add entries to it.
         LinkedHashMap overrides = this.baseOverrides();
         overrides.put("groupId", SessionUpdateHelper.mappedIdSql("groups", "groupId"));
         overrides.put("tvgId", stalkerDotIdSql("tvgId"));
         // Without keepProgress, every progress and watched column, and the season and episode
         // numbers, are copied as 0.
         if (!settings.keepProgress) {
            overrides.putAll(
               SessionUpdateHelper.mapOf(
                  "film_progress",
                  "0",
                  "is_watched",
                  "0",
                  "episodeProgress",
                  "0",
                  "isWatched",
                  "0",
                  "saisonN",
                  "0",
                  "episodeN",
                  "0"
               )
            );
         }

         if (!settings.keepFavorites) {
            overrides.put("isFavorite", "0");
         }

         if (!settings.keepCustomizations) {
            overrides.putAll(SessionUpdateHelper.mapOf("customName", "''", "isHidden", "0", "displayOrder", "s.originalOrder", "group_order", "0"));
         }

         ((SessionUpdateHelper)this.database).copyRows(table, null, this.sourceFilter(), new Object[0], overrides);
      }

      LinkedHashMap episodeOverrides = this.baseOverrides();
      // The episode id carries the playlist id in colon form, so the copy gets an id that points
      // at the new playlist.
      episodeOverrides.put("id", stalkerColonIdSql("id"));
      if (!settings.keepProgress) {
         episodeOverrides.putAll(SessionUpdateHelper.mapOf("episodeProgress", "0", "isWatched", "0"));
      }

      ((SessionUpdateHelper)this.database).copyRows("episodes", null, this.sourceFilter(), new Object[0], episodeOverrides);
      LinkedHashMap refOverrides = this.baseOverrides();
      // Only EPISODE references use the colon-form id; every other contentType keeps its contentId
      // as it is.
      refOverrides.put("contentId", "CASE WHEN s.contentType = 'EPISODE' THEN " + stalkerColonIdSql("contentId") + " ELSE s.contentId END");
      ((SessionUpdateHelper)this.database).copyRows("stalker_stream_refs", null, "s.playlistId IN (SELECT sourceId FROM clone_playlists)", new Object[0], refOverrides);
      tables = new String[]{"films", "series", "chaines_tv", "episodes"};

      for (int index = 0; index < 4; index++) {
         String table = tables[index];
         // Episodes store their stream under directSource, while the other tables use urlStream.
         String column = table.equals("episodes") ? "directSource" : "urlStream";
         SessionUpdateHelper helper = (SessionUpdateHelper)this.database;
         // The query reads rows of the target user, so this pass changes only the copies made
         // above and never the source rows.
         long targetUserId = this.userId;
         SupportSQLiteDatabase connection = (SupportSQLiteDatabase)helper.first;
         String query = "SELECT id, playlistId, " + column + " FROM " + table + " WHERE userId = ? AND " + column + " LIKE 'stalker:%'";

         try (Cursor cursor = connection.query(query, new Object[]{targetUserId})) {
            while (cursor.moveToNext()) {
               // checkState is called once per row, so a long rewrite can be interrupted between
               // rows.
               helper.checkState();
               long playlistId = cursor.getLong(1);
               SupportSQLiteDatabase writer = (SupportSQLiteDatabase)helper.first;
               String update = "UPDATE " + table + " SET " + column + " = ? WHERE id = ? AND userId = ? AND playlistId = ?";
               // The new value comes from repointStalkerValue using the row's playlist id. The
               // WHERE clause also matches userId and playlistId, because copied ids may equal the
               // source ids.
               writer.execSQL(update, new Object[]{android.support.v4.media.session.h_2.repointStalkerValue(playlistId, cursor.getString(2)), cursor.getString(0), targetUserId, playlistId});
            }
         }
      }
   }

   /**
    * EPG sources are copied one at a time, so each new id can be recorded in clone_sources before
    * the tables that refer to sources are copied.
    */
   public void cloneEpgData() {
      SessionUpdateHelper helper = (SessionUpdateHelper)this.database;
      CloneSettings settings = (CloneSettings)this.ratingViews;
      // The lookup uses the source user's id from the settings; the copies are written for
      // this.userId.
      ArrayList sourceIds = helper.queryIds(
         "SELECT sourceId FROM playlist_epg_source WHERE userId = ? AND playlistId IN (SELECT sourceId FROM clone_playlists)",
         new Object[]{settings.userId}
      );
      int count = sourceIds.size();

      for (int index = 0; index < count; index++) {
         Long sourceId = (Long)sourceIds.get(index);
         long oldId = sourceId;
         // copyRows returns the new value of the key column, here sourceId, which becomes the
         // mapping target.
         long newId = ((SessionUpdateHelper)this.database)
            .copyRows("playlist_epg_source", "sourceId", "s.sourceId = ?", new Object[]{sourceId}, this.baseOverrides());
         ((SessionUpdateHelper)this.database).recordMapping(oldId, newId, "sources");
      }

      ((SupportSQLiteDatabase)helper.first)
         .execSQL(
            "UPDATE chaines_tv SET logoSourceMode = COALESCE((SELECT 'epg_source:' || targetId FROM clone_sources WHERE sourceId = CAST(substr(chaines_tv.logoSourceMode, 12) AS INTEGER)), 'inherit') WHERE userId = ? AND logoSourceMode LIKE 'epg_source:%' AND playlistId IN (SELECT targetId FROM clone_playlists)",
            new Object[]{this.userId}
         );
      // This override map is used for both the manual channel map and the logo table.
      LinkedHashMap sourceOverrides = this.baseOverrides();
      sourceOverrides.put("sourceId", SessionUpdateHelper.mappedIdSql("sources", "sourceId"));
      ((SessionUpdateHelper)this.database).copyRows("epg_manual_channel_map", "mapId", this.sourceFilter(), new Object[0], sourceOverrides);
      // the logo table only exists on newer schemas
      if (helper.queryCount("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = 'epg_source_logo'") > 0L) {
         ((SessionUpdateHelper)this.database).copyRows("epg_source_logo", null, this.sourceFilter(), new Object[0], sourceOverrides);
      }

      LinkedHashMap preferredOverrides = this.baseOverrides();
      preferredOverrides.put("preferredSourceId", SessionUpdateHelper.mappedIdSql("sources", "preferredSourceId"));
      ((SessionUpdateHelper)this.database).copyRows("epg_channel_source_override", "overrideId", this.sourceFilter(), new Object[0], preferredOverrides);
      LinkedHashMap tvgOverrides = this.baseOverrides();
      tvgOverrides.put("tvgId", stalkerDotIdSql("tvgId"));
      ((SessionUpdateHelper)this.database).copyRows("channel_tvg_id_override", null, this.sourceFilter(), new Object[0], tvgOverrides);
      if (settings.includeEpg) {
         LinkedHashMap epgOverrides = this.baseOverrides();
         epgOverrides.put("channel", stalkerDotIdSql("channel"));
         // A NULL or 0 sourceId has no mapping, so it is kept as it is instead of being looked up.
         epgOverrides.put("sourceId", "CASE WHEN COALESCE(s.sourceId, 0) = 0 THEN s.sourceId ELSE " + SessionUpdateHelper.mappedIdSql("sources", "sourceId") + " END");
         ((SessionUpdateHelper)this.database).copyRows("epg", "id", "s.playlistId IN (SELECT sourceId FROM clone_playlists)", new Object[0], epgOverrides);
      }
   }

   /**
    * Copies the groups of the cloned playlists plus the source user's custom groups that apply to
    * all playlists, recording each new id in clone_groups and in the extra map.
    */
   public void cloneGroups() {
      CloneSettings settings = (CloneSettings)this.ratingViews;
      StringBuilder filter = new StringBuilder(
         "(playlistId IN (SELECT sourceId FROM clone_playlists) OR (isCustom = 1 AND isAllPlaylists = 1 AND playlistId IN (SELECT playlistId FROM playlists WHERE userOwnerId = "
      );
      filter.append(settings.userId);
      filter.append(")))");
      String baseFilter = filter.toString();
      boolean keepCustomizations = settings.keepCustomizations;
      String groupFilter = baseFilter;
      // Without keepCustomizations, a custom group is copied only if group_locks has a locked row
      // for it and the source user.
      if (!keepCustomizations) {
         StringBuilder lockedFilter = ActionCodes.builderOf(baseFilter, " AND (isCustom = 0 OR EXISTS (SELECT 1 FROM group_locks l WHERE l.groupId = groups.id AND l.userId = ");
         lockedFilter.append(settings.userId);
         lockedFilter.append(" AND l.isLocked = 1))");
         groupFilter = lockedFilter.toString();
      }

      // Groups of cloned playlists come first, then non-custom groups before custom ones, and id
      // breaks ties, so the copies are made in a fixed order.
      Iterator groupIds = ((SessionUpdateHelper)this.database)
         .queryIds(
            "SELECT id FROM groups WHERE "
               + groupFilter
               + " ORDER BY CASE WHEN playlistId IN (SELECT sourceId FROM clone_playlists) THEN 0 ELSE 1 END, isCustom, id"
         )
         .iterator();

      while (groupIds.hasNext()) {
         Long groupId = (Long)groupIds.next();
         long oldId = groupId;
         // A group whose playlist was not cloned, such as an all-playlists custom group, is placed
         // under the first cloned playlist; with no cloned playlist, iterator().next() throws
         // NoSuchElementException.
         LinkedHashMap overrides = SessionUpdateHelper.mapOf(
            "userId",
            Long.toString(this.userId),
            "playlistId",
            "COALESCE(" + SessionUpdateHelper.mappedIdSql("playlists", "playlistId") + "," + ((LinkedHashMap)this.handler).values().iterator().next() + ")",
            "syncUuid",
            "NULL",
            "syncUpdatedAt",
            "0"
         );
         // Without keepCustomizations, the copied group gets a NULL custom name, display order 0,
         // visible set to 1 and an empty accent color.
         if (!keepCustomizations) {
            overrides.putAll(SessionUpdateHelper.mapOf("customName", "NULL", "displayOrder", "0", "isVisible", "1", "accentColor", "''"));
         }

         // a custom group that already exists in the target playlist gets a unique name
         StringBuilder conflict = new StringBuilder("s.isCustom = 1 AND EXISTS (SELECT 1 FROM groups g WHERE g.playlistId = ");
         // The conflict check uses the same playlist expression as the playlistId override, so it
         // looks at the group's own target playlist.
         conflict.append((String)overrides.get("playlistId"));
         conflict.append(" AND g.originalName = s.originalName AND g.type = s.type)");
         String conflictCondition = conflict.toString();
         StringBuilder originalName = new StringBuilder("CASE WHEN ");
         originalName.append(conflictCondition);
         originalName.append(" THEN 'clone:");
         // A new random UUID is used for each group, so two conflicting groups never get the same
         // replacement name.
         originalName.append(UUID.randomUUID());
         originalName.append("' ELSE s.originalName END");
         overrides.put("originalName", originalName.toString());
         // When the name conflicts, the visible name is kept as the old custom name or, if that is
         // empty, the old original name, so the renamed group still shows its old name.
         overrides.put(
            "customName",
            new StringBuilder("CASE WHEN ")
               .append(conflictCondition)
               .append(" THEN COALESCE(NULLIF(s.customName, ''), s.originalName) ELSE ")
               .append(keepCustomizations ? "s.customName" : "NULL")
               .append(" END")
               .toString()
         );
         // Copies a single group row and returns its new id, which is stored in both the
         // clone_groups table and the extra map.
         long newId = ((SessionUpdateHelper)this.database).copyRows("groups", "id", "s.id = ?", new Object[]{groupId}, overrides);
         ((SessionUpdateHelper)this.database).recordMapping(oldId, newId, "groups");
         ((LinkedHashMap)this.extra).put(groupId, newId);
      }
   }

   /**
    * Creates the clone_* tables, then copies each selected playlist for the target user and
    * records the old-to-new id pairs that later steps use.
    */
   public void clonePlaylists() {
      SessionUpdateHelper helper = (SessionUpdateHelper)this.database;
      helper.createCloneTable("playlists");
      helper.createCloneTable("groups");
      helper.createCloneTable("sources");
      CloneSettings settings = (CloneSettings)this.ratingViews;
      List playlistIds = settings.playlistIds;
      long ownerId = settings.userId;
      Iterator iterator = playlistIds.iterator();

      while (iterator.hasNext()) {
         Long playlistId = (Long)iterator.next();
         long oldId = playlistId;
         // The playlist must exist and belong to the source user exactly once; otherwise
         // throwIllegalStateMessage is called with "Source playlist unavailable" and the method
         // returns.
         if (helper.queryCount("SELECT COUNT(*) FROM playlists WHERE playlistId = ? AND userOwnerId = ?", new Object[]{playlistId, ownerId}) != 1L) {
            com.google.protobuf.ThrowHelper.throwIllegalStateMessage("Source playlist unavailable");
            return;
         }

         long newId = ((SessionUpdateHelper)this.database)
            .copyRows(
               "playlists",
               "playlistId",
               "s.playlistId = ? AND s.userOwnerId = ?",
               new Object[]{playlistId, ownerId},
               SessionUpdateHelper.mapOf("userOwnerId", Long.toString(this.userId), "isActive", "0")
            );
         // A returned id of 0 or less is treated as a failed copy, with the same message as above.
         if (newId <= 0L) {
            com.google.protobuf.ThrowHelper.throwIllegalStateMessage("Source playlist unavailable");
            return;
         }

         ((LinkedHashMap)this.handler).put(playlistId, newId);
         ((SessionUpdateHelper)this.database).recordMapping(oldId, newId, "playlists");
         // Rows already stored under the new id are deleted before the copy, so the copy does not
         // add to them.
         if (helper.queryCount("SELECT COUNT(*) FROM playlist_server_urls WHERE playlistId = ?", playlistId) > 0L) {
            ((SupportSQLiteDatabase)helper.first).execSQL("DELETE FROM playlist_server_urls WHERE playlistId = ?", new Object[]{newId});
            ((SessionUpdateHelper)this.database)
               .copyRows("playlist_server_urls", null, "s.playlistId = ?", new Object[]{playlistId}, SessionUpdateHelper.mapOf("playlistId", Long.toString(newId)));
         }

         ((SessionUpdateHelper)this.database).copyRows("stalker_configs", null, "s.playlistId = ?", new Object[]{playlistId}, SessionUpdateHelper.mapOf("playlistId", Long.toString(newId)));
      }
   }

   /**
    * IF EXISTS lets this run even when clonePlaylists never created the tables.
    */
   public void dropCloneTables() {
      String[] tables = new String[]{"playlists", "groups", "sources"};

      for (int index = 0; index < 3; index++) {
         String table = tables[index];
         ((SupportSQLiteDatabase)((SessionUpdateHelper)this.database).first).execSQL("DROP TABLE IF EXISTS temp.clone_" + table);
      }
   }

   /**
    * Scans the step-time map and the stage-time map for their largest accumulated values.
    */
   public void summarizeTimings() {
      LinkedHashMap stageTimes = (LinkedHashMap)this.handler;
      SystemClock.elapsedRealtime();
      LinkedHashMap stepTimes = (LinkedHashMap)this.ratingViews;
      long longestStage = 0L;
      long longestStep = 0L;

      for (Map.Entry entry : (Set<Map.Entry>)stepTimes.entrySet()) {
         if ((Long)entry.getValue() > longestStep) {
            String name = (String)entry.getKey();
            longestStep = (Long)entry.getValue();
         }
      }

      for (Map.Entry entry : (Set<Map.Entry>)stageTimes.entrySet()) {
         if ((Long)entry.getValue() > longestStage) {
            String name = (String)entry.getKey();
            longestStage = (Long)entry.getValue();
         }
      }

      Objects.toString(stepTimes);
      Objects.toString(stageTimes);
   }

   /**
    * Adds the time elapsed since startedAt to the stage's running total. Example: startedAt 1000,
    * now 1250 and a stored 100 gives 350. startedAt must be a SystemClock.elapsedRealtime value.
    */
   public void addStageTime(long startedAt, String name) {
      long elapsed = SystemClock.elapsedRealtime() - startedAt;
      LinkedHashMap stageTimes = (LinkedHashMap)this.handler;
      Long previous = (Long)stageTimes.get(name);
      if (previous != null) {
         elapsed += previous;
      }

      stageTimes.put(name, elapsed);
   }

   /**
    * Works like addStageTime, but for the step-time map.
    */
   public void addStepTime(long startedAt, String name) {
      LinkedHashMap stepTimes = (LinkedHashMap)this.ratingViews;
      long elapsed = SystemClock.elapsedRealtime() - startedAt;
      Long previous = (Long)stepTimes.get(name);
      if (previous != null) {
         elapsed += previous;
      }

      stepTimes.put(name, elapsed);
   }

   /**
    * index follows the logo order set in the constructor, from 0 to 3. A null rating hides that
    * row, and the container is then shown only if at least one row is visible.
    */
   public void showRating(int index, HostPort rating) {
      ViewGroup container = (ViewGroup)this.database;
      View[] views = (View[])this.ratingViews;
      View view = views[index];
      view.setVisibility(rating == null ? View.GONE : View.VISIBLE);
      if (rating != null) {
         // The score is read from the port field and the text shown from the host field.
         int score = rating.port;
         ((TextView)view.findViewById(R.id.myWaveRatingValue)).setText(rating.host);
         CircularProgressIndicator gauge = (CircularProgressIndicator)view.findViewById(R.id.myWaveRatingGauge);
         int color;
         // Example: a score of 85 is excellent, 72 is good, 50 is ok and 49 is bad.
         if (score >= 85) {
            color = R.color.rating_excellent;
         } else if (score >= 70) {
            color = R.color.rating_good;
         } else if (score >= 50) {
            color = R.color.rating_ok;
         } else {
            color = R.color.rating_bad;
         }

         gauge.setTrackColor(ThemeHelper.resolveColorResource(R.color.rating_track, container.getContext()));
         gauge.setIndicatorColor(ThemeHelper.resolveColorResource(color, container.getContext()));
         gauge.setProgress(score);
      }

      // All four rows are checked, not just this one, so hiding the last visible row also hides
      // the container.
      boolean anyVisible = false;
      for (View ratingView : views) {
         anyVisible |= ratingView.getVisibility() == View.VISIBLE;
      }

      container.setVisibility(anyVisible ? View.VISIBLE : View.GONE);
   }

   /**
    * Returns a fresh map on each call, so callers can add entries without affecting each other:
    * the target user id and the mapped playlist id.
    */
   public LinkedHashMap baseOverrides() {
      return SessionUpdateHelper.mapOf("userId", Long.toString(this.userId), "playlistId", SessionUpdateHelper.mappedIdSql("playlists", "playlistId"));
   }

   /**
    * Selects source rows that belong to the source user and to one of the cloned playlists; the
    * user id is pasted into the SQL as a number.
    */
   public String sourceFilter() {
      return "s.userId = " + ((CloneSettings)this.ratingViews).userId + " AND s.playlistId IN (SELECT sourceId FROM clone_playlists)";
   }
}
