// Kinds of EpgActionsCoroutine that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlin.collections.unsigned.CommonHelpers
import app.core.PlaylistUtils
import org.threeten.bp.LocalDate

/**
 * Runs one follow-up action on the guide fragment, chosen by caseIndex, and returns Unit in every
 * case. Cases 2 and 24 reload today's programmes. Cases 3, 4 and the default case schedule a
 * refresh. Cases 5, 13 and 14 clear the group filter with applyGroupFilter(null), and 6, 7 and 21
 * restore the cached group under different labels. Case 0 confirms a cancelled reminder. Nothing
 * is kept between calls: each run reads only the fragment and the fixed index.
 */
internal class EpgActionsCoroutineUnbuiltKinds(private val fragment: EpgFragment, private val caseIndex: Int) {

    fun run(): Any? {
        when (caseIndex) {
            0 -> {
                // Both the attachment check and shouldCommit must pass. If either fails, the case
                // only returns Unit, with no toast and no list refresh.
                if (fragment.isAdded && fragment.shouldCommit("cancelReminderCommit")) {
                    PlaylistUtils.makeToast(fragment.requireContext(), R.string.reminder_cancelled_success, 0).show()
                    fragment.refreshList()
                }
                return Unit
            }

            2 -> {
                // The loading flag is cleared right after loadPrograms is called with -1L and
                // today's millis.
                fragment.loadPrograms(-1L, LocalDate.todayMillis())
                fragment.setLoading(false)
                return Unit
            }

            3 -> {
                if (fragment.isAdded && fragment.view != null) {
                    // 60000L ms is one minute, while case 4 and the default case wait 1000L ms.
                    // Without an attached fragment and a view, nothing is scheduled.
                    fragment.scheduleRefresh(60000L)
                }
                return Unit
            }

            4 -> {
                if (fragment.isAdded && fragment.view != null) {
                    fragment.scheduleRefresh(1000L)
                }
                return Unit
            }

            5 -> {
                val regex = EpgFragment.tagRegex
                fragment.applyGroupFilter(null)
                return Unit
            }

            13 -> {
                val regex = EpgFragment.tagRegex
                fragment.applyGroupFilter(null)
                return Unit
            }

            14 -> {
                val regex = EpgFragment.tagRegex
                fragment.applyGroupFilter(null)
                return Unit
            }

            21 -> {
                val regex = EpgFragment.tagRegex
                fragment.restoreCachedGroup("onResumeCachedCustomGroup")
                return Unit
            }

            24 -> {
                fragment.loadPrograms(-1L, LocalDate.todayMillis())
                // This is the same reload as case 2, but a toast follows instead of
                // setLoading(false).
                CommonHelpers.toastFragmentString(
                    fragment, R.string.toast_epg_mis_a_jour, fragment.requireContext(),
                    0
                )
                return Unit
            }

            6 -> {
                val regex = EpgFragment.tagRegex
                fragment.restoreCachedGroup("favoriteActionReloadStart")
                return Unit
            }

            7 -> {
                val regex = EpgFragment.tagRegex
                fragment.restoreCachedGroup("favoriteActionReload")
                return Unit
            }

            else -> {
                // Every index not listed (1, 8 to 12, 15 to 20, 22, 23, above 24 or negative)
                // takes the one-second path of case 4.
                if (fragment.isAdded && fragment.view != null) {
                    fragment.scheduleRefresh(1000L)
                }
                return Unit
            }
        }
    }
}
