package app.epg3

import com.albevo.wave_iptv.GlobalSearchActivity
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
                activity.loadSectionPage(channelId, playlistId, requestId, results, name, section, position, true)
                return
            }
            // Kinds 0 and 1 differ only in the final flag passed to loadSectionPage.
            1 -> {
                val activity = target as GlobalSearchActivity
                val results = query as ArrayList<*>?
                val section = extra as HomeSection?
                activity.loadSectionPage(channelId, playlistId, requestId, results, name, section, position, false)
                return
            }
            else -> Unit // kinds nothing builds (kind 2: ChannelLookupTaskUnbuiltKinds)
        }
    }

}
