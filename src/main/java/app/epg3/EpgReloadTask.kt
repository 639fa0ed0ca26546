/*
 * Runs one guarded reload pass for an EPG fragment. It first checks that the request is still
 * current, then resets the group's caches and channel state. Next it either clears sports caches
 * (throttled by the last refresh time) or reloads data. Before touching the UI it checks currency
 * and the DeviceLoad token again. It then refreshes views, schedules a refresh, sends a notify and
 * starts a playback task. The fragment's lastRefreshAt and pending-refresh fields are shared state
 * written here.
 */
package app.epg3

import android.os.SystemClock
import app.sports.SportsLoadContinuation
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.core.DeviceLoad
import org.threeten.bp.LocalDate

/**
 * Refreshes EPG data for a group and, while the request is still current,
 * notifies the UI on the main thread. Errors are swallowed.
 */
internal class EpgReloadTask(
    private val fragment: EpgFragment,
    private val groupId: Long,
    private val entryCache: LocalDate,
    private val channelId: Long,
    private val forceRefresh: Boolean,
    private val preload: Boolean,
    private val delayMs: Long,
    private val expectedToken: Long,
    private val notify: Boolean,
    private val token: Long?,
    private val refreshRequested: Boolean,
    private val retryAfter: Long,
    private val noCache: Boolean,
    private val source: String,
) {
    suspend fun run() {
        // Checked before any work, so a superseded request leaves every cache untouched.
        if (!EpgFragment.isRequestCurrent(fragment, groupId, entryCache, channelId, forceRefresh, preload)) return
        try {
            // A groupId of -1 skips invalidation, cache reset, channel clearing and the groups
            // step.
            if (groupId != -1L) {
                fragment.invalidateGroup(groupId)
                fragment.resetGroupCache(groupId, null)
                // A failure while clearing channel state is ignored, so the reload still goes on.
                try {
                    ChannelState.clear(groupId)
                } catch (_: Exception) {
                }
                withContext(Dispatchers.Main) { PlaylistGroupsStepTask(fragment, groupId) }
            }

            // A delayMs of zero or more takes the cache-clearing path; -1 or lower reloads data
            // with 0 instead.
            if (delayMs > -1L) {
                val now = SystemClock.elapsedRealtime()
                // Skipped when the last refresh time lies in the future
                if (now - fragment.lastRefreshAt >= 0L) {
                    // Recording the time and dropping any pending refresh stops a queued refresh
                    // from repeating this work.
                    fragment.lastRefreshAt = now
                    fragment.pendingRefresh = null
                    fragment.pendingRefreshTime = 0L
                    val epgCache = EpgCache
                    withContext(Dispatchers.IO) { SportsLoadContinuation.clearCaches(delayMs) }
                }
            } else {
                fragment.reloadData(0L)
            }
            // Checked again because the steps above suspend; a newer request or a changed
            // DeviceLoad token ends the run before the UI is touched.
            if (!EpgFragment.isRequestCurrent(fragment, groupId, entryCache, channelId, forceRefresh, preload)) return
            if (DeviceLoad.currentToken.get() != expectedToken) return

            fragment.clearCaches("epgUpdatedBroadcast")
            fragment.refreshViews("epgUpdatedBroadcast")
            EpgFragment.scheduleRefresh(fragment, 0L, true, null, 5)
            withContext(Dispatchers.Main) {
                EpgPlaybackTaskNotify(notify, fragment, token, groupId, entryCache, null)
            }
            // Gives the notify time to run before the playback task starts on the main thread.
            delay(400L)
            withContext(
                Dispatchers.Main
            ) {
                EpgPlaybackTask(
                    fragment,
                    groupId,
                    entryCache,
                    channelId,
                    forceRefresh,
                    preload,
                    expectedToken,
                    notify,
                    token,
                    refreshRequested,
                    retryAfter,
                    noCache,
                    source
                )
            }
        } catch (_: Exception) {
        }
    }
}
