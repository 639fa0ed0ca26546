// Mode 0 of GuardedActionCallback.onBackupChoice (a guide group unlock after a PIN check), which nothing in this tree
// builds (its constructor has no caller): it reads EpgFragment.parentalState (isLockActive, unlockGroup),
// isGroupUnlocked, clearParentalPrompt and refreshGroups(reason), members of another version of the guide. It stands
// here as it is, out of the build; the staying mode 0 runs dispatch, as every recovered path does.
package app.epg3

import app.callbacks2.DispatchRunnable
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

class GuardedActionCallbackUnbuiltKinds(
    val owner: Any,
    val profileId: Long,
    val userId: Long,
    val playlistId: Long,
    val firstExtra: Any?,
    val secondExtra: Any?,
    val thirdExtra: Any?,
) {
    fun onBackupChoice(dispatch: DispatchRunnable) {
        when (0) {
            0 ->
            {
                val fragment = owner as EpgFragment
                val groupId = firstExtra as Long?
                val group = secondExtra as GroupEntity
                val onUnlocked = thirdExtra as () -> Unit

                val parentalState = fragment.parentalState

                // An unlock is tried only when the lock is active for this profile, the active
                // user matches userId, and the group is still locked. Every path runs dispatch.
                if (parentalState.isLockActive(profileId)) {
                    val sessionManager = fragment.sessionManager
                    val activeUserId = sessionManager.getActiveUserId()
                    if (activeUserId == userId && !fragment.isGroupUnlocked(group.id, groupId)) {
                        fragment.clearParentalPrompt()
                        val currentState = fragment.parentalState
                        val id = group.id
                        // A failed unlock still runs dispatch, but groups are not refreshed and
                        // onUnlocked is not called.
                        if (!currentState.unlockGroup(profileId, userId, playlistId, id)) {
                            dispatch.run()
                            return
                        }
                        // On success, groups refresh before dispatch, and onUnlocked runs last.
                        fragment.refreshGroups("parentalUnlock")
                        dispatch.run()
                        onUnlocked.invoke()
                        return
                    }
                }

                dispatch.run()
            }
            else -> {}
        }
    }
}
