package app.epg3

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import errors.EmptyResultException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate

/**
 * One channel load of the guide (EpgFragment.loadChannels, loadFavoriteChannels, loadGroupChannels): the
 * channels the query reads, as guide rows (ChannelEpgRepository.toChannelItem), with their programmes of the date from
 * the stored guide (ChannelEpgRepository.fetchEpgMap, keyed by the rows' channel keys), handed to the guide on the main
 * thread, which shows them while this load is its newest (token).
 */
class GuideChannelsLoad(
    private val fragment: EpgFragment,
    private val playlistId: Long,
    private val sourceId: Long,
    private val date: LocalDate,
    private val token: Long,
    private val query: () -> List<ChaineTVEntity>,
) {
    suspend fun load() {
        val context = fragment.requireContext().applicationContext
        val channels = withContext(Dispatchers.IO) { query() }
        val rows = withContext(Dispatchers.IO) { channels.map { ChannelEpgRepository.toChannelItem(context, it) } }
        // A refresh of the stored guide running meanwhile (EpgCache.fetchAndCache) cancels the fetch, which then
        // ends with nothing (EmptyResultException): it is fetched again while this load is the guide's newest.
        var programmes: Map<String, List<ProgramGuideSchedule>>? = null
        while (programmes == null) {
            programmes = try {
                ChannelEpgRepository.fetchEpgMap(context, playlistId, sourceId, channels, date, 6, null)
            } catch (e: EmptyResultException) {
                if (token != fragment.channelLoadToken) return
                delay(100)
                null
            }
        }
        withContext(Dispatchers.Main) { fragment.showChannels(token, rows, programmes, date) }
    }
}
