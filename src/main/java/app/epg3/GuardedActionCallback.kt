/*
 * Relays a parental-lock result to the action it guards, in one of three layouts fixed by the
 * constructor used. Each public constructor stores a mode and packs its own objects into owner and
 * three untyped extras, and each callback casts them back to that layout. In mode 0,
 * onBackupChoice tries to unlock a guide group; in other modes it hands a lock check to
 * ParentalLockManager's executor. onCancelled re-checks ParentalGuard before running a refresh
 * task.
 */
package app.epg3

import android.widget.Button
import androidx.fragment.app.FragmentActivity
import app.ui2.BackupChoiceCallback
import app.ui2.CancelCallback
import app.groups.GroupLockCallback
import app.groups.ParentalGuard
import account.ParentalLockManager
import app.sports.FragmentRefreshTask
import app.callbacks2.DispatchRunnable
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

class GuardedActionCallback
/**
 * Because this constructor is private, mode always matches the layout of extras that one of the
 * public constructors wrote.
 */
private constructor
(
    val mode: Int,
    val owner: Any,
    val profileId: Long,
    val userId: Long,
    val playlistId: Long,
    val firstExtra: Any?,
    val secondExtra: Any?,
    val thirdExtra: Any?
) : BackupChoiceCallback, CancelCallback {
    // Mode 1: the extras hold the lifecycle owner, the guarded runnable and its key, which the
    // else branch of onBackupChoice reads.
    constructor(activity: FragmentActivity, profileId: Long, userId: Long, playlistId: Long, lifecycleOwner: androidx.lifecycle.LifecycleOwner, runnable: Runnable, key: String) : this(1, activity, profileId, userId, playlistId, lifecycleOwner, runnable, key)

    // Mode 2: the layout that onCancelled reads.
    constructor(task: FragmentRefreshTask, profileId: Long, parentalGuard: ParentalGuard, userId: Long, playlistId: Long, lifecycleOwner: androidx.lifecycle.LifecycleOwner, action: EpgDialogAction) : this(2, task, profileId, userId, playlistId, parentalGuard, lifecycleOwner, action)

    // Mode 0: the extras hold the nullable groupId, the group and the unlock callback.
    constructor(fragment: EpgFragment, profileId: Long, userId: Long, groupId: Long?, group: GroupEntity, playlistId: Long, onUnlocked: () -> Unit) : this(0, fragment, profileId, userId, playlistId, groupId, group, onUnlocked)

    override fun onCancelled() {
        val task = owner as FragmentRefreshTask
        val guard = firstExtra as ParentalGuard

        val lifecycleOwner = secondExtra as androidx.lifecycle.LifecycleOwner
        val action = thirdExtra as EpgDialogAction

        // The refresh task runs only when canProceed allows it for these ids; otherwise nothing
        // happens.
        if(ParentalGuard.canProceed(profileId, guard, userId, playlistId, lifecycleOwner, action))
        {
            task()
        }
    }

    override fun onBackupChoice(dispatch: DispatchRunnable, button: Button) {
        val currentMode = mode
        when (currentMode) {
            0 ->
            {
                // The guide's group unlock once its PIN is right (GroupUnlockCallback).
                val fragment = owner as EpgFragment
                val groupId = firstExtra as Long?
                val group = secondExtra as GroupEntity
                val onUnlocked = thirdExtra as () -> Unit

                val parentalState = fragment.requestGuard

                // An unlock is tried only when the request is still current, the active
                // user matches userId, and the group is still locked. Every path runs dispatch.
                if (parentalState.isCurrent(profileId)) {
                    val sessionManager = fragment.sessionManager
                    val activeUserId = sessionManager.getActiveUserId()
                    if (activeUserId == userId && !fragment.isGroupUnlocked(group.id, groupId)) {
                        fragment.clearParentalPrompt()
                        val currentState = fragment.requestGuard
                        val id = group.id
                        // If the group change is refused, dispatch still runs, but groups are not
                        // refreshed and onUnlocked is not called.
                        if (!currentState.applyGroupChange(profileId, userId, playlistId, id)) {
                            dispatch.run()
                            return
                        }
                        // On success the order is refresh, then dispatch, then onUnlocked.
                        fragment.refreshGroups("parentalUnlock")
                        dispatch.run()
                        onUnlocked.invoke()
                        return
                    }
                }

                dispatch.run()
            }
            else ->
            {
                // Any mode other than 0 reads the mode-1 layout here.
                val activity = owner as FragmentActivity
                val lifecycleOwner = firstExtra as androidx.lifecycle.LifecycleOwner

                val underlyingRunnable = secondExtra as Runnable
                val key = thirdExtra as String

                val lockManager = ParentalLockManager.getInstance(activity)
                val lockCallback = GroupLockCallback(dispatch, profileId, userId, playlistId, activity, lifecycleOwner, underlyingRunnable, key, button)

                // The check runs on the lock manager's executor, and GroupLockCallback receives
                // dispatch, the button, the runnable and its key.
                lockManager.executor.execute(GroupVisibilityTask2(lockManager, true, profileId, userId, playlistId, lockCallback))
            }
        }
    }
}
