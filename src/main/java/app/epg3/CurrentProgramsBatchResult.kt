package app.epg3

import com.albevo.wave_iptv.EPGEntity

/**
 * Programs keyed by playlist and channel, plus the playlist ids whose lookup failed.
 */
data class CurrentProgramsBatchResult(
    @JvmField val programs: Map<ChannelProgramKey, EPGEntity>,
    @JvmField val failedPlaylistIds: Set<Long>
)
