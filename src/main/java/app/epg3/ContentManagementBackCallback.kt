package app.epg3

import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import app.core.PlaylistUtils.makeWaveToast
import com.albevo.wave_iptv.PlaylistContentManagementFragment
import com.albevo.wave_iptv.ui.activities.PlaylistContentManagementActivity
import com.albevo.wavetvplayer.R

/**
 * Handles system-back presses for [PlaylistContentManagementFragment].
 *
 * Back is blocked while a content operation is in progress.
 */
private class ContentManagementBackCallback(private val fragment: PlaylistContentManagementFragment, private val activity: FragmentActivity) : OnBackPressedCallback(true) {
    /**
     * Runs on every system back press while enabled; enabled from construction.
     */
    override fun handleOnBackPressed() {
        // Block back while a content operation is running.
        if (fragment.viewModel.statusState.value.isNavigationBlocked) {
            makeWaveToast(fragment.requireContext(), fragment.getString(R.string.content_management_operation_in_progress), Toast.LENGTH_SHORT).show()
            return
        }
        // The standalone Activity is closed directly; otherwise the press is passed on to the dispatcher.
        if (activity is PlaylistContentManagementActivity) {
            activity.finish()
        } else {
            // Disable this callback temporarily so the re-dispatch below is
            // handled by the next callback on the chain.
            isEnabled = false
            try {
                // If no other enabled callback exists, the dispatcher's default back behaviour
                // runs instead.
                activity.onBackPressedDispatcher.onBackPressed()
            } finally {
                // Re-enabled in finally so the callback stays active even if the re-dispatch
                // throws.
                isEnabled = true
            }
        }
    }
}
