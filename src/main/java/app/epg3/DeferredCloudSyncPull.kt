/*
 * Carries a user id, a mutable generation and two optional ordered playlist-id sets.
 */
package app.epg3

data class DeferredCloudSyncPull(
    val userId: Long,
    var generation: Long,
    var affectedPlaylistIds: LinkedHashSet<Long>?,
    var groupPlaylistIds: LinkedHashSet<Long>?,
)
