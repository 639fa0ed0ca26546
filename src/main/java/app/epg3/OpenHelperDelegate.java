/*
 * Builds, tears down and checks the SQLite schema behind one RoomDatabase, answering the lifecycle
 * calls RoomOpenHelper makes on it. A new file goes through createAllTables, which runs every
 * CREATE statement and stamps room_master_table, and then onCreate, which passes the database to
 * the registered callbacks. dropAllTables is the destructive path and ends by telling the same
 * callbacks through onDestructiveMigration. onValidateSchema builds the expected shape of most
 * tables as TableInfo objects and compares each with the live table, stopping at the first
 * difference. onOpen runs on every open and prepares the connection before callbacks see it.
 */
package app.epg3;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The open-helper delegate of AppDatabase_Impl (schema version 46): creates, drops and validates
 * the 53 tables the invalidation tracker names, and writes the identity hash to room_master_table.
 * RoomDatabase keeps the open database and the callbacks in protected fields; this class is not a
 * subclass, so it reaches them through reflection.
 */
public final class OpenHelperDelegate extends RoomOpenHelper.Delegate {

  /**
   * The RoomDatabase this delegate serves. onOpen reads its invalidation tracker from it, and the
   * two reflection helpers read and write its declared fields mCallbacks and mDatabase. It must
   * therefore be the same instance the open helper was built for; handing in a different
   * RoomDatabase would make onOpen store the connection in, and read callbacks from, the wrong
   * object.
   */
  private final RoomDatabase database;

  /**
   * Only keeps the database reference. No reflection runs here, so a missing field is noticed on
   * the first lifecycle call that needs it, not at construction.
   */
  public OpenHelperDelegate(RoomDatabase database) {
    // Passes 46 as the schema version this delegate stands for. When any table below changes, this
    // number, the identity hash written at the end of createAllTables and the TableInfo
    // expectations in onValidateSchema all describe the same schema and move together.
    super(46);
    this.database = database;
  }

