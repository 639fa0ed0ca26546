package com.albevo.wave_iptv

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.albevo.wave_iptv.dao.ChaineFavoriteDao
import com.albevo.wave_iptv.dao.ChannelTvgIdOverrideDao
import com.albevo.wave_iptv.dao.ContentHashDao
import com.albevo.wave_iptv.dao.ContinueWatchingDao
import com.albevo.wave_iptv.dao.CustomGroupEntryDao
import com.albevo.wave_iptv.dao.EpgChannelSourceOverrideDao
import com.albevo.wave_iptv.dao.EpgManualChannelMapDao
import com.albevo.wave_iptv.dao.EpisodeProgressDao
import com.albevo.wave_iptv.dao.FilmProgressDao
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.dao.GroupLockDao
import com.albevo.wave_iptv.dao.GroupMenuDao
import com.albevo.wave_iptv.dao.GroupSyncDao
import com.albevo.wave_iptv.dao.GroupVisibilityDao
import com.albevo.wave_iptv.dao.MovieFavoriteDao
import com.albevo.wave_iptv.dao.ParentalCodeDao
import com.albevo.wave_iptv.dao.PlaylistDao
import com.albevo.wave_iptv.dao.PlaylistEpgSourceDao
import com.albevo.wave_iptv.dao.PlaylistServerUrlDao
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao
import com.albevo.wave_iptv.dao.RecordingDao
import com.albevo.wave_iptv.dao.ReminderDao
import com.albevo.wave_iptv.dao.SerieFavoriteDao
import com.albevo.wave_iptv.dao.SerieProgressDao
import com.albevo.wave_iptv.dao.SportsApiCacheDao
import com.albevo.wave_iptv.dao.SportsFollowDao
import com.albevo.wave_iptv.dao.StalkerConfigDao
import com.albevo.wave_iptv.dao.StalkerStreamRefDao
import com.albevo.wave_iptv.dao.SyncJobDao
import com.albevo.wave_iptv.dao.TraktActionQueueDao
import com.albevo.wave_iptv.dao.TraktLocalBindingDao
import com.albevo.wave_iptv.dao.TraktSectionSnapshotDao
import com.albevo.wave_iptv.dao.UpdateReportDao
import com.albevo.wave_iptv.dao.ChannelIdDao
import com.albevo.wave_iptv.dao.UserDao
import com.albevo.wave_iptv.dao.WatchHistoryDao
import com.albevo.wave_iptv.dao.ChangeLogDao
import com.albevo.wave_iptv.dao.ChangeLogDao_Impl
import com.albevo.wave_iptv.dao.HiddenGroupDao
import com.albevo.wave_iptv.dao.HistoryDao
import com.albevo.wave_iptv.dao.HistoryDao_Impl
import com.albevo.wave_iptv.dao.PlaylistProgressDao
import com.albevo.wave_iptv.dao.PlaylistProgressDao_Impl
import com.albevo.wave_iptv.dao.PlaylistStateDao
import com.albevo.wave_iptv.dao.PlaylistStateDao_Impl
import com.albevo.wave_iptv.dao.WarmupDao
import com.albevo.wave_iptv.dao.WarmupDao_Impl
import com.albevo.wave_iptv.privavia.persistence.PrivaViaDao
import com.albevo.wave_iptv.simkl.persistence.SimklDao
import app.epg3.SchemaMigration
import migrations.IndexedMigration
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Room generates the concrete subclass that implements the abstract DAO accessors. Instances are
 * built only by getInstance in the companion. The class itself adds an isOpen that never throws
 * and a close that records that it was called.
 */
abstract class AppDatabase : RoomDatabase() {

    /**
     * super.isOpen can throw. Reporting false instead answers the caller rather than failing
     * it.
     */
    final override val isOpen: Boolean
        get() = try {
            super.isOpen
        } catch (_: Exception) {
            false
        }

    @Volatile
    private var closeCalled = false

    override fun close() {
        // The flag is set before super.close(), so getInstance treats this instance as closed and
        // rebuilds it even when closing throws.
        closeCalled = true
        super.close()
    }

    /**
     * Room supplies the bodies of these abstract accessors; the concrete names below are the ones
     * other code calls.
     */
    abstract fun userDao(): UserDao
    abstract fun playlistDao(): PlaylistDao
    abstract fun contentHashDao(): ContentHashDao
    abstract fun chaineTvDao(): ChaineTVDao
    abstract fun channelTvgIdOverrideDao(): ChannelTvgIdOverrideDao
    abstract fun epgDao(): EPGDao
    abstract fun playlistEpgSourceDao(): PlaylistEpgSourceDao
    abstract fun epgManualChannelMapDao(): EpgManualChannelMapDao
    abstract fun epgChannelSourceOverrideDao(): EpgChannelSourceOverrideDao
    abstract fun filmDao(): FilmDao
    abstract fun filmProgressDao(): FilmProgressDao
    abstract fun serieDao(): SerieDao
    abstract fun episodeDao(): EpisodeDao
    abstract fun watchHistoryDao(): WatchHistoryDao
    abstract fun movieFavoriteDao(): MovieFavoriteDao
    abstract fun serieFavoriteDao(): SerieFavoriteDao
    abstract fun serieProgressDao(): SerieProgressDao
    abstract fun episodeProgressDao(): EpisodeProgressDao
    abstract fun continueWatchingDao(): ContinueWatchingDao
    abstract fun sportsFollowDao(): SportsFollowDao

    abstract fun sportsApiCacheDao(): SportsApiCacheDao
    abstract fun recordingDao(): RecordingDao

    abstract fun reminderDao(): ReminderDao
    abstract fun traktActionQueueDao(): TraktActionQueueDao
    abstract fun traktLocalBindingDao(): TraktLocalBindingDao
    abstract fun traktSectionSnapshotDao(): TraktSectionSnapshotDao
    abstract fun playlistSyncMappingDao(): PlaylistSyncMappingDao
    abstract fun groupDao(): GroupDao
    abstract fun groupLockDao(): GroupLockDao
    abstract fun groupVisibilityDao(): GroupVisibilityDao
    abstract fun customGroupEntryDao(): CustomGroupEntryDao
    abstract fun chaineFavoriteDao(): ChaineFavoriteDao
    abstract fun parentalCodeDao(): ParentalCodeDao

    abstract fun updateReportDao(): UpdateReportDao
    abstract fun getChannelIdDao(): ChannelIdDao
    abstract fun playlistServerUrlDao(): PlaylistServerUrlDao
    abstract fun groupSyncDao(): GroupSyncDao
    abstract fun groupMenuDao(): GroupMenuDao
    abstract fun stalkerConfigDao(): StalkerConfigDao
    abstract fun stalkerStreamRefDao(): StalkerStreamRefDao
    abstract fun privaViaDao(): PrivaViaDao
    abstract fun simklDao(): SimklDao
    abstract fun syncJobDao(): SyncJobDao

    /**
     * These aliases forward to the generated accessors, so several names return the same DAO.
     * Retargeting one alias leaves the others unchanged.
     */
    fun channelDao(): ChaineTVDao = chaineTvDao()
    fun chaineTVDao(): ChaineTVDao = chaineTvDao()
    fun seriesDao(): SerieDao = serieDao()
    fun movieDao(): FilmDao = filmDao()
    /** The films DAO under the name the loading screen's counts use (ChannelCountTask: the video count). */
    fun videoDao(): FilmDao = filmDao()
    /** The series DAO under the name the loading screen's counts use (ChannelCountTask: the series count). */
    fun musicDao(): SerieDao = serieDao()
    /**
     * Each of these calls constructs a new object around this database; nothing is cached here, so
     * two calls return two distinct DAO objects.
     */
    fun warmupDao(): WarmupDao = WarmupDao_Impl(this)
    fun historyDao(): HistoryDao = HistoryDao_Impl(this)
    /**
     * Built on each call over the DAO that groupVisibilityDao() returns.
     */
    fun hiddenGroupDao(): HiddenGroupDao = HiddenGroupDao(groupVisibilityDao())
    fun changeLogDao(): ChangeLogDao = ChangeLogDao_Impl(this)
    fun playlistStateDao(): PlaylistStateDao = PlaylistStateDao_Impl(this)
    fun playlistProgressDao(): PlaylistProgressDao = PlaylistProgressDao_Impl(this)

