/*
 * Holds a user and playlist id, a list of visible group names, and counts keyed by nullable group
 * name.
 */
package app.epg3

data class PendingDrawerIntegratedMenuPatch(
    val userId: Long,
    val playlistId: Long,
    val visibleGroups: List<String?>,
    val counts: Map<String?, Int?>
)
