package app.sync

/**
 * State of a group menu's lock entry, read once when the menu opens: whether the group can be
 * edited, the parental-lock check result and whether the group is locked.
 */
class SyncRequest(
    @JvmField val editable: Boolean,
    @JvmField val active: Boolean,
    @JvmField val locked: Boolean,
)
