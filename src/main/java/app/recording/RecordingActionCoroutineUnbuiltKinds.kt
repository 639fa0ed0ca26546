// Kinds of RecordingActionCoroutine that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.recording

import app.epg3.LoadState
import app.epg3.ProgramGuideRequestKey
import app.epg3.ReloadKey
import com.albevo.wave_iptv.EpgFragment
import app.epg3.EpgRefocusRunnable
import org.threeten.bp.LocalDate

/**
 * One suspendable step of the guide screen whose work is chosen by label; each branch casts task,
 * receiver and context to the types it needs.
 */
class RecordingActionCoroutineUnbuiltKinds(
    private val label: Int,
    private val second: Long,
    private val task: Any?,
    private val receiver: Any?,
    private val context: Any?
) {
    /**
     * Builds the label-5 step: the fragment goes in receiver and the reload key in context, and
     * task is left null.
     */
    constructor(second: Long, receiver: EpgFragment, context: ReloadKey) :
        this(5, second, null, receiver, context)

    @Suppress("UNCHECKED_CAST")
    suspend fun run() {
        when (label) {
            5 -> {
                val fragment = receiver as EpgFragment
                val callbacks = fragment.pendingCallbacks
                // The pending callbacks are released only by a reload that still matches second
                // and the key; otherwise they stay queued.
                if (fragment.matchesReload(second, context as ReloadKey)) {
                    // The list is copied and cleared before any call, so each queued callback runs
                    // once, and one added during the calls waits for a later reload.
                    val snapshot = callbacks.toList()
                    callbacks.clear()
                    // A failing callback does not stop the remaining ones
                    snapshot.forEach { callback ->
                        runCatching {
                            callback.invoke(emptyList(), emptyList())
                        }
                    }
                }
            }
            else -> {
                val fragment = task as EpgFragment
                // Loading starts only while the fragment is attached and not already loading for
                // this key and second.
                if (fragment.isAdded && !fragment.isAlreadyLoading(receiver as ProgramGuideRequestKey, second)) {
                    fragment.setLoadState(LoadState.LOADING, null)
                    fragment.showLoadedDay(context as LocalDate)
                }
            }
            3 -> {
                val fragment = task as EpgFragment
                val day = receiver as LocalDate
                val list = context as List<*>
                if (!EpgFragment.isFavoritesMode()) {
                    fragment.reportAction("favoriteActionCommit")
                } else {
                    val startTime = fragment.baseTime
                    val epgMap = fragment.fetchEpgMap(second, startTime, day)
                    // Both branches apply the day's map and schedule an update the same way; when
                    // the fetch gives null, an empty map is applied instead.
                    if (epgMap != null) {
                        fragment.applyEpgMap(list, epgMap, day, true)
                        fragment.scheduleEpgUpdate(fragment.baseTime, second)
                    } else {
                        fragment.applyEpgMap(list, emptyMap(), day, true)
                        fragment.scheduleEpgUpdate(fragment.baseTime, second)
                    }
                    // getView is null when the fragment has no view, and then no refocus is
                    // posted.
                    val view = fragment.getView()
                    view?.postDelayed(EpgRefocusRunnable(fragment, 26), 120L)
                }
            }
        }
    }
}
