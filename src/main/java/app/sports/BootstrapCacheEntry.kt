package app.sports

import com.albevo.wave_iptv.entity.GroupEntity

data class BootstrapCacheEntry private constructor(
    val allSports: List<Sport>,
    val localPlaylists: List<GroupEntity>,
    val storedAtMs: Long
) {
    /**
     * The timestamp comes first here but is stored in the last field.
     */
    constructor(storedAtMs: Long, allSports: List<Sport>, localPlaylists: List<GroupEntity>) : this(allSports, localPlaylists, storedAtMs)
}
