package app.callbacks2

import app.content.GroupLookupLambda
import app.content.isCustomGroupFull
import app.ui.adapter.ContentPreviewItem
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Two jobs in one class, picked by kind. Kind 0 returns whether the synced group is at its entry cap; any other kind
 * returns false when the user is not authenticated, otherwise true. Both throw if channelId is null.
 */
class GroupUpdateLambda(private val kind: Int, private val activity: CustomGroupManagementActivity, private val channelId: Long?, private val item: ContentPreviewItem) {
    suspend fun invoke(): Any? {
        val result = if (kind == 0) {
            val repository = activity.repository
            val channelIdLocal = channelId!!
            val playlistId = item.playlistId
            withContext(Dispatchers.IO) { repository.isCustomGroupFull(playlistId, channelIdLocal) }
        } else {
            val receiver = activity.isAuthenticated()
            if (!receiver) {
                return false
            }
            val repository = activity.repository
            val channelIdLocal = channelId!!
            val playlistId = item.playlistId
            val type = item.type
            val itemIdLocal = item.id
            // This result is discarded; only the side effect matters.
            withContext(Dispatchers.IO) { GroupLookupLambda(repository, channelIdLocal, playlistId, type, itemIdLocal).lookup() }
            true
        }
        return result
    }
}
