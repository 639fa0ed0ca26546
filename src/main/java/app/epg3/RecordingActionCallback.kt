/*
 * Runs one guide-item action on an EpgFragment, chosen by an integer case fixed at construction.
 * Most cases hand off directly to a fragment method. The delete, stop, cancel and cancel-reminder
 * cases first check isActionAllowed and need a positive id, then start a task on the fragment's
 * lifecycleScope. Case 12 resolves the user and playlist from the item, falling back to the
 * session, before creating a reminder.
 */
package app.epg3

import android.content.Context
import androidx.lifecycle.lifecycleScope
import app.callbacks.EpgReminderTask
import app.callbacks.ReminderResultHandler
import app.callbacks.BadgeType
import app.callbacks.TvMyWaveItem
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlin.collections.unsigned.CommonHelpers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs one of the guide item actions, selected by [caseIndex].
 */
class RecordingActionCallback : () -> Unit {
    val caseIndex: Int
    val item: TvMyWaveItem
    val fragment: EpgFragment

    /**
     * The two-argument form always selects case 9, the stop-or-cancel recording action.
     */
    constructor(item: TvMyWaveItem, fragment: EpgFragment) {
        this.caseIndex = 9
        this.item = item
        this.fragment = fragment
    }

    constructor(fragment: EpgFragment, item: TvMyWaveItem, caseIndex: Int) {
        this.caseIndex = caseIndex
        this.fragment = fragment
        this.item = item
    }

    override fun invoke() {
        val fragment = this.fragment
        val item = this.item
        // Cases 0, 5 and 8 open the item without labels; any index below 0 or above 12 opens it
        // with the fragment's attachedLabels.
        when (caseIndex) {
            0 -> fragment.openItem(item, null)
            1 -> fragment.playItem(item)
            2 -> {
                val recordingId = item.recordingId
                if (fragment.isActionAllowed("deleteRecording") && recordingId > 0L) {
                    // The application context is read before launching, while the fragment is
                    // attached, since requireContext throws once it is detached.
                    val applicationContext: Context = fragment.requireContext().applicationContext
                    fragment.lifecycleScope.launch {
                        RecordingActionTask(3, fragment, applicationContext, recordingId).run()
                    }
                }
            }
            // 3 is the menu's "watch preview" entry, 4 and 7 its "watch fullscreen" ones.
            3 -> fragment.previewItem(item)
            4 -> fragment.openChannelFullscreen(item, false, false)
            5 -> fragment.openItem(item, null)
            6 -> {
                val reminderId = item.reminderId
                if (fragment.isActionAllowed("cancelReminder") && reminderId > 0L) {
                    val userId = fragment.sessionManager.activeUserId
                    val applicationContext: Context = fragment.requireContext().applicationContext
                    // Unlike the recording branches, the reminder task runs on Dispatchers.IO.
                    fragment.lifecycleScope.launch(Dispatchers.IO) {
                        EpgReminderTask(3, userId, reminderId, null, fragment, applicationContext).invoke()
                    }
                }
            }
            // Playback restarts only when the item is an active recording.
            7 -> fragment.openChannelFullscreen(item, item.kind == BadgeType.RECORDING_ACTIVE, false)
            8 -> fragment.openItem(item, null)
            9 -> {
                val recordingId = item.recordingId
                // The task code follows the branch: 5 under the stopRecording check for an active
                // recording, 1 under cancelRecording otherwise; a non-positive id does nothing.
                if (item.kind == BadgeType.RECORDING_ACTIVE) {
                    if (fragment.isActionAllowed("stopRecording") && recordingId > 0L) {
                        val applicationContext: Context = fragment.requireContext().applicationContext
                        fragment.lifecycleScope.launch {
                            RecordingActionTask(5, fragment, applicationContext, recordingId).run()
                        }
                    }
                } else if (fragment.isActionAllowed("cancelRecording") && recordingId > 0L) {
                    val applicationContext: Context = fragment.requireContext().applicationContext
                    fragment.lifecycleScope.launch {
                        RecordingActionTask(1, fragment, applicationContext, recordingId).run()
                    }
                }
            }
            10 -> fragment.openChannel(item)
            11 -> fragment.watchFromStart(item)
            12 -> {
                if (fragment.isActionAllowed("createReminder")) {
                    // -1 means "not set"; fall back to the session's active user
                    val itemUserId: Long? = if (item.userId == -1L) null else item.userId
                    val userId = itemUserId ?: fragment.sessionManager.activeUserId
                    // Example: item.userId -1 and activeUserId -1 leave no user, so only a toast
                    // is shown.
                    if (userId == -1L) {
                        CommonHelpers.toast(fragment, R.string.error_reminder_action, 0)
                    } else {
                        val schedule = fragment.buildSchedule(item, false)
                        val groupId = EpgFragment.customGroupId(item)
                        val itemPlaylistId: Long? = if (item.playlistId == -1L) null else item.playlistId
                        // The playlist uses the same -1 fallback, here to activePlaylistId.
                        val playlistId = itemPlaylistId ?: fragment.sessionManager.activePlaylistId
                        // The group id is passed only when it is -999 or positive, else null, and
                        // the flag is true only for a positive id in a custom-group context.
                        // Example: groupId 0 gives null and false, -999 gives -999 and false, and
                        // 5 with isCustomGroupContext gives 5 and true.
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
            }
            else -> fragment.openItem(item, fragment.attachedLabels)
        }
    }
}
