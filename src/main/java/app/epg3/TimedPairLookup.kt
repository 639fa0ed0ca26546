/*
 * Runs ChannelIdResolver on a new single-thread executor and waits at most 140 ms for its pair,
 * returning null on timeout. The finally block calls shutdownNow on the executor on every exit
 * path.
 */
package app.epg3

import account.SessionManager
import com.albevo.wave_iptv.EpgFragment
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.Pair
import kotlin.jvm.internal.Ref

/** Runs the channel lookup on its own thread and gives up after 140 ms. */
inline fun timedPairLookup(
    timeoutMs: Ref.ObjectRef<*>,
    rowId: Ref.ObjectRef<*>,
    titleCacheSize: SessionManager,
    needRecovery: Boolean,
    crashReportMissing: EpgFragment,
    playlistResolver: ProgramGuideSchedule,
    initialName: String?
): Pair<*, *>? {
    val executor = Executors.newSingleThreadExecutor()
    try {
        val future = executor.submit(ChannelIdResolver(
            timeoutMs,
            rowId, titleCacheSize,
            needRecovery,
            crashReportMissing,
            playlistResolver,
            initialName
        ))
        return try {
            future.get(140L, TimeUnit.MILLISECONDS) as Pair<*, *>?
        } catch (_: TimeoutException) {
            // cancel(true) interrupts the resolver thread if it is still running. Other failures
            // from get, such as ExecutionException, are not caught and propagate after the finally
            // block runs.
            future.cancel(true)
            null
        }
    } finally { executor.shutdownNow() }
}
