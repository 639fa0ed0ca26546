/*
 * Pairs a group's channel list with the time it was loaded, in milliseconds.
 */
package app.epg3

import com.albevo.wave_iptv.ChaineTVEntity

data class GroupChannelsCacheEntry(
    val loadedAtMs: Long,
    val channels: List<ChaineTVEntity>
)
