/*
 * Links a matched channel to its channel playlist id, its group's playlist id and the group id.
 */
package app.epg3

import com.albevo.wave_iptv.ChaineTVEntity

data class IntegratedPreviousLiveChannelMatch(
    val channel: ChaineTVEntity,
    val channelPlaylistId: Long,
    val groupPlaylistId: Long,
    val groupId: Long
)
