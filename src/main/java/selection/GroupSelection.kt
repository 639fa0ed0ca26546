package selection

/** A group to open in the guide: the playlist it belongs to and its id. */
class GroupSelection(
    @JvmField val playlistId: Long,
    @JvmField val groupId: Long,
)
