// Kinds of RecordingSuspendLambda that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks2

import app.sync3.GroupSyncCoordinator
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RecordingSuspendLambdaUnbuiltKinds(
    private val target: Any?,
    private val argument: Any?,
    private val recordingId: Long,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = invokeSuspend()

    suspend fun invokeSuspend(): Any? {
        return when (kind) {
            0 -> {
                val activity = target as CustomGroupManagementActivity
                if (activity.hasGroups()) {
                    val repository = activity.repository
                    val groupId = argument as Long
                    repository.getGroupEntries(groupId, recordingId)
                } else {
                    emptyList<Any>()
                }
            }

            5 -> {
                val name = argument as String
                val fragment = target as EpgFragment
                var updated = false
                if (fragment.canEditGroups()) {
                    try {
                        // In this branch recordingId carries the group id.
                        fragment.database.groupDao().updateGroupName(recordingId, System.currentTimeMillis(), name)
                        val group = fragment.database.groupDao().getGroupById(recordingId)
                        if (group != null) {
                            GroupSyncCoordinator(fragment.database).onGroupUpdated(group.playlistId, group)
                        }
                        updated = true
                    } catch (error: Exception) {
                        // A failed update is reported through the flag below.
                    }
                }
                // The flag is read again after the update attempt, and this second value is what
                // the callback receives.
                val editable = fragment.canEditGroups()
                // The rename callback runs on the main thread.
                withContext(Dispatchers.Main) {
                    fragment.onGroupRenamed(recordingId, editable, updated, name)
                }
                Unit
            }

            else -> Unit
        }
    }
}
