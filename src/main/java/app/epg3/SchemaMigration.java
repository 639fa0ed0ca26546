/*
 * Room migration that applies one of a fixed set of schema changes, chosen by the step value given
 * at construction rather than by the start and end versions it passes to Migration. migrate
 * switches on step: steps 0 through 28 each run their own SQL, some of it delegated to static
 * helpers on AppDatabase, and any other value runs the latest-step helper plus a trigger reset.
 * Many branches wrap each statement in its own try, so an existing column or index does not stop
 * the rest of the branch. Branches without a try let the first error escape from migrate. Several
 * backfills use strftime('%s','now') * 1000, which gives the current time in milliseconds rounded
 * down to the whole second.
 */
package app.epg3;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albevo.wave_iptv.AppDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.room.migration.Migration;

/**
 * Schema migration whose statements are chosen by the step index passed to the constructor.
 */
public final class SchemaMigration extends Migration {

    /**
     * Picks the switch branch in migrate and is independent of the start and end versions, so the
     * caller pairs them. Values 0 through 28 have their own branch; every other value, negatives
     * included, falls to default.
     */
    public final int step;

    /**
     * start and end go straight to Room's Migration as the version range this object covers, while
     * step only picks the SQL.
     */
    public SchemaMigration(int start, int end, int step) {
        super(start, end);
        this.step = step;
    }

