package app.clicks

import com.albevo.wave_iptv.ui.fragments.NameRulesPreviewFragment

// Mode 0 moves focus to the selected tab button, any other mode to the apply button.
class FocusRequester(
    val fragment: NameRulesPreviewFragment,
    val mode: Int
) : () -> Unit {
    /**
     * Implements () -> Unit so it can be passed wherever a no-argument callback is expected.
     */
    override fun invoke() {
        when (mode) {
            0 -> fragment.selectedTabButton().requestFocus()
            else -> fragment.applyButton.requestFocus()
        }
    }
}
