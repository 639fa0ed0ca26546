/*
 * Loads guide programmes for one time range and date across the given channels, and flags that
 * range as loading in ProgramIndex for the whole attempt. A result is dropped if the request has
 * gone stale or the filtered programme map has no entries. Otherwise an EpgSnapshotApply is posted
 * to the main dispatcher, and a fallback load is requested when every channel came back empty.
 * Failures other than cancellation are reported and passed to an EpgLoadErrorAction on the main
 * dispatcher.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import java.util.concurrent.CancellationException
import ui.LiveTvScreen
import org.threeten.bp.LocalDate

class EpgRangeLoadTask(
    private val rangeStart: Long,
    private val rangeEnd: Long,
    private val requestEpoch: Long,
    private val anchorTime: Long,
    private val fragment: EpgFragment,
    private val date: LocalDate,
    private val channels: List<ChannelData>,
    private val filteredPrograms: Map<String, FilteredProgramData>,
    private val channelInfo: ChannelInfo,
) {
    suspend fun run() {
        try {
            // Flagged as loading here, cleared again in finally
            ProgramIndex.setLoading(rangeStart, rangeEnd, date, fragment.reloadEpoch(), true, channelInfo.position)

            val programs = fragment.loadPrograms(
                rangeStart,
                channels,
                date,
                rangeEnd,
                channelInfo.position,
                filteredPrograms,
                CacheKeyData(fragment, channelInfo, requestEpoch, 1),
            )

            // Stale or empty-filter results are discarded silently; the finally block still clears
            // the loading flag.
            if (fragment.isStaleRequest(channelInfo, requestEpoch) ||
                !EpgFragment.hasEntries(filteredPrograms)
            ) {
                return
            }

            // True if at least one channel has a non-empty list; a map with only empty lists, or
            // with no keys, gives false.
            val hasPrograms =
                programs.values.any { it.isNotEmpty() }

            coroutines.CoroutineLauncher.runOn(
                kotlinx.coroutines.Dispatchers.Main,
                EpgSnapshotApply(
                    fragment,
                    channelInfo,
                    requestEpoch,
                    filteredPrograms,
                    rangeEnd,
                    channels,
                    programs,
                    hasPrograms,
                    date,
                    rangeStart,
                    anchorTime,
                    1,
                ),
            )

            // The fallback is requested only after the empty snapshot has been posted to the main
            // dispatcher.
            if (!hasPrograms) {
                fragment.requestFallbackLoad(
                    rangeStart,
                    rangeEnd,
                    date,
                    fragment.reloadEpoch(),
                    channelInfo.position,
                    channelInfo,
                    requestEpoch,
                )
            }
        } catch (error: CancellationException) {
            // Cancellation is rethrown so it reaches the caller instead of being reported as a
            // load error.
            throw error
        } catch (error: Exception) {
            LiveTvScreen.reportError("epg.data.load_error")

            coroutines.CoroutineLauncher.runOn(
                kotlinx.coroutines.Dispatchers.Main,
                EpgLoadErrorAction(
                    fragment,
                    error,
                    rangeEnd,
                ),
            )
        } finally {
            // Runs on every exit, including the early stale return and caught errors, so the range
            // is not left flagged as loading.
            ProgramIndex.setLoading(rangeStart, rangeEnd, date, fragment.reloadEpoch(), false, channelInfo.position)
        }
    }
}