  /**
   * Called when the file has to be built from scratch. Every statement uses IF NOT EXISTS, so a
   * rerun against a file that already has some tables only adds the missing ones and leaves
   * existing tables and their rows alone. Tables that reference others come before their parents,
   * for example films ahead of users, playlists and groups; SQLite accepts this because a
   * REFERENCES clause is resolved only when rows are written, not when the table is created.
   */
  @Override
  public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
    // Films are keyed by the triple (id, userId, playlistId), so the same id value may appear once
    // per user and playlist. dateAjout defaults to strftime('%s', 'now') * 1000: strftime yields
    // whole seconds, so a count of 12 seconds becomes 12000 and the default always ends in three
    // zeros. idGroupe and groupId are separate columns, and only groupId carries the foreign key
    // to groups. Deleting a playlist removes its films; deleting a group sets groupId to NULL.
    db.execSQL("CREATE TABLE IF NOT EXISTS `films` (id INTEGER NOT NULL, userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, idGroupe INTEGER NOT NULL DEFAULT 0, nom TEXT, urlStream TEXT, logoUrl TEXT, description TEXT, note TEXT, groupe TEXT DEFAULT 'Autres', category_id TEXT, type TEXT, tvgId TEXT, qualite TEXT, langue TEXT, annee INTEGER, backdropUrl TEXT, realisateur TEXT, acteurs TEXT, genres TEXT, duree TEXT, dateSortie TEXT, trailerUrl TEXT, dateAjout INTEGER NOT NULL DEFAULT (strftime('%s', 'now') * 1000), extension TEXT, film_progress INTEGER NOT NULL DEFAULT 0, film_duration INTEGER NOT NULL DEFAULT 0, is_watched INTEGER NOT NULL DEFAULT 0, group_order INTEGER NOT NULL DEFAULT 0, groupId INTEGER, `tmdb_id` TEXT, PRIMARY KEY(id, userId, playlistId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE SET NULL, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)");
    // Leads with playlistId, so it also serves the cascade from playlists: when a playlist row is
    // deleted SQLite finds the matching films through this index instead of scanning the table.
    // Adding groupId second lets a query that fixes both columns seek straight to one group's
    // films.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_films_playlistId_groupId` ON `films` (`playlistId`, `groupId`)");
    // The four films indexes are compared by name and column list in onValidateSchema; an index
    // created here under a different name or with different columns makes validation of films fail
    // even though queries would still work.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_films_id` ON `films` (`id`)");
    // Gives the users foreign key a child-key index, so deleting a user does not scan every film
    // to apply SET NULL.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_films_userId` ON `films` (`userId`)");
    // Serves the groups foreign key the same way: when a group row is deleted, SQLite finds the
    // films whose groupId must become NULL through this index.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_films_groupId` ON `films` (`groupId`)");
    // Series rows use the same key triple and the same three foreign keys as films. saisonN,
    // episodeN and dureeEpisode are NOT NULL with default 0, so a row inserted without them reads
    // back as season 0, episode 0 and length 0 rather than NULL. The row also carries progress
    // fields episodeProgress and episodeDuration, which are independent of the episode_progress
    // table.
    db.execSQL("CREATE TABLE IF NOT EXISTS `series` (id INTEGER NOT NULL, userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, nom TEXT, urlStream TEXT, logoUrl TEXT, groupe TEXT DEFAULT 'Autres', description TEXT, note TEXT, idGroupe INTEGER NOT NULL DEFAULT 0, episodeProgress INTEGER NOT NULL DEFAULT 0, episodeDuration INTEGER NOT NULL DEFAULT 0, tvgId TEXT, qualite TEXT, isWatched INTEGER NOT NULL DEFAULT 0, backdropUrl TEXT, trailerUrl TEXT, dateAjout INTEGER NOT NULL DEFAULT (strftime('%s', 'now') * 1000), extension TEXT, category_id TEXT, group_order INTEGER NOT NULL DEFAULT 0, genres TEXT, dateSortie TEXT, dureeEpisode INTEGER NOT NULL DEFAULT 0, acteurs TEXT, realisateur TEXT, nomSerie TEXT, saisonN INTEGER NOT NULL DEFAULT 0, episodeN INTEGER NOT NULL DEFAULT 0, titreEpisode TEXT, groupId INTEGER, `tmdb_id` TEXT, PRIMARY KEY(id, userId, playlistId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE SET NULL, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)");
    // Same pattern as the films indexes: playlistId first so the playlists cascade and
    // playlist-scoped queries can use it, groupId second for lookups within one group.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_series_playlistId_groupId` ON `series` (`playlistId`, `groupId`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_series_id` ON `series` (`id`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_series_userId` ON `series` (`userId`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_series_groupId` ON `series` (`groupId`)");
    // Channel rows, keyed again by (id, userId, playlistId). That key order matters beyond this
    // table: epg_manual_channel_map and epg_channel_source_override reference chaines_tv(id,
    // userId, playlistId) as a composite foreign key, and SQLite requires the parent columns to be
    // the primary key or a unique index. displayOrder and originalOrder default to -1, customName
    // to an empty string and logoSourceMode to 'inherit' when an insert leaves them out.
    db.execSQL("CREATE TABLE IF NOT EXISTS `chaines_tv` (id INTEGER NOT NULL, userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, nom TEXT, urlStream TEXT, logoUrl TEXT, tvgId TEXT, dateAjout INTEGER NOT NULL DEFAULT (strftime('%s', 'now') * 1000), tv_archive INTEGER NOT NULL DEFAULT 0, tvArchiveDuration INTEGER DEFAULT 0, category_id TEXT, displayOrder INTEGER DEFAULT -1, originalOrder INTEGER DEFAULT -1, customName TEXT NOT NULL DEFAULT '', isHidden INTEGER NOT NULL DEFAULT 0, idGroupe INTEGER NOT NULL DEFAULT 0, groupe TEXT DEFAULT 'Autres', isFavorite INTEGER NOT NULL DEFAULT 0, group_order INTEGER NOT NULL DEFAULT 0, groupId INTEGER, `epgLogoUrl` TEXT DEFAULT '', `logoSourceMode` TEXT DEFAULT 'inherit', PRIMARY KEY(id, userId, playlistId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE SET NULL, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)");
    // Keeps rows of the same groupId together sorted by displayOrder, so a query that filters on
    // one group and orders by displayOrder can read rows in index order without a separate sort.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_chaines_tv_groupId_displayOrder` ON `chaines_tv` (`groupId`, `displayOrder`)");
    // Leads with playlistId, which serves both the playlists cascade and queries that list a
    // playlist's channels group by group.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_chaines_tv_playlistId_groupId` ON `chaines_tv` (`playlistId`, `groupId`)");
    // Lets lookups by tvgId avoid a scan of all channels. tvgId is nullable and not unique, so
    // several channels may share one value and a lookup can return more than one row.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_chaines_tv_tvgId` ON `chaines_tv` (`tvgId`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_chaines_tv_id` ON `chaines_tv` (`id`)");
    // userId is second in the primary key, so the key index cannot serve a lookup by userId alone;
    // this index covers that, including the SET NULL action when a user is deleted.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_chaines_tv_userId` ON `chaines_tv` (`userId`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_chaines_tv_groupId` ON `chaines_tv` (`groupId`)");
    // Programme rows get their own AUTOINCREMENT id, so SQLite never reuses an id even after rows
    // are deleted. start and stop are TEXT, so every index on them orders by string comparison,
    // which follows time order only when all values share one fixed-width format. playlistId is
    // nullable; a row with NULL there belongs to no playlist and is untouched by the cascade from
    // playlists.
    db.execSQL("CREATE TABLE IF NOT EXISTS `epg` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER, `channel` TEXT, `displayName` TEXT, `title` TEXT, `desc` TEXT, `icon` TEXT, `start` TEXT, `stop` TEXT, `isEmpty` INTEGER NOT NULL DEFAULT 0, `durationMinutes` INTEGER NOT NULL DEFAULT 0, `startPosition` INTEGER NOT NULL DEFAULT 0, `sourceId` INTEGER, `sourceChannelId` TEXT DEFAULT '', `category` TEXT, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
    // Leads with playlistId and channel, so a query that fixes both and then filters on sourceId
    // can seek straight to its rows; the playlistId prefix alone also serves the playlists
    // cascade.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_playlistId_channel_sourceId` ON `epg` (`playlistId`, `channel`, `sourceId`)");
    // Covers lookups that give a channel but no playlistId, which the composite indexes cannot
    // serve because channel is their second column.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_channel` ON `epg` (`channel`)");
    // Allows range scans on start across every channel, such as finding all programmes whose start
    // text sorts after a given value; the comparison is textual, as with all TEXT columns.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_start` ON `epg` (`start`)");
    // With playlistId and channel fixed, rows come out in start order, so a channel's schedule
    // within one playlist can be read sorted without an extra sort step.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_playlistId_channel_start` ON `epg` (`playlistId`, `channel`, `start`)");
    // Rejects a second programme with the same playlistId, channel, start and stop. SQLite treats
    // NULLs as distinct in a unique index, so two rows that both have a NULL start or NULL
    // playlistId are not duplicates and both stay. An insert that hits this index fails unless the
    // statement carries a conflict clause such as OR IGNORE or OR REPLACE.
    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_playlistId_channel_start_stop` ON `epg` (`playlistId`, `channel`, `start`, `stop`)");
    // Episodes are keyed by a TEXT id alone, unlike films and series, so an id must be unique
    // across every user and playlist. userId and playlistId are nullable; with foreign keys on,
    // deleting a user sets userId to NULL while deleting a playlist removes its episodes. Most
    // numeric columns are NOT NULL without a default, so every insert must supply them.
    db.execSQL("CREATE TABLE IF NOT EXISTS `episodes` (`id` TEXT NOT NULL, `userId` INTEGER, `playlistId` INTEGER, `serie_id` TEXT, `episodeNum` INTEGER NOT NULL, `title` TEXT, `season` INTEGER NOT NULL, `containerExtension` TEXT, `durationSecs` INTEGER NOT NULL, `duration` TEXT, `videoCodec` TEXT, `videoWidth` INTEGER NOT NULL, `videoHeight` INTEGER NOT NULL, `videoFrameRate` TEXT, `audioCodec` TEXT, `audioChannels` INTEGER NOT NULL, `audioLanguage` TEXT, `audioBitrate` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `added` TEXT, `directSource` TEXT, `episodeProgress` INTEGER NOT NULL, `episodeDuration` INTEGER NOT NULL, `isWatched` INTEGER NOT NULL, `thumbnailUrl` TEXT, `description` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE SET NULL, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
    // The three userId/playlistId/serie_id indexes are nested prefixes of one another, adding
    // season and then episodeNum. Each is listed separately in onValidateSchema, so removing one
    // here without removing it there makes validation fail.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_userId_playlistId_serie_id` ON `episodes` (`userId`, `playlistId`, `serie_id`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_userId_playlistId_serie_id_season` ON `episodes` (`userId`, `playlistId`, `serie_id`, `season`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_userId_playlistId_serie_id_season_episodeNum` ON `episodes` (`userId`, `playlistId`, `serie_id`, `season`, `episodeNum`)");
    // The composite indexes lead with userId, so none of them helps a lookup by playlistId alone;
    // this one lets the playlists cascade find a playlist's episodes without scanning the whole
    // table.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_playlistId` ON `episodes` (`playlistId`)");
    // A unique index on the column that is already the primary key; onValidateSchema expects it by
    // name with the unique flag set, so it stays in step with the entry there.
    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_episodes_id` ON `episodes` (`id`)");
    // Users carry an AUTOINCREMENT userId that most user-scoped tables point to. With foreign keys
    // on, deleting a user cascades into favourites, progress, locks, recordings, sync mappings,
    // EPG sources, manual maps and source overrides, while films, series, chaines_tv and episodes
    // use SET NULL instead.
    db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`userId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clonePending` INTEGER NOT NULL DEFAULT 0, `name` TEXT, `avatar` TEXT, `created_at` INTEGER, `last_active_at` INTEGER)");
    // Every foreign key that points at playlists(playlistId) is ON DELETE CASCADE, so once foreign
    // keys are on, removing one playlist row removes its films, series, channels, programmes,
    // episodes, favourites, progress, locks, recordings and sync state. userOwnerId has no foreign
    // key, so it is not checked against users.
    db.execSQL("CREATE TABLE IF NOT EXISTS `playlists` (`playlistId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userOwnerId` INTEGER NOT NULL, `name` TEXT, `type` TEXT, `serverUrl` TEXT, `username` TEXT, `password` TEXT, `isActive` INTEGER NOT NULL, `displayOrder` INTEGER NOT NULL DEFAULT 0, `addedDate` INTEGER, `lastUpdateDate` INTEGER, `epgUrl` TEXT)");
    // Server URLs per playlist, keyed by (playlistId, priority), which allows one URL for each
    // priority value within a playlist. The table declares no foreign key, so deleting the
    // playlist leaves these rows in place.
    db.execSQL("CREATE TABLE IF NOT EXISTS `playlist_server_urls` (`playlistId` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `serverUrl` TEXT NOT NULL, PRIMARY KEY(`playlistId`, `priority`))");
    // id is declared exactly INTEGER and is the single-column key, so it is an alias for the
    // rowid: an insert that supplies no id gets one more than the current largest, which can
    // repeat the id of a deleted highest row. The unique index below keeps one group per playlist,
    // originalName and type; since NULLs are distinct in SQLite unique indexes, rows with a NULL
    // originalName or type escape that rule.
    db.execSQL("CREATE TABLE IF NOT EXISTS `groups` (`id` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `userId` INTEGER, `originalName` TEXT, `customName` TEXT, `isCustom` INTEGER NOT NULL DEFAULT 0, `type` TEXT, `addedOn` INTEGER, `categoryId` TEXT, `isVisible` INTEGER NOT NULL DEFAULT 1, `displayOrder` INTEGER NOT NULL DEFAULT 0, `isAllPlaylists` INTEGER NOT NULL DEFAULT 0, `accentColor` TEXT, `syncUpdatedAt` INTEGER NOT NULL DEFAULT 0, `syncUuid` TEXT, PRIMARY KEY(`id`))");
    // Non-unique, so several groups may share one syncUuid and any number may leave it NULL; the
    // index only speeds lookups by that value.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_groups_syncUuid` ON `groups` (`syncUuid`)");
    // A second group with the same playlistId, originalName and type is rejected unless the insert
    // uses a conflict clause; onValidateSchema expects this index with the unique flag set.
    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_groups_playlistId_originalName_type` ON `groups` (`playlistId`, `originalName`, `type`)");
    // One favourite per (userId, playlistId, movieId). updatedAt, isDeleted and dirty all default
    // to 0, so a plain insert starts with those flags cleared. movieId has no foreign key to
    // films, so a favourite can outlive the film row it names. Both parent keys cascade.
    db.execSQL("CREATE TABLE IF NOT EXISTS `movie_favorites` (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, movieId INTEGER NOT NULL, addedDate INTEGER DEFAULT CURRENT_TIMESTAMP, `updatedAt` INTEGER NOT NULL DEFAULT 0, `isDeleted` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(userId, playlistId, movieId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");
    // userId leads the primary key, so the key index covers the users cascade; this index covers
    // the playlists cascade, whose column is second in the key.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_movie_favorites_playlistId` ON `movie_favorites` (`playlistId`)");
    // Same shape and rules as movie_favorites with serieId in place of movieId; serieId is
    // likewise not checked against series.
    db.execSQL("CREATE TABLE IF NOT EXISTS `serie_favorites` (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, serieId INTEGER NOT NULL, addedDate INTEGER DEFAULT CURRENT_TIMESTAMP, `updatedAt` INTEGER NOT NULL DEFAULT 0, `isDeleted` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(userId, playlistId, serieId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_serie_favorites_playlistId` ON `serie_favorites` (`playlistId`)");
    // Same as the other favourite tables plus a nullable displayOrder. No separate playlistId
    // index is created for this table, unlike movie_favorites and serie_favorites, and
    // onValidateSchema expects its index set to be empty.
    db.execSQL("CREATE TABLE IF NOT EXISTS `chaine_favorites` (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, chaineId INTEGER NOT NULL, addedDate INTEGER DEFAULT CURRENT_TIMESTAMP, `displayOrder` INTEGER, `updatedAt` INTEGER NOT NULL DEFAULT 0, `isDeleted` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(userId, playlistId, chaineId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");
    // Progress rows keyed per user, playlist and film. progress and duration have no default and
    // must be supplied on every insert, while isWatched and the three bookkeeping columns default
    // to 0. Both foreign keys cascade.
    db.execSQL("CREATE TABLE IF NOT EXISTS `film_progress` (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, filmId INTEGER NOT NULL, progress INTEGER NOT NULL, duration INTEGER NOT NULL, isWatched INTEGER NOT NULL DEFAULT 0, lastWatchedDate INTEGER, `updatedAt` INTEGER NOT NULL DEFAULT 0, `isDeleted` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(userId, playlistId, filmId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");
    // Lets a query fetch one user's rows in one playlist filtered on dirty without scanning other
    // users' progress.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_film_progress_userId_playlistId_dirty` ON `film_progress` (`userId`, `playlistId`, `dirty`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_film_progress_updatedAt` ON `film_progress` (`updatedAt`)");
    // Orders by isDeleted, then dirty, then updatedAt, so a query that fixes the two flags can
    // read matching rows already sorted by updatedAt.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_film_progress_isDeleted_dirty_updatedAt` ON `film_progress` (`isDeleted`, `dirty`, `updatedAt`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_film_progress_playlistId` ON `film_progress` (`playlistId`)");
    // Tracks the last season and episode per series. Unlike film_progress and episode_progress it
    // has no updatedAt, isDeleted or dirty columns. Both foreign keys cascade.
    db.execSQL("CREATE TABLE IF NOT EXISTS `serie_progress` (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, serieId INTEGER NOT NULL, lastSeasonWatched INTEGER NOT NULL, lastEpisodeWatched INTEGER NOT NULL, isWatched INTEGER NOT NULL DEFAULT 0, lastWatchedDate INTEGER, PRIMARY KEY(userId, playlistId, serieId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_serie_progress_playlistId` ON `serie_progress` (`playlistId`)");
    // Keyed by a TEXT episodeId, the same type as episodes.id. Unlike film_progress it declares no
    // foreign keys, so deleting a user, a playlist or an episode leaves these rows in place.
    db.execSQL("CREATE TABLE IF NOT EXISTS `episode_progress` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `episodeId` TEXT NOT NULL, `progress` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `isWatched` INTEGER NOT NULL DEFAULT 0, `lastWatchedDate` INTEGER, `updatedAt` INTEGER NOT NULL DEFAULT 0, `isDeleted` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`userId`, `playlistId`, `episodeId`))");
    // With no foreign keys on this table, the playlistId index serves only queries filtered by
    // playlist, not any cascade.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_episode_progress_playlistId` ON `episode_progress` (`playlistId`)");
    // device_info, search_queries, settings and user_stats are created with a single AUTOINCREMENT
    // id column and nothing else.
    db.execSQL("CREATE TABLE IF NOT EXISTS `device_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
    // History rows get an AUTOINCREMENT id, so the same content can be recorded any number of
    // times, once per row; nothing here makes a user, content type and content id combination
    // unique. contentId is TEXT in this table. No foreign keys are declared.
    db.execSQL("CREATE TABLE IF NOT EXISTS `watch_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `contentType` TEXT, `contentId` TEXT, `watchedAt` INTEGER, `durationWatched` INTEGER NOT NULL, `totalDuration` INTEGER NOT NULL, `isFinished` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL DEFAULT 0, `isDeleted` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_watch_history_playlistId` ON `watch_history` (`playlistId`)");
    db.execSQL("CREATE TABLE IF NOT EXISTS `search_queries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
    db.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
    // One row per user, keyed by userId alone: a second insert for the same user conflicts with
    // the first instead of adding a row. isActive and failedAttempts must be supplied; pinCode may
    // be NULL.
    db.execSQL("CREATE TABLE IF NOT EXISTS `parental_codes` (`userId` INTEGER NOT NULL, `pinCode` TEXT, `isActive` INTEGER NOT NULL, `failedAttempts` INTEGER NOT NULL, `lastUpdated` INTEGER, PRIMARY KEY(`userId`))");
    // Per-user visibility keyed by (userId, groupId) with no foreign keys, so deleting a user or a
    // group does not remove these rows.
    db.execSQL("CREATE TABLE IF NOT EXISTS `group_visibility` (`userId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `isVisible` INTEGER NOT NULL, PRIMARY KEY(`userId`, `groupId`))");
    // Three cascading foreign keys: removing the user, the playlist or the group removes the lock.
    // isLocked defaults to 1, so a row inserted without it counts as locked. Each referencing
    // column gets its own index below, which SQLite uses to find child rows when a parent is
    // deleted instead of scanning this table.
    db.execSQL("CREATE TABLE IF NOT EXISTS `group_locks` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `isLocked` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`userId`, `playlistId`, `groupId`), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`groupId`) REFERENCES `groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_locks_userId` ON `group_locks` (`userId`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_locks_playlistId` ON `group_locks` (`playlistId`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_locks_groupId` ON `group_locks` (`groupId`)");
    // Only the four key columns exist, so a row's presence is the whole record, and the key stops
    // the same content being listed twice for one user and playlist.
    db.execSQL("CREATE TABLE IF NOT EXISTS `continue_watching` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `contentType` TEXT NOT NULL, `contentId` TEXT NOT NULL, PRIMARY KEY(`userId`, `playlistId`, `contentType`, `contentId`))");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_continue_watching_playlistId` ON `continue_watching` (`playlistId`)");
    // playlistId, channelId and groupId default to -1 and the programme start and end times to 0
    // when an insert omits them. isRecurring and isActive are NOT NULL without a default and must
    // always be given. No foreign keys are declared.
    db.execSQL("CREATE TABLE IF NOT EXISTS `reminders` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `contentType` TEXT, `contentId` TEXT, `playlistId` INTEGER NOT NULL DEFAULT -1, `channelId` INTEGER NOT NULL DEFAULT -1, `groupId` INTEGER NOT NULL DEFAULT -1, `isCustomGroupContext` INTEGER NOT NULL DEFAULT 0, `title` TEXT, `programStartUtcMillis` INTEGER NOT NULL DEFAULT 0, `programEndUtcMillis` INTEGER NOT NULL DEFAULT 0, `channelName` TEXT, `channelLogoUrl` TEXT, `scheduledAt` INTEGER, `isRecurring` INTEGER NOT NULL, `note` TEXT, `isActive` INTEGER NOT NULL)");
    // Lets one user's reminders be read in programStartUtcMillis order, or filtered by a
    // start-time range, without sorting the table.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_reminders_userId_programStartUtcMillis` ON `reminders` (`userId`, `programStartUtcMillis`)");
    // Recordings cascade with their user and playlist. Programme times, padding minutes and
    // effective times are separate stored columns; nothing in this statement derives the effective
    // times from the others, so they hold whatever the insert wrote. Every counter and timestamp
    // defaults to 0, and channelId, groupId and epgProgramId to -1.
    db.execSQL("CREATE TABLE IF NOT EXISTS `recordings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `channelId` INTEGER NOT NULL DEFAULT -1, `channelTvgId` TEXT, `groupId` INTEGER NOT NULL DEFAULT -1, `isCustomGroupContext` INTEGER NOT NULL DEFAULT 0, `channelName` TEXT, `channelLogoUrl` TEXT, `title` TEXT, `description` TEXT, `note` TEXT, `programStartUtcMillis` INTEGER NOT NULL DEFAULT 0, `programEndUtcMillis` INTEGER NOT NULL DEFAULT 0, `startPaddingMinutes` INTEGER NOT NULL DEFAULT 0, `endPaddingMinutes` INTEGER NOT NULL DEFAULT 0, `effectiveStartUtcMillis` INTEGER NOT NULL DEFAULT 0, `effectiveEndUtcMillis` INTEGER NOT NULL DEFAULT 0, `epgProgramId` INTEGER NOT NULL DEFAULT -1, `sourceUrl` TEXT, `programIconUrl` TEXT, `playbackUri` TEXT, `outputPath` TEXT, `isHls` INTEGER NOT NULL DEFAULT 0, `status` TEXT, `createdAt` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL DEFAULT 0, `startedAt` INTEGER NOT NULL DEFAULT 0, `completedAt` INTEGER NOT NULL DEFAULT 0, `bytesRecorded` INTEGER NOT NULL DEFAULT 0, `failureReason` TEXT, FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
    // The four (userId, playlistId, ...) indexes share their first two columns and differ in the
    // third, so each serves one user's recordings in one playlist filtered or ordered by status,
    // effective start, channel or programme start.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_userId_playlistId_status` ON `recordings` (`userId`, `playlistId`, `status`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_userId_playlistId_effectiveStartUtcMillis` ON `recordings` (`userId`, `playlistId`, `effectiveStartUtcMillis`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_userId_playlistId_channelId` ON `recordings` (`userId`, `playlistId`, `channelId`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_userId_playlistId_programStartUtcMillis` ON `recordings` (`userId`, `playlistId`, `programStartUtcMillis`)");
    // userId leads every other recordings index, so this one is the only index the playlists
    // cascade can use.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_playlistId` ON `recordings` (`playlistId`)");
    db.execSQL("CREATE TABLE IF NOT EXISTS `user_stats` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
    // One stored hash per (content_type, content_id, user_id, playlist_id); hash and last_checked
    // are required. These columns use snake_case names, unlike most tables here, and the
    // validation block names them the same way.
    db.execSQL("CREATE TABLE IF NOT EXISTS `content_hashes` (`content_type` TEXT NOT NULL, `content_id` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `playlist_id` INTEGER NOT NULL, `hash` TEXT NOT NULL, `last_checked` INTEGER NOT NULL, PRIMARY KEY(`content_type`, `content_id`, `user_id`, `playlist_id`))");
    // Serves queries that fix content type, user and playlist; content_id is skipped, so it covers
    // all hashes of one kind for a user's playlist.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_content_hashes_content_type_user_id_playlist_id` ON `content_hashes` (`content_type`, `user_id`, `playlist_id`)");
    // Lets rows be found or removed by last_checked age without scanning every hash.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_content_hashes_last_checked` ON `content_hashes` (`last_checked`)");
    // Entries belong to a group and vanish with it through ON DELETE CASCADE. Nothing makes
    // (groupId, contentType, contentId) unique, so the same item can appear in a group more than
    // once. position defaults to 0, and addedAt defaults to SQLite's CURRENT_TIMESTAMP.
    db.execSQL("CREATE TABLE IF NOT EXISTS `custom_group_entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` INTEGER NOT NULL, `contentType` TEXT NOT NULL, `contentId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `addedAt` INTEGER DEFAULT CURRENT_TIMESTAMP, `position` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`groupId`) REFERENCES `groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)");
    // Gives the groups cascade a child-key index, so deleting a group finds its entries directly.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_custom_group_entries_groupId` ON `custom_group_entries` (`groupId`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_custom_group_entries_userId_contentType` ON `custom_group_entries` (`userId`, `contentType`)");
    // Lets a given item be found across all custom groups by its content type, id and playlist.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_custom_group_entries_contentType_contentId_playlistId` ON `custom_group_entries` (`contentType`, `contentId`, `playlistId`)");
    // playlistId alone is the key, so there is one sync state per playlist. enabled, dirty,
    // localVersion, remoteCursor and cachedAt all start at 0; cachedPayloadJson may be NULL. The
    // row cascades away with its playlist.
    db.execSQL("CREATE TABLE IF NOT EXISTS `group_sync_states` (`playlistId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `enabled` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0, `localVersion` INTEGER NOT NULL DEFAULT 0, `remoteCursor` INTEGER NOT NULL DEFAULT 0, `cachedPayloadJson` TEXT, `cachedAt` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`playlistId`), FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_sync_states_userId` ON `group_sync_states` (`userId`)");
    // Keyed by (syncUuid, playlistId), so one syncUuid can have one tombstone per playlist.
    // updatedAt has no default. Rows cascade away with their playlist.
    db.execSQL("CREATE TABLE IF NOT EXISTS `group_sync_tombstones` (`syncUuid` TEXT NOT NULL, `playlistId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`syncUuid`, `playlistId`), FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_sync_tombstones_playlistId` ON `group_sync_tombstones` (`playlistId`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_sync_tombstones_userId` ON `group_sync_tombstones` (`userId`)");
    // playlistId is the key, and the unique index below stops two local playlists sharing one
    // remotePlaylistUuid, so the mapping is one-to-one. The dirty and version pairs for server
    // URLs, credentials and EPG sources all start at 0. Deleting the playlist or the user removes
    // the mapping.
    db.execSQL("CREATE TABLE IF NOT EXISTS `playlist_sync_mapping` (`playlistId` INTEGER NOT NULL, `remotePlaylistUuid` TEXT NOT NULL, `userId` INTEGER NOT NULL, `lastSyncedAt` INTEGER, `lastRevision` INTEGER NOT NULL DEFAULT 0, `serverUrlsDirty` INTEGER NOT NULL DEFAULT 0, `serverUrlsVersion` INTEGER NOT NULL DEFAULT 0, `xtreamCredentialsDirty` INTEGER NOT NULL DEFAULT 0, `xtreamCredentialsVersion` INTEGER NOT NULL DEFAULT 0, `epgSourcesDirty` INTEGER NOT NULL DEFAULT 0, `epgSourcesVersion` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`playlistId`), FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_playlist_sync_mapping_remotePlaylistUuid` ON `playlist_sync_mapping` (`remotePlaylistUuid`)");
    // Serves the users cascade, whose column is not part of the key.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_sync_mapping_userId` ON `playlist_sync_mapping` (`userId`)");
    // EPG sources per playlist with an AUTOINCREMENT sourceId that the manual map and the override
    // tables reference; deleting a source cascades into both. enabled defaults to 1, so a new
    // source is active unless the insert says otherwise. createdAt and updatedAt default to
    // whole-second millisecond values from strftime.
    db.execSQL("CREATE TABLE IF NOT EXISTS `playlist_epg_source` (`sourceId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `url` TEXT NOT NULL, `priority` INTEGER NOT NULL, `enabled` INTEGER NOT NULL DEFAULT 1, `label` TEXT, `createdAt` INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), `updatedAt` INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_epg_source_playlistId` ON `playlist_epg_source` (`playlistId`)");
    // With user and playlist fixed, sources come out in priority order without a sort.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_epg_source_userId_playlistId_priority` ON `playlist_epg_source` (`userId`, `playlistId`, `priority`)");
    // Lets a query pick a user's enabled or disabled sources in one playlist directly.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_epg_source_userId_playlistId_enabled` ON `playlist_epg_source` (`userId`, `playlistId`, `enabled`)");
    // Links a channel id from an EPG source to a local channel. The last foreign key pairs columns
    // by position, localChannelId with chaines_tv.id, userId with userId and playlistId with
    // playlistId, which is the order of the chaines_tv key. Deleting the source, the channel, the
    // user or the playlist removes the mapping. locked defaults to 0.
    db.execSQL("CREATE TABLE IF NOT EXISTS `epg_manual_channel_map` (`mapId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `sourceId` INTEGER NOT NULL, `sourceChannelId` TEXT NOT NULL, `localChannelId` INTEGER NOT NULL, `locked` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`sourceId`) REFERENCES `playlist_epg_source`(`sourceId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`localChannelId`, `userId`, `playlistId`) REFERENCES `chaines_tv`(`id`, `userId`, `playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_manual_channel_map_playlistId` ON `epg_manual_channel_map` (`playlistId`)");
    // Serves the playlist_epg_source cascade, so deleting a source finds its mappings without a
    // scan.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_manual_channel_map_sourceId` ON `epg_manual_channel_map` (`sourceId`)");
    // Lists the composite foreign-key columns in the same order as the reference, so the
    // chaines_tv cascade can seek on all three at once.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_manual_channel_map_localChannelId_userId_playlistId` ON `epg_manual_channel_map` (`localChannelId`, `userId`, `playlistId`)");
    // Each source channel can map to only one local channel for a given user and playlist: a
    // second row with the same (userId, playlistId, sourceId, sourceChannelId) is rejected. A
    // local channel may still receive several source channels, since localChannelId is not unique.
    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_manual_channel_map_unique_source_channel` ON `epg_manual_channel_map` (`userId`, `playlistId`, `sourceId`, `sourceChannelId`)");
    // Same columns as the composite foreign-key index but led by userId and playlistId, so it
    // serves queries that list one user's mappings in a playlist by local channel.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_manual_channel_map_userId_playlistId_localChannelId` ON `epg_manual_channel_map` (`userId`, `playlistId`, `localChannelId`)");
    // Holds at most one preferred EPG source per local channel, enforced by the unique index on
    // (userId, playlistId, localChannelId) below. Deleting the preferred source, the channel, the
    // user or the playlist removes the override. strictMode defaults to 0.
    db.execSQL("CREATE TABLE IF NOT EXISTS `epg_channel_source_override` (`overrideId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `localChannelId` INTEGER NOT NULL, `preferredSourceId` INTEGER NOT NULL, `strictMode` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`preferredSourceId`) REFERENCES `playlist_epg_source`(`sourceId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`localChannelId`, `userId`, `playlistId`) REFERENCES `chaines_tv`(`id`, `userId`, `playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_channel_source_override_playlistId` ON `epg_channel_source_override` (`playlistId`)");
    // Serves the cascade from playlist_epg_source through preferredSourceId.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_channel_source_override_preferredSourceId` ON `epg_channel_source_override` (`preferredSourceId`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_channel_source_override_localChannelId_userId_playlistId` ON `epg_channel_source_override` (`localChannelId`, `userId`, `playlistId`)");
    // A second override for the same channel, user and playlist is rejected, so writers have to
    // update the existing row or use a conflict clause.
    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_channel_source_override_unique_channel` ON `epg_channel_source_override` (`userId`, `playlistId`, `localChannelId`)");
    // Replacement tvgId per local channel, keyed by (userId, playlistId, localChannelId). Unlike
    // the two EPG tables above it declares no foreign key to chaines_tv, so its rows remain when
    // the channel is removed. tvgId is required.
    db.execSQL("CREATE TABLE IF NOT EXISTS `channel_tvg_id_override` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `localChannelId` INTEGER NOT NULL, `tvgId` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), PRIMARY KEY(`userId`, `playlistId`, `localChannelId`))");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_channel_tvg_id_override_userId_playlistId` ON `channel_tvg_id_override` (`userId`, `playlistId`)");
    // Lets a user's overrides in one playlist be searched by tvgId value.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_channel_tvg_id_override_userId_playlistId_tvgId` ON `channel_tvg_id_override` (`userId`, `playlistId`, `tvgId`)");
    // The key (userId, dedupeKey) is what deduplicates queued actions: a second action with the
    // same key for one user collides with the first. runAfterAt, retryCount and createdAt default
    // to 0, explicitAction too. No foreign keys are declared.
    db.execSQL("CREATE TABLE IF NOT EXISTS `trakt_action_queue` (`userId` INTEGER NOT NULL, `dedupeKey` TEXT NOT NULL, `playlistId` INTEGER NOT NULL DEFAULT 0, `actionType` TEXT NOT NULL, `contentType` TEXT NOT NULL, `payloadJson` TEXT NOT NULL, `explicitAction` INTEGER NOT NULL DEFAULT 0, `createdAt` INTEGER NOT NULL DEFAULT 0, `runAfterAt` INTEGER NOT NULL DEFAULT 0, `retryCount` INTEGER NOT NULL DEFAULT 0, `lastError` TEXT, PRIMARY KEY(`userId`, `dedupeKey`))");
    // Lets one user's queue be read in runAfterAt order, or only the entries whose time has come.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_action_queue_userId_runAfterAt` ON `trakt_action_queue` (`userId`, `runAfterAt`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_action_queue_userId_createdAt` ON `trakt_action_queue` (`userId`, `createdAt`)");
    // There is no foreign key to playlists, so this index serves only queries by playlist, not a
    // cascade.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_action_queue_playlistId` ON `trakt_action_queue` (`playlistId`)");
    // Keyed by (userId, contentType, itemKey). status defaults to 'CONFIRMED', source to 'USER',
    // and playlistId and contentId to -1 when left out. isDeleted defaults to 0. No foreign keys
    // are declared.
    db.execSQL("CREATE TABLE IF NOT EXISTS `trakt_local_bindings` (`userId` INTEGER NOT NULL, `contentType` TEXT NOT NULL, `itemKey` TEXT NOT NULL, `traktId` TEXT, `slug` TEXT, `imdbId` TEXT, `tmdbId` TEXT, `playlistId` INTEGER NOT NULL DEFAULT -1, `contentId` INTEGER NOT NULL DEFAULT -1, `status` TEXT NOT NULL DEFAULT 'CONFIRMED', `source` TEXT NOT NULL DEFAULT 'USER', `createdAt` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL DEFAULT 0, `isDeleted` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`userId`, `contentType`, `itemKey`))");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_local_bindings_userId_contentType_tmdbId` ON `trakt_local_bindings` (`userId`, `contentType`, `tmdbId`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_local_bindings_userId_contentType_traktId` ON `trakt_local_bindings` (`userId`, `contentType`, `traktId`)");
    // Lets a local item, given user, playlist and contentId, be matched to its binding.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_local_bindings_userId_playlistId_contentId` ON `trakt_local_bindings` (`userId`, `playlistId`, `contentId`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_local_bindings_status` ON `trakt_local_bindings` (`status`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_local_bindings_updatedAt` ON `trakt_local_bindings` (`updatedAt`)");
    // Snapshot rows keyed by user, content type, section and item. sortOrder is not part of the
    // key but is the fourth column of the first index, so a section's items can be read in
    // sortOrder order. Ratings are nullable, while counters and progress default to 0 and the
    // mapped ids to -1.
    db.execSQL("CREATE TABLE IF NOT EXISTS `trakt_section_snapshots` (`userId` INTEGER NOT NULL, `contentType` TEXT NOT NULL, `sectionKey` TEXT NOT NULL, `itemKey` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL DEFAULT 0, `traktId` TEXT, `slug` TEXT, `imdbId` TEXT, `tmdbId` TEXT, `title` TEXT NOT NULL, `overview` TEXT, `releaseDate` TEXT, `year` INTEGER NOT NULL DEFAULT 0, `posterUrl` TEXT, `backdropUrl` TEXT, `titleLogoUrl` TEXT, `traktRating` REAL, `imdbRating` REAL, `rottenRating` INTEGER, `inWatchlist` INTEGER NOT NULL DEFAULT 0, `watched` INTEGER NOT NULL DEFAULT 0, `lastWatchedAt` TEXT, `nextSeasonNumber` INTEGER NOT NULL DEFAULT 0, `nextEpisodeNumber` INTEGER NOT NULL DEFAULT 0, `playbackProgressPercent` REAL NOT NULL DEFAULT 0, `playbackPausedAt` TEXT, `playbackDurationMs` INTEGER NOT NULL DEFAULT 0, `watchedEpisodesJson` TEXT, `mappedLocally` INTEGER NOT NULL DEFAULT 0, `mappedPlaylistId` INTEGER NOT NULL DEFAULT -1, `mappedContentId` INTEGER NOT NULL DEFAULT -1, `cachedAt` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`userId`, `contentType`, `sectionKey`, `itemKey`))");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_section_snapshots_userId_contentType_sectionKey_sortOrder` ON `trakt_section_snapshots` (`userId`, `contentType`, `sectionKey`, `sortOrder`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_section_snapshots_userId_contentType_tmdbId` ON `trakt_section_snapshots` (`userId`, `contentType`, `tmdbId`)");
    // Lets snapshots be found by cachedAt age without scanning the table.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_trakt_section_snapshots_cachedAt` ON `trakt_section_snapshots` (`cachedAt`)");
    // The statement declares userId and generation before accountId and path, but the key is
    // (userId, accountId, generation, path). onValidateSchema follows the key, not the declaration
    // order, when it gives each column its key position.
    db.execSQL("CREATE TABLE IF NOT EXISTS `privavia_snapshots` (`userId` INTEGER NOT NULL, `generation` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `accountId` TEXT NOT NULL, `path` TEXT NOT NULL, `json` TEXT NOT NULL, PRIMARY KEY(`userId`,`accountId`,`generation`,`path`))");
    // Every column is NOT NULL without a default, so each insert must supply all thirteen values,
    // lastError included. The key repeats the (userId, accountId, generation) prefix with
    // dedupeKey last.
    db.execSQL("CREATE TABLE IF NOT EXISTS `privavia_outbox` (`userId` INTEGER NOT NULL, `generation` INTEGER NOT NULL, `version` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `runAfter` INTEGER NOT NULL, `attempts` INTEGER NOT NULL, `uncertain` INTEGER NOT NULL, `accountId` TEXT NOT NULL, `dedupeKey` TEXT NOT NULL, `method` TEXT NOT NULL, `path` TEXT NOT NULL, `payload` TEXT NOT NULL, `lastError` TEXT NOT NULL, PRIMARY KEY(`userId`,`accountId`,`generation`,`dedupeKey`))");
    // season and episode are the only nullable columns; tmdbId and imdbId are NOT NULL, so a row
    // without one of those ids still has to store some non-null text.
    db.execSQL("CREATE TABLE IF NOT EXISTS `privavia_bindings` (`userId` INTEGER NOT NULL, `generation` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `contentId` INTEGER NOT NULL, `accountId` TEXT NOT NULL, `mediaKey` TEXT NOT NULL, `mediaType` TEXT NOT NULL, `tmdbId` TEXT NOT NULL, `imdbId` TEXT NOT NULL, `season` INTEGER, `episode` INTEGER, PRIMARY KEY(`userId`,`accountId`,`generation`,`mediaKey`))");
    // Written without backticks, unlike most statements here; the names are plain identifiers, so
    // the table is the same as if they were quoted. The five-column key adds collection and
    // itemKey after userId, accountId and generation.
    db.execSQL("CREATE TABLE IF NOT EXISTS simkl_records (userId INTEGER NOT NULL, generation INTEGER NOT NULL, updatedAt INTEGER NOT NULL, accountId TEXT NOT NULL, collection TEXT NOT NULL, itemKey TEXT NOT NULL, json TEXT NOT NULL, PRIMARY KEY(userId,accountId,generation,collection,itemKey))");
    // Same key shape as privavia_outbox, (userId, accountId, generation, dedupeKey); every column
    // is required.
    db.execSQL("CREATE TABLE IF NOT EXISTS simkl_actions (userId INTEGER NOT NULL, generation INTEGER NOT NULL, version INTEGER NOT NULL, createdAt INTEGER NOT NULL, runAfter INTEGER NOT NULL, attempts INTEGER NOT NULL, accountId TEXT NOT NULL, dedupeKey TEXT NOT NULL, kind TEXT NOT NULL, state TEXT NOT NULL, json TEXT NOT NULL, error TEXT NOT NULL, PRIMARY KEY(userId,accountId,generation,dedupeKey))");
    // One row per update run with an AUTOINCREMENT runId. playlistName, mode and status default to
    // an empty string rather than NULL, visible to 0. startedAt, finishedAt and publishedAt have
    // no default.
    db.execSQL("CREATE TABLE IF NOT EXISTS `update_report_runs` (`runId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `playlistName` TEXT DEFAULT '', `mode` TEXT DEFAULT '', `startedAt` INTEGER NOT NULL, `finishedAt` INTEGER NOT NULL, `publishedAt` INTEGER NOT NULL, `visible` INTEGER NOT NULL DEFAULT 0, `status` TEXT DEFAULT '', `statusReason` TEXT, `logText` TEXT)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_update_report_runs_userId_finishedAt` ON `update_report_runs` (`userId`, `finishedAt`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_update_report_runs_playlistId_finishedAt` ON `update_report_runs` (`playlistId`, `finishedAt`)");
    // Lets visible runs be read in finishedAt order across all users.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_update_report_runs_visible_finishedAt` ON `update_report_runs` (`visible`, `finishedAt`)");
    // One content summary per run and content type, enforced by the unique (runId, contentType)
    // index. runId has no foreign key, so these rows stay when their run row is removed. The count
    // columns have no default.
    db.execSQL("CREATE TABLE IF NOT EXISTS `update_report_contents` (`contentReportId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `runId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `contentType` TEXT DEFAULT '', `status` TEXT DEFAULT '', `statusReason` TEXT, `addedCount` INTEGER NOT NULL, `deletedCount` INTEGER NOT NULL, `updatedCount` INTEGER NOT NULL, `addedSampleCount` INTEGER NOT NULL, `deletedSampleCount` INTEGER NOT NULL, `completedAt` INTEGER NOT NULL)");
    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_update_report_contents_runId_contentType` ON `update_report_contents` (`runId`, `contentType`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_update_report_contents_userId_playlistId_contentType` ON `update_report_contents` (`userId`, `playlistId`, `contentType`)");
    // Items refer to a run and a content summary by id without foreign keys. contentType, action
    // and title default to an empty string.
    db.execSQL("CREATE TABLE IF NOT EXISTS `update_report_items` (`itemId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `runId` INTEGER NOT NULL, `contentReportId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `contentType` TEXT DEFAULT '', `action` TEXT DEFAULT '', `contentId` INTEGER NOT NULL, `title` TEXT DEFAULT '', `imageUrl` TEXT, `secondaryText` TEXT, `displayOrder` INTEGER NOT NULL, `capturedAt` INTEGER NOT NULL)");
    // Serves reading one run's items by content type and action.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_update_report_items_runId_contentType_action` ON `update_report_items` (`runId`, `contentType`, `action`)");
    // Serves reading one summary's items filtered by action.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_update_report_items_contentReportId_action` ON `update_report_items` (`contentReportId`, `action`)");
    // provider defaults to 'thesportsdb' and enabled to 1, so a follow inserted without them is
    // active and tied to that provider.
    db.execSQL("CREATE TABLE IF NOT EXISTS `sports_follows` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `provider` TEXT NOT NULL DEFAULT 'thesportsdb', `providerType` TEXT NOT NULL, `providerId` TEXT NOT NULL, `sportKey` TEXT NOT NULL, `displayName` TEXT NOT NULL, `alternateNames` TEXT, `badgeUrl` TEXT, `countryName` TEXT, `leagueName` TEXT, `createdAtUtcMillis` INTEGER NOT NULL DEFAULT 0, `enabled` INTEGER NOT NULL DEFAULT 1)");
    // Following the same provider entity twice for one user is rejected by this unique index.
    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sports_follows_userId_provider_providerType_providerId` ON `sports_follows` (`userId`, `provider`, `providerType`, `providerId`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_sports_follows_userId_providerType_sportKey_enabled` ON `sports_follows` (`userId`, `providerType`, `sportKey`, `enabled`)");
    // A cache keyed by cacheKey alone; both timestamps default to 0, so an entry inserted without
    // expiresAtUtcMillis sorts as already expired in the index below.
    db.execSQL("CREATE TABLE IF NOT EXISTS `sports_api_cache` (`cacheKey` TEXT NOT NULL, `payloadJson` TEXT NOT NULL, `fetchedAtUtcMillis` INTEGER NOT NULL DEFAULT 0, `expiresAtUtcMillis` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`cacheKey`))");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_sports_api_cache_expiresAtUtcMillis` ON `sports_api_cache` (`expiresAtUtcMillis`)");
    // localChannelId and confidence default to 0 and userConfirmed to 0. No foreign keys are
    // declared, so mappings are not removed with the playlist or channel.
    db.execSQL("CREATE TABLE IF NOT EXISTS `sports_channel_mappings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `provider` TEXT NOT NULL DEFAULT 'thesportsdb', `providerChannelId` TEXT, `providerChannelName` TEXT NOT NULL, `providerChannelKey` TEXT NOT NULL, `localChannelId` INTEGER NOT NULL DEFAULT 0, `localTvgId` TEXT, `confidence` REAL NOT NULL DEFAULT 0, `userConfirmed` INTEGER NOT NULL DEFAULT 0, `updatedAtUtcMillis` INTEGER NOT NULL DEFAULT 0)");
    // One mapping per user, playlist, provider and providerChannelKey; a second row with the same
    // four values is rejected.
    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sports_channel_mappings_userId_playlistId_provider_providerChannelKey` ON `sports_channel_mappings` (`userId`, `playlistId`, `provider`, `providerChannelKey`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_sports_channel_mappings_userId_playlistId_localChannelId` ON `sports_channel_mappings` (`userId`, `playlistId`, `localChannelId`)");
    // One portal configuration per playlistId. sendDeviceId and updatedAt are NOT NULL with no
    // default; the remaining settings may be NULL. No foreign key ties it to playlists.
    db.execSQL("CREATE TABLE IF NOT EXISTS `stalker_configs` (`playlistId` INTEGER NOT NULL, `portalUrl` TEXT, `macAddress` TEXT, `portalUsername` TEXT, `portalPassword` TEXT, `serialNumber` TEXT, `deviceId` TEXT, `sendDeviceId` INTEGER NOT NULL, `resolvedEndpoint` TEXT, `timezone` TEXT, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`playlistId`))");
    // Keyed by (playlistId, contentType, contentId); the series, season and episode numbers are
    // nullable, so a reference without them is accepted. updatedAt is required.
    db.execSQL("CREATE TABLE IF NOT EXISTS `stalker_stream_refs` (`playlistId` INTEGER NOT NULL, `contentType` TEXT NOT NULL, `contentId` INTEGER NOT NULL, `providerId` TEXT, `command` TEXT, `seriesNumber` INTEGER, `seasonNumber` INTEGER, `episodeNumber` INTEGER, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`playlistId`, `contentType`, `contentId`))");
    // Cached item counts per group, keyed by user, playlist, content type and group; every column
    // is required, including the countRevision stored next to each count.
    db.execSQL("CREATE TABLE IF NOT EXISTS `group_menu_summaries` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `contentType` TEXT NOT NULL, `groupId` INTEGER NOT NULL, `itemCount` INTEGER NOT NULL, `countRevision` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`, `playlistId`, `contentType`, `groupId`))");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_menu_summaries_userId_contentType` ON `group_menu_summaries` (`userId`, `contentType`)");
    // groupId is last in the key, so this index is what lets summaries be found by group alone.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_menu_summaries_groupId` ON `group_menu_summaries` (`groupId`)");
    // metadataRevision and countRevision start at 1 while summaryRevision starts at 0, so a
    // freshly inserted row has a summaryRevision one below its countRevision.
    db.execSQL("CREATE TABLE IF NOT EXISTS `group_menu_revisions` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `contentType` TEXT NOT NULL, `metadataRevision` INTEGER NOT NULL DEFAULT 1, `countRevision` INTEGER NOT NULL DEFAULT 1, `summaryRevision` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`, `playlistId`, `contentType`))");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_menu_revisions_userId_contentType` ON `group_menu_revisions` (`userId`, `contentType`)");
    // Room's bookkeeping table for the schema identity hash. dropAllTables does not drop it, so
    // after a destructive rebuild this statement finds it already present.
    db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
    // INSERT OR REPLACE on the fixed id 42 keeps exactly one row: running createAllTables again
    // replaces the row instead of adding a second. RoomOpenHelper compares this stored hash when
    // the file is opened later, so the value is tied to the exact schema above.
    db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd84404e4b310cdfb264d70f05f5b4da1')");
  }

  /**
   * Drops every app table, each with IF EXISTS so a table that was never created is skipped
   * instead of failing. Indexes belong to their tables and disappear with them, so none are
   * dropped separately. After the drops each registered callback is told through
   * onDestructiveMigration; this method does not rebuild anything itself.
   */
  @Override
  public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
    // films, series, chaines_tv, epg and episodes go before users and playlists, while favourites,
    // progress and other child tables come after them. When foreign keys are enforced, SQLite runs
    // an implicit DELETE on a parent before dropping it, so those later children see their cascade
    // actions run first.
    db.execSQL("DROP TABLE IF EXISTS `films`");
    db.execSQL("DROP TABLE IF EXISTS `series`");
    db.execSQL("DROP TABLE IF EXISTS `chaines_tv`");
    db.execSQL("DROP TABLE IF EXISTS `epg`");
    db.execSQL("DROP TABLE IF EXISTS `episodes`");
    // users is dropped before the tables that reference it with CASCADE, such as movie_favorites
    // and recordings.
    db.execSQL("DROP TABLE IF EXISTS `users`");
    // playlists is dropped before most of its child tables; see the note on the first drop about
    // implicit deletes.
    db.execSQL("DROP TABLE IF EXISTS `playlists`");
    db.execSQL("DROP TABLE IF EXISTS `playlist_server_urls`");
    // groups is dropped ahead of group_locks and custom_group_entries, which reference it.
    db.execSQL("DROP TABLE IF EXISTS `groups`");
    db.execSQL("DROP TABLE IF EXISTS `movie_favorites`");
    db.execSQL("DROP TABLE IF EXISTS `serie_favorites`");
    db.execSQL("DROP TABLE IF EXISTS `chaine_favorites`");
    db.execSQL("DROP TABLE IF EXISTS `film_progress`");
    db.execSQL("DROP TABLE IF EXISTS `serie_progress`");
    db.execSQL("DROP TABLE IF EXISTS `episode_progress`");
    db.execSQL("DROP TABLE IF EXISTS `device_info`");
    db.execSQL("DROP TABLE IF EXISTS `watch_history`");
    db.execSQL("DROP TABLE IF EXISTS `search_queries`");
    db.execSQL("DROP TABLE IF EXISTS `settings`");
    db.execSQL("DROP TABLE IF EXISTS `parental_codes`");
    db.execSQL("DROP TABLE IF EXISTS `group_visibility`");
    db.execSQL("DROP TABLE IF EXISTS `group_locks`");
    db.execSQL("DROP TABLE IF EXISTS `continue_watching`");
    db.execSQL("DROP TABLE IF EXISTS `reminders`");
    db.execSQL("DROP TABLE IF EXISTS `recordings`");
    db.execSQL("DROP TABLE IF EXISTS `user_stats`");
    db.execSQL("DROP TABLE IF EXISTS `content_hashes`");
    db.execSQL("DROP TABLE IF EXISTS `custom_group_entries`");
    db.execSQL("DROP TABLE IF EXISTS `group_sync_states`");
    db.execSQL("DROP TABLE IF EXISTS `group_sync_tombstones`");
    db.execSQL("DROP TABLE IF EXISTS `playlist_sync_mapping`");
    // playlist_epg_source goes before the manual map and source override tables that reference it.
    db.execSQL("DROP TABLE IF EXISTS `playlist_epg_source`");
    db.execSQL("DROP TABLE IF EXISTS `epg_manual_channel_map`");
    db.execSQL("DROP TABLE IF EXISTS `epg_channel_source_override`");
    db.execSQL("DROP TABLE IF EXISTS `channel_tvg_id_override`");
    db.execSQL("DROP TABLE IF EXISTS `trakt_action_queue`");
    db.execSQL("DROP TABLE IF EXISTS `trakt_local_bindings`");
    db.execSQL("DROP TABLE IF EXISTS `trakt_section_snapshots`");
    db.execSQL("DROP TABLE IF EXISTS `privavia_snapshots`");
    db.execSQL("DROP TABLE IF EXISTS `privavia_outbox`");
    db.execSQL("DROP TABLE IF EXISTS `privavia_bindings`");
    db.execSQL("DROP TABLE IF EXISTS `simkl_records`");
    db.execSQL("DROP TABLE IF EXISTS `simkl_actions`");
    db.execSQL("DROP TABLE IF EXISTS `update_report_runs`");
    db.execSQL("DROP TABLE IF EXISTS `update_report_contents`");
    db.execSQL("DROP TABLE IF EXISTS `update_report_items`");
    db.execSQL("DROP TABLE IF EXISTS `sports_follows`");
    db.execSQL("DROP TABLE IF EXISTS `sports_api_cache`");
    db.execSQL("DROP TABLE IF EXISTS `sports_channel_mappings`");
    db.execSQL("DROP TABLE IF EXISTS `stalker_configs`");
    db.execSQL("DROP TABLE IF EXISTS `stalker_stream_refs`");
    db.execSQL("DROP TABLE IF EXISTS `group_menu_summaries`");
    // Last app table; room_master_table is absent from this list on purpose of the code path
    // above, and survives the drops.
    db.execSQL("DROP TABLE IF EXISTS `group_menu_revisions`");
    // The callback list is read only after every table is gone, so a callback that inspects the
    // database sees no app tables.
    final List<? extends RoomDatabase.Callback> _callbacks = callbacks();
    // A null list means no callbacks were registered with the RoomDatabase; the loop is skipped
    // instead of failing.
    if (_callbacks != null) {
      for (RoomDatabase.Callback _callback : _callbacks) {
        // Each callback gets the same handle the drops ran on, in list order.
        _callback.onDestructiveMigration(db);
      }
    }
  }

  /**
   * Called after createAllTables has built a new file. It does no work of its own: each registered
   * callback's onCreate runs in list order, so a callback can seed rows into tables that now
   * exist.
   */
  @Override
  public void onCreate(@NonNull final SupportSQLiteDatabase db) {
    final List<? extends RoomDatabase.Callback> _callbacks = callbacks();
    if (_callbacks != null) {
      for (RoomDatabase.Callback _callback : _callbacks) {
        _callback.onCreate(db);
      }
    }
  }

  /**
   * Runs on every open, after any create or migration. The order matters: the RoomDatabase gets
   * the connection first so the rest of Room can reach it; foreign keys are switched on before any
   * callback writes, so cascades and SET NULL apply to those writes; the invalidation tracker is
   * prepared with this connection before callbacks can change tables it should observe.
   */
  @Override
  public void onOpen(@NonNull final SupportSQLiteDatabase db) {
    // If mDatabase cannot be reached, the IllegalStateException from setDatabase ends onOpen here,
    // before foreign keys are enabled or the tracker is initialised.
    setDatabase(db);
    // SQLite keeps foreign-key enforcement off by default and the setting belongs to the
    // connection, so it is issued on every open. Without it every ON DELETE CASCADE and SET NULL
    // declared in createAllTables is ignored and references are not checked at all.
    db.execSQL("PRAGMA foreign_keys = ON");
    // internalInit$room_runtime_release is how Java code sees a Kotlin internal member, with the
    // module name appended to its name. It hands this connection to the invalidation tracker so
    // the tracker is ready before any query runs.
    database.getInvalidationTracker().internalInit$room_runtime_release(db);
    final List<? extends RoomDatabase.Callback> _callbacks = callbacks();
    if (_callbacks != null) {
      for (RoomDatabase.Callback _callback : _callbacks) {
        _callback.onOpen(db);
      }
    }
  }

  /**
   * Runs before migrations are applied. DBUtil.dropFtsSyncTriggers removes the triggers Room keeps
   * for FTS content tables; this schema creates no FTS tables, so the call normally finds nothing
   * to remove.
   */
  @Override
  public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
    DBUtil.dropFtsSyncTriggers(db);
  }

  /**
   * Left empty: nothing is recreated after migrations, which is consistent with the schema having
   * no FTS tables whose triggers would need rebuilding.
   */
  @Override
  public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
  }

  /**
   * For each checked table an expected TableInfo is built from columns, foreign keys and indexes
   * and compared with the live table. The first table that differs ends the check with a false
   * result carrying both shapes; tables after it are not read. RoomOpenHelper turns a false result
   * into an exception with this message, so every change to a CREATE statement must be mirrored in
   * the matching block below.
   */
  @Override
  @NonNull
  public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
    // device_info, search_queries, settings, user_stats and continue_watching are not checked:
    // no entity or write statement in the app gives their full column list.
    final HashMap<String, TableInfo.Column> _columnsFilms = new HashMap<String, TableInfo.Column>(31);
    // Column arguments are name, declared type, notNull, primary key position and default text.
    // Position 1 marks id as the first column of PRIMARY KEY(id, userId, playlistId); userId and
    // playlistId follow as 2 and 3, and every column outside the key has 0.
    _columnsFilms.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("userId", new TableInfo.Column("userId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
    // Defaults are given as the SQL text from the CREATE statement, so the number 0 appears as the
    // string "0" and text defaults keep their quotes, as in 'Autres' on groupe below.
    _columnsFilms.put("idGroupe", new TableInfo.Column("idGroupe", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("nom", new TableInfo.Column("nom", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("urlStream", new TableInfo.Column("urlStream", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("logoUrl", new TableInfo.Column("logoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("groupe", new TableInfo.Column("groupe", "TEXT", false, 0, "'Autres'", TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("category_id", new TableInfo.Column("category_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("tvgId", new TableInfo.Column("tvgId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("qualite", new TableInfo.Column("qualite", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("langue", new TableInfo.Column("langue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("annee", new TableInfo.Column("annee", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("backdropUrl", new TableInfo.Column("backdropUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("realisateur", new TableInfo.Column("realisateur", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("acteurs", new TableInfo.Column("acteurs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("genres", new TableInfo.Column("genres", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("duree", new TableInfo.Column("duree", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("dateSortie", new TableInfo.Column("dateSortie", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("trailerUrl", new TableInfo.Column("trailerUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    // The expected default repeats the CREATE text (strftime('%s', 'now') * 1000) with a space
    // after the comma; playlist_epg_source and the EPG map tables write it without that space, and
    // each block mirrors its own table's text.
    _columnsFilms.put("dateAjout", new TableInfo.Column("dateAjout", "INTEGER", true, 0, "(strftime('%s', 'now') * 1000)", TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("extension", new TableInfo.Column("extension", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("film_progress", new TableInfo.Column("film_progress", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("film_duration", new TableInfo.Column("film_duration", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("is_watched", new TableInfo.Column("is_watched", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("group_order", new TableInfo.Column("group_order", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    // groupId is nullable with no default, which SET NULL on the groups foreign key needs; notNull
    // true here would no longer match the table.
    _columnsFilms.put("groupId", new TableInfo.Column("groupId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilms.put("tmdb_id", new TableInfo.Column("tmdb_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    // ForeignKey arguments are the parent table, the ON DELETE action, the ON UPDATE action, then
    // child columns and parent columns paired by position. Here users and groups use SET NULL and
    // playlists CASCADE, exactly as in the films CREATE statement.
    final HashSet<TableInfo.ForeignKey> _foreignKeysFilms = new HashSet<TableInfo.ForeignKey>(3);
    _foreignKeysFilms.add(new TableInfo.ForeignKey("users", "SET NULL", "NO ACTION", Arrays.asList("userId"), Arrays.asList("userId")));
    _foreignKeysFilms.add(new TableInfo.ForeignKey("playlists", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("playlistId")));
    _foreignKeysFilms.add(new TableInfo.ForeignKey("groups", "SET NULL", "NO ACTION", Arrays.asList("groupId"), Arrays.asList("id")));
    // Index arguments are name, unique flag, columns and their sort orders; all four films indexes
    // are non-unique and ascending.
    final HashSet<TableInfo.Index> _indicesFilms = new HashSet<TableInfo.Index>(4);
    _indicesFilms.add(new TableInfo.Index("index_films_playlistId_groupId", false, Arrays.asList("playlistId", "groupId"), Arrays.asList("ASC", "ASC")));
    _indicesFilms.add(new TableInfo.Index("index_films_id", false, Arrays.asList("id"), Arrays.asList("ASC")));
    _indicesFilms.add(new TableInfo.Index("index_films_userId", false, Arrays.asList("userId"), Arrays.asList("ASC")));
    _indicesFilms.add(new TableInfo.Index("index_films_groupId", false, Arrays.asList("groupId"), Arrays.asList("ASC")));
    // The three collections become one expected TableInfo. Foreign keys and indexes are held in
    // sets and columns in a map keyed by name, so the order in which they were added above does
    // not affect the comparison.
    final TableInfo _infoFilms = new TableInfo("films", _columnsFilms, _foreignKeysFilms, _indicesFilms);
    // TableInfo.read asks SQLite for the live table's columns, foreign keys and indexes; a table
    // missing from the file reads back with no columns and therefore fails the comparison.
    final TableInfo _existingFilms = TableInfo.read(db, "films");
    // On a difference the method returns at once. The message names the table twice and prints the
    // expected shape followed by the found one, which is where a drifted column, key or index
    // shows up.
    if (!_infoFilms.equals(_existingFilms)) {
      return new RoomOpenHelper.ValidationResult(false, "films(films)." + "\n"
              + " Expected:\n" + _infoFilms + "\n"
              + " Found:\n" + _existingFilms);
    }
    // series is checked the same way: 32 expected columns with the same (id, userId, playlistId)
    // key and the same three foreign keys as films.
    final HashMap<String, TableInfo.Column> _columnsSeries = new HashMap<String, TableInfo.Column>(32);
    _columnsSeries.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("userId", new TableInfo.Column("userId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("nom", new TableInfo.Column("nom", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("urlStream", new TableInfo.Column("urlStream", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("logoUrl", new TableInfo.Column("logoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("groupe", new TableInfo.Column("groupe", "TEXT", false, 0, "'Autres'", TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    // The columns sit in a different order than in the films block, which does not matter: entries
    // are looked up by name, and only the key positions express order.
    _columnsSeries.put("idGroupe", new TableInfo.Column("idGroupe", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("episodeProgress", new TableInfo.Column("episodeProgress", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("episodeDuration", new TableInfo.Column("episodeDuration", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("tvgId", new TableInfo.Column("tvgId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("qualite", new TableInfo.Column("qualite", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("isWatched", new TableInfo.Column("isWatched", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("backdropUrl", new TableInfo.Column("backdropUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("trailerUrl", new TableInfo.Column("trailerUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("dateAjout", new TableInfo.Column("dateAjout", "INTEGER", true, 0, "(strftime('%s', 'now') * 1000)", TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("extension", new TableInfo.Column("extension", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("category_id", new TableInfo.Column("category_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("group_order", new TableInfo.Column("group_order", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("genres", new TableInfo.Column("genres", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("dateSortie", new TableInfo.Column("dateSortie", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("dureeEpisode", new TableInfo.Column("dureeEpisode", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("acteurs", new TableInfo.Column("acteurs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("realisateur", new TableInfo.Column("realisateur", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("nomSerie", new TableInfo.Column("nomSerie", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("saisonN", new TableInfo.Column("saisonN", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("episodeN", new TableInfo.Column("episodeN", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("titreEpisode", new TableInfo.Column("titreEpisode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("groupId", new TableInfo.Column("groupId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSeries.put("tmdb_id", new TableInfo.Column("tmdb_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysSeries = new HashSet<TableInfo.ForeignKey>(3);
    _foreignKeysSeries.add(new TableInfo.ForeignKey("users", "SET NULL", "NO ACTION", Arrays.asList("userId"), Arrays.asList("userId")));
    _foreignKeysSeries.add(new TableInfo.ForeignKey("playlists", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("playlistId")));
    _foreignKeysSeries.add(new TableInfo.ForeignKey("groups", "SET NULL", "NO ACTION", Arrays.asList("groupId"), Arrays.asList("id")));
    final HashSet<TableInfo.Index> _indicesSeries = new HashSet<TableInfo.Index>(4);
    _indicesSeries.add(new TableInfo.Index("index_series_playlistId_groupId", false, Arrays.asList("playlistId", "groupId"), Arrays.asList("ASC", "ASC")));
    _indicesSeries.add(new TableInfo.Index("index_series_id", false, Arrays.asList("id"), Arrays.asList("ASC")));
    _indicesSeries.add(new TableInfo.Index("index_series_userId", false, Arrays.asList("userId"), Arrays.asList("ASC")));
    _indicesSeries.add(new TableInfo.Index("index_series_groupId", false, Arrays.asList("groupId"), Arrays.asList("ASC")));
    final TableInfo _infoSeries = new TableInfo("series", _columnsSeries, _foreignKeysSeries, _indicesSeries);
    final TableInfo _existingSeries = TableInfo.read(db, "series");
    if (!_infoSeries.equals(_existingSeries)) {
      return new RoomOpenHelper.ValidationResult(false, "series(series)." + "\n"
              + " Expected:\n" + _infoSeries + "\n"
              + " Found:\n" + _existingSeries);
    }
    // chaines_tv expects 22 columns. tvArchiveDuration, displayOrder and originalOrder are
    // nullable yet have defaults, so their entries pair notNull false with "0" or "-1"; both
    // values must match what the live table reports.
    final HashMap<String, TableInfo.Column> _columnsChainesTv = new HashMap<String, TableInfo.Column>(22);
    _columnsChainesTv.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsChainesTv.put("userId", new TableInfo.Column("userId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsChainesTv.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsChainesTv.put("nom", new TableInfo.Column("nom", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsChainesTv.put("urlStream", new TableInfo.Column("urlStream", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsChainesTv.put("logoUrl", new TableInfo.Column("logoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsChainesTv.put("tvgId", new TableInfo.Column("tvgId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsChainesTv.put("dateAjout", new TableInfo.Column("dateAjout", "INTEGER", true, 0, "(strftime('%s', 'now') * 1000)", TableInfo.CREATED_FROM_ENTITY));
    _columnsChainesTv.put("tv_archive", new TableInfo.Column("tv_archive", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsChainesTv.put("tvArchiveDuration", new TableInfo.Column("tvArchiveDuration", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsChainesTv.put("category_id", new TableInfo.Column("category_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsChainesTv.put("displayOrder", new TableInfo.Column("displayOrder", "INTEGER", false, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
    _columnsChainesTv.put("originalOrder", new TableInfo.Column("originalOrder", "INTEGER", false, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
    // customName is the one TEXT column of this table that is NOT NULL; its empty-string default
    // is written as two single quotes.
    _columnsChainesTv.put("customName", new TableInfo.Column("customName", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
    _columnsChainesTv.put("isHidden", new TableInfo.Column("isHidden", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsChainesTv.put("idGroupe", new TableInfo.Column("idGroupe", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsChainesTv.put("groupe", new TableInfo.Column("groupe", "TEXT", false, 0, "'Autres'", TableInfo.CREATED_FROM_ENTITY));
    _columnsChainesTv.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsChainesTv.put("group_order", new TableInfo.Column("group_order", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsChainesTv.put("groupId", new TableInfo.Column("groupId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsChainesTv.put("epgLogoUrl", new TableInfo.Column("epgLogoUrl", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
    // logoSourceMode expects the quoted default 'inherit' and stays nullable, matching the CREATE
    // statement.
    _columnsChainesTv.put("logoSourceMode", new TableInfo.Column("logoSourceMode", "TEXT", false, 0, "'inherit'", TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysChainesTv = new HashSet<TableInfo.ForeignKey>(3);
    _foreignKeysChainesTv.add(new TableInfo.ForeignKey("users", "SET NULL", "NO ACTION", Arrays.asList("userId"), Arrays.asList("userId")));
    _foreignKeysChainesTv.add(new TableInfo.ForeignKey("playlists", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("playlistId")));
    _foreignKeysChainesTv.add(new TableInfo.ForeignKey("groups", "SET NULL", "NO ACTION", Arrays.asList("groupId"), Arrays.asList("id")));
    // Six indexes are expected, one for each CREATE INDEX statement on chaines_tv.
    final HashSet<TableInfo.Index> _indicesChainesTv = new HashSet<TableInfo.Index>(6);
    _indicesChainesTv.add(new TableInfo.Index("index_chaines_tv_groupId_displayOrder", false, Arrays.asList("groupId", "displayOrder"), Arrays.asList("ASC", "ASC")));
    _indicesChainesTv.add(new TableInfo.Index("index_chaines_tv_playlistId_groupId", false, Arrays.asList("playlistId", "groupId"), Arrays.asList("ASC", "ASC")));
    _indicesChainesTv.add(new TableInfo.Index("index_chaines_tv_tvgId", false, Arrays.asList("tvgId"), Arrays.asList("ASC")));
    _indicesChainesTv.add(new TableInfo.Index("index_chaines_tv_id", false, Arrays.asList("id"), Arrays.asList("ASC")));
    _indicesChainesTv.add(new TableInfo.Index("index_chaines_tv_userId", false, Arrays.asList("userId"), Arrays.asList("ASC")));
    _indicesChainesTv.add(new TableInfo.Index("index_chaines_tv_groupId", false, Arrays.asList("groupId"), Arrays.asList("ASC")));
    final TableInfo _infoChainesTv = new TableInfo("chaines_tv", _columnsChainesTv, _foreignKeysChainesTv, _indicesChainesTv);
    final TableInfo _existingChainesTv = TableInfo.read(db, "chaines_tv");
    if (!_infoChainesTv.equals(_existingChainesTv)) {
      return new RoomOpenHelper.ValidationResult(false, "chaines_tv(chaines_tv)." + "\n"
              + " Expected:\n" + _infoChainesTv + "\n"
              + " Found:\n" + _existingChainesTv);
    }
    // id is key position 1 with notNull true because the column is INTEGER PRIMARY KEY
    // AUTOINCREMENT NOT NULL; the columns from playlistId to stop are nullable with no default.
    final HashMap<String, TableInfo.Column> _columnsEpg = new HashMap<String, TableInfo.Column>(13);
    _columnsEpg.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpg.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpg.put("channel", new TableInfo.Column("channel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpg.put("displayName", new TableInfo.Column("displayName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpg.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpg.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpg.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpg.put("start", new TableInfo.Column("start", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpg.put("stop", new TableInfo.Column("stop", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    // isEmpty, durationMinutes and startPosition are the NOT NULL columns with default "0".
    _columnsEpg.put("isEmpty", new TableInfo.Column("isEmpty", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsEpg.put("durationMinutes", new TableInfo.Column("durationMinutes", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsEpg.put("startPosition", new TableInfo.Column("startPosition", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsEpg.put("sourceId", new TableInfo.Column("sourceId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    // sourceChannelId expects the empty-string default '' while remaining nullable.
    _columnsEpg.put("sourceChannelId", new TableInfo.Column("sourceChannelId", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
    _columnsEpg.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysEpg = new HashSet<TableInfo.ForeignKey>(1);
    _foreignKeysEpg.add(new TableInfo.ForeignKey("playlists", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("playlistId")));
    final HashSet<TableInfo.Index> _indicesEpg = new HashSet<TableInfo.Index>(5);
    _indicesEpg.add(new TableInfo.Index("index_epg_playlistId_channel_sourceId", false, Arrays.asList("playlistId", "channel", "sourceId"), Arrays.asList("ASC", "ASC", "ASC")));
    _indicesEpg.add(new TableInfo.Index("index_epg_channel", false, Arrays.asList("channel"), Arrays.asList("ASC")));
    _indicesEpg.add(new TableInfo.Index("index_epg_start", false, Arrays.asList("start"), Arrays.asList("ASC")));
    _indicesEpg.add(new TableInfo.Index("index_epg_playlistId_channel_start", false, Arrays.asList("playlistId", "channel", "start"), Arrays.asList("ASC", "ASC", "ASC")));
    // The fifth epg index is the only unique one, matching the CREATE UNIQUE INDEX statement; the
    // flag must agree on both sides or epg fails validation.
    _indicesEpg.add(new TableInfo.Index("index_epg_playlistId_channel_start_stop", true, Arrays.asList("playlistId", "channel", "start", "stop"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
    final TableInfo _infoEpg = new TableInfo("epg", _columnsEpg, _foreignKeysEpg, _indicesEpg);
    final TableInfo _existingEpg = TableInfo.read(db, "epg");
    if (!_infoEpg.equals(_existingEpg)) {
      return new RoomOpenHelper.ValidationResult(false, "epg(epg)." + "\n"
              + " Expected:\n" + _infoEpg + "\n"
              + " Found:\n" + _existingEpg);
    }
    // id is TEXT at key position 1, and the NOT NULL counters have null defaults because the
    // CREATE statement gives them none.
    final HashMap<String, TableInfo.Column> _columnsEpisodes = new HashMap<String, TableInfo.Column>(26);
    _columnsEpisodes.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodes.put("userId", new TableInfo.Column("userId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodes.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodes.put("serie_id", new TableInfo.Column("serie_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodes.put("episodeNum", new TableInfo.Column("episodeNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodes.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodes.put("season", new TableInfo.Column("season", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodes.put("containerExtension", new TableInfo.Column("containerExtension", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodes.put("durationSecs", new TableInfo.Column("durationSecs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodes.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodes.put("videoCodec", new TableInfo.Column("videoCodec", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodes.put("videoWidth", new TableInfo.Column("videoWidth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodes.put("videoHeight", new TableInfo.Column("videoHeight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodes.put("videoFrameRate", new TableInfo.Column("videoFrameRate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodes.put("audioCodec", new TableInfo.Column("audioCodec", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodes.put("audioChannels", new TableInfo.Column("audioChannels", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodes.put("audioLanguage", new TableInfo.Column("audioLanguage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodes.put("audioBitrate", new TableInfo.Column("audioBitrate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodes.put("bitrate", new TableInfo.Column("bitrate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodes.put("added", new TableInfo.Column("added", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodes.put("directSource", new TableInfo.Column("directSource", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodes.put("episodeProgress", new TableInfo.Column("episodeProgress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodes.put("episodeDuration", new TableInfo.Column("episodeDuration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodes.put("isWatched", new TableInfo.Column("isWatched", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodes.put("thumbnailUrl", new TableInfo.Column("thumbnailUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodes.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysEpisodes = new HashSet<TableInfo.ForeignKey>(2);
    // Two foreign keys only: users with SET NULL and playlists with CASCADE.
    _foreignKeysEpisodes.add(new TableInfo.ForeignKey("users", "SET NULL", "NO ACTION", Arrays.asList("userId"), Arrays.asList("userId")));
    _foreignKeysEpisodes.add(new TableInfo.ForeignKey("playlists", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("playlistId")));
    final HashSet<TableInfo.Index> _indicesEpisodes = new HashSet<TableInfo.Index>(5);
    _indicesEpisodes.add(new TableInfo.Index("index_episodes_userId_playlistId_serie_id", false, Arrays.asList("userId", "playlistId", "serie_id"), Arrays.asList("ASC", "ASC", "ASC")));
    _indicesEpisodes.add(new TableInfo.Index("index_episodes_userId_playlistId_serie_id_season", false, Arrays.asList("userId", "playlistId", "serie_id", "season"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
    _indicesEpisodes.add(new TableInfo.Index("index_episodes_userId_playlistId_serie_id_season_episodeNum", false, Arrays.asList("userId", "playlistId", "serie_id", "season", "episodeNum"), Arrays.asList("ASC", "ASC", "ASC", "ASC", "ASC")));
    _indicesEpisodes.add(new TableInfo.Index("index_episodes_playlistId", false, Arrays.asList("playlistId"), Arrays.asList("ASC")));
    // index_episodes_id is expected unique and present by this name even though id is already the
    // primary key, because indexes are matched by name and columns.
    _indicesEpisodes.add(new TableInfo.Index("index_episodes_id", true, Arrays.asList("id"), Arrays.asList("ASC")));
    final TableInfo _infoEpisodes = new TableInfo("episodes", _columnsEpisodes, _foreignKeysEpisodes, _indicesEpisodes);
    final TableInfo _existingEpisodes = TableInfo.read(db, "episodes");
    if (!_infoEpisodes.equals(_existingEpisodes)) {
      return new RoomOpenHelper.ValidationResult(false, "episodes(episodes)." + "\n"
              + " Expected:\n" + _infoEpisodes + "\n"
              + " Found:\n" + _existingEpisodes);
    }
    // users has no foreign keys and no indexes, so both expected sets below are empty and the live
    // table must report none either.
    final HashMap<String, TableInfo.Column> _columnsUsers = new HashMap<String, TableInfo.Column>(6);
    _columnsUsers.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUsers.put("clonePending", new TableInfo.Column("clonePending", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsUsers.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUsers.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUsers.put("created_at", new TableInfo.Column("created_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUsers.put("last_active_at", new TableInfo.Column("last_active_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysUsers = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesUsers = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoUsers = new TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers);
    final TableInfo _existingUsers = TableInfo.read(db, "users");
    if (!_infoUsers.equals(_existingUsers)) {
      return new RoomOpenHelper.ValidationResult(false, "users(users)." + "\n"
              + " Expected:\n" + _infoUsers + "\n"
              + " Found:\n" + _existingUsers);
    }
    // playlists has twelve columns; isActive is NOT NULL without a default, while displayOrder is
    // NOT NULL with default 0.
    final HashMap<String, TableInfo.Column> _columnsPlaylists = new HashMap<String, TableInfo.Column>(12);
    _columnsPlaylists.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylists.put("userOwnerId", new TableInfo.Column("userOwnerId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylists.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylists.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylists.put("serverUrl", new TableInfo.Column("serverUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylists.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylists.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylists.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylists.put("displayOrder", new TableInfo.Column("displayOrder", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylists.put("addedDate", new TableInfo.Column("addedDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylists.put("lastUpdateDate", new TableInfo.Column("lastUpdateDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylists.put("epgUrl", new TableInfo.Column("epgUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylists = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesPlaylists = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoPlaylists = new TableInfo("playlists", _columnsPlaylists, _foreignKeysPlaylists, _indicesPlaylists);
    final TableInfo _existingPlaylists = TableInfo.read(db, "playlists");
    if (!_infoPlaylists.equals(_existingPlaylists)) {
      return new RoomOpenHelper.ValidationResult(false, "playlists(playlists)." + "\n"
              + " Expected:\n" + _infoPlaylists + "\n"
              + " Found:\n" + _existingPlaylists);
    }
    // The two-column key shows as positions 1 and 2, in the order of PRIMARY KEY(playlistId,
    // priority); serverUrl is NOT NULL at position 0.
    final HashMap<String, TableInfo.Column> _columnsPlaylistServerUrls = new HashMap<String, TableInfo.Column>(3);
    _columnsPlaylistServerUrls.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistServerUrls.put("priority", new TableInfo.Column("priority", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistServerUrls.put("serverUrl", new TableInfo.Column("serverUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylistServerUrls = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesPlaylistServerUrls = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoPlaylistServerUrls = new TableInfo("playlist_server_urls", _columnsPlaylistServerUrls, _foreignKeysPlaylistServerUrls, _indicesPlaylistServerUrls);
    final TableInfo _existingPlaylistServerUrls = TableInfo.read(db, "playlist_server_urls");
    if (!_infoPlaylistServerUrls.equals(_existingPlaylistServerUrls)) {
      return new RoomOpenHelper.ValidationResult(false, "playlist_server_urls(playlist_server_urls)." + "\n"
              + " Expected:\n" + _infoPlaylistServerUrls + "\n"
              + " Found:\n" + _existingPlaylistServerUrls);
    }
    // id is key position 1; isVisible defaults to "1" while isCustom, displayOrder, isAllPlaylists
    // and syncUpdatedAt default to "0". The foreign-key set is empty because groups itself
    // references nothing.
    final HashMap<String, TableInfo.Column> _columnsGroups = new HashMap<String, TableInfo.Column>(15);
    _columnsGroups.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroups.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroups.put("userId", new TableInfo.Column("userId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroups.put("originalName", new TableInfo.Column("originalName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroups.put("customName", new TableInfo.Column("customName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroups.put("isCustom", new TableInfo.Column("isCustom", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsGroups.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroups.put("addedOn", new TableInfo.Column("addedOn", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroups.put("categoryId", new TableInfo.Column("categoryId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroups.put("isVisible", new TableInfo.Column("isVisible", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
    _columnsGroups.put("displayOrder", new TableInfo.Column("displayOrder", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsGroups.put("isAllPlaylists", new TableInfo.Column("isAllPlaylists", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsGroups.put("accentColor", new TableInfo.Column("accentColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroups.put("syncUpdatedAt", new TableInfo.Column("syncUpdatedAt", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsGroups.put("syncUuid", new TableInfo.Column("syncUuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysGroups = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesGroups = new HashSet<TableInfo.Index>(2);
    _indicesGroups.add(new TableInfo.Index("index_groups_syncUuid", false, Arrays.asList("syncUuid"), Arrays.asList("ASC")));
    // The second groups index carries the unique flag, matching the CREATE UNIQUE INDEX on
    // (playlistId, originalName, type).
    _indicesGroups.add(new TableInfo.Index("index_groups_playlistId_originalName_type", true, Arrays.asList("playlistId", "originalName", "type"), Arrays.asList("ASC", "ASC", "ASC")));
    final TableInfo _infoGroups = new TableInfo("groups", _columnsGroups, _foreignKeysGroups, _indicesGroups);
    final TableInfo _existingGroups = TableInfo.read(db, "groups");
    if (!_infoGroups.equals(_existingGroups)) {
      return new RoomOpenHelper.ValidationResult(false, "groups(groups)." + "\n"
              + " Expected:\n" + _infoGroups + "\n"
              + " Found:\n" + _existingGroups);
    }
    // Key (userId, playlistId, movieId) takes positions 1 to 3; the addedDate default is the bare
    // keyword CURRENT_TIMESTAMP, unquoted as in the CREATE statement.
    final HashMap<String, TableInfo.Column> _columnsMovieFavorites = new HashMap<String, TableInfo.Column>(7);
    _columnsMovieFavorites.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsMovieFavorites.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsMovieFavorites.put("movieId", new TableInfo.Column("movieId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsMovieFavorites.put("addedDate", new TableInfo.Column("addedDate", "INTEGER", false, 0, "CURRENT_TIMESTAMP", TableInfo.CREATED_FROM_ENTITY));
    _columnsMovieFavorites.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsMovieFavorites.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsMovieFavorites.put("dirty", new TableInfo.Column("dirty", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysMovieFavorites = new HashSet<TableInfo.ForeignKey>(2);
    // Favourite rows cascade from both parents, so both foreign keys carry CASCADE as the delete
    // action.
    _foreignKeysMovieFavorites.add(new TableInfo.ForeignKey("users", "CASCADE", "NO ACTION", Arrays.asList("userId"), Arrays.asList("userId")));
    _foreignKeysMovieFavorites.add(new TableInfo.ForeignKey("playlists", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("playlistId")));
    final HashSet<TableInfo.Index> _indicesMovieFavorites = new HashSet<TableInfo.Index>(1);
    _indicesMovieFavorites.add(new TableInfo.Index("index_movie_favorites_playlistId", false, Arrays.asList("playlistId"), Arrays.asList("ASC")));
    final TableInfo _infoMovieFavorites = new TableInfo("movie_favorites", _columnsMovieFavorites, _foreignKeysMovieFavorites, _indicesMovieFavorites);
    final TableInfo _existingMovieFavorites = TableInfo.read(db, "movie_favorites");
    if (!_infoMovieFavorites.equals(_existingMovieFavorites)) {
      return new RoomOpenHelper.ValidationResult(false, "movie_favorites(movie_favorites)." + "\n"
              + " Expected:\n" + _infoMovieFavorites + "\n"
              + " Found:\n" + _existingMovieFavorites);
    }
    // serie_favorites mirrors the movie_favorites block with serieId as the third key column.
    final HashMap<String, TableInfo.Column> _columnsSerieFavorites = new HashMap<String, TableInfo.Column>(7);
    _columnsSerieFavorites.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSerieFavorites.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSerieFavorites.put("serieId", new TableInfo.Column("serieId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSerieFavorites.put("addedDate", new TableInfo.Column("addedDate", "INTEGER", false, 0, "CURRENT_TIMESTAMP", TableInfo.CREATED_FROM_ENTITY));
    _columnsSerieFavorites.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsSerieFavorites.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsSerieFavorites.put("dirty", new TableInfo.Column("dirty", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysSerieFavorites = new HashSet<TableInfo.ForeignKey>(2);
    _foreignKeysSerieFavorites.add(new TableInfo.ForeignKey("users", "CASCADE", "NO ACTION", Arrays.asList("userId"), Arrays.asList("userId")));
    _foreignKeysSerieFavorites.add(new TableInfo.ForeignKey("playlists", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("playlistId")));
    final HashSet<TableInfo.Index> _indicesSerieFavorites = new HashSet<TableInfo.Index>(1);
    _indicesSerieFavorites.add(new TableInfo.Index("index_serie_favorites_playlistId", false, Arrays.asList("playlistId"), Arrays.asList("ASC")));
    final TableInfo _infoSerieFavorites = new TableInfo("serie_favorites", _columnsSerieFavorites, _foreignKeysSerieFavorites, _indicesSerieFavorites);
    final TableInfo _existingSerieFavorites = TableInfo.read(db, "serie_favorites");
    if (!_infoSerieFavorites.equals(_existingSerieFavorites)) {
      return new RoomOpenHelper.ValidationResult(false, "serie_favorites(serie_favorites)." + "\n"
              + " Expected:\n" + _infoSerieFavorites + "\n"
              + " Found:\n" + _existingSerieFavorites);
    }
    // Eight columns, the favourite layout plus a nullable displayOrder; the index set is empty
    // because no CREATE INDEX targets this table.
    final HashMap<String, TableInfo.Column> _columnsChaineFavorites = new HashMap<String, TableInfo.Column>(8);
    _columnsChaineFavorites.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsChaineFavorites.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsChaineFavorites.put("chaineId", new TableInfo.Column("chaineId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsChaineFavorites.put("addedDate", new TableInfo.Column("addedDate", "INTEGER", false, 0, "CURRENT_TIMESTAMP", TableInfo.CREATED_FROM_ENTITY));
    _columnsChaineFavorites.put("displayOrder", new TableInfo.Column("displayOrder", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsChaineFavorites.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsChaineFavorites.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsChaineFavorites.put("dirty", new TableInfo.Column("dirty", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysChaineFavorites = new HashSet<TableInfo.ForeignKey>(2);
    _foreignKeysChaineFavorites.add(new TableInfo.ForeignKey("users", "CASCADE", "NO ACTION", Arrays.asList("userId"), Arrays.asList("userId")));
    _foreignKeysChaineFavorites.add(new TableInfo.ForeignKey("playlists", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("playlistId")));
    final HashSet<TableInfo.Index> _indicesChaineFavorites = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoChaineFavorites = new TableInfo("chaine_favorites", _columnsChaineFavorites, _foreignKeysChaineFavorites, _indicesChaineFavorites);
    final TableInfo _existingChaineFavorites = TableInfo.read(db, "chaine_favorites");
    if (!_infoChaineFavorites.equals(_existingChaineFavorites)) {
      return new RoomOpenHelper.ValidationResult(false, "chaine_favorites(chaine_favorites)." + "\n"
              + " Expected:\n" + _infoChaineFavorites + "\n"
              + " Found:\n" + _existingChaineFavorites);
    }
    // film_progress: progress and duration are NOT NULL without defaults, the flags default to
    // "0".
    final HashMap<String, TableInfo.Column> _columnsFilmProgress = new HashMap<String, TableInfo.Column>(10);
    _columnsFilmProgress.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilmProgress.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilmProgress.put("filmId", new TableInfo.Column("filmId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilmProgress.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilmProgress.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilmProgress.put("isWatched", new TableInfo.Column("isWatched", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsFilmProgress.put("lastWatchedDate", new TableInfo.Column("lastWatchedDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsFilmProgress.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsFilmProgress.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsFilmProgress.put("dirty", new TableInfo.Column("dirty", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysFilmProgress = new HashSet<TableInfo.ForeignKey>(2);
    _foreignKeysFilmProgress.add(new TableInfo.ForeignKey("users", "CASCADE", "NO ACTION", Arrays.asList("userId"), Arrays.asList("userId")));
    _foreignKeysFilmProgress.add(new TableInfo.ForeignKey("playlists", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("playlistId")));
    // Four indexes are expected, one per CREATE INDEX statement for film_progress.
    final HashSet<TableInfo.Index> _indicesFilmProgress = new HashSet<TableInfo.Index>(4);
    _indicesFilmProgress.add(new TableInfo.Index("index_film_progress_userId_playlistId_dirty", false, Arrays.asList("userId", "playlistId", "dirty"), Arrays.asList("ASC", "ASC", "ASC")));
    _indicesFilmProgress.add(new TableInfo.Index("index_film_progress_updatedAt", false, Arrays.asList("updatedAt"), Arrays.asList("ASC")));
    _indicesFilmProgress.add(new TableInfo.Index("index_film_progress_isDeleted_dirty_updatedAt", false, Arrays.asList("isDeleted", "dirty", "updatedAt"), Arrays.asList("ASC", "ASC", "ASC")));
    _indicesFilmProgress.add(new TableInfo.Index("index_film_progress_playlistId", false, Arrays.asList("playlistId"), Arrays.asList("ASC")));
    final TableInfo _infoFilmProgress = new TableInfo("film_progress", _columnsFilmProgress, _foreignKeysFilmProgress, _indicesFilmProgress);
    final TableInfo _existingFilmProgress = TableInfo.read(db, "film_progress");
    if (!_infoFilmProgress.equals(_existingFilmProgress)) {
      return new RoomOpenHelper.ValidationResult(false, "film_progress(film_progress)." + "\n"
              + " Expected:\n" + _infoFilmProgress + "\n"
              + " Found:\n" + _existingFilmProgress);
    }
    // Seven columns; lastSeasonWatched and lastEpisodeWatched are NOT NULL with no default.
    final HashMap<String, TableInfo.Column> _columnsSerieProgress = new HashMap<String, TableInfo.Column>(7);
    _columnsSerieProgress.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSerieProgress.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSerieProgress.put("serieId", new TableInfo.Column("serieId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSerieProgress.put("lastSeasonWatched", new TableInfo.Column("lastSeasonWatched", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSerieProgress.put("lastEpisodeWatched", new TableInfo.Column("lastEpisodeWatched", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSerieProgress.put("isWatched", new TableInfo.Column("isWatched", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsSerieProgress.put("lastWatchedDate", new TableInfo.Column("lastWatchedDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysSerieProgress = new HashSet<TableInfo.ForeignKey>(2);
    _foreignKeysSerieProgress.add(new TableInfo.ForeignKey("users", "CASCADE", "NO ACTION", Arrays.asList("userId"), Arrays.asList("userId")));
    _foreignKeysSerieProgress.add(new TableInfo.ForeignKey("playlists", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("playlistId")));
    final HashSet<TableInfo.Index> _indicesSerieProgress = new HashSet<TableInfo.Index>(1);
    _indicesSerieProgress.add(new TableInfo.Index("index_serie_progress_playlistId", false, Arrays.asList("playlistId"), Arrays.asList("ASC")));
    final TableInfo _infoSerieProgress = new TableInfo("serie_progress", _columnsSerieProgress, _foreignKeysSerieProgress, _indicesSerieProgress);
    final TableInfo _existingSerieProgress = TableInfo.read(db, "serie_progress");
    if (!_infoSerieProgress.equals(_existingSerieProgress)) {
      return new RoomOpenHelper.ValidationResult(false, "serie_progress(serie_progress)." + "\n"
              + " Expected:\n" + _infoSerieProgress + "\n"
              + " Found:\n" + _existingSerieProgress);
    }
    // episodeId is TEXT at key position 3; the foreign-key set is empty because the table declares
    // none.
    final HashMap<String, TableInfo.Column> _columnsEpisodeProgress = new HashMap<String, TableInfo.Column>(10);
    _columnsEpisodeProgress.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodeProgress.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodeProgress.put("episodeId", new TableInfo.Column("episodeId", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodeProgress.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodeProgress.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodeProgress.put("isWatched", new TableInfo.Column("isWatched", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodeProgress.put("lastWatchedDate", new TableInfo.Column("lastWatchedDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodeProgress.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodeProgress.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsEpisodeProgress.put("dirty", new TableInfo.Column("dirty", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysEpisodeProgress = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesEpisodeProgress = new HashSet<TableInfo.Index>(1);
    _indicesEpisodeProgress.add(new TableInfo.Index("index_episode_progress_playlistId", false, Arrays.asList("playlistId"), Arrays.asList("ASC")));
    final TableInfo _infoEpisodeProgress = new TableInfo("episode_progress", _columnsEpisodeProgress, _foreignKeysEpisodeProgress, _indicesEpisodeProgress);
    final TableInfo _existingEpisodeProgress = TableInfo.read(db, "episode_progress");
    if (!_infoEpisodeProgress.equals(_existingEpisodeProgress)) {
      return new RoomOpenHelper.ValidationResult(false, "episode_progress(episode_progress)." + "\n"
              + " Expected:\n" + _infoEpisodeProgress + "\n"
              + " Found:\n" + _existingEpisodeProgress);
    }
    // id is the AUTOINCREMENT key at position 1 and every other column keeps position 0, so no
    // composite key is expected.
    final HashMap<String, TableInfo.Column> _columnsWatchHistory = new HashMap<String, TableInfo.Column>(12);
    _columnsWatchHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsWatchHistory.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsWatchHistory.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsWatchHistory.put("contentType", new TableInfo.Column("contentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsWatchHistory.put("contentId", new TableInfo.Column("contentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsWatchHistory.put("watchedAt", new TableInfo.Column("watchedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsWatchHistory.put("durationWatched", new TableInfo.Column("durationWatched", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsWatchHistory.put("totalDuration", new TableInfo.Column("totalDuration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsWatchHistory.put("isFinished", new TableInfo.Column("isFinished", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsWatchHistory.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsWatchHistory.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsWatchHistory.put("dirty", new TableInfo.Column("dirty", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysWatchHistory = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesWatchHistory = new HashSet<TableInfo.Index>(1);
    _indicesWatchHistory.add(new TableInfo.Index("index_watch_history_playlistId", false, Arrays.asList("playlistId"), Arrays.asList("ASC")));
    final TableInfo _infoWatchHistory = new TableInfo("watch_history", _columnsWatchHistory, _foreignKeysWatchHistory, _indicesWatchHistory);
    final TableInfo _existingWatchHistory = TableInfo.read(db, "watch_history");
    if (!_infoWatchHistory.equals(_existingWatchHistory)) {
      return new RoomOpenHelper.ValidationResult(false, "watch_history(watch_history)." + "\n"
              + " Expected:\n" + _infoWatchHistory + "\n"
              + " Found:\n" + _existingWatchHistory);
    }
    // Keyed by userId alone; pinCode and lastUpdated may be NULL, isActive and failedAttempts may
    // not.
    final HashMap<String, TableInfo.Column> _columnsParentalCodes = new HashMap<String, TableInfo.Column>(5);
    _columnsParentalCodes.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsParentalCodes.put("pinCode", new TableInfo.Column("pinCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsParentalCodes.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsParentalCodes.put("failedAttempts", new TableInfo.Column("failedAttempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsParentalCodes.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysParentalCodes = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesParentalCodes = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoParentalCodes = new TableInfo("parental_codes", _columnsParentalCodes, _foreignKeysParentalCodes, _indicesParentalCodes);
    final TableInfo _existingParentalCodes = TableInfo.read(db, "parental_codes");
    if (!_infoParentalCodes.equals(_existingParentalCodes)) {
      return new RoomOpenHelper.ValidationResult(false, "parental_codes(parental_codes)." + "\n"
              + " Expected:\n" + _infoParentalCodes + "\n"
              + " Found:\n" + _existingParentalCodes);
    }
    // A plain three-column table with a two-column key and neither foreign keys nor indexes.
    final HashMap<String, TableInfo.Column> _columnsGroupVisibility = new HashMap<String, TableInfo.Column>(3);
    _columnsGroupVisibility.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupVisibility.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupVisibility.put("isVisible", new TableInfo.Column("isVisible", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysGroupVisibility = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesGroupVisibility = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoGroupVisibility = new TableInfo("group_visibility", _columnsGroupVisibility, _foreignKeysGroupVisibility, _indicesGroupVisibility);
    final TableInfo _existingGroupVisibility = TableInfo.read(db, "group_visibility");
    if (!_infoGroupVisibility.equals(_existingGroupVisibility)) {
      return new RoomOpenHelper.ValidationResult(false, "group_visibility(group_visibility)." + "\n"
              + " Expected:\n" + _infoGroupVisibility + "\n"
              + " Found:\n" + _existingGroupVisibility);
    }
    // isLocked expects default "1"; the three key columns take positions 1 to 3.
    final HashMap<String, TableInfo.Column> _columnsGroupLocks = new HashMap<String, TableInfo.Column>(4);
    _columnsGroupLocks.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupLocks.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupLocks.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupLocks.put("isLocked", new TableInfo.Column("isLocked", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysGroupLocks = new HashSet<TableInfo.ForeignKey>(3);
    _foreignKeysGroupLocks.add(new TableInfo.ForeignKey("users", "CASCADE", "NO ACTION", Arrays.asList("userId"), Arrays.asList("userId")));
    _foreignKeysGroupLocks.add(new TableInfo.ForeignKey("playlists", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("playlistId")));
    // The groups foreign key pairs child groupId with parent id; the lists must name those two
    // columns, not groupId on both sides.
    _foreignKeysGroupLocks.add(new TableInfo.ForeignKey("groups", "CASCADE", "NO ACTION", Arrays.asList("groupId"), Arrays.asList("id")));
    final HashSet<TableInfo.Index> _indicesGroupLocks = new HashSet<TableInfo.Index>(3);
    _indicesGroupLocks.add(new TableInfo.Index("index_group_locks_userId", false, Arrays.asList("userId"), Arrays.asList("ASC")));
    _indicesGroupLocks.add(new TableInfo.Index("index_group_locks_playlistId", false, Arrays.asList("playlistId"), Arrays.asList("ASC")));
    _indicesGroupLocks.add(new TableInfo.Index("index_group_locks_groupId", false, Arrays.asList("groupId"), Arrays.asList("ASC")));
    final TableInfo _infoGroupLocks = new TableInfo("group_locks", _columnsGroupLocks, _foreignKeysGroupLocks, _indicesGroupLocks);
    final TableInfo _existingGroupLocks = TableInfo.read(db, "group_locks");
    if (!_infoGroupLocks.equals(_existingGroupLocks)) {
      return new RoomOpenHelper.ValidationResult(false, "group_locks(group_locks)." + "\n"
              + " Expected:\n" + _infoGroupLocks + "\n"
              + " Found:\n" + _existingGroupLocks);
    }
    // Seventeen columns; the -1 defaults on playlistId, channelId and groupId and the 0 defaults
    // on the programme times are compared as text.
    final HashMap<String, TableInfo.Column> _columnsReminders = new HashMap<String, TableInfo.Column>(17);
    _columnsReminders.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsReminders.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsReminders.put("contentType", new TableInfo.Column("contentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsReminders.put("contentId", new TableInfo.Column("contentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsReminders.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
    _columnsReminders.put("channelId", new TableInfo.Column("channelId", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
    _columnsReminders.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
    _columnsReminders.put("isCustomGroupContext", new TableInfo.Column("isCustomGroupContext", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsReminders.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsReminders.put("programStartUtcMillis", new TableInfo.Column("programStartUtcMillis", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsReminders.put("programEndUtcMillis", new TableInfo.Column("programEndUtcMillis", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsReminders.put("channelName", new TableInfo.Column("channelName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsReminders.put("channelLogoUrl", new TableInfo.Column("channelLogoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsReminders.put("scheduledAt", new TableInfo.Column("scheduledAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsReminders.put("isRecurring", new TableInfo.Column("isRecurring", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsReminders.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsReminders.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysReminders = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesReminders = new HashSet<TableInfo.Index>(1);
    _indicesReminders.add(new TableInfo.Index("index_reminders_userId_programStartUtcMillis", false, Arrays.asList("userId", "programStartUtcMillis"), Arrays.asList("ASC", "ASC")));
    final TableInfo _infoReminders = new TableInfo("reminders", _columnsReminders, _foreignKeysReminders, _indicesReminders);
    final TableInfo _existingReminders = TableInfo.read(db, "reminders");
    if (!_infoReminders.equals(_existingReminders)) {
      return new RoomOpenHelper.ValidationResult(false, "reminders(reminders)." + "\n"
              + " Expected:\n" + _infoReminders + "\n"
              + " Found:\n" + _existingReminders);
    }
    // 31 columns, most NOT NULL with default "0" or "-1". Each flag and default is compared, so a
    // column added to the CREATE statement but not here fails validation.
    final HashMap<String, TableInfo.Column> _columnsRecordings = new HashMap<String, TableInfo.Column>(31);
    _columnsRecordings.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("channelId", new TableInfo.Column("channelId", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("channelTvgId", new TableInfo.Column("channelTvgId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("isCustomGroupContext", new TableInfo.Column("isCustomGroupContext", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("channelName", new TableInfo.Column("channelName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("channelLogoUrl", new TableInfo.Column("channelLogoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("programStartUtcMillis", new TableInfo.Column("programStartUtcMillis", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("programEndUtcMillis", new TableInfo.Column("programEndUtcMillis", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("startPaddingMinutes", new TableInfo.Column("startPaddingMinutes", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("endPaddingMinutes", new TableInfo.Column("endPaddingMinutes", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("effectiveStartUtcMillis", new TableInfo.Column("effectiveStartUtcMillis", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("effectiveEndUtcMillis", new TableInfo.Column("effectiveEndUtcMillis", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("epgProgramId", new TableInfo.Column("epgProgramId", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("sourceUrl", new TableInfo.Column("sourceUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("programIconUrl", new TableInfo.Column("programIconUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("playbackUri", new TableInfo.Column("playbackUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("outputPath", new TableInfo.Column("outputPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("isHls", new TableInfo.Column("isHls", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("startedAt", new TableInfo.Column("startedAt", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("completedAt", new TableInfo.Column("completedAt", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("bytesRecorded", new TableInfo.Column("bytesRecorded", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsRecordings.put("failureReason", new TableInfo.Column("failureReason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    // Only users and playlists are referenced, both with CASCADE; channelId and epgProgramId are
    // plain columns with no foreign key.
    final HashSet<TableInfo.ForeignKey> _foreignKeysRecordings = new HashSet<TableInfo.ForeignKey>(2);
    _foreignKeysRecordings.add(new TableInfo.ForeignKey("users", "CASCADE", "NO ACTION", Arrays.asList("userId"), Arrays.asList("userId")));
    _foreignKeysRecordings.add(new TableInfo.ForeignKey("playlists", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("playlistId")));
    final HashSet<TableInfo.Index> _indicesRecordings = new HashSet<TableInfo.Index>(5);
    _indicesRecordings.add(new TableInfo.Index("index_recordings_userId_playlistId_status", false, Arrays.asList("userId", "playlistId", "status"), Arrays.asList("ASC", "ASC", "ASC")));
    _indicesRecordings.add(new TableInfo.Index("index_recordings_userId_playlistId_effectiveStartUtcMillis", false, Arrays.asList("userId", "playlistId", "effectiveStartUtcMillis"), Arrays.asList("ASC", "ASC", "ASC")));
    _indicesRecordings.add(new TableInfo.Index("index_recordings_userId_playlistId_channelId", false, Arrays.asList("userId", "playlistId", "channelId"), Arrays.asList("ASC", "ASC", "ASC")));
    _indicesRecordings.add(new TableInfo.Index("index_recordings_userId_playlistId_programStartUtcMillis", false, Arrays.asList("userId", "playlistId", "programStartUtcMillis"), Arrays.asList("ASC", "ASC", "ASC")));
    _indicesRecordings.add(new TableInfo.Index("index_recordings_playlistId", false, Arrays.asList("playlistId"), Arrays.asList("ASC")));
    final TableInfo _infoRecordings = new TableInfo("recordings", _columnsRecordings, _foreignKeysRecordings, _indicesRecordings);
    final TableInfo _existingRecordings = TableInfo.read(db, "recordings");
    if (!_infoRecordings.equals(_existingRecordings)) {
      return new RoomOpenHelper.ValidationResult(false, "recordings(recordings)." + "\n"
              + " Expected:\n" + _infoRecordings + "\n"
              + " Found:\n" + _existingRecordings);
    }
    // A four-column key: positions 1 to 4 follow PRIMARY KEY(content_type, content_id, user_id,
    // playlist_id).
    final HashMap<String, TableInfo.Column> _columnsContentHashes = new HashMap<String, TableInfo.Column>(6);
    _columnsContentHashes.put("content_type", new TableInfo.Column("content_type", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsContentHashes.put("content_id", new TableInfo.Column("content_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsContentHashes.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsContentHashes.put("playlist_id", new TableInfo.Column("playlist_id", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsContentHashes.put("hash", new TableInfo.Column("hash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsContentHashes.put("last_checked", new TableInfo.Column("last_checked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysContentHashes = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesContentHashes = new HashSet<TableInfo.Index>(2);
    _indicesContentHashes.add(new TableInfo.Index("index_content_hashes_content_type_user_id_playlist_id", false, Arrays.asList("content_type", "user_id", "playlist_id"), Arrays.asList("ASC", "ASC", "ASC")));
    _indicesContentHashes.add(new TableInfo.Index("index_content_hashes_last_checked", false, Arrays.asList("last_checked"), Arrays.asList("ASC")));
    final TableInfo _infoContentHashes = new TableInfo("content_hashes", _columnsContentHashes, _foreignKeysContentHashes, _indicesContentHashes);
    final TableInfo _existingContentHashes = TableInfo.read(db, "content_hashes");
    if (!_infoContentHashes.equals(_existingContentHashes)) {
      return new RoomOpenHelper.ValidationResult(false, "content_hashes(content_hashes)." + "\n"
              + " Expected:\n" + _infoContentHashes + "\n"
              + " Found:\n" + _existingContentHashes);
    }
    // custom_group_entries has eight columns; addedAt expects CURRENT_TIMESTAMP as its default and
    // position "0".
    final HashMap<String, TableInfo.Column> _columnsCustomGroupEntries = new HashMap<String, TableInfo.Column>(8);
    _columnsCustomGroupEntries.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCustomGroupEntries.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCustomGroupEntries.put("contentType", new TableInfo.Column("contentType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCustomGroupEntries.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCustomGroupEntries.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCustomGroupEntries.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsCustomGroupEntries.put("addedAt", new TableInfo.Column("addedAt", "INTEGER", false, 0, "CURRENT_TIMESTAMP", TableInfo.CREATED_FROM_ENTITY));
    _columnsCustomGroupEntries.put("position", new TableInfo.Column("position", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    // One foreign key, to groups(id) with CASCADE.
    final HashSet<TableInfo.ForeignKey> _foreignKeysCustomGroupEntries = new HashSet<TableInfo.ForeignKey>(1);
    _foreignKeysCustomGroupEntries.add(new TableInfo.ForeignKey("groups", "CASCADE", "NO ACTION", Arrays.asList("groupId"), Arrays.asList("id")));
    final HashSet<TableInfo.Index> _indicesCustomGroupEntries = new HashSet<TableInfo.Index>(3);
    _indicesCustomGroupEntries.add(new TableInfo.Index("index_custom_group_entries_groupId", false, Arrays.asList("groupId"), Arrays.asList("ASC")));
    _indicesCustomGroupEntries.add(new TableInfo.Index("index_custom_group_entries_userId_contentType", false, Arrays.asList("userId", "contentType"), Arrays.asList("ASC", "ASC")));
    _indicesCustomGroupEntries.add(new TableInfo.Index("index_custom_group_entries_contentType_contentId_playlistId", false, Arrays.asList("contentType", "contentId", "playlistId"), Arrays.asList("ASC", "ASC", "ASC")));
    final TableInfo _infoCustomGroupEntries = new TableInfo("custom_group_entries", _columnsCustomGroupEntries, _foreignKeysCustomGroupEntries, _indicesCustomGroupEntries);
    final TableInfo _existingCustomGroupEntries = TableInfo.read(db, "custom_group_entries");
    if (!_infoCustomGroupEntries.equals(_existingCustomGroupEntries)) {
      return new RoomOpenHelper.ValidationResult(false, "custom_group_entries(custom_group_entries)." + "\n"
              + " Expected:\n" + _infoCustomGroupEntries + "\n"
              + " Found:\n" + _existingCustomGroupEntries);
    }
    // One row per playlist: playlistId is key position 1 and the only key column.
    final HashMap<String, TableInfo.Column> _columnsGroupSyncStates = new HashMap<String, TableInfo.Column>(8);
    _columnsGroupSyncStates.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupSyncStates.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupSyncStates.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupSyncStates.put("dirty", new TableInfo.Column("dirty", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupSyncStates.put("localVersion", new TableInfo.Column("localVersion", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupSyncStates.put("remoteCursor", new TableInfo.Column("remoteCursor", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupSyncStates.put("cachedPayloadJson", new TableInfo.Column("cachedPayloadJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupSyncStates.put("cachedAt", new TableInfo.Column("cachedAt", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysGroupSyncStates = new HashSet<TableInfo.ForeignKey>(1);
    _foreignKeysGroupSyncStates.add(new TableInfo.ForeignKey("playlists", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("playlistId")));
    final HashSet<TableInfo.Index> _indicesGroupSyncStates = new HashSet<TableInfo.Index>(1);
    _indicesGroupSyncStates.add(new TableInfo.Index("index_group_sync_states_userId", false, Arrays.asList("userId"), Arrays.asList("ASC")));
    final TableInfo _infoGroupSyncStates = new TableInfo("group_sync_states", _columnsGroupSyncStates, _foreignKeysGroupSyncStates, _indicesGroupSyncStates);
    final TableInfo _existingGroupSyncStates = TableInfo.read(db, "group_sync_states");
    if (!_infoGroupSyncStates.equals(_existingGroupSyncStates)) {
      return new RoomOpenHelper.ValidationResult(false, "group_sync_states(group_sync_states)." + "\n"
              + " Expected:\n" + _infoGroupSyncStates + "\n"
              + " Found:\n" + _existingGroupSyncStates);
    }
    // syncUuid is TEXT at key position 1 and playlistId INTEGER at 2; userId and updatedAt are
    // required.
    final HashMap<String, TableInfo.Column> _columnsGroupSyncTombstones = new HashMap<String, TableInfo.Column>(4);
    _columnsGroupSyncTombstones.put("syncUuid", new TableInfo.Column("syncUuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupSyncTombstones.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupSyncTombstones.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupSyncTombstones.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysGroupSyncTombstones = new HashSet<TableInfo.ForeignKey>(1);
    _foreignKeysGroupSyncTombstones.add(new TableInfo.ForeignKey("playlists", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("playlistId")));
    final HashSet<TableInfo.Index> _indicesGroupSyncTombstones = new HashSet<TableInfo.Index>(2);
    _indicesGroupSyncTombstones.add(new TableInfo.Index("index_group_sync_tombstones_playlistId", false, Arrays.asList("playlistId"), Arrays.asList("ASC")));
    _indicesGroupSyncTombstones.add(new TableInfo.Index("index_group_sync_tombstones_userId", false, Arrays.asList("userId"), Arrays.asList("ASC")));
    final TableInfo _infoGroupSyncTombstones = new TableInfo("group_sync_tombstones", _columnsGroupSyncTombstones, _foreignKeysGroupSyncTombstones, _indicesGroupSyncTombstones);
    final TableInfo _existingGroupSyncTombstones = TableInfo.read(db, "group_sync_tombstones");
    if (!_infoGroupSyncTombstones.equals(_existingGroupSyncTombstones)) {
      return new RoomOpenHelper.ValidationResult(false, "group_sync_tombstones(group_sync_tombstones)." + "\n"
              + " Expected:\n" + _infoGroupSyncTombstones + "\n"
              + " Found:\n" + _existingGroupSyncTombstones);
    }
    // Eleven columns; lastSyncedAt is the only nullable one besides none of the flags, which all
    // default to "0".
    final HashMap<String, TableInfo.Column> _columnsPlaylistSyncMapping = new HashMap<String, TableInfo.Column>(11);
    _columnsPlaylistSyncMapping.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistSyncMapping.put("remotePlaylistUuid", new TableInfo.Column("remotePlaylistUuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistSyncMapping.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistSyncMapping.put("lastSyncedAt", new TableInfo.Column("lastSyncedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistSyncMapping.put("lastRevision", new TableInfo.Column("lastRevision", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistSyncMapping.put("serverUrlsDirty", new TableInfo.Column("serverUrlsDirty", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistSyncMapping.put("serverUrlsVersion", new TableInfo.Column("serverUrlsVersion", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistSyncMapping.put("xtreamCredentialsDirty", new TableInfo.Column("xtreamCredentialsDirty", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistSyncMapping.put("xtreamCredentialsVersion", new TableInfo.Column("xtreamCredentialsVersion", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistSyncMapping.put("epgSourcesDirty", new TableInfo.Column("epgSourcesDirty", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistSyncMapping.put("epgSourcesVersion", new TableInfo.Column("epgSourcesVersion", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylistSyncMapping = new HashSet<TableInfo.ForeignKey>(2);
    _foreignKeysPlaylistSyncMapping.add(new TableInfo.ForeignKey("playlists", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("playlistId")));
    _foreignKeysPlaylistSyncMapping.add(new TableInfo.ForeignKey("users", "CASCADE", "NO ACTION", Arrays.asList("userId"), Arrays.asList("userId")));
    final HashSet<TableInfo.Index> _indicesPlaylistSyncMapping = new HashSet<TableInfo.Index>(2);
    // The remotePlaylistUuid index is expected with the unique flag set, matching its CREATE
    // UNIQUE INDEX.
    _indicesPlaylistSyncMapping.add(new TableInfo.Index("index_playlist_sync_mapping_remotePlaylistUuid", true, Arrays.asList("remotePlaylistUuid"), Arrays.asList("ASC")));
    _indicesPlaylistSyncMapping.add(new TableInfo.Index("index_playlist_sync_mapping_userId", false, Arrays.asList("userId"), Arrays.asList("ASC")));
    final TableInfo _infoPlaylistSyncMapping = new TableInfo("playlist_sync_mapping", _columnsPlaylistSyncMapping, _foreignKeysPlaylistSyncMapping, _indicesPlaylistSyncMapping);
    final TableInfo _existingPlaylistSyncMapping = TableInfo.read(db, "playlist_sync_mapping");
    if (!_infoPlaylistSyncMapping.equals(_existingPlaylistSyncMapping)) {
      return new RoomOpenHelper.ValidationResult(false, "playlist_sync_mapping(playlist_sync_mapping)." + "\n"
              + " Expected:\n" + _infoPlaylistSyncMapping + "\n"
              + " Found:\n" + _existingPlaylistSyncMapping);
    }
    // createdAt and updatedAt expect the default written without a space after the comma, as in
    // this table's CREATE statement.
    final HashMap<String, TableInfo.Column> _columnsPlaylistEpgSource = new HashMap<String, TableInfo.Column>(9);
    _columnsPlaylistEpgSource.put("sourceId", new TableInfo.Column("sourceId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistEpgSource.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistEpgSource.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistEpgSource.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistEpgSource.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistEpgSource.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistEpgSource.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistEpgSource.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, "(strftime('%s','now') * 1000)", TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistEpgSource.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, "(strftime('%s','now') * 1000)", TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylistEpgSource = new HashSet<TableInfo.ForeignKey>(2);
    _foreignKeysPlaylistEpgSource.add(new TableInfo.ForeignKey("users", "CASCADE", "NO ACTION", Arrays.asList("userId"), Arrays.asList("userId")));
    _foreignKeysPlaylistEpgSource.add(new TableInfo.ForeignKey("playlists", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("playlistId")));
    final HashSet<TableInfo.Index> _indicesPlaylistEpgSource = new HashSet<TableInfo.Index>(3);
    _indicesPlaylistEpgSource.add(new TableInfo.Index("index_playlist_epg_source_playlistId", false, Arrays.asList("playlistId"), Arrays.asList("ASC")));
    _indicesPlaylistEpgSource.add(new TableInfo.Index("index_playlist_epg_source_userId_playlistId_priority", false, Arrays.asList("userId", "playlistId", "priority"), Arrays.asList("ASC", "ASC", "ASC")));
    _indicesPlaylistEpgSource.add(new TableInfo.Index("index_playlist_epg_source_userId_playlistId_enabled", false, Arrays.asList("userId", "playlistId", "enabled"), Arrays.asList("ASC", "ASC", "ASC")));
    final TableInfo _infoPlaylistEpgSource = new TableInfo("playlist_epg_source", _columnsPlaylistEpgSource, _foreignKeysPlaylistEpgSource, _indicesPlaylistEpgSource);
    final TableInfo _existingPlaylistEpgSource = TableInfo.read(db, "playlist_epg_source");
    if (!_infoPlaylistEpgSource.equals(_existingPlaylistEpgSource)) {
      return new RoomOpenHelper.ValidationResult(false, "playlist_epg_source(playlist_epg_source)." + "\n"
              + " Expected:\n" + _infoPlaylistEpgSource + "\n"
              + " Found:\n" + _existingPlaylistEpgSource);
    }
    // Eight columns; mapId is the AUTOINCREMENT key and sourceChannelId is TEXT NOT NULL.
    final HashMap<String, TableInfo.Column> _columnsEpgManualChannelMap = new HashMap<String, TableInfo.Column>(8);
    _columnsEpgManualChannelMap.put("mapId", new TableInfo.Column("mapId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpgManualChannelMap.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpgManualChannelMap.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpgManualChannelMap.put("sourceId", new TableInfo.Column("sourceId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpgManualChannelMap.put("sourceChannelId", new TableInfo.Column("sourceChannelId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpgManualChannelMap.put("localChannelId", new TableInfo.Column("localChannelId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpgManualChannelMap.put("locked", new TableInfo.Column("locked", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsEpgManualChannelMap.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, "(strftime('%s','now') * 1000)", TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysEpgManualChannelMap = new HashSet<TableInfo.ForeignKey>(4);
    _foreignKeysEpgManualChannelMap.add(new TableInfo.ForeignKey("users", "CASCADE", "NO ACTION", Arrays.asList("userId"), Arrays.asList("userId")));
    _foreignKeysEpgManualChannelMap.add(new TableInfo.ForeignKey("playlists", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("playlistId")));
    _foreignKeysEpgManualChannelMap.add(new TableInfo.ForeignKey("playlist_epg_source", "CASCADE", "NO ACTION", Arrays.asList("sourceId"), Arrays.asList("sourceId")));
    // The composite foreign key lists localChannelId, userId, playlistId against id, userId,
    // playlistId; pairing is positional, so both lists keep the CREATE statement's order.
    _foreignKeysEpgManualChannelMap.add(new TableInfo.ForeignKey("chaines_tv", "CASCADE", "NO ACTION", Arrays.asList("localChannelId", "userId", "playlistId"), Arrays.asList("id", "userId", "playlistId")));
    final HashSet<TableInfo.Index> _indicesEpgManualChannelMap = new HashSet<TableInfo.Index>(5);
    _indicesEpgManualChannelMap.add(new TableInfo.Index("index_epg_manual_channel_map_playlistId", false, Arrays.asList("playlistId"), Arrays.asList("ASC")));
    _indicesEpgManualChannelMap.add(new TableInfo.Index("index_epg_manual_channel_map_sourceId", false, Arrays.asList("sourceId"), Arrays.asList("ASC")));
    _indicesEpgManualChannelMap.add(new TableInfo.Index("index_epg_manual_channel_map_localChannelId_userId_playlistId", false, Arrays.asList("localChannelId", "userId", "playlistId"), Arrays.asList("ASC", "ASC", "ASC")));
    // The fourth index is the unique one, over (userId, playlistId, sourceId, sourceChannelId).
    _indicesEpgManualChannelMap.add(new TableInfo.Index("index_epg_manual_channel_map_unique_source_channel", true, Arrays.asList("userId", "playlistId", "sourceId", "sourceChannelId"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
    _indicesEpgManualChannelMap.add(new TableInfo.Index("index_epg_manual_channel_map_userId_playlistId_localChannelId", false, Arrays.asList("userId", "playlistId", "localChannelId"), Arrays.asList("ASC", "ASC", "ASC")));
    final TableInfo _infoEpgManualChannelMap = new TableInfo("epg_manual_channel_map", _columnsEpgManualChannelMap, _foreignKeysEpgManualChannelMap, _indicesEpgManualChannelMap);
    final TableInfo _existingEpgManualChannelMap = TableInfo.read(db, "epg_manual_channel_map");
    if (!_infoEpgManualChannelMap.equals(_existingEpgManualChannelMap)) {
      return new RoomOpenHelper.ValidationResult(false, "epg_manual_channel_map(epg_manual_channel_map)." + "\n"
              + " Expected:\n" + _infoEpgManualChannelMap + "\n"
              + " Found:\n" + _existingEpgManualChannelMap);
    }
    // overrideId is the AUTOINCREMENT key; strictMode expects "0" and updatedAt the strftime
    // default without a space.
    final HashMap<String, TableInfo.Column> _columnsEpgChannelSourceOverride = new HashMap<String, TableInfo.Column>(7);
    _columnsEpgChannelSourceOverride.put("overrideId", new TableInfo.Column("overrideId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpgChannelSourceOverride.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpgChannelSourceOverride.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpgChannelSourceOverride.put("localChannelId", new TableInfo.Column("localChannelId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpgChannelSourceOverride.put("preferredSourceId", new TableInfo.Column("preferredSourceId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsEpgChannelSourceOverride.put("strictMode", new TableInfo.Column("strictMode", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsEpgChannelSourceOverride.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, "(strftime('%s','now') * 1000)", TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysEpgChannelSourceOverride = new HashSet<TableInfo.ForeignKey>(4);
    _foreignKeysEpgChannelSourceOverride.add(new TableInfo.ForeignKey("users", "CASCADE", "NO ACTION", Arrays.asList("userId"), Arrays.asList("userId")));
    _foreignKeysEpgChannelSourceOverride.add(new TableInfo.ForeignKey("playlists", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("playlistId")));
    _foreignKeysEpgChannelSourceOverride.add(new TableInfo.ForeignKey("playlist_epg_source", "CASCADE", "NO ACTION", Arrays.asList("preferredSourceId"), Arrays.asList("sourceId")));
    // Same composite pairing as the manual map: localChannelId, userId, playlistId against the
    // chaines_tv key.
    _foreignKeysEpgChannelSourceOverride.add(new TableInfo.ForeignKey("chaines_tv", "CASCADE", "NO ACTION", Arrays.asList("localChannelId", "userId", "playlistId"), Arrays.asList("id", "userId", "playlistId")));
    final HashSet<TableInfo.Index> _indicesEpgChannelSourceOverride = new HashSet<TableInfo.Index>(4);
    _indicesEpgChannelSourceOverride.add(new TableInfo.Index("index_epg_channel_source_override_playlistId", false, Arrays.asList("playlistId"), Arrays.asList("ASC")));
    _indicesEpgChannelSourceOverride.add(new TableInfo.Index("index_epg_channel_source_override_preferredSourceId", false, Arrays.asList("preferredSourceId"), Arrays.asList("ASC")));
    _indicesEpgChannelSourceOverride.add(new TableInfo.Index("index_epg_channel_source_override_localChannelId_userId_playlistId", false, Arrays.asList("localChannelId", "userId", "playlistId"), Arrays.asList("ASC", "ASC", "ASC")));
    // The unique flag here is what enforces a single override per local channel.
    _indicesEpgChannelSourceOverride.add(new TableInfo.Index("index_epg_channel_source_override_unique_channel", true, Arrays.asList("userId", "playlistId", "localChannelId"), Arrays.asList("ASC", "ASC", "ASC")));
    final TableInfo _infoEpgChannelSourceOverride = new TableInfo("epg_channel_source_override", _columnsEpgChannelSourceOverride, _foreignKeysEpgChannelSourceOverride, _indicesEpgChannelSourceOverride);
    final TableInfo _existingEpgChannelSourceOverride = TableInfo.read(db, "epg_channel_source_override");
    if (!_infoEpgChannelSourceOverride.equals(_existingEpgChannelSourceOverride)) {
      return new RoomOpenHelper.ValidationResult(false, "epg_channel_source_override(epg_channel_source_override)." + "\n"
              + " Expected:\n" + _infoEpgChannelSourceOverride + "\n"
              + " Found:\n" + _existingEpgChannelSourceOverride);
    }
    // Keyed by (userId, playlistId, localChannelId) at positions 1 to 3; the empty foreign-key set
    // matches the absence of any reference to chaines_tv.
    final HashMap<String, TableInfo.Column> _columnsChannelTvgIdOverride = new HashMap<String, TableInfo.Column>(5);
    _columnsChannelTvgIdOverride.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsChannelTvgIdOverride.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsChannelTvgIdOverride.put("localChannelId", new TableInfo.Column("localChannelId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsChannelTvgIdOverride.put("tvgId", new TableInfo.Column("tvgId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsChannelTvgIdOverride.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, "(strftime('%s','now') * 1000)", TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysChannelTvgIdOverride = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesChannelTvgIdOverride = new HashSet<TableInfo.Index>(2);
    _indicesChannelTvgIdOverride.add(new TableInfo.Index("index_channel_tvg_id_override_userId_playlistId", false, Arrays.asList("userId", "playlistId"), Arrays.asList("ASC", "ASC")));
    _indicesChannelTvgIdOverride.add(new TableInfo.Index("index_channel_tvg_id_override_userId_playlistId_tvgId", false, Arrays.asList("userId", "playlistId", "tvgId"), Arrays.asList("ASC", "ASC", "ASC")));
    final TableInfo _infoChannelTvgIdOverride = new TableInfo("channel_tvg_id_override", _columnsChannelTvgIdOverride, _foreignKeysChannelTvgIdOverride, _indicesChannelTvgIdOverride);
    final TableInfo _existingChannelTvgIdOverride = TableInfo.read(db, "channel_tvg_id_override");
    if (!_infoChannelTvgIdOverride.equals(_existingChannelTvgIdOverride)) {
      return new RoomOpenHelper.ValidationResult(false, "channel_tvg_id_override(channel_tvg_id_override)." + "\n"
              + " Expected:\n" + _infoChannelTvgIdOverride + "\n"
              + " Found:\n" + _existingChannelTvgIdOverride);
    }
    // userId and dedupeKey form the key at positions 1 and 2; lastError is the only nullable
    // column.
    final HashMap<String, TableInfo.Column> _columnsTraktActionQueue = new HashMap<String, TableInfo.Column>(11);
    _columnsTraktActionQueue.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktActionQueue.put("dedupeKey", new TableInfo.Column("dedupeKey", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktActionQueue.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktActionQueue.put("actionType", new TableInfo.Column("actionType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktActionQueue.put("contentType", new TableInfo.Column("contentType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktActionQueue.put("payloadJson", new TableInfo.Column("payloadJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktActionQueue.put("explicitAction", new TableInfo.Column("explicitAction", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktActionQueue.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktActionQueue.put("runAfterAt", new TableInfo.Column("runAfterAt", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktActionQueue.put("retryCount", new TableInfo.Column("retryCount", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktActionQueue.put("lastError", new TableInfo.Column("lastError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysTraktActionQueue = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesTraktActionQueue = new HashSet<TableInfo.Index>(3);
    _indicesTraktActionQueue.add(new TableInfo.Index("index_trakt_action_queue_userId_runAfterAt", false, Arrays.asList("userId", "runAfterAt"), Arrays.asList("ASC", "ASC")));
    _indicesTraktActionQueue.add(new TableInfo.Index("index_trakt_action_queue_userId_createdAt", false, Arrays.asList("userId", "createdAt"), Arrays.asList("ASC", "ASC")));
    _indicesTraktActionQueue.add(new TableInfo.Index("index_trakt_action_queue_playlistId", false, Arrays.asList("playlistId"), Arrays.asList("ASC")));
    final TableInfo _infoTraktActionQueue = new TableInfo("trakt_action_queue", _columnsTraktActionQueue, _foreignKeysTraktActionQueue, _indicesTraktActionQueue);
    final TableInfo _existingTraktActionQueue = TableInfo.read(db, "trakt_action_queue");
    if (!_infoTraktActionQueue.equals(_existingTraktActionQueue)) {
      return new RoomOpenHelper.ValidationResult(false, "trakt_action_queue(trakt_action_queue)." + "\n"
              + " Expected:\n" + _infoTraktActionQueue + "\n"
              + " Found:\n" + _existingTraktActionQueue);
    }
    // status and source keep their quoted text defaults 'CONFIRMED' and 'USER'; playlistId and
    // contentId expect "-1".
    final HashMap<String, TableInfo.Column> _columnsTraktLocalBindings = new HashMap<String, TableInfo.Column>(14);
    _columnsTraktLocalBindings.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktLocalBindings.put("contentType", new TableInfo.Column("contentType", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktLocalBindings.put("itemKey", new TableInfo.Column("itemKey", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktLocalBindings.put("traktId", new TableInfo.Column("traktId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktLocalBindings.put("slug", new TableInfo.Column("slug", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktLocalBindings.put("imdbId", new TableInfo.Column("imdbId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktLocalBindings.put("tmdbId", new TableInfo.Column("tmdbId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktLocalBindings.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktLocalBindings.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktLocalBindings.put("status", new TableInfo.Column("status", "TEXT", true, 0, "'CONFIRMED'", TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktLocalBindings.put("source", new TableInfo.Column("source", "TEXT", true, 0, "'USER'", TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktLocalBindings.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktLocalBindings.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktLocalBindings.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysTraktLocalBindings = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesTraktLocalBindings = new HashSet<TableInfo.Index>(5);
    _indicesTraktLocalBindings.add(new TableInfo.Index("index_trakt_local_bindings_userId_contentType_tmdbId", false, Arrays.asList("userId", "contentType", "tmdbId"), Arrays.asList("ASC", "ASC", "ASC")));
    _indicesTraktLocalBindings.add(new TableInfo.Index("index_trakt_local_bindings_userId_contentType_traktId", false, Arrays.asList("userId", "contentType", "traktId"), Arrays.asList("ASC", "ASC", "ASC")));
    _indicesTraktLocalBindings.add(new TableInfo.Index("index_trakt_local_bindings_userId_playlistId_contentId", false, Arrays.asList("userId", "playlistId", "contentId"), Arrays.asList("ASC", "ASC", "ASC")));
    _indicesTraktLocalBindings.add(new TableInfo.Index("index_trakt_local_bindings_status", false, Arrays.asList("status"), Arrays.asList("ASC")));
    _indicesTraktLocalBindings.add(new TableInfo.Index("index_trakt_local_bindings_updatedAt", false, Arrays.asList("updatedAt"), Arrays.asList("ASC")));
    final TableInfo _infoTraktLocalBindings = new TableInfo("trakt_local_bindings", _columnsTraktLocalBindings, _foreignKeysTraktLocalBindings, _indicesTraktLocalBindings);
    final TableInfo _existingTraktLocalBindings = TableInfo.read(db, "trakt_local_bindings");
    if (!_infoTraktLocalBindings.equals(_existingTraktLocalBindings)) {
      return new RoomOpenHelper.ValidationResult(false, "trakt_local_bindings(trakt_local_bindings)." + "\n"
              + " Expected:\n" + _infoTraktLocalBindings + "\n"
              + " Found:\n" + _existingTraktLocalBindings);
    }
    // traktRating, imdbRating and playbackProgressPercent are REAL; only the last is NOT NULL,
    // with default "0".
    final HashMap<String, TableInfo.Column> _columnsTraktSectionSnapshots = new HashMap<String, TableInfo.Column>(32);
    _columnsTraktSectionSnapshots.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("contentType", new TableInfo.Column("contentType", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("sectionKey", new TableInfo.Column("sectionKey", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("itemKey", new TableInfo.Column("itemKey", "TEXT", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("sortOrder", new TableInfo.Column("sortOrder", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("traktId", new TableInfo.Column("traktId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("slug", new TableInfo.Column("slug", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("imdbId", new TableInfo.Column("imdbId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("tmdbId", new TableInfo.Column("tmdbId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("overview", new TableInfo.Column("overview", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("releaseDate", new TableInfo.Column("releaseDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("year", new TableInfo.Column("year", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("posterUrl", new TableInfo.Column("posterUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("backdropUrl", new TableInfo.Column("backdropUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("titleLogoUrl", new TableInfo.Column("titleLogoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("traktRating", new TableInfo.Column("traktRating", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("imdbRating", new TableInfo.Column("imdbRating", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("rottenRating", new TableInfo.Column("rottenRating", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("inWatchlist", new TableInfo.Column("inWatchlist", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("watched", new TableInfo.Column("watched", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("lastWatchedAt", new TableInfo.Column("lastWatchedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("nextSeasonNumber", new TableInfo.Column("nextSeasonNumber", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("nextEpisodeNumber", new TableInfo.Column("nextEpisodeNumber", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("playbackProgressPercent", new TableInfo.Column("playbackProgressPercent", "REAL", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("playbackPausedAt", new TableInfo.Column("playbackPausedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("playbackDurationMs", new TableInfo.Column("playbackDurationMs", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("watchedEpisodesJson", new TableInfo.Column("watchedEpisodesJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("mappedLocally", new TableInfo.Column("mappedLocally", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("mappedPlaylistId", new TableInfo.Column("mappedPlaylistId", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("mappedContentId", new TableInfo.Column("mappedContentId", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
    _columnsTraktSectionSnapshots.put("cachedAt", new TableInfo.Column("cachedAt", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysTraktSectionSnapshots = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesTraktSectionSnapshots = new HashSet<TableInfo.Index>(3);
    _indicesTraktSectionSnapshots.add(new TableInfo.Index("index_trakt_section_snapshots_userId_contentType_sectionKey_sortOrder", false, Arrays.asList("userId", "contentType", "sectionKey", "sortOrder"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
    _indicesTraktSectionSnapshots.add(new TableInfo.Index("index_trakt_section_snapshots_userId_contentType_tmdbId", false, Arrays.asList("userId", "contentType", "tmdbId"), Arrays.asList("ASC", "ASC", "ASC")));
    _indicesTraktSectionSnapshots.add(new TableInfo.Index("index_trakt_section_snapshots_cachedAt", false, Arrays.asList("cachedAt"), Arrays.asList("ASC")));
    final TableInfo _infoTraktSectionSnapshots = new TableInfo("trakt_section_snapshots", _columnsTraktSectionSnapshots, _foreignKeysTraktSectionSnapshots, _indicesTraktSectionSnapshots);
    final TableInfo _existingTraktSectionSnapshots = TableInfo.read(db, "trakt_section_snapshots");
    if (!_infoTraktSectionSnapshots.equals(_existingTraktSectionSnapshots)) {
      return new RoomOpenHelper.ValidationResult(false, "trakt_section_snapshots(trakt_section_snapshots)." + "\n"
              + " Expected:\n" + _infoTraktSectionSnapshots + "\n"
              + " Found:\n" + _existingTraktSectionSnapshots);
    }
    // Empty foreign-key and index sets are expected here and for the other privavia and simkl
    // tables, which declare neither.
    final HashMap<String, TableInfo.Column> _columnsPrivaviaSnapshots = new HashMap<String, TableInfo.Column>(6);
    _columnsPrivaviaSnapshots.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    // generation is declared second but takes key position 3, after accountId at 2, following the
    // PRIMARY KEY clause.
    _columnsPrivaviaSnapshots.put("generation", new TableInfo.Column("generation", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaSnapshots.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaSnapshots.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaSnapshots.put("path", new TableInfo.Column("path", "TEXT", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaSnapshots.put("json", new TableInfo.Column("json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysPrivaviaSnapshots = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesPrivaviaSnapshots = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoPrivaviaSnapshots = new TableInfo("privavia_snapshots", _columnsPrivaviaSnapshots, _foreignKeysPrivaviaSnapshots, _indicesPrivaviaSnapshots);
    final TableInfo _existingPrivaviaSnapshots = TableInfo.read(db, "privavia_snapshots");
    if (!_infoPrivaviaSnapshots.equals(_existingPrivaviaSnapshots)) {
      return new RoomOpenHelper.ValidationResult(false, "privavia_snapshots(privavia_snapshots)." + "\n"
              + " Expected:\n" + _infoPrivaviaSnapshots + "\n"
              + " Found:\n" + _existingPrivaviaSnapshots);
    }
    // Every entry is notNull true with no default, matching the CREATE statement; uncertain is an
    // INTEGER like the counters.
    final HashMap<String, TableInfo.Column> _columnsPrivaviaOutbox = new HashMap<String, TableInfo.Column>(13);
    _columnsPrivaviaOutbox.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaOutbox.put("generation", new TableInfo.Column("generation", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaOutbox.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaOutbox.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaOutbox.put("runAfter", new TableInfo.Column("runAfter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaOutbox.put("attempts", new TableInfo.Column("attempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaOutbox.put("uncertain", new TableInfo.Column("uncertain", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaOutbox.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaOutbox.put("dedupeKey", new TableInfo.Column("dedupeKey", "TEXT", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaOutbox.put("method", new TableInfo.Column("method", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaOutbox.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaOutbox.put("payload", new TableInfo.Column("payload", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaOutbox.put("lastError", new TableInfo.Column("lastError", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysPrivaviaOutbox = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesPrivaviaOutbox = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoPrivaviaOutbox = new TableInfo("privavia_outbox", _columnsPrivaviaOutbox, _foreignKeysPrivaviaOutbox, _indicesPrivaviaOutbox);
    final TableInfo _existingPrivaviaOutbox = TableInfo.read(db, "privavia_outbox");
    if (!_infoPrivaviaOutbox.equals(_existingPrivaviaOutbox)) {
      return new RoomOpenHelper.ValidationResult(false, "privavia_outbox(privavia_outbox)." + "\n"
              + " Expected:\n" + _infoPrivaviaOutbox + "\n"
              + " Found:\n" + _existingPrivaviaOutbox);
    }
    // season and episode are the only entries with notNull false.
    final HashMap<String, TableInfo.Column> _columnsPrivaviaBindings = new HashMap<String, TableInfo.Column>(11);
    _columnsPrivaviaBindings.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaBindings.put("generation", new TableInfo.Column("generation", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaBindings.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaBindings.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaBindings.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaBindings.put("mediaKey", new TableInfo.Column("mediaKey", "TEXT", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaBindings.put("mediaType", new TableInfo.Column("mediaType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaBindings.put("tmdbId", new TableInfo.Column("tmdbId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaBindings.put("imdbId", new TableInfo.Column("imdbId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaBindings.put("season", new TableInfo.Column("season", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPrivaviaBindings.put("episode", new TableInfo.Column("episode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysPrivaviaBindings = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesPrivaviaBindings = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoPrivaviaBindings = new TableInfo("privavia_bindings", _columnsPrivaviaBindings, _foreignKeysPrivaviaBindings, _indicesPrivaviaBindings);
    final TableInfo _existingPrivaviaBindings = TableInfo.read(db, "privavia_bindings");
    if (!_infoPrivaviaBindings.equals(_existingPrivaviaBindings)) {
      return new RoomOpenHelper.ValidationResult(false, "privavia_bindings(privavia_bindings)." + "\n"
              + " Expected:\n" + _infoPrivaviaBindings + "\n"
              + " Found:\n" + _existingPrivaviaBindings);
    }
    // collection and itemKey take key positions 4 and 5 after userId, accountId and generation.
    final HashMap<String, TableInfo.Column> _columnsSimklRecords = new HashMap<String, TableInfo.Column>(7);
    _columnsSimklRecords.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSimklRecords.put("generation", new TableInfo.Column("generation", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSimklRecords.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSimklRecords.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSimklRecords.put("collection", new TableInfo.Column("collection", "TEXT", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSimklRecords.put("itemKey", new TableInfo.Column("itemKey", "TEXT", true, 5, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSimklRecords.put("json", new TableInfo.Column("json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysSimklRecords = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesSimklRecords = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoSimklRecords = new TableInfo("simkl_records", _columnsSimklRecords, _foreignKeysSimklRecords, _indicesSimklRecords);
    final TableInfo _existingSimklRecords = TableInfo.read(db, "simkl_records");
    if (!_infoSimklRecords.equals(_existingSimklRecords)) {
      return new RoomOpenHelper.ValidationResult(false, "simkl_records(simkl_records)." + "\n"
              + " Expected:\n" + _infoSimklRecords + "\n"
              + " Found:\n" + _existingSimklRecords);
    }
    // Twelve required columns with dedupeKey as the fourth key column.
    final HashMap<String, TableInfo.Column> _columnsSimklActions = new HashMap<String, TableInfo.Column>(12);
    _columnsSimklActions.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSimklActions.put("generation", new TableInfo.Column("generation", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSimklActions.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSimklActions.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSimklActions.put("runAfter", new TableInfo.Column("runAfter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSimklActions.put("attempts", new TableInfo.Column("attempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSimklActions.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSimklActions.put("dedupeKey", new TableInfo.Column("dedupeKey", "TEXT", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSimklActions.put("kind", new TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSimklActions.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSimklActions.put("json", new TableInfo.Column("json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSimklActions.put("error", new TableInfo.Column("error", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysSimklActions = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesSimklActions = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoSimklActions = new TableInfo("simkl_actions", _columnsSimklActions, _foreignKeysSimklActions, _indicesSimklActions);
    final TableInfo _existingSimklActions = TableInfo.read(db, "simkl_actions");
    if (!_infoSimklActions.equals(_existingSimklActions)) {
      return new RoomOpenHelper.ValidationResult(false, "simkl_actions(simkl_actions)." + "\n"
              + " Expected:\n" + _infoSimklActions + "\n"
              + " Found:\n" + _existingSimklActions);
    }
    // playlistName, mode and status expect the empty-string default '' while staying nullable.
    final HashMap<String, TableInfo.Column> _columnsUpdateReportRuns = new HashMap<String, TableInfo.Column>(12);
    _columnsUpdateReportRuns.put("runId", new TableInfo.Column("runId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportRuns.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportRuns.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportRuns.put("playlistName", new TableInfo.Column("playlistName", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportRuns.put("mode", new TableInfo.Column("mode", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportRuns.put("startedAt", new TableInfo.Column("startedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportRuns.put("finishedAt", new TableInfo.Column("finishedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportRuns.put("publishedAt", new TableInfo.Column("publishedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportRuns.put("visible", new TableInfo.Column("visible", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportRuns.put("status", new TableInfo.Column("status", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportRuns.put("statusReason", new TableInfo.Column("statusReason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportRuns.put("logText", new TableInfo.Column("logText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysUpdateReportRuns = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesUpdateReportRuns = new HashSet<TableInfo.Index>(3);
    _indicesUpdateReportRuns.add(new TableInfo.Index("index_update_report_runs_userId_finishedAt", false, Arrays.asList("userId", "finishedAt"), Arrays.asList("ASC", "ASC")));
    _indicesUpdateReportRuns.add(new TableInfo.Index("index_update_report_runs_playlistId_finishedAt", false, Arrays.asList("playlistId", "finishedAt"), Arrays.asList("ASC", "ASC")));
    _indicesUpdateReportRuns.add(new TableInfo.Index("index_update_report_runs_visible_finishedAt", false, Arrays.asList("visible", "finishedAt"), Arrays.asList("ASC", "ASC")));
    final TableInfo _infoUpdateReportRuns = new TableInfo("update_report_runs", _columnsUpdateReportRuns, _foreignKeysUpdateReportRuns, _indicesUpdateReportRuns);
    final TableInfo _existingUpdateReportRuns = TableInfo.read(db, "update_report_runs");
    if (!_infoUpdateReportRuns.equals(_existingUpdateReportRuns)) {
      return new RoomOpenHelper.ValidationResult(false, "update_report_runs(update_report_runs)." + "\n"
              + " Expected:\n" + _infoUpdateReportRuns + "\n"
              + " Found:\n" + _existingUpdateReportRuns);
    }
    // contentType and status default to '' and are nullable; the five counters are required
    // without defaults.
    final HashMap<String, TableInfo.Column> _columnsUpdateReportContents = new HashMap<String, TableInfo.Column>(13);
    _columnsUpdateReportContents.put("contentReportId", new TableInfo.Column("contentReportId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportContents.put("runId", new TableInfo.Column("runId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportContents.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportContents.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportContents.put("contentType", new TableInfo.Column("contentType", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportContents.put("status", new TableInfo.Column("status", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportContents.put("statusReason", new TableInfo.Column("statusReason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportContents.put("addedCount", new TableInfo.Column("addedCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportContents.put("deletedCount", new TableInfo.Column("deletedCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportContents.put("updatedCount", new TableInfo.Column("updatedCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportContents.put("addedSampleCount", new TableInfo.Column("addedSampleCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportContents.put("deletedSampleCount", new TableInfo.Column("deletedSampleCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportContents.put("completedAt", new TableInfo.Column("completedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysUpdateReportContents = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesUpdateReportContents = new HashSet<TableInfo.Index>(2);
    // The (runId, contentType) index is expected unique.
    _indicesUpdateReportContents.add(new TableInfo.Index("index_update_report_contents_runId_contentType", true, Arrays.asList("runId", "contentType"), Arrays.asList("ASC", "ASC")));
    _indicesUpdateReportContents.add(new TableInfo.Index("index_update_report_contents_userId_playlistId_contentType", false, Arrays.asList("userId", "playlistId", "contentType"), Arrays.asList("ASC", "ASC", "ASC")));
    final TableInfo _infoUpdateReportContents = new TableInfo("update_report_contents", _columnsUpdateReportContents, _foreignKeysUpdateReportContents, _indicesUpdateReportContents);
    final TableInfo _existingUpdateReportContents = TableInfo.read(db, "update_report_contents");
    if (!_infoUpdateReportContents.equals(_existingUpdateReportContents)) {
      return new RoomOpenHelper.ValidationResult(false, "update_report_contents(update_report_contents)." + "\n"
              + " Expected:\n" + _infoUpdateReportContents + "\n"
              + " Found:\n" + _existingUpdateReportContents);
    }
    // Thirteen columns; contentType, action and title default to '' and remain nullable.
    final HashMap<String, TableInfo.Column> _columnsUpdateReportItems = new HashMap<String, TableInfo.Column>(13);
    _columnsUpdateReportItems.put("itemId", new TableInfo.Column("itemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportItems.put("runId", new TableInfo.Column("runId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportItems.put("contentReportId", new TableInfo.Column("contentReportId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportItems.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportItems.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportItems.put("contentType", new TableInfo.Column("contentType", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportItems.put("action", new TableInfo.Column("action", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportItems.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportItems.put("title", new TableInfo.Column("title", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportItems.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportItems.put("secondaryText", new TableInfo.Column("secondaryText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportItems.put("displayOrder", new TableInfo.Column("displayOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsUpdateReportItems.put("capturedAt", new TableInfo.Column("capturedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysUpdateReportItems = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesUpdateReportItems = new HashSet<TableInfo.Index>(2);
    _indicesUpdateReportItems.add(new TableInfo.Index("index_update_report_items_runId_contentType_action", false, Arrays.asList("runId", "contentType", "action"), Arrays.asList("ASC", "ASC", "ASC")));
    _indicesUpdateReportItems.add(new TableInfo.Index("index_update_report_items_contentReportId_action", false, Arrays.asList("contentReportId", "action"), Arrays.asList("ASC", "ASC")));
    final TableInfo _infoUpdateReportItems = new TableInfo("update_report_items", _columnsUpdateReportItems, _foreignKeysUpdateReportItems, _indicesUpdateReportItems);
    final TableInfo _existingUpdateReportItems = TableInfo.read(db, "update_report_items");
    if (!_infoUpdateReportItems.equals(_existingUpdateReportItems)) {
      return new RoomOpenHelper.ValidationResult(false, "update_report_items(update_report_items)." + "\n"
              + " Expected:\n" + _infoUpdateReportItems + "\n"
              + " Found:\n" + _existingUpdateReportItems);
    }
    // provider expects the quoted default 'thesportsdb' and enabled "1".
    final HashMap<String, TableInfo.Column> _columnsSportsFollows = new HashMap<String, TableInfo.Column>(13);
    _columnsSportsFollows.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsFollows.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsFollows.put("provider", new TableInfo.Column("provider", "TEXT", true, 0, "'thesportsdb'", TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsFollows.put("providerType", new TableInfo.Column("providerType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsFollows.put("providerId", new TableInfo.Column("providerId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsFollows.put("sportKey", new TableInfo.Column("sportKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsFollows.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsFollows.put("alternateNames", new TableInfo.Column("alternateNames", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsFollows.put("badgeUrl", new TableInfo.Column("badgeUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsFollows.put("countryName", new TableInfo.Column("countryName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsFollows.put("leagueName", new TableInfo.Column("leagueName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsFollows.put("createdAtUtcMillis", new TableInfo.Column("createdAtUtcMillis", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsFollows.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysSportsFollows = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesSportsFollows = new HashSet<TableInfo.Index>(2);
    _indicesSportsFollows.add(new TableInfo.Index("index_sports_follows_userId_provider_providerType_providerId", true, Arrays.asList("userId", "provider", "providerType", "providerId"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
    _indicesSportsFollows.add(new TableInfo.Index("index_sports_follows_userId_providerType_sportKey_enabled", false, Arrays.asList("userId", "providerType", "sportKey", "enabled"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
    final TableInfo _infoSportsFollows = new TableInfo("sports_follows", _columnsSportsFollows, _foreignKeysSportsFollows, _indicesSportsFollows);
    final TableInfo _existingSportsFollows = TableInfo.read(db, "sports_follows");
    if (!_infoSportsFollows.equals(_existingSportsFollows)) {
      return new RoomOpenHelper.ValidationResult(false, "sports_follows(sports_follows)." + "\n"
              + " Expected:\n" + _infoSportsFollows + "\n"
              + " Found:\n" + _existingSportsFollows);
    }
    // cacheKey is the only key column; both timestamps default to "0".
    final HashMap<String, TableInfo.Column> _columnsSportsApiCache = new HashMap<String, TableInfo.Column>(4);
    _columnsSportsApiCache.put("cacheKey", new TableInfo.Column("cacheKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsApiCache.put("payloadJson", new TableInfo.Column("payloadJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsApiCache.put("fetchedAtUtcMillis", new TableInfo.Column("fetchedAtUtcMillis", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsApiCache.put("expiresAtUtcMillis", new TableInfo.Column("expiresAtUtcMillis", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysSportsApiCache = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesSportsApiCache = new HashSet<TableInfo.Index>(1);
    _indicesSportsApiCache.add(new TableInfo.Index("index_sports_api_cache_expiresAtUtcMillis", false, Arrays.asList("expiresAtUtcMillis"), Arrays.asList("ASC")));
    final TableInfo _infoSportsApiCache = new TableInfo("sports_api_cache", _columnsSportsApiCache, _foreignKeysSportsApiCache, _indicesSportsApiCache);
    final TableInfo _existingSportsApiCache = TableInfo.read(db, "sports_api_cache");
    if (!_infoSportsApiCache.equals(_existingSportsApiCache)) {
      return new RoomOpenHelper.ValidationResult(false, "sports_api_cache(sports_api_cache)." + "\n"
              + " Expected:\n" + _infoSportsApiCache + "\n"
              + " Found:\n" + _existingSportsApiCache);
    }
    // confidence is REAL with default "0"; providerChannelId and localTvgId are nullable.
    final HashMap<String, TableInfo.Column> _columnsSportsChannelMappings = new HashMap<String, TableInfo.Column>(12);
    _columnsSportsChannelMappings.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsChannelMappings.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsChannelMappings.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsChannelMappings.put("provider", new TableInfo.Column("provider", "TEXT", true, 0, "'thesportsdb'", TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsChannelMappings.put("providerChannelId", new TableInfo.Column("providerChannelId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsChannelMappings.put("providerChannelName", new TableInfo.Column("providerChannelName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsChannelMappings.put("providerChannelKey", new TableInfo.Column("providerChannelKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsChannelMappings.put("localChannelId", new TableInfo.Column("localChannelId", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsChannelMappings.put("localTvgId", new TableInfo.Column("localTvgId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsChannelMappings.put("confidence", new TableInfo.Column("confidence", "REAL", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsChannelMappings.put("userConfirmed", new TableInfo.Column("userConfirmed", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsSportsChannelMappings.put("updatedAtUtcMillis", new TableInfo.Column("updatedAtUtcMillis", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysSportsChannelMappings = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesSportsChannelMappings = new HashSet<TableInfo.Index>(2);
    _indicesSportsChannelMappings.add(new TableInfo.Index("index_sports_channel_mappings_userId_playlistId_provider_providerChannelKey", true, Arrays.asList("userId", "playlistId", "provider", "providerChannelKey"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
    _indicesSportsChannelMappings.add(new TableInfo.Index("index_sports_channel_mappings_userId_playlistId_localChannelId", false, Arrays.asList("userId", "playlistId", "localChannelId"), Arrays.asList("ASC", "ASC", "ASC")));
    final TableInfo _infoSportsChannelMappings = new TableInfo("sports_channel_mappings", _columnsSportsChannelMappings, _foreignKeysSportsChannelMappings, _indicesSportsChannelMappings);
    final TableInfo _existingSportsChannelMappings = TableInfo.read(db, "sports_channel_mappings");
    if (!_infoSportsChannelMappings.equals(_existingSportsChannelMappings)) {
      return new RoomOpenHelper.ValidationResult(false, "sports_channel_mappings(sports_channel_mappings)." + "\n"
              + " Expected:\n" + _infoSportsChannelMappings + "\n"
              + " Found:\n" + _existingSportsChannelMappings);
    }
    // One key column, playlistId; sendDeviceId and updatedAt are the required non-key columns.
    final HashMap<String, TableInfo.Column> _columnsStalkerConfigs = new HashMap<String, TableInfo.Column>(11);
    _columnsStalkerConfigs.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsStalkerConfigs.put("portalUrl", new TableInfo.Column("portalUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsStalkerConfigs.put("macAddress", new TableInfo.Column("macAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsStalkerConfigs.put("portalUsername", new TableInfo.Column("portalUsername", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsStalkerConfigs.put("portalPassword", new TableInfo.Column("portalPassword", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsStalkerConfigs.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsStalkerConfigs.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsStalkerConfigs.put("sendDeviceId", new TableInfo.Column("sendDeviceId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsStalkerConfigs.put("resolvedEndpoint", new TableInfo.Column("resolvedEndpoint", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsStalkerConfigs.put("timezone", new TableInfo.Column("timezone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsStalkerConfigs.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysStalkerConfigs = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesStalkerConfigs = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoStalkerConfigs = new TableInfo("stalker_configs", _columnsStalkerConfigs, _foreignKeysStalkerConfigs, _indicesStalkerConfigs);
    final TableInfo _existingStalkerConfigs = TableInfo.read(db, "stalker_configs");
    if (!_infoStalkerConfigs.equals(_existingStalkerConfigs)) {
      return new RoomOpenHelper.ValidationResult(false, "stalker_configs(stalker_configs)." + "\n"
              + " Expected:\n" + _infoStalkerConfigs + "\n"
              + " Found:\n" + _existingStalkerConfigs);
    }
    // A three-column key of playlistId, contentType and contentId; the numbering columns are
    // nullable.
    final HashMap<String, TableInfo.Column> _columnsStalkerStreamRefs = new HashMap<String, TableInfo.Column>(9);
    _columnsStalkerStreamRefs.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsStalkerStreamRefs.put("contentType", new TableInfo.Column("contentType", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsStalkerStreamRefs.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsStalkerStreamRefs.put("providerId", new TableInfo.Column("providerId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsStalkerStreamRefs.put("command", new TableInfo.Column("command", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsStalkerStreamRefs.put("seriesNumber", new TableInfo.Column("seriesNumber", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsStalkerStreamRefs.put("seasonNumber", new TableInfo.Column("seasonNumber", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsStalkerStreamRefs.put("episodeNumber", new TableInfo.Column("episodeNumber", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsStalkerStreamRefs.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysStalkerStreamRefs = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesStalkerStreamRefs = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoStalkerStreamRefs = new TableInfo("stalker_stream_refs", _columnsStalkerStreamRefs, _foreignKeysStalkerStreamRefs, _indicesStalkerStreamRefs);
    final TableInfo _existingStalkerStreamRefs = TableInfo.read(db, "stalker_stream_refs");
    if (!_infoStalkerStreamRefs.equals(_existingStalkerStreamRefs)) {
      return new RoomOpenHelper.ValidationResult(false, "stalker_stream_refs(stalker_stream_refs)." + "\n"
              + " Expected:\n" + _infoStalkerStreamRefs + "\n"
              + " Found:\n" + _existingStalkerStreamRefs);
    }
    // Four key columns at positions 1 to 4; itemCount, countRevision and updatedAt are required
    // without defaults.
    final HashMap<String, TableInfo.Column> _columnsGroupMenuSummaries = new HashMap<String, TableInfo.Column>(7);
    _columnsGroupMenuSummaries.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupMenuSummaries.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupMenuSummaries.put("contentType", new TableInfo.Column("contentType", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupMenuSummaries.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupMenuSummaries.put("itemCount", new TableInfo.Column("itemCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupMenuSummaries.put("countRevision", new TableInfo.Column("countRevision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupMenuSummaries.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysGroupMenuSummaries = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesGroupMenuSummaries = new HashSet<TableInfo.Index>(2);
    _indicesGroupMenuSummaries.add(new TableInfo.Index("index_group_menu_summaries_userId_contentType", false, Arrays.asList("userId", "contentType"), Arrays.asList("ASC", "ASC")));
    _indicesGroupMenuSummaries.add(new TableInfo.Index("index_group_menu_summaries_groupId", false, Arrays.asList("groupId"), Arrays.asList("ASC")));
    final TableInfo _infoGroupMenuSummaries = new TableInfo("group_menu_summaries", _columnsGroupMenuSummaries, _foreignKeysGroupMenuSummaries, _indicesGroupMenuSummaries);
    final TableInfo _existingGroupMenuSummaries = TableInfo.read(db, "group_menu_summaries");
    if (!_infoGroupMenuSummaries.equals(_existingGroupMenuSummaries)) {
      return new RoomOpenHelper.ValidationResult(false, "group_menu_summaries(group_menu_summaries)." + "\n"
              + " Expected:\n" + _infoGroupMenuSummaries + "\n"
              + " Found:\n" + _existingGroupMenuSummaries);
    }
    // metadataRevision and countRevision expect "1", summaryRevision "0", matching the CREATE
    // statement.
    final HashMap<String, TableInfo.Column> _columnsGroupMenuRevisions = new HashMap<String, TableInfo.Column>(7);
    _columnsGroupMenuRevisions.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupMenuRevisions.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupMenuRevisions.put("contentType", new TableInfo.Column("contentType", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupMenuRevisions.put("metadataRevision", new TableInfo.Column("metadataRevision", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupMenuRevisions.put("countRevision", new TableInfo.Column("countRevision", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupMenuRevisions.put("summaryRevision", new TableInfo.Column("summaryRevision", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsGroupMenuRevisions.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final HashSet<TableInfo.ForeignKey> _foreignKeysGroupMenuRevisions = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesGroupMenuRevisions = new HashSet<TableInfo.Index>(1);
    _indicesGroupMenuRevisions.add(new TableInfo.Index("index_group_menu_revisions_userId_contentType", false, Arrays.asList("userId", "contentType"), Arrays.asList("ASC", "ASC")));
    final TableInfo _infoGroupMenuRevisions = new TableInfo("group_menu_revisions", _columnsGroupMenuRevisions, _foreignKeysGroupMenuRevisions, _indicesGroupMenuRevisions);
    final TableInfo _existingGroupMenuRevisions = TableInfo.read(db, "group_menu_revisions");
    if (!_infoGroupMenuRevisions.equals(_existingGroupMenuRevisions)) {
      return new RoomOpenHelper.ValidationResult(false, "group_menu_revisions(group_menu_revisions)." + "\n"
              + " Expected:\n" + _infoGroupMenuRevisions + "\n"
              + " Found:\n" + _existingGroupMenuRevisions);
    }
    // Reached only when every checked table matched; a true result with no message lets the open
    // continue.
    return new RoomOpenHelper.ValidationResult(true, null);
  }

  /** RoomDatabase.mCallbacks: the callbacks handed to the builder, set by init(). */
  @SuppressWarnings("unchecked")
  private List<? extends RoomDatabase.Callback> callbacks() {
    // The field is looked up on RoomDatabase itself rather than on database.getClass(), because
    // getDeclaredField sees only fields declared by that exact class, and mCallbacks is declared
    // on RoomDatabase.
    try {
      final Field _field = RoomDatabase.class.getDeclaredField("mCallbacks");
      // setAccessible lifts Java access checks for this Field object only; the lookup is repeated
      // on every call, since nothing keeps the Field.
      _field.setAccessible(true);
      // The value is cast without checking element types; a null field is returned as null, which
      // every caller treats as no callbacks.
      return (List<? extends RoomDatabase.Callback>) _field.get(database);
    } catch (ReflectiveOperationException e) {
      // NoSuchFieldException and IllegalAccessException are both ReflectiveOperationException
      // subclasses, so either becomes an unchecked IllegalStateException that stops the lifecycle
      // step in progress.
      throw new IllegalStateException("RoomDatabase.mCallbacks is not reachable", e);
    }
  }

  /** RoomDatabase.mDatabase: the open database that isOpen() reports on. */
  private void setDatabase(SupportSQLiteDatabase db) {
    try {
      // Looked up on RoomDatabase for the same reason as in callbacks(): the field is declared
      // there.
      final Field _field = RoomDatabase.class.getDeclaredField("mDatabase");
      _field.setAccessible(true);
      // Overwrites whatever connection the field held with the one onOpen received.
      _field.set(database, db);
    } catch (ReflectiveOperationException e) {
      // The exception leaves onOpen before foreign keys are enabled or the tracker is initialised.
      throw new IllegalStateException("RoomDatabase.mDatabase is not reachable", e);
    }
  }
}
