// Kinds of GuideActionLambda that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.sports

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import app.core.AppInitializer
import app.epg3.ChannelListAdapterRef
import app.epg3.ProgramPublishCheck
import app.epg3.EpgEntry
import app.epg3.EpgSelectCallback
import app.epg3.LoadState
import app.epg3.ViewMode
import kotlin.jvm.internal.Ref
import org.threeten.bp.LocalDate

/**
 * Receives programme entries per date for the EPG screen, stores them, and refreshes the lists and
 * the load state. There is only one branch, so every kind runs it.
 */
class GuideActionLambdaUnbuiltKinds : Function1<Any?, Any?> {
    val kind: Int
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?

    constructor(
        fragment: EpgFragment,
        source: LocalDate,
        onInfo: Ref.BooleanRef,
        j: Long,
        mainThread: ProgramPublishCheck,
    ) {
        this.kind = 3
        this.first = fragment
        this.second = source
        this.third = onInfo
        this.fourth = mainThread
    }

    override operator fun invoke(p1: Any?): Any? {
        val obj = p1
        when (this.kind) {
            else -> {
                val fragment = this.first as EpgFragment
                val source = this.second as LocalDate
                val onInfo = this.third as Ref.BooleanRef
                val mainThread = this.fourth as ProgramPublishCheck
                // p1 must be a map from a date to that date's entries. Its keys are the dates
                // refreshed below.
                @Suppress("UNCHECKED_CAST")
                val keepOpen = obj as Map<out LocalDate, List<EpgEntry>>
                // The load generation is read before the update and handed to the channel list's
                // select callback, together with the publish check.
                val generation = fragment.loadGeneration
                val repository = fragment.epgRepository
                val policy = AppInitializer.getPolicy(fragment.requireContext())
                // Entries are stored under source with the app's policy before any list is
                // refreshed, so the refreshed rows can read them.
                repository.putEntries(keepOpen, source, policy)
                val si = fragment.channelListView()
                (si?.adapter as? ChannelListAdapterRef)?.refreshChannels(
                    keepOpen.keys,
                    EpgSelectCallback(mainThread, fragment, generation, 2))
                // Grid rows are refreshed only in grid view. The channel list above is refreshed
                // in every view.
                if (fragment.viewMode == ViewMode.GRID) {
                    fragment.refreshGridRows(keepOpen.keys)
                }
                // onInfo is shared across calls. Once any call has brought a non-empty entry list
                // it stays true, so a later empty batch cannot switch the screen to ERROR.
                if (!onInfo.element) {
                    onInfo.element = keepOpen.values.any { it.isNotEmpty() }
                }
                if (onInfo.element) {
                    fragment.setLoadState(LoadState.READY, null)
                } else {
                    fragment.setLoadState(LoadState.ERROR, fragment.getString(R.string.epg_info_unavailable))
                }
                // Listeners are notified last, after the load state is set.
                repository.notifyUpdated()
                return Unit
            }
        }
    }
}
