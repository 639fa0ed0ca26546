/*
 * Supplies schema-creation and open-time hooks for databases, with the final integer kind choosing
 * the behavior. createSchema builds tables and indexes only for kind 0, mixing AppDatabase helper
 * calls with inline CREATE statements; other kinds do nothing. onOpen runs JalmeVanMigrations and
 * then schema and index repair for kinds 0–2. For any other kind, including the 3 fixed by the
 * WorkerLookup constructor, onOpen deletes old workspec rows inside a transaction.
 */
package app.epg3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.jalmevan.JalmeVanMigrations;
import app.storage.DatabaseWrapper;
import com.albevo.wave_iptv.AppDatabase;
import work.WorkerLookup;

/** Rappels de création et d'ouverture des bases de données. */
public final class AppDatabaseCallback {
    public final int kind;
    /**
     * Holds a Context from the two-argument constructor or a WorkerLookup from the one-argument
     * one; only the kind 0–2 branches of onOpen read it, casting it to Context, and the
     * WorkerLookup constructor fixes kind at 3, a path that never reads it.
     */
    public final Object owner;

    public AppDatabaseCallback(WorkerLookup lookup) {
        this.kind = 3;
        this.owner = lookup;
    }

    /**
     * Only kind 0 creates anything. Every statement uses IF NOT EXISTS, so tables or indexes that
     * already exist are skipped instead of making the call fail.
     */
    public void createSchema(DatabaseWrapper db) {
        switch (this.kind) {
            case 0: {
                AppDatabase.createUserTables(db);
                AppDatabase.createPlaylistTables(db);
                SQLiteDatabase sqlite = db.database;
                // Deleting a user or playlist cascades to its recordings. When an insert leaves
                // columns out, channelId, groupId and epgProgramId default to -1 and the timing
                // and size columns default to 0.
                sqlite.execSQL("CREATE TABLE IF NOT EXISTS `recordings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `channelId` INTEGER NOT NULL DEFAULT -1, `channelTvgId` TEXT, `groupId` INTEGER NOT NULL DEFAULT -1, `isCustomGroupContext` INTEGER NOT NULL DEFAULT 0, `channelName` TEXT, `channelLogoUrl` TEXT, `title` TEXT, `description` TEXT, `note` TEXT, `programStartUtcMillis` INTEGER NOT NULL DEFAULT 0, `programEndUtcMillis` INTEGER NOT NULL DEFAULT 0, `startPaddingMinutes` INTEGER NOT NULL DEFAULT 0, `endPaddingMinutes` INTEGER NOT NULL DEFAULT 0, `effectiveStartUtcMillis` INTEGER NOT NULL DEFAULT 0, `effectiveEndUtcMillis` INTEGER NOT NULL DEFAULT 0, `epgProgramId` INTEGER NOT NULL DEFAULT -1, `sourceUrl` TEXT, `programIconUrl` TEXT, `playbackUri` TEXT, `outputPath` TEXT, `isHls` INTEGER NOT NULL DEFAULT 0, `status` TEXT, `createdAt` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL DEFAULT 0, `startedAt` INTEGER NOT NULL DEFAULT 0, `completedAt` INTEGER NOT NULL DEFAULT 0, `bytesRecorded` INTEGER NOT NULL DEFAULT 0, `failureReason` TEXT, FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
                sqlite.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_userId_playlistId_status` ON `recordings` (`userId`, `playlistId`, `status`)");
                sqlite.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_userId_playlistId_effectiveStartUtcMillis` ON `recordings` (`userId`, `playlistId`, `effectiveStartUtcMillis`)");
                sqlite.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_userId_playlistId_channelId` ON `recordings` (`userId`, `playlistId`, `channelId`)");
                sqlite.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_userId_playlistId_programStartUtcMillis` ON `recordings` (`userId`, `playlistId`, `programStartUtcMillis`)");
                // Any exception from the three sync-mapping statements is swallowed, so creation
                // still goes on to the channel, VOD and later tables.
                try {
                    sqlite.execSQL("CREATE TABLE IF NOT EXISTS `playlist_sync_mapping` (`playlistId` INTEGER NOT NULL, `remotePlaylistUuid` TEXT NOT NULL, `userId` INTEGER NOT NULL, `lastSyncedAt` INTEGER, `lastRevision` INTEGER NOT NULL DEFAULT 0, `serverUrlsDirty` INTEGER NOT NULL DEFAULT 0, `serverUrlsVersion` INTEGER NOT NULL DEFAULT 0, `xtreamCredentialsDirty` INTEGER NOT NULL DEFAULT 0, `xtreamCredentialsVersion` INTEGER NOT NULL DEFAULT 0, `epgSourcesDirty` INTEGER NOT NULL DEFAULT 0, `epgSourcesVersion` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`playlistId`), FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
                    // With playlistId as primary key and this unique index, each playlist has at
                    // most one mapping and no two mappings share a remotePlaylistUuid.
                    sqlite.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_playlist_sync_mapping_remotePlaylistUuid` ON `playlist_sync_mapping` (`remotePlaylistUuid`)");
                    sqlite.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_sync_mapping_userId` ON `playlist_sync_mapping` (`userId`)");
                } catch (Exception ignored) {
                }
                AppDatabase.createChannelTables(db);
                AppDatabase.createVodTables(db);
                AppDatabase.createSeriesTables(db);
                AppDatabase.createEpgSourceTables(db);
                // updatedAt defaults to Unix seconds times 1000, so milliseconds at whole-second
                // resolution (1,234 s gives 1,234,000). The composite foreign key ties each
                // override to the chaines_tv row with the same channel, user and playlist, and
                // deleting that row, the source, the user or the playlist cascades to the
                // override.
                db.execSql("CREATE TABLE IF NOT EXISTS `epg_channel_source_override` (`overrideId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `localChannelId` INTEGER NOT NULL, `preferredSourceId` INTEGER NOT NULL, `strictMode` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`preferredSourceId`) REFERENCES `playlist_epg_source`(`sourceId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`localChannelId`, `userId`, `playlistId`) REFERENCES `chaines_tv`(`id`, `userId`, `playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
                db.execSql("CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_channel_source_override_unique_channel` ON `epg_channel_source_override` (`userId`, `playlistId`, `localChannelId`)");
                AppDatabase.createEpgTables(db);
                // The four-column primary key lets an item appear once per user, content type and
                // section, while sortOrder holds its display order separately.
                sqlite.execSQL("CREATE TABLE IF NOT EXISTS `trakt_section_snapshots` (`userId` INTEGER NOT NULL, `contentType` TEXT NOT NULL, `sectionKey` TEXT NOT NULL, `itemKey` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL DEFAULT 0, `traktId` TEXT, `slug` TEXT, `imdbId` TEXT, `tmdbId` TEXT, `title` TEXT NOT NULL, `overview` TEXT, `releaseDate` TEXT, `year` INTEGER NOT NULL DEFAULT 0, `posterUrl` TEXT, `backdropUrl` TEXT, `titleLogoUrl` TEXT, `traktRating` REAL, `imdbRating` REAL, `rottenRating` INTEGER, `inWatchlist` INTEGER NOT NULL DEFAULT 0, `watched` INTEGER NOT NULL DEFAULT 0, `lastWatchedAt` TEXT, `nextSeasonNumber` INTEGER NOT NULL DEFAULT 0, `nextEpisodeNumber` INTEGER NOT NULL DEFAULT 0, `playbackProgressPercent` REAL NOT NULL DEFAULT 0, `playbackPausedAt` TEXT, `playbackDurationMs` INTEGER NOT NULL DEFAULT 0, `watchedEpisodesJson` TEXT, `mappedLocally` INTEGER NOT NULL DEFAULT 0, `mappedPlaylistId` INTEGER NOT NULL DEFAULT -1, `mappedContentId` INTEGER NOT NULL DEFAULT -1, `cachedAt` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`userId`, `contentType`, `sectionKey`, `itemKey`))");
                sqlite.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_section_snapshots_userId_contentType_sectionKey_sortOrder` ON `trakt_section_snapshots` (`userId`, `contentType`, `sectionKey`, `sortOrder`)");
                sqlite.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_section_snapshots_userId_contentType_tmdbId` ON `trakt_section_snapshots` (`userId`, `contentType`, `tmdbId`)");
                sqlite.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_section_snapshots_cachedAt` ON `trakt_section_snapshots` (`cachedAt`)");
                // (userId, dedupeKey) is the primary key, so inserting the same key again for one
                // user conflicts instead of adding a second row.
                sqlite.execSQL("CREATE TABLE IF NOT EXISTS `trakt_action_queue` (`userId` INTEGER NOT NULL, `dedupeKey` TEXT NOT NULL, `playlistId` INTEGER NOT NULL DEFAULT 0, `actionType` TEXT NOT NULL, `contentType` TEXT NOT NULL, `payloadJson` TEXT NOT NULL, `explicitAction` INTEGER NOT NULL DEFAULT 0, `createdAt` INTEGER NOT NULL DEFAULT 0, `runAfterAt` INTEGER NOT NULL DEFAULT 0, `retryCount` INTEGER NOT NULL DEFAULT 0, `lastError` TEXT, PRIMARY KEY(`userId`, `dedupeKey`))");
                sqlite.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_action_queue_userId_runAfterAt` ON `trakt_action_queue` (`userId`, `runAfterAt`)");
                sqlite.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_action_queue_userId_createdAt` ON `trakt_action_queue` (`userId`, `createdAt`)");
                sqlite.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_action_queue_playlistId` ON `trakt_action_queue` (`playlistId`)");
                AppDatabase.createProfileTables(db);
                AppDatabase.createSettingsTables(db);
                AppDatabase.createHistoryTables(db);
                AppDatabase.createFavoriteTables(db);
                AppDatabase.createSearchTables(db);
                return;
            }
            default:
                return;
        }
    }

    /**
     * Does nothing for any kind.
     */
    public final void onPreOpen(DatabaseWrapper db) {
    }

    /**
     * Kind 0 wraps only the repair calls in try/catch, so a repair failure is absorbed while a
     * migration failure still propagates; kinds 1 and 2 let both propagate to the caller.
     */
    public final void onOpen(DatabaseWrapper db) {
        switch (this.kind) {
            case 0:
                JalmeVanMigrations.apply(((Context) this.owner).getApplicationContext(), db);
                try {
                    AppDatabase.repairSchema(db);
                    AppDatabase.repairIndexes(db);
                } catch (Exception e) {
                    e.getMessage();
                }
                return;
            case 1:
                JalmeVanMigrations.apply(((Context) this.owner).getApplicationContext(), db);
                AppDatabase.repairSchema(db);
                AppDatabase.repairIndexes(db);
                return;
            case 2:
                JalmeVanMigrations.apply(((Context) this.owner).getApplicationContext(), db);
                AppDatabase.repairSchema(db);
                AppDatabase.repairIndexes(db);
                return;
            default:
                // The success mark is set only after the DELETE returns, so an exception skips it
                // while the finally block still ends the transaction.
                db.beginTransaction();
                try {
                    // Purge des travaux terminés dont la rétention a expiré depuis plus d'un jour.
                    String sql = "DELETE FROM workspec WHERE state IN (2, 3, 5) AND (last_enqueue_time + minimum_retention_duration) < " + (System.currentTimeMillis() - 86400000L) + " AND (SELECT COUNT(*)=0 FROM dependency WHERE     prerequisite_id=id AND     work_spec_id NOT IN         (SELECT id FROM workspec WHERE state IN (2, 3, 5)))";
                    db.database.execSQL(sql);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return;
        }
    }

    /**
     * Used for kinds 0–2, whose onOpen branches take the application context from this Context.
     */
    public AppDatabaseCallback(Context context, int kind) {
        this.kind = kind;
        this.owner = context;
    }
}
