/*
 * Routes several of one fragment's callbacks through a single Function1, with handlerId choosing
 * the branch. Each branch casts the untyped argument to the type it expects, so a mismatched
 * argument throws ClassCastException. Branches 8 and 25 return Boolean predicates, and the rest
 * act on the fragment and return Unit. Branch 23 shares pendingGroupLoad and restoringGroupFocus
 * with the fragment to debounce group focus changes.
 */
package app.epg3

import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.playback.PlaybackParams
import app.playlist.EpgNavigationTarget
import app.core.PlaylistTarget
import app.playlist.ValueHolder
import app.recording.RecordingResult
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.viewmodels.NavigationViewModel
import com.albevo.wavetvplayer.R
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EpgEventHandler(
    val fragment: EpgFragment,
    val handlerId: Int
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (handlerId) {
            0 -> {
                val runnable = p1 as Runnable
                fragment.handler.removeCallbacks(runnable)
                Unit
            }
            8 -> {
                val playlist = p1 as PlaylistEntity
                // True only for a real id (not -1) whose flag entry is exactly true; a missing map
                // entry gives null, which counts as false.
                playlist.playlistId != -1L && fragment.playlistFlags[playlist.playlistId] == true
            }
            20 -> {
                val e = p1 as Exception
                fragment.setLoadState(LoadState.ERROR, null)
                Unit
            }
            22 -> {
                val group = p1 as GroupEntity
                val rootView = fragment.view
                if (rootView != null) {
                    // Posting defers the group work to a later pass of the view's message loop;
                    // with no view attached, nothing is queued.
                    rootView.post(
                        EpgGroupRunnable(fragment, group, 0)
                    )
                }
                Unit
            }
            23 -> {
                val group = p1 as GroupEntity
                // Cancels the previous delayed load first, so rapid focus moves leave at most one
                // load pending.
                fragment.view?.removeCallbacks(fragment.pendingGroupLoad)
                fragment.pendingGroupLoad = null
                var max = fragment.nextRequestToken(group.id, "integratedMenuRawFocus")
                // The restoring flag is cleared below in every case, and a load is skipped only
                // when focus is being restored onto a group already shown.
                val noCaseString = fragment.restoringGroupFocus && fragment.isGroupShown(group)
                if (fragment.restoringGroupFocus) {
                    fragment.restoringGroupFocus = false
                }
                if (!noCaseString) {
                    fragment.pendingGroupLoad = GroupLoadRunnable(fragment, group, max, 0)
                    // The 350 ms delay means a group loads only if no later focus event cancels
                    // it; for example, moving across three groups less than 350 ms apart runs the
                    // load only for the last one.
                    fragment.view?.postDelayed(fragment.pendingGroupLoad, 350L)
                }
                Unit
            }
            24 -> {
                val group = p1 as GroupEntity
                fragment.openGroup(group)
                Unit
            }
            25 -> {
                val group = p1 as GroupEntity
                // Accepts every group except the one whose id equals excludedGroupId.
                group.id != fragment.excludedGroupId
            }
            27 -> {
                val schedule = p1 as ProgramGuideSchedule
                fragment.onScheduleClicked(schedule)
                Unit
            }
            else -> Unit // kinds nothing builds
        }
    }
}
