package app.epg3

import android.content.Context
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import kotlinx.coroutines.CoroutineScope
import org.threeten.bp.LocalDate

/**
 * The day schedule of the channels a programme search kept (EpgSearchHelper.searchEpg, run with
 * CoroutineLauncher.runBlocking): each channel's programmes of the date as the guide loads them
 * (EpgLoader2.fetchEpgMap of the channel's playlist, with the guide's day-start hour 6), as programme
 * entities (EpgLoader2.toEpgEntity: the stored programme's id, the channel's id as index), keyed by the
 * channel's id. A channel without programmes that day is left out.
 */
class EpgDayScheduleLoader(
    private val channels: List<ChaineTVEntity>,
    private val context: Context,
    private val date: LocalDate,
    private val token: CacheWriteToken?,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val schedule = LinkedHashMap<Long, List<EPGEntity>>()
        // ChaineTVEntity.sourceId is the channel's playlist (see EpgLoader2.toChannelItem).
        for ((playlistId, playlistChannels) in channels.groupBy { it.sourceId }) {
            val programmes = EpgLoader2.fetchEpgMap(context, playlistId, -1L, playlistChannels, date, 6, token)
            for (channel in playlistChannels) {
                val entries = EpgLoader2.findValidEntries(programmes, channel) ?: continue
                schedule[channel.id.toLong()] =
                    EpgLoader2.filterAndSortEntries(entries).map { EpgLoader2.toEpgEntity(it, channel, playlistId) }
            }
        }
        return schedule
    }
}
