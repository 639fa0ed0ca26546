/*
 * Immutable snapshot of the sports list and local playlist groups, stamped with the time in
 * milliseconds they were stored.
 */
package app.sports

import com.albevo.wave_iptv.entity.GroupEntity

data class BootstrapCacheEntry private constructor(
    val allSports: List<NamedItem>,
    val localPlaylists: List<GroupEntity>,
    val storedAtMs: Long
) {
    /**
     * Takes the timestamp first and forwards to the private primary constructor, so callers cannot
     * use the primary argument order.
     */
    constructor(storedAtMs: Long, allSports: List<NamedItem>, localPlaylists: List<GroupEntity>) : this(allSports, localPlaylists, storedAtMs)
}
