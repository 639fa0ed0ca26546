package app.epg3

import account.ResultListener
import app.support.AppUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wavetvplayer.R

internal class GroupUnlockCallback(
    private val fragment: EpgFragment,
    private val channelId: Long,
    private val sessionId: Long,
    private val playlistId: Long?,
    private val group: GroupEntity,
    private val onSuccess: () -> Unit,
    private val locked: Boolean,
    private val onDone: (() -> Unit)?,
    private val requestTime: Long
) : ResultListener {
    override fun onResult(result: Boolean) {
        // Results that arrive after the fragment is detached or hidden are dropped.
        if (!fragment.isAdded || !fragment.isScreenVisible) {
            return
        }
        // Stale results are ignored: the channel request must still be current and the same user
        // still active.
        if (fragment.requestGuard.isCurrent(this.channelId) && fragment.sessionManager.getActiveUserId() == this.sessionId) {
            val groupId = this.group.id
            val playList = this.playlistId
            // Nothing happens if the group was unlocked in the meantime (another request opened it).
            if (!fragment.isGroupUnlocked(groupId, playList)) {
                // The result is the group's lock for the user (ParentalLockTask kind 6): a group
                // that is not locked clears the pending group and runs onSuccess without any PIN
                // prompt.
                if (!result) {
                    fragment.clearPendingGroup()
                    onSuccess()
                    return
                }
                // Without the PIN step (locked false; the guide's open always asks it) the group
                // is selected directly. onDone is optional and runs after selection.
                if (!this.locked) {
                    if (fragment.isGroupUnlocked(this.group.id, this.playlistId)) {
                        return
                    }
                    fragment.selectGroup(this.group)
                    if (onDone == null) {
                        return
                    }
                    onDone.invoke()
                    return
                }
                // A locked group needs PIN confirmation. The success and cancel callbacks carry
                // the same request context so they can recheck it later. No failure callback (null,
                // as the dialog's Java callers pass it, though AppUtils marks it @NonNull): a wrong
                // PIN gets the dialog's own messages.
                @Suppress("NULL_FOR_NONNULL_TYPE")
                AppUtils.showPinConfirmDialog(
                    fragment.viewLifecycleOwner,
                    fragment.requireActivity(),
                    this.sessionId,
                    fragment.getString(
                        R.string.dialog_unlock_group_title,
                        *arrayOf<Any?>(fragment.groupDisplayName(this.group))
                    ),
                    fragment.getString(R.string.dialog_unlock_group_message),
                    fragment.getString(R.string.dialog_unlock_group_button),
                    GuardedActionCallback(
                        fragment,
                        this.channelId,
                        this.sessionId,
                        this.playlistId,
                        this.group,
                        this.requestTime,
                        onSuccess
                    ),
                    UnlockCancelCallback(
                        fragment,
                        this.channelId,
                        this.playlistId,
                        this.group,
                        onDone
                    ),
                    null
                )
            }
        }
    }
}
