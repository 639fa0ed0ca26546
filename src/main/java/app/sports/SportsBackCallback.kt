package app.sports

import android.view.View
import androidx.activity.OnBackPressedCallback
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment

/**
 * Back handling of the sports center; starts disabled, the fragment turns it on. Kind 0 is the
 * match-loading overlay's callback (on only while loading), kind 1 the expanded panel's (on only
 * while the tab is active and expanded).
 */
class SportsBackCallback(
    private val fragment: TvMyWaveSportsFragment,
    private val kind: Int,
) : OnBackPressedCallback(false) {
    override fun handleOnBackPressed() {
        when (kind) {
            0 -> {
                // While the overlay shows, Back is consumed so the screen stays until the match
                // search ends. Otherwise this callback turns itself off and re-sends Back.
                if (fragment.matchLoadingOverlay.visibility != View.VISIBLE) {
                    isEnabled = false
                    fragment.activity?.onBackPressedDispatcher?.onBackPressed()
                }
            }
            1 -> {
                // Back collapses the expanded panel (the same setter the expand button uses).
                fragment.hideKeyboard()
                fragment.viewModel.setSyncEnabled(false)
            }
        }
    }
}
