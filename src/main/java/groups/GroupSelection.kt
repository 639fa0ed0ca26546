package groups

/** A group chosen on the custom-group screen: its id and name, and the group it applies to. */
class GroupSelection(
    @JvmField val id: Long,
    @JvmField val name: String,
    @JvmField val targetId: Long,
)
