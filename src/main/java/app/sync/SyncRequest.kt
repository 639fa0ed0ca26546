package app.sync

import android.content.Context
import com.albevo.wavetvplayer.R

/**
 * State of a group menu's lock entry, read once when the menu opens: whether the group can be
 * edited, the parental-lock check result and whether the group is locked.
 */
class SyncRequest(
    @JvmField val editable: Boolean,
    @JvmField val active: Boolean,
    @JvmField val locked: Boolean,
) {
    /** The lock entry's label: a group the lock table holds locked offers its unlock, any other its lock. */
    fun label(context: Context): String =
        context.getString(if (active) R.string.dialog_unlock_group_button else R.string.group_menu_lock_group)
}