    companion object {
        // getInstance raises this while it builds an instance over a file whose user_version is
        // between 1 and 45. A finally lowers it again whether the build returns or throws. Every
        // build that touches it runs under instanceLock, so this file's own changes keep it at 0
        // or 1. @JvmField exposes it to Java as a plain static field.
        @JvmField
        val activeMigrationCount = AtomicInteger(0)

        // The shared database. @Volatile lets the unlocked null check in getInstance see an
        // instance that another thread published. Every write here happens under instanceLock, so
        // two threads racing on a null instance still build only one.
        @JvmField
        @Volatile
        var instance: AppDatabase? = null

        @JvmField
        @Volatile
        var fallbackInstance: AppDatabase? = null

        // instanceLock guards building, replacing and clearing instance. migrationLock serializes
        // the check and rebuild of the modification log table in ensureRoomModificationLogTable.
        private val instanceLock = Any()
        private val migrationLock = Any()

        // One thread runs every Room query sent to the query executor, so those queries run one
        // after another. It lives in the companion and is never replaced. Only the builder in the
        // first branch of getInstance receives it.
        private val queryExecutor = Executors.newSingleThreadExecutor()

        // Flag pour détecter les initialisations concurrentes
        private var initializing = false

        // Runs the EPG repairs in an order that matters. The three epg columns come first because
        // the final index covers sourceId. playlist_epg_source is created before the two tables
        // whose foreign keys name it. A null db returns at once. Column additions only log their
        // failures, but each table helper and the index rethrow, so a failure there makes onOpen
        // throw.
        private fun ensureEpgTables(db: SupportSQLiteDatabase?) {
            if (db == null) return
            addColumnIfMissing(db, "epg", "displayName", "TEXT")
            addColumnIfMissing(db, "epg", "sourceId", "INTEGER")
            addColumnIfMissing(db, "epg", "category", "TEXT")
            ensureEpgStagingTable(db)
            createPlaylistEpgSourceTable(db)
            migrateEpgChannelTables(db)
            ensureEpgChannelSourceOverrideTable(db)
            createChannelTvgIdOverrideTable(db)
            try {
                // This fails when sourceId could not be added above, because addColumnIfMissing
                // only logs; the rethrow below then stops the open.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_playlistId_channel_sourceId` ON `epg` (`playlistId`, `channel`, `sourceId`)")
            } catch (e: Exception) {
                Log.e("AppDatabase", "Erreur lors de la creation de l'index EPG candidats", e)
                throw e
            }
        }

        // Creates the recordings table and its four lookup indexes when they are absent. CREATE
        // TABLE IF NOT EXISTS leaves an existing table exactly as it is, so a column missing from
        // an older table is not added here. An index naming that column would then fail. Every
        // failure is logged and rethrown out of onOpen.
        private fun ensureRecordingsTable(db: SupportSQLiteDatabase) {
            try {
                // Unknown ids default to -1 and times default to 0. When SQLite enforces foreign
                // keys, deleting the owning user or playlist removes the recording through ON
                // DELETE CASCADE.
                db.execSQL("CREATE TABLE IF NOT EXISTS `recordings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `channelId` INTEGER NOT NULL DEFAULT -1, `channelTvgId` TEXT, `groupId` INTEGER NOT NULL DEFAULT -1, `isCustomGroupContext` INTEGER NOT NULL DEFAULT 0, `channelName` TEXT, `channelLogoUrl` TEXT, `title` TEXT, `description` TEXT, `note` TEXT, `programStartUtcMillis` INTEGER NOT NULL DEFAULT 0, `programEndUtcMillis` INTEGER NOT NULL DEFAULT 0, `startPaddingMinutes` INTEGER NOT NULL DEFAULT 0, `endPaddingMinutes` INTEGER NOT NULL DEFAULT 0, `effectiveStartUtcMillis` INTEGER NOT NULL DEFAULT 0, `effectiveEndUtcMillis` INTEGER NOT NULL DEFAULT 0, `epgProgramId` INTEGER NOT NULL DEFAULT -1, `sourceUrl` TEXT, `programIconUrl` TEXT, `playbackUri` TEXT, `outputPath` TEXT, `isHls` INTEGER NOT NULL DEFAULT 0, `status` TEXT, `createdAt` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL DEFAULT 0, `startedAt` INTEGER NOT NULL DEFAULT 0, `completedAt` INTEGER NOT NULL DEFAULT 0, `bytesRecorded` INTEGER NOT NULL DEFAULT 0, `failureReason` TEXT, FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_userId_playlistId_status` ON `recordings` (`userId`, `playlistId`, `status`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_userId_playlistId_effectiveStartUtcMillis` ON `recordings` (`userId`, `playlistId`, `effectiveStartUtcMillis`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_userId_playlistId_channelId` ON `recordings` (`userId`, `playlistId`, `channelId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_userId_playlistId_programStartUtcMillis` ON `recordings` (`userId`, `playlistId`, `programStartUtcMillis`)")
            } catch (e: Exception) {
                Log.e("AppDatabase", "Erreur lors de ensureRecordingsTable", e)
                throw e
            }
        }

        // Indexes the child columns of the foreign keys that recordings and the EPG tables
        // declare. It must run after ensureEpgTables and ensureRecordingsTable, because CREATE
        // INDEX on a missing table fails and this error is rethrown.
        private fun ensureForeignKeyIndexes(db: SupportSQLiteDatabase) {
            try {
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_playlistId` ON `recordings` (`playlistId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_epg_source_playlistId` ON `playlist_epg_source` (`playlistId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_manual_channel_map_playlistId` ON `epg_manual_channel_map` (`playlistId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_manual_channel_map_sourceId` ON `epg_manual_channel_map` (`sourceId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_manual_channel_map_localChannelId_userId_playlistId` ON `epg_manual_channel_map` (`localChannelId`, `userId`, `playlistId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_channel_source_override_playlistId` ON `epg_channel_source_override` (`playlistId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_channel_source_override_preferredSourceId` ON `epg_channel_source_override` (`preferredSourceId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_channel_source_override_localChannelId_userId_playlistId` ON `epg_channel_source_override` (`localChannelId`, `userId`, `playlistId`)")
            } catch (e: Exception) {
                Log.e("AppDatabase", "Erreur lors de la creation des index foreign keys Room", e)
                throw e
            }
        }

        private fun ensureRoomModificationLogTable(db: SupportSQLiteDatabase) {
            synchronized(migrationLock) {
                val needsRebuild = try {
                    db.query("PRAGMA table_info('room_table_modification_log')").use { c ->
                        if (c.count != 2) return@use true
                        var hasTableId = false
                        var hasInvalidated = false
                        while (c.moveToNext()) {
                            val name = c.getString(c.getColumnIndexOrThrow("name"))
                            if ("table_id".equals(name, ignoreCase = true)) hasTableId = true
                            if ("invalidated".equals(name, ignoreCase = true)) hasInvalidated = true
                        }
                        // Two rows can still be the wrong two columns. For example, table_id plus
                        // a misspelled second name leaves one flag false, and the result asks for
                        // a rebuild.
                        !(hasTableId && hasInvalidated)
                    }
                } catch (e: Exception) {
                    Log.w("AppDatabase", "Impossible de vérifier room_table_modification_log, recréation forcée", e)
                    true
                }

                if (needsRebuild) {
                    Log.w("AppDatabase", "Schéma room_table_modification_log incorrect - recréation pour compatibilité Room.")
                    // The DROP is what lets the CREATE take effect on a wrongly shaped table; IF
                    // NOT EXISTS alone would keep that table.
                    db.execSQL("DROP TABLE IF EXISTS room_table_modification_log")
                    db.execSQL("CREATE TABLE IF NOT EXISTS room_table_modification_log (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)")
                }
            }
        }

        private fun addColumnIfMissing(
            db: SupportSQLiteDatabase?,
            tableName: String,
            columnName: String,
            columnDefinition: String
        ) {
            if (db == null) return
            val exists = try {
                db.query("PRAGMA table_info('$tableName')").use { c ->
                    val nameIndex = c.getColumnIndex("name")
                    var found = false
                    while (c.moveToNext()) {
                        // A negative nameIndex means the result has no name column. Nothing then
                        // matches, and the column is treated as missing.
                        if (nameIndex >= 0 && columnName.equals(c.getString(nameIndex), ignoreCase = true)) {
                            found = true
                            break
                        }
                    }
                    found
                }
            } catch (e: Exception) {
                Log.w("AppDatabase", "Impossible de verifier la colonne $tableName.$columnName", e)
                false
            }
            if (exists) return

            try {
                // SQLite's ADD COLUMN needs a non-null default when the definition says NOT NULL,
                // which is why callers pass definitions such as INTEGER NOT NULL DEFAULT 0.
                // Existing rows then read that default.
                db.execSQL("ALTER TABLE `$tableName` ADD COLUMN `$columnName` $columnDefinition")
                Log.w("AppDatabase", "Colonne manquante reparee: $tableName.$columnName")
            } catch (e: Exception) {
                Log.w("AppDatabase", "Impossible d'ajouter la colonne manquante $tableName.$columnName", e)
            }
        }

        // Creates the three sports tables and their indexes when they are absent; any failure is
        // logged and rethrown, which stops the open. The unique indexes allow one follow per user,
        // provider, type and provider id. They also allow one channel mapping per user, playlist,
        // provider and channel key. A second row with the same values violates the index, and the
        // DAO's insert decides how that conflict resolves.
        private fun ensureSportsCenterTables(db: SupportSQLiteDatabase) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS `sports_follows` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `provider` TEXT NOT NULL DEFAULT 'thesportsdb', `providerType` TEXT NOT NULL, `providerId` TEXT NOT NULL, `sportKey` TEXT NOT NULL, `displayName` TEXT NOT NULL, `alternateNames` TEXT, `badgeUrl` TEXT, `countryName` TEXT, `leagueName` TEXT, `createdAtUtcMillis` INTEGER NOT NULL DEFAULT 0, `enabled` INTEGER NOT NULL DEFAULT 1)")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sports_follows_userId_provider_providerType_providerId` ON `sports_follows` (`userId`, `provider`, `providerType`, `providerId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_sports_follows_userId_providerType_sportKey_enabled` ON `sports_follows` (`userId`, `providerType`, `sportKey`, `enabled`)")

                // Keyed by cacheKey alone, so storing the same key again needs a replace or an
                // update. The expiresAtUtcMillis index serves queries that filter or sort by
                // expiry.
                db.execSQL("CREATE TABLE IF NOT EXISTS `sports_api_cache` (`cacheKey` TEXT NOT NULL, `payloadJson` TEXT NOT NULL, `fetchedAtUtcMillis` INTEGER NOT NULL DEFAULT 0, `expiresAtUtcMillis` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`cacheKey`))")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_sports_api_cache_expiresAtUtcMillis` ON `sports_api_cache` (`expiresAtUtcMillis`)")

                db.execSQL("CREATE TABLE IF NOT EXISTS `sports_channel_mappings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `provider` TEXT NOT NULL DEFAULT 'thesportsdb', `providerChannelId` TEXT, `providerChannelName` TEXT NOT NULL, `providerChannelKey` TEXT NOT NULL, `localChannelId` INTEGER NOT NULL DEFAULT 0, `localTvgId` TEXT, `confidence` REAL NOT NULL DEFAULT 0, `userConfirmed` INTEGER NOT NULL DEFAULT 0, `updatedAtUtcMillis` INTEGER NOT NULL DEFAULT 0)")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sports_channel_mappings_userId_playlistId_provider_providerChannelKey` ON `sports_channel_mappings` (`userId`, `playlistId`, `provider`, `providerChannelKey`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_sports_channel_mappings_userId_playlistId_localChannelId` ON `sports_channel_mappings` (`userId`, `playlistId`, `localChannelId`)")
            } catch (e: Exception) {
                Log.e("AppDatabase", "Erreur lors de ensureSportsCenterTables", e)
                throw e
            }
        }

