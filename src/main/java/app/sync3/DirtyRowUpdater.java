/*
 * Runnable that clears the dirty flag on local rows after a sync upload, for playlists whose
 * localPlaylistId is in ids. The constructor chosen sets kind. The one taking userId before
 * database builds kind 0, which walks each playlist's favorites. The other builds kind 1, which
 * walks its pending watch-progress changes. Each row gets one UPDATE on the writable database,
 * guarded by the uploaded values so that a row changed since the upload stays dirty.
 */
package app.sync3;

import com.albevo.wave_iptv.AppDatabase;

import java.util.ArrayList;

public final class DirtyRowUpdater implements Runnable
{
	public final int kind;
	public final ItemList result;
	public final ArrayList ids;
	public final boolean includeWatchHistory;
	public final long userId;
	public final AppDatabase database;
	
	public DirtyRowUpdater(ItemList result, ArrayList ids, boolean includeWatchHistory, long userId, AppDatabase database)
	{
		kind = 0;
		this.result = result;
		this.ids = ids;
		this.includeWatchHistory = includeWatchHistory;
		this.userId = userId;
		this.database = database;
	}
	
	public DirtyRowUpdater(ItemList result, ArrayList ids, boolean includeWatchHistory, AppDatabase database, long userId)
	{
		kind = 1;
		this.result = result;
		this.ids = ids;
		this.includeWatchHistory = includeWatchHistory;
		this.database = database;
		this.userId = userId;
	}
	
	@Override
	public void run()
	{
		final ItemList safeResult;
		
		switch(kind)
		{
			
			case 0:
				
				
				safeResult = result;
				final ArrayList safeUploadedIds = ids;
				
				final boolean shouldIncludeWatchHistory = includeWatchHistory;
				
				final long userId = this.userId;
				for(final Object playlistObject : safeResult.playlists)
				{
					final PlaylistDraft playlist = (PlaylistDraft) playlistObject;
					// Only playlists whose localPlaylistId is in ids are touched. That same value is
					// bound as playlistId.
					if(!safeUploadedIds.contains((playlist.localPlaylistId)))
					{
						
						continue;
					}
					
					boolean includeRecord;
					
					for(final Object recordObject : playlist.favorites)
					{
						final SyncState record = (SyncState) recordObject;
						if(record.dirty)
						{
							// TV favorites are always cleared. Other types are cleared only when
							// includeWatchHistory is set, and then only movie and series; any
							// other type is skipped. Example: a dirty movie record with
							// includeWatchHistory false is skipped.
							includeRecord = "tv".equals(record.contentType);
							if(!includeRecord)
							{
								if(!shouldIncludeWatchHistory)
								{
									continue;
								}
							}
							
							String table = null;
							String entityField = null;
							if(includeRecord)
							{
								table = "chaine_favorites";
								entityField = "chaineId";
							}
							else if("movie".equals(record.contentType))
							{
								table = "movie_favorites";
								entityField = "movieId";
							}
							else if("series".equals(record.contentType))
							{
								table = "serie_favorites";
								entityField = "serieId";
							}
							else
							{
								
								continue;
							}
							
							// Clears the dirty flag only if the row still matches the uploaded state.
							String recordSql = androidx.media3.exoplayer.analytics.ConcatAndHash.concat("UPDATE ", table, " SET dirty = 0 WHERE userId = ? AND playlistId = ? AND ", entityField, " = ? AND dirty = 1 AND updatedAt = ? AND isDeleted = ? AND COALESCE(addedDate, 0) = ?");
							
							Object[] recordBindArgs;
							
							if(includeRecord)
							{
								
								// IS rather than = lets a null displayOrder match a null bind
								// value.
								recordSql = recordSql + " AND displayOrder IS ?";
								recordBindArgs = new Object[]{
										userId,
										playlist.localPlaylistId,
										record.contentId,
										record.updatedAt,
										(record.isDeleted ? 1 : 0),
										record.addedAt,
										record.displayOrder
								};
							}
							else
							{
								recordBindArgs = new Object[]{
										userId,
										playlist.localPlaylistId,
										record.contentId,
										record.updatedAt,
										(record.isDeleted ? 1 : 0),
										record.addedAt
								};
							}
							
							// Each statement runs on its own; no transaction is opened here.
							database.getOpenHelper().getWritableDatabase().execSQL(recordSql, recordBindArgs);
						}
					}
				}
				
				
				break;
			
			default:
				final ItemList result = this.result;
				final long userId_bindArg = this.userId;
				
				for(final Object playlistObject : result.playlists)
				{
					final PlaylistDraft playlist = (PlaylistDraft) playlistObject;
					if(!ids.contains(playlist.localPlaylistId))
					{
						continue;
					}
					
					for(final Object changeObject : playlist.pendingChanges)
					{
						final PlaylistSyncInfo pl = (PlaylistSyncInfo) changeObject;
						// A change is cleared when it is enabled, or any change when
						// includeWatchHistory is set.
						if(pl.enabled || includeWatchHistory)
						{
							// pl.title names the table and pl.uuid names the id column.
							// watch_history rows are compared on durationWatched, totalDuration,
							// isFinished and watchedAt; other tables on progress, duration,
							// isWatched and lastWatchedDate.
							final boolean isProgress = "watch_history".equals(pl.title);
							// COALESCE(..., 0) makes a null stored date match a bind value of 0.
							final String sql = "UPDATE " + pl.title + " SET dirty = 0 WHERE userId = ? AND playlistId = ? AND " + pl.uuid + " = ? AND dirty = 1 AND updatedAt = ? AND isDeleted = ? AND " + (isProgress ? "durationWatched" : "progress") + " = ? AND " + (isProgress ? "totalDuration" : "duration") + " = ? AND " + (isProgress ? "isFinished" : "isWatched") + " = ? AND COALESCE(" + (isProgress ? "watchedAt" : "lastWatchedDate") + ", 0) = ?";
							// Bind order follows the placeholders: user, then playlist, then
							// payload as the id, then createdAt as updatedAt and the deleted flag.
							// After those come startTime and endTime as the two durations, active
							// as the finished or watched flag, and updatedAt as the date.
							database.getOpenHelper().getWritableDatabase().execSQL(sql, new Object[]{
									userId_bindArg,
									playlist.localPlaylistId,
									pl.payload,
									pl.createdAt,
									(pl.deleted ? 1 : 0),
									pl.startTime,
									pl.endTime,
									(pl.active ? 1 : 0),
									pl.updatedAt
							});
						}
					}
				}
				
				
				break;
		}
	}
}
