/*
 * Holds one set of channel, EPG, position and playback arguments for EpgFragment.searchChannelEpg,
 * and either returns its events or reports whether more than one came back.
 */
package app.epg3

import app.playback.PlaybackParams
import com.albevo.wave_iptv.EpgFragment

private class ChannelListCoroutine(
    private val fragment: EpgFragment,
    private val channelId: Long,
    private val epgId: Long,
    private val channelPosition: Int,
    private val opts: PlaybackParams,
) {

    /**
     * Each call runs the whole search again, and no result is kept between this and loadEvents.
     */
    fun hasMultipleEvents(): Boolean {
        val events = EpgFragment.searchChannelEpg(
            fragment, channelId, epgId, channelPosition, opts
        )
        return events.size > 1
    }

    fun loadEvents() = EpgFragment.searchChannelEpg(
        fragment, channelId, epgId, channelPosition, opts
    )
}
