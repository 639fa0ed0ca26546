/*
 * Loads guide data for a time range and reports the outcome to the fragment on the main thread.
 * When a result arrives within the timeout, the range is cached and the guide is shown. A null
 * result shows the unavailable state. Any other exception shows the error state, while
 * cancellation is caught without any UI update, so a cancelled caller returns normally rather than
 * rethrowing.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.threeten.bp.LocalDate

suspend fun fetchEpgWithTimeout(
    fragment:     EpgFragment,
    rangeStart:   Long,
    rangeEnd:     Long,
    date:         LocalDate,
    channelIndex: Int,
    mode:         Int,
    sourceId:     String,
    sourceExtra:  String,
    loadingView:  EpgAdapter,
    seedMs:       Long
) {
    try {
        // Gives up after 90 seconds; a null result means nothing arrived in time.
        val result = withTimeoutOrNull(90_000L) {
            fragment.fetchGuideRange(rangeStart, rangeEnd, sourceId, sourceExtra)
        }
        if (result != null) {
            EpgCache.fetchAndCache(rangeStart, rangeEnd, date, channelIndex, mode)
            withContext(Dispatchers.Main) {
                fragment.showGuide(loadingView, date, seedMs)
            }
        } else {
            withContext(Dispatchers.Main) {
                fragment.showEpgUnavailable(loadingView, seedMs)
            }
        }
    } catch (e: Exception) {
        if (e !is CancellationException) {
            withContext(Dispatchers.Main) {
                fragment.showEpgError(loadingView, seedMs)
            }
        }
    }
}
