/*
 * Carries a Room database through its schema upgrades one version step at a time: each instance
 * holds a step number, and when Room calls migrate the switch hands the open database to the
 * single private method for that step. Most steps add tables, indexes or columns with raw SQL and
 * rely on IF NOT EXISTS or an empty catch so that an object already present does not abort the
 * upgrade. migration_10_11 and migration_16_17 rebuild tables instead: they create a replacement,
 * copy rows with COALESCE defaults, drop the original and rename the copy. rebuildEpgTable does
 * the same for epg but copies no rows. migration_10_11 and rebuildEpgTable drop their half-built
 * replacements and rethrow on failure, so the exception still leaves migrate.
 */
package app.epg3;

import android.database.Cursor;

import app.core.EpgUtils;
import app.core.ProfileAvatars;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.albevo.wave_iptv.AppDatabase;

import java.util.List;

import androidx.room.migration.Migration;

/**
 * Room chooses instances by their start and end versions and calls migrate on each one along the
 * upgrade path. The step number, not those versions, decides which SQL runs. The constructor does
 * not compare step with the versions, so an instance built with a step meant for other versions
 * runs that step's SQL without complaint.
 */
public final class VersionStepMigration extends Migration {
    /**
     * Selects the branch in migrate: 0 through 20 each name one method, and any other value,
     * negative ones included, runs migration_21_22.
     */
    public final int step;

    /**
     * startVersion and endVersion go straight to Migration, where Room reads them to place this
     * instance in the upgrade chain; step is stored unchanged and read only by migrate.
     */
    public VersionStepMigration(int startVersion, int endVersion, int step) {
        super(startVersion, endVersion);
        this.step = step;
    }

    @Override
    public final void migrate(SupportSQLiteDatabase db) {
        // Up to step 9 the method runs migration_N_M with N = step + 1, so step 5 runs
        // migration_6_7. From step 10 the names drift: step 10 runs rebuildEpgTable, step 11 runs
        // migration_11_12 and step 14 runs migration_14_15.
        switch (step) {
            case 0: migration_1_2(db); break;
            // Steps 1, 9 and 13 receive the database itself; steps 1 and 9 read rows through its
            // query method. The rest run plain SQL.
            case 1: migration_2_3(db); break;
            case 2: migration_3_4(db); break;
            case 3: migration_4_5(db); break;
            case 4: migration_5_6(db); break;
            case 5: migration_6_7(db); break;
            case 6: migration_7_8(db); break;
            case 7: migration_8_9(db); break;
            case 8: migration_9_10(db); break;
            // Both parameters receive the same object, so the lookups and counts inside
            // migration_10_11 read the rows its own statements have just written.
            case 9: migration_10_11(db, db); break;
            // Step 10 empties and recreates epg, so any programme rows held before this step are
            // gone afterwards.
            case 10: rebuildEpgTable(db); break;
            case 11: migration_11_12(db); break;
            case 12: migration_12_13(db); break;
            case 13: AppDatabase.migrateSchema(db); break;
            case 14: migration_14_15(db); break;
            case 15: migration_15_16(db); break;
            case 16: migration_16_17(db); break;
            case 17: migration_17_18(db); break;
            case 18: migration_18_19(db); break;
            case 19: migration_19_20(db); break;
            case 20: migration_20_21(db); break;
            default: migration_21_22(db); break;
        }
    }

