/*
 * Loads guide entries for a list of channels on one date. Channels are grouped by the playlist
 * they came from, and the fragment loads each group in the order set by EpgSortComparator. Before
 * any loading, a cache usage token is pinned for each playlist, and the run aborts with
 * CancellationException if a token is missing, belongs to another playlist or is invalid; validity
 * is checked again at the end. After each group the results are merged and, while channels remain
 * unfilled, published on the main thread. The first server failure is thrown only after every
 * group has been tried; otherwise cached entries are merged in last.
 */
package app.epg3

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import app.epg2.EpgSortComparator
import nortador.Monitor
import app.core.EpgTimezone
import org.threeten.bp.LocalDate

private const val TAG = "EpgDataLoader"

/**
 * Loads EPG data playlist by playlist, calls the UI callback after each playlist and finally merges cached entries.
 */
internal suspend fun CoroutineScope.loadEpgData(
    channels: List<SimpleChannel>,
    context: Context,
    epgFragment: EpgFragment,
    currentPlaylistSnapshot: Long,
    fragmentSnapshotForRequest: Long,
    date: LocalDate,
    hours: Int,
    onUiUpdate: (() -> Unit)?,
    prefetchedUsageByPlaylist: Map<Long, CacheWriteToken>?,
): Map<Long, ChannelEpg> {
    // Empty input returns before the monitor mark, so no load is recorded as started.
    if (channels.isEmpty()) return emptyMap()
    Monitor.markCurrent("epg.data.load_started")
    val loadStartedAt = android.os.SystemClock.elapsedRealtime()
    // The offset is read once, so every playlist load and the final cache lookup use the same
    // value.
    val offset = EpgTimezone.getEffectiveOffsetHours(context)
    val result = LinkedHashMap<Long, ChannelEpg>()

    // Group channels by their sourcePlaylistId so each id is requested only to matching playlist;
    // fallback to the fragment snapshot when sourcePlaylistId is not stored (-1).
    val channelIdsByRequestedSnapshot = channels.groupBy { channel ->
        channel.sourcePlaylistId.takeIf { id -> id != -1L } ?: fragmentSnapshotForRequest
    }
    // A -1 key arises only when a channel has no stored playlist and the fragment snapshot is also
    // -1. For example, channels with playlists 5 and -1 and a fragment snapshot of 7 give groups 5
    // and 7, with no -1 group.
    val channelsByPlaylist = channelIdsByRequestedSnapshot.filterKeys { it != -1L }
    val requestedSnapshots = channelsByPlaylist.keys
    // The map is sized for at least 16 entries, even for one or two playlists.
    val usageByPlaylist = LinkedHashMap<Long, CacheWriteToken>(requestedSnapshots.size.coerceAtLeast(16))
    requestedSnapshots.forEach { playlistId ->
        // A prefetched map has to cover every requested playlist
        val usage = if (prefetchedUsageByPlaylist != null) {
            // With a prefetched map, a playlist it lacks cancels the whole load instead of falling
            // back to the cache.
            prefetchedUsageByPlaylist[playlistId] ?: throw CancellationException()
        } else {
            EpgCache.getUsageSnapshot(playlistId)
        }
        // A token for another playlist, or one the cache no longer accepts, cancels the load
        // before any request is made.
        if (usage.playlistId != playlistId || !EpgCache.isSnapshotValid(usage)) {
            throw CancellationException()
        }
        usageByPlaylist[playlistId] = usage
    }
    // DIAGNOSTIC LOG: Track EPG data load start
    Log.d(
        TAG,
        "\u2139\uFE0F [EpgData] Guide load started - channelsCount=${channels.size}, channelIdsByRequestedSnapshot=${channelsByPlaylist.size}, requestedDate=$date, currentPlaylistSnapshot=$currentPlaylistSnapshot, fragmentSnapshotForRequest=$fragmentSnapshotForRequest"
    )
    
    // This is reached only when every channel fell into the -1 group. It returns without
    // consulting the cache merge below.
    if (channelsByPlaylist.isEmpty()) {
        Log.d(
            TAG,
            "\u2139\uFE0F [EpgData] No channel groups after snapshot mapping, skipping load - channelsCount=${channels.size}, elapsedMs=${android.os.SystemClock.elapsedRealtime() - loadStartedAt}"
        )
        return emptyMap()
    }

    val sortedPlaylistGroups = channelsByPlaylist.entries
        .sortedWith(EpgSortComparator(epgFragment, 11))

    var lastServerError: Exception? = null
    // Time spent in UI updates across playlists
    var uiUpdateMs = 0L
    for ((playlistId, playlistChannels) in sortedPlaylistGroups) {
        if (playlistChannels.isEmpty()) continue
        val playlistStartedAt = android.os.SystemClock.elapsedRealtime()

        val partial = try {
            // getValue cannot fail here, because every group key was validated and stored above.
            val usage = usageByPlaylist.getValue(playlistId)
            // Only the group of the current playlist, while it is active, gets the partial callback.
            val isSelectedChannelGroup = playlistId == currentPlaylistSnapshot &&
                currentPlaylistSnapshot in epgFragment.activePlaylistIds
            // Other groups get a null callback, so only the selected group can report progress
            // from inside its own load.
            val playlistCallback = if (isSelectedChannelGroup && onUiUpdate != null) {
                EpgMapCallback(
                    this,
                    epgFragment,
                    onUiUpdate,
                    date,
                    currentPlaylistSnapshot,
                    fragmentSnapshotForRequest,
                    usageByPlaylist,
                    channels
                )
            } else {
                null
            }
            epgFragment.loadPlaylistEpg(
                playlistId,
                currentPlaylistSnapshot,
                date,
                playlistChannels,
                offset,
                hours,
                usage,
                playlistCallback
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that it is never recorded as a server error.
            throw e
        } catch (e: Exception) {
            // Keep the first failure and continue with the remaining playlists
            if (lastServerError == null) lastServerError = e
            // A failed group adds nothing to the result, and no partial update is published for
            // it.
            continue
        }
        val playlistFinishedAt = android.os.SystemClock.elapsedRealtime()
        result.putAll(partial)
        // The publish step is skipped once the result holds as many entries as channels requested.
        // For example, with 10 channels and 10 entries, the returned map serves as the final
        // update.
        if (onUiUpdate != null && result.size < channels.size) {
            withContext(Dispatchers.Main) {
                publishPartialEpg(
                    epgFragment,
                    onUiUpdate,
                    date,
                    currentPlaylistSnapshot,
                    fragmentSnapshotForRequest,
                    usageByPlaylist,
                    channels,
                    result
                )
            }
        }
        // This total includes time spent in the main-thread publish, and adds about nothing when
        // the publish is skipped.
        uiUpdateMs += android.os.SystemClock.elapsedRealtime() - playlistFinishedAt
        Log.d(
            TAG,
            "\u2139\uFE0F [EpgData] Playlist loaded - playlistId=$playlistId, channels=${playlistChannels.size}, loaded=${partial.size}, ${EpgFragment.describeEpgMap(partial)}, elapsedMs=${android.os.SystemClock.elapsedRealtime() - playlistStartedAt}, uiUpdateMs=$uiUpdateMs"
        )
    }

    // Throwing here discards every group that did load, and the cache merge is not reached.
    lastServerError?.let { throw it }

    // Merge cached entries for all requested channels
    result.putAll(EpgCacheStore.getCachedEntries(channels.map { it.channelId }, date, offset, hours))
    val missing = channels.size - result.size
    // Print load statistics
    Log.d(
        TAG,
        "\u2139\uFE0F [EpgData] loadEpgData - totalRequested=${channels.size}, playlists=${channelsByPlaylist.size}, result=${result.size}, missing=$missing, requestedDate=$date, ${EpgFragment.describeEpgMap(result)}, elapsedMs=${android.os.SystemClock.elapsedRealtime() - loadStartedAt}"
    )
    // If the cache invalidated any pinned token during the load, the assembled result is dropped
    // as a cancellation.
    if (!usageByPlaylist.values.all(EpgCache::isSnapshotValid)) throw CancellationException()
    Monitor.markCurrent("epg.data.load_completed")
    return result
}