    @Override
    public final void migrate(SupportSQLiteDatabase db) {
        switch (step) {
            case 0:
                try {
                    // SQLite rejects ADD COLUMN for a column that already exists, so each
                    // statement has its own try. A repeat run still reaches the next statement and
                    // the schema refresh.
                    db.execSQL("ALTER TABLE `epg` ADD COLUMN `icon` TEXT");
                } catch (Exception ignored) {
                }
                try {
                    db.execSQL("ALTER TABLE `epg_staging` ADD COLUMN `icon` TEXT");
                } catch (Exception ignored) {
                }
                try {
                    // Runs after both columns are added so the refresh sees them; a failure here
                    // is ignored like the ALTERs above.
                    AppDatabase.refreshEpgSchema(db);
                } catch (Exception ignored) {
                }
                break;
            case 1:
                // Creates playlist_epg_source first, since the override table's foreign key on
                // preferredSourceId points at it and the backfill insert below writes into it.
                AppDatabase.createPlaylistEpgSourceTable(db);
                AppDatabase.migrateEpgChannelTables(db);
                // Holds at most one override row per channel. strictMode defaults to 0 and
                // updatedAt to the current time in milliseconds. Deleting the user, playlist,
                // source or chaines_tv row cascades to it, and the composite key matches
                // chaines_tv on id, userId and playlistId.
                db.execSQL("CREATE TABLE IF NOT EXISTS `epg_channel_source_override` (`overrideId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `localChannelId` INTEGER NOT NULL, `preferredSourceId` INTEGER NOT NULL, `strictMode` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`preferredSourceId`) REFERENCES `playlist_epg_source`(`sourceId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`localChannelId`, `userId`, `playlistId`) REFERENCES `chaines_tv`(`id`, `userId`, `playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
                // Unique on userId, playlistId and localChannelId, so a channel can hold at most
                // one override.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_channel_source_override_unique_channel` ON `epg_channel_source_override` (`userId`, `playlistId`, `localChannelId`)");
                try {
                    // Each drop has its own try, so a failure on one index still lets the others
                    // and the backfill run; IF EXISTS already makes a missing index harmless.
                    db.execSQL("DROP INDEX IF EXISTS `index_reminders_userId_playlistId`");
                } catch (Exception ignored) {
                }
                try {
                    db.execSQL("DROP INDEX IF EXISTS `index_content_hashes_user_id_playlist_id`");
                } catch (Exception ignored) {
                }
                try {
                    db.execSQL("DROP INDEX IF EXISTS `index_custom_group_entries_playlistId`");
                } catch (Exception ignored) {
                }
                try {
                    // Seeds one source per playlist from its trimmed epgUrl, with priority 1 and
                    // enabled 1. It skips null or blank URLs and any user/playlist pair that
                    // already has a source row. For example, an epgUrl of two spaces trims to ''
                    // and is skipped, and a second run inserts nothing for pairs it already
                    // seeded.
                    db.execSQL("INSERT INTO `playlist_epg_source` (`userId`, `playlistId`, `url`, `priority`, `enabled`, `label`, `createdAt`, `updatedAt`) SELECT p.`userOwnerId`, p.`playlistId`, TRIM(p.`epgUrl`), 1, 1, NULL, (strftime('%s','now') * 1000), (strftime('%s','now') * 1000) FROM `playlists` p WHERE p.`epgUrl` IS NOT NULL AND TRIM(p.`epgUrl`) <> '' AND NOT EXISTS (SELECT 1 FROM `playlist_epg_source` s WHERE s.`userId` = p.`userOwnerId` AND s.`playlistId` = p.`playlistId`)");
                } catch (Exception ignored) {
                }
                break;
            case 2:
                try {
                    // Follows the pattern of step 0: the column goes onto both epg and
                    // epg_staging, each in its own try, before the schema refresh.
                    db.execSQL("ALTER TABLE `epg` ADD COLUMN `displayName` TEXT");
                } catch (Exception ignored) {
                }
                try {
                    db.execSQL("ALTER TABLE `epg_staging` ADD COLUMN `displayName` TEXT");
                } catch (Exception ignored) {
                }
                try {
                    AppDatabase.refreshEpgSchema(db);
                } catch (Exception ignored) {
                }
                break;
            case 3:
                try {
                    // sourceId is a nullable INTEGER with no default, so existing epg and
                    // epg_staging rows read NULL until they are rewritten.
                    db.execSQL("ALTER TABLE `epg` ADD COLUMN `sourceId` INTEGER");
                } catch (Exception ignored) {
                }
                try {
                    db.execSQL("ALTER TABLE `epg_staging` ADD COLUMN `sourceId` INTEGER");
                } catch (Exception ignored) {
                }
                try {
                    AppDatabase.refreshEpgSchema(db);
                } catch (Exception ignored) {
                }
                break;
            case 4:
                try {
                    // Only adds the column. Step 5 handles databases where description exists with
                    // a NOT NULL constraint or a default.
                    db.execSQL("ALTER TABLE `episodes` ADD COLUMN `description` TEXT");
                } catch (Exception ignored) {
                }
                break;
            case 5:
                // needColumn: the `description` column already exists; needRebuild: it must be recreated as a plain nullable TEXT
                boolean needColumn = false;
                boolean needRebuild = false;
                // Declared outside the try so the finally block can close it, whether the query
                // fails, the loop fails, or nothing fails.
                android.database.Cursor c = null;
                try {
                    c = db.query(new androidx.sqlite.db.SimpleSQLiteQuery("PRAGMA table_info(`episodes`)"));
                    int nameIdx = c.getColumnIndex("name");
                    int notNullIdx = c.getColumnIndex("notnull");
                    int defaultIdx = c.getColumnIndex("dflt_value");
                    while (c.moveToNext()) {
                        if (!"description".equals(c.getString(nameIdx))) continue;
                        needColumn = true;
                        int notNull = notNullIdx >= 0 ? c.getInt(notNullIdx) : 0;
                        String defaultValue = (defaultIdx >= 0 && !c.isNull(defaultIdx)) ? c.getString(defaultIdx) : null;
                        // Trace: notnull 0 with a NULL dflt_value gives no rebuild. notnull 1, or
                        // any default at all (even '', which is a non-null string), gives a
                        // rebuild.
                        needRebuild = notNull == 1 || defaultValue != null;
                        break;
                    }
                } catch (Exception ignored) {
                    // If reading fails after the description row was found, the table is rebuilt.
                    // If it fails before that, needColumn stays false and the column is added
                    // below.
                    needRebuild = needColumn;
                } finally {
                    if (c != null) c.close();
                }
                // Three outcomes: a missing column is added; a column with a constraint or default
                // is rebuilt; a column that is already plain nullable TEXT is left alone.
                if (!needColumn) {
                    try {
                        db.execSQL("ALTER TABLE `episodes` ADD COLUMN `description` TEXT");
                    } catch (Exception ignored) {
                    }
                } else if (needRebuild) {
                    // SQLite cannot change a column's constraints in place, so the table is
                    // rebuilt. A copy is created with description as nullable TEXT, the rows are
                    // copied, the old table is dropped and the copy is renamed. IF NOT EXISTS
                    // means an existing table of that name is reused as it stands.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `episodes_new_v32` (`id` TEXT NOT NULL, `userId` INTEGER, `playlistId` INTEGER, `serie_id` TEXT, `episodeNum` INTEGER NOT NULL, `title` TEXT, `season` INTEGER NOT NULL, `containerExtension` TEXT, `durationSecs` INTEGER NOT NULL, `duration` TEXT, `videoCodec` TEXT, `videoWidth` INTEGER NOT NULL, `videoHeight` INTEGER NOT NULL, `videoFrameRate` TEXT, `audioCodec` TEXT, `audioChannels` INTEGER NOT NULL, `audioLanguage` TEXT, `audioBitrate` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `added` TEXT, `directSource` TEXT, `episodeProgress` INTEGER NOT NULL, `episodeDuration` INTEGER NOT NULL, `isWatched` INTEGER NOT NULL, `thumbnailUrl` TEXT, `description` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE SET NULL, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
                    // The column lists are named on both sides, so the copy does not depend on
                    // column order in the old table. Every listed column must exist there, or the
                    // statement throws out of migrate.
                    db.execSQL("INSERT INTO `episodes_new_v32` (`id`, `userId`, `playlistId`, `serie_id`, `episodeNum`, `title`, `season`, `containerExtension`, `durationSecs`, `duration`, `videoCodec`, `videoWidth`, `videoHeight`, `videoFrameRate`, `audioCodec`, `audioChannels`, `audioLanguage`, `audioBitrate`, `bitrate`, `added`, `directSource`, `episodeProgress`, `episodeDuration`, `isWatched`, `thumbnailUrl`, `description`) SELECT `id`, `userId`, `playlistId`, `serie_id`, `episodeNum`, `title`, `season`, `containerExtension`, `durationSecs`, `duration`, `videoCodec`, `videoWidth`, `videoHeight`, `videoFrameRate`, `audioCodec`, `audioChannels`, `audioLanguage`, `audioBitrate`, `bitrate`, `added`, `directSource`, `episodeProgress`, `episodeDuration`, `isWatched`, `thumbnailUrl`, `description` FROM `episodes`");
                    // Dropping episodes also drops its indexes, which is why they are created
                    // again after the rename, against the renamed table.
                    db.execSQL("DROP TABLE `episodes`");
                    db.execSQL("ALTER TABLE `episodes_new_v32` RENAME TO `episodes`");
                    db.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_userId_playlistId_serie_id` ON `episodes` (`userId`, `playlistId`, `serie_id`)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_userId_playlistId_serie_id_season` ON `episodes` (`userId`, `playlistId`, `serie_id`, `season`)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_userId_playlistId_serie_id_season_episodeNum` ON `episodes` (`userId`, `playlistId`, `serie_id`, `season`, `episodeNum`)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_playlistId` ON `episodes` (`playlistId`)");
                    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_episodes_id` ON `episodes` (`id`)");
                }
                break;
            case 6:
                try {
                    // Existing rows take the default 0 until the UPDATE below ranks them.
                    db.execSQL("ALTER TABLE `playlists` ADD COLUMN `displayOrder` INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ignored) {
                }
                try {
                    // Ranks each owner's playlists newest first, starting at 0. A playlist's order
                    // is the count of same-owner playlists with a later addedDate, or with the
                    // same addedDate and a higher playlistId; NULL dates count as 0. Example: ids
                    // 1, 2 and 3 dated 100, 200 and 200 get orders 2, 1 and 0.
                    db.execSQL("UPDATE `playlists` SET `displayOrder` = (SELECT COUNT(*) FROM `playlists` AS p2 WHERE p2.`userOwnerId` = `playlists`.`userOwnerId` AND (COALESCE(p2.`addedDate`, 0) > COALESCE(`playlists`.`addedDate`, 0) OR (COALESCE(p2.`addedDate`, 0) = COALESCE(`playlists`.`addedDate`, 0) AND p2.`playlistId` > `playlists`.`playlistId`)))");
                } catch (Exception ignored) {
                }
                break;
            case 7:
                SupportSQLiteDatabase sdb = db;
                // Time and size columns default to 0, and channelId, groupId and epgProgramId
                // default to -1. Rows cascade away with their user or playlist.
                sdb.execSQL("CREATE TABLE IF NOT EXISTS `recordings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `channelId` INTEGER NOT NULL DEFAULT -1, `channelTvgId` TEXT, `groupId` INTEGER NOT NULL DEFAULT -1, `isCustomGroupContext` INTEGER NOT NULL DEFAULT 0, `channelName` TEXT, `channelLogoUrl` TEXT, `title` TEXT, `description` TEXT, `note` TEXT, `programStartUtcMillis` INTEGER NOT NULL DEFAULT 0, `programEndUtcMillis` INTEGER NOT NULL DEFAULT 0, `startPaddingMinutes` INTEGER NOT NULL DEFAULT 0, `endPaddingMinutes` INTEGER NOT NULL DEFAULT 0, `effectiveStartUtcMillis` INTEGER NOT NULL DEFAULT 0, `effectiveEndUtcMillis` INTEGER NOT NULL DEFAULT 0, `epgProgramId` INTEGER NOT NULL DEFAULT -1, `sourceUrl` TEXT, `programIconUrl` TEXT, `playbackUri` TEXT, `outputPath` TEXT, `isHls` INTEGER NOT NULL DEFAULT 0, `status` TEXT, `createdAt` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL DEFAULT 0, `startedAt` INTEGER NOT NULL DEFAULT 0, `completedAt` INTEGER NOT NULL DEFAULT 0, `bytesRecorded` INTEGER NOT NULL DEFAULT 0, `failureReason` TEXT, FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
                // All four indexes lead with userId and playlistId, followed by status, a start
                // time or channelId.
                sdb.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_userId_playlistId_status` ON `recordings` (`userId`, `playlistId`, `status`)");
                sdb.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_userId_playlistId_effectiveStartUtcMillis` ON `recordings` (`userId`, `playlistId`, `effectiveStartUtcMillis`)");
                sdb.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_userId_playlistId_channelId` ON `recordings` (`userId`, `playlistId`, `channelId`)");
                sdb.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_userId_playlistId_programStartUtcMillis` ON `recordings` (`userId`, `playlistId`, `programStartUtcMillis`)");
                break;
            case 8:
                try {
                    SupportSQLiteDatabase sdb8 = db;
                    // All three statements share one try, so if the first ALTER fails, the second
                    // column and the index are not attempted. Both new columns are nullable with a
                    // default of -1.
                    sdb8.execSQL("ALTER TABLE chaines_tv ADD COLUMN displayOrder INTEGER DEFAULT -1");
                    sdb8.execSQL("ALTER TABLE chaines_tv ADD COLUMN originalOrder INTEGER DEFAULT -1");
                    sdb8.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_groupId_displayOrder ON chaines_tv (groupId, displayOrder)");
                } catch (Exception e) {
                }
                break;
            case 9:
                try {
                    db.execSQL("ALTER TABLE `groups` ADD COLUMN `isAllPlaylists` INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                }
                break;
            case 10:
                SupportSQLiteDatabase sdb10 = db;
                // Adds a nullable column and backfills every existing user with the current time
                // in milliseconds. Neither statement is wrapped in a try, so an error here escapes
                // migrate.
                sdb10.execSQL("ALTER TABLE users ADD COLUMN last_active_at INTEGER");
                sdb10.execSQL("UPDATE users SET last_active_at = CAST(strftime('%s', 'now') AS INTEGER) * 1000 WHERE last_active_at IS NULL");
                break;
            case 11:
                SupportSQLiteDatabase sdb11 = db;
                // The primary key is userId, contentType, sectionKey and itemKey, so an item
                // appears at most once per section per user. cachedAt is also indexed on its own.
                sdb11.execSQL("CREATE TABLE IF NOT EXISTS `trakt_section_snapshots` (`userId` INTEGER NOT NULL, `contentType` TEXT NOT NULL, `sectionKey` TEXT NOT NULL, `itemKey` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL DEFAULT 0, `traktId` TEXT, `slug` TEXT, `imdbId` TEXT, `tmdbId` TEXT, `title` TEXT NOT NULL, `overview` TEXT, `releaseDate` TEXT, `year` INTEGER NOT NULL DEFAULT 0, `posterUrl` TEXT, `backdropUrl` TEXT, `titleLogoUrl` TEXT, `traktRating` REAL, `imdbRating` REAL, `rottenRating` INTEGER, `inWatchlist` INTEGER NOT NULL DEFAULT 0, `watched` INTEGER NOT NULL DEFAULT 0, `lastWatchedAt` TEXT, `nextSeasonNumber` INTEGER NOT NULL DEFAULT 0, `nextEpisodeNumber` INTEGER NOT NULL DEFAULT 0, `playbackProgressPercent` REAL NOT NULL DEFAULT 0, `playbackPausedAt` TEXT, `playbackDurationMs` INTEGER NOT NULL DEFAULT 0, `watchedEpisodesJson` TEXT, `mappedLocally` INTEGER NOT NULL DEFAULT 0, `mappedPlaylistId` INTEGER NOT NULL DEFAULT -1, `mappedContentId` INTEGER NOT NULL DEFAULT -1, `cachedAt` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`userId`, `contentType`, `sectionKey`, `itemKey`))");
                sdb11.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_section_snapshots_userId_contentType_sectionKey_sortOrder` ON `trakt_section_snapshots` (`userId`, `contentType`, `sectionKey`, `sortOrder`)");
                sdb11.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_section_snapshots_userId_contentType_tmdbId` ON `trakt_section_snapshots` (`userId`, `contentType`, `tmdbId`)");
                sdb11.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_section_snapshots_cachedAt` ON `trakt_section_snapshots` (`cachedAt`)");
                // Keyed by userId and dedupeKey, so a user holds at most one queued action per
                // dedupe key.
                sdb11.execSQL("CREATE TABLE IF NOT EXISTS `trakt_action_queue` (`userId` INTEGER NOT NULL, `dedupeKey` TEXT NOT NULL, `playlistId` INTEGER NOT NULL DEFAULT 0, `actionType` TEXT NOT NULL, `contentType` TEXT NOT NULL, `payloadJson` TEXT NOT NULL, `explicitAction` INTEGER NOT NULL DEFAULT 0, `createdAt` INTEGER NOT NULL DEFAULT 0, `runAfterAt` INTEGER NOT NULL DEFAULT 0, `retryCount` INTEGER NOT NULL DEFAULT 0, `lastError` TEXT, PRIMARY KEY(`userId`, `dedupeKey`))");
                sdb11.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_action_queue_userId_runAfterAt` ON `trakt_action_queue` (`userId`, `runAfterAt`)");
                sdb11.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_action_queue_userId_createdAt` ON `trakt_action_queue` (`userId`, `createdAt`)");
                sdb11.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_action_queue_playlistId` ON `trakt_action_queue` (`playlistId`)");
                break;
            case 12:
                AppDatabase.applyStep12Migration(db);
                break;
            case 13:
                AppDatabase.applyStep13Migration(db);
                break;
            case 14:
                AppDatabase.applyStep14Migration(db);
                break;
            case 15:
                AppDatabase.applyStep15Migration(db);
                break;
            case 16:
                // The table is created outside the try, so a failure there escapes, while the
                // backfill below has its errors ignored.
                AppDatabase.createTraktLocalBindingsTable(db);
                try {
                    SupportSQLiteDatabase sdb17 = db;
                    // Copies snapshot rows that have mappedLocally set and positive
                    // mappedPlaylistId and mappedContentId. The itemKey is the first non-blank of:
                    // itemKey, 'tmdb:' plus the trimmed tmdbId, 'trakt:' plus the trimmed traktId,
                    // and otherwise contentType:sectionKey:sortOrder. For example, a blank itemKey
                    // with tmdbId ' 42 ' gives 'tmdb:42'. Both timestamps use cachedAt when it is
                    // positive and the current milliseconds otherwise, and OR IGNORE skips
                    // conflicting rows.
                    sdb17.execSQL("INSERT OR IGNORE INTO `trakt_local_bindings` (`userId`, `contentType`, `itemKey`, `traktId`, `slug`, `imdbId`, `tmdbId`, `playlistId`, `contentId`, `status`, `source`, `createdAt`, `updatedAt`, `isDeleted`) SELECT `userId`, `contentType`, CASE WHEN `itemKey` IS NOT NULL AND TRIM(`itemKey`) != '' THEN `itemKey` WHEN `tmdbId` IS NOT NULL AND TRIM(`tmdbId`) != '' THEN 'tmdb:' || TRIM(`tmdbId`) WHEN `traktId` IS NOT NULL AND TRIM(`traktId`) != '' THEN 'trakt:' || TRIM(`traktId`) ELSE `contentType` || ':' || `sectionKey` || ':' || CAST(`sortOrder` AS TEXT) END, `traktId`, `slug`, `imdbId`, `tmdbId`, `mappedPlaylistId`, `mappedContentId`, 'LEGACY', 'LEGACY_SNAPSHOT', CASE WHEN `cachedAt` > 0 THEN `cachedAt` ELSE CAST(strftime('%s','now') AS INTEGER) * 1000 END, CASE WHEN `cachedAt` > 0 THEN `cachedAt` ELSE CAST(strftime('%s','now') AS INTEGER) * 1000 END, 0 FROM `trakt_section_snapshots` WHERE `mappedLocally` = 1 AND `mappedPlaylistId` > 0 AND `mappedContentId` > 0");
                } catch (Exception ignored) {
                }
                break;
            case 17:
                SupportSQLiteDatabase sdb18 = db;
                try {
                    // Each column has its own try. All three already appear in the step 11 CREATE
                    // TABLE, so on a table created there these ALTERs fail and are ignored.
                    sdb18.execSQL("ALTER TABLE `trakt_section_snapshots` ADD COLUMN `playbackProgressPercent` REAL NOT NULL DEFAULT 0");
                } catch (Exception ignored) {
                }
                try {
                    sdb18.execSQL("ALTER TABLE `trakt_section_snapshots` ADD COLUMN `playbackPausedAt` TEXT");
                } catch (Exception ignored) {
                }
                try {
                    sdb18.execSQL("ALTER TABLE `trakt_section_snapshots` ADD COLUMN `playbackDurationMs` INTEGER NOT NULL DEFAULT 0");
                } catch (Exception ignored) {
                }
                break;
            case 18:
                try {
                    // Uses the same guarded ADD COLUMN; watchedEpisodesJson is also in the step 11
                    // table definition.
                    db.execSQL("ALTER TABLE `trakt_section_snapshots` ADD COLUMN `watchedEpisodesJson` TEXT");
                } catch (Exception ignored) {
                }
                break;
            case 19:
                AppDatabase.createChannelTvgIdOverrideTable(db);
                try {
                    // Seeds an override from each channel's trimmed, non-blank tvgId. It does so
                    // only for channels that already have a row in epg_manual_channel_map or
                    // epg_channel_source_override with the same user, playlist and channel id, and
                    // OR IGNORE skips conflicting rows.
                    db.execSQL("INSERT OR IGNORE INTO `channel_tvg_id_override` (`userId`, `playlistId`, `localChannelId`, `tvgId`, `updatedAt`) SELECT c.`userId`, c.`playlistId`, c.`id`, TRIM(c.`tvgId`), CAST(strftime('%s','now') AS INTEGER) * 1000 FROM `chaines_tv` c WHERE c.`tvgId` IS NOT NULL AND TRIM(c.`tvgId`) != '' AND (EXISTS (SELECT 1 FROM `epg_manual_channel_map` m WHERE m.`userId` = c.`userId` AND m.`playlistId` = c.`playlistId` AND m.`localChannelId` = c.`id`) OR EXISTS (SELECT 1 FROM `epg_channel_source_override` o WHERE o.`userId` = c.`userId` AND o.`playlistId` = c.`playlistId` AND o.`localChannelId` = c.`id`))");
                } catch (Exception ignored) {
                }
                break;
            case 20:
                // Composite index on playlistId, channel and sourceId, where sourceId is the
                // column added in step 3. It is unguarded, so the column must already exist.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_playlistId_channel_sourceId` ON `epg` (`playlistId`, `channel`, `sourceId`)");
                break;
            case 21:
                SupportSQLiteDatabase sdb21 = db;
                // Holds one row per user, playlist and group. isLocked defaults to 1, and deleting
                // the user, playlist or group cascades to the row.
                sdb21.execSQL("CREATE TABLE IF NOT EXISTS `group_locks` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `isLocked` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`userId`, `playlistId`, `groupId`), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`groupId`) REFERENCES `groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)");
                sdb21.execSQL("CREATE INDEX IF NOT EXISTS `index_group_locks_userId` ON `group_locks` (`userId`)");
                sdb21.execSQL("CREATE INDEX IF NOT EXISTS `index_group_locks_playlistId` ON `group_locks` (`playlistId`)");
                sdb21.execSQL("CREATE INDEX IF NOT EXISTS `index_group_locks_groupId` ON `group_locks` (`groupId`)");
                break;
            case 22:
                AppDatabase.applyStep22Migration(db);
                break;
            case 23:
                AppDatabase.recreatePlaylistServerUrlTriggers(db);
                break;
            case 24:
                SupportSQLiteDatabase sdb24 = db;
                // Both ALTERs and the UPDATE are unguarded, so the columns must be absent and
                // playlist_server_urls must exist.
                sdb24.execSQL("ALTER TABLE `playlist_sync_mapping` ADD COLUMN `serverUrlsDirty` INTEGER NOT NULL DEFAULT 0");
                sdb24.execSQL("ALTER TABLE `playlist_sync_mapping` ADD COLUMN `serverUrlsVersion` INTEGER NOT NULL DEFAULT 0");
                // Flags only playlists that have more than one playlist_server_urls row, setting
                // dirty to 1 and version to 1. All other playlists keep 0 and 0.
                sdb24.execSQL("UPDATE `playlist_sync_mapping` SET `serverUrlsDirty` = 1, `serverUrlsVersion` = 1 WHERE `playlistId` IN (SELECT `playlistId` FROM `playlist_server_urls` GROUP BY `playlistId` HAVING COUNT(*) > 1)");
                break;
            case 25:
                SupportSQLiteDatabase sdb25 = db;
                // This trigger is dropped before the helper rebuilds the server URL triggers.
                sdb25.execSQL("DROP TRIGGER IF EXISTS `trg_playlist_server_urls_limit_insert`");
                AppDatabase.recreatePlaylistServerUrlTriggers(db);
                break;
            case 26:
                SupportSQLiteDatabase sdb26 = db;
                // Both new columns default to 0, so no playlist starts flagged.
                sdb26.execSQL("ALTER TABLE `playlist_sync_mapping` ADD COLUMN `xtreamCredentialsDirty` INTEGER NOT NULL DEFAULT 0");
                sdb26.execSQL("ALTER TABLE `playlist_sync_mapping` ADD COLUMN `xtreamCredentialsVersion` INTEGER NOT NULL DEFAULT 0");
                break;
            case 27:
                SupportSQLiteDatabase sdb27 = db;
                // syncUuid is nullable with no default, so existing groups get NULL; its index is
                // not unique.
                sdb27.execSQL("ALTER TABLE `groups` ADD COLUMN `syncUuid` TEXT");
                sdb27.execSQL("ALTER TABLE `groups` ADD COLUMN `syncUpdatedAt` INTEGER NOT NULL DEFAULT 0");
                sdb27.execSQL("CREATE INDEX IF NOT EXISTS `index_groups_syncUuid` ON `groups` (`syncUuid`)");
                // Holds one sync state per playlist, since playlistId is the whole key. userId is
                // indexed but has no foreign key here.
                sdb27.execSQL("CREATE TABLE IF NOT EXISTS `group_sync_states` (`playlistId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `enabled` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0, `localVersion` INTEGER NOT NULL DEFAULT 0, `remoteCursor` INTEGER NOT NULL DEFAULT 0, `cachedPayloadJson` TEXT, `cachedAt` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`playlistId`), FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
                sdb27.execSQL("CREATE INDEX IF NOT EXISTS `index_group_sync_states_userId` ON `group_sync_states` (`userId`)");
                // Tombstones are keyed by syncUuid and playlistId and cascade away with their
                // playlist.
                sdb27.execSQL("CREATE TABLE IF NOT EXISTS `group_sync_tombstones` (`syncUuid` TEXT NOT NULL, `playlistId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`syncUuid`, `playlistId`), FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
                sdb27.execSQL("CREATE INDEX IF NOT EXISTS `index_group_sync_tombstones_playlistId` ON `group_sync_tombstones` (`playlistId`)");
                sdb27.execSQL("CREATE INDEX IF NOT EXISTS `index_group_sync_tombstones_userId` ON `group_sync_tombstones` (`userId`)");
                break;
            case 28:
                SupportSQLiteDatabase sdb28 = db;
                // Replaces a NULL accentColor with an empty string and leaves non-null values
                // untouched.
                sdb28.execSQL("UPDATE `groups` SET `accentColor` = '' WHERE `accentColor` IS NULL");
                // Resets remoteCursor on every row of group_sync_states, whatever its user or
                // playlist.
                sdb28.execSQL("UPDATE `group_sync_states` SET `remoteCursor` = 0");
                break;
            default:
                // Any step outside 0 to 28 lands here. The helper runs first, then the seed
                // trigger is dropped before the server URL triggers are recreated.
                AppDatabase.applyLatestStepMigration(db);
                SupportSQLiteDatabase sdbDefault = db;
                sdbDefault.execSQL("DROP TRIGGER IF EXISTS `trg_playlists_seed_server_url_insert`");
                AppDatabase.recreatePlaylistServerUrlTriggers(db);
                break;
        }
    }
}
