/*
 * Supplies Room with the INSERT statement and the column binding for one of thirty tables, chosen
 * by an integer kind fixed at construction. The kind drives two switches, one returning the SQL
 * text and one copying an entity's fields into that statement's numbered placeholders, so the two
 * must list columns in the same order for every case. Room calls createQuery to compile the
 * statement and then bind once for each entity it inserts, so one instance serves one table and
 * one conflict policy. Booleans are stored as 1 or 0, nullable values become SQL NULL, and
 * date-like fields are converted to epoch milliseconds before binding.
 */
package app.database.adapters;

import androidx.sqlite.db.SupportSQLiteStatement;
import app.core.AppUtils;
import app.core.StringUtils;
import com.albevo.wave_iptv.entity.GroupMenuSummaryEntity;
import com.albevo.wave_iptv.entity.GroupSyncStateEntity;
import com.albevo.wave_iptv.entity.GroupSyncTombstoneEntity;
import com.albevo.wave_iptv.entity.GroupVisibilityEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.ParentalCodeEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;
import com.albevo.wave_iptv.entity.PlaylistServerUrlEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;
import com.albevo.wave_iptv.entity.RecordingEntity;
import com.albevo.wave_iptv.entity.ReminderEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.albevo.wave_iptv.entity.SerieProgressEntity;
import com.albevo.wave_iptv.entity.SportsApiCacheEntity;
import com.albevo.wave_iptv.entity.SportsFollowEntity;
import com.albevo.wave_iptv.entity.StalkerConfigEntity;
import com.albevo.wave_iptv.entity.StalkerStreamRefEntity;
import com.albevo.wave_iptv.entity.TraktActionQueueEntity;
import com.albevo.wave_iptv.entity.TraktLocalBindingEntity;
import com.albevo.wave_iptv.entity.TraktSectionSnapshotEntity;
import com.albevo.wave_iptv.entity.UpdateReportContentEntity;
import com.albevo.wave_iptv.entity.UpdateReportItemEntity;
import com.albevo.wave_iptv.entity.UpdateReportRunEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;
import com.albevo.wave_iptv.simkl.persistence.SimklRecord;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

/**
 * One adapter type covers every table, with the entity typed as Object; the kind field decides
 * which concrete entity class bind casts to.
 */
public final class TableInsertAdapter extends EntityInsertionAdapter<Object> 
{

	/**
	 * The kind passed here must be 0 to 28 to pick a listed table; any other value falls through
	 * to the default branch in both switches.
	 */
	public TableInsertAdapter(RoomDatabase database, int kind) {
		super(database);
		
		// Assigned once and final, so the query Room compiles and the bindings bind writes cannot
		// drift apart during the adapter's life.
		this.kind = kind;
	}
	
