/*
 * Refreshes one channel's EPG for the fragment by running two loads on the IO dispatcher in
 * sequence and then checking the result against the fragment's current selection. First
 * ChannelRangeLoader produces the group, then GroupChannelsLoadTask uses that group to produce the
 * channel entities. Only after both loads finish does the code resume in the caller's context and
 * compare the selection.
 */
package app.epg3

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import app.playback.PlaybackParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the EPG entries of a channel and hands them to the fragment
 * if the fragment still shows the same selection.
 */
internal class EpgChannelRefresh(
    private val fragment: EpgFragment,
    private val params: PlaybackParams,
    private val tvgId: String,
    private val timeWindowStart: Long,
    private val timeWindowEnd: Long,
    private val providerStart: Long,
    private val providerEnd: Long,
    private val groupId: Int,
    private val groupName: String
) {

    suspend fun refresh() {
        // The group result feeds the second load, so the two withContext blocks must stay in this
        // order.
        val groupEntity: GroupEntity? = withContext(Dispatchers.IO) {
            ChannelRangeLoader(
                fragment,
                timeWindowEnd,
                providerEnd
            )
        }

        val epgEntities: List<ChaineTVEntity> =
            withContext(Dispatchers.IO) {
                GroupChannelsLoadTask(
                    fragment,
                    timeWindowStart,
                    timeWindowEnd,
                    providerEnd,
                    groupEntity
                )
            }

        // The selection is compared after both loads, so if the user moved to another channel
        // meanwhile, the results are dropped and the fragment is left untouched.
        if (!fragment.isSameSelection(params, tvgId)) return

        // The entries are only passed on when they contain the requested channel
        val resolvedEntities = epgEntities.takeIf { entities ->
            entities.any { epg ->
                epg.id == groupId && epg.providerStart == providerStart
            }
        }

        // This call is reached whenever the selection still matches; it receives null when no
        // loaded entity matches both groupId and providerStart.
        fragment.showChannelEpg(
            params,
            timeWindowStart,
            timeWindowEnd,
            providerStart,
            providerEnd,
            groupId,
            groupName,
            resolvedEntities
        )
    }
}
