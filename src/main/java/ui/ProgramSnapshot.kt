package ui

import com.albevo.wave_iptv.EPGEntity
import epg.ChannelKey

/** Programs loaded for a set of channels, by channel key, and the playlists whose rows are not updated. */
class ProgramSnapshot(
    @JvmField val programs: Map<ChannelKey, EPGEntity?>,
    @JvmField val excludedPlaylistIds: Set<Long>,
)
