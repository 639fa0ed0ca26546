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
            // Nothing happens if the group is already locked for this playlist.
            if (!fragment.isGroupLocked(groupId, playList)) {
                // A false result clears the pending group and runs onSuccess without any PIN
                // prompt.
                if (!result) {
                    fragment.clearPendingGroup()
                    onSuccess()
                    return
                }
                // An unlocked group is selected directly. onDone is optional and runs after
                // selection.
                if (!this.locked) {
                    if (fragment.isGroupLocked(this.group.id, this.playlistId)) {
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
                // the same request context so they can recheck it later.
                AppUtils.showPinConfirmDialog(
                    fragment.viewLifecycleOwner,
                    fragment.requireActivity(),
                    this.sessionId,
                    fragment.getString(
                        R.string.dialog_unlock_group_title,
                        *arrayOf<Any?>(fragment.formatGroupName(this.group))
                    ),
                    fragment.getString(R.string.dialog_unlock_group_message),
                    fragment.getString(R.string.dialog_unlock_group_button),
                    UnlockSuccessCallback(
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
