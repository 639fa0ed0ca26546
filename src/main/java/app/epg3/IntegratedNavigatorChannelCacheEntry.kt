/*
 * Holds a loaded channel list with the time it was loaded.
 */
package app.epg3

import com.albevo.wave_iptv.ChaineTVEntity

data class IntegratedNavigatorChannelCacheEntry(
    val loadedAtUptimeMs: Long,
    val channels: List<ChaineTVEntity>,
)
