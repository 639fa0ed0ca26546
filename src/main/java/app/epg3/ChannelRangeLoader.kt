/*
 * Loads channels for one start–end time window for an EpgFragment, picking one of two loading
 * paths by caseIndex. run does the load directly and turns any thrown error into a fallback value
 * instead of passing it on.
 */
package app.epg3

import androidx.leanback.widget.GeneralHelpers
import kotlinx.coroutines.CoroutineScope
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.MyApplication

internal class ChannelRangeLoader(
    private val fragment: EpgFragment,
    private val startTime: Long,
    private val endTime: Long,
    private val caseIndex: Int,
) {
    var scope: CoroutineScope? = null

    fun run(): Any? {
        when (caseIndex) {
            0 -> {
                // Path 0 hands the application context and the fragment's database to the shared
                // helper. Any failure yields an empty list, so this path always returns a list.
                return runCatching {
                    val context = MyApplication.appContext()
                    val database = fragment.database
                    GeneralHelpers.loadVisibleChannels(
                        startTime,
                        endTime,
                        context,
                        database
                    )
                }
                    .onFailure {
                        val regex = EpgFragment.tagRegex
                    }
                    .getOrElse {
                        emptyList()
                    }
            }

            else -> {
                // Any other index uses the fragment's own loader, and here a failure yields null
                // rather than an empty list, so callers must handle both results.
                return runCatching {
                    val regex = EpgFragment.tagRegex
                    fragment.loadChannels(startTime, endTime)
                }.getOrNull()
            }
        }
    }
}
