package app.epg3

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.GlobalSearchActivity
import lookup.ChannelLookupResult
import stalker.CatalogRegistry
import java.io.Serializable
import java.util.ArrayList

/**
 * Forwards a global search lookup to its activity (kinds 0 and 1), or looks up
 * a channel for the EPG and posts the result back to the fragment.
 */
class ChannelLookupTask private constructor(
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

    /**
     * Always kind 2. The query text is stored in query and the title in extra.
     */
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

    /**
     * optionIndex becomes the kind. baseNextIndex is stored as requestId, results as query, and
     * section as extra.
     */
    constructor(
        activity: GlobalSearchActivity,
        channelId: Long,
        playlistId: Long,
        baseNextIndex: Long,
        results: ArrayList<*>,
        title: String?,
        section: HomeSection,
        position: Int,
        optionIndex: Int,
    ) : this(optionIndex, activity, channelId, position, playlistId, title, results, baseNextIndex, section)

    override fun run() {
        when (kind) {
            0 -> {
                val activity = target as GlobalSearchActivity
                val results = query as ArrayList<*>?
                val section = extra as HomeSection?
                activity.loadSectionResults(channelId, playlistId, requestId, results, name, section, position, true)
                return
            }
            // Kinds 0 and 1 differ only in the final flag passed to loadSectionResults.
            1 -> {
                val activity = target as GlobalSearchActivity
                val results = query as ArrayList<*>?
                val section = extra as HomeSection?
                activity.loadSectionResults(channelId, playlistId, requestId, results, name, section, position, false)
                return
            }
            else -> {
                val fragment = target as EpgFragment
                val channelId = channelId
                val playlistId = playlistId
                val queryText = query as String?
                val title = extra as String?
                val position = position
                val name = name
                // Any failure yields null, and the result is still posted, so the fragment always
                // gets an answer for requestId.
                val entity = try {
                    // Catalog playlists are read by position from the registry. Others try local
                    // id, then name, then a non-blank query, and the first non-null result wins.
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
                fragment.mainHandler.post(
                    ChannelLookupResult(requestId, fragment, title, entity),
                )
                return
            }
        }
    }

}
