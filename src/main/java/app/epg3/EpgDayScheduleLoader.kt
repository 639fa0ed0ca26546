package app.epg3

import android.content.Context
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import kotlinx.coroutines.CoroutineScope
import org.threeten.bp.LocalDate

/**
 * The day schedule of the channels a programme search kept (EpgSearchHelper.searchEpg, run with
 * CoroutineLauncher.runBlocking): each channel's programmes of the date as the guide loads them
 * (ChannelEpgRepository.fetchEpgMap of the channel's playlist, with the guide's day-start hour 6), as programme
 * entities (ChannelEpgRepository.toEpgEntity: the stored programme's id, the channel's id as index), keyed by the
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
        // ChaineTVEntity.sourceId is the channel's playlist (see ChannelEpgRepository.toChannelItem).
        for ((playlistId, playlistChannels) in channels.groupBy { it.sourceId }) {
            val programmes = ChannelEpgRepository.fetchEpgMap(context, playlistId, -1L, playlistChannels, date, 6, token)
            for (channel in playlistChannels) {
                val entries = ChannelEpgRepository.findValidEntries(programmes, channel) ?: continue
                schedule[channel.id.toLong()] =
                    ChannelEpgRepository.filterAndSortEntries(entries).map { ChannelEpgRepository.toEpgEntity(it, channel, playlistId) }
            }
        }
        return schedule
    }
}
