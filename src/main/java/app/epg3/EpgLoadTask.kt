/*
 * Loads EPG data for one time range, with the fragment's semaphore capping concurrent loads, then
 * drops its own entry from the preload job map.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.withPermit
import org.threeten.bp.LocalDate

internal class EpgLoadTask(
    private val fragment: EpgFragment,
    private val rangeStart: Long,
    private val rangeEnd: Long,
    private val key: PreloadRequestKey,
    private val calTime: LocalDate
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val fragment = fragment
        val currentPreloadJobs = fragment.preloadJobs
        try {
            fragment.preloadSemaphore.withPermit {
                EpgFragment.loadEpgRange(fragment, rangeStart, rangeEnd, calTime)
            }
        } catch (e: CancellationException) {
            // Rethrown so the coroutine still ends as cancelled instead of as a swallowed failure.
            throw e
        } catch (e: Throwable) {
            // Preload failures are ignored.
        } finally {
            // Removes the key only while it still maps to this job, so a newer job under the same
            // key stays.
            currentPreloadJobs.remove(key, scope.coroutineContext[Job])
        }
    }
}
