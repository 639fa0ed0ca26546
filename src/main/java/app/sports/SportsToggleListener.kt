/*
 * Saves one on/off setting from a toggle. Mode 0 handles previewOnFocus under the key
 * "preview_on_focus", and any other mode handles fullscreenByDefault under
 * "fullscreen_by_default". A change is ignored unless sports are enabled and the tab is active.
 * Otherwise it updates the shared settings Ref, writes the preference, and copies the value into
 * the view model's current SportsUiState if there is one.
 */
package app.sports

import android.widget.CompoundButton
import com.google.android.recaptcha.internal.MiscUtils
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import kotlin.jvm.internal.Ref

class SportsToggleListener(
    val fragment: TvMyWaveSportsFragment,
    val selectionRef: Ref.ObjectRef<SportsCenterSettings>,
    val mode: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (mode) {
            0 -> {
                if (fragment.isSportsEnabled() && fragment.isTabActive) {
                    // The cast throws if the holder is empty, so the Ref must already hold
                    // settings before the toggle fires.
                    selectionRef.element = (selectionRef.element as SportsCenterSettings).copy(previewOnFocus = isChecked)
                    val model = fragment.viewModel
                    // Persists the toggle, then mirrors it into the current UI state.
                    MiscUtils.putBooleanAndApply(model.preferences.prefs, "preview_on_focus", isChecked)
                    val uiState = model.stateLiveData
                    // With a null state the preference is still written; only the live state
                    // update is skipped.
                    val state = uiState.value as SportsUiState?
                    if (state != null) {
                        // setValue is LiveData's main-thread setter, which fits because
                        // checked-change callbacks arrive on the UI thread.
                        uiState.setValue(state.copy(settings = state.settings.copy(previewOnFocus = isChecked)))
                    }
                }

            }

            else -> {
                if (fragment.isSportsEnabled() && fragment.isTabActive) {
                    selectionRef.element = (selectionRef.element as SportsCenterSettings).copy(
                        fullscreenByDefault = isChecked,
                    )
                    val model = fragment.viewModel
                    // Uses the same flow as mode 0, differing only in the key and in the settings
                    // field that is copied.
                    MiscUtils.putBooleanAndApply(model.preferences.prefs, "fullscreen_by_default", isChecked)
                    val uiState = model.stateLiveData
                    val state = uiState.value as SportsUiState?
                    if (state != null) {
                        uiState.setValue(state.copy(settings = state.settings.copy(fullscreenByDefault = isChecked)))
                    }
                }

            }
        }

    }
}
