/*
 * Runs one of three deferred actions, chosen by mode. Its untyped arguments are cast to the types
 * that mode expects. Mode 0 runs a callback while the fragment's pair is still valid and otherwise
 * refreshes the model. Mode 1 moves focus to the first row of a report list. The remaining mode
 * starts the intents saved for a TV home launch and then finishes the launcher activity. When
 * there is no saved stack, the target cannot be launched, or the account is not ready, it calls
 * launch(null) instead.
 */
package app.privavia

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.color.PinnedListStore
import app.playback.HomeLaunchTarget
import app.watchnext.TvHomeSync
import account.SessionManager
import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsFragment
import com.albevo.wave_iptv.privavia.ui.PrivaViaSyncReportDialogFragment
import com.albevo.wave_iptv.tvhome.TvHomeVodLauncherActivity

class PrivaViaDeferredAction(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val mode: Int
) : Runnable {
    /**
     * The casts in each branch throw ClassCastException if the arguments do not match the mode
     * they were built for.
     */
    override fun run() {
        when (mode) {
            0 -> {
                val fragmentViewValue = first as PrivaViaSettingsFragment
                val fragmentPairValue = second as Pair<String, String>
                val fragmentActionValue = third as () -> Unit
                if (fragmentViewValue.model.isValid(fragmentPairValue)) fragmentActionValue() else fragmentViewValue.model.refresh(true)
            }

            1 -> {
                val fragment = first as PrivaViaSyncReportDialogFragment
                val contentView = second as View
                val listView = third as RecyclerView
                // Comparing against screenView skips the focus request when the content view has
                // been replaced since this runnable was posted.
                if (fragment.screenView == contentView && fragment.model.isSessionValid()) {
                    // If row 0 has no view holder yet, the safe calls mean nothing gets focus.
                    listView.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
                }
            }

            else -> {
                val activity = first as TvHomeVodLauncherActivity
                val stack = second as PinnedListStore?
                val target = third as HomeLaunchTarget
                // An activity that is finishing or destroyed is left alone.
                if (activity.isFinishing || activity.isDestroyed) return

                if (stack == null) {
                    activity.launch(null)
                    return
                }

                // A denied target also requests a TV home sync with the reason
                // tv_home_launch_denied before falling back.
                if (!activity.canLaunch(target)) {
                    TvHomeSync.requestSync(
                        activity.applicationContext,
                        "tv_home_launch_denied",
                        false,
                        false
                    )
                    activity.launch(null)
                    return
                }

                // The session preload starts before the account check, so it runs even when the
                // launch then falls back to launch(null).
                SessionManager.getInstance(activity.applicationContext).preloadAsync(target.userId, target.playlistId)
                if (!TvHomeSync.isAccountReady(activity.applicationContext)) {
                    TvHomeSync.requestSync(
                        activity.applicationContext,
                        "tv_home_launch_denied",
                        false,
                        false
                    )
                    activity.launch(null)
                    return
                }

                val launch = stack.copyIntents()
                // Every copied intent gets FLAG_ACTIVITY_NO_ANIMATION. One intent is started
                // alone, and several are passed together to startActivities.
                launch.forEach { it.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION) }
                if (launch.size == 1) {
                    activity.startActivity(launch[0])
                } else {
                    activity.startActivities(launch)
                }

                // Any exception from disabling the transition is ignored, so a failure here never
                // stops finish from running.
                try {
                    activity.overridePendingTransition(0, 0)
                } catch (e: Exception) {
                }

                activity.finish()

                try {
                    activity.overridePendingTransition(0, 0)
                } catch (e: Exception) {
                }
            }
        }
    }
}
