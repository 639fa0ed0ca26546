/*
 * Static helpers for cloud sync. They decide from an Intent whether a playlist should be pulled,
 * and read per-user-and-playlist versions from two concurrent maps keyed by makeKey. They also
 * turn id lists into ordered, deduplicated sets and arrays.
 */
package app.sync3;

import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public abstract class CloudSyncUtils
{
	public static final AtomicLong sequence = new AtomicLong(0L);
	public static final ConcurrentHashMap userVersions = new ConcurrentHashMap();
	public static final ConcurrentHashMap playlistVersions = new ConcurrentHashMap();
	
	public static boolean shouldPullPlaylist(Intent intent, long userId, long playlistId)
	{
		// Without the playlist-ids extra, every playlist is pulled. With it, the user id must
		// match, with a missing user extra defaulting to the caller's id, and the playlist id must
		// be positive and present in the array.
		if(intent.hasExtra("cloud_pull_playlist_ids"))
		{
			final long pullUserId = intent.getLongExtra("cloud_pull_user_id", userId);
			if(pullUserId != userId)
			{
				return false;
			}
			final long[] playlistIds = intent.getLongArrayExtra("cloud_pull_playlist_ids");
			if(playlistIds == null || playlistId <= 0L)
			{
				return false;
			}
			final int length = playlistIds.length;
			for(int i = 0; i < length; i++)
			{
				if(playlistIds[i] == playlistId)
				{
					return true;
				}
			}
			return false;
		}
		return true;
	}
	
	public static long getUserVersion(long userId, long playlistId)
	{
		final Long version = (Long) userVersions.get(makeKey(userId, playlistId));
		// A key that was never stored reads as version 0.
		return version != null ? version.longValue() : 0L;
	}
	
	public static long getPlaylistVersion(long userId, long playlistId)
	{
		final Long version = (Long) playlistVersions.get(makeKey(userId, playlistId));
		return version != null ? version.longValue() : 0L;
	}
	
	public static String makeKey(long userId, long playlistId)
	{
		// User 7 with playlist 42 gives the key "7:42".
		return Long.valueOf(userId) + ":" + Long.valueOf(playlistId);
	}
	
	public static LinkedHashSet toUniqueIdSet(ArrayList ids)
	{
		final LinkedHashSet deduped = new LinkedHashSet();
		for(final Object element : ids)
		{
			final Long id = (Long) element;
			// Null and non-positive ids are dropped, and first-seen order is kept, so [5, 0, 3, 5]
			// becomes {5, 3}.
			if(id != null && id > 0L)
			{
				deduped.add(id);
			}
		}
		return deduped;
	}
	
	public static long[] toLongArray(LinkedHashSet ids)
	{
		// Elements are unboxed, so the set must hold non-null Longs, which toUniqueIdSet
		// guarantees.
		final long[] values = new long[ids.size()];
		int index = 0;
		for(final Object element : ids)
		{
			values[index] = (Long) element;
			index++;
		}
		return values;
	}
}
