/*
 * Gathers what the integrated navigator panel shows at once: playlists, groups, channels and
 * programs, each with a selected position, plus the parental filter and per-group visibility
 * overrides keyed by string.
 */
package app.epg3

import app.groups.ParentalFilter
import com.albevo.wave_iptv.entity.GroupEntity

internal data class IntegratedNavigatorPanelData(
        val scope: IntegratedNavigatorPanelScope,
        val parentalPolicy: ParentalFilter,
        val playlists: List<com.albevo.wave_iptv.entity.PlaylistEntity>,
        val selectedPlaylistPosition: Int,
        val groupVisibilityOverrides: Map<String, Boolean>,
        val groups: List<GroupEntity>,
        val selectedGroup: GroupEntity?,
        val selectedGroupPosition: Int,
        @JvmField val channels: List<com.albevo.wave_iptv.ChaineTVEntity>,
        val selectedChannelPosition: Int,
        @JvmField val programs: List<com.albevo.wave_iptv.EPGEntity>,
        val selectedProgramPosition: Int,
)
