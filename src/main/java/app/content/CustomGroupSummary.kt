/*
 * Pairs a group with counts of its entries and of playlists.
 */
package app.content

import com.albevo.wave_iptv.entity.GroupEntity

data class CustomGroupSummary(
    val group: GroupEntity,
    val entryCount: Int,
    val playlistCount: Int
)
