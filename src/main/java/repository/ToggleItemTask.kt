package repository

import android.widget.Toast
import app.callbacks2.ActivityActionFunction
import app.callbacks2.ContentKey
import app.callbacks2.GroupActionCallback
import app.callbacks2.GroupUpdateLambda
import app.content.groupSource
import app.core.PlaylistUtils
import app.epg3.PendingIds
import app.ui.adapter.ContentPreviewItem
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wavetvplayer.R
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Kind 1: a click on a content item of the custom group screen adds the item to the selected
 * group, or removes it when the group already holds it. Every write runs only while the screen is
 * authenticated; otherwise the click goes through runWhenAuthenticated, as onContentItemClicked
 * does. An add that inserts nothing tells the entry cap apart from an item already present, as the
 * guide's add does (CustomGroupAddLambda).
 */
class ToggleItemTask(
    private val activity: CustomGroupManagementActivity,
    private val key: ContentKey,
    private val groupId: Long,
    private val item: ContentPreviewItem,
    private val userId: Long,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (kind != 1) {
            // kinds nothing builds
            return
        }
        if (!activity.isAuthenticated()) {
            activity.runWhenAuthenticated(GroupActionCallback(activity, item, 0), ActivityActionFunction(activity, 2))
            return
        }
        val remove = key in activity.selectedKeys
        val changed: Boolean? = try {
            if (remove) {
                // Kind 1 removes the entry; it answers false when authentication was lost.
                GroupUpdateLambda(1, activity, groupId, item).invoke() as Boolean
            } else {
                val repository = activity.repository
                withContext(Dispatchers.IO) {
                    repository.groupSource(groupId, userId, item.playlistId, item.type, item.id)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        if (activity.isFinishing || activity.isDestroyed) return
        val group = activity.findSelectedGroup()?.group
        val groupName = group?.customName ?: group?.originalName ?: groupId.toString()
        when (changed) {
            true -> {
                activity.selectedKeys = if (remove) activity.selectedKeys - key else activity.selectedKeys + key
                activity.updateItemSelection(key, !remove)
                CustomGroupManagementActivity.invalidateCache(activity.currentType)
                PendingIds.addPendingId(groupId)
                // The groups are read again, so the group's card shows its new item count.
                activity.loadGroups(false, false)
            }
            null -> {
                val message = if (remove) R.string.custom_groups_remove_from_group_error else R.string.custom_groups_add_to_group_error
                PlaylistUtils.makeWaveToast(activity, activity.getString(message, groupName), Toast.LENGTH_SHORT).show()
            }
            false -> {
                if (remove) {
                    // Authentication went away during the removal.
                    activity.runWhenAuthenticated(GroupActionCallback(activity, item, 0), ActivityActionFunction(activity, 2))
                    return
                }
                // Nothing was inserted: the synced group is at its cap, or the item is already in it.
                val limitReached = try {
                    GroupUpdateLambda(0, activity, groupId, item).invoke() as Boolean
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    false
                }
                val message = if (limitReached) {
                    activity.getString(R.string.custom_groups_cloud_item_limit, 2000)
                } else {
                    activity.getString(R.string.custom_groups_toast_content_exists)
                }
                PlaylistUtils.makeWaveToast(activity, message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
