/*
 * Loads program rows for a channel list, then switches to the main thread to apply them or report
 * the error. Rows are applied only if isRequestCurrent returns true for requestState; otherwise
 * they are dropped.
 */
package app.epg3

import android.os.SystemClock
import com.albevo.wave_iptv.EpgFragment
import java.util.Objects
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate

/**
 * Loads the program rows for [channels] and hands the result, or the failure, to the main thread.
 */
suspend fun recordingSync(
    fragment: EpgFragment,
    requestId: Long,
    channels: List<*>,
    date: LocalDate,
    sessionStart: Long,
    pageSize: Int,
    requestState: Map<*, *>,
    focusChannelId: Long?,
    source: String,
    startedAtMillis: Long,
    showErrors: Boolean
) {
    try {
        val loadStart = SystemClock.elapsedRealtime()
        // results unused
        channels.size
        Objects.toString(date)
        val rows = fragment.loadProgramRows(
            sessionStart,
            channels,
            date,
            requestId,
            pageSize,
            requestState,
            GuideRowsCallback(fragment, requestId, sessionStart, date, focusChannelId, source, 1)
        )
        if (EpgFragment.isRequestCurrent(requestState)) {
            // Elapsed covers only the loadProgramRows call; startedAtMillis travels separately to
            // ApplyLoadedRowsTask.
            val elapsed = SystemClock.elapsedRealtime() - loadStart
            val programCount = EpgFragment.countPrograms(rows)
            rows.size
            withContext(
                Dispatchers.Main,
                ApplyLoadedRowsTask(
                    fragment, requestId, sessionStart, date, focusChannelId, source, requestState,
                    channels, rows, elapsed, startedAtMillis, programCount, null
                )
            )
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops instead of reporting it as a load
        // failure.
        throw e
    } catch (error: Exception) {
        // Any other exception, including one from loadProgramRows, goes to LoadFailureTask
        // together with showErrors.
        withContext(
            Dispatchers.Main,
            LoadFailureTask(fragment, focusChannelId, requestId, showErrors, error, null)
        )
    }
}
