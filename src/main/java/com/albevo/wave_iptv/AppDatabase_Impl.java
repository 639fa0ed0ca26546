/*
 * Implements a Room database that tracks 53 SQLite tables and hands out DAO objects for them.
 * createInvalidationTracker registers the table names Room watches for change notifications, and
 * clearAllTables empties the same names in one transaction, then checkpoints the write-ahead log
 * and compacts the file. createOpenHelper passes Room's open callback, built around an
 * OpenHelperDelegate over this database, to the factory from the configuration. The migration
 * methods report no auto-migrations, and the type-converter method gives each listed DAO interface
 * an empty converter list. Each DAO accessor pairs a volatile field with double-checked locking on
 * this object; several accessors reuse one implementation class and differ only in the integer
 * passed to its constructor.
 */
package com.albevo.wave_iptv;

import app.database.dao.UserProgressDaoImpl;

import app.tasks.PlaylistDao_Impl;

import app.database.dao2.CombinedDao;

import app.database.dao2.RevisionInsertAdapter;

import com.albevo.wave_iptv.dao.EpgChannelSourceOverrideDao_Impl;
import com.albevo.wave_iptv.dao.ChaineFavoriteDao;
import com.albevo.wave_iptv.dao.ChannelTvgIdOverrideDao;
import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.dao.ContinueWatchingDao;
import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.dao.DeviceInfoDao;
import com.albevo.wave_iptv.dao.EpgChannelSourceOverrideDao;
import com.albevo.wave_iptv.dao.EpgManualChannelMapDao;
import com.albevo.wave_iptv.dao.EpisodeProgressDao;
import com.albevo.wave_iptv.dao.FilmProgressDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupLockDao;
import com.albevo.wave_iptv.dao.GroupMenuDao;
import com.albevo.wave_iptv.dao.GroupSyncDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.dao.MovieFavoriteDao;
import com.albevo.wave_iptv.dao.ParentalCodeDao;
import com.albevo.wave_iptv.dao.SyncJobDao;
import com.albevo.wave_iptv.dao.SyncJobDao_Impl;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.PlaylistEpgSourceDao;
import com.albevo.wave_iptv.dao.PlaylistServerUrlDao;
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao;
import com.albevo.wave_iptv.dao.RecordingDao;
import com.albevo.wave_iptv.dao.ReminderDao;
import com.albevo.wave_iptv.dao.SearchQueryDao;
import com.albevo.wave_iptv.dao.SerieFavoriteDao;
import com.albevo.wave_iptv.dao.SerieProgressDao;
import com.albevo.wave_iptv.dao.SettingsDao;
import com.albevo.wave_iptv.dao.SportsApiCacheDao;
import com.albevo.wave_iptv.dao.SportsChannelMappingDao;
import com.albevo.wave_iptv.dao.SportsFollowDao;
import com.albevo.wave_iptv.dao.StalkerConfigDao;
import com.albevo.wave_iptv.dao.StalkerStreamRefDao;
import com.albevo.wave_iptv.dao.TraktActionQueueDao;
import com.albevo.wave_iptv.dao.TraktLocalBindingDao;
import com.albevo.wave_iptv.dao.TraktSectionSnapshotDao;
import com.albevo.wave_iptv.dao.UpdateReportDao;
import com.albevo.wave_iptv.dao.ChannelIdDao;
import com.albevo.wave_iptv.dao.ChannelIdDao_Impl;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.dao.UserStatDao;
import com.albevo.wave_iptv.dao.WatchHistoryDao;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaDao;
import com.albevo.wave_iptv.simkl.persistence.SimklDao;

import wave.epg.EpgRoomDao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.groupmenu2.GroupMenuPrivaViaDaoImpl;

import app.epg3.SqlStatementProvider;
import app.epg3.ChaineTVDaoImpl;
import app.epg3.OpenHelperDelegate;

import app.dao.AppDaoImpl;

import app.core.SyncDaoImpl;

import app.database.adapters.ChaineFavoriteDaoImpl;
import app.database.adapters.ContentHashDaoImpl;
import app.database.adapters.UpdateReportDaoImpl;
import app.database.adapters.WatchHistoryDaoImpl;

import app.film.FilmDaoImpl;

import app.history.ChannelSyncManager;

import app.sync3.SyncManager;

import account.EpisodeActionDaoImpl;

import reminder.MdbListSyncManager;

