// Kinds of BackgroundTaskRunner that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.content

import android.content.Context
import android.os.SystemClock
import android.support.v4.media.session.h_2
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.entity.GroupEntity
import app.epg3.DeviceCodeTask
import app.epg3.GroupFallbackRunnable
import app.epg3.GroupResultRunnable
import app.sync3.GroupSyncCoordinator
import stalker.CatalogRegistry
import stalker.ContentSyncHelper
import app.core.SearchIndexManager
import java.util.Collections

/**
 * Runs one of several kinds of background work, chosen by taskType, and reads its five untyped
 * fields differently for each kind, so the casts in run must match the kind a constructor set.
 */
class BackgroundTaskRunnerUnbuiltKinds : Runnable {
    val taskType: Int
    val target: Any?
    val extra: Any?
    val payload: Any?
    val callback: Any?
    val startTime: Long
    val playlistId: Long

    /**
     * Kind 0: target is a timing array that run writes into, payload is a list that run appends
     * ids to, and callback is the search index whose playlists are invalidated.
     */
    constructor(target: LongArray, startTime: Long, extra: AppDatabase, payload: ArrayList<*>, playlistId: Long, callback: SearchIndexManager) {
        this.taskType = 0
        this.target = target
        this.startTime = startTime
        this.extra = extra
        this.payload = payload
        this.playlistId = playlistId
        this.callback = callback
    }

    /**
     * Kind 5: startTime is not read as a time here; it is passed as the second argument to
     * CatalogRegistry.getOrCreate and to the ContentSyncHelper calls.
     */
    constructor(target: Context, startTime: Long, playlistId: Long, payload: ArrayList<*>, extra: DeviceCodeTask, callback: String) {
        this.taskType = 5
        this.target = target
        this.startTime = startTime
        this.playlistId = playlistId
        this.payload = payload
        this.extra = extra
        this.callback = callback
    }

    override fun run() {
        when (taskType) {
            0 -> {
                val timings = target as LongArray
                val db = extra as AppDatabase
                val removedIds = payload as ArrayList<Long>
                val playlistId = playlistId
                val index = callback as SearchIndexManager
                
                val executionTime = SystemClock.elapsedRealtime()
                // Stores the delay between building and running in timings[0], which is meaningful
                // only if startTime came from the same elapsedRealtime clock; for example, built
                // at 10 000 and run at 10 250 gives 250.
                timings[0] = executionTime - startTime
                // The ids are appended to the caller's own list, so the caller can still read them
                // after run returns.
                removedIds.addAll(h_2.q(db.openHelper.writableDatabase, playlistId))
                
                for (i in 0 until removedIds.size) {
                    index.invalidatePlaylist(removedIds[i])
                }
            }
            2 -> {
                val activity = target as FilmsActivity
                val group = extra as GroupEntity
                val item = payload
                val itemKey = callback as String

                var success = true
                try {
                    // Returns early after posting the fallback, so GroupResultRunnable is not
                    // posted on this path.
                    if (!activity.isContentReady()) {
                        activity.runOnUiThread(GroupFallbackRunnable(activity, group, item, itemKey, 0))
                        return
                    }
                    val repository = activity.groupRepository
                    val groupId = group.id
                    val coordinator = repository.actionExecutor as GroupSyncCoordinator
                    // The item task runs inside one database transaction; a null result means no
                    // item changed, so nothing is notified.
                    val itemId = (repository.owner as AppDatabase).runInTransaction(
                        GroupItemTask(itemKey, repository, groupId, playlistId, startTime)
                    ) as Long?
                    if (itemId != null) {
                        coordinator.onGroupItemChanged(itemId, startTime)
                        GroupSyncCoordinator.notifyChange(2, itemKey, itemId)
                    }
                } catch (e: Exception) {
                    // Any exception, including one from the transaction or the cast to
                    // GroupSyncCoordinator, is turned into a failed result, and the result
                    // runnable is still posted.
                    success = false
                }
                val groupName = activity.getGroupDisplayName(group)
                activity.runOnUiThread(GroupResultRunnable(activity, success, itemKey, group, item, groupName))
            }
            5 -> {
                val context = target as Context
                val missingIds = payload as ArrayList<Long>
                val conversionTask = extra as DeviceCodeTask
                val streamType = callback as String
                
                var wasModified = false
                try {
                    val db = AppDatabase.getInstance(context)
                    val provider = CatalogRegistry.getOrCreate(context, startTime)
                    val rawProvider = provider.getChannelSource()
                    // A missing channel source gives an empty list, so the first insert pass adds
                    // nothing and every id goes to the second pass.
                    val channelsFromProvider = rawProvider?.getChannelsByIds(missingIds) ?: Collections.emptyList()
                    
                    wasModified = ContentSyncHelper.insertMissingChannels(db, playlistId, startTime, channelsFromProvider)
                    conversionTask.updateOnUiThread(wasModified)
                    
                    // Ids that the first pass could not insert are fetched from the provider
                    // itself in a second pass.
                    val stillMissing = ContentSyncHelper.filterMissingChannels(db, playlistId, startTime, missingIds)
                    if (stillMissing.isNotEmpty()) {
                        val xtreamChannels = provider.fetchChannels(stillMissing)
                        val xtreamInsertResult = ContentSyncHelper.insertMissingChannels(db, playlistId, startTime, xtreamChannels)
                        // The flag stays true if either pass inserted channels.
                        wasModified = wasModified or xtreamInsertResult
                        conversionTask.updateOnUiThread(xtreamInsertResult)
                    }
                } catch (e: Exception) {
                    // Ignored
                } finally {
                    // Release runs in finally, so streamType is released even when a lookup or
                    // insert throws.
                    ContentSyncHelper.release(streamType)
                    // If neither pass changed anything, or an exception was thrown before the
                    // first update, the UI task is told false here; it can then receive false more
                    // than once.
                    if (!wasModified) {
                        conversionTask.updateOnUiThread(false)
                    }
                }
            }
        }
    }
}