    /**
     * Adds two tables keyed per user, playlist and contentType. Summaries are keyed down to
     * groupId and carry an itemCount and a countRevision per group, while revisions hold one row
     * of counters per key. Every statement uses IF NOT EXISTS, so running the step on a database
     * that already has these objects changes nothing, including existing rows.
     */
    private static void migration_1_2(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `group_menu_summaries` "
                + "(`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, "
                + "`contentType` TEXT NOT NULL, `groupId` INTEGER NOT NULL, "
                + "`itemCount` INTEGER NOT NULL, `countRevision` INTEGER NOT NULL, "
                + "`updatedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`, `playlistId`, "
                + "`contentType`, `groupId`))");
        // The primary key starts with userId, playlistId, so it cannot serve a lookup by userId
        // and contentType that skips playlistId; this index covers that pattern, and the next one
        // covers lookups by groupId alone.
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_group_menu_summaries_userId_contentType` "
                + "ON `group_menu_summaries` (`userId`, `contentType`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_group_menu_summaries_groupId` "
                + "ON `group_menu_summaries` (`groupId`)");
        // When an insert omits them, metadataRevision and countRevision start at 1 and
        // summaryRevision at 0; updatedAt has no default, so every insert must supply it or fail
        // the NOT NULL check.
        database.execSQL("CREATE TABLE IF NOT EXISTS `group_menu_revisions` "
                + "(`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, "
                + "`contentType` TEXT NOT NULL, `metadataRevision` INTEGER NOT NULL "
                + "DEFAULT 1, `countRevision` INTEGER NOT NULL DEFAULT 1, "
                + "`summaryRevision` INTEGER NOT NULL DEFAULT 0, "
                + "`updatedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`, `playlistId`, "
                + "`contentType`))");
        // Same reasoning as the summaries index: the key's second column is playlistId, so lookups
        // by userId plus contentType need their own index.
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_group_menu_revisions_userId_contentType` "
                + "ON `group_menu_revisions` (`userId`, `contentType`)");
    }

    /**
     * Drops the epg table through EpgUtils, then drops epg_staging only if sqlite_master lists a
     * table of that name. On a database without it the lookup returns no row, moveToFirst is false
     * and nothing more runs.
     */
    private static void migration_2_3(SupportSQLiteDatabase database) {
        EpgUtils.dropTable(database, "epg");
        // try-with-resources closes the cursor before the method returns, whether or not the drop
        // inside throws.
        try (Cursor stagingTable = database.query(new SimpleSQLiteQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name = 'epg_staging'"))) {
            if (stagingTable.moveToFirst()) {
                EpgUtils.dropTable(database, "epg_staging");
            }
        }
    }

    /**
     * Adds isCustom and accentColor to groups, each in its own try, so a column that already
     * exists, which makes ALTER throw, does not stop the other addition or the table rebuild
     * below.
     */
    private static void migration_3_4(SupportSQLiteDatabase database) {
        // Existing groups take isCustom 0 from the default; SQLite accepts an added NOT NULL
        // column only when it has a non-null default.
        try { database.execSQL("ALTER TABLE `groups` ADD COLUMN `isCustom` INTEGER NOT NULL DEFAULT 0"); } catch (Exception ignored) {}
        try { database.execSQL("ALTER TABLE `groups` ADD COLUMN `accentColor` TEXT"); } catch (Exception ignored) {}
        // Dropping first means the table is always recreated empty, so entries saved before a
        // rerun of this step are discarded rather than kept in an older layout.
        database.execSQL("DROP TABLE IF EXISTS `custom_group_entries`");
        // ON DELETE CASCADE removes a group's entries when its groups row is deleted, provided
        // foreign-key enforcement is on. addedAt defaults to CURRENT_TIMESTAMP, which stores UTC
        // text in the form YYYY-MM-DD HH:MM:SS rather than a number.
        database.execSQL("CREATE TABLE IF NOT EXISTS `custom_group_entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` INTEGER NOT NULL, `contentType` TEXT NOT NULL, `contentId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `addedAt` INTEGER DEFAULT CURRENT_TIMESTAMP, `position` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`groupId`) REFERENCES `groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_custom_group_entries_groupId` ON `custom_group_entries` (`groupId`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_custom_group_entries_userId_contentType` ON `custom_group_entries` (`userId`, `contentType`)");
        // The three indexes cover lookups by group and by user plus contentType, and the reverse
        // lookup from a piece of content (type, id, playlist) to the entries that hold it.
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_custom_group_entries_contentType_contentId_playlistId` ON `custom_group_entries` (`contentType`, `contentId`, `playlistId`)");
    }

    /**
     * Creates two tables without extra indexes, so any lookup not led by a primary-key prefix
     * scans the table. generation sits inside both keys, so rows for the same user and account
     * under different generations coexist. In the actions table, a second row with the same
     * userId, accountId, generation and dedupeKey violates the key instead of adding a duplicate.
     */
    private static void migration_4_5(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS simkl_records (userId INTEGER NOT NULL, generation INTEGER NOT NULL, updatedAt INTEGER NOT NULL, accountId TEXT NOT NULL, collection TEXT NOT NULL, itemKey TEXT NOT NULL, json TEXT NOT NULL, PRIMARY KEY(userId,accountId,generation,collection,itemKey))");
        database.execSQL("CREATE TABLE IF NOT EXISTS simkl_actions (userId INTEGER NOT NULL, generation INTEGER NOT NULL, version INTEGER NOT NULL, createdAt INTEGER NOT NULL, runAfter INTEGER NOT NULL, attempts INTEGER NOT NULL, accountId TEXT NOT NULL, dedupeKey TEXT NOT NULL, kind TEXT NOT NULL, state TEXT NOT NULL, json TEXT NOT NULL, error TEXT NOT NULL, PRIMARY KEY(userId,accountId,generation,dedupeKey))");
    }

    /**
     * IF NOT EXISTS leaves a table that is already present, together with its rows, untouched even
     * when its columns differ from these definitions.
     */
    private static void migration_5_6(SupportSQLiteDatabase database) {
        // Same key pattern: userId, accountId and generation lead every primary key, which ends in
        // path, dedupeKey or mediaKey. season and episode are the only nullable columns in
        // privavia_bindings.
        database.execSQL("CREATE TABLE IF NOT EXISTS `privavia_snapshots` (`userId` INTEGER NOT NULL, `generation` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `accountId` TEXT NOT NULL, `path` TEXT NOT NULL, `json` TEXT NOT NULL, PRIMARY KEY(`userId`,`accountId`,`generation`,`path`))");
        // attempts, runAfter, uncertain and lastError carry no defaults, so each insert into the
        // outbox must give them values.
        database.execSQL("CREATE TABLE IF NOT EXISTS `privavia_outbox` (`userId` INTEGER NOT NULL, `generation` INTEGER NOT NULL, `version` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `runAfter` INTEGER NOT NULL, `attempts` INTEGER NOT NULL, `uncertain` INTEGER NOT NULL, `accountId` TEXT NOT NULL, `dedupeKey` TEXT NOT NULL, `method` TEXT NOT NULL, `path` TEXT NOT NULL, `payload` TEXT NOT NULL, `lastError` TEXT NOT NULL, PRIMARY KEY(`userId`,`accountId`,`generation`,`dedupeKey`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `privavia_bindings` (`userId` INTEGER NOT NULL, `generation` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `contentId` INTEGER NOT NULL, `accountId` TEXT NOT NULL, `mediaKey` TEXT NOT NULL, `mediaType` TEXT NOT NULL, `tmdbId` TEXT NOT NULL, `imdbId` TEXT NOT NULL, `season` INTEGER, `episode` INTEGER, PRIMARY KEY(`userId`,`accountId`,`generation`,`mediaKey`))");
    }

    /**
     * Adds two counters to playlist_sync_mapping without a try, so a column already present or a
     * missing table fails the whole upgrade.
     */
    private static void migration_6_7(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE `playlist_sync_mapping` ADD COLUMN `epgSourcesDirty` INTEGER NOT NULL DEFAULT 0");
        database.execSQL("ALTER TABLE `playlist_sync_mapping` ADD COLUMN `epgSourcesVersion` INTEGER NOT NULL DEFAULT 0");
        // With no WHERE clause, every row that exists at migration time is set to dirty 1 and
        // version 1, while rows inserted later start from the column defaults of 0. For example, a
        // table holding three mappings ends with all three at 1 and 1.
        database.execSQL("UPDATE `playlist_sync_mapping` SET `epgSourcesDirty` = 1, `epgSourcesVersion` = 1");
    }

    /**
     * Gives groups an owner column and fills it; each statement has its own try, so a failure in
     * one still lets the next run.
     */
    private static void migration_7_8(SupportSQLiteDatabase database) {
        // Added as nullable with no default, so every existing row starts with userId NULL, which
        // is what the next statement's WHERE clause picks up.
        try { database.execSQL("ALTER TABLE `groups` ADD COLUMN `userId` INTEGER"); } catch (Exception ignored) {}
        try {
            // The correlated subquery copies the owner of the group's playlist. A group with
            // playlistId 4, where playlist 4 has userOwnerId 2, gets userId 2; if no playlist 4
            // exists, the subquery yields NULL and the row stays NULL. Rows that already had a
            // userId are skipped.
            database.execSQL("UPDATE `groups` SET `userId` = (SELECT userOwnerId FROM playlists WHERE playlists.playlistId = groups.playlistId) WHERE userId IS NULL");
        } catch (Exception ignored) {}
        // Only rows with no type change; groups that already carry a type keep it.
        try { database.execSQL("UPDATE `groups` SET `type` = 'VOD' WHERE type IS NULL"); } catch (Exception ignored) {}
    }

    /**
     * Creates content_hashes with a four-part key led by content_type and content_id.
     */
    private static void migration_8_9(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `content_hashes` (`content_type` TEXT NOT NULL, `content_id` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `playlist_id` INTEGER NOT NULL, `hash` TEXT NOT NULL, `last_checked` INTEGER NOT NULL, PRIMARY KEY(`content_type`, `content_id`, `user_id`, `playlist_id`))");
        // Because content_id is the key's second column, lookups by content_type, user_id and
        // playlist_id need this separate index; the last_checked index orders rows by that
        // timestamp for range scans.
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_content_hashes_content_type_user_id_playlist_id` ON `content_hashes` (`content_type`, `user_id`, `playlist_id`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_content_hashes_last_checked` ON `content_hashes` (`last_checked`)");
    }

    /**
     * Replaces the groups index on (playlistId, originalName) with a unique one that adds type.
     */
    private static void migration_9_10(SupportSQLiteDatabase database) {
        database.execSQL("DROP INDEX IF EXISTS `index_groups_playlistId_originalName`");
        // With type in the key, two groups in one playlist with the same originalName may coexist
        // if their types differ. If the table already holds two rows with the same playlistId,
        // originalName and type, index creation fails, and with no catch here so does the upgrade.
        // SQLite treats NULLs as distinct, so rows whose type is NULL never collide.
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_groups_playlistId_originalName_type` ON `groups` (`playlistId`, `originalName`, `type`)");
    }

    /**
     * Makes userId and playlistId mandatory on the content tables by rebuilding nine tables. It
     * first finds or creates a default user and playlist and fills NULL owners with them. It then
     * builds each *_new table, copies rows, drops the originals, renames the copies and recreates
     * the indexes. Any exception inside the try drops every *_new table and is rethrown.
     */
    private static void migration_10_11(SupportSQLiteDatabase database, SupportSQLiteDatabase wrapper) {
        try {
            Long defaultUserId = null;
            Long defaultPlaylistId;

            // The lowest userId becomes the default owner; with users empty the cursor has no row,
            // moveToFirst is false and defaultUserId stays null.
            Cursor userCursor = wrapper.query(new SimpleSQLiteQuery(
                    "SELECT userId FROM users ORDER BY userId LIMIT 1"));
            if (userCursor.moveToFirst()) {
                defaultUserId = userCursor.getLong(0);
            }
            userCursor.close();

            // Same rule for playlists: the lowest playlistId, or null when the table is empty.
            Cursor playlistCursor = wrapper.query(new SimpleSQLiteQuery(
                    "SELECT playlistId FROM playlists ORDER BY playlistId LIMIT 1"));
            if (playlistCursor.moveToFirst()) {
                defaultPlaylistId = playlistCursor.getLong(0);
            } else {
                defaultPlaylistId = null;
            }
            playlistCursor.close();

            // Only an empty users table leads here. The new row takes userId 1, a fixed avatar
            // value bound as a parameter, and created_at in epoch milliseconds from
            // strftime('%s','now') times 1000, which has whole-second precision.
            if (defaultUserId == null) {
                List<?> availableAvatarIds = ProfileAvatars.avatarIds;
                database.execSQL("INSERT INTO users (userId, name, avatar, created_at) VALUES (1, 'Utilisateur Principal', ?, " +
                        "strftime('%s', 'now') * 1000)",
                        new Object[]{"profil55"});
                defaultUserId = 1L;
            }

            // The fallback playlist gets id 1 and is owned by defaultUserId, which by now holds
            // either the lowest existing user or the 1 just inserted.
            if (defaultPlaylistId == null) {
                database.execSQL("INSERT INTO playlists (playlistId, userOwnerId, name, type, isActive, addedDate) VALUES (1, ?, 'Playlist Principale', 'M3U_URL', 1, " +
                        "strftime('%s', 'now') * 1000)",
                        new Object[]{defaultUserId});
                defaultPlaylistId = 1L;
            }

            // Fills NULL owners in the three content tables before copying. Only table names from
            // this fixed array are concatenated into the SQL, while the ids are bound as
            // parameters.
            String[] tables = {"films", "series", "chaines_tv"};
            for (String table : tables) {
                database.execSQL("UPDATE " + table + " SET userId = ? WHERE userId IS NULL",
                        new Object[]{defaultUserId});
                database.execSQL("UPDATE " + table + " SET playlistId = ? WHERE playlistId IS NULL",
                        new Object[]{defaultPlaylistId});
            }

            // Each replacement keeps the old columns but makes userId and playlistId NOT NULL and
            // keys rows by (id, userId, playlistId), so the same id may appear once per user and
            // playlist pair. A second row with an identical triple makes the copy below throw.
            database.execSQL("CREATE TABLE IF NOT EXISTS films_new (" +
                    "id INTEGER NOT NULL, " +
                    "userId INTEGER NOT NULL, " +
                    "playlistId INTEGER NOT NULL, " +
                    "idGroupe INTEGER NOT NULL DEFAULT 0, " +
                    "nom TEXT, " +
                    "urlStream TEXT, " +
                    "logoUrl TEXT, " +
                    "description TEXT, " +
                    "note TEXT, " +
                    "groupe TEXT DEFAULT 'Autres', " +
                    "category_id TEXT, " +
                    "type TEXT, " +
                    "tvgId TEXT, " +
                    "qualite TEXT, " +
                    "langue TEXT, " +
                    "annee INTEGER, " +
                    "backdropUrl TEXT, " +
                    "realisateur TEXT, " +
                    "acteurs TEXT, " +
                    "genres TEXT, " +
                    "duree TEXT, " +
                    "dateSortie TEXT, " +
                    "trailerUrl TEXT, " +
                    "dateAjout INTEGER NOT NULL DEFAULT (strftime('%s', 'now') * 1000), " +
                    "extension TEXT, " +
                    "film_progress INTEGER NOT NULL DEFAULT 0, " +
                    "film_duration INTEGER NOT NULL DEFAULT 0, " +
                    "is_watched INTEGER NOT NULL DEFAULT 0, " +
                    "group_order INTEGER NOT NULL DEFAULT 0," +
                    "groupId INTEGER, " +
                    "PRIMARY KEY(id, userId, playlistId), " +
                    "FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE SET NULL, " +
                    "FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, " +
                    "FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)");

            // series_new follows the key and foreign-key layout of films_new, adds the episode
            // columns saisonN, episodeN and titreEpisode, and defaults its counters to 0.
            database.execSQL("CREATE TABLE IF NOT EXISTS series_new (" +
                    "id INTEGER NOT NULL, " +
                    "userId INTEGER NOT NULL, " +
                    "playlistId INTEGER NOT NULL, " +
                    "nom TEXT, " +
                    "urlStream TEXT, " +
                    "logoUrl TEXT, " +
                    "groupe TEXT DEFAULT 'Autres', " +
                    "description TEXT, " +
                    "note TEXT, " +
                    "idGroupe INTEGER NOT NULL DEFAULT 0, " +
                    "episodeProgress INTEGER NOT NULL DEFAULT 0, " +
                    "episodeDuration INTEGER NOT NULL DEFAULT 0, " +
                    "tvgId TEXT, " +
                    "qualite TEXT, " +
                    "isWatched INTEGER NOT NULL DEFAULT 0, " +
                    "backdropUrl TEXT, " +
                    "trailerUrl TEXT, " +
                    "dateAjout INTEGER NOT NULL DEFAULT (strftime('%s', 'now') * 1000), " +
                    "extension TEXT, " +
                    "category_id TEXT, " +
                    "group_order INTEGER NOT NULL DEFAULT 0, " +
                    "genres TEXT, " +
                    "dateSortie TEXT, " +
                    "dureeEpisode INTEGER NOT NULL DEFAULT 0, " +
                    "acteurs TEXT, " +
                    "realisateur TEXT, " +
                    "nomSerie TEXT, " +
                    "saisonN INTEGER NOT NULL DEFAULT 0, " +
                    "episodeN INTEGER NOT NULL DEFAULT 0, " +
                    "titreEpisode TEXT, " +
                    "groupId INTEGER, " +
                    "PRIMARY KEY(id, userId, playlistId), " +
                    "FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE SET NULL, " +
                    "FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, " +
                    "FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)");

            // chaines_tv_new defaults displayOrder and originalOrder to -1, and the copy below
            // maps NULL orders to -1 as well.
            database.execSQL("CREATE TABLE IF NOT EXISTS chaines_tv_new (" +
                    "id INTEGER NOT NULL, " +
                    "userId INTEGER NOT NULL, " +
                    "playlistId INTEGER NOT NULL, " +
                    "nom TEXT, " +
                    "urlStream TEXT, " +
                    "logoUrl TEXT, " +
                    "tvgId TEXT, " +
                    "dateAjout INTEGER NOT NULL DEFAULT (strftime('%s', 'now') * 1000), " +
                    "tv_archive INTEGER NOT NULL DEFAULT 0, " +
                    "tvArchiveDuration INTEGER DEFAULT 0, " +
                    "category_id TEXT, " +
                    "displayOrder INTEGER DEFAULT -1, " +
                    "originalOrder INTEGER DEFAULT -1, " +
                    "idGroupe INTEGER NOT NULL DEFAULT 0, " +
                    "groupe TEXT DEFAULT 'Autres', " +
                    "isFavorite INTEGER NOT NULL DEFAULT 0, " +
                    "group_order INTEGER NOT NULL DEFAULT 0, " +
                    "groupId INTEGER, " +
                    "PRIMARY KEY(id, userId, playlistId), " +
                    "FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE SET NULL, " +
                    "FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, " +
                    "FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)");

            // The favourite and progress replacements use plain CREATE TABLE, so the name must be
            // free. A leftover *_new table makes the statement throw into the catch below, which
            // drops it. Their foreign keys cascade on both user and playlist deletion.
            database.execSQL("CREATE TABLE movie_favorites_new (" +
                    "userId INTEGER NOT NULL, " +
                    "playlistId INTEGER NOT NULL, " +
                    "movieId INTEGER NOT NULL, " +
                    "addedDate INTEGER DEFAULT CURRENT_TIMESTAMP, " +
                    "PRIMARY KEY(userId, playlistId, movieId), " +
                    "FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, " +
                    "FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");

            database.execSQL("CREATE TABLE serie_favorites_new (" +
                    "userId INTEGER NOT NULL, " +
                    "playlistId INTEGER NOT NULL, " +
                    "serieId INTEGER NOT NULL, " +
                    "addedDate INTEGER DEFAULT CURRENT_TIMESTAMP, " +
                    "PRIMARY KEY(userId, playlistId, serieId), " +
                    "FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, " +
                    "FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");

            database.execSQL("CREATE TABLE chaine_favorites_new (" +
                    "userId INTEGER NOT NULL, " +
                    "playlistId INTEGER NOT NULL, " +
                    "chaineId INTEGER NOT NULL, " +
                    "addedDate INTEGER DEFAULT CURRENT_TIMESTAMP, " +
                    "PRIMARY KEY(userId, playlistId, chaineId), " +
                    "FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, " +
                    "FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");

            // progress and duration have no defaults, so the copy carries them over as they are
            // and a NULL there fails the NOT NULL check.
            database.execSQL("CREATE TABLE film_progress_new (" +
                    "userId INTEGER NOT NULL, " +
                    "playlistId INTEGER NOT NULL, " +
                    "filmId INTEGER NOT NULL, " +
                    "progress INTEGER NOT NULL, " +
                    "duration INTEGER NOT NULL, " +
                    "isWatched INTEGER NOT NULL DEFAULT 0, " +
                    "lastWatchedDate INTEGER, " +
                    "PRIMARY KEY(userId, playlistId, filmId), " +
                    "FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, " +
                    "FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");

            database.execSQL("CREATE TABLE serie_progress_new (" +
                    "userId INTEGER NOT NULL, " +
                    "playlistId INTEGER NOT NULL, " +
                    "serieId INTEGER NOT NULL, " +
                    "lastSeasonWatched INTEGER NOT NULL, " +
                    "lastEpisodeWatched INTEGER NOT NULL, " +
                    "isWatched INTEGER NOT NULL DEFAULT 0, " +
                    "lastWatchedDate INTEGER, " +
                    "PRIMARY KEY(userId, playlistId, serieId), " +
                    "FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, " +
                    "FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");

            // episodes_new keeps a single text key, id, and leaves userId and playlistId nullable.
            // Episodes were not part of the owner backfill, so their NULL owners are copied
            // unchanged.
            database.execSQL("CREATE TABLE episodes_new (" +
                    "id TEXT NOT NULL, " +
                    "userId INTEGER, " +
                    "playlistId INTEGER, " +
                    "serie_id TEXT, " +
                    "episodeNum INTEGER NOT NULL, " +
                    "title TEXT, " +
                    "season INTEGER NOT NULL, " +
                    "containerExtension TEXT, " +
                    "durationSecs INTEGER NOT NULL, " +
                    "duration TEXT, " +
                    "videoCodec TEXT, " +
                    "videoWidth INTEGER NOT NULL, " +
                    "videoHeight INTEGER NOT NULL, " +
                    "videoFrameRate TEXT, " +
                    "audioCodec TEXT, " +
                    "audioChannels INTEGER NOT NULL, " +
                    "audioLanguage TEXT, " +
                    "audioBitrate INTEGER NOT NULL, " +
                    "bitrate INTEGER NOT NULL, " +
                    "added TEXT, " +
                    "directSource TEXT, " +
                    "thumbnailUrl TEXT, " +
                    "episodeProgress INTEGER NOT NULL DEFAULT 0, " +
                    "episodeDuration INTEGER NOT NULL DEFAULT 0, " +
                    "isWatched INTEGER NOT NULL DEFAULT 0, " +
                    "PRIMARY KEY(id), " +
                    "FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE SET NULL, " +
                    "FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");

            // Copies every film, replacing NULLs with the defaults the new columns declare.
            // defaultUserId and defaultPlaylistId are concatenated as numbers: with user 7 and
            // playlist 3 the text reads COALESCE(userId, 7) and COALESCE(playlistId, 3). A missing
            // dateAjout becomes the current time in epoch milliseconds.
            database.execSQL("INSERT INTO films_new (" +
                    "id, userId, playlistId, idGroupe, nom, urlStream, logoUrl, description, " +
                    "note, groupe, category_id, type, tvgId, qualite, langue, annee, " +
                    "backdropUrl, realisateur, acteurs, genres, duree, dateSortie, " +
                    "trailerUrl, dateAjout, extension, film_progress, film_duration, " +
                    "is_watched, group_order, groupId" +
                    ") SELECT " +
                    "id, COALESCE(userId, " + defaultUserId + "), " +
                    "COALESCE(playlistId, " + defaultPlaylistId + "), " +
                    "COALESCE(idGroupe, 0), nom, urlStream, logoUrl, description, " +
                    "note, COALESCE(groupe, 'Autres'), category_id, type, tvgId, qualite, " +
                    "langue, annee, backdropUrl, realisateur, acteurs, genres, duree, " +
                    "dateSortie, trailerUrl, COALESCE(dateAjout, strftime('%s', 'now') * 1000), " +
                    "extension, COALESCE(film_progress, 0), COALESCE(film_duration, 0), " +
                    "COALESCE(is_watched, 0), COALESCE(group_order, 0), groupId " +
                    "FROM films");

            Cursor filmCount = wrapper.query(new SimpleSQLiteQuery("SELECT COUNT(*) FROM films_new"));
            filmCount.moveToFirst();
            filmCount.getInt(0);
            filmCount.close();

            // Series rows get the same NULL handling. The SELECT order must match the INSERT list,
            // which differs here from the column order in the CREATE statement.
            database.execSQL("INSERT INTO series_new (" +
                    "id, userId, playlistId, nom, urlStream, logoUrl, groupe, description, " +
                    "note, idGroupe, episodeProgress, episodeDuration, tvgId, qualite, " +
                    "nomSerie, saisonN, episodeN, titreEpisode, isWatched, genres, " +
                    "dateSortie, dureeEpisode, acteurs, realisateur, backdropUrl, " +
                    "trailerUrl, dateAjout, extension, category_id, group_order, groupId" +
                    ") SELECT " +
                    "id, COALESCE(userId, " + defaultUserId + "), " +
                    "COALESCE(playlistId, " + defaultPlaylistId + "), " +
                    "nom, urlStream, logoUrl, COALESCE(groupe, 'Autres'), description, " +
                    "note, COALESCE(idGroupe, 0), COALESCE(episodeProgress, 0), " +
                    "COALESCE(episodeDuration, 0), tvgId, qualite, nomSerie, " +
                    "COALESCE(saisonN, 0), COALESCE(episodeN, 0), titreEpisode, " +
                    "COALESCE(isWatched, 0), genres, dateSortie, COALESCE(dureeEpisode, 0), " +
                    "acteurs, realisateur, backdropUrl, trailerUrl, " +
                    "COALESCE(dateAjout, strftime('%s', 'now') * 1000), extension, " +
                    "category_id, COALESCE(group_order, 0), groupId " +
                    "FROM series");

            Cursor seriesCount = wrapper.query(new SimpleSQLiteQuery("SELECT COUNT(*) FROM series_new"));
            seriesCount.moveToFirst();
            seriesCount.getInt(0);
            seriesCount.close();

            // Channel rows map NULL tv_archive and tvArchiveDuration to 0 and NULL orders to -1,
            // matching chaines_tv_new's defaults.
            database.execSQL("INSERT INTO chaines_tv_new (" +
                    "id, userId, playlistId, nom, urlStream, logoUrl, tvgId, dateAjout, " +
                    "tv_archive, tvArchiveDuration, category_id, displayOrder, " +
                    "originalOrder, idGroupe, groupe, isFavorite, group_order, groupId" +
                    ") SELECT " +
                    "id, COALESCE(userId, " + defaultUserId + "), " +
                    "COALESCE(playlistId, " + defaultPlaylistId + "), " +
                    "nom, urlStream, logoUrl, tvgId, COALESCE(dateAjout, strftime('%s', 'now') * 1000), " +
                    "COALESCE(tv_archive, 0), COALESCE(tvArchiveDuration, 0), category_id, " +
                    "COALESCE(displayOrder, -1), COALESCE(originalOrder, -1), " +
                    "COALESCE(idGroupe, 0), COALESCE(groupe, 'Autres'), " +
                    "COALESCE(isFavorite, 0), COALESCE(group_order, 0), groupId " +
                    "FROM chaines_tv");

            Cursor channelCount = wrapper.query(new SimpleSQLiteQuery("SELECT COUNT(*) FROM chaines_tv_new"));
            channelCount.moveToFirst();
            channelCount.getInt(0);
            channelCount.close();

            // Favourites, progress and episodes are copied column for column with no COALESCE, so
            // a NULL in a column now declared NOT NULL, or a repeated key, aborts the copy and the
            // step.
            database.execSQL("INSERT INTO movie_favorites_new (userId, playlistId, movieId, addedDate) " +
                    "SELECT userId, playlistId, movieId, addedDate FROM movie_favorites");

            database.execSQL("INSERT INTO serie_favorites_new (userId, playlistId, serieId, addedDate) " +
                    "SELECT userId, playlistId, serieId, addedDate FROM serie_favorites");

            database.execSQL("INSERT INTO chaine_favorites_new (userId, playlistId, chaineId, addedDate) " +
                    "SELECT userId, playlistId, chaineId, addedDate FROM chaine_favorites");

            database.execSQL("INSERT INTO film_progress_new (userId, playlistId, filmId, progress, " +
                    "duration, isWatched, lastWatchedDate) " +
                    "SELECT userId, playlistId, filmId, progress, duration, isWatched, lastWatchedDate " +
                    "FROM film_progress");

            database.execSQL("INSERT INTO serie_progress_new (userId, playlistId, serieId, " +
                    "lastSeasonWatched, lastEpisodeWatched, isWatched, lastWatchedDate) " +
                    "SELECT userId, playlistId, serieId, lastSeasonWatched, lastEpisodeWatched, " +
                    "isWatched, lastWatchedDate FROM serie_progress");

            database.execSQL("INSERT INTO episodes_new (id, userId, playlistId, serie_id, episodeNum, " +
                    "title, season, containerExtension, durationSecs, duration, videoCodec, " +
                    "videoWidth, videoHeight, videoFrameRate, audioCodec, audioChannels, " +
                    "audioLanguage, audioBitrate, bitrate, added, directSource, thumbnailUrl, " +
                    "episodeProgress, episodeDuration, isWatched) " +
                    "SELECT id, userId, playlistId, serie_id, episodeNum, title, season, " +
                    "containerExtension, durationSecs, duration, videoCodec, videoWidth, " +
                    "videoHeight, videoFrameRate, audioCodec, audioChannels, audioLanguage, " +
                    "audioBitrate, bitrate, added, directSource, thumbnailUrl, episodeProgress, " +
                    "episodeDuration, isWatched FROM episodes");

            // Originals are dropped only after every copy has succeeded, and each must be gone
            // before the rename below can give its name to the replacement.
            database.execSQL("DROP TABLE films");
            database.execSQL("DROP TABLE series");
            database.execSQL("DROP TABLE chaines_tv");
            database.execSQL("DROP TABLE movie_favorites");
            database.execSQL("DROP TABLE serie_favorites");
            database.execSQL("DROP TABLE chaine_favorites");
            database.execSQL("DROP TABLE film_progress");
            database.execSQL("DROP TABLE serie_progress");
            database.execSQL("DROP TABLE episodes");

            // After the renames, the new tables carry their constraints under the old names but
            // have no indexes yet.
            database.execSQL("ALTER TABLE films_new RENAME TO films");
            database.execSQL("ALTER TABLE series_new RENAME TO series");
            database.execSQL("ALTER TABLE chaines_tv_new RENAME TO chaines_tv");
            database.execSQL("ALTER TABLE movie_favorites_new RENAME TO movie_favorites");
            database.execSQL("ALTER TABLE serie_favorites_new RENAME TO serie_favorites");
            database.execSQL("ALTER TABLE chaine_favorites_new RENAME TO chaine_favorites");
            database.execSQL("ALTER TABLE film_progress_new RENAME TO film_progress");
            database.execSQL("ALTER TABLE serie_progress_new RENAME TO serie_progress");
            database.execSQL("ALTER TABLE episodes_new RENAME TO episodes");

            // DROP TABLE removed the old indexes with their tables, so these names are free again;
            // IF NOT EXISTS keeps a rerun from failing on indexes already present.
            database.execSQL("CREATE INDEX IF NOT EXISTS index_films_playlistId_groupId ON films (playlistId, groupId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_films_id ON films (id)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_films_userId ON films (userId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_films_groupId ON films (groupId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_series_playlistId_groupId ON series (playlistId, groupId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_series_id ON series (id)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_series_userId ON series (userId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_series_groupId ON series (groupId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_playlistId_groupId ON chaines_tv (playlistId, groupId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_tvgId ON chaines_tv (tvgId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_groupId_displayOrder ON chaines_tv (groupId, displayOrder)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_id ON chaines_tv (id)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_userId ON chaines_tv (userId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_groupId ON chaines_tv (groupId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_movie_favorites_userId_playlistId ON movie_favorites(userId, playlistId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_movie_favorites_movieId ON movie_favorites(movieId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_movie_favorites_addedDate ON movie_favorites(addedDate)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_serie_favorites_userId_playlistId ON serie_favorites(userId, playlistId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_serie_favorites_serieId ON serie_favorites(serieId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_serie_favorites_addedDate ON serie_favorites(addedDate)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_chaine_favorites_userId ON chaine_favorites(userId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_chaine_favorites_playlistId ON chaine_favorites(playlistId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_chaine_favorites_chaineId ON chaine_favorites(chaineId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_film_progress_userId_playlistId ON film_progress(userId, playlistId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_film_progress_filmId ON film_progress(filmId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_film_progress_lastWatchedDate ON film_progress(lastWatchedDate)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_serie_progress_userId_playlistId ON serie_progress(userId, playlistId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_serie_progress_serieId ON serie_progress(serieId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_serie_progress_lastWatchedDate ON serie_progress(lastWatchedDate)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_episodes_userId_playlistId_serie_id ON episodes(userId, playlistId, serie_id)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_episodes_userId_playlistId_serie_id_season ON episodes(userId, playlistId, serie_id, season)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_episodes_userId_playlistId_serie_id_season_episodeNum ON episodes(userId, playlistId, serie_id, season, episodeNum)");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_episodes_id ON episodes(id)");
        } catch (Exception e) {
            try {
                database.execSQL("DROP TABLE IF EXISTS films_new");
                database.execSQL("DROP TABLE IF EXISTS series_new");
                database.execSQL("DROP TABLE IF EXISTS chaines_tv_new");
                database.execSQL("DROP TABLE IF EXISTS movie_favorites_new");
                database.execSQL("DROP TABLE IF EXISTS serie_favorites_new");
                database.execSQL("DROP TABLE IF EXISTS chaine_favorites_new");
                database.execSQL("DROP TABLE IF EXISTS film_progress_new");
                database.execSQL("DROP TABLE IF EXISTS serie_progress_new");
                database.execSQL("DROP TABLE IF EXISTS episodes_new");
            } catch (Exception dropEx) {
            }
            throw e;
        }
    }

    /**
     * Replaces epg with an empty table of the new layout: the rows are deleted first, nothing is
     * copied, the old table is dropped and the new one is renamed into place.
     */
    private static void rebuildEpgTable(SupportSQLiteDatabase database) {
        try {
            // Emptying epg first means the new table starts with no programmes. If epg does not
            // exist, this DELETE throws, and the catch rethrows after removing any epg_new.
            database.execSQL("DELETE FROM epg");
            // id uses AUTOINCREMENT, so SQLite never reuses an id, even after deletes. isEmpty,
            // durationMinutes and startPosition default to 0, and programmes go with their
            // playlist through ON DELETE CASCADE when foreign keys are enforced.
            database.execSQL("CREATE TABLE IF NOT EXISTS `epg_new` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER, `channel` TEXT, `displayName` TEXT, `title` TEXT, `desc` TEXT, `icon` TEXT, `start` TEXT, `stop` TEXT, `isEmpty` INTEGER NOT NULL DEFAULT 0, `durationMinutes` INTEGER NOT NULL DEFAULT 0, `startPosition` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
            // Index names keep the epg_new prefix after the rename, because renaming a table in
            // SQLite moves its indexes without renaming them.
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_new_channel` ON `epg_new` (`channel`)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_new_start` ON `epg_new` (`start`)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_new_playlistId_channel_start` ON `epg_new` (`playlistId`, `channel`, `start`)");
            // The unique index rejects a second programme with the same playlistId, channel, start
            // and stop. Because SQLite treats NULLs as distinct here, two rows with playlistId
            // NULL and otherwise equal values are both accepted.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_new_playlistId_channel_start_stop` ON `epg_new` (`playlistId`, `channel`, `start`, `stop`)");
            database.execSQL("DROP TABLE `epg`");
            database.execSQL("ALTER TABLE `epg_new` RENAME TO `epg`");
        } catch (Exception e) {
            try {
                database.execSQL("DROP TABLE IF EXISTS epg_new");
            } catch (Exception dropEx) {
            }
            throw e;
        }
    }

    /**
     * Adds a nullable displayOrder to chaine_favorites, so existing favourites get NULL. Any
     * exception, such as one for an existing column, is caught and the upgrade carries on.
     */
    private static void migration_11_12(SupportSQLiteDatabase database) {
        try {
            database.execSQL("ALTER TABLE chaine_favorites ADD COLUMN displayOrder INTEGER");
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Adds a nullable epgUrl to playlists; failures are caught and discarded, so an existing
     * column does not stop the upgrade.
     */
    private static void migration_12_13(SupportSQLiteDatabase database) {
        try {
            database.execSQL("ALTER TABLE playlists ADD COLUMN epgUrl TEXT");
        } catch (Exception e) {
        }
    }

    /**
     * Adds a playlistId index to eight tables. IF NOT EXISTS makes a rerun harmless, but no
     * statement is wrapped, so a table that does not exist makes CREATE INDEX throw and fails the
     * upgrade.
     */
    private static void migration_14_15(SupportSQLiteDatabase database) {
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_continue_watching_playlistId` ON `continue_watching` (`playlistId`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_movie_favorites_playlistId` ON `movie_favorites` (`playlistId`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_serie_favorites_playlistId` ON `serie_favorites` (`playlistId`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_film_progress_playlistId` ON `film_progress` (`playlistId`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_serie_progress_playlistId` ON `serie_progress` (`playlistId`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_episode_progress_playlistId` ON `episode_progress` (`playlistId`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_watch_history_playlistId` ON `watch_history` (`playlistId`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_playlistId` ON `episodes` (`playlistId`)");
    }

    /**
     * Adds customName and isHidden to chaines_tv in separate tries. Existing channels get '' and
     * 0, and an exception from one addition does not skip the other.
     */
    private static void migration_15_16(SupportSQLiteDatabase database) {
        try {
            database.execSQL("ALTER TABLE chaines_tv ADD COLUMN customName TEXT NOT NULL DEFAULT ''");
        } catch (Exception e) {
        }
        try {
            database.execSQL("ALTER TABLE chaines_tv ADD COLUMN isHidden INTEGER NOT NULL DEFAULT 0");
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds chaines_tv so that customName and isHidden sit among the other columns with their
     * defaults, copying every row and recreating the indexes the drop removes.
     */
    private static void migration_16_17(SupportSQLiteDatabase database) {
        database.execSQL("PRAGMA foreign_keys=OFF");
        try {
            // The layout matches chaines_tv_new from migration_10_11, with customName and isHidden
            // inserted after originalOrder.
            database.execSQL("CREATE TABLE IF NOT EXISTS chaines_tv_rebuilt (" +
                    "id INTEGER NOT NULL, " +
                    "userId INTEGER NOT NULL, " +
                    "playlistId INTEGER NOT NULL, " +
                    "nom TEXT, " +
                    "urlStream TEXT, " +
                    "logoUrl TEXT, " +
                    "tvgId TEXT, " +
                    "dateAjout INTEGER NOT NULL DEFAULT (strftime('%s', 'now') * 1000), " +
                    "tv_archive INTEGER NOT NULL DEFAULT 0, " +
                    "tvArchiveDuration INTEGER DEFAULT 0, " +
                    "category_id TEXT, " +
                    "displayOrder INTEGER DEFAULT -1, " +
                    "originalOrder INTEGER DEFAULT -1, " +
                    "customName TEXT NOT NULL DEFAULT '', " +
                    "isHidden INTEGER NOT NULL DEFAULT 0, " +
                    "idGroupe INTEGER NOT NULL DEFAULT 0, " +
                    "groupe TEXT DEFAULT 'Autres', " +
                    "isFavorite INTEGER NOT NULL DEFAULT 0, " +
                    "group_order INTEGER NOT NULL DEFAULT 0, " +
                    "groupId INTEGER, " +
                    "PRIMARY KEY(id, userId, playlistId), " +
                    "FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE SET NULL, " +
                    "FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, " +
                    "FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)");

            // userId and playlistId are copied without COALESCE, so a NULL in either violates NOT
            // NULL and aborts the step. The other columns fall back to their declared defaults: a
            // NULL displayOrder becomes -1 and a NULL customName becomes ''.
            database.execSQL("INSERT INTO chaines_tv_rebuilt (" +
                    "id, userId, playlistId, nom, urlStream, logoUrl, tvgId, dateAjout, " +
                    "tv_archive, tvArchiveDuration, category_id, displayOrder, " +
                    "originalOrder, customName, isHidden, idGroupe, groupe, isFavorite, " +
                    "group_order, groupId" +
                    ") SELECT " +
                    "id, userId, playlistId, nom, urlStream, logoUrl, tvgId, COALESCE(dateAjout, strftime('%s', 'now') * 1000), " +
                    "COALESCE(tv_archive, 0), COALESCE(tvArchiveDuration, 0), category_id, " +
                    "COALESCE(displayOrder, -1), COALESCE(originalOrder, -1), " +
                    "COALESCE(customName, ''), COALESCE(isHidden, 0), COALESCE(idGroupe, 0), " +
                    "COALESCE(groupe, 'Autres'), COALESCE(isFavorite, 0), COALESCE(group_order, 0), groupId " +
                    "FROM chaines_tv");

            // The original is dropped only after the copy succeeds, so an exception before this
            // point leaves chaines_tv as it was, and the finally block still runs.
            database.execSQL("DROP TABLE chaines_tv");
            database.execSQL("ALTER TABLE chaines_tv_rebuilt RENAME TO chaines_tv");

            // Dropping chaines_tv took its indexes with it, so the same six are recreated on the
            // renamed table.
            database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_playlistId_groupId ON chaines_tv (playlistId, groupId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_tvgId ON chaines_tv (tvgId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_groupId_displayOrder ON chaines_tv (groupId, displayOrder)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_id ON chaines_tv (id)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_userId ON chaines_tv (userId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_groupId ON chaines_tv (groupId)");
        } finally {
            database.execSQL("PRAGMA foreign_keys=ON");
        }
    }

    /**
     * Creates playlist_sync_mapping with one row per local playlist; deleting either the playlist
     * or its user cascades to the mapping when foreign keys are enforced.
     */
    private static void migration_17_18(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `playlist_sync_mapping` (`playlistId` INTEGER NOT NULL, `remotePlaylistUuid` TEXT NOT NULL, `userId` INTEGER NOT NULL, `lastSyncedAt` INTEGER, `lastRevision` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`playlistId`), FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
        // Each remotePlaylistUuid can map to only one local playlist; an insert that reuses an
        // already mapped uuid fails with a constraint error.
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_playlist_sync_mapping_remotePlaylistUuid` ON `playlist_sync_mapping` (`remotePlaylistUuid`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_sync_mapping_userId` ON `playlist_sync_mapping` (`userId`)");
    }

    /**
     * Adds a nullable tmdb_id text column to films and series, each in its own try, so a failure
     * on films still lets series get the column.
     */
    private static void migration_18_19(SupportSQLiteDatabase database) {
        try {
            database.execSQL("ALTER TABLE `films` ADD COLUMN `tmdb_id` TEXT");
        } catch (Exception ignored) {}

        try {
            database.execSQL("ALTER TABLE `series` ADD COLUMN `tmdb_id` TEXT");
        } catch (Exception ignored) {}
    }

    /**
     * Adds updatedAt, isDeleted and dirty to three favourites tables and to watch_history, then
     * seeds updatedAt. Every statement has its own try, so an existing column or a missing table
     * does not stop the rest.
     */
    private static void migration_19_20(SupportSQLiteDatabase database) {
        try { database.execSQL("ALTER TABLE movie_favorites ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0"); } catch (Exception ignored) {}
        try { database.execSQL("ALTER TABLE movie_favorites ADD COLUMN isDeleted INTEGER NOT NULL DEFAULT 0"); } catch (Exception ignored) {}
        try { database.execSQL("ALTER TABLE movie_favorites ADD COLUMN dirty INTEGER NOT NULL DEFAULT 0"); } catch (Exception ignored) {}
        // Only rows still at the default 0 are seeded. They take addedDate, or the current time
        // when addedDate is NULL: strftime('%s','now') seconds times 1000, so N seconds becomes
        // N*1000 milliseconds ending in 000. Rows already stamped with a non-zero value are left
        // alone on a rerun.
        try { database.execSQL("UPDATE movie_favorites SET updatedAt = COALESCE(addedDate, (strftime('%s','now') * 1000)) WHERE updatedAt = 0"); } catch (Exception ignored) {}

        try { database.execSQL("ALTER TABLE serie_favorites ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0"); } catch (Exception ignored) {}
        try { database.execSQL("ALTER TABLE serie_favorites ADD COLUMN isDeleted INTEGER NOT NULL DEFAULT 0"); } catch (Exception ignored) {}
        try { database.execSQL("ALTER TABLE serie_favorites ADD COLUMN dirty INTEGER NOT NULL DEFAULT 0"); } catch (Exception ignored) {}
        try { database.execSQL("UPDATE serie_favorites SET updatedAt = COALESCE(addedDate, (strftime('%s','now') * 1000)) WHERE updatedAt = 0"); } catch (Exception ignored) {}

        try { database.execSQL("ALTER TABLE chaine_favorites ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0"); } catch (Exception ignored) {}
        try { database.execSQL("ALTER TABLE chaine_favorites ADD COLUMN isDeleted INTEGER NOT NULL DEFAULT 0"); } catch (Exception ignored) {}
        try { database.execSQL("ALTER TABLE chaine_favorites ADD COLUMN dirty INTEGER NOT NULL DEFAULT 0"); } catch (Exception ignored) {}
        try { database.execSQL("UPDATE chaine_favorites SET updatedAt = COALESCE(addedDate, (strftime('%s','now') * 1000)) WHERE updatedAt = 0"); } catch (Exception ignored) {}

        try { database.execSQL("ALTER TABLE watch_history ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0"); } catch (Exception ignored) {}
        try { database.execSQL("ALTER TABLE watch_history ADD COLUMN isDeleted INTEGER NOT NULL DEFAULT 0"); } catch (Exception ignored) {}
        try { database.execSQL("ALTER TABLE watch_history ADD COLUMN dirty INTEGER NOT NULL DEFAULT 0"); } catch (Exception ignored) {}
        // watch_history seeds from watchedAt instead of addedDate, with the same current-time
        // fallback.
        try { database.execSQL("UPDATE watch_history SET updatedAt = COALESCE(watchedAt, (strftime('%s','now') * 1000)) WHERE updatedAt = 0"); } catch (Exception ignored) {}
    }

    /**
     * Gives episode_progress the same three columns and seeds updatedAt, where it is still 0, from
     * lastWatchedDate or the current time in milliseconds.
     */
    private static void migration_20_21(SupportSQLiteDatabase database) {
        try { database.execSQL("ALTER TABLE episode_progress ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0"); } catch (Exception ignored) {}
        try { database.execSQL("ALTER TABLE episode_progress ADD COLUMN isDeleted INTEGER NOT NULL DEFAULT 0"); } catch (Exception ignored) {}
        try { database.execSQL("ALTER TABLE episode_progress ADD COLUMN dirty INTEGER NOT NULL DEFAULT 0"); } catch (Exception ignored) {}
        try { database.execSQL("UPDATE episode_progress SET updatedAt = COALESCE(lastWatchedDate, (strftime('%s','now') * 1000)) WHERE updatedAt = 0"); } catch (Exception ignored) {}
    }

    /**
     * Adds eight columns and one index to reminders, each statement wrapped so that an existing
     * column or index is skipped without stopping the rest.
     */
    private static void migration_21_22(SupportSQLiteDatabase database) {
        // Existing reminders get -1 for playlistId, channelId and groupId, 0 for
        // isCustomGroupContext and both program times, and NULL for channelName and
        // channelLogoUrl.
        try { database.execSQL("ALTER TABLE reminders ADD COLUMN playlistId INTEGER NOT NULL DEFAULT -1"); } catch (Exception ignored) {}
        try { database.execSQL("ALTER TABLE reminders ADD COLUMN channelId INTEGER NOT NULL DEFAULT -1"); } catch (Exception ignored) {}
        try { database.execSQL("ALTER TABLE reminders ADD COLUMN groupId INTEGER NOT NULL DEFAULT -1"); } catch (Exception ignored) {}
        try { database.execSQL("ALTER TABLE reminders ADD COLUMN isCustomGroupContext INTEGER NOT NULL DEFAULT 0"); } catch (Exception ignored) {}
        try { database.execSQL("ALTER TABLE reminders ADD COLUMN programStartUtcMillis INTEGER NOT NULL DEFAULT 0"); } catch (Exception ignored) {}
        try { database.execSQL("ALTER TABLE reminders ADD COLUMN programEndUtcMillis INTEGER NOT NULL DEFAULT 0"); } catch (Exception ignored) {}
        try { database.execSQL("ALTER TABLE reminders ADD COLUMN channelName TEXT"); } catch (Exception ignored) {}
        try { database.execSQL("ALTER TABLE reminders ADD COLUMN channelLogoUrl TEXT"); } catch (Exception ignored) {}
        // Comes last because it needs programStartUtcMillis; if that column could not be added,
        // this statement throws and the error is swallowed like the others.
        try { database.execSQL("CREATE INDEX IF NOT EXISTS `index_reminders_userId_programStartUtcMillis` ON `reminders` (`userId`, `programStartUtcMillis`)"); } catch (Exception ignored) {}
    }
}
