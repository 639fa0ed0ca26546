/*
 * Runs one EPG load per provider, in the order each provider first appears in the input, and
 * merges every result into one insertion-ordered map.
 */
package app.epg3

import android.content.Context
import app.sports.EpgCoroutine
import com.albevo.wave_iptv.ChaineTVEntity
import org.threeten.bp.LocalDate

/**
 * Drops duplicate channels, groups the rest by provider and loads EPG data for each group.
 */
internal suspend fun loadChannelGroups(
    channels: List<ChaineTVEntity>,
    context: Context,
    date: LocalDate,
): LinkedHashMap<ChannelProgramKey, ProgramData> {
    // The first channel wins for each source and ID pair; id 5 under sources 1 and 2 is kept
    // twice.
    val unique = channels.distinctBy { ChannelProgramKey(it.sourceId, it.id) }
    val byProvider = unique.groupBy { it.sourceId }
    val accumulated = LinkedHashMap<ChannelProgramKey, ProgramData>()
    for ((providerId, providerChannels) in byProvider) {
        val loaded = ChannelEpgRepository.withOneRetry(
            providerId,
            EpgCoroutine(3, providerId, context, providerChannels, date, null),
        )
        accumulated.putAll(loaded)
    }
    return accumulated
}
