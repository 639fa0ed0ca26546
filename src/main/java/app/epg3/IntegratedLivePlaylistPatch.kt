/*
 * Carries one playlist's id, title and groups, per-key counts in insertion order, and its expanded
 * state.
 */
package app.epg3

import com.albevo.wave_iptv.entity.GroupEntity

data class IntegratedLivePlaylistPatch(
    val playlistId: Long,
    val playlistTitle: String,
    val groups: List<GroupEntity>,
    val counts: LinkedHashMap<String, Int>,
    val expanded: Boolean
)
