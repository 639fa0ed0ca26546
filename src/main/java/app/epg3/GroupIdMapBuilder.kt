/*
 * Collects the playlist ids related to a group and maps each one to its EpgCache usage snapshot.
 * The primary id comes first, then either the given ids or, when those are null, the playlists the
 * database links to the group; -1 is skipped everywhere.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

internal class GroupIdMapBuilder(
    private val primaryId: Long,
    private val includeRelated: Boolean,
    private val groupId: Long,
    private val groupIds: Collection<Number>?,
    private val fragment: EpgFragment,
) {
    suspend fun CoroutineScope.build(): Map<Long, List<Programme>?> {
        // LinkedHashSet drops duplicates and keeps insertion order, so the map lists the primary
        // id first.
        val related = LinkedHashSet<Long>()
        if (primaryId != -1L) related.add(primaryId)
        if (includeRelated && groupId != -1L) {
            if (groupIds != null) {
                groupIds.forEach { id ->
                    val value = id.toLong()
                    if (value != -1L) related.add(value)
                }
            } else {
                // A failed database call becomes an empty list, which leaves only the primary id.
                val links = runCatching {
                    fragment.database.playlistDao().getPlaylistsForGroup(groupId)
                }.getOrNull().orEmpty()
                links.forEach { link ->
                    if (link.playlistId != -1L) related.add(link.playlistId)
                }
            }
        }
        val caches = related.associateWith { id ->
            EpgCache.getUsageSnapshot(id)
        }
        return caches
    }
}
