// The reminder creation of RecordingActionCallback kind 12 (a My Wave item's "create reminder"), whose recovered body cannot compile here: set apart as it is, out of the build.
// SportsActionHandler's item action menu (its "ui_set_reminder" entry, for a programme still to start) builds kind 12, so this body is reached; it calls EpgFragment.buildSchedule(item, Boolean) and createReminder(userId, schedule, playlistId, groupId, custom, onResult), which the tree's EpgFragment doesn't have: the tree holds the reminder store (reminderDao, ReminderEntity), the REMINDERS_CHANGED broadcast, the result toast (ReminderResultHandler, ReminderToastAction, refreshReminders) and the conflict prompt (ReminderConflictDialog, itself needing replaceReminder / onReminderKept), but no reminder made from a programme or an item (no content type or id convention, no schedule from an item, no replace rule), so it stays here; the kind 12 that stays checks the action and the user as before and creates nothing.
package app.epg3

import app.callbacks.ReminderResultHandler
import app.callbacks.TvMyWaveItem
import com.albevo.wave_iptv.EpgFragment

class RecordingActionCallbackUnbuiltKinds(val fragment: EpgFragment, val item: TvMyWaveItem) {
    fun createReminder(userId: Long) {
                        val schedule = fragment.buildSchedule(item, false)
                        val groupId = EpgFragment.customGroupId(item)
                        val itemPlaylistId: Long? = if (item.playlistId == -1L) null else item.playlistId
                        val playlistId = itemPlaylistId ?: fragment.sessionManager.activePlaylistId
                        // A group id of -999 or a positive id is passed on, and any other value
                        // becomes null. The custom-group flag needs a positive id. For example, 12
                        // in a custom context gives (12, true), -999 gives (-999, false), and 0
                        // gives (null, false).
                        fragment.createReminder(
                            userId,
                            schedule,
                            playlistId,
                            if (groupId == -999L || groupId > 0L) groupId else null,
                            groupId > 0L && groupId != -999L && item.isCustomGroupContext,
                            ReminderResultHandler(fragment)
                        )
    }
}
