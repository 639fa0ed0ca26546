/*
 * Bundles one channel mutation's type, user, playlist and group ids, its items with the targeted
 * one, and a TV-all-group flag.
 */
package app.epg3

data class ChannelMutationContext(
    val type: ChannelMutationType,
    val userId: Long,
    val contextPlaylistId: Long,
    val groupId: Long,
    val items: List<EpgChannelMutationItem>,
    val targetItem: EpgChannelMutationItem,
    val isTvAllGroup: Boolean
)
