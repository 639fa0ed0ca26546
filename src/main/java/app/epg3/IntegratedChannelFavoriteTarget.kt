/*
 * Identifies the channel a favorite action targets; the entity may be null.
 */
package app.epg3

import com.albevo.wave_iptv.ChaineTVEntity

data class IntegratedChannelFavoriteTarget(
    val userId: Long,
    val playlistId: Long,
    val channelId: Int,
    val channelName: String,
    val channel: ChaineTVEntity?
)