	@Override
	public final String createQuery() {
		switch (kind) {
			// OR REPLACE deletes any row that clashes on a unique or primary key and inserts the
			// new one, so re-saving a summary overwrites it instead of failing.
			case 0: return "INSERT OR REPLACE INTO `group_menu_summaries` (`userId`,`playlistId`,`contentType`,`groupId`,`itemCount`,`countRevision`,`updatedAt`) VALUES (?,?,?,?,?,?,?)";
			case 1: return "INSERT OR REPLACE INTO `group_sync_states` (`playlistId`,`userId`,`enabled`,`dirty`,`localVersion`,`remoteCursor`,`cachedPayloadJson`,`cachedAt`) VALUES (?,?,?,?,?,?,?,?)";
			case 2: return "INSERT OR REPLACE INTO `group_sync_tombstones` (`syncUuid`,`playlistId`,`userId`,`updatedAt`) VALUES (?,?,?,?)";
			// No conflict clause, so a key clash falls to SQLite's default handling for the table,
			// which aborts the statement unless the schema declares another policy.
			case 3: return "INSERT INTO `group_visibility` (`userId`,`groupId`,`isVisible`) VALUES (?,?,?)";
			// Kinds 4 and 5 write the same columns with the same bindings; kind 4 skips a row
			// whose key already exists and leaves the stored one untouched, while kind 5 replaces
			// it.
			case 4: return "INSERT OR IGNORE INTO `movie_favorites` (`userId`,`playlistId`,`movieId`,`addedDate`,`updatedAt`,`isDeleted`,`dirty`) VALUES (?,?,?,?,?,?,?)";
			case 5: return "INSERT OR REPLACE INTO `movie_favorites` (`userId`,`playlistId`,`movieId`,`addedDate`,`updatedAt`,`isDeleted`,`dirty`) VALUES (?,?,?,?,?,?,?)";
			case 6: return "INSERT INTO `parental_codes` (`userId`,`pinCode`,`isActive`,`failedAttempts`,`lastUpdated`) VALUES (?,?,?,?,?)";
			// nullif(?, 0) turns a bound id of 0 into NULL, so SQLite assigns the key when the
			// column is a rowid integer primary key; an entity with playlistId 7 instead replaces
			// the existing row 7 under OR REPLACE.
			case 7: return "INSERT OR REPLACE INTO `playlists` (`playlistId`,`userOwnerId`,`name`,`type`,`serverUrl`,`username`,`password`,`isActive`,`displayOrder`,`addedDate`,`lastUpdateDate`,`epgUrl`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
			case 8: return "INSERT OR REPLACE INTO `playlist_epg_source` (`sourceId`,`userId`,`playlistId`,`url`,`priority`,`enabled`,`label`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
			// Explicit OR ABORT: a duplicate row rolls back only this statement and raises a
			// constraint error to the caller.
			case 9: return "INSERT OR ABORT INTO `playlist_server_urls` (`playlistId`,`priority`,`serverUrl`) VALUES (?,?,?)";
			// Kinds 10 and 11 bind the sync mapping identically; 10 overwrites an existing
			// mapping, 11 keeps the stored one and skips the insert.
			case 10: return "INSERT OR REPLACE INTO `playlist_sync_mapping` (`playlistId`,`remotePlaylistUuid`,`userId`,`lastSyncedAt`,`lastRevision`,`serverUrlsDirty`,`serverUrlsVersion`,`xtreamCredentialsDirty`,`xtreamCredentialsVersion`,`epgSourcesDirty`,`epgSourcesVersion`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
			case 11: return "INSERT OR IGNORE INTO `playlist_sync_mapping` (`playlistId`,`remotePlaylistUuid`,`userId`,`lastSyncedAt`,`lastRevision`,`serverUrlsDirty`,`serverUrlsVersion`,`xtreamCredentialsDirty`,`xtreamCredentialsVersion`,`epgSourcesDirty`,`epgSourcesVersion`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
			// Thirty-one columns; the id goes through nullif so a new recording with id 0 receives
			// a generated key.
			case 12: return "INSERT OR REPLACE INTO `recordings` (`id`,`userId`,`playlistId`,`channelId`,`channelTvgId`,`groupId`,`isCustomGroupContext`,`channelName`,`channelLogoUrl`,`title`,`description`,`note`,`programStartUtcMillis`,`programEndUtcMillis`,`startPaddingMinutes`,`endPaddingMinutes`,`effectiveStartUtcMillis`,`effectiveEndUtcMillis`,`epgProgramId`,`sourceUrl`,`programIconUrl`,`playbackUri`,`outputPath`,`isHls`,`status`,`createdAt`,`updatedAt`,`startedAt`,`completedAt`,`bytesRecorded`,`failureReason`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			case 13: return "INSERT OR REPLACE INTO `reminders` (`id`,`userId`,`contentType`,`contentId`,`playlistId`,`channelId`,`groupId`,`isCustomGroupContext`,`title`,`programStartUtcMillis`,`programEndUtcMillis`,`channelName`,`channelLogoUrl`,`scheduledAt`,`isRecurring`,`note`,`isActive`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			case 14: return "INSERT OR IGNORE INTO `serie_favorites` (`userId`,`playlistId`,`serieId`,`addedDate`,`updatedAt`,`isDeleted`,`dirty`) VALUES (?,?,?,?,?,?,?)";
			case 15: return "INSERT OR REPLACE INTO `serie_favorites` (`userId`,`playlistId`,`serieId`,`addedDate`,`updatedAt`,`isDeleted`,`dirty`) VALUES (?,?,?,?,?,?,?)";
			case 16: return "INSERT INTO `serie_progress` (`userId`,`playlistId`,`serieId`,`lastSeasonWatched`,`lastEpisodeWatched`,`isWatched`,`lastWatchedDate`) VALUES (?,?,?,?,?,?,?)";
			case 17: return "INSERT OR REPLACE INTO `sports_api_cache` (`cacheKey`,`payloadJson`,`fetchedAtUtcMillis`,`expiresAtUtcMillis`) VALUES (?,?,?,?)";
			case 18: return "INSERT OR REPLACE INTO `sports_follows` (`id`,`userId`,`provider`,`providerType`,`providerId`,`sportKey`,`displayName`,`alternateNames`,`badgeUrl`,`countryName`,`leagueName`,`createdAtUtcMillis`,`enabled`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
			case 19: return "INSERT OR REPLACE INTO `stalker_configs` (`playlistId`,`portalUrl`,`macAddress`,`portalUsername`,`portalPassword`,`serialNumber`,`deviceId`,`sendDeviceId`,`resolvedEndpoint`,`timezone`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
			case 20: return "INSERT OR REPLACE INTO `stalker_stream_refs` (`playlistId`,`contentType`,`contentId`,`providerId`,`command`,`seriesNumber`,`seasonNumber`,`episodeNumber`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?)";
			case 21: return "INSERT OR REPLACE INTO `trakt_action_queue` (`userId`,`dedupeKey`,`playlistId`,`actionType`,`contentType`,`payloadJson`,`explicitAction`,`createdAt`,`runAfterAt`,`retryCount`,`lastError`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
			case 22: return "INSERT OR REPLACE INTO `trakt_local_bindings` (`userId`,`contentType`,`itemKey`,`traktId`,`slug`,`imdbId`,`tmdbId`,`playlistId`,`contentId`,`status`,`source`,`createdAt`,`updatedAt`,`isDeleted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// Thirty-two placeholders, none wrapped in nullif, so every key column here is taken
			// from the entity as given.
			case 23: return "INSERT OR REPLACE INTO `trakt_section_snapshots` (`userId`,`contentType`,`sectionKey`,`itemKey`,`sortOrder`,`traktId`,`slug`,`imdbId`,`tmdbId`,`title`,`overview`,`releaseDate`,`year`,`posterUrl`,`backdropUrl`,`titleLogoUrl`,`traktRating`,`imdbRating`,`rottenRating`,`inWatchlist`,`watched`,`lastWatchedAt`,`nextSeasonNumber`,`nextEpisodeNumber`,`playbackProgressPercent`,`playbackPausedAt`,`playbackDurationMs`,`watchedEpisodesJson`,`mappedLocally`,`mappedPlaylistId`,`mappedContentId`,`cachedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			case 24: return "INSERT OR REPLACE INTO `update_report_runs` (`runId`,`userId`,`playlistId`,`playlistName`,`mode`,`startedAt`,`finishedAt`,`publishedAt`,`visible`,`status`,`statusReason`,`logText`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
			case 25: return "INSERT OR REPLACE INTO `update_report_contents` (`contentReportId`,`runId`,`userId`,`playlistId`,`contentType`,`status`,`statusReason`,`addedCount`,`deletedCount`,`updatedCount`,`addedSampleCount`,`deletedSampleCount`,`completedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
			case 26: return "INSERT OR REPLACE INTO `update_report_items` (`itemId`,`runId`,`contentReportId`,`userId`,`playlistId`,`contentType`,`action`,`contentId`,`title`,`imageUrl`,`secondaryText`,`displayOrder`,`capturedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
			// The users key also goes through nullif, so a UserEntity with userId 0 is stored as a
			// new user with a generated id.
			case 27: return "INSERT OR REPLACE INTO `users` (`userId`,`clonePending`,`name`,`avatar`,`created_at`,`last_active_at`) VALUES (nullif(?, 0),?,?,?,?,?)";
			case 28: return "INSERT OR REPLACE INTO `watch_history` (`id`,`userId`,`playlistId`,`contentType`,`contentId`,`watchedAt`,`durationWatched`,`totalDuration`,`isFinished`,`updatedAt`,`isDeleted`,`dirty`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
			// Used for every kind outside 0 to 28, not only a single value; it targets
			// simkl_records with seven placeholders.
			default: return "INSERT OR REPLACE INTO `simkl_records` (`userId`,`generation`,`updatedAt`,`accountId`,`collection`,`itemKey`,`json`) VALUES (?,?,?,?,?,?,?)";
		}
	}
	
	@Override
	public final void bind(SupportSQLiteStatement statement, Object entity) {
		// Must select the same branch as createQuery, which holds because both read the same final
		// kind.
		switch (kind) {
			case 0: {
				GroupMenuSummaryEntity p = (GroupMenuSummaryEntity) entity;
				// Primitive fields bind straight through bindLong with no null check; contentType
				// at position 3 uses bindString without a check, so it must be set before insert.
				statement.bindLong(1, p.userId);
				statement.bindLong(2, p.playlistId);
				statement.bindString(3, p.contentType);
				statement.bindLong(4, p.groupId);
				statement.bindLong(5, p.itemCount);
				statement.bindLong(6, p.countRevision);
				statement.bindLong(7, p.updatedAt);
			} break;
			case 1: {
				GroupSyncStateEntity p = (GroupSyncStateEntity) entity;
				statement.bindLong(1, p.playlistId);
				statement.bindLong(2, p.userId);
				// SQLite has no boolean type, so true is stored as 1 and false as 0; readers must
				// map back the same way.
				statement.bindLong(3, p.enabled ? 1L : 0L);
				statement.bindLong(4, p.dirty ? 1L : 0L);
				statement.bindLong(5, p.localVersion);
				statement.bindLong(6, p.remoteCursor);
				// Nullable text goes through an explicit branch so a null field becomes SQL NULL
				// rather than being handed to bindString.
				if ((p.cachedPayloadJson == null)) {
					statement.bindNull(7);
				} else {
					statement.bindString(7, p.cachedPayloadJson);
				}
				statement.bindLong(8, p.cachedAt);
			} break;
			case 2: {
				GroupSyncTombstoneEntity p = (GroupSyncTombstoneEntity) entity;
				statement.bindString(1, p.syncUuid);
				statement.bindLong(2, p.playlistId);
				statement.bindLong(3, p.userId);
				statement.bindLong(4, p.updatedAt);
			} break;
			case 3: {
				GroupVisibilityEntity p = (GroupVisibilityEntity) entity;
				statement.bindLong(1, p.userId);
				statement.bindLong(2, p.groupId);
				statement.bindLong(3, p.isVisible ? 1L : 0L);
			} break;
			case 4: {
				MovieFavoriteEntity p = (MovieFavoriteEntity) entity;
				statement.bindLong(1, p.userId);
				statement.bindLong(2, p.playlistId);
				statement.bindLong(3, p.movieId);
				// StringUtils.dateToMillis yields a Long that may be null, which becomes NULL in
				// the added-date column; a non-null result is stored as epoch milliseconds.
				Long addedMillis = StringUtils.dateToMillis(p.addedDate);
				if ((addedMillis == null)) {
					statement.bindNull(4);
				} else {
					statement.bindLong(4, addedMillis);
				}
				statement.bindLong(5, p.updatedAt);
				statement.bindLong(6, p.isDeleted ? 1L : 0L);
				statement.bindLong(7, p.dirty ? 1L : 0L);
			} break;
			// Same bindings as kind 4; only the conflict clause in createQuery differs, so changes
			// to one case should be mirrored in the other.
			case 5: {
				MovieFavoriteEntity p = (MovieFavoriteEntity) entity;
				statement.bindLong(1, p.userId);
				statement.bindLong(2, p.playlistId);
				statement.bindLong(3, p.movieId);
				Long addedMillis = StringUtils.dateToMillis(p.addedDate);
				if ((addedMillis == null)) {
					statement.bindNull(4);
				} else {
					statement.bindLong(4, addedMillis);
				}
				statement.bindLong(5, p.updatedAt);
				statement.bindLong(6, p.isDeleted ? 1L : 0L);
				statement.bindLong(7, p.dirty ? 1L : 0L);
			} break;
			case 6: {
				ParentalCodeEntity p = (ParentalCodeEntity) entity;
				statement.bindLong(1, p.userId);
				// A null PIN is stored as NULL, so a row can exist with no code set.
				if ((p.pinCode == null)) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, p.pinCode);
				}
				statement.bindLong(3, p.isActive ? 1L : 0L);
				statement.bindLong(4, p.failedAttempts);
				// The last-updated date is converted to milliseconds the same way as other date
				// fields; a null result leaves the column NULL.
				Long lastUpdatedMillis = StringUtils.dateToMillis(p.lastUpdated);
				if ((lastUpdatedMillis == null)) {
					statement.bindNull(5);
				} else {
					statement.bindLong(5, lastUpdatedMillis);
				}
			} break;
			case 7: {
				PlaylistEntity p = (PlaylistEntity) entity;
				// Bound as is; the query's nullif converts 0 into NULL, which is how a new
				// playlist gets its key.
				statement.bindLong(1, p.playlistId);
				statement.bindLong(2, p.userOwnerId);
				if ((p.name == null)) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, p.name);
				}
				if ((p.type == null)) {
					statement.bindNull(4);
				} else {
					statement.bindString(4, p.type);
				}
				if ((p.serverUrl == null)) {
					statement.bindNull(5);
				} else {
					statement.bindString(5, p.serverUrl);
				}
				if ((p.username == null)) {
					statement.bindNull(6);
				} else {
					statement.bindString(6, p.username);
				}
				// Credentials are stored in the playlist row as given, with null becoming NULL.
				if ((p.password == null)) {
					statement.bindNull(7);
				} else {
					statement.bindString(7, p.password);
				}
				statement.bindLong(8, p.isActive ? 1L : 0L);
				statement.bindLong(9, p.displayOrder);
				// Both playlist dates are converted separately, so one can be NULL while the other
				// holds a value.
				Long addedMillis = StringUtils.dateToMillis(p.addedDate);
				if ((addedMillis == null)) {
					statement.bindNull(10);
				} else {
					statement.bindLong(10, addedMillis);
				}
				Long lastUpdateMillis = StringUtils.dateToMillis(p.lastUpdateDate);
				if ((lastUpdateMillis == null)) {
					statement.bindNull(11);
				} else {
					statement.bindLong(11, lastUpdateMillis);
				}
				if ((p.epgUrl == null)) {
					statement.bindNull(12);
				} else {
					statement.bindString(12, p.epgUrl);
				}
			} break;
			case 8: {
				PlaylistEpgSourceEntity p = (PlaylistEpgSourceEntity) entity;
				// A sourceId of 0 becomes NULL through the query's nullif, letting SQLite pick the
				// id for a new EPG source.
				statement.bindLong(1, p.sourceId);
				statement.bindLong(2, p.userId);
				statement.bindLong(3, p.playlistId);
				// url has no null check and must be non-null; label just below is the only
				// optional text in this row.
				statement.bindString(4, p.url);
				statement.bindLong(5, p.priority);
				statement.bindLong(6, p.enabled ? 1L : 0L);
				if ((p.label == null)) {
					statement.bindNull(7);
				} else {
					statement.bindString(7, p.label);
				}
				statement.bindLong(8, p.createdAt);
				statement.bindLong(9, p.updatedAt);
			} break;
			case 9: {
				PlaylistServerUrlEntity p = (PlaylistServerUrlEntity) entity;
				// The three values form the whole row; a duplicate that clashes on a key aborts
				// this statement per the query's conflict clause.
				statement.bindLong(1, p.playlistId);
				statement.bindLong(2, p.priority);
				statement.bindString(3, p.serverUrl);
			} break;
			case 10: {
				PlaylistSyncMappingEntity p = (PlaylistSyncMappingEntity) entity;
				statement.bindLong(1, p.playlistId);
				// The remote UUID is bound without a null check, so a mapping needs it before
				// insert.
				statement.bindString(2, p.remotePlaylistUuid);
				statement.bindLong(3, p.userId);
				// lastSyncedAt converts to millis or NULL, for example a mapping never synced yet
				// stores NULL here.
				Long lastSyncedMillis = StringUtils.dateToMillis(p.lastSyncedAt);
				if ((lastSyncedMillis == null)) {
					statement.bindNull(4);
				} else {
					statement.bindLong(4, lastSyncedMillis);
				}
				statement.bindLong(5, p.lastRevision);
				// Each dirty flag is stored as 1 or 0 next to its version counter; the three flag
				// and version pairs occupy positions 6 to 11.
				statement.bindLong(6, p.serverUrlsDirty ? 1L : 0L);
				statement.bindLong(7, p.serverUrlsVersion);
				statement.bindLong(8, p.xtreamCredentialsDirty ? 1L : 0L);
				statement.bindLong(9, p.xtreamCredentialsVersion);
				statement.bindLong(10, p.epgSourcesDirty ? 1L : 0L);
				statement.bindLong(11, p.epgSourcesVersion);
			} break;
			case 11: {
				PlaylistSyncMappingEntity p = (PlaylistSyncMappingEntity) entity;
				// Mirrors kind 10 position for position; keep both in step when the mapping gains
				// a column.
				statement.bindLong(1, p.playlistId);
				statement.bindString(2, p.remotePlaylistUuid);
				statement.bindLong(3, p.userId);
				Long lastSyncedMillis = StringUtils.dateToMillis(p.lastSyncedAt);
				if ((lastSyncedMillis == null)) {
					statement.bindNull(4);
				} else {
					statement.bindLong(4, lastSyncedMillis);
				}
				statement.bindLong(5, p.lastRevision);
				statement.bindLong(6, p.serverUrlsDirty ? 1L : 0L);
				statement.bindLong(7, p.serverUrlsVersion);
				statement.bindLong(8, p.xtreamCredentialsDirty ? 1L : 0L);
				statement.bindLong(9, p.xtreamCredentialsVersion);
				statement.bindLong(10, p.epgSourcesDirty ? 1L : 0L);
				statement.bindLong(11, p.epgSourcesVersion);
			} break;
			case 12: {
				RecordingEntity p = (RecordingEntity) entity;
				// A recording id of 0 is turned into NULL by the query, so new recordings get a
				// generated id.
				statement.bindLong(1, p.id);
				statement.bindLong(2, p.userId);
				statement.bindLong(3, p.playlistId);
				statement.bindLong(4, p.channelId);
				if ((p.channelTvgId == null)) {
					statement.bindNull(5);
				} else {
					statement.bindString(5, p.channelTvgId);
				}
				statement.bindLong(6, p.groupId);
				statement.bindLong(7, p.isCustomGroupContext ? 1L : 0L);
				if ((p.channelName == null)) {
					statement.bindNull(8);
				} else {
					statement.bindString(8, p.channelName);
				}
				if ((p.channelLogoUrl == null)) {
					statement.bindNull(9);
				} else {
					statement.bindString(9, p.channelLogoUrl);
				}
				if ((p.title == null)) {
					statement.bindNull(10);
				} else {
					statement.bindString(10, p.title);
				}
				if ((p.description == null)) {
					statement.bindNull(11);
				} else {
					statement.bindString(11, p.description);
				}
				if ((p.note == null)) {
					statement.bindNull(12);
				} else {
					statement.bindString(12, p.note);
				}
				// Program times and the padded effective times are stored as separate columns;
				// bind does not derive one from the other, so the caller must compute the
				// effective values.
				statement.bindLong(13, p.programStartUtcMillis);
				statement.bindLong(14, p.programEndUtcMillis);
				statement.bindLong(15, p.startPaddingMinutes);
				statement.bindLong(16, p.endPaddingMinutes);
				statement.bindLong(17, p.effectiveStartUtcMillis);
				statement.bindLong(18, p.effectiveEndUtcMillis);
				statement.bindLong(19, p.epgProgramId);
				if ((p.sourceUrl == null)) {
					statement.bindNull(20);
				} else {
					statement.bindString(20, p.sourceUrl);
				}
				if ((p.programIconUrl == null)) {
					statement.bindNull(21);
				} else {
					statement.bindString(21, p.programIconUrl);
				}
				if ((p.playbackUri == null)) {
					statement.bindNull(22);
				} else {
					statement.bindString(22, p.playbackUri);
				}
				if ((p.outputPath == null)) {
					statement.bindNull(23);
				} else {
					statement.bindString(23, p.outputPath);
				}
				statement.bindLong(24, p.isHls ? 1L : 0L);
				if ((p.status == null)) {
					statement.bindNull(25);
				} else {
					statement.bindString(25, p.status);
				}
				statement.bindLong(26, p.createdAt);
				statement.bindLong(27, p.updatedAt);
				statement.bindLong(28, p.startedAt);
				statement.bindLong(29, p.completedAt);
				// Byte count is a plain long column; no conversion or null handling applies.
				statement.bindLong(30, p.bytesRecorded);
				if ((p.failureReason == null)) {
					statement.bindNull(31);
				} else {
					statement.bindString(31, p.failureReason);
				}
			} break;
			case 13: {
				ReminderEntity p = (ReminderEntity) entity;
				// Same id rule as recordings: 0 asks SQLite for a fresh reminder id through
				// nullif.
				statement.bindLong(1, p.id);
				statement.bindLong(2, p.userId);
				if ((p.contentType == null)) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, p.contentType);
				}
				if ((p.contentId == null)) {
					statement.bindNull(4);
				} else {
					statement.bindString(4, p.contentId);
				}
				statement.bindLong(5, p.playlistId);
				statement.bindLong(6, p.channelId);
				statement.bindLong(7, p.groupId);
				statement.bindLong(8, p.isCustomGroupContext ? 1L : 0L);
				if ((p.title == null)) {
					statement.bindNull(9);
				} else {
					statement.bindString(9, p.title);
				}
				statement.bindLong(10, p.programStartUtcMillis);
				statement.bindLong(11, p.programEndUtcMillis);
				if ((p.channelName == null)) {
					statement.bindNull(12);
				} else {
					statement.bindString(12, p.channelName);
				}
				if ((p.channelLogoUrl == null)) {
					statement.bindNull(13);
				} else {
					statement.bindString(13, p.channelLogoUrl);
				}
				// Unlike the other dates, scheduledAt goes through AppUtils.toEpochMillis; a null
				// result leaves scheduledAt NULL.
				Long scheduledMillis = AppUtils.toEpochMillis(p.scheduledAt);
				if ((scheduledMillis == null)) {
					statement.bindNull(14);
				} else {
					statement.bindLong(14, scheduledMillis);
				}
				statement.bindLong(15, p.isRecurring ? 1L : 0L);
				if ((p.note == null)) {
					statement.bindNull(16);
				} else {
					statement.bindString(16, p.note);
				}
				statement.bindLong(17, p.isActive ? 1L : 0L);
			} break;
			// Kinds 14 and 15 bind series favorites identically; 14 leaves an existing favorite as
			// is, 15 replaces it.
			case 14: {
				SerieFavoriteEntity p = (SerieFavoriteEntity) entity;
				statement.bindLong(1, p.userId);
				statement.bindLong(2, p.playlistId);
				statement.bindLong(3, p.serieId);
				Long addedMillis = StringUtils.dateToMillis(p.addedDate);
				if ((addedMillis == null)) {
					statement.bindNull(4);
				} else {
					statement.bindLong(4, addedMillis);
				}
				statement.bindLong(5, p.updatedAt);
				statement.bindLong(6, p.isDeleted ? 1L : 0L);
				statement.bindLong(7, p.dirty ? 1L : 0L);
			} break;
			case 15: {
				SerieFavoriteEntity p = (SerieFavoriteEntity) entity;
				statement.bindLong(1, p.userId);
				statement.bindLong(2, p.playlistId);
				statement.bindLong(3, p.serieId);
				Long addedMillis = StringUtils.dateToMillis(p.addedDate);
				if ((addedMillis == null)) {
					statement.bindNull(4);
				} else {
					statement.bindLong(4, addedMillis);
				}
				statement.bindLong(5, p.updatedAt);
				statement.bindLong(6, p.isDeleted ? 1L : 0L);
				statement.bindLong(7, p.dirty ? 1L : 0L);
			} break;
			case 16: {
				SerieProgressEntity p = (SerieProgressEntity) entity;
				// Plain INSERT, so saving progress for a row whose key already exists is left to
				// the table's default conflict handling.
				statement.bindLong(1, p.userId);
				statement.bindLong(2, p.playlistId);
				statement.bindLong(3, p.serieId);
				statement.bindLong(4, p.lastSeasonWatched);
				statement.bindLong(5, p.lastEpisodeWatched);
				statement.bindLong(6, p.isWatched ? 1L : 0L);
				// The last-watched date converts to milliseconds or NULL like the other
				// StringUtils dates.
				Long lastWatchedMillis = StringUtils.dateToMillis(p.lastWatchedDate);
				if ((lastWatchedMillis == null)) {
					statement.bindNull(7);
				} else {
					statement.bindLong(7, lastWatchedMillis);
				}
			} break;
			case 17: {
				SportsApiCacheEntity p = (SportsApiCacheEntity) entity;
				// Key and payload have no null checks, so a cache entry needs both; fetch and
				// expiry times are raw milliseconds.
				statement.bindString(1, p.cacheKey);
				statement.bindString(2, p.payloadJson);
				statement.bindLong(3, p.fetchedAtUtcMillis);
				statement.bindLong(4, p.expiresAtUtcMillis);
			} break;
			case 18: {
				SportsFollowEntity p = (SportsFollowEntity) entity;
				// An id of 0 becomes NULL through the query's nullif, creating a new follow.
				statement.bindLong(1, p.id);
				statement.bindLong(2, p.userId);
				// The five provider and name strings are required; the four fields after them are
				// optional and stored as NULL when absent.
				statement.bindString(3, p.provider);
				statement.bindString(4, p.providerType);
				statement.bindString(5, p.providerId);
				statement.bindString(6, p.sportKey);
				statement.bindString(7, p.displayName);
				if ((p.alternateNames == null)) {
					statement.bindNull(8);
				} else {
					statement.bindString(8, p.alternateNames);
				}
				if ((p.badgeUrl == null)) {
					statement.bindNull(9);
				} else {
					statement.bindString(9, p.badgeUrl);
				}
				if ((p.countryName == null)) {
					statement.bindNull(10);
				} else {
					statement.bindString(10, p.countryName);
				}
				if ((p.leagueName == null)) {
					statement.bindNull(11);
				} else {
					statement.bindString(11, p.leagueName);
				}
				statement.bindLong(12, p.createdAtUtcMillis);
				statement.bindLong(13, p.enabled ? 1L : 0L);
			} break;
			case 19: {
				StalkerConfigEntity p = (StalkerConfigEntity) entity;
				statement.bindLong(1, p.playlistId);
				// Portal URL and MAC address are required strings, while the login and device
				// fields below may be NULL.
				statement.bindString(2, p.portalUrl);
				statement.bindString(3, p.macAddress);
				if ((p.portalUsername == null)) {
					statement.bindNull(4);
				} else {
					statement.bindString(4, p.portalUsername);
				}
				if ((p.portalPassword == null)) {
					statement.bindNull(5);
				} else {
					statement.bindString(5, p.portalPassword);
				}
				if ((p.serialNumber == null)) {
					statement.bindNull(6);
				} else {
					statement.bindString(6, p.serialNumber);
				}
				if ((p.deviceId == null)) {
					statement.bindNull(7);
				} else {
					statement.bindString(7, p.deviceId);
				}
				// Stored as 1 or 0 independently of deviceId, which may itself be NULL.
				statement.bindLong(8, p.sendDeviceId ? 1L : 0L);
				if ((p.resolvedEndpoint == null)) {
					statement.bindNull(9);
				} else {
					statement.bindString(9, p.resolvedEndpoint);
				}
				// timezone is bound without a null check and must be set.
				statement.bindString(10, p.timezone);
				statement.bindLong(11, p.updatedAt);
			} break;
			case 20: {
				StalkerStreamRefEntity p = (StalkerStreamRefEntity) entity;
				statement.bindLong(1, p.playlistId);
				statement.bindString(2, p.contentType);
				statement.bindString(3, p.contentId);
				statement.bindString(4, p.providerId);
				statement.bindString(5, p.command);
				// The boxed number is read into a local once, so the null test and the unboxing
				// see the same value; null becomes NULL and any other value is stored through
				// intValue.
				Integer seriesNumber = p.seriesNumber;
				if ((seriesNumber == null)) {
					statement.bindNull(6);
				} else {
					statement.bindLong(6, seriesNumber.intValue());
				}
				Integer seasonNumber = p.seasonNumber;
				if ((seasonNumber == null)) {
					statement.bindNull(7);
				} else {
					statement.bindLong(7, seasonNumber.intValue());
				}
				Integer episodeNumber = p.episodeNumber;
				if ((episodeNumber == null)) {
					statement.bindNull(8);
				} else {
					statement.bindLong(8, episodeNumber.intValue());
				}
				statement.bindLong(9, p.updatedAt);
			} break;
			case 21: {
				TraktActionQueueEntity p = (TraktActionQueueEntity) entity;
				statement.bindLong(1, p.userId);
				// The dedupe key is required text; this table takes no nullif, so the caller
				// supplies every key value.
				statement.bindString(2, p.dedupeKey);
				statement.bindLong(3, p.playlistId);
				statement.bindString(4, p.actionType);
				statement.bindString(5, p.contentType);
				statement.bindString(6, p.payloadJson);
				statement.bindLong(7, p.explicitAction ? 1L : 0L);
				statement.bindLong(8, p.createdAt);
				// runAfterAt and retryCount are stored exactly as given; any retry or delay policy
				// lives outside this adapter.
				statement.bindLong(9, p.runAfterAt);
				statement.bindLong(10, p.retryCount);
				if ((p.lastError == null)) {
					statement.bindNull(11);
				} else {
					statement.bindString(11, p.lastError);
				}
			} break;
			case 22: {
				TraktLocalBindingEntity p = (TraktLocalBindingEntity) entity;
				statement.bindLong(1, p.userId);
				statement.bindString(2, p.contentType);
				statement.bindString(3, p.itemKey);
				// The four external ids are optional strings and each becomes NULL when missing;
				// status and source further down are required.
				if ((p.traktId == null)) {
					statement.bindNull(4);
				} else {
					statement.bindString(4, p.traktId);
				}
				if ((p.slug == null)) {
					statement.bindNull(5);
				} else {
					statement.bindString(5, p.slug);
				}
				if ((p.imdbId == null)) {
					statement.bindNull(6);
				} else {
					statement.bindString(6, p.imdbId);
				}
				if ((p.tmdbId == null)) {
					statement.bindNull(7);
				} else {
					statement.bindString(7, p.tmdbId);
				}
				statement.bindLong(8, p.playlistId);
				statement.bindLong(9, p.contentId);
				statement.bindString(10, p.status);
				statement.bindString(11, p.source);
				statement.bindLong(12, p.createdAt);
				statement.bindLong(13, p.updatedAt);
				// Soft deletion is a 1 or 0 flag, so a deleted binding still takes a row.
				statement.bindLong(14, p.isDeleted ? 1L : 0L);
			} break;
			case 23: {
				TraktSectionSnapshotEntity p = (TraktSectionSnapshotEntity) entity;
				statement.bindLong(1, p.userId);
				statement.bindString(2, p.contentType);
				statement.bindString(3, p.sectionKey);
				statement.bindString(4, p.itemKey);
				statement.bindLong(5, p.sortOrder);
				if ((p.traktId == null)) {
					statement.bindNull(6);
				} else {
					statement.bindString(6, p.traktId);
				}
				if ((p.slug == null)) {
					statement.bindNull(7);
				} else {
					statement.bindString(7, p.slug);
				}
				if ((p.imdbId == null)) {
					statement.bindNull(8);
				} else {
					statement.bindString(8, p.imdbId);
				}
				if ((p.tmdbId == null)) {
					statement.bindNull(9);
				} else {
					statement.bindString(9, p.tmdbId);
				}
				// Title is the only required text among the descriptive columns; overview and
				// release date may be NULL.
				statement.bindString(10, p.title);
				if ((p.overview == null)) {
					statement.bindNull(11);
				} else {
					statement.bindString(11, p.overview);
				}
				if ((p.releaseDate == null)) {
					statement.bindNull(12);
				} else {
					statement.bindString(12, p.releaseDate);
				}
				statement.bindLong(13, p.year);
				if ((p.posterUrl == null)) {
					statement.bindNull(14);
				} else {
					statement.bindString(14, p.posterUrl);
				}
				if ((p.backdropUrl == null)) {
					statement.bindNull(15);
				} else {
					statement.bindString(15, p.backdropUrl);
				}
				if ((p.titleLogoUrl == null)) {
					statement.bindNull(16);
				} else {
					statement.bindString(16, p.titleLogoUrl);
				}
				// Ratings are boxed so a missing value is stored as NULL rather than 0; trakt and
				// IMDb ratings bind as doubles, the Rotten rating as an integer.
				Double traktRating = p.traktRating;
				if ((traktRating == null)) {
					statement.bindNull(17);
				} else {
					statement.bindDouble(17, traktRating);
				}
				Double imdbRating = p.imdbRating;
				if ((imdbRating == null)) {
					statement.bindNull(18);
				} else {
					statement.bindDouble(18, imdbRating);
				}
				Integer rottenRating = p.rottenRating;
				if ((rottenRating == null)) {
					statement.bindNull(19);
				} else {
					statement.bindLong(19, rottenRating.intValue());
				}
				statement.bindLong(20, p.inWatchlist ? 1L : 0L);
				statement.bindLong(21, p.watched ? 1L : 0L);
				// Timestamps here are kept as strings, not converted to milliseconds, unlike the
				// Date-based fields elsewhere.
				if ((p.lastWatchedAt == null)) {
					statement.bindNull(22);
				} else {
					statement.bindString(22, p.lastWatchedAt);
				}
				statement.bindLong(23, p.nextSeasonNumber);
				statement.bindLong(24, p.nextEpisodeNumber);
				// Progress percent is a primitive double bound without a null branch, so it always
				// has a value.
				statement.bindDouble(25, p.playbackProgressPercent);
				if ((p.playbackPausedAt == null)) {
					statement.bindNull(26);
				} else {
					statement.bindString(26, p.playbackPausedAt);
				}
				statement.bindLong(27, p.playbackDurationMs);
				if ((p.watchedEpisodesJson == null)) {
					statement.bindNull(28);
				} else {
					statement.bindString(28, p.watchedEpisodesJson);
				}
				// The mapped flag and the two mapped ids are stored independently; bind does not
				// check that the ids agree with the flag.
				statement.bindLong(29, p.mappedLocally ? 1L : 0L);
				statement.bindLong(30, p.mappedPlaylistId);
				statement.bindLong(31, p.mappedContentId);
				statement.bindLong(32, p.cachedAt);
			} break;
			case 24: {
				UpdateReportRunEntity p = (UpdateReportRunEntity) entity;
				// A runId of 0 becomes NULL through nullif, so a new run gets a generated id that
				// later content and item rows can reference.
				statement.bindLong(1, p.runId);
				statement.bindLong(2, p.userId);
				statement.bindLong(3, p.playlistId);
				statement.bindString(4, p.playlistName);
				statement.bindString(5, p.mode);
				statement.bindLong(6, p.startedAt);
				statement.bindLong(7, p.finishedAt);
				statement.bindLong(8, p.publishedAt);
				statement.bindLong(9, p.visible ? 1L : 0L);
				statement.bindString(10, p.status);
				if ((p.statusReason == null)) {
					statement.bindNull(11);
				} else {
					statement.bindString(11, p.statusReason);
				}
				if ((p.logText == null)) {
					statement.bindNull(12);
				} else {
					statement.bindString(12, p.logText);
				}
			} break;
			case 25: {
				UpdateReportContentEntity p = (UpdateReportContentEntity) entity;
				// contentReportId 0 yields a generated id through the query; runId is stored as
				// given and links the row to its run.
				statement.bindLong(1, p.contentReportId);
				statement.bindLong(2, p.runId);
				statement.bindLong(3, p.userId);
				statement.bindLong(4, p.playlistId);
				statement.bindString(5, p.contentType);
				statement.bindString(6, p.status);
				if ((p.statusReason == null)) {
					statement.bindNull(7);
				} else {
					statement.bindString(7, p.statusReason);
				}
				// The five counts go in as plain longs; bind does not check that sample counts
				// stay within added or deleted counts.
				statement.bindLong(8, p.addedCount);
				statement.bindLong(9, p.deletedCount);
				statement.bindLong(10, p.updatedCount);
				statement.bindLong(11, p.addedSampleCount);
				statement.bindLong(12, p.deletedSampleCount);
				statement.bindLong(13, p.completedAt);
			} break;
			case 26: {
				UpdateReportItemEntity p = (UpdateReportItemEntity) entity;
				// itemId 0 asks SQLite for a new id; runId and contentReportId tie the item to its
				// run and content report.
				statement.bindLong(1, p.itemId);
				statement.bindLong(2, p.runId);
				statement.bindLong(3, p.contentReportId);
				statement.bindLong(4, p.userId);
				statement.bindLong(5, p.playlistId);
				statement.bindString(6, p.contentType);
				statement.bindString(7, p.action);
				statement.bindLong(8, p.contentId);
				statement.bindString(9, p.title);
				if ((p.imageUrl == null)) {
					statement.bindNull(10);
				} else {
					statement.bindString(10, p.imageUrl);
				}
				if ((p.secondaryText == null)) {
					statement.bindNull(11);
				} else {
					statement.bindString(11, p.secondaryText);
				}
				statement.bindLong(12, p.displayOrder);
				statement.bindLong(13, p.capturedAt);
			} break;
			case 27: {
				UserEntity p = (UserEntity) entity;
				// A userId of 0 becomes NULL through the query, creating a new user with a
				// generated id.
				statement.bindLong(1, p.userId);
				statement.bindLong(2, p.clonePending ? 1L : 0L);
				// Name and avatar are required strings, and both dates below are optional.
				statement.bindString(3, p.name);
				statement.bindString(4, p.avatar);
				Long createdMillis = StringUtils.dateToMillis(p.createdAt);
				if ((createdMillis == null)) {
					statement.bindNull(5);
				} else {
					statement.bindLong(5, createdMillis);
				}
				Long lastActiveMillis = StringUtils.dateToMillis(p.lastActiveAt);
				if ((lastActiveMillis == null)) {
					statement.bindNull(6);
				} else {
					statement.bindLong(6, lastActiveMillis);
				}
			} break;
			case 28: {
				WatchHistoryEntity p = (WatchHistoryEntity) entity;
				statement.bindLong(1, p.id);
				statement.bindLong(2, p.userId);
				statement.bindLong(3, p.playlistId);
				if ((p.contentType == null)) {
					statement.bindNull(4);
				} else {
					statement.bindString(4, p.contentType);
				}
				if ((p.contentId == null)) {
					statement.bindNull(5);
				} else {
					statement.bindString(5, p.contentId);
				}
				// watchedAt converts to milliseconds, or NULL when the conversion returns null.
				Long watchedMillis = StringUtils.dateToMillis(p.watchedAt);
				if ((watchedMillis == null)) {
					statement.bindNull(6);
				} else {
					statement.bindLong(6, watchedMillis);
				}
				// Durations are stored raw in whatever unit the entity holds; no conversion
				// happens here.
				statement.bindLong(7, p.durationWatched);
				statement.bindLong(8, p.totalDuration);
				statement.bindLong(9, p.isFinished ? 1L : 0L);
				statement.bindLong(10, p.updatedAt);
				statement.bindLong(11, p.isDeleted ? 1L : 0L);
				statement.bindLong(12, p.dirty ? 1L : 0L);
			} break;
			default: {
				// Reached for every kind outside 0 to 28, so the entity must be a SimklRecord; its
				// seven fields fill placeholders 1 to 7 in the order listed.
				SimklRecord p = (SimklRecord) entity;
				statement.bindLong(1, p.rowId);
				statement.bindLong(2, p.userId);
				statement.bindLong(3, p.syncedAt);
				statement.bindString(4, p.title);
				statement.bindString(5, p.externalId);
				statement.bindString(6, p.type);
				statement.bindString(7, p.payloadJson);
			} break;

		}
	}

	// Same table selection as the two-argument constructor; variant is not kept.
	public TableInsertAdapter(RoomDatabase database, int kind, boolean variant) {
		// Builds the same adapter as the two-argument constructor, with kind chosen the same way.
		super(database);

		// Only kind is stored, so both constructors yield identical queries and bindings for equal
		// kinds.
		this.kind = kind;
	}

	// Selects which table the query and the bound entity belong to.
	public final int kind;
}