        // Creates epg_staging with its indexes, then adds displayName and sourceId to a table made
        // before those columns existed. On a new table both columns are already present, so those
        // calls change nothing. A null db returns at once; other failures are logged and rethrown.
        private fun ensureEpgStagingTable(db: SupportSQLiteDatabase?) {
            if (db == null) return
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS `epg_staging` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER, `sourceId` INTEGER, `channel` TEXT, `displayName` TEXT, `title` TEXT, `desc` TEXT, `icon` TEXT, `start` TEXT, `stop` TEXT, `isEmpty` INTEGER NOT NULL, `durationMinutes` INTEGER NOT NULL, `startPosition` INTEGER NOT NULL, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_staging_channel` ON `epg_staging` (`channel`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_staging_start` ON `epg_staging` (`start`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_staging_playlistId_channel_start` ON `epg_staging` (`playlistId`, `channel`, `start`)")
                // Allows one row per playlist, channel, start and stop. SQLite treats NULLs in a
                // unique index as distinct, so two rows with a null playlistId or channel and the
                // same times are both accepted.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_staging_playlistId_channel_start_stop` ON `epg_staging` (`playlistId`, `channel`, `start`, `stop`)")
                addColumnIfMissing(db, "epg_staging", "displayName", "TEXT")
                addColumnIfMissing(db, "epg_staging", "sourceId", "INTEGER")
            } catch (e: Exception) {
                Log.e("AppDatabase", "Erreur lors de la création de epg_staging", e)
                throw e
            }
        }

