// Members of RemoveFromGroupAction that nothing in this tree calls and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import app.timeshift.TaskSuspendLambda
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.threeten.bp.LocalDate

/**
 * Steps of an EPG group reload bound to one fragment, group id, entry id and time.
 */
internal class RemoveFromGroupActionUnbuiltKinds(
    private val fragment: EpgFragment,
    private val groupId: Long,
    private val entryId: Long,
    private val timeMs: Long,
) {
    /**
     * Loads the group's channels on the caller's context, then hands the result to
     * GroupChannelsLoader on the main thread; cancellation is rethrown so the coroutine stops, and
     * any other exception is reported through EpgErrorReport kind 12 on the main thread instead.
     */
    suspend fun loadGroup(group: GroupEntity, groupName: LocalDate, reason: String) {
        try {
            val result = fragment.loadGroupChannels(groupId, entryId, timeMs, group)
            withContext(Dispatchers.Main) { GroupChannelsLoader(fragment, groupId, timeMs, groupName, entryId, reason, result) }
        } catch (be: CancellationException) {
            throw be
        } catch (_: Exception) {
            withContext(Dispatchers.Main) { EpgErrorReport(fragment, null, 12) }
        }
    }

    suspend fun awaitPreload(baseToken: Long?, groupName: LocalDate, entityName: String, channelInfo: Job) {
        val reloadToken = baseToken

        // Waits at most 120 ms for the preload job through TaskSuspendLambda kind 5; a timeout
        // yields null, so only a result equal to true counts as done in time.
        val preloadDoneInTime = withTimeoutOrNull(120L) { TaskSuspendLambda(channelInfo, 5).invoke(this) } == true

        // Once the fragment is no longer added, or is detached, the silent load ends without
        // starting anything.
        if (!fragment.isAdded || fragment.isDetached) {
            fragment.silentLoadActive = false
            return
        }

        // When isReloadStale reports this token as outdated, the silent-load flag is cleared, the
        // skip is reported and logged, and no load starts.
        val isStale = fragment.isReloadStale(groupId, entryId, groupName, reloadToken)
        if (isStale) {
            fragment.silentLoadActive = false
            fragment.onReloadSkipped(reloadToken, groupId, "loadEpgDataSilently:staleAfterPreloadWait")
            fragment.logDebug("group=$groupId token=$reloadToken")
            return
        }

        // A preload that missed the wait is cancelled if still active and logged with the 120 ms
        // waited; the EPG load below starts in either case.
        if (!preloadDoneInTime) {
            if (channelInfo.isActive) {
                channelInfo.cancel(null)
            }
            fragment.logDebug("group=$groupId waitedMs=120")
        }
        channelInfo.isActive

        EpgFragment.startEpgLoad(
            this@RemoveFromGroupActionUnbuiltKinds.fragment,
            groupId,
            groupName,
            entryId,
            timeMs,
            reloadToken,
            entityName,
            64
        )
    }
}
