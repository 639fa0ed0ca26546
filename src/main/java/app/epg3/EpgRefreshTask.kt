/*
 * Loads guide rows for one channel and date in the caller's context. It then commits them on the
 * main thread through `EpgStateCommitter`, passing the instant captured when the request was made.
 * A failed load instead asks the fragment, on main, to check that instant before reporting the
 * error.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate

internal class EpgRefreshTask(
    private val channelDbId: Long,
    private val requestLocalDate: Long,
    private val fragment: EpgFragment,
    private val playlistId: Long,
    private val group: GroupEntity?,
    private val currentSelectedDate: Long,
    private val capturedInstant: Long,
    private val requestDate: LocalDate,
    private val selectedTime: String?
) {
    suspend fun run() {
        try {
            // -1 in either the channel id or the date means a missing input; the task ends with no
            // fetch and no UI change.
            if (channelDbId == -1L || requestLocalDate == -1L) return
            val fetched = fragment.fetchEpgRows(channelDbId, requestLocalDate, playlistId, group)
            withContext(Dispatchers.Main) {
                EpgStateCommitter(capturedInstant, fragment, playlistId, channelDbId, requestLocalDate, requestDate, selectedTime, fetched).run { commit() }
            }
        } catch (e: CancellationException) {
            // Rethrown so cancellation stops the coroutine rather than being reported as a load
            // error.
            throw e
        } catch (e: Exception) {
            // Any other failure shows the load-error toast on Main, if the request is still current.
            withContext(Dispatchers.Main) {
                fragment.verifyCacheLoad(capturedInstant, playlistId, channelDbId)
            }
        }
    }
}
