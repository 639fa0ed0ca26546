// Kinds of ChannelLookupTask that nothing in this tree builds (kind 2, the EpgFragment channel lookup: its only constructor is called nowhere); set apart as they are, out of the build.
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import lookup.ChannelLookupResult
import stalker.CatalogRegistry
import java.io.Serializable
import java.util.ArrayList

/**
 * kind chooses the work in run, but the when has only an else branch, so every kind runs the
 * EpgFragment channel lookup; the secondary constructor uses kind 2, passing the query text as
 * query and the title as extra.
 */
class ChannelLookupTaskUnbuiltKinds(
    val kind: Int,
    val target: Any,
    val channelId: Long,
    val position: Int,
    val playlistId: Long,
    val name: String?,
    val query: Serializable?,
    val requestId: Long,
    val extra: Any?,
) : Runnable {

    constructor(
        fragment: EpgFragment,
        channelId: Long,
        position: Int,
        playlistId: Long,
        name: String?,
        query: String?,
        requestId: Long,
        title: String?,
    ) : this(2, fragment, channelId, position, playlistId, name, query, requestId, title)

    override fun run() {
        when (kind) {
            else -> {
                val fragment = target as EpgFragment
                val channelId = channelId
                val playlistId = playlistId
                val queryText = query as String?
                val title = extra as String?
                val position = position
                val name = name
                val entity = try {
                    // Catalog playlists resolve by position in the catalog; others try the
                    // local-id lookup, then the name, then a non-blank query, and the first
                    // non-null result wins.
                    if (fragment.isCatalogPlaylist(channelId)) {
                        CatalogRegistry.getOrCreate(fragment.requireContext(), channelId).channelAt(position)
                    } else {
                        val db = fragment.database
                        db.channelDao().findByLocalId(position, playlistId, channelId)
                            ?: name?.let { db.channelDao().findByName(playlistId, channelId, it) }
                            ?: queryText?.takeIf { it.isNotBlank() }
                                ?.let { db.channelDao().findByQuery(playlistId, channelId, it) }
                    }
                } catch (_: Throwable) {
                    null
                }
                // The result is posted to the main handler even when entity is null, carrying
                // requestId and title so the receiver can tie it to its request.
                fragment.mainHandler.post(
                    ChannelLookupResult(requestId, fragment, title, entity),
                )
                return
            }
        }
    }
}
