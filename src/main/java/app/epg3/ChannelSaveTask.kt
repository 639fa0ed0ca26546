package app.epg3

import app.core.AppInitializer
import com.albevo.wave_iptv.EPGEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import org.threeten.bp.LocalDate

/**
 * The Stalker catalogue pass's programmes: the portal's rows for a group's channels (keyed by each
 * channel's tvg id, or its id as text when that is blank) laid out as the batch loader lays out its
 * own, over the day of [group] up to [max_epg_channels_per_batch] hours into the next, with the
 * [epgJobId] minutes of offset. Returns the programmes keyed by channel key.
 */
internal class ChannelSaveTask(
    private val channels: List<SimpleChannel>,
    private val mappedChannels: List<EPGEntity>,
    private val group: LocalDate,
    private val max_epg_channels_per_batch: Int,
    private val batchLoader: EPGBatchLoader,
    private val epgJobId: Int,
) {
    fun invoke(scope: CoroutineScope): Map<String, List<ProgramGuideSchedule>> {
        if (channels.isEmpty() || mappedChannels.isEmpty()) return emptyMap()
        val zone = AppInitializer.getBackend(null)
        val windowStart = group.atStartOfDay(zone).toInstant()
        val windowEnd = group.plusDays(1L).atStartOfDay(zone).plusHours(max_epg_channels_per_batch.toLong()).toInstant()
        // Each channel answers to the key its rows carry.
        val keys = HashMap<Int, String>()
        for (channel in channels) {
            val id = EPGBatchLoader.resolveChannelId(channel) ?: continue
            keys[id] = channel.tvgId.trim().ifEmpty { id.toString() }
        }
        val policy = EpgSourceSelectionPolicy(emptyMap(), emptyMap(), emptyMap(), false, keys)
        return EPGBatchLoader.buildChannelPrograms(
            batchLoader, mappedChannels, channels, zone, windowStart, windowEnd, epgJobId, policy,
        ) { scope.isActive }
    }
}