/**
 * Each DAO accessor below builds its instance on the first call and returns that same instance for
 * the life of this object. Every accessor locks on this object, so first calls to different
 * accessors also wait on one another. Warnings are suppressed because getAutoMigrations, getRequiredAutoMigrationSpecs and
 * getRequiredTypeConverters return a raw
 * List, Set and Map.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each of these public volatile fields starts as null and is filled by its accessor while
  // holding the lock. Because the field is volatile, the accessor's unlocked null check sees a
  // fully built object. A non-null value placed here by other code is returned as it is.
  // UserProgressDaoImpl also backs _filmProgressDao, _episodeProgressDao, _parentalCodeDao and
  // _playlistEpgSourceDao, each as a separate instance.
  public volatile UserProgressDaoImpl _userDao;

  public volatile PlaylistDao_Impl _playlistDao;

  // This is app.database.adapters.AppDaoImpl, a different class from the imported
  // app.dao.AppDaoImpl used by _movieFavoriteDao and five other fields. Each field's class must
  // implement the interface its accessor returns, so the two classes cannot be swapped.
  public volatile app.database.adapters.AppDaoImpl _playlistServerUrlDao;

  public volatile CombinedDao _groupDao;

  public volatile AppDaoImpl _movieFavoriteDao;

  public volatile AppDaoImpl _serieFavoriteDao;

  public volatile ChaineFavoriteDaoImpl _chaineFavoriteDao;

  public volatile AppDaoImpl _serieProgressDao;

  public volatile UserProgressDaoImpl _filmProgressDao;

  public volatile UserProgressDaoImpl _episodeProgressDao;

  public volatile WatchHistoryDaoImpl _watchHistoryDao;

  public volatile UserProgressDaoImpl _parentalCodeDao;

  public volatile SyncDaoImpl _groupVisibilityDao;

  // EpgRoomDao is returned as GroupLockDao here, and as EPGDao and ContinueWatchingDao by epgDao()
  // and continueWatchingDao(). The class must therefore implement all three interfaces, and each
  // accessor keeps its own instance.
  public volatile EpgRoomDao _groupLockDao;

  public volatile AppDaoImpl _recordingDao;

  public volatile ContentHashDaoImpl _contentHashDao;

  // EpisodeActionDaoImpl is returned as CustomGroupEntryDao, EpisodeDao and TraktActionQueueDao,
  // with constructor arguments 4, 3 and 5.
  public volatile EpisodeActionDaoImpl _customGroupEntryDao;

  public volatile FilmDaoImpl _groupSyncDao;

  public volatile CombinedDao _playlistSyncMappingDao;

  public volatile UserProgressDaoImpl _playlistEpgSourceDao;

  // SyncManager serves EpgManualChannelMapDao, SerieDao and TraktSectionSnapshotDao through three
  // separate instances, built with 5, 4 and 6.
  public volatile SyncManager _epgManualChannelMapDao;

  public volatile EpgChannelSourceOverrideDao_Impl _epgChannelSourceOverrideDao;

  // channelTvgIdOverrideDao() fills this object's holder and store fields by assignment instead of
  // through a constructor argument.
  public volatile ChannelSyncManager _channelTvgIdOverrideDao;

  public volatile MdbListSyncManager _reminderDao;

  public volatile EpgRoomDao _continueWatchingDao;

  public volatile UpdateReportDaoImpl _updateReportDao;

  // Unlike the other fields, this one has an interface type. getChannelIdDao() stores a
  // ChannelIdDao_Impl in it.
  public volatile ChannelIdDao _channelIdDao;

  public volatile app.database.adapters.AppDaoImpl _sportsFollowDao;

  public volatile app.database.adapters.AppDaoImpl _sportsApiCacheDao;

  public volatile AppDaoImpl _stalkerConfigDao;

  public volatile app.database.adapters.AppDaoImpl _stalkerStreamRefDao;

  // GroupMenuPrivaViaDaoImpl also backs _privaViaDao. groupMenuDao() and privaViaDao() each build
  // their own instance.
  public volatile GroupMenuPrivaViaDaoImpl _groupMenuDao;

  public volatile FilmDaoImpl _filmDao;

  public volatile EpisodeActionDaoImpl _episodeDao;

  public volatile SyncManager _serieDao;

  public volatile ChaineTVDaoImpl _chaineTVDao;

  public volatile EpgRoomDao _ePGDao;

  public volatile EpisodeActionDaoImpl _traktActionQueueDao;

  public volatile AppDaoImpl _traktLocalBindingDao;

  public volatile SyncManager _traktSectionSnapshotDao;

  public volatile GroupMenuPrivaViaDaoImpl _privaViaDao;

  // CombinedDao also backs _groupDao and _playlistSyncMappingDao, built with 1 and 2. simklDao()
  // uses the constructor that takes no integer.
  public volatile CombinedDao _simklDao;

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty, so no shadow-table mapping and no view-to-table mapping is registered.
    // Change notifications come only from the table names passed below.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These 53 names are the same tables, in the same order, that clearAllTables() empties. A new table must be
    // added both here and to the DELETE list, or one of the two will leave it out.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "films", "series", "chaines_tv", "epg", "episodes", "users", "playlists", "playlist_server_urls", "groups", "movie_favorites", "serie_favorites", "chaine_favorites", "film_progress", "serie_progress", "episode_progress", "device_info", "watch_history", "search_queries", "settings", "parental_codes", "group_visibility", "group_locks", "continue_watching", "reminders", "recordings", "user_stats", "content_hashes", "custom_group_entries", "group_sync_states", "group_sync_tombstones", "playlist_sync_mapping", "playlist_epg_source", "epg_manual_channel_map", "epg_channel_source_override", "channel_tvg_id_override", "trakt_action_queue", "trakt_local_bindings", "trakt_section_snapshots", "privavia_snapshots", "privavia_outbox", "privavia_bindings", "simkl_records", "simkl_actions", "update_report_runs", "update_report_contents", "update_report_items", "sports_follows", "sports_api_cache", "sports_channel_mappings", "stalker_configs", "stalker_stream_refs", "group_menu_summaries", "group_menu_revisions");
  }

  @Override
  public void clearAllTables() {
    // Room throws here when called on the main thread, unless the builder allowed main-thread
    // queries. A wipe started from UI code has to run on a background thread.
    super.assertNotMainThread();
    // The same writable handle is used after the transaction ends, for the checkpoint and VACUUM
    // in the finally block.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // None of these DELETE statements has a WHERE clause, so each removes every row, and a table
      // that is already empty is left as it is. The list must cover every name passed in createInvalidationTracker().
      _db.execSQL("DELETE FROM `films`");
      _db.execSQL("DELETE FROM `series`");
      _db.execSQL("DELETE FROM `chaines_tv`");
      _db.execSQL("DELETE FROM `epg`");
      _db.execSQL("DELETE FROM `episodes`");
      _db.execSQL("DELETE FROM `users`");
      _db.execSQL("DELETE FROM `playlists`");
      _db.execSQL("DELETE FROM `playlist_server_urls`");
      _db.execSQL("DELETE FROM `groups`");
      _db.execSQL("DELETE FROM `movie_favorites`");
      _db.execSQL("DELETE FROM `serie_favorites`");
      _db.execSQL("DELETE FROM `chaine_favorites`");
      _db.execSQL("DELETE FROM `film_progress`");
      _db.execSQL("DELETE FROM `serie_progress`");
      _db.execSQL("DELETE FROM `episode_progress`");
      _db.execSQL("DELETE FROM `device_info`");
      _db.execSQL("DELETE FROM `watch_history`");
      _db.execSQL("DELETE FROM `search_queries`");
      _db.execSQL("DELETE FROM `settings`");
      _db.execSQL("DELETE FROM `parental_codes`");
      _db.execSQL("DELETE FROM `group_visibility`");
      _db.execSQL("DELETE FROM `group_locks`");
      _db.execSQL("DELETE FROM `continue_watching`");
      _db.execSQL("DELETE FROM `reminders`");
      _db.execSQL("DELETE FROM `recordings`");
      _db.execSQL("DELETE FROM `user_stats`");
      _db.execSQL("DELETE FROM `content_hashes`");
      _db.execSQL("DELETE FROM `custom_group_entries`");
      _db.execSQL("DELETE FROM `group_sync_states`");
      _db.execSQL("DELETE FROM `group_sync_tombstones`");
      _db.execSQL("DELETE FROM `playlist_sync_mapping`");
      _db.execSQL("DELETE FROM `playlist_epg_source`");
      _db.execSQL("DELETE FROM `epg_manual_channel_map`");
      _db.execSQL("DELETE FROM `epg_channel_source_override`");
      _db.execSQL("DELETE FROM `channel_tvg_id_override`");
      _db.execSQL("DELETE FROM `trakt_action_queue`");
      _db.execSQL("DELETE FROM `trakt_local_bindings`");
      _db.execSQL("DELETE FROM `trakt_section_snapshots`");
      _db.execSQL("DELETE FROM `privavia_snapshots`");
      _db.execSQL("DELETE FROM `privavia_outbox`");
      _db.execSQL("DELETE FROM `privavia_bindings`");
      _db.execSQL("DELETE FROM `simkl_records`");
      _db.execSQL("DELETE FROM `simkl_actions`");
      _db.execSQL("DELETE FROM `update_report_runs`");
      _db.execSQL("DELETE FROM `update_report_contents`");
      _db.execSQL("DELETE FROM `update_report_items`");
      _db.execSQL("DELETE FROM `sports_follows`");
      _db.execSQL("DELETE FROM `sports_api_cache`");
      _db.execSQL("DELETE FROM `sports_channel_mappings`");
      _db.execSQL("DELETE FROM `stalker_configs`");
      _db.execSQL("DELETE FROM `stalker_stream_refs`");
      _db.execSQL("DELETE FROM `group_menu_summaries`");
      _db.execSQL("DELETE FROM `group_menu_revisions`");
      // If this call is not reached, endTransaction() rolls everything back. The wipe is therefore
      // all or nothing: either all 53 DELETE statements take effect or none do.
      super.setTransactionSuccessful();
    } finally {
      // Because this is a finally block, endTransaction() runs even when beginTransaction() or any DELETE
      // throws, and the
      // checkpoint and VACUUM below are attempted in that case too.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside an open transaction, and here it runs only when inTransaction() is false.
      // DELETE frees pages without shrinking the file, so the file keeps its old size until VACUUM
      // rebuilds it.
      if (!_db.inTransaction()) {
        // If the caller already held an outer transaction, the endTransaction() above closes only
        // the nested level. inTransaction() then stays true, and the compaction is skipped for
        // that call.
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List getAutoMigrations(final Map autoMigrationSpecs) {
    // The autoMigrationSpecs argument is not read. A new empty list is returned on every call, so
    // Room runs no generated auto-migration for this database.
    final List _autoMigrations = new ArrayList();
    return _autoMigrations;
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    // An empty set means the builder does not need to supply any AutoMigrationSpec instance.
    final Set _autoMigrationSpecsSet = new HashSet();
    return _autoMigrationSpecsSet;
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // RoomOpenHelper gets the delegate that creates and validates the schema, plus two fixed hash
    // strings. Room compares these with the values stored in the database file when it opens it,
    // and a mismatch makes it throw. The strings must change only together with the schema the
    // delegate describes.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new OpenHelperDelegate(this), "d84404e4b310cdfb264d70f05f5b4da1", "579564ad8017088eda847909f5dcca55");
    // The name and context come from config unchanged. A null config.name makes the helper open an
    // in-memory database instead of a file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(config.context, config.name, _openCallback, false, false);
    // The factory chosen in the builder decides which helper implementation is created. The
    // callback above runs through whichever helper it returns.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public Map getRequiredTypeConverters() {
    // Each DAO interface is mapped to an empty list, so the builder does not have to provide a
    // type-converter object for any of them. A DAO added to this database needs its own entry
    // here.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(FilmDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SerieDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ChaineTVDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(EPGDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(EpisodeDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(UserDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(PlaylistDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(PlaylistServerUrlDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(GroupDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(MovieFavoriteDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SerieFavoriteDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ChaineFavoriteDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(FilmProgressDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SerieProgressDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(EpisodeProgressDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(DeviceInfoDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(WatchHistoryDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SearchQueryDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SettingsDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ParentalCodeDao.class, Collections.<Class<?>>emptyList());
    // SyncJobDao is listed among the others, and syncJobDao() at the end of the class backs it
    // with SyncJobDao_Impl.
    _typeConvertersMap.put(SyncJobDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(GroupVisibilityDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(GroupLockDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ContinueWatchingDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ReminderDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(RecordingDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(UserStatDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ContentHashDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(CustomGroupEntryDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(GroupSyncDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(PlaylistSyncMappingDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(PlaylistEpgSourceDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(EpgManualChannelMapDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(EpgChannelSourceOverrideDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ChannelTvgIdOverrideDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(TraktSectionSnapshotDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(TraktActionQueueDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(TraktLocalBindingDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(PrivaViaDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SimklDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(UpdateReportDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ChannelIdDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SportsFollowDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SportsApiCacheDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SportsChannelMappingDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(StalkerConfigDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(StalkerStreamRefDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(GroupMenuDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public FilmDao filmDao() {
    // Fast path: once the field is set, this volatile read returns the instance without taking the
    // lock.
    if (_filmDao != null) {
      return _filmDao;
    } else {
      // Two threads can both see null above. The lock and the second null check make sure only the
      // first one constructs the DAO, and the other returns that same object.
      synchronized(this) {
        if(_filmDao == null) {
          // FilmDaoImpl also backs groupSyncDao(), with argument 3. The two accessors hold
          // separate instances.
          _filmDao = new FilmDaoImpl(this, 1);
        }
        return _filmDao;
      }
    }
  }

  @Override
  public SerieDao serieDao() {
    if (_serieDao != null) {
      return _serieDao;
    } else {
      synchronized(this) {
        if(_serieDao == null) {
          // Built with 4; the other SyncManager accessors pass 5 and 6.
          _serieDao = new SyncManager(this, 4);
        }
        return _serieDao;
      }
    }
  }

  @Override
  public ChaineTVDao chaineTvDao() {
    if (_chaineTVDao != null) {
      return _chaineTVDao;
    } else {
      synchronized(this) {
        if(_chaineTVDao == null) {
          // ChaineTVDaoImpl is constructed only in this accessor, from the database alone.
          _chaineTVDao = new ChaineTVDaoImpl(this);
        }
        return _chaineTVDao;
      }
    }
  }

  @Override
  public EPGDao epgDao() {
    if (_ePGDao != null) {
      return _ePGDao;
    } else {
      synchronized(this) {
        if(_ePGDao == null) {
          // Built with 14. groupLockDao() and continueWatchingDao() construct the same class with
          // 29 and 28.
          _ePGDao = new EpgRoomDao(this, 14);
        }
        return _ePGDao;
      }
    }
  }

  @Override
  public EpisodeDao episodeDao() {
    if (_episodeDao != null) {
      return _episodeDao;
    } else {
      synchronized(this) {
        if(_episodeDao == null) {
          // Built with 3; customGroupEntryDao() and traktActionQueueDao() pass 4 and 5 to the same
          // class.
          _episodeDao = new EpisodeActionDaoImpl(this, 3);
        }
        return _episodeDao;
      }
    }
  }

  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          // Built with 10. The other UserProgressDaoImpl accessors pass 7, 6, 9 or no integer at
          // all.
          _userDao = new UserProgressDaoImpl(this, 10);
        }
        return _userDao;
      }
    }
  }

  @Override
  public PlaylistDao playlistDao() {
    if (_playlistDao != null) {
      return _playlistDao;
    } else {
      synchronized(this) {
        if(_playlistDao == null) {
          // PlaylistDao_Impl comes from another package, but it is returned as this package's
          // PlaylistDao, so it must implement that interface.
          _playlistDao = new PlaylistDao_Impl(this);
        }
        return _playlistDao;
      }
    }
  }

  @Override
  public PlaylistServerUrlDao playlistServerUrlDao() {
    if (_playlistServerUrlDao != null) {
      return _playlistServerUrlDao;
    } else {
      synchronized(this) {
        if(_playlistServerUrlDao == null) {
          // Built with 0, using the adapters-package AppDaoImpl. The sports and stalker-stream
          // accessors pass 2, 1 and 3 to the same class.
          _playlistServerUrlDao = new app.database.adapters.AppDaoImpl(this, 0);
        }
        return _playlistServerUrlDao;
      }
    }
  }

  @Override
  public GroupDao groupDao() {
    if (_groupDao != null) {
      return _groupDao;
    } else {
      synchronized(this) {
        if(_groupDao == null) {
          // Built with 1; playlistSyncMappingDao() passes 2 to the same class.
          _groupDao = new CombinedDao(this, 1);
        }
        return _groupDao;
      }
    }
  }

  @Override
  public MovieFavoriteDao movieFavoriteDao() {
    if (_movieFavoriteDao != null) {
      return _movieFavoriteDao;
    } else {
      synchronized(this) {
        if(_movieFavoriteDao == null) {
          // Built with 1, using the app.dao AppDaoImpl. The same number is passed to the
          // adapters-package class in sportsApiCacheDao(), but the two classes are unrelated.
          _movieFavoriteDao = new AppDaoImpl(this, 1);
        }
        return _movieFavoriteDao;
      }
    }
  }

  @Override
  public SerieFavoriteDao serieFavoriteDao() {
    if (_serieFavoriteDao != null) {
      return _serieFavoriteDao;
    } else {
      synchronized(this) {
        if(_serieFavoriteDao == null) {
          // Built with 3, using the app.dao AppDaoImpl, so that class must also implement
          // SerieFavoriteDao.
          _serieFavoriteDao = new AppDaoImpl(this, 3);
        }
        return _serieFavoriteDao;
      }
    }
  }

  @Override
  public ChaineFavoriteDao chaineFavoriteDao() {
    if (_chaineFavoriteDao != null) {
      return _chaineFavoriteDao;
    } else {
      synchronized(this) {
        if(_chaineFavoriteDao == null) {
          // ChaineFavoriteDaoImpl takes only the database and serves this accessor alone.
          _chaineFavoriteDao = new ChaineFavoriteDaoImpl(this);
        }
        return _chaineFavoriteDao;
      }
    }
  }

  @Override
  public SerieProgressDao serieProgressDao() {
    if (_serieProgressDao != null) {
      return _serieProgressDao;
    } else {
      synchronized(this) {
        if(_serieProgressDao == null) {
          // Built with 4. Together with 1, 3, 2, 5 and 6 in the other accessors,
          // app.dao.AppDaoImpl backs six DAO interfaces.
          _serieProgressDao = new AppDaoImpl(this, 4);
        }
        return _serieProgressDao;
      }
    }
  }

  @Override
  public FilmProgressDao filmProgressDao() {
    if (_filmProgressDao != null) {
      return _filmProgressDao;
    } else {
      synchronized(this) {
        if(_filmProgressDao == null) {
          // Built with 7, using the same class that userDao() builds with 10.
          _filmProgressDao = new UserProgressDaoImpl(this, 7);
        }
        return _filmProgressDao;
      }
    }
  }

  @Override
  public EpisodeProgressDao episodeProgressDao() {
    if (_episodeProgressDao != null) {
      return _episodeProgressDao;
    } else {
      synchronized(this) {
        if(_episodeProgressDao == null) {
          // Built with 6; it is a separate instance from the one filmProgressDao() holds.
          _episodeProgressDao = new UserProgressDaoImpl(this, 6);
        }
        return _episodeProgressDao;
      }
    }
  }

  @Override
  public WatchHistoryDao watchHistoryDao() {
    if (_watchHistoryDao != null) {
      return _watchHistoryDao;
    } else {
      synchronized(this) {
        if(_watchHistoryDao == null) {
          // WatchHistoryDaoImpl is built from the database alone and is used by this accessor
          // only.
          _watchHistoryDao = new WatchHistoryDaoImpl(this);
        }
        return _watchHistoryDao;
      }
    }
  }

  @Override
  public ParentalCodeDao parentalCodeDao() {
    if (_parentalCodeDao != null) {
      return _parentalCodeDao;
    } else {
      synchronized(this) {
        if(_parentalCodeDao == null) {
          // This accessor uses the single-argument UserProgressDaoImpl constructor. The other four
          // accessors that build this class pass an integer.
          _parentalCodeDao = new UserProgressDaoImpl(this);
        }
        return _parentalCodeDao;
      }
    }
  }

  @Override
  public GroupVisibilityDao groupVisibilityDao() {
    if (_groupVisibilityDao != null) {
      return _groupVisibilityDao;
    } else {
      synchronized(this) {
        if(_groupVisibilityDao == null) {
          // SyncDaoImpl is used only for GroupVisibilityDao.
          _groupVisibilityDao = new SyncDaoImpl(this);
        }
        return _groupVisibilityDao;
      }
    }
  }

  @Override
  public GroupLockDao groupLockDao() {
    if (_groupLockDao != null) {
      return _groupLockDao;
    } else {
      synchronized(this) {
        if(_groupLockDao == null) {
          // Built with 29; epgDao() and continueWatchingDao() each hold their own EpgRoomDao.
          _groupLockDao = new EpgRoomDao(this, 29);
        }
        return _groupLockDao;
      }
    }
  }

  @Override
  public RecordingDao recordingDao() {
    if (_recordingDao != null) {
      return _recordingDao;
    } else {
      synchronized(this) {
        if(_recordingDao == null) {
          // Built with 2, using the app.dao AppDaoImpl.
          _recordingDao = new AppDaoImpl(this, 2);
        }
        return _recordingDao;
      }
    }
  }

  @Override
  public ContentHashDao contentHashDao() {
    if (_contentHashDao != null) {
      return _contentHashDao;
    } else {
      synchronized(this) {
        if(_contentHashDao == null) {
          // ContentHashDaoImpl takes only the database.
          _contentHashDao = new ContentHashDaoImpl(this);
        }
        return _contentHashDao;
      }
    }
  }

  @Override
  public CustomGroupEntryDao customGroupEntryDao() {
    if (_customGroupEntryDao != null) {
      return _customGroupEntryDao;
    } else {
      synchronized(this) {
        if(_customGroupEntryDao == null) {
          // Built with 4, using the class that episodeDao() builds with 3.
          _customGroupEntryDao = new EpisodeActionDaoImpl(this, 4);
        }
        return _customGroupEntryDao;
      }
    }
  }

  @Override
  public GroupSyncDao groupSyncDao() {
    if (_groupSyncDao != null) {
      return _groupSyncDao;
    } else {
      synchronized(this) {
        if(_groupSyncDao == null) {
          // Built with 3, using the class that filmDao() builds with 1.
          _groupSyncDao = new FilmDaoImpl(this, 3);
        }
        return _groupSyncDao;
      }
    }
  }

  @Override
  public PlaylistSyncMappingDao playlistSyncMappingDao() {
    if (_playlistSyncMappingDao != null) {
      return _playlistSyncMappingDao;
    } else {
      synchronized(this) {
        if(_playlistSyncMappingDao == null) {
          // Built with 2; groupDao() builds the same class with 1.
          _playlistSyncMappingDao = new CombinedDao(this, 2);
        }
        return _playlistSyncMappingDao;
      }
    }
  }

  @Override
  public PlaylistEpgSourceDao playlistEpgSourceDao() {
    if (_playlistEpgSourceDao != null) {
      return _playlistEpgSourceDao;
    } else {
      synchronized(this) {
        if(_playlistEpgSourceDao == null) {
          // Built with 9, using the UserProgressDaoImpl class.
          _playlistEpgSourceDao = new UserProgressDaoImpl(this, 9);
        }
        return _playlistEpgSourceDao;
      }
    }
  }

  @Override
  public EpgManualChannelMapDao epgManualChannelMapDao() {
    if (_epgManualChannelMapDao != null) {
      return _epgManualChannelMapDao;
    } else {
      synchronized(this) {
        if(_epgManualChannelMapDao == null) {
          // Built with 5; serieDao() and traktSectionSnapshotDao() pass 4 and 6.
          _epgManualChannelMapDao = new SyncManager(this, 5);
        }
        return _epgManualChannelMapDao;
      }
    }
  }

  @Override
  public EpgChannelSourceOverrideDao epgChannelSourceOverrideDao() {
    if (_epgChannelSourceOverrideDao != null) {
      return _epgChannelSourceOverrideDao;
    } else {
      synchronized(this) {
        if(_epgChannelSourceOverrideDao == null) {
          // EpgChannelSourceOverrideDao_Impl takes only the database and backs this interface
          // alone.
          _epgChannelSourceOverrideDao = new EpgChannelSourceOverrideDao_Impl(this);
        }
        return _epgChannelSourceOverrideDao;
      }
    }
  }

  @Override
  public ChannelTvgIdOverrideDao channelTvgIdOverrideDao() {
    if (_channelTvgIdOverrideDao != null) {
      return _channelTvgIdOverrideDao;
    } else {
      synchronized(this) {
        if(_channelTvgIdOverrideDao == null) {
          // The manager's fields are filled in before the object is stored in the volatile field.
          // Any thread that reads a non-null _channelTvgIdOverrideDao therefore already sees
          // holder (the database) and store (the insert adapter) set. Moving the assignment to
          // _channelTvgIdOverrideDao above these lines would let another thread see a half-filled
          // manager.
          ChannelSyncManager channelSyncManager = new ChannelSyncManager();
          channelSyncManager.holder = this;
          // The insert adapter is built with 19 and bound to this database before the manager
          // becomes visible to other threads.
          channelSyncManager.store = new RevisionInsertAdapter(this, 19);
          // instance is created but not kept
          new SqlStatementProvider(this, 12);
          _channelTvgIdOverrideDao = channelSyncManager;
        }
        return _channelTvgIdOverrideDao;
      }
    }
  }

  @Override
  public ReminderDao reminderDao() {
    if (_reminderDao != null) {
      return _reminderDao;
    } else {
      synchronized(this) {
        if(_reminderDao == null) {
          // MdbListSyncManager takes only the database and is returned as ReminderDao.
          _reminderDao = new MdbListSyncManager(this);
        }
        return _reminderDao;
      }
    }
  }

  @Override
  public ContinueWatchingDao continueWatchingDao() {
    if (_continueWatchingDao != null) {
      return _continueWatchingDao;
    } else {
      synchronized(this) {
        if(_continueWatchingDao == null) {
          // Built with 28, a separate EpgRoomDao from the ones held by epgDao() and
          // groupLockDao().
          _continueWatchingDao = new EpgRoomDao(this, 28);
        }
        return _continueWatchingDao;
      }
    }
  }

  @Override
  public UpdateReportDao updateReportDao() {
    if (_updateReportDao != null) {
      return _updateReportDao;
    } else {
      synchronized(this) {
        if(_updateReportDao == null) {
          // UpdateReportDaoImpl takes only the database.
          _updateReportDao = new UpdateReportDaoImpl(this);
        }
        return _updateReportDao;
      }
    }
  }

  @Override
  public ChannelIdDao getChannelIdDao() {
    if (_channelIdDao != null) {
      return _channelIdDao;
    } else {
      synchronized(this) {
        if(_channelIdDao == null) {
          // The field has the interface type, but this accessor stores a ChannelIdDao_Impl built
          // from the database alone.
          _channelIdDao = new ChannelIdDao_Impl(this);
        }
        return _channelIdDao;
      }
    }
  }

  @Override
  public SportsFollowDao sportsFollowDao() {
    if (_sportsFollowDao != null) {
      return _sportsFollowDao;
    } else {
      synchronized(this) {
        if(_sportsFollowDao == null) {
          // Built with 2. This accessor and sportsApiCacheDao() pass this as AppDatabase, while
          // playlistServerUrlDao() and stalkerStreamRefDao() pass it without a cast.
          _sportsFollowDao = new app.database.adapters.AppDaoImpl((AppDatabase) this, 2);
        }
        return _sportsFollowDao;
      }
    }
  }

  @Override
  public SportsApiCacheDao sportsApiCacheDao() {
    if (_sportsApiCacheDao != null) {
      return _sportsApiCacheDao;
    } else {
      synchronized(this) {
        if(_sportsApiCacheDao == null) {
          // Built with 1, a separate instance from the one sportsFollowDao() holds.
          _sportsApiCacheDao = new app.database.adapters.AppDaoImpl((AppDatabase) this, 1);
        }
        return _sportsApiCacheDao;
      }
    }
  }

  @Override
  public StalkerConfigDao stalkerConfigDao() {
    if (_stalkerConfigDao != null) {
      return _stalkerConfigDao;
    } else {
      synchronized(this) {
        if(_stalkerConfigDao == null) {
          // Built with 5, using the app.dao AppDaoImpl. stalkerStreamRefDao() uses the other
          // AppDaoImpl class.
          _stalkerConfigDao = new AppDaoImpl(this, 5);
        }
        return _stalkerConfigDao;
      }
    }
  }

  @Override
  public StalkerStreamRefDao stalkerStreamRefDao() {
    if (_stalkerStreamRefDao != null) {
      return _stalkerStreamRefDao;
    } else {
      synchronized(this) {
        if(_stalkerStreamRefDao == null) {
          // Built with 3, using the adapters-package AppDaoImpl without a cast.
          _stalkerStreamRefDao = new app.database.adapters.AppDaoImpl(this, 3);
        }
        return _stalkerStreamRefDao;
      }
    }
  }

  @Override
  public GroupMenuDao groupMenuDao() {
    if (_groupMenuDao != null) {
      return _groupMenuDao;
    } else {
      synchronized(this) {
        if(_groupMenuDao == null) {
          // This GroupMenuPrivaViaDaoImpl is constructed without a cast; privaViaDao() builds
          // another instance with one.
          _groupMenuDao = new GroupMenuPrivaViaDaoImpl(this);
        }
        return _groupMenuDao;
      }
    }
  }

  @Override
  public TraktSectionSnapshotDao traktSectionSnapshotDao() {
    if (_traktSectionSnapshotDao != null) {
      return _traktSectionSnapshotDao;
    } else {
      synchronized(this) {
        if(_traktSectionSnapshotDao == null) {
          // Built with 6; it is a separate SyncManager instance from those held by serieDao() and
          // epgManualChannelMapDao().
          _traktSectionSnapshotDao = new SyncManager(this, 6);
        }
        return _traktSectionSnapshotDao;
      }
    }
  }

  @Override
  public TraktActionQueueDao traktActionQueueDao() {
    if (_traktActionQueueDao != null) {
      return _traktActionQueueDao;
    } else {
      synchronized(this) {
        if(_traktActionQueueDao == null) {
          // Built with 5, the third EpisodeActionDaoImpl instance held by this database.
          _traktActionQueueDao = new EpisodeActionDaoImpl(this, 5);
        }
        return _traktActionQueueDao;
      }
    }
  }

  @Override
  public TraktLocalBindingDao traktLocalBindingDao() {
    if (_traktLocalBindingDao != null) {
      return _traktLocalBindingDao;
    } else {
      synchronized(this) {
        if(_traktLocalBindingDao == null) {
          // Built with 6, the highest argument among the six app.dao.AppDaoImpl accessors.
          _traktLocalBindingDao = new AppDaoImpl(this, 6);
        }
        return _traktLocalBindingDao;
      }
    }
  }

  @Override
  public PrivaViaDao privaViaDao() {
    if (_privaViaDao != null) {
      return _privaViaDao;
    } else {
      synchronized(this) {
        if(_privaViaDao == null) {
          // As at the sports accessors, the cast fixes the constructor overload at compile time.
          // groupMenuDao builds a separate GroupMenuPrivaViaDaoImpl without the cast, and the two
          // instances are never shared.
          _privaViaDao = new GroupMenuPrivaViaDaoImpl((AppDatabase) this);
        }
        return _privaViaDao;
      }
    }
  }

  @Override
  public SimklDao simklDao() {
    if (_simklDao != null) {
      return _simklDao;
    } else {
      synchronized(this) {
        if(_simklDao == null) {
          // Uses CombinedDao's database-only constructor, unlike the (this, 1) and (this, 2) forms
          // in groupDao() and playlistSyncMappingDao().
          _simklDao = new CombinedDao(this);
        }
        return _simklDao;
      }
    }
  }

  // This field is declared after the accessors, but it is read and filled the same way: it starts
  // null and syncJobDao() sets it under the lock.
  public volatile SyncJobDao_Impl _syncJobDao;

  @Override
  public SyncJobDao syncJobDao() {
    if (_syncJobDao != null) {
      return _syncJobDao;
    } else {
      synchronized(this) {
        if(_syncJobDao == null) {
          // SyncJobDao_Impl takes only the database and is constructed only here.
          _syncJobDao = new SyncJobDao_Impl(this);
        }
        return _syncJobDao;
      }
    }
  }
}
