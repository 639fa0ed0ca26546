package app.epg3

import app.ui2.CancelCallback
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

/**
 * The cancel of the guide's group PIN prompt (GroupUnlockCallback): the group stays closed; onDone runs while
 * the request is still current and the group was not unlocked meanwhile.
 */
internal class UnlockCancelCallback(
    private val fragment: EpgFragment,
    private val requestId: Long,
    private val playlistId: Long?,
    private val group: GroupEntity,
    private val onDone: (() -> Unit)?
) : CancelCallback {
    override fun onCancelled() {
        if (fragment.requestGuard.isCurrent(requestId) && !fragment.isGroupUnlocked(group.id, playlistId)) {
            onDone?.invoke()
        }
    }
}
