package app.epg3

import com.albevo.wave_iptv.EPGEntity

/**
 * Programs keyed by playlist and channel, plus the playlist ids whose lookup failed.
 */
data class CurrentProgramsBatchResult(
    val programs: Map<ChannelProgramKey, EPGEntity>,
    val failedPlaylistIds: Set<Long>
)
