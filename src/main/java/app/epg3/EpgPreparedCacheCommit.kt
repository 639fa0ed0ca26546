/*
 * Commits an EPG dataset that was prepared earlier, once it passes a staleness check and has
 * programs. The flow records the loaded day, skips data that is already on screen, and applies the
 * rest through setData inside a monitoring span. It then marks the load READY, logs timings,
 * notifies EpgLoadTracker, saves the category and restores the selection. It shares todayLoaded,
 * pendingLoadToken, pendingLoadCategoryId and isApplyingSilentRefresh with the fragment.
 */
package app.epg3

import android.os.SystemClock
import com.albevo.wave_iptv.EpgFragment
import nortador.Monitor
import org.threeten.bp.LocalDate

/**
 * Commits an EPG dataset prepared from the disk cache if the request is still current for the
 * category and session; otherwise the request is dropped as stale.
 */
internal fun EpgFragment.applyPreparedEpgCacheIfCurrent(
    categoryId: Long,
    sessionId: Long,
    day: LocalDate,
    requestToken: Long?,
    preparedPrograms: Map<*, *>,
    channels: List<SimpleChannel>,
    programsByChannel: Map<Long, List<SimpleProgram>>,
    loadStartedAt: Long
) {
    if (!isGroupStale(categoryId, sessionId, day, requestToken) && hasPreparedPrograms(preparedPrograms)) {
        rememberLoadedDay(sessionId, day)
        // The day is remembered before this check, so a skipped duplicate still counts as loaded.
        // An early return leaves isApplyingSilentRefresh untouched.
        if (isSameDataAlreadyShown(channels, programsByChannel, day, categoryId, sessionId, true)) {
            return
        }
        if (day == LocalDate.now()) {
            todayLoaded = true
        }
        val applyStart = SystemClock.elapsedRealtime()
        val span = Monitor.startSpan("epg.data.apply.prepared_disk")
        setData(channels, programsByChannel, day, true)
        span.end()
        val setDataMs = SystemClock.elapsedRealtime() - applyStart
        setLoadState(LoadState.READY, null)
        traceGuideState("loadEpgDataSilently:preparedCacheCommit")
        // loadStartedAt must come from elapsedRealtime. If it is 1000 and the clock now reads
        // 1450, totalMs is 450.
        val totalMs = SystemClock.elapsedRealtime() - loadStartedAt
        logEpgTiming(
            "group=$categoryId channels=${channels.size} programs=${programsByChannel.size} setDataMs=$setDataMs totalMs=$totalMs"
        )
        EpgLoadTracker.onGroupCommitted(categoryId)
        // A session of -1 skips saving, and runCatching absorbs any failure during the save.
        if (sessionId != -1L) {
            runCatching { sessionManager.saveCurrentCategory(sessionId, categoryId) }
        }
        restoreSelection(categoryId, sessionId = sessionId)
        // The pending silent load is settled only when it belongs to this request and category.
        if (pendingLoadToken == requestToken) {
            val pendingCategory = pendingLoadCategoryId
            if (pendingCategory != null && pendingCategory == categoryId) {
                pendingLoadToken = null
                pendingLoadCategoryId = null
            }
        }
        if (day == LocalDate.now()) {
            val now = System.currentTimeMillis()
            // The flag is true only while today's time marker updates, and it is reset right
            // after.
            isApplyingSilentRefresh = true
            guideAdapter.updateCurrentTime(now)
        }
        isApplyingSilentRefresh = false
        return
    }
    isApplyingSilentRefresh = false
    discardStaleLoad(requestToken, categoryId, "loadEpgDataSilently:stalePreparedCache")
}
