/*
 * Runs one of two suspend jobs, chosen by mode. Mode 0 loads a channel's EPG for the given date
 * through ChannelEpgCacheLoader, wrapped in ChannelEpgRepository.runWithSnapshotRetry keyed by
 * startTime. Any other mode records a LIVE watch-history entry for an EpgFragment. It then marks
 * the HISTORY sync scope dirty and hands a follow-up step to the main thread through
 * EpgActionsCoroutine.
 */
package app.epg3

import android.content.Context
import app.sync3.SyncManager
import app.sync3.SyncScope
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate

class EpgHistoryUpdate(
    private val mode: Int,
    private val step: Int,
    private val startTime: Long,
    private val endTime: Long,
    private val target: Any?,
    private val context: Any?,
    private val payload: Any?,
) {
    @Suppress("UNCHECKED_CAST")
    suspend fun invoke(): Any? {
        if (mode == 0) {
            return ChannelEpgRepository.runWithSnapshotRetry(
                startTime,
                ChannelEpgCacheLoader(
                    step,
                    startTime,
                    endTime,
                    context as Context,
                    target as ChaineTVEntity,
                    payload as LocalDate,
                )::loadChannelEpg,
            )
        }
        val fragment = target as EpgFragment
        if (!EpgFragment.isHistoryEnabled()) {
            return Unit
        }
        // Cleared when saving fails, so the fallback UI step runs on the main thread.
        var keepState = true
        try {
            if (EpgFragment.isHistoryEnabled()) {
                try {
                    fragment.database.watchHistoryDao().upsertWatchHistory(startTime, endTime, "LIVE", payload as String)
                } catch (t: Throwable) {
                    // An Exception rethrown here is caught just below, so it is swallowed and only
                    // action 11 follows. A Throwable that is not an Exception leaves the method
                    // after the finally block runs.
                    keepState = false
                    throw t
                }
                // The enabled flag is checked again after the write; if it is now off, action 9
                // runs instead of the sync marking and action 10.
                if (!EpgFragment.isHistoryEnabled()) {
                    withContext(
                        Dispatchers.Main,
                        EpgActionsCoroutine(fragment, null, 9) as suspend CoroutineScope.() -> Any?,
                    )
                    return Unit
                }
                SyncManager.getInstance(fragment.requireContext().applicationContext)
                    .markDirty(startTime, endTime, SyncScope.HISTORY, false)
                withContext(
                    Dispatchers.Main,
                    EpgActionsCoroutine(fragment, null, 10) as suspend CoroutineScope.() -> Any?,
                )
            }
        } catch (e: Exception) {
            keepState = false
        } finally {
            // The finally block runs on every exit, including the early return after action 9.
            // Action 11 runs only after a failure.
            if (!keepState) {
                withContext(
                    Dispatchers.Main,
                    EpgActionsCoroutine(fragment, null, 11) as suspend CoroutineScope.() -> Any?,
                )
            }
        }
        return Unit
    }
}
