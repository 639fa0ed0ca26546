/*
 * Reads the live categories and per-group item counts of a Stalker playlist while holding the
 * database read lock, then hands that snapshot to GroupingRefreshJob on the main dispatcher. The
 * playlist is checked before the read and again after it: it must still exist, belong to the same
 * user, be a Stalker playlist and match the registered catalog. The task shares the fragment's
 * refreshingIds, cooldownUntil and refreshHandler with other callers. Every exit removes the
 * playlist from refreshingIds. A restore-triggered reset clears the cooldown and posts
 * EpgUpdateRunnable one second later.
 */
package app.epg3

import android.content.Context
import android.os.SystemClock
import app.core.AppUtils
import app.core.DatabaseLocks
import app.core.UpdateSourceTracker
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import stalker.CatalogRegistry

/**
 * Tâche de fond de rafraîchissement des groupes.
 *
 * Vérifie que la coroutine est active, acquiert le verrou de lecture BDD, contrôle la playlist
 * (existence + propriétaire + type Stalker), puis délègue la suite au
 * [GroupingRefreshJob] sur le dispatcher principal.
 */
internal class GroupRefreshTask(
    private val context: Context,
    private val playlistId: Long,
    private val userId: Long,
    private val fragment: EpgFragment,
    private val groupEntities: List<GroupEntity>,
    private val groups: List<Group>
) {
    suspend fun run(scope: CoroutineScope) {
        val refreshHandler = fragment.refreshHandler
        val refreshingIds = fragment.refreshingIds
        val cooldownUntil = fragment.cooldownUntil
        // The same BooleanRef goes to GroupingRefreshJob, so the value it holds when the job
        // returns still decides, in finally, whether a retry is posted.
        val requestUiReset = Ref.BooleanRef()
        // Tracks ownership of the read lock so that finally releases it only when the early
        // release below has not already happened.
        var readLockAcquired = false
        try {
            DatabaseLocks.acquireReadLock()
            readLockAcquired = true
            // If cancelled before any work, no cooldown is set; finally still frees the lock and
            // the refreshingIds entry.
            if (!scope.isActive) {
                return
            }
            // During a restore nothing is read; finally reposts the update 1000 ms later instead.
            if (UpdateSourceTracker.isRestoring()) {
                requestUiReset.element = true
                return
            }
            val appDb = AppDatabase.getInstance(context)
            val currentEntity = appDb.playlistDao().findByKey(playlistId)
            // A deleted playlist, another owner or a non-Stalker type ends the run silently, with
            // no cooldown and no retry.
            if (currentEntity == null || currentEntity.userOwnerId != userId || !AppUtils.isStalkerPlaylist(
                    currentEntity
                )
            ) {
                return
            }
            val activeStore = CatalogRegistry.getOrCreate(context, playlistId)
            // The registry may return a store bound to a different playlist or user, so its
            // identity is checked before use.
            if (activeStore.playlistId != playlistId || activeStore.userId != userId) {
                return
            }
            val entities: List<GroupEntity> = activeStore.getCategories("LIVE")
            // Nouvelle vérification : la playlist ou le catalogue actif ont pu changer entre-temps
            val refreshedEntity = appDb.playlistDao().findByKey(playlistId)
            if (UpdateSourceTracker.isRestoring() || refreshedEntity == null ||
                refreshedEntity.userOwnerId != userId || !AppUtils.isStalkerPlaylist(refreshedEntity) ||
                CatalogRegistry.get(playlistId) !== activeStore
            ) {
                // Only a restore asks for a retry; an ownership or catalog change just stops.
                requestUiReset.element = UpdateSourceTracker.isRestoring()
                return
            }
            // The cooldown is set only after both checks pass, for example at elapsedRealtime
            // 100000 the cutoff becomes 115000.
            cooldownUntil[playlistId] = SystemClock.elapsedRealtime() + 15_000L
            // The display name falls back from customName to originalName to an empty string, e.g.
            // null and "News" yields (id, order, "News").
            val info: List<Triple<Long, Int, String>> = entities.map { entity ->
                Triple(
                    entity.id,
                    entity.order,
                    entity.customName ?: entity.originalName ?: ""
                )
            }
            val counts: Map<Long, Int> = activeStore.groupItemCounts("LIVE")

            // Libérer le verrou avant de passer sur le dispatcher principal
            DatabaseLocks.releaseReadLock()
            // Reset so that finally does not release the lock a second time.
            readLockAcquired = false
            withContext(Dispatchers.Main) {
                GroupingRefreshJob(
                    fragment,
                    userId,
                    playlistId,
                    activeStore,
                    requestUiReset,
                    info,
                    groupEntities,
                    counts
                ).run()
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates and is not treated as a failure.
            throw e
        } catch (e: Exception) {
            // Any other failure pushes the next attempt 30 s out, twice the success cooldown.
            cooldownUntil[playlistId] = SystemClock.elapsedRealtime() + 30_000L
        } finally {
            if (readLockAcquired) {
                DatabaseLocks.releaseReadLock()
            }
            // Always removed, so a later refresh of this playlist can start.
            refreshingIds.remove(playlistId)
            if (requestUiReset.element) {
                // Zero overrides the 15 s or 30 s value set above before the retry is posted.
                cooldownUntil[playlistId] = 0L
                refreshHandler.postDelayed(EpgUpdateRunnable(fragment, playlistId, groups), 1000L)
            }
        }
    }
}
