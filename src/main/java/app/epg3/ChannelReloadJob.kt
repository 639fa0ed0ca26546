/*
 * Reloads channels for one key and range and hands them to the fragment on the main thread. The
 * run first checks the cache token and whether the action is allowed, then loads the channels,
 * checks permission again and filters them. Any non-cancellation exception goes to
 * showReloadError. finishReload runs on every exit path.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate

class ChannelReloadJob(
    private val accessStatus: CacheWriteToken,
    private val fragment: EpgFragment,
    private val channelKey: Long,
    private val rangeStart: Long,
    private val rangeEnd: Long,
    private val params: LocalDate,
    private val mode: Map<*, *>,
    private val offset: Int,
    private val forceRefresh: Boolean,
    private val lastUpdated: Long
) {
    suspend fun run() {
        try {
            // A stale token returns without notifying the fragment, though finishReload still
            // runs.
            if (!EpgCache.isSnapshotValid(accessStatus)) return
            if (!EpgFragment.isActionAllowed()) {
                withContext(Dispatchers.Main) {
                    fragment.onReloadDenied()
                }
                return
            }
            val channels = fragment.loadChannels(channelKey, rangeStart)
            // Checked again after loading, so a denial that arises during the load throws the
            // result away.
            if (!EpgFragment.isActionAllowed()) {
                withContext(Dispatchers.Main) {
                    fragment.onChannelsDenied()
                }
                return
            }
            val visibleChannels = fragment.filterChannels(channels)
            withContext(Dispatchers.Main) {
                // Both the filtered list and the full loaded list are passed on.
                fragment.showChannels(rangeEnd, channelKey, rangeStart, accessStatus, visibleChannels, params, mode, offset, forceRefresh, lastUpdated, channels)
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancellation is not reported as a reload error.
            throw e
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                fragment.showReloadError(rangeEnd, channelKey, rangeStart, forceRefresh, e)
            }
        } finally {
            // Always runs, also after cancellation
            withContext(NonCancellable + Dispatchers.Main.immediate) {
                fragment.finishReload(rangeEnd, channelKey, rangeStart)
            }
        }
    }
}
