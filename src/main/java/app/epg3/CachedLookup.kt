package app.epg3

import com.albevo.wave_iptv.EPGEntity

/**
 * One read of ChannelEpgRepository's per-key program list: the cached list (null when none) and whether the
 * entry had expired and was dropped.
 */
internal class CachedLookup(val findActiveProgramForLog: List<EPGEntity>?, val expired: Boolean)