        // Creates the per-playlist EPG source table, its indexes and two triggers that cap sources
        // at five per user and playlist. A null db returns at once; failures are logged and
        // rethrown. The createdAt and updatedAt defaults are whole seconds times 1000. A row
        // inserted 1.7 s into a second therefore gets a millisecond value ending in 000.
        @JvmStatic
        fun createPlaylistEpgSourceTable(db: SupportSQLiteDatabase?) {
            if (db == null) return
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS `playlist_epg_source` (`sourceId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `url` TEXT NOT NULL, `priority` INTEGER NOT NULL, `enabled` INTEGER NOT NULL DEFAULT 1, `label` TEXT, `createdAt` INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), `updatedAt` INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_epg_source_userId_playlistId_priority` ON `playlist_epg_source` (`userId`, `playlistId`, `priority`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_epg_source_userId_playlistId_enabled` ON `playlist_epg_source` (`userId`, `playlistId`, `enabled`)")
                // Before each insert, the trigger counts the rows already stored for the new row's
                // user and playlist. With 4 rows the insert goes ahead and makes 5. With 5 rows
                // the insert is aborted with the message 'max 5 epg sources per playlist'.
                db.execSQL("CREATE TRIGGER IF NOT EXISTS `trg_playlist_epg_source_limit_insert` BEFORE INSERT ON `playlist_epg_source` WHEN (SELECT COUNT(*) FROM `playlist_epg_source` WHERE `userId` = NEW.`userId` AND `playlistId` = NEW.`playlistId`) >= 5 BEGIN SELECT RAISE(ABORT, 'max 5 epg sources per playlist'); END")
                // Fires only when an UPDATE names userId or playlistId in its SET list, and the
                // updated row is left out of the count. Moving a source into a playlist that
                // already has 5 other sources aborts. An update that sets only url or priority
                // never fires this trigger.
                db.execSQL("CREATE TRIGGER IF NOT EXISTS `trg_playlist_epg_source_limit_update` BEFORE UPDATE OF `userId`, `playlistId` ON `playlist_epg_source` WHEN (SELECT COUNT(*) FROM `playlist_epg_source` WHERE `userId` = NEW.`userId` AND `playlistId` = NEW.`playlistId` AND `sourceId` <> OLD.`sourceId`) >= 5 BEGIN SELECT RAISE(ABORT, 'max 5 epg sources per playlist'); END")
            } catch (e: Exception) {
                Log.e("AppDatabase", "Erreur lors de createPlaylistEpgSourceTable", e)
                throw e
            }
        }

        // Creates the manual map from an EPG source's channel id to a local channel. The unique
        // index allows one mapping per user, playlist, source and source channel, while one local
        // channel can be the target of several mappings. The composite foreign key ties
        // localChannelId, userId and playlistId to a row of chaines_tv. A null db returns at once;
        // failures are logged and rethrown.
        @JvmStatic
        fun migrateEpgChannelTables(db: SupportSQLiteDatabase?) {
            if (db == null) return
            try {
                // All four foreign keys cascade on delete. When SQLite enforces them, deleting the
                // user, the playlist, the source or the local channel removes the mapping.
                db.execSQL("CREATE TABLE IF NOT EXISTS `epg_manual_channel_map` (`mapId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `sourceId` INTEGER NOT NULL, `sourceChannelId` TEXT NOT NULL, `localChannelId` INTEGER NOT NULL, `locked` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`sourceId`) REFERENCES `playlist_epg_source`(`sourceId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`localChannelId`, `userId`, `playlistId`) REFERENCES `chaines_tv`(`id`, `userId`, `playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_manual_channel_map_unique_source_channel` ON `epg_manual_channel_map` (`userId`, `playlistId`, `sourceId`, `sourceChannelId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_manual_channel_map_userId_playlistId_localChannelId` ON `epg_manual_channel_map` (`userId`, `playlistId`, `localChannelId`)")
            } catch (e: Exception) {
                Log.e("AppDatabase", "Erreur lors de migrateEpgChannelTables", e)
                throw e
            }
        }

        // Creates the table that names a preferred EPG source for a local channel; the unique
        // index keeps one override per user, playlist and channel. When foreign keys are enforced,
        // deleting the preferred source, the playlist, the user or the channel removes the
        // override by cascade. A null db returns at once; failures are logged and rethrown.
        private fun ensureEpgChannelSourceOverrideTable(db: SupportSQLiteDatabase?) {
            if (db == null) return
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS `epg_channel_source_override` (`overrideId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `localChannelId` INTEGER NOT NULL, `preferredSourceId` INTEGER NOT NULL, `strictMode` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`preferredSourceId`) REFERENCES `playlist_epg_source`(`sourceId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`localChannelId`, `userId`, `playlistId`) REFERENCES `chaines_tv`(`id`, `userId`, `playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_channel_source_override_unique_channel` ON `epg_channel_source_override` (`userId`, `playlistId`, `localChannelId`)")
            } catch (e: Exception) {
                Log.e("AppDatabase", "Erreur lors de ensureEpgChannelSourceOverrideTable", e)
                throw e
            }
        }

        // Creates the table that holds a replacement tvgId per local channel; its primary key
        // allows one value per user, playlist and channel. The second index lets lookups start
        // from a tvgId within a playlist. The table declares no foreign keys. A null db returns at
        // once; failures are logged and rethrown.
        @JvmStatic
        fun createChannelTvgIdOverrideTable(db: SupportSQLiteDatabase?) {
            if (db == null) return
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS `channel_tvg_id_override` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `localChannelId` INTEGER NOT NULL, `tvgId` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), PRIMARY KEY(`userId`, `playlistId`, `localChannelId`))")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_channel_tvg_id_override_userId_playlistId` ON `channel_tvg_id_override` (`userId`, `playlistId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_channel_tvg_id_override_userId_playlistId_tvgId` ON `channel_tvg_id_override` (`userId`, `playlistId`, `tvgId`)")
            } catch (e: Exception) {
                Log.e("AppDatabase", "Erreur lors de createChannelTvgIdOverrideTable", e)
                throw e
            }
        }

        // Adds two columns to chaines_tv on files that lack them. After ADD COLUMN, existing rows
        // read the DEFAULT, so every older channel reads an empty epgLogoUrl and logoSourceMode
        // 'inherit'. Failures are only logged.
        private fun ensureChaineTvColumns(db: SupportSQLiteDatabase) {
            addColumnIfMissing(db, "chaines_tv", "epgLogoUrl", "TEXT DEFAULT ''")
            addColumnIfMissing(db, "chaines_tv", "logoSourceMode", "TEXT DEFAULT 'inherit'")
        }

        // The sync jobs that a backup restore waits for (SyncJobDao.getRunningJob).
        private fun ensureSyncJobsTable(db: SupportSQLiteDatabase) {
            // This helper and the two below have no try block, so any SQL failure propagates
            // straight out of onOpen.
            db.execSQL("CREATE TABLE IF NOT EXISTS `sync_jobs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `kind` TEXT NOT NULL, `status` TEXT NOT NULL, `startedAt` INTEGER NOT NULL)")
        }

        // The content scopes changed locally (ChangeLogDao.markChanged, ChangeLogEntity).
        private fun ensureChangeLogTable(db: SupportSQLiteDatabase) {
            db.execSQL("CREATE TABLE IF NOT EXISTS `change_log` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `scope` TEXT NOT NULL, `changedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`, `playlistId`, `scope`))")
        }

        // The per-playlist state and progress rows deleted with the playlist's data (PlaylistStateDao, PlaylistProgressDao).
        private fun ensurePlaylistStateTables(db: SupportSQLiteDatabase) {
            // Two tables with the same layout, each keyed by user and playlist, so each pair has
            // at most one row per table.
            db.execSQL("CREATE TABLE IF NOT EXISTS `playlist_state` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`, `playlistId`))")
            db.execSQL("CREATE TABLE IF NOT EXISTS `playlist_progress` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`, `playlistId`))")
        }

        // Creates the outgoing Trakt action queue. The primary key on userId and dedupeKey holds
        // one row per key per user, so queuing the same key again conflicts with the stored row.
        // The runAfterAt and createdAt indexes serve per-user lookups by time. Failures are logged
        // and rethrown.
        private fun ensureTraktActionQueueTable(db: SupportSQLiteDatabase) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS `trakt_action_queue` (`userId` INTEGER NOT NULL, `dedupeKey` TEXT NOT NULL, `playlistId` INTEGER NOT NULL DEFAULT 0, `actionType` TEXT NOT NULL, `contentType` TEXT NOT NULL, `payloadJson` TEXT NOT NULL, `explicitAction` INTEGER NOT NULL DEFAULT 0, `createdAt` INTEGER NOT NULL DEFAULT 0, `runAfterAt` INTEGER NOT NULL DEFAULT 0, `retryCount` INTEGER NOT NULL DEFAULT 0, `lastError` TEXT, PRIMARY KEY(`userId`, `dedupeKey`))")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_action_queue_userId_runAfterAt` ON `trakt_action_queue` (`userId`, `runAfterAt`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_action_queue_userId_createdAt` ON `trakt_action_queue` (`userId`, `createdAt`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_action_queue_playlistId` ON `trakt_action_queue` (`playlistId`)")
            } catch (e: Exception) {
                Log.e("AppDatabase", "Erreur lors de ensureTraktActionQueueTable", e)
                throw e
            }
        }

        // Creates the table that binds a local item to Trakt identifiers, with one row per user,
        // content type and itemKey. The defaults (-1 for playlistId and contentId, 'CONFIRMED' and
        // 'USER') apply to rows inserted without those columns. The table must exist before
        // migrateLegacyTraktMappings copies into it. Failures are logged and rethrown.
        @JvmStatic
        fun createTraktLocalBindingsTable(db: SupportSQLiteDatabase) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS `trakt_local_bindings` (`userId` INTEGER NOT NULL, `contentType` TEXT NOT NULL, `itemKey` TEXT NOT NULL, `traktId` TEXT, `slug` TEXT, `imdbId` TEXT, `tmdbId` TEXT, `playlistId` INTEGER NOT NULL DEFAULT -1, `contentId` INTEGER NOT NULL DEFAULT -1, `status` TEXT NOT NULL DEFAULT 'CONFIRMED', `source` TEXT NOT NULL DEFAULT 'USER', `createdAt` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL DEFAULT 0, `isDeleted` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`userId`, `contentType`, `itemKey`))")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_local_bindings_userId_contentType_tmdbId` ON `trakt_local_bindings` (`userId`, `contentType`, `tmdbId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_local_bindings_userId_contentType_traktId` ON `trakt_local_bindings` (`userId`, `contentType`, `traktId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_local_bindings_userId_playlistId_contentId` ON `trakt_local_bindings` (`userId`, `playlistId`, `contentId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_local_bindings_status` ON `trakt_local_bindings` (`status`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_local_bindings_updatedAt` ON `trakt_local_bindings` (`updatedAt`)")
            } catch (e: Exception) {
                Log.e("AppDatabase", "Erreur lors de createTraktLocalBindingsTable", e)
                throw e
            }
        }

        // Creates the cached Trakt section listings. The key includes sectionKey, so one item can
        // appear in several sections, and sortOrder orders the rows within each section. Its
        // mapped* columns are what migrateLegacyTraktMappings reads. Failures are logged and
        // rethrown.
        private fun ensureTraktSectionSnapshotTable(db: SupportSQLiteDatabase) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS `trakt_section_snapshots` (`userId` INTEGER NOT NULL, `contentType` TEXT NOT NULL, `sectionKey` TEXT NOT NULL, `itemKey` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL DEFAULT 0, `traktId` TEXT, `slug` TEXT, `imdbId` TEXT, `tmdbId` TEXT, `title` TEXT NOT NULL, `overview` TEXT, `releaseDate` TEXT, `year` INTEGER NOT NULL DEFAULT 0, `posterUrl` TEXT, `backdropUrl` TEXT, `titleLogoUrl` TEXT, `traktRating` REAL, `imdbRating` REAL, `rottenRating` INTEGER, `inWatchlist` INTEGER NOT NULL DEFAULT 0, `watched` INTEGER NOT NULL DEFAULT 0, `lastWatchedAt` TEXT, `nextSeasonNumber` INTEGER NOT NULL DEFAULT 0, `nextEpisodeNumber` INTEGER NOT NULL DEFAULT 0, `playbackProgressPercent` REAL NOT NULL DEFAULT 0, `playbackPausedAt` TEXT, `playbackDurationMs` INTEGER NOT NULL DEFAULT 0, `watchedEpisodesJson` TEXT, `mappedLocally` INTEGER NOT NULL DEFAULT 0, `mappedPlaylistId` INTEGER NOT NULL DEFAULT -1, `mappedContentId` INTEGER NOT NULL DEFAULT -1, `cachedAt` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`userId`, `contentType`, `sectionKey`, `itemKey`))")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_section_snapshots_userId_contentType_sectionKey_sortOrder` ON `trakt_section_snapshots` (`userId`, `contentType`, `sectionKey`, `sortOrder`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_section_snapshots_userId_contentType_tmdbId` ON `trakt_section_snapshots` (`userId`, `contentType`, `tmdbId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_section_snapshots_cachedAt` ON `trakt_section_snapshots` (`cachedAt`)")
            } catch (e: Exception) {
                Log.e("AppDatabase", "Erreur lors de ensureTraktSectionSnapshotTable", e)
                throw e
            }
        }

        // Copies each snapshot row marked mappedLocally, with positive mappedPlaylistId and
        // mappedContentId, into trakt_local_bindings with status 'LEGACY' and source
        // 'LEGACY_SNAPSHOT'. It runs on every open. INSERT OR IGNORE skips any row whose user,
        // content type and key already exist, so earlier copies and existing bindings stay
        // untouched. When one item sits in several sections, the first row copied for its key is
        // kept. Failures are only logged, so the open continues.
        private fun migrateLegacyTraktMappings(db: SupportSQLiteDatabase) {
            try {
                // The key is the first non-blank value of itemKey, tmdbId and traktId; the last
                // two are trimmed and prefixed. A row with a blank itemKey and tmdbId ' 603 ' gets
                // 'tmdb:603'. When all three are blank, the key becomes
                // contentType:sectionKey:sortOrder, for example 'movie:watchlist:3'. createdAt and
                // updatedAt take cachedAt when it is positive, and otherwise the current time in
                // whole seconds times 1000.
                db.execSQL(
                    "INSERT OR IGNORE INTO `trakt_local_bindings` " +
                        "(`userId`, `contentType`, `itemKey`, `traktId`, `slug`, `imdbId`, `tmdbId`, `playlistId`, `contentId`, `status`, `source`, `createdAt`, `updatedAt`, `isDeleted`) " +
                        "SELECT " +
                        "`userId`, " +
                        "`contentType`, " +
                        "CASE " +
                        "WHEN `itemKey` IS NOT NULL AND TRIM(`itemKey`) != '' THEN `itemKey` " +
                        "WHEN `tmdbId` IS NOT NULL AND TRIM(`tmdbId`) != '' THEN 'tmdb:' || TRIM(`tmdbId`) " +
                        "WHEN `traktId` IS NOT NULL AND TRIM(`traktId`) != '' THEN 'trakt:' || TRIM(`traktId`) " +
                        "ELSE `contentType` || ':' || `sectionKey` || ':' || CAST(`sortOrder` AS TEXT) " +
                        "END, " +
                        "`traktId`, " +
                        "`slug`, " +
                        "`imdbId`, " +
                        "`tmdbId`, " +
                        "`mappedPlaylistId`, " +
                        "`mappedContentId`, " +
                        "'LEGACY', " +
                        "'LEGACY_SNAPSHOT', " +
                        "CASE WHEN `cachedAt` > 0 THEN `cachedAt` ELSE CAST(strftime('%s','now') AS INTEGER) * 1000 END, " +
                        "CASE WHEN `cachedAt` > 0 THEN `cachedAt` ELSE CAST(strftime('%s','now') AS INTEGER) * 1000 END, " +
                        "0 " +
                        "FROM `trakt_section_snapshots` " +
                        "WHERE `mappedLocally` = 1 AND `mappedPlaylistId` > 0 AND `mappedContentId` > 0"
                )
            } catch (e: Exception) {
                Log.w("AppDatabase", "Impossible de migrer les mappings Trakt existants en bindings legacy", e)
            }
        }

        private fun ensureUpdateReportTables(db: SupportSQLiteDatabase?) {
            if (db == null) return
            try {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `update_report_runs` (" +
                        "`runId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`userId` INTEGER NOT NULL, " +
                        "`playlistId` INTEGER NOT NULL, " +
                        "`playlistName` TEXT DEFAULT '', " +
                        "`mode` TEXT DEFAULT '', " +
                        "`startedAt` INTEGER NOT NULL, " +
                        "`finishedAt` INTEGER NOT NULL, " +
                        "`publishedAt` INTEGER NOT NULL, " +
                        "`visible` INTEGER NOT NULL DEFAULT 0, " +
                        "`status` TEXT DEFAULT '', " +
                        "`statusReason` TEXT, " +
                        "`logText` TEXT" +
                        ")"
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_update_report_runs_userId_finishedAt` ON `update_report_runs` (`userId`, `finishedAt`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_update_report_runs_playlistId_finishedAt` ON `update_report_runs` (`playlistId`, `finishedAt`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_update_report_runs_visible_finishedAt` ON `update_report_runs` (`visible`, `finishedAt`)")

                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `update_report_contents` (" +
                        "`contentReportId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`runId` INTEGER NOT NULL, " +
                        "`userId` INTEGER NOT NULL, " +
                        "`playlistId` INTEGER NOT NULL, " +
                        "`contentType` TEXT DEFAULT '', " +
                        "`status` TEXT DEFAULT '', " +
                        "`statusReason` TEXT, " +
                        "`addedCount` INTEGER NOT NULL, " +
                        "`deletedCount` INTEGER NOT NULL, " +
                        "`updatedCount` INTEGER NOT NULL, " +
                        "`addedSampleCount` INTEGER NOT NULL, " +
                        "`deletedSampleCount` INTEGER NOT NULL, " +
                        "`completedAt` INTEGER NOT NULL" +
                        ")"
                )
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_update_report_contents_runId_contentType` ON `update_report_contents` (`runId`, `contentType`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_update_report_contents_userId_playlistId_contentType` ON `update_report_contents` (`userId`, `playlistId`, `contentType`)")

                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `update_report_items` (" +
                        "`itemId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`runId` INTEGER NOT NULL, " +
                        "`contentReportId` INTEGER NOT NULL, " +
                        "`userId` INTEGER NOT NULL, " +
                        "`playlistId` INTEGER NOT NULL, " +
                        "`contentType` TEXT DEFAULT '', " +
                        "`action` TEXT DEFAULT '', " +
                        "`contentId` INTEGER NOT NULL, " +
                        "`title` TEXT DEFAULT '', " +
                        "`imageUrl` TEXT, " +
                        "`secondaryText` TEXT, " +
                        "`displayOrder` INTEGER NOT NULL, " +
                        "`capturedAt` INTEGER NOT NULL" +
                        ")"
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_update_report_items_runId_contentType_action` ON `update_report_items` (`runId`, `contentType`, `action`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_update_report_items_contentReportId_action` ON `update_report_items` (`contentReportId`, `action`)")
            } catch (e: Exception) {
                Log.e("AppDatabase", "Erreur lors de ensureUpdateReportTables", e)
                throw e
            }
        }

        /**
         * Closes the open database and drops the instance, so that its files can be replaced
         * (DatabaseRestoreUtils.restoreDatabase); the next getInstance opens the files anew.
         */
        @JvmStatic
        fun closeForMaintenance() {
            // Cleared under instanceLock, the lock every build in getInstance takes, so no build
            // can replace instance between the close and the clear. The next getInstance sees null
            // and takes its first branch.
            synchronized(instanceLock) {
                instance?.close()
                instance = null
            }
        }

        /**
         * Opens the database files anew and hands the open database to [check], which throws when
         * the files are not accepted (the restore then rolls back).
         */
        @JvmStatic
        fun reopen(context: Context, check: app.epg3.DatabaseReopenCheck) {
            // When closeForMaintenance ran first, this builds a new instance. Asking openHelper
            // for the writable database is what opens the file. That open runs any needed
            // migration and the onOpen callback before check sees the database.
            val db = getInstance(context)
            check.onResult(db.openHelper.writableDatabase)
        }

        // Returns the shared instance, building one when there is none and rebuilding it when
        // close() was called on it. The unlocked null check is repeated under instanceLock, so
        // only one thread builds. All three build paths register the same onOpen repairs. Only the
        // first path sets the query executor and an onCreate callback, and the error path also
        // omits setJournalMode. If that error path's rebuild throws, the exception is swallowed
        // and the previous instance is returned.
        @JvmStatic
        fun getInstance(context: Context): AppDatabase {
            // Unlocked first check. The else branch below handles an existing instance and
            // rebuilds it only when close() was called on it.
            if (instance == null) {
                synchronized(instanceLock) {
                    if (instance == null) {
                        // Protection contre les initialisations multiples
                        if (initializing) {
                            // Reached only while initializing is still true, which happens only
                            // when this same thread re-enters getInstance during a build. The flag
                            // is read and set only under instanceLock, and synchronized is
                            // reentrant, so no other thread can be inside. After a 100 ms pause,
                            // an instance that is already set is returned; otherwise the build
                            // below runs again.
                            Log.w("AppDatabase", "Tentative d'initialisation multiple de la base de données")
                            try {
                                Thread.sleep(100) // Petite pause pour laisser l'autre initialisation terminer
                            } catch (e: InterruptedException) {
                                Thread.currentThread().interrupt()
                            }
                            instance?.let { return it }
                        }

                        initializing = true

                        try {
                            Log.d("AppDatabase", "⚡ COLD BOOT: Initialisation DB ultra-rapide (v12)...")
                            // Reads the file through a separate read-only connection before Room
                            // touches it; see isLegacySchemaPresent.
                            val legacySchemaDetected = isLegacySchemaPresent(context.applicationContext)
                            if (legacySchemaDetected) {
                                activeMigrationCount.incrementAndGet()
                            }
                            try {
                                // Room chooses among the added migrations by their start and end
                                // versions, so the order of this list does not matter. The entries
                                // are named for the steps 6→7 through 45→46. No destructive
                                // fallback is set, so a file whose version has no path here makes
                                // Room throw when it opens rather than wipe the data.
                                val builder = Room.databaseBuilder<AppDatabase>(
                                    context.applicationContext,
                                    AppDatabase::class.java,
                                    "iptv_database"
                                )
                                    .setJournalMode(JournalMode.WRITE_AHEAD_LOGGING)
                                    // Migrations manuelles
                                    .addMigrations(
                                        migration6To7,
                                        migration7To8,
                                        migration8To9,
                                        migration9To10,
                                        migration10To11,
                                        migration11To12,
                                        migration12To13,
                                        migration13To14,
                                        migration14To15,
                                        migration15To16,
                                        migration16To17,
                                        migration17To18,
                                        migration18To19,
                                        migration19To20,
                                        migration20To21,
                                        migration21To22,
                                        migration22To23,
                                        migration23To24,
                                        migration24To25,
                                        migration25To26,
                                        migration26To27,
                                        migration27To28,
                                        migration28To29,
                                        migration29To30,
                                        migration30To31,
                                        migration31To32,
                                        migration32To33,
                                        migration33To34,
                                        migration34To35,
                                        migration35To36,
                                        migration36To37,
                                        migration37To38,
                                        migration38To39,
                                        migration39To40,
                                        migration40To41,
                                        migration41To42,
                                        migration42To43,
                                        migration43To44,
                                        migration44To45,
                                        migration45To46,
                                    )

                                // Only this first build hands Room the single-thread executor.
                                val executor = queryExecutor
                                builder.setQueryExecutor(executor)

                                builder.addCallback(object : Callback() {
                                    override fun onCreate(db: SupportSQLiteDatabase) {
                                        super.onCreate(db)
                                        // Runs only when Room creates a new file. The same three
                                        // indexes are dropped again in every onOpen.
                                        dropLegacyIndexes(db)
                                    }

                                    override fun onOpen(db: SupportSQLiteDatabase) {
                                        super.onOpen(db)
                                        applySqlitePragmas(db)
                                        dropLegacyIndexes(db)
                                        ensureRoomModificationLogTable(db)
                                        ensureFilmProgressSyncColumns(db)
                                        ensureChaineTvColumns(db)
                                        ensureEpgTables(db)
                                        ensureRecordingsTable(db)
                                        ensureForeignKeyIndexes(db)
                                        ensureTraktActionQueueTable(db)
                                        createTraktLocalBindingsTable(db)
                                        ensureTraktSectionSnapshotTable(db)
                                        migrateLegacyTraktMappings(db)
                                        ensureSportsCenterTables(db)
                                        ensureSyncJobsTable(db)
                                        ensureChangeLogTable(db)
                                        ensurePlaylistStateTables(db)
                                    }
                                })

                                // Publishes the instance for the fast path. The finally below
                                // lowers the migration count whether or not build() threw.
                                instance = builder.build()
                            } finally {
                                if (legacySchemaDetected) {
                                    // Clamped at zero: if the decrement would leave the count
                                    // below zero, it is set back to 0.
                                    if (activeMigrationCount.decrementAndGet() < 0) activeMigrationCount.set(0)
                                }
                            }
                            Log.d("AppDatabase", "Base de données initialisée/migrée avec succès (v12)")
                        } finally {
                            // Cleared even when a build throws, so a later call can try again.
                            initializing = false
                        }
                    }
                }
            } else {
                // Vérifier que l'instance est toujours valide
                try {
                    // Rebuilds once close() has been called on the current instance. A database
                    // not yet opened by a first query also reports closed, so isOpen cannot tell.
                    if (instance!!.closeCalled) {
                        // Rechecked under the lock. When several threads see a closed instance,
                        // only the first rebuilds; the others find the new instance, whose flag is
                        // false.
                        synchronized(instanceLock) {
                            if (instance!!.closeCalled) {
                                val legacySchemaDetected =
                                    isLegacySchemaPresent(context.applicationContext)
                                if (legacySchemaDetected) {
                                    activeMigrationCount.incrementAndGet()
                                }
                                try {
                                    // Uses the same migrations and onOpen repairs as the first
                                    // build, but without setQueryExecutor or an onCreate callback,
                                    // so this instance does not use queryExecutor.
                                    val builder = Room.databaseBuilder<AppDatabase>(
                                        context.applicationContext,
                                        AppDatabase::class.java, "iptv_database"
                                    )
                                        .setJournalMode(JournalMode.WRITE_AHEAD_LOGGING)
                                        .addMigrations(
                                            migration6To7,
                                            migration7To8,
                                            migration8To9,
                                            migration9To10,
                                            migration10To11,
                                            migration11To12,
                                            migration12To13,
                                            migration13To14,
                                            migration14To15,
                                            migration15To16,
                                            migration16To17,
                                            migration17To18,
                                            migration18To19,
                                            migration19To20,
                                            migration20To21,
                                            migration21To22,
                                            migration22To23,
                                            migration23To24,
                                            migration24To25,
                                            migration25To26,
                                            migration26To27,
                                            migration27To28,
                                            migration28To29,
                                            migration29To30,
                                            migration30To31,
                                            migration31To32,
                                            migration32To33,
                                            migration33To34,
                                            migration34To35,
                                            migration35To36,
                                            migration36To37,
                                            migration37To38,
                                            migration38To39,
                                            migration39To40,
                                            migration40To41,
                                            migration41To42,
                                            migration42To43,
                                            migration43To44,
                                            migration44To45,
                                            migration45To46,
                                        )
                                        .addCallback(object : Callback() {
                                            // Same repairs in the same order as the first build's
                                            // onOpen.
                                            override fun onOpen(db: SupportSQLiteDatabase) {
                                                super.onOpen(db)
                                                applySqlitePragmas(db)
                                                dropLegacyIndexes(db)
                                                ensureRoomModificationLogTable(db)
                                                ensureFilmProgressSyncColumns(db)
                                                ensureChaineTvColumns(db)
                                                ensureEpgTables(db)
                                                ensureRecordingsTable(db)
                                                ensureForeignKeyIndexes(db)
                                                ensureTraktActionQueueTable(db)
                                                createTraktLocalBindingsTable(db)
                                                ensureTraktSectionSnapshotTable(db)
                                                migrateLegacyTraktMappings(db)
                                                ensureSportsCenterTables(db)
                                        ensureSyncJobsTable(db)
                                        ensureChangeLogTable(db)
                                        ensurePlaylistStateTables(db)
                                            }
                                        })
                                    // The old instance is not touched again; it was already closed
                                    // through close().
                                    instance = builder.build()
                                } finally {
                                    if (legacySchemaDetected) {
                                        if (activeMigrationCount.decrementAndGet() < 0) activeMigrationCount.set(0)
                                    }
                                }
                                Log.d("AppDatabase", "✅ Base de données réouverte avec succès (v12)")
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.e("AppDatabase", "❌ Erreur lors de la vérification/réouverture de la base de données", e)
                    // Recréer l'instance en cas d'erreur
                    synchronized(instanceLock) {
                        try {
                            val legacySchemaDetected =
                                isLegacySchemaPresent(context.applicationContext)
                            if (legacySchemaDetected) {
                                activeMigrationCount.incrementAndGet()
                            }
                            try {
                                val builder = Room.databaseBuilder<AppDatabase>(
                                    context.applicationContext,
                                    AppDatabase::class.java, "iptv_database"
                                )
                                    .addMigrations(
                                        migration6To7,
                                        migration7To8,
                                        migration8To9,
                                        migration9To10,
                                        migration10To11,
                                        migration11To12,
                                        migration12To13,
                                        migration13To14,
                                        migration14To15,
                                        migration15To16,
                                        migration16To17,
                                        migration17To18,
                                        migration18To19,
                                        migration19To20,
                                        migration20To21,
                                        migration21To22,
                                        migration22To23,
                                        migration23To24,
                                        migration24To25,
                                        migration25To26,
                                        migration26To27,
                                        migration27To28,
                                        migration28To29,
                                        migration29To30,
                                        migration30To31,
                                        migration31To32,
                                        migration32To33,
                                        migration33To34,
                                        migration34To35,
                                        migration35To36,
                                        migration36To37,
                                        migration37To38,
                                        migration38To39,
                                        migration39To40,
                                        migration40To41,
                                        migration41To42,
                                        migration42To43,
                                        migration43To44,
                                        migration44To45,
                                        migration45To46,
                                    )
                                    .addCallback(object : Callback() {
                                        // Same repairs in the same order as the other two builds.
                                        override fun onOpen(db: SupportSQLiteDatabase) {
                                            super.onOpen(db)
                                            applySqlitePragmas(db)
                                            dropLegacyIndexes(db)
                                            ensureRoomModificationLogTable(db)
                                            ensureFilmProgressSyncColumns(db)
                                            ensureChaineTvColumns(db)
                                            ensureEpgTables(db)
                                            ensureRecordingsTable(db)
                                            ensureForeignKeyIndexes(db)
                                            ensureTraktActionQueueTable(db)
                                            createTraktLocalBindingsTable(db)
                                            ensureTraktSectionSnapshotTable(db)
                                            migrateLegacyTraktMappings(db)
                                            ensureSportsCenterTables(db)
                                        ensureSyncJobsTable(db)
                                        ensureChangeLogTable(db)
                                        ensurePlaylistStateTables(db)
                                        }
                                    })
                                instance = builder.build()
                            } finally {
                                if (legacySchemaDetected) {
                                    if (activeMigrationCount.decrementAndGet() < 0) activeMigrationCount.set(0)
                                }
                            }
                            Log.d("AppDatabase", "✅ Base de données recréée après erreur (v12)")
                        } catch (e2: Exception) {
                            // Échec de la recréation : l'instance précédente est conservée
                        }
                    }
                }
            }

            // In the paths above, instance is non-null here. Either a build succeeded, or the else
            // branch began with an instance that a failed rebuild left in place. A failed build in
            // the first branch throws before reaching this line.
            return instance!!
        }

        // Returns exactly what getInstance returns.
        @JvmStatic
        fun getDatabase(context: Context): AppDatabase = getInstance(context)

        // Companion properties are all initialized when the companion is first loaded, before any
        // of its functions run. Declaring these after getInstance, and out of step order,
        // therefore does not affect the builders that list them.
        private val migration6To7 = SchemaMigration(6, 7, 10)
        private val migration18To19 = SchemaMigration(18, 19, 21)
        private val migration19To20 = IndexedMigration(19, 20, 2)
        private val migration20To21 = IndexedMigration(20, 21, 4)
        private val migration21To22 = IndexedMigration(21, 22, 5)
        private val migration22To23 = IndexedMigration(22, 23, 6)
        private val migration23To24 = IndexedMigration(23, 24, 7)
        private val migration24To25 = IndexedMigration(24, 25, 8)
        private val migration25To26 = IndexedMigration(25, 26, 9)
        private val migration26To27 = SchemaMigration(26, 27, 0)
        private val migration27To28 = SchemaMigration(27, 28, 1)
        private val migration28To29 = SchemaMigration(28, 29, 2)
        private val migration29To30 = SchemaMigration(29, 30, 3)
        private val migration30To31 = SchemaMigration(30, 31, 4)
        private val migration31To32 = SchemaMigration(31, 32, 5)
        private val migration32To33 = SchemaMigration(32, 33, 6)
        private val migration33To34 = SchemaMigration(33, 34, 7)
        private val migration7To8 = SchemaMigration(7, 8, 8)
        private val migration34To35 = SchemaMigration(34, 35, 9)
        private val migration35To36 = SchemaMigration(35, 36, 11)
        private val migration36To37 = SchemaMigration(36, 37, 12)
        private val migration37To38 = SchemaMigration(37, 38, 13)
        private val migration38To39 = SchemaMigration(38, 39, 14)
        private val migration39To40 = SchemaMigration(39, 40, 15)
        private val migration40To41 = SchemaMigration(40, 41, 16)
        private val migration41To42 = SchemaMigration(41, 42, 17)
        private val migration42To43 = SchemaMigration(42, 43, 18)
        private val migration43To44 = SchemaMigration(43, 44, 19)
        private val migration44To45 = SchemaMigration(44, 45, 20)
        private val migration45To46 = SchemaMigration(45, 46, 22)
        private val migration8To9 = SchemaMigration(8, 9, 23)
        private val migration9To10 = SchemaMigration(9, 10, 24)
        private val migration10To11 = SchemaMigration(10, 11, 25)
        private val migration11To12 = SchemaMigration(11, 12, 26)
        private val migration12To13 = SchemaMigration(12, 13, 27)
        private val migration13To14 = SchemaMigration(13, 14, 28)
        private val migration14To15 = SchemaMigration(14, 15, 29)
        private val migration15To16 = IndexedMigration(15, 16, 0)
        private val migration16To17 = IndexedMigration(16, 17, 1)
        private val migration17To18 = IndexedMigration(17, 18, 3)



        /**
         * Steps of SchemaMigration whose statements are not in the recovered sources. Each stops
         * the migration with an error naming the step rather than running made-up SQL, so a
         * database that needs one of them fails to open as it would with no migration for it.
         */
        @JvmStatic
        fun refreshEpgSchema(db: SupportSQLiteDatabase) = stepNotRecovered("refreshEpgSchema")

        @JvmStatic
        fun applyStep12Migration(db: SupportSQLiteDatabase) = stepNotRecovered("applyStep12Migration")

        @JvmStatic
        fun applyStep13Migration(db: SupportSQLiteDatabase) = stepNotRecovered("applyStep13Migration")

        @JvmStatic
        fun applyStep14Migration(db: SupportSQLiteDatabase) = stepNotRecovered("applyStep14Migration")

        @JvmStatic
        fun applyStep15Migration(db: SupportSQLiteDatabase) = stepNotRecovered("applyStep15Migration")

        @JvmStatic
        fun applyStep22Migration(db: SupportSQLiteDatabase) = stepNotRecovered("applyStep22Migration")

        @JvmStatic
        fun recreatePlaylistServerUrlTriggers(db: SupportSQLiteDatabase) =
            stepNotRecovered("recreatePlaylistServerUrlTriggers")

        @JvmStatic
        fun applyLatestStepMigration(db: SupportSQLiteDatabase) = stepNotRecovered("applyLatestStepMigration")

        private fun stepNotRecovered(step: String): Unit =
            throw IllegalStateException("No recovered SQL for migration step $step")

        // Returns false for a null context or when getInstance throws. Otherwise it returns the
        // instance's isOpen. When that is false, it calls getInstance once more and returns the
        // isOpen of whatever comes back. Room opens the file only on first use, so an instance not
        // yet used by a query also reports false here.
        @JvmStatic
        fun verifyOrReopen(context: Context?): Boolean {
            if (context == null) return false
            return try {
                val db = getInstance(context)
                if (db != null && db.isOpen) {
                    true
                } else {
                    db?.let {
                        val newInstance = getInstance(context)
                        newInstance != null && newInstance.isOpen
                    } ?: false
                }
            } catch (e: Exception) {
                Log.e("AppDatabase", "Erreur lors de la vérification/réouverture de la base de données", e)
                false
            }
        }

        private fun isLegacySchemaPresent(context: Context): Boolean {
            val dbFile = context.getDatabasePath("iptv_database")
            if (dbFile?.exists() != true) return false
            var rawDb: SQLiteDatabase? = null
            var versionCursor: Cursor? = null
            return try {
                rawDb = SQLiteDatabase.openDatabase(dbFile.path, null, SQLiteDatabase.OPEN_READONLY)
                versionCursor = rawDb.rawQuery("PRAGMA user_version", null)
                if (versionCursor?.moveToFirst() == true) {
                    val version = versionCursor.getInt(0)
                    version in 1..45
                } else {
                    false
                }
            } catch (e: Exception) {
                Log.w("AppDatabase", "Impossible de verifier la version locale avant ouverture Room", e)
                false
            } finally {
                versionCursor?.close()
                rawDb?.close()
            }
        }

        // Drops three indexes by name if they exist. Each DROP has its own try, so a failure is
        // logged and the remaining drops are still attempted; the method never throws.
        private fun dropLegacyIndexes(db: SupportSQLiteDatabase) {
            try {
                db.execSQL(
                    "DROP INDEX IF EXISTS `index_reminders_userId_playlistId`"
                )
            } catch (e: Exception) {
                Log.w("AppDatabase", "Impossible de supprimer l'index reminders_userId_playlistId", e)
            }
            try {
                db.execSQL(
                    "DROP INDEX IF EXISTS `index_content_hashes_user_id_playlist_id`"
                )
            } catch (e: Exception) {
                Log.w("AppDatabase", "Impossible de supprimer l'index content_hashes_user_id_playlist_id", e)
            }
            try {
                db.execSQL(
                    "DROP INDEX IF EXISTS `index_custom_group_entries_playlistId`"
                )
            } catch (e: Exception) {
                Log.w("AppDatabase", "Impossible de supprimer l'index custom_group_entries_playlistId", e)
            }
        }

        // Adds to film_progress the three sync columns and three indexes the sync code reads. The
        // columns are added as INTEGER NOT NULL DEFAULT 0, so existing rows start at 0. Unlike the
        // EPG helpers, any failure here is only logged and the open goes on.
        private fun ensureFilmProgressSyncColumns(db: SupportSQLiteDatabase) {
            try {
                addColumnIfMissing(db, "film_progress", "updatedAt", "INTEGER NOT NULL DEFAULT 0")
                addColumnIfMissing(db, "film_progress", "isDeleted", "INTEGER NOT NULL DEFAULT 0")
                addColumnIfMissing(db, "film_progress", "dirty", "INTEGER NOT NULL DEFAULT 0")
                // Runs on every open but touches only rows still at 0. A row with a
                // lastWatchedDate takes that value, and a row with a null lastWatchedDate gets the
                // current time in whole seconds times 1000. A row whose lastWatchedDate is itself
                // 0 stays at 0 and is visited again on the next open.
                db.execSQL("UPDATE `film_progress` SET `updatedAt` = COALESCE(`lastWatchedDate`, (strftime('%s','now') * 1000)) WHERE `updatedAt` = 0")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_film_progress_userId_playlistId_dirty` ON `film_progress` (`userId`, `playlistId`, `dirty`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_film_progress_updatedAt` ON `film_progress` (`updatedAt`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_film_progress_isDeleted_dirty_updatedAt` ON `film_progress` (`isDeleted`, `dirty`, `updatedAt`)")
            } catch (e: Exception) {
                Log.w("AppDatabase", "Impossible de verifier le schema Cloud Sync de film_progress", e)
            }
        }

        // Issues the connection's runtime settings: the WAL journal, NORMAL sync, and a cache of
        // 16000 KiB, about 15.6 MiB, since a negative cache_size counts KiB rather than pages. It
        // also keeps temporary data in files, sets a memory map of 67108864 bytes (64 × 1024 ×
        // 1024, which is 64 MiB) and waits 5000 ms on a locked database. All six share one try, so
        // when one throws, the ones after it are skipped and the error is only logged.
        private fun applySqlitePragmas(db: SupportSQLiteDatabase) {
            try {
                executePragma(db, "PRAGMA journal_mode = WAL")
                executePragma(db, "PRAGMA synchronous = NORMAL")
                executePragma(db, "PRAGMA cache_size = -16000")
                executePragma(db, "PRAGMA temp_store = FILE")
                executePragma(db, "PRAGMA mmap_size = 67108864")
                executePragma(db, "PRAGMA busy_timeout = 5000")
            } catch (e: Exception) {
                Log.w("AppDatabase", "Unable to apply SQLite runtime pragmas", e)
            }
        }

        private fun executePragma(db: SupportSQLiteDatabase, sql: String) {
            db.query(sql).use { }
        }

        // Does nothing for a null database or one whose isOpen is false, which includes an
        // instance not yet opened by a query. Otherwise it asks for a PASSIVE checkpoint, which
        // copies what it can from the WAL into the main file without waiting on other connections.
        // It drains the result rows, then asks SQLite to free the memory this connection can
        // release. Any failure is logged with the reason and skipped.
        @JvmStatic
        fun trimSqliteMemory(database: AppDatabase?, reason: String) {
            try {
                if (database == null || !database.isOpen) return
                val db = database.openHelper.writableDatabase
                db.query("PRAGMA wal_checkpoint(PASSIVE)").use { cursor ->
                    while (cursor.moveToNext()) {
                        // Rows are drained only; no data is needed from this checkpoint result.
                    }
                }
                db.execSQL("PRAGMA shrink_memory")
                Log.d("AppDatabase", "SQLite memory trim completed reason=$reason")
            } catch (e: Exception) {
                Log.w("AppDatabase", "SQLite memory trim skipped reason=$reason", e)
            }
        }
    }
}
